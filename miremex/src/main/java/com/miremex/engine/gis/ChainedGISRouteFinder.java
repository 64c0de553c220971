/*
 * Base for route finders that wrap another finder, keeping it in base and rejecting null with
 * NullPointerException.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Objects;
import java.util.function.BiConsumer;

@MireMexInternalAPI
public abstract class ChainedGISRouteFinder implements IGISRouteFinder {
  protected final IGISRouteFinder base;

  protected ChainedGISRouteFinder(IGISRouteFinder base) {
    this.base = Objects.requireNonNull(base);
  }

  /**
   * Forwards the callback to the wrapped finder, so it travels down any chain of wrappers.
   */
  @Override
  public void registerDistanceCache(BiConsumer<double[], GISResultDouble> consumer) {
    base.registerDistanceCache(consumer);
  }
}
