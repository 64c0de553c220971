package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a rack slot: the agents that reserved it (an agent stored in the cell keeps its
 * reservation), those of them that are inside, and whether the cell is deactivated.
 */
class RackCell implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Number of agents a cell holds (the unit size of the rack).
     */
    private static final int CAPACITY = 1;

    private final CellPointer pointer;
    private final List<Agent> reserved = new ArrayList<>(CAPACITY);
    private final List<Agent> occupants = new ArrayList<>(CAPACITY);
    private boolean blocked;

    RackCell(CellPointer pointer) {
        this.pointer = pointer;
    }

    CellPointer getPointer() {
        return pointer;
    }

    int getCapacity() {
        return CAPACITY;
    }

    void reserve(Agent agent) {
        if (! reserved.contains(agent))
            reserved.add(agent);
    }

    /**
     * The agent enters the cell; it reserves the cell if it has not done so yet.
     */
    void occupy(Agent agent) {
        reserve(agent);
        if (! occupants.contains(agent))
            occupants.add(agent);
    }

    /**
     * The agent leaves the cell but keeps its reservation.
     */
    void vacate(Agent agent) {
        occupants.remove(agent);
    }

    /**
     * @return the agent if it reserved or occupied the cell, otherwise null
     */
    Agent removeAgent(Agent agent) {
        occupants.remove(agent);
        return reserved.remove(agent) ? agent : null;
    }

    List<Agent> getAgents() {
        return reserved;
    }

    List<Agent> getReservedList() {
        return reserved;
    }

    List<Agent> getOccupants() {
        return occupants;
    }

    int getReservedCount() {
        return reserved.size();
    }

    int getOccupantCount() {
        return occupants.size();
    }

    boolean containsAgent(Agent agent) {
        return reserved.contains(agent);
    }

    boolean isReservedBy(Agent agent) {
        return reserved.contains(agent);
    }

    boolean canReserve() {
        return reserved.size() < CAPACITY;
    }

    boolean isBlocked() {
        return blocked;
    }

    void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * A deactivated cell takes no agents.
     */
    boolean isUnavailable() {
        return blocked;
    }

    /**
     * @return the content of the cell: its first agent and whether that agent is inside
     */
    CellCursor getCursor() {
        if (reserved.isEmpty())
            return new CellCursor();
        Agent agent = reserved.get(0);
        return new CellCursor(agent, occupants.contains(agent));
    }

    /**
     * Replaces the content of the cell with that of the cursor.
     */
    void setCursor(CellCursor cursor) {
        reserved.clear();
        occupants.clear();
        if (cursor.agent != null) {
            reserved.add(cursor.agent);
            if (cursor.occupied)
                occupants.add(cursor.agent);
        }
    }

    /**
     * Puts the content of the given cursor into the cell.
     * @return the content the cell had before
     */
    CellCursor advance(CellCursor cursor) {
        CellCursor previous = getCursor();
        setCursor(cursor);
        return previous;
    }

    /**
     * The content of a cell carried along a slot when its cells shift: an agent, stored in the
     * cell or only reserving it, or nothing.
     */
    static class CellCursor implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Agent agent;
        private final boolean occupied;

        CellCursor() {
            this(null, false);
        }

        CellCursor(Agent agent, boolean occupied) {
            this.agent = agent;
            this.occupied = occupied;
        }

        Agent getAgent() {
            return agent;
        }

        boolean isOccupied() {
            return occupied;
        }

        /**
         * @return true if the cursor carries no agent, so it may be dropped anywhere
         */
        boolean isValid() {
            return agent == null;
        }
    }
}
