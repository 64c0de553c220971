/*
 * Draws a road junction as a filled outline joining the ends of the roads that meet there.
 * update() builds the road ends from the junction, collects each end's base segments and builds
 * the outline path, its bounds and the fill color. paintFigure fills the outline and then strokes
 * the base segments two units wide in the same color. The two static outline builders are public.
 * With two or more ends the outline walks them in list order, pairing each end with the next and
 * wrapping around. With fewer ends it falls back to a point polygon.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.objectmodel.support.SegmentEnd;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

/**
 * Figure for Road junction
 */
public class RoadJunctionFigure extends AbstractShapeFigure {
	/**
	 * Outline path in junction-local coordinates; it is replaced, and the old one disposed, on
	 * every update().
	 */
	private Path outline;
	private List<RoadEnd> roadEnds = new ArrayList<>();
	private List<RoadSegment> baseSegments = new ArrayList<>();
	private RoadJunction junction;
	private FigureColor fillColor = new FigureColor();
	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet("x", "y", "Rotation");

	public RoadJunctionFigure(RoadJunction node) {
		super(node);
		junction = node;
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
		graphics.setLineJoin(SWT.JOIN_MITER);
		// Zero width for fill-only painting; the base-segment stroke below sets its own width.
		graphics.setLineWidth(0);

		graphics.translate((float) junction.getX(), (float) junction.getY());
		if (fillColor.isVisible()) {
			fillColor.setForeground(graphics);
			fillColor.setBackground(graphics);
			graphics.fillPath(outline);
		}

		// The base segments where roads join are stroked 2 wide in the fill color, drawn over the
		// filled outline.
		if (fillColor.isVisible()) {
			Path path = new Path(null);
			baseSegments.forEach(s -> DrawUtilities.addToPath(s, path, 1., true));
			fillColor.setForeground(graphics);
			graphics.setLineWidth(2);
			graphics.drawPath(path);
			path.dispose();
		}
	}

	@Override
	public void update() {
		roadEnds.clear();
		RoadUtilities.createRoadEnds(junction, roadEnds);
		baseSegments.clear();
		for (RoadEnd e : roadEnds) {
			baseSegments.addAll(e.createBaseSegments(false));
		}
		// The previous native path is disposed before the new outline replaces it.
		if (outline != null && !outline.isDisposed()) {
			outline.dispose();
		}
		outline = createRoundedOutline(roadEnds, 1);
		Utilities.findBoundsOfPath(bounds, outline);
		bounds.translate(junction.getX(), junction.getY());
		// Bounds are moved to the junction position and then padded by 5 on each side.
		bounds.expand(5, 5);

		Integer backgroundColor = RoadUtilities.getRoadBackgroundColor(junction);
		MaterialEnum material = RoadUtilities.getRoadBackgroundMaterial(junction);
		fillColor.createColor(this, backgroundColor, material);
	}

	/**
	 * Creates rounded path.
	 */
	public static Path createRoundedOutline(List<RoadEnd> roadEnds, double zoom) {
		Path outline = new Path(null);
		if (roadEnds.size() > 1) {
			List<RoadSegment> corners = new ArrayList<>();
			int c = roadEnds.size();
			for (int i = 0; i < c; i++) {
				SegmentEnd segmentEnd = (SegmentEnd) roadEnds.get(i);
				SegmentEnd prevRoadEnd = (SegmentEnd) roadEnds.get((i + 1) % c);   // Next road end, wrapping around
				corners.addAll(segmentEnd.createBaseSegments());
				corners.addAll(segmentEnd.createRightSideSegments(prevRoadEnd));
			}
			DrawUtilities.addSegmentsToPath(outline, corners, 1);
		} else {
			// Create default outline
			PointList defaultPATHPointList = RoadJunctionFigure.createPolygonOutline(roadEnds, new PointList());
			// The polygon points become a path made of one moveTo followed by lineTo calls.
			PrecisionPoint point = new PrecisionPoint();
			for (int i = 0; i < defaultPATHPointList.size(); i++) {
				defaultPATHPointList.getPoint(point, i);
				if (i == 0) {
					DrawUtilities.pathMoveTo(outline, point);
				} else {
					DrawUtilities.pathLineTo(outline, point);
				}
			}
		}
		return outline;
	}

