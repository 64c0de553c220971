package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * How the area a pedestrian walks in changes its walking: its velocity is scaled along x and y
 * (a slope), the area's own velocity is added (a moving walkway), its desired speed is multiplied
 * by a factor and may be limited to a maximum (meters per second).
 */
final class PedMotion2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedMotion velocityScale = new PedMotion();
	private final PedMotion areaVelocity = new PedMotion();
	private double speedFactor;
	private boolean speedLimited;
	private double maximumSpeed;

	PedMotion2() {
		reset();
	}

	/** No change: scale 1, no area velocity, factor 1, no limit. */
	void reset() {
		velocityScale.set(1, 1);
		areaVelocity.set(0, 0);
		speedFactor = 1;
		speedLimited = false;
		maximumSpeed = Double.MAX_VALUE;
	}

	PedMotion getVelocityScale() {
		return velocityScale;
	}

	PedMotion getAreaVelocity() {
		return areaVelocity;
	}

	void setSpeedFactor(double speedFactor) {
		this.speedFactor = speedFactor;
	}

	void setSpeedLimited(boolean speedLimited) {
		this.speedLimited = speedLimited;
	}

	void setMaximumSpeed(double maximumSpeed) {
		this.maximumSpeed = maximumSpeed;
	}

	/** The desired speed in the area for a comfortable speed. */
	double desiredSpeed(double comfortableSpeed) {
		double speed = comfortableSpeed * speedFactor;
		return speedLimited ? Math.min(speed, maximumSpeed) : speed;
	}
}
