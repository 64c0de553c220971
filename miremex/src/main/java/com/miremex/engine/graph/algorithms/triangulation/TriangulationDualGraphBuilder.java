package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IGeometryInfoFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builder dual graph of triangulation.
 * 
 */
public class TriangulationDualGraphBuilder {
	
	private Triangulation triangulation;
	private IGeometryInfoFactory geometryInfoFactory;
	/**
	 * Null until build has run.
	 */
	private Map<Triangle, Vertex> vertexDictionary;
	
	public TriangulationDualGraphBuilder(Triangulation triangulation, IGeometryInfoFactory geometryInfoFactory) {
		this.triangulation = triangulation;
		this.geometryInfoFactory = geometryInfoFactory;
	}
	
	public Triangulation getTriangulation() {
		return this.triangulation;
	}
	
	public IGeometryInfoFactory getGeometryInfoFactory() {
		return this.geometryInfoFactory;
	}
	
	/**
	 * Returns dictionary.
	 * @return dictionary, can be null
	 */
	public Map<Triangle, Vertex> getVertexDictionary() {
		return this.vertexDictionary;
	}
	
	public Graph build() {
		Graph graph = new Graph();
		// The dual graph is a new Graph; the triangulation's graph is left unchanged. Triangles
		// whose centroid cannot be computed get no dual vertex.
		Map<Triangle, Vertex> triangleToVertexDict = createCentroidVertices(graph, this.triangulation.getTriangles());
		createDualEdges(graph, triangleToVertexDict);
		// Stored only after the edges exist, so a failing build keeps the previous dictionary.
		this.vertexDictionary = triangleToVertexDict;
		return graph;
	}
	
	/**
	 * Creates centroid vertices for the specified collection of triangles.
	 * @param graph graph, cannot be null
	 * @param triangles triangles, cannot be null
	 * @return dictionary
	 */
	private Map<Triangle, Vertex> createCentroidVertices(Graph graph, Collection<Triangle> triangles) {
		Map<Triangle, Vertex> triangleToVertexDict = new LinkedHashMap<Triangle, Vertex>();
		for (Triangle triangle : triangles) {
			Vertex vertex = createCentroidVertex(graph, triangle);
			if (vertex == null) {
				continue;
			}
			triangleToVertexDict.put(triangle, vertex);
		}
		return triangleToVertexDict;
	}
	
	/**
	 * Creates edges for the specified collection of triangles.
	 * For each incident edge, adds edge into dual graph. 
	 * @param graph graph, cannot be null
	 * @param triangleToVertexDict dictionary
	 * @return edges, cannot be null
	 */
	private Set<Edge> createDualEdges(Graph graph, Map<Triangle, Vertex> triangleToVertexDict) {
		Set<Edge> edges = new LinkedHashSet<Edge>();
		for (Triangle triangle : triangleToVertexDict.keySet()) {
			Vertex vertex = triangleToVertexDict.get(triangle);
			for (Triangle edgeTriangle : triangle.getIncidents()) {
				// find dual associate vertices
				Vertex edgeVertex = triangleToVertexDict.get(edgeTriangle);
				// A neighbour without a dual vertex, for example one with a null centroid, gets no
				// dual edge.
				if (edgeVertex == null) {
					// edge triangle not used with dual graph
					continue;
				}
				// Incidence is symmetric, so each pair of triangles is met twice. This check keeps
				// one dual edge per pair.
				if (vertex.findEdge(edgeVertex, false) != null) {
					// edge already exists in dual graph
					continue;
				}
				Edge edge = addEdge(graph, vertex, edgeVertex);
				edges.add(edge);
			}
		}
		return edges;
	}
	
	/**
	 * Creates centroid vertex if possible.
	 * @param graph graph, cannot be null
	 * @param triangle triangle, cannot be null
	 * @return vertex, can be null
	 */
	private Vertex createCentroidVertex(Graph graph, Triangle triangle) {
		GeometryUtils.Point centroidPoint = TriangulationUtils.getCentroidPoint(triangle);
		if (centroidPoint == null) {
			// cannot create vertex
			return null;
		}		
		Vertex vertex = addCentroidVertex(graph, triangle, centroidPoint.getX(), centroidPoint.getY());
		return vertex;
	}
	
	/**
	 * Creates and adds centroid vertex with specified coordinates.
	 * @param graph graph, cannot be null
	 * @param triangle triangle, cannot be null
	 * @param x x coordinate of centroid point
	 * @param y y coordinate of centroid point 
	 * @return added vertex, cannot be null
	 */
	protected Vertex addCentroidVertex(Graph graph, Triangle triangle, double x, double y) {
		Vertex vertex = graph.addVertex();
		// create info parameters
		Map<String, Object> vertexParameters = new HashMap<String, Object>();
		// The coordinates are boxed to Double and handed to the geometry info factory under keys
		// "X" and "Y".
		vertexParameters.put("X", x);
		vertexParameters.put("Y", y);
		GeometryUtils.addGeometryInfo(vertex, this.geometryInfoFactory, vertexParameters);
		return vertex;
	}
	
	/**
	 * Creates and adds edge between specified vertices.
	 * @param graph graph, cannot be null
	 * @param vertex1 vertex, cannot be null
	 * @param vertex2 vertex, cannot be null
	 * @return edge, cannot be null
	 */
	protected Edge addEdge(Graph graph, Vertex vertex1, Vertex vertex2) {
		Edge edge = graph.addEdge(vertex1, vertex2);
		GeometryUtils.addGeometryInfo(edge, this.geometryInfoFactory, Collections.<String, Object>emptyMap());
		return edge;
	}	
	
	/**
	 * Dispose helper instance.
	 */
	public void dispose() {		
		this.triangulation = null;
		this.geometryInfoFactory = null;
		// dictionary exists only after build
		if (this.vertexDictionary != null) {
			// Clears the same map that getVertexDictionary returned, so callers still holding it
			// see it empty.
			this.vertexDictionary.clear();
		}
	}

}
