package com.miremex.engine.routing;

/**
 * Direction of traversing a {@link IPath}.
 * 
 */
public enum PathMovementDirection {
	/**
	 * From path source point to path target point.
	 */
	FORWARD, 
	
	/**
	 * From path target point to path source point.
	 */
	BACKWARD;

	/**
	 * Reverse this direction.
	 * 
	 * @return reversed direction
	 */
	public PathMovementDirection reverse() {
		// Applying reverse twice always gives back the original direction.
		return this == FORWARD ? BACKWARD : FORWARD; 
	}
}
