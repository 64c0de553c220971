package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.PolygonalNode;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.TargetLine;
import com.miremex.libraries.modules.core.JTSUtils;

import org.locationtech.jts.geom.Coordinate;

/**
 * Plane geometry of the pedestrian library, in level coordinates: turning and moving points
 * and segments, distances, and the pedestrian shapes of the markup (lines, polylines, outlines
 * and points).
 */
final class PedGeometry {

	private PedGeometry() {
	}

	/** Turns the point about the origin by the angle (radians, clockwise on the screen). */
	static void rotatePoint(Point p, double angle) {
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double x = p.x * cos - p.y * sin;
		p.y = p.x * sin + p.y * cos;
		p.x = x;
	}

	static void translatePoint(Point p, double dx, double dy) {
		p.x += dx;
		p.y += dy;
	}

	/** The distance in the plane. */
	static double distance(Point a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	static void rotateSegment(LineSegment2D segment, double angle) {
		rotatePoint(segment.getPoint(0), angle);
		rotatePoint(segment.getPoint(1), angle);
	}

	static void translateSegment(LineSegment2D segment, double dx, double dy) {
		translatePoint(segment.getPoint(0), dx, dy);
		translatePoint(segment.getPoint(1), dx, dy);
	}

	/** The point a moved by the distance toward b (away from b when negative). */
	static Point offset(Point a, Point b, double distance) {
		double d = distance(a, b);
		if (d == 0)
			return new Point(a.x, a.y, a.z);
		return new Point(a.x + (b.x - a.x) / d * distance, a.y + (b.y - a.y) / d * distance, a.z);
	}

	/**
	 * The point of one agent's space in another's: the levels of a space share its coordinates,
	 * so a point keeps them when both are the same space, and is shifted by the second space's
	 * place in the first otherwise.
	 */
	static Point convert(Point p, Agent from, Agent to) {
		if (from == to || to.getOwner() != from)
			return new Point(p.x, p.y, p.z);
		return new Point(p.x - to.getX(), p.y - to.getY(), p.z - to.getZ());
	}

	static PolylineShape create(TargetLine line) {
		Point[] points = new Point[line.getNPoints()];
		for (int i = 0; i < points.length; i++)
			points[i] = new Point(line.getX() + line.getPointDx(i), line.getY() + line.getPointDy(i));
		return new PolylineShape(points, false);
	}

	/** The outline of a polygonal or rectangular area. */
	static PolylineShape create(AreaNode<?> node) {
		org.locationtech.jts.geom.Polygon polygon = node instanceof PolygonalNode
				? JTSUtils.createPolygon((PolygonalNode<?>) node)
				: JTSUtils.createPolygon((RectangularNode<?>) node);
		Coordinate[] ring = polygon.getExteriorRing().getCoordinates();
		// the ring repeats its first point at the end
		Point[] points = new Point[ring.length - 1];
		for (int i = 0; i < points.length; i++)
			points[i] = new Point(ring[i].x, ring[i].y);
		return new PolylineShape(points, true);
	}

	static LineShape create(PedFlowStatistics line) {
		return new LineShape(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY());
	}

	static LineShape create(ServiceLine line) {
		return new LineShape(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY());
	}

	static LineShape create(MarkupSegmentLine segment) {
		return new LineShape(segment.getStartX(), segment.getStartY(), segment.getEndX(), segment.getEndY());
	}

	static Point create(ServicePoint<?> point) {
		return new Point(point.getX(), point.getY(), point.getZ());
	}

	static Point create(Attractor attractor) {
		return new Point(attractor.getX(), attractor.getY(), attractor.getZ());
	}
}
