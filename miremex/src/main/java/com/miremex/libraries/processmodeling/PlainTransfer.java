package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;

/**
 * Passes each agent from {@link #in} to {@link #out} at once; it takes an agent only when the block
 * behind can take it.
 */
public class PlainTransfer<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	private long count;
	/** Agents that arrived at the block and have not passed yet. */
	private final java.util.Set<Agent> arrived = new java.util.HashSet<>();

	public PlainTransfer() {
	}

	public PlainTransfer(Engine engine, Agent owner, AgentList<? extends PlainTransfer<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Code executed when an agent arrives at the block, before it passes. */
	public void onAtEnter(T agent) {
	}

	/** Code executed when an agent that arrived does not enter after all. */
	public void onCancelEnter(T agent) {
	}

	/** Code executed when an agent passes. */
	public void onEnter(T agent) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		if (agent != null && arrived.add(agent))
			onAtEnter((T) agent);
		return agent == null ? !out.isConnectedCannotAccept() : out.canSend((T) agent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		count++;
		if (!arrived.remove(agent))
			onAtEnter((T) agent);
		onEnter((T) agent);
		out.send((T) agent);
	}

	/** Number of agents that passed. */
	public long count() {
		return count;
	}

	/** Whether the out port leads to a block. */
	public boolean isPortOutConnected() {
		return out.target() != null;
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		in.notifyCanAccept();
		return false;
	}
}
