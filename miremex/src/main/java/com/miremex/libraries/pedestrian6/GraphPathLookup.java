/*
 * Holds a graph, read from iterables of edges and nodes, as a dense n-by-n matrix of edge lengths
 * and answers shortest-path queries between two nodes with Dijkstra's algorithm, keeping each
 * found path in a two-key cache. rebuildMatrix copies edgesI and nodesI into lists, gives each
 * node an index in map, writes each edge's length in both directions of the matrix and clears the
 * cache. findPath and distance then read the matrix and map, so the map must exist (doCreate or
 * setupPlainVariables_xjal) and rebuildMatrix must have run before any query. edgeLength,
 * edgeNode1 and edgeNode2 are public hooks that return 0.0 and null here, and every edge is placed
 * through them. The remaining members connect the agent to the engine: parameter access, the
 * cache's create, start and destroy steps, and a small static icon.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class stores incidence matrix and calculates shortest path between 2 nodes. Path is the list of nodes.
 * This class caches calculated paths
 *
 * @param <E> edge type
 * @param <N> node type
 */
public class GraphPathLookup<E, N> extends Agent {

    /**
     * rebuildMatrix copies this into edges, so the matrix reflects the iterable's content only as
     * of the last rebuild.
     */
    public Iterable<E> edgesI;

    /**
     * Iteration order fixes node indices: the k-th node gets index k in map and row and column k
     * of the matrix.
     */
    public Iterable<N> nodesI;

    /** Parameter names */
    @MireMexInternalCodegenAPI
    private static String[] parameterNameCache;

    /** Edges and nodes. */
    private ArrayList<E> edges = new ArrayList<E>();
    private ArrayList<N> nodes = new ArrayList<N>();
    /**
     * Node count from the last rebuild; the matrix has n*n cells and each Dijkstra array has n
     * entries.
     */
    private int n;
    /**
     * Filled by map.put in rebuildMatrix, so a node that appears twice in nodesI keeps only its
     * later index. For nodesI [A, B, A], map ends as A=2, B=1 while nodes holds three entries and
     * n is 3.
     */
    private Map<N, Integer> map;

    /** Matrix */
    private double[] matrix;

    @MireMexInternalCodegenAPI
    private static short staticStateMarker = 0;

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2450569054084620446L;

    /**
     * Builds only the shapes; cache2L and map stay null until instantiateBaseStructure_xjal and
     * doCreate or setupPlainVariables_xjal assign them.
     */
    public GraphPathLookup() {
        createShapes();
    }

    /**
     * Assigns the fields directly instead of calling set_edgesI and set_nodesI, so onChange is not
     * triggered here.
     */
    public GraphPathLookup(Iterable<E> edgesI, Iterable<N> nodesI) {
        createShapes();
        markParametersAreSet();
        this.edgesI = edgesI;
        this.nodesI = nodesI;

    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        // Both defaults are null, and iterating a null edgesI or nodesI in rebuildMatrix throws
        // NullPointerException.
        this.edgesI = _edgesI_DefaultValue_xjal();
        this.nodesI = _nodesI_DefaultValue_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        cache2L.onDestroy();
        super.onDestroy();
    }

    //Cache to store paths
    public Cache2L<N, N, List<N>> cache2L;

    /**
     * With useSetter the set_ methods apply their identity check and onChange; otherwise the field
     * is assigned directly. The casts are unchecked, so a value of the wrong element type is not
     * detected here. Unknown names go to the superclass.
     */
    @Override
    public boolean setParameter(String name, Object value, boolean useSetter) {
        switch (name) {
            case "edgesI":
                if(useSetter){
                    set_edgesI((Iterable<E>)value);
                }else {
                    this.edgesI = (Iterable<E>)value;
                }
                return true;
            case "nodesI":
                if(useSetter){
                    set_nodesI((Iterable<N>)value);
                }else {
                    this.nodesI = (Iterable<N>)value;
                }
                return true;
        }
        return super.setParameter(name, value, useSetter);
    }

    /**
     * Returns the value of the given parameter.
     *
     * @param name the name of the parameter to return the value for.
     */
    @Override
    public <T> T getParameter(String name) {
        switch(name) {
            case "edgesI":
                return (T)edgesI;
            case "nodesI":
                return (T)nodesI;
        }
        return super.<T>getParameter(name);
    }

