package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

import java.util.LinkedList;

/**
 * Exit part of a compound block: sends the agents its {@link InputBlock} hands over through
 * {@link #out}; those the block behind cannot take yet wait here, in order.
 */
public class OutputBlock<T extends Agent> extends DEBlock {

	private static final long serialVersionUID = 1L;

	public OutPort<T> out = new OutPort<>(this);

	/** When true, agents are pushed on as soon as they are here. */
	public boolean pushProtocol;
	/** When true, an agent may leave through an out port that leads nowhere: it just leaves. */
	public boolean allowDisconnectedOutPort;

	private final LinkedList<T> waiting = new LinkedList<>();

	/** Held agents that may not leave before they are ready, and those that are. */
	private final java.util.Set<T> held = new java.util.HashSet<>();
	private final java.util.Set<T> ready = new java.util.HashSet<>();
	private int count;

	public OutputBlock() {
		setParametersToDefaultValues();
	}

	public OutputBlock(Engine engine, Agent owner, AgentList<? extends OutputBlock<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		setParametersToDefaultValues();
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
		allowDisconnectedOutPort = _allowDisconnectedOutPort_DefaultValue_xjal();
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return true;
	}

	public boolean _allowDisconnectedOutPort_DefaultValue_xjal() {
		return false;
	}

	/** Whether the agents of the input block go on without waiting there. */
	public boolean instantTransmissionFromInput() {
		return true;
	}

	/** The input block the agents come from. */
	@SuppressWarnings("rawtypes")
	public InputBlock inputBlock() {
		return null;
	}

	/** Code executed when an agent leaves. */
	public void onExit(T agent) {
	}

	/** Takes the agent from the input block and sends it on when the block behind has room. */
	void transmit(T agent) {
		waiting.addLast(agent);
		pushWaiting();
	}

	/** Keeps the agent until it is ready to leave ({@link #notifyReady}) and the block behind has room. */
	void hold(T agent) {
		held.add(agent);
		waiting.addLast(agent);
		pushWaiting();
	}

	/** A held agent may leave: it goes as soon as the block behind has room. */
	public void notifyReady(T agent) {
		ready.add(agent);
		pushWaiting();
	}

	/** A held agent may not leave until it is ready again. */
	public void cancelReady(T agent) {
		ready.remove(agent);
	}

	private boolean pushWaiting() {
		boolean moved = false;
		while (!waiting.isEmpty()) {
			T a = waiting.getFirst();
			if (held.contains(a) && !ready.contains(a))
				break;
			boolean disconnected = out.target() == null;
			if (disconnected && !allowDisconnectedOutPort)
				throw error(Messages.format(Messages.OUT_PORT_NOT_CONNECTED, out.getFullName()));
			if (!disconnected && !out.canSend(a))
				break;
			waiting.removeFirst();
			held.remove(a);
			ready.remove(a);
			count++;
			onExit(a);
			if (!disconnected)
				out.send(a);
			moved = true;
		}
		if (moved) {
			@SuppressWarnings("rawtypes")
			InputBlock ib = inputBlock();
			if (ib != null)
				ib.in.notifyCanAccept();
		}
		return moved;
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushWaiting();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !waiting.isEmpty();
	}

	/** True when the out port is connected and the block behind cannot take an agent now. */
	public boolean isConnectedCannotAccept() {
		return out.isConnectedCannotAccept();
	}

	/** Number of agents that left. */
	public int count() {
		return count;
	}

	/** Number of agents waiting to leave. */
	public int size() {
		return waiting.size();
	}
}
