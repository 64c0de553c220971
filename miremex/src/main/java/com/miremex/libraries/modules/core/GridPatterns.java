package com.miremex.libraries.modules.core;

import com.miremex.engine.LRUCache;
import com.miremex.engine.Pair;

import java.util.Arrays;
import java.util.Map;

/**
 * Provides access to pre-defined grid patterns which might be useful for use in various grid operations.
 *
 */
public final class GridPatterns {

    private GridPatterns() { }

    /**
     * Shared caches keyed by radius and by (width, height). They are read and filled only through
     * the synchronized getters.
     */
    private static final Map<Integer, GridPattern> circlePatterns = new LRUCache<>(50);
    private static final Map<Pair<Integer, Integer>, GridPattern> rectanglePatterns = new LRUCache<>(1000);

    /**
     * Provides a circle pattern with given radius of the circle.
     *
     * @param radius The radius of the circle in terms of grid cells.
     *
     * @return The pattern representing given circle.
     */
    public static synchronized GridPattern getCirclePattern(int radius) {
        // Radius 1 is the 3 x 3 cells around the origin, not built as a circle.
        if (1 == radius) {
            return new GridPattern(new int[] {-1, -1, -1, 0, 0, 0, 1, 1, 1}, new int[] {-1, 0, 1, -1, 0, 1, -1, 0, 1});
        }
        GridPattern pattern = circlePatterns.get(radius);
        if (pattern == null) {
            pattern = createCirclePattern(radius);
            circlePatterns.put(radius, pattern);
        }
        return pattern;
    }

    public static GridPattern createCirclePattern(int radius) {
        // Sizes the buffer before counting, and copyOf below trims it to the cells actually
        // written. Radius 2 fills all 17 slots, as columns of 1, 5, 5, 5 and 1 cells.
        int arrayLength = radius*radius*4+1;
        int i = 0;
        int[] xArray = new int[arrayLength];
        int[] yArray = new int[arrayLength];
        for (int dx=-radius; dx<=radius; dx++) {
            // Half-height of the column at dx, rounded up. Radius 0 gives the single cell (0, 0),
            // and a negative radius gives an empty pattern.
            int dy = (int)Math.ceil(Math.sqrt(radius*radius-dx*dx));
            for (int dy2=-dy; dy2<=dy; dy2++) {
                xArray[i] = dx;
                yArray[i] = dy2;
                i++;
            }
        }
        return new GridPattern(Arrays.copyOf(xArray, i), Arrays.copyOf(yArray, i));
    }

    /**
     * Provides a rectangle pattern with given width and height of the rectangle.
     * The rectangle is defined as set of grid cells from
     * {@code <origin.x, origin.y>} to {@code <origin.x + width, origin.y + height>}.
     *
     * @param width The width of the rectangle in terms of grid cells.
     * @param height The height of the rectangle in terms of grid cells.
     *
     * @return The pattern representing given rectangle.
     */
    public static synchronized GridPattern getRectanglePattern(int width, int height) {
        Pair<Integer, Integer> key = Pair.of(width, height);
        GridPattern pattern = rectanglePatterns.get(key);
        if (pattern == null) {
            pattern = createRectanglePattern(width, height);
            rectanglePatterns.put(key, pattern);
        }
        return pattern;
    }

    public static GridPattern createRectanglePattern(int width, int height) {
        // Both bounds are inclusive, so width 2 and height 1 give 3 x 2 = 6 cells.
        int[] xOffsets = new int[(width + 1) * (height + 1)];
        int[] yOffsets = new int[xOffsets.length];
        int i = 0;
        for (int x = 0; x <= width; x++) {
            for (int y = 0; y <= height; y++) {
                xOffsets[i] = x;
                yOffsets[i] = y;
                i++;
            }
        }
        return new GridPattern(xOffsets, yOffsets);
    }
}
