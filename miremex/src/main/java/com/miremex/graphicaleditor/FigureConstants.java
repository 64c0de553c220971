package com.miremex.graphicaleditor;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.RGB;

/**
 * Shapes, colors, fonts and line patterns that the editor's figures and feedbacks draw with. Shape
 * coordinates are in model units in the frame each figure sets up before drawing (noted per
 * constant). Fonts and paths need the display, so this class is first used on the UI thread.
 */
public class FigureConstants {

	private FigureConstants() {
	}

	public static final boolean IS_WINDOWS_XP = "Windows XP".equals(System.getProperty("os.name"));

	// fonts

	public static final Font LABEL_FONT = new Font(null, "Arial", 8, SWT.NORMAL);
	public static final Font ACTIONCHART_CODE_FONT = new Font(null, "Courier New", 9, SWT.NORMAL);
	public static final Font ACTIONCHART_STRONG_CODE_FONT = new Font(null, "Courier New", 9, SWT.BOLD);

	// colors

	public static final Color SD_LINE_COLOR = new Color(null, 80, 110, 140);
	public static final Color ACTIONCHART_COLOR = new Color(null, 255, 250, 205);
	public static final Color ACTIONCHART_LOOP_COLOR = new Color(null, 225, 240, 255);
	public static final Color ACTIONCHART_LINE_COLOR = new Color(null, 96, 96, 96);
	public static final Color ACTIONCHART_COMMENT_COLOR = new Color(null, 0, 128, 0);
	public static final Color FS_DEPENDENCY_LINE_COLOR = new Color(null, 80, 110, 140);
	public static final Color FS_DEPENDENCY_FILL_COLOR = new Color(null, 169, 189, 204);
	public static final Color CONNECTOR_DIM_GRAY = new Color(null, 105, 105, 105);
	public static final Color TRAFFIC_LIGHT_GREEN = new Color(null, 0, 200, 0);

	/** Gradient ends of a GIS point's fill and outline (see FigurePatterns). */
	public static final RGB GIS_POINT_FILL_RGB_LIGHT = new RGB(120, 180, 255);
	public static final RGB GIS_POINT_FILL_RGB_DARK = new RGB(20, 90, 200);
	public static final RGB GIS_POINT_OUTLINE_RGB_LIGHT = new RGB(60, 120, 220);
	public static final RGB GIS_POINT_OUTLINE_RGB_DARK = new RGB(0, 40, 120);

	// line patterns (pixels on, pixels off)

	public static final int[] LINE_DASHED_PATTERN = { 6, 3 };
	public static final int[] LINE_DOTTED_PATTERN = { 1, 2 };
	public static final int[] PATH_DASHED_PATTERN = { 8, 4 };
	public static final int[] FRAME_LINE_DASH = { 4, 4 };

	// statecharts and events

	/** Size of an event; its shape lies in the box from (0, 0) to this size. */
	public static final Dimension EVENT_SIZE = new Dimension(16, 16);
	/** A lightning bolt inside EVENT_SIZE. */
	public static final int[] EVENT_POINTS = { 9, 0, 2, 9, 7, 9, 5, 16, 14, 6, 9, 6, 12, 0 };

	/** Size of a branch, centred on its position. */
	public static final Dimension BRANCH_DIMENSION = new Dimension(14, 14);
	/** A diamond filling BRANCH_DIMENSION about (0, 0). */
	public static final int[] BRANCH_POINTS = { 0, -7, 7, 0, 0, 7, -7, 0 };

	/** Arrow head with its tip at (0, 0), pointing along +x. */
	public static final int[] TRANSITION_ARROW = { 0, 0, -8, -3, -8, 3 };

	// system dynamics

