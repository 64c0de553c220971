package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.markup.AnimationStaticLocationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the agents that come in until the model frees them by {@link #free(Agent)}; a freed
 * agent leaves through {@link #out} as soon as the block behind takes it, in the order they were
 * freed.
 */
public class Wait<T extends Agent> extends DEBlock implements Iterable<T> {

	private static final long serialVersionUID = 1L;

	/** Number of agents the block can hold, unless {@link #maximumCapacity}. */
	public int capacity = 100;
	/** When true the block has no capacity limit. */
	public boolean maximumCapacity;
	public Queue.QueuingMode queuing = Queue.QUEUING_FIFO;
	/** Where the agents are shown while they wait; null leaves them where they are. */
	public AnimationStaticLocationProvider entityLocation;
	/** When true, an agent that leaves goes back to where it was before it was put into {@link #entityLocation}. */
	public boolean restoreEntityLocationOnExit = true;
	/** Waiting with a timeout and preemption are not offered by this block; both stay false. */
	public boolean enableTimeout;
	public boolean enablePreemption;
	/** When true, freed agents are pushed on as soon as they are free, as an {@link OutputBlock} does. */
	public boolean pushProtocol = true;
	public boolean forceStatisticsCollection;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	private final LinkedList<T> waiting = new LinkedList<>();
	private final LinkedList<T> freed = new LinkedList<>();
	private final Map<Agent, Point> savedLocations = new HashMap<>();

	public Wait() {
	}

	public Wait(Engine engine, Agent owner, AgentList<? extends Wait<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public int _capacity_DefaultValue_xjal() {
		return 100;
	}

	public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
		return null;
	}

	public boolean _enableTimeout_DefaultValue_xjal() {
		return false;
	}

	public boolean _enablePreemption_DefaultValue_xjal() {
		return false;
	}

	public Queue.QueuingMode _queuing_DefaultValue_xjal() {
		return Queue.QUEUING_FIFO;
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return true;
	}

	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return true;
	}

	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	/** Code executed when an agent comes in. */
	public void onEnter(T agent) {
	}

	/** Code executed when an agent leaves through {@link #out}. */
	public void onExit(T agent) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return maximumCapacity || size() < capacity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		if (!canAccept(port, agent))
			throw error(Messages.format(Messages.BLOCK_FULL, getFullName(), agent));
		T a = (T) agent;
		if (queuing == Queue.QUEUING_LIFO)
			waiting.addFirst(a);
		else
			waiting.addLast(a);
		placeAgent(entityLocation, a, size() - 1, maximumCapacity ? size() : capacity, savedLocations);
		onEnter(a);
	}

	/**
	 * Frees a waiting agent: it leaves as soon as the block behind takes it. Returns false when
	 * the agent does not wait here.
	 */
	public boolean free(T agent) {
		if (!waiting.remove(agent))
			return false;
		freed.addLast(agent);
		pushFreed();
		return true;
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushFreed();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !freed.isEmpty();
	}

	private boolean pushFreed() {
		boolean moved = sendWhileAccepted(freed, out, a -> {
			restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
			onExit(a);
		});
		if (moved)
			in.notifyCanAccept();
		return moved;
	}

	/**
	 * Takes the agent out of the block; it goes nowhere. Returns the agent, or null when it is not
	 * here.
	 */
	@Override
	public T remove(Agent agent) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		if (!waiting.remove(a) && !freed.remove(a))
			return null;
		restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
		in.notifyCanAccept();
		return a;
	}

	/** Number of agents in the block, the freed ones that have not left yet included. */
	public int size() {
		return waiting.size() + freed.size();
	}

	/** The agents in the block: the waiting ones in their order, then the freed ones. */
	@Override
	public Iterator<T> iterator() {
		List<T> all = new ArrayList<>(waiting);
		all.addAll(freed);
		return all.iterator();
	}
}
