/*
 * Finds conveyor routes between two locations, each either a node or a point on a conveyor path
 * with an offset and a direction, optionally forced through a sequence of paths given as
 * excludedEdges. The public find overloads wrap their endpoints in PathRouteLocation or
 * XYZRouteLocation and call findRouteAcrossPaths. For a single leg, resolveLocations picks
 * pathToPathRoute, pathToNodeRoute, nodeToPathRoute or findRoute according to the two location
 * kinds. The path helpers weigh the direct route against routes that leave or enter through the
 * paths' spurs, and keep the shortest. With a path sequence, the legs form a layered graph that A*
 * searches through the inner RouteAStarProvider, and the chosen legs are joined in order.
 */
package com.miremex.engine.routing.finders;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSpur;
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

public class ConveyorNetworkPathFinder extends AbstractNetworkPathFinder<ConveyorNode<?>, ConveyorPath<?>> {
    /**
     * Search rules for the layered leg graph built in findRouteAcrossPaths; the provider declares
     * no fields, so one instance serves every call.
     */
    private final IAStarProvider aStarProvider = new RouteAStarProvider();

    public RouteData find(IPathFinderProviderFactory providerFactory, final ConveyorPath<?> sourcePath, double sourceOffset, PathMovementDirection sourceDirection, final ConveyorPath<?> targetPath, double targetOffset, PathMovementDirection targetDirection, LengthUnits lengthUnits) {
        // The short overloads pass no filters and an empty path array, which sends
        // findRouteAcrossPaths down its single-leg branch.
        return find(providerFactory, sourcePath, sourceOffset, sourceDirection, targetPath, targetOffset, targetDirection, lengthUnits, null, null, new ConveyorPath[] {});
    }

    public RouteData find(IPathFinderProviderFactory providerFactory, final ConveyorPath<?> sourcePath, double sourceOffset, PathMovementDirection sourceDirection, final ConveyorPath<?> targetPath, double targetOffset, PathMovementDirection targetDirection, LengthUnits lengthUnits, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> edgeFilter, ConveyorPath<?>... excludedEdges) {
        return findRouteAcrossPaths(
            providerFactory,
            new PathRouteLocation(sourcePath, sourceOffset, lengthUnits, sourceDirection),
            new PathRouteLocation(targetPath, targetOffset, lengthUnits, targetDirection),
            lengthUnits,
            nodeFilter,
            edgeFilter,
            excludedEdges
        );
    }

    public RouteData find(IPathFinderProviderFactory providerFactory, final ConveyorPath<?> sourcePath, double sourceOffset, PathMovementDirection sourceDirection, final ConveyorNode<?> targetNode, LengthUnits lengthUnits) {
        return find(providerFactory, sourcePath, sourceOffset, sourceDirection, targetNode, lengthUnits, null, null, new ConveyorPath[] {});
    }

    public RouteData find(IPathFinderProviderFactory providerFactory, final ConveyorPath<?> sourcePath, double sourceOffset, PathMovementDirection sourceDirection, final ConveyorNode<?> targetNode, LengthUnits lengthUnits, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> edgeFilter, ConveyorPath<?>... excludedEdges) {
        // Node endpoints get their position from computeNodePosition, which draws it randomly, so
        // repeated calls may start or end at different points of the node.
        Position targetPos = computeNodePosition(targetNode);
        return findRouteAcrossPaths(
            providerFactory,
            new PathRouteLocation(sourcePath, sourceOffset, lengthUnits, sourceDirection),
            new XYZRouteLocation(targetNode, targetPos),
            lengthUnits,
            nodeFilter,
            edgeFilter,
            excludedEdges
        );
    }

    public RouteData find(IPathFinderProviderFactory providerFactory, final ConveyorNode<?> sourceNode, final ConveyorPath<?> targetPath, double targetOffset, PathMovementDirection targetDirection, LengthUnits lengthUnits) {
        return find(providerFactory, sourceNode, targetPath, targetOffset, targetDirection, lengthUnits, null, null, new ConveyorPath[] {});
    }

