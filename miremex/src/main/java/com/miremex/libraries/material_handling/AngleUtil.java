package com.miremex.libraries.material_handling;

/**
 * Sums of angles in radians.
 */
final class AngleUtil {

	private AngleUtil() {
	}

	/**
	 * The heading turned by the two further angles, normalized as {@link PointCalculator#normalizeAngle(double)} does.
	 */
	static double combine(double heading, double delta, double offset) {
		return PointCalculator.normalizeAngle(heading + delta + offset);
	}
}
