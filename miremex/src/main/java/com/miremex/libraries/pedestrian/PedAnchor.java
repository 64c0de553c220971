package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

/** A point of a pedestrian level where a pedestrian stands facing a direction (a service place). */
final class PedAnchor extends LevelNode {

	private static final long serialVersionUID = 1L;

	private final double orientation;

	PedAnchor(PedLevel_xjal level, Point point, double orientation) {
		super(level, point);
		this.orientation = orientation;
	}

	/** The direction the pedestrian faces, in radians. */
	double getOrientation() {
		return orientation;
	}
}
