package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.markup.AnimationStaticLocationProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores agents in the order of arrival (FIFO) or by priority until the block behind can take
 * them. The head agent leaves as soon as the block connected to {@link #out} has room.
 */
public class Queue<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock, Iterable<T> {

	private static final long serialVersionUID = 1L;

	/** How waiting agents are ordered. */
	public enum QueuingMode {
		QUEUING_FIFO, QUEUING_LIFO, QUEUING_PRIORITY, QUEUING_COMPARISON
	}

	public static final QueuingMode QUEUING_FIFO = QueuingMode.QUEUING_FIFO;
	public static final QueuingMode QUEUING_LIFO = QueuingMode.QUEUING_LIFO;
	public static final QueuingMode QUEUING_PRIORITY = QueuingMode.QUEUING_PRIORITY;

	/** Number of agents the queue can hold, unless {@link #maximumCapacity}. */
	public int capacity = 100;

	/** When true the queue has no capacity limit. */
	public boolean maximumCapacity;

	public QueuingMode queuing = QUEUING_FIFO;
	/** Where the agents are shown while they wait; null leaves them where they are. */
	public AnimationStaticLocationProvider entityLocation;
	/** When true, an agent that leaves goes back to where it was before it was put into {@link #entityLocation}. */
	public boolean restoreEntityLocationOnExit = true;

	/** Waiting with a timeout and preemption are not offered by this queue; both stay false. */
	public boolean enableTimeout;
	public boolean enablePreemption;
	public boolean forceStatisticsCollection;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	private final LinkedList<T> agents = new LinkedList<>();
	/** The head agent last told it is at the exit. */
	private T atExit;

	/** Sum of the times the agents that left spent in the queue, for {@link #averageWaitTime()}. */
	private double totalWaitTime;
	private long nLeft;
	private final java.util.Map<T, Double> enterTimes = new java.util.HashMap<>();
	private final java.util.Map<Agent, Point> savedLocations = new java.util.HashMap<>();

	public Queue() {
	}

	public Queue(Engine engine, Agent owner, AgentList<? extends Queue<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public int _capacity_DefaultValue_xjal() {
		return 100;
	}

	public boolean _maximumCapacity_DefaultValue_xjal() {
		return false;
	}

	public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
		return null;
	}

	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return true;
	}

	public void set_entityLocation(AnimationStaticLocationProvider entityLocation) {
		this.entityLocation = entityLocation;
	}

	public boolean _enableTimeout_DefaultValue_xjal() {
		return false;
	}

	public boolean _enablePreemption_DefaultValue_xjal() {
		return false;
	}

	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	public QueuingMode _queuing_DefaultValue_xjal() {
		return QUEUING_FIFO;
	}

	/**
	 * Changes the capacity; agents already in a queue that is now over capacity stay, and new ones
	 * come in once it is below again.
	 */
	public void set_capacity(int capacity) {
		this.capacity = capacity;
		in.notifyCanAccept();
	}

	/** Code executed when an agent enters the queue. */
	public void onEnter(T agent) {
	}

	/** Code executed when an agent reaches the head of the queue and is ready to leave. */
	public void onAtExit(T agent) {
	}

	/** Code executed when an agent leaves through {@link #out}. */
	public void onExit(T agent) {
	}

	/** Priority of the agent in {@link #QUEUING_PRIORITY} mode: higher goes first. */
	public double priority(T agent) {
		return 0;
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return maximumCapacity || agents.size() < capacity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		if (!canAccept(port, agent))
			throw error(Messages.format(Messages.BLOCK_FULL, getFullName(), agent));
		T a = (T) agent;
		if (queuing == QUEUING_LIFO)
			agents.addFirst(a);
		else if (queuing == QUEUING_PRIORITY) {
			double p = priority(a);
			int i = 0;
			for (T other : agents) {
				if (priority(other) < p)
					break;
				i++;
			}
			agents.add(i, a);
		} else if (queuing == QueuingMode.QUEUING_COMPARISON) {
			int i = 0;
			for (T other : agents) {
				if (comparison(a, other))
					break;
				i++;
			}
			agents.add(i, a);
		} else
			agents.addLast(a);
		enterTimes.put(a, time());
		placeAgent(entityLocation, a, agents.indexOf(a), maximumCapacity ? agents.size() : capacity, savedLocations);
		onEnter(a);
		pushHead();
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushHead();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !agents.isEmpty();
	}

	/** Sends head agents on while the block behind takes them; each new head is told it is at the exit. */
	private boolean pushHead() {
		announceHead();
		boolean moved = sendWhileAccepted(agents, out, a -> {
			left(a);
			restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
			onExit(a);
		});
		announceHead();
		if (moved)
			in.notifyCanAccept();
		return moved;
	}

	private void announceHead() {
		T head = agents.peekFirst();
		if (head != null && head != atExit) {
			atExit = head;
			onAtExit(head);
		}
	}

	private void left(T a) {
		Double t = enterTimes.remove(a);
		if (t != null) {
			totalWaitTime += time() - t;
			nLeft++;
		}
	}

	/** Number of agents in the queue. */
	public int size() {
		return agents.size();
	}

	/** The agent at the given position, 0 being the head. */
	public T get(int index) {
		return agents.get(index);
	}

	/** The head agent, or null when the queue is empty. */
	public T getFirst() {
		return agents.peekFirst();
	}

	/**
	 * Takes the agent out of the queue; it goes nowhere. Returns the agent, or null when it is not
	 * in the queue.
	 */
	@Override
	public T remove(Agent agent) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		if (!agents.remove(a))
			return null;
		enterTimes.remove(a);
		restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
		if (atExit == a)
			atExit = null;
		announceHead();
		in.notifyCanAccept();
		return a;
	}

	/**
	 * Orders the waiting agents again by their current {@link #priority(Agent)} (highest first,
	 * equal ones in their present order); only in {@link #QUEUING_PRIORITY} mode.
	 */
	public void sortAgents() {
		if (queuing != QUEUING_PRIORITY)
			return;
		agents.sort((x, y) -> Double.compare(priority(y), priority(x)));
		pushHead();
	}

	/** Takes the head agent out of the queue; null when the queue is empty. */
	public T removeFirst() {
		T a = agents.peekFirst();
		return a == null ? null : remove(a);
	}

	/** The agent at the tail, or null when the queue is empty. */
	public T getLast() {
		return agents.peekLast();
	}

	/** Restarts the wait time statistics. */
	public void resetStats() {
		totalWaitTime = 0;
		nLeft = 0;
	}

	/** Average time the agents that left spent in the queue. */
	public double averageWaitTime() {
		return nLeft == 0 ? 0 : totalWaitTime / nLeft;
	}

	@Override
	public Iterator<T> iterator() {
		return new ArrayList<>(agents).iterator();
	}

	/** The agents in the queue, head first. */
	public List<T> getAgents() {
		return new ArrayList<>(agents);
	}

	/** In {@link QueuingMode#QUEUING_COMPARISON} mode: true when agent1 goes before agent2. */
	public boolean comparison(T agent1, T agent2) {
		return false;
	}
}
