package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

	/** Where units sent to the agent go ({@link #sendResources}). */
	public enum DestinationType {
		DEST_NODE, DEST_ENTITY, DEST_ATTRACTOR, DEST_XYZ
	}

	public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
	public static final DestinationType DEST_ENTITY = DestinationType.DEST_ENTITY;
	public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
	public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;

	public DestinationType destinationType = _destinationType_DefaultValue_xjal();
	public int terminatedTaskProcessing;
	public boolean suspendResumeEntities;
	/**
	 * Whether the {@link #taskStartBlocks} lead straight back to {@link #preparedUnits}; seized units start
	 * their preparation flowchart at the first of them either way.
	 */
	public boolean taskStartBlocksAreConnected;
	@SuppressWarnings("rawtypes")
	public ResourceTaskStart[] taskStartBlocks = _taskStartBlocks_DefaultValue_xjal();
	public boolean enableTimeout;
	public boolean enablePreemption;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);
	/** Units that went through their preparation flowchart come back here. */
	public InPort<Agent> preparedUnits = new InPort<>(this);

	/** Waiting agents that are not served until resumed. */
	private final Set<Agent> suspended = new HashSet<>();
	/** The units of each agent still in their preparation flowchart. */
	private final Map<Agent, List<Agent>> preparing = new HashMap<>();

	/** The agents waiting for units, in order of priority and arrival. */
	public final LinkedList<T> queue = new LinkedList<>();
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

	public boolean _maximumCapacity_DefaultValue_xjal() {
		return false;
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

	public DestinationType _destinationType_DefaultValue_xjal() {
		return DEST_ENTITY;
	}

	public int _terminatedTaskProcessing_DefaultValue_xjal() {
		return 0;
	}

	public boolean _suspendResumeEntities_DefaultValue_xjal() {
		return false;
	}

	public boolean _taskStartBlocksAreConnected_DefaultValue_xjal() {
		return false;
	}

	@SuppressWarnings("rawtypes")
	public ResourceTaskStart[] _taskStartBlocks_DefaultValue_xjal() {
		return new ResourceTaskStart[0];
	}

	public boolean _enableTimeout_DefaultValue_xjal() {
		return false;
	}

	public boolean _enablePreemption_DefaultValue_xjal() {
		return false;
	}

	public void set_destinationType(DestinationType destinationType) {
		this.destinationType = destinationType;
	}

	public void set_suspendResumeEntities(boolean suspendResumeEntities) {
		this.suspendResumeEntities = suspendResumeEntities;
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

	/** Code executed when a unit sent to the agent has come back through {@link #preparedUnits}. */
	public void onPrepareUnit(T agent, Agent unit) {
	}

	/** Code executed when a waiting agent is taken out of the block by {@link #remove}. */
	public void onRemove(T agent) {
	}

	/** Code executed when an agent leaves with its units. */
	public void onExit(T agent) {
	}

	/** Whether the seized unit is sent to the agent ({@link #destinationType}) or its preparation flowchart. */
	public boolean sendResources(T agent, Agent unit) {
		return false;
	}

	/** Whether the seized unit is attached to the agent and moves with it. */
	public boolean attachResources(T agent, Agent unit) {
		return false;
	}

	/** The node a sent unit goes to ({@link #DEST_NODE}). */
	@SuppressWarnings("rawtypes")
	public INode destinationNode(T agent, Agent unit) {
		return null;
	}

	/** The attractor a sent unit goes to ({@link #DEST_ATTRACTOR}). */
	public Attractor destinationAttractor(T agent, Agent unit) {
		return null;
	}

	/** How a unit is chosen among the idle units of the pool. */
	@SuppressWarnings("rawtypes")
	public ResourceSelectionMode resourceSelectionMode(T agent, ResourcePool pool) {
		return ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT;
	}

	/** Rating of the unit for the agent ({@link ResourceSelectionMode#RESOURCE_SELECTION_BASED_ON_RATING_VALUE}): higher is taken first. */
	public double resourceRating(Agent unit, T agent) {
		return 0;
	}

	/** Whether the other unit is better for the agent than the unit ({@link ResourceSelectionMode#RESOURCE_SELECTION_BASED_ON_COMPARISON}). */
	public boolean resourceComparison(Agent unit, Agent otherUnit, T agent) {
		return false;
	}

	/** Whether the task of the agent may take units busy with other tasks. */
	public boolean taskMayPreemptOtherTasks(T agent) {
		return false;
	}

	/** What happens to the task of the agent when a task of higher priority takes its unit. */
	public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
		return TaskPreemptionPolicy.PP_NO_PREEMPTION;
	}

	/** Where the agent goes when its task was terminated. */
	@SuppressWarnings("rawtypes")
	public Enter terminatedTasksEnter(T agent, Agent unit) {
		return null;
	}

	/** The release whose wrap-up the units of a terminated task go through. */
	@SuppressWarnings("rawtypes")
	public Release canceledUnitsRelease(T agent, Agent unit) {
		return null;
	}

	/** Code executed when the task of the agent was terminated. */
	public void onTaskTerminated(T agent, Agent unit) {
	}

	/** Code executed when the task of the agent was suspended. */
	public void onTaskSuspended(T agent, Agent unit) {
	}

	/** Code executed when the task of the agent was resumed. */
	public void onTaskResumed(T agent, Agent unit) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return port == preparedUnits || maximumCapacity || queue.size() < capacity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		if (port == preparedUnits) {
			unitPrepared(agent);
			return;
		}
		if (!canAccept(port, agent))
			throw error(Messages.format(Messages.BLOCK_FULL, getFullName(), agent));
		T a = (T) agent;
		double p = priority(a);
		int i = 0;
		for (T other : queue) {
			if (priority(other) < p)
				break;
			i++;
		}
		queue.add(i, a);
		placeAgent(entityLocationQueue, a, i, maximumCapacity ? queue.size() : capacity, savedLocations);
		onEnter(a);
		serveWaiting();
	}

	/** Gives units to the waiting agents that can have a whole set now, in queue order. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void serveWaiting() {
		boolean served = false;
		for (T a : new ArrayList<>(queue)) {
			// an action run while serving may already have served or removed the agent
			if (!queue.contains(a) || suspended.contains(a))
				continue;
			ResourcePool[][] sets = seizeFromOnePool ? onePoolSet(a) : resourceSets(a);
			if (sets == null || sets.length == 0)
				throw error(Messages.format(Messages.NO_RESOURCE_SETS, getFullName(), a));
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
			queue.remove(a);
			ResourceEntityServiceTask task = createWholeSetTaskInstance(new ResourceRequestWholeSet(this, a, sets));
			if (taskStartBlocks.length > 0 && !chosen.isEmpty()) {
				// all units are registered before any of them may come back
				List<Agent> units = new ArrayList<>();
				for (Object[] pu : chosen)
					units.add((Agent) pu[1]);
				preparing.put(a, units);
			}
			for (Object[] pu : chosen) {
				poolsUsed.add((ResourcePool) pu[0]);
				((ResourcePool) pu[0]).seize((Agent) pu[1], a);
				// serving the agent is the unit's task until it is released
				ResourceUnitEntityServiceSubtask subtask = task.createSubtaskInstance(a);
				task.subtasks.add(subtask);
				((Agent) pu[1]).ext(BlockLookups.unitExtension).addTask(subtask);
				onSeizeUnit(a, (Agent) pu[1]);
				if (taskStartBlocks.length > 0 || sendResources(a, (Agent) pu[1]))
					send(a, (Agent) pu[1]);
			}
			if (taskStartBlocks.length == 0 || chosen.isEmpty()) {
				ready.addLast(a);
				served = true;
			}
		}
		if (queue.isEmpty())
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
			List<Agent> idle = pool.findAllIdle(u -> !customizeResourceChoice || resourceChoiceCondition(agent, (Agent) u, pool), taken);
			if (idle.isEmpty())
				return null;
			Agent unit = best(agent, pool, idle);
			taken.add(unit);
			chosen.add(new Object[] { pool, unit });
		}
		return chosen;
	}

	/** The unit the agent takes among the idle ones, as {@link #resourceSelectionMode} says. */
	@SuppressWarnings("rawtypes")
	private Agent best(T agent, ResourcePool pool, List<Agent> idle) {
		Agent best = idle.get(0);
		for (Agent unit : idle.subList(1, idle.size())) {
			switch (resourceSelectionMode(agent, pool)) {
			case RESOURCE_SELECTION_NEAREST:
				if (agent.distanceTo(unit) < agent.distanceTo(best))
					best = unit;
				break;
			case RESOURCE_SELECTION_BASED_ON_RATING_VALUE:
				if (resourceRating(unit, agent) > resourceRating(best, agent))
					best = unit;
				break;
			case RESOURCE_SELECTION_BASED_ON_COMPARISON:
				if (resourceComparison(best, unit, agent))
					best = unit;
				break;
			default:
				return best;
			}
		}
		return best;
	}

	/**
	 * Sends the seized unit to the agent: into the preparation flowchart, from which it comes back
	 * through {@link #preparedUnits} before the agent may leave, or straight to the destination.
	 */
	@SuppressWarnings("rawtypes")
	private void send(T agent, Agent unit) {
		if (taskStartBlocks.length > 0) {
			taskStartBlocks[0].take(unit);
			return;
		}
		switch (destinationType) {
		case DEST_NODE:
			INode node = destinationNode(agent, unit);
			if (node == null)
				throw error(Messages.format(Messages.ez, "destinationNode"));
			unit.ext(ExtAgentWithSpatialMetrics.class).moveTo(node, null);
			break;
		case DEST_ATTRACTOR:
			Attractor attractor = destinationAttractor(agent, unit);
			if (attractor == null)
				throw error(Messages.format(Messages.ez, "destinationAttractor"));
			unit.moveTo(attractor.getPosition(new Position()));
			break;
		case DEST_XYZ:
			unit.moveTo(destinationX(agent, unit), destinationY(agent, unit), destinationZ(agent, unit));
			break;
		default:
			unit.moveTo(agent.getXYZ());
		}
	}

	/** A unit came back from its preparation flowchart; its agent may leave when all are back. */
	@SuppressWarnings("unchecked")
	private void unitPrepared(Agent unit) {
		for (Map.Entry<Agent, List<Agent>> e : preparing.entrySet())
			if (e.getValue().remove(unit)) {
				@SuppressWarnings("unchecked")
				T a = (T) e.getKey();
				onPrepareUnit(a, unit);
				if (e.getValue().isEmpty()) {
					preparing.remove(a);
					ready.addLast(a);
					pushReady();
				}
				return;
			}
		throw error(Messages.format(Messages.UNIT_NOT_HELD, getFullName(), unit, null));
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

	/** Re-evaluates {@link #resourceChoiceCondition} for the agent if it waits here. */
	public void recalculateResourceChoiceConditions(Agent agent) {
		if (queue.contains(agent))
			serveWaiting();
	}

	/** Stops serving the waiting agent until it is resumed; null when it does not wait here. */
	@SuppressWarnings("unchecked")
	@Override
	public T suspend(Agent agent) {
		if (!queue.contains(agent))
			return null;
		suspended.add(agent);
		return (T) agent;
	}

	/** Serves the suspended agent again; null when it is not suspended here. */
	@SuppressWarnings("unchecked")
	@Override
	public T resume(Agent agent) {
		if (!suspended.remove(agent))
			return null;
		serveWaiting();
		return (T) agent;
	}

	/**
	 * The service of the agent was ended by a task of higher priority: it gives back its units
	 * and goes to {@link #terminatedTasksEnter} when one is given.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void terminateService(ResourceEntityServiceTask task) {
		T agent = (T) task.b;
		Agent unit = task.subtasks.isEmpty() ? null : task.subtasks.get(0).unit();
		onTaskTerminated(agent, unit);
		preparing.remove(agent);
		for (ResourcePool pool : ResourcePool.poolsHeldBy(agent))
			for (Object u : pool.unitsOf(agent))
				pool.release((Agent) u, agent);
		Enter enter = terminatedTasksEnter(agent, unit);
		if (enter != null) {
			ready.remove(agent);
			enter.take(agent);
		}
	}

	/** Number of agents in the block: those waiting for units or for their units to come, and those ready to leave. */
	public int size() {
		return queue.size() + preparing.size() + ready.size();
	}

	/** Number of agents waiting for units. */
	public int queueSize() {
		return queue.size();
	}

	/** Takes a waiting agent out of the block; it goes nowhere. Returns null when it is not waiting. */
	@Override
	public T remove(Agent agent) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		if (!queue.remove(a))
			return null;
		suspended.remove(a);
		restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
		onRemove(a);
		in.notifyCanAccept();
		return a;
	}

	/** Puts the agent, if it waits here, at the place its priority now gives it in the queue. */
	public void recalculateAgentPriority(T agent) {
		if (!queue.remove(agent))
			return;
		double p = priority(agent);
		int i = 0;
		for (T other : queue) {
			if (priority(other) < p)
				break;
			i++;
		}
		queue.add(i, agent);
		serveWaiting();
	}

	/** Orders the waiting agents by their priorities as they are now: higher first, in arrival order among equals. */
	public void recalculatePriorities() {
		queue.sort((a, b) -> Double.compare(priority(b), priority(a)));
		serveWaiting();
	}

	public static final TaskPreemptionPolicy PP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION;
	public static final TaskPreemptionPolicy PP_TERMINATE_SERVING = TaskPreemptionPolicy.PP_TERMINATE_SERVING;
	public static final TaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;
	public static final TaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE;

	/** The waiting agent at the given position of the queue. */
	public T get(int index) {
		return queue.get(index);
	}

	/** Whether the agent waits here suspended. */
	public boolean isSuspended(Agent agent) {
		return suspended.contains(agent);
	}

	/** A terminated task's agent is taken out of the flowchart. */
	public static final int TERMINATED_REMOVE_FROM_FLOWCHART = 1;

	/** The coordinates a sent unit goes to ({@link #DEST_XYZ}). */
	public double destinationX(T agent, Agent unit) {
		return 0;
	}

	public double destinationY(T agent, Agent unit) {
		return 0;
	}

	public double destinationZ(T agent, Agent unit) {
		return 0;
	}

	/** The task of serving the agent with the whole set of units it seizes; one subtask a unit. */
	public ResourceEntityServiceTaskWholeSetPolicy createWholeSetTaskInstance(ResourceRequestWholeSet request) {
		return new ResourceEntityServiceTaskWholeSetPolicy(request);
	}
}
