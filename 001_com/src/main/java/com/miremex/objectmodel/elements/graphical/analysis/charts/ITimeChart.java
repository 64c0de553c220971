package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A chart over model time, shown in a time window.
 */
public interface ITimeChart {

	/** The format of the time axis labels: model time or a date pattern. */
	LabelFormatEnum getLabelFormat();

	void setTimeWindowsMovementType(TimeWindowsMovementTypeEnum value);
}
