/*
 * Four facing directions for an agent; reverse() swaps front with rear and left with right.
 */
package com.miremex.engine;

public enum AgentOrientation {
	AGENT_ORIENTATION_FRONT,
	AGENT_ORIENTATION_REAR,
	AGENT_ORIENTATION_LEFT,
	AGENT_ORIENTATION_RIGHT;
	
	public AgentOrientation reverse() {
		switch (this) {
		case AGENT_ORIENTATION_FRONT:
			return AGENT_ORIENTATION_REAR;
		case AGENT_ORIENTATION_REAR:
			return AGENT_ORIENTATION_FRONT;
		case AGENT_ORIENTATION_LEFT:
			return AGENT_ORIENTATION_RIGHT;
		case AGENT_ORIENTATION_RIGHT:
			return AGENT_ORIENTATION_LEFT;
		}
		// Java needs a statement after the switch; a literal added without a case lands here.
		throw new RuntimeException("Internal error: Unsupported enum literal");
	}
}
