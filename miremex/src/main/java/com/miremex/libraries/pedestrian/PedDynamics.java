package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * The dynamic state of one pedestrian that the movement model reads: whether it is frozen (moved
 * by the ordinary agent movement instead of the pedestrian model), a ghost (seen by no other
 * pedestrian), steering (the steering force is applied), and its mass and relaxation time, the
 * time in seconds in which it turns its velocity to the desired one.
 */
final class PedDynamics implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean frozen;
	private boolean ghost;
	private boolean steering = true;
	/** Kilograms. */
	private double mass = 80;
	/** Seconds. */
	private double relaxationTime = 0.5;

	boolean isFrozen() {
		return frozen;
	}

	void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	boolean isGhost() {
		return ghost;
	}

	void setGhost(boolean ghost) {
		this.ghost = ghost;
	}

	boolean isSteering() {
		return steering;
	}

	void setSteering(boolean steering) {
		this.steering = steering;
	}

	double getMass() {
		return mass;
	}

	void setMass(double mass) {
		this.mass = mass;
	}

	double getRelaxationTime() {
		return relaxationTime;
	}

	void setRelaxationTime(double relaxationTime) {
		this.relaxationTime = relaxationTime;
	}
}
