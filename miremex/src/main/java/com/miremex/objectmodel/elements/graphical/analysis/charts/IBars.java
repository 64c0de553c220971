package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;

/**
 * Marks a type of chart that contains bars.
 *
 */
public interface IBars {
	/**
	 * Lets bar charts, stack charts and histograms share bar-style handling.
	 */
	OMBars getBars();
}
