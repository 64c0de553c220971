package com.miremex.libraries.pedestrian;

import com.miremex.engine.markup.AreaNode;

import java.io.Serializable;

/**
 * Brings the admission of a level's areas up to date after the pedestrians moved: an area that
 * some left may now let in those waiting at its border, and one that filled up holds the next
 * ones back, so that it stands as an obstacle in their way.
 */
final class ObstacleSensor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedSFMMovementController controller;

	ObstacleSensor(PedSFMMovementController controller) {
		this.controller = controller;
	}

	void update(AreaNode<?> area) {
		area.recalculateAccessibility();
	}
}
