package com.miremex.engine.routing.finders;

import com.miremex.engine.Point;
import com.miremex.engine.routing.astar.IAStarProvider;

/**
 * Interface for {@link IAStarProvider} and {@link IRouteScoreProvider} factory.
 * Default implementations provide functional for {@link AbstractNetworkPathFinder} and its derivatives.
 */
public interface IPathFinderProviderFactory
{
  /** Default implementation of {@link IPathFinderProviderFactory} for {@link NetworkPathFinder} */
  IPathFinderProviderFactory DEFAULT_NETWORK_FACTORY = (source, sourcePoint, target, targetPoint) -> new NetworkAStarProvider(source, sourcePoint, target, targetPoint);
  /** Default implementation of {@link IPathFinderProviderFactory} for {@link ConveyorNetworkPathFinder} */
  IPathFinderProviderFactory DEFAULT_CONVEYOR_NETWORK_FACTORY = (source, sourcePoint, target, targetPoint) -> new ConveyorNetworkAStarProvider(source, sourcePoint, target, targetPoint);
  /** Default implementation of {@link IRouteScoreProvider} */
  IRouteScoreProvider DEFAULT_ROUTE_SCORE_PROVIDER = new IRouteScoreProvider() {};

  /**
   * Get A* provider from the network source to the network target.
   *
   * @param source      source network element
   * @param sourcePoint point on the source network element
   * @param target      target network element
   * @param targetPoint point on the target network element
   * @return A* algorithm provider
   */
  IAStarProvider create(Object source, Point sourcePoint, Object target, Point targetPoint);

  /**
   * Get route score provider.
   * Default implementation uses route distances.
   *
   * @return route score provider
   */
  default IRouteScoreProvider createRouteScoreProvider()
  {
    // The same shared instance is returned on every call. It has no fields and only inherits the
    // default score, so there is no per-route state for callers to share.
    return DEFAULT_ROUTE_SCORE_PROVIDER;
  }
}
