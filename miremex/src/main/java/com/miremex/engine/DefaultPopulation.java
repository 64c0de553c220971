package com.miremex.engine;

/**
 * The population that the root agent keeps for the agents that are created without a population
 * of their own.
 */
final class DefaultPopulation extends AgentArrayList<Agent> {

	private static final long serialVersionUID = 4659104437416622151L;

	DefaultPopulation(Agent owner) {
		super(owner);
	}
}
