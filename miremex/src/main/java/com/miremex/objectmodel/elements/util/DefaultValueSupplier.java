package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.lang.reflect.InvocationTargetException;

/**
 * The default value of an element's property: the value that a new element of the same class
 * holds.
 */
public final class DefaultValueSupplier {

	private DefaultValueSupplier() {
	}

	/**
	 * @return the value of the property in a new element of the element's class, or
	 *         <code>null</code> if the class can't be created alone or has no such property
	 */
	public static Object getDefaultValue(OMAbstractModelElement element, String propertyName) {
		OMAbstractModelElement fresh;
		try {
			fresh = element.getClass().getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
			return null;
		}
		try {
			return ModelUtilities.getPropertyValue(fresh, propertyName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
