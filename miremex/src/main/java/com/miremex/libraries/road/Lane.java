/*
 * Names one direction of a road as a value: Lanes built separately for the same road and direction
 * are equal and hash alike, so fresh ones find map entries.
 */
package com.miremex.libraries.road;

import com.miremex.engine.markup.AbstractRoadMarkup;
import com.miremex.engine.markup.Road;
import java.io.Serializable;

/**
 * One direction of a road: the road and whether its forward lanes are meant.
 */
class Lane implements Serializable {
    final Road road;
    final boolean forward;
    private static final long serialVersionUID = 1L;

    Lane(Road road, boolean forward) {
        this.road = road;
        this.forward = forward;
    }

    AbstractRoadMarkup getMarkup() {
        return road;
    }

    int getLaneCount() {
        return forward ? road.getForwardLanesCount() : road.getBackwardLanesCount();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Lane && ((Lane) o).road == road && ((Lane) o).forward == forward;
    }

    @Override
    public int hashCode() {
        // Doubling the road's hash and adding 1 when forward keeps the two directions apart: hash
        // 7 gives 15 forward and 14 backward.
        return road.hashCode() * 2 + (forward ? 1 : 0);
    }
}
