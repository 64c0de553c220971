/*
 * Static helpers for map generalization: a scale-based precision, point-list simplification
 * delegated to the PointListSimplifier instance, and a three-point region built from a coordinate
 * bounding box.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.PointListSimplifier;

import java.util.List;

@MireMexInternalAPI
public class GISGeneralizationUtils {
  private GISGeneralizationUtils(){
    throw new UnsupportedOperationException();
  }

  private static final int displayPpm = 3272;

  @MireMexInternalAPI
  public static double getDisplayPPM() {
    return displayPpm;
  }

  @MireMexInternalAPI
  public static int getMapScaleBasedGeneralizationPrecision(long scaleDenominator) {
    double metersPerPixel = scaleDenominator / getDisplayPPM();
    double precision = Math.pow(10, Math.floor(Math.log10(metersPerPixel)));
    return (int)(precision >= 1 ? precision : 0);
  }

  @MireMexInternalAPI
  public static double[] getSimplifiedPointList(
      double[] pointList, double tolerance,
      List<Integer> referencePoints) {
    return PointListSimplifier.getInstance().simplify(pointList, tolerance, referencePoints);
  }

  @MireMexInternalAPI
  public static double[] get3PointBasedRegion(double[] coords) {
    double x1 = 90;
    double y1 = 180;
    double x2 = -90;
    double y2 = -180;
    for (int i = 0; i < coords.length; i += 2) {
      x1 = Math.min(x1, coords[i]);
      x2 = Math.max(x2, coords[i]);
      double lat = coords[i + 1];
      y1 = Math.min(y1, lat);
      y2 = Math.max(y2, lat);
    }

    // Corners at min x,min y and min x,max y, plus max x at mid y: {10,20,30,60} gives
    // {10,20,30,40,10,60}.
    return new double[]{
      x1, y1,
      x2, (y1 + y2) / 2,
      x1, y2};
  }
}
