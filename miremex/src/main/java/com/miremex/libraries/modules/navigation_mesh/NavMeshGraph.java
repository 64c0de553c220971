/*
 * Holds the path-finding graph vertices and edges built over a NavMesh, plus an index from mesh
 * polygon sides to the graph vertices lying on them. Vertices and edges are added only through
 * package-private methods, and addEdge registers each edge on both endpoints as well as in the
 * edge list. getVertices(NavMeshVertex) answers through the side index, which putSideVertices
 * fills. The mesh reference and the index are transient.
 */
package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Graph of path finding nodes built over a {@link NavMesh}.
 * Graph vertices are kept per polygon side for fast lookup instead of searching by coordinates.
 */
public class NavMeshGraph implements Serializable {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient NavMesh navMesh;

	private final List<NavMeshGraphVertex> vertices = new ArrayList<>();
	private final List<NavMeshGraphEdge> edges = new ArrayList<>();
	@MireMexCustomSerialization
	private transient Map<NavMeshPolygonSide, List<NavMeshGraphVertex>> sideVertices = new LinkedHashMap<>();

	NavMeshGraph(NavMesh navMesh) {
		this.navMesh = navMesh;
	}

	public NavMesh getNavMesh() {
		return navMesh;
	}
	public List<NavMeshGraphVertex> getVertices() {
		// Callers get read-only views, so changes go through addVertex and addEdge.
		return Collections.unmodifiableList(vertices);
	}
	public List<NavMeshGraphEdge> getEdges() {
		return Collections.unmodifiableList(edges);
	}
	/**
	 * Sides with no index entry are skipped; a graph vertex listed under two sides of the mesh
	 * vertex appears twice.
	 */
	public List<NavMeshGraphVertex> getVertices(NavMeshVertex mv) {
		List<NavMeshGraphVertex> vertices = new ArrayList<>();
		for (NavMeshPolygonSide side : mv.getSides()) {
			List<NavMeshGraphVertex> sides = sideVertices.get(side);
			if (sides != null)
				vertices.addAll(sides);
		}
		return vertices;
	}

	NavMeshGraphVertex addVertex(Point position, List<NavMeshPolygonSide> sides) {
		NavMeshGraphVertex vertex = new NavMeshGraphVertex(this, position, sides);
		vertices.add(vertex);
		return vertex;
	}
	NavMeshGraphEdge addEdge(NavMeshGraphVertex source, NavMeshGraphVertex target, INavMeshPortal associatedPortal, NavMeshVertex associatedVertex) {
		NavMeshGraphEdge edge = new NavMeshGraphEdge(this, source, target, associatedPortal, associatedVertex);
		source.addEdge(edge);
		target.addEdge(edge);
		edges.add(edge);
		return edge;
	}
	void putSideVertices(Map<NavMeshPolygonSide, List<NavMeshGraphVertex>> sidevertices) {
		// Merges into the index; an existing side's list is replaced, not appended to.
		this.sideVertices.putAll(sidevertices);
	}
}
