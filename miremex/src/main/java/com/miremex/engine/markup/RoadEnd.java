package com.miremex.engine.markup;

/**
 * @deprecated use {@link PathEnd}.
 */
@Deprecated
public class RoadEnd extends PathEnd<Road> {
  /**
   * Adds nothing to PathEnd beyond fixing the element type to Road.
   */
  public RoadEnd(Road road, PathEndType type) {
    super(road, type);
  }
}
