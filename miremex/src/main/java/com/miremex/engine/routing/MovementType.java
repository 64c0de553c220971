package com.miremex.engine.routing;

/**
 * A type of movement on a {@link INetwork}
 * 
 */
public enum MovementType {
	/**
	 * Straight line movement between two points, doesn't need any path.
	 */
	PLAIN,
	/**
	 * Movement that follows or is associated with a path
	 */
	PATH,
	/**
	 * Movement that is associated with a port
	 */
	PORT
}
