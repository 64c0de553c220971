package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * Start of the flowchart of a resource unit's task: a unit given to {@link #take(Agent)} (by a
 * {@link Seize} that sends its units, or by a {@link Downtime}) leaves through {@link #out} into
 * the blocks that prepare it or perform the task.
 */
public class ResourceTaskStart<T extends Agent> extends Enter<T> {

	private static final long serialVersionUID = 1L;

	/** Whether this block is where the units of a seize start when no other block is given. */
	public boolean defaultUnitsStart;

	public ResourceTaskStart() {
	}

	public ResourceTaskStart(Engine engine, Agent owner, AgentList<? extends ResourceTaskStart<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public boolean _defaultUnitsStart_DefaultValue_xjal() {
		return true;
	}
}
