package com.miremex.libraries.modules.core;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.IMarkupSegment;
import com.miremex.engine.markup.IPath;

public class CoreMath {
    /**
     * For input set of vertices in 2 dimensions, computes the signed area of triangle formed by vertices 0,1,i. If
     * this area is positive, then i lies to the left of the directed edge from 0 to 1. If this area is negative, then
     * i lies to the right of the directed edge from 0 to 1. If this area is zero, then i lies exactly on the edge.
     *
     * Can be used for e.g. finding a path triangle enclosing given point.
     */
    public static double triarea2(Point p0, Point p1, Point p) {
        double x1 = p1.x - p0.x;
        double y1 = p1.y - p0.y;
        return (p.x - p0.x) * y1 - x1 * (p.y - p0.y);
    }

    /**
     * Computes distance between two points in 2D
     */
    public static double vdistsqr(Point p1, Point p2) {
        // Returns the plain distance, not its square, so vequal's tolerance is a length. (0,0) to
        // (3,4) gives 5.
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Checks whether two points in 2D are equal inside some tolerance.
     */
    public static boolean vequal(Point p1, Point p2, double tolerance) {
        if (vdistsqr(p1, p2) < tolerance) {
            return true;
        }
        return false;
    }

    public static Point intersectionSegments(double x1, double y1, double x2, double y2, double x3, double y3,
            double x4, double y4, Point out) {
        Point p = intersection(x1, y1, x2, y2, x3, y3, x4, y4, out);

        // Lines that meet outside either segment give null, but intersection has already written
        // out.
        if (p == null || !isInSegment(x1, y1, x2, y2, p) || !isInSegment(x3, y3, x4, y4, p)) {
            return null;
        }

        return p;
    }

    public static Point intersection(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
            double y4, Point resultPoint) {
        double k1;
        double k2;
        double b1;
        double b2;
        // A vertical segment has an infinite slope. It is replaced by ±1E25 so the intercepts and
        // the intersection stay finite.
        k1 = (y2 - y1) / (x2 - x1);
        k2 = (y4 - y3) / (x4 - x3);

        if (k1 == Double.POSITIVE_INFINITY) {
            k1 = 1E25;
        }

        if (k1 == Double.NEGATIVE_INFINITY) {
            k1 = -1E25;
        }

        if (k2 == Double.POSITIVE_INFINITY) {
            k2 = 1E25;
        }

        if (k2 == Double.NEGATIVE_INFINITY) {
            k2 = -1E25;
        }

        b1 = y1 - k1 * x1;
        b2 = y3 - k2 * x3;

        // Equal slopes are treated as parallel and return null without writing resultPoint. This
        // includes two vertical segments pointing the same way.
        if (k1 == k2) {
            return null;
        }

        resultPoint.x = (b2 - b1) / (k1 - k2);
        resultPoint.y = 0;

        // y comes from the segment with the larger x-span. A vertical segment has span 0, so its
        // 1E25 slope is used for y only if the other segment is also vertical.
        if (Math.abs(x2 - x1) > Math.abs(x4 - x3)) {
            resultPoint.y = k1 * resultPoint.x + b1;
        } else {
            resultPoint.y = k2 * resultPoint.x + b2;
        }

        return resultPoint;
    }

    public static final boolean isInSegment(double x1, double y1, double x2, double y2, Point p) {
        // Tests only the dominant axis: x for mostly horizontal segments, y otherwise. Endpoints
        // count as inside.
        if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
            if ((x2 >= x1) && (x2 >= p.x) && (p.x >= x1)) {
                return true;
            } else {
                return (x2 < x1) && (x1 >= p.x) && (p.x >= x2);
            }
        } else {
            if ((y2 >= y1) && (y2 >= p.y) && (p.y >= y1)) {
                return true;
            } else {
                return (y2 < y1) && (y1 >= p.y) && (p.y >= y2);
            }
        }
    }

    /**
     * Analog of {@link IPath#getPositionAtOffset(double, Position)} that linearly extrapolates the position for
     * offsets outside the path.
     */
    public static Position getPositionAtOffset(IPath<?> path, double offset, Position out) throws RuntimeException {
        Position result;
        // Outside the path, the end position is extrapolated along the direction over the last 0.1
        // of length, or the whole length if the path is shorter.
        if (offset < 0 || offset > path.length()) {
            double dOffset = Math.min(0.1, path.length());

            // Paths shorter than 0.0001 throw, since no direction can be taken from them.
            if (path.length() < 0.0001) {
                throw new RuntimeException();
            }

            double offset0;
            double offset1;

            if (offset < 0) {
                offset0 = 0;
                offset1 = dOffset;
            } else {
                offset0 = path.length();
                offset1 = offset0 - dOffset;
            }

            result = path.getPositionAtOffset(offset0, out);

            Point p0 = result;
            Point p1 = path.getPositionAtOffset(offset1, null);

            double dx = p1.x - p0.x;
            double dy = p1.y - p0.y;
            double dz = p1.z - p0.z;
            // With offset -0.3 and dOffset 0.1, k = 3, so the point moves three times p1-p0 back
            // beyond the start.
            double k = Math.abs(offset - offset0) / dOffset;

            result.x -= dx * k;
            result.y -= dy * k;
            result.z -= dz * k;
        } else {
            result = path.getPositionAtOffset(offset, out);
        }
        return result;
    }

    /**
     * Retrieves offset nearest to the given point of the path.
     *
     * @param path  to be processed
     * @param point the nearest offset of which will be found
     * @param outUnits the length units of measurements of result
     */
    public static double getOffsetOfPoint(IPath<?> path, Point point, LengthUnits outUnits) {
        // The nearest segment wins and the earlier one wins ties. An empty path gives 0.
        double minDistance = Double.POSITIVE_INFINITY;
        double minTs = 0;
        double baseTs = 0;
        Point nearest = new Point();
        for (int i = 0; i < path.getSegmentCount(); ++i) {
            IMarkupSegment segment = path.getSegment(i);
            double distance = segment.getNearestPoint(point, nearest);
            if (distance < minDistance) {
                minDistance = distance;
                minTs = baseTs + segment.getOffsetOfPoint(nearest.x, nearest.y);
            }
            baseTs += segment.length();
        }
        return path.getSpace().getScale().toLengthUnits(minTs, outUnits);
    }
}
