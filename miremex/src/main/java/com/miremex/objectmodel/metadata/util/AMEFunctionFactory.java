/*
 * Turns function descriptors into functions over AbstractModelElement: the constructor registers
 * one converter per descriptor class, and createFor finds the converter for a descriptor and
 * applies it to that descriptor.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Implementation of model element function factory
 *
 * 
 */
public class AMEFunctionFactory implements IAMEFunctionFactory {
    @Deprecated
	private <T extends IAMEFunctionDescriptor> void register(Class<T> descrClass, Function<T, Function<AbstractModelElement, ?>> descr) {
		functions.put(descrClass, descr);
	}

	private final Map<Class<? extends IAMEFunctionDescriptor>, Function> functions = new HashMap<>();

	public AMEFunctionFactory() {
		register(RuleEnum.class, d -> RuleEnumImpl.of(d).getRule());
		register(StatusEnum.class, d -> StatusEnumImpl.of(d).getStatusRule());
	}

	@Override
	public Function<AbstractModelElement, ?> createFor(IAMEFunctionDescriptor functionDescriptor) {
		// The lookup is keyed on the exact runtime class, so a subclass of a registered class is
		// not found, and a missing entry makes requireNonNull throw NullPointerException with the
		// descriptor's toString as its message.
		return (Function<AbstractModelElement, ?>) Objects.requireNonNull(functions.get(functionDescriptor.getClass()), functionDescriptor::toString)
			.apply(functionDescriptor);
	}
}
