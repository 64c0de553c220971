/*
 * Stand-in for OpenMap's com.bbn.openmap.omGraphics.DrawingAttributes (OpenMap is not served by a
 * registry): the line and fill colours a layer draws with, read from the properties "lineColor" and
 * "fillColor" as ARGB hexadecimal (for example "ff0000ff" is opaque blue).
 */
package com.bbn.openmap.omGraphics;

import java.awt.Color;
import java.util.Properties;

public class DrawingAttributes {

	/** The attributes that layers without their own use. */
	public static final DrawingAttributes DEFAULT = new DrawingAttributes();

	private Color lineColor = Color.BLACK;
	private Color fillColor = new Color(0, 0, 0, 0);

	/** Takes the colours that the properties name; the others stay. */
	public void setProperties(Properties props) {
		lineColor = color(props.getProperty("lineColor"), lineColor);
		fillColor = color(props.getProperty("fillColor"), fillColor);
	}

	private static Color color(String hex, Color otherwise) {
		return hex == null ? otherwise : new Color((int) Long.parseLong(hex, 16), true);
	}

	public Color getLineColor() {
		return lineColor;
	}

	public Color getFillColor() {
		return fillColor;
	}
}
