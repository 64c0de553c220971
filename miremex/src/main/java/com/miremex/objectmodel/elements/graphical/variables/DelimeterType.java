package com.miremex.objectmodel.elements.graphical.variables;

/**
 * What is drawn above a parameter in the properties of an embedded agent.
 */
public enum DelimeterType {
	NO_DELIMETER, SEPARATOR, SEPARATE_SECTION
}
