package com.miremex.engine;

import com.miremex.engine.internal.gis.PointListSimplifier;

import java.util.List;

/**
 * Internal methods to generalize coordinates to be drawn on the map.
 */
@MireMexInternalAPI
public class GISGeneralizationUtils {

  private static final int DISPLAY_PPM = 3272; // screen density px per meter


  /**
   * Returns screen density used to generalize coordinates.
   *
   * @return screen density, px per meter
   */
  @MireMexInternalAPI
  public static double getDisplayPPM() {
    return DISPLAY_PPM;
  }


  /**
   * Simplifies points list.
   *
   * @param pointsIn list of points of the shape coordinates, each two subsequent numbers in the list represent one point
   * @param tolerance error allowed
   * @param polygonPartsIndices indices splitting the polygon into "parts"
   * @return simplified shape.
   */
  @MireMexInternalAPI
  public static double[] getSimplifiedPointList(double[] pointsIn, double tolerance, List<Integer> polygonPartsIndices){
    return PointListSimplifier.getInstance().simplify(pointsIn, tolerance, polygonPartsIndices);
  }

  /**
   * Makes a 3-point based approximation of the shape from the bounds of its points.
   *
   * @param pointsIn original list of the points
   * @return shape based on the 3 points (6 coordinates) of the shape
   */
  @MireMexInternalAPI
  public static double[] get3PointBasedRegion(double[] pointsIn){
    // Seeds assume X within [-90, 90] and Y within [-180, 180]; an empty array returns {90, 180,
    // -90, 0, 90, -180}.
    double minX = 90f, minY = 180f, maxX = -90f, maxY = -180f;

    // Reads pairs, so an odd-length array throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pointsIn.length; i += 2) {
      minX = Math.min(minX, pointsIn[i]);
      maxX = Math.max(maxX, pointsIn[i]);
      minY = Math.min(minY, pointsIn[i + 1]);
      maxY = Math.max(maxY, pointsIn[i + 1]);

    }

    // A triangle from the bounds, e.g. X 0..4 and Y 0..10 give (0,0), (4,5), (0,10).
    return new double[]{minX, minY, maxX, (minY + maxY) / 2, minX, maxY};
  }
}
