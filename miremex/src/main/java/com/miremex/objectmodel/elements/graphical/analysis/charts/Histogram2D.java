/*
 * Models a chart of two-dimensional histogram data: coloured expressions kept by the parent class
 * under the name "Histogram 2d Data Expression", and one show type picked from a combo.
 * Expressions go in through addHistogramDataExpression and are read back through
 * getHistogramDataExpressions.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.List;

/**
 * A chart of two-dimensional histogram data, each shown in its own colour.
 */
public class Histogram2D extends AbstractChart implements OMHistogram2D {


	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show Legend")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.SHOW_TYPE)
	@Property("Show Type")
	private ShowTypeEnum showType;

	public Histogram2D() {
		super(OMColoredExpression.class, "Histogram 2d Data Expression");
	}

	@Override
	public List<OMColoredExpression> getHistogramDataExpressions() {
		return items();
	}

	@Override
	public ShowTypeEnum getShowType() {
		return showType;
	}

	@Override
	public void setShowType(ShowTypeEnum showType) {
		ShowTypeEnum old = this.showType;
		this.showType = showType;
		firePropertyChange("Show Type", old, showType);
	}

	public void addHistogramDataExpression(OMColoredExpression expression) {
		addModelElement(expression);
	}
}
