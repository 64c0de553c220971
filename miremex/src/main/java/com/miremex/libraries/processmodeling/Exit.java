package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * Takes agents out of a flowchart; what happens to them next is up to {@link #onEnter(Agent)}
 * (for example {@link Enter#take(Agent)} of another flowchart).
 */
public class Exit<T extends Agent> extends DEBlock implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	public InPort<T> in = new InPort<>(this);

	private long count;

	public Exit() {
	}

	public Exit(Engine engine, Agent owner, AgentList<? extends Exit<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Code executed when an agent leaves the flowchart here. */
	public void onEnter(T agent) {
	}

	/** Code executed when the agent has left the flowchart. */
	public void onExit(T agent) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		count++;
		onEnter((T) agent);
		onExit((T) agent);
	}

	/** Number of agents that left the flowchart here. */
	public long count() {
		return count;
	}
}
