package com.miremex.objectmodel.elements.agents;

/**
 * MOORE applies only to cellular automata, while EUCLIDIAN compares the distance between nodes
 * with a parameter value.
 */
public enum NeigborhoodTypeEnum {
	/**
	 * Moore neighborhood independently of space type. For cellular automata only.
	 */
	MOORE,

	/**
	 * Finds distance between nodes. Checks if it is less than the parameter value.
	 */
	EUCLIDIAN
}
