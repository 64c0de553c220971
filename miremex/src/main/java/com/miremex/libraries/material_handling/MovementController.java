package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

import java.io.Serializable;

/**
 * Moves agents: attach gives the agent its movement data, detach takes it away again.
 */
public interface MovementController extends Serializable {

	void attach(Agent agent);

	void detach(Agent agent);
}
