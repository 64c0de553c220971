package com.miremex.engine.graph.algorithms;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;

import java.util.Map;

/**
 * Factory to create the information that encapsulates the geometry information 
 * for vertex and edge of the graph.
 */
public interface IGeometryInfoFactory {

	/**
	 * Creates the information about the geometry for the given {@code vertex}. Method receives also a dictionary
	 * of parameters that allows some customization in information's creation. 
	 *
	 * @param <T> type of geometry information
	 * @param v vertex for which should be created the information
	 * @param parameters extra set of parameters to customize the information
	 * @return information about the geometry of the vertex
	 */
	public <T extends IVertexGeometryInfo> T createVertexInfo(Vertex v, Map<String, Object> parameters);
	
	/**
	 * Creates the information about the geometry for the given {@code edge}. Method receives also a dictionary
	 * of parameters that allows some customization in information's creation. 
	 *
	 * @param <T> type of geometry information
	 * @param e edge for which should be created the information
	 * @param parameters extra set of parameters to customize the information
	 * @return information about the geometry of the edge
	 */
	public <T extends IEdgeGeometryInfo> T createEdgeInfo(Edge e, Map<String, Object> parameters);
	
}
