package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.awt.Color;

/**
 * Colors and sizes of the pedestrian blocks' icons: a block that holds or passes pedestrians is
 * drawn in the busy color, an idle one in the idle color; the activity bar is full while the block
 * is busy. The colors are those of the Process Modeling Library's icons.
 */
final class ElevatorColors {

	/** Fill of a busy block and of its activity bar. */
	static final Color activeBarColor = new Color(30, 144, 255);
	/** Fill of the info button of a block icon. */
	static final Color infoButtonColor = new Color(211, 211, 211);
	/** Lines of a busy block icon. */
	private static final Color busyLineColor = new Color(0, 0, 139);
	/** Fill of an idle block. */
	private static final Color idleColor = Color.white;
	/** Lines of an idle block icon. */
	private static final Color idleLineColor = Color.gray;

	private ElevatorColors() {
	}

	/**
	 * The busy color when the block is busy, else the idle color.
	 */
	static Color fillColor(boolean busy) {
		return busy ? activeBarColor : idleColor;
	}

	/**
	 * The line color of a busy block icon when the block is busy, else that of an idle one.
	 */
	static Color lineColor(boolean busy) {
		return busy ? busyLineColor : idleLineColor;
	}

	/**
	 * Width of the activity bar of a block: the full width when busy, none when idle.
	 */
	static double barWidth(Agent block, boolean busy, double width) {
		return busy ? width : 0;
	}
}
