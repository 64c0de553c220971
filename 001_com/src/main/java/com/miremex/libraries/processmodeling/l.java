package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

import java.awt.Color;

/**
 * Colors and sizes of the block icons: a block that holds or passes agents is drawn in the busy
 * color, an idle one in the idle color.
 */
public final class l {

	/** Fill of a busy block. */
	static final Color b = new Color(30, 144, 255);
	/** Line of the marker of the last chosen exit. */
	static final Color f = new Color(0, 0, 139);
	/** Fill of a block that stands for a whole group of blocks. */
	static final Color j = new Color(211, 211, 211);
	/** Fill of an idle block. */
	static final Color idle = Color.white;

	private l() {
	}

	/** The busy color when the block is busy, else the idle color. */
	static Color c(boolean busy) {
		return busy ? b : idle;
	}

	/** Same as {@link #c(boolean)}. */
	static Color a(boolean busy) {
		return c(busy);
	}

	/** The width of the occupancy bar of the block: full when busy, none when idle. */
	static double a(Agent block, boolean busy, double width) {
		return busy ? width : 0;
	}
}
