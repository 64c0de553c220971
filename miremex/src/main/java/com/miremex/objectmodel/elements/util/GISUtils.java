/*
 * Static GIS helpers that compute and merge shape-file bounds as [minLon, minLat, maxLon, maxLat]
 * arrays, with latitude clamped to ±90 and longitude normalized so that min > max marks a box
 * crossing the 180th meridian. getCenter and getScale consume those arrays for a given map.
 * getRouteFinder picks a route finder from the map's route provider properties, getRouteProvider
 * wraps it, and getCoords flattens a route curve into coordinate pairs. The file-based finder is
 * kept in one static field shared by all calls: it is reused while its graph path is unchanged,
 * replaced otherwise, and released by closeFileBasedRouteProvider. Further helpers format
 * coordinates as degrees, minutes and seconds and simplify polylines.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.codegen.EngineConstantEnums;
import com.miremex.engine.Point;
import com.miremex.engine.gis.AbstractGISRouteProvider;
import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.gis.MireMexOnlineRouteFinder;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.gis.GISGeneralizationUtils;
import com.miremex.engine.gis.GISStraightRouteFinder;
import com.miremex.engine.gis.GraphHopperRouteFinder;
import com.miremex.engine.gis.IGISRouteFinder;
import com.miremex.engine.gis.RouteProviderTransportType;
import com.miremex.engine.gis.RoutingMethod;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.RoutingMethodEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.ui.dn;
import com.bbn.openmap.layer.shape.ESRIBoundingBox;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class GISUtils {

    /**
     * Default multiplier applied to the map-scale-based generalization precision by the
     * three-argument getSimplifiedPointList.
     */
    private static final double GE_PRECISION_COEF = 1.6;
    /**
     * Cached file-based finder; at most one is held at a time, created or replaced by
     * getRouteFinder and closed and cleared by closeFileBasedRouteProvider.
     */
    private static GraphHopperRouteFinder fileBasedRouteProvider;

    /**
     * Java source text of a lambda that returns a one-segment straight curve from start to end; it
     * is kept as a plain string and nothing in this class compiles or runs it.
     */
    public static String routeProviderImpl = "//Agent moves along a straight line\n" +
            "(startLat, startLon, endLat, endLon) -> {\n" +
            "\tCurve<GISMarkupSegment> curve = new Curve<>();\n" +
            "\tGISMarkupSegment segment = new GISMarkupSegmentLine(startLat, startLon, endLat, endLon);\n" +
            "\tcurve.addSegment(segment);\n" +
            "\tcurve.initialize();\n" +
            "\treturn curve;\n" +
            "}";

    private GISUtils() {
    }

    /**
     * @return [min X lon; min Y lat; max X lon, max Y lat]
     */
    public static double[] getBounds(String shapeFileName) {
        if (shapeFileName == null)  {
            return null;
        }

        // A null index means the shape data could not be read, reported on stderr as a null
        // result.
        SpatialIndex spatialIndex = SpatialIndex.locateAndSetShapeData(shapeFileName);

        if (spatialIndex == null) {
            System.err.println("Couldn't read shapeFile \"" + shapeFileName + "\"");
            return null;
        }

        ESRIBoundingBox bounds = spatialIndex.getBounds();

        // Missing bounds or a missing corner also yields null, so callers treat an empty layer
        // like an unreadable one.
        if (bounds != null && bounds.min != null && bounds.max != null) {
            double[] res = new double[4];
            res[1] = clampLatitude(bounds.min.y);
            res[3] = clampLatitude(bounds.max.y);

            // A width of 360 or more covers the globe; normalizing the ends separately could
            // collapse them, e.g. -200 and 160 would both become 160.
            if (bounds.max.x - bounds.min.x >= 360) {
                res[0] = -180;
                res[2] = 180;
            } else {
                res[0] = normalizeLongitude(bounds.min.x);
                res[2] = normalizeLongitude(bounds.max.x);
            }
            return res;
        }

        return null;
    }
    
     /**
      * Maps a longitude into (-180, 180], keeping -180 as is: 190 gives -170 and -190 gives 170,
      * while -180 would otherwise turn into 180.
      */
     private static double normalizeLongitude(double lon) {
    	 if (lon == -180) {
    		 return lon;
    	 }
    	
    	 // Java's remainder keeps the sign of the dividend, so -190 % 360 is -190, hence the shift
    	 // by 360 below.
    	 double res = lon % 360;
    	 if (res < 0) {
    		 res =  res + 360;
    	 }
    	 if (res > 180) {
    		 res = res - 360;
    	 }
    	 return res;
     }
     
     private static double clampLatitude(double lat) {
    	 return Math.max(-90, Math.min(90,lat));
     }
    
    /**
     * Merges bounds of several layers and returns merged (minimum rectangle containing all bounds).
     *
     * @return [min X lon; min Y lat; max X lon, max Y lat]
     */
    public static double[] mergeBounds(List<OMGISShapeFile> shapeFiles) {
        double[] bounds = null;
        for (OMGISShapeFile file : shapeFiles) {
            // A null entry is skipped with a message, so if every layer is null the method returns
            // null.
            double[] tmp = file.getBounds();
            if (tmp  == null) {
                System.err.println("merge bounds of GIS layers: bounds of file " + file.getDbfFileName() + " haven't been evaluated or this layer is empty");
                continue;
            }
            // A box crossing the 180th meridian has min > max; raising max by 360 makes it
            // contiguous, e.g. [170, .., -170] becomes max 190.
            while (tmp[0] > tmp[2]) {
                tmp[2] = tmp[2] + 360;
            }
            if (bounds == null) {
                bounds = tmp;
            } else {
                bounds[0] = Math.min(bounds[0], tmp[0]);
                bounds[1] = Math.min(bounds[1], tmp[1]);
                bounds[2] = Math.max(bounds[2], tmp[2]);
                bounds[3] = Math.max(bounds[3], tmp[3]);
            }
        }
        
        // Same clamping and normalization as getBounds, so a merged 170..190 comes back as 170 and
        // -170 and still signals the crossing.
        if (bounds != null) {
        	bounds[1] = clampLatitude(bounds[1]);
        	bounds[3] = clampLatitude(bounds[3]);
        	if (bounds[2] - bounds[0] >= 360) {
        		bounds[0] = -180;
        		bounds[2] = 180;
        	} else {
        		bounds[0] = normalizeLongitude(bounds[0]);
        		bounds[2] = normalizeLongitude(bounds[2]);
        	}
        }

        return bounds;
    }

    /**
     * Calculates center of a given rectangle. Corrects center's longitude value for rectangles which cross the 180th meridian
     * and returns normalized center's longitude.
     */
    public static double[] getCenter(double[] bounds) {
        if (bounds == null) {
            return null;
        }
        double[] center = new double[2];
        center[1] = roundTo2Decimals((bounds[1] + bounds[3]) / (double) 2);//lat
        // Equal ends count as not crossing.
        if (bounds[0] <= bounds[2]) {// bounds don't cross 180th meridian
            center[0] = roundTo2Decimals((bounds[0] + bounds[2]) / (double) 2);//lon
        } else {// bounds cross 180th meridian
            // Unwraps the east edge past the west edge before averaging, e.g. 160 and -170 give
            // lon2 190, average 175; 170 and -170 give 180.
            double lon2 = bounds[2];
            do {
                lon2 += 360.;
            } while (lon2 < bounds[0]);
            center[0] = roundTo2Decimals(normalizeLongitude((bounds[0] + lon2) / (double) 2));
        }
        return center;
    }

    /**
     * Rounds half up to two decimals, e.g. 12.3456 becomes Math.round(1234.56) = 1235, then 12.35.
     */
    private static double roundTo2Decimals(double v) {
        return (double) Math.round(v * 100) / 100;
    }
    
    /**
     * @return scale for a specific map dimension and specific latitude and longitude range
     */
    public static long getScale(double[] bounds, OMGISMap map) {
        // -1 marks missing bounds instead of a scale.
        if (bounds == null) {
            return -1;
        }
        Projection projection = createProjection(map);
        // Passes the upper-left corner (max lat, min lon) and lower-right corner (min lat, max
        // lon) with the map's current projection and rounds the scale to a long.
        return Math.round((double) ProjMath.getScale(new LatLonPoint.Double(bounds[3], bounds[0]), new LatLonPoint.Double(bounds[1], bounds[2]), projection));      
    }

    public static float[] getMinMaxProjectionScaleInv(OMGISMap map){
    	// Projection centred at 0,0 with infinite scale at the map's pixel size, used only to read
    	// its minimum and maximum scale limits.
    	Projection projection = BasicGISUtils.makeProjection(0., 0., Double.POSITIVE_INFINITY, (int)map.getWidth(), (int)map.getHeight());
        return new float[]{projection.getMinScale(),projection.getMaxScale()};
    }

    public static IGISRouteFinder getRouteFinder(OMGISMap map) {
        OMRouteProviderProperties props = map.getRouteProviderProperties();
        RoutingMethod routingMethod = getEngineRoutingMethod(props.getRoutingMethod());
        // STRAIGHT and WEB_SERVICE build a new finder on every call; only FILE_BASED reuses the
        // cached instance.
        return switch (props.getRouteProviderType()) {
            case STRAIGHT -> new GISStraightRouteFinder();
            case FILE_BASED -> {
            	// Precision is fixed at zero for both the new finder and the reused one.
            	int precisionInMeters = 0;
                String graphFilesPath = props.getRouteGraphAbsolutePath();
                String fileBasedRoutingAlgorithm = EngineConstantEnums.getEngineConstant(props.getPathfindingAlgorithm());
                // A missing cache or a different graph path closes the old finder first; otherwise
                // the existing finder gets the current algorithm, method and precision.
                if (fileBasedRouteProvider == null || !fileBasedRouteProvider.getGraphFilesPath().equals(graphFilesPath)) {
                	closeFileBasedRouteProvider();
                	fileBasedRouteProvider = new GraphHopperRouteFinder(graphFilesPath, fileBasedRoutingAlgorithm, routingMethod, precisionInMeters);
                } else {
                	fileBasedRouteProvider.setPathFindingAlgorithm(fileBasedRoutingAlgorithm);
                	fileBasedRouteProvider.setRoutingMethod(routingMethod);
                	fileBasedRouteProvider.setPrecisionInMeters(precisionInMeters);
                }
                yield fileBasedRouteProvider;
            }
            case WEB_SERVICE -> new MireMexOnlineRouteFinder(routingMethod, getEngineTransportType(props.getTransportType()));
        };
    }
    
    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     */
    public static void closeFileBasedRouteProvider() {
    	if (fileBasedRouteProvider != null) {
    		fileBasedRouteProvider.close();
    		fileBasedRouteProvider = null;
    	}
    }

   private static RouteProviderTransportType getEngineTransportType(TransportTypeEnum transportType) {
    	// One-to-one mapping; the switch expression has no default, so a null argument throws
    	// NullPointerException.
    	return switch (transportType) {
    		case CAR -> RouteProviderTransportType.CAR;
    		case RAIL -> RouteProviderTransportType.RAIL;
    		case BIKE -> RouteProviderTransportType.BIKE;
    		case FOOT -> RouteProviderTransportType.FOOT;
    	};
    }
   
    private static RoutingMethod getEngineRoutingMethod(RoutingMethodEnum routingMethodEnum) {
            return switch (routingMethodEnum) {
              case SHORTEST -> RoutingMethod.SHORTEST;
              case FASTEST -> RoutingMethod.FASTEST;
            };
    }

    /**
     * Format coordinate. Input coordinate is not clamped
     */
    public static String toGISCoordString(double coord, boolean inLatitudeRange) {
        String dir; //N, S, W, E
        // Only strictly positive values get N or E, so zero is labelled S or W.
        if (inLatitudeRange) {
            dir = coord > 0?"N" : "S";
        } else {
            dir = coord > 0?"E" : "W";
        }
        // Example: 12.5 with inLatitudeRange true gives degrees 12, minutes 30, seconds 0,
        // formatted as 12°30'0.00" N.
        coord = Math.abs(coord);
        double degrees = Math.floor(coord);
        coord -= degrees;
        double minutes = Math.floor(coord * 60);
        coord -= minutes / 60.;
        double seconds = coord * 3600.;
        return String.format("%.0f\u00B0%.0f\'%.2f\" %s", degrees, minutes, seconds, dir);
    }

    public static GPrecisionPointList getSimplifiedPointList(GPrecisionPointList pointList, double absolutePrecisionInMeters, List<Integer> outIndices) {
        double[] points = pointList.toDoubleArray();
        // The generalization routine receives a copy of the flattened coordinates, and outIndices
        // is handed straight through to it.
        double[] pointsCopy = Arrays.copyOf(points, points.length);
        double[] simplifiedPoints = GISGeneralizationUtils.getSimplifiedPointList(pointsCopy, absolutePrecisionInMeters, outIndices);
        return new GPrecisionPointList(simplifiedPoints);
    }

    public static Projection createProjection(OMGISMap map) {
        // Projection centred on the map's latitude and longitude at its current scale and pixel
        // size.
        return BasicGISUtils.makeProjection(map.getLatitude(), map.getLongitude(), map.getScale(), (int)map.getWidth(), (int)map.getHeight());
    }

    /**
     * @param ovrPoints - input GIS polyline points
     * @param outIndices - output indices, may be null
     * @return simplified polyline points
     */
    public static GPointList getSimplifiedPointList(OMGISMap map, GPrecisionPointList ovrPoints, List<Integer> outIndices) {
        return getSimplifiedPointList(map, ovrPoints, outIndices, GE_PRECISION_COEF);
    }

    /**
     * @param ovrPoints - input GIS polyline points
     * @param outIndices - output indices, may be null
     * @return simplified polyline points
     */
    public static GPointList getSimplifiedPointList(OMGISMap map, GPrecisionPointList ovrPoints, List<Integer> outIndices, double ge_precision_coef) {
        int num = ovrPoints.size();
        // Up to four points are returned as a copy with identity indices 0..num-1 appended to
        // outIndices.
        if (num <= 4) { //too few points, no simplification
            if (outIndices != null) {
                for (int i = 0; i < num; i++) {
                    outIndices.add(i);
                }
            }
            return ovrPoints.getCopy();
        }

        // Precision is either the scale-based value times the coefficient or the map's fixed
        // absolute precision, chosen by the map's generalization mode.
        GPointList points = getSimplifiedPointList(ovrPoints,
        			map.isMapScaleBasedGeneralization() ? ge_precision_coef * GISGeneralizationUtils.getMapScaleBasedGeneralizationPrecision(map.getScale()) : map.getAbsolutePrecisionGeneralization(),
        			outIndices);
        	     

        //the code below must be after execution of getSimplifiedPointList()
        // it could be that points were simplified to very few (2) points - we want to ensure at least a decent amount of markups
        int simplifiedPoints = points.size();
        if (simplifiedPoints <= 2) { //we want not less than 3 markups
            points = new GPrecisionPointList();
            // Falls back to four evenly spread source points, e.g. num 10 gives indices 0, 3, 6,
            // 9; since num is at least 5 here the indices are always distinct (num 5 gives 0, 1,
            // 3, 4).
            int[] regularIndices = new int[]{0, num / 3, 2 * num / 3, num - 1};
            for (int i : regularIndices) {
                points.addPoint(ovrPoints.getPoint(i));
            }
            if (outIndices != null) {
                // Indices written by the simplification are discarded so outIndices matches the
                // four fallback points.
                outIndices.clear();
                for (int i : regularIndices) {
                    outIndices.add(i);
                }
            }
        }
        return points;
    }

    public static void createGISMapShapeFilesSVG(OMGISMap map){
    	// The raw cast treats every shape file entry as OMGISShapeFile; a different element type
    	// would fail with ClassCastException in the loop.
    	for (OMGISShapeFile file : (List<OMGISShapeFile>) (List) map.getShapeFiles()){
    		String shapeFileName = file.getShapeFileName();
    		String modelFolder = map.getModel().getModelFolder();
    		File shapeFile = new File(modelFolder, shapeFileName);
    		File svgFile = new File(modelFolder, BasicGISUtils.shapeFileNameToSVGFileName(shapeFileName));
    		// Both files are resolved inside the model folder, and dn.j is called only when the
    		// derived SVG file does not yet exist.
    		if (!svgFile.exists()){
				dn.j(shapeFile.getAbsoluteFile(), svgFile);
    		}
    	}
    }

    // members used by fina

    /**
     * @return the provider of the routes over the map, through the finder its route provider
     *         properties choose
     */
    public static IGISRouteProvider getRouteProvider(OMGISMap map) {
        // The finder is chosen once here and the wrapper always returns that captured instance, so
        // later property changes need a new provider.
        IGISRouteFinder finder = getRouteFinder(map);
        return new AbstractGISRouteProvider() {
            @Override
            protected IGISRouteFinder getRouteFinder() {
                return finder;
            }
        };
    }

    /**
     * @return the points of the route between two points, as latitude, longitude pairs from the
     *         start to the end
     */
    public static double[] getCoords(IGISRouteProvider provider, double startLat, double startLon, double endLat, double endLon) {
        Curve<GISMarkupSegment> curve = provider.getPathData(startLat, startLon, endLat, endLon);
        int count = curve.getSegmentCount();
        // With no segments the result is just the two endpoints as four values.
        if (count == 0) {
            return new double[] { startLat, startLon, endLat, endLon };
        }
        // count segments give count + 1 points: the start of the first segment, then the end of
        // each, e.g. two segments fill six values.
        double[] coords = new double[2 * (count + 1)];
        // One Point is reused as the output target for every getEnd call, and its x is stored
        // before its y in each pair.
        Point point = curve.getSegment(0).getStart(new Point());
        coords[0] = point.x;
        coords[1] = point.y;
        for (int i = 0; i < count; i++) {
            curve.getSegment(i).getEnd(point);
            coords[2 * i + 2] = point.x;
            coords[2 * i + 3] = point.y;
        }
        return coords;
    }
}
