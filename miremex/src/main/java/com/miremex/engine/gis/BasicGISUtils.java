/*
 * Static geometry helpers for distances, azimuths and polygon areas on the earth, for simplifying
 * routes stored as coordinate arrays with a trailing total length, for building OpenMap Mercator
 * projections, and for reading shapefile features as WGS84 geometries. Coordinate arrays hold
 * interleaved latitude, longitude pairs. getSimplifiedRoute takes the array layout that route
 * finders return and leaves point selection to GISGeneralizationUtils. The class has only static
 * members.
 */
package com.miremex.engine.gis;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.MercatorLoader;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionFactory;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.geotools.api.data.FileDataStore;
import org.geotools.api.data.FileDataStoreFinder;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.type.FeatureType;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;

/**
 * Helper methods for GIS calculations, OpenMap projection creation and shapefile reading.
 */
public class BasicGISUtils
{
    /** Enables the use of engine GIS functions */
    static final boolean enabled = true;

    private BasicGISUtils()
    {
        // Throwing here also blocks creating an instance through reflection.
        throw new UnsupportedOperationException();
    }

    public static double getDistanceGIS(double lat1, double lon1, double lat2, double lon2) {
        return greatCircleDistance(lat1, lon1, lat2, lon2);
    }

    /**
     * Converts each point to a unit vector on a sphere and takes the angle between the two
     * vectors, which Length turns into meters.
     */
    private static double greatCircleDistance(double lat1x, double lon1x, double lat2x, double lon2x) {
        double lat1 = Math.toRadians(lat1x);
        double lon1 = Math.toRadians(lon1x);
        double lat2 = Math.toRadians(lat2x);
        double lon2 = Math.toRadians(lon2x);
        // Geodetic latitude is converted to geocentric so the vectors point from the earth's
        // center.
        double lat1g = Geo.geocentricLatitude(lat1);
        double xc1 = cos(lat1g) * cos(lon1);
        double yc1 = cos(lat1g) * sin(lon1);
        double zc1 = sin(lat1g);
        double lat2g = Geo.geocentricLatitude(lat2);
        double xc2 = cos(lat2g) * cos(lon2);
        double yc2 = cos(lat2g) * sin(lon2);
        double zc2 = sin(lat2g);
        // The cross product's length is the sine of the central angle and the dot product its
        // cosine.
        double xp = yc2 * zc1 - zc2 * yc1;
        double yp = zc2 * xc1 - xc2 * zc1;
        double zp = xc2 * yc1 - yc2 * xc1;
        // atan2 of sine and cosine stays accurate both for very close points and for nearly
        // opposite ones; identical points give a cross product of 0 and a dot product of 1, so the
        // angle is 0.
        double centralAngle = atan2(sqrt(xp * xp + yp * yp + zp * zp), xc2 * xc1 + yc2 * yc1 + zc2 * zc1);
        return Length.METER.fromRadians(centralAngle);
    }
         
    /** Calculate polygon area taking into account ambient geometry. */
    public static double getGISRegionArea(double[] region)
    {
        return polygonArea(region);
    }

    /** Calculate polygon area taking into account ambient geometry. */
    private static double polygonArea(double[] region) {
        // The area is the spherical excess: the sum of interior angles minus (m - 2)π, scaled by
        // R².
        int n = region.length / 2;

        int m = 0;
        double sum = 0;
        // i, j and k are scratch vectors reused by every cross product to avoid allocation.
        Geo i = new Geo(), j = new Geo(), k = new Geo();
        // The first two vertices are kept so the walk can wrap around at the end.
        Geo p0 = loadVertex(region, 0, new Geo());
        Geo c0 = loadVertex(region, 1, new Geo());
        Geo p = new Geo(p0);
        Geo c = new Geo(c0);
        Geo n0 = loadVertex(region, n - 1, new Geo());

        // a closing vertex equal to the first one is skipped
        int end = n - (p.equals(n0) ? 1 : 0);
        // Each step measures the angle at c between its previous vertex p and its next vertex n0,
        // then shifts the window forward by one vertex.
        for (int i0 = 2; i0 < end; ++i0) {
            ++m;
            loadVertex(region, i0, n0);
            double a = interiorAngle(p, c, n0, i, j, k);
            sum += a;
            p.initialize(c); c.initialize(n0);
        }
        // The last two angles close the ring. For a triangle with vertices 0, 1, 2, the loop
        // measures vertex 1, this step measures vertex 2 with vertex 0 as next, and the following
        // step measures vertex 0 with vertex 1 as next, giving m = 3.
        ++m;
        n0.initialize(p0);
        double a = interiorAngle(p, c, n0, i, j, k);
        sum += a;

        p.initialize(c); c.initialize(n0);
        ++m;
        n0.initialize(c0);
        a = interiorAngle(p, c, n0, i, j, k);
        sum += a;

        double f = sum - (m - 2) * Math.PI;

        // 6378137 m is the WGS84 equatorial radius.
        double R = 6378137.0;
        double m1 = f * R * R;
        double m2 = 4 * Math.PI * R * R - m1;
        // The smaller of the region and its complement on the sphere is returned, so the winding
        // direction of the vertices does not matter.
        if (m1 < m2)
            return m1;
        else
            return m2;
    }

