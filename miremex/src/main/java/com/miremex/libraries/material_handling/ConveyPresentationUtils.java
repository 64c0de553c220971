package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

import java.awt.Color;

/**
 * Colors and sizes of the library's block icons: a block that holds or passes agents is drawn in
 * the busy color, an idle one in the idle color; the activity bar is full while the block is busy.
 * The colors are those of the Process Modeling Library's icons.
 */
final class ConveyPresentationUtils {

	/** Fill of a busy block and of its activity bar. */
	static final Color activeBarColor = new Color(30, 144, 255);
	/** Fill of the info button of a block icon. */
	static final Color infoButtonColor = new Color(211, 211, 211);
	/** Fill of an idle block. */
	private static final Color idleColor = Color.white;

	private ConveyPresentationUtils() {
	}

	/**
	 * The busy color when the block is busy, else the idle color.
	 */
	static Color fillColor(boolean busy) {
		return busy ? activeBarColor : idleColor;
	}

	/**
	 * The busy color while the block is in use at all, else the idle color.
	 */
	static Color utilizationColor(double utilization) {
		return fillColor(utilization > 0);
	}

	/**
	 * Width of the activity bar of a block: the full width when busy, none when idle.
	 */
	static double activeBarWidth(Agent block, boolean busy, double width) {
		return busy ? width : 0;
	}

	/**
	 * Length of a fill bar of the given full length: the share of the capacity in use, or of the
	 * free capacity if free is set; an empty capacity gives no bar.
	 */
	static double barLength(int size, int capacity, boolean free, double length) {
		if (capacity <= 0)
			return 0;
		return length * (free ? capacity - size : size) / capacity;
	}
}
