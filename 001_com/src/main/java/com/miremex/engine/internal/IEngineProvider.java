package com.miremex.engine.internal;

import com.miremex.engine.Engine;

/**
 * An object that belongs to an engine
 */
public interface IEngineProvider {

	Engine getEngine();
}
