/*
 * Names a stock variable's equation styles; the constants are lower case, so name() returns lower
 * case.
 */
package com.miremex.objectmodel.elements.graphical.variables;

public enum EquationStyleEnum { classic, custom }
