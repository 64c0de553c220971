package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.io.Serializable;

/**
 * Marks a pedestrian as moved by a movement controller: the controller sets it on the
 * pedestrian's extension when it starts moving it and clears it when it stops.
 */
final class AgentListener implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedSFMMovementController controller;
	private final Agent agent;

	AgentListener(PedSFMMovementController controller, Agent agent) {
		this.controller = controller;
		this.agent = agent;
	}
}
