package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePolyLine;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

/**
 * Builds JTS geometries and turns them into presentation shapes. The shapes are placed at the
 * geometry's first point, with their points relative to it.
 */
final class PolygonUtil {

	static final GeometryFactory factory = new GeometryFactory();

	private PolygonUtil() {
	}

	/**
	 * A closed polyline along the outer ring of the polygon (the ring's repeated last point left
	 * out).
	 */
	static ShapePolyLine createPolyLine(Polygon polygon) {
		Coordinate[] ring = polygon.getExteriorRing().getCoordinates();
		int n = Math.max(ring.length - 1, 0);
		double x0 = n > 0 ? ring[0].x : 0;
		double y0 = n > 0 ? ring[0].y : 0;
		double[] xs = new double[n];
		double[] ys = new double[n];
		for (int i = 0; i < n; i++) {
			xs[i] = ring[i].x - x0;
			ys[i] = ring[i].y - y0;
		}
		return new ShapePolyLine(false, x0, y0, ColorConstants.BLACK, null, n, xs, ys, true, 1, LineStyle.LINE_STYLE_SOLID);
	}

	/**
	 * A line from the first to the last point of the line string.
	 */
	static ShapeLine createLine(LineString line) {
		Coordinate start = line.getCoordinateN(0);
		Coordinate end = line.getCoordinateN(line.getNumPoints() - 1);
		return new ShapeLine(false, start.x, start.y, ColorConstants.BLACK, end.x - start.x, end.y - start.y, 1,
				LineStyle.LINE_STYLE_SOLID);
	}

	/**
	 * The rectangle's four corners as a polygon.
	 */
	static Polygon toPolygon(RectShape shape) {
		Point c = shape.getPosition();
		Point x = shape.getXHalfWidth();
		Point y = shape.getYHalfHeight();
		return factory.createPolygon(new Coordinate[] {
				new Coordinate(c.x - x.x - y.x, c.y - x.y - y.y), new Coordinate(c.x + x.x - y.x, c.y + x.y - y.y),
				new Coordinate(c.x + x.x + y.x, c.y + x.y + y.y), new Coordinate(c.x - x.x + y.x, c.y - x.y + y.y),
				new Coordinate(c.x - x.x - y.x, c.y - x.y - y.y) });
	}
}
