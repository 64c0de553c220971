package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.IGraphNodeInfo;

import java.util.Set;

/**
 * 
 * General interface for edge triangulation information.
 * Contains reference to all triangles that have this edge as incident edge.
 * 
 */
public interface IEdgeTriangulationInfo extends IGraphNodeInfo {
    /** Returns set of triangles. */
    public Set<Triangle> getTriangles();
}
