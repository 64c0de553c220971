package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;

/**
 * {@link ShortestPathData ShortestPathData} for GIS markup, describing
 * the shortest path between two points.
 */
public class GISShortestPathData extends ShortestPathData<GISNode, GISRoute> {

	private static final long serialVersionUID = 8378687979650698513L;

	// SYNTHETIC SEGMENTS, not appearing in shape
	// target is always at end, source is always at the beginning
	GISMarkupSegmentLine sourceSegment, targetSegment;

	@Override
	public void setFromTargetDirection(Point p) {
		// The target segment runs from p to the target, so the target is always its end.
		targetSegment = new GISMarkupSegmentLine(p.x, p.y, target.x, target.y);
	}

	@Override
	public void setToSourceDirection(Point p) {
		// The source segment runs from the source to p, so the source is always its start.
		sourceSegment = new GISMarkupSegmentLine(source.x, source.y, p.x, p.y);
	}

	@Override
	public Position getToSourcePosition(double offset, Position destination) {
		if (destination == null)
			destination = new Position();

		// The offset is counted back from the segment's end: a distance of 50 and offset 10 locate
		// 40 along it.
		sourceSegment.locateAtOffset(sourceSegmentDistance - offset, destination);
		return destination;
	}

	@Override
	public Position getFromTargetPosition(double offset, Position result) {
		if (result == null)
			result = new Position();

		// Also counted back from the end: a distance of 50 and offset 10 locate 40 along the
		// target segment.
		targetSegment.locateAtOffset(targetSegmentDistance - offset, result);
		return result;
	}

	@Override
	public void resetFromTargetDirection() {
		// Clears the segment; the position getters need a direction set again before use.
		targetSegment = null;
	}

	@Override
	public void resetToSourceDirection() {
		sourceSegment = null;
	}
}
