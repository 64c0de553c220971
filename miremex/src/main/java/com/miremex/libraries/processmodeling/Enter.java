package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

import java.util.LinkedList;

/**
 * Inserts agents given to {@link #take(Agent)} into a flowchart. An agent that the block behind
 * cannot take yet waits here.
 */
public class Enter<T extends Agent> extends DEBlock implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	public OutPort<T> out = new OutPort<>(this);

	/** Where the agent is put when it enters; the default leaves it where it is. */
	public InitialLocationType locationType = InitialLocationType.LOCATION_NOT_SPECIFIED;
	public boolean locationXYZInNetwork;
	public boolean addToCustomPopulation;
	public boolean pushProtocol = true;

	private final LinkedList<T> waiting = new LinkedList<>();
	private long count;

	public Enter() {
	}

	public Enter(Engine engine, Agent owner, AgentList<? extends Enter<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public InitialLocationType _locationType_DefaultValue_xjal() {
		return InitialLocationType.LOCATION_NOT_SPECIFIED;
	}

	public boolean _locationXYZInNetwork_DefaultValue_xjal() {
		return false;
	}

	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return true;
	}

	public void set_pushProtocol(boolean pushProtocol) {
		this.pushProtocol = pushProtocol;
	}

	/** Code executed when an agent is taken, before it goes into the flowchart. */
	public void onAtEnter(T agent) {
	}

	/** Code executed when an agent leaves this block into the flowchart. */
	public void onEnter(T agent) {
	}

	/** Code executed when an agent is taken out with {@link #remove(Agent)}. */
	public void onRemove(T agent) {
	}

	/** Takes out an agent that waits for the block behind; null when it is not here. */
	@Override
	public T remove(Agent agent) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		if (!waiting.remove(a))
			return null;
		onRemove(a);
		return a;
	}

	/** Puts the agent into the flowchart. */
	public void take(T agent) {
		if (agent == null)
			throw error(Messages.format(Messages.AGENT_NULL, getFullName()));
		count++;
		onAtEnter(agent);
		waiting.addLast(agent);
		pushWaiting();
	}

	private boolean pushWaiting() {
		return sendWhileAccepted(waiting, out, this::onEnter);
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushWaiting();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !waiting.isEmpty();
	}

	/** Number of agents taken. */
	public long count() {
		return count;
	}

	/** Number of agents that wait for the block behind. */
	public int size() {
		return waiting.size();
	}
}
