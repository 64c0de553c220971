package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

/**
 * An area of a pedestrian level (the outline of a markup area), and a pedestrian's own route:
 * what it does now ({@link PedConstants.BehaviorType}, the block behavior behind it) and the
 * target it walks to.
 */
final class PedRoute extends AreaContext {

	private static final long serialVersionUID = 1L;

	private final PolylineShape polygon;
	private NodeTarget target;
	private PedConstants.BehaviorType behaviorType;
	private Object behavior;

	/** A pedestrian's route, with no area. */
	PedRoute() {
		this(null, null);
	}

	PedRoute(PedLevel_xjal level, PolylineShape polygon) {
		super(level);
		this.polygon = polygon;
	}

	/** The mean of the outline's corners. */
	Point getCenter() {
		double x = 0, y = 0;
		for (Point p : polygon.getPoints()) {
			x += p.x;
			y += p.y;
		}
		int n = polygon.getPoints().length;
		return new Point(x / n, y / n);
	}

	PolylineShape getPolygon() {
		return polygon;
	}

	/** The enclosed area in square meters. */
	double getArea() {
		double m = getLevel().toLengthUnits(1, com.miremex.engine.LengthUnits.METER);
		return polygon.area() * m * m;
	}

	@Override
	Point getRandomPoint(PedSettings settings) {
		return polygon.randomPoint(settings);
	}

	@Override
	double distance(Point p) {
		return polygon.distance(p);
	}

	NodeTarget getTarget() {
		return target;
	}

	PedConstants.BehaviorType getBehaviorType() {
		return behaviorType;
	}

	Object getBehavior() {
		return behavior;
	}

	/** The pedestrian now follows the behavior of the type to the target; nulls clear the route. */
	void follow(PedConstants.BehaviorType behaviorType, Object behavior, NodeTarget target) {
		this.behaviorType = behaviorType;
		this.behavior = behavior;
		this.target = target;
	}
}
