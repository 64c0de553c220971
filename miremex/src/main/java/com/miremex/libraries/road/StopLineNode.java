package com.miremex.libraries.road;

import com.miremex.engine.markup.AbstractRoadSidePart;

/**
 * The destination node of a stop line on a road.
 */
class StopLineNode extends RoadGraphNode {
    private static final long serialVersionUID = 1L;

    StopLineNode(Lane lane, double laneOffset, AbstractRoadSidePart stopLine) {
        super(lane, laneOffset, stopLine);
    }

    AbstractRoadSidePart getRoadSidePart() {
        return getSidePart();
    }
}
