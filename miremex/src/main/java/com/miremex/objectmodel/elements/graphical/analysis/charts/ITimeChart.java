package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;

/**
 * A chart over model time, shown in a time window.
 */
public interface ITimeChart {

	/** The format of the time axis labels: model time or a date pattern. */
	LabelFormatEnum getLabelFormat();

	void setLabelFormat(LabelFormatEnum value);

	void setTimeWindowUnits(TimeoutUnitEnum value);

	void setTimeWindowsMovementType(TimeWindowsMovementTypeEnum value);
}
