/*
 * Joins the paths that meet at a PointNode by pairing each path end arriving at the node with each
 * path end leaving it, and builds line and arc geometry for each new pair. buildCandidates
 * collects the ends and skips pairs already joined. It wraps each end in a SegmentEnd holding an
 * end point and a unit direction. It then lays out join points as triples of anchor, incoming
 * handle and outgoing handle. buildConnectors turns each consecutive pair of triples into a
 * straight connector or a pair of touching circular arcs, and createSegments converts those into
 * MarkupSegmentLine and MarkupSegmentArc objects offset by the node position. All methods are
 * static and the fields are constants, so calls share no mutable state.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds the {@code PathConnector}s that join paths meeting at a PointNode, together with the line and arc segments
 * describing each connection.
 */
class SegmentFactory
{
	/**
	 * Reference direction against which makeArcEnd measures the angle of each arc end through
	 * signedAngle.
	 */
	static final Point unitX = new Point(1d, 0d);

	/**
	 * Generates new PathConnector objects for the paths attached to the specified PointNode
	 *
	 * @param paths      all paths attached to specific PointNode
	 * @param connectors connectors that already exist; path pairs connected by them are skipped
	 * @param node       PointNode for which all connectors will be generated
	 * @return list of newly generated PathConnectors
	 */
	static Collection<PathConnector<Path, Node>> createConnectors(ArrayList<Path> paths,
	                                                              ArrayList<PathConnector<Path, Node>> connectors, PointNode node)
	{
		// Each candidate is one new (incoming path, outgoing path) pair; pairs already covered by
		// connectors were filtered out while building them.
		List<ConnectorCandidate> candidates = buildCandidates(paths, connectors, node);
		List<PathConnector<Path, Node>> result = new ArrayList<>(candidates.size());
		for (SegmentFactory.ConnectorCandidate item : candidates)
		{
			MarkupSegment[] segments;
			// When the length filter in buildCandidates left no connector, the PathConnector gets
			// null segments rather than an empty array.
			if (item.arcs == null || item.arcs.isEmpty())
			{
				segments = null;
			}
			else
			{
				// The node coordinates become the offset added to every join point as the segments
				// are built.
				segments = createSegments(item.startX, item.startY, item.startZ, item.arcs, item.joinPoints);
			}

			PathConnector<Path, Node> connector = new PathConnector<>(item.startPath, item.endPath, item.bidirectional, segments);
			result.add(connector);
		}
		return result;
	}

	/**
	 * Resolve ambiguity by finding the smaller fillet pair, then returns its two arcs.
	 *
	 * @return first array member contains attributes of start arc and second array member contains attributes of second arc,
	 * or null if the arcs could not be computed
	 */
	static ArcEnd[] fitArcs(Point prev, Point point, Point next, Point extend)
	{
		try
		{
			// The boolean picks the normal side used by computeFilletPoints; both sides are solved
			// so their two arc pairs can be compared.
			ArcEnd[] outsideEnds = computeArcEnds(prev, point, next, extend, true);
			ArcEnd a0 = outsideEnds[0];
			ArcEnd a1 = outsideEnds[1];
			ArcEnd[] insideEnds = computeArcEnds(prev, point, next, extend, false);
			ArcEnd b0 = insideEnds[0];
			ArcEnd b1 = insideEnds[1];
			// Each score is the total absolute sweep in degrees, e.g. sweeps 30 and -40 score 70.
			double score0 = Math.abs(a0.sweepAngle) + Math.abs(a1.sweepAngle);
			double score1 = Math.abs(b0.sweepAngle) + Math.abs(b1.sweepAngle);
			// Only a strictly smaller score selects outsideEnds, so a tie returns insideEnds.
			if (score0 < score1)
			{
				return outsideEnds;
			}
			else
			{
				return insideEnds;
			}
		}
		catch (Exception e)
		{
			// A null result makes makeConnector fall back to a straight connector.
			return null;
		}
	}

	private static double dotComponents(double ax, double ay, double bx, double by)
	{
		return ax * bx + ay * by;
	}

