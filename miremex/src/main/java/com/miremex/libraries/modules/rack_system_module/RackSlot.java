/*
 * Tracks one rack slot as an array of cells indexed by depth, plus a list of agents that hold a
 * reservation on the slot as a whole. reserveCell and occupyCell turn a slot-level reservation
 * into a cell reservation or occupancy by dropping the agent from that list. Capacity checks count
 * both kinds of reservation against the capacity of cells that are not unavailable. shiftCells and
 * compact move cell cursors and pass each move to the agent's RackItemExtension through applyMove.
 * A slot direction must be cleared before another can be set, and removeAgent clears it once the
 * last occupant leaves.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

class RackSlot implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Indexed by depth; initCells must run before any other method touches cells.
     */
    RackCell[] cells;
    /**
     * Agents with a reservation on the slot but not yet on a particular cell; getUsedCount counts
     * them alongside the cell reservations.
     */
    List<Agent> reservedAgents = new LinkedList<>();

    private final SlotPointer pointer;
    /**
     * null means the slot has no direction; setDirection guards changes.
     */
    private IStoragePolicy.SlotDirection direction;

    RackCell.CellCursor cursor;

    RackSlot(SlotPointer pointer) {
        this.pointer = pointer;
    }

    /**
     * Each cell gets a CellPointer set from the slot pointer with its depth equal to its index, so
     * cells[i] has depth i. The depth-indexed methods rely on this. Cells are built only for
     * pickPtType 1.
     */
    void initCells(int cellCount, int pickPtType) {
        cells = new RackCell[cellCount];

        for (int i = 0; i < cellCount; i++) {
            switch (pickPtType) {
                case 1 :
                    CellPointer cellPointer = new CellPointer();
                    cellPointer.set(pointer);
                    cellPointer.setDepth(i);
                    cells[i] = new RackCell(cellPointer);
                    break;
            }
        }
    }

    /**
     * The start index is inclusive and the end index exclusive; occupants of blocked cells are
     * left out.
     */
    Stream<Agent> streamAgents(int cellIndexInclusive, int cellIndexExclusive) {
        return Arrays.stream(cells, cellIndexInclusive, cellIndexExclusive)
                .filter(cell -> ! cell.isBlocked())
                .flatMap(cell -> cell.getOccupants().stream());
    }

    /**
     * Removing the slot-level reservation first keeps the agent from being counted twice in
     * getUsedCount.
     */
    void occupyCell(CellPointer ptr, Agent agent) {
        reservedAgents.remove(agent);
        cells[ptr.getDepth()].occupy(agent);
    }

    void reserve(Agent agent) {
        // This check comes before canReserve because canReserve accepts an agent already on the
        // list, which would otherwise add a duplicate.
        if (reservedAgents.contains(agent))
            throw new SlotOperationException(
                    String.format("Internal error: slot already reserved by the agent %s", agent), pointer);

        if (! canReserve(agent))
            throw new SlotOperationException("Internal error: slot has no reservable cells", pointer);

        reservedAgents.add(agent);
    }

    /**
     * The agent's slot-level reservation, if any, becomes a reservation of the cell.
     */
    void reserveCell(CellPointer ptr, Agent agent) {
        reservedAgents.remove(agent);
        cells[ptr.getDepth()].reserve(agent);
    }

    void vacateCell(CellPointer ptr, Agent agent) {
        reservedAgents.remove(agent);
        cells[ptr.getDepth()].vacate(agent);
    }

    List<Agent> getCellAgents(int depth) {
        return cells[depth].getAgents();
    }

    int getAvailableCapacity() {
        return Arrays.stream(cells)
                .filter(cell -> ! cell.isUnavailable())
                .mapToInt(RackCell::getCapacity).sum();
    }

    int getUsedCount() {
        int reservedAgentCount = reservedAgents.size();
        // Example: two slot-level reservations plus cell reserved counts of 1 and 0 give 3.
        int reservedCellCount = Arrays.stream(cells).mapToInt(RackCell::getReservedCount).sum();
        return reservedAgentCount + reservedCellCount;
    }

    int getTotalOccupantCount() {
        return Arrays.stream(cells).mapToInt(cell -> cell.getOccupantCount()).sum();
    }

    /**
     * An agent already on the list is already counted in getUsedCount, so it passes without
     * needing a free unit. Example: with cell capacities 2 and 2 and the second cell unavailable,
     * available capacity is 2, so a new reservation is allowed only while the used count is below
     * 2.
     */
    boolean canReserve(Agent agent) {
        if ((agent != null) && reservedAgents.contains(agent))
            return true;

        return getUsedCount() < getAvailableCapacity();
    }

    /**
     * The order matters. An unavailable cell refuses everyone. An agent already in the cell is
     * accepted even if the cell is full. A holder of a slot-level reservation is accepted only
     * after the cell says it can reserve, because that reservation is transferred rather than
     * added.
     */
    boolean canReserveCell(int cellIndex, Agent agent) {
        if (cells[cellIndex].isUnavailable())
            return false;

        if ((agent != null) && cells[cellIndex].containsAgent(agent))
            return true;

        if (! cells[cellIndex].canReserve())
            return false;

        if ((agent != null) && reservedAgents.contains(agent))
            return true;

        return getUsedCount() < getAvailableCapacity();
    }

    SlotPointer getPointer() {
        return pointer.clone();
    }

    List<Agent> getCellOccupants(int i) {
        return cells[i].getOccupants();
    }

    List<Agent> getCellReservations(int i) {
        return cells[i].getReservedList();
    }

    boolean isCellBlocked(int i) {
        return cells[i].isBlocked();
    }

    boolean cellContains(int cellIndex, Agent agent) {
        return cells[cellIndex].containsAgent(agent);
    }

    int getCellOccupantCount(int i) {
        return cells[i].getOccupantCount();
    }

    int getCellReservedCount(int i) {
        return cells[i].getReservedCount();
    }

    void setCellBlocked(int i, boolean value) {
        cells[i].setBlocked(value);
    }

    boolean isCellUnavailable(int i) {
        return cells[i].isUnavailable();
    }

    int getCellCapacity(int i) {
        return cells[i].getCapacity();
    }

    /**
     * When no cell holds an occupant afterwards, the direction is cleared so that a new one can be
     * set.
     */
    Agent removeAgent(int cellIndex, Agent agent) {
        Agent result = cells[cellIndex].removeAgent(agent);
        if (getTotalOccupantCount() == 0)
            setDirection(null);
        return result;
    }

    /**
     * A pending cursor is carried through the cells in index order. When it holds an agent, that
     * agent is moved to the current cell's pointer, and cell.advance returns the cursor to carry
     * next. The first cell reached with nothing pending is still advanced, but a second such cell
     * ends the walk. A final cursor that fails isValid is an internal error.
     */
    void shiftCells() {
        RackCell.CellCursor pendingCursor = new RackCell.CellCursor();
        boolean canMove = true;
        for (RackCell cell : cells) {
            Agent pendingAgent = pendingCursor.getAgent();
            if (pendingAgent != null) {
                applyMove(pendingAgent, pendingCursor, cell.getPointer());
            } else if (canMove) {
                canMove = false;
            } else {
                break;
            }

            pendingCursor = cell.advance(pendingCursor);
        }

        if (! pendingCursor.isValid()) {
            throw new RuntimeException("Internal error: cannot shift to reserved cell");
        }
    }

    // Moves non-empty cursors towards the start of the given direction, then resets the remaining cells
    void compact(IStoragePolicy.SlotDirection direction) {
        int fromInclusive;
        int toExclusive;
        int step;
        // OUTSIDE packs toward index 0; any other value, including null, packs toward the last
        // index.
        if (direction == IStoragePolicy.SlotDirection.OUTSIDE) {
            fromInclusive = 0;
            toExclusive = cells.length;
            step = +1;
        } else {
            fromInclusive = cells.length - 1;
            toExclusive = -1;
            step = -1;
        }

        int insertLocationIndex = fromInclusive;
        for (int i = fromInclusive; i != toExclusive; i += step) {
            RackCell.CellCursor cursor = cells[i].getCursor();
            // A cursor that fails isValid is placed at the next insert position. One already at
            // that position only moves the position on.
            if (! cursor.isValid()) {
                if (i != insertLocationIndex) {
                    RackCell insertLocation = cells[insertLocationIndex];
                    insertLocation.setCursor(cursor);
                    applyMove(cursor.getAgent(), cursor, insertLocation.getPointer());
                }
                insertLocationIndex += step;
            }
        }

        // Example: OUTSIDE with four cells whose cursors at indexes 1 and 3 get packed. Index 1
        // goes to 0, index 3 goes to 1, and then cells 2 and 3 get fresh cursors. Every cell a
        // cursor left is either overwritten by a later move or reset here.
        for (int i = insertLocationIndex; i != toExclusive; i += step) {
            cells[i].setCursor(new RackCell.CellCursor());
        }
    }

    /**
     * Only an occupied cursor makes the agent leave its cell and enter the target; in every case
     * the agent then reserves the target.
     */
    private void applyMove(Agent agent, RackCell.CellCursor fromCursor, CellPointer toPtr) {
        RackItemExtension ext = RackItemExtension.ext(agent);
        if (fromCursor.isOccupied()) {
            ext.leaveCell();
            ext.enterCell(toPtr);
        }

        ext.reserveCell(toPtr);
    }

    void setDirection(IStoragePolicy.SlotDirection direction) {
        // Going straight from one direction to another throws, while setting null is always
        // accepted.
        if ((direction != null) && (this.direction != null))
            throw new RuntimeException();
        this.direction = direction;
    }

    boolean hasDirection() {
        return direction != null;
    }

    IStoragePolicy.SlotDirection getDirection() {
        return direction;
    }

    /**
     * INSIDE runs from index 0 and OUTSIDE from the last index; getEndIndex gives the opposite
     * ends.
     */
    private int getStartIndex(IStoragePolicy.SlotDirection direction) {
        switch (direction) {
            case INSIDE : return 0;
            case OUTSIDE : return cells.length - 1;
            default :
                throw new RuntimeException("Internal error: unsupported shift direction");
        }
    }

    /**
     * INSIDE steps +1 and OUTSIDE steps -1; a null direction yields 0 instead of throwing.
     */
    static int getStep(IStoragePolicy.SlotDirection direction) {
        if (direction == null)
            return 0;

        switch (direction) {
            case INSIDE : return 1;
            case OUTSIDE : return -1;
            default :
                throw new RuntimeException("Internal error: unsupported shift direction");
        }
    }

    private int getEndIndex(IStoragePolicy.SlotDirection direction) {
        switch (direction) {
            case INSIDE : return cells.length - 1;
            case OUTSIDE : return 0;
            default :
                throw new RuntimeException("Internal error: unsupported shift direction");
        }
    }
}
