package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Route provider backed by the MireMex online route finder, with caching.
 */
@MireMexInternalAPI
public class MireMexOnlineRouteProvider extends AbstractGISRouteProviderWithCache {

    private static final long serialVersionUID = 9212902945011047886L;

    public static final String CACHE_ID_PREFIX_MIREMEX_ROUTE = "MireMexRoute";

    public MireMexOnlineRouteProvider(
            RoutingMethod method, RouteProviderTransportType type, int precisionInMeters) {

        // The network recovery timeout is 60000 ms.
        super(new MireMexOnlineRouteConfig(method, type, precisionInMeters, 60000L));
    }

    @Override
    protected IGISRouteFinder initializeBaseRawFinder(GISRouteFinderConfig config) {
        // The config is always the MireMexOnlineRouteConfig built in the constructor, and it is
        // restored by deserialization.
        MireMexOnlineRouteConfig alConfig = (MireMexOnlineRouteConfig) config;
        return new MireMexOnlineRouteFinder(alConfig.method, alConfig.type);
    }

    @MireMexInternalAPI
    public static String getRouteCacheId(RoutingMethod method, RouteProviderTransportType type) {
        // The id depends only on type and method, for example "MireMexRoute:" + type + ":" +
        // method. Providers that differ only in precision therefore share the base route cache.
        return CACHE_ID_PREFIX_MIREMEX_ROUTE
                + CACHE_ID_PART_DELIMITER + type
                + CACHE_ID_PART_DELIMITER + method;
    }

    /**
     * Method and type are serialized here so the raw finder can be rebuilt after deserialization.
     */
    private static class MireMexOnlineRouteConfig extends GISRouteFinderConfig {

        private static final long serialVersionUID = 5992444245563956412L;

        private final RoutingMethod method;
        private final RouteProviderTransportType type;

        MireMexOnlineRouteConfig(
                RoutingMethod method, RouteProviderTransportType type,
                int precisionInMeters, long networkRecoveryTimeoutInMillis) {

            super(getRouteCacheId(method, type),
                    precisionInMeters, networkRecoveryTimeoutInMillis);
            this.method = method;
            this.type = type;
        }
    }
}
