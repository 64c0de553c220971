package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

/**
 * What a control linked to a variable needs to know of the variable.
 */
public final class VariableLinkUtils {

	private VariableLinkUtils() {
	}

	/**
	 * @return the Java type of the variable's value: the declared type of a plain variable or a
	 *         parameter, the collection class of a collection, <code>double</code> for a system
	 *         dynamics variable; <code>null</code> for other variables
	 */
	public static String getVariableType(OMVariable variable) {
		if (variable instanceof OMPlainVariable plain)
			return plain.getType();
		if (variable instanceof OMParameter parameter)
			return parameter.getType();
		if (variable instanceof OMCollectionVariable collection)
			return collection.getCollectionClass();
		if (variable instanceof OMDynamicVariable)
			return "double";
		return null;
	}
}
