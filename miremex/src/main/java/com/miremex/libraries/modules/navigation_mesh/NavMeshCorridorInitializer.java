package com.miremex.libraries.modules.navigation_mesh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Finds the corridors of a navigation mesh: chains of at least two polygons that each lead to
 * exactly two neighbours, so an agent in the chain can only go on or turn back. The polygons of a
 * corridor are listed from one end of the chain to the other.
 */
public class NavMeshCorridorInitializer {

	private final NavMesh mesh;

	public NavMeshCorridorInitializer(NavMesh mesh) {
		this.mesh = mesh;
	}

	public void initialize() {
		Set<NavMeshVertex> visited = new HashSet<>();
		for (NavMeshVertex vertex : mesh.getVertices()) {
			if (visited.contains(vertex) || neighbours(vertex).size() != 2) {
				continue;
			}
			LinkedList<NavMeshVertex> chain = new LinkedList<>();
			chain.add(vertex);
			visited.add(vertex);
			List<NavMeshVertex> ends = neighbours(vertex);
			extend(chain, vertex, ends.get(0), visited, false);
			extend(chain, vertex, ends.get(1), visited, true);
			if (chain.size() >= 2) {
				NavMeshCorridor corridor = new NavMeshCorridor();
				chain.forEach(corridor::addVertex);
				mesh.addCorridor(corridor);
			}
		}
	}

	/** Walks from {@code from} over {@code next} while the polygons met have two neighbours. */
	private void extend(LinkedList<NavMeshVertex> chain, NavMeshVertex from, NavMeshVertex next, Set<NavMeshVertex> visited, boolean atEnd) {
		NavMeshVertex previous = from;
		NavMeshVertex current = next;
		while (current != null && !visited.contains(current)) {
			List<NavMeshVertex> neighbours = neighbours(current);
			if (neighbours.size() != 2) {
				return;
			}
			visited.add(current);
			if (atEnd) {
				chain.addLast(current);
			} else {
				chain.addFirst(current);
			}
			NavMeshVertex following = neighbours.get(0) == previous ? neighbours.get(1) : neighbours.get(0);
			previous = current;
			current = following;
		}
	}

	/** The distinct polygons the vertex has a passage to. */
	private static List<NavMeshVertex> neighbours(NavMeshVertex vertex) {
		List<NavMeshVertex> result = new ArrayList<>(3);
		for (NavMeshEdge edge : vertex.getOutgoingEdges()) {
			if (!result.contains(edge.getTarget())) {
				result.add(edge.getTarget());
			}
		}
		return result;
	}
}
