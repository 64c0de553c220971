/*
 * Draws a road as filled lane strips, lane delimiter lines, an optional center delimiter and
 * direction arrows, all from geometry cached by update(). update() recomputes the road length, the
 * centerline path, the bounds and the four colors, then rebuilds the offset segment lists for lane
 * delimiters and for background strips. paintFigure then paints those caches in a fixed order, so
 * later strokes lie over earlier ones. update() must run before painting, since centerlinePath is
 * only created there. zoomChanged only stores the zoom, which paintFigure uses to keep the arrow
 * size and placement readable on screen.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadSegmentShifter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

/**
 * route figure
 */
public class RoadFigure extends AbstractShapeFigure implements ZoomListener {
	/**
	 * Double styles are drawn as one wide stroke, then a stroke a third as wide in the background
	 * color down its middle, which leaves two parallel lines.
	 */
	public static final EnumSet<RoadLineStyleEnum> DOUBLE_STYLES = EnumSet.of(RoadLineStyleEnum.DOUBLE, RoadLineStyleEnum.DOUBLE_DASHED);
	public static final EnumSet<RoadLineStyleEnum> DASHED_STYLES = EnumSet.of(RoadLineStyleEnum.SINGLE_DASHED, RoadLineStyleEnum.DOUBLE_DASHED);

	/**
	 * Dash and gap lengths: this pattern serves every dashed style except SINGLE_DASHED, which
	 * uses the alternate pattern with short dashes and long gaps.
	 */
	private static final float[] DASH_PATTERN = {10f, 5f};
	private static final float[] DASH_PATTERN_ALT = {5f, 10f};

	/**
	 * The road element
	 */
	private Road road;
	/**
	 * The centerline path.
	 */
	private Path centerlinePath;

	private FigureColor delimiterColor = new FigureColor();
	private FigureColor backgroundColor = new FigureColor();
	private FigureColor laneDelimiterColor = new FigureColor();
	private FigureColor directionDelimiterColor = new FigureColor();

	/**
	 * Each key is a segment list for one background strip: the road's own segments, or a copy
	 * shifted sideways. The value is that strip's stroke width. It is cleared and refilled by
	 * update().
	 */
	private Map<List<RoadSegment>, Double> lineWidths = new HashMap<>();

	/**
	 * One shifted segment list for each boundary between adjacent lanes, on both sides of the
	 * road; rebuilt in update().
	 */
	private List<List<RoadSegment>> laneDelimiterSegments = new ArrayList<>();

	/**
	 * Last zoom received; paintFigure keeps the arrow stroke at least 1/zoom and adds 5/zoom to
	 * the arrow lead distance.
	 */
	private double zoom = 1;

	private static final Set<String> RELEVANT_PROPERTIES;

	static {
		RELEVANT_PROPERTIES = Utilities.createHashSet(
				"x", "y", "z",
				"pointlist changed", "Backward Lanes Count", "Forward Lanes Count",
				"Delimiter Width", "Road Delimiter Color", "Path bidirection", "Width"
		);
	}

	/**
	 * Length along the segments, cached in update() and used only to place the direction arrows.
	 */
	private double roadLength;

