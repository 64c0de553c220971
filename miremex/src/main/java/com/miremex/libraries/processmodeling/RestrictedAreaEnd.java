package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;

/**
 * Closes the restricted part of a flowchart that {@link #restrictedAreaStart()} opened: an agent
 * passes from {@link #in} to {@link #out} at once and frees its place in that part.
 */
public class RestrictedAreaEnd<T extends Agent> extends DEBlock {

	private static final long serialVersionUID = 1L;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	public RestrictedAreaEnd() {
	}

	public RestrictedAreaEnd(Engine engine, Agent owner, AgentList<? extends RestrictedAreaEnd<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** The block that opened the restricted part this block closes. */
	@SuppressWarnings("rawtypes")
	public RestrictedAreaStart restrictedAreaStart() {
		return null;
	}

	/** Code executed when an agent leaves the restricted part. */
	public void onEnter(T agent) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return agent == null ? !out.isConnectedCannotAccept() : out.canSend((T) agent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		RestrictedAreaStart<?> start = restrictedAreaStart();
		if (start == null)
			throw error("Restricted area start is not specified in " + getFullName());
		onEnter((T) agent);
		out.send((T) agent);
		start.exited();
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		in.notifyCanAccept();
		return false;
	}
}
