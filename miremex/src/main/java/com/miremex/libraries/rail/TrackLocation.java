package com.miremex.libraries.rail;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.routing.PathMovementDirection;

import java.io.Serializable;

/**
 * A place on a track: the track, the offset from its start in meters, and the direction a train
 * there moves in (null where it is not known, as at a route's target).
 */
class TrackLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final RailTrackImpl track;
	private final double offset;
	final PathMovementDirection direction;

	TrackLocation(RailTrackImpl track, double offset, LengthUnits units, PathMovementDirection direction) {
		this.track = track;
		this.offset = units.convertTo(offset, LengthUnits.METER);
		this.direction = direction;
	}

	RailTrackImpl getTrack() {
		return track;
	}

	PathMovementDirection getSide() {
		return direction;
	}

	double getOffset(LengthUnits units) {
		return LengthUnits.METER.convertTo(offset, units);
	}
}
