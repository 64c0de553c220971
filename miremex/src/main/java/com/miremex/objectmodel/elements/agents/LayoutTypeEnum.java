package com.miremex.objectmodel.elements.agents;

/**
 * Layout choice for agents: USER_DEF leaves placement to the user, and every other constant names
 * a placement method.
 */
public enum LayoutTypeEnum {
	/**
	 * Layout is defined by the user.
	 */
	USER_DEF,

	/**
	 * Agents are placed on a map or on the plane randomly.
	 */
	RANDOM,

	/**
	 * Agents are arranged in a regular layout.
	 */
	ARRANGED,

	/**
	 * Agents are placed on a ring.
	 */
	RING,

	/**
	 * Agents are placed by the spring-mass method.
	 */
	SPRING_MASS
}
