/*
 * Models a time chart that stacks its coloured data sets over model time, adding a vertical scale
 * to the time chart settings: a from expression, a to expression and a scale type. The data sets
 * are held by the parent class, and this constructor sets their element type to coloured
 * expressions. Each setter stores the value and then fires a change event named after the field's
 * @Property value.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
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
 * A chart that stacks the values of its data sets over model time.
 */
public class TimeStackChart extends AbstractTimeChart implements OMTimeStackChart {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Time Window Expression Code")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VER_SCALE_FROM_EXPRESSION)
	@Property("Ver Scale From Expression")
	private String verScaleFromExpression = "";

	/**
	 * Both vertical expressions start as empty strings rather than null, and the scale type starts
	 * as AUTO.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Ver Scale From Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VER_SCALE_TO_EXPRESSION)
	@Property("Ver Scale To Expression")
	private String verScaleToExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Ver Scale To Expression")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.VER_SCALE_TYPE)
	@Property("Ver Scale Type")
	private ScaleTypeEnum verScaleType = ScaleTypeEnum.AUTO;

	public TimeStackChart() {
		// The element type passed here goes through AbstractTimeChart to its own parent, together
		// with the item name "Dataset Expression".
		super(OMColoredExpression.class);
	}

	@Override
	public String getVerScaleFromExpression() {
		return verScaleFromExpression;
	}

	@Override
	public void setVerScaleFromExpression(String verScaleFromExpression) {
		String old = this.verScaleFromExpression;
		this.verScaleFromExpression = verScaleFromExpression;
		firePropertyChange("Ver Scale From Expression", old, verScaleFromExpression);
	}

	@Override
	public String getVerScaleToExpression() {
		return verScaleToExpression;
	}

	@Override
	public void setVerScaleToExpression(String verScaleToExpression) {
		String old = this.verScaleToExpression;
		this.verScaleToExpression = verScaleToExpression;
		firePropertyChange("Ver Scale To Expression", old, verScaleToExpression);
	}

	@Override
	public ScaleTypeEnum getVerScaleType() {
		return verScaleType;
	}

	@Override
	public void setVerScaleType(ScaleTypeEnum verScaleType) {
		ScaleTypeEnum old = this.verScaleType;
		this.verScaleType = verScaleType;
		firePropertyChange("Ver Scale Type", old, verScaleType);
	}
}
