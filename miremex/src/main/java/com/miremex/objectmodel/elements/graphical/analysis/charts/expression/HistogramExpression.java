/*
 * Holds the chart-side settings of one histogram series: a title, the expression inherited from
 * Expression, five nullable colours and a line width. Each setter saves the old value, stores the
 * new one and then passes both to the inherited firePropertyChange under a fixed name, so
 * listeners always see the value that was replaced. The full constructor fills the fields directly
 * and fires no change for them.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * Histogram data shown in a histogram chart, with the colours of its PDF and CDF.
 */
public class HistogramExpression extends Expression implements OMHistogramExpression {

	@Property("Item Color CDF")
	private Integer colorCDF;

	@Property("Item Color High Percent")
	private Integer colorHighPercent;

	@Property("Item Color Low Percent")
	private Integer colorLowPercent;

	@Property("Item Color Mean")
	private Integer colorMean;

	@Property("Item Color PDF")
	private Integer colorPDF;

	private int lineWidth;

	/**
	 * Defaults to the empty string only in the no-argument constructor; the full constructor
	 * stores whatever title it is given, null included.
	 */
	@Property("Item Title")
	private String title = "";

	public HistogramExpression() {
		super();
	}

	/**
	 * Assigns the fields directly, bypassing the setters and their events. Only the expression
	 * goes through the inherited setExpression, and it is set last.
	 */
	public HistogramExpression(String title, String expression, Integer colorPDF, Integer colorCDF, Integer colorMean,
			Integer colorLowPercent, Integer colorHighPercent) {
		super();
		this.title = title;
		this.colorPDF = colorPDF;
		this.colorCDF = colorCDF;
		this.colorMean = colorMean;
		this.colorLowPercent = colorLowPercent;
		this.colorHighPercent = colorHighPercent;
		setExpression(expression);
	}

	@Override
	public Integer getColorCDF() {
		return colorCDF;
	}

	@Override
	public void setColorCDF(Integer colorCDF) {
		Integer old = this.colorCDF;
		this.colorCDF = colorCDF;
		firePropertyChange("Item Color CDF", old, colorCDF);
	}

	@Override
	public Integer getColorHighPercent() {
		return colorHighPercent;
	}

	@Override
	public void setColorHighPercent(Integer colorHighPercent) {
		Integer old = this.colorHighPercent;
		this.colorHighPercent = colorHighPercent;
		firePropertyChange("Item Color High Percent", old, colorHighPercent);
	}

	@Override
	public Integer getColorLowPercent() {
		return colorLowPercent;
	}

	@Override
	public void setColorLowPercent(Integer colorLowPercent) {
		Integer old = this.colorLowPercent;
		this.colorLowPercent = colorLowPercent;
		firePropertyChange("Item Color Low Percent", old, colorLowPercent);
	}

	@Override
	public Integer getColorMean() {
		return colorMean;
	}

	@Override
	public void setColorMean(Integer colorMean) {
		Integer old = this.colorMean;
		this.colorMean = colorMean;
		firePropertyChange("Item Color Mean", old, colorMean);
	}

	@Override
	public Integer getColorPDF() {
		return colorPDF;
	}

	@Override
	public void setColorPDF(Integer colorPDF) {
		Integer old = this.colorPDF;
		this.colorPDF = colorPDF;
		firePropertyChange("Item Color PDF", old, colorPDF);
	}

	@Override
	public int getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(int lineWidth) {
		int old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Item Line Width", old, lineWidth);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Item Title", old, title);
	}
}
