package com.miremex.objectmodel.elements.graphical.variables;

/**
 * How the sub-nodes of a logical tree node are combined.
 */
public enum LogicalOperator {
	AND, OR
}