	/**
	 * Intersection of the infinite lines through p1-p2 and p3-p4, or null when they are parallel
	 * or either has zero length, since a zero unit direction makes the cross test below zero.
	 */
	private static Point intersect(Point p1, Point p2, Point p3, Point p4)
	{
		double len1 = p2.distance2D(p1);
		double len2 = p4.distance2D(p3);

		// Normalising makes the cross product below the sine of the angle between the lines, so it
		// can be compared with EPSILON.
		double dx1 = len1 == 0d ? 0d : (p2.x - p1.x) / len1;
		double dy1 = len1 == 0d ? 0d : (p2.y - p1.y) / len1;
		double dx2 = len2 == 0d ? 0d : (p4.x - p3.x) / len2;
		double dy2 = len2 == 0d ? 0d : (p4.y - p3.y) / len2;

		if (isZero(dx1 * dy2 - dy1 * dx2))
			return null;

		// Each numerator projects a point onto the other line's normal (-dy, dx); the difference
		// of the scaled directions over this denominator is the crossing point.
		double denominator = dotComponents(dx1, dy1, -dy2, dx2);
		if (denominator == 0d)
			return null;
		double numerator = dotComponents(p3.x, p3.y, -dy2, dx2);
		Point a = new Point(dx1 * numerator, dy1 * numerator);
		numerator = dotComponents(p1.x, p1.y, -dy1, dx1);
		Point b = new Point(dx2 * numerator, dy2 * numerator);

		denominator = dotComponents(dx1, dy1, -dy2, dx2);
		a.translate(-b.x, -b.y, -b.z);
		a.x /= denominator;
		a.y /= denominator;
		return a;
	}

	private static double cross(Point a, Point b)
	{
		return a.x * b.y - a.y * b.x;
	}

	/**
	 * Unit normal of p1→p2: for (0,0)→(1,0) it gives (0,1) when rightOrLeft is true and (0,-1)
	 * when false; a zero-length segment gives (0,0).
	 */
	private static Point normal(Point p1, Point p2, boolean rightOrLeft)
	{
		double by = p2.y - p1.y;
		double bx = p2.x - p1.x;
		if (by != 0 || bx != 0)
		{
			double length = Math.sqrt(by * by + bx * bx);
			by /= length;
			bx /= length;
			if (rightOrLeft)
				by = -by;
			else
				bx = -bx;
		}
		return new Point(by, bx);
	}

	private static double dot(Point u, Point v)
	{
		return u.x * v.x + u.y * v.y;
	}

	private static double length(Point vec)
	{
		return Utilities.getLength(vec.x, vec.y);
	}

	/**
	 * Unsigned angle in degrees within [0,180]; the cosine is clamped because rounding can push it
	 * just past ±1, where Math.acos returns NaN.
	 */
	private static double angleBetween(Point pv1, Point pv2)
	{
		double cosValue = dot(pv1, pv2) / (length(pv1) * length(pv2));
		if (cosValue > 1)
			cosValue = 1d;
		else if (cosValue < -1)
			cosValue = -1d;
		return Math.toDegrees(Math.acos(cosValue));
	}

	/**
	 * Returns the cross product of (P2 - P1) and (P3 - P1). It is positive if P3 is to the left of P1→P2, negative if it is to
	 * the right, and zero if the points are collinear.
	 */
	private static double orientation(Point p1, Point p2, Point p3)
	{
		double denominator = (p2.x - p1.x);
		double numerator = (p3.y - p1.y);
		double a = denominator * numerator;

		denominator = (p3.x - p1.x);
		numerator = (p2.y - p1.y);
		double b = denominator * numerator;

		return a - b;
	}

	/**
	 * Angle of s against f in [0,360): the unsigned angle takes the sign of cross(s, f) and
	 * negatives wrap. With f = unitX, s = (0,1) has cross -1, so 90 becomes -90 and then 270.
	 * Zero-length input returns 0.
	 */
	private static double signedAngle(Point s, Point f)
	{
		final double len = length(s) * length(f);
		if (isZero(len))
			return 0d;

		// cross product
		double cross = cross(s, f);
		double cross_sign = Math.signum(cross);

		// dot product
		double angle = angleBetween(s, f);

		double result = cross_sign != 0 ? angle * cross_sign : angle;
		if (result < 0)
			result = 360 + result;
		return result;
	}

	/**
	 * Finds two circles that touch: one centred on the normal at prev at signed distance K, one on
	 * the normal at next at distance Kp, with centre distance K + Kp. Returns both centres and the
	 * point where they touch.
	 */
	private static Point[] computeFilletPoints(Point prev, Point point, Point next, Point extend, boolean rightOrLeft)
	{
		Point start, joint;
		Point v1 = normal(prev, point, rightOrLeft);
		Point v2 = normal(next, extend, rightOrLeft);

		// compute circle parameters
		double d1 = prev.distance2D(point);
		double d2 = next.distance2D(extend);
		// The radius ratio Kp/K is the squared ratio of handle lengths; handles 10 and 20 give k =
		// 4, and a zero first handle gives k = 0.
		double k = d1 == 0d ? 0d : Math.pow(d2 / d1, 2d);

		double a = v1.x - v2.x * k;
		double a1 = prev.x - next.x;
		double b = v1.y - v2.y * k;
		double b1 = prev.y - next.y;
		double u = Math.pow(1d + k, 2d);
		// Squaring |start - joint| = K(1 + k) gives c·K² + 2d·K + e = 0 with these coefficients.
		double c = a * a + b * b - u;
		double d = a * a1 + b * b1;
		double e = a1 * a1 + b1 * b1;

		// compute K
		double K;
		// With c near zero the equation is linear, so K = -e / (2d).
		if (isZero(c))
		{
			K = -e / 2d / d;
		}
		else
		{
			// Of the two quadratic roots, the one with minus the square root is taken.
			double D = d * d - c * e;
			K = (-d - Math.sqrt(D)) / c;
		}
		double Kp = K * k;

		// compute perpendicular points
		Point scratch = new Point();
		start = new Point(prev);
		scratch.setLocation(v1.x * K, v1.y * K);
		start.translate(scratch.x, scratch.y, scratch.z);

		joint = new Point(next);
		scratch.setLocation(v2.x * Kp, v2.y * Kp);
		joint.translate(scratch.x, scratch.y, scratch.z);

		// The touching point lies on joint→start at fraction Kp/(K+Kp) of its length from joint; K
		// = 1, Kp = 4 puts it 4/5 of the way along.
		Point center = new Point(joint);
		scratch.x = (start.x - joint.x) * (Kp / (K + Kp));
		scratch.y = (start.y - joint.y) * (Kp / (K + Kp));
		center.translate(scratch.x, scratch.y, scratch.z);
		return new Point[]{start, joint, center};
	}

