/*
 * Extends the common plot with a horizontal scale, so this plot type carries a scale type and from
 * and to expressions on both axes.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.IHorizontalScaleType;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;

public interface OMPlot extends OMAbstractPlot, IHorizontalScaleType {

	/**
	 * Each member below overrides IHorizontalScaleType with an identical signature.
	 */
	@Override
	public String getHorScaleFromExpression();

	@Override
	public void setHorScaleFromExpression(String s);

	@Override
	public String getHorScaleToExpression();

	@Override
	public void setHorScaleToExpression(String s);

	@Override
	public ScaleTypeEnum getHorScaleType();

	@Override
	public void setHorScaleType(ScaleTypeEnum value);
}