	public RoadFigure(Road node) {
		super(node);
		road = node;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	/**
	 * Draws the figure contents.
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		// Every path and segment list is in road-local coordinates, so the canvas is moved to the
		// road origin first.
		graphics.translate((float) road.getX(), (float) road.getY());
		graphics.setLineJoin(SWT.JOIN_MITER);

		// Background strips go first so that the lane and center delimiters are painted over them.
		if (backgroundColor.isVisible()) {
			drawCustomLines(graphics);
		}
		if (laneDelimiterColor.isVisible()) {
			drawLaneDelimiters(graphics);
		}
		if (road.isBidirectional()) {
			// A nonzero delimiter width means a solid strip between the two directions; with zero
			// width a styled direction line is drawn instead.
			double lineWidth = UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0);
			if (lineWidth != 0) {
				if (delimiterColor.isVisible()) {
					delimiterColor.setForeground(graphics);
					float width = (float) lineWidth;
					graphics.setLineStyle(SWT.LINE_SOLID);
					graphics.setLineWidthFloat(width);
					graphics.drawPath(centerlinePath);
				}
			} else {
				if (directionDelimiterColor.isVisible()) {
					directionDelimiterColor.setForeground(graphics);
					drawDelimiterLine(graphics, RoadUtilities.getDirectionDelimiterStyle(road), centerlinePath);
				}
			}
		}

		if (backgroundColor.isVisible()) {
			// Arrow stroke width is at least one screen pixel, but is shrunk to a small part of
			// the forward lanes on narrow roads. Example: lane width 3, one forward lane, width
			// 0.5 gives roadWidth 3 < 8*0.5, so width becomes 3/8 = 0.375.
			double width = Math.max(Utilities.getDelimiterLineWidth(road), 1. / zoom);
			double laneWidth = RoadUtilities.getLaneWidth(road);
			double roadWidth = laneWidth * road.getForwardLanesCount();
			double threshold = 8;
			if (roadWidth < threshold * width) {
				width = roadWidth / threshold;
			}
			// Arrow length is 11 stroke widths, and the first arrow starts 5 + 5/zoom from the
			// road start. The second arrow is placed so that its end lies that same distance
			// before the road end.
			double arrowLength = 11 * width;
			double preMargin = 5;
			double preDistance = preMargin + 5. / zoom;
			double postDistance = roadLength - preDistance - arrowLength;

			// Example at zoom 1 with width 0.5: arrowLength 5.5 and preDistance 10. A 100-long
			// road gives postDistance 84.5 > 21, so both arrows are drawn. A 30-long road gives
			// postDistance 14.5 < 21, so only the first arrow is drawn.
			boolean fitsPreLimit = roadLength > preDistance + arrowLength;
			if (fitsPreLimit) {
				drawDirectionMarker(graphics, preDistance, (float) width);
			}

			double minLimit = preDistance + 2 * arrowLength;
			boolean fitsBothLimits = roadLength > postDistance && postDistance > minLimit;

			if (fitsBothLimits) {
				drawDirectionMarker(graphics, postDistance, (float) width);
			}
		}
	}


	/**
	 * Finds the point and tangent at the given distance along the segments and moves the point
	 * sideways to the middle of the forward lanes. The side depends on isRightDirection. It then
	 * draws the arrow twice: a wide background-colored pass with square caps as an outline, then a
	 * thin white arrow on top.
	 */
	private void drawDirectionMarker(Graphics graphics, double distance, float width) {
		Vector tangent = RoadPointUtilities.getTangentAt(road.getSegments(), distance);
		Vector normal = tangent.getOrthogonalComplement();
		//offset from segment center by half the forward lanes width plus a half delimiter
		double offset = 0.5 * RoadUtilities.getLaneWidth(road) * road.getForwardLanesCount() + RoadUtilities.getDelimiterWidth(road) / 2;

		PrecisionPoint point = new PrecisionPoint();
		RoadPointUtilities.getPointAt(road.getSegments(), point, distance);
		double sign = RoadUtilities.isRightDirection(road) ? 1 : -1;
		CoordinateRounder.translate(point, normal, sign * offset);

		graphics.setLineJoin(SWT.JOIN_MITER);
		graphics.setLineStyle(SWT.LINE_SOLID);
		// The miter limit is saved and restored so the wide outline pass does not change how later
		// paths are joined.
		float oldMiterLimit = graphics.getLineMiterLimit();
		graphics.setLineMiterLimit(2);
		graphics.setLineCap(SWT.CAP_SQUARE);

		graphics.setLineWidthFloat(3 * width);
		backgroundColor.setBackground(graphics);
		backgroundColor.setForeground(graphics);
		drawArrow(graphics, point, tangent, width);

		graphics.setLineMiterLimit(oldMiterLimit);
		graphics.setLineJoin(SWT.JOIN_MITER);
		graphics.setLineCap(SWT.CAP_FLAT);
		graphics.setLineWidthFloat(width);
		graphics.setForegroundColor(ColorConstants.white);
		graphics.setBackgroundColor(ColorConstants.white);
		drawArrow(graphics, point, tangent, width);
	}


	private void drawArrow(Graphics graphics, PrecisionPoint arrowPoint, Vector normal, double width) {
		// Arrow size scales with the stroke width: head length 5w, base 6w and tail 1.5w.
		double length = 5 * width;
		double base = 6 * width;
		double tailExtent = 1.5 * width;
		boolean closed = true;
		DrawUtilities.drawArrow(graphics, arrowPoint, normal, length, base, tailExtent, closed, true);
	}

	/**
	 * Strokes the path in the given style. Double styles draw 3x width first and then cut the
	 * middle out with the graphics' current background color, so callers must set that color first
	 * (drawLaneDelimiters does). Example: DOUBLE_DASHED with width 1 gives a 3-wide dashed stroke
	 * split by a 1-wide solid gap.
	 */
	private void drawDelimiterLine(Graphics graphics, RoadLineStyleEnum lineStyle, Path baseline) {
		float defaultLineWidth = (float) Utilities.getDelimiterLineWidth(road);
		float[] dashPattern = lineStyle == RoadLineStyleEnum.SINGLE_DASHED ? DASH_PATTERN_ALT : DASH_PATTERN;
		int mainLineStyle = DASHED_STYLES.contains(lineStyle) ? SWT.LINE_CUSTOM : SWT.LINE_SOLID;
		float lineWidth = DOUBLE_STYLES.contains(lineStyle) ? 3 * defaultLineWidth : defaultLineWidth;
		graphics.setLineDash(dashPattern);
		graphics.setLineStyle(mainLineStyle);
		graphics.setLineWidthFloat(lineWidth);
		graphics.drawPath(baseline);
		if (DOUBLE_STYLES.contains(lineStyle)) {
			graphics.setLineStyle(SWT.LINE_SOLID);
			graphics.setLineWidthFloat(lineWidth / 3);
			Color oldFg = graphics.getForegroundColor();
			graphics.setForegroundColor(graphics.getBackgroundColor());
			graphics.drawPath(baseline);
			// The caller's foreground is restored so that the next path in a loop keeps the
			// delimiter color.
			graphics.setForegroundColor(oldFg);
		}
	}

	/**
	 * Strokes each cached strip with its own width in the background color. A temporary path is
	 * built and disposed for each strip, and entries with a null width are skipped.
	 */
	private void drawCustomLines(Graphics graphics) {
		for (List<RoadSegment> coords : lineWidths.keySet()) {
			if (lineWidths.get(coords) == null) {
				continue;
			}

			double lineWidth = lineWidths.get(coords);
			graphics.setLineStyle(SWT.LINE_SOLID);
			backgroundColor.setForeground(graphics);

			Path path = new Path(null);
			DrawUtilities.addSegmentsToPath(path, coords, 1d);
			graphics.setLineWidthFloat((float) lineWidth);
			graphics.drawPath(path);
			path.dispose();
		}
	}

	/**
	 * Uses one full-width strip when the delimiter is visible, has zero width, or one side has no
	 * lanes. Otherwise it uses two strips with the delimiter gap between them. Example: lane 3,
	 * right 2, left 1, delimiter 1, not visible: a right strip of width 6 at offset 3.5 and a left
	 * strip of width 3 at offset -2. A single strip with the same lanes sits at offset 1.5.
	 */
	private void updateLineWidths() {
		double laneWidth = RoadUtilities.getLaneWidth(road);
		double delimiterWidth = UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0);
		int rightLanesCount = RoadUtilities.getRightLanesCount(road);
		int leftLanesCount = RoadUtilities.getLeftLanesCount(road);

		List<Double> offsets = new ArrayList<>();
		List<Double> widths = new ArrayList<>();
		if (delimiterColor.isVisible() || delimiterWidth == 0 || leftLanesCount == 0 || rightLanesCount == 0) {
			double width = RoadUtilities.getRoadWidth(road);
			offsets.add(0.5 * (rightLanesCount - leftLanesCount) * laneWidth);
			widths.add(width);
		} else {
			double rightWidth = laneWidth * rightLanesCount;
			double leftWidth = laneWidth * leftLanesCount;
			double rightOffset = 0.5 * (rightWidth + delimiterWidth);
			double leftOffset = -0.5 * (leftWidth + delimiterWidth);
			offsets.add(rightOffset);
			widths.add(rightWidth);
			offsets.add(leftOffset);
			widths.add(leftWidth);
		}

		for (int i = 0; i < offsets.size(); i++) {
			List<RoadSegment> coords = road.getSegments();
			double offset = offsets.get(i);
			// A zero offset reuses the road's own segment list instead of building a shifted copy.
			if (offset != 0) {
				coords = RoadSegmentShifter.offsetSegments(road.getSegments(), offset);
			}
			lineWidths.put(coords, widths.get(i));
		}
	}

