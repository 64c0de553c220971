/*
 * Holds the settings shared by charts drawn over model time: the axis label format, the number of
 * samples to keep and the code text of the time window, plus the data set expressions kept by the
 * parent chart class. Each setter stores the new value first, then fires a change event with the
 * property name and the old and new values, so listeners find the value already in place.
 * Subclasses choose the data set element type through the constructor.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.List;

/**
 * A chart of values over model time, keeping a number of samples within its time window.
 */
public abstract class AbstractTimeChart extends AbstractChart implements OMAbstractTimeChart {


	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show Legend")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LABEL_FORMAT)
	@Property("Label Format")
	private LabelFormatEnum labelFormat;

	/**
	 * A primitive long, so it starts at 0 rather than null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Label Format")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.SAMPLES_TO_KEEP)
	@Property("Samples To Keep")
	private long samplesToKeep;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Samples To Keep")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.TIME_WINDOW_EXPRESSION)
	@Property("Time Window Expression Code")
	private String timeWindowExpression = "";

	protected AbstractTimeChart(Class<? extends OMExpression> itemType) {
		// The element type comes from the subclass, while the item name "Dataset Expression" is
		// the same for every time chart.
		super(itemType, "Dataset Expression");
	}

	@Override
	public List<OMDataSequenceExpression> getDatasetExpressions() {
		return items();
	}

	@Override
	public LabelFormatEnum getLabelFormat() {
		return labelFormat;
	}

	@Override
	public void setLabelFormat(LabelFormatEnum labelFormat) {
		LabelFormatEnum old = this.labelFormat;
		this.labelFormat = labelFormat;
		// The event name repeats the field's @Property value; the setters in this package keep the
		// two strings the same.
		firePropertyChange("Label Format", old, labelFormat);
	}

	@Override
	public long getSamplesToKeep() {
		return samplesToKeep;
	}

	@Override
	public void setSamplesToKeep(long samplesToKeep) {
		long old = this.samplesToKeep;
		this.samplesToKeep = samplesToKeep;
		firePropertyChange("Samples To Keep", old, samplesToKeep);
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
	public int indexOf(OMDataSequenceExpression expression) {
		// Uses List.indexOf, so it gives -1 when the expression is not in the list and the first
		// position when it appears more than once.
		return getDatasetExpressions().indexOf(expression);
	}

	/**
	 * Data sets of files of earlier versions are plain coloured expressions; they are kept as read.
	 */
	public void addDatasetExpression(OMColoredExpression expression) {
		addModelElement(expression);
	}
}
