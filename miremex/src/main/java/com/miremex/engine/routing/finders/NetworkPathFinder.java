package com.miremex.engine.routing.finders;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.PathRouteLocation;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.XYZRouteLocation;
import com.miremex.engine.routing.astar.GraphRoute;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Finder for route over a network of {@link Node}s and {@link Path}s.
 * <p>
 * This class provides functional to compute paths between positions on the network.
 */
public class NetworkPathFinder extends AbstractNetworkPathFinder<Node, Path>
{

  /**
   * Built once per finder. It keeps no state; the graph it walks lives in the RouteVertex objects
   * created for each call.
   */
  private final IAStarProvider routeGraphProvider = new AStarGraph();

  /**
   * Find a path between two positions on a path and get the source info for the route.
   *
   * @param providerFactory    provider factory
   * @param source             source path
   * @param offsetSource       offset from source path start
   * @param destination        destination path
   * @param offsetDestination  offset from destination path start
   * @param lengthUnits        length units
   * @return route data / route source info
   */
  public RouteData find(IPathFinderProviderFactory providerFactory, Path source, double offsetSource, Path destination, double offsetDestination, LengthUnits lengthUnits)
  {
    // Null conditions mean no vertex or edge filtering, and an empty path list means a direct
    // route.
    return findRoute(providerFactory, source, offsetSource, destination, offsetDestination, lengthUnits, null, null);
  }

  /**
   * Find a path between two positions on a path, getting the source info for the route and taking into account specific direction of movement on paths.
   *
   * @param providerFactory             provider factory
   * @param source                      source path
   * @param offsetSource                offset from source path start
   * @param sourceDirection             direction of movement on the start path
   * @param destination                 destination path
   * @param offsetDestination           offset from destination path start
   * @param destinationEntranceDirection direction of movement on the destination path
   * @param lengthUnits                 length units
   * @param vertexCondition             condition for vertices
   * @param edgeCondition               condition for edges
   * @param bannedPaths                 paths the route has to pass through, in the given order
   * @return route data / route source info
   */
  public RouteData find(IPathFinderProviderFactory providerFactory, Path source, double offsetSource, PathMovementDirection sourceDirection,
                        Path destination, double offsetDestination, PathMovementDirection destinationEntranceDirection, LengthUnits lengthUnits,
                        Predicate<Node> vertexCondition, Predicate<Path> edgeCondition, Path... bannedPaths)
  {
    return findRouteThroughPaths(providerFactory, new PathRouteLocation(source, offsetSource, lengthUnits, sourceDirection),
        new PathRouteLocation(destination, offsetDestination, lengthUnits, destinationEntranceDirection),
        lengthUnits, vertexCondition, edgeCondition, bannedPaths);
  }

  /**
   * Find a path between a position source on a path and a location in three-dimensional space,
   * getting the source info for the route.
   *
   * @param providerFactory        provider factory
   * @param source                 source path
   * @param offsetSource           offset from source path start
   * @param destinationLocation    destination location in three-dimensional space
   * @param lengthUnits            length units
   * @return route data / route source info
   */
  public RouteData find(IPathFinderProviderFactory providerFactory, Path source, double offsetSource, Node destinationLocation, LengthUnits lengthUnits)
  {
    // A null position lets a default entrance point be chosen in the location, and a null
    // direction leaves the movement direction unspecified.
    return find(providerFactory, source, offsetSource, null, destinationLocation, null, lengthUnits, null, null);
  }

  /**
   * Find a path between a position source on a path and a location in three-dimensional space,
   * getting the source info for the route and taking into account specific direction of movement on the source path, and the direct entrance location.
   *
   * @param providerFactory        provider factory
   * @param source                 source path
   * @param offsetSource           offset from source path start
   * @param sourceDirection        direction of movement on the source path
   * @param destinationLocation    destination location in three-dimensional space
   * @param destinationPosition    position to enter exactly, otherwise - a default position in the location
   * @param lengthUnits            length units
   * @param vertexCondition        condition for vertices
   * @param edgeCondition          condition for edges
   * @param bannedPaths            paths the route has to pass through, in the given order
   * @return route data / route source info
   */
  public RouteData find(IPathFinderProviderFactory providerFactory, Path source, double offsetSource, PathMovementDirection sourceDirection,
                        Node destinationLocation, Point destinationPosition, LengthUnits lengthUnits,
                        Predicate<Node> vertexCondition, Predicate<Path> edgeCondition, Path... bannedPaths)
  {
    // The default position is drawn from the location's space random stream, so repeated calls may
    // enter the location at different points.
    if (destinationPosition == null)
    {
      destinationPosition = defaultPosition(destinationLocation);
    }
    return findRouteThroughPaths(providerFactory, new PathRouteLocation(source, offsetSource, lengthUnits, sourceDirection),
        new XYZRouteLocation(destinationLocation, new Position(destinationPosition)), lengthUnits, vertexCondition, edgeCondition, bannedPaths);
  }

