package com.miremex.libraries.road;

import java.io.Serializable;
import java.util.List;

/**
 * A found way through the logical road graph to a car's destination: the nodes and arcs passed,
 * the lane where the car stops, and the stop line, parking lot or bus stop there, if any.
 */
class RouteRequest implements Serializable {
    final Path path;
    final Lane destinationLane;
    final StopLineNode primarySideTarget;
    final RoadGraphNode secondarySideTarget;
    private static final long serialVersionUID = 1L;

    RouteRequest(Path path, Lane destinationLane, StopLineNode primarySideTarget, RoadGraphNode secondarySideTarget) {
        this.path = path;
        this.destinationLane = destinationLane;
        this.primarySideTarget = primarySideTarget;
        this.secondarySideTarget = secondarySideTarget;
    }

    static class Path implements Serializable {
        private final List<Graph<LogicalRoadNode, NetworkArc>.Node> nodes;
        private final List<Graph<LogicalRoadNode, NetworkArc>.Arc> arcs;
        private static final long serialVersionUID = 1L;

        Path(List<Graph<LogicalRoadNode, NetworkArc>.Node> nodes, List<Graph<LogicalRoadNode, NetworkArc>.Arc> arcs) {
            this.nodes = nodes;
            this.arcs = arcs;
        }

        List<Graph<LogicalRoadNode, NetworkArc>.Node> getNodes() {
            return nodes;
        }

        List<Graph<LogicalRoadNode, NetworkArc>.Arc> getArcs() {
            return arcs;
        }
    }
}
