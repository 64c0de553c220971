/*
 * One grid cell that holds what the queries need about its area: constraints crossing it,
 * obstacles and obstacle segments derived from those constraints, restricted areas overlapping it,
 * and the agents currently inside. Restricted areas are found by geometry when the cell is built;
 * addConstraint later adds constraints and may add more areas and segments. restrictedAreas and
 * areaEntries grow together, so each entry's area also appears in the list returned by
 * getRestrictedAreas.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Obstacle;
import com.miremex.libraries.modules.core.AbstractSpaceGridCell;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LevelGridCell extends AbstractSpaceGridCell<LevelGrid> {
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient List<Constraint> constraints = new ArrayList<>();
    @MireMexCustomSerialization
    private final transient List<Obstacle> obstacles = new ArrayList<>();
    private final List<RestrictedAreaData> restrictedAreas = new ArrayList<>();
    /**
     * Per-area record of constraints and obstacles, kept in step with restrictedAreas.
     */
    private final List<LevelGridCell.AreaEntry> areaEntries = new ArrayList<>();
    /**
     * Segments used by queries: one per Obstacle user object, plus one per area constraint that
     * carries obstacles.
     */
    private final List<ObstacleSegment> wrappedObstacles = new ArrayList<>();
    @MireMexCustomSerialization
    private final transient List<Agent> agents = new LinkedList<>();

    LevelGridCell(LevelGrid grid, int xIdx, int yIdx) {
        super(grid, xIdx, yIdx);
        this.getEnvelope();

        Iterator areaIterator = this.getGrid().getLevelSystem().getAllRestrictedAreaData().iterator();

        // Collect the restricted areas overlapping this cell
        while(areaIterator.hasNext()) {
            RestrictedAreaData data = (RestrictedAreaData)areaIterator.next();
            // The test is overlap with the cell polygon, not containment, so an area that covers
            // only part of the cell is still listed.
            if (data.getGeometry().intersects(this.getPolygon())) {
                this.restrictedAreas.add(data);
                this.areaEntries.add(new LevelGridCell.AreaEntry(data));
            }
        }

    }

    List<Constraint> getConstraints() {
        return this.constraints;
    }

    List<Obstacle> getObstacles() {
        return this.obstacles;
    }

    List<ObstacleSegment> getWrappedObstacles() {
        return this.wrappedObstacles;
    }

    /**
     * The Obstacle and AreaNode checks are separate if statements, so an object matching both
     * takes both paths.
     */
    void addConstraint(Constraint constraint) {
        this.constraints.add(constraint);
        Iterator userObjectIterator = constraint.getUserObjects().iterator();

        while(userObjectIterator.hasNext()) {
            Object object = userObjectIterator.next();
            Obstacle obstacle;
            if (object instanceof Obstacle) {
                obstacle = (Obstacle)object;
                this.obstacles.add(obstacle);
                this.wrappedObstacles.add(new ObstacleSegment(obstacle));
            }

            if (object instanceof AreaNode) {
                RestrictedAreaData data = this.getGrid().getLevelSystem().getRestrictedAreaData((AreaNode)object);
                LevelGridCell.AreaEntry entry = this.findAreaEntry(data);
                // When no entry exists yet, the area is appended to both lists, so the cell
                // reports it from now on.
                if (entry == null) {
                    entry = new LevelGridCell.AreaEntry(data);
                    this.restrictedAreas.add(entry.area);
                    this.areaEntries.add(entry);
                }

                entry.addConstraint(constraint);
            }
        }

    }

    /**
     * Matches by reference, not equals, and returns null when the cell has no entry for data.
     */
    private LevelGridCell.AreaEntry findAreaEntry(RestrictedAreaData data) {
        if (this.areaEntries.isEmpty()) {
            return null;
        } else {
            Iterator entryIterator = this.areaEntries.iterator();

            LevelGridCell.AreaEntry entry;
            do {
                if (!entryIterator.hasNext()) {
                    return null;
                }

                entry = (LevelGridCell.AreaEntry)entryIterator.next();
            } while(entry.area != data);

            return entry;
        }
    }

    List<RestrictedAreaData> getRestrictedAreas() {
        // A read-only view, while the other getters return the lists themselves.
        return Collections.unmodifiableList(this.restrictedAreas);
    }

    List<Agent> getAgents() {
        return this.agents;
    }

    /**
     * Both agent mutators lock on this cell.
     */
    synchronized void addAgent(Agent agent) {
        this.agents.add(agent);
    }

    synchronized void removeAgent(Agent agent) {
        // LinkedList.remove drops only the first occurrence, and an absent agent leaves the list
        // unchanged.
        this.agents.remove(agent);
    }

    private class AreaEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        @MireMexCustomSerialization
        private final transient RestrictedAreaData area;
        @MireMexCustomSerialization
        private final transient List<Constraint> areaConstraints = new ArrayList<>();
        @MireMexCustomSerialization
        private final transient List<Obstacle> areaObstacles = new ArrayList<>();

        AreaEntry(RestrictedAreaData area) {
            this.area = area;
        }

        /**
         * If the constraint carries any Obstacle, a new Obstacle spanning A to B is recorded for
         * the area and wrapped into the outer cell's segments. Example: a constraint with one
         * Obstacle and one AreaNode user object adds two segments to the cell, one in
         * addConstraint for the original obstacle and one here.
         */
        void addConstraint(Constraint constraint) {
            this.areaConstraints.add(constraint);
            if (!constraint.findUserObjects(Obstacle.class).isEmpty()) {
                Obstacle obstacle = new Obstacle(constraint.getA(), constraint.getB());
                this.areaObstacles.add(obstacle);
                LevelGridCell.this.wrappedObstacles.add(new ObstacleSegment(obstacle));
            }

        }
    }
}