    public RouteData find(IPathFinderProviderFactory providerFactory, final ConveyorNode<?> sourceNode, final ConveyorPath<?> targetPath, double targetOffset, PathMovementDirection targetDirection, LengthUnits lengthUnits, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> edgeFilter, ConveyorPath<?>... excludedEdges) {
        Position sourcePos = computeNodePosition(sourceNode);
        return findRouteAcrossPaths(
            providerFactory,
            new XYZRouteLocation(sourceNode, sourcePos),
            new PathRouteLocation(targetPath, targetOffset, lengthUnits, targetDirection),
            lengthUnits,
            nodeFilter,
            edgeFilter,
            excludedEdges
        );
    }

    public RouteData find(IPathFinderProviderFactory providerFactory, ConveyorNode<?> sourceNode, ConveyorNode<?> targetNode, LengthUnits lengthUnits) {
        return find(providerFactory, sourceNode, targetNode, lengthUnits, null, null, new ConveyorPath[] {});
    }

    public RouteData find(IPathFinderProviderFactory providerFactory, ConveyorNode<?> sourceNode, ConveyorNode<?> targetNode, LengthUnits lengthUnits, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> edgeFilter, ConveyorPath<?>... excludedEdges) {
        Position sourcePos = computeNodePosition(sourceNode);
        Position targetPos = computeNodePosition(targetNode);
        return findRouteAcrossPaths(
            providerFactory,
            new XYZRouteLocation(sourceNode, sourcePos),
            new XYZRouteLocation(targetNode, targetPos),
            lengthUnits,
            nodeFilter,
            edgeFilter,
            excludedEdges
        );
    }

