package com.miremex.libraries.modules.core;

import java.io.Serializable;
import java.util.Iterator;

/**
 * @param <T> - type of cell
 */
public abstract class AbstractDiscreteGrid<T extends AbstractDiscreteGridCell> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int xCount;
	private int yCount;
	private T[][] cells;

	public AbstractDiscreteGrid(int xCount, int yCount) {
		this.xCount = xCount;
		this.yCount = yCount;
		// Generic arrays cannot be created directly, so a base-type array is cast. Every slot
		// starts null and is filled lazily by getCell.
		this.cells = (T[][]) new AbstractDiscreteGridCell[xCount][yCount];
	}

	public int getXCount() {
		return xCount;
	}

	public int getYCount() {
		return yCount;
	}

	public T getCell(int xIndex, int yIndex) {
		return getCell(xIndex, yIndex, true);
	}

	/**
	 * @param xIndex will be used as index in an array so must be in range {@code 0..getXCount()-1}
	 * @param yIndex will be used as index in an array so must be in range {@code 0..getYCount()-1}
	 * @param createWhenMissing whether to create new cell if the one doesn't exists
	 * @return the cell, or {@code null} if indices are out of range or the cell is missing and not created
	 */
	public T getCell(int xIndex, int yIndex, boolean createWhenMissing) {
		// Out-of-range indices return null instead of throwing an array exception.
		if (xIndex < 0 || xIndex >= xCount || yIndex < 0 || yIndex >= yCount) {
			return null;
		}
		T result = cells[xIndex][yIndex];
		// A created cell is stored, so createCell runs at most once per position. With
		// createWhenMissing false the slot stays null.
		if (result == null && createWhenMissing) {
			result = createCell(xIndex, yIndex);
			cells[xIndex][yIndex] = result;
		}
		return result;
	}

	/**
	 *
	 * @param xIndex
	 * @param yIndex
	 * @param radius approximate, see {@link GridPattern}
	 * @return iterator over existing cells (doesn't use {@link #createCell(int, int)} to create any)
	 */
	public Iterator<T> getCellsInDiscreteRadius(int xIndex, int yIndex, int radius) {
		GridPattern pattern = GridPatterns.getCirclePattern(radius);
		return new GridPatternIterator<>(this, pattern, xIndex, yIndex);
	}

	public Iterator<T> getCellsInDiscreteRectangle(int xIndex, int yIndex, int lastXIndex, int lastYIndex) {
		// Clips the rectangle to the grid. For example, (-2,-2)..(15,3) on a 10x10 grid becomes
		// (0,0)..(9,3), and the pattern gets the differences 9 and 3.
		int minXIndex = Math.max(0, xIndex);
		int minYIndex = Math.max(0, yIndex);
		int maxXIndex = Math.min(xCount - 1, lastXIndex);
		int maxYIndex = Math.min(yCount - 1, lastYIndex);
		GridPattern pattern = GridPatterns.getRectanglePattern(maxXIndex - minXIndex, maxYIndex - minYIndex);
		return new GridPatternIterator<>(this, pattern, minXIndex, minYIndex);
	}

	/**
	 *
	 * @param xIndex
	 * @param yIndex
	 * @return new instance of cell (this method doesn't cash resulting instance)
	 */
	protected abstract T createCell(int xIndex, int yIndex);

}
