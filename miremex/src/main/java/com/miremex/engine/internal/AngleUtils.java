package com.miremex.engine.internal;

/**
 * Angles in radians
 */
public final class AngleUtils {

	private AngleUtils() {
	}

	/**
	 * @return the same angle in (-pi, pi]
	 */
	public static double normalizeAngle(double angle) {
		double a = normalizeAnglePositive(angle);
		return a > Math.PI ? a - 2 * Math.PI : a;
	}

	/**
	 * @return the same angle in [0, 2 pi)
	 */
	public static double normalizeAnglePositive(double angle) {
		double a = angle % (2 * Math.PI);
		return a < 0 ? a + 2 * Math.PI : a;
	}
}
