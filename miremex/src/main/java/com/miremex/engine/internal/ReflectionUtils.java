package com.miremex.engine.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads and writes the fields of model objects by name (for the inspection windows of the
 * running model): fields and methods are looked up in the class and its superclasses, whatever
 * their access.
 */
public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	public static Field getField(Object obj, String name) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("No field " + name + " in " + obj.getClass().getName());
	}

	public static Object getFieldValue(Object obj, String name) {
		try {
			return getField(obj, name).get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void setFieldValue(Object obj, String name, Object value) {
		try {
			getField(obj, name).set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Method getMethod(Object obj, String name, Class<?>[] parameterTypes) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, parameterTypes);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("No method " + name + " in " + obj.getClass().getName());
	}

	/**
	 * Primitive numbers and their boxes
	 */
	public static boolean isNumericType(Class<?> type) {
		return type == double.class || type == float.class || type == long.class || type == int.class || type == short.class
				|| type == byte.class || Number.class.isAssignableFrom(type);
	}

	/**
	 * The value of the text for a field of the given type: numbers, booleans, characters and
	 * strings
	 */
	public static Object parseValue(Class<?> type, String text) {
		String t = text.trim();
		if (type == double.class || type == Double.class)
			return Double.valueOf(t);
		if (type == float.class || type == Float.class)
			return Float.valueOf(t);
		if (type == long.class || type == Long.class)
			return Long.valueOf(t);
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(t);
		if (type == short.class || type == Short.class)
			return Short.valueOf(t);
		if (type == byte.class || type == Byte.class)
			return Byte.valueOf(t);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(t);
		if ((type == char.class || type == Character.class) && text.length() == 1)
			return text.charAt(0);
		if (type == String.class)
			return text;
		throw new IllegalArgumentException("Cannot set a value of " + type.getName() + " from text");
	}
}