	/**
	 * Adds lanes-1 lines for one side, each at a lane boundary past half the delimiter. Right-side
	 * offsets are positive and left-side offsets negative. Example: 3 right lanes, lane width 3
	 * and delimiter 0.2 give offsets 3.1 and 6.1. With zero or one lane, no line is added.
	 */
	private void updateLaneDelimiters(boolean forward) {
		int lanes = forward ? RoadUtilities.getRightLanesCount(road) : RoadUtilities.getLeftLanesCount(road);
		double direction = forward ? 1 : -1;
		double laneWidth = RoadUtilities.getLaneWidth(road);
		double delimiterWidth = RoadUtilities.getDelimiterWidth(road);
		for (int lane = 0; lane < lanes - 1; lane++) {
			double offset = direction * ((lane + 1) * laneWidth + delimiterWidth / 2);
			List<RoadSegment> coords = RoadSegmentShifter.offsetSegments(road.getSegments(), offset);
			laneDelimiterSegments.add(coords);
		}
	}


	private void drawLaneDelimiters(Graphics graphics) {
		RoadLineStyleEnum lineStyle = RoadUtilities.getLaneDelimiterStyle(road);
		laneDelimiterColor.setForeground(graphics);
		// The background color is set so that drawDelimiterLine can cut the gap of double styles
		// with it.
		backgroundColor.setBackground(graphics);
		for (List<RoadSegment> coords : laneDelimiterSegments) {
			Path path = new Path(null);
			DrawUtilities.addSegmentsToPath(path, coords, 1d);
			drawDelimiterLine(graphics, lineStyle, path);
			path.dispose();
		}
	}

