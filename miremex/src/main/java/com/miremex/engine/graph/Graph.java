/*
 * Holds the vertices and edges of a directed graph and keeps them consistent with each vertex's
 * incident sets. addEdge registers an edge with both of its ends, and removing a vertex first
 * removes every edge touching it. Both sets keep insertion order.
 */
package com.miremex.engine.graph;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class Graph implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Edge> edges = new LinkedHashSet<Edge>();

    private Set<Vertex> vertices = new LinkedHashSet<Vertex>();

    public Graph() {}

    public Set<Vertex> getVertices() {
        return vertices;
    }

    public Vertex addVertex() {
        Vertex vertex = new Vertex(this);
        getVertices().add(vertex);
        return vertex;
    }

    /**
     * Throws if the vertex is null or not in this graph. Its incident edges are copied before
     * removal because removeEdges detaches each edge from this vertex's own incident set, which
     * would otherwise change while being read.
     */
    public void removeVertex(Vertex vertex) {
        if (vertex == null) {
            throw new IllegalArgumentException("Argument 'vertex' is null");
        }
        if (!getVertices().contains(vertex)) {
            throw new IllegalArgumentException("Argument 'vertex' not found in graph");
        }

        // remove all edges which use this vertex
        removeEdges(new HashSet<Edge>(vertex.getIncidents()));

        getVertices().remove(vertex);
    }

    /**
     * Vertices not in the graph are skipped rather than rejected. Edges of all listed vertices are
     * gathered into one set, so an edge joining two removed vertices is removed once.
     */
    public void removeVertices(Collection<Vertex> vertices) {
        if (vertices == null) {
            throw new IllegalArgumentException("Argument 'vertices' is null");
        }
        Set<Edge> incidents = new HashSet<Edge>();
        for (Vertex vertex : vertices) {
            if (!getVertices().contains(vertex)) {
                continue;
            }
            incidents.addAll(vertex.getIncidents());
        }
        removeEdges(incidents);
        getVertices().removeAll(vertices);
    }

    /**
     * Passes a copy because removeVertices then calls removeAll on the graph's own vertex set.
     */
    public void removeAllVetices() {
        removeVertices(new HashSet<Vertex>(getVertices()));
    }

    public Set<Edge> getEdges() {
        return edges;
    }

    /**
     * Both ends must be non-null and already in this graph. A self-loop is allowed and lands once
     * in that vertex's sets.
     */
    public Edge addEdge(Vertex source, Vertex target) {
        if (source == null) {
            throw new IllegalArgumentException("Argument 'source' is null");
        }
        if (target == null) {
            throw new IllegalArgumentException("Argument 'target' is null");
        }
        if (!getVertices().contains(source)) {
            throw new IllegalArgumentException("Argument 'source' not found in graph");
        }
        if (!getVertices().contains(target)) {
            throw new IllegalArgumentException("Argument 'target' not found in graph");
        }
        Edge edge = new Edge(this, source, target);
        edge.getSource().addIncident(edge);
        edge.getTarget().addIncident(edge);
        getEdges().add(edge);
        return edge;
    }

    public void removeEdge(Edge edge) {
        if (edge == null) {
            throw new IllegalArgumentException("Argument 'edge' is null");
        }
        if (!getEdges().contains(edge)) {
            throw new IllegalArgumentException("Argument 'edge' not found in graph");
        }
        edge.getSource().removeIncident(edge);
        edge.getTarget().removeIncident(edge);
        getEdges().remove(edge);
    }

    /**
     * Edges not in the graph are skipped. Detaching each edge from its ends before removeAll keeps
     * the vertex incident sets in step with the edge set.
     */
    public void removeEdges(Collection<Edge> edges) {
        if (edges == null) {
            throw new IllegalArgumentException("Argument 'edges' is null");
        }
        for (Edge edge : edges) {
            if (!getEdges().contains(edge)) {
                continue;
            }
            edge.getSource().removeIncident(edge);
            edge.getTarget().removeIncident(edge);
        }
        getEdges().removeAll(edges);
    }

    public void removeAllEdges() {
        removeEdges(new HashSet<Edge>(getEdges()));
    }

    /**
     * Disposes every edge and then every vertex, dropping their info objects and links, and then
     * empties both sets.
     */
    public void dispose() {
        for (Edge edge : edges) {
            edge.dispose();
        }
        edges.clear();

        for (Vertex vertex : vertices) {
            vertex.dispose();
        }
        vertices.clear();
    }
}
