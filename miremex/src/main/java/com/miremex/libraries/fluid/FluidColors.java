package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.presentation.ColorConstants;

import java.awt.Color;

/**
 * Colors of the Fluid Library block icons and of the batches. A block icon is idle (nothing has
 * passed yet), used (something has passed), or shows the color of the batch that flows, when the
 * block shows batches in the flowchart and the rate is positive. The names that the blocks use for
 * one color stand side by side.
 */
public class FluidColors {

	public static final Color fluid = ColorConstants.dodgerBlue;
	public static final Color defaultColor = fluid, defaultFluidColor = fluid, defaultBatchColor = fluid,
			DEFAULT_BATCH_COLOR = fluid, fillColor = fluid;
	public static final Color idle = ColorConstants.white, idleColor = idle, notUsed = ColorConstants.silver,
			noAgentsColor = notUsed, inactiveColor = notUsed;
	public static final Color empty = ColorConstants.lightSkyBlue;
	public static final Color busy = ColorConstants.limeGreen, busyColor = busy, agentInsideColor = busy;
	public static final Color activity = ColorConstants.limeGreen, activityColor = activity,
			ACTIVITY_COLOR = activity, activeColor = activity;
	public static final Color error = ColorConstants.red, errorColor = error, ERROR_COLOR = error, ERROR_FILL = error;
	public static final Color infoButton = ColorConstants.gray, infoButtonColor = infoButton,
			INFO_BUTTON_COLOR = infoButton, infoButtonFill = infoButton, INFO_BUTTON_FILL = infoButton,
			buttonColor = infoButton, buttonFill = infoButton;
	public static final Color decorator = ColorConstants.darkGray, decoratorColor = decorator,
			DECORATOR_COLOR = decorator, lineColor = decorator;
	public static final Color rateLimited = ColorConstants.gold, rateLimitedColor = rateLimited,
			slowdownColor = rateLimited;
	public static final Color closedColor = ColorConstants.darkGray, stoppedColor = closedColor,
			blockedOutputColor = ColorConstants.darkOrange;

	private static final Color[] BATCH_COLORS = { ColorConstants.dodgerBlue, ColorConstants.darkOrange,
			ColorConstants.limeGreen, ColorConstants.gold, ColorConstants.red, ColorConstants.cornflowerBlue,
			ColorConstants.mediumSeaGreen, ColorConstants.gray };

	FluidColors() {
	}

	/** The default batch has the fluid color; any other batch keeps one color of the palette. */
	public static Color colorOf(Object batch) {
		if (batch == null || batch == BatchTypes.DEFAULT_BATCH)
			return fluid;
		return BATCH_COLORS[Math.floorMod(batch.hashCode(), BATCH_COLORS.length)];
	}

	public static Color colorOfBatch(Object batch) {
		return colorOf(batch);
	}

	public static Color batchColor(Object batch) {
		return colorOf(batch);
	}

	/** Icon background: white until something has passed. */
	public static Color backgroundColor(boolean used) {
		return used ? empty : idle;
	}

	public static Color iconBackgroundColor(boolean used) {
		return backgroundColor(used);
	}

	public static Color blockColor(boolean used) {
		return used ? fluid : idle;
	}

	public static Color fillColor(boolean used) {
		return blockColor(used);
	}

	/** The flowing batch's color while the rate is positive and batches are shown, else the used or idle color. */
	public static Color blockColor(boolean used, boolean showBatches, double rate, Color batchColor) {
		if (showBatches && rate > 0 && batchColor != null)
			return batchColor;
		return blockColor(used);
	}

	public static Color fillColor(boolean used, boolean showBatches, double rate, Color batchColor) {
		return blockColor(used, showBatches, rate, batchColor);
	}

	public static Color getFillColor(boolean used, boolean showBatches, double rate, Color batchColor) {
		return blockColor(used, showBatches, rate, batchColor);
	}

	public static Color iconFillColor(boolean used, boolean showBatches, double rate, Color batchColor) {
		return blockColor(used, showBatches, rate, batchColor);
	}

	public static Color flowColor(boolean used, boolean showBatches, double rate, Color batchColor) {
		return blockColor(used, showBatches, rate, batchColor);
	}

	/** Lines are drawn gray until something has passed. */
	public static Color lineColor(boolean used, boolean showBatches, double rate, Color batchColor) {
		return used ? blockColor(true, showBatches, rate, batchColor) : ColorConstants.gray;
	}

	/**
	 * Position in [0, period) of the dots that run across an icon while fluid flows: they move 10
	 * pixels a model second.
	 */
	public static double animationPhase(Agent block, double period) {
		return (block.time(TimeUnits.SECOND) * 10) % period;
	}

	public static double animationOffset(Agent block, double period) {
		return animationPhase(block, period);
	}

	public static double activityPhase(Agent block, double period) {
		return animationPhase(block, period);
	}
}
