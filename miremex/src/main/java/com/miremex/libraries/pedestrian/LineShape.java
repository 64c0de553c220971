package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

/** A line of the space markup (a wall, a pathway part, a service line) as a segment. */
final class LineShape extends LineSegment2D {

	private static final long serialVersionUID = 1L;

	LineShape(double x1, double y1, double x2, double y2) {
		super(x1, y1, x2, y2);
	}

	LineShape(Point p1, Point p2) {
		super(p1, p2);
	}

	/** Start and end, as the line holds them: swapping them turns the line round. */
	Point[] getPoints() {
		return points;
	}
}
