/*
 * Names the comparisons a hide condition can make between a parameter and a value.
 */
package com.miremex.objectmodel.elements.graphical.variables;

public enum OperationEnum { EQUALS, NOT_EQUALS }
