/*
 * Holds a straight segment and projects points onto it: projectPoint writes the segment's nearest
 * point into result and returns its distance from the start.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;

/**
 * A straight segment between two points.
 */
public class StraightRoadSegment extends RoadLineSegment {

	private final GPrecisionPoint start;

	private final GPrecisionPoint end;

	public StraightRoadSegment(OMPoint start, OMPoint end) {
		this.start = new GPrecisionPoint(start.preciseX(), start.preciseY());
		this.end = new GPrecisionPoint(end.preciseX(), end.preciseY());
	}

	@Override
	public GPrecisionPoint getStartPoint() {
		return start;
	}

	@Override
	public GPrecisionPoint getEndPoint() {
		return end;
	}

	@Override
	public double getLength() {
		return start.getDistance(end);
	}

	@Override
	public double projectPoint(GPrecisionPoint result, GPrecisionPoint point) {
		double dx = end.preciseX() - start.preciseX(), dy = end.preciseY() - start.preciseY();
		double lengthSquared = dx * dx + dy * dy;
		// t is the point's position along the segment as a fraction of its length; a zero-length
		// segment gives 0, so the start is returned.
		double t = lengthSquared == 0 ? 0
				: ((point.preciseX() - start.preciseX()) * dx + (point.preciseY() - start.preciseY()) * dy) / lengthSquared;
		// Clamping keeps the result on the segment: from (0,0) to (10,0), point (15,3) gives t
		// 1.5, clamped to 1, so (10,0) at distance 10.
		t = Math.max(0, Math.min(1, t));
		result.setPreciseLocation(start.preciseX() + t * dx, start.preciseY() + t * dy);
		return t * Math.sqrt(lengthSquared);
	}
}