    /**
     * Writes vertex i0 into the given Geo and returns that same object.
     */
    private static Geo loadVertex(double[] region, int i0, Geo n0) {
        int j = i0 * 2;
        n0.initialize(region[j], region[j + 1]);
        return n0;
    }

    private static double interiorAngle(Geo p, Geo c, Geo n, Geo i, Geo j, Geo k) {
        // p×c and c×n are the normals of the two great-circle edges meeting at c; π minus the turn
        // between them is the interior angle.
        return Math.PI - signedAngle(p.cross(c, i), c.cross(n, j), c, k);
    }

    private static double signedAngle(Geo p, Geo n, Geo c, Geo j) {
        // The sign comes from whether the normals' cross product points along c, which tells left
        // turns from right turns.
        return atan2(n.cross(p, j).dot(c), p.dot(n));
    }

    /** Great-circle distance between 2 points on a sphere. */
    public static double getSphericalDistance(double lat1, double lon1, double lat2, double lon2) {
        return GreatCircle.sphericalDistance(Math.toRadians(lat1), Math.toRadians(lon1), Math.toRadians(lat2),
                Math.toRadians(lon2));
    }

    /** Angle between 2 points relative to North on a sphere. */
    public static double getSphericalAzimuth(double lat1, double lon1, double lat2, double lon2) {
        return GreatCircle.sphericalAzimuth(Math.toRadians(lat1), Math.toRadians(lon1), Math.toRadians(lat2),
                Math.toRadians(lon2));
    }

    /**
     * Simplifies a route given as coordinate pairs followed by its total length.
     *
     * @param path coordinate pairs followed by the total path length
     * @param tolerance simplification tolerance
     * @return simplified points, followed by the segment lengths scaled to the total length, and the total length
     */
    public static double[] getSimplifiedRoute(double[] path, double tolerance, DistanceFunction distanceFunction) {
        // slices receives the index in path of each point that is kept; the trailing length is cut
        // off before simplifying.
        List<Integer> slices = new ArrayList<>();
        double[] result = GISGeneralizationUtils.getSimplifiedPointList(
                Arrays.copyOf(path, path.length - 1), tolerance, slices);
        int markerCount = slices.size();
        // There must be one index in slices for each kept point.
        if (result.length != markerCount * 2) {
            throw new RuntimeException(String.format(
                    "Internal error during generalization: %s doesn't match %s * 2",
                    result.length, markerCount));
        }
        int start = 0;
        int end;
        // Layout: 2·markerCount coordinates, markerCount − 1 segment lengths, then the total
        // length.
        double[] simplifiedPath = new double[markerCount * 3];
        int count = markerCount * 2;
        System.arraycopy(result, 0, simplifiedPath, 0, result.length);

        double pathLength = 0.0;
        double simplifiedPathLength = 0.0;
        for (int i = 1; i < markerCount; i++) {
            start = slices.get(i - 1);
            end = slices.get(i);

            double lineLength = 0.0;

            // Each simplified segment's length is the sum of the original sub-segments between its
            // two kept points, not the straight-line distance.
            for (int idx = start; idx < end; idx++) {
                int offset = idx * 2;
                lineLength += distanceFunction.apply(path[offset], path[offset + 1], path[offset + 2], path[offset + 3]);
            }

            simplifiedPath[count + i - 1] = lineLength;
            simplifiedPathLength += lineLength;
        }

        pathLength = path[path.length - 1];

        // Lengths are scaled so they add up to the recorded total; measured lengths of 40 and 60
        // with a total of 110 give a ratio of 1.1, producing 44 and 66. A zero sum leaves them
        // unscaled.
        if (simplifiedPathLength != 0) {
            double ratio = pathLength / simplifiedPathLength;
            for (int i = 1; i < markerCount; i++) {
                simplifiedPath[count + i - 1] *= ratio;
            }
        }

        simplifiedPath[simplifiedPath.length - 1] = pathLength;

        return simplifiedPath;
    }

