/*
 * Answers a lookup string in one of two ways: a reverse lookup when the string parses as
 * coordinates, or a remote name search otherwise. It turns the JSON replies into point, region or
 * multi-region descriptors, and get decides which path runs. Both paths build a query string, pass
 * it through the replaceable urlParamsEncoder into the hash parameter of a fixed URL, and run it
 * on a TimedRequestExecutor while a network status monitor is open. Search entries go through
 * toDescriptor and parseDescriptor, and region outlines go through toPointArray, which may reduce
 * or simplify them using simplifyTolerance. Any exception on either path becomes
 * GISResult.error().
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;
import com.miremex.engine.internal.network.NetworkConnectionHandler;
import com.miremex.engine.internal.remote.TimedRequestExecutor;
import com.miremex.engine.internal.remote.UrlParamsEncoder;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Implementation of GISSearch that uses MireMex online API to perform free search of markup by name,
 * and reverse search by coordinates.
 */
@MireMexInternalAPI
public class MireMexOnlineGISSearch implements IGISSearch {
    private static final String typeKey = "type";
    private static final String osmIdKey = "osm_id";
    private static final String errorKey = "error";
    private static final String polygonType = "Polygon";
    private static final String coordinatesKey = "coordinates";
    private static final String multiPolygonType = "MultiPolygon";
    private static final String geojsonKey = "geojson";
    private static final String displayNameKey = "display_name";
    private static final String lonKey = "lon";
    private static final String latKey = "lat";
    private static final String classKey = "class";
    /**
     * Appended only when regions are requested, so that the reply carries the geojson member
     * parseDescriptor needs.
     */
    private static final String polygonGeojsonParam = "&polygon_geojson=1";
    private static final String searchUrlFormat = "https://geo.miremex.com/search.php?hash=%s";
    private static final String reverseUrlFormat = "https://geo.miremex.com/reverse.php?hash=%s";
    private static final String searchQueryFormat = "q=%s&format=jsonv2&limit=50&product=anl";
    private static final String reverseQueryFormat = "format=jsonv2&lat=%f&lon=%f&zoom=%d&addressdetails=1&product=anl";
    /**
     * Filled as left, top, right, bottom: minimum longitude, maximum latitude, maximum longitude,
     * minimum latitude.
     */
    private static final String viewboxParamFormat = "&viewbox=%s,%s,%s,%s&bounded=1";
    /**
     * Used as the id of the placeholder point built when a reverse lookup gets no usable answer.
     */
    private static final Long nullOsmId = null;
    private static final String unknownPointName = "<unknown point>";
    private static final String nodeClass = "node";
    private static final String nodeType = "node";
    /**
     * Zoom range and world bounds used by computeZoomLevel; the derived spans are 180 degrees of
     * latitude and 360 of longitude.
     */
    private static final int minZoom = 1;
    private static final int maxZoom = 18;
    private static final double minLatitude = -90;
    private static final double maxLatitude = 90;
    private static final double minLongitude = -180;
    private static final double maxLongitude = 180;
    private static final double latitudeSpan = maxLatitude - minLatitude;
    private static final double longitudeSpan = maxLongitude - minLongitude;

    /**
     * Two executors are kept because search replies are JSON arrays while reverse replies are
     * single JSON objects.
     */
    private final TimedRequestExecutor<JSONArray> searchResponseCache = new TimedRequestExecutor<>();
    private final TimedRequestExecutor<JSONObject> reverseResponseCache = new TimedRequestExecutor<>();
    /**
     * Zero skips simplification in toPointArray; regions with fewer than three points are rebuilt
     * regardless of this value.
     */
    private final int simplifyTolerance;
    private UnaryOperator<String> urlParamsEncoder = UrlParamsEncoder::encode;

    /**
     * Creates new online GIS search provider.
     * @param simplifyTolerance tolerance used for simplification of region paths.
     * A value of zero turns off simplification and returns raw data as is.
     */
    public MireMexOnlineGISSearch(int simplifyTolerance) {
        this.simplifyTolerance = simplifyTolerance;
    }

    /**
     * Replaces the function applied to the whole query string before it goes into the hash
     * parameter; it affects every later request of both kinds.
     */
    @MireMexInternalAPI
    public void setUrlParamsEncoder(UnaryOperator<String> urlParamsEncoder) {
        this.urlParamsEncoder = urlParamsEncoder;
    }

