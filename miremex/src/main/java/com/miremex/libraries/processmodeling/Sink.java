package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtEntity;

/**
 * End point of a flowchart: the agents that come in are counted and leave the model: after
 * {@link #onEnter} the agent leaves its block and, if it belongs to a population, is deleted from
 * it (and so from its space).
 */
public class Sink<T extends Agent> extends DEBlock implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	public InPort<T> in = new InPort<>(this);

	private long count;

	public Sink() {
	}

	public Sink(Engine engine, Agent owner, AgentList<? extends Sink<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Code executed when an agent comes in. */
	public void onEnter(T agent) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		count++;
		onEnter((T) agent);
		ExtEntity entity = agent.tryExt(ExtEntity.class);
		if (entity != null)
			entity.destroyEntity();
		// an agent made only for the flowchart (a pedestrian queue's group) belongs to no population
		if (agent.getPopulation() != null)
			agent.deleteSelf();
	}

	/** Number of agents that came in. */
	public long count() {
		return count;
	}
}
