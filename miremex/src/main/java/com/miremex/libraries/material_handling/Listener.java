package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

/**
 * An agent's request to enter a node of a transporter network. It stands among the agent's
 * commands while the agent waits, and is told to check again (revalidate) when the node or the
 * agent's commands change. A forced request may enter even where the traffic rules would stop it.
 */
abstract class Listener implements ICommand {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Agent agent;
	private final LocationNode nodeLocation;
	private boolean forced;

	Listener(Agent agent, LocationNode nodeLocation) {
		this.agent = agent;
		this.nodeLocation = nodeLocation;
	}

	Agent getAgent() {
		return agent;
	}

	LocationNode getNodeLocation() {
		return nodeLocation;
	}

	boolean isForced() {
		return forced;
	}

	void setForced(boolean forced) {
		this.forced = forced;
	}

	/**
	 * Checks again whether the agent may enter the node now.
	 */
	abstract void revalidate();

	@Override
	public CommandType getType() {
		return CommandType.TRANSPORTER_NODE_ENTER;
	}

	@Override
	public String toString() {
		return String.format("%s {agent=%s, node=%s, forced=%s}", getClass().getSimpleName(), agent, nodeLocation, forced);
	}
}
