/*
 * Spatial index over one level that answers proximity queries about agents, constraints, obstacles
 * and restricted areas, using the cells built by the base grid. Each agent is tracked by an
 * AgentEntry, held in a map for lookup and in a list for ordered traversal. registerAgent places
 * an agent at once, and updateAgentPosition or update must be called after it moves so its cell
 * follows its coordinates. Constraints are handed to every cell their segment crosses, and each
 * cell derives obstacle segments and restricted-area links from them. Radius and rectangle queries
 * walk the cells from the base grid and merge per-cell lists, removing duplicates with
 * insertion-ordered sets.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.markup.PolygonalNode;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.libraries.modules.core.AbstractDiscreteGridCell;
import com.miremex.libraries.modules.core.AbstractSpaceGrid;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;

import org.locationtech.jts.geom.Envelope;

class LevelGrid extends AbstractSpaceGrid<LevelGridCell> {
    private static final long serialVersionUID = 1L;

    private final LevelSystem levelSystem;
    /**
     * Keyed by agent for direct lookup on update and removal; entryList holds the same entries so
     * update() relocates agents in registration order.
     */
    @MireMexCustomSerialization
    private transient Map<Agent, LevelGrid.AgentEntry> agentEntries = new HashMap<>();
    @MireMexCustomSerialization
    private transient List<LevelGrid.AgentEntry> entryList = new ArrayList<>();

    /**
     * The extent comes from the level system's envelope; the base grid divides it using cellSize.
     */
    LevelGrid(LevelSystem levelSystem, double cellSize) {
        super(levelSystem.getEnvelope(), cellSize);
        this.levelSystem = levelSystem;
    }

    Level getLevel() {
        return this.levelSystem.getLevel();
    }

    protected LevelGridCell newCell(int xIdx, int yIdx) {
        return new LevelGridCell(this, xIdx, yIdx);
    }

    /**
     * Registering an agent twice does nothing; a new entry is placed in its cell right away, so
     * queries see it before the next update().
     */
    void registerAgent(Agent agent) {
        if (!this.agentEntries.containsKey(agent)) {
            LevelGrid.AgentEntry entry = new LevelGrid.AgentEntry(agent);
            this.entryList.add(entry);
            this.agentEntries.put(agent, entry);
            this.updateAgentPosition(agent);
        }

    }

    /**
     * Unknown agents are ignored, and an entry with a null cell has no cell list to remove from.
     */
    void unregisterAgent(Agent agent) {
        LevelGrid.AgentEntry entry = this.agentEntries.remove(agent);
        if (entry != null) {
            this.entryList.remove(entry);
            if (entry.cell != null) {
                entry.cell.removeAgent(agent);
            }
        }

    }

    void updateAgentPosition(Agent agent) {
        LevelGrid.AgentEntry entry = this.agentEntries.get(agent);
        if (entry != null) {
            this.relocate(entry);
        }

    }

    /**
     * A failure while moving the entry goes to ConveyUtils.handleThrowable and is then rethrown as
     * a TransporterFleetException that carries the agent; inside update() this ends the loop, so
     * later entries are not moved.
     */
    private void relocate(LevelGrid.AgentEntry entry) {
        try {
            this.updateCell(entry);
        } catch (Throwable e) {
            ConveyUtils.handleThrowable(e);
            throw new TransporterFleet.TransporterFleetException(e, entry.agent);
        }
    }

    // Moves the agent to the cell matching its current position, if it changed
    private void updateCell(LevelGrid.AgentEntry entry) {
        // Indices come from the agent's live coordinates, so membership is only correct after this
        // runs following each move.
        int newXIdx = this.getXIndex(entry.agent.getX());
        int newYIdx = this.getYIndex(entry.agent.getY());
        if (entry.cell != null) {
            // When the cell is unchanged, returning here avoids a remove and re-add, which would
            // move the agent to the end of the cell's agent list.
            if (newXIdx == entry.cell.getXIndex() && newYIdx == entry.cell.getYIndex()) {
                return;
            }

            entry.cell.removeAgent(entry.agent);
            entry.cell = null;
        }

        // When getCell returns null, the agent belongs to no cell and agent queries cannot find
        // it; a later update retries the lookup.
        entry.cell = this.getCell(newXIdx, newYIdx);
        if (entry.cell != null) {
            entry.cell.addAgent(entry.agent);
        }

    }

    Iterator<Agent> agentsInRadius(Point point, double maxDistance, LengthUnits units) {
        return this.agentsInRadius(point, this.toMeters(maxDistance, units));
    }

    Iterator<Agent> agentsInRadius(Point point, double maxDistancePx) {
        // The iterator is lazy and checks no per-agent distance: every agent in each returned cell
        // is yielded, so precision is limited by the cell size.
        return new LevelGrid.AgentIterator(this.getCellsInSpaceRadius(point, maxDistancePx));
    }

    void addAreaNodes(Collection<AreaNode> areaNodes) {
        areaNodes.forEach(this::addAreaNode);
    }

    void addAreaNode(AreaNode<?> areaNode) {
        if (areaNode instanceof PolygonalNode) {
            this.addAreaNode((PolygonalNode)areaNode);
        }

        if (areaNode instanceof RectangularNode) {
            this.addAreaNode((RectangularNode)areaNode);
        }

    }

    void addConstraints(Collection<? extends Constraint> constraintIterator) {
        constraintIterator.forEach(this::addConstraint);
    }

    /**
     * A and B are reduced to an axis-aligned box because A may lie to the right of B or above it.
     */
    void addConstraint(Constraint constraint) {
        double xMin = Math.min(constraint.getA().x, constraint.getB().x);
        double yMin = Math.min(constraint.getA().y, constraint.getB().y);
        double xMax = Math.max(constraint.getA().x, constraint.getB().x);
        double yMax = Math.max(constraint.getA().y, constraint.getB().y);
        // Widen the search area by half a cell so that bordering cells are also tested
        double eps = 0.5 * this.getCellSize();
        Iterator<LevelGridCell> cellIterator = this.getCellsInSpaceRectangle(xMin - eps, yMin - eps, xMax + eps, yMax + eps);

        while(cellIterator.hasNext()) {
            LevelGridCell cell = cellIterator.next();
            Envelope envelope = cell.getEnvelope();
            // A candidate cell gets the constraint only if the segment crosses its envelope, given
            // here as origin, width and height. Example: with cell size 2 and A=(0,0), B=(4,4),
            // candidates come from (-1,-1)..(5,5), and this test rejects the cells off the
            // diagonal.
            if (Utilities.isLineIntersectingRectangle(constraint.getA().x, constraint.getA().y, constraint.getB().x, constraint.getB().y, envelope.getMinX(), envelope.getMinY(), envelope.getMaxX() - envelope.getMinX(), envelope.getMaxY() - envelope.getMinY())) {
                cell.addConstraint(constraint);
            }
        }

    }

    /**
     * Tests the straight path from point1 to point2 against the obstacle segments stored in the
     * cells of its bounding box, and returns true at the first crossing.
     */
    boolean hasObstacleBetween(Point point1, Point point2) {
        Iterator<LevelGridCell> it = this.getCellsInSpaceRectangle(Math.min(point1.x, point2.x), Math.min(point1.y, point2.y), Math.max(point1.x, point2.x), Math.max(point1.y, point2.y));
        // A segment stored in several cells is tested only once.
        Set<ObstacleSegment> visited = new HashSet<>();

        while(it.hasNext()) {
            LevelGridCell cell = it.next();
            Iterator<ObstacleSegment> segmentIterator = cell.getWrappedObstacles().iterator();

            while(segmentIterator.hasNext()) {
                ObstacleSegment segment = segmentIterator.next();
                if (!visited.contains(segment)) {
                    if (Utilities.isLineIntersectingLine(point1.x, point1.y, point2.x, point2.y, segment.getStart().x, segment.getStart().y, segment.getEnd().x, segment.getEnd().y)) {
                        return true;
                    }

                    visited.add(segment);
                }
            }
        }

        return false;
    }

    /**
     * Returns true as soon as any cell in the radius lists an obstacle, without comparing obstacle
     * geometry with the distance, so the answer is at cell granularity; it returns false when no
     * cells are in range.
     */
    boolean hasObstaclesNear(Agent agent, double maxDistanceMM) {
        Iterator<LevelGridCell> cellIterator = this.getCellsInSpaceRadius(agent.getXYZ(), maxDistanceMM);

        LevelGridCell cell;
        do {
            if (!cellIterator.hasNext()) {
                return false;
            }

            cell = cellIterator.next();
        } while(cell.getObstacles().isEmpty());

        return true;
    }

    /**
     * A null filter accepts any agent, so the method then only reports whether a cell in range
     * holds any agent.
     */
    boolean hasAgentNear(Point point, double maxDistance, Predicate<Agent> filter) {
        Iterator<LevelGridCell> cellIterator = this.getCellsInSpaceRadius(point, maxDistance);

        while(cellIterator.hasNext()) {
            LevelGridCell cell = cellIterator.next();
            Iterator<Agent> agents = cell.getAgents().iterator();

            while(agents.hasNext()) {
                Agent agent = agents.next();
                if (filter == null || filter.test(agent)) {
                    return true;
                }
            }
        }

        return false;
    }

    Iterator<Constraint> constraintsNear(Point point, double radius, LengthUnits units) {
        return this.constraintsNear(point, this.toMeters(radius, units));
    }

    /**
     * A constraint crossing several cells is stored in each of them; the LinkedHashSet keeps one
     * copy in first-seen order.
     */
    Iterator<Constraint> constraintsNear(Point point, double maxDistance) {
        Set<Constraint> constraintSet = new LinkedHashSet<>();
        Iterator<LevelGridCell> cellIterator = this.getCellsInSpaceRadius(point, maxDistance);

        while(cellIterator.hasNext()) {
            LevelGridCell cell = cellIterator.next();
            constraintSet.addAll(cell.getConstraints());
        }

        return constraintSet.iterator();
    }

    Iterator<Obstacle> obstaclesNear(Point point, double maxDistance, LengthUnits units) {
        return this.obstaclesNear(point, this.toMeters(maxDistance, units));
    }

    /**
     * Same merge as constraintsNear, applied to each cell's obstacle list.
     */
    Iterator<Obstacle> obstaclesNear(Point point, double maxDistance) {
        Set<Obstacle> obstacles = new LinkedHashSet<>();
        Iterator<LevelGridCell> cellIterator = this.getCellsInSpaceRadius(point, maxDistance);

        while(cellIterator.hasNext()) {
            LevelGridCell cell = cellIterator.next();
            obstacles.addAll(cell.getObstacles());
        }

        return obstacles.iterator();
    }

    /**
     * Unlike the other queries, this returns the collection itself and not an iterator.
     */
    Collection<ObstacleSegment> wrappedObstaclesNear(Point point, double radius, Predicate<Obstacle> filter) {
        Set<ObstacleSegment> segments = new LinkedHashSet<>();
        Iterator<LevelGridCell> cellIterator = this.getCellsInSpaceRadius(point, radius);

        while(cellIterator.hasNext()) {
            LevelGridCell cell = cellIterator.next();
            segments.addAll(cell.getWrappedObstacles());
            // The filter runs over the whole accumulated set after each cell; segments already
            // kept pass again, so the result matches filtering once at the end.
            if (filter != null) {
                segments.removeIf((segment) -> {
                    return !filter.test(segment.getObstacle());
                });
            }
        }

        return segments;
    }

    /**
     * A cell lists every area that overlaps it, so each candidate is checked for containing the
     * exact point and for applying to the agent; a point with no cell yields an empty iterator.
     */
    Iterator<RestrictedAreaData> restrictedAreasAt(Point point, Agent agent) {
        LevelGridCell cell = this.getCell(point);
        if (cell == null) {
            return Collections.emptyIterator();
        } else {
            return cell.getRestrictedAreas().stream().filter((data) -> {
                return data.getAreaNode().isApplied(agent) && data.getAreaNode().contains(point.x, point.y);
            }).iterator();
        }
    }

    /**
     * Only cell overlap is tested: every area touching any cell of the two points' bounding
     * rectangle is returned, with no containment or agent check.
     */
    Iterator<RestrictedAreaData> restrictedAreasIn(Point point1, Point point2) {
        double xMin = Math.min(point1.x, point2.x);
        double yMin = Math.min(point1.y, point2.y);
        double xMax = Math.max(point1.x, point2.x);
        double yMax = Math.max(point1.y, point2.y);
        Set<RestrictedAreaData> restrictedAreas = new LinkedHashSet<>();
        Iterator<LevelGridCell> cellIterator = this.getCellsInSpaceRectangle(xMin, yMin, xMax, yMax);

        while(cellIterator.hasNext()) {
            LevelGridCell cell = cellIterator.next();
            restrictedAreas.addAll(cell.getRestrictedAreas());
        }

        return restrictedAreas.iterator();
    }

    /**
     * The result is in the units given by levelSystem.toPixels. The two-argument query overloads
     * expect that unit.
     */
    private double toMeters(double length, LengthUnits units) {
        return this.levelSystem.toPixels(length, units);
    }

    LevelSystem getLevelSystem() {
        return this.levelSystem;
    }

    protected LevelGridCell createCell(int xIdx, int yIdx) {
        return this.newCell(xIdx, yIdx);
    }

    /**
     * Links an agent to the cell it occupies; cell is null when the agent's position maps to no
     * cell.
     */
    private class AgentEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        @MireMexCustomSerialization
        final transient Agent agent;
        @MireMexCustomSerialization
        transient LevelGridCell cell;

        AgentEntry(Agent agent) {
            this.agent = agent;
        }
    }

    // Iterates over the agents of the given cells, skipping cells without agents
    private class AgentIterator implements Iterator<Agent> {
        private final Iterator<LevelGridCell> cellIterator;
        private Iterator<Agent> agentIterator;

        /**
         * advanceCell runs at once, so agentIterator starts in the first non-empty cell or stays
         * null when there is none.
         */
        AgentIterator(Iterator<LevelGridCell> cellIterator) {
            this.cellIterator = cellIterator;
            this.advanceCell();
        }

        @Override
        public boolean hasNext() {
            if (this.agentIterator != null && this.agentIterator.hasNext()) {
                return true;
            } else if (!this.cellIterator.hasNext()) {
                return false;
            } else {
                // The current cell is used up, so move on and check again; the new cell's iterator
                // decides the answer.
                this.advanceCell();
                return this.hasNext();
            }
        }

        public Agent nextAgent() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                return this.agentIterator.next();
            }
        }

        private void advanceCell() {
            // Reset first so that running out of cells leaves hasNext false.
            this.agentIterator = null;

            LevelGridCell cell;
            do {
                if (!this.cellIterator.hasNext()) {
                    return;
                }

                cell = this.cellIterator.next();
            } while(cell.getAgents().isEmpty());

            this.agentIterator = cell.getAgents().iterator();
        }

        @Override
        public Agent next() {
            return this.nextAgent();
        }
    }

    /**
     * Moves every registered agent to the cell of its current position.
     */
    void update() {
        this.entryList.forEach(this::relocate);
    }
}
