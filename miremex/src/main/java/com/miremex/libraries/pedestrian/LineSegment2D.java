package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

import java.io.Serializable;

/** A straight segment in the plane of a level, in the level's coordinates. */
class LineSegment2D implements Serializable {

	private static final long serialVersionUID = 1L;

	final Point[] points;

	LineSegment2D(double x1, double y1, double x2, double y2) {
		points = new Point[] { new Point(x1, y1), new Point(x2, y2) };
	}

	LineSegment2D(Point p1, Point p2) {
		this(p1.x, p1.y, p2.x, p2.y);
	}

	/** The start (0) or the end (1) of the segment. */
	Point getPoint(int index) {
		return points[index];
	}

	double getLength() {
		return Math.hypot(points[1].x - points[0].x, points[1].y - points[0].y);
	}

	/** The distance from the point to the nearest point of the segment. */
	double distance(Point p) {
		Point c = SteeringForce.nearestOnSegment(p, points[0], points[1]);
		return Math.hypot(p.x - c.x, p.y - c.y);
	}
}
