/*
 * Markup descriptor grouping several region descriptors; the list it is given is kept and returned
 * as the same reference, so changes through either side show in both.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public class GISMultiRegionDescriptor extends GISMarkupDescriptor {
  /**
   * Fixes the serialized version id; changing it stops older serialized instances from being read.
   */
  private static final long serialVersionUID = -8348684271588643607L;
  private final List<GISRegionDescriptor> regionHolders;

  public GISMultiRegionDescriptor(
      Long id, String name, String description, String category, String type,
      List<GISRegionDescriptor> regions) {
    super(id, name, description, category, type);
    this.regionHolders = regions;
  }

  public List<GISRegionDescriptor> getRegionDescriptors() {
    return regionHolders;
  }
}
