package com.miremex.engine.markup;

import java.awt.Color;
import java.io.Serializable;

/**
 * The colors of a density map: from green (no one) through yellow to red (the critical density
 * and above) on a linear or logarithmic scale, or the colors of the map's provider (CUSTOM);
 * with the transparency of the map.
 */
class DensityMapColorMapper implements Serializable {

	private static final long serialVersionUID = -4567026542398823016L;

	private final CustomColorProvider provider;
	private double transparency;
	private double criticalDensity = 1;
	private DensityMapColorScheme colorScheme = DensityMapColorScheme.LINEAR;

	DensityMapColorMapper(CustomColorProvider provider) {
		this.provider = provider;
	}

	double getTransparency() {
		return transparency;
	}

	void setTransparency(double transparency) {
		this.transparency = transparency;
	}

	double getCriticalDensity() {
		return criticalDensity;
	}

	void setCriticalDensity(double criticalDensity) {
		this.criticalDensity = criticalDensity;
	}

	DensityMapColorScheme getColorScheme() {
		return colorScheme;
	}

	void setColorScheme(DensityMapColorScheme colorScheme) {
		this.colorScheme = colorScheme;
	}

	/**
	 * The color of the scheme, without transparency
	 */
	Color colorFor(double value) {
		return provider.customColor(value);
	}

	/**
	 * @return the color of the density, with the transparency of the map
	 */
	Color getColor(double density) {
		Color c;
		if (colorScheme == DensityMapColorScheme.CUSTOM) {
			c = colorFor(density);
		} else {
			double f = colorScheme == DensityMapColorScheme.LOGARITHMIC
					? Math.log1p(Math.max(0, density)) / Math.log1p(criticalDensity)
					: density / criticalDensity;
			f = Math.max(0, Math.min(1, f));
			// green (0) - yellow (0.5) - red (1)
			int r = (int) Math.round(255 * Math.min(1, 2 * f));
			int g = (int) Math.round(255 * Math.min(1, 2 * (1 - f)));
			c = new Color(r, g, 0);
		}
		int alpha = (int) Math.round(255 * (1 - Math.max(0, Math.min(1, transparency))));
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
	}
}
