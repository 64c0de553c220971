/*
 * Marks one end of one lane: the road connection point with its lane direction, index and offset,
 * given as a RouteDestination's lane and offset.
 */
package com.miremex.libraries.road;

import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadConnectionPoint;

/**
 * One end of one lane of a road: the road's connection point there.
 */
class LaneNode implements RouteDestination {
    private final RoadConnectionPoint connectionPoint;
    private final Lane lane;
    private final int laneIndex;
    /**
     * Distance from the lane's start; the descriptor builds incoming ends with 0 and outgoing ends
     * with the lane's length in pixels.
     */
    private final double laneOffset;
    private static final long serialVersionUID = 1L;

    LaneNode(RoadConnectionPoint connectionPoint, Lane lane, int laneIndex, double laneOffset) {
        this.connectionPoint = connectionPoint;
        this.lane = lane;
        this.laneIndex = laneIndex;
        this.laneOffset = laneOffset;
    }

    RoadConnectionPoint getConnectionPoint() {
        return connectionPoint;
    }

    int getLaneIndex() {
        return laneIndex;
    }

    Road getRoad() {
        return lane.road;
    }

    @Override
    public Lane getLane() {
        return lane;
    }

    @Override
    public double getLaneOffset() {
        return laneOffset;
    }

    @Override
    public String toString() {
        // A road named A, backward lane 0, at an outgoing point, prints as "A backward 0 out".
        return lane.road.getName() + (lane.forward ? " forward " : " backward ") + laneIndex + (connectionPoint.isIncoming() ? " in" : " out");
    }
}
