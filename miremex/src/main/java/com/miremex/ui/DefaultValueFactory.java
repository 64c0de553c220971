package com.miremex.ui;

import java.lang.reflect.InvocationTargetException;

/**
 * Makes the default value of a property of a model element: a new instance of the property's
 * type with its own defaults.
 */
public class DefaultValueFactory {

	private DefaultValueFactory() {
	}

	/**
	 * @param owner the element the value is for, or null when the value stands alone
	 */
	public static Object createDefault(Class<?> type, Object owner) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new IllegalArgumentException("No default value for " + type.getName(), e);
		}
	}
}
