/*
 * Finds routes over a node/path network between endpoints that are either a node with an optional
 * free point or an offset on a path. Each result is a RouteData list of movements. A path endpoint
 * is reduced to the node where travel leaves or enters that path. Each allowed travel direction is
 * tried as its own candidate, and the candidate scored lowest by the factory's route score
 * provider wins. Node-to-node legs come from the shared AStar instance using a provider built for
 * each search, and createRouteData turns the returned vertex and edge lists into path,
 * node-transfer and port movements. Plain movements then join any free points to the first or last
 * network position.
 */
package com.miremex.engine.routing.finders;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.IMarkupSegment;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPort;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.MovementType;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.astar.AStar;
import com.miremex.engine.routing.astar.GraphRoute;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractNetworkPathFinder<N extends INode<N, P>, P extends IPath<N>> {

    /**
     * Reused by every findRouteData call made on this finder.
     */
    protected final AStar aStar = new AStar();

    // path -> path
    protected RouteData findRoute(IPathFinderProviderFactory providerFactory, P source, double sourceOffset, P target, double targetOffset, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        // Passing null for both directions leaves each path open in both directions, so up to four
        // direction combinations are tried.
        return findRoute(providerFactory, source, sourceOffset, null, target, targetOffset, null, lengthUnits, nodeFilter, pathFilter);
    }

    // path (+1 direction) -> path (+1 direction)
    protected RouteData findRoute(IPathFinderProviderFactory providerFactory, P source, double sourceOffset, PathMovementDirection sourceDirection, P target, double targetOffset, PathMovementDirection targetDirection, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        // Each block runs only when its fixed source and target directions match the requested
        // ones, and a null request matches both. For example, sourceDirection FORWARD with
        // targetDirection null runs only the first two blocks. Combinations that cannot be
        // travelled return null and are left out, so an empty list makes findShortestRoute return
        // null.
        List<RouteData> routes = new ArrayList<>(4);
        if ((sourceDirection == null || sourceDirection == PathMovementDirection.FORWARD) && (targetDirection == null || targetDirection == PathMovementDirection.FORWARD)) {
            RouteData routeFF = routeBetweenPaths(providerFactory, source, sourceOffset, PathMovementDirection.FORWARD, target, targetOffset, PathMovementDirection.FORWARD, lengthUnits, nodeFilter, pathFilter);
            if (routeFF != null) {
                routes.add(routeFF);
            }
        }
        if ((sourceDirection == null || sourceDirection == PathMovementDirection.FORWARD) && (targetDirection == null || targetDirection == PathMovementDirection.BACKWARD)) {
            RouteData routeBF = routeBetweenPaths(providerFactory, source, sourceOffset, PathMovementDirection.FORWARD, target, targetOffset, PathMovementDirection.BACKWARD, lengthUnits, nodeFilter, pathFilter);
            if (routeBF != null) {
                routes.add(routeBF);
            }
        }

        if ((sourceDirection == null || sourceDirection == PathMovementDirection.BACKWARD) && (targetDirection == null || targetDirection == PathMovementDirection.BACKWARD)) {
            RouteData routeBB = routeBetweenPaths(providerFactory, source, sourceOffset, PathMovementDirection.BACKWARD, target, targetOffset, PathMovementDirection.BACKWARD, lengthUnits, nodeFilter, pathFilter);
            if (routeBB != null) {
                routes.add(routeBB);
            }
        }

        if ((sourceDirection == null || sourceDirection == PathMovementDirection.BACKWARD) && (targetDirection == null || targetDirection == PathMovementDirection.FORWARD)) {
            RouteData routeFB = routeBetweenPaths(providerFactory, source, sourceOffset, PathMovementDirection.BACKWARD, target, targetOffset, PathMovementDirection.FORWARD, lengthUnits, nodeFilter, pathFilter);
            if (routeFB != null) {
                routes.add(routeFB);
            }
        }

        // Ties keep the candidate added first, because only a strictly smaller score replaces the
        // current best.
        return findShortestRoute(providerFactory, routes, lengthUnits);
    }

    // path (+1 direction) -> node
    protected RouteData findRoute(IPathFinderProviderFactory providerFactory, P source, double sourceOffset, PathMovementDirection sourceDirection, N target, Point targetPoint, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        // Only the source path's direction varies here, so there are at most two candidates.
        List<RouteData> routes = new ArrayList<>(2);
        if (sourceDirection == null || sourceDirection == PathMovementDirection.FORWARD) {
            RouteData routeF = routeFromPathToNode(providerFactory, source, sourceOffset, PathMovementDirection.FORWARD, target, targetPoint, lengthUnits, nodeFilter, pathFilter);
            if (routeF != null) {
                routes.add(routeF);
            }
        }
        if (sourceDirection == null || sourceDirection == PathMovementDirection.BACKWARD) {
            RouteData routeB = routeFromPathToNode(providerFactory, source, sourceOffset, PathMovementDirection.BACKWARD, target, targetPoint, lengthUnits, nodeFilter, pathFilter);
            if (routeB != null) {
                routes.add(routeB);
            }
        }

        return findShortestRoute(providerFactory, routes, lengthUnits);
    }

    // node -> path (+1 direction)
    protected RouteData findRoute(IPathFinderProviderFactory providerFactory, N source, Point sourcePoint, P target, double targetOffset, PathMovementDirection targetDirection, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        // Only the target path's direction varies, so at most two candidates are compared.
        List<RouteData> routes = new ArrayList<>(2);
        if (targetDirection == null || targetDirection == PathMovementDirection.FORWARD) {
            RouteData routeF = routeFromNodeToPath(providerFactory, source, sourcePoint, target, targetOffset, PathMovementDirection.FORWARD, lengthUnits, nodeFilter, pathFilter);
            if (routeF != null) {
                routes.add(routeF);
            }
        }
        if (targetDirection == null || targetDirection == PathMovementDirection.BACKWARD) {
            RouteData routeB = routeFromNodeToPath(providerFactory, source, sourcePoint, target, targetOffset, PathMovementDirection.BACKWARD, lengthUnits, nodeFilter, pathFilter);
            if (routeB != null) {
                routes.add(routeB);
            }
        }

        return findShortestRoute(providerFactory, routes, lengthUnits);
    }

    // node -> node
    protected RouteData findRoute(IPathFinderProviderFactory providerFactory, N source, Point sourcePoint, N target, Point targetPoint, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        // Equal nodes skip A* entirely, even if nodeFilter would reject the node. When both points
        // are given the route is one plain movement between them; otherwise the route is empty.
        if (source == target) { // We don't check for reachability
            RouteData route = new RouteData();
            if (sourcePoint != null && targetPoint != null) {
                route.addPlainMovement(source, sourcePoint, targetPoint);
            }
            return route;
        }

        // A null result means A* found no route, and that null is passed on to the caller.
        RouteData route = findRouteData(providerFactory, source, sourcePoint, target, targetPoint, lengthUnits, nodeFilter, pathFilter);

        if (route == null) {
            return null;
        }

        // Connector movements are added only around a non-empty network route. The source
        // connector is inserted at index 0 and ends where the first movement starts. The target
        // connector starts where the last movement ends.
        if (!route.isEmpty()) {
            if (sourcePoint != null) {
                route.addMovement(0, RouteData.createPlainMovement(source, sourcePoint, getSourcePosition(route.getFirstMovement(), lengthUnits)));
            }
            if (targetPoint != null) {
                route.addPlainMovement(target, getTargetPosition(route.getLastMovement(), lengthUnits), targetPoint);
            }
        }

        return route;
    }

    // CONVERSIONS

    // path (+1 direction) -> path (+1 direction)
    private RouteData routeBetweenPaths(IPathFinderProviderFactory providerFactory, P source, double sourceOffset, PathMovementDirection sourceDirection, P target, double targetOffset, PathMovementDirection targetDirection, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        // Travelling backward on a one-way path is impossible, so this combination yields no
        // candidate.
        if (targetDirection == PathMovementDirection.BACKWARD && !target.isBidirectional()) {
            return null;
        }
        // On the same path in the same direction, a target offset that lies ahead needs only one
        // path movement. Examples are forward from 2.0 to 5.0, or backward from 5.0 to 2.0.
        // Otherwise the route falls through, leaves the path and comes back onto it through the
        // network.
        if (source == target && sourceDirection == targetDirection && (sourceDirection == PathMovementDirection.FORWARD && sourceOffset <= targetOffset || sourceDirection == PathMovementDirection.BACKWARD && sourceOffset >= targetOffset)) {
            return new RouteData(new PathMovement(target, target, sourceOffset, targetOffset, targetDirection, lengthUnits));
        }

        // The node where travel enters the target path: its source when moving forward, its target
        // when moving backward.
        N nodeBetween = targetDirection == PathMovementDirection.FORWARD
            ? target.getSource()
            : target.getTarget();

        if (nodeBetween == null) {
            return null;
        }
        // A rejected entry node rules out this direction combination only.
        if (nodeFilter != null && !nodeFilter.test(nodeBetween)) {
            return null;
        }

        // This call supplies the leading movement along the source path as well as the search leg
        // up to the entry node.
        RouteData route = routeFromPathToNode(providerFactory, source, sourceOffset, sourceDirection, nodeBetween, null, lengthUnits, nodeFilter, pathFilter);

        if (route == null) {
            return null;
        }

        // If the route into the entry node ends on a path, a transfer from that path onto the
        // target path is appended. If the route has no movements, the transfer goes straight from
        // the source path instead, unless both paths are the same.
        if (!route.isEmpty()) {
            IMovement lastMovement = route.getLastMovement();
            if (lastMovement.getType() == MovementType.PATH && lastMovement.getNetworkElement() instanceof IPath<?>) { // check for node transfer
                route.addNodeTransferMovement(nodeBetween, ((PathMovement) lastMovement).getPath(), target);
            }
        } else {
            if (source != target) {
                route.addNodeTransferMovement(nodeBetween, source, target);
            }
        }

        // Add target path movement

        double enterOffset = targetDirection == PathMovementDirection.FORWARD
            ? 0
            : target.length(lengthUnits);
        // The target path is entered at offset 0 when moving forward, or at its full length when
        // moving backward, and the movement runs to targetOffset.
        route.addMovement(new PathMovement(target, target, enterOffset, targetOffset, targetDirection, lengthUnits));

        return route;
    }

    // path (+1 direction) -> node
    private RouteData routeFromPathToNode(IPathFinderProviderFactory providerFactory, P source, double sourceOffset, PathMovementDirection sourceDirection, N target, Point targetPoint, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        // A one-way source path cannot be left by travelling backward.
        if (sourceDirection == PathMovementDirection.BACKWARD && !source.isBidirectional()) {
            return null;
        }

        // The node reached when leaving the source path: its target going forward, its source
        // going backward.
        N sourceNodeNext = sourceDirection == PathMovementDirection.FORWARD
            ? source.getTarget()
            : source.getSource();

        if (sourceNodeNext == null) {
            return null;
        }

        // When the exit node is already the target, the route is the rest of the source path plus
        // an optional plain movement. That plain movement runs from the path's end point (forward)
        // or start point (backward) to targetPoint.
        if (sourceNodeNext == target) { // (!) We don't check for reachability and don't calculate score
            RouteData route = new RouteData();
            route.addPathMovement(source, sourceOffset, sourceDirection == PathMovementDirection.FORWARD ? source.length(lengthUnits) : 0, lengthUnits);
            if (targetPoint != null) {
                route.addPlainMovement(target, sourceDirection == PathMovementDirection.FORWARD ? source.getEndPoint() : source.getStartPoint(), targetPoint);
            }
            return route;
        }

        // The search runs unless a filter exists and rejects the exit node; a rejected exit node
        // falls through to the null return at the end.
        if (!(nodeFilter != null && !nodeFilter.test(sourceNodeNext))) {
            // No source point is passed, because the source position is covered by the path
            // movement prepended below.
            RouteData route = findRouteData(providerFactory, sourceNodeNext, null, target, targetPoint, lengthUnits, nodeFilter, pathFilter);

            if (route == null) {
                return null;
            }

            if (!route.isEmpty()) {
                if (targetPoint != null) {
                    route.addPlainMovement(target, getTargetPosition(route.getLastMovement(), lengthUnits), targetPoint);
                }

                // The index-0 inserts run in reverse of their final order. The transfer goes in
                // first and the source path movement is then placed ahead of it, giving: source
                // path, transfer onto the first searched path, rest of the route.
                IMovement firstMovement = route.getFirstMovement();
                if (firstMovement.getType() == MovementType.PATH && firstMovement.getNetworkElement() instanceof IPath<?>) {
                    route.addMovement(0, RouteData.createNodeTransferMovement(sourceNodeNext, source, ((PathMovement) firstMovement).getPath()));
                }
            }

            // Going forward, this movement runs from sourceOffset to the path's full length; going
            // backward, it runs down to 0. It is added even when the searched route is empty.
            route.addMovement(0, RouteData.createPathMovement(source, sourceOffset, sourceDirection == PathMovementDirection.FORWARD ? source.length(lengthUnits) : 0, lengthUnits));

            return route;
        }

        return null;
    }

    // node -> path (+1 direction)
    private RouteData routeFromNodeToPath(IPathFinderProviderFactory providerFactory, N source, Point sourcePoint, P target, double targetOffset, PathMovementDirection targetDirection, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        if (targetDirection == PathMovementDirection.BACKWARD && !target.isBidirectional()) {
            return null;
        }

        // The node from which the target path is entered: its source for forward travel, its
        // target for backward travel.
        N targetNodePrev = targetDirection == PathMovementDirection.FORWARD
            ? target.getSource()
            : target.getTarget();

        if (targetNodePrev == null) {
            return null;
        }

        // When the source is already the entry node, no search runs and nodeFilter is not checked.
        // The route is an optional plain movement to the path's start or end point, followed by
        // the movement into targetOffset.
        if (source == targetNodePrev) {
            RouteData route = new RouteData();
            if (sourcePoint != null) {
                route.addPlainMovement(source, sourcePoint, targetDirection == PathMovementDirection.FORWARD ? target.getStartPoint() : target.getEndPoint());
            }

            double enterOffset = targetDirection == PathMovementDirection.FORWARD ? 0 : target.length(lengthUnits);
            route.addMovement(new PathMovement(target, target, enterOffset, targetOffset, targetDirection, lengthUnits));

            return route;
        }

        // A filtered-out entry node rules out this direction only.
        if (nodeFilter != null && !nodeFilter.test(targetNodePrev)) {
            return null;
        }

        // No target point is passed, because the route continues onto the target path instead of
        // stopping at the node.
        RouteData route = findRouteData(providerFactory, source, sourcePoint, targetNodePrev, null, lengthUnits, nodeFilter, pathFilter);

        if (route == null) {
            return null;
        }

        if (!route.isEmpty()) {
            if (sourcePoint != null) {
                route.addMovement(0, RouteData.createPlainMovement(source, sourcePoint, getSourcePosition(route.getFirstMovement(), lengthUnits)));
            }

            // Links the last searched path to the target path through the entry node.
            IMovement lastMovement = route.getLastMovement();
            if (lastMovement.getType() == MovementType.PATH && lastMovement.getNetworkElement() instanceof IPath<?>) { // check for node transfer
                route.addNodeTransferMovement(targetNodePrev, ((PathMovement) lastMovement).getPath(), target);
            }
        }

        double enterOffset = targetDirection == PathMovementDirection.FORWARD ? 0 : target.length(lengthUnits);
        route.addMovement(new PathMovement(target, target, enterOffset, targetOffset, targetDirection, lengthUnits));

        return route;
    }

    // node -> node
    protected RouteData findRouteData(IPathFinderProviderFactory providerFactory, N source, Point sourcePoint, N target, Point targetPoint, LengthUnits lengthUnits, Predicate<N> nodeFilter, Predicate<P> pathFilter) {
        // Both endpoints and their points go to the factory, so the provider built for this search
        // can score the distance to free points at the first and last vertices.
        IAStarProvider provider = providerFactory.create(source, sourcePoint, target, targetPoint);
        // The raw Predicate casts drop the N and P type parameters for this call.
        GraphRoute graphRoute = aStar.compute(provider, source, target, (Predicate) nodeFilter, (Predicate) pathFilter);

        if (graphRoute == null) {
            return null;
        }

        RouteData routeData = createRouteData(graphRoute, lengthUnits);

        return routeData;
    }

    /**
     * Edge i of the GraphRoute leads from vertex i to vertex i+1, so the vertex list is one entry
     * longer than the edge list.
     */
    protected RouteData createRouteData(GraphRoute graphRoute, LengthUnits lengthUnits) {
        RouteData routeData = new RouteData();
        for (int index = 0; index < graphRoute.getEdges().size(); index++) {
            Object prevVertex = graphRoute.getVertices().get(index);
            Object nextVertex = graphRoute.getVertices().get(index + 1);
            IPath<?> edge = (IPath<?>) graphRoute.getEdges().get(index);
            // The edge at index-1, which is the edge used to arrive at prevVertex; it is null for
            // the first step.
            IPath<?> nextEdge = index == 0 ? null : (IPath<?>) graphRoute.getEdges().get(index - 1);
            // A null edge between two linked ports becomes a port movement. A non-null edge
            // between linked ports throws an exception.
            if (prevVertex instanceof NetworkPort && nextVertex instanceof NetworkPort && arePortsLinked(((NetworkPort) prevVertex), (NetworkPort) nextVertex)) {
                if (edge != null) {
                    throw new RuntimeException();
                }
                // Add port movement
                routeData.addPortMovement((NetworkPort) prevVertex, (NetworkPort) nextVertex);
            } else {
                // Every step that is not a port jump must have a real path edge.
                Objects.requireNonNull(edge);
                // Add node transfer movement
                if (nextEdge != null) {
                    // The transfer at prevVertex moves from the arriving edge onto this edge and
                    // is skipped for the first step.
                    routeData.addNodeTransferMovement((INode<?, ?>) prevVertex, nextEdge, edge);
                }

                // Add path movement
                double offsetFrom = 0, offsetTo = 0;
                // The start offset is a conveyor spur's item enter offset, or the full length when
                // travel starts at the path's target end, or 0 otherwise.
                if (prevVertex instanceof ConveyorSpur) {
                    offsetFrom = ((ConveyorSpur) prevVertex).getItemEnterOffset(lengthUnits);

                } else if (prevVertex == edge.getTarget()) {
                    offsetFrom = edge.length(lengthUnits);
                }

                // The end offset defaults to the full length, and becomes the spur's offset or 0
                // when the next vertex is the path's source. For example, a 10 m path travelled
                // from target to source gives offsets 10 then 0.
                offsetTo = edge.length(lengthUnits);
                if (nextVertex instanceof ConveyorSpur) {
                    offsetTo = ((ConveyorSpur) nextVertex).getItemEnterOffset(lengthUnits);

                } else if (nextVertex == edge.getSource()) {
                    offsetTo = 0;
                }

                routeData.addPathMovement(edge, offsetFrom, offsetTo, lengthUnits);
            }
        }
        return routeData;
    }

    /**
     * Ports count as linked when one is the other's paired port. They are also linked when both
     * paired ports are lift ports whose lifts are the same, or when the first lift's landings
     * contain the second lift.
     */
    private boolean arePortsLinked(MarkupPort vertex1, MarkupPort vertex2) {
        if (vertex1.getPairedPort() == vertex2) {
            return true;
        }
        MarkupPort vertex1Other = vertex1.getPairedPort();
        MarkupPort vertex2Other = vertex2.getPairedPort();
        if (vertex1Other instanceof LiftPortImpl && vertex2Other instanceof LiftPortImpl) {
            boolean sameLift = ((LiftPortImpl) vertex1Other).getLift() == ((LiftPortImpl) vertex2Other).getLift();
            return sameLift || ((LiftPortImpl) vertex1Other).getLift().getLiftLandings().contains(((LiftPortImpl) vertex2Other).getLift());
        }
        return false;
    }

    /**
     * Route scoring is supplied by the factory, so the same set of candidates can rank differently
     * under another factory.
     */
    public static RouteData findShortestRoute(IPathFinderProviderFactory providerFactory, Collection<RouteData> routes, LengthUnits lengthUnits) {
        RouteData result = null;
        double score = Double.POSITIVE_INFINITY;

        IRouteScoreProvider routeScoreProvider = providerFactory.createRouteScoreProvider();
        for (RouteData routeData : routes) {
            double routeScore = routeScoreProvider.score(routeData, lengthUnits);

            if (routeScore < score) {
                result = routeData;
                score = routeScore;
            }
        }
        return result;
    }

    /**
     * The point is projected onto every segment and the closest projection is kept; ties keep the
     * earlier segment because the test is strict. The offset is the summed length of earlier
     * segments plus the position within that segment, converted from the space's scale to the
     * requested units. For example, with segments 4 and 6 long and the nearest point 1.5 into the
     * second, the offset is 5.5.
     */
    protected double getOffsetOfPoint(P path, Point point, LengthUnits target) {
        double minDist = Double.POSITIVE_INFINITY;
        double minDistOffset = 0;

        // Go over segments, find out offset
        double cumulDist = 0;
        Point pathPoint = new Point();
        for (int i = 0; i < path.getSegmentCount(); i++) {
            IMarkupSegment segment = path.getSegment(i);
            double d = segment.getNearestPoint(point, pathPoint);
            if (d < minDist) {
                minDist = d;
                minDistOffset = cumulDist + segment.getOffsetOfPoint(pathPoint.x, pathPoint.y);
            }
            cumulDist += segment.length();
        }

        return path.getSpace().getScale().toLengthUnits(minDistOffset, target);
    }


    /**
     * Gives where a movement begins: a plain movement's source point, the path position at the
     * source offset, or the source port's coordinates. Any other type throws.
     */
    private Position getSourcePosition(IMovement movement, LengthUnits lengthUnits) {
        switch (movement.getType()) {
            case PLAIN:
                PlainMovement plainMovement = (PlainMovement) movement;
                return new Position(plainMovement.getSource());

            case PATH: {
                PathMovement pathMovement = (PathMovement) movement;
                return pathMovement.getPath().getPositionAtOffset(pathMovement.getSourceOffset(lengthUnits), lengthUnits, null);
            }

            case PORT:
                PortMovement portMovement = (PortMovement) movement;
                return new Position(portMovement.getSource().getXYZ());
        }
        throw new IllegalArgumentException("Unsupported movement type " + movement.getType());
    }

    /**
     * Counterpart of getSourcePosition that uses each movement's target side.
     */
    private Position getTargetPosition(IMovement movement, LengthUnits lengthUnits) {
        switch (movement.getType()) {
            case PLAIN:
                PlainMovement plainMovement = (PlainMovement) movement;
                return new Position(plainMovement.getTarget());

            case PATH: {
                PathMovement pathMovement = (PathMovement) movement;
                return pathMovement.getPath().getPositionAtOffset(pathMovement.getTargetOffset(lengthUnits), lengthUnits, null);
            }

            case PORT:
                PortMovement portMovement = (PortMovement) movement;
                return new Position(portMovement.getTarget().getXYZ());
        }
        throw new IllegalArgumentException("Unsupported movement type " + movement.getType());
    }

    @SafeVarargs
    public static <T> Predicate<T> contains(final T... values) {
        // Values are copied into a HashSet, so each test is a hash lookup, duplicates collapse,
        // and later changes to the array do not affect the predicate.
        Set<T> set = new HashSet<>();
        Collections.addAll(set, values);

        return set::contains;
    }

    @SafeVarargs
    public static <T> Predicate<T> notContains(final T... values) {
        // With no values, the returned predicate accepts everything.
        return contains(values).negate();
    }
}
