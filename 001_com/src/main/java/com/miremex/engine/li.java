package com.miremex.engine;

/**
 * The angle of a vector for the engine's fast geometry
 */
final class li {

	private li() {
	}

	/**
	 * @return the angle of (x, y) in radians, in [-pi, pi]
	 */
	static double j(float y, float x) {
		return Math.atan2(y, x);
	}
}
