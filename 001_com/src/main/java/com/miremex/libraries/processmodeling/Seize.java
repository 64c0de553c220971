package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.markup.AnimationStaticLocationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Agents wait here until they have seized a whole set of resource units: one unit for each pool
 * listed in one of the sets of {@link #resourceSets(Agent)}, the first set that can be had now.
 * Waiting agents are served in order of {@link #priority(Agent)} and arrival; an agent that holds
 * its units leaves as soon as the block behind has room.
 */
public class Seize<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** What happens to units of a task that was terminated. */
	public static final int CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP = 0;

	/** Whether the agent takes {@link #resourceQuantity} units of {@link #resourcePool} instead of a set of {@link #resourceSets}. */
	public boolean seizeFromOnePool;
	public SeizePolicy seizePolicy = _seizePolicy_DefaultValue_xjal();
	/** Capacity of the queue of waiting agents, unless {@link #maximumCapacity}. */
	public int capacity = _capacity_DefaultValue_xjal();
	public boolean maximumCapacity;
	public int canceledUnitsBehavior = _canceledUnitsBehavior_DefaultValue_xjal();
	/** Whether {@link #resourceChoiceCondition} is asked; when false any idle unit will do. */
	public boolean customizeResourceChoice;
	/** Where the waiting agents are shown; null leaves them where they are. */
	public AnimationStaticLocationProvider entityLocationQueue;
	public boolean restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
	public boolean pushProtocol;
	public boolean forceStatisticsCollection;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	private final LinkedList<T> waiting = new LinkedList<>();
	private final LinkedList<T> ready = new LinkedList<>();
	/** Where the agents were before they were put into {@link #entityLocationQueue}. */
	private final Map<Agent, Point> savedLocations = new HashMap<>();
	/** Every pool this block has taken units from or waited for. */
	@SuppressWarnings("rawtypes")
	final LinkedHashSet<ResourcePool> poolsUsed = new LinkedHashSet<>();

	public Seize() {
	}

	public Seize(Engine engine, Agent owner, AgentList<? extends Seize<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public boolean _seizeFromOnePool_DefaultValue_xjal() {
		return false;
	}

	public SeizePolicy _seizePolicy_DefaultValue_xjal() {
		return SeizePolicy.SEIZE_WHOLE_SET;
	}

	public int _capacity_DefaultValue_xjal() {
		return 100;
	}

	public int _canceledUnitsBehavior_DefaultValue_xjal() {
		return CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
	}

	public boolean _customizeResourceChoice_DefaultValue_xjal() {
		return false;
	}

	public AnimationStaticLocationProvider _entityLocationQueue_DefaultValue_xjal() {
		return null;
	}

	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return true;
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	public void set_entityLocationQueue(AnimationStaticLocationProvider entityLocationQueue) {
		this.entityLocationQueue = entityLocationQueue;
	}

	public void set_seizeFromOnePool(boolean seizeFromOnePool) {
		this.seizeFromOnePool = seizeFromOnePool;
	}

	public void set_seizePolicy(SeizePolicy seizePolicy) {
		this.seizePolicy = seizePolicy;
	}

	public void set_customizeResourceChoice(boolean customizeResourceChoice) {
		this.customizeResourceChoice = customizeResourceChoice;
		recalculateResourceChoiceConditions();
	}

	/** The pool the agent takes its units from when {@link #seizeFromOnePool}. */
	@SuppressWarnings("rawtypes")
	public ResourcePool resourcePool(T agent) {
		return null;
	}

	/** How many units the agent takes when {@link #seizeFromOnePool}. */
	public int resourceQuantity(T agent) {
		return 1;
	}

	/** The alternative sets of pools; the agent needs one unit for each entry of one set. */
	@SuppressWarnings("rawtypes")
	public ResourcePool[][] resourceSets(T agent) {
		return new ResourcePool[0][];
	}

	/** Priority of the agent in the queue: higher is served first. */
	public double priority(T agent) {
		return 0;
	}

	/** Whether the unit of the pool may serve the agent. */
	@SuppressWarnings("rawtypes")
	public boolean resourceChoiceCondition(T agent, Agent unit, ResourcePool pool) {
		return true;
	}

	/** Code executed when an agent comes in. */
	public void onEnter(T agent) {
	}

	/** Code executed when an agent has seized a unit. */
	public void onSeizeUnit(T agent, Agent unit) {
	}

	/** Code executed when an agent leaves with its units. */
	public void onExit(T agent) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return maximumCapacity || waiting.size() < capacity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		if (!canAccept(port, agent))
			throw error(Messages.a(Messages.BLOCK_FULL, getFullName(), agent));
		T a = (T) agent;
		double p = priority(a);
		int i = 0;
		for (T other : waiting) {
			if (priority(other) < p)
				break;
			i++;
		}
		waiting.add(i, a);
		placeAgent(entityLocationQueue, a, i, maximumCapacity ? waiting.size() : capacity, savedLocations);
		onEnter(a);
		serveWaiting();
	}

	/** Gives units to the waiting agents that can have a whole set now, in queue order. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void serveWaiting() {
		boolean served = false;
		for (T a : new ArrayList<>(waiting)) {
			// an action run while serving may already have served or removed the agent
			if (!waiting.contains(a))
				continue;
			ResourcePool[][] sets = seizeFromOnePool ? onePoolSet(a) : resourceSets(a);
			if (sets == null || sets.length == 0)
				throw error(Messages.a(Messages.NO_RESOURCE_SETS, getFullName(), a));
			List<Object[]> chosen = null;
			for (ResourcePool[] set : sets) {
				chosen = choose(a, set);
				if (chosen != null)
					break;
			}
			if (chosen == null) {
				for (ResourcePool[] set : sets)
					for (ResourcePool pool : set) {
						pool.addWaitingSeize(this);
						poolsUsed.add(pool);
					}
				continue;
			}
			waiting.remove(a);
			for (Object[] pu : chosen) {
				poolsUsed.add((ResourcePool) pu[0]);
				((ResourcePool) pu[0]).seize((Agent) pu[1], a);
				onSeizeUnit(a, (Agent) pu[1]);
			}
			ready.addLast(a);
			served = true;
		}
		if (waiting.isEmpty())
			for (ResourcePool pool : poolsUsed)
				pool.removeWaitingSeize(this);
		if (served)
			pushReady();
	}

	@SuppressWarnings("rawtypes")
	private ResourcePool[][] onePoolSet(T agent) {
		ResourcePool pool = resourcePool(agent);
		if (pool == null)
			return null;
		ResourcePool[] set = new ResourcePool[resourceQuantity(agent)];
		Arrays.fill(set, pool);
		return new ResourcePool[][] { set };
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<Object[]> choose(T agent, ResourcePool[] set) {
		List<Object[]> chosen = new ArrayList<>();
		List<Agent> taken = new ArrayList<>();
		for (ResourcePool pool : set) {
			Agent unit = pool.findIdle(u -> !customizeResourceChoice || resourceChoiceCondition(agent, (Agent) u, pool), taken);
			if (unit == null)
				return null;
			taken.add(unit);
			chosen.add(new Object[] { pool, unit });
		}
		return chosen;
	}

	private boolean pushReady() {
		boolean moved = sendWhileAccepted(ready, out, a -> {
			restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
			onExit(a);
		});
		if (moved)
			in.notifyCanAccept();
		return moved;
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushReady();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !ready.isEmpty();
	}

	/** Re-evaluates {@link #resourceChoiceCondition} for the waiting agents. */
	public void recalculateResourceChoiceConditions() {
		serveWaiting();
	}

	/** Number of agents in the block: those waiting for units and those ready to leave. */
	public int size() {
		return waiting.size() + ready.size();
	}

	/** Number of agents waiting for units. */
	public int queueSize() {
		return waiting.size();
	}

	/** Takes a waiting agent out of the block; it goes nowhere. Returns null when it is not waiting. */
	@Override
	public T remove(Agent agent) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		if (!waiting.remove(a))
			return null;
		restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
		in.notifyCanAccept();
		return a;
	}

	/** The Service block this block is embedded in, or null. */
	@SuppressWarnings("rawtypes")
	public Service get_Service() {
		return getOwner() instanceof Service ? (Service) getOwner() : null;
	}
}
