/*
 * Models a bus stop beside a road, with a length kept in a value that defaults to, and is checked
 * against, an 8 meter minimum when the stop is initialized. postInitialize builds all geometry
 * from the road's axis segments, shifted sideways by lane-based offsets and cut to the stop's span
 * along the road. That geometry is the inner and outer edges, a closed area outline and the
 * marking line. collectAttributes writes these as SVG and 3D paths, and getCenter takes the
 * midpoint of the marking. postInitialize must run before collectAttributes or getCenter, since
 * the segment lists stay null until then.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusStop extends AbstractRoadSidePart implements HasCenterPoint {
	private static final long serialVersionUID = -8064550826783339219L;

	/**
	 * The same 8 meter value sets the default length and the lower bound that validate checks.
	 */
	private final double minimumLength = 8.0;
	private final LengthValue lengthValue = new LengthValue(minimumLength, LengthUnits.METER);

	/**
	 * These four lists are only assigned in postInitialize.
	 */
	private List<MarkupSegment> innerEdgeSegments;
	private List<MarkupSegment> outerEdgeSegments;
	private List<MarkupSegment> areaSegments;
	private List<MarkupSegment> markingSegments;

	/**
	 * While this is unset, nCars reports 0 and getCars an empty list.
	 */
	private transient RoadBasicDataSource dataSource;

	/**
	 * Filled by the first getCenter call and then reused, since the marking geometry is built only
	 * once.
	 */
	private Position cachedCenter = null;

	private void validate() {
		// The length is read in meters whatever units it was set in, so the check matches the
		// meter-based minimum.
		double length = lengthValue.getValue(this, LengthUnits.METER);
		if (length < minimumLength) {
			formatError("Error while creating road bus stop: length cannot be less then %s meters.", minimumLength);
		}
	}

	public BusStop() {
	}

	@Deprecated
	public BusStop(Road road, ShapeDrawMode drawMode, boolean visible, boolean forwardSide, double offset,
			double length) {
		super(road, drawMode, visible, forwardSide, offset);
		lengthValue.setInitial(length);
	}

	@MireMexInternalAPI
	public void setDataSource(RoadBasicDataSource dataSource) {
		if (dataSource == null) {
			formatError(ErrorMessages.NULL_ARGUMENT, "dataSource");
		}
		// Passing the instance already held again is a no-op; passing a different one after a
		// source is set goes to the already-set error.
		if (dataSource == this.dataSource)
			return;
		if (this.dataSource != null) {
			formatError(ErrorMessages.DATA_SOURCE_ALREADY_SET, dataSource);
		}
		this.dataSource = dataSource;
	}

	public int nCars() {
		return (dataSource == null) ? 0 : dataSource.nCars();
	}

	public List<Agent> getCars() {
		return (dataSource == null) ? Collections.emptyList() : dataSource.getCars();
	}

	@Override
	void doInitialize() {
		super.doInitialize();
		validate();
	}

	@MireMexInternalAPI
	@Override
	public void postInitialize() {
		super.postInitialize();

		// The sign is +1 for right-hand driving and -1 otherwise, then flipped for the backward
		// side; for example, left-hand driving on the backward side gives -1 * -1 = +1.
		double directionSign = (roadNetwork.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND) ? 1.0
				: -1.0;
		double sideSign = onForwardSide ? 1 : -1;
		int nLanes = onForwardSide ? road.getForwardLanesCount() : road.getBackwardLanesCount();

		// wall
		directionSign *= sideSign;
		double laneWidth = roadNetwork.getLaneWidth();
		double signedLaneWidth = directionSign * laneWidth;
		// With lane width 3.5, two lanes and sign +1, the wall offset is 3.5 * 2.5 = 8.75 and the
		// stop offset is 3.5 * 1.5 = 5.25.
		double wallOffset = signedLaneWidth * (nLanes + 0.5);
		double stopOffset = signedLaneWidth * (nLanes - 0.5);

		double busStopOffset = getOffset();
		double length = getLength();
		// On the forward side the stop runs forward from its offset, and on the backward side it
		// ends at the offset; with offset 100 and length 30, the backward span is 70 to 100.
		double segStart = onForwardSide ? busStopOffset : busStopOffset - length;
		double segEnd = segStart + length;

		// inner edge
		innerEdgeSegments = MarkupGeometry.offsetSegments(road.getAxisMarkupSegments(), stopOffset);
		innerEdgeSegments = MarkupGeometry.sliceSegments(innerEdgeSegments, segStart, segEnd);
		// outer edge
		outerEdgeSegments = MarkupGeometry.offsetSegments(road.getAxisMarkupSegments(), wallOffset);
		outerEdgeSegments = MarkupGeometry.sliceSegments(outerEdgeSegments, segStart, segEnd);

		// area segments
		double wallsOffset = directionSign * (laneWidth * nLanes + MarkupGeometry.roadBandWidth(road) / 2.0);
		double stopsOffset = wallsOffset + directionSign * laneWidth;
		List<MarkupSegment> wallSegments = MarkupGeometry.offsetSegments(road.getAxisMarkupSegments(), wallsOffset);
		List<MarkupSegment> stopSegments = MarkupGeometry.offsetSegments(road.getAxisMarkupSegments(), stopsOffset);

		// curve
		CircularCurveImpl axisSegmentsCurve = new CircularCurveImpl(road.getAxisMarkupSegments());
		// The stop's start is located on the axis curve and then projected onto the shifted wall
		// curve, because offsets along a shifted curve differ from axis offsets on bends.
		Point stopStartPoint = axisSegmentsCurve.getPointAtOffset(MarkupGeometry.offsetOnCurve(axisSegmentsCurve, busStopOffset), null);
		double stopStart = MarkupGeometry.projectOffset(wallSegments, stopStartPoint);
		if (!onForwardSide) {
			stopStart -= length;
		}
		double stopEnd = stopStart + length;

		List<MarkupSegment> wallSegRange = MarkupGeometry.sliceSegments(wallSegments, stopStart, stopEnd);

		Position startPoint = wallSegRange.get(0).getStart(null);
		Position endPoint = wallSegRange.get(wallSegRange.size() - 1).getEnd(null);

		// cot(55°) is about 0.70, so with lane width 3.5 and length 20 the stop side is trimmed by
		// 0.70 * 3.5 = 2.45 at each end. Capping by length / 2 keeps the trim on short stops below
		// half the length.
		double cornerV = 1.0 / Math.tan(Math.toRadians(55.0));
		double cornerOffset = cornerV * Math.min(laneWidth, length / 2.0);

		List<MarkupSegment> stopSegRange = MarkupGeometry.sliceSegments(stopSegments,
				MarkupGeometry.projectOffset(stopSegments, startPoint) + cornerOffset,
				MarkupGeometry.projectOffset(stopSegments, endPoint) - cornerOffset);
		stopSegRange = MarkupGeometry.simplify(stopSegRange);

		Position endStartPoint = stopSegRange.get(0).getStart(null);
		Position endEndPoint = stopSegRange.get(stopSegRange.size() - 1).getEnd(null);
		MarkupSegmentLine startClosingLine = MarkupGeometry.lineBetween(endEndPoint, startPoint);
		MarkupSegmentLine endClosingLine = MarkupGeometry.lineBetween(endPoint, endStartPoint);
		// The outline is built as the wall range, a line from the wall end to the stop range
		// start, the stop range, and a line from the stop range end back to the wall start.
		areaSegments = new ArrayList<>();
		areaSegments.addAll(wallSegRange);
		MarkupGeometry.addClosingLine(areaSegments, endClosingLine);
		areaSegments.addAll(stopSegRange);
		MarkupGeometry.addClosingLine(areaSegments, startClosingLine);

		// marking segments
		markingSegments = new ArrayList<>();
		markingSegments.addAll(wallSegRange);

	}

	@Override
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getLength() {
		return lengthValue.getValue(this);
	}

	public double getLength(LengthUnits units) {
		return lengthValue.getValue(this, units);
	}

	@Deprecated
	public void setLength(double length) {
		// Length may only change before initialization, because validate and postInitialize read
		// it then.
		ensureNotInitialized();
		lengthValue.setValue(length);
	}

	public void setLength(double length, LengthUnits units) {
		ensureNotInitialized();
		lengthValue.setValue(length, units);
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupBusStop";
	}

	@Override
	protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
		super.collectAttributes(attrNames, attrValues);

		if (hasFlag(PresentationUtils.GEOMETRY)) {
			PresentationUtils.addAttribute(attrNames, attrValues, "fill", MarkupGeometry.fillColor(roadNetwork));
			PresentationUtils.addAttribute(attrNames, attrValues, "area", MarkupGeometry.areaPath(areaSegments));
			PresentationUtils.addAttribute(attrNames, attrValues, "stroke", MarkupGeometry.strokeColor(roadNetwork));
			PresentationUtils.addAttribute(attrNames, attrValues, "stroke-width", MarkupGeometry.strokeWidth(roadNetwork));
			PresentationUtils.addAttribute(attrNames, attrValues, "marking", MarkupGeometry.markingPath(markingSegments, false));

			PresentationUtils.addAttribute(attrNames, attrValues, "3d-area", MarkupGeometry.extrudedPath(areaSegments));
			PresentationUtils.addAttribute(attrNames, attrValues, "3d-marking",
					MarkupGeometry.extrudedPath(markingSegments));
		}
	}

	@MireMexInternalAPI
	@Override
	public final Position getCenter(Position p) {
		// The center is half the marking curve's length along it, so a 40-unit marking gives
		// offset 20. p is written into and must be non-null.
		if (cachedCenter == null) {
			CircularCurveImpl markingCurve = new CircularCurveImpl(markingSegments);
			markingCurve.initialize();
			cachedCenter = markingCurve.getPositionAtOffset(markingCurve.length() / 2, cachedCenter);
		}
		p.setLocation(cachedCenter);
		return p;
	}
}