	/**
	 * True when the angle at extend between prev and point has a sine below angle (the three
	 * points nearly collinear) and extend lies between the other two for accuteOrSharp, or outside
	 * them otherwise.
	 */
	private static boolean isTangentSide(Point prev, Point point, Point extend, boolean accuteOrSharp, double angle)
	{
		double len1 = prev.distance2D(extend);
		double len2 = point.distance2D(extend);
		double as = orientation(prev, point, extend);
		// The cross product's magnitude equals len1·len2·sine of the angle at extend, so this
		// compares that sine with angle without dividing.
		if (isZero(as) || Math.abs(as) < len1 * len2 * angle)
		{
			// A negative dot means prev and point lie on opposite sides of extend; a positive one
			// means the same side.
			double scalar = dotAt(prev, point, extend);
			if (accuteOrSharp)
			{
				return isZero(scalar) || scalar < 0d;
			}
			else
			{
				return isZero(scalar) || scalar > 0d;
			}
		}
		return false;
	}

	private static double dotAt(Point p1, Point p2, Point A)
	{
		double dot = (p1.x - A.x) * (p2.x - A.x) + (p1.y - A.y) * (p2.y - A.y);
		return dot;
	}

	/**
	 * Called as (p0, p0e, p1, p1e): a straight connector is chosen when, within about one degree,
	 * the handle at p0 points along the chord toward p1 and the handle at p1 points toward p0, or
	 * both handles point directly away from the chord.
	 */
	private static boolean needsLine(Point prev, Point point, Point next, Point extend)
	{
		if (isTangentSide(point, next, prev, false, SIN_ONE_DEGREE) && isTangentSide(extend, prev, next, false, SIN_ONE_DEGREE)
				|| isTangentSide(point, next, prev, true, SIN_ONE_DEGREE) && isTangentSide(extend, prev, next, true, SIN_ONE_DEGREE))
		{
			return true;
		}
		return false;
	}

	/**
	 * Distance at which extendPoint places a handle from its anchor.
	 */
	private static final double HANDLE_LENGTH = 10d;

	/**
	 * Anchors each end at its SegmentEnd point with a handle HANDLE_LENGTH out along its
	 * direction.
	 */
	private static List<Point> buildJoinPoints(SegmentEnd prev, SegmentEnd next, PointNode newPoint)
	{
		Point prevPoint = prev.point;
		Point prevExtend = prev.extendPoint(prevPoint);
		Point nextPoint = next.point;
		Point nextExtend = next.extendPoint(nextPoint);

		return buildJoinPath(prev, next, prevPoint, prevExtend, nextPoint, nextExtend);
	}

	private static List<SegmentConnector> toConnectors(List<Point> points)
	{
		return buildConnectors(points);
	}

