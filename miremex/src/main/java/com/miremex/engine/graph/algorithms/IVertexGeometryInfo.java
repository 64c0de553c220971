package com.miremex.engine.graph.algorithms;

import com.miremex.engine.graph.IGraphNodeInfo;
import com.miremex.engine.graph.Vertex;

/**
 * Provides some geometry features for the vertex of the graph.
 *
 */
public interface IVertexGeometryInfo extends IGraphNodeInfo {
	/**
	 * Name of the property which represents the X-coordinate of the vertex.
	 */
	String X_PROPERTY = "X";
	/**
	 * Name of the property which represents the Y-coordinate of the vertex.
	 */
	String Y_PROPERTY = "Y";
	
	/**
	 * Returns the vertex for which 
	 * the geometry information is built.
	 *
	 * @return vertex for which the information is valid
	 */
	Vertex getVertex();	
	
	/**
	 * Returns X-coordinate of the vertex.
	 *
	 * @return X-coordinate of the vertex
	 */
	double getX();
	
	/**
	 * Returns Y-coordinate of the vertex.
	 *
	 * @return Y-coordinate of the vertex
	 */
	double getY();
}
