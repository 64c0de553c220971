package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.function.Function;

/**
 * Holds a function of a model element that the property metadata names (a rule that shows or
 * hides a property, the status of a value ...).
 *
 * @param <V> the type of the result
 */
public interface IAMEFunctionHolder<V> {
	<T extends OMAbstractModelElement> Function<T, V> getRule();
}
