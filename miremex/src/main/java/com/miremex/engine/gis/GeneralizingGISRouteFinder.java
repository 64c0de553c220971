/*
 * Simplifies routes from a wrapped finder to a precision in meters, using
 * BasicGISUtils.getSimplifiedRoute with getDistanceGIS as the distance measure; distances pass
 * through unchanged.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class GeneralizingGISRouteFinder extends ChainedGISRouteFinder {
  private final int precisionInMeters;

  public GeneralizingGISRouteFinder(IGISRouteFinder base, int precisionInMeters) {
    super(base);
    // Zero and negative precision throw IllegalArgumentException, after the base has already been
    // checked for null.
    if(precisionInMeters <= 0) {
      throw new IllegalArgumentException();
    }
    this.precisionInMeters = precisionInMeters;
  }

  public int getPrecisionInMeters() {
    return precisionInMeters;
  }

  @Override
  public GISResult<double[]> getRoute(double[] waypoints) {
    GISResult<double[]> baseRoute = base.getRoute(waypoints);
    // Results that are not present are returned as they are, without simplification.
    if(!baseRoute.isPresent()) {
      return baseRoute;
    }

    return GISResult.of(BasicGISUtils.getSimplifiedRoute(baseRoute.get(), precisionInMeters,
        BasicGISUtils::getDistanceGIS));
  }

  @Override
  public GISResultDouble getDistance(double[] waypoints) {
    return base.getDistance(waypoints);
  }
}
