package com.miremex.libraries.material_handling;

/**
 * Motion formulas shared by the transporters' speed planning.
 */
final class BridgeUtils {

	private BridgeUtils() {
	}

	/**
	 * The speed from which a body slows down to {@code finalSpeed} over {@code distance} at the
	 * constant {@code acceleration} (negative when braking): v² = v<sub>f</sub>² - 2·a·d. For
	 * example, 2 m at -1 m/s² down to 0 gives 2 m/s.
	 */
	static double speedForDistance(double distance, double acceleration, double finalSpeed) {
		return Math.sqrt(Math.max(0, finalSpeed * finalSpeed - 2 * acceleration * distance));
	}
}