    @Override
    public GISResult<List<GISMarkupDescriptor>> get(
            String lookupString,
            boolean retrieveRegion,
            boolean useBoundingBox,
            double minLatitude,
            double minLongitude,
            double maxLatitude,
            double maxLongitude,
            boolean firstOnly
    ) {
        // A string that fails to parse as coordinates is handled like one without coordinates, so
        // it falls through to a name search.
        Optional<GISCoordinates> coords;
        try {
            coords = GISCoordinates.parse(lookupString);
        } catch (ParseException e) {
            coords = Optional.empty();
        }
        if (coords.isPresent()) {
            // Without a bounding box the coarsest zoom, 1, is used; retrieveRegion and firstOnly
            // play no part on this path.
            int zoomLevel = useBoundingBox ? computeZoomLevel(minLatitude, minLongitude, maxLatitude, maxLongitude) : minZoom;
            return reverseLookup(coords.get(), zoomLevel);
        } else {
            return searchRemote(lookupString, retrieveRegion, useBoundingBox, minLatitude, minLongitude,
                    maxLatitude, maxLongitude, firstOnly);
        }
    }

    private GISResult<List<GISMarkupDescriptor>> searchRemote(
            String name,
            boolean retrieveRegion,
            boolean useBoundingBox,
            double minLatitude,
            double minLongitude,
            double maxLatitude,
            double maxLongitude,
            boolean firstOnly) {
        try (NetworkConnectionHandler handler =
                     NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor()) {
            // The name is percent-encoded as UTF-8 before going into the q parameter, so
            // characters such as & or = inside it cannot split the query.
            String encodedName = URLEncoder.encode(name, StandardCharsets.UTF_8).replace(' ', '+');
            StringBuilder paramsBuilder = new StringBuilder(String.format(searchQueryFormat, encodedName));
            if (retrieveRegion) {
                paramsBuilder.append(polygonGeojsonParam);
            }
            if (useBoundingBox) {
                // String.valueOf writes a decimal point whatever the default locale is, unlike a
                // %f format.
                paramsBuilder.append(String.format(
                    viewboxParamFormat,
                    String.valueOf(minLongitude),
                    String.valueOf(maxLatitude),
                    String.valueOf(maxLongitude),
                    String.valueOf(minLatitude))
                );
            }
            String queryUrl = String.format(searchUrlFormat, urlParamsEncoder.apply(paramsBuilder.toString()));
            // Any result that is not present, whether empty or error, makes the whole search an
            // error.
            GISResult<JSONArray> queryResults = searchResponseCache.execute(queryUrl, 15000);
            if (queryResults.isPresent()) {
                // Entries that parseDescriptor rejects come back as null and are dropped; a
                // non-numeric id or a missing lat or lon throws inside the stream and turns the
                // whole search into an error via the catch below.
                Stream<GISMarkupDescriptor> resultStream = queryResults.get().stream()
                        .map(d -> toDescriptor((JSONObject) d, retrieveRegion))
                        .filter(Objects::nonNull);
                // The stream is lazy, so with firstOnly only as many entries are converted as it
                // takes to reach the first non-null descriptor.
                if (firstOnly)
                    return resultStream
                            .findFirst()
                            .map(r -> GISResult.of(Collections.singletonList(r)))
                            .orElse(GISResult.empty());
                else {
                    List<GISMarkupDescriptor> descriptors = resultStream.collect(Collectors.toList());
                    // No usable entries is reported as empty rather than as a present empty list.
                    return !descriptors.isEmpty() ? GISResult.of(descriptors) : GISResult.empty();
                }
            } else
                return GISResult.error();
        } catch (Exception exc) {
            return GISResult.error();
        }
    }

    private GISResult<List<GISMarkupDescriptor>> reverseLookup(GISCoordinates coords, int zoomLevel) {
        double lat = coords.getLatitude(), lon = coords.getLongitude();
        try (NetworkConnectionHandler handler =
                     NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor()) {
            // Locale.ROOT keeps a decimal point in the %f values whatever the default locale is;
            // %f writes six decimals, so 48.8584 becomes 48.858400.
            String reqUrl = String.format(reverseUrlFormat, urlParamsEncoder.apply(String.format(Locale.ROOT, reverseQueryFormat, lat, lon, zoomLevel)));
            GISResult<JSONObject> response = reverseResponseCache.execute(reqUrl, 15000);
            // A missing reply, or one carrying an error member, is not reported as a failure: the
            // caller gets a placeholder point named <unknown point> at the requested coordinates.
            if (response.isPresent() && response.get().get(errorKey) == null) {
                // The point uses the requested lat and lon, not any coordinates in the reply, and
                // regions are never asked for on this path.
                GISMarkupDescriptor r = parseDescriptor(response.get(), lat, lon, false);
                return r != null ? GISResult.of(Collections.singletonList(r)) : GISResult.empty();
            } else {
                return GISResult.of(Collections.singletonList(
                        new GISPointDescriptor(nullOsmId, unknownPointName, "", nodeClass, nodeType, lat, lon)
                ));
            }
        } catch (Exception exc) {
            return GISResult.error();
        }
    }

