package com.miremex.codegen;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;

import java.util.regex.Pattern;

/**
 * The code that the values of parameters and properties stand for.
 */
public final class CodeValueGenerator {
	/**
	 * An agent type given by its class literal, as the values of "Class&lt;? extends Agent&gt;"
	 * parameters are written ("Truck.class"); group 1 is the class name.
	 */
	public static final Pattern AGENT_CLASS_PARSER = Pattern.compile("([\\w.$]+)\\s*\\.\\s*class\\b");

	private CodeValueGenerator() {
	}

	/**
	 * @return the code of the value; empty for no value
	 */
	public static String getCode(ICodeValue value) {
		return value == null ? "" : value.getCode();
	}

	/**
	 * @return a plain code value with the code of the value (a unit value loses its unit, an
	 *         element-bound value its element)
	 */
	public static ICodeValue toStringCodeValue(ICodeValue value) {
		return new CodeValue(getCode(value));
	}
}
