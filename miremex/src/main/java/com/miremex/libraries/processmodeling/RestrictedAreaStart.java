package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;

/**
 * Opens a part of a flowchart that holds at most {@link #capacity} agents: an agent passes from
 * {@link #in} to {@link #out} at once while fewer are inside, and leaves the part at a
 * {@link RestrictedAreaEnd} paired with this block. While the part is full, the block takes no
 * agent.
 */
public class RestrictedAreaStart<T extends Agent> extends DEBlock {

	private static final long serialVersionUID = 1L;

	/** Number of agents the restricted part can hold. */
	public int capacity = 10;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	private int inside;

	public RestrictedAreaStart() {
	}

	public RestrictedAreaStart(Engine engine, Agent owner, AgentList<? extends RestrictedAreaStart<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public int _capacity_DefaultValue_xjal() {
		return 10;
	}

	/** Changes the capacity; a larger one lets waiting agents in at once. */
	public void set_capacity(int capacity) {
		this.capacity = capacity;
		in.notifyCanAccept();
	}

	/** Code executed when an agent enters the restricted part. */
	public void onEnter(T agent) {
	}

	/** Whether the restricted part is full, so that no agent can enter now. */
	public boolean isBlocked() {
		return inside >= capacity;
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		if (isBlocked())
			return false;
		return agent == null ? !out.isConnectedCannotAccept() : out.canSend((T) agent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		inside++;
		onEnter((T) agent);
		out.send((T) agent);
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		in.notifyCanAccept();
		return false;
	}

	/** An agent left the restricted part: one more may enter. */
	void exited() {
		if (inside > 0)
			inside--;
		in.notifyCanAccept();
	}

	/** The agent left the restricted part without passing its end. */
	public void entityExited(Agent agent) {
		exited();
	}
}
