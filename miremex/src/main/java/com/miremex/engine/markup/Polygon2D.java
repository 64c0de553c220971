package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.Random;

/**
 * Represents {@link PolygonalNode} data. Provides useful methods to work with polygon geometry.
 */
@MireMexInternalAPI
public class Polygon2D implements Serializable {

  private static final long serialVersionUID = -7204765131011612829L;

  private final MarkupShape markupShape;

  // Stores polygon coordinates in "local" coordinates (relative to node's coordinates, not absolute).
  private double[] xs;
  private double[] ys;

  private double xMin;
  private double yMin;
  private double xMax;
  private double yMax;

  private Path2D.Double path;
  private double area;

  public Polygon2D(MarkupShape markupShape) {
    this.markupShape = markupShape;
  }

  public void setPoints(double[] dx, double[] dy) {
    this.xs = dx;
    this.ys = dy;
  }

  /**
   * Vertices are packed into xs alone: xs[0] holds the vertex count and x, y pairs follow, so ys
   * stays null until initialize unpacks them. When the next pair does not fit, the array grows to
   * 4 * count + 1 and the used slots are copied. For example, the first 11 slots hold 5 vertices,
   * and the 6th vertex needs 13 slots, so the array grows to 25.
   */
  public void addVertex(double x, double y) {
    if (this.xs == null) {
      this.xs = new double[11];
      this.xs[0] = 0;
    }
    // The count is stored as a double inside the coordinate array and is incremented before the
    // write index is derived from it.
    int count = (int) (++this.xs[0]);
    int array_length = 2 * count + 1;
    if (array_length > xs.length) {
      double old_arr[] = this.xs;
      this.xs = new double[4 * count + 1];
      System.arraycopy(old_arr, 0, this.xs, 0, 2 * (count - 1) + 1);
    }
    // xs[0] holds the vertex count, the coordinates follow as x, y pairs
    int index = 2 * count - 1;
    this.xs[index++] = x;
    this.xs[index++] = y;

  }

  /**
   * If ys is null, xs is still in the packed addVertex form and is split into separate arrays
   * here. Otherwise the setPoints arrays are used as given. Vertex count, self-intersection and
   * area are all checked before the path exists, so a failure leaves path null.
   */
  public void initialize() {
    if (ys == null) {
      if (this.xs == null || this.xs[0] < 3) {
        throw markupShape.error("Error: node polygon should have at least 3 vertices"); // $NON-NLS-1$
      }
      int nPoints = (int) this.xs[0];
      final double[] points = this.xs;
      this.xs = new double[nPoints];
      ys = new double[nPoints];
      int index = 1;
      for (int i = 0; i < nPoints; i++) {
        this.xs[i] = points[index++];
        ys[i] = points[index++];
      }
    }

    final int globalNPoints = this.xs.length;
    if (globalNPoints < 3) {
      throw markupShape.error("Error: node polygon should have at least 3 vertices");
    }

    if (selfIntersects(this.xs, this.ys, globalNPoints)) {
      throw markupShape.error("Error: node polygon is self-intersecting: its outline intersects itself"); // $NON-NLS-1$
    }

    // Self-intersecting outlines are rejected above, so every closed ring here is simple and
    // contains() sees a single region.
    path = new Path2D.Double(Path2D.WIND_EVEN_ODD, globalNPoints);
    this.xMin = this.xMax = this.xs[0];
    this.yMin = this.yMax = ys[0];
    path.moveTo(this.xs[0], ys[0]);

    // The shoelace sum starts with the closing edge from the last vertex to the first, so the loop
    // only covers edges i-1 to i. For the unit square (0,0),(1,0),(1,1),(0,1) the terms are 0, 0,
    // 1, 1, which sum to 2 and halve to an area of 1.
    this.area = this.xs[globalNPoints - 1] * ys[0] - this.xs[0] * ys[globalNPoints - 1];
    for (int i = 1; i < globalNPoints; i++) {
      final double x = this.xs[i];
      final double y = ys[i];
      path.lineTo(x, y);
      if (x < this.xMin) {
        this.xMin = x;
      }
      if (x > this.xMax) {
        this.xMax = x;
      }
      if (y < this.yMin) {
        this.yMin = y;
      }
      if (y > this.yMax) {
        this.yMax = y;
      }
      this.area += this.xs[i - 1] * ys[i] - this.xs[i] * ys[i - 1];
    }
    if (this.area < 0) { // area may be negative depending on the order of points
      this.area = -this.area;
    }
    // Written as !(area > 0) so that a NaN area from non-finite coordinates is rejected along with
    // zero.
    if (!(this.area > 0.0)) {
      throw markupShape.error("Error: node polygon has zero area"); // $NON-NLS-1$
    }
    this.area = this.area / 2.0;
    path.closePath();
  }

