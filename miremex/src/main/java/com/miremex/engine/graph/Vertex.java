/*
 * Graph vertex that tracks its edges in three insertion-ordered sets: edges it starts
 * (internalEdges), edges it ends (externalEdges), and all of them (incidents). Graph.addEdge and
 * removeEdge keep these sets in step through addIncident and removeIncident.
 */
package com.miremex.engine.graph;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class Vertex extends AbstractGraphNode<IGraphNodeInfo> implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Graph graph;

    private transient Set<Edge> internalEdges;

    private transient Set<Edge> externalEdges;

    private transient Set<Edge> incidents;

    protected Vertex(Graph graph) {
        super();
        if (graph == null) {
            throw new IllegalArgumentException("Argument 'graph' is null");
        }
        this.graph = graph;
        this.internalEdges = new LinkedHashSet<Edge>();
        this.externalEdges = new LinkedHashSet<Edge>();
        this.incidents = new LinkedHashSet<Edge>();
    }

    public Graph getGraph() {
        return graph;
    }

    public Set<Edge> getInternalEdges() {
        return internalEdges;
    }

    public Set<Edge> getExternalEdges() {
        return externalEdges;
    }

    public Set<Edge> getIncidents() {
        return incidents;
    }

    /**
     * Chooses the set by identity and checks the source first, so a self-loop goes only to
     * internalEdges. An edge with neither end here is rejected with IllegalArgumentException.
     */
    public void addIncident(Edge edge) {
        if (edge == null) {
            throw new IllegalArgumentException("Argument 'edge' is null");
        }
        if (edge.getSource() == this) {
            internalEdges.add(edge);
        } else if (edge.getTarget() == this) {
            externalEdges.add(edge);
        } else {
            throw new IllegalArgumentException("Incorrect 'edge' state");
        }
        incidents.add(edge);
    }

    /**
     * Mirrors addIncident, so an edge must still point at this vertex when it is removed.
     */
    public void removeIncident(Edge edge) {
        if (edge == null) {
            throw new IllegalArgumentException("Argument 'edge' is null");
        }

        if (edge.getSource() == this) {
            internalEdges.remove(edge);
        } else if (edge.getTarget() == this) {
            externalEdges.remove(edge);
        } else {
            throw new IllegalArgumentException("Incorrect 'edge' state");
        }
        incidents.remove(edge);
    }

    /**
     * When checkInternal is true, only edges starting here are searched; otherwise any incident
     * edge is searched, ignoring direction. Returns the first edge in insertion order whose other
     * end is target, or null if there is none.
     */
    public Edge findEdge(Vertex target, boolean checkInternal) {
        if (target == null) {
            throw new IllegalArgumentException("Argument 'target' is null");
        }
        Set<Edge> searchTarget = incidents;
        if (checkInternal) {
            searchTarget = internalEdges;
        }
        Edge resultEdge = null;
        for (Edge edge : searchTarget) {
            if (edge.getOpposite(this) == target) {
                resultEdge = edge;
                break;
            }
        }
        return resultEdge;
    }

    /**
     * Clears this vertex's own sets but leaves the edges themselves and the other vertices
     * untouched.
     */
    @Override
    public void dispose() {
        super.dispose();
        graph = null;
        internalEdges.clear();
        externalEdges.clear();
        incidents.clear();
    }
}
