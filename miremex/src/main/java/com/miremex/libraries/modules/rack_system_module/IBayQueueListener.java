package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

/**
 * Told when an agent waiting in a bay's entry queue gets the bay; asked whether a waiting agent
 * may take the bay now.
 */
interface IBayQueueListener {

	/**
	 * The agent has seized the bay; its entry is still in the queue during this call.
	 */
	void onBaySeize(Agent agent, BayPointer bay);

	/**
	 * Whether the agent is ready to take the bay; an agent that is not is passed over.
	 */
	boolean isReady(Agent agent);
}
