package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;

/**
 * An agent's request to enter a transporter path at an offset. The path controller keeps it while
 * the agent waits and asks it to check again (checkRegistered) when the path's occupancy changes.
 */
abstract class AgentPathEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient Agent agent;
	final LocationPathOffset offset;

	AgentPathEntry(Agent agent, LocationPathOffset offset) {
		this.agent = agent;
		this.offset = offset;
	}

	/**
	 * Checks again whether the agent may enter the path now.
	 */
	abstract void checkRegistered();

	@Override
	public String toString() {
		return String.format("%s {agent=%s, offset=%s}", getClass().getSimpleName(), agent, offset);
	}
}
