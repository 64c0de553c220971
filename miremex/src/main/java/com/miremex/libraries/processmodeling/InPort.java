package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.FlowchartPort;
import com.miremex.engine.Port;

import java.util.ArrayList;
import java.util.List;

/**
 * Physical input port of a process block. An agent sent to this port is handed to the block that
 * owns it; the block decides through {@link DEBlock#canAccept(InPort, Agent)} whether it has room.
 */
public class InPort<T extends Agent> extends FlowchartPort<T, T> {

	private static final long serialVersionUID = 1L;

	/** Number of agents that came in through this port. */
	private long count;

	private boolean error;

	public InPort(DEBlock block) {
		super(block);
	}

	private DEBlock block() {
		return (DEBlock) getAgent();
	}

	/**
	 * Takes the agent into the block. The caller has checked {@link #canAccept(Agent)} first.
	 */
	@Override
	public void receive(T agent) {
		count++;
		block().accept(this, agent);
	}

	/**
	 * Tells whether the block can take the agent now.
	 */
	public boolean canAccept(T agent) {
		return block().canAccept(this, agent);
	}

	@Override
	public boolean isCannotAccept() {
		return !canAccept(null);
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

	/**
	 * Called by the owner block when it has room again: the blocks that push into this port try
	 * again to send their waiting agents, in the order they were connected.
	 */
	public void notifyCanAccept() {
		for (OutPort<?> op : connectedOutPorts())
			if (op.owner().retryExit(op) && isCannotAccept())
				return;
	}

	/**
	 * The physical output ports whose agents come to this port, found across mapped ports.
	 */
	public List<OutPort<?>> connectedOutPorts() {
		List<OutPort<?>> result = new ArrayList<>();
		collectUp(this, result);
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void collectUp(Port p, List<OutPort<?>> result) {
		for (Object flat : p.getFlatLinks())
			OutPort.collectDown((Port) flat, result);
		for (Object up : p.getUpLinks())
			collectUp((Port) up, result);
	}
}