	/**
	 * Builds a flat list of triples (anchor, incoming handle, outgoing handle); p1 and p2 are
	 * placeholder Points filling the handle slots at the first and last anchor that no connector
	 * reads.
	 */
	private static List<Point> buildJoinPath(SegmentEnd prev, SegmentEnd next, Point prevPoint, Point prevExtend, Point nextPoint, Point nextExtend)
	{
		List<Point> points = new ArrayList<>();
		Point p1 = new Point();
		Point p2 = new Point();

		Point intersection = intersect(prevPoint, prevExtend, nextPoint, nextExtend);
		if (intersection == null)
		{
			// Parallel or degenerate handle lines give only the two end triples, which
			// buildConnectors turns into a single connector.
			addPoints(points, prevPoint, p1, prevExtend, nextPoint, nextExtend, p2);
		}
		else
		{
			// A positive dotAt means the intersection lies on the same side of the anchor as its
			// handle, so both handle lines meet ahead of their ends.
			boolean diverge = dotAt(nextExtend, intersection, nextPoint) > 0 && dotAt(prevExtend, intersection, prevPoint) > 0;
			if (diverge)
			{
				double prevDist = prevPoint.distance2D(intersection);
				double nextDist = nextPoint.distance2D(intersection);
				// A new anchor is placed from the farther end along its direction by the
				// difference, making it as far from the intersection as the nearer end; prevDist 3
				// and nextDist 8 place it 5 units from nextPoint.
				if (nextDist > prevDist)
				{
					// extend nextPoint
					Point fixedPoint = new Point(nextPoint.x + next.direction.x * (nextDist - prevDist),
							nextPoint.y + next.direction.y * (nextDist - prevDist));
					nextExtend = next.extendPoint(fixedPoint);
					addPoints(points, prevPoint, p1, prevExtend);
					// The middle triple is added only when it does not coincide with either end,
					// so no zero-length piece is produced.
					if (!isZero(prevPoint.distance2D(fixedPoint)) && !isZero(nextPoint.distance2D(fixedPoint)))
					{
						addPoints(points, fixedPoint, nextExtend, fixedPoint);
					}
					addPoints(points, nextPoint, nextPoint, p2);
				}
				else if (prevDist > nextDist)
				{
					// extend prevPoint
					Point fixedPoint = new Point(prevPoint.x + prev.direction.x * (prevDist - nextDist),
							prevPoint.y + prev.direction.y * (prevDist - nextDist));
					// Mirror of the branch above with the prev end farther from the intersection.
					Point fixedExtend = prev.extendPoint(fixedPoint);
					addPoints(points, prevPoint, p1, prevExtend);
					if (!isZero(prevPoint.distance2D(fixedPoint)) && !isZero(nextPoint.distance2D(fixedPoint)))
					{
						addPoints(points, fixedPoint, fixedPoint, fixedExtend);
					}
					addPoints(points, nextPoint, nextExtend, p2);
				}
				else
				{
					addPoints(points, prevPoint, p1, prevExtend, nextPoint, nextExtend, p2);
				}
			}
			else
			{
				// When the handle lines meet behind an end, both ends are pushed out by a fifth of
				// their distance and two junctions are inserted between those points; ends 10
				// apart give k = 2.
				double dist = prevPoint.distance2D(nextPoint);
				double k = dist / 5d;
				Point p1b = prev.extendPointBy(prevPoint, k);
				Point p2b = next.extendPointBy(nextPoint, k);
				double tail = p2b.distance2D(p1b);
				// Unit vector from p1b to p2b; junction1 and junction2 sit k inside each end of
				// that span.
				Point d = new Point((p2b.x - p1b.x) / tail, (p2b.y - p1b.y) / tail);
				Point junction1 = new Point(p1b.x + d.x * k, p1b.y + d.y * k);
				Point junction2 = new Point(p2b.x + d.x * -k, p2b.y + d.y * -k);
				addPoints(points, prevPoint, p1, p1b);
				if (!isZero(prevPoint.distance2D(junction1)))
				{
					addPoints(points, junction1, p1b, junction2);
				}
				if (!isZero(junction1.distance2D(junction2)) && !isZero(junction2.distance2D(nextPoint)))
				{
					addPoints(points, junction2, junction1, p2b);
				}
				addPoints(points, nextPoint, p2b, p2);
			}
		}
		return points;
	}

	/**
	 * Appends in argument order, so each call's order fixes the anchor/handle layout of its
	 * triple.
	 */
	private static void addPoints(List<Point> storage, Point... points)
	{
		for (Point p : points)
		{
			storage.add(p);
		}
	}

	/**
	 * Holds one path end at the node: a point and a direction. For a line segment the direction is
	 * its travel direction at an END and the reverse at a BEGIN, so it points away from the path.
	 */
	public static class SegmentEnd
	{
		private Point point;
		private Point direction;

