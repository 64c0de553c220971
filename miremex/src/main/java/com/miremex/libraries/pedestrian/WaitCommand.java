package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A pedestrian's wait at a target: since when (seconds), for how long, how far it may turn
 * while it waits, and whether it keeps its social distance.
 */
final class WaitCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	private final NodeTarget target;
	private final double startTime;
	private final double delayTime;
	private final double maxAcceptableRotation;
	private final boolean socialDistancing;

	WaitCommand(NodeTarget target, double startTime, double delayTime, double maxAcceptableRotation, boolean socialDistancing) {
		this.target = target;
		this.startTime = startTime;
		this.delayTime = delayTime;
		this.maxAcceptableRotation = maxAcceptableRotation;
		this.socialDistancing = socialDistancing;
	}
}
