/*
 * Point shapes for OMPlotExpression, with NONE alongside square, circle and triangle.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

public enum PointStyleEnum {
  NONE,
  SQUARE,
  CIRCLE,
  TRIANGLE
}
