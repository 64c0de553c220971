package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

/**
 * A controller that moves the transporters of a level through free space: the level hands each
 * transporter to it when it arrives and takes it back when it leaves. Attaching and detaching an
 * agent are the same steps.
 */
interface FreeSpaceControl extends MovementController {

	void addAgent(Agent agent);

	void removeAgent(Agent agent);

	@Override
	default void attach(Agent agent) {
		addAgent(agent);
	}

	@Override
	default void detach(Agent agent) {
		removeAgent(agent);
	}
}
