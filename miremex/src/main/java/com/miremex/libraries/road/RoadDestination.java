package com.miremex.libraries.road;

import java.io.Serializable;

/**
 * Where a car's route ends: a lane end node of a road, a parking space, a stop line or a bus stop,
 * possibly wrapped with the roads the route must include and avoid.
 */
public interface RoadDestination extends Serializable {
}
