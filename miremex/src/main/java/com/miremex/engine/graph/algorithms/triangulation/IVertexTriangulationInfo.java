package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.IGraphNodeInfo;

import java.util.Set;

/**
 * 
 * General interface for vertex triangulation information.
 * Contains reference to all triangles that have this vertex as incident vertex.
 * 
 */
public interface IVertexTriangulationInfo extends IGraphNodeInfo {
    /** Returns set of triangles. */
    public Set<Triangle> getTriangles();
}
