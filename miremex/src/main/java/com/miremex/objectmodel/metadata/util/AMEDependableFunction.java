package com.miremex.objectmodel.metadata.util;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.function.Function;

/**
 * The function of a model element that a rule or status descriptor names, found through the
 * {@link IAMEFunctionRegistry} that the core bundle binds.
 */
public final class AMEDependableFunction {

	private AMEDependableFunction() {
	}

	public static <T extends AbstractModelElement, V> Function<T, V> getFor(IAMEFunctionDescriptor descriptor) {
		return DependencyInjector.getFor(IAMEFunctionRegistry.class).getFor(descriptor);
	}
}
