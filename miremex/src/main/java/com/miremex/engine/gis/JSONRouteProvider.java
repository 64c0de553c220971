/*
 * Base for route providers that work with JSON responses: it turns a JSON list of coordinate pairs
 * into one flat route array and holds a per-instance RouteResponseCache of JSONObject values,
 * which package code reaches through getCache.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.RouteResponseCache;

import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@MireMexInternalAPI
public abstract class JSONRouteProvider extends AbstractGISRouteProviderWithCache {
    private static final long serialVersionUID = -4280655951774064734L;

    private final RouteResponseCache<JSONObject> cache = new RouteResponseCache<>();

    /**
     * The result holds lat,lon pairs: the start point, then each entry with its two values swapped
     * (entry[1] as latitude, entry[0] as longitude), then the end point; two entries give 2*2+4 =
     * 8 slots.
     */
    double[] buildRouteCoords(double fromLat, double fromLon, double toLat, double toLon, JSONArray coordsArray) {
        double[] coords = new double[coordsArray.size() * 2 + 4];
        coords[0] = fromLat;
        coords[1] = fromLon;
        coords[coords.length - 2] = toLat;
        coords[coords.length - 1] = toLon;

        for (int i = 0; i < coordsArray.size(); ++i) {
            JSONArray coordEntry = (JSONArray) coordsArray.get(i);
            coords[2 * i + 2] = ((Number) coordEntry.get(1)).doubleValue();
            coords[2 * i + 3] = ((Number) coordEntry.get(0)).doubleValue();
        }

        // If the first entry repeats the start, or the last entry repeats the end, that pair is
        // dropped; an 8-slot route with both ends duplicated becomes copyOfRange(2, 6), which has
        // 4 slots.
        boolean startDouble = coords[0] == coords[2] && coords[1] == coords[3];
        boolean endDouble = coords[coords.length - 4] == coords[coords.length - 2] && coords[coords.length - 3] == coords[coords.length - 1];

        if (startDouble || endDouble) {
            coords = Arrays.copyOfRange(coords, startDouble ? 2 : 0, endDouble ? coords.length - 2 : coords.length);
        }

        return coords;
    }

    RouteResponseCache<JSONObject> getCache() {
        return cache;
    }
}
