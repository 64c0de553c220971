/*
 * Treats two arcs as one segment: it starts where the first arc starts, ends where the second
 * ends, has their summed length, and projects a point onto whichever arc lies nearer.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

/**
 * A curved segment made of two arcs that meet with a common tangent.
 */
public class RoadBiArcSegment extends ArcRoadSegment implements BiArcSegment {

	private final RoadArcSegment firstArc;
	private final RoadArcSegment secondArc;

	public RoadBiArcSegment(RoadArcSegment firstArc, RoadArcSegment secondArc) {
		this.firstArc = firstArc;
		this.secondArc = secondArc;
	}

	public RoadArcSegment getFirstArc() {
		return firstArc;
	}

	public RoadArcSegment getSecondArc() {
		return secondArc;
	}

	@Override
	public SegmentArc getStartArc() {
		return new SegmentArc(firstArc);
	}

	@Override
	public SegmentArc getEndArc() {
		return new SegmentArc(secondArc);
	}

	@Override
	public GPrecisionPoint getStartPoint() {
		return firstArc.getStartPoint();
	}

	@Override
	public GPrecisionPoint getEndPoint() {
		return secondArc.getEndPoint();
	}

	@Override
	public double getLength() {
		return firstArc.getLength() + secondArc.getLength();
	}

	@Override
	public double projectPoint(GPrecisionPoint result, GPrecisionPoint point) {
		// Each arc projects the point, the first into result and the second into a spare point, so
		// both candidates exist before comparing.
		GPrecisionPoint onSecond = new GPrecisionPoint();
		double alongFirst = firstArc.projectPoint(result, point);
		double alongSecond = secondArc.projectPoint(onSecond, point);
		// A tie keeps the first arc. The second arc's offset counts after the whole first arc:
		// first arc 10 long, 4 along the second gives 14.
		if (onSecond.getDistance(point) < result.getDistance(point)) {
			result.setPreciseLocation(onSecond.preciseX(), onSecond.preciseY());
			return firstArc.getLength() + alongSecond;
		}
		return alongFirst;
	}
}