	@Override
	public void update() {
		// Colors are created before updateLineWidths, because that method reads
		// delimiterColor.isVisible().
		roadLength = RoadSegmentUtilities.getLength(road);

		// The previous path is disposed before it is replaced, so each update holds only one
		// native path.
		Utilities.dispose(centerlinePath);
		centerlinePath = new Path(null);
		List<RoadSegment> segments = road.getSegments();
		DrawUtilities.addSegmentsToPath(centerlinePath, segments, 1.);

		Utilities.findBoundsOfPath(bounds, centerlinePath);
		double totalWidth = getTotalWidth();
		// A miter join can reach half the width divided by the sine of the join angle beyond the
		// centerline, so the bounds grow by that much plus 10. The bounds are measured in local
		// coordinates and then moved to the road position.
		double margin = 10 + totalWidth / 2. / Math.sin(Utilities.getMiterAngle(segments, false));
		bounds.expand(margin, margin);
		bounds.translate(road.getX(), road.getY());


		laneDelimiterColor.createColor(this, RoadUtilities.getLaneDelimiterColor(road), null);
		directionDelimiterColor.createColor(this, RoadUtilities.getDirectionsDelimitingLineColor(road), null);
		delimiterColor.createColor(this, road.getRoadDelimiterColor(), road.getRoadDelimiterMaterial());
		backgroundColor.createColor(this, RoadUtilities.getRoadBackgroundColor(road), RoadUtilities.getRoadBackgroundMaterial(road));

		// Both caches are cleared before rebuilding; otherwise their entries would pile up across
		// updates.
		laneDelimiterSegments.clear();
		updateLaneDelimiters(true);
		updateLaneDelimiters(false);

		lineWidths.clear();
		updateLineWidths();
	}

	/**
	 * Width of a symmetric road using the larger side on both sides plus the delimiter. Example:
	 * backward 1, forward 3, lane 3, delimiter 0.5 give 0.5 + 2*3*3 = 18.5.
	 */
	private double getTotalWidth() {
		double laneWidth = RoadUtilities.getLaneWidth(road);
		int maxLanes = Math.max(RoadUtilities.getBackwardLanesCount(road), road.getForwardLanesCount());

		double delimiterWidth = UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0);
		return delimiterWidth + 2 * maxLanes * laneWidth;
	}


	@Override
	public void dispose() {
		super.dispose();
		Utilities.dispose(centerlinePath);
		laneDelimiterColor.dispose();
		directionDelimiterColor.dispose();
		backgroundColor.dispose();
		delimiterColor.dispose();
	}

	@Override
	public boolean containsPoint(double x, double y, int caretLength) {
		// A hit counts within half the total width of the centerline plus the caret tolerance.
		double width = caretLength + getTotalWidth() / 2.;
		return RoadSegmentUtilities.containsPoint(road, x, y, width);
	}

	@Override
	public void zoomChanged(double newZoom) {
		zoom = newZoom;
	}
}
