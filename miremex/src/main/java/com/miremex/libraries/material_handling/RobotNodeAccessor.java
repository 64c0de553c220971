package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides access to a precomputed choice of points inside a node area that a robot
 * can reach. The points are computed once, when the accessor is created.
 */
public class RobotNodeAccessor implements Serializable {

  /**
   * With 25 steps per radius, the grid spacing is radius/25, which gives about 625·PI, or roughly
   * 1963, grid points inside the circle.
   */
  private static final int SAMPLE_DIVISIONS = 25;
  private List<double[]> candidatePoints;
  @MireMexCustomSerialization private transient RobotController_xjal controller;
  @MireMexCustomSerialization private transient AreaNode<?> area;

  private static final long serialVersionUID = 1L;

  public RobotNodeAccessor(RobotController_xjal p_controller, AreaNode p_area) {
    this.controller = p_controller;
    area = p_area;
    initializeCandidates();
  }

  /**
   * Returns the n-th point in the list of candidate points, 0-indexed. If n is a non-existing
   * index, it fits n to the bounds of the list using modulo.
   * <p>
   * Returns null, if the list is empty.
   */
  public Point getPoint(int n) {
    if (candidatePoints.isEmpty())
      return null;

    // Wraps the index, so with 10 candidates, n = 23 returns the point at index 3.
    final double[] pt = candidatePoints.get(n % candidatePoints.size());
    return new Point(pt[0], pt[1]);
  }

  /**
   * Returns a random point from the list of candidate points using a uniform distribution.
   * <p>
   * Each produced point is in the node area and the robot workable circle area. Each call to
   * this method does not produce a new point, but returns one of the points from the previously
   * computed list of candidates.
   */
  public Point getPoint() {
    return getPoint(controller.uniform_discr(candidatePoints.size() - 1));
  }

  /**
   * Collects points that are within both the node area and the robot workable circle, relative
   * to the robot position.
   * <p>
   * If the area has attractors, every attractor that is outside the blocked zone and inside the
   * workable circle is taken. If the area has no attractors, or none of them qualifies, the
   * workable circle is sampled on a square grid, and every grid point that is outside the blocked
   * zone and inside the node area is taken.
   */
  private void initializeCandidates() {
    candidatePoints = new ArrayList<>();

    if (area.getAttractors().isEmpty())
      collectGridCandidates();
    else
      collectAttractorCandidates();
  }

  private void collectAttractorCandidates() {
    double maxReachSq = Math.pow(controller.markup.getMaxArmReach(), 2);
    for (Attractor att : area.getAttractors()) {
      // Candidates are stored relative to the robot position, and z is ignored.
      double[] candPoint = new double[]{att.getX() - controller.markup.getX(),
          att.getY() - controller.markup.getY()};

      double distSq = candPoint[0] * candPoint[0] + candPoint[1] * candPoint[1];
      // The 0.0001 margin keeps points strictly inside the reach circle, so points on the rim are
      // excluded.
      if (!controller.isWithinBlockedZone(candPoint[0], candPoint[1])
          && distSq < maxReachSq - 0.0001)
        candidatePoints.add(candPoint);
    }

    // None of the attractors is reachable, fall back to sampling the area on a grid.
    if (candidatePoints.isEmpty())
      collectGridCandidates();
  }

  private void collectGridCandidates() {
    // Uses the same margin as collectAttractorCandidates, so grid points also stay strictly inside
    // the reach.
    double radiusLimit = controller.markup.getMaxArmReach() - 0.0001;
    double stepSize = radiusLimit / SAMPLE_DIVISIONS;

    for (double x = -radiusLimit; x <= radiusLimit; x += stepSize) {
      // The circle equation bounds each column. With radiusLimit 25 and x 15, y runs from -20 to
      // 20.
      double heightLimit = Math.sqrt(radiusLimit * radiusLimit - x * x);

      for (double y = -1 * heightLimit; y <= heightLimit; y += stepSize) {
        if (controller.isWithinBlockedZone(x, y))
          continue;

        // The area test needs absolute coordinates, while the stored point stays relative.
        double rX = x + controller.markup.getX();
        double rY = y + controller.markup.getY();

        if (area.contains(rX, rY))
          candidatePoints.add(new double[]{x, y});
      }
    }
  }

}