		/**
		 * Starts at the first segment for a BEGIN and the last for an END, walking inward past
		 * zero-length segments.
		 */
		SegmentEnd(PathEnd<Path> pathEnd, PointNode point)
		{
			Path path = pathEnd.getPath();
			double pathBeginX = path.getSegment(0).startX;
			double pathBeginY = path.getSegment(0).startY;
			int index = 0;
			int n = path.getSegmentCount();
			int delta = 1;
			boolean beginning = pathEnd.getType() == PathEndType.BEGIN;
			if (!beginning)
			{
				index = n - 1;
				delta = -1;
			}

			MarkupSegment _segment = path.getSegment(index);
			// Stops at the last index in range, so a path whose segments all have zero length
			// still yields its innermost one, and a one-segment path uses that segment as is.
			while (n > 1 && isZero(_segment.length()) && index + delta >= 0 && index + delta < n)
			{
				index += delta;
				_segment = path.getSegment(index);
			}
			this.point = new Point();
			Point vector = new Point();

			// A segment with cached length below EPSILON gets vector (1,0), which the final
			// rotation turns into direction (0,1) at a BEGIN and (0,-1) at an END.
			if (_segment.cachedLength < EPSILON)
			{
				vector.x = 1d;
			}
			else if (_segment instanceof MarkupSegmentLine)
			{
				// Coordinates here are taken relative to the path's first start point.
				double dx1 = _segment.startX - pathBeginX;
				double dy1 = _segment.startY - pathBeginY;
				double dx2 = _segment.endX - pathBeginX;
				double dy2 = _segment.endY - pathBeginY;

				// vector is the left normal (-dy, dx) of the segment, normalised below; the
				// rotation at the end of the constructor turns it back into the segment direction.
				vector.x = -(dy2 - dy1);
				vector.y = dx2 - dx1;

				double v = length(vector);
				if (isZero(v))
				{
					vector.x = 0d;
					vector.y = 0d;
				}
				else
				{
					scale(vector, 1 / v);
				}
				this.point.x = beginning ? dx1 : dx2;
				this.point.y = beginning ? dy1 : dy2;
			}
			else if (_segment instanceof MarkupSegmentArc)
			{
				MarkupSegmentArc arc = (MarkupSegmentArc) _segment;
				double r;
				double angle;
				double startX;
				double startY;
				{
					r = arc.getStartArcRadius();
					angle = arc.getStartArcSign() * -arc.getStartArcAngle();
					boolean degenerateStart = isZero(r) || isZeroWithin(angle, Math.toRadians(EPSILON));
					double r2 = arc.getEndArcRadius();
					double angle2 = arc.getEndArcSign() * -arc.getEndArcAngle();
					boolean degerateEnd = isZero(r2) || isZeroWithin(angle2, Math.toRadians(EPSILON));
					// The end arc is used when the start arc is degenerate (zero radius or sweep
					// under EPSILON degrees) or when this is an END and the end arc is not
					// degenerate; otherwise the start arc is used.
					if (degenerateStart || !degerateEnd && !beginning)
					{
						r = r2;
						angle = angle2;
						angle2 = -arc.getEndArcStartAngle();
						startX = arc.getEndArcCenterX() - pathBeginX;
						startY = arc.getEndArcCenterY() - pathBeginY;
					}
					else
					{
						angle2 = -arc.getStartArcStartAngle();
						startX = arc.getStartArcCenterX() - pathBeginX;
						startY = arc.getStartArcCenterY() - pathBeginY;
					}
					// angle of the path end on the arc: start angle, plus the sweep at the path's end
					double pointAngle = angle2 + (beginning ? 0d : angle);

					// Point on the chosen arc at pointAngle; the y term is negated, so angles run
					// opposite to the usual counter-clockwise sense.
					this.point.x = Math.cos(pointAngle) * r + startX;
					this.point.y = -Math.sin(pointAngle) * r + startY;
					vector.x = this.point.x - startX;
					vector.y = this.point.y - startY;

					double v = length(vector);
					if (isZero(v))
					{
						vector.x = 0d;
						vector.y = 0d;
					}
					else
					{
						// Scaling by signum(angle) flips the radial vector for a negative sweep,
						// which flips the tangent produced by the final rotation.
						scale(vector, Math.signum(angle) / v);
					}
				}
			}
			double dx = pathBeginX - point.getX();
			double dy = pathBeginY - point.getY();

			this.point.x += dx;
			this.point.y += dy;
			// Rotating (x, y) to (-y, x) and multiplying by coeff gives the final direction; coeff
			// reverses it at a BEGIN end.
			double coeff = beginning ? 1d : -1d;
			this.direction = new Point(-vector.y * coeff, vector.x * coeff);
		}

		/**
		 * Handle point HANDLE_LENGTH ahead of p along this end's direction.
		 */
		Point extendPoint(Point p)
		{
			return extendPointBy(p, HANDLE_LENGTH);
		}

		/**
		 * The direction is unit length for non-degenerate ends, so length is a distance here.
		 */
		Point extendPointBy(Point point, double length)
		{
			return new Point(point.x + direction.x * length, point.y + direction.y * length);
		}
	}

	private static void scale(Point p, double v)
	{
		p.x *= v;
		p.y *= v;
	}

	/**
	 * Builds the arc pair for one normal side: arc1 runs from prevPoint to the touching point
	 * around the first circle centre, arc2 from the touching point to nextPoint around the second.
	 */
	private static ArcEnd[] computeArcEnds(Point prevPoint, Point point, Point nextPoint, Point nextExtend, boolean first)
	{
		Point[] joinPoints = computeFilletPoints(prevPoint, point, nextPoint, nextExtend, first);
		Point a = joinPoints[0];
		Point b = joinPoints[1];
		Point intersection = joinPoints[2];
		// The orientation signs tell which side of each handle line its centre lies on; makeArcEnd
		// uses them to choose each sweep direction.
		double sign1 = orientation(prevPoint, point, a);
		double sign2 = orientation(nextExtend, nextPoint, b);
		ArcEnd arc1 = makeArcEnd(prevPoint, intersection, a, sign1);
		ArcEnd arc2 = makeArcEnd(intersection, nextPoint, b, sign2);
		return new ArcEnd[]{arc1, arc2};
	}