    private RouteData findRouteAcrossPaths(
        IPathFinderProviderFactory providerFactory,
        IRouteLocation sourceLocation,
        IRouteLocation targetLocation,
        LengthUnits lengthUnits,
        Predicate<ConveyorNode<?>> nodeFilter,
        Predicate<ConveyorPath<?>> edgeFilter,
        ConveyorPath<?>... excludedEdges
    ) {
        // A null or empty path array means there are no waypoints, so one leg runs straight from
        // source to target.
        if (excludedEdges == null || excludedEdges.length == 0) {
            // default behavior - find the best route between any sublocations on given nodes and paths
            return resolveLocations(providerFactory, sourceLocation, targetLocation, lengthUnits, nodeFilter, edgeFilter);
        }

        // activeEdges holds the vertices reached in the current layer. RouteVertex keeps identity
        // equality, so the set only stops the same vertex object from being added twice when
        // several previous vertices reach it. nextActiveEdges is a scratch copy of the previous
        // layer.
        Set<RouteVertex> activeEdges = new HashSet<>();
        List<RouteVertex> nextActiveEdges = new ArrayList<>();
        RouteVertex firstPathVertex = new RouteVertex(sourceLocation);
        activeEdges.add(firstPathVertex);

        for (ConveyorPath<?> excludedPath : excludedEdges) {
            // Each listed path is entered at its start moving forward. A bidirectional path is
            // also entered at its far end, at an offset equal to its length, moving backward, so a
            // layer can hold two alternative vertices for one path.
            RouteVertex targetPathVertex = new RouteVertex(new PathRouteLocation(excludedPath, 0, lengthUnits, PathMovementDirection.FORWARD));
            RouteVertex targetPathVertexInverted = null;
            if (excludedPath.isBidirectional()) {
                // add backward direction as well, if path is bidirectional
                targetPathVertexInverted = new RouteVertex(new PathRouteLocation(excludedPath, excludedPath.length(lengthUnits), lengthUnits, PathMovementDirection.BACKWARD));
            }

            // Copy then clear: the previous layer is iterated from nextActiveEdges while the new
            // layer is collected into activeEdges.
            nextActiveEdges.clear();
            nextActiveEdges.addAll(activeEdges);
            activeEdges.clear();

            for (RouteVertex edge : nextActiveEdges) {
                // the sub-route must not use the paths its own start and end locations lie on
                Predicate<ConveyorPath<?>> edgeFilter2 = (path) -> {  //NOSONAR
                    if (targetPathVertex.location instanceof PathRouteLocation && ((PathRouteLocation)targetPathVertex.location).getPath() == path) {
                        return false;
                    }

                    if (edge.location instanceof PathRouteLocation && ((PathRouteLocation)edge.location).getPath() == path) {
                        return false;
                    }

                    // A null caller filter allows every path not rejected by the two checks above.
                    return edgeFilter == null || edgeFilter.test(path);
                };

                // A found leg becomes an edge from the previous vertex to the waypoint vertex, and
                // that vertex joins the new layer; a leg that cannot be found adds nothing.
                RouteData routeData = resolveLocations(providerFactory, edge.location, targetPathVertex.location, lengthUnits, nodeFilter, edgeFilter2);
                if (routeData != null) {
                    RouteEdge1 routeEdge = new RouteEdge1(routeData);
                    routeEdge.from = edge;
                    routeEdge.to = targetPathVertex;
                    edge.edges.add(routeEdge);
                    activeEdges.add(targetPathVertex);
                }

                if (targetPathVertexInverted == null) {
                    continue;
                }

                // add inverted path, if path is bidirectional
                routeData = resolveLocations(providerFactory, edge.location, targetPathVertexInverted.location, lengthUnits, nodeFilter, edgeFilter2);
                if (routeData != null) {
                    RouteEdge1 routeEdge = new RouteEdge1(routeData);
                    routeEdge.from = edge;
                    routeEdge.to = targetPathVertexInverted;
                    edge.edges.add(routeEdge);
                    activeEdges.add(targetPathVertexInverted);
                }
            }

            // An empty layer stops the loop at once, so later paths in the list are never tried.
            if (activeEdges.isEmpty()) {
                // no locations can be reached from any previous locations
                return null;
            }
        }

        // Final layer: each vertex left in the last waypoint layer tries a leg to the real target,
        // and any records whether at least one of these legs succeeded.
        RouteVertex targetPathVertex = new RouteVertex(targetLocation);

        boolean any = false;
        for (RouteVertex edge : activeEdges) {
            // the sub-route must not use the paths its own start and end locations lie on
            Predicate<ConveyorPath<?>> edgeFilter2 = (path) -> {  //NOSONAR
                if (targetLocation instanceof PathRouteLocation && ((PathRouteLocation)targetLocation).getPath() == path) {
                    return false;
                }

                if (edge.location instanceof PathRouteLocation && ((PathRouteLocation)edge.location).getPath() == path) {
                    return false;
                }

                return edgeFilter == null || edgeFilter.test(path);
            };

            RouteData routeData = resolveLocations(providerFactory, edge.location, targetPathVertex.location, lengthUnits, nodeFilter, edgeFilter2);
            if (routeData != null) {
                RouteEdge1 routeEdge = new RouteEdge1(routeData);
                routeEdge.from = edge;
                routeEdge.to = targetPathVertex;
                edge.edges.add(routeEdge);
                any = true;
            }
        }

        if (!any) {
            // target unreachable from source
            return null;
        }

        // With zero vertex and heuristic scores, A* picks the chain of legs with the least summed
        // distance in meters. For example, if the source reaches a bidirectional path forward in
        // 12 m or backward in 5 m, and those entries reach the target in 10 m and 20 m, the totals
        // are 22 and 25, so the forward entry wins.
        GraphRoute route = aStar.compute(aStarProvider, firstPathVertex, targetPathVertex, null, null);
        if (route == null) {
            // target unreachable from source
            return null;
        }

        RouteData data = new RouteData();
        // Every edge the search returns is a RouteEdge1, the only edge type RouteAStarProvider
        // hands out, so the raw cast holds; legs are appended in the order the route lists them.
        for (RouteEdge1 routeEdge : (List<RouteEdge1>) (List) route.getEdges()) {
            data.add(routeEdge.routeData);
        }

        return data;
    }

