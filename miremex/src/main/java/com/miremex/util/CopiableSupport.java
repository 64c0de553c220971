package com.miremex.util;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the values that model elements hold ({@link ICopiable}: code values, method arguments,
 * table rows ...): a new object of the same class with the same field values. A deep copy also
 * copies the copiable objects (and lists of them) that the fields hold.
 */
public final class CopiableSupport {

	private CopiableSupport() {
	}

	/**
	 * @return a copy of the code value, <code>null</code> for <code>null</code>
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ICodeValue> T copyCodeValue(T value, boolean deep) {
		if (value == null)
			return null;
		if (value instanceof CodeUnitValue<?> unitValue)
			return (T) unitValue.copy(new CodeValue(unitValue.getCode()));
		if (value instanceof CodeValue codeValue)
			return (T) codeValue.copy(codeValue.getCode());
		return copy(value, deep);
	}

	/**
	 * @return a new list with a deep copy of each element
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ICopiable> List<T> copyListOfCopiable(List<T> list) {
		if (list == null)
			return null;
		List<T> copies = new ArrayList<>(list.size());
		for (T element : list)
			copies.add((T) copyValue(element));
		return copies;
	}

	/**
	 * @throws IllegalArgumentException if the object's class can't be created without arguments
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T source, boolean deep) {
		if (source == null)
			return null;
		T copy;
		try {
			Constructor<?> constructor = source.getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			copy = (T) constructor.newInstance();
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalArgumentException("Can't copy " + source.getClass().getName(), e);
		}
		for (Class<?> type = source.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				try {
					Object value = field.get(source);
					field.set(copy, deep ? copyValue(value) : value);
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException("Can't copy " + field, e);
				}
			}
		}
		return copy;
	}

	private static Object copyValue(Object value) {
		if (value instanceof ICodeValue codeValue)
			return copyCodeValue(codeValue, true);
		if (value instanceof ICopiable copiable)
			return copy(copiable, true);
		if (value instanceof List<?> list && (list.isEmpty() || list.get(0) instanceof ICopiable)) {
			List<Object> copies = new ArrayList<>(list.size());
			for (Object element : list)
				copies.add(copyValue(element));
			return copies;
		}
		return value;
	}
}
