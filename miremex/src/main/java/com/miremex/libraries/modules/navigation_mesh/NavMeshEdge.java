package com.miremex.libraries.modules.navigation_mesh;

import java.io.Serializable;

/**
 * A directed passage of a navigation mesh from one polygon to a neighbouring one through their
 * shared side.
 */
public class NavMeshEdge implements Serializable {

	private static final long serialVersionUID = 1L;

	private final NavMeshVertex source;
	private final NavMeshVertex target;
	private final NavMeshEdgePortal portal;

	NavMeshEdge(NavMeshVertex source, NavMeshVertex target, NavMeshEdgePortal portal) {
		this.source = source;
		this.target = target;
		this.portal = portal;
	}

	public NavMeshVertex getSource() {
		return source;
	}

	public NavMeshVertex getTarget() {
		return target;
	}

	public NavMeshEdgePortal getPortal() {
		return portal;
	}
}
