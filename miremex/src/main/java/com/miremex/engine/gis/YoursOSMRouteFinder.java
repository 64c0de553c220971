/*
 * Gets routes and distances from a remote gosmore routing service over HTTP. requestRoute builds a
 * GeoJSON query from the first and last coordinate pairs and runs it through a
 * TimedRequestExecutor while a network connection monitor is held open. getRoute turns the
 * returned geometry into the same flat polyline-plus-distance layout that StrangeRouteGuard
 * checks, and reports the distance through storeDistance. getDistance only parses the distance.
 * Transport type and routing method are fixed at construction and mapped to the query's v and fast
 * parameters.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;
import com.miremex.engine.internal.network.NetworkConnectionHandler;
import com.miremex.engine.internal.remote.TimedRequestExecutor;

import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@MireMexInternalAPI
public class YoursOSMRouteFinder extends AbstractGISRouteFinder {
    private final RouteProviderTransportType transportType;
    private final RoutingMethod routingMethod;

    private final TimedRequestExecutor<JSONObject> requestExecutor = new TimedRequestExecutor<>();

    public YoursOSMRouteFinder(RouteProviderTransportType transportType, RoutingMethod method){
        this.transportType = transportType;
        this.routingMethod = method;
    }

    @Override
    public GISResult<double[]> getRoute(double[] coordinates) {
        GISResult<JSONObject> route = requestRoute(coordinates);

        // A request error is passed on as an error and, unlike the empty cases below, caches no
        // distance.
        if (route.isError()) {
            return GISResult.error();
        }

        if (route.isPresent()){
            JSONArray geometry = (JSONArray)route.get().get("coordinates");
            GISResultDouble distance = parseDistance(route.get());

            // A route counts only when it has non-empty geometry and a parseable distance;
            // anything else caches and returns an empty result.
            if (geometry != null && !geometry.isEmpty() && distance.isPresent()){
                this.storeDistance(coordinates, distance);

                return GISResult.of(buildCoordinates(coordinates[0], coordinates[1],
                        coordinates[coordinates.length - 2], coordinates[coordinates.length - 1],
                        geometry, distance.getAsDouble()));
            }
        }

        this.storeDistance(coordinates, GISResultDouble.empty());
        return GISResult.empty();
    }

    private String getFastParameter() {
        // SHORTEST sends 0; FASTEST and any other value, null included, send 1.
        return routingMethod == RoutingMethod.SHORTEST ? "0" : "1";
    }

    private String getVehicleType(){
        // RAIL has no case here and ends up as motorcar, like any unmatched value; a null
        // transport type throws NullPointerException at the switch.
        switch (transportType) {
            case CAR:
                return "motorcar";
            case BIKE:
                return "bicycle";
            case FOOT:
                return "foot";
        }
        return "motorcar";
    }

    @Override
    public GISResultDouble getDistance(double[] coordinates) {
        // Sends the same request as getRoute but keeps only the distance and stores nothing
        // through storeDistance.
        return requestRoute(coordinates).flatMapToDouble(YoursOSMRouteFinder::parseDistance);
    }

    private static GISResultDouble parseDistance(JSONObject jsonObject) {
        try {
            // Reads properties.distance as a string and scales it by 1000, so "1.5" becomes
            // 1500.0. A missing field, a non-string value or an unparseable number becomes empty
            // instead of throwing.
            return GISResultDouble.of(Double.valueOf((String)((JSONObject)jsonObject.get("properties")).get("distance")) * 1000);
        } catch (Exception e){
            return GISResultDouble.empty();
        }
    }

    private GISResult<JSONObject> requestRoute(double[] coordinates) {
        // Only the first and last pairs are sent; any intermediate waypoints in the array are
        // ignored.
        double fromLat = coordinates[0];
        double fromLon = coordinates[1];
        double toLat = coordinates[coordinates.length - 2];
        double toLon = coordinates[coordinates.length - 1];

        NetworkConnectionHandler connectionHandler = null;

        try {
            // The monitor is opened before the request and closed in finally, whether the request
            // returns or throws.
            connectionHandler = NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor();

            return requestExecutor.execute(String.format(
                    "http://www.yournavigation.org/api/1.0/gosmore.php"
                            + "?format=geojson&flat=%s&flon=%s&tlat=%s&tlon=%s&v=%s&fast=%s",
                    fromLat, fromLon, toLat, toLon, getVehicleType(), getFastParameter()), 20000);


        } finally {
            if (connectionHandler != null){
                connectionHandler.close();
            }
        }

    }

    /**
     * Lays the geometry between the requested start and end pairs, trims duplicated ends and
     * writes the distance into the last slot.
     */
    private static double[] buildCoordinates(double fromLat, double fromLon,
                                             double toLat, double toLon, JSONArray coordinates, double distance) {
        // Slots hold the geometry pairs plus the start and end pairs. With 3 geometry points,
        // points is 10 and the array has 11 slots: indices 0–1 are the start, 2–7 the geometry,
        // 8–9 the end and 10 the distance.
        int points = coordinates.size() * 2 + 4;

        double[] polyline = new double[points + 1];
        polyline[0] = fromLat;
        polyline[1] = fromLon;
        polyline[points - 2] = toLat;
        polyline[points - 1] = toLon;

        for (int i = 0; i < coordinates.size(); i++) {
            JSONArray point = (JSONArray)coordinates.get(i);
            // Geometry entries come as [lon, lat], so index 1 fills the latitude slot and index 0
            // the longitude slot.
            polyline[i * 2 + 2] = ((Number)point.get(1)).doubleValue();
            polyline[i * 2 + 3] = ((Number)point.get(0)).doubleValue();
        }

        // A start or end pair that repeats the first or last geometry point is marked for removal
        // so it does not appear twice.
        boolean removeFirst = polyline[0] == polyline[2] && polyline[1] == polyline[3];
        boolean removeLast = polyline[points - 4] == polyline[points - 2] && polyline[points - 3] == polyline[points - 1];
        if (removeFirst || removeLast) {
            // Dropping the end cuts the last two slots, which are the end longitude and the spare
            // distance slot. The end latitude slot then becomes the last slot and is overwritten
            // with the distance. In the 11-slot example with both ends trimmed, indices 2–8
            // remain, giving 7 values.
            polyline = Arrays.copyOfRange(polyline, removeFirst ? 2 : 0,
                    removeLast ? polyline.length - 2 : polyline.length);
        }

        // After any trimming this is always the slot just past the final latitude, longitude pair.
        polyline[polyline.length - 1] = distance;
        return polyline;
    }
}
