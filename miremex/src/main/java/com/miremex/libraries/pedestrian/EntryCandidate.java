package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A planned way to a target: the channel to walk and the target at its end, with the distance
 * the planner gave it.
 */
final class EntryCandidate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedChannel channel;
	private final NodeTarget target;
	private final double distance;

	EntryCandidate(PedChannel channel, NodeTarget target, double distance) {
		this.channel = channel;
		this.target = target;
		this.distance = distance;
	}

	PedChannel getChannel() {
		return channel;
	}

	NodeTarget getTarget() {
		return target;
	}

	/** The length of the way in meters. */
	double getDistance() {
		return distance;
	}
}
