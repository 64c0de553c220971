/*
 * Finds groups of free-space transporters that sit stuck close to each other, keeps each group as
 * a deadlock with a chosen leader, and ranks agents so that one of them can go first. Each
 * throttled updateDeadlocks call first revises the existing groups. It then flood-fills through
 * the level grid from agents not yet grouped to form new groups. Only after that does it store
 * every agent's current position as its snapshot, so "near its snapshot" means the agent moved
 * less than half its width since the previous update. The group list and the snapshot map are
 * shared by the grouping code, compare and onAgentRemoved. The red group outlines and lime leader
 * markers are drawn only after init has run.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.JTSGeometryAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.operation.distance.DistanceOp;
import org.locationtech.jts.util.GeometricShapeFactory;

public class FreeSpaceDeadlockManager implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances and given a new centre, size and point count on every circle call.
     */
    private static final GeometricShapeFactory circleFactory = new GeometricShapeFactory();
    private static final int numCirclePoints = 12;
    private static final GeometryFactory geometryFactory = new GeometryFactory();
    private static final double updateInterval = MHLSettings.FREE_SPACE_DEADLOCK_UPDATE_INTERVAL;
    private static final double cellSize = MHLSettings.LEVEL_GRID_CELL_SIZE;
    JTSGeometryAnimator deadlockAnimator;
    JTSGeometryAnimator agentAnimator;
    //
    //======================================================================================================
    //
    public FreeSpaceDeadlockManager(LevelSystem levelSystem) {
        this.levelGrid = levelSystem.getLevelGrid();
        this.levelSystem = levelSystem;
        // Pixels in one meter; agent widths, margins and the grid cell size are scaled by this
        // before they are compared with positions and distances.
        pixelsPerMeter = levelSystem.getLevel().getOwner().toPixels(1, AgentConstants.METER);
    }
    //
    //======================================================================================================
    //
    void init() {
        // Without this call both animators stay null, and updateAnimators draws nothing.
        createAnimators();
    }
    //
    private void createAnimators() {
        deadlockAnimator = new JTSGeometryAnimator();
        deadlockAnimator.setShapeGroup(AnimatorShapeGroups.getShapeGroup(levelSystem.getLevel().getSpace()))
                .setLineColor(ColorConstants.red)
                .setFillColor(null);

        agentAnimator = new JTSGeometryAnimator();
        agentAnimator.setShapeGroup(AnimatorShapeGroups.getShapeGroup(levelSystem.getLevel().getSpace()))
                .setLineColor(ColorConstants.lime)
                .setFillColor(ColorConstants.lime);
    }
    //
    //======================================================================================================
    //
    void refreshSnapshot(FreeSpaceAgentState state) {
        // Only creates a snapshot, from the current position, when the agent has none; an existing
        // snapshot keeps its older position.
        snapshotOf(state);
    }
    //
    void onAgentRemoved(FreeSpaceAgentState state) {
        Deadlock deadlock = findDeadlock(state.agent);
        if (deadlock != null) {
            deadlock.removeAgent(state.agent);
            // A group left with a single member is dropped from the list without dispose.
            // Otherwise updateLeader picks a new leader if removeAgent cleared it.
            if (deadlock.size() < 2) {
                deadlocks.remove(deadlock);
            } else {
                deadlock.updateLeader();
            }
        }
        // A later snapshot for the same agent starts again at its position at that time.
        agentSnapshots.remove(state.agent);
    }
    //
    //======================================================================================================
    //
    void updateDeadlocks(Collection<FreeSpaceAgentState> states, double time) {
        // Example: with lastUpdate 0 and an interval of 2, a call at time 1.5 returns here, while
        // a call at time 2 runs and sets lastUpdate to 2.
        if (time - lastUpdate < updateInterval) {
            return;
        }

        lastUpdate = time;

        // Update existing deadlocks and drop those that have dissolved.
        Iterator<Deadlock> iter = deadlocks.iterator();
        while (iter.hasNext()) {
            Deadlock deadlock = iter.next();
            // update may drop the leader and members and pull in new agents; groups left with
            // fewer than two members are disposed and removed through the iterator.
            deadlock.update(states, this);
            if (deadlock.isTooSmall()) {
                deadlock.dispose();
                iter.remove();
            }
        }

        // New groups are sought only after existing ones have settled, so agents just kept in or
        // added to a group are excluded from the flood fill.
        collectDeadlocks(states);
        // Snapshots are refreshed last, so both steps above compare against positions from the
        // previous update.
        refreshSnapshots(states);

        updateAnimators();
    }
    //
    private void updateAnimators() {
        if (deadlockAnimator != null) {
            deadlockAnimator.clear();
            for (FreeSpaceDeadlockManager.Deadlock deadlock : deadlocks) {
                deadlockAnimator.addGeometry(deadlock.area);
            }
            deadlockAnimator.show();
        }
        if (agentAnimator != null) {
            agentAnimator.clear();
            for (FreeSpaceDeadlockManager.Deadlock deadlock : deadlocks) {
                // A group whose leader is still unset gets an outline but no marker.
                if (deadlock.leader == null) {
                    continue;
                }
                Agent agent = deadlock.leader.agent;
                agentAnimator.addGeometry(circleAt(agent.getXYZ()));
            }
            agentAnimator.show();
        }
    }
    //
    //================================================================================
    //
    private static Geometry pointOf(FreeSpaceAgentState agentState) {
        Point p = agentState.agent.getXYZ();
        return geometryFactory.createPoint(new Coordinate(p.x, p.y));
    }
    //
    private static Geometry circleAt(Point point) {
        // Fixed diameter of 5 coordinate units, whatever the agent's size.
        return circle(point.x, point.y, 5d);
    }
    //
    private static Geometry circle(double x, double y, double diameter) {
        circleFactory.setCentre(new Coordinate(x, y));
        circleFactory.setSize(diameter);
        circleFactory.setNumPoints(numCirclePoints);
        return circleFactory.createCircle();
    }
    //
    //================================================================================
    //
    private void collectDeadlocks(Collection<FreeSpaceAgentState> all) {
        // Seeding visited with already grouped agents keeps the flood fill from starting at or
        // passing through them.
        HashSet<FreeSpaceAgentState> v = new HashSet<>();
        deadlocks.stream().forEach(deadlock -> v.addAll(deadlock.agents));
        List<FreeSpaceAgentState> agents = null;
        for (FreeSpaceAgentState state : all) {
            // The list is reused while it stays empty and replaced once it has been filled, so a
            // list handed to a Deadlock is never refilled here.
            if (agents == null || !agents.isEmpty()) {
                agents = new LinkedList<>();
            }
            // Every agent reached from this state is marked visited, so later iterations start
            // only from agents not yet reached.
            collectDeadlock(state, v, agents);
            // A lone stuck agent gives a one-element list, which does not form a group.
            if (!agents.isEmpty() && agents.size() > 1) {
                Deadlock deadlock = new Deadlock(agents, pixelsPerMeter);
                deadlocks.add(deadlock);
            }
        }
    }
    //
    private void collectDeadlock(
        FreeSpaceAgentState state,
        Collection<FreeSpaceAgentState> visited,
        List<FreeSpaceAgentState> deadlockAgents
    ) {
        // Marking before the checks means a rejected agent is not examined again in this pass,
        // even if another stuck neighbour reaches it.
        if (visited.contains(state)) {
            return;
        }
        visited.add(state);
        Agent agent = state.agent;
        if (isInDeadlock(agent) || !isDeadlockCandidate(agent)) {
            return;
        }
        if (!isNearSnapshot(state)) {
            return;
        }
        deadlockAgents.add(state);
        // Recursion depth grows with the length of the chain of neighbouring stuck agents.
        collectNeighbours(state, visited, deadlockAgents);
    }
    //
    private boolean isNearSnapshot(FreeSpaceAgentState state) {
        // snapshotOf builds a missing snapshot from the current position, so an agent seen for the
        // first time is at distance zero and counts as near.
        AgentSnapshot snapshot = snapshotOf(state);
        if (snapshot.position == null) {
            return false;
        }
        Position p = state.agent.getPosition();
        double d = snapshot.position.distance2D(p);
        // Example: a width of 2 at 10 pixels per meter allows up to 10 of movement since the
        // snapshot.
        return d <= state.agent.getWidth() * pixelsPerMeter * 0.5;
    }
    //
    private void collectNeighbours(
        FreeSpaceAgentState state,
        Collection<FreeSpaceAgentState> visited,
        List<FreeSpaceAgentState> deadlockAgents
    ) {
        Position p = state.agent.getPosition();
        // Example: a radius of 15 and a cell term of 20 give a search radius of 50 around the
        // agent.
        double searchRadius = ConveyUtils.getRadius(state.agent) * 2 + cellSize * pixelsPerMeter;
        Iterator<Agent> iter = levelGrid.agentsInRadius(p, searchRadius);
        while (iter.hasNext()) {
            Agent neighbour = iter.next();
            FreeSpaceAgentState neighbourState = findState(neighbour);
            // Neighbours without free-space movement data are skipped.
            if (neighbourState != null
                    && !visited.contains(neighbourState)) {
                collectDeadlock(neighbourState, visited, deadlockAgents);
            }
        }
    }
    //
    private Deadlock findDeadlock(Agent agent) {
        Optional<Deadlock> any = deadlocks.stream()
                .filter(deadlock -> deadlock.agents.stream().anyMatch(state -> state.agent == agent))
                .findAny();
        // Returns the first group found that holds the agent, or null.
        return any.isPresent() ? any.get() : null;
    }
    //
    boolean isInDeadlock(Agent agent) {
        return deadlocks.stream()
                .flatMap(deadlock -> deadlock.agents.stream())
                .anyMatch(state -> state.agent == agent);
    }
    //
    int compare(Agent agent1, Agent agent2) {
        // A positive result puts agent1 first, a negative one puts agent2 first, and zero gives no
        // preference.
        if (agent1 == agent2) {
            return 0;
        }
        //
        // Compare using removal infos.
        //
        AgentRemovalInfo removalInfo1 = AgentRemovalInfo.of(agent1);
        AgentRemovalInfo removalInfo2 = AgentRemovalInfo.of(agent2);
        if (removalInfo1 != null && removalInfo2 != null) {
            // agent1 occupies a node that agent2 plans to enter, so agent1 goes first to clear it.
            // If each blocks the other, this check wins and the result is 1.
            if (sharesNodes(removalInfo1, removalInfo2)) {
                return 1;
            }
            if (sharesNodes(removalInfo2, removalInfo1)) {
                return -1;
            }
        }
        //
        // Compare using deadlocks: the leader of a common deadlock goes first.
        //
        if (!agentSnapshots.containsKey(agent1) || !agentSnapshots.containsKey(agent2)) {
            return 0;
        }
        for (Deadlock deadlock : deadlocks) {
            if (deadlock.containsAgent(agent1) && deadlock.containsAgent(agent2)) {
                if (deadlock.leader.agent == agent1) {
                    return 1;
                }
                if (deadlock.leader.agent == agent2) {
                    return -1;
                }
                // Both agents are in the same group but neither leads it.
                return 0;
            }
        }
        return 0;
    }
    //
    private static boolean sharesNodes(AgentRemovalInfo removalInfo1, AgentRemovalInfo removalInfo2) {
        Collection<?> nodes = removalInfo1.getOccupiedNodes();
        // True when any node the second agent plans to use is currently occupied by the first.
        return removalInfo2.getPlannedNodes().stream().anyMatch(node -> nodes.contains(node));
    }
    //
    private boolean isDeadlockCandidate(Agent agent) {
        TransporterExtension extension = TransporterExtension.tryExt(agent);
        // Only agents in a fleet using free-space navigation can be grouped.
        if (extension == null
                || extension.getFleet() == null
                || extension.getFleet().navigationType != TransporterNavigationType.FREE_SPACE_NAVIGATION) {
            return false;
        }

        FreeSpaceAgentState state = findState(agent);
        if (state == null
                || state.isCompleted()) {
            return false;
        }

        TransporterState transporterState = extension.getState();
        // Only transporters travelling on a task or going home count; every other state is
        // excluded.
        switch (transporterState) {
            case DELIVERING:
            case GOING_TO_AGENT:
            case GOING_HOME:
                return true;
            default:
                return false;
        }
    }
    //
    //======================================================================================================
    //
    private void refreshSnapshots(Collection<FreeSpaceAgentState> all) {
        // Every state gets a snapshot, created if needed and then moved to the current position.
        all.stream().map(state -> snapshotOf(state))
                .forEach(snapshot -> snapshot.updatePosition());
    }
    //
    private FreeSpaceAgentState findState(Agent agent) {
        AgentBinding binding = AgentBinding.of(agent);
        if (binding == null) {
            return null;
        }
        MovementData movementData = binding.getMovementData();
        // Agents bound to other kinds of movement data yield null, the same as unbound agents.
        return movementData instanceof FreeSpaceAgentState ? (FreeSpaceAgentState) movementData : null;
    }
    //
    private AgentSnapshot snapshotOf(FreeSpaceAgentState state) {
        // Keyed by agent, so a state object that is replaced for the same agent keeps the agent's
        // existing snapshot.
        return agentSnapshots.computeIfAbsent(state.agent, agent -> new AgentSnapshot(state));
    }
    //
    //======================================================================================================
    //
    private static class AgentSnapshot implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Holds the position the agent had at the last refresh; it is reread only by
         * updatePosition, so it lags behind the agent between updates.
         */
        Agent agent;
        Point position;
        //
        AgentSnapshot(FreeSpaceAgentState state) {
            this.agent = state.agent;
            updatePosition();
        }
        //
        void updatePosition() {
            this.position = agent.getPosition();
        }
    }
    //
    //======================================================================================================
    //
    private class Deadlock implements Serializable {
        /**
         * A group of stuck agents, the area around them and one leader meant to move first.
         * stuckCount counts consecutive updates in which the leader stayed near its snapshot.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Added in meters to the summed widths before scaling to pixels.
         */
        private static final double MARGIN = 0.5;
        private static final int STUCK_LIMIT = 3;
        private List<FreeSpaceAgentState> agents;
        private Geometry area;
        private final double pixelsPerMeter;
        private FreeSpaceAgentState leader;
        private int stuckCount;
        //
        Deadlock(List<FreeSpaceAgentState> agents, double pixelsPerMeter) {
            this.agents = agents;
            //
            this.pixelsPerMeter = pixelsPerMeter;
            // The area is built before a leader exists, so every member contributes a circle sized
            // from twice its own width. Example: width 1, MARGIN 0.5 and 10 pixels per meter give
            // a diameter of 25.
            rebuildArea();
            updateLeader();
        }
        //
        int size() {
            return agents.size();
        }
        //
        //====================================================================================================
        //
        private void updateLeader() {
            // A leader that is set and not completed is kept, together with its stuckCount.
            if (leader == null || leader.isCompleted()) {
                chooseLeader();
            }
        }
        //
        private void chooseLeader() {
            if (agents == null || agents.isEmpty()) {
                throw new RuntimeException();
            }
            // Prefers any member other than the current leader that is neither completed nor at
            // its target; if there is none, it falls back to the first member, which may be the
            // current leader.
            FreeSpaceAgentState newLeader = agents.stream()
                    .filter(state -> state != leader)
                    .filter(state -> !state.isCompleted())
                    .filter(state -> !state.hasReachedTarget())
                    .findAny()
                    .orElse(agents.get(0));
            setLeader(newLeader);
        }
        //
        private void setLeader(FreeSpaceAgentState newLeader) {
            // Setting the same leader again keeps stuckCount.
            if (this.leader != newLeader) {
                this.leader = newLeader;
                stuckCount = 0;
            }
        }
        //
        //====================================================================================================
        //
        void update(
            Collection<FreeSpaceAgentState> all,
            FreeSpaceDeadlockManager deadlockManager
        ) {
            // The leader's own circle is left out of the area, so the leader must lie inside the
            // hull of the other members' circles to stay.
            if (!containsState(leader) || !deadlockManager.isDeadlockCandidate(leader.agent)) {
                removeAgent(leader.agent);
            }
            if (isTooSmall()) {
                return;
            }
            Set<FreeSpaceAgentState> kickedAgents = null;
            Iterator<FreeSpaceAgentState> iter = agents.iterator();
            while (iter.hasNext()) {
                FreeSpaceAgentState state = iter.next();
                if (state != leader
                        && (isFarFrom(state) || !deadlockManager.isDeadlockCandidate(state.agent))) {
                    iter.remove();
                    if (kickedAgents == null) {
                        kickedAgents = new HashSet<>();
                    }
                    // Kicked agents are remembered so that the loop below cannot add them back in
                    // the same update.
                    kickedAgents.add(state);
                }
            }
            if (kickedAgents == null) {
                kickedAgents = Collections.emptySet();
            }
            for (FreeSpaceAgentState state : all) {
                // Newcomers must be ungrouped candidates that stayed near their snapshot and lie
                // within one width of the area, which still has its shape from before this update.
                if (!kickedAgents.contains(state)
                        && !deadlockManager.isInDeadlock(state.agent)
                        && deadlockManager.isDeadlockCandidate(state.agent)
                        && deadlockManager.isNearSnapshot(state)
                        && !isFarFrom(state)) {
                    agents.add(state);
                }
            }
            if (isTooSmall()) {
                return;
            }
            // This calls the manager's isNearSnapshot, so the leader has barely moved since the
            // last update. Example: with STUCK_LIMIT 3, the third such update in a row hands the
            // lead to another member, and setLeader resets the count.
            if (leader != null && isNearSnapshot(leader)) {
                stuckCount++;
                if (stuckCount >= STUCK_LIMIT) {
                    chooseLeader();
                }
            } else {
                stuckCount = 0;
            }
            // Fills in a leader if the leader was removed above or has completed.
            updateLeader();
            // Rebuilt once the leader is known, so only the non-leader members shape the area.
            rebuildArea();
        }
        //
        private boolean isFarFrom(FreeSpaceAgentState state) {
            Geometry p = pointOf(state);
            double d = DistanceOp.distance(p, area);
            // Example: a width of 1 at 10 pixels per meter makes anything farther than 10 from the
            // area count as far.
            return d > state.agent.getWidth() * pixelsPerMeter;
        }
        //
        private boolean containsState(FreeSpaceAgentState state) {
            // Under JTS contains, a point on the boundary is not inside.
            return area.contains(pointOf(state));
        }
        //
        //====================================================================================================
        //
        private void rebuildArea() {
            Geometry s = null;
            for (FreeSpaceAgentState state : agents) {
                if (state == leader) {
                    continue;
                }
                Point p = state.agent.getXYZ();
                double diameter = state.agent.getWidth();
                double leaderDiameter = leader == null ? diameter : leader.agent.getWidth();
                // Member width plus leader width plus MARGIN, scaled and used as the circle
                // diameter. Example: widths 1 and 1.5 at 10 pixels per meter give 30.
                double radius = (diameter + leaderDiameter + MARGIN) * pixelsPerMeter;
                Geometry o = circle(p.x, p.y, radius);
                if (s == null) {
                    s = o;
                } else {
                    s = s.union(o);
                }
            }
            // When the leader is the only member, no circle is made and the previous area stays.
            if (s != null) {
                // The convex hull closes the gaps between the separate circles.
                area = s.convexHull();
            }
        }
        //
        //====================================================================================================
        //
        boolean containsAgent(Agent agent) {
            return agents.stream().anyMatch(state -> state.agent == agent);
        }
        //
        //====================================================================================================
        //
        void dispose() {
            area = null;
            // Clears the leader, and agents becomes null, which isTooSmall reports as too small.
            setLeader(null);
            agents.clear();
            agents = null;
        }
        //
        //====================================================================================================
        //
        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer("[");
            for (int i = 0; i < agents.size(); ++i) {
                FreeSpaceAgentState state = agents.get(i);
                buff.append(state);
                if (state == leader) {
                    // The leader is marked with a trailing asterisk.
                    buff.append("*");
                }
                if (i < agents.size() - 1) {
                    buff.append(", ");
                }
            }
            buff.append("]");
            return buff.toString();
        }
        //
        //====================================================================================================
        //
        void removeAgent(Agent agent) {
            Iterator<FreeSpaceAgentState> iter = agents.iterator();
            while (iter.hasNext()) {
                FreeSpaceAgentState state = iter.next();
                // Only the first state bound to the agent is removed.
                if (state.agent == agent) {
                    iter.remove();
                    break;
                }
            }
            if (leader.agent == agent) {
                setLeader(null);
            }
        }
        //
        //====================================================================================================
        //
        boolean isTooSmall() {
            // Covers disposed groups as well as groups with fewer than two members.
            return agents == null || agents.size() < 2;
        }
    }
    //
    //=================================================================================================
    //
    LevelGrid levelGrid;
    /**
     * Current groups; rebuilt in place by updateDeadlocks and trimmed by onAgentRemoved.
     */
    Collection<Deadlock> deadlocks = new ArrayList<>();
    /**
     * Starts at 0, so no update runs before time reaches updateInterval.
     */
    double lastUpdate;
    /**
     * Last stored position per agent, in insertion order; an entry is dropped only when its agent
     * is removed.
     */
    private Map<Agent, AgentSnapshot> agentSnapshots = new LinkedHashMap<>();
    private LevelSystem levelSystem;
    private final double pixelsPerMeter;
}
