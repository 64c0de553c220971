/*
 * Extends a colored expression with a second string, the value expression, and a boolean flag
 * stored with it. The inherited expression accessors are redeclared here with String types.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;

/**
 * Supertype for {@link OMPlotExpression}
 */
@BadHierarchyElementClassWhichHasElementSubclass
public interface OMDataSequenceExpression extends OMColoredExpression {

  @Override
  String getExpression();

  @Override
  void setExpression(String value);

  String getValueExpression();

  void setValueExpression(String value);

  /**
   * This flag is stored separately from the value expression string, so each of the two can be
   * changed without touching the other.
   */
  boolean isUseValueExpression();

  void setUseValueExpression(boolean value);

}
