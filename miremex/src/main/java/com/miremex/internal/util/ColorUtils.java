package com.miremex.internal.util;

/**
 * Colors derived from others for parts of a figure.
 */
public final class ColorUtils {

	private static final double FACTOR = 0.7;

	private ColorUtils() {
	}

	/**
	 * @return the opaque color (ARGB) a shade darker than the given one: each component times 0.7
	 */
	public static int deriveColor(int red, int green, int blue) {
		return 0xFF000000 | ((int) (red * FACTOR) << 16) | ((int) (green * FACTOR) << 8) | (int) (blue * FACTOR);
	}
}
