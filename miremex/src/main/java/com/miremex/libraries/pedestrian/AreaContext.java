package com.miremex.libraries.pedestrian;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * A place of a pedestrian level that pedestrians go to or stand in: a point, a line or an area.
 * Points are in the level's coordinates (pixels).
 */
public abstract class AreaContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedLevel_xjal level;

	AreaContext(PedLevel_xjal level) {
		this.level = level;
	}

	PedLevel_xjal getLevel() {
		return level;
	}

	/** Whether the point lies in the place. */
	boolean contains(Point p) {
		return distance(p) == 0;
	}

	/** Whether the point lies in the place or within the tolerance of it. */
	boolean contains(Point p, double tolerance, LengthUnits units) {
		return distance(p) <= level.toPixels(tolerance, units);
	}

	/** A point of the place, chosen at random by the model's random generator where it has room. */
	abstract Point getRandomPoint(PedSettings settings);

	/** The distance from the point to the place, 0 inside it. */
	abstract double distance(Point p);
}