    /**
     * Clamps the box to the world, then scores each axis as one minus the box's share of the full
     * span, and scales the geometric mean of the two scores by 18. For latitude -45..45 and
     * longitude -90..90 each score is 0.5, and sqrt(0.25) * 18 = 9. The whole world scores 0,
     * which is raised to the minimum of 1, and a tiny box approaches 18.
     */
    private static int computeZoomLevel(double minLatitude, double minLongitude, double maxLatitude,
                                        double maxLongitude) {
        minLatitude = Math.max(minLatitude, MireMexOnlineGISSearch.minLatitude);
        maxLatitude = Math.min(maxLatitude, MireMexOnlineGISSearch.maxLatitude);
        minLongitude = Math.max(minLongitude, MireMexOnlineGISSearch.minLongitude);
        maxLongitude = Math.min(maxLongitude, MireMexOnlineGISSearch.maxLongitude);
        double latitudeFactor = Math.abs(1d - (maxLatitude - minLatitude) / latitudeSpan);
        double longitudeFactor = Math.abs(1d - (maxLongitude - minLongitude) / longitudeSpan);
        double rawZoomLevel = Math.sqrt(latitudeFactor * longitudeFactor) * maxZoom;
        return Math.max(minZoom, Math.round((float)rawZoomLevel));
    }

    /**
     * Coordinates come from the entry's lat and lon members, which may arrive as numbers or as
     * strings.
     */
    private GISMarkupDescriptor toDescriptor(JSONObject o, boolean retrieveRegion) {
        double lat = toDouble(o.get(latKey));
        double lon = toDouble(o.get(lonKey));
        return parseDescriptor(o, lat, lon, retrieveRegion);
    }

    private GISMarkupDescriptor parseDescriptor(JSONObject o, double lat, double lon, boolean retrieveRegion) {
        String osmIdString = toStringOrNull(o.get(osmIdKey));
        Long osmId = osmIdString != null ? Long.valueOf(osmIdString) : null;
        String clazz = toStringOrNull(o.get(classKey));
        String type = toStringOrNull(o.get(typeKey));
        String displayName = toStringOrNull(o.get(displayNameKey));
        JSONObject jsonRegion = (JSONObject) o.get(geojsonKey);//$NON-NLS-1$
        // With regions requested, an entry with no geojson, no type, or a type other than Polygon
        // or MultiPolygon yields null, which the search stream filters out.
        if (retrieveRegion) {
            if (jsonRegion == null)
                return null;
            String typevalue = toStringOrNull(jsonRegion.get(typeKey));
            if (typevalue == null)
                return null;
            if (typevalue.equals(multiPolygonType)) {
                // Each polygon of a MultiPolygon becomes its own region sharing the entry's id,
                // name, class and type.
                List<GISRegionDescriptor> subregions = new ArrayList<>();
                JSONArray regionsArray = (JSONArray) jsonRegion.get(coordinatesKey);
                for (int i = 0; i < regionsArray.size(); i++) {
                    JSONArray subregionArray = (JSONArray) regionsArray.get(i);
                    subregions.add(new GISRegionDescriptor(osmId, displayName, "", clazz, type, toPointArray(subregionArray)));
                }
                return new GISMultiRegionDescriptor(osmId, displayName, "", clazz, type, subregions);
            } else if (typevalue.equals(polygonType)) {
                JSONArray regionArray = (JSONArray) jsonRegion.get(coordinatesKey);
                return new GISRegionDescriptor(osmId, displayName, "", clazz, type, toPointArray(regionArray));
            } else {
                return null;
            }
        } else {
            return new GISPointDescriptor(osmId, displayName, "", clazz, type, lat, lon);
        }
    }

    /**
     * Reads only the first ring of the polygon, the outer boundary in GeoJSON, and ignores any
     * later rings. Each output pair stores the point's second value before its first, so [x, y]
     * becomes y, x in a flat array twice the point count long.
     */
    private final double[] toPointArray(JSONArray subregionArray) {
        JSONArray pointsArray = (JSONArray) subregionArray.get(0);
        double[] result = new double[pointsArray.size() * 2];
        for (int j = 0; j < pointsArray.size(); j++) {
            JSONArray pointArray = (JSONArray) pointsArray.get(j);
            double lat = toDouble(pointArray.get(0));
            double lon = toDouble(pointArray.get(1));
            result[j * 2] = lon;
            result[j * 2 + 1] = lat;
        }
        // Fewer than six values means fewer than three points, too few for an outline, so the
        // region is rebuilt by get3PointBasedRegion; otherwise a nonzero tolerance simplifies the
        // path.
        if (result.length < 6) {
            result = GISGeneralizationUtils.get3PointBasedRegion(result);
        } else if (simplifyTolerance != 0) {
            result = GISGeneralizationUtils.getSimplifiedPointList(result, simplifyTolerance, null);
        }
        return result;
    }

    private static String toStringOrNull(Object o) {
        return o != null ? o.toString() : null;
    }

    private static double toDouble(Object o) {
        // A null value reaches Double.parseDouble and throws NullPointerException, and a
        // non-numeric string throws NumberFormatException.
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(toStringOrNull(o));
    }
}
