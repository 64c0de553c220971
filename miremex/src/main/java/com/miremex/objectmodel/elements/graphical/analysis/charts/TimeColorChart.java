/*
 * Models a time chart that colours its time line by condition. On top of the time chart settings
 * it keeps an ordered list of colour mappings, a default colour and a Bars part owned by the
 * chart. Adding a mapping inserts it, makes this chart its parent and fires an added event;
 * removing one takes it out by position and fires a removed event.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart that colours its time line by which colour condition holds at each time.
 */
public class TimeColorChart extends AbstractTimeChart implements OMTimeColorChart {

	private final OMBars bars = new Bars(this);

	/**
	 * getColorConditionExpressions returns this list itself, so additions made through it skip
	 * setParent and fire no event; the add methods below do both.
	 */
	private final List<OMColorMapping> colorConditionExpressions = new ArrayList<>();

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Abstract Chart Border Color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.DEFAULT_COLOR)
	@Property("DEFAULT_COLOR")
	private Integer defaultColor;

	public TimeColorChart() {
		super(OMColoredExpression.class);
	}

	@Override
	public OMBars getBars() {
		return bars;
	}

	@Override
	public List<OMColorMapping> getColorConditionExpressions() {
		return colorConditionExpressions;
	}

	@Override
	public Integer getDefaultColor() {
		return defaultColor;
	}

	@Override
	public void setDefaultColor(Integer defaultColor) {
		Integer old = this.defaultColor;
		this.defaultColor = defaultColor;
		firePropertyChange("DEFAULT_COLOR", old, defaultColor);
	}

	public void addColorConditionExpression(OMColorMapping mapping) {
		// Appends by passing the current size as the index; with two mappings, the new one goes to
		// position 2.
		addColorConditionExpression(mapping, colorConditionExpressions.size());
	}

	/**
	 * Puts the colour condition at the given place: conditions are tested in their order.
	 */
	public void addColorConditionExpression(OMColorMapping mapping, int index) {
		// List.add throws IndexOutOfBoundsException for an index below 0 or above the size, before
		// any parent is set or event fired. With two mappings, index 0 puts the new one first and
		// moves the others to 1 and 2.
		colorConditionExpressions.add(index, mapping);
		mapping.setParent(this);
		firePropertyChange("Colored Condition Expression Added", null, mapping);
	}

	public OMColorMapping removeColorConditionExpression(int index) {
		// A bad index throws from List.remove, so no event fires. On success the event carries the
		// removed mapping as its old value and null as its new value.
		OMColorMapping removed = colorConditionExpressions.remove(index);
		firePropertyChange("Colored Condition Expression Removed", removed, null);
		return removed;
	}
}
