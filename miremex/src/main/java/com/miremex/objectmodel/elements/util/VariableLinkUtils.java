package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.graphical.controls.OMCheckBox;
import com.miremex.objectmodel.elements.graphical.controls.OMComboBox;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.controls.OMEditBox;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.controls.OMRadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

import java.util.Set;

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

	private static final Set<String> NUMERIC_TYPES = Set.of("double", "Double", "int", "Integer", "long", "Long", "float", "Float",
			"short", "Short", "byte", "Byte");

	private static final Set<String> BOOLEAN_TYPES = Set.of("boolean", "Boolean");

	/**
	 * @return whether a control of that kind can show and set the variable's value: a check box a
	 *         boolean, a slider a number, an edit box a number or a text, radio buttons the index of
	 *         the chosen button, a combo box a text, a list box a text or texts; a variable of
	 *         unknown type passes
	 */
	public static boolean isValidVariableType(OMControl control, OMVariable variable) {
		String type = getVariableType(variable);
		if (type == null) {
			return true;
		}
		type = type.trim();
		if (control instanceof OMCheckBox) {
			return BOOLEAN_TYPES.contains(type);
		}
		if (control instanceof OMSlider) {
			return NUMERIC_TYPES.contains(type);
		}
		if (control instanceof OMEditBox) {
			return NUMERIC_TYPES.contains(type) || "String".equals(type);
		}
		if (control instanceof OMRadioButtons) {
			return "int".equals(type) || "Integer".equals(type);
		}
		if (control instanceof OMListBox) {
			return "String".equals(type) || "String[]".equals(type);
		}
		if (control instanceof OMComboBox) {
			return "String".equals(type);
		}
		return true;
	}

	/**
	 * @return whether the variable holds an array: a Java array or a system dynamics array
	 */
	public static boolean isVariableArray(OMVariable variable) {
		return isVariableHyperArray(variable) || getVariableDimensionValue(variable) > 0;
	}

	/**
	 * @return whether the variable is a system dynamics array (it has dimensions)
	 */
	public static boolean isVariableHyperArray(OMVariable variable) {
		if (variable instanceof OMParameter parameter) {
			return parameter.isSystemDynamicsArray();
		}
		return variable instanceof OMDynamicVariable dynamic && !dynamic.getDimensions().isEmpty();
	}

	/**
	 * @return whether the variable is a flow or an auxiliary variable given by a formula, whose
	 *         value a control cannot set
	 */
	public static boolean isVariableUnsupportedFlowAux(OMVariable variable) {
		return variable instanceof OMAbstractFormulaVariable formula && !formula.isConstant();
	}

	/**
	 * @return how many array dimensions the variable's Java type has ("int[][]" has 2)
	 */
	public static int getVariableDimensionValue(OMVariable variable) {
		String type = getVariableType(variable);
		int count = 0;
		for (int i = type == null ? -1 : type.indexOf("[]"); i >= 0; i = type.indexOf("[]", i + 2)) {
			count++;
		}
		return count;
	}

	/**
	 * @return how many indexes the access of an array uses ("a[1][i + 1]" uses 2)
	 */
	public static int getHyperArrayDimensionsCount(String access) {
		int count = 0;
		int depth = 0;
		for (char c : access.toCharArray()) {
			if (c == '[' && depth++ == 0) {
				count++;
			} else if (c == ']') {
				depth--;
			}
		}
		return count;
	}
}
