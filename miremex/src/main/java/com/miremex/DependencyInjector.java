package com.miremex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Binds the service interfaces of the object model to the implementations that the bundle
 * activators (MireMexCorePlugin, Database8Plugin, codegen.Activator) choose. The first
 * {@link #getFor(Class)} creates the instance; later calls return the same one.
 */
public final class DependencyInjector {
	private static final Map<Class<?>, Supplier<?>> factories = new HashMap<>();
	private static final Map<Class<?>, Object> instances = new HashMap<>();

	private DependencyInjector() {
	}

	/**
	 * Binds <code>type</code> to the instances that <code>factory</code> creates. A new binding
	 * replaces the old one and its instance.
	 */
	public static synchronized <T> void bind(Class<T> type, Supplier<? extends T> factory) {
		factories.put(type, factory);
		instances.remove(type);
	}

	/**
	 * @return the instance bound to <code>type</code>, or <code>null</code> while nothing is bound
	 */
	public static synchronized <T> T getFor(Class<T> type) {
		Object instance = instances.get(type);
		if (instance == null) {
			Supplier<?> factory = factories.get(type);
			if (factory == null)
				return null;
			instance = factory.get();
			instances.put(type, instance);
		}
		return type.cast(instance);
	}
}
