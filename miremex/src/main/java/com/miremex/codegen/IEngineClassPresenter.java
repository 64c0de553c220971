package com.miremex.codegen;

/**
 * Interface to mark model elements that will be presented as the engine class
 * (Agent, Database, Port, etc).
 */
public interface IEngineClassPresenter {
}