	/** Arrow head at a flow's target end, tip at (0, 0) pointing along +x. */
	public static final int[] FLOW_ARROW = { -10, -5, 0, 0, -10, 5 };
	/** A flow's valve (an hourglass) about (0, 0); ten points. */
	public static final int[] FLOW_VALVE_POINTS = { -6, -9, 6, -9, 6, -7, 1, 0, 6, 7, 6, 9, -6, 9, -6, 7, -1, 0, -6, -7 };
	/** The cloud at a flow's free end, about (0, 0). */
	public static final Path FLOW_CLOUD_PATH = createCloudPath();
	/**
	 * A flow-stock dependency band ending in an arrow head at (0, 0) along +x; the x of the
	 * first two points is set to minus the band's length by the figures.
	 */
	public static final int[] FS_DEPENDENCY_POINTS = { -20, -1, -20, 1, -8, 1, -8, 4, 0, 0, -8, -4, -8, -1 };
	/** Arrow at an external auxiliary connector's end, tip at (6, 0) along +x. */
	public static final int[] FLOWAUX_EXTERNAL_POINTS = { 0, -3, 6, 0, 0, 3 };
	/** Arrow in a parameter's 14 pixel circle, whose box starts at (0, 0). */
	public static final int[] PARAMETER_ARROW_POINTS = { 3, 5, 7, 5, 7, 2, 12, 7, 7, 12, 7, 9, 3, 9 };

	// letters drawn at half size inside a 16 pixel circle about (0, 0)

	/** "f" */
	public static final int[] FUNCTION_LETTER = { -2, 10, -2, -4, -5, -4, -5, -7, -2, -7, -2, -8, 2, -11, 6, -11, 6, -8, 3, -8, 2, -7, 6, -7, 6, -4, 2, -4, 2, 10 };
	/** "v" */
	public static final int[] PLAIN_VARIABLE_LETTER = { -8, -6, -4, -6, 0, 4, 4, -6, 8, -6, 2, 8, -2, 8 };
	/** "d", as a block */
	public static final int[] CUSTOM_DISTRIBUTION_LETTER = { -7, -2, 2, -2, 2, -10, 6, -10, 6, 8, -7, 8 };
	/** Three bars of a chart */
	public static final int[] ANALYSIS_DATA_LETTER = { -8, 8, -8, 0, -3, 0, -3, -8, 3, -8, 3, -3, 8, -3, 8, 8 };

	/** An agent's body below its head (a circle of radius 2 at (0, 0)). */
	public static final int[] AGENT_POINTS = { -3, 3, 3, 3, 4, 10, 1, 10, 0, 6, -1, 10, -4, 10 };

	// markup and presentation

	/** A road junction's outline while no road is connected: 40 by 40 about (0, 0). */
	public static final int[] JUNCTION_DEFAULT_OUTLINE = { -20, -20, 20, -20, 20, 20, -20, 20 };

	/** Attractor arrow head as x, y pairs, tip at (0, 0), barbs toward +y. */
	public static final double[] ATTRACTOR_ARROW = { -3, 4, 0, 0, 3, 4 };

	/** Arrow heads at the ends of a group's 18 pixel coordinate axes. */
	public static final int[] COORDINATES_AXE_X_ARROW = { 22, 0, 16, -3, 16, 3 };
	public static final int[] COORDINATES_AXE_Y_ARROW = { 0, 22, -3, 16, 3, 16 };

	/**
	 * A view area's pin, drawn from the area's corner after a 135 degree rotation: the stem runs
	 * along -y and the oval is its head.
	 */
	public static final Path VIEWAREA_PATH = createLinePath(0, 0, 0, -10);
	public static final Rectangle VIEWAREA_OVAL_RECTANGLE = new Rectangle(-4, -18, 8, 8);
	/** The same pin already turned by 135 degrees, for window systems that do not rotate. */
	public static final Path VIEWAREA_ANGLED_PATH = createLinePath(0, 0, 7, 7);
	public static final Rectangle VIEWAREA_OVAL_RECTANGLE_A = new Rectangle(6, 6, 8, 8);

	private static Path createLinePath(float x1, float y1, float x2, float y2) {
		Path path = new Path(null);
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		return path;
	}

	private static Path createCloudPath() {
		Path path = new Path(null);
		path.moveTo(-8, 4);
		path.addArc(-12, -2, 8, 8, 90, 180);
		path.addArc(-6, -7, 10, 10, 150, -150);
		path.addArc(2, -3, 8, 8, 90, -180);
		path.lineTo(-8, 5);
		path.close();
		return path;
	}
}
