package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;

import java.util.LinkedList;

/**
 * Sends each agent that comes in through {@link #out} and a new agent, its copy, made where the
 * agent is, through {@link #outCopy}. It takes an agent only when the block behind {@link #out}
 * can take it; copies that the block behind {@link #outCopy} cannot take yet wait in the block.
 */
public class Split<T extends Agent, C extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** When true copies go to {@link #population(Agent)}, else to the default population. */
	public boolean addToCustomPopulation;
	public InitialLocationType locationType;
	public boolean locationXYZInNetwork;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);
	public OutPort<C> outCopy = new OutPort<>(this);

	private final LinkedList<C> copies = new LinkedList<>();

	public Split() {
	}

	public Split(Engine engine, Agent owner, AgentList<? extends Split<?, ?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	public InitialLocationType _locationType_DefaultValue_xjal() {
		return null;
	}

	public boolean _locationXYZInNetwork_DefaultValue_xjal() {
		return false;
	}

	/** Creates the copy of the agent; a model overrides it to create its own agent type. */
	public Agent newCopy(T original) {
		return new Agent();
	}

	/** The population a copy goes to when {@link #addToCustomPopulation} is set. */
	public AgentList population(C copy) {
		return null;
	}

	/** Code executed when an agent comes in, with its copy. */
	public void onEnter(T original, C copy) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out || outPort == outCopy ? in : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return agent == null ? !out.isConnectedCannotAccept() : out.canSend((T) agent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		T original = (T) agent;
		C copy = (C) newCopy(original);
		Source.initializeNewEntity(copy, addToCustomPopulation ? population(copy) : null, this);
		copy.jumpTo(original.getXYZ());
		onEnter(original, copy);
		copies.addLast(copy);
		out.send(original);
		sendWhileAccepted(copies, outCopy, c -> {
		});
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		if (port == outCopy) {
			return sendWhileAccepted(copies, outCopy, c -> {
			});
		}
		in.notifyCanAccept();
		return false;
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return port == outCopy && !copies.isEmpty();
	}
}
