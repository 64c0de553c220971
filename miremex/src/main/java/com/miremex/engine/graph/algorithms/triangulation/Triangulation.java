package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GraphNodeInfos;
import com.miremex.engine.graph.algorithms.triangulation.impl.EdgeTriangulationInfoImpl;
import com.miremex.engine.graph.algorithms.triangulation.impl.TriangulationInfoFactoryImpl;
import com.miremex.engine.graph.algorithms.triangulation.impl.VertexTriangulationInfoImpl;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents triangulation structure.
 *  
 */
public class Triangulation implements Serializable {	
	
	private static final long serialVersionUID = 1L;
	/*
	 * Factories
	 */
	private ITriangulationInfoFactory triangulationInfoFactory;	
	/*
	 * Data
	 */
	private Graph graph;
	private Set<Triangle> triangles;
	
	/**
	 * Creates triangulation on the specified graph.
	 * Default instance of {@link ITriangulationInfoFactory} is used. 
	 * @param graph graph, cannot be null
	 */
	public Triangulation(Graph graph) {
		this(
			graph,
			new TriangulationInfoFactoryImpl()
		);
	}
	
	/**
	 * Creates triangulation on the specified graph.
	 * @param graph graph, cannot be null
	 * @param triangulationInfoFactory factory, cannot be null
	 */
	public Triangulation(Graph graph, ITriangulationInfoFactory triangulationInfoFactory) {
		if (graph == null) {
			throw new IllegalArgumentException("Argument 'graph' is null");
		}
		if (triangulationInfoFactory == null) {
			throw new IllegalArgumentException("Argument 'triangulationInfoFactory' is null");
		}
		this.graph = graph;
		this.triangulationInfoFactory = triangulationInfoFactory;
		// The info must be attached before any lookup, because
		// TriangulationUtils.getTriangulationInfo throws for a node without it.
		initialize();
	}
	
	/**
	 * Initializes instance data.
	 */
	private void initialize() {
		// Only nodes present now get info. Nodes added later straight to the graph, rather than
		// through addVertex or addEdge here, have none and will make lookups throw.
		this.triangles = new LinkedHashSet<Triangle>();
		for (Vertex vertex : this.graph.getVertices()) {
			addVertexInfo(vertex);
		}
		for (Edge edge : this.graph.getEdges()) {
			addEdgeInfo(edge);
		}
	}
	
	/*
	 * Properties
	 */
	
	public Graph getGraph() {
		return this.graph;
	}
	
	/**
	 * Returns the live set. Adding or removing through it skips edge, vertex and incidence
	 * registration.
	 */
	public Set<Triangle> getTriangles() {
		return this.triangles;
	}
	
	public ITriangulationInfoFactory getTriangulationInfoFactory() {
		return this.triangulationInfoFactory;
	}
	
	/*
	 * Methods
	 */
	
	/**
	 * Adds triangle to triangulation. 
	 * @param edge1 first edge, cannot be null
	 * @param edge2 second edge, cannot be null
	 * @param edge3 third edge, cannot be null
	 * @return added triangle
	 */
	public Triangle addTriangle(Edge edge1, Edge edge2, Edge edge3) {
		if (edge1 == null) {
			throw new IllegalArgumentException("Argumet 'edge1' is null");
		}
		if (edge2 == null) {
			throw new IllegalArgumentException("Argumet 'edge2' is null");
		}
		if (edge3 == null) {
			throw new IllegalArgumentException("Argumet 'edge3' is null");
		}
		// Only membership in the graph is checked here.
		if (!this.graph.getEdges().contains(edge1)) {
			throw new IllegalArgumentException("Argumet 'edge1' not found in graph");
		}
		if (!this.graph.getEdges().contains(edge2)) {
			throw new IllegalArgumentException("Argumet 'edge2' not found in graph");
		}
		if (!this.graph.getEdges().contains(edge3)) {
			throw new IllegalArgumentException("Argumet 'edge3' not found in graph");
		}
		Triangle triangle = new Triangle(this, edge1, edge2, edge3);
		// Registration runs before the set is updated. This links the new triangle with every
		// triangle already listed on each of its edges, in both directions.
		registerTriangle(triangle);
		this.triangles.add(triangle);
		return triangle;
	}	
	
	/**
	 * Removes specified triangle from triangulation.
	 * @param triangle triangle, cannot be null
	 */
	public void removeTriangle(Triangle triangle) {
		if (triangle == null) {
			throw new IllegalArgumentException("Argument 'triangle' is null");
		}
		// A triangle not in the set is rejected, so removing the same triangle twice throws.
		if (!this.triangles.contains(triangle)) {
			throw new IllegalArgumentException("Argument 'triangle' not found in triangulation");
		}
		unregisterTriangle(triangle);
		this.triangles.remove(triangle);
	}
	
	/*
	 * Geometry
	 */

