package com.miremex.libraries.modules.core;

import java.io.Serializable;

/**
 * Represents a pattern of grid cells relative to some origin in which the pattern is applied.
 *
 */
public class GridPattern implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Parallel arrays: entry i is the offset pair (xOffsets[i], yOffsets[i]). The size is taken
     * from xOffsets alone.
     */
    private final int[] xOffsets;
    private final int[] yOffsets;

    public GridPattern(int[] xOffsets, int[] yOffsets) {
        this.xOffsets = xOffsets;
        this.yOffsets = yOffsets;
    }

    public int size() {
        return xOffsets.length;
    }

    public int getXOffset(int i) {
        return xOffsets[i];
    }

    public int getYOffset(int i) {
        return yOffsets[i];
    }
};
