/*
 * Adds a width and height, each defaulting to 100, to a wall whose other properties come from its
 * base class. Each setter stores the value and fires a property change carrying the old and new
 * value.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A rectangular wall with its top left corner at (x, y).
 */
public class RectangleWall extends AbstractShapedWall implements OMRectangleWall {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 100;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Width")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 100;

	public RectangleWall() {
		super();
	}

	public RectangleWall(String name) {
		super(name);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double value) {
		double old = width;
		// No check on the value, so zero or negative widths are stored and fired as given.
		width = value;
		firePropertyChange("Width", old, value);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double value) {
		double old = height;
		// Height is likewise stored without any range check.
		height = value;
		firePropertyChange("Height", old, value);
	}
}
