package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;

import java.util.Objects;

/**
 * An abstract implementation of methods in {@code IGISRouteProvider}. Subclasses supply the
 * geo-coordinate-based route finder via {@link #getRouteFinder()}.
 */
@MireMexInternalAPI
public abstract class AbstractGISRouteProvider implements IGISRouteProvider {
    
    private static final long serialVersionUID = -5545638147258079480L;
    
    /** Whether an error should be thrown if the route finder finds no route */
    private boolean throwError = false;

    /** The precision in meters to which found routes are simplified; 0 keeps them as found */
    private int precisionInMeters = 0;

    /** Returns the finder used to look up routes and distances */
    protected abstract IGISRouteFinder getRouteFinder();
    
    /**
     * If all the points along a curve are provided, but not the segments of that curve, then a
     * simple conversion to curve is possible. The main strategy is simply to connect all points
     * adjacent to one another with a straight line segment.
     * 
     * @param latLongLen Always an odd-sized array: [(lat, long) ...., length].
     * @return A {@code Curve<GISMarkupSegment>} object connecting the points, scaled to the given
     *         length when possible.
     */
    protected Curve<GISMarkupSegment> toCurve(double[] latLongLen) {
        // The array holds point pairs plus one trailing length, so (length - 1) / 2 is the point
        // count. For example, [lat1, lon1, lat2, lon2, lat3, lon3, 1500] has 7 entries, giving 3
        // points and 2 segments.
        Curve<GISMarkupSegment> curve = createLineCurve(latLongLen, (latLongLen.length - 1) / 2);
        
        // The last entry is the route length reported by the finder. The straight-line curve is
        // rescaled so its length matches this value.
        double totalLength = latLongLen[latLongLen.length - 1];
        return scaleCurve(curve, totalLength);
    }
    
    @Override
    public final Curve<GISMarkupSegment> getPathData(
            double startLat, double startLon, double endLat, double endLon) {
        double[] coords = new double[] { startLat, startLon, endLat, endLon };
        return getPathData(coords);
    }
    
    @Override
    public final Curve<GISMarkupSegment> getPathData(double... coords) {
        // A found route must be in toCurve's layout: point pairs followed by a total length.
        IGISRouteFinder finder = precisionInMeters > 0 ? new GeneralizingGISRouteFinder(getRouteFinder(), precisionInMeters) : getRouteFinder();
        GISResult route = finder.getRoute(coords);
        if (route.isPresent()) {
            return toCurve((double[]) route.get());
        }
        // With no route, either throw or fall back to straight lines through the requested points.
        if (isThrowError()) {
            throw routeNotFoundException(coords);
        }
        else {
            // The fallback has no length entry, so every entry is a coordinate and it is not
            // rescaled.
            return createLineCurve(coords, coords.length / 2);
        }
    }
    
    /**
     * Consecutive pairs are joined, so segment i runs from entry 2i to entry 2i+3. Fewer than two
     * points give a curve with no segments.
     */
    private static Curve<GISMarkupSegment> createLineCurve(double[] latLon, int pointsLength) {
        Curve<GISMarkupSegment> curve = new Curve<>();
        int segmentsLength = pointsLength - 1;
        for (int i = 0; i < segmentsLength; i++) {
            int p1 = i * 2;
            curve.addSegment(
                    new GISMarkupSegmentLine(
                            latLon[p1], latLon[p1 + 1],
                            latLon[p1 + 2], latLon[p1 + 3]));
        }
        curve.initialize();
        return curve;
    }
    
    /** Scales the {@code curve} to match the given {@code targetLength}. */
    private static Curve<GISMarkupSegment> scaleCurve(
            Curve<GISMarkupSegment> curve, double targetLength) {
        double scaleFactor;
        try {
            scaleFactor = targetLength / curve.length();
        }
        catch (RuntimeException ex) {
            return curve;
        }
        // A zero-length curve makes the factor infinite or NaN, and the curve is then returned
        // unchanged.
        if (Double.isFinite(scaleFactor)) {
            Curve<GISMarkupSegment> scaledCurve = new Curve<>();
            for (GISMarkupSegment segment : curve) {
                // Every segment gets the same factor. For example, a 1000 m geometric curve with a
                // 1200 m target gives 1.2, so a 400 m segment becomes 480 m.
                scaledCurve.addSegment(
                        new GISMarkupSegmentLine(segment, segment.length() * scaleFactor));
            }
            scaledCurve.initialize();
            return scaledCurve;
        }
        else {
            return curve;
        }
    }

    @Override
    public final double getDistance(double... latLon) {
        GISResultDouble distance = getRouteFinder().getDistance(latLon);
        if (distance.isPresent()) {
            return distance.getAsDouble();
        }
        if (isThrowError()) {
            throw routeNotFoundException(latLon);
        }
        else {
            // Without a found route, the distance is the straight-line distance through the same
            // points.
            return GISStraightRouteFinder.getStraightDistance(latLon);
        }
    }

    /**
     * The message names only the first and last point, not any waypoints in between.
     */
    private static RuntimeException routeNotFoundException(double[] latLon) {
        return new RuntimeException(String.format("%s: [%s, %s] -> [%s, %s]",
                ErrorMessages.routeNotFound,
                latLon[0], latLon[1], latLon[latLon.length - 2], latLon[latLon.length - 1]));
    }

    /** @return Whether an error should be thrown if the route finder finds no route */
    @MireMexInternalAPI
    public final boolean isThrowError() {
        return throwError;
    }

    public void setPrecisionInMeters(int precisionInMeters) {
        this.precisionInMeters = precisionInMeters;
    }

    public AbstractGISRouteProvider setRouteNotFoundBehavior(GISRouteNotFoundBehavior value) {
        // Null is rejected. Any value other than THROW_ERROR selects the straight-route fallback.
        throwError = Objects.requireNonNull(value) == GISRouteNotFoundBehavior.THROW_ERROR;
        return this;
    }
}
