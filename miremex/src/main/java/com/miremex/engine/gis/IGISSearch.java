/*
 * Single text search over a bounding box that returns markup descriptors wrapped in a GISResult,
 * which can also carry an error or empty outcome.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public interface IGISSearch {
    GISResult<List<GISMarkupDescriptor>> get(String query, boolean exactTag, boolean caseInsensitiveMode, double north,
                                             double west, double south, double east, boolean useRegionBoundsWhenSearch);
}
