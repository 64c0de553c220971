package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The way a pedestrian walks to a target: the points it passes, in order, the target last. */
class PedChannel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Point> waypoints;

	PedChannel(List<Point> waypoints) {
		this.waypoints = waypoints;
	}

	/** The straight way from a point to another. */
	static PedChannel between(Point from, Point to) {
		List<Point> points = new ArrayList<>(2);
		points.add(new Point(from));
		points.add(new Point(to));
		return new PedChannel(points);
	}

	List<Point> getWaypoints() {
		return waypoints;
	}
}
