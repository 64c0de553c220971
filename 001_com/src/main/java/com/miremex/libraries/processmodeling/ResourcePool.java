package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * A set of resource units that {@link Seize} blocks take and {@link Release} blocks give back.
 * The pool keeps which agent holds which unit and the time-weighted number of busy units for
 * {@link #utilization()}.
 */
public class ResourcePool<T extends Agent> extends DEBlock {

	private static final long serialVersionUID = 1L;

	/** How the number of units is given. */
	public enum CapacityDefinitionType {
		CAPACITY_DIRECT, CAPACITY_SCHEDULE, CAPACITY_SHIFT_PLAN
	}

	public ResourceType type = ResourceType.RESOURCE_STATIC;
	public CapacityDefinitionType capacityDefinitionType = CapacityDefinitionType.CAPACITY_DIRECT;
	/** Number of units ({@link CapacityDefinitionType#CAPACITY_DIRECT}). */
	public int capacity = 1;

	private final List<T> units = new ArrayList<>();
	private final LinkedList<T> idle = new LinkedList<>();
	/** The agent each busy unit serves. */
	private final Map<T, Agent> holders = new HashMap<>();
	/** Seize blocks with agents that wait for units of this pool. */
	private final LinkedHashSet<Seize<?>> waitingSeizes = new LinkedHashSet<>();

	/** The pools in which each agent holds units. */
	private static final Map<Agent, Set<ResourcePool<?>>> POOLS_OF_AGENT = new WeakHashMap<>();

	private double busyIntegral;
	private double capacityIntegral;
	private double lastChange = Double.NaN;

	public ResourcePool() {
	}

	public ResourcePool(Engine engine, Agent owner, AgentList<? extends ResourcePool<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Creates a unit; a model overrides it to create its own unit type. */
	@SuppressWarnings("unchecked")
	public T newUnit() {
		return (T) new Agent();
	}

	/** Code executed when a unit is seized by an agent. */
	public void onSeize(T unit, Agent agent) {
	}

	/** Code executed when a unit is released by an agent. */
	public void onRelease(T unit, Agent agent) {
	}

	@Override
	public void doCreate() {
		super.doCreate();
		lastChange = time();
		if (capacity < 0)
			throw error(Messages.a(Messages.NEGATIVE_CAPACITY, getFullName(), capacity));
		for (int i = 0; i < capacity; i++)
			addUnit();
	}

	private void addUnit() {
		T unit = newUnit();
		units.add(unit);
		idle.addLast(unit);
	}

	/**
	 * Changes the number of units. New units are idle at once; when the number goes down, idle
	 * units leave the pool first and busy ones leave when they are released.
	 */
	public void set_capacity(int capacity) {
		if (capacity < 0)
			throw error(Messages.a(Messages.NEGATIVE_CAPACITY, getFullName(), capacity));
		accumulate();
		this.capacity = capacity;
		while (units.size() < capacity)
			addUnit();
		while (units.size() > capacity && !idle.isEmpty())
			units.remove(idle.removeLast());
		offerUnits();
	}

	private void accumulate() {
		double now = time();
		if (!Double.isNaN(lastChange)) {
			busyIntegral += busy() * (now - lastChange);
			capacityIntegral += units.size() * (now - lastChange);
		}
		lastChange = now;
	}

	/** Number of units in the pool. */
	public int size() {
		return units.size();
	}

	/** Number of idle units. */
	public int idle() {
		return idle.size();
	}

	/** Number of busy units. */
	public int busy() {
		return holders.size();
	}

	/** Share of time the units were busy since the pool was created. */
	public double utilization() {
		accumulate();
		return capacityIntegral == 0 ? 0 : busyIntegral / capacityIntegral;
	}

	/** All units of the pool. */
	public List<T> getUnits() {
		return new ArrayList<>(units);
	}

	/** The agent the unit serves, or null when it is idle. */
	public Agent getHolder(Agent unit) {
		return holders.get(unit);
	}

	/** The units held by the agent. */
	public List<T> unitsOf(Agent agent) {
		List<T> result = new ArrayList<>();
		for (Map.Entry<T, Agent> e : holders.entrySet())
			if (e.getValue() == agent)
				result.add(e.getKey());
		return result;
	}

	/** The pools in which the agent holds units. */
	static List<ResourcePool<?>> poolsHeldBy(Agent agent) {
		synchronized (POOLS_OF_AGENT) {
			Set<ResourcePool<?>> pools = POOLS_OF_AGENT.get(agent);
			return pools == null ? new ArrayList<>() : new ArrayList<>(pools);
		}
	}

	/** The idle units that the filter accepts and that are not excluded, in order of becoming idle. */
	List<T> findAllIdle(Predicate<T> filter, List<? extends Agent> excluded) {
		List<T> result = new ArrayList<>();
		for (T unit : idle)
			if (!excluded.contains(unit) && filter.test(unit))
				result.add(unit);
		return result;
	}

	void seize(T unit, Agent agent) {
		accumulate();
		idle.remove(unit);
		holders.put(unit, agent);
		synchronized (POOLS_OF_AGENT) {
			POOLS_OF_AGENT.computeIfAbsent(agent, k -> new LinkedHashSet<>()).add(this);
		}
		onSeize(unit, agent);
	}

	/** Gives the unit back; waiting Seize blocks then get their chance. */
	@SuppressWarnings("unchecked")
	void release(Agent unit, Agent agent) {
		T u = (T) unit;
		if (holders.get(u) != agent)
			throw error(Messages.a(Messages.UNIT_NOT_HELD, getFullName(), unit, agent));
		accumulate();
		holders.remove(u);
		if (!holders.containsValue(agent))
			synchronized (POOLS_OF_AGENT) {
				Set<ResourcePool<?>> pools = POOLS_OF_AGENT.get(agent);
				if (pools != null && pools.remove(this) && pools.isEmpty())
					POOLS_OF_AGENT.remove(agent);
			}
		onRelease(u, agent);
		if (units.size() > capacity)
			units.remove(u);
		else
			idle.addLast(u);
		offerUnits();
	}

	void addWaitingSeize(Seize<?> seize) {
		waitingSeizes.add(seize);
	}

	void removeWaitingSeize(Seize<?> seize) {
		waitingSeizes.remove(seize);
	}

	private void offerUnits() {
		for (Seize<?> s : new ArrayList<>(waitingSeizes)) {
			if (idle.isEmpty())
				return;
			s.serveWaiting();
		}
	}
}
