/*
 * Declares the operations of a rack-system storage descriptor: storing, reserving, retrieving and
 * inspecting agents in cells, capacity statistics, in-slot speed and aisle access settings, and
 * animation hooks. IRackSystemDescriptorFactory.create returns an instance of it when asked for
 * IStorageDescriptor.class, with parameters already reset to defaults. Cells are addressed from
 * coarse to fine by aisle ordinal, side, row and a fourth index, so each shorter overload of a
 * method covers a wider part of the rack.
 */
package com.miremex.engine.markup.rack_system;

import com.miremex.engine.Agent;
import com.miremex.engine.Pair;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageSlot;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public interface IStorageDescriptor extends IRackSystemDescriptor {
    /**
     * Four access checks for one unit index, split by side and by whether an agent is being added
     * or removed.
     */
    boolean isUnitAccessibleFromLeftAdd(int unit);

    boolean isUnitAccessibleFromRightAdd(int unit);

    boolean isUnitAccessibleFromLeftRemove(int unit);

    boolean isUnitAccessibleFromRightRemove(int unit);

    boolean unitHasAvailableCells(int unit, Agent agent);

    /**
     * Same callback names as in IStorageSystem, but typed to plain Agent.
     */
    void onAgentStorage(Agent agent, StorageCell cell);

    void onAgentRetrieval(Agent agent, StorageCell cell);

    double getInslotSpeed(SpeedUnits units);

    void setInslotSpeed(double speed, SpeedUnits units);

    boolean isSpecifiedInslotSpeed();

    void setSpecifiedInslotSpeed(boolean specified);

    boolean isRestrictedAisleAccess();

    void setRestrictedAisleAccess(boolean value);

    int getAisleCapacityRestriction();

    void setAisleCapacityRestriction(int aisleCapacityRestriction);

    int capacity();

    int nStored();

    int nRetrieved();

    double utilization();

    void resetStats();

    boolean hasSpace(int aisleOrdinal, int side, int row);

    int nReservedCells();

    void reserve(int aisleOrdinal, int side, int row, Agent agent);

    void unreserve(Agent agent);

    /**
     * Each shorter overload drops the finest coordinate: row, then side.
     */
    List<StorageCell> reservedCells(int aisleOrdinal, int side, int row);

    List<StorageCell> reservedCells(int aisleOrdinal, int side);

    List<StorageCell> reservedCells(int aisleOrdinal);

    /**
     * Each longer overload narrows where the agent may be placed, from anywhere down to one row of
     * one side of one aisle.
     */
    void store(Agent agent);

    void store(Agent agent, int aisleOrdinal);

    void store(Agent agent, int aisleOrdinal, int side);

    void store(Agent agent, int aisleOrdinal, int side, int row);

    void deactivateCells(int aisleOrdinal, int side, int row);

    void deactivateCells(int aisleOrdinal, int side);

    void deactivateCells(int aisleOrdinal);

    /**
     * Retrieval narrows the same way, from a whole aisle down to one row.
     */
    Agent retrieve(int aisleOrdinal);

    Agent retrieve(int aisleOrdinal, int side);

    Agent retrieve(int aisleOrdinal, int side, int row);

    /**
     * The fourth coordinate is depth here and in isFree, while getCell names it level.
     */
    List<Agent> getAgentsInCell(int aisleOrdinal, int side, int row, int depth);

    List<Agent> getAgents();

    List<Agent> getAccessibleAgents();

    boolean contains(Agent agent);

    List<StorageCell> getCells();

    boolean hasSpace();

    int nFreeCells();

    boolean isFree(int aisleOrdinal, int side, int row, int depth);

    List<StorageCell> freeCellsInSlot(int aisleOrdinal, int side, int row);

    List<StorageCell> freeCellsInBay(int aisleOrdinal, int side);

    List<StorageCell> freeCellsInUnit(int aisleOrdinal);

    StorageCell getRandomFreeCell();

    StorageSlot getRandomAvailableSlot();

    int size();

    void enableDebugAnimator(ShapeDrawMode drawShape);

    int nFreeCells(int aisleOrdinal, int side);

    int nFreeCells(int aisleOrdinal);

    int nFreeCells(int aisleOrdinal, int side, int row);

    StorageCell getCell(int aisle, int side, int row, int level);

    void reserve(int aisle, int side, Agent agent);

    StorageCell getCell(Agent agent);

    Agent retrieveAgent(Agent agent);

    void enableGeometryAnimator();

    StorageSlot getSlotPointer(int aisleOrdinal, int side, int row);

    /**
     * Maps each slot to a supplier of a Double and Integer pair.
     */
    Map<? extends StorageSlot, ? extends Supplier<Pair<Double, Integer>>> getShiftingSlotsInfo();

    void setIgnoreCellAccessibility(boolean allowShiftingAgents);

    boolean isIgnoreCellAccessibility();

    /**
     * fromLeft selects the left or right variant of the position; one overload takes unit and bay
     * indexes, the other an agent.
     */
    Position getPositionInAisle(int unit, int bay, boolean fromLeft);

    Position getPositionInAisle(Agent agent, boolean fromLeft);
}