  /**
   * Find a path between a location in three-dimensional space and position on a path,
   * getting the source info for the route.
   *
   * @param providerFactory  provider factory
   * @param sourceLocation  source location in three-dimensional space
   * @param destination      destination path
   * @param offsetDestination  offset from destination path start
   * @param lengthUnits        length units
   * @return route data / route source info
   */
  public RouteData find(IPathFinderProviderFactory providerFactory, Node sourceLocation, Path destination, double offsetDestination, LengthUnits lengthUnits)
  {
    return find(providerFactory, sourceLocation, null, destination, offsetDestination, null, lengthUnits, null, null);
  }

  /**
   * Find a path between a location in three-dimensional space,
   * getting the source info for the route and taking into account specific direction of movement on the destination path,
   * and the direct entrance location to the destination path.
   *
   * @param providerFactory        provider factory
   * @param sourceLocation         source location in three-dimensional space
   * @param sourcePosition         position to enter exactly, otherwise - a default position in the location
   * @param destination            destination path
   * @param offsetDestination      offset from destination path start
   * @param destinationDirection   direction of movement on the destination path
   * @param lengthUnits            length units
   * @param vertexCondition        condition for vertices
   * @param edgeCondition          condition for edges
   * @param bannedPaths            paths the route has to pass through, in the given order
   * @return route data / route source info
   */
  public RouteData find(IPathFinderProviderFactory providerFactory, Node sourceLocation, Point sourcePosition,
                        Path destination, double offsetDestination, PathMovementDirection destinationDirection,
                        LengthUnits lengthUnits, Predicate<Node> vertexCondition, Predicate<Path> edgeCondition, Path... bannedPaths)
  {
    if (sourcePosition == null)
    {
      sourcePosition = defaultPosition(sourceLocation);
    }
    return findRouteThroughPaths(providerFactory, new XYZRouteLocation(sourceLocation, new Position(sourcePosition)),
        new PathRouteLocation(destination, offsetDestination, lengthUnits, destinationDirection), lengthUnits, vertexCondition, edgeCondition, bannedPaths);
  }

  /**
   * Find a path between two locations in three-dimensional space, getting the source info for the route.
   *
   * @param providerFactory         provider factory
   * @param sourceLocation         source location in three-dimensional space
   * @param destinationLocation    destination location in three-dimensional space
   * @param lengthUnits            length units
   * @return route data / route source info
   */
  public RouteData find(IPathFinderProviderFactory providerFactory, Node sourceLocation, Node destinationLocation, LengthUnits lengthUnits)
  {
    return find(providerFactory, sourceLocation, null, destinationLocation, null, lengthUnits, null, null);
  }

  /**
   * Find a path between two locations in three-dimensional space,
   * getting the source info for the route and taking into account actual enter positions in the locations.
   *
   * @param providerFactory        provider factory
   * @param sourceLocation         source location in three-dimensional space
   * @param sourcePosition         position to enter exactly, otherwise - a default position in the location
   * @param destinationLocation    destination location in three-dimensional space
   * @param destinationPosition    position to enter exactly, otherwise - a default position in the location
   * @param lengthUnits            length units
   * @param vertexCondition        condition for vertices
   * @param edgeCondition          condition for edges
   * @param bannedPaths            paths the route has to pass through, in the given order
   * @return route data / route source info
   */
  public RouteData find(IPathFinderProviderFactory providerFactory, Node sourceLocation, Point sourcePosition,
                        Node destinationLocation, Point destinationPosition, LengthUnits lengthUnits, Predicate<Node> vertexCondition, Predicate<Path> edgeCondition, Path... bannedPaths)
  {
    if (sourcePosition == null)
    {
      sourcePosition = defaultPosition(sourceLocation);
    }
    if (destinationPosition == null)
    {
      destinationPosition = defaultPosition(destinationLocation);
    }
    return findRouteThroughPaths(providerFactory, new XYZRouteLocation(sourceLocation, new Position(sourcePosition)),
        new XYZRouteLocation(destinationLocation, new Position(destinationPosition)), lengthUnits, vertexCondition, edgeCondition, bannedPaths);
  }

