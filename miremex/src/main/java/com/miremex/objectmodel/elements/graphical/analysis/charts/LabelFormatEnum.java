/*
 * Lists the values that getLabelFormat returns and setLabelFormat accepts on time charts and time
 * plots.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

public enum LabelFormatEnum {
	MODEL_TIME_UNITS,
	MODEL_DATE_DATE_AND_TIME,
	SHORT_DATE_AND_TIME,
	MODEL_DATE_DATE_ONLY,
	SHORT_DATE_ONLY,
	MODEL_DATE_TIME_ONLY,
	SHORT_TIME_ONLY,
	HH_mm,
	HH_mm_ss,
	yyyy,
	MM,
	MMM,
	dd_MM,
	MM_dd,
	dd_MMM,
	dd_MM_yy,
	dd_MM_yyyy,
	MM_yyyy,
	w,
	dd_MM_HH,
	dd_MM_HH_mm,
	dd_MM_yyyy_HH_mm,
	HH_mm_dd_MM_yyyy,
}