    /**
     * One location in the layered leg graph; edges lists the legs that start here, filled in as
     * the next layer is resolved.
     */
    private class RouteVertex {
        final IRouteLocation location;
        List<RouteEdge1> edges = new ArrayList<>();

        public RouteVertex(IRouteLocation location) {
            this.location = location;
        }
    }

    /**
     * One resolved leg between two RouteVertex objects; from and to are assigned right after
     * construction in findRouteAcrossPaths.
     */
    private class RouteEdge1 {
        RouteVertex from;
        RouteVertex to;
        final RouteData routeData;

        RouteEdge1(RouteData routeData) {
            this.routeData = routeData;
        }
    }

    private class RouteAStarProvider implements IAStarProvider {
        @Override
        public List<Object> getOutgoingEdges(Object vertex, Object targetEdge) {
            RouteVertex edge = (RouteVertex)vertex;
            // Returns a new list so that the search cannot alter the vertex's own edge list.
            return new ArrayList<>(edge.edges);
        }

        @Override
        public List<Object> getOppositeVertices(Object vertex, Object edge) {
            RouteEdge1 routeEdge = (RouteEdge1)edge;

            // Either end resolves to the other, but only the from vertex lists a leg as outgoing,
            // so the search still moves layer by layer toward the target.
            if (routeEdge.from == vertex) {
                return Collections.singletonList(routeEdge.to);
            }

            if (routeEdge.to == vertex) {
                return Collections.singletonList(routeEdge.from);
            }

            // The given vertex lies on neither end of the leg.
            throw new RuntimeException();
        }

        @Override
        public double getEdgeScore(Object edge, Object vertex1, Object vertex2) {
            RouteEdge1 routeEdge = (RouteEdge1)edge;
            // Leg cost is its distance in meters whatever lengthUnits the caller used, so costs
            // stay comparable across legs.
            return routeEdge.routeData.distance(LengthUnits.METER);
        }

        @Override
        public double getVertexScore(Object vertex, Object incomeEdge, Object targetEdge) {
            return 0;
        }

        @Override
        public double getHeuristicScore(Object vertex, Object targetVertex) {
            // A zero heuristic makes A* search like a plain shortest-path search, so the cheapest
            // chain of legs is found.
            return 0;
        }
    }

