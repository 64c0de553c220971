/*
 * Models a plot whose items are plot expressions, adding a horizontal scale to what the parent
 * plot class holds: a from expression, a to expression and a scale type. Each setter keeps the old
 * value, stores the new one and fires a change event named after the field's @Property value, so
 * listeners read the new value from the object.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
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
 * A plot of data sets against horizontal and vertical scales.
 */
public class Plot extends AbstractPlot implements OMPlot {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Draw Line")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.HOR_SCALE_FROM_EXPRESSION)
	@Property("Hor Scale From Expression")
	private String horScaleFromExpression = "";

	/**
	 * Both horizontal expressions start as empty strings rather than null, and the type starts as
	 * AUTO.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Hor Scale From Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.HOR_SCALE_TO_EXPRESSION)
	@Property("Hor Scale To Expression")
	private String horScaleToExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Hor Scale To Expression")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.HOR_SCALE_TYPE)
	@Property("Hor Scale Type")
	private ScaleTypeEnum horScaleType = ScaleTypeEnum.AUTO;

	public Plot() {
		// Unlike the charts built directly on AbstractChart in this package, this passes no item
		// name, only the element type.
		super(OMPlotExpression.class);
	}

	@Override
	public String getHorScaleFromExpression() {
		return horScaleFromExpression;
	}

	@Override
	public void setHorScaleFromExpression(String horScaleFromExpression) {
		String old = this.horScaleFromExpression;
		this.horScaleFromExpression = horScaleFromExpression;
		firePropertyChange("Hor Scale From Expression", old, horScaleFromExpression);
	}

	@Override
	public String getHorScaleToExpression() {
		return horScaleToExpression;
	}

	@Override
	public void setHorScaleToExpression(String horScaleToExpression) {
		String old = this.horScaleToExpression;
		this.horScaleToExpression = horScaleToExpression;
		firePropertyChange("Hor Scale To Expression", old, horScaleToExpression);
	}

	@Override
	public ScaleTypeEnum getHorScaleType() {
		return horScaleType;
	}

	@Override
	public void setHorScaleType(ScaleTypeEnum horScaleType) {
		ScaleTypeEnum old = this.horScaleType;
		this.horScaleType = horScaleType;
		firePropertyChange("Hor Scale Type", old, horScaleType);
	}
}
