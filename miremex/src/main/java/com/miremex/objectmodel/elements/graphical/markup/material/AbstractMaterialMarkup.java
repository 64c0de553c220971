/*
 * Stores the offset shared by material markup, the distance from the start of the conveyor it sits
 * on, and fires an "Offset" change event each time it is set.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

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
 * Material handling markup placed on a conveyor at an offset from its start: stations and positions.
 */
public abstract class AbstractMaterialMarkup extends AbstractMarkup implements OMAbstractMaterialMarkup {

	/**
	 * Defaults to 0; the setter takes any double, with no range check against the conveyor's
	 * length.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.OFFSET)
	@Property("Offset")
	private double offset;

	public AbstractMaterialMarkup() {
		super();
	}

	public AbstractMaterialMarkup(String name) {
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
		firePropertyChange("Offset", old, offset);
	}
}
