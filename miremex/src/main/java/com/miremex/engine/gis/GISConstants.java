/*
 * Holds shared network timeout values in a class that cannot be instantiated.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.concurrent.TimeUnit;

@MireMexInternalAPI
public final class GISConstants {
  private GISConstants(){
    super();/*never called*/
  }

  /**
   * Tile, search and route timeouts all take this one value, so changing it changes all four.
   */
  private static final int defaultTimeout = 15_000;

  public static final int TILE_CONNECT_TIMEOUT = defaultTimeout;
  public static final int TILE_READ_TIMEOUT = defaultTimeout;

  public static final int GEO_SEARCH_CONNECT_TIMEOUT = defaultTimeout;

  public static final int ROUTE_CONNECT_TIMEOUT = defaultTimeout;

  /**
   * One minute expressed in milliseconds, 60,000.
   */
  public static final long DEFAULT_NETWORK_RECOVERY_TIMEOUT = TimeUnit.MINUTES.toMillis(1);
}
