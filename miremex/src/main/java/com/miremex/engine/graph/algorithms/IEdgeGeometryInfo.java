package com.miremex.engine.graph.algorithms;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.IGraphNodeInfo;

/**
 * Provides some geometry features for the edge of the graph.
 *
 */
public interface IEdgeGeometryInfo extends IGraphNodeInfo {
	/**
	 * Name of the property which represents the X-coordinate of the source vertex
	 */
	String SOURCE_X_PROPERTY = "sourceX";
	/**
	 * Name of the property which represents the Y-coordinate of the source vertex
	 */
	String SOURCE_Y_PROPERTY = "sourceY";
	/**
	 * Name of the property which represents the X-coordinate of the target vertex
	 */
	String TARGET_X_PROPERTY = "targetX";
	/**
	 * Name of the property which represents the Y-coordinate of the target vertex
	 */
	String TARGET_Y_PROPERTY = "targetY";
	/**
	 * Name of the property which represents the length of the edge.
	 */
	String LENGTH_PROPERTY = "length";
	
	/**
	 * Returns the edge for which 
	 * the geometry information is built.
	 *
	 * @return edge for which the information is valid
	 */
	Edge getEdge();	
	
	/**
	 * Returns X-coordinate of edge's source vertex.
	 *
	 * @return X-coordinate of edge's source vertex
	 */
	double getSourceX();
	
	/**
	 * Returns Y-coordinate of edge's source vertex.
	 *
	 * @return Y-coordinate of edge's source vertex
	 */
	double getSourceY();
	
	/**
	 * Returns X-coordinate of edge's target vertex.
	 *
	 * @return X-coordinate of edge's target vertex
	 */
	double getTargetX();
	
	/**
	 * Returns Y-coordinate of edge's target vertex.
	 *
	 * @return Y-coordinate of edge's target vertex
	 */
	double getTargetY();

	/**
	 * Returns length of the edge.
	 *
	 * @return length of the edge
	 */
	double getLength();	
}
