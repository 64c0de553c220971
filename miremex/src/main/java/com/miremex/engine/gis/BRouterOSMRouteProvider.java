/*
 * Plugs a BRouter OSM finder for one transport type into the cached finder chain, with a fixed
 * 60000 ms network recovery timeout. The route cache id is "BRouter:" followed by the transport
 * type, so providers for the same type share route cache entries.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Route provider backed by {@code BRouterOSMRouteFinder}, with caching.
 */
@MireMexInternalAPI
public class BRouterOSMRouteProvider extends AbstractGISRouteProviderWithCache {

    private static final long serialVersionUID = 9162402779658487890L;

    public static final String CACHE_ID_PREFIX_BROUTER = "BRouter";

    public BRouterOSMRouteProvider(RouteProviderTransportType type, int precisionInMeters) {

        super(new BRouterRouteConfig(type,
                precisionInMeters, 60000L));
    }

    @Override
    protected IGISRouteFinder initializeBaseRawFinder(GISRouteFinderConfig config) {
        // This cast holds because the only config ever handed to super is the BRouterRouteConfig
        // built in the constructor, and readObject reuses that deserialized config.
        BRouterRouteConfig bConfig = (BRouterRouteConfig) config;
        return new BRouterOSMRouteFinder(bConfig.type);
    }

    @MireMexInternalAPI
    private static String buildCacheId(RouteProviderTransportType type) {
        return CACHE_ID_PREFIX_BROUTER + CACHE_ID_PART_DELIMITER + type;
    }

    private static class BRouterRouteConfig extends GISRouteFinderConfig {

        private static final long serialVersionUID = 8774856070334280132L;

        private final RouteProviderTransportType type;

        BRouterRouteConfig(
                RouteProviderTransportType type,
                int precisionInMeters, long networkRecoveryTimeoutInMillis) {

            super(buildCacheId(type),
                    precisionInMeters, networkRecoveryTimeoutInMillis);
            
            this.type = type;
        }
    }
}
