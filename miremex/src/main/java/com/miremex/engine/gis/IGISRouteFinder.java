/*
 * Routing contract over flat latitude, longitude pairs; distances found while routing can be
 * reported to a registered cache callback.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.function.BiConsumer;

@MireMexInternalAPI
public interface IGISRouteFinder {
    GISResult<double[]> getRoute(double[] coordinates);
    GISResultDouble getDistance(double[] coordinates);
    void registerDistanceCache(BiConsumer<double[], GISResultDouble> cache);
}