	/**
	 * Called as (p0, p0e, p1, p1e), so the segment runs from prev to extend, while point and next
	 * are the handles at its start and end.
	 */
	private static MarkupSegmentArc createArcSegment(double dx, double dy, double dz, SegmentConnector connector, Point prev, Point point, Point extend, Point next)
	{
		double sx1 = point.getX() - prev.getX(), sy1 = point.getY() - prev.getY();
		double sx2 = next.getX() - extend.getX(), sy2 = next.getY() - extend.getY();
		double len1 = Math.hypot(sx1, sy1), len2 = Math.hypot(sx2, sy2);
		double startX = prev.getX() + dx, startY = prev.getY() + dy, startZ = prev.getZ() + dz;
		double endX = extend.getX() + dx, endY = extend.getY() + dy, endZ = extend.getZ() + dz;
		double r0 = len1;
		double r1 = len2;
		// Each angle is its handle direction turned a quarter turn; rRatio is start handle length
		// over end handle length, or 0 when the end handle is empty.
		double startAngle = Math.PI / 2d + Math.atan2(sy1, sx1);
		double endAngle = Math.PI / 2d + Math.atan2(sy2, sx2);
		double rRatio = r1 != 0 ? r0 / r1 : 0;

		if (connector != null)
		{
			ArcEnd first;
			if (connector instanceof ArcPairConnector)
			{
				first = ((ArcPairConnector) connector).first;
			}
			else
			{
				first = (ArcEnd) connector;
			}
			// ArcEnd angles are degrees, so they are negated and turned into radians; the centre
			// is shifted by the same offset as the end points.
			double f1x = first.x + dx, f1y = first.y + dy, f1l = first.length;
			double f1a = Math.toRadians(-first.startAngle), f1s = Math.toRadians(-first.sweepAngle);

			// For a single ArcEnd the second arc keeps the first arc's centre with zero radius and
			// angles.
			double f2x = f1x, f2y = f1y, f2l = 0d;
			double f2a = 0d, f2s = 0d;
			if (connector instanceof ArcPairConnector)
			{
				ArcEnd second = ((ArcPairConnector) connector).second;
				f2x = second.x + dx;
				f2y = second.y + dy;
				f2l = second.length;
				f2a = Math.toRadians(-second.startAngle);
				f2s = Math.toRadians(-second.sweepAngle);
			}
			return new MarkupSegmentArc(startX, startY, startZ, endX, endY, endZ, startAngle, endAngle, rRatio, f1x, f1y, f1l, f1a, f1s, f2x, f2y, f2l, f2a, f2s);
		}

		// Without a connector only the ends, handle angles and radius ratio are passed.
		return new MarkupSegmentArc(startX, startY, startZ, endX, endY, endZ, startAngle, endAngle, rRatio);
	}

	private static MarkupSegmentLine createLineSegment(double dx, double dy, double dz, Point p1, Point p2)
	{
		return new MarkupSegmentLine(p1.getX() + dx, p1.getY() + dy, p1.getZ() + dz, p2.getX() + dx, p2.getY() + dy, p2.getZ() + dz);
	}

	/**
	 * Segment i runs from the anchor of triple i to the anchor of triple i+1 and is a line when
	 * connector i is missing or straight; nine join points give n = 2 segments.
	 */
	private static MarkupSegment[] createSegments(double x, double y, double z, List<SegmentConnector> connectors, List<Point> insertPoints)
	{
		int n = insertPoints.size() / 3 - 1;
		List<MarkupSegment> list = new ArrayList<>(n);
		for (int i = 0; i < n; ++i)
		{
			int index = i * 3;
			Point p0 = insertPoints.get(index);
			Point p1 = insertPoints.get(index + 3);

			boolean line = i >= connectors.size() || connectors.get(i) instanceof StraightConnector;
			if (line)
			{
				MarkupSegment s = createLineSegment(x, y, z, p0, p1);
				list.add(s);
			}
			else
			{
				// The arc takes the outgoing handle of triple i and the incoming handle of triple
				// i+1.
				Point p0e = insertPoints.get(index + 2);
				Point p1e = insertPoints.get(index + 4);
				MarkupSegment s = createArcSegment(x, y, z, connectors.get(i), p0, p0e, p1, p1e);
				list.add(s);
			}
		}
		return list.toArray(new MarkupSegment[list.size()]);
	}

