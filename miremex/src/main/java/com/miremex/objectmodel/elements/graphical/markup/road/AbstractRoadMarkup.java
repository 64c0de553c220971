/*
 * Base for road markup that gives every subclass an offset and a forward-side flag. Both are
 * declared through editor metadata annotations, and both setters fire a change event named after
 * the field's @Property string.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * Markup placed along a road at an offset from its start, on its forward or backward side: stop
 * lines, bus stops, parking lots.
 */
public abstract class AbstractRoadMarkup extends AbstractMarkup implements OMAbstractRoadMarkup {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.OFFSET)
	@Property("Offset")
	private double offset;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Offset")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ON_FORWARD_SIDE)
	@Property("On Forward Side")
	private boolean onForwardSide;

	public AbstractRoadMarkup() {
		super();
	}

	public AbstractRoadMarkup(String name) {
		super(name);
	}

	@Override
	public double getOffset() {
		return offset;
	}

	@Override
	public void setOffset(double offset) {
		double old = this.offset;
		this.offset = offset;
		// Any double is accepted, negative included; nothing here clamps it to the road's length.
		firePropertyChange("Offset", old, offset);
	}

	@Override
	public boolean isOnForwardSide() {
		return onForwardSide;
	}

	@Override
	public void setOnForwardSide(boolean onForwardSide) {
		boolean old = this.onForwardSide;
		this.onForwardSide = onForwardSide;
		// The booleans are boxed for the event, with the old value captured first.
		firePropertyChange("On Forward Side", old, onForwardSide);
	}
}
