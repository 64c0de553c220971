package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalLibraryAPI;

import java.io.Serializable;

/**
 * A single storage cell
 *
 */
public interface StorageCell extends Serializable {

    /**
     * Gets the storage this storage cell belongs to
     */
    public Storage getStorage();

    /**
     * Gets the rack number.
     *
     * @return rack number.
     */
    public int getRack();

    /**
     * Gets the shelf number.
     *
     * @return shelf number.
     */
    public int getShelf();

    /**
     * Gets the bay number.
     *
     * @return bay number.
     */
    public int getBay();

    /**
     * Gets the cell position among cells in the current bay.
     *
     * @return number of cell in bay.
     */
    public int getDeepPosition();

    /**
     * Gets the Agent currently stored in this cell.
     * @return Agent this cell contains, or null if cell is empty.
     */
    public Agent getAgent();

    /**
     * Stores the given Agent in this cell.
     * @param agent Agent to be stored.
     */
    public void store(Agent agent);

    /**
     * Retrieves the Agent from this cell, leaving it empty.
     * @return Agent retrieved from cell.
     */
    public Agent retrieve();

    /**
     * Checks whether this cell is currently empty and not reserved for some Agent.
     *
     * @return {@code true} if this cell is empty and can be reserved.
     */
    public boolean isFree();

    /**
     * Gets the state of cell.
     *
     * @return state of cell.
     */
    @MireMexInternalLibraryAPI
    StorageCellState getState();

    /**
     * Reserves this cell for given Agent
     * @param agent Agent to reserve the cell for.
     */

    public void setReservation(Agent agent);
    /**
     * Cancels current reservation on this cell.
     * @return Agent this cell is reserved for.
     */
    public Agent cancelReservation();

    /**
     * Checks if storage cell is active
     */
    public boolean isActive();

    /**
     * Sets inactive for storage cell.
     */
    public void deactivate();

    /**
     * Checks whether cell is available for storing agents or not.
     *
     * @return {@code true} if cell is available for storing agents, {@code false} otherwise.
     */
    public boolean isAvailableToStore();

    /**
     * Checks whether cell is available for retrieve agents or not.
     *
     * @return {@code true} if cell is available for retrieve agents, {@code false} otherwise.
     */
    public boolean isAvailableToRetrieve();

    /**
     * Returns X coordinate of the storage cell (center point).
     *
     * @return X coordinate of the storage cell.
     */
    public double getX();

    /**
     * Returns Y coordinate of storage cell (center point).
     *
     * @return Y coordinate of the storage cell.
     */
    public double getY();

    /**
     * Returns Z coordinate of storage cell (center point).
     *
     * @return Z coordinate of the storage cell.
     */
    public double getZ();

    /**
     * Returns rotation of the storage cell.
     *
     * @return rotation of the storage cell as rad counterclockwise from positive X ray in XY plane.
     */
    public double getRotation();
}
