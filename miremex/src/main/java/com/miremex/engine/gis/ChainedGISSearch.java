/*
 * Base for searches that wrap another IGISSearch held in base; a null base throws
 * NullPointerException.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Objects;

@MireMexInternalAPI
public abstract class ChainedGISSearch implements IGISSearch {
  protected final IGISSearch base;

  protected ChainedGISSearch(IGISSearch base) {
    this.base = Objects.requireNonNull(base);
  }
}
