package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A planar motion vector in meters per second (a velocity), or, where a block uses it as such, a
 * direction. The components are public so the movement code can read them without calls.
 */
final class PedMotion implements Serializable {
	private static final long serialVersionUID = 1L;

	double x;
	double y;
	/** Unit direction set by {@link #setDirection}; (0, 0) while none is set. */
	private double directionX;
	private double directionY;

	void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	void set(PedMotion other) {
		set(other.x, other.y);
	}

	void setVelocity(double x, double y) {
		set(x, y);
	}

	double getX() {
		return x;
	}

	double getY() {
		return y;
	}

	/** Divides both components by d. */
	void divide(double d) {
		x /= d;
		y /= d;
	}

	/** The length of the vector: the speed in meters per second. */
	double getSpeed() {
		return Math.hypot(x, y);
	}

	/**
	 * Turns the vector to the direction (dx, dy), keeping its length; (0, 0) keeps the current
	 * direction.
	 */
	void setDirection(double dx, double dy) {
		double length = Math.hypot(dx, dy);
		if (length == 0)
			return;
		directionX = dx / length;
		directionY = dy / length;
		double speed = getSpeed();
		set(directionX * speed, directionY * speed);
	}

	/**
	 * Sets the length of the vector to the speed in meters per second, along the direction last
	 * set, or along the current vector if none was set.
	 */
	void setComfortableSpeed(double speed) {
		if (directionX == 0 && directionY == 0) {
			double length = getSpeed();
			if (length == 0)
				return;
			set(x / length * speed, y / length * speed);
		} else {
			set(directionX * speed, directionY * speed);
		}
	}
}
