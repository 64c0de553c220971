package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.FlowchartPort;
import com.miremex.engine.Port;

import java.util.ArrayList;
import java.util.List;

/**
 * Physical output port of a process block. It finds the input port it leads to, across the mapped
 * ports of enclosing blocks, and hands agents to it.
 */
public class OutPort<T extends Agent> extends FlowchartPort<T, T> {

	private static final long serialVersionUID = 1L;

	/** Number of agents that left through this port. */
	private long count;

	private boolean error;

	public OutPort(DEBlock block) {
		super(block);
	}

	DEBlock owner() {
		return (DEBlock) getAgent();
	}

	/**
	 * The input port this port leads to, or null when it is not connected.
	 */
	@SuppressWarnings("unchecked")
	public InPort<T> target() {
		List<InPort<?>> ins = new ArrayList<>();
		collectTargets(this, ins);
		return ins.isEmpty() ? null : (InPort<T>) ins.get(0);
	}

	@SuppressWarnings("rawtypes")
	private static void collectTargets(Port p, List<InPort<?>> result) {
		for (Object flat : p.getFlatLinks())
			collectIn((Port) flat, result);
		for (Object up : p.getUpLinks())
			collectTargets((Port) up, result);
	}

	@SuppressWarnings("rawtypes")
	private static void collectIn(Port p, List<InPort<?>> result) {
		if (p instanceof InPort)
			result.add((InPort<?>) p);
		for (Object down : p.getDownLinks())
			collectIn((Port) down, result);
	}

	@SuppressWarnings("rawtypes")
	static void collectDown(Port p, List<OutPort<?>> result) {
		if (p instanceof OutPort)
			result.add((OutPort<?>) p);
		for (Object down : p.getDownLinks())
			collectDown((Port) down, result);
	}

	/** True when the port leads to an input port. */
	public boolean isConnected() {
		return target() != null;
	}

	/**
	 * True when the port leads to a block that can take the agent now.
	 */
	public boolean canSend(T agent) {
		InPort<T> in = target();
		return in != null && in.canAccept(agent);
	}

	/**
	 * True when the port is connected and the block it leads to cannot take an agent now.
	 */
	public boolean isConnectedCannotAccept() {
		InPort<T> in = target();
		return in != null && !in.canAccept(null);
	}

	/**
	 * Hands the agent to the connected input port. A port that leads nowhere reports an error.
	 */
	@Override
	public void send(T agent) {
		InPort<T> in = target();
		if (in == null)
			throw getAgent().error(Messages.format(Messages.OUT_PORT_NOT_CONNECTED, getFullName()));
		count++;
		in.receive(agent);
	}

	@Override
	public long count() {
		return count;
	}

	@Override
	public void markError() {
		error = true;
	}

	@Override
	public boolean isError() {
		return error;
	}

	@Override
	public boolean isReadyToExit() {
		return owner().hasAgentReadyToExit(this);
	}
}
