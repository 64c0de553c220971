package com.miremex.libraries.material_handling;

/*
 * More of MHLSettings: the traffic of the line-guided transporters and the restricted-area
 * crossings of a movement. These members name MHLContext and the level systems, which come into the
 * build with the material-handling cluster; move them to the end of MHLSettings then.
 */
public class MHLSettings extends com.miremex.engine.Agent {

	private MHLContext mhlContext;

	/** The traffic of the line-guided transporters, created on first request. */
	MHLContext getMhlContext() {
		if (mhlContext == null)
			mhlContext = new MHLContext(this);
		return mhlContext;
	}

	/** The restricted-area crossings of the movement, found by the level system of its level. */
	java.util.List<com.miremex.libraries.modules.level_system.RestrictedAreaMovementIntersection> getRestrictedAreaIntersections(com.miremex.engine.routing.IMovement movement) {
		return getLevelSystem(movement.getLevel()).getIntersections(movement);
	}
}
