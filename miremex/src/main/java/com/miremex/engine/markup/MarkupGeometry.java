package com.miremex.engine.markup;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.SVGUtils;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Geometry of the road and conveyor markup built from segments: parallel (offset) lines, slices,
 * reversal, dashes, the lines and curves that join them, their SVG paths, and the paints and
 * line widths the road network gives them.
 * <p>
 * A positive offset lies to the right of the direction of travel as the space shows it (y axis
 * down): the normal of a direction at angle a is (-sin a, cos a).
 * <p>
 * An arc segment takes its coordinates x, y, z first and its angles as the factory of segments
 * gives them: a quarter turn more than the direction it leaves its start in, a quarter turn less
 * than the direction it reaches its end in ({@link #arc}).
 */
final class MarkupGeometry {

	/** Width of the painted road lines (lane delimiters, stop lines), meters */
	private static final double LINE_WIDTH_METERS = 0.15;

	private static final double ANGLE_EPSILON = 1e-9;

	private MarkupGeometry() {
	}

	// ---------------------------------------------------------------- tolerances

	static boolean isNearZero(double value) {
		return Math.abs(value) < ANGLE_EPSILON;
	}

	static boolean withinTolerance(double distance) {
		return Math.abs(distance) < AbstractMarkup.LENGTH_EPSILON;
	}

	// ---------------------------------------------------------------- single segments

	static MarkupSegmentLine lineSegment(Point start, Point end) {
		return new MarkupSegmentLine(start.x, start.y, start.z, end.x, end.y, end.z);
	}

	static MarkupSegmentLine createLine(Point start, Point end) {
		return lineSegment(start, end);
	}

	static MarkupSegmentLine lineBetween(Point start, Point end) {
		return lineSegment(start, end);
	}

	static MarkupSegmentLine connectLine(Point start, Point end) {
		return lineSegment(start, end);
	}

	/**
	 * The line from the start of one segment to the start of the other
	 */
	static MarkupSegmentLine lineBetweenSegments(MarkupSegment from, MarkupSegment to) {
		return lineSegment(from.getStart((Point) null), to.getStart((Point) null));
	}

	/**
	 * A line of the given length that leaves the start (or the end) of the segment in its
	 * direction there
	 */
	static MarkupSegmentLine connectionLine(MarkupSegment segment, boolean atStart, double length) {
		Position p = segment.getPositionAtOffset(atStart ? 0 : segment.length(), null);
		return new MarkupSegmentLine(p.x, p.y, p.z,
				p.x + length * Math.cos(p.rotation), p.y + length * Math.sin(p.rotation), p.z);
	}

	/**
	 * The line moved along its own direction by the given distance
	 */
	static MarkupSegmentLine offsetSegment(MarkupSegmentLine line, double distance) {
		double dx = line.getEndX() - line.getStartX();
		double dy = line.getEndY() - line.getStartY();
		double len = Math.hypot(dx, dy);
		double mx = len == 0 ? 0 : dx / len * distance;
		double my = len == 0 ? 0 : dy / len * distance;
		return new MarkupSegmentLine(line.getStartX() + mx, line.getStartY() + my, line.getStartZ(),
				line.getEndX() + mx, line.getEndY() + my, line.getEndZ());
	}

	/**
	 * Rotates the point about the center by the angle (radians, clockwise as the space shows it)
	 *
	 * @return the point
	 */
	static Point rotate(Point point, double angle, Point center) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double dx = point.x - center.x;
		double dy = point.y - center.y;
		point.x = center.x + dx * cos - dy * sin;
		point.y = center.y + dx * sin + dy * cos;
		return point;
	}

	/**
	 * The part of the segment between two offsets from its start: a line, or an arc with the
	 * directions of the segment at both ends
	 */
	private static MarkupSegment piece(MarkupSegment segment, double from, double to) {
		Position a = segment.getPositionAtOffset(from, null);
		Position b = segment.getPositionAtOffset(to, null);
		if (segment instanceof MarkupSegmentLine) {
			return lineSegment(a, b);
		}
		return arc(a, b, a.rotation, b.rotation);
	}

	/**
	 * An arc from one point to another that leaves the start and reaches the end in the given
	 * directions; a line where the end lies straight ahead in the same direction, or where no pair
	 * of arcs joins them so (the segment reports that it cannot be built).
	 */
	static MarkupSegment arc(Point start, Point end, double startDirection, double endDirection) {
		MarkupSegmentLine line = new MarkupSegmentLine(start.x, start.y, start.z, end.x, end.y, end.z);
		double ahead = Math.atan2(end.y - start.y, end.x - start.x);
		if (isNearZero(Math.sin(ahead - startDirection)) && isNearZero(Math.sin(endDirection - startDirection)) && Math.cos(ahead - startDirection) > 0) {
			return line;
		}
		try {
			return new MarkupSegmentArc(start.x, start.y, start.z, end.x, end.y, end.z, startDirection + Math.PI / 2, endDirection - Math.PI / 2, 1);
		} catch (RuntimeException cannotBeBuilt) {
			return line;
		}
	}

	private static MarkupSegment offset(MarkupSegment segment, double offset) {
		if (segment instanceof MarkupSegmentArc) {
			MarkupSegmentArc arc = (MarkupSegmentArc) segment;
			double sa = arc.getStartAngle() - Math.PI / 2;
			double ea = arc.getEndAngle() + Math.PI / 2;
			return new MarkupSegmentArc(arc.getStartX() - offset * Math.sin(sa), arc.getStartY() + offset * Math.cos(sa), arc.getStartZ(),
					arc.getEndX() - offset * Math.sin(ea), arc.getEndY() + offset * Math.cos(ea), arc.getEndZ(),
					arc.getStartAngle(), arc.getEndAngle(), arc.getRatioStartToEnd());
		}
		double a = Math.atan2(segment.getEndY() - segment.getStartY(), segment.getEndX() - segment.getStartX());
		double nx = -offset * Math.sin(a);
		double ny = offset * Math.cos(a);
		return new MarkupSegmentLine(segment.getStartX() + nx, segment.getStartY() + ny, segment.getStartZ(),
				segment.getEndX() + nx, segment.getEndY() + ny, segment.getEndZ());
	}

	private static MarkupSegment reverse(MarkupSegment segment) {
		if (segment instanceof MarkupSegmentArc) {
			MarkupSegmentArc arc = (MarkupSegmentArc) segment;
			return new MarkupSegmentArc(arc.getEndX(), arc.getEndY(), arc.getEndZ(), arc.getStartX(), arc.getStartY(), arc.getStartZ(),
					arc.getEndAngle(), arc.getStartAngle(), 1 / arc.getRatioStartToEnd());
		}
		return new MarkupSegmentLine(segment.getEndX(), segment.getEndY(), segment.getEndZ(),
				segment.getStartX(), segment.getStartY(), segment.getStartZ());
	}

	// ---------------------------------------------------------------- lists of segments

	/**
	 * The segments at the given distance to the side, joined end to start where they were joined
	 */
	static List<MarkupSegment> offsetSegments(List<? extends MarkupSegment> segments, double offset) {
		return offsetSegments(segments, offset, false);
	}

	/**
	 * @param separate the segments are pieces (dashes) that are not joined
	 */
	static List<MarkupSegment> offsetSegments(List<? extends MarkupSegment> segments, double offset, boolean separate) {
		List<MarkupSegment> result = new ArrayList<>(segments.size());
		MarkupSegment prev = null;
		MarkupSegment prevSource = null;
		for (MarkupSegment s : segments) {
			MarkupSegment o = offset(s, offset);
			if (!separate && prev != null && prevSource.isEndAtStartOf(s)) {
				o.setStartNextTo(prev);
			}
			result.add(o);
			prev = o;
			prevSource = s;
		}
		return result;
	}

	static List<MarkupSegment> copySegments(List<? extends MarkupSegment> segments) {
		return offsetSegments(segments, 0);
	}

	/**
	 * The segments in the opposite order, each from its end to its start
	 */
	static List<MarkupSegment> reverseSegments(List<? extends MarkupSegment> segments) {
		List<MarkupSegment> result = new ArrayList<>(segments.size());
		for (int i = segments.size() - 1; i >= 0; i--) {
			result.add(reverse(segments.get(i)));
		}
		return result;
	}

	/**
	 * The part of the segments between two offsets from the start of the first one
	 */
	static List<MarkupSegment> sliceSegments(List<? extends MarkupSegment> segments, double from, double to) {
		List<MarkupSegment> result = new ArrayList<>();
		double start = 0;
		for (MarkupSegment s : segments) {
			double len = s.length();
			double a = Math.max(from, start);
			double b = Math.min(to, start + len);
			if (b - a > AbstractMarkup.LENGTH_EPSILON) {
				result.add(piece(s, a - start, b - start));
			}
			start += len;
		}
		return result;
	}

	static List<MarkupSegment> trimSegments(List<? extends MarkupSegment> segments, double from, double to) {
		return sliceSegments(segments, from, to);
	}

	/**
	 * The segments without those of (nearly) zero length
	 */
	static List<MarkupSegment> simplify(List<? extends MarkupSegment> segments) {
		List<MarkupSegment> result = new ArrayList<>(segments.size());
		for (MarkupSegment s : segments) {
			if (s.length() > AbstractMarkup.LENGTH_EPSILON) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * Dashes along the segments: a piece of dash length, then a gap of space length, and so on
	 */
	static List<MarkupSegment> dashSegments(List<? extends MarkupSegment> segments, double dashLength, double spaceLength) {
		double total = 0;
		for (MarkupSegment s : segments) {
			total += s.length();
		}
		List<MarkupSegment> result = new ArrayList<>();
		for (double t = 0; t < total; t += dashLength + spaceLength) {
			result.addAll(sliceSegments(segments, t, Math.min(total, t + dashLength)));
		}
		return result;
	}

	/**
	 * The offset along the segments of the point of them nearest to the given point
	 */
	static double projectOffset(List<? extends MarkupSegment> segments, Point point) {
		double best = Double.POSITIVE_INFINITY;
		double bestOffset = 0;
		double start = 0;
		Point nearest = new Point();
		for (MarkupSegment s : segments) {
			double d = s.getNearestPoint(point.x, point.y, point.z, nearest);
			if (d < best) {
				best = d;
				bestOffset = start + (s instanceof MarkupSegmentLine
						? ((MarkupSegmentLine) s).getOffsetOfPoint(nearest.x, nearest.y)
						: ((MarkupSegmentArc) s).getOffsetOfPoint(nearest.x, nearest.y));
			}
			start += s.length();
		}
		return bestOffset;
	}

	static double locateOffset(List<? extends MarkupSegment> segments, Point point) {
		return projectOffset(segments, point);
	}

	static double offsetAtPoint(List<? extends MarkupSegment> segments, Point point) {
		return projectOffset(segments, point);
	}

	/**
	 * The offset along the other segments of the point at the given offset of the curve
	 */
	static double mapOffset(double offset, CircularCurve curve, List<? extends MarkupSegment> segments) {
		return projectOffset(segments, curve.getPointAtOffset(toCurveOffset(curve, offset), null));
	}

	/**
	 * The offset along the curve (its segments may rise) of the given offset in the plan
	 */
	static double toCurveOffset(AbstractCurve<?> curve, double offset2D) {
		return curve.getOffset3D(offset2D);
	}

	static double offsetOnCurve(AbstractCurve<?> curve, double offset2D) {
		return toCurveOffset(curve, offset2D);
	}

	static void addSegment(List<MarkupSegment> segments, MarkupSegment segment) {
		if (segment.length() > AbstractMarkup.LENGTH_EPSILON) {
			segments.add(segment);
		}
	}

	static void addSegments(List<MarkupSegment> segments, MarkupSegment... toAdd) {
		for (MarkupSegment s : toAdd) {
			addSegment(segments, s);
		}
	}

	static void appendLine(List<MarkupSegment> segments, MarkupSegmentLine line) {
		addSegment(segments, line);
	}

	static void addClosingLine(List<MarkupSegment> segments, MarkupSegmentLine line) {
		addSegment(segments, line);
	}

	/**
	 * Adds a curve from one point to another. Each guide point gives the direction at its end:
	 * the curve leaves the start away from its guide and reaches the end heading to its guide.
	 */
	static void addCurve(List<MarkupSegment> segments, Point start, Point startGuide, Point end, Point endGuide) {
		double startAngle = Math.atan2(start.y - startGuide.y, start.x - startGuide.x);
		double endAngle = Math.atan2(endGuide.y - end.y, endGuide.x - end.x);
		addSegment(segments, arc(start, end, startAngle, endAngle));
	}

	static void addQuad(List<MarkupSegment> segments, Point start, Point startGuide, Point end, Point endGuide) {
		addCurve(segments, start, startGuide, end, endGuide);
	}

	/**
	 * The guideline across an intersection: from the start of the incoming lane's direction line
	 * to the start of the outgoing one's, leaving and arriving in their directions
	 */
	static MarkupSegment createGuideline(MarkupSegmentLine incoming, MarkupSegmentLine outgoing) {
		double startAngle = Math.atan2(incoming.getEndY() - incoming.getStartY(), incoming.getEndX() - incoming.getStartX());
		double endAngle = Math.atan2(outgoing.getEndY() - outgoing.getStartY(), outgoing.getEndX() - outgoing.getStartX());
		return arc(incoming.getStart(new Point()), outgoing.getStart(new Point()), startAngle, endAngle);
	}

	// ---------------------------------------------------------------- SVG

	/**
	 * The SVG path of the segments; a segment that does not start where the previous one ended
	 * starts a new subpath
	 */
	static String svgPath(List<? extends MarkupSegment> segments) {
		StringBuilder sb = new StringBuilder();
		MarkupSegment prev = null;
		for (MarkupSegment s : segments) {
			if (prev == null || !prev.isEndAtStartOf(s)) {
				sb.append("M").append(SVGUtils.svgNumberFormat(s.getStartX())).append(" ")
						.append(SVGUtils.svgNumberFormat(s.getStartY())).append(" ");
			}
			sb.append(s.getSegmentType());
			prev = s;
		}
		return sb.toString();
	}

	static String toSvgPath(List<? extends MarkupSegment> segments) {
		return svgPath(segments);
	}

	static String getPathSvg(List<? extends MarkupSegment> segments) {
		return svgPath(segments);
	}

	static String buildPathString(List<? extends MarkupSegment> segments) {
		return svgPath(segments);
	}

	/**
	 * The SVG path of a closed area
	 */
	static String areaPath(List<? extends MarkupSegment> segments) {
		return segments.isEmpty() ? "" : svgPath(segments) + "Z";
	}

	static String areaAttribute(List<? extends MarkupSegment> segments) {
		return areaPath(segments);
	}

	static String computeArea(List<? extends MarkupSegment> segments) {
		return areaPath(segments);
	}

	static String markingPath(List<? extends MarkupSegment> segments, boolean closed) {
		return closed ? areaPath(segments) : svgPath(segments);
	}

	static String markingAttribute(List<? extends MarkupSegment> segments, boolean closed) {
		return markingPath(segments, closed);
	}

	/**
	 * The segments for the 3D view (they keep their z)
	 */
	static String svgPath3d(List<? extends MarkupSegment> segments) {
		StringJoiner result = new StringJoiner(":");
		for (MarkupSegment s : segments) {
			result.add(s.getSegmentLabel());
		}
		return result.toString();
	}

	static String toSvgPath3d(List<? extends MarkupSegment> segments) {
		return svgPath3d(segments);
	}

	static String to3dSvgPath(List<? extends MarkupSegment> segments) {
		return svgPath3d(segments);
	}

	static String buildPathString3D(List<? extends MarkupSegment> segments) {
		return svgPath3d(segments);
	}

	static String segments3DAttribute(List<? extends MarkupSegment> segments) {
		return svgPath3d(segments);
	}

	static String get3dAreaSvg(List<? extends MarkupSegment> segments) {
		return svgPath3d(segments);
	}

	static String extrudedPath(List<? extends MarkupSegment> segments) {
		return svgPath3d(segments);
	}

	static String compute3DArea(List<? extends MarkupSegment> segments) {
		return svgPath3d(segments);
	}

	// ---------------------------------------------------------------- road network appearance

	/**
	 * The width of the median strip of the road, pixels
	 */
	static double medianWidth(Road road) {
		return road.getMedianStripWidth();
	}

	static double getMedianWidth(Road road) {
		return medianWidth(road);
	}

	static double getMedianStripWidth(Road road) {
		return medianWidth(road);
	}

	static double roadBandWidth(Road road) {
		return medianWidth(road);
	}

	private static Paint paint(Paint color, Paint texture) {
		return color != null ? color : texture;
	}

	/** The paint of the road surface */
	static Paint laneColor(RoadNetwork network) {
		return paint(network.getRoadBackgroundColor(), network.getRoadBackgroundTexture());
	}

	static Paint fillColor(RoadNetwork network) {
		return laneColor(network);
	}

	static Paint fillAttribute(RoadNetwork network) {
		return laneColor(network);
	}

	static Paint getFillSvg(RoadNetwork network) {
		return laneColor(network);
	}

	/** The paint of the lines between lanes */
	static Paint delimiterColor(RoadNetwork network) {
		return paint(network.getLanesDelimitingLineColor(), network.getLanesDelimitingLineTexture());
	}

	static Paint strokeColor(RoadNetwork network) {
		return delimiterColor(network);
	}

	static Paint strokeAttribute(RoadNetwork network) {
		return delimiterColor(network);
	}

	/** The paint of the line between the directions, where a road has no median strip */
	static Paint defaultMedianPaint(RoadNetwork network) {
		return paint(network.getDirectionsDelimitingLineColor(), network.getDirectionsDelimitingLineTexture());
	}

	/** The width of the painted road lines, pixels */
	static double delimiterWidth(RoadNetwork network) {
		return network.getOwner().toPixels(LINE_WIDTH_METERS, LengthUnits.METER);
	}

	static double getLineWidth(RoadNetwork network) {
		return delimiterWidth(network);
	}

	static double strokeWidth(RoadNetwork network) {
		return delimiterWidth(network);
	}

	static double strokeWidthAttribute(RoadNetwork network) {
		return delimiterWidth(network);
	}
}
