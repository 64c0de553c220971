package com.miremex.libraries.road;

import com.miremex.engine.markup.AbstractRoadSidePart;

/**
 * The destination node of a bus stop on the side of a road.
 */
class BusStopNode extends RoadGraphNode {
    private static final long serialVersionUID = 1L;

    BusStopNode(Lane lane, double laneOffset, AbstractRoadSidePart sidePart) {
        super(lane, laneOffset, sidePart);
    }
}
