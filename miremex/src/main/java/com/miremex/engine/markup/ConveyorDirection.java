package com.miremex.engine.markup;

/**
 * Defines direction of motion.
 *
 */
public enum ConveyorDirection
{
	/** Direction of agent's motion coincides with direction of path aka 'forward'. */
	CONVEYOR_FORWARD,

	/** Direction of agent's motion is opposite to direction of path aka 'backward'. */
	CONVEYOR_BACKWARD;

	/**
	 * Returns reverse direction of this one.
	 *
	 * @return corresponding reverse direction of this one.
	 */
	public ConveyorDirection reverse()
	{
		// With only two constants, reversing twice returns the original direction.
		return this == CONVEYOR_FORWARD ? CONVEYOR_BACKWARD : CONVEYOR_FORWARD;
	}
}
