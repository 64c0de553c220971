/*
 * Turns a text query into point or region results from a remote geographic search service, then
 * maps them to caller types through the abstract getPoint, getRegion and addMultiRegion. The core
 * search first tries to parse the text as GIS coordinates. On success it does a reverse lookup
 * with a zoom derived from the view box; otherwise it does a forward search, optionally limited to
 * the box and optionally asking for GeoJSON outlines. Both paths build an argument string, encode
 * it into the request address, load JSON and convert entries in parseResult. The public overloads
 * turn a null result, which signals no data, into an empty list.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.JsonRequestLoader;
import com.miremex.engine.internal.remote.UrlParamsEncoder;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@MireMexInternalAPI
public abstract class AbstractNominatimSearch<E, P extends E, R extends E>
    implements IGeographicSearch<E, P, R> {

  /**
   * Shared key, read both for an entry's own type and for the GeoJSON geometry type.
   */
  protected static final String ENTRY_TYPE = "type";
  private static final String POLYGON_TYPE = "Polygon";

  private static final String MULTI_POLYGON_TYPE = "MultiPolygon";

  private final JsonRequestLoader<JSONArray> searchLoader = new JsonRequestLoader<>();
  private final JsonRequestLoader<JSONObject> reverseLoader = new JsonRequestLoader<>();
  private static final String ERROR_KEY = "error";
  private static final String GEOJSON_KEY = "geojson";
  private static final String COORDINATES_KEY = "coordinates";
  private static final String OSM_ID_KEY = "osm_id";
  private static final String DISPLAY_NAME_KEY = "display_name";
  private static final String LON_KEY = "lon";
  private static final String LAT_KEY = "lat";
  private static final String CLASS_KEY = "class";
  private static final String POLYGON_GEOJSON_PARAM = "&polygon_geojson=1";
  private static final String SEARCH_URL_FORMAT = "https://geo.search-service.example/search.php?hash=%s";
  private static final String REVERSE_URL_FORMAT = "https://geo.search-service.example/reverse.php?hash=%s";
  private static final String SEARCH_QUERY_FORMAT = "q=%s&format=jsonv2&limit=50&product=PRODUCT_ID";
  private static final String REVERSE_QUERY_FORMAT = "format=jsonv2&lat=%f&lon=%f&zoom=%d&addressdetails=1&product=PRODUCT_ID";
  private static final String VIEWBOX_PARAM_FORMAT = "&viewbox=%s,%s,%s,%s&bounded=1";
  private static final Long NULL_OSM_ID = null;
  private static final String UNKNOWN_POINT_NAME = "<unknown point>";
  private static final String NODE_CLASS = "node";
  private static final String NODE_TYPE = "node";

  /**
   * Bounds used by computeZoom, which clamps the box to the latitude and longitude limits before
   * measuring it.
   */
  private static final int MIN_ZOOM = 1;
  private static final int MAX_ZOOM = 18;
  private static final double MIN_LATITUDE = -90;
  private static final double MAX_LATITUDE = 90;
  private static final double MIN_LONGITUDE = -180;
  private static final double MA_LONGITUDE = 180;
  private static final double LATITUDE_SPAN = 180;
  private static final double FULL_TURN_DEGREES = 360;

  @Override
  public List<E> search(final String text, final boolean findPolygons,
      double y1, double x1, double y2, double x2) {
    List<E> result = this.search(text, findPolygons, true, y1, x1, y2, x2, false);
    if (result == null) return Collections.emptyList();
    return result;
  }

  @Override
  public List<E> search(final String text, final boolean findPolygons) {
    // Zeros fill the unused box. If the text parses as coordinates, the reverse lookup still
    // derives its zoom from these zeros, which gives the maximum of 18.
    List<E> result = this.search(text, findPolygons, false, 0, 0, 0, 0, false);
    if (result == null) return Collections.EMPTY_LIST;
    return result;
  }

  protected List<E> search(
      String query,
      boolean findPolygons,
      boolean useViewBox,
      double y1,
      double x1,
      double y2,
      double x2,
      boolean singleResult) {
    Optional<GISCoordinates> gisCoordinates;
    // Both a ParseException and an empty parse send the text to the forward search.
    try {
      gisCoordinates = GISCoordinates.parse(query);
    } catch (ParseException ignore) {
      gisCoordinates = Optional.empty();
    }
    List<GISMarkupDescriptor> results;
    if (gisCoordinates.isPresent()) {
      // Reverse lookup always asks for points, whatever findPolygons says, and never returns null.
      results = reverseSearchResults(gisCoordinates.get(), false, useViewBox, y1, x1, y2, x2, singleResult);
    } else {
      results = fetchSearchResults(query, findPolygons, useViewBox, y1, x1, y2, x2, singleResult);
    }
    if (results == null) return null;

    ArrayList<E> result = new ArrayList<>();
    for (GISMarkupDescriptor r : results) {
      addDescriptor(result, r);
    }
    return result;
  }

  /**
   * Descriptors of any type other than these three are dropped.
   */
  void addDescriptor(List<E> resultList, GISMarkupDescriptor r) {
    if (r instanceof GISPointDescriptor) {
      P p = getPoint((GISPointDescriptor) r);
      resultList.add(p);
    } else if (r instanceof GISRegionDescriptor) {
      R reg = getRegion((GISRegionDescriptor) r);
      resultList.add(reg);
    } else if (r instanceof GISMultiRegionDescriptor) {
      addMultiRegion(resultList, (GISMultiRegionDescriptor) r);
    }
  }

  List<GISMarkupDescriptor> fetchSearchResults(
      String query,
      boolean findPolygons,
      boolean useViewBox,
      double y1,
      double x1,
      double y2,
      double x2,
      boolean singleResult) {
    // Returns null only when the loader gives no data. Any exception, including a malformed entry,
    // ends parsing and returns the descriptors gathered so far.
    List<GISMarkupDescriptor> result = new ArrayList<>();
    try {
      String encoded;
      encoded = URLEncoder.encode(query, "UTF-8");

      try (
          NetworkConnectionHandler handler = NetworkActivityMonitorService
              .createNetworkConnectionStatusMonitor()
      ) {
        StringBuilder arguments = new StringBuilder(String.format(
            SEARCH_QUERY_FORMAT,
            encoded.replace(' ', '+')
        ));
        if (findPolygons) {
          arguments.append(POLYGON_GEOJSON_PARAM);
        }
        if (useViewBox) {
          // The box is sent as west, north, east, south (x1, y2, x2, y1), and bounded=1 limits
          // results to it.
          arguments.append(String.format(VIEWBOX_PARAM_FORMAT,
              String.valueOf(x1),
              String.valueOf(y2),
              String.valueOf(x2),
              String.valueOf(y1)
          ));
        }
        // The URL carries only the encoded argument string.
        String actualUrl = String.format(SEARCH_URL_FORMAT, UrlParamsEncoder.encode(arguments.toString()));
        Optional<JSONArray> data = searchLoader.load(actualUrl, GISConstants.GEO_SEARCH_CONNECT_TIMEOUT);
        if (data == null || !data.isPresent()) {
          return null;
        }
        JSONArray array = data.get();
        // In single-result mode the loop stops after the first entry that yields a descriptor.
        // Entries that parseResult skips, such as polygon searches without GeoJSON, do not count.
        for (int i = 0; i < array.size(); ++i) {
          JSONObject entry = (JSONObject) array.get(i);

          parseResult(result, entry, toDouble(entry.get(LAT_KEY)), toDouble(entry.get(LON_KEY)), findPolygons);
          if (singleResult && result.size() > 0) {
            break;
          }
        }
      }
    } catch (Exception e) {
      return result;
    }
    return result;
  }

  List<GISMarkupDescriptor> reverseSearchResults(
      GISCoordinates gisCoordinates,
      boolean findPolygons,
      boolean useViewBox,
      double y1,
      double x1,
      double y2,
      double x2,
      boolean singleResult) {
    // Never returns null: a missing or error response yields one placeholder point at the queried
    // coordinates, while an exception leaves the list empty.
    List<GISMarkupDescriptor> result = new ArrayList<>();
    final double latitude = gisCoordinates.getLatitude();
    final double longitude = gisCoordinates.getLongitude();
    int zoom = computeZoom(y1, x1, y2, x2);
    try (
        NetworkConnectionHandler handler = NetworkActivityMonitorService
            .createNetworkConnectionStatusMonitor()
    ) {
      // Locale.ROOT keeps a dot as the decimal separator in the %f values, whatever the default
      // locale is.
      StringBuilder arguments = new StringBuilder(String.format(
          Locale.ROOT,
          REVERSE_QUERY_FORMAT,
          latitude,
          longitude,
          zoom
      ));
      String actualUrl = String.format(REVERSE_URL_FORMAT, UrlParamsEncoder.encode(arguments.toString()));
      Optional<JSONObject> object = reverseLoader.load(actualUrl, GISConstants.GEO_SEARCH_CONNECT_TIMEOUT);
      if (object != null && object.isPresent() && object.get().get(ERROR_KEY) == null) {
        parseResult(result, object.get(), latitude, longitude, findPolygons);
      } else {
        result.add(new GISPointDescriptor(
            NULL_OSM_ID,
            UNKNOWN_POINT_NAME,
            "",
            NODE_CLASS,
            NODE_TYPE,
            latitude,
            longitude
        ));
      }
    } catch (Exception ignore) {
    }
    return result;
  }

  /**
   * Maps box size to zoom: zLat is the geometric mean of the unused fractions of the latitude and
   * longitude spans, scaled to 0..18 and floored at 1. A zero-size box such as 0,0,0,0 gives
   * sqrt(1*1) = 1 and zoom 18. The whole world, -90,-180 to 90,180, gives 0, which is raised to 1.
   * Half of each span gives sqrt(0.5*0.5) = 0.5 and zoom 9.
   */
  private static int computeZoom(double y1, double x1, double y2, double x2) {
    double s = Math.max(y1, MIN_LATITUDE);
    double n = Math.min(y2, MAX_LATITUDE);
    double w = Math.max(x1, MIN_LONGITUDE);
    double e = Math.min(x2, MA_LONGITUDE);
    double zLat = Math
        .sqrt(Math.abs(1 - (n - s) / LATITUDE_SPAN) * Math.abs(1 - (e - w) / FULL_TURN_DEGREES));
    int zoom = Math.round((float) (zLat * MAX_ZOOM));
    return Math.max(MIN_ZOOM, zoom);
  }

  void parseResult(
      final List<GISMarkupDescriptor> results,
      final JSONObject entry,
      final double latitude,
      final double longitude,
      final boolean findPolygons) {

    // A non-numeric osm_id makes Long.valueOf throw, and the callers' catch then ends parsing.
    String _osmId = stringOf(entry.get(OSM_ID_KEY));
    Long osmId = _osmId != null? Long.valueOf(_osmId) : null;
    String osmClass = stringOf(entry.get(CLASS_KEY));
    String osmType = stringOf(entry.get(ENTRY_TYPE));
    String displayName = stringOf(entry.get(DISPLAY_NAME_KEY));
    JSONObject geojson = (JSONObject) entry.get(GEOJSON_KEY);

    // In polygon mode only entries with GeoJSON of type Polygon or MultiPolygon produce results;
    // any other geometry, or none, adds nothing. Point mode ignores the geometry and uses the
    // latitude and longitude passed in.
    if (findPolygons) {
      if (geojson == null) return;
      String geojsonType = stringOf(geojson.get(ENTRY_TYPE));
      if (geojsonType.equals(MULTI_POLYGON_TYPE)) {
        List<GISRegionDescriptor> regions = new ArrayList<>();
        // A MultiPolygon holds one coordinate array per polygon. Each becomes a region, and all
        // are wrapped in a single multi-region carrying the entry's id and name.
        JSONArray regs = (JSONArray) geojson.get(COORDINATES_KEY);
        for (int i = 0; i < regs.size(); i++) {
          JSONArray reg = (JSONArray) regs.get(i);
          final GISRegionDescriptor intermediate = new GISRegionDescriptor(
              osmId,
              displayName,
              "",
              osmClass,
              osmType,
              getCoords(reg)
          );
          regions.add(intermediate);
        }
        final GISMultiRegionDescriptor x = new GISMultiRegionDescriptor(
            osmId,
            displayName,
            "",
            osmClass,
            osmType,
            regions
        );
        results.add(x);
      } else if (geojsonType.equals(POLYGON_TYPE)) {
        final GISRegionDescriptor x = new GISRegionDescriptor(
            osmId,
            displayName,
            "",
            osmClass,
            osmType,
            getCoords((JSONArray) geojson.get(COORDINATES_KEY))
        );
        results.add(x);
      }
    } else {
      results.add(new GISPointDescriptor(
          osmId,
          displayName,
          "",
          osmClass,
          osmType,
          latitude,
          longitude
      ));
    }
  }

  public abstract P getPoint(GISPointDescriptor result);

  public abstract R getRegion(GISRegionDescriptor result);

  public abstract void addMultiRegion(List<E> resultList, GISMultiRegionDescriptor result);

  public abstract void error(String message);

  /**
   * Tries the box-limited search first and, only if it returns nothing, repeats the search without
   * the box. The cast relies on findPolygons being false, so both the forward and reverse paths
   * produce only point descriptors.
   */
  @Override
  public List<P> search(
      String text,
      double y1, //south
      double x1, //west
      double y2, //north
      double x2, //east
      boolean onlyFirstResult
  ) {
    List<E> result = this.search(text, false, true, y1, x1, y2, x2, onlyFirstResult);
    if (result == null) return Collections.EMPTY_LIST;
    if (result.size() > 0) return (List<P>) result;
    result = this.search(text, false, false, y1, x1, y2, x2, onlyFirstResult);
    if (result == null) return Collections.EMPTY_LIST;
    return (List<P>) result;
  }

  @Override
  public List<R> searchRegion(
      String name,
      double y1, //south
      double x1, //west
      double y2, //north
      double x2, //east
      boolean findFirst
  ) {
    // Uses the same fallback as the point search but asks for polygons, so the list holds
    // getRegion results and whatever addMultiRegion adds.
    List<E> result = this.search(name, true, true, y1, x1, y2, x2, findFirst);
    if (result == null) return Collections.EMPTY_LIST;
    if (result.size() > 0) return (List<R>) result;
    result = this.search(name, true, false, y1, x1, y2, x2, findFirst);
    if (result == null) return Collections.EMPTY_LIST;
    return (List<R>) result;
  }

  /**
   * Reads only the first ring of a polygon, the outer boundary in GeoJSON, and swaps GeoJSON's
   * longitude, latitude order into flat latitude, longitude pairs. For example, [[[10, 50], [11,
   * 51]]] becomes {50, 10, 51, 11}.
   */
  protected final double[] getCoords(JSONArray jsonArray) {
    JSONArray coords = (JSONArray) jsonArray.get(0);
    double[] reg = new double[coords.size() * 2];
    for (int i = 0; i < coords.size(); ++i) {
      JSONArray coord = (JSONArray) coords.get(i);
      double x = toDouble(coord.get(0));
      double y = toDouble(coord.get(1));
      reg[i * 2] = y;
      reg[i * 2 + 1] = x;
    }
    return reg;
  }

  private static String stringOf(Object value) {
    return value != null? value.toString() : null;
  }

  /**
   * Accepts JSON numbers or numeric strings. A null passes to Double.parseDouble and throws
   * NullPointerException, and other text throws NumberFormatException.
   */
  private static double toDouble(Object value) {
    return value instanceof Number? ((Number) value).doubleValue() : Double.parseDouble(stringOf(value));
  }
}
