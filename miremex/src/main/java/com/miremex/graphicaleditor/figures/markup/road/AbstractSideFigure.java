/*
 * Builds, paints and hit-tests the outline of an element along the side of a road, such as a bus
 * stop or parking lot, using an editable helper that subclasses assign. update clips the parent
 * road's shifted segments to the element's stretch and builds the outline in road-local
 * coordinates through addSideRoadToPath. It then sets the bounds and fill colour, and paintFigure
 * and containsPoint shift by the stored offset. Diagonal lots record their outline vertices in
 * points, which switches containsPoint to a polyline test.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.editable.markup.road.EditableParkingLot;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.StraightRoadSegment;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.RoadSegmentShifter;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.util.EclipseGeometry;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public abstract class AbstractSideFigure extends AbstractShapeFigure {
	protected AbstractSideRoadMarkup model;
	protected AbstractEditableSideRoadElement<?> editable;
	/**
	 * Location of the parent road, or of the element itself when it has no road parent; path,
	 * segments and points are all relative to it.
	 */
	private PrecisionPoint offset = new PrecisionPoint();
	private Path path;
	private FigureColor color = new FigureColor();
	/**
	 * Centre line of the strip, refreshed only when the parent is a road; containsPoint widens it
	 * by width / 2.
	 */
	private List<RoadSegment> segments = Collections.emptyList();
	private double width = 10;

	public AbstractSideFigure(AbstractSideRoadMarkup element) {
		super(element);
		model = element;
	}

	public List<RoadSegment> getSegments() {
		return clipSegments(editable.getShiftedSegments(), editable);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(offset);
		graphics.setAntialias(SWT.ON);
		double lineWidth = 1;
		if (model.getParent() instanceof OMRoad) {
			lineWidth = Utilities.getDelimiterLineWidth((OMRoad)model.getParent());
		}
		graphics.setLineWidthFloat((float) lineWidth);
		graphics.setLineJoin(SWT.JOIN_ROUND);
		// don't draw if the color is invisible
		if (color.isVisible()) {
			graphics.setForegroundColor(ColorConstants.white);
			color.setBackground(graphics);
			graphics.fillPath(path);
			graphics.drawPath(path);
		}
	}

	@Override
	public void update() {
		if (path != null && !path.isDisposed())
			path.dispose();
		path = new Path(null);
		if (model.getParent() instanceof OMRoad) {
			OMRoad road = (OMRoad) model.getParent();
			offset.setPreciseLocation(road.getX(), road.getY());
			// recreate shifted segments
			editable.createSegments();
			width = editable.getWidth();
			// Half the width, signed by getRightDirectionSign, is added to the editable's shift: a
			// shift of 6 and a width of 4 on the positive side move the road segments by 8.
			double shift = editable.getShift(road) + editable.getRightDirectionSign() * width / 2;
			segments = RoadSegmentShifter.shiftSegments(((ISegmentModel) road).getSegments(), shift);
			segments = clipSegments(segments, editable);
		} else {
			offset.setPreciseLocation(model.getX(), model.getY());
		}
		// Passing this figure lets a diagonal lot record its outline vertices for containsPoint.
		addSideRoadToPath(path, editable, 1, this);
		Utilities.findBoundsOfPath(bounds, path);
		// findBoundsOfPath yields road-local bounds; translating them by offset makes them
		// absolute.
		bounds.translate(offset);
		bounds.expand(5, 5);

		Integer colorCode = RoadUtilities.getRoadBackgroundColor(model.getParent());
		MaterialEnum material = RoadUtilities.getRoadBackgroundMaterial(model.getParent());
		color.createColor(this, colorCode, material);
	}

	/**
	 * Clips the segments to the part of the road occupied by the element.
	 */
	private static List<RoadSegment> clipSegments(List<RoadSegment> segments,
			AbstractEditableSideRoadElement<?> editable) {
		double logicalOffset = editable.getShiftedOffset();
		// if side = forward: start = logical
		// if side = back: end = logical, start = logical - length
		double start = ((AbstractSideRoadMarkup) editable.getModel()).isOnForwardSide() ? logicalOffset : logicalOffset - editable.getLength();
		double roadLength = RoadSegmentUtilities.getLength(segments);

		final double length = editable.getLength();
		// end is computed from the clamped start, so an element that overhangs the road start
		// keeps its full length from 0: on a road 100 long, a back-side element at offset 10 with
		// length 20 starts at -10 and becomes 0..20.
		final double end = Math.min(roadLength, Math.max(0, start) + length);
		start = Math.max(0, start);

		// start stays at least 3 before the road end and the length at least 1: a forward offset
		// of 90 with length 20 gives 90..100, while offset 99 gives start 97 and length 3.
		start = Math.min(start, roadLength - 3);
		double newLength = Math.max(1, end - start);
		return RoadSegmentShifter.subSegments(segments, start, newLength);
	}

	/**
	 * Optimization using segments instead of paths.
	 */
	private List<GPrecisionPoint> points = null;
	/**
	 * Keeps the start point of each outline segment as a polyline for containsPoint; null selects
	 * the strip test instead.
	 */
	private void updatePoints(List<RoadSegment> segments) {
		points = segments == null ? null : segments.stream().map(s -> s.getStartPoint()).collect(Collectors.toList());
	}

	// all coordinates are measured in global coordinate system, but offset will be applied to children later anyway
	private static void addParkingLotToPath(Path path, EditableParkingLot lot, double zoom, List<RoadSegment> shiftedSegments, AbstractSideFigure figure) {
		// Outlines diagonal parking as one closed loop: the road edge one way, then a saw-tooth
		// back through two far corners per space. V-shaped separators are added afterwards. A
		// width of 5, a single length of 4 and cos 1 give an offset of 7.
		double length = lot.getSingleLength();
		double sin = Math.sin(lot.getDiagonalAngle());
		double cos = Math.cos(lot.getDiagonalAngle());
		// hack: set offset of 1/2 length for tilt = 90 (instead of standard 0)
		double offset = lot.getWidth() + 0.5 * length * cos;
		double deltaOnRoad = 0.5 * lot.getParkingSpaceWidth();
		int spaceCount = lot.getModel().getParkingSpaceCount();
		OMRoad parentRoad = lot.getModel().getParent() instanceof OMRoad ? (OMRoad) lot.getModel().getParent() : null;
		boolean forward = parentRoad == null || RoadUtilities.isRightDirection(parentRoad);
		boolean bidirectional = parentRoad == null || parentRoad.isBidirectional();
		boolean side = lot.getModel().isOnForwardSide();
		List<RoadSegment> loopSegments;
		// One list is reversed so that the loop ends at distance 0 of shiftedSegments, where the
		// saw-tooth walked along shiftedSegments starts, and the saw-tooth ends where the loop
		// began.
		if (side == forward) {
			loopSegments = RoadSegmentShifter.reverseSegments(shiftedSegments);
		} else {
			loopSegments = shiftedSegments;
			shiftedSegments = RoadSegmentShifter.reverseSegments(shiftedSegments);
		}
		// reverse angle depending on parking lot side
		if ((side || bidirectional) ^ forward) {
			// Negating cos turns the rotation below into a rotation by pi minus the angle, which
			// mirrors the tilt.
			cos = -cos;
		}

		GPrecisionPoint lastPoint = new GPrecisionPoint();
		RoadSegmentUtilities.getPointAt(shiftedSegments, lastPoint, 0);
		GPrecisionPoint[] spacePoints = new GPrecisionPoint[spaceCount * 2];
		// Space i is centred at (i + 0.5) space lengths, so a length of 4 gives centres at 2, 6
		// and 10.
		double distance = length * 0.5;
		int pointIndex = 0;
		for (int i = 0; i < spaceCount; ++i) {
			GPrecisionPoint roadPoint = new GPrecisionPoint();
			RoadSegmentUtilities.getPointAt(shiftedSegments, roadPoint, distance);
			// store direction before shifting distance
			GVector direction = RoadSegmentUtilities.getDirectionAt(shiftedSegments, distance);
			distance += length;
			double directionX = direction.x * cos - direction.y * sin;
			double directionY = direction.x * sin + direction.y * cos;
			GPrecisionPoint rectPoint = PointDistanceUtilities.moveAlong(roadPoint.getPreciseCopy(),
					new GVector(directionX, directionY), offset);
			double dx = directionX * deltaOnRoad;
			double dy = directionY * deltaOnRoad;
			// now two more corners with offset on road
			GPrecisionPoint point1 = new GPrecisionPoint(rectPoint.preciseX() - dy, rectPoint.preciseY() + dx);
			GPrecisionPoint point2 = new GPrecisionPoint(rectPoint.preciseX() + dy, rectPoint.preciseY() - dx);
			// draw path
			loopSegments.add(new StraightRoadSegment(lastPoint, point1));
			loopSegments.add(new StraightRoadSegment(point1, point2));
			lastPoint = point2;
			spacePoints[pointIndex++] = point1;
			spacePoints[pointIndex++] = point2;
		}
		// draw last point anyway, no need to check for isEmpty()
		GPrecisionPoint end = new GPrecisionPoint();
		// Ends the saw-tooth at the far end of the road edge; with zero spaces the loop is just
		// the edge and one straight line back.
		RoadSegmentUtilities.getPointAt(shiftedSegments, end, RoadSegmentUtilities.getLength(shiftedSegments));
		loopSegments.add(new StraightRoadSegment(lastPoint, end));

        if (figure != null) {
            figure.updatePoints(loopSegments);
        }
		DrawUtilities.addSegmentsToPath(path, loopSegments, zoom);
		path.close();

		// line from car to car
		distance = 0;
		// Starting at index 1 pairs point2 of space i-1 with point1 of space i, so each separator
		// runs from one corner to the road point at i lengths and out to the next space's corner.
		pointIndex = 1;
		for (int i = 1; i < spaceCount; ++i) {
			distance += length;
			GPrecisionPoint roadPoint = new GPrecisionPoint();
			RoadSegmentUtilities.getPointAt(shiftedSegments, roadPoint, distance);
			PrecisionPoint point = EclipseGeometry.fromPoint(roadPoint);
			PrecisionPoint point1 = EclipseGeometry.fromPoint(spacePoints[pointIndex++]);
			PrecisionPoint point2 = EclipseGeometry.fromPoint(spacePoints[pointIndex++]);
			// Zoom is applied by hand here because pathMoveTo and pathLineTo, unlike
			// addSegmentsToPath, take no zoom argument.
			point1.performScale(zoom);
			point.performScale(zoom);
			point2.performScale(zoom);
			DrawUtilities.pathMoveTo(path, point1);
			DrawUtilities.pathLineTo(path, point);
			DrawUtilities.pathLineTo(path, point2);
		}

	}

	/**
	 * Builds the outline at any zoom without a figure, so no hit-test points are recorded.
	 */
	public static void addToPath(Path path, AbstractEditableSideRoadElement<?> editable, double zoom) {
		addSideRoadToPath(path, editable, zoom, null);
	}

	private static void addSideRoadToPath(Path path, AbstractEditableSideRoadElement<?> editable, double zoom, AbstractSideFigure colorFigure) {
		AbstractSideRoadMarkup sideRoad = (AbstractSideRoadMarkup) editable.getModel();
		// On a road the outline follows the clipped road edge; otherwise it is a length-by-width
		// rectangle at the origin, placed by update's offset.
		if (sideRoad.getParent() instanceof OMRoad) {
			// draw on side of road
			final double width = editable.getRightDirectionSign() * editable.getWidth();
			// all calculations are done in logical coordinates, no zoom here
			List<RoadSegment> shiftedSegments = clipSegments(editable.getShiftedSegments(), editable);
			// Diagonal lots use the saw-tooth outline; other lots clear points so that
			// containsPoint falls back to the strip test.
			if (sideRoad instanceof ParkingLot) {
				ParkingLot lot = (ParkingLot) sideRoad;
				if (lot.getType() == ParkingTypeEnum.DIAGONAL) {
					addParkingLotToPath(path, (EditableParkingLot) editable, zoom, shiftedSegments, colorFigure);
					return;
				}
				if (colorFigure != null)
					colorFigure.updatePoints(null);
			}
			// Outer edge: the clipped inner edge moved by the signed width.
			List<RoadSegment> left = RoadSegmentShifter.shiftSegments(shiftedSegments, width);
			// shorten bus stop for realistic look
			if (sideRoad instanceof BusStop) {
				// 1/tan(55°) is about 0.70, and cutting min(width, length/2) times that from each
				// end slopes the ends. A width of 3 on an edge 20 long cuts 2.1 from each end,
				// leaving 15.8; the cap keeps the remainder positive.
				double shortenLength = 1.0 / Math.tan(Math.toRadians(55));
				double length = RoadSegmentUtilities.getLength(left);
				// apply cutOffRatio after shifting
				double cutOffRatio = Math.min(editable.getWidth(), length/2) * shortenLength;
				left = RoadSegmentShifter.subSegments(left, cutOffRatio, length - 2 * cutOffRatio);
			}
			List<RoadSegment> right = RoadSegmentShifter.reverseSegments(left);
			double length = RoadSegmentUtilities.getLength(shiftedSegments);
			double leftLength = RoadSegmentUtilities.getLength(left);
			GPrecisionPoint begin = new GPrecisionPoint();
			GPrecisionPoint leftBegin = new GPrecisionPoint();
			GPrecisionPoint end = new GPrecisionPoint();
			GPrecisionPoint leftEnd = new GPrecisionPoint();
			RoadSegmentUtilities.getPointAt(shiftedSegments, begin, 0);
			RoadSegmentUtilities.getPointAt(shiftedSegments, end, length);
			RoadSegmentUtilities.getPointAt(left, leftBegin, 0);
			RoadSegmentUtilities.getPointAt(left, leftEnd, leftLength);

			// The outline runs along the inner edge, across at the end, back along the reversed
			// outer edge and across at the start; length was measured before these segments were
			// added.
			shiftedSegments.add(new StraightRoadSegment(end, leftEnd));
			shiftedSegments.addAll(right);
			shiftedSegments.add(new StraightRoadSegment(leftBegin, begin));

			DrawUtilities.addSegmentsToPath(path, shiftedSegments, zoom);
			path.close();

			// instead of counting right points of each edge, places knots in intervals
			if (sideRoad instanceof ParkingLot) {
				// draw borders between parking spaces
				GPrecisionPoint point = new GPrecisionPoint();
				// Parallel spaces are split every space length, and other lots every side-road
				// width of the origin.
				double knotLength = (((ParkingLot) sideRoad).getType() == ParkingTypeEnum.PARALLEL) ?
						RoadUtilities.getParkingSpaceLength((ParkingLot) editable.getOrigin(), (ParkingLot) sideRoad) :
						RoadUtilities.getSideRoadWidth((OMAbstractMarkup) editable.getOrigin());
				double sum = 0;
				for (int i = 1; i < ((ParkingLot) sideRoad).getParkingSpaceCount(); ++i) {
					// length covers the inner edge alone: 4 spaces with a knot length of 5 and a
					// length of 12 give lines at 5 and 10, and 15 is skipped.
					sum += knotLength;
					// don't draw knots beyond the end of the segments
					if (sum >= length)
						continue;
					RoadSegmentUtilities.getPointAt(shiftedSegments, point, sum);
					GVector direction = RoadSegmentUtilities.getNormalAt(shiftedSegments, sum);
					PrecisionPoint point1 = EclipseGeometry.fromPoint(point);
					PrecisionPoint point2 = EclipseGeometry.fromPoint(PointDistanceUtilities.moveAlong(point, direction, width));
					point1.performScale(zoom);
					point2.performScale(zoom);
					DrawUtilities.pathMoveTo(path, point1);
					DrawUtilities.pathLineTo(path, point2);
				}
			}
		} else {
			// not placed on a road
			path.addRectangle(0, 0, (float) editable.getLength(), (float) editable.getWidth());
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		Utilities.dispose(path);
		color.dispose();
	}

	/**
	 * Optimization:
	 * Here we check point for containment in segments instead of Path
	 */
	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		// The query point is made relative to offset, as segments and points are.
		double x1 = x - offset.preciseX();
		double y1 = y - offset.preciseY();
		return points == null ?
				// no parking lot, use any segments
				RoadSegmentUtilities.segmentsContainPoint(segments, x1, y1, tolerance + width / 2) :
				RoadSegmentUtilities.polylineContainsPoint(points, x1, y1, tolerance);
	}
}
