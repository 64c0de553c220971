package com.miremex.objectmodel.elements.graphical.analysis.charts.scale;

/**
 * A chart whose horizontal scale is fixed, automatic or given by expressions.
 */
public interface IHorizontalScaleType {
	ScaleTypeEnum getHorScaleType();

	void setHorScaleType(ScaleTypeEnum value);

	String getHorScaleFromExpression();

	void setHorScaleFromExpression(String s);

	String getHorScaleToExpression();

	void setHorScaleToExpression(String s);
}
