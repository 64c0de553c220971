package com.miremex.libraries.road;

import java.io.Serializable;
import java.util.List;

/**
 * An arc of the logical road graph: the drive along one direction of a road, with one variant a
 * lane, or the step from a road's end onto the road joined there, which has none.
 */
class NetworkArc implements Serializable {
    private final List<ArcId> variants;
    /** Length in pixels. */
    final double length;
    private static final long serialVersionUID = 1L;

    NetworkArc(List<ArcId> variants, double length) {
        this.variants = variants;
        this.length = length;
    }

    List<ArcId> getVariants() {
        return variants;
    }
}
