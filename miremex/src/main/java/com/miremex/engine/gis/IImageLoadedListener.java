package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations must be serializable too.
 */
@MireMexInternalAPI
public interface IImageLoadedListener extends Serializable {
  /**
   * Event occurs when image loaded fires.
   */
  void imageLoaded();
}
