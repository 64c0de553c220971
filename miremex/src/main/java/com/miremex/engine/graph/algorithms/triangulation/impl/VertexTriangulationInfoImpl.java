/*
 * Records the triangles that have one vertex as a corner. They are held in a set kept in insertion
 * order, so duplicates are ignored. The constructor rejects a null vertex. Both addTriangle and
 * removeTriangle reject null and any triangle whose vertex collection lacks the bound vertex, so
 * every stored triangle touches that vertex.
 */
package com.miremex.engine.graph.algorithms.triangulation.impl;

import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.triangulation.IVertexTriangulationInfo;
import com.miremex.engine.graph.algorithms.triangulation.Triangle;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents universal implementation of the
 * {@link IVertexTriangulationInfo}.
 * 
 */
public class VertexTriangulationInfoImpl implements IVertexTriangulationInfo, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are protected, so subclasses reach them directly. They are also transient, so
     * neither survives serialization and a deserialized instance holds null for each.
     */
    protected transient Vertex vertex;
    protected transient Set<Triangle> triangles;

    /**
     * Creates the new instance of the {@link VertexTriangulationInfoImpl}.
     * 
     * @param vertex
     *            the vertex that should be associated with the new instance
     * @throws IllegalArgumentException
     *             if specified {@code vertex} is {@code null}
     */
    public VertexTriangulationInfoImpl(Vertex vertex)
    {
        if (vertex == null)
        {
            throw new IllegalArgumentException("Argument 'vertex' is null");
        }
        this.vertex = vertex;
        this.triangles = new LinkedHashSet<Triangle>();
    }

    public Vertex getVertex()
    {
        return this.vertex;
    }

    @Override
    public Set<Triangle> getTriangles()
    {
        // The live set is returned, not a copy, so changes made through it skip the vertex check
        // in addTriangle.
        return this.triangles;
    }

    public void addTriangle(Triangle triangle)
    {
        if (triangle == null)
        {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }
        if (!triangle.getVertices().contains(this.vertex))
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
        if (!triangle.getVertices().contains(this.vertex))
        {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        this.triangles.remove(triangle);
    }

    @Override
    public void dispose()
    {
        this.vertex = null;
        // The set is cleared rather than dropped, so after dispose getTriangles still returns an
        // empty set while getVertex returns null.
        this.triangles.clear();
    }
}
