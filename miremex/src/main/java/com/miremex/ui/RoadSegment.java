package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

/**
 * A piece of the centre line of a path, conveyor, road or other segmented markup, in the
 * coordinates of its element: it runs from a start point to an end point over its length.
 */
public abstract class RoadSegment extends MarkupSegment {

	public abstract GPrecisionPoint getStartPoint();

	public abstract GPrecisionPoint getEndPoint();

	@Override
	public abstract double getLength();

	/**
	 * Puts into {@code result} the point of this segment nearest to {@code point}.
	 *
	 * @return the distance from the start along this segment to that point
	 */
	public abstract double projectPoint(GPrecisionPoint result, GPrecisionPoint point);

	/**
	 * @return whether (x, y) lies within {@code tolerance} of this segment
	 */
	public boolean isNear(double x, double y, double tolerance) {
		GPrecisionPoint nearest = new GPrecisionPoint();
		projectPoint(nearest, new GPrecisionPoint(x, y));
		return nearest.getDistance(new GPrecisionPoint(x, y)) <= tolerance;
	}

	/**
	 * @return whether (x, y) lies on this segment, up to {@code epsilon}
	 */
	public boolean containsPoint(double x, double y, double epsilon) {
		return isNear(x, y, epsilon);
	}

	@Override
	public String toString() {
		GPrecisionPoint s = getStartPoint(), e = getEndPoint();
		return getClass().getSimpleName() + " (" + s.preciseX() + ", " + s.preciseY() + ") - (" + e.preciseX() + ", "
				+ e.preciseY() + ")";
	}
}
