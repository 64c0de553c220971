package com.miremex.engine.internal;

import com.miremex.engine.Agent;

/**
 * The agent checker of the Personal Learning Edition: a model runs with a limited number of
 * agents.
 */
public class LicensedAgentErrorChecker extends AgentErrorChecker {

	private static final long serialVersionUID = -3302744163190853437L;

	public static final long MAX_AGENTS = 50000;

	@Override
	public String check(Agent agent) {
		super.check(agent);
		return agentCount > MAX_AGENTS ? String.format("The number of agents exceeds %d, the limit of this edition", MAX_AGENTS) : null;
	}
}
