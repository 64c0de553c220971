/*
 * Decides whether a line-guided transporter may move onto the next node or path of its route, and
 * records for each agent why it may not. canProceed is the entry point: it reads the agent's next
 * movement from the route controller and, unless the agent is already on that element, passes the
 * check to canEnterNode or canEnterPath. Under automatic navigation with collision avoidance, node
 * entry goes through resolveNodeStatus and computeStatus. These collect routes heading the
 * opposite way on the agent's next path, rate each as free, blocked or colliding, and search for a
 * cycle of blocked routes as a deadlock. Results are kept in collisionStates, and an agent's
 * status and blockers are tracked only after register has added it.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PathMovement;
import com.miremex.libraries.material_handling.LineGuidedTrafficRouteController.AgentRoute;
import com.miremex.libraries.material_handling.LineGuidedTrafficRouteController.PathInfo;
import com.miremex.libraries.material_handling.LineGuidedTrafficRouteController.PathRouteEntry;
import com.miremex.libraries.material_handling.LineGuidedVisionProcessor.VisionEntry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class LineGuidedTrafficCollisionController implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Outcome stored for each agent; BLOCKED_BY_CAPACITY is set only by canEnterPath when a path's
     * transporter limit is reached, and DEADLOCK only by computeStatus.
     */
    enum CollisionStatus {
        FREE, BLOCKED, BLOCKED_BY_CAPACITY, COLLISION, DEADLOCK
    }

    /**
     * Mutable verdict for one registered agent; computeStatus rewrites both the status and the
     * blocker list on each node check.
     */
    private class CollisionState implements Serializable {

        private static final long serialVersionUID = 1L;

        private CollisionStatus status = CollisionStatus.FREE;
        private final List<AgentRoute> blockers = new ArrayList<>();
        /**
         * Transient, so readObject recreates it as an empty set after deserialization; otherwise
         * it would be null when computeStatus clears it.
         */
        private transient Collection<Agent> checkedAgents = new HashSet<>();

        private void reset() {
            status = CollisionStatus.FREE;
            blockers.clear();
        }

        private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
            ois.defaultReadObject();

            checkedAgents = new HashSet<>();
        }
    }

    private final MHLContext context;

    /**
     * Keyed by agent in registration order; an agent without an entry is reported FREE by
     * getStatus and never has blockers recorded.
     */
    private final Map<Agent, CollisionState> collisionStates = new LinkedHashMap<>();

    LineGuidedTrafficCollisionController(MHLContext context) {
        super();

        this.context = context;
    }

    /**
     * Replaces any previous state, so registering an agent twice starts it over as FREE with no
     * blockers.
     */
    void register(Agent agent) {
        this.remove(agent);

        collisionStates.put(agent, new CollisionState());
    }

    void remove(Agent agent) {
        collisionStates.remove(agent);
    }

    /**
     * Requires a prior register call; for an unregistered agent the lookup yields null and the
     * reset call throws NullPointerException.
     */
    void reset(Agent agent) {
        collisionStates.get(agent).reset();
    }

    CollisionStatus getStatus(Agent agent) {
        final CollisionState collisionState = collisionStates.get(agent);
        if (collisionState == null) {
            return CollisionStatus.FREE;
        }
        return collisionState.status;
    }

    /**
     * Maps the stored blocker routes to their agents, in the order computeStatus found them.
     */
    List<Agent> getBlockingAgents(Agent agent) {
        final CollisionState collisionState = collisionStates.get(agent);
        if (collisionState == null || collisionState.blockers.isEmpty()) {
            return Collections.emptyList();
        }

        return collisionState.blockers.stream().map(blocker -> blocker.getAgent()).collect(Collectors.toList());
    }

    /**
     * Recomputes the conflicts of the waiting agent's route instead of reading the stored
     * blockers, so it also counts routes that checkConflict would rate as colliding or free. The
     * only stored state it uses is that the waiting agent's last status was not FREE.
     */
    boolean isWaitingFor(Agent waitingAgent, Agent waitingForAgent) {
        final CollisionStatus status = getStatus(waitingAgent);
        if (status == CollisionStatus.FREE) {
            return false;
        }

        final AgentRoute waitingRoute = routeOf(waitingAgent);
        final AgentRoute agentRoute = routeOf(waitingForAgent);
        if (waitingRoute == null || agentRoute == null) {
            return false;
        }

        final List<AgentRoute> waitingForRoutes = findConflictingRoutes(waitingRoute);
        return waitingForRoutes.contains(agentRoute);
    }

    /**
     * Only a change of network element is checked. If the agent's current location is already on
     * the next movement's element, or that element is neither a Node nor a Path, the move is
     * allowed. No next movement means the route is ending, which is allowed too.
     */
    boolean canProceed(Agent agent) {
        final IMovement movement = routeOf(agent).getNextMovement();
        if (movement == null) {
            return true;
        }

        INetworkMarkupElement element = movement.getNetworkElement();

        final IRouteLocation current = AgentBinding.of(agent).getLocation();
        if (element instanceof Node) {
            final INetworkMarkupElement currentNetworkElement = current.getNetworkElement();
            if (currentNetworkElement != element && !canEnterNode(agent, (Node) element)) {
                return false;
            }

        } else if (element instanceof Path) {
            if (current.getNetworkElement() != element && !canEnterPath(agent, (Path) element)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks run from cheapest to most specific: the global traffic-control switch, a free node,
     * manual navigation rules, the collision-avoidance switch and the agent's own ignore flag;
     * only after all of these are route conflicts computed.
     */
    private boolean canEnterNode(Agent agent, Node enterNode) {
        if (!MHLSettings.LINE_GUIDED_TRAFFIC_CONTROL) {
            return true;
        }

        final TransporterControl tsControl = context.getRegistry().getTransporterControl();
        if (tsControl.isNodeFree((INode) enterNode)) {
            return true;
        }

        // With automatic navigation off, the transporter control alone decides, using the entity
        // the transporter is servicing.
        if (!tsControl.automaticNavigation) {
            final Agent servicedAgent = TransporterExtension.ext(agent).getServicedEntity();
            return tsControl.canEnterNode(agent, servicedAgent, enterNode);
        }

        if (!tsControl.avoidCollisions) {
            return true;
        }

        if (TransporterExtension.ext(agent).isCollisionsIgnored()) {
            return true;
        }

        CollisionStatus status = resolveNodeStatus(agent, enterNode);

        // Only BLOCKED stops the agent; COLLISION, DEADLOCK and FREE all let it enter, and
        // COLLISION also goes through handleCollision.
        switch (status) {
            case COLLISION:
                handleCollision(agent);
                break;
            case BLOCKED:
                return false;
            default:
                // Nothing to do.
                break;
        }

        return true;
    }

    /**
     * Resets the stored status first, so a path check never leaves an earlier node verdict behind.
     * Capacity is checked even when traffic control is off: with a limit of 2 and two transporters
     * already on the path, 2 >= 2 blocks entry and records BLOCKED_BY_CAPACITY.
     */
    private boolean canEnterPath(Agent agent, Path enterPath) {
        final CollisionState collisionState = collisionStates.get(agent);
        if (collisionState != null) {
            collisionState.status = CollisionStatus.FREE;
        }

        if (enterPath.isLimitNumberOfTransporters() && enterPath.getTransporters()
                .size() >= enterPath.getMaxNumberOfTransporters()) {

            if (collisionState != null) {
                collisionState.status = CollisionStatus.BLOCKED_BY_CAPACITY;
            }
            return false;
        }

        if (!MHLSettings.LINE_GUIDED_TRAFFIC_CONTROL) {
            return true;
        }

        final TransporterControl tsControl = context.getRegistry().getTransporterControl();
        if (!tsControl.automaticNavigation) {
            final Agent servicedAgent = TransporterExtension.ext(agent).getServicedEntity();
            return tsControl.canEnterPath(agent, servicedAgent, enterPath);
        }

        return true;
    }

    private boolean handleCollision(Agent agent) {
        return true;
    }

    /**
     * In the two cases below it returns FREE without touching the stored status; otherwise it
     * stores and returns the result of computeStatus.
     */
    private CollisionStatus resolveNodeStatus(Agent agent, Node node) {
        final CollisionState collisionState = collisionStates.get(agent);
        if (collisionState == null) {
            return CollisionStatus.FREE;
        }

        final AgentRoute route = routeOf(agent);

        // Cases, when we don't need to check conflicts before entering or leaving the node.
        final IMovement movement = route.getCurrentMovement();
        if (movement != null && movement.getNetworkElement() == node) {
            // Leaving the node.
            return CollisionStatus.FREE;
        }

        final IMovement nextMovement = route.getNextMovement();
        if (movement instanceof PathMovement && nextMovement != null && nextMovement.getNetworkElement() == node) {
            final PathMovement pathMovement = route.getCurrentPathMovement();
            if (pathMovement != null && ((PathMovement) movement).getPath() == pathMovement.getPath()) {
                // U-turn, we don't need to check collisions, if we are going to enter a node
                // from the same side of path from which we are leaving it
                return CollisionStatus.FREE;
            }
        }

        CollisionStatus status = computeStatus(agent);

        collisionState.status = status;

        return status;
    }

    /**
     * Rates every conflicting route, and the last non-FREE rating in the loop wins. For routes A
     * then B, where A is BLOCKED and B is COLLISION, the result is COLLISION; with A COLLISION
     * then B BLOCKED it is BLOCKED or DEADLOCK. Blockers are cleared and gathered anew, so they
     * hold only routes rated BLOCKED in this pass.
     */
    private CollisionStatus computeStatus(Agent agent) {
        final CollisionState collisionState = collisionStates.get(agent);
        if (collisionState == null) {
            return CollisionStatus.FREE;
        }

        final AgentRoute route = routeOf(agent);
        final List<AgentRoute> conflictingRoutes = findConflictingRoutes(route);

        CollisionStatus status = CollisionStatus.FREE;

        collisionState.blockers.clear();

        for (AgentRoute conflictingRoute : conflictingRoutes) {
            // Agents flagged to ignore collisions are never blockers or collision partners.
            if (TransporterExtension.ext(conflictingRoute.getAgent()).isCollisionsIgnored()) {
                continue;
            }

            final CollisionStatus conflictingRouteStatus = checkConflict(route, conflictingRoute);

            switch (conflictingRouteStatus) {
                case COLLISION:
                    status = CollisionStatus.COLLISION;
                    break;

                case BLOCKED: {
                    collisionState.blockers.add(conflictingRoute);

                    status = conflictingRouteStatus;

                    // The deadlock search starts from all conflicting routes, not just this
                    // blocker, and looks for a chain of BLOCKED relations that leads back to this
                    // route.
                    if (isDeadlock(route, conflictingRoutes)) {
                        status = CollisionStatus.DEADLOCK;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        collisionState.checkedAgents.clear();

        return status;
    }

    /**
     * Conflicts are looked up only on the path the agent reaches next, the movement at pathIndex;
     * a route with no path movement ahead has none.
     */
    private List<AgentRoute> findConflictingRoutes(AgentRoute route) {
        final PathMovement pathMovement = route.getCurrentPathMovement();
        if (pathMovement == null) {
            return Collections.emptyList();
        }

        final List<AgentRoute> conflictingRoutes = collectConflicts(pathInfo((Path) pathMovement.getPath()), route,
                pathMovement);
        return conflictingRoutes;
    }

    /**
     * When the agent's removal info lists occupied area nodes, only conflicting agents inside one
     * of those areas count, and all others are FREE. If both routes cross ahead into each other's
     * current element, the result is COLLISION. A one-sided crossing is BLOCKED unless
     * hasApproachingAgent finds an agent that already lists this one as a blocker.
     */
    private CollisionStatus checkConflict(AgentRoute route, AgentRoute conflictingRoute) {
        final AgentRemovalInfo clippedInfo = AgentRemovalInfo.find(route.getAgent());
        if (clippedInfo != null && !clippedInfo.getOccupiedNodes().isEmpty()) {
            final Collection<AreaNode> areaNodes = clippedInfo.getOccupiedNodes();
            boolean isInside = false;
            for (AreaNode areaNode : areaNodes) {
                if (areaNode.contains(conflictingRoute.getAgent())) {
                    isInside = true;
                    break;
                }
            }

            if (!isInside) {
                return CollisionStatus.FREE;
            }
        }

        if (crossesAhead(route, conflictingRoute)) {
            if (crossesAhead(conflictingRoute, route)) {
                return CollisionStatus.COLLISION;
            }

            if (!hasApproachingAgent(route, conflictingRoute)) {
                return CollisionStatus.BLOCKED;
            }
        }

        return CollisionStatus.FREE;

    }

    /**
     * Breadth-first walk over vision. It starts from the conflicting agent, queues every agent
     * seen in its active vision entries, then the agents those see, adding each agent only once.
     * It returns true as soon as a dequeued agent's stored blockers include the route's own agent.
     */
    private boolean hasApproachingAgent(AgentRoute route, AgentRoute conflictingRoute) {
        final Collection<Agent> visitedAgents = new HashSet<>();
        final Agent agent = route.getAgent();

        final Deque<Agent> deque = new ArrayDeque<>(128);
        Agent current = conflictingRoute.getAgent();

        while (true) {
            final Iterator<VisionEntry> iterator = visionIterator(current);
            while (iterator.hasNext()) {
                final VisionEntry visionEntry = iterator.next();
                if (!visionEntry.hasAgent()) {
                    continue;
                }

                final Agent visionAgent = visionEntry.getAgent();
                if (visitedAgents.add(visionAgent)) {
                    deque.addLast(visionAgent);
                }
            }

            current = deque.pollFirst();
            if (current == null) {
                break;
            }

            final CollisionState collisionState = collisionStates.get(current);
            if (collisionState != null && collisionState.blockers.stream()
                    .map(AgentRoute::getAgent)
                    .anyMatch(agent::equals)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Agents whose movement data is not LineGuidedMotion contribute no vision entries.
     */
    private Iterator<VisionEntry> visionIterator(Agent agent) {
        if (AgentBinding.of(agent).getMovementData() instanceof LineGuidedMotion motion) {
            return motion.getVisionInfo().activeEntries();
        }
        return Collections.emptyListIterator();
    }

    /**
     * Walks agentRoute0 forward from its next path movement and returns true on reaching the
     * element agentRoute1 currently occupies. Each path movement passed must have an
     * opposite-direction entry of agentRoute1 on the same path, or the walk ends with false.
     * Example: movements [P1 forward, N2], agentRoute1 on N2 with a backward entry on P1: P1
     * passes the check, then N2 matches.
     */
    private boolean crossesAhead(AgentRoute agentRoute0, AgentRoute agentRoute1) {
        final IMovement movement1 = agentRoute1.getCurrentMovement();

        if (!agentRoute0.hasPathMovement()) {
            return false;
        }

        for (int i = agentRoute0.getPathIndex(); i < agentRoute0.getData().size(); i++) {
            final IMovement movement = agentRoute0.getData().getMovement(i);

            if (routeController().isPathMovementOnElement(movement)) {
                final PathMovement pathMovement = (PathMovement) movement;

                final PathInfo pathInfo = pathInfo((Path) pathMovement.getPath());
                if (!hasOpposingEntry(pathInfo, pathMovement, agentRoute1)) {
                    return false;
                }
            }

            if (movement.getNetworkElement() == movement1.getNetworkElement()) {
                return true;
            }
        }

        return false;

    }

    /**
     * Breadth-first search over the blocked-by relation. For each queued route, its own conflicts
     * that checkConflict rates BLOCKED are followed, and reaching the original route closes a
     * cycle. The checked set prevents revisits, so the search ends even when there are cycles that
     * do not include the route.
     */
    private boolean isDeadlock(final AgentRoute route, final List<AgentRoute> conflictingRoutes) {
        final Set<AgentRoute> checked = new HashSet<>();

        final LinkedList<AgentRoute> queue = new LinkedList<>(conflictingRoutes);
        while (!queue.isEmpty()) {
            final AgentRoute current = queue.poll();
            if (checked.contains(current)) {
                continue;
            }
            checked.add(current);

            final List<AgentRoute> blockingRoutes = findConflictingRoutes(current);

            for (AgentRoute blockingRoute : blockingRoutes) {
                final CollisionStatus conflictingRouteStatus = checkConflict(current, blockingRoute);
                if (conflictingRouteStatus != CollisionStatus.BLOCKED) {
                    continue;
                }

                if (blockingRoute == route) {
                    return true;
                }

                queue.add(blockingRoute);
            }
        }

        return false;
    }

    /**
     * True if the given route has any entry on this path moving in the direction opposite to
     * pathMovement; entries of other routes are ignored.
     */
    boolean hasOpposingEntry(PathInfo pathInfo, PathMovement pathMovement, AgentRoute route) {
        for (PathRouteEntry entry : pathInfo.getEntries()) {
            if (entry.getRoute() != route) {
                continue;
            }

            if (entry.getMovement().getDirection() == pathMovement.getDirection()) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Candidates are other routes with an entry on this path in the opposite direction, kept only
     * if this route crosses ahead into their current element. A route with two such entries on the
     * path is added once for each.
     */
    List<AgentRoute> collectConflicts(PathInfo pathInfo, AgentRoute route, PathMovement pathMovement) {
        List<AgentRoute> conflictingRoutes = new ArrayList<>();

        for (PathRouteEntry entry : pathInfo.getEntries()) {

            if (entry.getRoute() == route) {
                continue;
            }

            if (entry.getMovement().getDirection() == pathMovement.getDirection()) {
                continue;
            }

            if (crossesAhead(route, entry.getRoute())) {
                conflictingRoutes.add(entry.getRoute());
            }
        }

        return conflictingRoutes;
    }

    /**
     * Returns null for an agent without a route; canProceed and computeStatus dereference the
     * result, so the agent's route must have been added first.
     */
    AgentRoute routeOf(Agent agent) {
        return routeController().getRoute(agent);
    }

    PathInfo pathInfo(Path path) {
        return routeController().getPathInfo(path);
    }

    LineGuidedTrafficRouteController routeController() {
        return context.getRouteController();
    }

}