  public double getXMin() {
    return xMin;
  }

  public double getXMax() {
    return xMax;
  }

  public double getYMin() {
    return yMin;
  }

  public double getYMax() {
    return yMax;
  }

  /**
   * @return number of points, when array {@code xs} was set with {@link #setPoints(double[], double[])}, contains them.
   */
  public int getNPoints() {
    // This equals the vertex count only once initialize has unpacked the vertices or setPoints has
    // supplied separate arrays.
    return this.xs.length;
  }

  public double getPointDx(int idx) {
    return xs[idx];
  }

  public double getPointDy(int idx) {
    return ys[idx];
  }

  public double getArea() {
    return area;
  }

  public Path2D.Double getPath() {
    return path;
  }

  /**
   * Calculate center of the bounding rectangle of this polygon.
   */
  public Point getCenter(Point p) {
    if (p == null) {
      p = new Point();
    }
    return p.setLocation((this.xMin + this.xMax) / 2, (this.yMin + this.yMax) / 2);
  }

  public Point randomPointInside(Random generator, Point point) {
    if (point == null) {
      point = new Point();
    }
    // Accept-reject algorithm
    double x, y;
    // Repeats until a sample falls inside the path. The expected number of tries is the bounding
    // box area divided by the polygon area, and initialize guarantees that area is positive.
    do {
      // generate point within box
      x = Utilities.uniform(this.xMin, this.xMax, generator);
      y = Utilities.uniform(this.yMin, this.yMax, generator);
    } while (!path.contains(x, y));
    point.setLocation(x, y);
    return point;
  }

  public boolean contains(double x, double y) {
    // A cheap bounding box test, so the path test runs only for points that could be inside.
    if (!(this.xMin <= x && x <= this.xMax && this.yMin <= y && y <= this.yMax)) {
      return false;
    }
    return path.contains(x, y);
  }

  /**
   * Finds nearest point on polygons outline or inside to given point.<br/>
   * 
   * If passed point is outside of the polygon, nearest point is found as nearest point on polygon's outline.<br/>
   * If passed point is inside of the polygon, then it is retuned as the nearest point.<br/>
   * 
   * @param point instance where the found point is stored.<br/>
   * @return squared distance to the found point.
   */
  public double getNearestPoint(Point point, double x, double y) {
    // Unlike the other methods, point must be non-null here because it is written to directly.
    if (path.contains(x, y)) {
      point.setLocation(x, y);
      return 0.0;
    } else {
      int nPoints = this.xs.length;

      // Start with the closing edge
      Utilities.getNearestPointOnSegment(point, this.xs[nPoints - 1], this.ys[nPoints - 1], this.xs[0], this.ys[0], x,
          y);
      double minDistSq = Utilities.getDistanceSq(x, y, point.x, point.y);
      // Candidates go into a separate point, so the result is overwritten only when a closer edge
      // is found.
      Point p = new Point();
      for (int i = 1; i < nPoints; ++i) {
        Utilities.getNearestPointOnSegment(p, this.xs[i - 1], this.ys[i - 1], this.xs[i], this.ys[i], x, y);
        double distSq = Utilities.getDistanceSq(x, y, p.x, p.y);
        if (distSq < minDistSq) {
          minDistSq = distSq;
          point.setLocation(p);
        }
      }
      return minDistSq;
    }
  }

  /**
   * Simplified self-intersection intersection test for polygons. Checks only if any edge segment cross any other edge segment.
   *
   * @param x x coordinates of polygon vertexes
   * @param y y coordinates of polygon vertexes
   * @param nPoints number of vertexes: worst case execution time in O(N^2)
   */
  private static boolean selfIntersects(final double[] x, final double[] y, final int nPoints) {
    // A triangle has no pair of non-adjacent edges, so it cannot fail this test.
    if (nPoints <= 3) {
      return false;
    }
    // iterate over all edges
    for (int i1 = 0; i1 < nPoints; i1++) {
      double x11 = x[i1];
      double y11 = y[i1];
      final double x12 = x[(i1 + 1) % nPoints];
      final double y12 = y[(i1 + 1) % nPoints];
      // Edge i1 is compared only with edges from i1 + 2 on, skipping its neighbour. For edge 0 the
      // last edge is also skipped, because it shares vertex 0. With 4 vertices the pairs compared
      // are (0,2) and (1,3).
      int lastCheck = i1 == 0 ? nPoints - 1 : nPoints;
      for (int i2 = i1 + 2; i2 < lastCheck; i2++) {
        if (Line2D.linesIntersect(x11, y11, x12, y12, x[i2], y[i2], x[(i2 + 1) % nPoints], y[(i2 + 1) % nPoints])) {
          return true;
        }
      }
    }
    return false;
  }
}
