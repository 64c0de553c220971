/*
 * Computes road routes and distances offline from a prebuilt GraphHopper graph folder. On the
 * first request, obtainGraphHopper loads the graph; every later request reuses that loaded graph.
 * getRoute and getDistance both turn a flat latitude/longitude array into a GHRequest through
 * route2. getRoute also reports the distance through storeDistance and returns the path as a flat
 * polyline with the distance appended. The setters change the algorithm, weighting and
 * simplification precision for later requests without reloading the graph.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.gis.ErrorMessages;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.reader.osm.GraphHopperOSM;
import com.graphhopper.util.PointList;
import com.graphhopper.util.shapes.GHPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@MireMexInternalAPI
public class GraphHopperRouteFinder extends AbstractGISRouteFinder {
    /**
     * File names probed by folderContainsGraphHopperRoutingGraph; a folder counts as a graph as
     * soon as any one of them is present.
     */
    public static String[] GRAPH_HOPPER_ROUTING_FILES = new String[]{"edges", "geometry", "location_index", "names", "nodes", "properties"};
    private static final int PRECISE_INDEX_RESOLUTION = 4000;

    private GraphHopper graphHopper;
    private final String graphFilesPath;
    private String pathFindingAlgorithm;
    private RoutingMethod routingMethod;
    /**
     * Sent as the douglas.minprecision hint on every request built by route2.
     */
    private int precisionInMeters;


    /**
     * Returns true only for an existing directory that holds at least one listed name as a regular
     * file; a missing path or a plain file gives false.
     */
    public static boolean folderContainsGraphHopperRoutingGraph(String pathname){
        File folderFile = new File(pathname);
        return folderFile.isDirectory() &&
                Arrays.stream(GRAPH_HOPPER_ROUTING_FILES).anyMatch(file -> new File(folderFile.getAbsolutePath() + File.separator + file).isFile());
    }


    public GraphHopperRouteFinder(String graphFilesPath, String pathFindingAlgorithm, RoutingMethod routeMeasure, int precisionInMeters) {
        this.graphFilesPath = graphFilesPath;
        this.pathFindingAlgorithm = pathFindingAlgorithm;
        this.routingMethod = routeMeasure;
        this.precisionInMeters = precisionInMeters;
    }

    @Override
    public GISResultDouble getDistance(double[] coordinates) {
        // Unlike getRoute, this does not call storeDistance. A response with errors becomes empty,
        // while failures while loading the graph still throw from obtainGraphHopper.
        GHResponse ghResponse = route2(coordinates);
        return ghResponse.hasErrors() ? GISResultDouble.empty() : GISResultDouble.of(ghResponse.getBest().getDistance());
    }

    /**
     * Reads coordinates as consecutive latitude, longitude pairs, so {lat1, lon1, lat2, lon2}
     * gives two waypoints; an odd length throws ArrayIndexOutOfBoundsException when reading the
     * last pair.
     */
    private GHResponse route2(double ... coordinates) {
        List<GHPoint> points = new ArrayList<>();

        for(int i = 0; i < coordinates.length; i += 2) {
            points.add(new GHPoint(coordinates[i], coordinates[i + 1]));
        }

        GHRequest request = new GHRequest(points);
        request.setAlgorithm(pathFindingAlgorithm);
        request.getHints().put("simplifyRequest", true);
        request.getHints().put("douglas.minprecision", precisionInMeters);
        request.getHints().put("instructions", false);
        // Any value other than FASTEST, null included, selects the shortest weighting. Both names
        // match the CH profiles prepared in createGraphhopperInstance.
        request.setWeighting(routingMethod == RoutingMethod.FASTEST ? "fastest" : "shortest");
        return obtainGraphHopper().route(request);
    }


    /**
     * Lazily loads and caches the graph. Once a load succeeds, later calls return the same
     * instance without touching the file system.
     */
    private GraphHopper obtainGraphHopper() {
        if(graphHopper == null) {

            String fileToLoad = new File(graphFilesPath).getAbsolutePath();
            //trying to load from last component path if graph file not found by absolute path
            if (!folderContainsGraphHopperRoutingGraph(fileToLoad)){
                fileToLoad = new File(new File(graphFilesPath).getName()).getAbsolutePath();
                if (!folderContainsGraphHopperRoutingGraph(fileToLoad)){
                    throw new RuntimeException(UtilitiesError.formatSafe(ErrorMessages.GRAPH_NOT_FOUND, new File(graphFilesPath).getAbsolutePath()));
                }
            }

            // Memory mapping is switched on before load so it applies to the files being opened.
            graphHopper = createGraphhopperInstance();
            graphHopper.setMemoryMapped();
            boolean load;
            try {
                load = graphHopper.load(fileToLoad);
            } catch (Exception e){
                // The half-built instance is closed and dropped so the next call starts over. A
                // GraphHopper nodes-version error is rewrapped with the folder path; any other
                // exception is rethrown unchanged.
                graphHopper.close();
                graphHopper = null;
                if (e instanceof IllegalStateException &&
                        e.getLocalizedMessage() != null &&
                        e.getLocalizedMessage().startsWith("Version of nodes unsupported")){
                    throw new IllegalStateException(UtilitiesError.formatSafe(ErrorMessages.UNSUPPORTED_VERSION, fileToLoad), e);
                }
                throw e;
            }

            // A false return is handled like an exception: the instance is discarded so a later
            // call retries the load.
            if(!load) {
                graphHopper.close();
                graphHopper = null;
                throw new RuntimeException(ErrorMessages.LOAD_FAILED);
            }
        }

        return graphHopper;
    }

    @MireMexInternalAPI
    public static GraphHopper createGraphhopperInstance() {
        GraphHopper graphHopper = new GraphHopperOSM().forDesktop();
        graphHopper.setPreciseIndexResolution(PRECISE_INDEX_RESOLUTION);
        graphHopper.setCHEnabled(true);
        graphHopper.getCHFactoryDecorator().setCHProfileStrings(new String[]{"shortest", "fastest"});
        return graphHopper;
    }

    @MireMexInternalAPI
    public String getGraphFilesPath() {
        return graphFilesPath;
    }

    @MireMexInternalAPI
    public RoutingMethod getRoutingMethod() {
        return routingMethod;
    }

    @MireMexInternalAPI
    public void setRoutingMethod(RoutingMethod routingMethod) {
        this.routingMethod = routingMethod;
    }

    @MireMexInternalAPI
    public String getPathFindingAlgorithm() {
        return pathFindingAlgorithm;
    }

    @MireMexInternalAPI
    public void setPathFindingAlgorithm(String pathFindingAlgorithm) {
        this.pathFindingAlgorithm = pathFindingAlgorithm;
    }

    @MireMexInternalAPI
    public int getPrecisionInMeters() {
        return precisionInMeters;
    }

    @MireMexInternalAPI
    public void setPrecisionInMeters(int precisionInMeters) {
        this.precisionInMeters = precisionInMeters;
    }

    @MireMexInternalAPI
    public void close() {
        // Closes the graph only if one was ever loaded; calling this before any request does
        // nothing.
        if (graphHopper != null){
            graphHopper.close();
        }
    }


    @Override
    public GISResult<double[]> getRoute(double[] coordinates) {
        GHResponse ghResponse = route2(coordinates);
        // A routing error and an empty point list are handled alike: an empty distance is cached
        // and an empty result returned.
        if(ghResponse.hasErrors()) {
            storeDistance(coordinates, GISResultDouble.empty());
            return GISResult.empty();
        }

        PathWrapper bestPath = ghResponse.getBest();
        PointList routePoints = bestPath.getPoints();
        if(routePoints.isEmpty()) {
            storeDistance(coordinates, GISResultDouble.empty());
            return GISResult.empty();
        }

        double distance = bestPath.getDistance();
        storeDistance(coordinates, GISResultDouble.of(distance));

        // Only the first and last requested pairs are compared with the path ends, because
        // GraphHopper snaps waypoints onto the road network and the path may start or end
        // elsewhere.
        double fromLat = coordinates[0];
        double fromLon = coordinates[1];
        double toLat = coordinates[coordinates.length - 2];
        double toLon = coordinates[coordinates.length - 1];
        int pointsCount = routePoints.size();
        boolean fromDifferent = routePoints.getLat(0) != fromLat ||
                routePoints.getLon(0) != fromLon;
        boolean toDifferent = routePoints.getLat(pointsCount - 1) != toLat ||
                routePoints.getLon(pointsCount - 1) != toLon;

        // Each path point takes two slots, an unmatched start or end adds one pair each, and one
        // extra slot holds the distance. For example, 3 path points with a differing start give (3
        // + 1) * 2 + 1 = 9 slots.
        double[] polyline = new double[(pointsCount +
                (fromDifferent ? 1 : 0) + (toDifferent ? 1 : 0)) * 2 + 1];
        int start = 0;
        if(fromDifferent) {
            polyline[start++] = fromLat;
            polyline[start++] = fromLon;
        }
        for(int i = 0; i < routePoints.getSize(); i++) {
            polyline[start++] = routePoints.getLat(i);
            polyline[start++] = routePoints.getLon(i);
        }
        if(toDifferent) {
            polyline[start++] = toLat;
            polyline[start++] = toLon;
        }
        // The final slot always holds the same distance that was just passed to storeDistance.
        polyline[polyline.length - 1] = distance;
        return GISResult.of(polyline);
    }
}
