package com.miremex.libraries.rail;

/**
 * The rail network for a route that goes round blocked tracks.
 */
class AStarProviderWithBlocks extends AStarProvider {

	private static final long serialVersionUID = 1L;

	AStarProviderWithBlocks(RailTrackImpl startTrack) {
		super(startTrack);
	}

	@Override
	boolean isUsable(RailTrackImpl track) {
		return !track.getTrack().isBlocked();
	}
}
