package com.miremex.libraries.road;

import com.miremex.engine.markup.AbstractRoadSidePart;

/**
 * A place on a road that a car can be sent to: a lane end, or a stop line, parking lot or bus
 * stop on one side of the road.
 */
class RoadGraphNode implements RouteDestination {
    private final Lane lane;
    private final double laneOffset;
    private final AbstractRoadSidePart sidePart;
    private static final long serialVersionUID = 1L;

    RoadGraphNode(Lane lane, double laneOffset, AbstractRoadSidePart sidePart) {
        this.lane = lane;
        this.laneOffset = laneOffset;
        this.sidePart = sidePart;
    }

    @Override
    public Lane getLane() {
        return lane;
    }

    @Override
    public double getLaneOffset() {
        return laneOffset;
    }

    AbstractRoadSidePart getSidePart() {
        return sidePart;
    }
}
