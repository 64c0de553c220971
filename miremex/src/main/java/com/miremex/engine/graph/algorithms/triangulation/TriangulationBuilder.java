package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.Vertex;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents triangulation builder.
 *  
 */
public class TriangulationBuilder {
	
	/*
	 * Data
	 */
	protected Graph graph;
		
	/**
	 * Creates triangulation builder on the specified graph.
	 * Default instance of {@link ITriangulationInfoFactory} is used. 
	 * @param graph graph, cannot be null
	 */
	public TriangulationBuilder(Graph graph) {
		if (graph == null) {
			throw new IllegalArgumentException("Argument 'graph' is null");
		}
		this.graph = graph;
	}
		
	/*
	 * Properties
	 */
	
	public Graph getGraph() {
		return this.graph;
	}
	
	/*
	 * Methods
	 */	
	
	public Triangulation build() {
		// The constructor attaches triangulation info to every node of the graph.
		// fillMissingTriangles then adds a triangle for each 3-cycle of distinct vertices.
		Triangulation triangulation = new Triangulation(this.graph);
		fillMissingTriangles(triangulation);
		return triangulation;
	}
	
	/**
	 * Checks each edge on the possibility of creating triangle.
	 * If the triangle exists, then it is not added.
	 * 
	 * @param triangulation triangulation should be contain underling graph, cannot be null 
	 * @return added triangles, cannot be null
	 */
	private Set<Triangle> fillMissingTriangles(Triangulation triangulation) {
		Set<Triangle> triangles = new LinkedHashSet<Triangle>();
		Graph graph = triangulation.getGraph();
		for (Edge edge : graph.getEdges()) {
			Vertex vertex1 = edge.getSource();
			Vertex vertex2 = edge.getTarget();
			// A self loop has no distinct second vertex to form a triangle with.
			if (vertex1 == vertex2) {
				// skip self loop
				continue;
			}
			Set<Vertex> vertices3 = findApexVertices(graph, edge);
			for (Vertex vertex3 : vertices3) {
				// Each triangle is reached once from each of its three edges. For A-B-C it is
				// added from AB and then found again from BC and CA, so it is added only once.
				Set<Triangle> currentTriangles = triangulation.findTriangles(vertex1, vertex2, vertex3);
				if (!currentTriangles.isEmpty()) {
					// exists triangle
					continue;
				}
				Edge edge1 = vertex1.findEdge(vertex3, false);
				Edge edge2 = vertex2.findEdge(vertex3, false);
				Triangle added = triangulation.addTriangle(edge1, edge2, edge);
				triangles.add(added);
			}
		}
		return triangles;
	}
	
	/**
	 * Finds all third vertices for each incidents vertices for the specified edge.
	 * 
	 * @param graph graph, cannot be null
	 * @param edge edge, cannot be null
	 * @return vertices, cannot be null
	 */
	private Set<Vertex> findApexVertices(Graph graph, Edge edge) {
		Set<Vertex> foundVertices = new LinkedHashSet<Vertex>();
		Vertex vertex1 = edge.getSource();
		Vertex vertex2 = edge.getTarget();
		Set<Edge> incidents1 = vertex1.getIncidents();
		Set<Edge> incidents2 = vertex2.getIncidents();
		for (Edge edge1 : incidents1) {
			// The base edge itself must not serve as a side.
			if (edge1 == edge) {
				continue;
			}			
			for (Edge edge2 : incidents2) {
				if (edge2 == edge) {
					continue;
				}
				Vertex vertex3 = edge1.getOpposite(vertex1);
				if (vertex3 != edge2.getOpposite(vertex2)) {
					continue;
				}
				// An apex equal to an endpoint comes from self loops or parallel edges and would
				// form a degenerate triangle.
				if (vertex3 == vertex1) {
					continue;
				}
				if (vertex3 == vertex2) {
					continue;
				}
				// The set removes duplicates when parallel edges lead to the same apex.
				foundVertices.add(vertex3);
			}
		}
		return foundVertices;
	}	
	
	/**
	 * Dispose helper instance.
	 */
	public void dispose() {		
		this.graph = null;
	}

}
