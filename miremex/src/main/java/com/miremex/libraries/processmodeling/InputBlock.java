package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * Entry part of a compound block: the agent that comes in through {@link #in} is handed to the
 * {@link OutputBlock} that {@link #outputBlock(Agent, boolean)} chooses, which sends it on.
 */
public class InputBlock<T extends Agent> extends DEBlock {

	private static final long serialVersionUID = 1L;

	public InPort<T> in = new InPort<>(this);

	private int count;

	public InputBlock() {
	}

	public InputBlock(Engine engine, Agent owner, AgentList<? extends InputBlock<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Whether the agent goes on to its output block at once. */
	public boolean forwardImmediatelyToOutput(T agent, boolean calledFromWaiting) {
		return true;
	}

	/** The output block through which the agent leaves. */
	@SuppressWarnings("rawtypes")
	public OutputBlock outputBlock(T agent, boolean calledFromWaiting) {
		return null;
	}

	/** Code executed when the entry of an agent whose output was chosen is dropped. */
	public void onCancelEnter(T agent, boolean calledUponExitAgent) {
	}

	/** Code executed when an agent arrives, before it comes in. */
	public void onAtEnter(T agent) {
	}

	/** Code executed when an agent comes in. */
	public void onEnter(T agent, boolean calledFromWaiting) {
	}

	/** Whether the block refuses agents now. */
	public boolean isCannotAccept() {
		return false;
	}

	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return !isCannotAccept();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		T a = (T) agent;
		count++;
		onAtEnter(a);
		// the output is chosen before onEnter, which may drop what the choice reads
		OutputBlock ob = outputBlock(a, false);
		if (ob == null) {
			onCancelEnter(a, false);
			throw error(Messages.format(Messages.NO_OUTPUT_CHOSEN, getFullName(), a));
		}
		onEnter(a, false);
		if (!forwardImmediatelyToOutput(a, false) || !ob.instantTransmissionFromInput())
			ob.hold(a);
		else
			ob.transmit(a);
	}

	/** Number of agents that came in. */
	public int count() {
		return count;
	}
}
