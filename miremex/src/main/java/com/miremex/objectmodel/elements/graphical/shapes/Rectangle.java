/*
 * Stores a rectangle as a width and a height, defaulting to 50 and 30, each paired with dynamic
 * code under the name its widget's dualWith gives. Setters store the value and fire a property
 * change under the @Property name. getBounds passes the four corners, measured from the shape's
 * own (x, y), to the inherited boundsOf.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A rectangle whose top left corner is at (x, y); it turns around that corner.
 */
@BadHierarchyElementClassWhichHasElementSubclass
public class Rectangle extends AbstractLineStyledShape implements OMRectangle {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Width Code")
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 50;

	/**
	 * The TopAdjacent values place Height after Width, and Width after Rotation.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Width")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Height Code")
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 30;

	public Rectangle() {
		super();
	}

	public Rectangle(String name) {
		super(name);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	@Override
	public String getWidthCode() {
		// "Width Code" is the same name the width widget's dualWith gives; keep the two equal.
		return getCode("Width Code");
	}

	@Override
	public void setWidthCode(String widthCode) {
		setCode("Width Code", widthCode);
	}

	@Override
	public String getHeightCode() {
		return getCode("Height Code");
	}

	@Override
	public void setHeightCode(String heightCode) {
		setCode("Height Code", heightCode);
	}

	@Override
	public GPrecisionRectangle getBounds() {
		// The corners go top left, top right, bottom right, bottom left, relative to (x, y). At
		// the default size they are (0,0), (50,0), (50,30) and (0,30). Group makes the same call
		// with its selection area's corners.
		return boundsOf(0, 0, width, 0, width, height, 0, height);
	}
}
