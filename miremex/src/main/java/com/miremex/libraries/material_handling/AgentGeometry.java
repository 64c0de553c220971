package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentOrientation;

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

	/**
	 * The agent's extent in meters along its direction of travel: its length when it faces front or
	 * rear, its width when it travels sideways.
	 */
	static double getLength(Agent agent, AgentOrientation orientation) {
		return sideways(orientation) ? agent.getWidth() : agent.getLength();
	}

	/**
	 * The agent's extent in meters across its direction of travel.
	 */
	static double getWidth(Agent agent, AgentOrientation orientation) {
		return sideways(orientation) ? agent.getLength() : agent.getWidth();
	}

	private static boolean sideways(AgentOrientation orientation) {
		return orientation == AgentOrientation.AGENT_ORIENTATION_LEFT || orientation == AgentOrientation.AGENT_ORIENTATION_RIGHT;
	}
}
