package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.engine.markup.Obstacle;

import java.io.Serializable;

/**
 * A straight obstacle edge as the ORCA solver reads it: its ends, the unit direction from start to
 * end, and the direction of the edge that follows at its end. A lone segment turns back on itself
 * there, so that direction is its own reversed.
 */
class ObstacleSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Obstacle obstacle;
	private final Point start;
	private final Point end;
	final Point direction;
	final Point neighborDirection;

	ObstacleSegment(Obstacle obstacle) {
		this(obstacle, obstacle.getP1(), obstacle.getP2());
	}

	private ObstacleSegment(Obstacle obstacle, Point start, Point end) {
		this.obstacle = obstacle;
		this.start = start;
		this.end = end;
		double length = start.distance2D(end);
		this.direction = length > 0 ? new Point((end.x - start.x) / length, (end.y - start.y) / length) : new Point();
		this.neighborDirection = new Point(-direction.x, -direction.y);
	}

	Obstacle getObstacle() {
		return obstacle;
	}

	Point start() {
		return start;
	}

	Point end() {
		return end;
	}

	Point getStart() {
		return start;
	}

	Point getEnd() {
		return end;
	}

	/**
	 * The same edge run from its end to its start.
	 */
	ObstacleSegment reversed() {
		return new ObstacleSegment(obstacle, end, start);
	}
}
