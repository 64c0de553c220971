package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

import java.awt.Color;

/**
 * Colors and sizes of the block icons: a block that holds or passes agents is drawn in the busy
 * color, an idle one in the idle color.
 */
public final class BlockIcons {

	/** Fill of a busy block. */
	static final Color busyFill = new Color(30, 144, 255);
	/** Line of the marker of the last chosen exit. */
	static final Color exitMarkerLine = new Color(0, 0, 139);
	/** Fill of a block that stands for a whole group of blocks. */
	static final Color groupFill = new Color(211, 211, 211);
	/** Fill of an idle block. */
	static final Color idle = Color.white;

	private BlockIcons() {
	}

	/** The busy color when the block is busy, else the idle color. */
	static Color activityColor(boolean busy) {
		return busy ? busyFill : idle;
	}

	/** Same as {@link #activityColor(boolean)}. */
	static Color stateColor(boolean busy) {
		return activityColor(busy);
	}

	/** The width of the occupancy bar of the block: full when busy, none when idle. */
	static double occupancyBarWidth(Agent block, boolean busy, double width) {
		return busy ? width : 0;
	}
}