  /**
   * Find route that passes through the given paths in the given order.
   * Algorithm:
   *  - make graph of possible locations, like [source location, path #1 forward, path #1 backward, path #2 forward, path #2 backward, destination]
   *  - get a route from [source location] in this graph to any of [path #1 forward, path #1 backward]
   *  - get a route from each reached [path #1 forward/backward] to any of [path #2 forward, path #2 backward], and so on
   *  - get a route from each reached location to the destination
   *  - find the shortest route over this graph and construct the whole route from its parts.
   * Without paths to pass through, the route is found directly between the locations.
   *
   * @param providerFactory       provider factory
   * @param source                source network location
   * @param destination           destination network location
   * @param lengthUnits           length units
   * @param vertexCondition       condition for vertices
   * @param edgeCondition         condition for edges
   * @param bannedPaths           paths the route has to pass through, in the given order
   * @return route data / route source info
   */
  private RouteData findRouteThroughPaths(IPathFinderProviderFactory providerFactory,
                                          IRouteLocation source, IRouteLocation destination,
                                          LengthUnits lengthUnits, Predicate<Node> vertexCondition, Predicate<Path> edgeCondition, Path... bannedPaths)
  {
    // With no paths to pass through, the graph of legs is skipped and one direct search is made.
    if (bannedPaths == null || bannedPaths.length == 0)
    {
      return findRouteByLocations(providerFactory, source, destination, lengthUnits, vertexCondition, edgeCondition);
    }

    // This holds the current layer: the vertices reached after passing the paths handled so far.
    // RouteVertex keeps default identity equality, so a vertex is added only once per layer even
    // when several legs reach it.
    Set<RouteVertex> reachableVertices = new HashSet<>();
    List<RouteVertex> prevVertices = new ArrayList<>();

    RouteVertex sourceVertex = new RouteVertex(source);
    reachableVertices.add(sourceVertex);

    for (Path bannedPath : bannedPaths)
    {
      // Forward passage starts at offset 0 of the path, and backward passage starts at its full
      // length. For example, a path of length 10 gives a backward entry at offset 10.
      RouteVertex forward = new RouteVertex(new PathRouteLocation(bannedPath, 0, lengthUnits, PathMovementDirection.FORWARD));
      RouteVertex backward = null;
      // A one-way path gets only a forward vertex, so the next layer has at most two vertices.
      if (bannedPath.isBidirectional())
      {
        backward = new RouteVertex(new PathRouteLocation(bannedPath, bannedPath.length(lengthUnits), lengthUnits, PathMovementDirection.BACKWARD));
      }

      // The layer is copied before it is cleared because the loop below fills reachableVertices
      // with the next layer. Legs searched: 2 from the source, up to 4 between each pair of
      // bidirectional paths, then up to 2 to the destination. Three bidirectional paths therefore
      // take 2+4+4+2 = 12 searches.
      prevVertices.clear();
      prevVertices.addAll(reachableVertices);
      reachableVertices.clear();
      for (RouteVertex prevVertex : prevVertices)
      {
        // The path being entered and the path being left are excluded as intermediate edges, so
        // each leg touches them only at its start or end location. The user edge condition is
        // still applied on top of this.
        Predicate<Path> edgeCondition2 = (path) ->
        {
          if (forward.location instanceof PathRouteLocation && ((PathRouteLocation)forward.location).getPath() == path)
          {
            return false;
          }
          if (prevVertex.location instanceof PathRouteLocation && ((PathRouteLocation)prevVertex.location).getPath() == path)
          {
            return false;
          }
          if (edgeCondition != null && !edgeCondition.test(path))
          {
            return false;
          }
          return true;
        };

        // compute route from prev vertex to forward vertex of the path
        RouteData routeDataForward = findRouteByLocations(providerFactory, prevVertex.location, forward.location, lengthUnits, vertexCondition, edgeCondition2);
        // An unreachable leg adds no edge. The target vertex then joins the next layer only if
        // some other leg reaches it.
        if (routeDataForward != null)
        {
          RouteEdge routeEdgeForward = new RouteEdge(routeDataForward);
          routeEdgeForward.from = prevVertex;
          routeEdgeForward.to = forward;
          prevVertex.edges.add(routeEdgeForward);
          reachableVertices.add(forward);
        }

        if (backward == null) continue;

        // compute route from prev vertex to backward vertex of the path
        RouteData routeDataBackward = findRouteByLocations(providerFactory, prevVertex.location, backward.location, lengthUnits, vertexCondition, edgeCondition2);
        if (routeDataBackward != null)
        {
          RouteEdge routeEdgeBackward = new RouteEdge(routeDataBackward);
          routeEdgeBackward.from = prevVertex;
          routeEdgeBackward.to = backward;
          prevVertex.edges.add(routeEdgeBackward);
          reachableVertices.add(backward);
        }
      }

      // If no vertex of this path can be reached, no route can pass through the paths in the given
      // order, so the search stops early.
      if (reachableVertices.isEmpty())
      {
        return null;
      }
    }

    RouteVertex destinationVertex = new RouteVertex(destination);
    boolean isDestinationAchievable = false;
    for (RouteVertex prevVertex : reachableVertices)
    {
      // Same exclusion as above: the path being left and the destination path are not used as
      // intermediate edges.
      Predicate<Path> edgeCondition2 = (path) ->
      {
        if (destinationVertex.location instanceof PathRouteLocation && ((PathRouteLocation)destinationVertex.location).getPath() == path)
        {
          return false;
        }
        if (prevVertex.location instanceof PathRouteLocation && ((PathRouteLocation)prevVertex.location).getPath() == path)
        {
          return false;
        }
        if (edgeCondition != null && !edgeCondition.test(path))
        {
          return false;
        }
        return true;
      };

      // compute route from prev vertex to destination location
      RouteData routeDataDestination = findRouteByLocations(providerFactory, prevVertex.location, destinationVertex.location, lengthUnits, vertexCondition, edgeCondition2);
      if (routeDataDestination != null)
      {
        RouteEdge routeEdgeDestination = new RouteEdge(routeDataDestination);
        routeEdgeDestination.from = prevVertex;
        routeEdgeDestination.to = destinationVertex;
        prevVertex.edges.add(routeEdgeDestination);
        isDestinationAchievable = true;
      }
    }

    // Every layer was reachable, but no leg reaches the destination, so there is no route.
    if (!isDestinationAchievable)
    {
      return null;
    }

    // The legs form a layered graph from the source to the destination. A* picks the chain of legs
    // with the smallest total distance. This uses the leg distances, not the factory's route score
    // provider.
    GraphRoute route = aStar.compute(routeGraphProvider, sourceVertex, destinationVertex, null, null);
    if (route == null)
    {
      return null;
    }

    RouteData routeData = new RouteData();

    //noinspection unchecked
    final List<RouteEdge> routeEdges = (List<RouteEdge>)(List)route.getEdges();
    for (RouteEdge routeEdge : routeEdges)
    {
      // The legs are appended in route order, so the result is the whole route from the source,
      // through each path in order, to the destination.
      routeData.add(routeEdge.data);
    }

    return routeData;
  }

