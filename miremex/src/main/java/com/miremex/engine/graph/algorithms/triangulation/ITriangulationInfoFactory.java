package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;

import java.util.Map;

/**
 * 
 * General interface for factory that creates new instances of classes implementing edge and vertex triangulation information.
 * 
 */
public interface ITriangulationInfoFactory 
{
    /** Create vertex info. */
	public <T extends IVertexTriangulationInfo> T createVertexInfo(Vertex vertex, Map<String, Object> params);
    /** Create edge info. */
    public <T extends IEdgeTriangulationInfo> T createEdgeInfo(Edge edge, Map<String, Object> params);
}