    @Override
    public String[] getParameterNames() {
        // Built once per class and shared by all instances: the superclass names followed by
        // edgesI and nodesI.
        if (parameterNameCache == null) {
            List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            names.add("edgesI");
            names.add("nodesI");
            parameterNameCache = names.toArray( new String[names.size()]);
        }

        return parameterNameCache;
    }

    /** Element descriptors */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;

    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Lazily created on first call and then shared through the static field.
        if (elementDescriptors == null) elementDescriptors = createElementDescriptors(super.getElementDesciptors(), GraphPathLookup.class);
        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent a) {
        // Compared by identity, so only this exact cache instance is named.
        if (a == cache2L) return "cache2L";

        return super.getNameOf(a);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent a) {
        return super.getAnimationSettingsOf(a);
    }

    @Override
    public String getNameOf(AgentList<?> a) {
        return super.getNameOf(a);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> a) {
        return super.getAnimationSettingsOf(a);
    }

    private Cache2L<N, N, List<N>> newCache2L() {
        // Anonymous subclass of the cache that reports logging as off for every logging type.
        return new Cache2L<N, N, List<N>>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 2450569055175914699L;

            private GraphPathLookup ownerRef;

            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

        };
    }

    private void detachCache(Cache2L<N, N, List<N>> obj) {
    }

    @MireMexInternalCodegenAPI
    private void initCache(Cache2L<N, N, List<N>> obj) {
        createCache(obj);
    }

    private static void resetStaticFields() {
    }

    @MireMexInternalCodegenAPI
    private static void createCache(Cache2L obj) {
        obj.create();
    }

    /**
     * Find path between two nodes using Dijkstra, cache stores calculated values
     * @param from from node
     * @param to to node
     * @return list of path nodes, order matter
     */
    final List<N> findPath(N from, N to) {
        // A cache hit returns the stored list with no search.
        List<N> res = cache2L.lookup(from, to);

        //Not in cache
        if (res == null) {
            res = new ArrayList<>();
            //If one node
            if (from.equals(to)) {
                res.add(from);
            } else {
                //Dijkstra algorithm
                int i, v;
                // A node that was not in nodesI at the last rebuild has no index; map.get returns
                // null, and unboxing it throws NullPointerException.
                int src = map.get(from);
                int u = src;
                int dst = map.get(to);

                // dist holds the best known distance from src, edge the predecessor on that path,
                // and visit is true while a node is still unsettled.
                double[] dist = new double[n];
                int[] edge = new int[n];
                boolean[] visit = new boolean[n];

                Arrays.fill(dist, Double.POSITIVE_INFINITY);
                Arrays.fill(visit, true);

                dist[u] = 0;
                edge[u] = 0;
                // The source starts at distance 0 and is settled before the first relaxation.
                visit[u] = false;

                // Each pass relaxes every neighbour of the node just settled, then settles the
                // open node with the smallest distance; the loop stops as soon as dst is settled
                // instead of covering the whole graph.
                do {
                    for (v = 0; v < n; v++) {
                        //value from u to v
                        double nextDist = matrix[u * n + v];

                        //its path and not too long?
                        if (visit[v] && nextDist < Double.POSITIVE_INFINITY
                                //then if connection+current distance to current node is shorter than distance to current node, replace it
                                && (dist[v] > dist[u] + nextDist)) {
                            // Example: with dist[u]=4 and an edge of length 3, a neighbour whose
                            // dist is 9 drops to 7 and records u as its predecessor.
                            dist[v] = dist[u] + nextDist;
                            edge[v] = u;
                        }
                    }

                    double min = Double.POSITIVE_INFINITY;
                    u = -1;

                    //Finding corresponding minimum
                    for (i = 0; i < n; i++)
                        if (visit[i] && (dist[i] < min)) {
                            u = i;
                            min = dist[i];
                        }

                    // No open node has a finite distance, meaning dst lies in another component;
                    // the null is not cached, so every later query for this pair repeats the
                    // search.
                    if (u < 0) {
                        //Cant build shortest path
                        return null;
                    }
                    visit[u] = false;

                } while (u != dst);

                //So shortest match calculated from endpoint to startpoint, reverse this
                res.add(0, to);
                // Walks predecessors from dst back to src and prepends each node, so the list runs
                // from the start to the end. For a path 0 to 2 to 5, edge[5]=2 and edge[2]=0, so
                // the list grows from [5] to [2,5] to [0,2,5].
                do {
                    u = edge[u];
                    res.add(0, nodes.get(u));
                } while (u != src);

                //Save in cache for future needs
                cache2L.put(from, to, res);
            }
        }

        // Either the cached list or the one built above; the result is null only when no path
        // exists.
        return res;
    }

    /**
     * Force rebuild matrix
     */
    final void rebuildMatrix() {

        // Snapshots both iterables so that indices stay stable while the matrix is filled.
        edges.clear();
        for (E edge : edgesI) {
            edges.add(edge);
        }

        nodes.clear();
        // map must already exist (created by initNodeIndex), or this call throws
        // NullPointerException.
        map.clear();
        int i = 0;
        for (N node : nodesI) {
            nodes.add(node);
            map.put(node, i++);
        }

        n = nodes.size();

        // Row-major layout: cell u*n+v holds the length from u to v, and infinity means no edge,
        // including the diagonal unless an edge joins a node to itself. Memory grows as n squared;
        // 1000 nodes take 8,000,000 bytes.
        this.matrix = new double[n * n];

        //Fill cells in matrix
        Arrays.fill(matrix, Double.POSITIVE_INFINITY);

        // Each edge is written in both directions, making the graph undirected. For parallel edges
        // the later one in edgesI wins even if it is longer: lengths 5 then 3 between A and B
        // leave 3, while 3 then 5 leave 5.
        for (E edge : edges) {
            try {
                // An endpoint that is missing from map, or null as with the default hooks, unboxes
                // a null index and throws NullPointerException, which is caught so that only this
                // edge is skipped.
                matrix[map.get(edgeNode1(edge)) * n + map.get(edgeNode2(edge))] = edgeLength(edge);
                matrix[map.get(edgeNode2(edge)) * n + map.get(edgeNode1(edge))] = edgeLength(edge);
            } catch (ArrayIndexOutOfBoundsException | NullPointerException ex) {
                // Traces a marker followed by the edge and both of its endpoints, then continues
                // with the next edge.
                traceln(" INCONSISTENCY ");
                traceln(edge);
                traceln(edgeNode1(edge));
                traceln(edgeNode2(edge));
            }
        }

        //Whole recreation demands cache removal
        cache2L.clear();
    }

    /**
     * Gives the direct edge length, not the shortest-path length: two nodes joined only through a
     * third return infinity, as does a node paired with itself unless there is a self-loop.
     */
    final double distance(N n1, N n2) {
        return matrix[map.get(n1) * n + map.get(n2)];
    }

    /**
     * Hook used twice per edge by rebuildMatrix; the result is stored unchecked, so it is also the
     * weight Dijkstra adds.
     */
    public double edgeLength(E e) {
        return 0.0;
    }

    /**
     * Hook giving one endpoint of an edge; returning null makes rebuildMatrix skip that edge.
     */
    public N edgeNode1(E e) {
        return null;
    }

    /**
     * Hook giving the other endpoint; it is paired with edgeNode1 in both directions of the
     * matrix.
     */
    public N edgeNode2(E e) {
        return null;
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return true;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent a) {
        return super.isEmbeddedAgentPresentationVisible(a);
    }

    private ShapeRectangle rectangleShape;

    private ShapePolyLine polylineShape;

    private ShapePolyLine polyline1Shape;

    private ShapeText textShape;

    @MireMexInternalCodegenAPI
    private static double[] polylineXCoords() {
        return new double[] {0.0, 15.0, 25.0, 40.0, 35.0, 10.0, 5.0, 0.0, 15.0, 25.0, 35.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polylineYCoords() {
        return new double[] {0.0, -15.0, -10.0, -15.0, 0.0, 5.0, -15.0, -10.0, 0.0, -10.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polylineZCoords() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline1XCoords() {
        return new double[] {0.0, 6.0, 15.0, 25.0, 40.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline1YCoords() {
        return new double[] {0.0, -6.0, 0.0, -10.0, -15.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline1ZCoords() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    private static Font labelFont = new Font("SansSerif", 0, 10);

    @MireMexInternalCodegenAPI
    private static int rectangleShapeId = 1;

    @MireMexInternalCodegenAPI
    private static int polylineShapeId = 2;

    @MireMexInternalCodegenAPI
    private static int polyline1ShapeId = 3;

    @MireMexInternalCodegenAPI
    private static int textShapeId = 4;

    @MireMexInternalCodegenAPI
    private static int unusedShapeId = 5;

    @MireMexInternalCodegenAPI
    private static int[] allShapesGroup = new int[] {rectangleShapeId, polylineShapeId, polyline1ShapeId};

    private static int noShapeGroup = -1;

    @MireMexInternalCodegenAPI
    private static int[] group0Content = new int[] {textShapeId};

    private static int defaultShapeGroup = 0;

    @MireMexInternalCodegenAPI
    @Override
    public int[] getShapeGroupContent(int group) {
        // Group -1 holds the rectangle and both polylines and group 0 holds the text, and both are
        // reported as groups by getShapeType.
        switch(group) {
            case -1:
                return allShapesGroup;
            case 0:
                return group0Content;
            default:
                return super.getShapeGroupContent(group);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public ShapeType getShapeType(int group) {
        switch(group) {
            case -1:
                return SHAPE_GROUP;
            case 0:
                return SHAPE_GROUP;
            default:
                return super.getShapeType(group);
        }
    }

    @MireMexInternalCodegenAPI
    private void createShapes() {
        // Builds the icon from fixed coordinates and the label text from constants; the shapes
        // depend on no instance state.
        rectangleShape = new ShapeRectangle(SHAPE_DRAW_2D, true, 650.0, 20.0, 0.0, 0.0, UtilitiesColor.silver, null, 50.0, 30.0, 0.0, 1.0, LINE_STYLE_SOLID);
        polylineShape = new ShapePolyLine(SHAPE_DRAW_2D, true, 655.0, 40.0, 0.0, UtilitiesColor.black, null, 11, polylineXCoords(), polylineYCoords(), polylineZCoords(), false, 0.0, 1.0, LINE_STYLE_SOLID);
        polyline1Shape = new ShapePolyLine(SHAPE_DRAW_2D, true, 655.0, 40.0, 0.0, UtilitiesColor.red, null, 5, polyline1XCoords(), polyline1YCoords(), polyline1ZCoords(), false, 0.0, 2.0, LINE_STYLE_SOLID);
        textShape = new ShapeText(SHAPE_DRAW_2D, true, 10.0, 10.0, 0.0, 0.0, UtilitiesColor.black, "This class stores incidence matrix and calculates shortest path between 2 nodes. Path is the list of nodes.\r\nThis class caches calculated paths\r\n\r\n@param <E> enge type\r\n@param <N> node type", labelFont, ALIGNMENT_LEFT);
    }

    @MireMexInternalCodegenAPI
    @Override
    public Object getPersistentShape(int id) {
        // Ids 1 to 4 match the static shape ids; 0 returns null and other ids go to the
        // superclass.
        switch(id) {
            case 0:
                return null;
            case 1:
                return rectangleShape;
            case 2:
                return polylineShape;
            case 3:
                return polyline1Shape;
            case 4:
                return textShape;
            default:
                return super.getPersistentShape(id);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOfShape_xjal(Object shape) {
        // Matches the shape against each field in turn; any exception from a check gives null
        // instead of falling back to the superclass.
        if(shape == null) {
            return null;
        }
        try {
            String name;
            name = checkNameOfShape_xjal(shape, rectangleShape, "rectangle");
            if(name != null) {
                return name;
            }
            name = checkNameOfShape_xjal(shape, polylineShape, "polyline");
            if(name != null) {
                return name;
            }
            name = checkNameOfShape_xjal(shape, polyline1Shape, "polyline1");
            if(name != null) {
                return name;
            }
            name = checkNameOfShape_xjal(shape, textShape, "text");
            if(name != null) {
                return name;
            }
        } catch (Exception e) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean highlightEmbeddedElements) {
        // Nothing is drawn while embedded elements are highlighted; the three hook entries pass a
        // null value and a flag of 4096.
        if(!highlightEmbeddedElements) {
            drawParameter(panel, g, 400, 100, 10, 0, "edgesI", edgesI, 0);
        }
        if(!highlightEmbeddedElements) {
            drawParameter(panel, g, 400, 120, 10, 0, "nodesI", nodesI, 0);
        }
        if(!highlightEmbeddedElements) {
            drawParameter(panel, g, 400, 150, 10, 0, "edgeLength", null, 4096);
        }
        if(!highlightEmbeddedElements) {
            drawParameter(panel, g, 400, 170, 10, 0, "edgeNode1", null, 4096);
        }
        if(!highlightEmbeddedElements) {
            drawParameter(panel, g, 400, 190, 10, 0, "edgeNode2", null, 4096);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void drawModelElements(Panel panel, Graphics2D g2, boolean highlightEmbeddedElements, boolean atScreenCoordinates) {
        super.drawModelElements(panel, g2, highlightEmbeddedElements, true);
        drawParameters(panel, g2, highlightEmbeddedElements);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameterAt(Panel panel, double x, double y, boolean captureEvent) {
        // Opens an inspector only for clicks that are not being captured, and stops at the first
        // parameter hit.
        if(!captureEvent && modelElementContains(x, y, 400.0, 100.0)) {
            panel.addInspect(400.0, 100, this, "edgesI");
            return true;
        }
        if(!captureEvent && modelElementContains(x, y, 400.0, 120.0)) {
            panel.addInspect(400.0, 120, this, "nodesI");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean onClickModelAt(Panel panel, double x, double y, int modifierKeys, boolean captureEvent, boolean atScreenCoordinates) {
        if(inspectParameterAt(panel, x, y, captureEvent)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, modifierKeys, captureEvent, true);
    }

    /**
     * Creates the cache object but not the node map; doCreate later creates both the map and the
     * cache contents.
     */
    public GraphPathLookup(Engine engine, Agent owner, AgentList<? extends GraphPathLookup> population) {
        super(engine, owner, population);
        createShapes();
        initCache2L();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Replaces cache2L with a fresh, not yet created instance, which doCreate later creates
        // through initCache.
        initCache2L();
    }

    @MireMexInternalCodegenAPI
    private void initCache2L() {
        cache2L = newCache2L();
    }

    @MireMexInternalCodegenAPI
    private static void resetStaticPresentation() {
    }

    @MireMexInternalCodegenAPI
    private static void resetStaticExtras() {
    }

    @MireMexInternalCodegenAPI
    private static void resetStaticParameters() {
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        // The order is super, node map, cache creation, initial conditions; the matrix is not
        // built here, so rebuildMatrix must still run before findPath or distance.
        super.doCreate();
        initNodeIndex();
        initCache(cache2L);
        setupInitialConditions_xjal(GraphPathLookup.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            // The speed is inversely proportional to the scale: at 10 pixels per meter it is
            // 10/10/60, about 0.0167.
            double speed = 10 / getScale().pixelsPerUnit(METER) / 60;
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(speed, MPS);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
        // The cache starts only after the agent itself has started.
        cache2L.start();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Swaps in an empty map, so node indices from an earlier rebuild are lost until
        // rebuildMatrix runs again.
        initNodeIndex();
    }

    /**
     * Uses a raw HashMap, so node keys rely on their own equals and hashCode.
     */
    @MireMexInternalCodegenAPI
    private void initNodeIndex() {
        //Map for nodes - index matching
        map = new HashMap();
    }

    public void set_edgesI(Iterable<E> edgesI) {
        // Compared by identity: passing the same iterable, even with changed content, skips
        // onChange.
        if(edgesI == this.edgesI) {
            return;
        }
        this.edgesI = edgesI;
        onChange();
    }

    private void clearEdgeState() {
    }

    @MireMexInternalCodegenAPI
    private static void edgesIStaticHook() {
    }

    @MireMexInternalCodegenAPI
    public Iterable<E> _edgesI_DefaultValue_xjal() {
        return null;
    }

    public void set_nodesI(Iterable<N> nodesI) {
        // Same identity check as set_edgesI, so only a different iterable object triggers
        // onChange.
        if(nodesI == this.nodesI) {
            return;
        }
        this.nodesI = nodesI;
        onChange();
    }

    private void clearNodeState() {
    }

    @MireMexInternalCodegenAPI
    private static void nodesIStaticHook() {
    }

    @MireMexInternalCodegenAPI
    public Iterable<N> _nodesI_DefaultValue_xjal() {
        return null;
    }

    public PedGround get_PedGround() {
        // Null when there is no owner or the owner is not a PedGround.
        Agent pedGround = getOwner();
        return pedGround instanceof PedGround ? (PedGround)pedGround : null;
    }

    public PedConfiguration get_PedConfiguration() {
        PedGround ped;
        PedConfiguration config;
        // Null when either step in the chain yields null.
        return (ped = get_PedGround()) != null
    && (config = ped.get_PedConfiguration()) != null ? config : null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> embeddedObjects = super.getEmbeddedObjects();
        // The superclass may return null; a new list is used so that the cache can always be
        // appended as an embedded object.
        if(embeddedObjects == null) {
            embeddedObjects = new LinkedList<Object>();
        }
        embeddedObjects.add(cache2L);
        return embeddedObjects;
    }

    @Override
    public AgentList<? extends GraphPathLookup> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends GraphPathLookup> agentsInRange(double distance) {
        return super.agentsInRange(distance);
    }

}
