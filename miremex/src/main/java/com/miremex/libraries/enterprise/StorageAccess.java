package com.miremex.libraries.enterprise;

import com.miremex.engine.presentation.ShapeRectangle;

/**
 * Public interface for general access to `Storage` class.
 */
public interface StorageAccess<T extends Entity> {
	
	/**
	 * Total number of cells, including occupied and reserved ones.
	 */
	public int capacity();
	
	/**
	 * Number of cells that currently hold an entity.
	 */
	public int size();
	
	/**
	 * Reports whether an entity can still be placed; see reserved() for cells that are empty but
	 * claimed.
	 */
	public boolean hasSpace();
	
	/**
	 * @return empty cells, which are actually not empty, but reserved for incoming entity.
	 */
	public int reserved();	
	/**
	 * Indicates whether storage contains particular entity.
	 * @return true if storage contains given entity
	 */
	public boolean contains(T entity);
	/**
	 * @return entity, or {@code null} if cell is empty.
	 */
	public T get(int row, int aisle, int column);
	
	/**
	 * @return element by its index from 0..size() - 1.
	 */
	public T getByIndex(int index);
	
	/**
	 * @return random element from storage.
	 */
	public T getRandom();
	
	/**
	 * @return [row, aisle, column]. If one of value is -1 it probably means entity was not found.
	 */
	public int[] getCellOf(T entity);
	
	/**
	 * Indicates if cell is free to put an entity.
	 */
	public boolean isFree(int row, int aisle, int column);
	
	/**
	 * @return [row, aisle, column] coordinates of the first available empty cell.
	 */
	public int[] getFreeCell(boolean bFarthestFirst);
	
	/**
	 * Takes (row, column) with no aisle argument.
	 */
	public ShapeRectangle getLocationOfCell(int row, int column);
	
	/**
	 * The argument order is (aisle, row), the reverse of the get/put methods, which start with
	 * row.
	 */
	public ShapeRectangle getLocationInAisle (int aisle, int row);
	
	/**
	 * Pushes element into position.
	 */
	public void put(final int row, final int aisle, final int column, T element);
	
	/**
	 * Pops element from position.
	 * @return element taken out of position.
	 */
	public T removeFromCell(final int row, final int aisle, final int column);
	
	/**
	 * Removes particular entity from storage if it is stored there.
	 * @return removed element.
	 */
	public T remove(T entity);
	
	/**
	 * Marks particular cell as reserved by incoming (moving to storage) entity.
	 */
	public void reserve(int row, int aisle, int column);
	
	/**
	 * Removes reserve status from particular cell.
	 */
	public void release(int row, int aisle, int column);
	
	/**
	 * @return true if cell is reserved by any entity.
	 */
	public boolean isReserved(int row, int aisle, int column);
	
	/**
	 * Clears stats.
	 */
	public void resetStats();
	
}