	private static List<SegmentConnector> buildConnectors(List<Point> joinPoints)
	{
		List<SegmentConnector> listCon = new ArrayList<>();
		// One connector per consecutive pair of triples, so a list of k triples yields k - 1
		// connectors.
		int count = joinPoints.size() / 3;
		Point[] pointCache = new Point[5];
		for (int i = 0; i < count - 1; ++i)
		{
			for (int j = 0; j < pointCache.length; ++j)
			{
				pointCache[j] = new Point(joinPoints.get(3 * i + j));
			}
			// The cache holds the five points from anchor i to the incoming handle of triple i+1;
			// the incoming handle of triple i, at slot 1, is not passed on.
			SegmentConnector con = makeConnector(pointCache[0], pointCache[2], pointCache[3], pointCache[4]);

			listCon.add(con);
		}
		return listCon;
	}

	/**
	 * Prefers a straight connector when the handles lie along the chord, otherwise an arc pair,
	 * and returns to straight when fitArcs gives null.
	 */
	private static SegmentConnector makeConnector(Point p0, Point p0e, Point p1, Point p1e)
	{
		if (needsLine(p0, p0e, p1, p1e))
		{
			return new StraightConnector(p0, p1);
		}
		else
		{
			ArcEnd[] arcPair = SegmentFactory.fitArcs(p0, p0e, p1, p1e);
			if (arcPair != null)
			{
				return new ArcPairConnector(arcPair[0], arcPair[1]);
			}
			else
			{
				return new StraightConnector(p0, p1);
			}
		}
	}

	/**
	 * sa and se are the angles of p0 and p1 seen from center; the raw difference is wrapped into
	 * the direction given by oSign. E.g. sa = 10, se = 350 give 340, which becomes -20 when oSign
	 * > 0 and stays 340 otherwise.
	 */
	private static ArcEnd makeArcEnd(Point p0, Point p1, Point center, double oSign)
	{
		double sa = signedAngle(new Point(p0).translate(-center.x, -center.y, -center.z), SegmentFactory.unitX);
		double se = signedAngle(new Point(p1).translate(-center.x, -center.y, -center.z), SegmentFactory.unitX);
		double sweep = se - sa, sweepAngle;
		if (isZero(sweep))
		{
			sweepAngle = 0;
		}
		else if (sweep < 0)
		{
			sweepAngle = oSign > 0 ? sweep : sweep + 360;
		}
		else
		{
			sweepAngle = oSign > 0 ? sweep - 360 : sweep;
		}
		sweep = sweepAngle % 360;
		// The radius is stored in the ArcEnd length field.
		double radius = p0.distance2D(center);
		return new ArcEnd(center.x, center.y, radius, sa, sweep);
	}

	private static boolean isZero(double value)
	{
		return isZeroWithin(value, EPSILON);
	}

	/**
	 * The comparison is strict, so a value of exactly eps counts as non-zero.
	 */
	private static boolean isZeroWithin(double value, double eps)
	{
		if (Math.abs(value) < eps)
		{
			return true;
		}
		return false;
	}

	/**
	 * Sine tolerance in needsLine: three points count as nearly collinear when the angle between
	 * them is within about one degree of 0 or 180.
	 */
	private static final double SIN_ONE_DEGREE = Math.sin(Math.PI / 180d);
	private static final double EPSILON = 1e-6;

