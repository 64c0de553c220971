package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * Motion of an item along a path from a start time: the distance it adds to its start offset grows
 * with the velocity at that time and the constant acceleration (the factor). Times are in seconds,
 * distances in meters.
 */
final class PathLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Standing still from time 0.
	 */
	static final PathLocation ZERO = new PathLocation(0, 0, 0);

	/**
	 * Standing still; an item with this location keeps its position at any time.
	 */
	static final PathLocation STOPPED = new PathLocation(0, 0, 0);

	private final double time;
	private final double velocity;
	final double factor;

	PathLocation(double time, double velocity, double acceleration) {
		this.time = time;
		this.velocity = velocity;
		this.factor = acceleration;
	}

	/**
	 * Distance added since the start time; e.g. speed 2 and acceleration 1 give 6 after 2 s.
	 */
	double offsetAt(double t) {
		double dt = t - time;
		return velocity * dt + 0.5 * factor * dt * dt;
	}

	double velocityAt(double t) {
		return velocity + factor * (t - time);
	}

	/**
	 * The offset at time t scaled by the given factor.
	 */
	double scaledOffsetAt(double scale, double t) {
		return scale * offsetAt(t);
	}

	/**
	 * Whether both describe the same motion from any time on: same velocity and acceleration at
	 * the later start time.
	 */
	boolean sameAs(PathLocation other) {
		if (other == this) {
			return true;
		}
		double t = Math.max(time, other.time);
		return factor == other.factor && velocityAt(t) == other.velocityAt(t);
	}

	/**
	 * Distance covered from time t to time t + dt.
	 */
	double distanceAt(double t, double dt) {
		return offsetAt(t + dt) - offsetAt(t);
	}
}
