package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.libraries.modules.core.IIntersectableShapeObb;
import com.miremex.libraries.modules.core.IShapeIntersector;

/**
 * An oriented rectangle: its position is its center and its rotation turns the width axis. The
 * unit and half-extent vectors follow the rotation of the position last set.
 */
class BoundingBox implements IIntersectableShapeObb {

	private static final long serialVersionUID = 1L;

	private final Position position = new Position();
	private double width;
	private double height;

	private final Point xUnit = new Point(1, 0);
	private final Point yUnit = new Point(0, 1);
	private final Point xHalfWidth = new Point();
	private final Point yHalfHeight = new Point();

	double getWidth() {
		return width;
	}

	double getHeight() {
		return height;
	}

	@Override
	public Position getPosition() {
		return position;
	}

	@Override
	public void setPosition(Position position) {
		this.position.setLocation(position.x, position.y, position.z);
		this.position.rotation = position.rotation;
		this.position.verticalRotation = position.verticalRotation;
		updateAxes();
	}

	private void updateAxes() {
		double cos = Math.cos(position.rotation);
		double sin = Math.sin(position.rotation);
		xUnit.setLocation(cos, sin, 0);
		yUnit.setLocation(-sin, cos, 0);
		xHalfWidth.setLocation(cos * width * 0.5, sin * width * 0.5, 0);
		yHalfHeight.setLocation(-sin * height * 0.5, cos * height * 0.5, 0);
	}

	@Override
	public double getHalfWidth() {
		return width * 0.5;
	}

	@Override
	public double getHalfHeight() {
		return height * 0.5;
	}

	@Override
	public Point getXUnit() {
		return xUnit;
	}

	@Override
	public Point getYUnit() {
		return yUnit;
	}

	@Override
	public Point getXHalfWidth() {
		return xHalfWidth;
	}

	@Override
	public Point getYHalfHeight() {
		return yHalfHeight;
	}

	@Override
	public IShapeIntersector getIntersector() {
		return PointCalculator.getInstance();
	}

	/**
	 * Sizes the box: the width along the rotation of its position, the height across it.
	 */
	void setSize(double width, double height) {
		this.width = width;
		this.height = height;
		updateAxes();
	}
}
