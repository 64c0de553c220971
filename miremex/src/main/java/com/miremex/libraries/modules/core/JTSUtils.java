/*
 * Converts engine points, markup nodes and obstacles into JTS geometries, and JTS lines and
 * polygons back into presentation shapes. Every geometry comes from the one shared factory. Rings
 * built here are closed by repeating the first coordinate at the end, as JTS polygons and closed
 * line strings need. Coordinates are made absolute on the way into JTS. Shapes made from JTS
 * geometry carry a position plus offsets relative to it.
 */
package com.miremex.libraries.modules.core;

import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.markup.PolygonalNode;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePolyLine;

import java.util.function.Supplier;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class JTSUtils {
    /**
     * Default JTS factory (floating precision, SRID 0), shared by every method here so that all
     * produced geometries are compatible with each other.
     */
    public static final GeometryFactory FACTORY = new GeometryFactory();

    public static boolean contains(Geometry geo, double x, double y) {
        Point point = FACTORY.createPoint(new Coordinate(x, y));
        // JTS contains is false for points lying on the boundary, so the zero-distance test adds
        // them. For example, the square (0,0)-(10,10) and the point (10,5) give contains false and
        // distance 0, so the result is true.
        return geo.contains(point) || geo.distance(point) == 0d;
    }

    /**
     * Only x and y are read from the JTS point, so any z is not carried over.
     */
    public static com.miremex.engine.Point createPoint(Point point) {
        return new com.miremex.engine.Point(point.getX(), point.getY());
    }

    public static Point createPoint(com.miremex.engine.Point point) {
        // Unlike the other converters, this keeps z in the JTS coordinate.
        return FACTORY.createPoint(new Coordinate(point.x, point.y, point.z));
    }

    public static com.miremex.engine.Point createPoint(Coordinate coordinate) {
        return new com.miremex.engine.Point(coordinate.x, coordinate.y, coordinate.z);
    }

    /**
     * Only the first two coordinates are used, so the line string needs at least two and any
     * further vertices are ignored. For example, (1,2)->(4,6) gives pos (1,2), dx 3 and dy 4.
     */
    public static ShapeLine createLine(LineString lineString) {
        Coordinate[] coordinates = lineString.getCoordinates();
        ShapeLine shapeLine = new ShapeLine();
        shapeLine.setPos(coordinates[0].x, coordinates[0].y);
        shapeLine.setDx(coordinates[1].x - coordinates[0].x);
        shapeLine.setDy(coordinates[1].y - coordinates[0].y);
        return shapeLine;
    }

    public static LineString[] getLines(Polygon polygon) {
        Coordinate[] coordinates = polygon.getCoordinates();
        // Polygon coordinates include the closing repeat of the first one, so n coordinates give
        // n-1 edges. A square has 5 coordinates and gives 4 lines.
        LineString[] lines = new LineString[coordinates.length - 1];
        Coordinate prev = coordinates[0];
        for (int i = 1; i < coordinates.length; i++) {
            lines[i - 1] = createLineString(prev, coordinates[i]);
            prev = coordinates[i];
        }
        return lines;
    }

    /**
     * The position is the first coordinate, and every point is stored as an offset from it, so
     * point 0 is always (0,0). The closing coordinate is counted too. For example,
     * (2,3),(5,3),(5,7),(2,7),(2,3) gives pos (2,3), 5 points: (0,0),(3,0),(3,4),(0,4),(0,0). The
     * supplier lets callers pass in a subclass instance to fill.
     */
    public static ShapePolyLine createPolyLine(Polygon polygon, Supplier<ShapePolyLine> supplier) {
        Coordinate[] coordinates = polygon.getCoordinates();
        ShapePolyLine polyLine = supplier.get();
        polyLine.setNPoints(coordinates.length);
        polyLine.setClosed(true);
        double x = 0, y = 0, z = 0;
        for (int i = 0; i < coordinates.length; i++) {
            Coordinate coordinate = coordinates[i];
            if (i == 0) {
                x = coordinate.x;
                y = coordinate.y;
                polyLine.setPos(x, y);
            }
            polyLine.setPoint(i, coordinate.x - x, coordinate.y - y);
        }
        return polyLine;
    }

    public static ShapePolyLine createPolyLine(Polygon polygon) {
        return createPolyLine(polygon, ShapePolyLine::new);
    }

    public static Polygon createPolygon(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3) {
        Coordinate[] coordinates = new Coordinate[5];
        coordinates[0] = new Coordinate(x0, y0);
        coordinates[1] = new Coordinate(x1, y1);
        coordinates[2] = new Coordinate(x2, y2);
        coordinates[3] = new Coordinate(x3, y3);
        // The same first Coordinate object is reused to close the ring.
        coordinates[4] = coordinates[0];
        return FACTORY.createPolygon(coordinates);
    }

    /**
     * Turns the node's relative point offsets back into absolute coordinates by adding the node
     * position, then closes the ring. This is the inverse of the layout written by createPolyLine.
     */
    public static LineString createLineString(PolygonalNode<?> node) {
        int pointsCount = node.getNPoints();
        Coordinate[] coordinates = new Coordinate[pointsCount + 1];
        double x = node.getX(), y = node.getY();
        for (int i = 0; i < pointsCount; i++) {
            coordinates[i] = new Coordinate(x + node.getPointDx(i), y + node.getPointDy(i));
        }
        coordinates[pointsCount] = coordinates[0];
        return FACTORY.createLineString(coordinates);
    }

    /**
     * With fewer than three node points the ring has fewer than four coordinates, which JTS
     * rejects when building a polygon.
     */
    public static Polygon createPolygon(PolygonalNode<?> node) {
        int pointsCount = node.getNPoints();
        Coordinate[] coordinates = new Coordinate[pointsCount + 1];
        double x = node.getX(), y = node.getY();
        for (int i = 0; i < pointsCount; i++) {
            coordinates[i] = new Coordinate(x + node.getPointDx(i), y + node.getPointDy(i));
        }
        coordinates[pointsCount] = coordinates[0];
        return FACTORY.createPolygon(coordinates);
    }

    /**
     * Takes exactly the first four points of the node as corners. z is dropped by
     * createCoordinate.
     */
    public static LineString createLineString(RectangularNode<?> node) {
        Coordinate[] coordinates = new Coordinate[5];
        com.miremex.engine.Point[] points = node.getPoints();
        for (int i = 0; i < 4; i++)
            coordinates[i] = createCoordinate(points[i]);
        coordinates[4] = coordinates[0];
        return FACTORY.createLineString(coordinates);
    }

    public static Polygon createPolygon(RectangularNode<?> node) {
        Coordinate[] coordinates = new Coordinate[5];
        com.miremex.engine.Point[] points = node.getPoints();
        for (int i = 0; i < 4; i++)
            coordinates[i] = createCoordinate(points[i]);
        coordinates[4] = coordinates[0];
        return FACTORY.createPolygon(coordinates);
    }

    public static Coordinate createCoordinate(com.miremex.engine.Point point) {
        // The two-argument Coordinate leaves z as NaN.
        return new Coordinate(point.x, point.y);
    }

    public static MultiLineString createMultiLineString(LineString[] lines) {
        return FACTORY.createMultiLineString(lines);
    }

    public static LineString createLineString(Obstacle segment) {
        return createLineString(segment.getP1().x, segment.getP1().y, segment.getP2().x, segment.getP2().y);
    }

    public static LineString createLineString(com.miremex.engine.Point p1, com.miremex.engine.Point p2) {
        return createLineString(p1.x, p1.y, p2.x, p2.y);
    }

    public static LineString createLineString(double x1, double y1, double x2, double y2) {
        return createLineString(new Coordinate(x1, y1), new Coordinate(x2, y2));
    }

    public static LineString createLineString(Coordinate c1, Coordinate c2) {
        return FACTORY.createLineString(new Coordinate[]{c1, c2});
    }

    /**
     * Returns a new envelope and leaves the argument unchanged. Each side moves out by distance,
     * and a negative value shrinks it. For example, x 0..10 and y 0..5 with distance 2 give x
     * -2..12 and y -2..7.
     */
    public static Envelope expand(Envelope envelope, double distance) {
        double minX = envelope.getMinX() - distance;
        double maxX = envelope.getMaxX() + distance;
        double minY = envelope.getMinY() - distance;
        double maxY = envelope.getMaxY() + distance;
        return new Envelope(minX, maxX, minY, maxY);
    }

}
