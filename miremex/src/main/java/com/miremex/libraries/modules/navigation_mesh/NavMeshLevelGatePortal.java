package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.Point;
import com.miremex.libraries.modules.level_system.Constraint;

/**
 * The passage of a navigation mesh polygon through a level gate onto another level.
 */
public class NavMeshLevelGatePortal extends NavMeshSegment {

	private static final long serialVersionUID = 1L;

	public NavMeshLevelGatePortal(NavMesh mesh, Point left, Point right, Constraint constraint) {
		super(mesh, left, right, constraint);
	}
}
