package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.IRouteProvider;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.Points;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRoute;
import com.miremex.engine.presentation.ShapeGISMap;

/**
 * Provides two key services associated with geographical data in GIS coordinates:
 *
 * <ol>
 *   <li>the route between two points: {@link #getPathData(double, double, double, double)};</li>
 *   <li>the distance between two points: {@link #getDistance(double, double, double, double)}.</li>
 * </ol>
 */
public interface IGISRouteProvider extends IRouteProvider<Curve<GISMarkupSegment>> {

    /** @return The route between the (lat,lon) points: the start point {@code (latStart, lonStart)}
     * and the end point {@code (latEnd, lonEnd)}. */
    Curve<GISMarkupSegment> getPathData(
            double latStart, double lonStart, double latEnd, double lonEnd);

    /** @return The distance between the geographic (lat,lon) points: the start point
     * {@code (latStart, lonStart)} and the end point {@code (latEnd, lonEnd)}. */
    default double getDistance(
            double latStart, double lonStart, double latEnd, double lonEnd) {
        // The two points are passed as one four-entry array to the varargs overload.
        return getDistance(new double[] { latStart, lonStart, latEnd, lonEnd });
    }

    /**
     * Gets the distance along the path through the given points.
     *
     * @param latLon The points, converted to latitude/longitude pairs
     * @see {@link #getDistance(double...)}
     */
    @MireMexInternalAPI
    default double getDistance(Point... latLon) {
        return getDistance(Points.toLatLonArray(latLon));
    }

    /**
     * @param latLon Latitude/longitude pairs: [lat1, lon1, lat2, lon2, ...]
     * @return The length of the path returned by {@link #getPathData(double...)}
     */
    @MireMexInternalAPI
    default double getDistance(double... latLon) {
        // By default the full path is built just to measure it. Providers with a cheaper distance
        // lookup override this.
        return getPathData(latLon).length();
    }

    /** @see {@link #getPathData(double, double, double, double)} */
    @Override
    default Curve<GISMarkupSegment> getPathData(
            Point startExclusive, Point endInclusive, Curve<GISMarkupSegment> curve) {
        // The given curve is ignored, and the route is rebuilt from the two endpoints only.
        return getPathData(startExclusive.getLatitude(), startExclusive.getLongitude(),
                endInclusive.getLatitude(), endInclusive.getLongitude());
    }

    /**
     * Get the path details as a {@link Curve}.
     *
     * @param latLon The points, converted to latitude/longitude pairs
     * @see {@link #getPathData(double...)}
     */
    @MireMexInternalAPI
    default Curve<GISMarkupSegment> getPathData(Point... latLon) {
        return getPathData(Points.toLatLonArray(latLon));
    }

    /**
     * Only a single pair of points is supported by default.
     *
     * @param latLon Latitude/longitude pairs: [lat1, lon1, lat2, lon2]
     * @see {@link #getPathData(double, double, double, double)}
     */
    @MireMexInternalAPI
    default Curve<GISMarkupSegment> getPathData(double... latLon) {
        // Only a single start and end pair is supported here. Routes through waypoints need an
        // override.
        if (latLon.length != 4) {
            throw new RuntimeException("Unsupported method");
        }
        return getPathData(latLon[0], latLon[1], latLon[2], latLon[3]);
    }

    /**
     * Determines the distance between two points by the {@link #getDistance(double, double, double, double)} method.
     *
     * @param startExclusive The start point; must not be {@code null}
     * @param endInclusive The end point; must not be {@code null}
     */
    @Override
    default double getDistance(Point startExclusive, Point endInclusive) {
        return getDistance(
                startExclusive.getLatitude(), startExclusive.getLongitude(),
                endInclusive.getLatitude(), endInclusive.getLongitude());
    }

    @Override
    default Position getPositionAtOffset(Curve<GISMarkupSegment> pathData, double offset, Position destination) {
        // Offset 0 is the end point. Both rotations are set to NaN instead of taken from the
        // curve.
        if (offset == 0) {
            pathData.getEndPoint(destination);
            destination.verticalRotation = Double.NaN;
            destination.rotation = Double.NaN;
            return destination;
        } else {
            // The offset counts back from the end. For example, on a 1000 m path, offset 200 gives
            // the position 800 m from the start.
            return pathData.getPositionAtOffset(pathData.length() - offset, destination);
        }
    }

    @Override
    default double getLength(Curve<GISMarkupSegment> pathData) {
        return pathData.length();
    }
    /**
     * Gets the route between the given {@link GISPoint}.
     *
     * @param map A map object from a user model
     * @param start The starting point for the route
     * @param end The end point for the route
     * @return A route between the designated GIS points (details are at provider's discretion)
     */
    default GISRoute getRoute(ShapeGISMap map, GISPoint start, GISPoint end, boolean hideWaypoints) {
        // The GISPoints are handed to the route as its endpoints. The coordinate overload passes
        // null for both.
        return new GISRoute(map, getPathData(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude()), start, end, hideWaypoints);
    }

    default GISRoute getRoute(ShapeGISMap map, GISPoint start, GISPoint end) {
        return getRoute(map, start, end, false);
    }

    default GISRoute getRoute(ShapeGISMap map, double latStart, double lonStart, double latEnd, double lonEnd, boolean hideWaypoints) {
        return new GISRoute(map, getPathData(latStart, lonStart, latEnd, lonEnd), null, null, hideWaypoints);
    }

    /**
     * Gets the route between the given coordinates.
     *
     * @param map A map object from a user model
     * @param latStart The starting latitude for the route
     * @param lonStart The starting longitude for the route
     * @param latEnd The end latitude for the route
     * @param lonEnd The end longitude for the route
     * @return A route between the designated coordinates (details are at provider's discretion)
     */
    default GISRoute getRoute(ShapeGISMap map, double latStart, double lonStart, double latEnd, double lonEnd) {
        return getRoute(map, latStart, lonStart, latEnd, lonEnd, false);
    }
}
