/*
 * Describes how one data sequence is drawn in a plot: the expression for its horizontal values,
 * the interpolation between points, the line width, whether the line is drawn, and the point
 * style. Title, expression, value expression and colour reach DataSequenceExpression through the
 * constructor. Every setter stores the new value and fires a property change carrying the old and
 * new ones.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A data set drawn in a plot: its points and lines.
 */
public class PlotExpression extends DataSequenceExpression implements OMPlotExpression {

	@Property("Horizontal Axis Value Expression")
	private String horizontalAxisValueExpression;

	private InterpolationEnum interpolation = InterpolationEnum.LINEAR;

	@Property("Item Line Width")
	private double lineWidth;

	@Property("Item Point Style")
	private PointStyleEnum pointStyle = PointStyleEnum.NONE;

	private boolean drawLine;

	public PlotExpression() {
		super();
	}

	public PlotExpression(String title, String expression, String valueExpression, String horizontalAxisValueExpression,
			Integer color) {
		// The horizontal value expression is assigned directly after the super call, so no change
		// event is fired for it.
		super(title, expression, valueExpression, color);
		this.horizontalAxisValueExpression = horizontalAxisValueExpression;
	}

	@Override
	public String getHorizontalAxisValueExpression() {
		return horizontalAxisValueExpression;
	}

	@Override
	public void setHorizontalAxisValueExpression(String horizontalAxisValueExpression) {
		String old = this.horizontalAxisValueExpression;
		this.horizontalAxisValueExpression = horizontalAxisValueExpression;
		firePropertyChange("Horizontal Axis Value Expression", old, horizontalAxisValueExpression);
	}

	@Override
	public InterpolationEnum getInterpolation() {
		return interpolation;
	}

	@Override
	public void setInterpolation(InterpolationEnum interpolation) {
		InterpolationEnum old = this.interpolation;
		this.interpolation = interpolation;
		firePropertyChange("Interpolation", old, interpolation);
	}

	@Override
	public double getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Item Line Width", old, lineWidth);
	}

	@Override
	public PointStyleEnum getPointStyle() {
		return pointStyle;
	}

	@Override
	public void setPointStyle(PointStyleEnum pointStyle) {
		PointStyleEnum old = this.pointStyle;
		this.pointStyle = pointStyle;
		firePropertyChange("Item Point Style", old, pointStyle);
	}

	@Override
	public boolean isDrawLine() {
		return drawLine;
	}

	@Override
	public void setDrawLine(boolean drawLine) {
		boolean old = this.drawLine;
		this.drawLine = drawLine;
		firePropertyChange("Draw Line", old, drawLine);
	}

	/**
	 * Files of earlier versions name the horizontal axis value so.
	 */
	public void setHorizontalAxisExpression(String horizontalAxisExpression) {
		// Routes the old property name to the current setter, so the value lands in the same field
		// and is reported as "Horizontal Axis Value Expression".
		setHorizontalAxisValueExpression(horizontalAxisExpression);
	}
}
