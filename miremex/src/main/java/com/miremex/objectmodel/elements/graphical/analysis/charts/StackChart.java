/*
 * Models a chart that stacks its data items, with a Bars part owned by the chart and a value scale
 * set by a to expression and a scale type. Unlike the bar chart, it has no from expression. Each
 * setter stores the value and then fires a change event named after the field's @Property value.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A chart that stacks its data items in one bar.
 */
public class StackChart extends AbstractOrdinaryChart implements OMStackChart {

	/**
	 * Final and built with this chart as its owner, so getBars returns one object for the chart's
	 * whole life.
	 */
	private final OMBars bars = new Bars(this);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show Legend")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.SCALE_TO_EXPRESSION)
	@Property("Scale To Expression")
	private String scaleToExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Scale To Expression")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.SCALE_TYPE)
	@Property("Scale Type")
	private ScaleTypeEnum scaleType = ScaleTypeEnum.AUTO;

	public StackChart() {
		super(OMDataItem.class);
	}

	@Override
	public OMBars getBars() {
		return bars;
	}

	@Override
	public String getScaleToExpression() {
		return scaleToExpression;
	}

	@Override
	public void setScaleToExpression(String scaleToExpression) {
		String old = this.scaleToExpression;
		this.scaleToExpression = scaleToExpression;
		firePropertyChange("Scale To Expression", old, scaleToExpression);
	}

	@Override
	public ScaleTypeEnum getScaleType() {
		return scaleType;
	}

	@Override
	public void setScaleType(ScaleTypeEnum scaleType) {
		ScaleTypeEnum old = this.scaleType;
		this.scaleType = scaleType;
		firePropertyChange("Scale Type", old, scaleType);
	}
}
