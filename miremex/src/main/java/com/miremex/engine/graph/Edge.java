/*
 * Directed edge of a Graph that joins a source and a target Vertex and carries typed info objects
 * through its base class. Graph.addEdge creates it and registers it with both end vertices.
 * incidents holds the distinct end vertices, so a self-loop has only one.
 */
package com.miremex.engine.graph;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class Edge extends AbstractGraphNode<IGraphNodeInfo> implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Graph graph;

    private transient Vertex source;

    private transient Vertex target;

    private transient Set<Vertex> incidents;

    /**
     * A null graph, source or target raises IllegalArgumentException. incidents must exist before
     * the setters run, because they add to it.
     */
    protected Edge(Graph graph, Vertex source, Vertex target) {
        super();
        if (graph == null) {
            throw new IllegalArgumentException("Argument 'graph' is null");
        }
        this.graph = graph;
        this.incidents = new LinkedHashSet<Vertex>();
        setSource(source);
        setTarget(target);
    }

    public Graph getGraph() {
        return graph;
    }

    public Vertex getSource() {
        return source;
    }

    private void setSource(Vertex source) {
        if (source == null) {
            throw new IllegalArgumentException("Argument 'source' is null");
        }
        if (this.source != null) {
            incidents.remove(this.source);
        }
        incidents.add(source);
        this.source = source;
    }

    public Vertex getTarget() {
        return target;
    }

    private void setTarget(Vertex target) {
        if (target == null) {
            throw new IllegalArgumentException("Argument 'target' is null");
        }
        if (this.target != null) {
            incidents.remove(this.target);
        }
        incidents.add(target);
        this.target = target;
    }

    public Set<Vertex> getIncidents() {
        return incidents;
    }

    /**
     * Compares by identity: for an edge a→b, getOpposite(a) gives b, getOpposite(b) gives a, and
     * any other vertex gives null. On a self-loop it gives the same vertex.
     */
    public Vertex getOpposite(Vertex vertex) {
        if (vertex == source) {
            return target;
        } else if (vertex == target) {
            return source;
        }
        return null;
    }

    @Override
    public void dispose() {
        super.dispose();
        graph = null;
        source = null;
        target = null;
        incidents.clear();
    }

}
