package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.Point;
import com.miremex.libraries.modules.level_system.Constraint;

/**
 * The shared side of two neighbouring mesh polygons through which a {@link NavMeshEdge} passes.
 */
public class NavMeshEdgePortal extends NavMeshSegment {

	private static final long serialVersionUID = 1L;

	public NavMeshEdgePortal(NavMesh mesh, Point left, Point right, Constraint constraint) {
		super(mesh, left, right, constraint);
	}
}
