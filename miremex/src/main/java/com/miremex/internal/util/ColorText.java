package com.miremex.internal.util;

import java.util.OptionalInt;

/**
 * Colours written as text in 3D files.
 */
public final class ColorText {
	private ColorText() {
	}

	/**
	 * Reads a colour written as red, green and blue in 0..1, separated by spaces ("0.8 0.5 0 "), as
	 * an opaque ARGB int; components are scaled to 0..255 by truncation, as ColorTools does.
	 *
	 * @return the colour, or empty when the text holds fewer than three numbers or one is out of 0..1
	 */
	public static OptionalInt parseRgb(String text) {
		String[] parts = text.trim().split("\\s+");
		if (parts.length < 3)
			return OptionalInt.empty();
		int argb = 0xff;
		for (int index = 0; index < 3; index++) {
			double component;
			try {
				component = Double.parseDouble(parts[index]);
			} catch (NumberFormatException e) {
				return OptionalInt.empty();
			}
			if (!(component >= 0 && component <= 1))
				return OptionalInt.empty();
			argb = (argb << 8) | (int) (255 * component);
		}
		return OptionalInt.of(argb);
	}
}
