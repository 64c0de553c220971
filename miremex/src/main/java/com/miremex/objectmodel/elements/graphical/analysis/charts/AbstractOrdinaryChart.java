package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;

import java.util.List;

/**
 * A chart of single values (bar, stack and pie charts): one data item a bar or sector.
 */
public abstract class AbstractOrdinaryChart extends AbstractChart implements OMAbstractOrdinaryChart {


	protected AbstractOrdinaryChart(Class<? extends OMExpression> itemType) {
		super(itemType, "Ordinary Chart Data Item");
	}

	@Override
	public List<OMDataItem> getDataItems() {
		return items();
	}

	public void addDataItem(OMDataItem item) {
		addModelElement(item);
	}
}
