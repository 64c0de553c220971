package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.markup.AnimationStaticLocationProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds each agent for a time: the value of {@link #delayTime(Agent)} ({@link #TIMEOUT}), or until
 * {@link #stopDelay(Agent)} is called ({@link #MANUAL}). An agent whose delay is over leaves as soon
 * as the block behind has room; until then it stays in the delay and counts against its capacity.
 */
public class Delay<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock, Iterable<T> {

	private static final long serialVersionUID = 1L;

	/** How the delay of an agent ends. */
	public enum Type {
		TIMEOUT, MANUAL
	}

	public static final Type TIMEOUT = Type.TIMEOUT;
	public static final Type MANUAL = Type.MANUAL;

	public Type type;
	public int capacity;
	/** When true the delay has no capacity limit. */
	public boolean maximumCapacity;
	public boolean pushProtocol;
	public boolean restoreEntityLocationOnExit;
	public boolean forceStatisticsCollection;
	/** Where the agents are shown while they are in the delay; null leaves them where they are. */
	public AnimationStaticLocationProvider entityLocation;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	/** Agents in the delay with their pending end-of-delay events (null when the delay is over or manual). */
	private final Map<T, DelayEnd> delayed = new LinkedHashMap<>();
	/** Where the agents were before they were put into {@link #entityLocation}. */
	private final Map<Agent, Point> savedLocations = new java.util.HashMap<>();
	/** Time average of the share of the capacity in use; reset by {@link #resetStats()}. */
	public final StatisticsContinuous statsUtilization = new StatisticsContinuous();
	/** Agents whose delay is over and that wait for the block behind, in the order they finished. */
	private final LinkedList<T> finished = new LinkedList<>();
	/** Suspended agents with the delay time they have left. */
	private final Map<T, Double> suspended = new LinkedHashMap<>();
	/** Whether the whole block is suspended: agents that enter are suspended too. */
	private boolean blockSuspended;

	public Delay() {
		setParametersToDefaultValues();
	}

	public Delay(Engine engine, Agent owner, AgentList<? extends Delay<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		setParametersToDefaultValues();
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		type = _type_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
		entityLocation = _entityLocation_DefaultValue_xjal();
		restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
		forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
	}

	public Type _type_DefaultValue_xjal() {
		return TIMEOUT;
	}

	public int _capacity_DefaultValue_xjal() {
		return 1;
	}

	public boolean _maximumCapacity_DefaultValue_xjal() {
		return false;
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return true;
	}

	public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
		return null;
	}

	public void set_entityLocation(AnimationStaticLocationProvider entityLocation) {
		this.entityLocation = entityLocation;
	}

	public void set_type(Type type) {
		this.type = type;
	}

	/** Changes the capacity; when it grows, agents waiting in front may come in. */
	public void set_capacity(int capacity) {
		this.capacity = capacity;
		in.notifyCanAccept();
	}

	public void set_maximumCapacity(boolean maximumCapacity) {
		this.maximumCapacity = maximumCapacity;
		in.notifyCanAccept();
	}

	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return true;
	}

	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	/** The delay time of the agent, in {@link #getUnitsForCodeOf_delayTime()}. */
	public double delayTime(T agent) {
		return 1;
	}

	/** Units of the value {@link #delayTime(Agent)} returns. */
	public TimeUnits getUnitsForCodeOf_delayTime() {
		return TimeUnits.SECOND;
	}

	/** Code executed when an agent enters; delayTime is in model time units. */
	public void onEnter(T agent, double delayTime) {
	}

	/** Code executed when the delay of an agent is over. */
	public void onAtExit(T agent) {
	}

	/** Code executed when an agent leaves through {@link #out}. */
	public void onExit(T agent) {
	}

	/** Code executed when an agent is taken out with {@link #remove(Agent)}. */
	public void onRemove(T agent) {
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
		double dt = 0;
		DelayEnd end = null;
		if (type == TIMEOUT) {
			dt = toModelTime(delayTime(a), getUnitsForCodeOf_delayTime());
			if (dt < 0)
				throw error(Messages.format(Messages.NEGATIVE_DELAY_TIME, getFullName(), dt));
			end = new DelayEnd(this, dt, a);
		}
		delayed.put(a, end);
		updateStats();
		placeAgent(entityLocation, a, delayed.size() - 1, maximumCapacity ? delayed.size() : capacity, savedLocations);
		onEnter(a, dt);
		if (blockSuspended)
			suspend(a);
	}

	/**
	 * Stops the clock of the agent's delay until {@link #resume(Agent)}. Returns the agent, or null
	 * when it is not in the delay, its delay is over or already suspended.
	 */
	public T suspend(Agent agent) {
		DelayEnd end = delayed.get(agent);
		if (end == null)
			return null;
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		suspended.put(a, end.getRest());
		end.reset();
		delayed.put(a, null);
		return a;
	}

	/** Restarts the clock of a suspended agent with the time it had left. Returns null when it is not suspended. */
	public T resume(Agent agent) {
		Double rest = suspended.remove(agent);
		if (rest == null)
			return null;
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		delayed.put(a, new DelayEnd(this, rest, a));
		return a;
	}

	/**
	 * Restarts the clock of a suspended agent with its whole delay time again. Returns null when it
	 * is not suspended.
	 */
	public T resumeWithRestart(Agent agent) {
		if (suspended.remove(agent) == null)
			return null;
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		delayed.put(a, new DelayEnd(this, toModelTime(delayTime(a), getUnitsForCodeOf_delayTime()), a));
		return a;
	}

	/** Whether the agent's delay is suspended. */
	public boolean isSuspended(Agent agent) {
		return suspended.containsKey(agent);
	}

	/** Suspends the delay of every agent, and of the agents that enter, until {@link #resume()}. */
	public void suspend() {
		blockSuspended = true;
		for (T a : new ArrayList<>(delayed.keySet()))
			suspend(a);
	}

	/** Resumes the block and every suspended agent. */
	public void resume() {
		blockSuspended = false;
		for (T a : new ArrayList<>(suspended.keySet()))
			resume(a);
	}

	/** Whether the block is suspended by {@link #suspend()}. */
	public boolean isSuspended() {
		return blockSuspended;
	}

	/** End of the delay of one agent. */
	static class DelayEnd extends DynamicEvent {
		private static final long serialVersionUID = 1L;
		final Agent agent;

		DelayEnd(Delay<?> delay, double dt, Agent agent) {
			super(delay, dt);
			this.agent = agent;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void execute() {
			super.execute();
			((Delay) getAgent()).finish(agent);
		}
	}

	private void finish(T agent) {
		if (!delayed.containsKey(agent))
			return;
		delayed.put(agent, null);
		finished.remove(agent);
		finished.addLast(agent);
		onAtExit(agent);
		pushFinished();
	}

	private boolean pushFinished() {
		boolean moved = sendWhileAccepted(finished, out, a -> {
			delayed.remove(a);
			updateStats();
			restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
			onExit(a);
		});
		if (moved)
			in.notifyCanAccept();
		return moved;
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushFinished();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !finished.isEmpty();
	}

	/**
	 * Ends the delay of the agent once the current event is over, as a delay time of 0 does; it
	 * then leaves as soon as the block behind has room.
	 */
	public void stopDelay(Agent agent) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		DelayEnd end = delayed.get(a);
		if (end != null)
			end.reset();
		suspended.remove(a);
		if (delayed.containsKey(a) && !finished.contains(a))
			delayed.put(a, new DelayEnd(this, 0, a));
	}

	/** Ends the delay of every agent in the block. */
	public void stopDelayForAll() {
		for (T a : new ArrayList<>(delayed.keySet()))
			stopDelay(a);
	}

	/** Remaining delay time of the agent in model time units; 0 when its delay is over. */
	public double getRemainingTime(Agent agent) {
		DelayEnd end = delayed.get(agent);
		Double rest = suspended.get(agent);
		return end != null ? end.getRest() : rest != null ? rest : 0;
	}

	/** Number of agents in the delay, those waiting to leave included. */
	public int size() {
		return delayed.size();
	}

	/** The agent at the given position, in order of entry. */
	public T get(int index) {
		return new ArrayList<>(delayed.keySet()).get(index);
	}

	/** Whether the agent is in this delay. */
	public boolean contains(Agent agent) {
		return delayed.containsKey(agent);
	}

	/** Takes the agent out of the delay; it goes nowhere. Returns null when it is not here. */
	@Override
	public T remove(Agent agent) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		if (!delayed.containsKey(a))
			return null;
		DelayEnd end = delayed.remove(a);
		updateStats();
		if (end != null)
			end.reset();
		suspended.remove(a);
		finished.remove(a);
		restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
		// onRemove runs once the current event is over, unless cancelRemoveCallback takes it back
		removeCallbacks.put(a, new DynamicEvent(this, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void execute() {
				super.execute();
				removeCallbacks.remove(a);
				onRemove(a);
			}
		});
		in.notifyCanAccept();
		return a;
	}

	private void updateStats() {
		statsUtilization.add(maximumCapacity || capacity <= 0 ? 0 : (double) size() / capacity, time());
	}

	/** Restarts the utilization statistics from the present state. */
	public void resetStats() {
		statsUtilization.reset();
		updateStats();
	}

	@Override
	public Iterator<T> iterator() {
		return new ArrayList<>(delayed.keySet()).iterator();
	}

	/** The agents in the delay, in order of entry. */
	public List<T> getAgents() {
		return new ArrayList<>(delayed.keySet());
	}

	/** The onRemove calls of the agents taken out by {@link #remove}, still to run. */
	private final Map<Agent, DynamicEvent> removeCallbacks = new LinkedHashMap<>();

	/** The agent was taken out only to go on elsewhere in the same process: onRemove does not run for it. */
	public void cancelRemoveCallback(Agent agent) {
		DynamicEvent callback = removeCallbacks.remove(agent);
		if (callback != null)
			callback.reset();
	}
}
