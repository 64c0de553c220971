package com.miremex.engine.graph.algorithms;

/**
 * Supported types of graph's node information provided by calculation
 * of graph algorithms.
 *
 */
public enum GraphNodeInfos
{
	/**
	 * Information name for geometry information for the vertexes: its coordinates <br>
	 * Information name for geometry information for the edges: coordinates of 
	 * its source and target vertexes. 
	 */
	Geometry("GeometryInfo"),
	
	/**
	 * Information name for triangulation information.
	 */
	Triangulation("TriangulationInfo");

	
	/**
	 * Constructs the graph's node information.
	 *
	 * @param name information name for graph's node
	 */
	private GraphNodeInfos(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the name of the information.
	 *
	 * @return name of the graph's node information
	 */
	public String getName() {
		// GeometryUtils stores and looks up info under this string. Changing it changes the key,
		// so info already stored under the old string is no longer found.
		return name;
	}
	
	/**
	 * Name of graph's node information
	 */
	private String name;
}
