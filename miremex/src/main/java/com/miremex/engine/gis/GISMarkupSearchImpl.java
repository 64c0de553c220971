/*
 * Turns raw descriptor searches into typed markup lists through a converter. Each public search
 * method runs searchInAreaOrOtherwiseGlobally, which queries the IGISSearch within the given area
 * and repeats the query without an area when that result is empty. search then maps each
 * descriptor to elements through addDescriptor. Results that are not present, errors included, end
 * up as empty lists.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@MireMexInternalAPI
public class GISMarkupSearchImpl<E, P extends E, R extends E, MR> implements IGISMarkupSearch<E, P, R, MR> {

  protected static final String CACHE_ID_MIREMEX_SEARCH = "MireMexSearch";

  private final IGISSearch search;
  private final IGISMarkupDescriptorConverter<E, P, R, MR> converter;

  public GISMarkupSearchImpl(
      IGISSearch search,
      IGISMarkupDescriptorConverter<E, P, R, MR> converter) {
    this.search = Objects.requireNonNull(search);
    this.converter = Objects.requireNonNull(converter);
  }

  @Override
  public List<P> searchPoints(
      String query,
      double x1, double y1, double x2, double y2,
      boolean isStrict) {
    // The area search already falls back globally when its result is empty; the second call below
    // covers descriptors that converted to no elements.
    List<E> points = search(query, false, true, x1, y1, x2, y2, isStrict);
    if(points == null) {
      return Collections.emptyList();
    } else if(!points.isEmpty()) {
      // The raw cast reinterprets the list as List<P> without checking element types.
      return (List) points;
    } else {
      return (List)search(query, false, false, x1, y1, x2, y2, isStrict);
    }
  }

  @Override
  public List<R> searchRegions(
      String query,
      double x1, double y1, double x2, double y2,
      boolean isStrict) {
    List<E> regions = search(query, true, true, x1, y1, x2, y2, isStrict);
    if(regions == null) {
      return Collections.emptyList();
    } else if(regions.isEmpty()){
      // Zero coordinates are passed because a search not by area does not use them.
      regions = search(query, true, false, 0, 0, 0, 0, isStrict);
    }
    return (List)regions;
  }

  @Override
  public List<MR> searchMultiRegions(
      String query,
      double x1, double y1, double x2, double y2,
      boolean isStrict) {
      GISResult<List<GISMarkupDescriptor>> descriptors =
          searchInAreaOrOtherwiseGlobally(query, true, true, x1,y1,x2,y2, isStrict);

      // Descriptors for which the converter returns null are dropped.
      return descriptors.isPresent() ? descriptors.get().stream()
          .map(converter::getMultiRegion).filter(Objects::nonNull)
          .collect(Collectors.toList()) :
          Collections.emptyList();
  }

  @Override
  public List<E> search(String query, boolean isRegion, boolean isByArea,
      double x1, double y1, double x2, double y2, boolean isStrict) {
    GISResult<List<GISMarkupDescriptor>> descriptors =
        searchInAreaOrOtherwiseGlobally(query, isRegion, isByArea, x1,y1,x2,y2, isStrict);

    if(!descriptors.isPresent()){
      return Collections.emptyList();
    }

    List<E> result = new ArrayList<>();
    for(GISMarkupDescriptor d : descriptors.get()) {
      addDescriptor(result, d);
    }

    return result;
  }

  protected GISResult<List<GISMarkupDescriptor>> searchInAreaOrOtherwiseGlobally(
      String query, boolean isRegion, boolean isByArea,
      double x1, double y1, double x2, double y2, boolean isStrict) {
    GISResult<List<GISMarkupDescriptor>> descriptors =
      search.get(query, isRegion, isByArea, x1, y1, x2, y2, isStrict);

    // Only an empty result triggers the retry; errors are returned as they are.
    if(descriptors.isEmpty() && isByArea) {
      //Retrying globally
      descriptors = search.get(query, isRegion, false, 0,0,0,0, isStrict);
    }
    return descriptors;
  }

  /**
   * Points and regions each add one element, multi-regions let the converter add any number, and
   * other descriptor types add nothing.
   */
  private void addDescriptor(List<E> list, GISMarkupDescriptor d) {
    if(d instanceof GISPointDescriptor) {
      list.add(converter.getPoint((GISPointDescriptor) d));
    } else if(d instanceof GISRegionDescriptor) {
      list.add(converter.getRegion((GISRegionDescriptor) d));
    } else if(d instanceof GISMultiRegionDescriptor) {
      converter.addMultiRegion(list, (GISMultiRegionDescriptor) d);
    }
  }
}
