package com.miremex.graphicaleditor;

import com.miremex.util.ColorTools;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Solid colors of the editor's figures. Each constant gives its color, or the gray of it for a
 * figure shown as ignored; both are created once and kept for the life of the constant.
 */
public enum FigureColors {
	VIEAREA_COLOR1(new RGB(236, 120, 45)),
	VIEAREA_COLOR2(new RGB(252, 158, 79)),
	HISTOGRAMM_COLOR(new RGB(138, 63, 226)),
	EVENT_FILL_COLOR(new RGB(128, 224, 128)),
	EVENT_LINE_COLOR(new RGB(0, 128, 0)),
	GIS_POINT_OVAL(new RGB(255, 255, 255)),
	GIS_POINT_LIGHT(new RGB(90, 160, 255)),
	GIS_POINT_DARK(new RGB(0, 70, 170)),
	SCHEDULE_COLOR_HEADER1(new RGB(96, 96, 96)),
	SCHEDULE_COLOR_HEADER2(new RGB(160, 160, 160)),
	SCHEDULE_COLOR_DAYS(new RGB(0, 0, 0)),
	SCHEDULE_COLOR_WEEKDAYS(new RGB(192, 0, 0)),
	SCHEDULE_COLOR_SELECTION(new RGB(0, 120, 215)),
	SCHEDULE_COLOR_BORDER(new RGB(128, 128, 128)),
	EXCEL_FILE(new RGB(33, 115, 70)),
	EXCEL_FILE_FOREGROUND(new RGB(255, 255, 255)),
	DATABASE_COLOR1(new RGB(255, 183, 0)),
	DATABASE_COLOR3(new RGB(192, 128, 0)),
	ESCALATOR_STAIRS_COLOR(new RGB(200, 200, 200)),
	OUTPUT(new RGB(0, 128, 192)),
	CONTAINER_LINK_LINE(new RGB(100, 100, 100)),
	PORT_DISCONNECTED_FILL_COLOR(new RGB(255, 255, 255)),
	AGENT_LINK_DARK_GREEN(new RGB(12, 121, 20)),
	AGENT_LINK_DARK_RED(new RGB(120, 13, 17)),
	AGENT_LINK_DARK_BLUE(new RGB(20, 15, 200)),
	AGENT_LINK_LIGHT_GREEN(new RGB(100, 200, 50)),
	AGENT_LINK_LIGHT_RED(new RGB(240, 120, 120)),
	AGENT_LINK_LIGHT_BLUE(new RGB(170, 165, 250));

	private final RGB rgb;
	private final RGB grayRgb;
	private Color color;
	private Color grayColor;

	private FigureColors(RGB rgb) {
		this.rgb = rgb;
		this.grayRgb = Utilities.getGray(rgb);
	}

	/**
	 * @param gray whether the figure is shown as ignored
	 */
	public Color getColor(boolean gray) {
		if (gray) {
			if (grayColor == null) {
				grayColor = ColorTools.createColor(grayRgb);
			}
			return grayColor;
		}
		if (color == null) {
			color = ColorTools.createColor(rgb);
		}
		return color;
	}
}
