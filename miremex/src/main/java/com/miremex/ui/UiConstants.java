/*
 * Holds shared integer constants for a margin, a width and a height.
 */
package com.miremex.ui;

public class UiConstants {
	public static final int MARGIN = 10;
	public static final int WIDTH = 200;
	public static final int HEIGHT = 200;
}
