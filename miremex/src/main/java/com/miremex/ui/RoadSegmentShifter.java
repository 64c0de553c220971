package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds new segments from the segments of a centre line: the line shifted sideways (the sides of
 * a road, the edges of a conveyor or a station), reversed, or cut to a part between two offsets.
 * Segments are taken as the straight lines between their start and end points; the results are
 * new lists of {@link StraightRoadSegment}s that the callers may extend. A positive distance
 * shifts to the side of the normal, the direction turned by 90 degrees as in
 * {@link RoadSegmentUtilities}.
 */
public class RoadSegmentShifter {

	private static final double EPSILON = 1e-9;

	private RoadSegmentShifter() {
	}

	/**
	 * @return the segments moved sideways by the distance; where two shifted segments meet at an
	 *         angle they are extended or cut to the point where their lines cross
	 */
	public static List<RoadSegment> offsetSegments(List<? extends RoadSegment> segments, double distance) {
		List<double[]> lines = new ArrayList<>();
		for (RoadSegment segment : segments) {
			GPrecisionPoint s = segment.getStartPoint(), e = segment.getEndPoint();
			double dx = e.preciseX() - s.preciseX(), dy = e.preciseY() - s.preciseY();
			double length = Math.hypot(dx, dy);
			if (length < EPSILON) {
				continue;
			}
			double nx = -dy / length * distance, ny = dx / length * distance;
			lines.add(new double[] { s.preciseX() + nx, s.preciseY() + ny, e.preciseX() + nx, e.preciseY() + ny });
		}
		for (int i = 1; i < lines.size(); i++) {
			double[] a = lines.get(i - 1), b = lines.get(i);
			double[] crossing = crossing(a, b);
			if (crossing == null) {
				// Parallel lines (a straight continuation) keep their own ends.
				continue;
			}
			a[2] = crossing[0];
			a[3] = crossing[1];
			b[0] = crossing[0];
			b[1] = crossing[1];
		}
		List<RoadSegment> result = new ArrayList<>();
		for (double[] line : lines) {
			result.add(new StraightRoadSegment(new GPrecisionPoint(line[0], line[1]), new GPrecisionPoint(line[2], line[3])));
		}
		return result;
	}

	public static List<RoadSegment> shift(List<? extends RoadSegment> segments, double distance) {
		return offsetSegments(segments, distance);
	}

	public static List<RoadSegment> shiftSegments(List<? extends RoadSegment> segments, double distance) {
		return offsetSegments(segments, distance);
	}

	/**
	 * @return the part of the segments from the offset on, of the length
	 */
	public static List<RoadSegment> shift(List<? extends RoadSegment> segments, double offset, double length) {
		return getPart(segments, offset, length);
	}

	/**
	 * @return the segments in reverse order, each running from its end to its start
	 */
	public static List<RoadSegment> reverseSegments(List<? extends RoadSegment> segments) {
		List<RoadSegment> result = new ArrayList<>();
		for (int i = segments.size() - 1; i >= 0; i--) {
			RoadSegment segment = segments.get(i);
			result.add(new StraightRoadSegment(segment.getEndPoint(), segment.getStartPoint()));
		}
		return result;
	}

	public static List<RoadSegment> reverse(List<? extends RoadSegment> segments) {
		return reverseSegments(segments);
	}

	/**
	 * @return the part of the segments between the offset and the offset plus the length (within
	 *         the segments), empty when that part has no length
	 */
	public static List<RoadSegment> getPart(List<? extends RoadSegment> segments, double offset, double length) {
		List<RoadSegment> result = new ArrayList<>();
		double from = Math.max(0, offset);
		double to = offset + length;
		double start = 0;
		for (RoadSegment segment : segments) {
			double segmentLength = segment.getLength();
			double end = start + segmentLength;
			double a = Math.max(from, start), b = Math.min(to, end);
			if (b - a > EPSILON) {
				result.add(new StraightRoadSegment(pointAt(segment, (a - start) / segmentLength), pointAt(segment, (b - start) / segmentLength)));
			}
			start = end;
		}
		return result;
	}

	public static List<RoadSegment> sliceSegments(List<? extends RoadSegment> segments, double offset, double length) {
		return getPart(segments, offset, length);
	}

	public static List<RoadSegment> subSegments(List<? extends RoadSegment> segments, double offset, double length) {
		return getPart(segments, offset, length);
	}

	private static GPrecisionPoint pointAt(RoadSegment segment, double t) {
		GPrecisionPoint s = segment.getStartPoint(), e = segment.getEndPoint();
		return new GPrecisionPoint(s.preciseX() + t * (e.preciseX() - s.preciseX()), s.preciseY() + t * (e.preciseY() - s.preciseY()));
	}

	/**
	 * @return where the lines through the two segments (x0, y0, x1, y1) cross, or {@code null} for
	 *         parallel lines
	 */
	private static double[] crossing(double[] a, double[] b) {
		double rx = a[2] - a[0], ry = a[3] - a[1];
		double sx = b[2] - b[0], sy = b[3] - b[1];
		double denominator = rx * sy - ry * sx;
		if (Math.abs(denominator) < EPSILON * Math.hypot(rx, ry) * Math.hypot(sx, sy)) {
			return null;
		}
		double t = ((b[0] - a[0]) * sy - (b[1] - a[1]) * sx) / denominator;
		return new double[] { a[0] + t * rx, a[1] + t * ry };
	}
}
