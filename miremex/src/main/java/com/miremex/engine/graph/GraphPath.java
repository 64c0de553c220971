/*
 * Records a walk through a Graph as its vertex list, the edges between consecutive vertices found
 * by GraphUtils.getPathEdges, and its first and last vertex. All of its state is transient, so
 * serialization writes none of it.
 */
package com.miremex.engine.graph;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GraphPath implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Graph graph;

    private transient Vertex sourceVertex;

    private transient Vertex targetVertex;

    private transient List<Vertex> vertices;

    private transient List<Edge> edges;

    public GraphPath(Graph graph, List<Vertex> path) {
        this(graph);
        fillPath(path);
    }

    private GraphPath(Graph graph) {
        super();
        if (graph == null) {
            throw new IllegalArgumentException("Argument 'graph' is null");
        }
        this.graph = graph;
        edges = new LinkedList<Edge>();
        vertices = new LinkedList<Vertex>();
    }

    /**
     * A null path leaves both lists empty. An empty path also leaves the source and target vertex
     * null.
     */
    private void fillPath(List<Vertex> path) {
        if (path == null) {
            return;
        }
        vertices.addAll(path);
        edges.addAll(GraphUtils.getPathEdges(path));

        if (path.isEmpty()) {
            return;
        }
        sourceVertex = path.get(0);
        targetVertex = path.get(path.size() - 1);
    }

    public Graph getGraph() {
        return graph;
    }

    public Vertex getSourceVertex() {
        return sourceVertex;
    }

    public Vertex getTargetVertex() {
        return targetVertex;
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    /**
     * Builds a new path with both lists copied and reversed and the ends swapped. For example,
     * vertices [a, b, c] with edges [e1, e2] become [c, b, a] with [e2, e1]. Each edge keeps its
     * own direction.
     */
    public GraphPath getReversedPath() {
        List<Vertex> vertexReversed = new LinkedList<>(vertices);
        Collections.reverse(vertexReversed);
        List<Edge> edgesReversed = new LinkedList<>(edges);
        Collections.reverse(edgesReversed);

        GraphPath reversedPath = new GraphPath(graph);
        reversedPath.vertices = vertexReversed;
        reversedPath.edges = edgesReversed;

        reversedPath.sourceVertex = this.targetVertex;
        reversedPath.targetVertex = this.sourceVertex;

        return reversedPath;
    }

    /**
     * Clears the lists in place, so any list already obtained from getVertices or getEdges is
     * emptied too.
     */
    public void dispose() {
        graph = null;
        sourceVertex = null;
        targetVertex = null;
        vertices.clear();
        edges.clear();
    }

}
