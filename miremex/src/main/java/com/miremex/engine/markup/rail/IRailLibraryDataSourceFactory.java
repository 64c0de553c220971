/*
 * Loads the rail library's data-source factory by reflection once, at interface initialization,
 * and builds switch or track data sources through it. create dispatches on the runtime type of the
 * given object and fails when the library is missing, unless the caller allows that and accepts
 * null.
 */
package com.miremex.engine.markup.rail;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;

/**
 * warning: the implementation of this interface is instantiated using reflection
 */
public interface IRailLibraryDataSourceFactory {

  String LIBRARY_FACTORY_CLASS = ExceptionFactory.railPackage + ".RailLibraryDataSourceFactory";
  /**
   * Null if the class is missing or cannot be instantiated.
   */
  IRailLibraryDataSourceFactory INSTANCE = createInstance();

  static IRailLibraryDataSourceFactory createInstance() {
    try {
      return (IRailLibraryDataSourceFactory) Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      return null;
    }
  }

  SwitchDataSource createSwitchDataSource(RailwaySwitch railwaySwitch);

  TrackDataSource createTrackDataSource(RailwayTrack railwayTrack);

  static <T> T create(Object object) {
    return create(object, false);
  }

  static <T> T create(Object object, boolean canRailLibNotLoaded) {
    if(INSTANCE == null) {
      if (canRailLibNotLoaded) {
        return null;
      }
      // This throws, so the dispatch below never runs with a null INSTANCE.
      throwRailLibNotLoadedError();
    }

    Object result = null;
    // A RailwaySwitch yields a switch data source and a RailwayTrack a track data source; any
    // other object, null included, ends in the unsupported type error.
    if (object instanceof RailwaySwitch) {
      result = INSTANCE.createSwitchDataSource((RailwaySwitch)object);
    } else if (object instanceof RailwayTrack) {
      result = INSTANCE.createTrackDataSource((RailwayTrack)object);
    }
    if(result == null) {
      throw new RuntimeException("Internal error: Unsupported library data source type");
    }
    // Unchecked cast: a caller expecting the wrong data-source type gets ClassCastException at its
    // own assignment.
    return (T)result;
  }

  @MireMexInternalAPI
  static void throwRailLibNotLoadedError() {
    throw new RuntimeException(ErrorMessages.railLibraryNotLoaded);
  }

}
