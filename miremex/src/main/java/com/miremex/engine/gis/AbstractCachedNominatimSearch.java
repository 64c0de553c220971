/*
 * Puts a persistent MapDB-backed cache in front of the forward geographic search, so every query
 * passed to search goes through searchCachedDescriptors. It builds a key from the three search
 * flags, a hash of the view box and the query text. On a hit it returns the cached descriptors;
 * otherwise it calls fetchSearchResults and stores any non-null result. The database, the B-tree
 * map and the cache wrapper are opened lazily on first use and kept in transient fields, so they
 * are not serialized with the object.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.MapDBKeyValueCache;
import com.miremex.engine.internal.gis.Cache;
import com.miremex.engine.presentation.ShapeGISMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mapdb.BTreeMap;
import org.mapdb.DB;
import org.mapdb.Fun;

/**
 * @param <E> super type for search results markup elements
 * @param <P> point type
 * @param <R> region type
 * @exclude
 */
@MireMexInternalAPI
public abstract class AbstractCachedNominatimSearch<E, P extends E, R extends E> extends AbstractNominatimSearch<E, P, R> {

  private transient BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> nominatimCache;
  private transient Cache<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> cache;
  private transient DB database;

  @MireMexCustomSerialization
  private transient ShapeGISMap map;
  private String label;

  public AbstractCachedNominatimSearch(ShapeGISMap map, String label) {
    this.map = map;
    this.label = label;
  }

  ShapeGISMap getMap() {
    return map;
  }

  @Override
  protected List<E> search(String query, boolean findPolygons, boolean useViewBox, double y1, double x1, double y2, double x2, boolean singleResult) {
    List<GISMarkupDescriptor> results = searchCachedDescriptors(query, findPolygons, useViewBox, y1, x1, y2, x2, singleResult);
    if (results == null) return null;
    ArrayList<E> result = new ArrayList<>();
    for (GISMarkupDescriptor r : results) {
      addDescriptor(result, r);
    }
    return result;
  }

  List<GISMarkupDescriptor> searchCachedDescriptors(
      String query,
      boolean findPolygons,
      boolean useViewBox,
      double y1,
      double x1,
      double y2,
      double x2,
      boolean singleResult
  ) {
    // Without a view box the hash is 0, so every unbounded search with the same flags and text
    // shares one entry. With a box, the south, west, north and east values feed Arrays.hashCode in
    // that order.
    int viewBoxHash = useViewBox? Arrays.hashCode(new double[]{y1, x1, y2, x2}) : 0;
    Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String> cacheEntry = Fun.t5(findPolygons, useViewBox, singleResult, viewBoxHash, query);
    List<GISMarkupDescriptor> cached = getCache().get(cacheEntry);
    if (cached == null) {
      cached = fetchSearchResults(query, findPolygons, useViewBox, y1, x1, y2, x2, singleResult);
      // A null fetch means the service gave no data and is not cached, so the next identical query
      // goes to the network again. An empty list, by contrast, is stored and served as a hit.
      if (cached == null) return null;

      getCache().put(cacheEntry, cached);
    }
    return cached;
  }

  private BTreeMap<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> openCache() {
    if (nominatimCache == null) {
      nominatimCache = MireMexMapDB.getNominatimSearchCache(openDatabase());
    }
    return nominatimCache;
  }

  private Cache<Fun.Tuple5<Boolean, Boolean, Boolean, Integer, String>, List<GISMarkupDescriptor>> getCache() {
    if (cache == null) {
      // Passes method references rather than opened objects, leaving the moment of opening the
      // database and map to the wrapper.
      cache = new MapDBKeyValueCache<>(
          this::openDatabase,
          this::openCache
      );
    }
    return cache;
  }

  private DB openDatabase() {
    if (database == null) {
      database = MireMexMapDB.getDatabase();
    }
    return database;
  }
}