	/**
	 * Returns all existing triangles, which are incident to edges.
	 * @param edge1 first edge, cannot be null
	 * @param edge2 second edge, cannot be null
	 * @param edge3 third edge, cannot be null
	 * @return triangles, cannot be null
	 */
	public Set<Triangle> findTriangles(Edge edge1, Edge edge2, Edge edge3) {
		if (edge1 == null) {
			throw new IllegalArgumentException("Argumet 'edge1' is null");
		}
		if (edge2 == null) {
			throw new IllegalArgumentException("Argumet 'edge2' is null");
		}
		if (edge3 == null) {
			throw new IllegalArgumentException("Argumet 'edge3' is null");
		}
		// Keeps the triangles listed on all three edges. The result is a new set, so changing it
		// does not affect the triangulation. It is empty when any edge has no triangles.
		Set<Triangle> allTriangles = new HashSet<Triangle>();
		allTriangles.addAll(TriangulationUtils.getTriangulationInfo(edge1).getTriangles());		
		allTriangles.retainAll(TriangulationUtils.getTriangulationInfo(edge2).getTriangles());
		allTriangles.retainAll(TriangulationUtils.getTriangulationInfo(edge3).getTriangles());
		return allTriangles;
	}	
	
	/**
	 * Returns all existing triangles incident, which are incident to specified vertices.
	 * @param vertex1 first vertex, cannot be null
	 * @param vertex2 second vertex, cannot be null
	 * @param vertex3 third vertex, cannot be null
	 * @return triangles, cannot be null
	 */
	public Set<Triangle> findTriangles(Vertex vertex1, Vertex vertex2, Vertex vertex3) {
		if (vertex1 == null) {
			throw new IllegalArgumentException("Argumet 'vertex1' is null");
		}
		if (vertex2 == null) {
			throw new IllegalArgumentException("Argumet 'vertex2' is null");
		}
		if (vertex3 == null) {
			throw new IllegalArgumentException("Argumet 'vertex3' is null");
		}
		// Same intersection as the edge version, but by vertex. Passing the same vertex twice
		// narrows by fewer distinct vertices.
		Set<Triangle> allTriangles = new HashSet<Triangle>();
		allTriangles.addAll(TriangulationUtils.getTriangulationInfo(vertex1).getTriangles());		
		allTriangles.retainAll(TriangulationUtils.getTriangulationInfo(vertex2).getTriangles());
		allTriangles.retainAll(TriangulationUtils.getTriangulationInfo(vertex3).getTriangles());
		return allTriangles;
	}
	/*
	 * Registration
	 */

	/**
	 * Populates specified triangle. 
	 * @param triangle triangle
	 */
	private void registerTriangle(Triangle triangle) {
		// register triangle
		for (Edge edge : triangle.getEdges()) {
			linkTriangleToEdge(edge, triangle);
		}
		for (Vertex vertex : triangle.getVertices()) {
			registerTriangleAtVertex(vertex, triangle);
		}
	}

	/**
	 * Stores specified triangle to triangulation info of specified edge.  
	 * @param edge edge
	 * @param triangle triangle
	 */
	private void linkTriangleToEdge(Edge edge, Triangle triangle) {
		EdgeTriangulationInfoImpl triangulationInfo = TriangulationUtils.getTriangulationInfo(edge);
		for (Triangle incidentTriangle : triangulationInfo.getTriangles()) {
			// Skips the triangle itself in case it is already listed on this edge, so it never
			// becomes its own incident.
			if (triangle == incidentTriangle) {
				continue;
			}
			incidentTriangle.addIncident(triangle);
			triangle.addIncident(incidentTriangle);
		}
		// Added after the loop so the triangle is not visited as one of its own neighbours.
		triangulationInfo.addTriangle(triangle);
	}
	
	/**
	 * Stores specified triangle to triangulation info of specified vertex.  
	 * @param vertex vertex
	 * @param triangle triangle
	 */
	private void registerTriangleAtVertex(Vertex vertex, Triangle triangle) {
		VertexTriangulationInfoImpl triangulationInfo = TriangulationUtils.getTriangulationInfo(vertex);
		triangulationInfo.addTriangle(triangle);
	}
	
	/*
	 * Unregistration
	 */

	/**
	 * Depopulates specified triangle. 
	 * @param triangle triangle
	 */
	private void unregisterTriangle(Triangle triangle) {
		// unregister triangle
		for (Edge edge : triangle.getEdges()) {
			unlinkTriangleFromEdge(edge, triangle);
		}
		for (Vertex vertex : triangle.getVertices()) {
			unregisterTriangleAtVertex(vertex, triangle);
		}
	}
	
