package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;
import com.miremex.engine.Schedule;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.INode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * A set of resource units that {@link Seize} blocks take and {@link Release} blocks give back.
 * The pool keeps which agent holds which unit and the time-weighted number of busy units for
 * {@link #utilization()}.
 */
public class ResourcePool<T extends Agent> extends DEBlock implements Iterable<T> {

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

	/** Owns the timers of the downtimes of the units. */
	public ScheduledTaskQueue_xjal scheduledTaskQueue_xjal;
	/** Offers a unit that became free to the waiting agents once the current event is over. */
	final OfferUnitToRequestsAsync offerUnitToRequestsAsync = new OfferUnitToRequestsAsync();
	private final Locations layout = new Locations();

	private double busyIntegral;
	private double capacityIntegral;
	private double lastChange = Double.NaN;

	public ResourcePool() {
	}

	public ResourcePool(Engine engine, Agent owner, AgentList<? extends ResourcePool<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		scheduledTaskQueue_xjal = new ScheduledTaskQueue_xjal(engine, this, null);
	}

	/** The home locations of the units and how far apart attached units go. */
	static class Locations implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		/** The units' homes in network nodes. */
		final HomeLocations locations = new HomeLocations();
		/** Distance between the units attached to one agent. */
		double offsetForAttachedUnits = 1;
	}

	/** The homes of the units in network nodes. */
	static class HomeLocations implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		private final List<HomeLocation> homes = new ArrayList<>();

		/** Makes the unit a home at the node. */
		@SuppressWarnings("rawtypes")
		HomeLocation add(INode node, Agent unit) {
			Point p = node.randomPointInside();
			HomeLocation home = new HomeLocation(node, p.x, p.y, p.z);
			homes.add(home);
			return home;
		}

		void remove(HomeLocation home) {
			homes.remove(home);
		}
	}

	/** Offers a unit to the waiting agents in an event of its own at the current time. */
	class OfferUnitToRequestsAsync implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		void offer(Agent unit) {
			new DynamicEvent(ResourcePool.this, 0) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					offerUnits();
				}
			};
		}
	}

	Locations getLayout() {
		return layout;
	}

	/** The handler of the unit's downtime, made and registered with the unit when it has none. */
	ResourceUnitTaskHandler getHandlerInstance(Agent unit, DowntimeDescriptor<?> downtime, Agent queue, String label) {
		ResourceUnitExtension ext = unit.ext(BlockLookups.unitExtension);
		ResourceUnitTaskHandler handler = ext.getHandler(downtime);
		if (handler == null) {
			handler = new ResourceUnitTaskHandler(ext, unit, downtime, queue, label);
			ext.putHandler(handler);
		}
		return handler;
	}

	/** A unit is about to take another task: a free unit that takes one is no longer idle. */
	@SuppressWarnings("unchecked")
	void onBeforeTaskChange(ResourceUnitExtension unit, ResourceUnitTask oldTask, ResourceUnitTask newTask, TaskPreemptionPolicy policy) {
		accumulate();
		if (oldTask == null && newTask != null)
			idle.remove((T) unit.getAgent());
	}

	/**
	 * A unit changed its task: a unit left without a task and not held takes the next task it has
	 * queued (a downtime that waited for it), else it is idle again.
	 */
	@SuppressWarnings("unchecked")
	void onAfterTaskChange(ResourceUnitExtension unit, ResourceUnitTask oldTask, ResourceUnitTask newTask, TaskPreemptionPolicy policy) {
		T u = (T) unit.getAgent();
		if (newTask == null && !holders.containsKey(u) && units.contains(u) && !idle.contains(u) && !unit.startNextQueuedTask()) {
			idle.addLast(u);
			offerUnits();
		}
	}

	/** Creates a unit; a model overrides it to create its own unit type. */
	public Agent newUnit() {
		return new Agent(getEngine(), this, (AgentList<?>) null);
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
		if (capacityDefinitionType == CapacityDefinitionType.CAPACITY_SCHEDULE && capacitySchedule != null)
			capacity = scheduledCapacity();
		if (capacity < 0)
			throw error(Messages.format(Messages.NEGATIVE_CAPACITY, getFullName(), capacity));
		for (int i = 0; i < capacity; i++)
			addUnit();
	}

	@SuppressWarnings("unchecked")
	private void addUnit() {
		T unit = (T) newUnit();
		// a unit made outside the model joins it here, in the custom population when one is asked for
		if (unit.getOwner() == null)
			Source.initializeNewEntity(unit, addToCustomPopulation ? population(unit) : null, this);
		unit.ext(BlockLookups.unitExtension).setResourcePool(this);
		units.add(unit);
		idle.addLast(unit);
		if (downtimeSource == DowntimeSource.DOWNTIME_LIST && downtimeList != null)
			for (Downtime<?> d : downtimeList)
				getHandlerInstance(unit, d, scheduledTaskQueue_xjal, "Downtime " + d.getName() + ": ").start();
		onNewUnit(unit);
	}

	/**
	 * Changes the number of units. New units are idle at once; when the number goes down, idle
	 * units leave the pool first and busy ones leave when they are released.
	 */
	public void set_capacity(int capacity) {
		if (capacity < 0)
			throw error(Messages.format(Messages.NEGATIVE_CAPACITY, getFullName(), capacity));
		accumulate();
		this.capacity = capacity;
		while (units.size() < capacity)
			addUnit();
		while (units.size() > capacity && !idle.isEmpty())
			removeUnit(idle.removeLast());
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
		agent.ext(BlockLookups.entityExtension).d.add(unit);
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
			throw error(Messages.format(Messages.UNIT_NOT_HELD, getFullName(), unit, agent));
		accumulate();
		// the unit no longer serves the agent
		ResourceUnitExtension ext = u.ext(BlockLookups.unitExtension);
		ResourceUnitTask service = ext.findTask(t -> t instanceof ResourceUnitEntityServiceSubtask && ((ResourceUnitEntityServiceSubtask) t).getEntity() == agent);
		if (service != null)
			ext.removeTask(service);
		holders.remove(u);
		agent.ext(BlockLookups.entityExtension).d.remove(u);
		if (!holders.containsValue(agent))
			synchronized (POOLS_OF_AGENT) {
				Set<ResourcePool<?>> pools = POOLS_OF_AGENT.get(agent);
				if (pools != null && pools.remove(this) && pools.isEmpty())
					POOLS_OF_AGENT.remove(agent);
			}
		onRelease(u, agent);
		if (units.size() > capacity)
			removeUnit(u);
		else if (ext.isIdle() && !ext.startNextQueuedTask())
			// a unit taken by a downtime meanwhile becomes idle when the downtime ends
			idle.addLast(u);
		offerUnits();
	}

	void addWaitingSeize(Seize<?> seize) {
		waitingSeizes.add(seize);
	}

	void removeWaitingSeize(Seize<?> seize) {
		waitingSeizes.remove(seize);
	}

	void offerUnits() {
		for (Seize<?> s : new ArrayList<>(waitingSeizes)) {
			if (idle.isEmpty())
				return;
			s.serveWaiting();
		}
	}

	/** Where the units' downtimes come from. */
	public enum DowntimeSource {
		DOWNTIME_LIST, DOWNTIME_RESOURCE_POOL_PROPERTIES
	}

	public static final DowntimeSource DOWNTIME_LIST = DowntimeSource.DOWNTIME_LIST;
	public static final DowntimeSource DOWNTIME_RESOURCE_POOL_PROPERTIES = DowntimeSource.DOWNTIME_RESOURCE_POOL_PROPERTIES;

	public boolean capacityBasedOnAttractors;
	/** Number of units over time ({@link CapacityDefinitionType#CAPACITY_SCHEDULE}). */
	@SuppressWarnings("rawtypes")
	public Schedule capacitySchedule;
	@SuppressWarnings("rawtypes")
	public Schedule capacityScheduleOnOff;
	@SuppressWarnings("rawtypes")
	public Schedule[] shiftGroupSchedules;
	public int[] shiftGroupSizes;
	@SuppressWarnings("rawtypes")
	public Schedule shiftGroupsPlan;
	/** Whether units beyond a lowered capacity are destroyed ({@link #onDestroyUnit}) rather than only left out. */
	public boolean destroyExcessUnits;
	/** Speed of the units (m/s). */
	public double speed;
	@SuppressWarnings("rawtypes")
	public INode[] homeNodes;
	public boolean showDefaultAnimationStatic;
	public DowntimeSource downtimeSource = DowntimeSource.DOWNTIME_LIST;
	/** The downtimes every unit has ({@link DowntimeSource#DOWNTIME_LIST}). */
	public Downtime<?>[] downtimeList;
	public boolean enableMaintenance;
	public DowntimeDescriptor.TaskType maintenanceType;
	public boolean enableFailuresRepairs;
	public boolean countBusyOnlyTimeToFailure;
	public DowntimeDescriptor.TaskType repairType;
	public boolean enableBreaks;
	@SuppressWarnings("rawtypes")
	public Schedule breaksSchedule;
	public boolean enableCustomTasks;
	public Downtime<?>[] customTasks;
	public boolean customizeRequestChoice;
	/** Whether new units go to {@link #population}. */
	public boolean addToCustomPopulation;
	public boolean forceStatisticsCollection;

	public ResourceType _type_DefaultValue_xjal() {
		return ResourceType.RESOURCE_STATIC;
	}

	public boolean _capacityBasedOnAttractors_DefaultValue_xjal() {
		return false;
	}

	@SuppressWarnings("rawtypes")
	public Schedule _capacityScheduleOnOff_DefaultValue_xjal() {
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Schedule[] _shiftGroupSchedules_DefaultValue_xjal() {
		return new Schedule[0];
	}

	public int[] _shiftGroupSizes_DefaultValue_xjal() {
		return new int[0];
	}

	@SuppressWarnings("rawtypes")
	public Schedule _shiftGroupsPlan_DefaultValue_xjal() {
		return null;
	}

	public double _speed_DefaultValue_xjal() {
		return 1;
	}

	@SuppressWarnings("rawtypes")
	public INode[] _homeNodes_DefaultValue_xjal() {
		return new INode[0];
	}

	public boolean _showDefaultAnimationStatic_DefaultValue_xjal() {
		return true;
	}

	public DowntimeSource _downtimeSource_DefaultValue_xjal() {
		return DowntimeSource.DOWNTIME_LIST;
	}

	public boolean _enableMaintenance_DefaultValue_xjal() {
		return false;
	}

	public DowntimeDescriptor.TaskType _maintenanceType_DefaultValue_xjal() {
		return DowntimeDescriptor.TaskType.TASK_DELAY;
	}

	public boolean _enableFailuresRepairs_DefaultValue_xjal() {
		return false;
	}

	public boolean _countBusyOnlyTimeToFailure_DefaultValue_xjal() {
		return false;
	}

	public DowntimeDescriptor.TaskType _repairType_DefaultValue_xjal() {
		return DowntimeDescriptor.TaskType.TASK_DELAY;
	}

	public boolean _enableBreaks_DefaultValue_xjal() {
		return false;
	}

	@SuppressWarnings("rawtypes")
	public Schedule _breaksSchedule_DefaultValue_xjal() {
		return null;
	}

	public boolean _enableCustomTasks_DefaultValue_xjal() {
		return false;
	}

	public Downtime<?>[] _customTasks_DefaultValue_xjal() {
		return new Downtime<?>[0];
	}

	public boolean _customizeRequestChoice_DefaultValue_xjal() {
		return false;
	}

	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	/** The population a new unit joins when {@link #addToCustomPopulation} is set; null: the model's default. */
	@SuppressWarnings("rawtypes")
	public AgentList population(T unit) {
		return null;
	}

	/** Code executed when the pool has created a unit. */
	public void onNewUnit(T unit) {
	}

	/** Code executed when the pool destroys a unit beyond a lowered capacity ({@link #destroyExcessUnits}). */
	public void onDestroyUnit(T unit) {
	}

	private void removeUnit(T unit) {
		units.remove(unit);
		if (destroyExcessUnits)
			onDestroyUnit(unit);
	}

	private int scheduledCapacity() {
		return ((Number) capacitySchedule.getValue()).intValue();
	}

	public void set_capacityDefinitionType(CapacityDefinitionType capacityDefinitionType) {
		this.capacityDefinitionType = capacityDefinitionType;
		if (capacityDefinitionType == CapacityDefinitionType.CAPACITY_SCHEDULE && capacitySchedule != null)
			set_capacity(scheduledCapacity());
	}

	/** Takes the number of units from the schedule when the capacity is defined by one. */
	@SuppressWarnings("rawtypes")
	public void set_capacitySchedule(Schedule capacitySchedule) {
		this.capacitySchedule = capacitySchedule;
		if (capacityDefinitionType == CapacityDefinitionType.CAPACITY_SCHEDULE && capacitySchedule != null)
			set_capacity(scheduledCapacity());
	}

	public void set_addToCustomPopulation(boolean addToCustomPopulation) {
		this.addToCustomPopulation = addToCustomPopulation;
	}

	public void set_downtimeList(Downtime<?>[] downtimeList) {
		this.downtimeList = downtimeList;
	}

	/** The agents waiting in Seize blocks for units of this pool. */
	public Collection<ResourceRequest> getRequests() {
		List<ResourceRequest> requests = new ArrayList<>();
		for (Seize<?> s : waitingSeizes)
			for (Agent a : s.queue)
				requests.add(new ResourceRequest(s, a));
		return requests;
	}

	/** Number of units that stay in the pool: those beyond a lowered capacity leave when released. */
	public int sizeActive() {
		return Math.min(units.size(), capacity);
	}

	public boolean isStatisticsCollected() {
		return forceStatisticsCollection;
	}

	public boolean containsUnit(Agent unit) {
		return units.contains(unit);
	}

	@Override
	public Iterator<T> iterator() {
		return getUnits().iterator();
	}

	/** Mean of the units' values that are known (not NaN); NaN when none is. */
	private double meanOfUnits(ToDoubleFunction<ExtResourceUnit> value) {
		double sum = 0;
		int n = 0;
		for (T unit : units) {
			double v = value.applyAsDouble(unit.ext(BlockLookups.unitExtension));
			if (!Double.isNaN(v)) {
				sum += v;
				n++;
			}
		}
		return n == 0 ? Double.NaN : sum / n;
	}

	/** Mean time to repair of the units. */
	public double mttr() {
		return meanOfUnits(u -> u.mttr());
	}

	public double mttr(TimeUnits units) {
		return meanOfUnits(u -> u.mttr(units));
	}

	public double mttr(Downtime failure) {
		return meanOfUnits(u -> u.mttr(failure));
	}

	public double mttr(Downtime failure, TimeUnits units) {
		return meanOfUnits(u -> u.mttr(failure, units));
	}

	/** Mean time between failures of the units. */
	public double mtbf() {
		return meanOfUnits(u -> u.mtbf());
	}

	public double mtbf(TimeUnits units) {
		return meanOfUnits(u -> u.mtbf(units));
	}

	public double mtbf(Downtime failure) {
		return meanOfUnits(u -> u.mtbf(failure));
	}

	public double mtbf(Downtime failure, TimeUnits units) {
		return meanOfUnits(u -> u.mtbf(failure, units));
	}
}