    private RouteData resolveLocations(
        IPathFinderProviderFactory providerFactory,
        IRouteLocation sourceLocation,
        IRouteLocation targetLocation,
        LengthUnits lengthUnits,
        Predicate<ConveyorNode<?>> nodeFilter,
        Predicate<ConveyorPath<?>> edgeFilter
    ) {
        // The result stays null only if the chosen helper finds nothing; location kinds other than
        // the two handled here throw.
        RouteData result = null;

        if (sourceLocation instanceof PathRouteLocation && targetLocation instanceof PathRouteLocation) {
            PathRouteLocation sourcePathLocation = (PathRouteLocation)sourceLocation;
            PathRouteLocation targetPathLocation = (PathRouteLocation)targetLocation;

            result = pathToPathRoute(
                providerFactory,
                (ConveyorPath<?>)sourcePathLocation.getPath(),
                sourcePathLocation.getOffset(lengthUnits),
                sourcePathLocation.getDirection(),
                (ConveyorPath<?>)targetPathLocation.getPath(),
                targetPathLocation.getOffset(lengthUnits),
                targetPathLocation.getDirection(),
                lengthUnits,
                nodeFilter,
                edgeFilter
            );
        }
        else if (sourceLocation instanceof PathRouteLocation && targetLocation instanceof XYZRouteLocation) {
            PathRouteLocation sourcePathLocation = (PathRouteLocation)sourceLocation;
            XYZRouteLocation targetNodeLocation = (XYZRouteLocation)targetLocation;

            result = pathToNodeRoute(
                providerFactory,
                (ConveyorPath<?>)sourcePathLocation.getPath(),
                sourcePathLocation.getOffset(lengthUnits),
                sourcePathLocation.getDirection(),
                (ConveyorNode<?>)targetNodeLocation.getNetworkElement(),
                lengthUnits,
                nodeFilter,
                edgeFilter
            );
        }
        else if (sourceLocation instanceof XYZRouteLocation && targetLocation instanceof PathRouteLocation) {
            XYZRouteLocation sourceNodeLocation = (XYZRouteLocation)sourceLocation;
            PathRouteLocation targetPathLocation = (PathRouteLocation)targetLocation;

            result = nodeToPathRoute(
                providerFactory,
                (ConveyorNode<?>)sourceNodeLocation.getNetworkElement(),
                (ConveyorPath<?>)targetPathLocation.getPath(),
                targetPathLocation.getOffset(lengthUnits),
                targetPathLocation.getDirection(),
                lengthUnits,
                nodeFilter,
                edgeFilter
            );
        }
        else if (sourceLocation instanceof XYZRouteLocation && targetLocation instanceof XYZRouteLocation) {
            XYZRouteLocation sourceNodeLocation = (XYZRouteLocation)sourceLocation;
            XYZRouteLocation targetNodeLocation = (XYZRouteLocation)targetLocation;

            // Two nodes need no spur alternatives, so findRoute is called directly with no offsets
            // or directions.
            result = findRoute(
                providerFactory,
                (ConveyorNode<?>)sourceNodeLocation.getNetworkElement(),
                null,
                (ConveyorNode<?>)targetNodeLocation.getNetworkElement(),
                null,
                lengthUnits,
                nodeFilter,
                edgeFilter
            );
        }
        else {
            throw new RuntimeException("Unsupported location type");
        }

        return result;
    }

    private RouteData pathToNodeRoute(
        IPathFinderProviderFactory providerFactory,
        ConveyorPath<?> sourcePath,
        double sourceOffset,
        PathMovementDirection sourceDirection,
        ConveyorNode<?> targetNode,
        LengthUnits lengthUnits,
        Predicate<ConveyorNode<?>> nodeFilter,
        Predicate<ConveyorPath<?>> edgeFilter
    ) {
        // The candidates are the direct route from the source offset plus one route for each
        // usable spur on the source path; findShortestRoute chooses among them.
        List<RouteData> routes = new ArrayList<>();
        // Sub-routes may not run over the source path again; the ride along it to a spur is added
        // below as an explicit movement.
        Predicate<ConveyorPath<?>> edgeFilter2 = (edge) -> edge != sourcePath && (edgeFilter == null || edgeFilter.test(edge)); //NOSONAR
        RouteData routeData = findRoute(providerFactory, sourcePath, sourceOffset, sourceDirection, targetNode, null, lengthUnits, nodeFilter, edgeFilter2);
        if (routeData != null) {
            routes.add(routeData);
        }

        for (ConveyorSpur<?> spur : sourcePath.getSpurs()) {
            ConveyorPath<?> connectedPath = spur.getConnectedPath();
            // A spur can be left through only if it has no connected path, its connected path is
            // bidirectional, or the spur is a split.
            if (connectedPath == null || connectedPath.isBidirectional() || spur.isSplit()) {
                double spurOffset = spur.getItemEnterOffset(lengthUnits);

                // The spur must not lie behind the start in the travel direction: a one-way path
                // or FORWARD movement rejects offsets below sourceOffset, and BACKWARD movement
                // rejects offsets above it. For example, a start at 5 m moving forward keeps a
                // spur at 8 m and drops one at 3 m; moving backward on a bidirectional path, it is
                // the other way round. A spur at exactly 5 m passes every test.
                if ((sourcePath.isBidirectional() || !(spurOffset < sourceOffset))
                        && (sourceDirection != PathMovementDirection.FORWARD || !(spurOffset < sourceOffset))
                        && (sourceDirection != PathMovementDirection.BACKWARD || !(spurOffset > sourceOffset))) {
                    // The paired port is cast to ConveyorPortImpl and becomes the node the rest of
                    // the route starts from.
                    ConveyorPortImpl spurPort = (ConveyorPortImpl)spur.getPairedPort();
                    RouteData spurData = findRoute(providerFactory, spurPort, null, targetNode, null, lengthUnits, nodeFilter, edgeFilter2);
                    if (spurData != null) {
                        // Inserting at index 0 and then 1 puts the ride to the spur and the hop to
                        // its port ahead of the found route, in travel order.
                        spurData.addMovement(0, RouteData.createPathMovement(sourcePath, sourceOffset, spurOffset, lengthUnits));
                        spurData.addMovement(1, RouteData.createPortMovement(spur, spurPort));
                        routes.add(spurData);
                    }
                }
            }
        }

        return findShortestRoute(providerFactory, routes, lengthUnits);
    }

