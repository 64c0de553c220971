/*
 * Wraps another route finder and serves routes and distances from named caches in the map DB,
 * reaching the wrapped finder only through each cache's getOrCompute. getRoute and getDistance
 * each check their own cache name, and a null name skips caching for that kind. Both caches are
 * built on first use from dbSupplier. Each cache turns GISResult values into double arrays and
 * back through its own toArray and toAbstractResult. When a distance cache name is set, the
 * wrapped finder is handed putDistance so it can push distances into that same cache.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.Cache;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

@MireMexInternalAPI
public class CachedGISRouteFinder extends ChainedGISRouteFinder {
  private final Supplier<MireMexMapDB> dbSupplier;

  private final String routeCacheName;
  private final String distanceCacheName;

  /**
   * Null until routeCache() first runs; read only through that accessor.
   */
  private RouteCache routeCacheStore;
  private DistanceCache distanceCacheStore;

  private final UnaryOperator<double[]> resultConverter;

  private final boolean copyResults;

  public CachedGISRouteFinder(
      IGISRouteFinder finder,
      Supplier<MireMexMapDB> dbSupplier,
      String routeCacheName,
      String distanceCacheName,
      UnaryOperator<double[]> resultConverter,
      boolean copyResults) {
    super(finder);
    this.dbSupplier = dbSupplier;
    this.resultConverter = resultConverter;
    this.routeCacheName = routeCacheName;
    this.distanceCacheName = distanceCacheName;

    this.copyResults = copyResults;

    // Registration happens in the constructor, so the callback exists before any lookup; without a
    // distance cache name the wrapped finder gets no callback.
    if(distanceCacheName != null) {
      finder.registerDistanceCache(this::putDistance);
    }
  }

  /**
   * Fetches the DB from the supplier only on the first call, so building this finder does not
   * touch the map DB.
   */
  private RouteCache routeCache() {
    if(routeCacheStore == null) {
      routeCacheStore = new RouteCache(dbSupplier.get().getRouteCache(routeCacheName),
          resultConverter, copyResults);
    }
    return routeCacheStore;
  }

  private DistanceCache distanceCache() {
    if(distanceCacheStore == null) {
      // Distance entries are built with copying off, while routes follow copyResults.
      distanceCacheStore = new DistanceCache(dbSupplier.get().getRouteCache(distanceCacheName),
          resultConverter, false);
    }
    return distanceCacheStore;
  }

  @Override
  public GISResult<double[]> getRoute(double[] waypoints) {
    // The cast narrows the cache's AbstractGISResult back to the route type produced by
    // RouteCache.toAbstractResult.
    return routeCacheName != null ? (GISResult<double[]>) routeCache().getOrCompute(waypoints, base::getRoute) :
      base.getRoute(waypoints);
  }

  @Override
  public GISResultDouble getDistance(double[] waypoints) {
    return distanceCacheName != null ? (GISResultDouble) distanceCache().getOrCompute(waypoints, base::getDistance) :
      base.getDistance(waypoints);
  }

  /**
   * Creates the distance cache if the wrapped finder pushes a value before any getDistance call.
   */
  private void putDistance(double[] waypoints, GISResultDouble value) {
    distanceCache().put(waypoints, value);
  }

  private static class RouteCache extends GISResultCache {
    public RouteCache(
        Cache cache,
        UnaryOperator<double[]> resultConverter,
        boolean copyRoute) {
      super(cache, resultConverter, copyRoute);
    }

    /**
     * Any non-DATA result, empty or error, is stored as EMPTY_DATA.
     */
    protected double[] toRoute(GISResult<double[]> result) {
      return result.orElse(EMPTY_DATA);
    }

    protected GISResult<double[]> toRouteResult(double[] route) {
      // A zero-length array read back from the cache becomes an empty result rather than a route.
      return route.length > 0 ? GISResult.of(route) : GISResult.empty();
    }

    @Override
    protected double[] toArray(AbstractGISResult result) {
      return toRoute((GISResult<double[]>) result);
    }

    @Override
    protected AbstractGISResult toAbstractResult(double[] route) {
      return toRouteResult(route);
    }
  }

  private static class DistanceCache extends GISResultCache {
    public DistanceCache(
        Cache cache,
        UnaryOperator<double[]> resultConverter,
        boolean copyRoute) {
      super(cache, resultConverter, copyRoute);
    }

    /**
     * A distance is stored as a one-element array, so 1234.5 becomes {1234.5}; empty and error
     * results become EMPTY_DATA.
     */
    protected double[] toDistanceArray(GISResultDouble result) {
      if(result.isPresent()) {
        return new double[]{result.getAsDouble()};
      } else {
        return EMPTY_DATA;
      }
    }

    protected GISResultDouble toDistanceResult(double[] route) {
      // Only the first element is read, so {1234.5} yields of(1234.5) and a zero-length array
      // yields empty.
      return route.length > 0 ? GISResultDouble.of(route[0]) : GISResultDouble.empty();
    }

    @Override
    protected double[] toArray(AbstractGISResult result) {
      return toDistanceArray((GISResultDouble) result);
    }

    @Override
    protected AbstractGISResult toAbstractResult(double[] route) {
      return toDistanceResult(route);
    }
  }
}
