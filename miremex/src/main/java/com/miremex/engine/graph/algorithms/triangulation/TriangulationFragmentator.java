package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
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
 * Subdivision of each triangle into three equal segments.
 * 
 */
public class TriangulationFragmentator {
	
	/*
	 * Data
	 */
	private IGeometryInfoFactory geometryInfoFactory;	
	
	/*
	 * Constructors
	 */
	
	/**
	 * Constructor.
	 * @param geometryInfoFactory geometry info factory, cannot be null
	 */
	public TriangulationFragmentator(IGeometryInfoFactory geometryInfoFactory) {
		if (geometryInfoFactory == null) {
			throw new IllegalArgumentException("Argument 'geometryInfoFactory' is null");
		}
		this.geometryInfoFactory = geometryInfoFactory;				
	}
	
	/*
	 * Props
	 */
	
	/**
	 * Returns geometry info factory.
	 * @return geometry info factory, cannot be null
	 */
	public IGeometryInfoFactory getGeometryInfoFactory() {
		return this.geometryInfoFactory;
	}
	
	/**
	 * Fragments triangles of specified triangulation.
	 * @param triangulation triangulation, cannot be null
	 */
	public void fragmentation(Triangulation triangulation) {
		if (triangulation == null) {
			throw new IllegalArgumentException("Argument 'triangulation' is null");
		}
		// Passes the live triangle set. This is sound because every centroid vertex is created
		// before any triangle is removed or added.
		fragmentation(triangulation, triangulation.getTriangles());
	}
	
	/**
	 * Fragments triangles of specified triangulation.
	 * @param triangulation triangulation, cannot be null
	 * @param triangles triangles to process, cannot be null
	 * @return triangles which replace the specified triangle, cannot be null
	 */
	protected Map<Triangle, Set<Triangle>> fragmentation(Triangulation triangulation, Collection<Triangle> triangles) {
		Map<Triangle, Vertex> triangleToVertexDict = createCentroidVertices(triangulation, triangles);
		// The returned map sends each original triangle to its replacements; the public overload
		// discards it.
		Map<Triangle, Set<Triangle>> fragmentation = fragmentTriangles(triangulation, triangleToVertexDict);
		return fragmentation;
	}
	
	/**
	 * Creates centroid vertices for the specified collection of triangles.
	 * @param triangulation triangulation, cannot be null
	 * @param triangles triangles, cannot be null
	 * @return dictionary
	 */
	private Map<Triangle, Vertex> createCentroidVertices(Triangulation triangulation, Collection<Triangle> triangles) {
		Map<Triangle, Vertex> triangleToVertexDict = new LinkedHashMap<Triangle, Vertex>();
		for (Triangle triangle : triangles) {
			Vertex vertex = createCentroidVertex(triangulation, triangle);
			if (vertex == null) {
				continue;
			}
			triangleToVertexDict.put(triangle, vertex);
		}
		return triangleToVertexDict;
	}
	
	/**
	 * Replaces each triangle by three triangles.
	 * @param triangulation triangulation, cannot be null
	 * @param triangleToVertexDict dictionary
	 * @return new triangles of each triangle, cannot be null
	 */
	private Map<Triangle, Set<Triangle>> fragmentTriangles(Triangulation triangulation, Map<Triangle, Vertex> triangleToVertexDict) {
		Map<Triangle, Set<Triangle>> triangles = new LinkedHashMap<Triangle, Set<Triangle>>();
		// Iterates over the dictionary, not the triangulation's set. The set changes in the loop,
		// and the newly added triangles are therefore never fragmented again. Triangles without a
		// centroid stay unchanged.
		for (Triangle triangle : triangleToVertexDict.keySet()) {
			Set<Triangle> trianglesOfTriangle = new LinkedHashSet<Triangle>();
			triangles.put(triangle, trianglesOfTriangle);
			Vertex vertex = triangleToVertexDict.get(triangle);
			// The edges are copied before the triangle is removed, so the loop does not rely on
			// the state of the removed triangle.
			Set<Edge> trianglesEdges = new LinkedHashSet<Edge>(triangle.getEdges());
			// Removed first so the three new triangles become the only triangles over its edges
			// from this side. The neighbour across each outer edge is linked to the new triangle
			// there.
			triangulation.removeTriangle(triangle);
			for (Edge triangleEdge : trianglesEdges) {				
				Vertex vertex1 = triangleEdge.getSource();
				Vertex vertex2 = triangleEdge.getTarget();
				// create edges		
				Edge edge1 = vertex.findEdge(vertex1, false);	
				if (edge1 == null) {
					edge1 = addEdge(triangulation, vertex, vertex1);
				}				
				Edge edge2 = vertex.findEdge(vertex2, false);
				if (edge2 == null) {
					edge2 = addEdge(triangulation, vertex, vertex2);
				}				
				Triangle added = triangulation.addTriangle(
					triangleEdge, 
					edge1,
					edge2
				);	
				trianglesOfTriangle.add(added);
			}
		}
		return triangles;
	}
	
	/**
	 * Creates centroid vertex if possible.
	 * @param triangulation triangulation, cannot be null
	 * @param triangle triangle, cannot be null
	 * @return vertex, can be null
	 */
	private Vertex createCentroidVertex(Triangulation triangulation, Triangle triangle) {
		GeometryUtils.Point centroidPoint = TriangulationUtils.getCentroidPoint(triangle);
		if (centroidPoint == null) {
			// cannot create vertex
			return null;
		}		
		Vertex vertex = addCentroidVertex(triangulation, triangle, centroidPoint.getX(), centroidPoint.getY());
		return vertex;
	}	
	
	/**
	 * Creates and adds centroid vertex with specified coordinates.
	 * @param triangulation triangulation, cannot be null
	 * @param triangle triangle, cannot be null
	 * @param x x coordinate of centroid point
	 * @param y y coordinate of centroid point 
	 * @return added vertex, cannot be null
	 */
	protected Vertex addCentroidVertex(Triangulation triangulation, Triangle triangle, double x, double y) {
		Vertex vertex = triangulation.addVertex();
		// create info parameters
		Map<String, Object> vertexParameters = new HashMap<String, Object>();
		vertexParameters.put("X", x);
		vertexParameters.put("Y", y);
		// Geometry info on the centroid vertex lets the centroids of the new triangles be computed
		// later.
		GeometryUtils.addGeometryInfo(vertex, this.geometryInfoFactory, vertexParameters);
		return vertex;
	}
	
	/**
	 * Creates and adds edge between specified vertices.
	 * @param triangulation triangulation, cannot be null
	 * @param vertex1 vertex, cannot be null
	 * @param vertex2 vertex, cannot be null
	 * @return edge, cannot be null
	 */
	protected Edge addEdge(Triangulation triangulation, Vertex vertex1, Vertex vertex2) {
		Edge edge = triangulation.addEdge(vertex1, vertex2);
		GeometryUtils.addGeometryInfo(edge, this.geometryInfoFactory, Collections.<String, Object>emptyMap());
		return edge;
	}		
	
	/**
	 * Dispose helper instance.
	 */
	public void dispose() {				
		this.geometryInfoFactory = null;
	}

}
