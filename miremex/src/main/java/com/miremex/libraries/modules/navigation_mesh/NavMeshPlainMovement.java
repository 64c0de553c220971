package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.Point;
import com.miremex.engine.routing.PlainMovement;

/**
 * A straight movement across one polygon of a navigation mesh: from a point in the source polygon
 * to the point where it passes into the target polygon, or, on the last leg, to the destination
 * itself (then the portal is null and both polygons may be the same).
 */
public class NavMeshPlainMovement extends PlainMovement {

	private static final long serialVersionUID = 1L;

	private final transient NavMeshVertex sourceVertex;
	private final transient NavMeshVertex targetVertex;
	private final transient INavMeshPortal portal;

	public NavMeshPlainMovement(NavMeshVertex sourceVertex, NavMeshVertex targetVertex, INavMeshPortal portal,
			Point source, Point target) {
		super(sourceVertex.getLevel(), source, target);
		this.sourceVertex = sourceVertex;
		this.targetVertex = targetVertex;
		this.portal = portal;
	}

	public NavMeshVertex getSourceVertex() {
		return sourceVertex;
	}

	public NavMeshVertex getTargetVertex() {
		return targetVertex;
	}

	/** The passage into the target polygon, null on the last leg. */
	public INavMeshPortal getPortal() {
		return portal;
	}
}