	/**
	 * Unlinks specified triangle from triangulation info of specified edge.  
	 * @param edge edge
	 * @param triangle triangle
	 */
	private void unlinkTriangleFromEdge(Edge edge, Triangle triangle) {
		EdgeTriangulationInfoImpl triangulationInfo = TriangulationUtils.getTriangulationInfo(edge);
		for (Triangle incidentTriangle : triangulationInfo.getTriangles()) {
			// Mirrors linkTriangleToEdge: every link made there in both directions is removed
			// here.
			if (incidentTriangle == triangle) {
				continue;
			}
			incidentTriangle.removeIncident(triangle);
			triangle.removeIncident(incidentTriangle);
		}
		triangulationInfo.removeTriangle(triangle);
	}
	
	/**
	 * Unregisters specified triangle from triangulation info of specified vertex.  
	 * @param vertex vertex
	 * @param triangle triangle
	 */
	private void unregisterTriangleAtVertex(Vertex vertex, Triangle triangle) {
		VertexTriangulationInfoImpl triangulationInfo = TriangulationUtils.getTriangulationInfo(vertex);
		triangulationInfo.removeTriangle(triangle);
	}
	
	/*
	 * Graph data exchange API
	 */
	
	/**
	 * Adds edge to underlying graph according to the base API.
	 * Updates triangulation.
	 * 
	 * @param vertex1 source vertex, cannot be null
	 * @param vertex2 destination vertex, cannot be null
	 * @return result edge
	 */
	public Edge addEdge(Vertex vertex1, Vertex vertex2) {
		Edge addedEdge = this.graph.addEdge(vertex1, vertex2);
		// Info is attached right after creation so the new edge can take part in triangles at
		// once.
		addEdgeInfo(addedEdge);
		return addedEdge;
	}
	
	/**
	 * Removes edge from underlying graph according to the base API.
	 * Updates triangulation.
	 * 
	 * @param edge edge, cannot be null
	 */
	public void removeEdge(Edge edge) {
		if (edge == null) {
			throw new IllegalArgumentException("Argument 'edge' is null");
		}
		if (!this.graph.getEdges().contains(edge)) {
			throw new IllegalArgumentException("Argument 'edge' not found in graph");
		}
		EdgeTriangulationInfoImpl triangulationInfo = TriangulationUtils.getTriangulationInfo(edge);
		// Iterates over a copy because removeTriangle removes each triangle from this edge's info
		// during the loop. Triangles go first so that none is left referring to an edge the graph
		// no longer has.
		for (Triangle triangle : new LinkedHashSet<Triangle>(triangulationInfo.getTriangles())) {
			removeTriangle(triangle);
		}		
		this.graph.removeEdge(edge);
	}	

	/**
	 * Adds edge info to specified edge.
	 * 
	 * @param edge edge, cannot be null
	 */
	private void addEdgeInfo(Edge edge) {
		TriangulationUtils.addTriangulationInfo(
			edge,
			this.triangulationInfoFactory,
			Collections.<String, Object>emptyMap()		
		);
	}
	
	/**
	 * Adds vertex to underlying graph according to the base API.
	 * Updates triangulation.
	 * 
	 * @return result vertex
	 */
	public Vertex addVertex() {
		Vertex addedVertex = this.graph.addVertex();
		addVertexInfo(addedVertex);
		return addedVertex;
	}
	
	/**
	 * Removes vertex from underlying graph according to the base API.
	 * Updates triangulation.
	 * 
	 * @param vertex vertex, cannot be null
	 */
	public void removeVertex(Vertex vertex) {
		if (vertex == null) {
			throw new IllegalArgumentException("Argument 'vertex' is null");
		}
		if (!this.graph.getVertices().contains(vertex)) {
			throw new IllegalArgumentException("Argument 'vertex' not found in graph");
		}
		VertexTriangulationInfoImpl triangulationInfo = TriangulationUtils.getTriangulationInfo(vertex);
		// Same copy and order as removeEdge, applied to every triangle at this vertex.
		for (Triangle triangle : new LinkedHashSet<Triangle>(triangulationInfo.getTriangles())) {
			removeTriangle(triangle);
		}
		this.graph.removeVertex(vertex);
	}

	/**
	 * Adds vertex info to specified vertex.
	 * 
	 * @param vertex vertex, cannot be null
	 */
	private void addVertexInfo(Vertex vertex) {
		TriangulationUtils.addTriangulationInfo(
			vertex,
			this.triangulationInfoFactory,
			Collections.<String, Object>emptyMap()	
		);
	}			
	
	/**
	 * Dispose helper instance.
	 */
	public void dispose() {
		for (Vertex vertex : this.graph.getVertices()) {			
			// Detaches and disposes the info on every node. After this the graph and factory are
			// null, so any later call that uses them throws.
			vertex.removeInfo(GraphNodeInfos.Triangulation.getName()).dispose();
		}
		for (Edge edge : this.graph.getEdges()) {
			edge.removeInfo(GraphNodeInfos.Triangulation.getName()).dispose();
		}
		this.graph = null;
		this.triangulationInfoFactory = null;
		this.triangles.clear();
	}
}
