package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;

/**
 * A circular arc, as SWT draws it: around the centre, from the start angle over the arc angle, in
 * degrees counter-clockwise on the screen (y grows downward, so the point at angle a is
 * (centreX + r cos a, centreY - r sin a)).
 */
public class RoadArcSegment extends RoadSegment {

	/** Arcs shorter than this are drawn as nothing. */
	private static final double DEGENERATE_LENGTH = 1e-6;

	public final double centerX;
	public final double centerY;
	public final double radius;
	public final double startAngle;
	public final double arcAngle;

	public RoadArcSegment(double centerX, double centerY, double radius, double startAngle, double arcAngle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.startAngle = startAngle;
		this.arcAngle = arcAngle;
	}

	public boolean isDegenerate() {
		return !(getLength() > DEGENERATE_LENGTH);
	}

	@Override
	public GPrecisionPoint getStartPoint() {
		return pointAt(startAngle);
	}

	@Override
	public GPrecisionPoint getEndPoint() {
		return pointAt(startAngle + arcAngle);
	}

	@Override
	public double getLength() {
		return radius * Math.abs(Math.toRadians(arcAngle));
	}

	@Override
	public double projectPoint(GPrecisionPoint result, GPrecisionPoint point) {
		double angle = Math.toDegrees(Math.atan2(centerY - point.preciseY(), point.preciseX() - centerX));
		// The point's angle measured from the start in the arc's own turning direction.
		double sweep = Math.abs(arcAngle);
		double along = ((arcAngle >= 0 ? angle - startAngle : startAngle - angle) % 360 + 360) % 360;
		if (along > sweep) {
			// Outside the arc: the nearer end.
			GPrecisionPoint start = getStartPoint(), end = getEndPoint();
			along = point.getDistance(start) <= point.getDistance(end) ? 0 : sweep;
		}
		GPrecisionPoint nearest = pointAt(startAngle + Math.signum(arcAngle) * along);
		result.setPreciseLocation(nearest.preciseX(), nearest.preciseY());
		return radius * Math.toRadians(along);
	}

	public void startPoint(OMPoint2D out) {
		copy(getStartPoint(), out);
	}

	public void endPoint(OMPoint2D out) {
		copy(getEndPoint(), out);
	}

	public void centerPoint(OMPoint2D out) {
		out.setX(centerX);
		out.setY(centerY);
	}

	private GPrecisionPoint pointAt(double degrees) {
		double a = Math.toRadians(degrees);
		return new GPrecisionPoint(centerX + radius * Math.cos(a), centerY - radius * Math.sin(a));
	}

	private static void copy(GPrecisionPoint from, OMPoint2D out) {
		out.setX(from.preciseX());
		out.setY(from.preciseY());
	}
}
