package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

/** A line of a pedestrian level (a landing line, a flow count line): pedestrians cross or reach it anywhere. */
final class SerpentineNode extends AreaContext {

	private static final long serialVersionUID = 1L;

	private final LineSegment2D segment;

	SerpentineNode(PedLevel_xjal level, LineSegment2D segment) {
		super(level);
		this.segment = segment;
	}

	LineSegment2D getSegment() {
		return segment;
	}

	/** A point of the line, uniformly distributed along it. */
	@Override
	Point getRandomPoint(PedSettings settings) {
		double k = settings.uniform();
		Point a = segment.getPoint(0), b = segment.getPoint(1);
		return new Point(a.x + k * (b.x - a.x), a.y + k * (b.y - a.y));
	}

	@Override
	double distance(Point p) {
		return segment.distance(p);
	}
}
