/*
 * Names the out-of-range behaviours a table function can be set to through OMTableFunction.
 */
package com.miremex.objectmodel.elements.graphical.tablefunction;

public enum OutOfRangeBehaviourEnum { ERROR, NEAREST, REPEATING, CUSTOM, EXTRAPOLATE }
