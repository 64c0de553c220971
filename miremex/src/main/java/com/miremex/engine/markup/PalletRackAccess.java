package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;

/**
 * Methods useful for random access to cell content and computation 
 * of 3D position for the cells in the pallet rack.
 */
public interface PalletRackAccess<T extends Agent> {
	/**
	 * Returns maximum number of agents that can fit in the pallet rack.
	 */
	int capacity();
	
	/**
     * Returns current number of agents inside this pallet rack.
	 */
	int size();

	/**
	 * Returns {@code true} if at least one cell is empty and
	 * not reserved, {@code false} otherwise.
	 */
	boolean hasSpace();

    /**
     * Returns current number of reserved cells.
     */
    int reserved();
	
    /**
     * Checks whether the specified agent is inside this pallet rack.
     */
    boolean contains(Agent agent);
    
    /**
     * Returns an agent inside the specified cell of the pallet rack.
     * @return Agent in the cell or {@code null} if the cell is empty.
     */
	T get(int row, int position, int level, int rotation);
	
    /**
     * Returns an agent in the specified index.
     * @param index from 0 to {@link #capacity()} - 1
     */
    T getByIndex(int index);

	
    /**
     * Returns an arbitrary agent inside this pallet rack
     * or {@code null} if the rack is empty.
     */
    T randomAgent();

	/**
	 * Returns cell of the current agent.
	 * 
	 * @return PalletRackLocation of agent's position.
	 */
	PalletRackLocation getCellOf(Agent agent);
	
	/**
	 * Returns direction from which the agent can approach
	 * this agent's cell.
	 */
	PalletRackApproachDirection getApproachDirection(Agent agent, int rotation);
	
    /**
     * Returns true if the specified cell is empty.
     */
	boolean isFree(int row, int position, int level);

	/**
	 * Returns the number of empty rotations in the specified cell.
	 */
	int nFree(int row, int position, int level);
	
	/**
	 * Gets a free cell.
	 */
	PalletRackLocation getFreeCell(boolean lifo);

	/**
	 * Returns the position of the specified cell.
	 */
	Position getPositionAtCell(int row, int level, int position, int rotation, double excessPosition, double excessHeight, boolean leftAisle, Position out);

	/**
	 * Computes 3D position of the entrance of the cell in the specified 
	 * column.
	 * <p>
	 * It is a cell of the specified column, nearest to the aisle.
	 * @param out container for the result, must not be {@code null}
	 */
	Position getPositionAtCellEntry(int row, int level, int rotation, boolean leftAisle, Position out);

	/**
	 * Computes 3D position of the specified column.
	 * @param out container for the result, must not be {@code null}
	 * 
	 * @see #getPositionAtCellEntry
	 */
	Position getPositionInAisle(int level, int aisle, boolean leftAisle, Position out);

	/**
	 * Put agent in the specified cell. If the agent is already inside this pallet rack,
	 * it is moved to the new cell.
	 */
	void put(int row, int position, int level, boolean leftAisle, Agent agent);
	
	/**
	 * Removes agent in the specified cell. 
	 */
	T removeFromCell(int row, int position, int level, boolean leftAisle);

	/**
	 * Removes agent in the specified cell. 
	 */
	T removeFromCell(PalletRackLocation location, boolean leftAisle);
	
	/**
	 * Removes agent inside this pallet rack.
	 * @return the removed agent
	 */
	T remove(Agent agent);

	/**
	 * Marks specified cell as reserved by an agent waiting for it to become available. 
	 */
	void reserve(int row, int position, int level, boolean leftAisle);
	
	/**
	 * Removes the reservation of the specified cell. 
	 */
	void release(int row, int position, int level, boolean leftAisle);
	
	/**
	 * Checks how many agents have reserved the specified cell. 
	 */
	int nReserved(int row, int position, int level);
	
	/**
	 * Clears the statistics of this pallet rack.
	 */
	void resetStats();
}
