package com.miremex.ui;

import java.util.List;

/**
 * The colors that new chart data items take one after another. The list is
 * the first commit's own data and is not in the tree; this one takes the engine's standard colors
 * that stand out on a white chart (ARGB, as the model keeps colors).
 */
public final class ChartColors {

	private ChartColors() {
	}

	/**
	 * @return the predefined colors, in the order they are handed out
	 */
	public static List<Integer> predefinedColors() {
		return List.of(
				0xFF0000FF, // blue
				0xFFFF0000, // red
				0xFF008000, // green
				0xFFFFA500, // orange
				0xFF800080, // purple
				0xFF00CED1, // darkTurquoise
				0xFFA52A2A, // brown
				0xFFFF00FF, // magenta
				0xFF808000, // olive
				0xFF000080); // navy
	}
}
