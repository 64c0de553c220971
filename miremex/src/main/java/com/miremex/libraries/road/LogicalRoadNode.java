package com.miremex.libraries.road;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the logical road graph: the start or the end of one direction of a road, with the
 * lane ends there.
 */
class LogicalRoadNode implements Serializable {
    final Lane lane;
    final boolean incoming;
    private final List<LaneNode> laneNodes;
    private static final long serialVersionUID = 1L;

    LogicalRoadNode(Lane lane, boolean incoming, List<LaneNode> laneNodes) {
        this.lane = lane;
        this.incoming = incoming;
        this.laneNodes = laneNodes;
    }

    List<LaneNode> getLaneNodes() {
        return laneNodes;
    }
}
