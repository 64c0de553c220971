package com.miremex.libraries.modules.navigation_mesh;

import java.io.Serializable;

/**
 * A straight move between two waypoints of a {@link NavMeshGraph} across one mesh polygon; the
 * target waypoint lies on the portal the move passes.
 */
public class NavMeshGraphEdge implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient NavMeshGraph graph;
	private final NavMeshGraphVertex source;
	private final NavMeshGraphVertex target;
	private final INavMeshPortal portal;
	private final NavMeshVertex vertex;

	NavMeshGraphEdge(NavMeshGraph graph, NavMeshGraphVertex source, NavMeshGraphVertex target, INavMeshPortal portal, NavMeshVertex vertex) {
		this.graph = graph;
		this.source = source;
		this.target = target;
		this.portal = portal;
		this.vertex = vertex;
	}

	public NavMeshGraphVertex getSource() {
		return source;
	}

	public NavMeshGraphVertex getTarget() {
		return target;
	}

	/** The portal at the target waypoint. */
	public INavMeshPortal getPortal() {
		return portal;
	}

	/** The mesh polygon the move crosses. */
	public NavMeshVertex getVertex() {
		return vertex;
	}
}
