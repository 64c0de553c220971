package com.miremex.engine;

/**
 * The angle of a vector for the engine's fast geometry
 */
final class FastAngle {

	private FastAngle() {
	}

	/**
	 * @return the angle of (x, y) in radians, in [-pi, pi]
	 */
	static double atan2(float y, float x) {
		return Math.atan2(y, x);
	}
}
