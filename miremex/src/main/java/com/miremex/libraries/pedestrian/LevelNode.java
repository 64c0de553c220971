package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

/** A single point of a pedestrian level. */
class LevelNode extends AreaContext {

	private static final long serialVersionUID = 1L;

	private final Point point;

	LevelNode(PedLevel_xjal level, Point point) {
		super(level);
		this.point = point;
	}

	/** The point itself: moving it moves the node. */
	Point getPoint() {
		return point;
	}

	@Override
	Point getRandomPoint(PedSettings settings) {
		return new Point(point.x, point.y, point.z);
	}

	@Override
	double distance(Point p) {
		return Math.hypot(p.x - point.x, p.y - point.y);
	}
}
