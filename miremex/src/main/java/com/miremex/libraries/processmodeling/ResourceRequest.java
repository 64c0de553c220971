package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

import java.io.Serializable;

/**
 * Request of an agent waiting in a {@link Seize} for resource units.
 */
public class ResourceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The block the agent waits in. */
	final Seize<?> a;
	/** The agent that requests the units. */
	final Agent b;

	ResourceRequest(Seize<?> seize, Agent agent) {
		this.a = seize;
		this.b = agent;
	}

	@Override
	public String toString() {
		return b + " in " + a.getFullName();
	}
}
