package com.miremex.engine.graph.algorithms.shortestpath;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.GraphPath;
import com.miremex.engine.graph.IGraphNodeFilter;
import com.miremex.engine.graph.Vertex;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * 
 * Implementation of the heuristic A* algorithm to search for the shortest paths between vertices.
 * The algorithm is implemented as '{@code best-first}' search.
 * The priority queue is implemented using Java priority queue ({@link java.util.PriorityQueue}).
 * 
 */
public class AStarAlgorithm {

	/** Graph. */
	private Graph graph;

	/** Functions that computing G and H costs. */
	private IAStarAlgorithmCosts costs;

	/** Filter for graph elements. */
	private IGraphNodeFilter filter;

	/**
	 * Default constructor.
	 * @param graph Graph.
	 * @param costs Functions that computing G and H costs.
	 * @param filter Filter for graph elements.
	 */
	public AStarAlgorithm(Graph graph, IAStarAlgorithmCosts costs, IGraphNodeFilter filter) {
		if (graph == null) {
			throw new IllegalArgumentException("Argument 'graph' is null");
		}
		if (costs == null) {
			throw new IllegalArgumentException("Argument 'costs' is null");
		}

		this.graph = graph;
		this.costs = costs;
		this.filter = filter;
	}

	/** Return graph. */
	public Graph getGraph() {
		return graph;
	}

	/** Return functions that computing G and H costs. */
	public IAStarAlgorithmCosts getCosts() {
		return costs;
	}

	/** Return filter for graph elements. */
	public IGraphNodeFilter getFilter() {
		return filter;
	}

	/**
	 * Compute shortest path.
	 * @param sourceVertex Source vertex.
	 * @param targetVertex Target vertex.
	 * @return Shortest path or null if path not found.
	 */
	public GraphPath compute(
		Vertex sourceVertex, 
		Vertex targetVertex) 
	{
		return compute(sourceVertex, targetVertex, false);
	}
	
	/**
	 * Compute shortest path.
	 * @param sourceVertex Source vertex.
	 * @param targetVertex Target vertex.
	 * @param useInternalEdges Use internal edges or ordinary edges for search.
	 * @return Shortest path or null if path not found.
	 */
	public GraphPath compute(
		Vertex sourceVertex, 
		Vertex targetVertex, 
		boolean useInternalEdges)
	{
		if (sourceVertex == null) {
			throw new IllegalArgumentException("Argument 'sourceVertex' is null");
		}
		if (targetVertex == null) {
			throw new IllegalArgumentException("Argument 'targetVertex' is null");
		}
		if (!graph.getVertices().contains(sourceVertex)) {
			throw new IllegalArgumentException("Argument 'sourceVertex' not found in graph");
		}
		if (!graph.getVertices().contains(targetVertex)) {
			throw new IllegalArgumentException("Argument 'targetVertex' not found in graph");
		}
		
		// - containers
		final Map<Vertex, Double> gScores = new HashMap<Vertex, Double>();
		final Map<Vertex, Double> hCosts = new HashMap<Vertex, Double>();
		final Map<Vertex, Vertex> path = new HashMap<Vertex, Vertex>();
		final Set<Vertex> openSet = new HashSet<Vertex>();
		final Set<Vertex> closedSet = new HashSet<Vertex>();
		// The comparator reads gScores on every comparison, so a vertex must get its g score
		// before it is queued.
		final PriorityQueue<Vertex> queue = new PriorityQueue<Vertex>(graph.getVertices().size(), new VertexComparator(gScores));

		// - first vertex
		gScores.put(sourceVertex, 0.0);
		openSet.add(sourceVertex);
		queue.add(sourceVertex);
		
		// - find shortest path    
		GraphPath sp = null; 
		while (!queue.isEmpty())
		{
			final Vertex v = queue.poll();

			// A rejected vertex is skipped without being closed. If the source itself is rejected,
			// the queue empties and null is returned.
			if (!isVertexAccepted(v)) continue;
			// Match is by identity, not equals().
			if (v == targetVertex) {
				sp = buildPath(sourceVertex, targetVertex, path);
				break;
			}

			// Once closed, a vertex is never relaxed again; line 380 skips it.
			openSet.remove(v);
			closedSet.add(v);

			// With useInternalEdges the search walks only the vertex's internal edges instead of
			// its incidents.
			final Set<Edge> incidents = useInternalEdges ? v.getInternalEdges() : v.getIncidents();  
			for (Edge e : incidents)
			{
				if (!isEdgeAccepted(e)) continue;

				final Vertex alt = e.getOpposite(v);

				if (!isVertexAccepted(alt)) continue;
				if (closedSet.contains(alt)) continue;

				// v is already queued, so its g score exists and the unboxing in computeGScore
				// cannot hit null.
				final double tentativeGScore = computeGScore(e, alt, gScores);

				if (!openSet.contains(alt))
				{
					path.put(alt, v);

					final double hCost = computeHCost(alt, targetVertex);

					gScores.put(alt, tentativeGScore);
					hCosts.put(alt, hCost);

					openSet.add(alt);
					queue.add(alt);
				}
				else
				{
					// alt is in openSet, so it was given a g score when it was first reached.
					final double gScore = gScores.get(alt);
					if (gScore > tentativeGScore) {
						queue.remove(alt);
						gScores.put(alt, tentativeGScore);
						path.put(alt, v);
						queue.add(alt);
					}
				}
			}
		}

		return sp;
	}

