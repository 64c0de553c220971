/*
 * Plugs a GraphHopper finder, built from an OSM file, a profile and a routing method, into the
 * cached finder chain with a fixed 60000 ms network recovery timeout. The route cache id joins
 * "ALGraphHopper", the OSM path, the profile and the method with ":", so each combination keeps
 * separate cache entries. close reaches the raw finder through getRawFinder.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

/**
 * An {@code IGISRouteProvider} implementation using a GraphHopper route finder, with results cache.
 */
public class GraphHopperRouteProvider extends AbstractGISRouteProviderWithCache {
    
    private static final long serialVersionUID = 4444172578851461686L;
    
    private static final String CACHE_ID_PREFIX_GRAPHHOPPER = "ALGraphHopper";

    public GraphHopperRouteProvider(
            String osmPath, String profile, RoutingMethod method, int precisionInMeters) {

        super(new GraphHopperRouteConfig(
                osmPath, profile, method,
                precisionInMeters, 60000L));
    }

    @Override
    protected IGISRouteFinder initializeBaseRawFinder(GISRouteFinderConfig config) {
        GraphHopperRouteConfig ghConfig = (GraphHopperRouteConfig) config;
        // The precision is also passed to the raw GraphHopper finder, in addition to the
        // generalizing layers that the base class adds when it is nonzero.
        return new GraphHopperRouteFinder(ghConfig.osmPath, ghConfig.profile, ghConfig.method, ghConfig.precisionInMeters);
    }

    /**
     * Closes the underlying GraphHopper route finder.
     * Only needs to be called if this provider will not be used further.
     */
    @MireMexInternalAPI
    public void close() {
        ((GraphHopperRouteFinder) getRawFinder()).close();
    }

    @MireMexInternalAPI
    private static String buildCacheId(String osmPath, String profile, RoutingMethod routingMethod) {
        return CACHE_ID_PREFIX_GRAPHHOPPER
                + CACHE_ID_PART_DELIMITER + osmPath
                + CACHE_ID_PART_DELIMITER + profile
                + CACHE_ID_PART_DELIMITER + routingMethod;
    }

    @Override
    protected String getDistanceCacheId(String cacheId) {
        // The result is the same as the inherited default: the route id followed by ":distance".
        return cacheId + CACHE_ID_PART_DELIMITER + "distance";
    }

    private static class GraphHopperRouteConfig extends GISRouteFinderConfig {

        private static final long serialVersionUID = -8111858166472578298L;

        private final String osmPath;
        private final String profile;
        private final RoutingMethod method;

        GraphHopperRouteConfig(
                String osmPath, String profile, RoutingMethod method,
                int precisionInMeters, long networkRecoveryTimeoutInMillis) {

            // For example, path "map.osm" with profile "car" gives "ALGraphHopper:map.osm:car:"
            // followed by the method's string form.
            super(buildCacheId(osmPath, profile, method),
                    precisionInMeters, networkRecoveryTimeoutInMillis);
            this.osmPath = osmPath;
            this.profile = profile;
            this.method = method;
        }
    }
}
