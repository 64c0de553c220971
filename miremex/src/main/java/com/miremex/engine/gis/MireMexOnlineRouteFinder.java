/*
 * Asks a remote routing service for a route or a distance between points given as a flat latitude,
 * longitude array, and parses its JSON reply. requestRoute builds the point parameters plus
 * vehicle and weighting, encodes them through the replaceable urlParamsEncoder into a hash
 * parameter, and runs the request on a shared TimedRequestExecutor. getRoute takes the first
 * path's coordinates and distance, records the distance through storeDistance, and returns a flat
 * coordinate array with the distance appended. getDistance only parses the distance.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;
import com.miremex.engine.internal.network.NetworkConnectionHandler;
import com.miremex.engine.internal.remote.TimedRequestExecutor;
import com.miremex.engine.internal.remote.UrlParamsEncoder;

import java.util.Arrays;
import java.util.function.UnaryOperator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Implementation of route finder that calculates route and distance based on MireMex online API.
 */
public class MireMexOnlineRouteFinder extends AbstractGISRouteFinder {
    private final RoutingMethod routingMethod;
    private final RouteProviderTransportType transportType;
    private final TimedRequestExecutor<JSONObject> responseCache = new TimedRequestExecutor<>();

    private UnaryOperator<String> urlParamsEncoder = UrlParamsEncoder::encode;

    /**
     * Creates online routing provider
     *
     * @param routingMethod the way to compute the route
     * @param transportType the mode of transportation
     */
    public MireMexOnlineRouteFinder(RoutingMethod routingMethod, RouteProviderTransportType transportType) {
        this.routingMethod = routingMethod;
        this.transportType = transportType;
    }

    @MireMexInternalAPI
    public void setUrlParamsEncoder(UnaryOperator<String> urlParamsEncoder) {
        this.urlParamsEncoder = urlParamsEncoder;
    }

    /**
     * Any other transport type yields null, which the %s in requestRoute writes as the text null.
     */
    private String transportName() {
        switch (transportType) {
        case CAR:
            return "car";
        case BIKE:
            return "bike";
        case FOOT:
            return "foot";
        case RAIL:
            return "rail";
        default:
            return null;
        }
    }

    @Override
    public GISResult<double[]> getRoute(double... points) {
        GISResult<JSONObject> serverResponse = requestRoute(points, false);
        // An error returns at once without storing a distance. A present reply that lacks paths,
        // points or distance, or fails a cast, falls through to storing an empty distance.
        if (serverResponse.isError()) {
            return GISResult.error();
        } else if (serverResponse.isPresent()) {
            try {
                JSONArray routePointsArray = (JSONArray) ((JSONObject) ((JSONObject) ((JSONArray) serverResponse.get().get("paths")).get(0)).get("points")).get("coordinates");
                GISResultDouble distance = parseDistance(serverResponse.get());
                if (routePointsArray != null && !routePointsArray.isEmpty() && distance.isPresent()) {
                    storeDistance(points, distance);
                    // The first and last pairs of the request are wrapped around the returned path
                    // as its start and end.
                    return GISResult.of(
                            buildRouteCoordinates(points[0], points[1], points[points.length - 2], points[points.length - 1], routePointsArray, distance.getAsDouble())
                    );
                }
            } catch (Exception exc) {
                // still need to store "unknown" distance
            }
        }
        storeDistance(points, GISResultDouble.empty());
        return GISResult.empty();
    }

    @Override
    public GISResultDouble getDistance(double... points) {
        // calc_points=0 is sent on this call, so only the distance is parsed from the reply.
        return requestRoute(points, true).flatMapToDouble(MireMexOnlineRouteFinder::parseDistance);
    }

    private GISResult<JSONObject> requestRoute(double[] points, boolean distanceOnly) {
        StringBuilder builder = new StringBuilder();
        // Points are read in pairs, so an odd-length array throws ArrayIndexOutOfBoundsException
        // here, before the try.
        for (int i = 0; i < points.length; i += 2) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(String.format("point=%s,%s", points[i], points[i + 1]));
        }

        try (NetworkConnectionHandler handler =
                     NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor()) {
            String pointsParam = distanceOnly ? "&calc_points=0" : "";
            // The joined point list becomes part of the format pattern; the doubles written by %s
            // above use a decimal point whatever the locale is.
            String queryUrl = "https://route.miremex.com/?hash=" +
                    urlParamsEncoder.apply(String.format(
                            builder + pointsParam + "&vehicle=%s&weighting=%s&points_encoded=0&instructions=0",
                            transportName(),
                            routingMethod == RoutingMethod.FASTEST ? "fastest" : "shortest"
                    ));
            return responseCache.execute(queryUrl, 15000);
        }
    }

    private static GISResultDouble parseDistance(JSONObject serverResponse) {
        try {
            return GISResultDouble.of(
                    ((Number) ((JSONObject) ((JSONArray) serverResponse.get("paths")).get(0)).get("distance")).doubleValue()
            );
        } catch (Exception exc) {
            return GISResultDouble.empty();
        }
    }

    /**
     * Stores each server point [a, b] as b, a between the requested start and end, with one slot
     * after them for the distance. With three route points, size is 10 and the array is 11 long:
     * start at 0-1, route at 2-7, end at 8-9 and distance at 10.
     */
    private static double[] buildRouteCoordinates(double lat1, double lon1, double lat2, double lon2,
                                                  JSONArray routePointsArray, double distance) {
        int size = 2 * 2 + 2 * routePointsArray.size();
        // the extra last element holds the route distance
        double[] coordinates = new double[size + 1];
        coordinates[0] = lat1;
        coordinates[1] = lon1;
        coordinates[size - 2] = lat2;
        coordinates[size - 1] = lon2;
        boolean trimPrefix;
        for (int i = 0; i < routePointsArray.size(); i++) {
            JSONArray routePointArray = (JSONArray) routePointsArray.get(i);
            coordinates[2 + i * 2] = ((Number) routePointArray.get(1)).doubleValue();
            coordinates[3 + i * 2] = ((Number) routePointArray.get(0)).doubleValue();
        }
        // Uses exact double comparison: a route whose first point equals the start, or whose last
        // point equals the end, has that duplicated request point removed.
        trimPrefix = coordinates[0] == coordinates[2] && coordinates[1] == coordinates[3];
        boolean trimPostfix = coordinates[size - 4] == coordinates[size - 2] &&
                coordinates[size - 3] == coordinates[size - 1];
        if (trimPrefix || trimPostfix) {
            int offset = trimPrefix ? 2 : 0;
            int lengthCorrection = 0;
            if (trimPostfix) {
                lengthCorrection += 2;
            }
            // With both trims on the 11-long example, the copy spans indices 2 to 8, dropping the
            // start pair, the end longitude and the distance slot. The end latitude, now last, is
            // then overwritten with the distance, leaving only the route points followed by the
            // distance.
            coordinates = Arrays.copyOfRange(coordinates, offset, coordinates.length - lengthCorrection);
        }
        coordinates[coordinates.length - 1] = distance;
        return coordinates;
    }
}
