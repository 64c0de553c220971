package com.miremex.codegen;

/**
 * Marker interface to define that model element is not a subject for engine class realization
 */
public interface NotEngineClass {
}
