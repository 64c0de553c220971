package com.miremex.objectmodel.elements.graphical;

/**
 * The colours an inspection window is drawn in.
 */
public enum InspectionWindowColorTheme {
	DEFAULT, MONOCHROME, DARK, LIGHT, CLOUD, WARM, MIREMEX, GREEN
}
