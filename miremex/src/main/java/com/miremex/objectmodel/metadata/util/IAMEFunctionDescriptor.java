package com.miremex.objectmodel.metadata.util;

/**
 * Names a function of a model element (a rule or a status) that the property metadata refers to;
 * {@link AMEFunctionRegistry} maps it to its implementation constant of the same name.
 */
public interface IAMEFunctionDescriptor {
}
