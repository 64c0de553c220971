/*
 * Holds the offset, size and colours of a chart's drawing area for its parent chart. The setters
 * only store the value: they fire no property change and accept any number, including zero or
 * negative ones.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;

/**
 * The place and colours of the drawing area inside a chart.
 */
public class ChartArea extends AbstractPropertyPart implements OMChartArea {

	/**
	 * The colours are nullable Integers and stay null until set, while the four doubles start at
	 * 0.0.
	 */
	private Integer backgroundColor;

	private Integer borderColor;

	private Integer gridColor;

	private double height;


	private double width;

	/**
	 * Offsets and size are independent fields; nothing here keeps the area inside the chart.
	 */
	private double xOffset;

	private double yOffset;

	public ChartArea(OMAbstractChart parent) {
		super(parent);
	}

	@Override
	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public Integer getBorderColor() {
		return borderColor;
	}

	@Override
	public void setBorderColor(Integer borderColor) {
		this.borderColor = borderColor;
	}

	@Override
	public Integer getGridColor() {
		return gridColor;
	}

	@Override
	public void setGridColor(Integer gridColor) {
		this.gridColor = gridColor;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		this.height = height;
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		this.width = width;
	}

	@Override
	public double getXOffset() {
		return xOffset;
	}

	@Override
	public void setXOffset(double xOffset) {
		this.xOffset = xOffset;
	}

	@Override
	public double getYOffset() {
		return yOffset;
	}

	@Override
	public void setYOffset(double yOffset) {
		this.yOffset = yOffset;
	}
}
