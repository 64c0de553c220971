package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * A block that places the agents it holds itself (on a conveyor, a robot, in an elevator or a
 * walking queue) rather than by a fixed location: asked, it brings the agent's coordinates up
 * to date.
 */
public interface EntityLocationUpdater {

	/**
	 * Puts the agent where the block holds it now; {@code flag} is the block's own option for the
	 * update (to the destination, forced, ...). Returns false when the block could not place it.
	 */
	boolean updateCoordinates(Agent agent, boolean flag);
}