	/**
	 * Pairs each end entering the node with each end leaving it, builds join points and connectors
	 * per pair, and records each pair so it is built once.
	 */
	private static List<ConnectorCandidate> buildCandidates(List<Path> paths, ArrayList<PathConnector<Path, Node>> connectors, PointNode node)
	{
		List<PathEnd<Path>> incoming = new ArrayList<>();
		List<PathEnd<Path>> outcoming = new ArrayList<>();
		for (Path _path : paths)
		{
			// The END of a path targeting the node arrives; a bidirectional path's end can also
			// leave, so it goes into both lists.
			if (_path.getTarget() == node)
			{
				PathEnd<Path> pathEnd = new PathEnd<>(_path, PathEndType.END);
				incoming.add(pathEnd);
				if (_path.isBidirectional())
				{
					outcoming.add(pathEnd);
				}
			}

			if (_path.getSource() == node)
			{
				PathEnd<Path> pathEnd = new PathEnd<>(_path, PathEndType.BEGIN);
				outcoming.add(pathEnd);
				if (_path.isBidirectional())
				{
					incoming.add(pathEnd);
				}
			}
		}


		List<ConnectorCandidate> listOfConnectors = new ArrayList<>();
		// Keyed by (start path, end path) and seeded from the existing connectors; both orders are
		// checked below, so a pair is joined at most once in either direction.
		Set<Pair<Path, Path>> prevPrevEndPairs = new HashSet<>();
		connectors.forEach(pc -> {
			prevPrevEndPairs.add(Pair.of(pc.getStartPath(), pc.getEndPath()));
		});

		for (int i = 0; i < incoming.size(); ++i)
			for (int j = 0; j < outcoming.size(); ++j)
			{
				PathEnd<Path> pathEnd1 = incoming.get(i);
				PathEnd<Path> pathEnd2 = outcoming.get(j);
				Path path1 = pathEnd1.getPath();
				Path path2 = pathEnd2.getPath();
				// A path is never joined to itself, which happens when a bidirectional path
				// appears in both lists.
				if (path1 == path2)
				{
					continue;
				}
				if (prevPrevEndPairs.contains(Pair.of(path2, path1)) || prevPrevEndPairs.contains(Pair.of(path1, path2)))
					continue;
				SegmentEnd prev = new SegmentEnd(pathEnd1, node);
				SegmentEnd next = new SegmentEnd(pathEnd2, node);

				List<Point> joinPoints = buildJoinPoints(prev, next, node);
				List<SegmentConnector> arcs = toConnectors(joinPoints);
				// Connectors of length 1e-8 or less are dropped; if none remain, createConnectors
				// gives the pair null segments.
				arcs = arcs.stream().filter(c -> c.getLength() > 1e-8).collect(Collectors.toList());

				// The new connector is bidirectional only when both joined paths are.
				boolean bidirectional = path1.isBidirectional() && path2.isBidirectional();
				// Recording the pair now makes the reverse pairing later in the loop be skipped.
				prevPrevEndPairs.add(Pair.of(path1, path2));
				listOfConnectors.add(new ConnectorCandidate(node.getX(), node.getY(), node.getZ(), path1, path2,
						joinPoints, arcs, bidirectional));
			}
		return listOfConnectors;
	}

	/**
	 * Common base for the pieces of a join path; buildCandidates uses getLength to drop near-zero
	 * pieces.
	 */
	private static abstract class SegmentConnector
	{
		abstract double getLength();
	}

	/**
	 * Describes circular arc by its center position, radius, start angle and sweep angle (angles in degrees).
	 */
	static class ArcEnd extends SegmentConnector
	{
		/**
		 * length holds the radius, as makeArcEnd passes it, so getLength returns the arc length.
		 */
		public double x, y, length;
		public double startAngle, sweepAngle;

		public ArcEnd(double x, double y, double length, double para1, double para2)
		{
			this.x = x;
			this.y = y;
			this.length = length;
			this.startAngle = para1;
			this.sweepAngle = para2;
		}

		public ArcEnd(ArcEnd arc)
		{
			this.x = arc.x;
			this.y = arc.y;
			this.length = arc.length;
			this.startAngle = arc.startAngle;
			this.sweepAngle = arc.sweepAngle;
		}

		@Override
		public double getLength()
		{
			// Radius times absolute sweep in radians; radius 10 and sweep 90 give about 15.708.
			return Math.abs(length * sweepAngle * Math.PI / 180);
		}

		@Override
		public String toString()
		{
			return "[" + x +
					", " + y +
					", " + length +
					", " + startAngle +
					", " + sweepAngle +
					"]";
		}

		/**
		 * True when any field is NaN, since NaN carries through the sum.
		 */
		boolean hasNaN()
		{
			return Double.isNaN(x + y + length + startAngle + sweepAngle);
		}
	}

	/**
	 * Carries one pair from buildCandidates to createConnectors: the node position used as offset,
	 * the two paths, the flat join points and the filtered connectors.
	 */
	private static class ConnectorCandidate
	{
		private boolean bidirectional;
		private Path startPath;
		private Path endPath;
		private List<SegmentConnector> arcs;
		private double startX, startY, startZ;
		private List<Point> joinPoints;

		ConnectorCandidate(double startX, double startY, double startZ, Path startPath, Path
				endPath, List<Point> joinPoints, List<SegmentConnector> arcs, boolean bidirectional)
		{
			this.startX = startX;
			this.startY = startY;
			this.startZ = startZ;
			this.startPath = startPath;
			this.endPath = endPath;
			this.joinPoints = joinPoints;
			this.arcs = arcs;
			this.bidirectional = bidirectional;
		}
	}

	/**
	 * The two touching arcs of one join piece; its length is the sum of both arc lengths.
	 */
	private static class ArcPairConnector extends SegmentConnector
	{
		ArcEnd first, second;

		ArcPairConnector(ArcEnd first, ArcEnd second)
		{
			this.first = first;
			this.second = second;
		}

		@Override
		public double getLength()
		{
			return first.getLength() + second.getLength();
		}
	}

	/**
	 * A straight join piece whose length is the 2D distance between its ends.
	 */
	private static class StraightConnector extends SegmentConnector
	{
		Point start, end;

		public StraightConnector(Point start, Point end)
		{
			this.start = start;
			this.end = end;
		}

		@Override
		public double getLength()
		{
			return start.distance2D(end);
		}
	}

}
