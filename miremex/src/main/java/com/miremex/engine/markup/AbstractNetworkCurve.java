/*
 * Adds geometric queries over a curve's segment list: a proximity test, the nearest point, the
 * nearest hit along a ray, and a closed-path check, each calling ensureInitialized first.
 * addSegment2 appends segments and chains each new one to the previous segment's end. The first
 * segment instead starts at coordinates held in cumulativeLengths, and the array is then cleared.
 * Ray hits are turned into offsets along the whole path using cumulativeLengths as running segment
 * lengths.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

@MireMexInternalAPI
public abstract class AbstractNetworkCurve<T extends AbstractMarkupSegment> extends AbstractCurve<T> {

	private static final long serialVersionUID = 6231419285507362446L;

	/**
	 * Checks if the squared distance between this path and a given point is at most {@code delta}.
	 */
	public boolean containsSq(final double x, final double y, final double delta) {
		ensureInitialized();
		// delta is compared with a squared distance, so pass the square of the tolerance: a
		// tolerance of 3 means delta 9. The loop stops at the first segment within reach, and an
		// empty path gives false.
		for (final IMarkupSegment segment : segments) if (segment.getDistanceSq(x, y) <= delta) return true;
		return false;
	}

	public double getNearestPointOnRay(double sourceX, double sourceY, double rayX, double rayY, Point nearestPoint) {
		ensureInitialized();
		double nearestDistance = Double.POSITIVE_INFINITY;
		Point tmpPoint = new Point();
		int nearestSegmentIndex = -1;
		for (int i = 0; i < this.segments.size(); i++) {
			final AbstractMarkupSegment segment = this.segments.get(i);
			final double distance = segment.getNearestPointOnRay2D(sourceX, sourceY, rayX, rayY, tmpPoint);
			// Only strictly positive distances count, so a zero or negative result from a segment
			// is ignored. nearestPoint is overwritten on each closer hit, so it ends holding the
			// closest one.
			if (distance > 0 && distance < nearestDistance) {
				nearestDistance = distance;
				nearestSegmentIndex = i;
				nearestPoint.setLocation(tmpPoint);
			}
		}
		if (nearestSegmentIndex < 0) return -1;
		// The path offset is the length of all segments before the hit one plus the hit's offset
		// inside its segment: a hit 4 units into segment 2 with cumulativeLengths[1] = 50 gives
		// 54, and a hit in segment 0 adds nothing before it.
		return ((nearestSegmentIndex > 0) ? this.cumulativeLengths[nearestSegmentIndex - 1] : 0.0) +
			this.segments.get(nearestSegmentIndex).getOffsetOfPoint(nearestPoint.x, nearestPoint.y);
	}

	T getFirstSegment() {
		return segments.get(0);
	}

	T getLastSegment() {
		return segments.get(segments.size() - 1);
	}

	/**
	 * Deems this path closed, if its last point is the same as its first one
	 */
	public boolean isClosed() {
		// Compares the last segment's end with the first segment's start using Point.equals; an
		// empty path is never closed.
		if (!segments.isEmpty() && getLastSegment().getEnd(null).equals(getFirstSegment().getStart(null))) return true;
		return false;
	}

	public abstract void lineTo(Point to);

	protected void addSegment2(T segment) {
		if (segments.isEmpty()) {
			if (cumulativeLengths == null) formatError("Please call %s before calling this function.", "startPath()");
			// With no segments yet, the start is read from the three values left in
			// cumulativeLengths, so they must be filled beforehand; a null array is reported
			// through formatError.
			segment.setStart(new Point(cumulativeLengths[0], cumulativeLengths[1], cumulativeLengths[2]));
		} else {
			segment.setStartNextTo(segments.get(segments.size() - 1));
		}
		// Cleared after every addition, so stale values do not survive a change to the segment
		// list.
		cumulativeLengths = null;
	}

	public abstract void startDrawing(Point from);

	/**
	 * Returns minimal distance.
	 */
	public double getNearestPoint(Point sourcePoint, Point nearestPoint) {
		ensureInitialized();
		double minimum = Double.POSITIVE_INFINITY;
		Point tmp = new Point();
		for (IMarkupSegment s: segments) {
			final double dist = s.getNearestPoint(sourcePoint, tmp);
			// Strict less-than keeps the first of equally near segments. An empty path returns
			// positive infinity and leaves nearestPoint untouched, and a null nearestPoint is
			// allowed.
			if (dist < minimum) {
				minimum = dist;
				if (nearestPoint != null) nearestPoint.setLocation(tmp);
			}
		}
		return minimum;
	}
}
