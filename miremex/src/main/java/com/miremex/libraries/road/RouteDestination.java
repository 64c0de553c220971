package com.miremex.libraries.road;

/**
 * A place in the road network where a car can be put or sent: a lane end, a stop line, a parking
 * lot or a bus stop. It names the road, the side of the road and the offset on it.
 */
interface RouteDestination extends RoadDestination {
    /** The lane that the place stands on. */
    Lane getLane();

    /** Distance from the lane's start to the place, in pixels of the road network. */
    double getLaneOffset();
}
