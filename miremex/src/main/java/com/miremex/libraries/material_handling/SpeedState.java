package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * A conveyor motion whose speed changes at a constant acceleration until it reaches the maximum
 * speed, or until it stops when it decelerates, and then stays. Times are seconds, distances
 * nanometers, speeds nanometers per second; delays are measured along the direction of travel.
 */
final class SpeedState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double startTime;
	/** +1 forward, -1 backward. */
	private final int sign;
	/** Speed magnitude at the start time. */
	private final double initialSpeed;
	/** Change of the speed magnitude per second: positive speeds up, negative slows down. */
	private final double rate;
	/** Speed magnitude once the change ends. */
	private final double finalSpeed;
	/** Seconds from the start time until the change ends. */
	private final double rampTime;

	SpeedState(double startTime, long speed, long acceleration, long maxSpeed) {
		this.startTime = startTime;
		this.sign = speed != 0 ? Long.signum(speed) : acceleration < 0 ? -1 : 1;
		this.initialSpeed = Math.abs((double) speed);
		this.rate = acceleration * (double) sign;
		double max = Math.abs((double) maxSpeed);
		if (rate > 0 && initialSpeed < max) {
			finalSpeed = max;
			rampTime = (max - initialSpeed) / rate;
		} else if (rate < 0) {
			finalSpeed = 0;
			rampTime = initialSpeed / -rate;
		} else {
			finalSpeed = initialSpeed;
			rampTime = 0;
		}
	}

	/** Distance magnitude travelled from the start time to the time. */
	private double travelled(double time) {
		double dt = Math.max(0, time - startTime);
		double ramp = Math.min(dt, rampTime);
		return initialSpeed * ramp + rate * ramp * ramp / 2 + finalSpeed * (dt - ramp);
	}

	/** True while the speed is still changing at the time. */
	boolean isAccelerating(double time) {
		return rampTime > 0 && time - startTime < rampTime;
	}

	/** Signed distance the motion covers between the two times. */
	long toPosition(double from, double to) {
		return Math.round(sign * (travelled(to) - travelled(from)));
	}

	/** Seconds from the time until the distance is covered: infinity if it never is. */
	double delayFor(double time, long distance) {
		return delayFor(time, distance, false);
	}

	/**
	 * Seconds from the time until the distance is covered. When the motion stops before covering
	 * it and {@code atMaxSpeed} is set, the distance is taken at the speed the motion starts with.
	 */
	double delayFor(double time, long distance, boolean atMaxSpeed) {
		double d = Math.abs((double) distance);
		if (d == 0) {
			return 0;
		}
		double target = travelled(time) + d;
		double rampDistance = travelled(startTime + rampTime);
		double tau;
		if (target <= rampDistance && rampTime > 0) {
			tau = (-initialSpeed + Math.sqrt(Math.max(0, initialSpeed * initialSpeed + 2 * rate * target))) / rate;
		} else if (finalSpeed > 0) {
			tau = rampTime + (target - rampDistance) / finalSpeed;
		} else if (atMaxSpeed && initialSpeed > 0) {
			return d / initialSpeed;
		} else {
			return Double.POSITIVE_INFINITY;
		}
		return Math.max(0, startTime + tau - time);
	}
}
