package com.miremex.engine.markup;

import java.awt.Color;

/**
 * Gives the colors of a density map with the CUSTOM color scheme
 */
public interface CustomColorProvider {

	/**
	 * @return the color of the density (people per square meter)
	 */
	default Color customColor(double density) {
		throw new UnsupportedOperationException("customColor(density) should be overridden for the CUSTOM color scheme");
	}
}
