package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.Point;
import com.miremex.libraries.modules.level_system.Constraint;

/**
 * One side of a mesh polygon, seen from that polygon (its origin), with the polygon on the other
 * side (null on the boundary of the mesh) and the constraint lying on it, if any.
 */
public class NavMeshPolygonSide extends NavMeshSegment {

	private static final long serialVersionUID = 1L;

	private final NavMeshVertex origin;
	private final NavMeshVertex neighbour;

	public NavMeshPolygonSide(NavMesh mesh, Point left, Point right, NavMeshVertex origin, NavMeshVertex neighbour, Constraint constraint) {
		super(mesh, left, right, constraint);
		this.origin = origin;
		this.neighbour = neighbour;
	}

	/** The polygon this side belongs to. */
	public NavMeshVertex getOrigin() {
		return origin;
	}

	/** The polygon on the other side, or null on the boundary of the mesh. */
	public NavMeshVertex getNeighbour() {
		return neighbour;
	}

	/** The same side seen from the neighbour polygon, or null. */
	public NavMeshPolygonSide getNeighbourSide() {
		return neighbour == null ? null : neighbour.findSideTo(origin);
	}
}
