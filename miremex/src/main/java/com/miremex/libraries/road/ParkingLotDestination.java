/*
 * Pairs a parking lot node with how its space is chosen; lane and offset come from the node, so
 * routing treats it as the node.
 */
package com.miremex.libraries.road;

import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarParkingLotDestination;

/**
 * A parking lot as a car's destination, with the way its space is chosen.
 */
class ParkingLotDestination implements RouteDestination {
    final ParkingLotNode node;
    final CarParkingLotDestination spaceChoice;
    /**
     * Used only when the choice is SPECIFIED; other choices pick the space from the free ones.
     */
    final int spaceIndex;
    private static final long serialVersionUID = 1L;

    ParkingLotDestination(ParkingLotNode node, CarParkingLotDestination spaceChoice, int spaceIndex) {
        this.node = node;
        this.spaceChoice = spaceChoice;
        this.spaceIndex = spaceIndex;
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
