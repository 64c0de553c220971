package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.function.Function;

/**
 * Finds the implementation of a rule or status descriptor (see {@link AMEFunctionRegistry}).
 */
public interface IAMEFunctionRegistry {
	<T extends AbstractModelElement, V> Function<T, V> getFor(IAMEFunctionDescriptor from);
}
