/*
 * Keeps, for each agent, the route it is following and, for each path, which routes will still
 * traverse it and in which direction, so that opposing traffic can be found. addRoute builds an
 * AgentRoute, enters its remaining movements on their paths and reserves the agent in restricted
 * areas that its primary and secondary routes enter. advanceRoute releases the movements the agent
 * has passed, and removeRoute releases what remains. Each primary movement from the start index is
 * entered once when the route is added and exited once, either on advancing past it or on removal.
 * The route and path maps are transient, so default Java serialization skips them.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;
import com.miremex.libraries.modules.level_system.RestrictedAreaIntersectionType;
import com.miremex.libraries.modules.level_system.RestrictedAreaMovementIntersection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class LineGuidedTrafficRouteController implements Serializable {

    /**
     * A position along a movement, measured in the requested units.
     */
    interface IntersectionPoint {
        double getOffset(LengthUnits units);
    }

    /**
     * Pending movements of all routes on one path; created on first entry and never taken out of
     * pathInfos, even when it becomes empty.
     */
    class PathInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private Path path;
        private final List<PathRouteEntry> entries = new LinkedList<>();

        PathInfo(Path path) {
            super();

            this.path = path;
        }

        Path getPath() {
            return path;
        }

        List<PathRouteEntry> getEntries() {
            return entries;
        }

        private void addEntry(AgentRoute route, PathMovement movement) {
            entries.add(new PathRouteEntry(route, movement));
        }

        /**
         * Matches by identity on both the route and the movement, so only the exact movement
         * object added by enterMovement is removed, together with every duplicate of that pair.
         */
        private void removeEntry(AgentRoute route, PathMovement movement) {
            entries.removeIf(
                    entry -> entry.route == route && entry.movement == movement);
        }
    }

    /**
     * One route's pass over one path; the movement's direction is what opposing checks compare.
     */
    class PathRouteEntry implements Serializable {

        private static final long serialVersionUID = 1L;

        @MireMexCustomSerialization
        private final transient AgentRoute route;
        @MireMexCustomSerialization
        private final transient PathMovement movement;

        PathRouteEntry(AgentRoute route, PathMovement movement) {
            super();

            this.route = route;
            this.movement = movement;
        }

        AgentRoute getRoute() {
            return route;
        }

        PathMovement getMovement() {
            return movement;
        }
    }

    /**
     * Wraps an area intersection found on a movement so that its offset can be read relative to
     * the start of that movement.
     */
    class AreaIntersection implements IntersectionPoint, Serializable {

        private static final long serialVersionUID = 1L;

        @MireMexCustomSerialization
        private final transient IMovement movement;
        @MireMexCustomSerialization
        private final transient RestrictedAreaMovementIntersection intersection;

        AreaIntersection(IMovement movement, RestrictedAreaMovementIntersection intersection) {
            super();
            this.movement = movement;
            this.intersection = intersection;
        }

        /**
         * For a path movement the intersection's offset lies along the path, so the movement's
         * source offset is subtracted, with the sign flipped for a backward movement. Example:
         * forward from source 10 to an intersection at 14 gives 4; backward from source 10 to an
         * intersection at 6 also gives 4. Plain movements use the intersection offset unchanged,
         * and other types throw.
         */
        @Override
        public double getOffset(LengthUnits units) {
            if (movement instanceof PathMovement) {
                final PathMovement pathMovement = (PathMovement) movement;
                if (pathMovement.getDirection() == PathMovementDirection.BACKWARD) {
                    return pathMovement.getSourceOffset(units) - intersection.getOffset(units);
                }
                return intersection.getOffset(units) - pathMovement.getSourceOffset(units);
            }

            if (movement instanceof PlainMovement) {
                return intersection.getOffset(units);
            }

            throw new TransporterFleet.TransporterFleetException("Unsupported movement type of the mevement %s", movement);
        }

        public RestrictedAreaData getRestrictedAreaData() {
            return intersection.getRestrictedAreaData();
        }

        /**
         * Passes whether the path movement runs backward, so the reported type depends on the
         * direction of travel.
         */
        public RestrictedAreaIntersectionType getType() {
            if (movement instanceof PathMovement) {
                final PathMovement pathMovement = (PathMovement) movement;
                return intersection.getType(pathMovement.getDirection() == PathMovementDirection.BACKWARD);
            }

            if (movement instanceof PlainMovement) {
                return intersection.getType();
            }

            throw new TransporterFleet.TransporterFleetException("Unsupported movement type of the mevement %s", movement);
        }

    }

    /**
     * Route state for one agent: index is the movement being executed, and pathIndex is the first
     * path movement strictly after it, or -1 if there is none. Intersections for both the primary
     * and the secondary route are computed once, at construction.
     */
    class AgentRoute implements Serializable {

        private static final long serialVersionUID = 1L;

        @MireMexCustomSerialization
        private final transient Agent agent;
        @MireMexCustomSerialization
        private final transient RouteData data;
        @MireMexCustomSerialization
        private final transient Map<IMovement, List<IntersectionPoint>> movementIntersections;
        @MireMexCustomSerialization
        private final transient RouteData secondaryRoute;
        @MireMexCustomSerialization
        private final transient Map<IMovement, List<IntersectionPoint>> secondaryIntersections;

        private int index;
        private int pathIndex;

        AgentRoute(Agent agent, RouteData primaryRoute, int index, RouteData secondaryRoute) {
            super();

            this.agent = agent;
            this.data = primaryRoute;
            this.movementIntersections = LineGuidedTrafficRouteController.this.mapIntersections(agent, primaryRoute);

            this.secondaryRoute = secondaryRoute;
            this.secondaryIntersections = secondaryRoute == null ? null
                    : LineGuidedTrafficRouteController.this.mapIntersections(agent, secondaryRoute);

            setIndex(index);
        }

        Agent getAgent() {
            return agent;
        }

        RouteData getData() {
            return data;
        }

        int getPathIndex() {
            return pathIndex;
        }

        /**
         * Returns the path movement at pathIndex, which lies after the current movement, not the
         * current movement itself.
         */
        PathMovement getCurrentPathMovement() {
            return hasPathMovement() ? (PathMovement) data.getMovement(pathIndex) : null;
        }

        boolean hasPathMovement() {
            return pathIndex != -1;
        }

        /**
         * Null once index has reached the end of the route data.
         */
        IMovement getCurrentMovement() {
            return index < data.size() ? data.getMovement(index) : null;
        }

        int getIndex() {
            return index;
        }

        /**
         * Null when the current movement is the last one; for a route of size 3 at index 2, the
         * test 2 < 2 fails.
         */
        IMovement getNextMovement() {
            return index < data.size() - 1 ? data.getMovement(index + 1) : null;
        }

        /**
         * Every change of index goes through here, so pathIndex always stays in step with it.
         */
        private void setIndex(int index) {
            this.index = index;
            this.pathIndex = findNextPathIndex();
        }

        /**
         * The search starts at index + 1; for movements [path, node, path] at index 0, where both
         * paths lie on their own elements, the result is 2.
         */
        private int findNextPathIndex() {
            for (int i = index + 1; i < data.size(); i++) {
                IMovement movement = data.getMovement(i);
                if (LineGuidedTrafficRouteController.this.isPathMovementOnElement(movement)) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Empty list when there is no current movement or no intersections are mapped for it.
         */
        List<IntersectionPoint> getCurrentIntersections() {
            final IMovement movement = getCurrentMovement();
            List<IntersectionPoint> intersections = movement != null && movementIntersections != null
                    ? movementIntersections.get(movement)
                    : null;
            return intersections == null ? Collections.emptyList() : intersections;
        }

        /**
         * Unlike getCurrentIntersections, this expects movementIntersections to be set, and it
         * finds only primary-route movements.
         */
        List<IntersectionPoint> intersectionsAt(IMovement movement) {
            List<IntersectionPoint> intersections = movementIntersections.get(movement);
            return intersections == null ? Collections.emptyList() : intersections;
        }
    }

    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient MHLContext context;

    /**
     * One entry per agent that currently has a route; pathInfos holds one entry per path that any
     * route has used.
     */
    @MireMexCustomSerialization
    private transient final Map<Agent, AgentRoute> agentRoutes = new HashMap<>();
    @MireMexCustomSerialization
    private transient final Map<Path, PathInfo> pathInfos = new HashMap<>();

    LineGuidedTrafficRouteController(MHLContext context) {
        super();

        this.context = context;
    }

    AgentRoute getRoute(Agent agent) {
        return agentRoutes.get(agent);
    }

    PathInfo getPathInfo(Path path) {
        return pathInfos.get(path);
    }

    /**
     * Replacing an existing route first releases all of its registrations. Path entries and area
     * reservations start at index, so movements already passed are not registered. Secondary-route
     * movements reserve areas but are never entered on paths.
     */
    void addRoute(Agent agent, RouteData primaryRoute, RouteData secondaryRoute, int index) {
        this.removeRoute(agent);

        AgentRoute route = new AgentRoute(agent, primaryRoute, index, secondaryRoute);
        agentRoutes.put(agent, route);

        enterRouteRange(route, primaryRoute, index, primaryRoute.size());
        enterSecondary(route);

        notifyAdjacentAreas(route);
    }

    /**
     * Agents without a route are ignored. Releases path entries and area reservations from the
     * current index to the end, finishes the agent's removal info, then releases every
     * secondary-route reservation.
     */
    void removeRoute(Agent agent) {
        final AgentRoute route = agentRoutes.remove(agent);
        if (route == null) {
            return;
        }

        exitRouteRange(route, route.data, route.getIndex(), route.data.size());
        clearRemovalInfo(route);
        exitSecondary(route);
    }

    /**
     * Requires an existing route; exits movements from the old index up to, but not including, the
     * new one. Advancing from 2 to 5 exits movements 2, 3 and 4, and movement 5, now current,
     * stays registered.
     */
    void advanceRoute(Agent agent, int index) {
        final AgentRoute route = agentRoutes.get(agent);

        exitRouteRange(route, route.data, route.getIndex(), index);

        // Here we assume that route index only increases
        route.setIndex(index);
    }

    /**
     * Insertion-ordered map from each movement of the route to the area intersections it crosses.
     */
    private Map<IMovement, List<IntersectionPoint>> mapIntersections(Agent agent, RouteData route) {
        Map<IMovement, List<IntersectionPoint>> routeIntersections = new LinkedHashMap<>();

        for (Iterator<IMovement> iterator = route.iterator(); iterator.hasNext();) {
            IMovement movement = iterator.next();

            List<IntersectionPoint> intersections = findIntersections(agent, movement);
            routeIntersections.put(movement, intersections);
        }

        return routeIntersections;
    }

    /**
     * Only intersections with areas the agent is allowed into are kept, so areas it may not enter
     * never produce reservations or releases.
     */
    private List<IntersectionPoint> findIntersections(Agent agent, IMovement movement) {
        final List<RestrictedAreaMovementIntersection> areaIntersections = context.getRegistry()
                .getRestrictedAreaIntersections(movement);

        List<IntersectionPoint> intersections = new ArrayList<>();

        for (RestrictedAreaMovementIntersection intersection : areaIntersections) {
            if (!MarkupUtils.isAgentAllowedInArea(intersection.getRestrictedAreaData().getAreaNode(), agent)) {
                continue;
            }

            intersections.add(new AreaIntersection(movement, intersection));
        }

        return intersections;
    }

    private void enterRouteRange(AgentRoute agentRoute, RouteData route, int start, int end) {
        for (int i = start; i < end; i++) {
            IMovement movement = route.getMovement(i);

            enterMovement(agentRoute, movement);
        }
    }

    /**
     * Only path movements lying on their own path element go into pathInfos, while every movement,
     * path or not, reserves the areas it enters.
     */
    private void enterMovement(AgentRoute agentRoute, IMovement movement) {
        if (isPathMovementOnElement(movement)) {
            final PathMovement pathMovement = (PathMovement) movement;
            final PathInfo pathInfo = pathInfos.computeIfAbsent((Path) pathMovement.getPath(), PathInfo::new);
            pathInfo.addEntry(agentRoute, pathMovement);
        }

        enterAreas(agentRoute, movement);
    }

    /**
     * Intersection lists come from the primary map; a movement missing from it yields null, which
     * updateAreaStates ignores.
     */
    private void enterAreas(AgentRoute route, IMovement movement) {
        final Collection<IntersectionPoint> routeIntersections = route.movementIntersections.get(movement);
        updateAreaStates(route.agent, routeIntersections, false);
    }

    private void enterSecondary(AgentRoute route) {
        if (route.secondaryRoute == null) {
            return;
        }

        route.secondaryRoute.forEach(movement -> enterSecondaryMovement(route, movement));
    }

    private void enterSecondaryMovement(AgentRoute route, IMovement movement) {
        final Collection<IntersectionPoint> routeIntersections = route.secondaryIntersections.get(movement);
        updateAreaStates(route.agent, routeIntersections, true);
    }

    // Registers the agent in every area entered by the given intersections;
    // the flag is set for intersections of the secondary route.
    private void updateAreaStates(Agent agent, Collection<IntersectionPoint> intersections, boolean leave) {
        if (intersections == null) {
            return;
        }

        for (IntersectionPoint intersectionPoint : intersections) {
            if (!(intersectionPoint instanceof AreaIntersection)) {
                continue;
            }

            final AreaIntersection areaIntersection = (AreaIntersection) intersectionPoint;
            if (areaIntersection.getType() != RestrictedAreaIntersectionType.ENTER) {
                continue;
            }

            AreaNodeState areaNodeState = context.getRegistry()
                    .getAreaState(areaIntersection.getRestrictedAreaData().getAreaNode());
            if (leave) {
                areaNodeState.reserveAgent(agent);
            } else {
                areaNodeState.reserveAgent(agent);
            }
        }
    }

    /**
     * Tells each restricted area at the agent's current position and level that the agent is ready
     * to enter, except areas already listed as occupied in its removal info.
     */
    private void notifyAdjacentAreas(AgentRoute agentRoute) {
        final Collection<AreaNode> clipped = AgentRemovalInfo.of(agentRoute.agent).getOccupiedNodes();

        final Iterator<RestrictedAreaData> iter = context.getRegistry()
                .getLevelSystem(agentRoute.agent.getLevel())
                .getLevelGrid()
                .restrictedAreasAt(agentRoute.agent.getPosition(), agentRoute.agent);
        while (iter.hasNext()) {
            final RestrictedAreaData areaData = iter.next();
            final AreaNode areaNode = areaData.getAreaNode();

            if (clipped.contains(areaNode)) {
                continue;
            }

            areaNode.notifyReadyToEnter(agentRoute.agent);
        }
    }

    /**
     * Called only on removal, after the route's path entries and area reservations from the
     * current index have been released.
     */
    private void clearRemovalInfo(AgentRoute agentRoute) {
        AgentRemovalInfo.of(agentRoute.agent).finish();
    }

    /**
     * Mirror of enterRouteRange over the half-open range from start to end, using the same
     * movement objects, so identity-based removal finds its entries.
     */
    private void exitRouteRange(AgentRoute agentRoute, RouteData route, int start, int end) {
        for (int i = start; i < end; i++) {
            IMovement movement = route.getMovement(i);

            exitMovement(agentRoute, movement);
        }
    }

    private void exitMovement(AgentRoute agentRoute, IMovement movement) {
        if (isPathMovementOnElement(movement)) {
            final PathMovement pathMovement = (PathMovement) movement;
            // Uses get rather than computeIfAbsent, because a path that was never entered has
            // nothing to remove.
            final PathInfo pathInfo = pathInfos.get(pathMovement.getPath());
            if (pathInfo != null) {
                pathInfo.removeEntry(agentRoute, pathMovement);
            }
        }

        exitAreas(agentRoute, movement);
    }

    private void exitAreas(AgentRoute route, IMovement movement) {
        final Collection<IntersectionPoint> routeIntersections = route.movementIntersections.get(movement);
        releaseAreaStates(route.agent, routeIntersections, false);
    }

    private void exitSecondary(AgentRoute route) {
        if (route.secondaryRoute == null) {
            return;
        }

        route.secondaryRoute.forEach(movement -> exitSecondaryMovement(route, movement));
    }

    private void exitSecondaryMovement(AgentRoute route, IMovement movement) {
        final Collection<IntersectionPoint> routeIntersections = route.secondaryIntersections.get(movement);
        releaseAreaStates(route.agent, routeIntersections, true);
    }

    // Removes the agent from every area entered by the given intersections;
    // the flag is set for intersections of the secondary route.
    private void releaseAreaStates(Agent agent, Collection<IntersectionPoint> intersections, boolean leave) {
        if (intersections == null) {
            return;
        }

        for (IntersectionPoint intersectionPoint : intersections) {
            if (!(intersectionPoint instanceof AreaIntersection)) {
                continue;
            }

            final AreaIntersection areaIntersection = (AreaIntersection) intersectionPoint;
            // Same ENTER filter as updateAreaStates, so each reservation made on entry is released
            // by the matching exit.
            if (areaIntersection.getType() != RestrictedAreaIntersectionType.ENTER) {
                continue;
            }

            AreaNodeState areaNodeState = context.getRegistry()
                    .getAreaState(areaIntersection.getRestrictedAreaData().getAreaNode());
            if (leave) {
                areaNodeState.releaseAgent(agent);
            } else {
                areaNodeState.releaseAgent(agent);
            }
        }
    }

    /**
     * True only for a PathMovement whose path is a Path and whose network element is that same
     * path object. This test decides what counts as a path movement for pathIndex, path entries
     * and crossesAhead.
     */
    boolean isPathMovementOnElement(IMovement movement) {
        if (movement instanceof PathMovement) {
            PathMovement pathMovement = (PathMovement) movement;
            if (pathMovement.getPath() instanceof Path &&
                    pathMovement.getPath() == pathMovement.getNetworkElement()) {
                return true;
            }

            return false;
        }

        return false;
    }

}
