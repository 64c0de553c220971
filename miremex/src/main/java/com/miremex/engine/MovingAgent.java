package com.miremex.engine;

/**
 * An agent's movement that its space keeps while the agent moves, so the space can bring the
 * agent's position up to date.
 */
@MireMexInternalAPI
public interface MovingAgent {

	Agent getAgent();

	/**
	 * Brings the agent's current position up to the current model time.
	 */
	void updatePosition();
}
