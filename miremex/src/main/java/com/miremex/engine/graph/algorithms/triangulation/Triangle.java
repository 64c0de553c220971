/*
 * Models one triangle of a Triangulation as three distinct edges and the three distinct vertices
 * they meet at, plus the neighbouring triangles that share an edge with it. Neighbours are linked
 * after construction through addIncident, and getOppositeTriangle finds only linked ones. All
 * fields are transient, so a deserialized triangle has null sets and no triangulation.
 */
package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 
 * Triangle.
 * Contains references to vertices and edges which create this triangle.
 * 
 */
public class Triangle implements Serializable 
{

	private static final long serialVersionUID = 1L;

	private transient Triangulation triangulation;
	/** Vertices (size must always equals 3). */
	private transient Set<Vertex> vertices;
	/** Edges (size must always equals 3). */
    private transient Set<Edge> edges;
    /** Incident inner triangles. */
    private transient Set<Triangle> incidents;

	protected Triangle(Triangulation triangulation, Edge edge1, Edge edge2, Edge edge3) {
		if (triangulation == null) throw new IllegalArgumentException("Argument 'triangulation' is null");
		if (edge1 == null) throw new IllegalArgumentException("Argument 'edge1' is null");
		if (edge2 == null) throw new IllegalArgumentException("Argument 'edge2' is null");
		if (edge3 == null) throw new IllegalArgumentException("Argument 'edge3' is null");

		this.triangulation = triangulation;
		// The sets must exist before initialize adds to them; swapping these two calls causes a
		// NullPointerException.
		initializeSets();
		initialize(edge1, edge2, edge3);
	}
	
	private void initializeSets()
	{
		this.vertices = new LinkedHashSet<Vertex>();
        this.edges = new LinkedHashSet<Edge>();
        this.incidents = new LinkedHashSet<Triangle>();
	}
	
    /** Initialization. */
	protected void initialize(Edge edge1, Edge edge2, Edge edge3) {
        // Sets drop duplicates, so passing the same edge twice leaves fewer than three edges and
        // is rejected.
        edges.add(edge1);
        edges.add(edge2);
        edges.add(edge3);

        if (edges.size() != 3)
        	throw new RuntimeException("Cannot create triangle");

        // The merged edge incidents must give exactly three vertices: if each edge reports its two
        // ends, A–B, B–C, C–A give {A, B, C}, but A–B, B–C, C–D give four and are rejected.
        vertices.addAll(edge1.getIncidents());
        vertices.addAll(edge2.getIncidents());
        vertices.addAll(edge3.getIncidents());

        if (vertices.size() != 3)
        	throw new  RuntimeException("Cannot create triangle");
	}
	
	/** Return parent triangulation. */
	public Triangulation getTriangulation() {
		return triangulation;
	}
	
	/** Return vertices (size must always equals 3). */
	public Set<Vertex> getVertices() {
		// Returns the live set rather than a copy, so changes a caller makes alter this triangle
		// and skip the constructor's checks.
		return vertices;
	}
	
	/** Return edges (size must always equals 3). */
	public Set<Edge> getEdges() {
		return edges;
	}
	
	/** Return incident inner triangles. */
	public Set<Triangle> getIncidents() {
		return incidents;
	}
	
	/** Add incident triangle. */
	public void addIncident(Triangle triangle) {
		if (triangle == null) 
			throw new IllegalArgumentException("Argument 'triangle' is null");
		
		// A neighbour must share at least one edge, and sharing only a vertex is rejected. The
		// link is one-sided, so the other triangle must be linked back separately.
		if (getEdge(triangle).isEmpty())
			throw new IllegalArgumentException("Incorrect 'triangle' state");
		
		incidents.add(triangle);
	}
	
	/** Remove incident triangle. */
	public void removeIncident(Triangle triangle) {
		if (triangle == null) 
			throw new IllegalArgumentException("Argument 'triangle' is null");
		
		if (!incidents.contains(triangle))
			throw new IllegalArgumentException("Incorrect 'triangle' not found");
		
		incidents.remove(triangle);
	}
	
	/** Return vertices matching the provided triangle vertices. */
	public Set<Vertex> getVertices(Triangle triangle) {
		if (triangle == null) 
			throw new IllegalArgumentException("Argument 'triangle' is null");
		
		// Works on a copy so that retainAll leaves this triangle's own set intact; the result
		// holds the shared vertices in this triangle's order.
		Set<Vertex> vertices = new LinkedHashSet<Vertex>(this.vertices);
		vertices.retainAll(triangle.getVertices());
		
		return vertices;
	}
	
	/** Return edge matching the provided triangle edges. */
	public Set<Edge> getEdge(Triangle triangle) {
		if (triangle == null) 
			throw new IllegalArgumentException("Argument 'triangle' is null");
		
		// Returns every shared edge, from zero to three, despite the singular name.
		Set<Edge> edges = new LinkedHashSet<Edge>(this.edges);
		edges.retainAll(triangle.getEdges());
		
		return edges;
	}
	
	/** Return adjacent triangle contains specified edge. */
	public Triangle getOppositeTriangle(Edge edge) {
		if (edge == null) 
			throw new IllegalArgumentException("Argument 'edge' is null");
		
		if (!edges.contains(edge))
			throw new IllegalArgumentException("Argument 'edge' not found in tirangle");
		
		Triangle opposite = null;
		// Searches linked neighbours only; null means none of them holds the edge, as at a
		// boundary or before linking.
		for (Triangle triangle : incidents) {
			if (triangle.getEdges().contains(edge)) {
				opposite = triangle;
				break;
			}
		}
		
		return opposite;
	}
	
	/** Return edge matching the provided triangle vertex */
	public Edge getEdge(Vertex sourceVertex, Vertex targetVertex) {
		if (sourceVertex == null) 
			throw new IllegalArgumentException("Argument 'sourceVertex' is null");
		if (targetVertex == null) 
			throw new IllegalArgumentException("Argument 'targetVertex' is null");
		
		if (!vertices.contains(sourceVertex))
			throw new IllegalArgumentException("Argument 'sourceVertex' not found in triangle");
		if (!vertices.contains(targetVertex))
			throw new IllegalArgumentException("Argument 'targetVertex' not found in triangle");
		
		Edge edge = null;
		for (Edge e : edges) {
			Vertex source = e.getSource();
			Vertex target = e.getTarget();
			// Matches by identity in either orientation; passing one vertex twice finds no edge
			// and gives null unless a loop exists.
			if ((source == sourceVertex && target == targetVertex) || (source == targetVertex && target == sourceVertex)) {
				edge = e;
				break;
			}
		}
		
		return edge;
	}
	
	/** Disposing resources. */
	public void dispose()
	{
		// Clears the live sets that the getters handed out, so any caller still holding them sees
		// them empty.
		triangulation = null;
		vertices.clear();
		edges.clear();
		incidents.clear();
	}
}