  /**
   * Find route by two input location.
   * Correspondent method is selected by types of this locations.
   *
   * @param providerFactory       provider factory
   * @param source                source network location
   * @param destination           destination network location
   * @param lengthUnits           length units
   * @param vertexCondition       condition for vertices
   * @param edgeCondition         condition for edges
   * @return route data / route source info
   */
  private RouteData findRouteByLocations(IPathFinderProviderFactory providerFactory,
                                         IRouteLocation source, IRouteLocation destination,
                                         LengthUnits lengthUnits, Predicate<Node> vertexCondition, Predicate<Path> edgeCondition)
  {
    // The search overload is chosen by the pair of location types. The casts rely on this finder
    // building locations only around Path and Node objects.
    if (source instanceof PathRouteLocation && destination instanceof PathRouteLocation)
    {
      PathRouteLocation pathSource = (PathRouteLocation)source;
      PathRouteLocation pathDestination = (PathRouteLocation)destination;
      return findRoute(providerFactory,
          (Path)pathSource.getPath(), pathSource.getOffset(lengthUnits), pathSource.getDirection(),
          (Path)pathDestination.getPath(), pathDestination.getOffset(lengthUnits), pathDestination.getDirection(),
          lengthUnits, vertexCondition, edgeCondition);
    }
    else if (source instanceof PathRouteLocation && destination instanceof XYZRouteLocation)
    {
      PathRouteLocation pathSource = (PathRouteLocation)source;
      XYZRouteLocation xyzDestination = (XYZRouteLocation)destination;
      return findRoute(providerFactory,
          (Path)pathSource.getPath(), pathSource.getOffset(lengthUnits), pathSource.getDirection(),
          (Node)xyzDestination.getNetworkElement(), xyzDestination.getPosition(),
          lengthUnits, vertexCondition, edgeCondition);
    }
    else if (source instanceof XYZRouteLocation && destination instanceof PathRouteLocation)
    {
      XYZRouteLocation xyzSource = (XYZRouteLocation)source;
      PathRouteLocation pathDestination = (PathRouteLocation)destination;
      return findRoute(providerFactory,
          (Node)xyzSource.getNetworkElement(), xyzSource.getPosition(),
          (Path)pathDestination.getPath(), pathDestination.getOffset(lengthUnits), pathDestination.getDirection(),
          lengthUnits, vertexCondition, edgeCondition);
    }
    else if (source instanceof XYZRouteLocation && destination instanceof XYZRouteLocation)
    {
      XYZRouteLocation xyzSource = (XYZRouteLocation)source;
      XYZRouteLocation xyzDestination = (XYZRouteLocation)destination;
      return findRoute(providerFactory,
          (Node)xyzSource.getNetworkElement(), xyzSource.getPosition(),
          (Node)xyzDestination.getNetworkElement(), xyzDestination.getPosition(),
          lengthUnits, vertexCondition, edgeCondition);
    }
    else
    {
      // Only path and XYZ locations are supported. Any other location type, or a null location,
      // ends here.
      throw new RuntimeException("Unsupported location type");
    }
  }

