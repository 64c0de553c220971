/*
 * Keeps the legend's place (SOUTH by default), its size (0.0 until set) and a nullable text
 * colour. Values are stored as given, and the setters fire no property change.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;

/**
 * Where and how the legend of a chart is shown.
 */
public class Legend extends AbstractPropertyPart implements OMLegend {

	private PlaceEnum place = PlaceEnum.SOUTH;

	private double size;

	private Integer textColor;

	public Legend(OMAbstractChart parent) {
		super(parent);
	}

	@Override
	public PlaceEnum getPlace() {
		return place;
	}

	@Override
	public void setPlace(PlaceEnum place) {
		this.place = place;
	}

	@Override
	public double getSize() {
		return size;
	}

	@Override
	public void setSize(double size) {
		this.size = size;
	}

	@Override
	public Integer getTextColor() {
		return textColor;
	}

	@Override
	public void setTextColor(Integer textColor) {
		this.textColor = textColor;
	}
}
