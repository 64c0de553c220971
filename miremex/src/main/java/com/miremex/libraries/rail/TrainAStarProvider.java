package com.miremex.libraries.rail;

import com.miremex.engine.Agent;

/**
 * The rail network for a route of one train: it uses only the tracks available to that train (not
 * blocked and not reserved for other trains).
 */
class TrainAStarProvider extends AStarProvider {

	private static final long serialVersionUID = 1L;

	private final Agent train;

	TrainAStarProvider(Agent train, RailTrackImpl startTrack) {
		super(startTrack);
		this.train = train;
	}

	@Override
	boolean isUsable(RailTrackImpl track) {
		return track.getTrack().isAvailableFor(train);
	}
}
