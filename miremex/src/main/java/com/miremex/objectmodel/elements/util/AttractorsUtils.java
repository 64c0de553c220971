/*
 * Computes where to place attractors inside rectangle and polygon markups and turns those
 * positions into attractor elements. Rectangle positions come from a count, a spacing or a
 * row-and-column grid. Each is laid out in the markup's unrotated local frame and then turned by
 * the markup rotation around that frame's origin. Polygon positions come from a square grid over
 * the bounding box, with a step sized so that about the requested count of cells falls inside the
 * shape. Callers pass either list to createAttractors, which shifts the positions by the parent's
 * location and names the new elements.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.ui.dd;
import com.miremex.ui.dg;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttractorsUtils {

    public enum CreationMode {
        NUMBER(dd.nnj),
        SPACE(dd.bae),
        GRID(dd.ifb);

        private final String name;

        private CreationMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private AttractorsUtils() {
    }

    /**
     * Mutable point with a rotation in degrees that defaults to 0. rotatePositions writes the
     * fields directly, and setLocation lets the polygon passes fill in preallocated entries.
     */
    public static class AttractorPosition {
        private double x;
        private double y;
        private double rotation;

        public AttractorPosition() {
        }

        public AttractorPosition(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public AttractorPosition(double x, double y, double rotation) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getRotation() {
            return rotation;
        }

        public void setLocation(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Creates one attractor per position, in list order. Names are read by index from
     * parent.getFreeElementNames, so that list must hold at least positions.size() names.
     */
    public static List<OMAttractor> createAttractors(List<AttractorPosition> positions, IContainer parent) {
        List<OMAttractor> attractors = new ArrayList<>(positions.size());

        List<String> names = parent.getFreeElementNames(dg.kf, positions.size());
        int i = 0;

        double offsetX = 0;
        double offsetY = 0;

        // Positions are relative to a graphical parent, so its X and Y are added; for other
        // containers they are used unchanged. For example, a parent at (100, 50) and a position of
        // (20, 30) give an attractor at (120, 80).
        if (parent instanceof OMAbstractGraphicalElement) {
            OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement)parent;
            offsetX = graphicalElement.getX();
            offsetY = graphicalElement.getY();
        }

        for (AttractorPosition position : positions) {
            OMAttractor attractor = OM8.newAME(OMAttractor.class, parent);
            attractor.setX(offsetX + position.getX());
            attractor.setY(offsetY + position.getY());
            // The double rotation is narrowed to float here.
            attractor.setRotation((float)position.getRotation());
            attractor.setName(names.get(i++));
            attractors.add(attractor);
        }

        return attractors;
    }

    public static List<AttractorPosition> getRectanglePositionsByNumber(CreationMode mode, AbstractRectangleMarkup markup, int count) {
        List<AttractorPosition> positions = createPositionsByNumber(markup.getWidth(), markup.getHeight(), count);
        rotatePositions(positions, markup.getRotation());
        return positions;
    }

    public static List<AttractorPosition> getRectanglePositionsBySpace(CreationMode mode, AbstractRectangleMarkup markup,
                                                                       int distanceBetweenAttractors) {
        List<AttractorPosition> positions = new ArrayList<>();

        double width = markup.getWidth();
        double height = markup.getHeight();

        // distanceBetweenAttractors / 2 is integer division, and the leftover space on each axis
        // is halved and truncated, which centres the rows and columns. For example, width 100,
        // height 50 and distance 30 give offsetX 15 + 5 = 20 and offsetY 10 + 15 = 25, so the
        // single row at y 25 holds x 20, 50 and 80.
        double offsetX = distanceBetweenAttractors / 2;
        offsetX += (int) (width % distanceBetweenAttractors / 2);
        double offsetY = (int) (height % distanceBetweenAttractors / 2) + distanceBetweenAttractors / 2;
        double currY = offsetY;

        // A row or column is added only while its coordinate is strictly below the extent, so a
        // point exactly on the far edge is left out.
        while (currY < height) {
            double currX = offsetX;
            while (currX < width) {
                positions.add(new AttractorPosition(currX, currY));
                currX += distanceBetweenAttractors;
            }
            currY += distanceBetweenAttractors;
        }
        rotatePositions(positions, markup.getRotation());
        return positions;
    }

    public static List<AttractorPosition> getRectanglePositionsByGrid(CreationMode mode, AbstractRectangleMarkup markup,
                                                                      int cols, int rows) {
        // Produces exactly cols * rows positions, filled row by row with cols per row.
        List<AttractorPosition> positions = createGridPositions(markup.getWidth(), markup.getHeight(), cols, rows, cols * rows);
        rotatePositions(positions, markup.getRotation());
        return positions;
    }

    /**
     * Rotates each position about (0, 0) using x' = x·cos − y·sin and y' = x·sin + y·cos, and adds
     * the angle to the position's own rotation. A zero angle leaves the list untouched.
     */
    private static void rotatePositions(List<AttractorPosition> positions, float angleDegrees) {
        if (angleDegrees != 0) {
            double a = Math.sin(Math.toRadians(angleDegrees));
            double b = Math.cos(Math.toRadians(angleDegrees));
            for (AttractorPosition position : positions) {
                // The new y is computed before x is overwritten because both formulas need the old
                // x. For example, 90 degrees turns (10, 0) into about (0, 10).
                double yTmp = a * position.x + b * position.y;
                position.x = b * position.x - a * position.y;
                position.y = yTmp;
                position.rotation += angleDegrees;
                // Keeps the rotation at or below 180: 150 plus 120 gives 270, which is stored as
                // -90.
                while (position.rotation > 180) {
                    position.rotation -= 360;
                }
            }
        }
    }

    public static double getRectangleArea(AbstractRectangleMarkup markup) {
        return markup.getWidth() * markup.getHeight();
    }

    /**
     * Applies the shoelace formula to the points in list order. The absolute value gives the same
     * result for clockwise and counter-clockwise order. For example, (0,0), (10,0), (10,10),
     * (0,10) sum to 200, giving an area of 100.
     */
    public static double getPolygonArea(AbstractPolygonMarkup markup) {
        OMPointList<OMPoint2D> pointList = markup.getPointList();
        int pointsCount = pointList.size();

        double[] arr_x = new double[pointsCount];
        double[] arr_y = new double[pointsCount];
        for (int i = 0; i < pointsCount; i++) {
            OMPoint2D point = pointList.get(i);
            arr_x[i] = point.getX();
            arr_y[i] = point.getY();
        }

        // Starts with the closing edge from the last point to the first, so the loop only has to
        // handle consecutive pairs. This needs at least one point.
        double area = arr_x[pointsCount - 1] * arr_y[0] - arr_x[0] * arr_y[pointsCount - 1];
        for (int i = 1; i < pointsCount; i++) {
            area += arr_x[i - 1] * arr_y[i] - arr_x[i] * arr_y[i - 1];
        }

        if (area < 0) {
            area = -area;
        }

        return 0.5 * area;
    }

    /**
     * Makes one pass over the points to build the closed outline, its bounding box and its
     * shoelace area, then hands them to createPolygonPositions. count is unboxed there, so it must
     * not be null. Arrays.asList returns a fixed-size list, so callers cannot add or remove
     * entries.
     */
    public static List<AttractorPosition> getPolygonPositions(CreationMode mode, Integer count, AbstractPolygonMarkup markup) {
        OMPointList<OMPoint2D> pointList = markup.getPointList();
        int pointsCount = pointList.size();

        double[] xCoord = new double[pointsCount];
        double[] yCoord = new double[pointsCount];
        for (int i = 0; i < pointsCount; i++) {
            OMPoint2D point = pointList.get(i);
            xCoord[i] = point.getX();
            yCoord[i] = point.getY();
        }

        // Even-odd filling decides whether a point is inside when the outline crosses itself.
        Path2D.Double p = new Path2D.Double(Path2D.WIND_EVEN_ODD, pointsCount);
        double minX = xCoord[0];
        double maxX = minX;
        double minY = yCoord[0];
        double maxY = minY;
        double area = xCoord[pointsCount - 1] * yCoord[0] - xCoord[0] * yCoord[pointsCount - 1];

        p.moveTo(xCoord[0], yCoord[0]);
        for (int i = 1; i < pointsCount; i++) {
            double nx = xCoord[i];
            double ny = yCoord[i];
            p.lineTo(nx, ny);
            if (nx < minX) {
                minX = nx;
            }
            if (nx > maxX) {
                maxX = nx;
            }
            if (ny < minY) {
                minY = ny;
            }
            if (ny > maxY) {
                maxY = ny;
            }
            area += xCoord[i - 1] * yCoord[i] - xCoord[i] * yCoord[i - 1];
        }

        if (area < 0) {
            area = -area;
        }
        area = 0.5 * area;
        p.closePath();

        return Arrays.asList(createPolygonPositions(area, count, p, minX, minY, maxX, maxY));
    }

    /**
     * Rounds bbArea divided by the square of the spacing; for example, 10000 with spacing 10 gives
     * 100. The square is computed in int arithmetic.
     */
    public static int calculateTotalNumber(int distanceBetweenAttractors, double bbArea) {
        long total = Math.round(bbArea / (distanceBetweenAttractors * distanceBetweenAttractors));
        return (int)total;
    }

    /**
     * Chooses columns and rows close to the rectangle's aspect ratio so that spacing is about even
     * on both axes. A zero count yields an empty list, and a zero height or width puts every point
     * on a single row or column.
     */
    private static List<AttractorPosition> createPositionsByNumber(double pRectW, double pRectH, int count) {
        if (count == 0) {
            return new ArrayList<>();
        }
        if (pRectH == 0) {
            return createGridPositions(pRectW, pRectH, count, 1, count);
        } else if (pRectW == 0) {
            return createGridPositions(pRectW, pRectH, 1, count, count);
        }
        // Uses the ratio of short side to long side, which is at most 1, so the same arithmetic
        // serves both orientations; the pattern is swapped back at the end.
        boolean vertStripes = pRectH > pRectW;

        double rect = vertStripes ? pRectW / pRectH : pRectH / pRectW;

        // For example, 200 by 100 with count 10 gives rect 0.5 and sqrt about 2.24, so 3 by 4. The
        // alternative 2 by 5 has ratio 0.4, while 3 by 4 has ratio 0.75, which exceeds 0.5 and is
        // mirrored to 0.33. So 2 by 5 wins, and the result is 5 columns by 2 rows.
        double sqrt = Math.sqrt(count * rect);
        int ceil = (int)Math.ceil(sqrt);

        int pattW = ceil;
        int pattH = ceilDivide(count, ceil);

        // The alternative with one fewer along the short side is tried only when sqrt is not
        // whole. A ratio above rect is mirrored as rect²/ratio, so both candidates are judged by
        // how close they come from below.
        if (pattW > 1 && pattW != sqrt) {
            int wm1 = pattW - 1;
            int hm1 = ceilDivide(count, wm1);

            double delta1 = ((double)pattW) / pattH;
            double delta2 = ((double)wm1) / hm1;

            if (delta1 > rect) {
                delta1 = rect * rect / delta1;
            }

            if (delta2 > delta1) {
                pattW = wm1;
                pattH = hm1;
            }
        }

        return vertStripes ? createGridPositions(pRectW, pRectH, pattW, pattH, count) :
                createGridPositions(pRectW, pRectH, pattH, pattW, count);
    }

    /**
     * Places count points row by row, pattW per row, splitting each side into pattW + 1 and pattH
     * + 1 gaps so that no point lies on an edge. When count is below pattW * pattH, the last row
     * is only partly filled, from the left. For example, width 200 with pattW 5 gives x 33.3, 66.7
     * and so on up to 166.7.
     */
    private static List<AttractorPosition> createGridPositions(double pRectW, double pRectH, int pattW, int pattH, int count) {
        List<AttractorPosition> retval = new ArrayList<>(count);
        double deltaW = pRectW / (pattW + 1);
        double deltaH = pRectH / (pattH + 1);
        double x = 0, y = 0;

        for (int i = 0; i < count; i++) {
            // Each new row resets x to the first column and moves y down one step. Because y
            // starts at 0, the first row lands at deltaH.
            if (i % pattW == 0) {
                x = deltaW;
                y += deltaH;
            } else {
                x += deltaW;
            }
            retval.add(new AttractorPosition(x, y));
        }
        return retval;
    }

    /**
     * Integer division rounded up for positive operands; for example, 10 and 3 give 4.
     */
    private static int ceilDivide(int x1, int x2) {
        int x3 = x1 / x2;
        if (x1 % x2 != 0) {
            x3++;
        }
        return x3;
    }

    /**
     * The step derivation simplifies to deltaX = deltaY = height / delta, a square cell. The
     * number of such cells over the bounding box is about count × bounding-box area / polygon
     * area, so about count cells fall inside the polygon. For example, a 10 by 10 square with
     * count 4 gives a step of 5 and points at 2.5 and 7.5 on each axis.
     */
    private static AttractorPosition[] createPolygonPositions(final double area, final int count, final Path2D.Double p,
                                                             final double minX, final double minY, final double maxX, final double maxY) {
        AttractorPosition[] retval = new AttractorPosition[count];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = new AttractorPosition();
        }

        double width = maxX - minX;
        double height = maxY - minY;
        double scale = width / height;
        double delta = Math.sqrt((count * (width * height / area)) / scale);
        double deltaX = width / (scale * delta);
        double deltaY = height / delta;

        double x;
        double y = minY + deltaY * 0.5;

        int totalCtr = 0;
        while (y < maxY) {
            x = minX + deltaX * 0.5;
            while (x < maxX) {
                if (p.contains(x, y)) {
                    retval[totalCtr].setLocation(x, y);
                    totalCtr++;
                    if (totalCtr >= retval.length) {
                        return retval;
                    }
                }
                x += deltaX;
            }
            y += deltaY;
        }

        // not enough points inside the polygon: fill the rest from a shifted grid
        if (totalCtr < retval.length) {
            // The second grid starts a full step in, half a step off the first, so its points fall
            // between the earlier ones. Any entry still unfilled after this keeps the (0, 0) it
            // was created with.
            y = minY + deltaY;
            while (y < maxY) {
                x = minX + deltaX;
                while (x < maxX) {
                    if (p.contains(x, y)) {
                        retval[totalCtr].setLocation(x, y);
                        totalCtr++;
                        if (totalCtr >= retval.length) {
                            return retval;
                        }
                    }
                    x += deltaX;
                }
                y += deltaY;
            }
        }
        return retval;
    }
}
