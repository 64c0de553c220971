package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * The place of one pedestrian in a walking queue: its radius and the free space it keeps
 * (meters), and the target it stands at.
 */
final class PedQueueSlot implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double radius;
	private final double space;
	private final NodeTarget<LevelNode> target;

	PedQueueSlot(double radius, double space, NodeTarget<LevelNode> target) {
		this.radius = radius;
		this.space = space;
		this.target = target;
	}

	double getRadius() {
		return radius;
	}

	double getSpace() {
		return space;
	}

	NodeTarget<LevelNode> getTarget() {
		return target;
	}
}
