package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;

import java.util.List;

/**
 * Mark a chart type that contains a list of data expressions.
 *
 */
public interface IDatasetExpressions {
    List<? extends OMDataSequenceExpression> getDatasetExpressions();

	/**
	 * @return the index of the expression.
	 */
	int indexOf(OMDataSequenceExpression expression);
	
	/**
	 * Plots and time charts each redeclare this and add their own setter.
	 */
	long getSamplesToKeep();
}
