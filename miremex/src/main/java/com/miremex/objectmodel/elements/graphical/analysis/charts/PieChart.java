package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;

/**
 * A chart with one sector a data item, sized by its share of the sum.
 */
public class PieChart extends AbstractOrdinaryChart implements OMPieChart {

	public PieChart() {
		super(OMDataItem.class);
	}
}
