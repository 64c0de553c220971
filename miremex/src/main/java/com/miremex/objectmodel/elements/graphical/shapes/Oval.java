/*
 * Keeps an ellipse as two radii around its centre plus a circle flag; while the flag is set, every
 * radius setter and setCircle leave radiusY equal to radiusX. The deprecated width, height and
 * size accessors convert to and from radii by a factor of two. getBounds sizes the box around the
 * rotated ellipse.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.geometry.GPrecisionDimension;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMDimension2D;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * An oval centred at (x, y) with two radii; a circle keeps both radii equal.
 */
public class Oval extends AbstractLineStyledShape implements OMOval {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Radius X Code")
	@Label(LabelsRepo.RADIUS_X)
	@Property("Radius X")
	private double radiusX = 25;

	/**
	 * Unlike radiusX, this field has no metadata annotations. It is assigned only in
	 * setRadiusYValue.
	 */
	private double radiusY = 25;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CIRCLE)
	@Property("Circle")
	private boolean circle;

	public Oval() {
		super();
	}

	public Oval(String name) {
		super(name);
	}

	@Override
	public double getRadiusX() {
		return radiusX;
	}

	/**
	 * Sets the horizontal radius; a circle takes it as its vertical radius too.
	 */
	@Override
	public void setRadiusX(double radiusX) {
		double old = this.radiusX;
		this.radiusX = radiusX;
		firePropertyChange("Radius X", old, radiusX);
		// For a circle, the "Radius X" event fires first and the "Radius Y" event follows.
		if (circle) {
			setRadiusYValue(radiusX);
		}
	}

	@Override
	public double getRadiusY() {
		return radiusY;
	}

	@Override
	public void setRadiusY(double radiusY) {
		setRadiusYValue(radiusY);
		// Example: a circle with both radii 25 gets setRadiusY(40). Y becomes 40, and since 25 !=
		// 40, setRadiusX(40) sets X to 40 and sets Y to 40 again, so "Radius Y" fires twice.
		if (circle && radiusX != radiusY) {
			setRadiusX(radiusY);
		}
	}

	/**
	 * This skips the circle check, which keeps setRadiusX from calling back into setRadiusY.
	 */
	private void setRadiusYValue(double radiusY) {
		double old = this.radiusY;
		this.radiusY = radiusY;
		firePropertyChange("Radius Y", old, radiusY);
	}

	@Override
	public String getRadiusXCode() {
		return getCode("Radius X Code");
	}

	@Override
	public void setRadiusXCode(String radiusXCode) {
		setCode("Radius X Code", radiusXCode);
	}

	@Override
	public String getRadiusYCode() {
		return getCode("Radius Y Code");
	}

	@Override
	public void setRadiusYCode(String radiusYCode) {
		setCode("Radius Y Code", radiusYCode);
	}

	@Override
	public boolean isCircle() {
		return circle;
	}

	/**
	 * Making the oval a circle gives it the horizontal radius in both directions.
	 */
	@Override
	public void setCircle(boolean circle) {
		boolean old = this.circle;
		this.circle = circle;
		firePropertyChange("Circle", old, circle);
		if (circle) {
			// setCircle(false) leaves both radii as they are.
			setRadiusYValue(radiusX);
		}
	}

	@Override
	@Deprecated
	public double getWidth() {
		return 2 * radiusX;
	}

	@Override
	@Deprecated
	public void setWidth(double width) {
		// A width of 60 gives a radius of 30.
		setRadiusX(width / 2);
	}

	@Override
	@Deprecated
	public double getHeight() {
		return 2 * radiusY;
	}

	@Override
	@Deprecated
	public void setHeight(double height) {
		setRadiusY(height / 2);
	}

	@Override
	@Deprecated
	public OMDimension2D getSize() {
		return new GPrecisionDimension(getWidth(), getHeight());
	}

	@Override
	@Deprecated
	public void setSize(OMDimension2D size) {
		// For a circle, the height wins: setWidth(80) makes both radii 40, then setHeight(50)
		// makes both 25.
		setWidth(size.getWidth());
		setHeight(size.getHeight());
	}

	/**
	 * @return the box around the turned ellipse
	 */
	@Override
	public GPrecisionRectangle getBounds() {
		// Math.cos and Math.sin read the rotation in radians.
		double cos = Math.cos(getRotation()), sin = Math.sin(getRotation());
		// hx and hy are the half-extents of the rotated ellipse. With rx 25, ry 10 and a rotation
		// of π/2, cos is 0 and sin is 1, so hx = 10 and hy = 25: the box turns on its side. At
		// rotation 0 they are simply rx and ry.
		double hx = Math.hypot(radiusX * cos, radiusY * sin);
		double hy = Math.hypot(radiusX * sin, radiusY * cos);
		return new GPrecisionRectangle(getX() - hx, getY() - hy, 2 * hx, 2 * hy);
	}
}
