/*
 * Adds to the chart base what plots share: interpolation, the number of samples to keep, the
 * vertical scale settings and a draw-line flag, each fired as a change under its @Property name.
 * Its item expressions are exposed as plot expressions through items(), so getDatasetExpressions,
 * indexOf and the inherited add and remove all work on the one list held by AbstractChart. The
 * subclass fixes which expression class is accepted; this class fixes the change name prefix
 * "Abstract Plot Data Item".
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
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

import java.util.List;

/**
 * A chart that plots data sets as points, maybe joined by lines, against a vertical scale.
 */
public abstract class AbstractPlot extends AbstractChart implements OMAbstractPlot {


	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show Legend")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.INTERPOLATION)
	@Property("Interpolation")
	private InterpolationEnum interpolation = InterpolationEnum.LINEAR;

	/**
	 * A long that starts at 0; the setter accepts any value, negatives included.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Interpolation")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.SAMPLES_TO_KEEP)
	@Property("Samples To Keep")
	private long samplesToKeep;

	/**
	 * Both scale expressions start as empty strings, not null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Samples To Keep")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VER_SCALE_FROM_EXPRESSION)
	@Property("Ver Scale From Expression")
	private String verScaleFromExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Ver Scale From Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VER_SCALE_TO_EXPRESSION)
	@Property("Ver Scale To Expression")
	private String verScaleToExpression = "";

	/**
	 * Starts as AUTO.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Ver Scale To Expression")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.VER_SCALE_TYPE)
	@Property("Ver Scale Type")
	private ScaleTypeEnum verScaleType = ScaleTypeEnum.AUTO;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Ver Scale Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DRAW_LINE)
	@Property("Draw Line")
	private boolean drawLine;

	protected AbstractPlot(Class<? extends OMExpression> itemType) {
		// Fixes the item change names, for example "Abstract Plot Data Item Removed" on removal.
		super(itemType, "Abstract Plot Data Item");
	}

	@Override
	public List<OMPlotExpression> getDatasetExpressions() {
		// The returned list is the chart's item list itself, so it changes as items are added or
		// removed. Reading elements as OMPlotExpression relies on the subclass's itemType being
		// OMPlotExpression or a subtype of it.
		return items();
	}

	@Override
	public InterpolationEnum getInterpolation() {
		return interpolation;
	}

	@Override
	public void setInterpolation(InterpolationEnum interpolation) {
		InterpolationEnum old = this.interpolation;
		this.interpolation = interpolation;
		firePropertyChange("Interpolation", old, interpolation);
	}

	@Override
	public long getSamplesToKeep() {
		return samplesToKeep;
	}

	@Override
	public void setSamplesToKeep(long samplesToKeep) {
		long old = this.samplesToKeep;
		this.samplesToKeep = samplesToKeep;
		firePropertyChange("Samples To Keep", old, samplesToKeep);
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

	@Override
	public boolean isDrawLine() {
		return drawLine;
	}

	@Override
	public void setDrawLine(boolean drawLine) {
		boolean old = this.drawLine;
		this.drawLine = drawLine;
		firePropertyChange("Draw Line", old, drawLine);
	}

	@Override
	public int indexOf(OMDataSequenceExpression expression) {
		// Uses List.indexOf, so it compares by equals, gives the first matching position, and
		// gives -1 when the expression is absent. For example, with items [a, b], indexOf(b) is 1.
		return getDatasetExpressions().indexOf(expression);
	}

	public void addDatasetExpression(OMPlotExpression expression) {
		// Goes through addModelElement, so an OMPlotExpression that is not an instance of the
		// subclass's itemType throws IllegalArgumentException and is not added.
		addModelElement(expression);
	}
}
