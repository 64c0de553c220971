package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.List;

/**
 * A chart of values over model time, keeping a number of samples within its time window.
 */
public abstract class AbstractTimeChart extends AbstractChart implements OMAbstractTimeChart {


	private LabelFormatEnum labelFormat;

	private long samplesToKeep;

	@Property("Time Window Expression")
	private String timeWindowExpression;

	protected AbstractTimeChart(Class<? extends OMExpression> itemType) {
		super(itemType);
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
		firePropertyChange("Time Window Expression", old, timeWindowExpression);
	}

	@Override
	public int indexOf(OMDataSequenceExpression expression) {
		return getDatasetExpressions().indexOf(expression);
	}

	/**
	 * Data sets of files of earlier versions are plain coloured expressions; they are kept as read.
	 */
	public void addDatasetExpression(OMColoredExpression expression) {
		addModelElement(expression);
	}
}
