/*
 * Two interpolation modes, LINEAR and STEP, held by the interpolation property of
 * OMPlotExpression.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

public enum InterpolationEnum {
  LINEAR,
  STEP
}
