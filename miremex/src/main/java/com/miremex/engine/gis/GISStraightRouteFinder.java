/*
 * Route finder that joins waypoints with straight lines, summing segment distances through
 * BasicGISUtils.getDistanceGIS.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Arrays;

@MireMexInternalAPI
public class GISStraightRouteFinder extends AbstractGISRouteFinder {
  @Override
  public GISResult<double[]> getRoute(double[] waypoints) {
    // The route is the waypoints plus one trailing element holding the total, so four values give
    // a five-element route.
    double[] route = Arrays.copyOf(waypoints, waypoints.length+1);
    route[route.length-1] = getStraightDistance(waypoints);
    return GISResult.of(route);
  }

  @Override
  public GISResultDouble getDistance(double[] waypoints) {
    return GISResultDouble.of(getStraightDistance(waypoints));
  }

  public static double getStraightDistance(double[] waypoints) {
    // Each segment spans two x,y pairs: six values give 2 segments, zero or two values give no
    // segments and distance 0, and an odd trailing value is ignored.
    int numOfPieces = waypoints.length / 2 - 1;
    double distance = 0;
    for (int j = 0; j < numOfPieces; j++) {
      int i = j * 2;
      distance += BasicGISUtils.getDistanceGIS(waypoints[i], waypoints[i + 1],
          waypoints[i + 2], waypoints[i + 3]);
    }
    return distance;
  }
}