    private RouteData nodeToPathRoute(
        IPathFinderProviderFactory providerFactory,
        ConveyorNode<?> sourceNode,
        ConveyorPath<?> targetPath,
        double targetOffset,
        PathMovementDirection targetDirection,
        LengthUnits lengthUnits,
        Predicate<ConveyorNode<?>> nodeFilter,
        Predicate<ConveyorPath<?>> edgeFilter
    ) {
        List<RouteData> routes = new ArrayList<>();
        // Mirror of pathToNodeRoute: sub-routes may not use the target path, and the ride along it
        // from a spur is appended explicitly instead.
        Predicate<ConveyorPath<?>> edgeFilter2 = (edge) -> edge != targetPath && (edgeFilter == null || edgeFilter.test(edge)); // NOSONAR
        RouteData routeData = findRoute(providerFactory, sourceNode, null, targetPath, targetOffset, targetDirection, lengthUnits, nodeFilter, edgeFilter2);
        if (routeData != null) {
            routes.add(routeData);
        }

        for (ConveyorSpur<?> spur : targetPath.getSpurs()) {
            ConveyorPath<?> connectedPath = spur.getConnectedPath();
            // A spur can be entered through only if it has no connected path, its connected path
            // is bidirectional, or the spur is a merge.
            if (connectedPath == null || connectedPath.isBidirectional() || spur.isMerge()) {
                double spurOffset = spur.getItemEnterOffset(lengthUnits);

                // The spur must not lie beyond the target in the travel direction. With the target
                // at 6 m and forward movement, a spur at 2 m is kept and one at 9 m is dropped;
                // BACKWARD movement reverses this.
                if ((targetPath.isBidirectional() || !(spurOffset > targetOffset))
                        && (targetDirection != PathMovementDirection.FORWARD || !(spurOffset > targetOffset))
                        && (targetDirection != PathMovementDirection.BACKWARD || !(spurOffset < targetOffset))) {
                    ConveyorPortImpl spurPort = (ConveyorPortImpl)spur.getPairedPort();
                    RouteData spurData = findRoute(providerFactory, sourceNode, null, spurPort, null, lengthUnits, nodeFilter, edgeFilter2);
                    if (spurData != null) {
                        // Appended after the found route: first the hop from the paired port onto
                        // the spur, then the ride from the spur's offset to the target offset.
                        spurData.addPortMovement(spurPort, spur);
                        spurData.addPathMovement(targetPath, spur.getItemEnterOffset(lengthUnits), targetOffset, lengthUnits);
                        routes.add(spurData);
                    }
                }
            }
        }

        return findShortestRoute(providerFactory, routes, lengthUnits);
    }

