package com.miremex.engine.graph.algorithms.shortestpath;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;

/**
 * 
 * Functions that computing G and H costs.
 * 
 */
public interface IAStarAlgorithmCosts
{

	/**
	 * Computing cost of the edge (G score).
	 * @param edge Edge.
	 * @param worked Working side of the edge.
	 * @return Cost of the edge.
	 */
	public double getEdgeGCost(Edge edge, boolean worked);

	/**
	 * Computing H cost (distance from source/target vertex to target vertex).
	 * @param vertex Source/target vertex to find.
	 * @param targetVertex Target vertex.
	 * @return Cost of edges.
	 */
	public double getVertexHCost(Vertex vertex, Vertex targetVertex);
	
}
