/*
 * Markup descriptor carrying a region's coordinate array.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Arrays;

@MireMexInternalAPI
public class GISRegionDescriptor extends GISMarkupDescriptor {
  private static final long serialVersionUID = -6767098464682694259L;
  private final double[] coords;

  public GISRegionDescriptor(
      Long id, String name, String description, String category, String type,
      double[] coords) {
    super(id, name, description, category, type);
    // Stored as given, so later changes to the caller's array show here.
    this.coords = coords;
  }

  public double[] getCoords() {
    // Returns a fresh copy on each call, so callers cannot alter the stored coordinates; a null
    // array throws NullPointerException here.
    return Arrays.copyOf(coords, coords.length);
  }
}