  /**
   * Helper method to get default entrance position in the location.
   *
   * @param location location in 3D-space
   * @return Point inside the location
   */
  private Position defaultPosition(Node location)
  {
    // The result depends on the model's random stream, so a fixed seed reproduces the same
    // entrance point.
    return location.getPosition(location.getSpace().uniform_discr(2147483646), Integer.MAX_VALUE, null);
  }

  /**
   * Vertex in route graph: a network location the route passes through.
   */
  private class RouteVertex
  {
    final IRouteLocation location;
    /**
     * Holds only the outgoing legs, filled while the layers are built. It is never read after the
     * route has been assembled.
     */
    List<RouteEdge> edges = new ArrayList<>();

    /**
     * Create a vertex by a location.
     *
     * @param location location of the vertex
     */
    public RouteVertex(IRouteLocation location)
    {
      this.location = location;
    }
  }

  /**
   * Edge in route graph.
   * Each edge represents a route from one vertex to another.
   */
  private class RouteEdge
  {
    /**
     * Set after construction, once both ends of the leg are known.
     */
    RouteVertex from;
    RouteVertex to;
    final RouteData data;

    /**
     * Create an edge by some route data.
     *
     * @param data route data
     */
    RouteEdge(RouteData data)
    {
      this.data = data;
    }
  }

  /**
   * A* algorithm provider for route graph.
   * Graph consists of {@link RouteVertex}s and {@link RouteEdge}s between them.
   */
  private class AStarGraph implements IAStarProvider
  {

    @Override
    public List<Object> getOutgoingEdges(Object vertex, Object vertexEntranceEdge)
    {
      RouteVertex routeVertex = (RouteVertex)vertex;
      //noinspection unchecked
      return new ArrayList<>(routeVertex.edges);
    }

    @Override
    public List<Object> getOppositeVertices(Object vertex, Object edge)
    {
      RouteEdge routeEdge = (RouteEdge)edge;
      // Edges are stored only at their from vertex, but both directions are resolved so the
      // provider also works if the search asks from the other end.
      if (routeEdge.from == vertex)
      {
        return Collections.singletonList(routeEdge.to);
      }
      if (routeEdge.to == vertex)
      {
        return Collections.singletonList(routeEdge.from);
      }
      // The edge does not touch the given vertex, which breaks the graph's structure.
      throw new RuntimeException();
    }

    @Override
    public double getEdgeScore(Object edge, Object source, Object target)
    {
      // Always measured in meters, so leg costs are comparable whatever length units the caller
      // passed.
      return ((RouteEdge)edge).data.distance(LengthUnits.METER);
    }

    @Override
    public double getVertexScore(Object vertex, Object sourceEdge, Object targetEdge)
    {
      // Passing through a vertex costs nothing; all cost is in the leg distances.
      return 0;
    }

    @Override
    public double getHeuristicScore(Object vertex, Object targetVertex)
    {
      // A zero heuristic never overestimates, so the search reduces to uniform-cost search and
      // still finds the cheapest chain of legs.
      return 0;
    }
  }
}
