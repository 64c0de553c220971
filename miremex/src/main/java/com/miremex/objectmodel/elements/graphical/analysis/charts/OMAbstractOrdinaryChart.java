package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;

import java.util.List;

/**
 * An ordinary chart is a chart that contains a group of elements with numerical values
 * as a single dataset to plot.
 *
 */
public interface OMAbstractOrdinaryChart extends OMAbstractChart {
	/**
	 * This returns a concrete List rather than a wildcard, so OMDataItem elements can be added
	 * through it.
	 */
	public List<OMDataItem> getDataItems();
}
