package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * A stretch of one-dimensional motion: from its start time the speed changes at a constant
 * acceleration until it reaches the limit speed, then stays there. Times are in seconds, speeds
 * in meters per second and distances in meters from the start of the segment. An infinite
 * acceleration reaches the limit at once.
 */
public final class MotionSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Standing still from time 0.
	 */
	public static final MotionSegment EMPTY = new MotionSegment(0, 0, 0, 0);

	private final double startTime;
	private final double speed;
	private final double acceleration;
	private final double limit;
	/** Time from the start until the limit is reached; infinite if it is never reached. */
	private final double duration;
	/** The speed held once the acceleration phase is over. */
	private final double endSpeed;

	public MotionSegment(double startTime, double speed, double acceleration, double limit) {
		this.startTime = startTime;
		this.speed = speed;
		this.acceleration = acceleration;
		this.limit = limit;
		double toLimit = acceleration == 0 ? -1 : Double.isInfinite(acceleration) ? 0 : (limit - speed) / acceleration;
		// an acceleration that leads away from the limit (or none) keeps the start speed
		this.duration = toLimit < 0 || Double.isNaN(toLimit) ? 0 : toLimit;
		this.endSpeed = toLimit < 0 || Double.isNaN(toLimit) ? speed : limit;
	}

	public double getStartTime() {
		return startTime;
	}

	public double getLimit() {
		return limit;
	}

	/**
	 * Time from the start until the speed reaches the limit.
	 */
	public double getDuration() {
		return duration;
	}

	/**
	 * Distance covered until the speed reaches the limit.
	 */
	public double getDistance() {
		return distanceAfter(duration);
	}

	public double getSpeedAt(double time) {
		double t = Math.max(0, time - startTime);
		return t >= duration ? endSpeed : speed + acceleration * t;
	}

	public double getAccelerationAt(double time) {
		double t = time - startTime;
		return t >= 0 && t < duration ? acceleration : 0;
	}

	/**
	 * Distance covered from the start of the segment until the given time.
	 */
	public double getDistanceAt(double time) {
		return distanceAfter(Math.max(0, time - startTime));
	}

	public double getDistanceBetween(double fromTime, double toTime) {
		return getDistanceAt(toTime) - getDistanceAt(fromTime);
	}

	/**
	 * Whether the motion has come to rest by the given time.
	 */
	public boolean isFinishedAt(double time) {
		return time - startTime >= duration && endSpeed == 0;
	}

	/**
	 * Time from the start of the segment until the given distance is covered; infinite if it is
	 * never covered.
	 */
	public double getTimeToDistance(double distance) {
		if (distance <= 0)
			return 0;
		double accelerationDistance = getDistance();
		if (distance <= accelerationDistance && duration > 0)
			return travelTime(speed, acceleration, distance);
		return endSpeed <= 0 ? Double.POSITIVE_INFINITY : duration + (distance - accelerationDistance) / endSpeed;
	}

	/**
	 * Time from the given moment until the given further distance is covered; infinite if it is
	 * never covered.
	 */
	public double timeToCover(double time, double distance) {
		double elapsed = Math.max(0, time - startTime);
		return getTimeToDistance(distanceAfter(elapsed) + distance) - elapsed;
	}

	private double distanceAfter(double t) {
		if (t <= 0)
			return 0;
		double accelerating = Math.min(t, duration);
		double distance = Double.isInfinite(acceleration) ? 0 : speed * accelerating + acceleration * accelerating * accelerating / 2;
		return t > duration ? distance + endSpeed * (t - duration) : distance;
	}

	/**
	 * Distance over which the speed changes from speed to endSpeed at the given acceleration
	 * (negative to slow down); e.g. from 10 to 0 at -2 it is 25.
	 */
	public static double distanceToStop(double speed, double acceleration, double endSpeed) {
		if (Double.isInfinite(acceleration) || speed == endSpeed)
			return 0;
		if (acceleration == 0)
			return Double.POSITIVE_INFINITY;
		return (endSpeed * endSpeed - speed * speed) / (2 * acceleration);
	}

	/**
	 * Time to cover the distance from the given speed at the given acceleration; infinite if the
	 * motion stops before.
	 */
	public static double travelTime(double speed, double acceleration, double distance) {
		if (acceleration == 0)
			return speed > 0 ? distance / speed : Double.POSITIVE_INFINITY;
		double discriminant = speed * speed + 2 * acceleration * distance;
		if (discriminant < 0)
			return Double.POSITIVE_INFINITY;
		return (Math.sqrt(discriminant) - speed) / acceleration;
	}

	@Override
	public String toString() {
		return "MotionSegment{startTime=" + startTime + ", speed=" + speed + ", acceleration=" + acceleration + ", limit=" + limit + "}";
	}

	/**
	 * Whether the other segment moves the same from the given time on: the same speed,
	 * acceleration and limit.
	 */
	public boolean matches(MotionSegment other, double time) {
		return getSpeedAt(time) == other.getSpeedAt(time) && getAccelerationAt(time) == other.getAccelerationAt(time)
				&& limit == other.limit;
	}

	/**
	 * Whether the motion stands still at the given time and does not speed up.
	 */
	public boolean isStoppedAt(double time) {
		return getSpeedAt(time) <= 0 && getAccelerationAt(time) <= 0;
	}
}
