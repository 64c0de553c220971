package com.miremex.ui;

/**
 * Names that new model elements get by default.
 */
public class DefaultElementNames {

	/**
	 * The agent link every agent type has; the runtime reads its agents through
	 * Agent.getConnections().
	 */
	public static final String AGENT_LINK = "connections";

	private DefaultElementNames() {
	}
}
