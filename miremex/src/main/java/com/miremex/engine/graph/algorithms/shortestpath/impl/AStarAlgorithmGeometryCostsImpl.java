/*
 * Supplies A* costs for graphs whose vertices and edges carry geometry info. Moving along an edge
 * costs the edge's stored length, and the estimate from a vertex to the target is the
 * straight-line distance between their coordinates.
 */
package com.miremex.engine.graph.algorithms.shortestpath.impl;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IEdgeGeometryInfo;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;
import com.miremex.engine.graph.algorithms.shortestpath.IAStarAlgorithmCosts;

/**
 * 
 * Implementation of functions that computing G and H costs for geometry graphs.
 * 
 */
public class AStarAlgorithmGeometryCostsImpl implements IAStarAlgorithmCosts
{

    /**
     * Default constructor.
     */
	public AStarAlgorithmGeometryCostsImpl()
	{
	}

    /** {@inheritDoc} */
	@Override
	public double getEdgeGCost(Edge edge, boolean worked)
	{
		// The direction flag is not consulted, so an edge costs the same whichever way it is
		// traversed.
		if (edge == null) throw new IllegalArgumentException("Argument 'edge' is null");

		final IEdgeGeometryInfo edgeInfo = GeometryUtils.getGeometryInfo(edge);
		return edgeInfo.getLength();
	}

    /** {@inheritDoc} */
	@Override
	public double getVertexHCost(Vertex sourceVertex, Vertex targetVertex)
	{
		if (sourceVertex == null) throw new IllegalArgumentException("Argument 'sourceVertex' is null");
		if (targetVertex == null) throw new IllegalArgumentException("Argument 'targetVertex' is null");

		double x1, y1, x2, y2;
		IVertexGeometryInfo geomInfo;

		geomInfo = GeometryUtils.getGeometryInfo(sourceVertex);
		x1 = geomInfo.getX();
		y1 = geomInfo.getY();

		geomInfo = GeometryUtils.getGeometryInfo(targetVertex);
		x2 = geomInfo.getX();
		y2 = geomInfo.getY();

		// Euclidean distance; for example, (0, 0) and (3, 4) give sqrt(9 + 16) = 5.
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

}
