package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Route provider backed by {@link YoursOSMRouteFinder}
 */
@MireMexInternalAPI
public class YoursOSMRouteProvider extends AbstractGISRouteProviderWithCache {

  private static final long serialVersionUID = 9162402779658487890L;

  private static final String providerPrefix = "YOURS";
  /**
   * Here we add some necessary fields to create right {@link YoursOSMRouteFinder}
   */
  private static class YoursRouteConfig extends GISRouteFinderConfig {

    private static final long serialVersionUID = 5992444245563956412L;

    private final RoutingMethod method;
    private final RouteProviderTransportType transportType;

    YoursRouteConfig(RoutingMethod method, RouteProviderTransportType transportType, int maxWayPoints, long routeLifetime) {
      // The key is built from the arguments, not the fields, because super must run before the
      // fields are assigned.
      super(buildCacheKey(method, transportType), maxWayPoints, routeLifetime);
      this.method = method;
      this.transportType = transportType;
    }
  }

  public YoursOSMRouteProvider(RouteProviderTransportType transportType, RoutingMethod method, int maxWayPoints) {
    // Every instance uses the same route lifetime of 60000; only transport type, method and
    // way-point limit vary.
    super(new YoursRouteConfig(method, transportType, maxWayPoints, 60000));
  }

  /**
   * Creates the raw route finder from the transport type and routing method of the config.
   */
  @Override
  protected IGISRouteFinder initializeBaseRawFinder(GISRouteFinderConfig conf) {
    // Assumes conf is the YoursRouteConfig created in the constructor. Any other config type fails
    // with ClassCastException.
    YoursRouteConfig config = (YoursRouteConfig)conf;
    return new YoursOSMRouteFinder(config.transportType, config.method);
  }

  /**
   * Builds the cache key from the provider prefix, transport type and routing method.
   */
  private static String buildCacheKey(RoutingMethod method, RouteProviderTransportType transportType) {
    // Gives "YOURS:" + transportType + ":" + method. Two providers with the same transport type
    // and method get equal keys.
    return providerPrefix + ':' + transportType + ':' + method;
  }
}
