package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.function.Predicate;

public class ResourceUnitExtension extends ExtEntityDelegate<ExtEntity> implements
    ExtResourceUnit, ResourceUnitTaskHandler.IMaintenanceableProxy,
    StatisticManager.StatisticController<UnitState, ResourceUnitTask>, Serializable {

  private static final long serialVersionUID = 1L;

  // statistics
  private StatisticManager<UnitState, ResourceUnitTask> statistics;

  // tasks
  /**
   * Current task, or null if the unit is idle.
   */
  private ResourceUnitTask currentTask;
  private double currentTaskStart;
  /**
   * Internal queue. Can contain preempted tasks.
   */
  LinkedList<ResourceUnitTask> queue = null;
  private Set<ResourceUnitTaskHandler.BusyStateListener> busyStateListeners = new LinkedHashSet<>();

  @MireMexCustomSerialization
  private transient ResourcePool resourcePool;
  private int index;
  ResourceRequest reservation;
  @MireMexCustomSerialization
  transient HomeLocation homeLocation = null;

  // downtime handlers by descriptor
  private LinkedHashMap<DowntimeDescriptor, ResourceUnitTaskHandler> handlers = null;

  private static final Set<Class<?>> SUPPORTED_INTERFACES = getSupportedInterfaces_xjal(
      ResourceUnitExtension.class);

  /**
   * When set, the current task of this unit cannot be preempted.
   */
  private boolean preemptionDisabled;

  /**
   * Infinite and maximum-value sentinels let any real handler value replace them.
   */
  Extreme<DowntimeDescriptor, Double> lowestAD = new Extreme<>(null, Double.POSITIVE_INFINITY);
  Extreme<DowntimeDescriptor, Double> lowestB = new Extreme<>(null, Double.POSITIVE_INFINITY);
  Extreme<DowntimeDescriptor, Integer> lowestC = new Extreme<>(null, Integer.MAX_VALUE);

  static void register() {
    AgentExtensionFactory factory = new AgentExtensionFactory<ResourceUnitExtension>() {
      @Override
      public ResourceUnitExtension create(Agent owner) {
        return new ResourceUnitExtension(owner);
      }
    };

    // The same factory is registered under the interface and the class, so a lookup by either key
    // yields this extension.
    AgentExtensionFactory.register(ExtResourceUnit.class, factory);
    AgentExtensionFactory.register(ResourceUnitExtension.class, factory);
  }

  @MireMexInternalAPI
  public boolean supportsInteface_xjal(Class<?> I) {
    return SUPPORTED_INTERFACES.contains(I);
  }

  public Class<ExtEntity> extClass() {
    return ExtEntity.class;
  }

  public ResourceUnitExtension(Agent owner) {
    super(owner);
    initStatistics();
  }

  /**
   * Sets the index of this unit.
   *
   * @param idx index
   */
  void setIndex(int idx) {
    index = idx;
  }

  /**
   * Returns the index of this unit.
   */
  int getIndex() {
    return index;
  }

  /**
   * Sets the pool this unit belongs to.
   *
   * @param pool resource pool
   */
  @MireMexInternalAPI
  public void setResourcePool(ResourcePool pool) {
    resourcePool = pool;
  }

  @Override
  public final ResourcePool resourcePool() {
    return resourcePool;
  }

  /**
   * Returns the resource type.
   *
   * @return resource type
   */
  @Override
  public ResourceType getResourceType() {
    return resourcePool().type;
  }

  @Override
  public boolean isBusy() {
    return currentTask != null ? true : false;
  }

  /**
   * Returns true if ResourceUnit is idle.
   *
   * @return true if idle
   */
  @Override
  public boolean isIdle() {
    return currentTask == null ? true : false;
  }

  /**
   * Checks that the queue neither holds the current task nor contains duplicates.
   */
  private boolean isQueueValid() {
    // Valid means the current task is not queued and no task appears twice, judged by equals.
    if (queue != null && queue.contains(currentTask) || queue != null && hasDuplicates(queue)) {
      return false;
    } else {
      return true;
    }
  }

  private boolean hasDuplicates(Collection<?> c) {
    // Fewer than two elements cannot hold a duplicate.
    if (c.size() < 2) {
      return false;
    }
    Set<Object> s = new HashSet<>();
    for (Object element : c) {
      if (!s.add(element)) {
        return true;
      }
    }
    return false;
  }

  ResourceUnitTask peekQueue() {
    return queue != null ? queue.peek() : null;
  }

  /**
   * Adds a task to the internal queue, keeping the queue ordered. Queued tasks behind the inserted one that have the
   * terminate-serving policy are terminated.
   *
   * @param task task preempted or being inserted to internal queue
   */
  @MireMexInternalAPI
  public void addToIndividualQueue(ResourceUnitTask task) {
    if (queue == null) {
      queue = new LinkedList<ResourceUnitTask>();
    }
    if (!queue.isEmpty()) {
      ListIterator<ResourceUnitTask> i = queue.listIterator(queue.size());
      // Iterate in reverse.
      while (i.hasPrevious()) {
        // Scanning from the tail, the task goes right after the last queued task that compares
        // below it, so it lands ahead of every queued task it ties with. Example: in [A, B, C]
        // where only A compares below T, the scan passes C and B and stops at A, giving [A, T, B,
        // C].
        boolean before =
            TaskUtils.compare(i.previous(), task) < 0; // trying to position new task before previous.
        // Reaching the head without finding a lower task leaves the cursor before the first
        // element, so the task is inserted at the head.
        if (before || !i.hasPrevious()) {
          if (before) {
            // Steps the cursor back over the lower task so the insert lands after it, not before
            // it.
            i.next();
          }
          // Adding to queue.
          i.add(task);
          // Terminate subsequent tasks with the terminate-serving policy, if any
          while (i.hasNext()) {
            terminateIfServing(i);
          }
          break;
        }
      }
    } else {
      queue.add(task); // add to the head
    }
  }

  boolean startNextQueuedTask() {
    // The queue may only be polled when the unit is idle; otherwise it is an internal error.
    if (currentTask != null) {
      error("Internal error: polling internal queue %s while there is currentTask %s", queue,
          currentTask);
    }

    ResourceUnitTask queuedTask = (queue != null) ? queue.poll() : null;
    if (queuedTask != null) {
      switchTask(queuedTask, null);
    }
    // Returns true only when a queued task was taken and started.
    return queuedTask != null ? true : false;
  }

  @MireMexInternalAPI
  public boolean cannotBePreempted() {
    return preemptionDisabled;
  }

  /**
   * Sets whether the current task of this unit may be preempted.
   *
   * @param cannotBePreempted true to disallow preemption
   */
  @MireMexInternalAPI
  public void setCannotBePreempted(boolean cannotBePreempted) {
    this.preemptionDisabled = cannotBePreempted;
  }

  private ResourceUnitTask switchTask(ResourceUnitTask newTask, TaskPreemptionPolicy reasonOfPreemption) {
    ResourceUnitTask oldTask = currentTask;
    if (newTask == oldTask) {
      return oldTask;
    }

    // The pool is notified before any field changes, so it still sees the old task as current.
    resourcePool.onBeforeTaskChange(this, oldTask, newTask, reasonOfPreemption);

    // Must detach while currentTask is still the old task, because setAttached requires the
    // current task to be an entity service task.
    if (isAttached()) {
      setAttached(false);
    }

    currentTask = newTask;
    // The start time and the statistics state are reset on every switch, including a switch to
    // idle.
    currentTaskStart = getAgent().time();
    statistics.registerStateEnter(UnitState.forTask(newTask), currentTask);

    if (newTask != null) {
      // reasonOfPreemption is only read when an old task is being replaced by a new one; going
      // idle or starting from idle passes null.
      if (oldTask != null) {
        // preempt it
        switch (reasonOfPreemption) {
          case PP_TERMINATE_SERVING:
            oldTask.onTerminate();
            break;
          case PP_CONTINUE_WITHOUT_RESOURCE:
            oldTask.onTerminate();
            break;
          case PP_SEIZE_ANY_RESOURCE:
            asServiceSubtask(oldTask).onSuspend();
            break;
          // The suspended task goes back into this unit's own queue, so it resumes here once it
          // reaches the head again.
          case PP_WAIT_FOR_ORIGINAL_RESOURCE:
            asServiceSubtask(oldTask).onSuspend();
            if (queue == null) {
              queue = new LinkedList<>();
            }
            addToIndividualQueue(oldTask);
            break;
          default:
            throw new RuntimeException(
                "Internal error. Reason of preemption = " + reasonOfPreemption);
        }

        // The agent is taken out of the block it was in for the preempted task before the new task
        // starts.
        FlowchartBlock currentBlock = currentBlock();
        if (currentBlock != null) {
          currentBlock.remove(getAgent());
        }
      }

      // now start a new one
      newTask.setUnit(getAgent());

      if (newTask instanceof ResourceUnitCustomTask) {
        ((ResourceUnitCustomTask) newTask).begin();
      } else {
        newTask.onStart();
      }
    }

    if (oldTask != null) {
      oldTask.setUnit(null);
    }

    // notify resource pool
    resourcePool.onAfterTaskChange(this, oldTask, newTask, reasonOfPreemption);
    // notify handlers
    if (handlers != null && !handlers.isEmpty()) {
      for (ResourceUnitTaskHandler h : handlers.values()) {
        h.taskChanged(getAgent(), oldTask, newTask, reasonOfPreemption);
      }
    }
    // Returns the replaced task, or the same task when newTask is already current, in which case
    // nothing else is done.
    return oldTask;
  }

  /** Notifies all listeners that Resource Unit has become busy. */
  @Override
  public void becameBusyCallback() {
    // Iterates over a copy so listeners can be removed while looping. Each listener is notified
    // once and then dropped, so a listener has to register again to hear of the next busy change.
    new ArrayList<>(busyStateListeners).forEach(listener -> {
      listener.onBecameBusy();
      busyStateListeners.remove(listener);
    });
  }

  /**
   * Registers a downtime handler under its descriptor.
   *
   * @param s handler
   */
  void putHandler(ResourceUnitTaskHandler s) {
    if (handlers == null) {
      handlers = new LinkedHashMap<>();
    }
    handlers.put(s.getDescriptor(), s);
  }

  /**
   * Removes the downtime handler registered under the descriptor of the given one.
   *
   * @param sh handler
   */
  void removeHandler(ResourceUnitTaskHandler sh) {
    if (handlers == null) {
      return;
    }
    handlers.remove(sh.getDescriptor());
  }

  /**
   * Called internally.
   *
   * @param desc type of downtime for which to return the associated handler
   */
  ResourceUnitTaskHandler getHandler(DowntimeDescriptor desc) {
    return handlers != null ? handlers.get(desc) : null;
  }

  @Override
  public StatisticManager.UsageState getUsageState() {
    return statistics.currentUsageState();
  }

  @Override
  public double totalDowntime() {
    // Total downtime is the sum of repair, maintenance, break and custom task time, all in model
    // units.
    return totalRepairTime() + totalMaintenanceTime() + totalBreaksTime() + totalCustomTasksTime();
  }

  @Override
  public double totalRepairTime() {
    return statistics.getTotalStateTimeInModelUnits(UnitState.DT_FAIL);
  }

  @Override
  public double totalMaintenanceTime() {
    return statistics.getTotalStateTimeInModelUnits(UnitState.DT_MAINTENANCE);
  }

  @Override
  public double totalBreaksTime() {
    return statistics.getTotalStateTimeInModelUnits(UnitState.DT_BREAK);
  }

  @Override
  public double totalCustomTasksTime() {
    return statistics.getTotalStateTimeInModelUnits(UnitState.DT_CUSTOM);
  }

  @Override
  public double totalDowntime(TimeUnits units) {
    return getAgent().toTimeUnits(totalDowntime(), units);
  }

  @Override
  public double totalRepairTime(TimeUnits units) {
    return getAgent().toTimeUnits(totalRepairTime(), units);
  }

  @Override
  public double totalMaintenanceTime(TimeUnits units) {
    return getAgent().toTimeUnits(totalMaintenanceTime(), units);
  }

  @Override
  public double totalBreaksTime(TimeUnits units) {
    return getAgent().toTimeUnits(totalBreaksTime(), units);
  }

  @Override
  public double totalCustomTasksTime(TimeUnits units) {
    return getAgent().toTimeUnits(totalCustomTasksTime(), units);
  }

  @Override
  public double time() {
    return getAgent().time();
  }

  @Override
  public void addBusyListener(ResourceUnitTaskHandler.BusyStateListener listener) {
    busyStateListeners.add(listener);
  }

  @Override
  public double mttr() {
    return statistics.getMTTRInModelUnits();
  }

  @Override
  public double mtbf() {
    return statistics.getMTBFInModelUnits();
  }

  @Override
  public double mtbf(TimeUnits units) {
    return getAgent().toTimeUnits(statistics.getMTBFInModelUnits(), units);
  }

  @Override
  public double mttr(TimeUnits units) {
    return getAgent().toTimeUnits(statistics.getMTTRInModelUnits(), units);
  }

  @Override
  public double mttr(Downtime failure) {
    checkFailureActivity(failure);
    return statistics.getMTTRInModelUnits(failure);
  }

  @Override
  public double mttr(Downtime failure, TimeUnits units) {
    checkFailureActivity(failure);
    return getAgent().toTimeUnits(statistics.getMTTRInModelUnits(failure), units);
  }

  @Override
  public double mtbf(Downtime failure) {
    checkFailureActivity(failure);
    return statistics.getMTBFInModelUnits(failure);
  }

  @Override
  public double mtbf(Downtime failure, TimeUnits units) {
    checkFailureActivity(failure);
    return getAgent().toTimeUnits(statistics.getMTBFInModelUnits(failure), units);
  }

  private void checkFailureActivity(Downtime failure) {
    // Only downtimes of the failure activity type have repair and failure statistics; any other
    // type raises an error.
    if (failure.activityType != Downtime.ActivityType.ACTIVITY_FAILURE) {
      throw error(Messages.format(Messages.eS, failure.getFullName(), getAgent().getName()));
    }
  }

  /**
   * Returns the total time that the state with the specified UsageState descriptor held.
   *
   * @param usageState Enum value descriptor reported to user
   * @return time in model units
   */
  @Override
  public double timeInState(ResourceUsageState usageState) {
    // Reads the resettable usage time, so the value restarts after resetStats.
    return statistics.getResetableUsageTimeInModelUnits(StatisticManager.UsageState.fromDowntime(usageState));
  }

  double totalBusyTimeForTrigger() {
    return statistics.getTotalBusyTimeForTriggerInModelUnits();
  }

  /**
   * Returns total time spent in states for which the public communication method usageState() returns enumerator
   * value pointed to by {@code state}. The result is expressed in {@code units}.
   *
   * @param state value from ResourceUsageState
   */
  @Override
  public double timeInState(ResourceUsageState state, TimeUnits units) {
    return getAgent().toTimeUnits(timeInState(state), units);
  }

  /**
   * Returns the utilization of this unit.
   *
   * @return utilization
   */
  @Override
  public double getUtilization() {
    return statistics.utilization();
  }

  /**
   * Resets the collected statistics.
   */
  @Override
  public void resetStats() {
    statistics.reset();
  }

  void recomputeExtremes() {
    // With no handlers the extremes are left at the fresh sentinels.
    lowestAD = new Extreme<>(null, Double.POSITIVE_INFINITY);
    lowestB = new Extreme<>(null, Double.POSITIVE_INFINITY);
    lowestC = new Extreme<>(null, Integer.MAX_VALUE);
    if (handlers == null || handlers.isEmpty()) {
      return; // leave defaults
    }
    // Every handler is compared against fresh sentinels. Ties keep the first handler in
    // registration order because the comparisons are strict. Example: handlers with timeLeft=5,
    // timeLeftIfBusy=3, workingTimeLeft=2 and timeLeft=4, timeLeftIfBusy=4, workingTimeLeft=2
    // give lowestAD=3 from the first handler and lowestB=2 from the first handler.
    for (ResourceUnitTaskHandler h : handlers.values()) {
      double ad = Math.min(h.timeLeft(), h.timeLeftIfBusy());
      double b = h.workingTimeLeft();
      int c = h.cyclesLeft();
      if (ad < lowestAD.value) {
        lowestAD = new Extreme<>(h.getDescriptor(), ad);
      }
      if (b < lowestB.value) {
        lowestB = new Extreme<>(h.getDescriptor(), b);
      }
      if (c < lowestC.value) {
        lowestC = new Extreme<>(h.getDescriptor(), c);
      }
    }
  }

  @Override
  public String toString() {
    return Messages.format(Messages.l, resourcePool().getFullName(),
        isBusy() ? Messages.format(Messages.m) : Messages.format(Messages.n), 0);
  }

  /**
   * Initializes the fields for measuring statistics.
   */
  private void initStatistics() {
    currentTaskStart = getAgent().time();
    // Statistics start at time 0 in the IDLE state, matching a unit created without a task.
    statistics = new StatisticManager<>(this, 0., UnitState.IDLE);
  }

  @Override
  public void onDestroy() {
    if (handlers != null) {
      // Handler triggers are reset before the map is dropped, so no trigger outlives the unit.
      handlers.values().forEach(handler -> handler.resetTriggers(false));
      handlers = null;
    }
    super.onDestroy();
  }

  void releaseTask(ResourceUnitTask t) {
    removeTask(t);
  }

  // --- Reservation interface methods, for internals

  /**
   * Is reserved by agent? Used internally.
   *
   * @return true if reserved
   */
  @Override
  public boolean isReserved() {
    return reservation != null ? true : false;
  }

  /**
   * Called internally.
   *
   * @return agent by whom this resource is reserved.
   */
  @Override
  public Agent getReservedBy() {
    return reservation != null ? reservation.b : null;
  }

  boolean allowsPreemptionBy(ResourceUnitTask t) {
    ResourceUnitTask ct = currentTask();
    // An idle unit can always be taken.
    if (ct == null) {
      return true;
    } else {
      return ct.mayBePreemptedBy(t);
    }
  }

  /**
   * Add a task to resource.
   *
   * @param task task
   */
  @Override
  public void addTask(ResourceUnitTask task) {
    if (currentTask != null) {
      // A busy unit queues the task when either the current task refuses preemption by it or
      // preemption is disabled for this unit. Otherwise the current task's policy for the new task
      // decides how it is preempted.
      if (!currentTask.mayBePreemptedBy(task) || cannotBePreempted()) {
        addToIndividualQueue(task);
      } else {
        switchTask(task, currentTask.preemptionPolicy(task));
      }

    } else {
      ResourceUnitTask headTask = peekQueue();
      // When idle, a task that does not compare strictly before the queue head is queued behind it
      // rather than started, so ties favor tasks already waiting.
      if (headTask != null && TaskUtils.compare(task, headTask) >= 0) {
        addToIndividualQueue(task);
      } else {
        // currently idle
        if (task instanceof ResourceUnitCustomTask) {
          // A custom task started on an idle unit also makes the pool's offerUnitToRequestsAsync
          // run for this agent.
          resourcePool.offerUnitToRequestsAsync.offer(getAgent());
        }
        // Terminate queued tasks with the terminate-serving policy
        if (queue != null) {
          for (Iterator<ResourceUnitTask> it = queue.iterator(); it.hasNext(); ) {
            terminateIfServing(it);
          }
        }
        switchTask(task, null);
      }
    }
  }

  private ResourceUnitEntityServiceSubtask asServiceSubtask(ResourceUnitTask t) {
    if (!(t instanceof ResourceUnitEntityServiceSubtask)) {
      // Only entity service tasks can be suspended, so the suspend policies are rejected for any
      // other task type.
      error("Only entity service task may have %s preemption policy: %s (trying to add to pool %s)",
          t.preemptionPolicy(), t, Utilities.getFullName(resourcePool));
    }
    return (ResourceUnitEntityServiceSubtask) t;
  }

  private void terminateIfServing(Iterator<ResourceUnitTask> it) {
    // Advances the iterator exactly once, so callers must check hasNext first. Removal goes
    // through the iterator so the caller's loop stays valid.
    ResourceUnitTask serving = it.next();
    if (serving.preemptionPolicy() == TaskPreemptionPolicy.PP_TERMINATE_SERVING) {
      serving.onTerminate();
      serving.setUnit(null);
      it.remove();
    }
  }

  /**
   * Remove a task from resource. If the task is the {@code currentTask} the unit becomes idle.
   *
   * <p>If the task is in queue it is removed from the queue.
   *
   * <p>Otherwise no-op.
   *
   * @param task task
   */
  @Override
  public void removeTask(ResourceUnitTask task) {
    // Removing the current task leaves the unit idle; the queue head is not started here. Queued
    // tasks are removed without any termination callback.
    if (task == currentTask) {
      switchTask(null, null);
    } else if (queue != null) {
      queue.remove(task);
    }
  }

  /**
   * Returns the first task that matches the given predicate. Checks the current task first, and then
   * the queued tasks.
   *
   * @param p the predicate to match against
   * @return some task matching the predicate, or {@code null} if none is found
   */
  @MireMexInternalAPI
  public ResourceUnitTask findTask(Predicate<ResourceUnitTask> p) {
    // The current task is tested first, then the queue from head to tail.
    if (currentTask != null && p.test(currentTask)) {
      return currentTask;
    } else if (queue != null && !queue.isEmpty()) {
      return queue.stream().filter(p).findFirst().orElse(null);
    } else {
      return null;
    }
  }

  /**
   * Returns current task of Resource Unit.
   *
   * @return current task, or {@code null} if none
   */
  @Override
  @MireMexInternalAPI
  public final ResourceUnitTask currentTask() {
    return getCurrentTask();
  }

  /** Returns current task type, or null if there is no any. */
  @Override
  public final ResourceTaskType currentTaskType() {
    ResourceUnitTask task = currentTask();
    return task != null ? task.taskType() : null;
  }

  @MireMexInternalAPI
  public final double currentTaskStartTime() {
    return currentTaskStart;
  }

  final ResourceUnitTask getCurrentTask() {
    return currentTask;
  }

  boolean containsTask(ResourceUnitTask t) {
    return currentTask == t || (queue != null && queue.contains(t));
  }

  /*
   * Returns true if the current task or any queued task matches the predicate.
   */
  boolean anyTaskMatches(Predicate<ResourceUnitTask> p) {
    if (currentTask != null && p.test(currentTask)) {
      return true;
    } else if (queue != null) {
      for (ResourceUnitTask t : queue) {
        if (p.test(t)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the serviced agent entity, or {@code null} if this ResourceUnit does not service any agent entity.
   */
  @Override
  public Agent getServicedEntity() {
    ResourceUnitTask task = currentTask();
    return task instanceof ResourceUnitEntityServiceSubtask
        ? ((ResourceUnitEntityServiceSubtask) task).getEntity()
        : null;
  }

  Agent currentTaskAgent() {
    ResourceUnitTask ct = currentTask();
    return TaskUtils.agentOf(ct);
  }

  /**
   * Sets the home location of this unit. If {@code null} is specified home location is removed
   */
  @Override
  public void setHomeLocation(INode node) {
    // Moving to a different node, or to null, drops the old registration in the pool's location
    // list. Passing the same node again changes nothing.
    if (homeLocation != null && homeLocation.node != node) {
      resourcePool.getLayout().locations.remove(homeLocation);
      homeLocation = null;
    }

    if (homeLocation == null && node != null) {
      homeLocation = resourcePool.getLayout().locations.add(node, getAgent());
    }
  }

  void attachHomeLocation(HomeLocation loc) {
    if (homeLocation != null) {
      // A unit may receive a home location only once; an existing one is reported as an error.
      error("homeLocation != null");
    }
    // Only one of the two rotations is cleared to NaN; vertical rotation is touched only when
    // horizontal rotation is automatic.
    if (!isAutomaticHorizontalRotation()) {
      loc.rotation = Double.NaN;
    } else if (!isAutomaticVerticalRotation()) {
      loc.verticalRotation = Double.NaN;
    }
    homeLocation = loc;
    setNetworkNode(loc.node, loc);
  }

  /**
   * Returns the home location of this unit. If no home location is specified, returns {@code null}.
   */
  @Override
  public INode getHomeLocation() {
    return homeLocation != null ? homeLocation.node : null;
  }

  /**
   * Sets the home position of this unit, with Z set to 0.
   *
   * @param x animation X
   * @param y animation Y
   */
  @Override
  public void setHomePosition(double x, double y) {
    setHomePosition(x, y, 0);
  }

  @Override
  public void setHomePosition(double x, double y, double z) {
    // A node-based home is unregistered from the pool's locations, but the same HomeLocation
    // object is reused and given the new coordinates.
    if (homeLocation != null && homeLocation.node != null) {
      resourcePool.getLayout().locations.remove(homeLocation);
    }

    if (homeLocation == null) {
      homeLocation = new HomeLocation();
    }

    homeLocation.setLocation(x, y, z);
  }

  @Override
  public double getHomeX() {
    // Units without a home location report 0 for every coordinate and for rotation.
    return homeLocation != null ? homeLocation.x : 0;
  }

  @Override
  public double getHomeY() {
    return homeLocation != null ? homeLocation.y : 0;
  }

  @Override
  public double getHomeZ() {
    return homeLocation != null ? homeLocation.z : 0;
  }

  @Override
  public double getHomeRotation() {
    return homeLocation != null ? homeLocation.rotation : 0;
  }

  /**
   * Attaches this unit to the serviced agent or detaches it (unit's and agent's position will be linked).
   * Reports an error if this unit is not occupied by an entity service task.
   *
   * @param attach true to attach, false to detach
   */
  @Override
  public void setAttached(boolean attach) {
    if (!(currentTask instanceof ResourceUnitEntityServiceSubtask)) {
      error("ResourceUnit should be occupied with entity-service task");
    }
    ResourceUnitEntityServiceSubtask stask = (ResourceUnitEntityServiceSubtask) currentTask;
    setAttached(attach ? stask.getEntity() : null);
  }

  /**
   * Attaches this ResourceUnit to the given agent, or detaches it.
   *
   * @param a the agent to attach (or null to detach)
   */
  public void setAttached(Agent a) {
    if (!(currentTask instanceof ResourceUnitEntityServiceSubtask)) {
      error("ResourceUnit should be occupied with entity-service task");
    }
    ResourceUnitEntityServiceSubtask stask = (ResourceUnitEntityServiceSubtask) currentTask;

    // It counts as a detach only when null is given and the task is currently attached; passing
    // null to an unattached task skips the position save.
    boolean detach = (a == null) && (stask.getAttachedTo() != null);

    INode nn = null;
    INetwork n = null;
    if (detach) {
      // Store the current position before detaching.
      updatePosition();
      nn = getNetworkNode();
      n = getNetwork();
    }

    stask.attachTo(a);

    if (detach) {
      setNetworkNode(nn);
      // The network is restored only when there was no node, since setting a node is expected to
      // carry its own network.
      if (nn == null) {
        setNetwork(n);
      }
    }
  }

  Agent getAttachedTo() {
    return currentTask instanceof ResourceUnitEntityServiceSubtask
        ? ((ResourceUnitEntityServiceSubtask) currentTask).getAttachedTo() : null;
  }

  @Override
  public boolean isAttached() {
    if (!(currentTask instanceof ResourceUnitEntityServiceSubtask)) {
      return false;
    }
    ResourceUnitEntityServiceSubtask stask = (ResourceUnitEntityServiceSubtask) currentTask;
    // Attached to any agent, including one other than the serviced entity, counts as attached.
    return stask.getAttachedTo() != null;
  }

  /**
   * <p>Gets the X coordinate of the marker. The Resource Unit marker is drawn in continuous animation space. The returned value represents the X coordinate at the center of the marker.</p>
   *
   * @return X coordinate of this unit marker
   */
  @Override
  public double getAnimationX() {
    double x = super.getAnimationX();
    if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
      ResourceUnitEntityServiceSubtask stask = (ResourceUnitEntityServiceSubtask) currentTask;
      Agent a = stask.getAttachedTo();
      int myIdx = stask.indexAmongAttached();
      if (a != null && myIdx >= 0) {
        double rot = a.getRotation();
        // Attached units line up against the direction of the agent's rotation, one offset step
        // apart by their index. Example: offset 10, index 1, rotation 0 gives d=20, so x moves by
        // -20 and y is unchanged.
        double d = (myIdx + 1) * resourcePool.getLayout().offsetForAttachedUnits;
        x -= Math.cos(rot) * d;
      }
    }
    return x;
  }

  /**
   * <p>Gets the Y coordinate of the marker. This Resource Unit marker is drawn in continuous animation space. The returned value represents the Y coordinate at the center of the marker.</p>
   *
   * @return Y coordinate of this unit marker
   */
  @Override
  public double getAnimationY() {
    double y = super.getAnimationY();
    if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
      ResourceUnitEntityServiceSubtask stask = (ResourceUnitEntityServiceSubtask) currentTask;
      Agent a = stask.getAttachedTo();
      int myIdx = stask.indexAmongAttached();
      if (a != null && myIdx >= 0) {
        double rot = a.getRotation();
        double d = (myIdx + 1) * resourcePool.getLayout().offsetForAttachedUnits;
        y -= Math.sin(rot) * d;
      }
    }
    return y;
  }

  /**
   * <p>Gets the position of the Resource Unit marker. This position represents the center of the marker.</p>
   *
   * @param knownPosition an instance of Position fetched by caller to avoid new object creation
   * @return position of this unit marker
   */
  @Override
  public Position getAnimationPosition(Position knownPosition) {
    Position p = super.getAnimationPosition(knownPosition);
    if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
      ResourceUnitEntityServiceSubtask stask = (ResourceUnitEntityServiceSubtask) currentTask;
      Agent a = stask.getAttachedTo();
      int myIdx = stask.indexAmongAttached();
      if (a != null && myIdx >= 0) {
        double rot = a.getRotation();
        double d = (myIdx + 1) * resourcePool.getLayout().offsetForAttachedUnits;
        p.x -= Math.cos(rot) * d;
        p.y -= Math.sin(rot) * d;
      }
    }
    return p;
  }

  /**
   * Updates the position of this unit; an attached unit takes the position of the agent it is attached to.
   */
  @Override
  public void updatePosition() {
    if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
      ResourceUnitEntityServiceSubtask stask = (ResourceUnitEntityServiceSubtask) currentTask;
      Agent a = stask.getAttachedTo();
      if (a != null) {
        Position p = a.getPosition();
        Agent myAgent = getAgent();
        // Without automatic horizontal rotation only coordinates are copied; with horizontal but
        // not vertical rotation the heading is copied too; otherwise the full position is taken.
        if (!isAutomaticHorizontalRotation()) {
          myAgent.setXYZ(p);
        } else if (!isAutomaticVerticalRotation()) {
          myAgent.setXYZ(p);
          myAgent.setRotation(p.rotation);
        } else {
          myAgent.setPosition(p);
        }
        return;
      }
    }
    super.updatePosition();
  }

  /**
   * Gets current network node or {@code null} if there is no node.
   *
   * @return the current node
   */
  @Override
  public INode getNetworkNode() {
    // While attached, the node reported is the attached agent's node, not this unit's own.
    if (currentTask instanceof ResourceUnitEntityServiceSubtask) {
      ResourceUnitEntityServiceSubtask stask = (ResourceUnitEntityServiceSubtask) currentTask;
      Agent a = stask.getAttachedTo();
      if (a != null) {
        return a.getNetworkNode();
      }
    }
    return super.getNetworkNode();
  }

  /**
   * Sets current network node. Reports an error if this unit is attached to an entity.
   *
   * @param node the node to set to
   */
  @Override
  public void setNetworkNode(INode node) {
    // Setters reject attached units, since their position comes from the agent they are attached
    // to.
    checkNotAttached();
    super.setNetworkNode(node);
  }

  /**
   * Sets current network node. Reports an error if this unit is attached to an entity.
   *
   * @param node     the node to set to
   * @param location Point the point on node to set to
   */
  @Override
  public void setNetworkNode(INode node, Point location) {
    checkNotAttached();
    super.setNetworkNode(node, location);
  }

  /**
   * Sets the current network. Reports an error if this unit is attached to an entity.
   *
   * @param n the network to set to
   */
  @Override
  public void setNetwork(INetwork n) {
    checkNotAttached();
    super.setNetwork(n);
  }

  private void checkNotAttached() {
    if (isAttached()) {
      error("This operation is not supported for attached resource units");
    }
  }

  boolean isServicing(Agent agent) {
    ResourceUnitTask currentTask = currentTask();
    return (currentTask instanceof ResourceUnitEntityServiceSubtask)
        && ((ResourceUnitEntityServiceSubtask) currentTask).b.b == agent;
  }
}
