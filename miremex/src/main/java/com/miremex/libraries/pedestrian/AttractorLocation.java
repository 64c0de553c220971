package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;
import com.miremex.engine.markup.Attractor;

/** The point of an attractor of an area, where a pedestrian waits facing the attractor's orientation. */
final class AttractorLocation extends LevelNode {

	private static final long serialVersionUID = 1L;

	private final Attractor attractor;
	private final double orientation;

	AttractorLocation(PedLevel_xjal level, Point point, Attractor attractor, double orientation) {
		super(level, point);
		this.attractor = attractor;
		this.orientation = orientation;
	}

	Attractor getAttractor() {
		return attractor;
	}

	/** The direction the waiting pedestrian faces, in radians. */
	double getOrientation() {
		return orientation;
	}
}
