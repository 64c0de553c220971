/*
 * Gives each figure kind a two-color linear gradient between two fixed points, together with gray
 * versions of both colors. The gray versions are computed once per constant. Each constant builds
 * its SWT Pattern objects lazily and keeps them in its own map, so every figure of one kind shares
 * them.
 */
package com.miremex.graphicaleditor;

import com.miremex.util.ColorTools;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.RGB;

public enum FigurePatterns {
	SD(0, 0, 0, 14, new RGB(230, 245, 255), new RGB(169, 189, 204)), 
	CUSTOM_DISTRIBUTION(-8, -8, 8, 8, new RGB(53, 205, 175), new RGB(23, 150, 105)),
	SHADOW(0, 0, 0, 14, new RGB(230, 245, 255), new RGB(169, 189, 204)), 
	FUNCTION(-8, -8, 8, 8, new RGB(134, 173, 213), new RGB(94, 133, 163)), 
	PLAIN_VARIABLE(-8, -8, 8, 8, new RGB(224, 152, 100), new RGB(184, 92, 0)), 
	ANALYSIS_DATA(-8, -8, 8, 8, new RGB(178, 123, 246), new RGB(138, 63, 226)), 
	EO(-8, -8, 8, 8, new RGB(234, 32, 32), new RGB(194, 0, 0)),
	AGENT(-8, -8, 8, 8, new RGB(128, 128, 128), new RGB(64, 64, 64)), 
	DYNAMIC_EVENT(-3, 2, 13, 18, new RGB(128, 224, 128), new RGB(0, 160, 0)),
	VIEWAREA(0, 0, -20, -20, new RGB(236, 120, 45), new RGB(252, 158, 79)),
	DATABASE(-14, 0, 14, 0, new RGB(255, 183, 0), new RGB(192, 128, 0)),
	KEY_VALUE(-8, -8, 7, 7, new RGB(255, 255, 255), new RGB(224, 244, 255)),
	KEY_VALUE2(-14, 0, 14, 0, new RGB(255, 183, 0), new RGB(192, 128, 0)),
	CONNECTIVITY(-8, -8, 7, 7, new RGB(255, 255, 255), new RGB(224, 244, 255)),
	AGENT_LINK_GREEN(-12, 2, -2, 12, new RGB(100, 200, 50), new RGB(12, 121, 20)),
	AGENT_LINK_RED(4, -2, 12, 6, new RGB(240, 120, 120), new RGB(120, 13, 17)),
	AGENT_LINK_BLUE(-5, -6, 1, 0, new RGB(170, 165, 250), new RGB(20, 15, 200)),
	CONTAINER_LINK(0, 14, 0, -14, new RGB(100, 100, 100), new RGB(200, 200, 200)),
	GIS_POINT_FILL(0, 0, 0, 29, FigureConstants.GIS_POINT_FILL_RGB_LIGHT, FigureConstants.GIS_POINT_FILL_RGB_DARK),
	GIS_POINT_OUTLINE(0, 0, 0, 29, FigureConstants.GIS_POINT_OUTLINE_RGB_LIGHT, FigureConstants.GIS_POINT_OUTLINE_RGB_DARK),
	ROUTE_PROVIDER(-8, -8, 8, 8, new RGB(224, 152, 100), new RGB(184, 92, 0)),
	OMNIVERSE_CONNECTOR(-8, -8, 8, 8, new RGB(0, 200, 0), new RGB(0, 200, 0));
	
	/**
	 * Start and end points of the gradient line, passed unchanged to the Pattern constructor. For
	 * example, DATABASE runs from (-14,0) to (14,0).
	 */
	float x1;
	float y1;
	float x2;
	float y2;
	private RGB lightColor;
	private RGB darkColor;
	
	/**
	 * Derived once, in the constructor, from lightColor and darkColor through Utilities.getGray.
	 * Both getPattern(120) and getGrayPattern use these colors.
	 */
	private RGB grayLightColor;
	private RGB grayDarkColor;

	/**
	 * Pattern cache keyed by alpha. Nothing is ever removed, so each distinct alpha requested adds
	 * one pattern per constant.
	 */
	private Map<Integer, Pattern> patternCache = new HashMap<>();
	/**
	 * Alpha values run from 0 to 255, so the key -1 lets the gray pattern share the map without
	 * colliding with any alpha.
	 */
	private static final int GRAY_KEY = -1;
	
	private FigurePatterns(float x1, float y1, float x2, float y2, RGB light, RGB dark) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.lightColor = light;
		this.darkColor = dark;

		grayLightColor = Utilities.getGray(lightColor);
		grayDarkColor = Utilities.getGray(darkColor);
	}
	
	/**
	 * Both gradient colors use the same alpha. The first call with a given alpha builds the
	 * pattern and stores it, and every later call returns that same object. For example,
	 * getPattern(200) is built from the light and dark colors.
	 */
	public Pattern getPattern(int alpha) {
		Pattern p = patternCache.get(alpha);

		if(p == null) {
			// Alpha 120 is special-cased to use the gray colors. Its pattern is still cached under
			// 120, apart from getGrayPattern's fully opaque one.
			if (alpha == 120) {
				p = new Pattern(null, x1, y1, x2, y2, ColorTools.createColor(grayLightColor), alpha, ColorTools.createColor(grayDarkColor), alpha);
			} else {
				p = new Pattern(null, x1, y1, x2, y2, ColorTools.createColor(lightColor), alpha, ColorTools.createColor(darkColor), alpha);
			}
			patternCache.put(alpha, p);
		}

		return p;
	}

	/**
	 * Same gray colors as getPattern(120), but fully opaque (alpha 255), and cached under
	 * GRAY_KEY.
	 */
	public Pattern getGrayPattern() {
		Pattern p = patternCache.get(GRAY_KEY);

		if(p == null) {
			p = new Pattern(null, x1, y1, x2, y2, ColorTools.createColor(grayLightColor), 255, ColorTools.createColor(grayDarkColor), 255);
			patternCache.put(GRAY_KEY, p);
		}

		return p;
	}
}
