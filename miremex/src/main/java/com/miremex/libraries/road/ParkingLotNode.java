package com.miremex.libraries.road;

import com.miremex.engine.markup.AbstractRoadSidePart;

/**
 * The destination node of a parking lot on the side of a road.
 */
class ParkingLotNode extends RoadGraphNode {
    private static final long serialVersionUID = 1L;

    ParkingLotNode(Lane lane, double laneOffset, AbstractRoadSidePart sidePart) {
        super(lane, laneOffset, sidePart);
    }
}
