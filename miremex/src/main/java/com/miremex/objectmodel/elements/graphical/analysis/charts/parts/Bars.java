/*
 * Keeps the bar direction, UP by default, and a relative width that is 0.0 until set. The setters
 * store values as given, with no range check and no change event.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;

/**
 * How the bars of a chart are drawn.
 */
public class Bars extends AbstractPropertyPart implements OMBars {

	private DirectionEnum direction = DirectionEnum.UP;


	private double relativeWidth;

	public Bars(OMAbstractChart parent) {
		super(parent);
	}

	@Override
	public DirectionEnum getDirection() {
		return direction;
	}

	@Override
	public void setDirection(DirectionEnum direction) {
		this.direction = direction;
	}

	@Override
	public double getRelativeWidth() {
		return relativeWidth;
	}

	@Override
	public void setRelativeWidth(double relativeWidth) {
		this.relativeWidth = relativeWidth;
	}
}
