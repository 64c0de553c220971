package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * Where a pedestrian walks to: a point of a place ({@link AreaContext}), reached once the
 * pedestrian is within the reach tolerance (meters) of the point.
 */
public class NodeTarget<N extends AreaContext> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final N node;
	private final Point point;
	private double tolerance;

	public NodeTarget(N node, Point point, double tolerance) {
		this.node = node;
		this.point = point;
		this.tolerance = tolerance;
	}

	N getNode() {
		return node;
	}

	/** The place the target point belongs to. */
	AreaContext getElement() {
		return node;
	}

	/** The target point itself: moving it moves the target. */
	Point getPoint() {
		return point;
	}

	void setPoint(Point p) {
		point.setLocation(p);
	}

	/** The reach tolerance in meters. */
	void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	/** Whether a pedestrian at the position has reached the target. */
	boolean isReached(Point position) {
		double reach = node.getLevel().toPixels(tolerance, com.miremex.engine.LengthUnits.METER);
		return Math.hypot(position.x - point.x, position.y - point.y) <= reach;
	}

	/**
	 * Whether a pedestrian that walked from the previous position to the position in the last
	 * step passed the target within the reach tolerance.
	 */
	boolean isReached(Point position, Point previous) {
		if (previous == null)
			return isReached(position);
		double reach = node.getLevel().toPixels(tolerance, com.miremex.engine.LengthUnits.METER);
		Point c = SteeringForce.nearestOnSegment(point, previous, position);
		return Math.hypot(c.x - point.x, c.y - point.y) <= reach;
	}
}
