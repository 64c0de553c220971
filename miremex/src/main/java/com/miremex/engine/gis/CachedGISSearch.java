/*
 * Caches search results from a wrapped IGISSearch under a string key built from all query
 * parameters. get looks the key up first. On a miss it calls the wrapped search and stores its
 * list, storing an absent result as an empty list. Errors are returned without being stored, so
 * the next call asks again. A cached empty list is turned back into GISResult.empty().
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.Cache;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

@MireMexInternalAPI
public class CachedGISSearch extends ChainedGISSearch {
  private final Supplier<MireMexMapDB> dbSupplier;

  private final String searchCacheName;
  private final Consumer<StringBuilder> keySuffixAppender;

  /**
   * Null until searchCache() first fetches it from the DB.
   */
  private Cache<String, List<GISMarkupDescriptor>> searchCache;

  public CachedGISSearch(
      IGISSearch search,
      Supplier<MireMexMapDB> dbSupplier,
      String searchCacheName,
      Consumer<StringBuilder> keySuffixAppender) {
    super(search);
    this.dbSupplier = dbSupplier;
    this.searchCacheName = searchCacheName;
    this.keySuffixAppender = keySuffixAppender;
  }

  @Override
  public GISResult<List<GISMarkupDescriptor>> get(
      String query, boolean isRegion, boolean isByArea,
      double x1, double y1, double x2, double y2,
      boolean isStrict) {
    String key = buildCacheKey(query, isRegion, isStrict, isByArea, x1, y1, x2, y2);
    List<GISMarkupDescriptor> markup = searchCache().get(key);
    GISResult<List<GISMarkupDescriptor>> result;

    // A null lookup means a miss; an empty list means the wrapped search found nothing earlier.
    if(markup == null) {
      GISResult<List<GISMarkupDescriptor>> baseResult =  base.get(query, isRegion, isByArea,
          x1, y1, x2, y2, isStrict);
      if(!baseResult.isError()) {
        //No need to store errors
        searchCache().put(key, baseResult.isPresent() ? baseResult.get() : Collections.emptyList());
      }
      result = baseResult;
    } else if (markup.isEmpty()){ //Cache hit with no results
      result = GISResult.empty();
    } else {
      result = GISResult.of(markup);
    }

    return result;
  }

  private Cache<String, List<GISMarkupDescriptor>> searchCache() {
    if(searchCache == null) {
      searchCache = dbSupplier.get().getSearchCache(searchCacheName);
    }
    return searchCache;
  }

  /**
   * Flags come first, then the area only for area searches, then the query, then any suffix. A
   * non-strict region search not by area for cafe gives r|-|-|cafe; a strict point search by area
   * 1,2,3,4 gives -|f|v|1.0|2.0|3.0|4.0|cafe.
   */
  private String buildCacheKey(String query,
      boolean isRegion, boolean isStrict,
      boolean isByArea, double x1, double y1, double x2, double y2) {
    StringBuilder keyBuilder = new StringBuilder();

    keyBuilder.append(isRegion ? 'r' : '-').append('|');
    keyBuilder.append(isStrict ? 'f' : '-').append('|');
    // Coordinates are left out of non-area keys, so searches not by area that pass different
    // coordinates share one entry.
    if(!isByArea) { keyBuilder.append('-').append('|'); }
    else {
      keyBuilder.append('v').append('|');
      keyBuilder.append(x1).append('|').append(y1).append('|')
                .append(x2).append('|').append(y2).append('|');
    }
    keyBuilder.append(query);

    // The suffix lets callers add context to the key that the parameters do not cover.
    if(keySuffixAppender != null) {
      keySuffixAppender.accept(keyBuilder);
    }

    return keyBuilder.toString();
  }
}
