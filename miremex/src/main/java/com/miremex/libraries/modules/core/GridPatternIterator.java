package com.miremex.libraries.modules.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over grid cells defined by the given grid pattern and origin coordinates.
 *
 */
public class GridPatternIterator<T extends AbstractDiscreteGridCell<?>> implements Iterator<T> {

    private final AbstractDiscreteGrid<T> grid;
    private final GridPattern pattern;
    private final int originX;
    private final int originY;

    /**
     * Starts at -1 so the constructor's advance lands on the first pattern cell inside the grid.
     */
    private int index = -1;

    public GridPatternIterator(AbstractDiscreteGrid<T> grid, GridPattern pattern, int originX, int originY) {
        this.grid = grid;
        this.pattern = pattern;
        this.originX = originX;
        this.originY = originY;
        advance();
    }

    /**
     * Whether there exists more cells to iterate through.
     *
     * @return True if more cells to iterate through, false otherwise.
     */
    @Override
    public boolean hasNext() {
        // After construction the index is never negative. It equals the pattern size once every
        // cell is used.
        return index >= 0 && index < pattern.size();
    }

    /**
     * Returns the next grid cell to iterate through.
     *
     * @return The next grid cell to iterate through.
     */
    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T cell = cellAt(index);
        advance();
        return cell;
    }

    /**
     * Advance the iterator if possible.
     * Every time this is invoked, the index is incremented unless iterator reached the end
     * Accounts for pattern cells that are outside the grid bounds: such cells are automatically skipped
     */
    private void advance() {
        index++;
        // Pattern entries for which the grid returns no cell are skipped, so next never returns
        // null.
        while (index < pattern.size() && cellAt(index) == null) {
            index++;
        }
    }

    /**
     * Returns the cell in the given position in the pattern for this iterator's specified origin.
     *
     * @param index The index position.
     *
     * @return The cell at the given position in the pattern relative to the iterator's specified origin.
     */
    private T cellAt(int index) {
        // Offsets are relative to the origin. For example, origin (5, 5) with offset (-1, 2) gives
        // cell (4, 7).
        int x = originX + pattern.getXOffset(index);
        int y = originY + pattern.getYOffset(index);
        return grid.getCell(x, y);
    }
};
