/*
 * Ellipse-shaped wall with both radii defaulting to 20. Each radius setter sets the GEOMETRY flag,
 * so the next collectAttributes call writes rx and ry. contains and getBoundingRectangle both use
 * the rotation about the center (x, y).
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;

/**
 * Represents an ellipse markup.
 */
public class CircularWall extends AbstractShapedWall implements HasBoundingRectangle {

	private static final long serialVersionUID = 2664267648596886337L;

	protected double radiusX = 20;
	protected double radiusY = 20;

	public CircularWall() {
	}

	@Deprecated
	public CircularWall(Agent model, ShapeDrawMode drawMode, boolean visible, double offsetX, double offsetY,
			double offsetZ, double radiusX, double radiusY, double height, double lineWidth, double rotation,
			WallFillingType filling, Paint fillColor) {
		super(model, drawMode, visible, offsetX, offsetY, offsetZ, height, lineWidth, rotation, filling, fillColor);
		this.radiusX = radiusX;
		this.radiusY = radiusY;
	}

	public void setRadiusX(double radiusX) {
		this.radiusX = radiusX;

		setFlag(PresentationUtils.GEOMETRY);
	}

	public double getRadiusX() {
		return radiusX;
	}

	public void setRadiusY(double radiusY) {
		this.radiusY = radiusY;

		setFlag(PresentationUtils.GEOMETRY);
	}

	public double getRadiusY() {
		return radiusY;
	}

	public void setRadius(double radius) {
		setRadius(radius, radius);
	}

	/**
	 * Unlike setRadiusX and setRadiusY, this setter requires the wall not yet initialized.
	 */
	public void setRadius(double radiusX, double radiusY) {
		ensureNotInitialized();

		this.radiusX = radiusX;
		this.radiusY = radiusY;

		setFlag(PresentationUtils.GEOMETRY);
	}

	@Override
	public boolean contains(double px, double py) {
		ensureInitialized();

		px -= x;
		py -= y;

		// The point is shifted to the center and turned into the unrotated ellipse frame, skipping
		// the turn when cosRotation is 1. With cosRotation 0 and sinRotation 1, the relative point
		// (0, 10) becomes (10, 0).
		if (cosRotation != 1) {
			double x_ = px * cosRotation + py * sinRotation;
			double y_ = py * cosRotation - px * sinRotation;
			px = x_;
			py = y_;
		}

		return PresentationUtils.isInsideEllipse(px, py, radiusX, radiusY);
	}

	@MireMexInternalAPI
	@Override
	public BoundingRectangle getBoundingRectangle() {
		// The corners of the axis-aligned box around the center are rotated about (x, y) when
		// rotation is non-zero, so the rectangle follows the turned ellipse.
		Point[] pts = new Point[] { new Point(x - radiusX, y - radiusY), new Point(x + radiusX, y - radiusY),
				new Point(x + radiusX, y + radiusY), new Point(x - radiusX, y + radiusY) };
		if (rotation != 0) {
			ExceptionFactory.rotatePoints(x, y, pts, rotation);
		}
		return new BoundingRectangle(pts);
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupCircularWall";
	}

	@Override
	protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
		super.collectAttributes(attrNames, attrValues);

		if (hasFlag(PresentationUtils.GEOMETRY)) {
			PresentationUtils.addAttribute(attrNames, attrValues, "rx", getRadiusX());
			PresentationUtils.addAttribute(attrNames, attrValues, "ry", getRadiusY());
		}
	}
}
