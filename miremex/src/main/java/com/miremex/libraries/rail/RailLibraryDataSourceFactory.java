package com.miremex.libraries.rail;

import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.markup.rail.IRailLibraryDataSourceFactory;
import com.miremex.engine.markup.rail.SwitchDataSource;
import com.miremex.engine.markup.rail.TrackDataSource;

/**
 * Gives each railway track and switch of the space markup its runtime state in the Rail Library.
 * The engine finds this class by its name and makes it by reflection.
 */
public class RailLibraryDataSourceFactory implements IRailLibraryDataSourceFactory {

	@Override
	public SwitchDataSource createSwitchDataSource(RailwaySwitch railwaySwitch) {
		return new RailSwitchImpl(railwaySwitch);
	}

	@Override
	public TrackDataSource createTrackDataSource(RailwayTrack railwayTrack) {
		return new RailTrackImpl(railwayTrack);
	}
}
