package com.miremex.libraries.rail;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.routing.PathMovementDirection;

/**
 * The start or the target of a route to plan: a {@link TrackLocation}.
 */
class RouteEndpoint extends TrackLocation {

	private static final long serialVersionUID = 1L;

	RouteEndpoint(RailTrackImpl track, double offset, LengthUnits units, PathMovementDirection direction) {
		super(track, offset, units, direction);
	}
}
