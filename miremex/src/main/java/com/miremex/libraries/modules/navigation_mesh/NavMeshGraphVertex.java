package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A waypoint of a {@link NavMeshGraph} on a polygon side (and on the same side seen from the
 * neighbour polygon).
 */
public class NavMeshGraphVertex implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient NavMeshGraph graph;
	private final Point position;
	private final List<NavMeshPolygonSide> sides;
	private final List<NavMeshGraphEdge> outgoingEdges = new ArrayList<>();

	NavMeshGraphVertex(NavMeshGraph graph, Point position, List<NavMeshPolygonSide> sides) {
		this.graph = graph;
		this.position = position;
		this.sides = sides;
	}

	public Point getPosition() {
		return position;
	}

	/** The side this waypoint lies on as seen from the given polygon, or null. */
	public NavMeshPolygonSide getSide(NavMeshVertex origin) {
		for (NavMeshPolygonSide side : sides)
			if (side.getOrigin() == origin)
				return side;
		return null;
	}

	void addEdge(NavMeshGraphEdge edge) {
		if (edge.getSource() == this)
			outgoingEdges.add(edge);
	}

	public List<NavMeshGraphEdge> getOutgoingEdges() {
		return Collections.unmodifiableList(outgoingEdges);
	}
}
