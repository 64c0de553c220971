/*
 * Describes a time stack chart with its own vertical scale type and vertical scale bounds.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;

public interface OMTimeStackChart extends OMAbstractTimeChart {

	/**
	 * Marked deprecated, unlike the upper bound and scale type, so compilers warn wherever the
	 * lower bound is used.
	 */
	@Deprecated
	public String getVerScaleFromExpression();

	@Deprecated
	public void setVerScaleFromExpression(String s);

	public String getVerScaleToExpression();

	public void setVerScaleToExpression(String s);

	public ScaleTypeEnum getVerScaleType();

	public void setVerScaleType(ScaleTypeEnum value);
}
