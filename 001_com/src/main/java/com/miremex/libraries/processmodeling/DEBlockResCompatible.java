package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * Base class of the blocks an agent may pass while it holds resource units (see
 * {@link ResourceCompatibleBlock}).
 */
public abstract class DEBlockResCompatible extends DEBlock {

	private static final long serialVersionUID = 1L;

	public DEBlockResCompatible() {
	}

	public DEBlockResCompatible(Engine engine, Agent owner, AgentList<?> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}
}
