/*
 * Keeps an oval wall's two radii and a circle flag, and the setters work together so that while
 * the flag is on the two radii stay equal. Each setter fires its own change event before any
 * follow-up call to the other radius setter.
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
 * An oval wall centred at (x, y) with two radii; a circle keeps both radii equal.
 */
public class OvalWall extends AbstractShapedWall implements OMOvalWall {

	/**
	 * Both radii start at 50, so a new wall already has equal radii even with circle off.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.RADIUS_X)
	@Property("Radius X")
	private double radiusX = 50;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Radius X")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.RADIUS_Y)
	@Property("Radius Y")
	private double radiusY = 50;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Wall Filling Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CIRCLE)
	@Property("Circle")
	private boolean circle;

	public OvalWall() {
		super();
	}

	public OvalWall(String name) {
		super(name);
	}

	@Override
	public boolean isCircle() {
		return circle;
	}

	/**
	 * Making the wall a circle gives it the horizontal radius in both directions.
	 */
	@Override
	public void setCircle(boolean circle) {
		boolean old = this.circle;
		this.circle = circle;
		firePropertyChange("Circle", old, circle);
		// Turning the flag off leaves both radii as they are.
		if (circle) {
			setRadiusY(radiusX);
		}
	}

	@Override
	public double getRadiusX() {
		return radiusX;
	}

	@Override
	public void setRadiusX(double radiusX) {
		double old = this.radiusX;
		this.radiusX = radiusX;
		firePropertyChange("Radius X", old, radiusX);
		// The inequality test ends the mutual calls. For example, setRadiusX(30) on a circle fires
		// Radius X and calls setRadiusY(30), which fires Radius Y, finds the two radii equal and
		// stops.
		if (circle && radiusY != radiusX) {
			setRadiusY(radiusX);
		}
	}

	@Override
	public double getRadiusY() {
		return radiusY;
	}

	@Override
	public void setRadiusY(double radiusY) {
		double old = this.radiusY;
		this.radiusY = radiusY;
		firePropertyChange("Radius Y", old, radiusY);
		// The same guard as in setRadiusX, so a change from either side settles after one call to
		// the other setter.
		if (circle && radiusX != radiusY) {
			setRadiusX(radiusY);
		}
	}
}
