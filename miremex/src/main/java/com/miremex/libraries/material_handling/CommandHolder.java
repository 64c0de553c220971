package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * The commands of an agent as the free-space controllers see them: the processor that holds the
 * agent's commands, and whether the agent carries out none.
 */
class CommandHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	final AgentCommands processor;

	CommandHolder(AgentCommands processor) {
		this.processor = processor;
	}

	boolean isIdle() {
		return processor.isEmpty();
	}
}
