/*
 * A circle of fixed radius at a point, which a vision group places along a transporter's heading
 * or route; its intersection tests go through the point calculator's shared instance.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Position;
import com.miremex.libraries.modules.core.IIntersectableShapeCircle;
import com.miremex.libraries.modules.core.IShapeIntersector;

/**
 * One circle of a line-guided transporter's vision, in the pixels of its space.
 */
class LineGuidedVisionCircle implements IIntersectableShapeCircle {

	private static final long serialVersionUID = 1L;

	private final Position position = new Position();
	private double radius;

	LineGuidedVisionCircle(double x, double y, double radius) {
		this.position.setLocation(x, y);
		this.radius = radius;
	}

	@Override
	public double getRadius() {
		return radius;
	}

	@Override
	public Position getPosition() {
		return position;
	}

	@Override
	public void setPosition(Position position) {
		// The values are copied into the circle's own position object, which is never replaced, so
		// later changes to the argument do not move the circle.
		this.position.setLocation(position.x, position.y, position.z);
		this.position.rotation = position.rotation;
	}

	@Override
	public IShapeIntersector getIntersector() {
		return PointCalculator.getInstance();
	}
}
