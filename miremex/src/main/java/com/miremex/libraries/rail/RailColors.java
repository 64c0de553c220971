package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.ColorConstants;

import java.awt.Color;

/**
 * Colors and sizes of the Rail Library block icons: an icon is white until a train has entered the
 * block and light blue afterwards; bars show trains at work or waiting. The names that the blocks
 * use for one color stand side by side.
 */
final class RailColors {

	static final Color idle = ColorConstants.white;
	static final Color used = ColorConstants.lightSkyBlue;
	static final Color defaultFill = idle;
	static final Color activeBarColor = ColorConstants.limeGreen;
	static final Color utilizationColor = activeBarColor;
	static final Color infoButtonColor = ColorConstants.gray;

	private RailColors() {
	}

	static Color backgroundColor(boolean used) {
		return used ? RailColors.used : idle;
	}

	static Color getBackgroundColor(boolean used) {
		return backgroundColor(used);
	}

	static Color getActivityColor(boolean used) {
		return backgroundColor(used);
	}

	static Color iconFillColor(boolean used) {
		return backgroundColor(used);
	}

	static Color indicatorColor(boolean used) {
		return backgroundColor(used);
	}

	static Color forOccupancy(boolean used) {
		return backgroundColor(used);
	}

	/**
	 * Width of the bar that runs across an icon while the block moves trains: it grows from 0 to
	 * the full width and starts again, 10 pixels a model second; 0 while the block is idle.
	 */
	static double getBarWidth(Agent block, boolean active, double fullWidth) {
		return active ? (block.time() * 10) % fullWidth : 0;
	}
}
