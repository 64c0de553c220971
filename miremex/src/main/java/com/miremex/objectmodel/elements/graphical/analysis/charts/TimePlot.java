/*
 * Models a plot of values over model time. It is built on the plot parent class rather than the
 * time chart class, so it holds its own label format and time window code, under the same property
 * names the time chart uses. It adds a switch to fill the area under the line. Each setter stores
 * the value and then fires a change event named after the field's @Property value.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A plot of values over model time.
 */
public class TimePlot extends AbstractPlot implements OMTimePlot {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Draw Line")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LABEL_FORMAT)
	@Property("Label Format")
	private LabelFormatEnum labelFormat;

	/**
	 * Starts as an empty string rather than null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Label Format")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.TIME_WINDOW_EXPRESSION)
	@Property("Time Window Expression Code")
	private String timeWindowExpression = "";

	/**
	 * A primitive boolean, so it starts false until setFillAreaUnderLine changes it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Time Window Expression Code")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.FILL_AREA_UNDER_LINE)
	@Property("Fill Area Under Line")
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
		firePropertyChange("Time Window Expression Code", old, timeWindowExpression);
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
