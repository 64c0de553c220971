/*
 * Searches GIS markup by text query inside a north, west, south, east bounding box. Results come
 * back either mixed or limited to points, regions or multi-regions in the caller's types; only
 * search takes the exact-tag and case-insensitive switches.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public interface IGISMarkupSearch<T, P extends T, R extends T, MR> {
    List<T> search(String query, boolean exactTag, boolean caseInsensitiveMode, double north,
             double west, double south, double east, boolean useRegionBoundsWhenSearch);
    List<P> searchPoints(String query, double north, double west, double south, double east, boolean useRegionBoundsWhenSearch);
    List<R> searchRegions(String query, double north, double west, double south, double east, boolean useRegionBoundsWhenSearch);
    List<MR> searchMultiRegions(String query, double north, double west, double south, double east, boolean useRegionBoundsWhenSearch);
}
