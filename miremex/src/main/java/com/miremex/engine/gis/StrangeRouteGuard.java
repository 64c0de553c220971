/*
 * Filters route results from the wrapped finder and leaves distances untouched.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

/***
 * Treats routes with fewer than two points as empty results
 */
@MireMexInternalAPI
public class StrangeRouteGuard extends ChainedGISRouteFinder {
    public StrangeRouteGuard(IGISRouteFinder base){
        super(base);
    }

    @Override
    public GISResult<double[]> getRoute(double[] coordinates){
        GISResult<double[]> result = base.getRoute(coordinates);
        if (result.isPresent()) {
            double[] route = result.get();
            // Routes are flat latitude, longitude pairs plus a trailing distance, so two points
            // take five values, while one point plus distance is three and becomes empty. Error
            // and empty results pass through unchanged.
            if (route.length < 5) {
                result = GISResult.empty();
            }
        }
        return result;
    }

    @Override
    public GISResultDouble getDistance(double[] coordinates) {
        return base.getDistance(coordinates);
    }
}
