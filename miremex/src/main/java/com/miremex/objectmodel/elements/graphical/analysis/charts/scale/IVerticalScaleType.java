package com.miremex.objectmodel.elements.graphical.analysis.charts.scale;

/**
 * A chart whose vertical scale is fixed, automatic or given by expressions.
 */
public interface IVerticalScaleType {
	ScaleTypeEnum getVerScaleType();

	void setVerScaleType(ScaleTypeEnum value);

	String getVerScaleFromExpression();

	void setVerScaleFromExpression(String s);

	String getVerScaleToExpression();

	void setVerScaleToExpression(String s);
}