	/**
	 * Returns point list for polygon outline.
	 *
	 * @param roadEnds list of road ends.
	 * @param p        a point list to append to.
	 * @return the given point list.
	 */
	public static PointList createPolygonOutline(List<RoadEnd> roadEnds, PointList p) {
		// With n > 1 ends this adds 2n points: each end's right end point, then the next end's
		// left end point, wrapping to the first. With one end it adds a 12-point shape built from
		// that end. With none it copies the default outline.
		int segmentCount = roadEnds.size();
		if (segmentCount > 1) {
			int len = roadEnds.size();
			for (int i = 0; i < len; i++) {
				PrecisionPoint rightEnd = EclipseGeometry.fromPoint(roadEnds.get(i).getRightEndPoint());                         // Right side of current RoadEnd
				PrecisionPoint nextLeftEnd = EclipseGeometry.fromPoint(roadEnds.get((i + 1) % len).getLeftEndPoint()); // Left side of next RoadEnd
				p.addPoint(rightEnd);
				p.addPoint(nextLeftEnd);
			}
		} else {
			if (segmentCount == 1) {
				// Single road end: outline built from points along the end's tangent
				RoadEnd roadEnd = roadEnds.get(0);
				OMRoad road = roadEnd.getElement();

				double laneWidth = RoadUtilities.getLaneWidth(road);
				double roadWidth = RoadUtilities.getRoadWidth(road);
				int rightLanesCount = roadEnd.getRightLanesCount();
				int leftLanesCount = roadEnd.getLeftLanesCount();
				double delimiterWidth = RoadUtilities.getDelimiterWidth(road);
				// Offsets sit one lane beyond the outer lanes plus half the delimiter. Example:
				// lane 3, right 2, left 1, delimiter 1 give rightOffset 9.5 and leftOffset -6.5.
				double rightOffset = (rightLanesCount + 1) * laneWidth + delimiterWidth / 2;
				double leftOffset = -((leftLanesCount + 1) * laneWidth + delimiterWidth / 2);

				GPrecisionPoint rightLane = roadEnd.getPoint(rightOffset);
				GPrecisionPoint leftLane = roadEnd.getPoint(leftOffset);
				GPrecisionPoint rightEnd = roadEnd.getRightEndPoint();
				// Tangent points are taken from the end points and the offset points at distances
				// laneWidth, laneWidth + roadWidth and laneWidth + roadWidth + laneWidth.
				GPrecisionPoint tangentEnd = roadEnd.getTangentPoint(rightEnd, laneWidth);

				GPrecisionPoint tEnd1 = roadEnd.getTangentPoint(rightLane, laneWidth);
				GPrecisionPoint tend1ex = roadEnd.getTangentPoint(rightLane, laneWidth + roadWidth);

				GPrecisionPoint tEnd2 = roadEnd.getTangentPoint(rightEnd, laneWidth + roadWidth);
				GPrecisionPoint tend2ex = roadEnd.getTangentPoint(rightEnd, laneWidth + roadWidth + laneWidth);

				GPrecisionPoint leftEnd = roadEnd.getLeftEndPoint(); // Left point of current RoadEnd
				GPrecisionPoint tStartEnd1 = roadEnd.getTangentPoint(leftEnd, laneWidth);
				GPrecisionPoint tStartBegEnd1 = roadEnd.getTangentPoint(leftLane, laneWidth);
				GPrecisionPoint tStartEnd1Ex = roadEnd.getTangentPoint(leftLane, laneWidth + roadWidth);

				GPrecisionPoint tStartEnd2 = roadEnd.getTangentPoint(leftEnd, laneWidth + roadWidth);
				GPrecisionPoint tStartBegEnd2 = roadEnd.getTangentPoint(leftEnd, laneWidth + roadWidth + laneWidth);

				// Points run from the right end point around to the left end point, so the polygon
				// closes across the road end itself.
				CoordinateRounder.addPoints(p, rightEnd, tangentEnd, tEnd1, tend1ex, tEnd2, tend2ex, tStartBegEnd2, tStartEnd2,
						tStartEnd1Ex, tStartBegEnd1, tStartEnd1, leftEnd);
			} else {
				p.addAll(new PointList(FigureConstants.JUNCTION_DEFAULT_OUTLINE));
			}
		}
		return p;
	}

	@Override
	public void dispose() {
		super.dispose();
		Utilities.dispose(outline);
		fillColor.dispose();
	}
}
