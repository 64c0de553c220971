/*
 * Builds a fresh triangulation record for a vertex or an edge, and neither method reads the seeds
 * map. The unchecked cast lets callers name the subtype they expect. A subtype other than the
 * vertex or edge record built here fails with ClassCastException where the result is assigned.
 */
package com.miremex.engine.graph.algorithms.triangulation.impl;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.triangulation.IEdgeTriangulationInfo;
import com.miremex.engine.graph.algorithms.triangulation.ITriangulationInfoFactory;
import com.miremex.engine.graph.algorithms.triangulation.IVertexTriangulationInfo;

import java.util.Map;

/**
 * Represents universal implementation of {@link ITriangulationInfoFactory} used
 * for the creation or getting {@link IVertexTriangulationInfo} or
 * {@link IEdgeTriangulationInfo}.
 * 
 */
public class TriangulationInfoFactoryImpl implements ITriangulationInfoFactory
{
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IVertexTriangulationInfo> T createVertexInfo(Vertex vertex,
                                                                   Map<String, Object> seeds)
    {
        if (vertex == null)
        {
            throw new IllegalArgumentException("Argument 'vertex' is null");
        }
        // Each call returns a new record with an empty triangle set, so two calls for one vertex
        // give two independent records.
        return (T) new VertexTriangulationInfoImpl(vertex);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IEdgeTriangulationInfo> T createEdgeInfo(Edge edge,
                                                               Map<String, Object> seeds)
    {
        if (edge == null)
        {
            throw new IllegalArgumentException("Argument 'edge' is null");
        }
        return (T) new EdgeTriangulationInfoImpl(edge);
    }
}
