package com.miremex.libraries.rail;

import java.io.Serializable;

/**
 * A planned route: its tracks in the order of travel, the switches between them (one fewer), and
 * where it starts and ends.
 */
class RouteInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final RailTrackImpl[] tracks;
	private final RailSwitchImpl[] switches;
	private final TrackLocation from;
	private final TrackLocation to;

	RouteInfo(RailTrackImpl[] tracks, RailSwitchImpl[] switches, TrackLocation from, TrackLocation to) {
		this.tracks = tracks;
		this.switches = switches;
		this.from = from;
		this.to = to;
	}

	RailTrackImpl[] getTracks() {
		return tracks;
	}

	RailSwitchImpl[] getSwitches() {
		return switches;
	}

	TrackLocation getFrom() {
		return from;
	}
}
