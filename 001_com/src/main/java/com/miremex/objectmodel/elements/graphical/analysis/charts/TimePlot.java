package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A plot of values over model time.
 */
public class TimePlot extends AbstractPlot implements OMTimePlot {

	private LabelFormatEnum labelFormat;

	@Property("Time Window Expression")
	private String timeWindowExpression;

	private boolean fillAreaUnderLine;

	public TimePlot() {
		super(OMPlotExpression.class);
	}

	@Override
	public LabelFormatEnum getLabelFormat() {
		return labelFormat;
	}

	@Override
	public void setLabelFormat(LabelFormatEnum labelFormat) {
		LabelFormatEnum old = this.labelFormat;
		this.labelFormat = labelFormat;
		firePropertyChange("Label Format", old, labelFormat);
	}

	@Override
	public String getTimeWindowExpression() {
		return timeWindowExpression;
	}

	@Override
	public void setTimeWindowExpression(String timeWindowExpression) {
		String old = this.timeWindowExpression;
		this.timeWindowExpression = timeWindowExpression;
		firePropertyChange("Time Window Expression", old, timeWindowExpression);
	}

	@Override
	public boolean isFillAreaUnderLine() {
		return fillAreaUnderLine;
	}

	@Override
	public void setFillAreaUnderLine(boolean fillAreaUnderLine) {
		boolean old = this.fillAreaUnderLine;
		this.fillAreaUnderLine = fillAreaUnderLine;
		firePropertyChange("Fill Area Under Line", old, fillAreaUnderLine);
	}
}
