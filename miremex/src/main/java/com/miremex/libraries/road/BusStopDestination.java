/*
 * Wraps a bus stop node as a route destination, passing on the node's lane and the node's offset
 * on that lane.
 */
package com.miremex.libraries.road;

/**
 * A bus stop as a car's destination.
 */
class BusStopDestination implements RouteDestination {
    final BusStopNode node;
    private static final long serialVersionUID = 1L;

    BusStopDestination(BusStopNode node) {
        this.node = node;
    }

    @Override
    public Lane getLane() {
        return node.getLane();
    }

    @Override
    public double getLaneOffset() {
        return node.getLaneOffset();
    }
}
