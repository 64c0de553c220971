package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A chart that stacks the values of its data sets over model time.
 */
public class TimeStackChart extends AbstractTimeChart implements OMTimeStackChart {

	@Property("Ver Scale From Expression")
	private String verScaleFromExpression;

	@Property("Ver Scale To Expression")
	private String verScaleToExpression;

	private ScaleTypeEnum verScaleType;

	public TimeStackChart() {
		super(OMColoredExpression.class);
	}

	@Override
	public String getVerScaleFromExpression() {
		return verScaleFromExpression;
	}

	@Override
	public void setVerScaleFromExpression(String verScaleFromExpression) {
		String old = this.verScaleFromExpression;
		this.verScaleFromExpression = verScaleFromExpression;
		firePropertyChange("Ver Scale From Expression", old, verScaleFromExpression);
	}

	@Override
	public String getVerScaleToExpression() {
		return verScaleToExpression;
	}

	@Override
	public void setVerScaleToExpression(String verScaleToExpression) {
		String old = this.verScaleToExpression;
		this.verScaleToExpression = verScaleToExpression;
		firePropertyChange("Ver Scale To Expression", old, verScaleToExpression);
	}

	@Override
	public ScaleTypeEnum getVerScaleType() {
		return verScaleType;
	}

	@Override
	public void setVerScaleType(ScaleTypeEnum verScaleType) {
		ScaleTypeEnum old = this.verScaleType;
		this.verScaleType = verScaleType;
		firePropertyChange("Ver Scale Type", old, verScaleType);
	}
}
