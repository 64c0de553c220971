package com.miremex.engine.internal;

import com.miremex.engine.Agent;

import java.io.Serializable;

/**
 * Checks each agent that joins the engine; {@link #check(Agent)} returns the error message, or
 * null when the agent may run. This checker counts the agents and allows any number of them.
 */
public class AgentErrorChecker implements Serializable {

	private static final long serialVersionUID = 6710032915586207468L;

	/** The number of agents checked since the last reset */
	protected long agentCount;

	public String check(Agent agent) {
		agentCount++;
		return null;
	}

	public void reset() {
		agentCount = 0;
	}

	/**
	 * Continues counting where the given checker stopped
	 */
	public void copyFrom(AgentErrorChecker other) {
		agentCount = other.agentCount;
	}
}
