/*
 * Lists the six comparison operators that an OMColorMapping holds as its compare type.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

public enum DoubleCompareTypeEnum {
  GREATER,
  GREATER_OR_EQUALS,
  LESS,
  LESS_OR_EQUALS,
  EQUALS,
  NOT_EQUALS
}