	/**
	 * With no filter, every vertex and edge is accepted.
	 */
	private boolean isVertexAccepted(Vertex vertex) { return filter == null ? true : filter.accept(vertex); }
	private boolean isEdgeAccepted(Edge edge) { return filter == null ? true : filter.accept(edge); }

	private double computeGScore(Edge edge, Vertex v, Map<Vertex, Double> gScore) {
		final double parentGScore = gScore.get(edge.getOpposite(v));
		// True when the vertex being reached is the edge's target, i.e. the edge is walked from
		// its source to its target.
		final boolean backward = edge.getTarget() == v;
		return parentGScore + costs.getEdgeGCost(edge, backward);
	}

	private double computeHCost(Vertex alt, Vertex targetVertex) {
		return costs.getVertexHCost(alt, targetVertex);
	}

	/**
	 * Walks the predecessor links back from the target. The source never has an entry in path, so
	 * the walk stops when it is reached.
	 */
	private GraphPath buildPath(Vertex source, Vertex target, Map<Vertex, Vertex> path) {
		final LinkedList<Vertex> shortestPath = new LinkedList<Vertex>();
		Vertex u = target;
		if (source == target) {
			shortestPath.add(source);
			return new GraphPath(graph, shortestPath);
		}
		// trace back the path
		while (u != null) {
			shortestPath.addFirst(u);
			u = path.get(u);
			// The check follows the step, so the source is added exactly once, in front of the
			// rest.
			if (u == source) {
				shortestPath.addFirst(source);
				return new GraphPath(graph, shortestPath); 
			}
		}       
		// Reached only if the predecessor chain ends before meeting the source.
		return null;
	}

	/** Disposing resources. */
	public void dispose()
	{
		graph = null;
		costs = null;
		filter = null;
	}
	
	private class VertexComparator implements Comparator {

		private Map<Vertex, Double> distances;

		public VertexComparator(Map<Vertex, Double> distances) {
			this.distances = distances;
		}

		public int compareVertices(Vertex v1, Vertex v2) {
			// Nulls sort after every vertex.
			if (v1 == null) return 1;
			if (v2 == null) return -1;
			if (v1 == v2) return 0;

			// Both vertices must have an entry in distances, or unboxing throws
			// NullPointerException.
			final double gScore1 = distances.get(v1);
			final double gScore2 = distances.get(v2);
			if (gScore1 > gScore2) return 1;
			if (gScore1 < gScore2) return -1;

			return 0;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareVertices((Vertex)o1, (Vertex)o2);
		}

	}
	
}
