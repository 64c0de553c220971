package com.miremex.engine.internal;

import com.miremex.engine.Engine;

/**
 * An object that belongs to an engine; its owner is set again after deserialization
 */
public interface IEngineProvider extends OwnerRestorable {

	Engine getEngine();
}
