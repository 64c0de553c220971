/*
 * Records which triangles share one edge. They are held in a set kept in insertion order, so
 * adding the same triangle twice has no effect. Both addTriangle and removeTriangle reject null
 * and any triangle whose edge collection lacks the bound edge, so the set only ever holds
 * triangles built on that edge.
 */
package com.miremex.engine.graph.algorithms.triangulation.impl;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.algorithms.triangulation.IEdgeTriangulationInfo;
import com.miremex.engine.graph.algorithms.triangulation.Triangle;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents universal implementation of the
 * {@link IEdgeTriangulationInfo}.
 * 
 */
public class EdgeTriangulationInfoImpl implements IEdgeTriangulationInfo, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are transient, so serialization keeps none of this state and a deserialized
     * instance holds null for each of them.
     */
    private transient Edge edge;
    private transient Set<Triangle> triangles;

    /**
     * Creates the new instance of {@link EdgeTriangulationInfoImpl} and
     * associates it with the specified {@code edge}.
     * 
     * @param edge
     *            the edge associated with the new instance
     */
    public EdgeTriangulationInfoImpl(Edge edge)
    {
        this.edge = edge;
        this.triangles = new LinkedHashSet<Triangle>();
    }

    public Edge getEdge()
    {
        return this.edge;
    }

    @Override
    public Set<Triangle> getTriangles()
    {
        // The live set is returned, not a copy, so callers that change it bypass the edge check in
        // addTriangle.
        return this.triangles;
    }

    public void addTriangle(Triangle triangle)
    {
        if (triangle == null)
        {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }
        if (!triangle.getEdges().contains(this.edge))
        {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        this.triangles.add(triangle);
    }

    public void removeTriangle(Triangle triangle)
    {
        if (triangle == null)
        {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }
        if (!triangle.getEdges().contains(this.edge))
        {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        // Removing a triangle that passes the check but was never added leaves the set unchanged.
        this.triangles.remove(triangle);
    }

    @Override
    public void dispose()
    {
        this.edge = null;
        this.triangles.clear();
    }
}
