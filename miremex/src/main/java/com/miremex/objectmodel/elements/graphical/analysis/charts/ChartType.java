package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * The kinds of chart a chart template may offer; a template names them by these constants.
 */
public enum ChartType {
	BAR_CHART,
	HISTOGRAM,
	PIE_CHART,
	STACK_CHART,
	TIME_COLOR_CHART,
	TIME_PLOT,
	TIME_STACK_CHART
}
