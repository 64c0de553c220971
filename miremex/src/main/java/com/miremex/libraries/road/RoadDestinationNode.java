package com.miremex.libraries.road;

import com.miremex.engine.markup.AbstractRoadSidePart;

/**
 * The destination node of the end of the lanes of one direction of a road.
 */
class RoadDestinationNode extends RoadGraphNode {
    private static final long serialVersionUID = 1L;

    RoadDestinationNode(Lane lane, double laneOffset, AbstractRoadSidePart sidePart) {
        super(lane, laneOffset, sidePart);
    }
}
