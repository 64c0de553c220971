package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * The debug view of a level that shows the ways pedestrians would walk to a point. Only whether
 * it is shown is kept here: drawing it is left to the host's renderer.
 */
final class PedPathMover implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedLevelSystem levelSystem;
	private final Point point;
	private boolean active;

	PedPathMover(PedLevelSystem levelSystem, Point point) {
		this.levelSystem = levelSystem;
		this.point = point;
	}

	void activate() {
		active = true;
	}

	void deactivate() {
		active = false;
	}
}
