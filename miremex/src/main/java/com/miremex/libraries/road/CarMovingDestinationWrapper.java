/*
 * Carries a road destination together with the roads a route must include and must avoid,
 * replacing null arrays with empty ones so readers can iterate them without checks.
 */
package com.miremex.libraries.road;

import com.miremex.engine.markup.Road;

public class CarMovingDestinationWrapper implements RoadDestination {
    final RoadDestination destination;
    final Road[] includeRoads;
    final Road[] avoidRoads;
    private static final long serialVersionUID = 1L;

    public CarMovingDestinationWrapper(RoadDestination destination, Road[] includeRoads, Road[] avoidRoads) {
        this.destination = destination;
        this.includeRoads = includeRoads == null ? new Road[0] : includeRoads;
        this.avoidRoads = avoidRoads == null ? new Road[0] : avoidRoads;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
