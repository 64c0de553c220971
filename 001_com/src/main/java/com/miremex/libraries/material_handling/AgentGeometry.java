package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;

/**
 * Sizes of agents as the library's movement and space structures use them.
 */
final class AgentGeometry {

	private AgentGeometry() {
	}

	/**
	 * The larger of the agent's length and width, in the units of its space; the agent must be in
	 * a space.
	 */
	static double getSize(Agent agent) {
		return agent.getSpace().toPixels(Math.max(agent.getLength(), agent.getWidth()), AgentConstants.METER);
	}
}
