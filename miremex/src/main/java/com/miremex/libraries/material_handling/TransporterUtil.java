package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;

/**
 * What the line-guided vision asks of any agent it sees.
 */
final class TransporterUtil {

	private TransporterUtil() {
	}

	/**
	 * True for an agent a line-guided controller moves.
	 */
	static boolean isLineGuided(Agent agent) {
		AgentBinding binding = AgentBinding.find(agent);
		return binding != null && binding.getMovementData() instanceof LineGuidedMotion;
	}

	/**
	 * True for an agent that does not move now.
	 */
	static boolean isStopped(Agent agent) {
		AgentBinding binding = AgentBinding.find(agent);
		return binding == null ? !agent.isMoving() : binding.getSpeed(AgentConstants.MPS) == 0;
	}
}
