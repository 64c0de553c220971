/*
 * Names the interpolation methods a table function can be set to, read and written through
 * OMTableFunction.
 */
package com.miremex.objectmodel.elements.graphical.tablefunction;

public enum InterpolationMethodEnum { NONE, STEP, LINEAR, SPLINE, APPROXIMATION }
