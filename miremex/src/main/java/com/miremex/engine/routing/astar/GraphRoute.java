/*
 * Holds a search result: the two endpoint vertices and the ordered vertex and edge lists between
 * them, stored as passed in.
 */
package com.miremex.engine.routing.astar;

import java.util.Collections;
import java.util.List;

public class GraphRoute {

    private final Object sourceVertex;
    private final Object targetVertex;
    private final List<Object> vertices;
    private final List<Object> edges;

    /**
     * Both endpoints are null, which is what isEmpty tests for.
     */
    public GraphRoute(){
        this(null, null, Collections.emptyList(), Collections.emptyList());
    }

    public GraphRoute(Object sourceVertex, Object targetVertex, List<Object> vertices, List<Object> edges) {
        this.sourceVertex = sourceVertex;
        this.targetVertex = targetVertex;
        this.vertices = vertices;
        this.edges = edges;
    }

    public Object getSourceVertex() {
        return sourceVertex;
    }

    public Object getTargetVertex() {
        return targetVertex;
    }

    public List<Object> getVertices() {
        return vertices;
    }

    public List<Object> getEdges() {
        return edges;
    }

    /**
     * Only the endpoints are checked, so a same-vertex route from AStar, with empty lists but
     * non-null endpoints, does not count as empty.
     */
    boolean isEmpty(){
        return sourceVertex == null && targetVertex == null;
    }

}
