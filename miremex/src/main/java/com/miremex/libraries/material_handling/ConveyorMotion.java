package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * Motion of a conveyor belt (and of the items it carries) from a start time: a speed in nanometers
 * per second that changes at a constant acceleration in nanometers per second squared. Negative
 * values move backward.
 */
final class ConveyorMotion implements Serializable {

	private static final long serialVersionUID = 1L;

	static final ConveyorMotion STOPPED = new ConveyorMotion(0, 0, 0);

	/** Model time in seconds when the motion starts. */
	final double startTime;

	/** Speed at the start time, nanometers per second. */
	final long speed;

	/** Nanometers per second squared. */
	final long acceleration;

	ConveyorMotion(double startTime, long speed, long acceleration) {
		this.startTime = startTime;
		this.speed = speed;
		this.acceleration = acceleration;
	}

	boolean isStopped() {
		return speed == 0 && acceleration == 0;
	}

	/** Speed at the time, nanometers per second. */
	long speedAt(double time) {
		return Math.round(speed + acceleration * (time - startTime));
	}

	/** Distance in nanometers travelled from the start time to the time. */
	long distanceAt(double time) {
		double dt = time - startTime;
		return Math.round(speed * dt + acceleration * dt * dt / 2);
	}

	/** Distance in nanometers travelled between the two times. */
	long distanceBetween(double from, double to) {
		return distanceAt(to) - distanceAt(from);
	}

	/**
	 * Seconds from the time until the signed distance (nanometers) is travelled: NaN if the motion
	 * never covers it.
	 */
	double timeToTravel(double time, long distance) {
		if (distance == 0) {
			return 0;
		}
		double v = speed + acceleration * (time - startTime);
		if (acceleration == 0) {
			return v == 0 || distance / v < 0 ? Double.NaN : distance / v;
		}
		double discriminant = v * v + 2.0 * acceleration * distance;
		if (discriminant < 0) {
			return Double.NaN;
		}
		double root = Math.sqrt(discriminant);
		double t1 = (-v + root) / acceleration;
		double t2 = (-v - root) / acceleration;
		double min = Math.min(t1, t2), max = Math.max(t1, t2);
		return min >= 0 ? min : max >= 0 ? max : Double.NaN;
	}

	/** True when both motions give the same speed at every time. */
	boolean isSameMotion(ConveyorMotion other) {
		return other != null && acceleration == other.acceleration && speedAt(other.startTime) == other.speed;
	}

	/** This motion with its speed held once it reaches the maximum speed (meters per second). */
	SpeedState stateForSpeed(double maxSpeed) {
		return new SpeedState(startTime, speed, acceleration, MHLUtils.toNanometers(maxSpeed));
	}

	@Override
	public String toString() {
		return "ConveyorMotion{start=" + startTime + ", speed=" + speed + ", acceleration=" + acceleration + "}";
	}
}