    /**
     * Receives the latitude and longitude of two consecutive route points and returns the length
     * used for that step.
     */
    public interface DistanceFunction {
        double apply(double lat1, double lon1, double lat2, double lon2);
    }

    /**
     * The factory is built when makeProjection first touches this class, and JVM class
     * initialization makes that happen once across threads.
     */
    private static class ProjectionHolder {
        static final ProjectionFactory factory;

        static {
            factory = new ProjectionFactory();
            factory.addProjectionLoader(new MercatorLoader());
        }
    }

    @MireMexInternalAPI
    public static Projection makeProjection(double centerLat, double centerLon, double zoom, int width, int height) {
        // zoom is passed as the Mercator scale, narrowed to float.
        return ProjectionHolder.factory.makeProjection(
                Mercator.class,
                new LatLonPoint.Double(centerLat, centerLon),
                (float) zoom,
                width,
                height);
    }

    public static String shapeFileNameToSVGFileName(String fileName) {
        // The extension check ignores case, so roads.SHP becomes
        // al_internal/al_preprocessed_resources/roads.svg.
        if (fileName.toLowerCase(Locale.ROOT).endsWith(".shp")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        return "al_internal/al_preprocessed_resources/" + fileName + ".svg";
    }

    public static void readShapeFile(String fileName, BiFunction<FilterFactory, FeatureType, Filter> filterFunction, BiConsumer<Geometry, SimpleFeature> onFeature) {
        // Each feature's geometry is reprojected to WGS84 when needed and passed with its feature
        // to onFeature; a null filterFunction selects every feature.
        try {
            File file = new File(fileName);

            FileDataStore store = FileDataStoreFinder.getDataStore(file);
            try {
                SimpleFeatureSource featureSource = store.getFeatureSource();
                FeatureType schema = featureSource.getSchema();

                CoordinateReferenceSystem sourceCRS = schema
                        .getGeometryDescriptor().getCoordinateReferenceSystem();
                CoordinateReferenceSystem targetCRS = DefaultGeographicCRS.WGS84;

                // Features are not transformed when the source has no CRS or is already WGS84.
                boolean isReproject = !(sourceCRS == null || sourceCRS.equals(targetCRS));
                MathTransform transform = null;

                if (isReproject) {
                    transform = CRS.findMathTransform(sourceCRS, targetCRS, true);
                }

                SimpleFeatureCollection featureCollection = featureSource
                        .getFeatures(
                                filterFunction != null ? filterFunction.apply(CommonFactoryFinder.getFilterFactory(), schema) : Filter.INCLUDE);

                try (SimpleFeatureIterator safeFeatures = featureCollection
                        .features()) {
                    while(safeFeatures.hasNext()) {
                        SimpleFeature feature = safeFeatures.next();
                        // The default geometry is expected to be a GeometryCollection, such as a
                        // multipolygon.
                        GeometryCollection gc = (GeometryCollection) feature.getDefaultGeometry();

                        if(isReproject) {
                            gc = (GeometryCollection) JTS.transform(gc, transform);
                        }

                        Geometry geom;
                        // A collection with one member is unwrapped so the callback receives that
                        // geometry directly.
                        if(gc.getNumGeometries() == 1) {
                            geom = gc.getGeometryN(0);
                        } else {
                            geom = gc;
                        }

                        onFeature.accept(geom, feature);
                    }
                }
            }
            finally {
                // The store is released even when reading or the callback fails.
                store.dispose();
            }
        } catch (Exception e) {
            // Every failure, including one from the callback, is wrapped by
            // UtilitiesError.getRuntimeException.
            throw UtilitiesError.getRuntimeException(e);
        }
    }
}
