/*
 * Adds a width and a height to a shape, both 100 at first, and reports their changes as Height and
 * Width events. getBounds passes the rectangle's four corners to AbstractShape.boundsOf to get the
 * box that the turned rectangle covers.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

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
 * The base of the rectangular shapes that are turned around their top left corner.
 */
public abstract class AbstractCanvas extends AbstractShape implements OMAbstractCanvas {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 100;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 100;

	public AbstractCanvas() {
		super();
	}

	public AbstractCanvas(String name) {
		super(name);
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
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	/**
	 * @return the box around the turned rectangle (x, y, width, height)
	 */
	@Override
	public GPrecisionRectangle getBounds() {
		// The corners go in order (0,0), (w,0), (w,h), (0,h), relative to the origin at the top
		// left. With the default size at x=10, y=20, rotation 0 gives (10, 20, 100, 100). Rotation
		// π/2 sends (w,h) to (x−h, y+w), which gives (−90, 20, 100, 100).
		return boundsOf(0, 0, width, 0, width, height, 0, height);
	}
}