    private RouteData pathToPathRoute(
        IPathFinderProviderFactory providerFactory,
        ConveyorPath<?> sourcePath,
        double sourceOffset,
        PathMovementDirection sourceDirection,
        ConveyorPath<?> targetPath,
        double targetOffset,
        PathMovementDirection targetDirection,
        LengthUnits lengthUnits,
        Predicate<ConveyorNode<?>> nodeFilter,
        Predicate<ConveyorPath<?>> edgeFilter
    ) {
        List<RouteData> routes = new ArrayList<>();

        // Neither end path may appear inside a sub-route; rides along them are added explicitly
        // around each spur.
        Predicate<ConveyorPath<?>> edgeFilter2 = (edge) -> edge != sourcePath && edge != targetPath //NOSONAR
                && (edgeFilter == null || edgeFilter.test(edge));
        RouteData routeData = findRoute(providerFactory, sourcePath, sourceOffset, sourceDirection, targetPath, targetOffset, targetDirection, lengthUnits, nodeFilter, edgeFilter2);
        if (routeData != null) {
            routes.add(routeData);
        }

        // Leaving by a source spur hands the rest to nodeToPathRoute, which itself tries the
        // target's spurs, so spur-to-spur combinations are covered too.
        for (ConveyorSpur<?> spur : sourcePath.getSpurs()) {
            ConveyorPath<?> connectedPath = spur.getConnectedPath();
            if (connectedPath == null || connectedPath.isBidirectional() || spur.isSplit()) {
                double spurOffset = spur.getItemEnterOffset(lengthUnits);

                if ((sourcePath.isBidirectional() || !(spurOffset < sourceOffset))
                        && (sourceDirection != PathMovementDirection.FORWARD || !(spurOffset < sourceOffset)) //NOSONAR
                        && (sourceDirection != PathMovementDirection.BACKWARD || !(spurOffset > sourceOffset))) {
                    ConveyorPortImpl spurPort = (ConveyorPortImpl)spur.getPairedPort();
                    RouteData spurData = nodeToPathRoute(providerFactory, spurPort, targetPath, targetOffset, targetDirection, lengthUnits, nodeFilter, edgeFilter2);
                    if (spurData != null) {
                        spurData.addMovement(0, RouteData.createPathMovement(sourcePath, sourceOffset, spurOffset, lengthUnits));
                        spurData.addMovement(1, RouteData.createPortMovement(spur, spurPort));
                        routes.add(spurData);
                    }
                }
            }
        }

        // Entering by a target spur uses pathToNodeRoute for the first part, which in turn tries
        // the source's spurs.
        for (ConveyorSpur<?> spur : targetPath.getSpurs()) {
            ConveyorPath<?> connectedPath = spur.getConnectedPath();
            if (connectedPath == null || connectedPath.isBidirectional() || spur.isMerge()) {
                double spurOffset = spur.getItemEnterOffset(lengthUnits);

                if ((targetPath.isBidirectional() || !(spurOffset > targetOffset))
                        && (targetDirection != PathMovementDirection.FORWARD || !(spurOffset > targetOffset))
                        && (targetDirection != PathMovementDirection.BACKWARD || !(spurOffset < targetOffset))) {
                    ConveyorPortImpl spurPort = (ConveyorPortImpl)spur.getPairedPort();
                    RouteData spurData = pathToNodeRoute(providerFactory, sourcePath, sourceOffset, sourceDirection, spurPort, lengthUnits, nodeFilter, edgeFilter2);
                    if (spurData != null) {
                        spurData.addPortMovement(spurPort, spur);
                        spurData.addPathMovement(targetPath, spur.getItemEnterOffset(lengthUnits), targetOffset, lengthUnits);
                        routes.add(spurData);
                    }
                }
            }
        }

        // The direct route and every spur-based candidate compete in one list.
        return findShortestRoute(providerFactory, routes, lengthUnits);
    }

    private Position computeNodePosition(ConveyorNode<?> node) {
        // position on the node picked with a random draw from the node's space
        return node.getPosition(node.getSpace().uniform_discr(2147483646), Integer.MAX_VALUE, null);
    }
}
