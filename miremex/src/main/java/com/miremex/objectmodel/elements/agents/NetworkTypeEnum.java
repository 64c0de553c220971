package com.miremex.objectmodel.elements.agents;

/**
 * Network choice for agents: only USER_DEF leaves the links to the user. SMALL_WORLD starts from a
 * ring lattice and then rewires it with a probability.
 */
public enum NetworkTypeEnum {
	/**
	 * Network links are defined by the user.
	 */
	USER_DEF,

	/**
	 * Connections are created randomly
	 */
	RANDOM,

	/**
	 * Connections are created according to Euclidean distance between nodes.
	 */
	DISTANCE_BASED,

	/**
	 * Nodes are arranged in a ring lattice. Each node is connected to at least two neighboring nodes,
	 * either on one side (classic lattice) or on both sides (symmetric lattice).
	 */
	RING_LATTICE,

	/**
	 * Nodes are arranged in a ring lattice and then rewired with a probability.
	 */
	SMALL_WORLD,

	/**
	 * Scale free network.
	 */
	SCALE_FREE
}
