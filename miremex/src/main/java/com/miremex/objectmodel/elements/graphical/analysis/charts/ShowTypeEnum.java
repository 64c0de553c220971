/*
 * Lists the two display modes of a two-dimensional histogram chart.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

public enum ShowTypeEnum {
	SHOW_ENVELOPES,
	SHOW_BINS
}
