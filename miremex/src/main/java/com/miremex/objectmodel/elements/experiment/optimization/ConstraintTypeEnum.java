/*
 * Lists the three ways a constraint's value can be compared with its bound.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

public enum ConstraintTypeEnum {
	LESS_OR_EQUAL,
	EQUALS,
	MORE_OR_EQUAL
}
