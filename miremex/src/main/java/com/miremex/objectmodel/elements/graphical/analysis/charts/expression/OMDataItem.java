/*
 * A subtype of OMColoredExpression that adds no members of its own.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

public interface OMDataItem extends OMColoredExpression {

}
