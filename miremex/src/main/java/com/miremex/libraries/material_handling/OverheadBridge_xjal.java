package com.miremex.libraries.material_handling;

import static com.miremex.engine.AgentConstants.METER;
import static com.miremex.engine.AgentConstants.MPS;
import static com.miremex.engine.AgentConstants.SECOND;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;
import com.miremex.engine.markup.CraneProgram;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IMaintenanceableMarkup;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.markup.OverheadCraneBridge;
import com.miremex.engine.markup.OverheadCraneBridgeState;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.StatisticManager;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * One bridge of an overhead crane, run by the crane's OverheadCraneMultiController_xjal: it keeps
 * the bridge's position (bridge offset along the runway, trolley offset across it, hook height, in
 * meters in the crane's frame), runs the crane tasks given to it one at a time as straight moves at
 * the crane's speeds, and owns the bridge's maintenance controller and statistics.
 */
public class OverheadBridge_xjal extends Agent implements IMovableMaintenanceableController, StatisticManager.StatisticController<OverheadBridge_xjal.BridgeState, MHLMaintenanceTask> {

	private static final long serialVersionUID = 1L;

	/** The bridge states of the markup, as the statistics count them. */
	enum BridgeState implements StatisticManager.SmartState {
		IDLE, WAITING, LOADING, UNLOADING, MOVING_UNLOADED, MOVING_LOADED, MOVING_HOME, FAILED, MAINTENANCE, CUSTOM_DOWNTIME;

		@Override
		public boolean isDowntimeState() {
			return this == FAILED || this == MAINTENANCE || this == CUSTOM_DOWNTIME;
		}

		@Override
		public boolean isSuspendableState() {
			return !isDowntimeState();
		}

		@Override
		public boolean isFail() {
			return this == FAILED;
		}

		@Override
		public StatisticManager.UsageState toUtilizationType() {
			switch (this) {
			case IDLE:
			case WAITING:
				return StatisticManager.UsageState.FREE;
			case FAILED:
			case MAINTENANCE:
			case CUSTOM_DOWNTIME:
				return null;
			default:
				return StatisticManager.UsageState.BUSY;
			}
		}
	}

	/** One straight move of the bridge, trolley and hook to a point of the crane's frame, or a wait (to == null). */
	static class Step implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		final Point to;
		final double waitTime;
		/** The move clears the way for another bridge. */
		final boolean slave;

		Step(Point to, double waitTime, boolean slave) {
			this.to = to;
			this.waitTime = waitTime;
			this.slave = slave;
		}
	}

	public OverheadCraneBridge markup;

	/** Position at the start of the current step and where the step ends (meters, crane frame). */
	private Point from;
	private Point to;
	private double stepStart;
	private double stepDuration;
	private Step step;
	private final LinkedList<Step> steps = new LinkedList<>();
	private EventExecutor.ScheduledEvent stepEnd;
	private EventExecutor.ScheduledEvent maintenanceEvent;
	/** Time the whole movement must take (timed tasks); negative when driven by speeds. */
	private double timeScale = 1;
	boolean waitingForWay;

	CraneUtils.CraneTask currentTask;
	final LinkedList<CraneUtils.CraneTask> tasks = new LinkedList<>();
	private CraneUtils.CraneTask savedTask;
	private CraneProgram program;

	Agent seizer;
	CraneUtils.Priority seizePriority;
	Agent attachedAgent;

	private boolean inDowntime;
	private boolean dtPrepActive;
	private double dtPrepTime;
	private MaintenanceController_xjal maintController;
	private CraneUtils.DowntimeListener maintMovement;
	private StatisticManager<BridgeState, MHLMaintenanceTask> statistics;
	private BridgeState state = BridgeState.IDLE;

	private double distanceTravelled;
	private double distanceTransportation;
	private double distanceSlave;
	private double timeTravelling;
	private double timeSlaved;
	private int agentsHandled;
	private int conflicts;
	private int cycles;
	private double cycleStart = Double.NaN;
	private double cycleTimeTotal;

	public OverheadBridge_xjal(Engine engine, Agent owner, AgentList<? extends OverheadBridge_xjal> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public OverheadBridge_xjal() {
	}

	public OverheadCraneMultiController_xjal get_OverheadCraneMultiController_xjal() {
		Agent owner = getOwner();
		return owner instanceof OverheadCraneMultiController_xjal ? (OverheadCraneMultiController_xjal) owner : null;
	}

	public MHLSettings get_MHLSettings() {
		OverheadCraneMultiController_xjal controller = get_OverheadCraneMultiController_xjal();
		return controller == null ? null : controller.getSettings();
	}

	OverheadCrane<?> crane() {
		return markup.getCrane();
	}

	/** Starts the bridge at its initial offsets and gives it its maintenance controller. */
	void init() {
		from = markup.getInitialHookPoint(METER);
		to = from.clone();
		stepStart = time(SECOND);
		statistics = new StatisticManager<>(this, time(), BridgeState.IDLE);
		maintController = new MaintenanceController_xjal(getEngine(), this, null);
		maintController.downtimeList = new ArrayList<>(getDowntimes());
		maintController.createAsEmbedded();
		maintController.settings = get_MHLSettings();
		maintController.mhlEntity = markup;
		maintController.setMaintenanceController(this);
		maintController.startAsEmbedded();
		maintMovement = new CraneUtils.DowntimeListener(maintController, get_OverheadCraneMultiController_xjal(), markup) {
			private static final long serialVersionUID = 1L;

			@Override
			void prepare() {
				get_OverheadCraneMultiController_xjal().discardAssociatedTasks(markup, this);
			}
		};
	}

	// ---- position ----

	/** Where the hook is now (meters, crane frame). */
	Point position() {
		if (step == null || step.to == null || stepDuration <= 0) {
			return (step != null && step.to == null ? from : to).clone();
		}
		double f = Math.min(1, Math.max(0, (time(SECOND) - stepStart) / stepDuration));
		return new Point(from.x + (to.x - from.x) * f, from.y + (to.y - from.y) * f, from.z + (to.z - from.z) * f);
	}

	/** Where the bridge will stand on the runway when its current step ends. */
	double targetOffset() {
		return step != null && step.to != null ? to.x : position().x;
	}

	boolean isTravelling() {
		return step != null && step.to != null;
	}

	double speedAlong(int axis) {
		if (!isTravelling() || stepDuration <= 0) {
			return 0;
		}
		double d = axis == 0 ? to.x - from.x : axis == 1 ? to.y - from.y : to.z - from.z;
		return Math.abs(d) / stepDuration;
	}

	// ---- tasks ----

	void addTask(CraneUtils.CraneTask task) {
		tasks.add(task);
		processTasks();
	}

	/**
	 * A queued task is taken when the bridge is free, going home or idling; any other task runs to
	 * its end first.
	 */
	void processTasks() {
		if (inDowntime && (tasks.isEmpty() || tasks.getFirst().getParent() != maintMovement)) {
			return;
		}
		CraneUtils.CraneTask t = currentTask;
		if (t == null || t.getType() == CraneUtils.TaskType.TO_HOME || t.getType() == CraneUtils.TaskType.IDLE_WAIT) {
			CraneUtils.CraneTask next = tasks.pollFirst();
			if (next != null) {
				if (t != null) {
					stopMovement();
				}
				startTask(next);
			}
		}
	}

	private void startTask(CraneUtils.CraneTask task) {
		currentTask = task;
		if (task instanceof OverheadCraneMultiController_xjal.MovementTask) {
			OverheadCraneMultiController_xjal.MovementTask m = (OverheadCraneMultiController_xjal.MovementTask) task;
			planMovement(m.local, m.getSafeHeight(), m.isTimeMode() ? m.getMoveTime() : -1, m.getCraneMode());
			if (!inDowntime) {
				enterState(task.getType() == CraneUtils.TaskType.TO_HOME ? BridgeState.MOVING_HOME
						: attachedAgent != null ? BridgeState.MOVING_LOADED : BridgeState.MOVING_UNLOADED);
			}
			nextStep();
		} else if (!inDowntime) {
			enterState(seizer != null ? BridgeState.WAITING : BridgeState.IDLE);
		}
	}

	/** Ends the current task and tells its listener. */
	private void completeTask() {
		CraneUtils.CraneTask t = currentTask;
		currentTask = null;
		if (!inDowntime) {
			enterState(seizer != null ? BridgeState.WAITING : BridgeState.IDLE);
		}
		t.finish();
		processTasks();
		get_OverheadCraneMultiController_xjal().onBridgeMoved(this);
	}

	/** Drops the tasks of the parent; the current one stops where the bridge is. */
	void discardTasks(Object parent) {
		tasks.removeIf(t -> t.getParent() == parent);
		if (savedTask != null && savedTask.getParent() == parent) {
			savedTask = null;
		}
		if (currentTask != null && currentTask.getParent() == parent) {
			stopMovement();
			currentTask = null;
			if (!inDowntime) {
				enterState(seizer != null ? BridgeState.WAITING : BridgeState.IDLE);
			}
			processTasks();
			get_OverheadCraneMultiController_xjal().onBridgeMoved(this);
		}
	}

	boolean hasNoTasks() {
		return currentTask == null && tasks.isEmpty() && program == null;
	}

	/** The bridge may be moved out of another bridge's way: nothing holds it where it is. */
	boolean isPushable() {
		return !inDowntime && seizer == null && program == null
				&& (currentTask == null || currentTask.getType() == CraneUtils.TaskType.TO_HOME || currentTask.getType() == CraneUtils.TaskType.IDLE_WAIT);
	}

	// ---- movement ----

	/**
	 * The steps to the target: the hook goes up to the safe height, then the bridge and trolley
	 * move (one after the other step by step, else together), then the hook goes down.
	 */
	private void planMovement(Point target, double safeHeight, double moveTime, CraneUtils.CraneMode mode) {
		steps.clear();
		Point p = position();
		double safe = Double.isFinite(safeHeight) ? Math.max(safeHeight, target.z) : Math.max(p.z, target.z);
		if (p.z < safe) {
			p = new Point(p.x, p.y, safe);
			steps.add(new Step(p, 0, false));
		}
		if (mode == CraneUtils.CraneMode.STEP_BY_STEP) {
			p = new Point(target.x, p.y, p.z);
			steps.add(new Step(p, 0, false));
		}
		p = new Point(target.x, target.y, p.z);
		steps.add(new Step(p, 0, false));
		if (p.z != target.z) {
			steps.add(new Step(target.clone(), 0, false));
		}
		timeScale = 1;
		if (moveTime >= 0) {
			double total = 0;
			Point q = position();
			for (Step s : steps) {
				total += durationOf(q, s.to);
				q = s.to;
			}
			timeScale = total > 0 ? moveTime / total : 0;
		}
	}

	/** Time (s) of a straight move at the crane's speeds for the carried load; the slowest axis decides. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	double durationOf(Point a, Point b) {
		OverheadCrane c = crane();
		boolean loaded = attachedAgent != null;
		Agent agent = attachedAgent != null ? attachedAgent : seizer;
		double tb = b.x == a.x ? 0 : Math.abs(b.x - a.x) / c.bridgeSpeed(agent, loaded, MPS);
		double tt = b.y == a.y ? 0 : Math.abs(b.y - a.y) / c.trolleySpeed(agent, loaded, MPS);
		double th = b.z == a.z ? 0 : Math.abs(b.z - a.z) / c.hoistSpeed(agent, loaded, MPS);
		return Math.max(tb, Math.max(tt, th));
	}

	/** Starts the next step, or ends the task when none is left. */
	void nextStep() {
		Step s = steps.peekFirst();
		if (s == null) {
			step = null;
			if (program != null && currentTask == null) {
				program = null;
				if (!inDowntime) {
					enterState(seizer != null ? BridgeState.WAITING : BridgeState.IDLE);
				}
				processTasks();
			} else if (currentTask instanceof OverheadCraneMultiController_xjal.MovementTask) {
				completeTask();
			}
			return;
		}
		Point p = position();
		if (s.to != null && s.to.x != p.x && !get_OverheadCraneMultiController_xjal().clearWay(this, p.x, s.to.x)) {
			waitingForWay = true;
			return;
		}
		waitingForWay = false;
		steps.pollFirst();
		from = p;
		to = s.to != null ? s.to.clone() : p.clone();
		step = s;
		stepStart = time(SECOND);
		stepDuration = s.to != null ? durationOf(from, to) * (s.slave ? 1 : timeScale) : s.waitTime;
		scheduleStepEnd(stepDuration);
	}

	/** A slave move: clears the way for another bridge in the given time, keeping trolley and hook. */
	void moveAside(double offset, double duration) {
		stopMovement();
		Point p = position();
		steps.clear();
		from = p;
		to = new Point(offset, p.y, p.z);
		step = new Step(to, 0, true);
		stepStart = time(SECOND);
		stepDuration = duration;
		scheduleStepEnd(duration);
	}

	private void scheduleStepEnd(double duration) {
		stepEnd = new EventExecutor.ScheduledEvent() {
			private static final long serialVersionUID = 1L;

			@Override
			void execute() {
				stepEnd = null;
				onStepEnd();
			}
		};
		get_MHLSettings().getEventExecutor().scheduleIn(Math.max(0, duration), stepEnd);
	}

	private void onStepEnd() {
		Step s = step;
		countTravel(from, to, s);
		from = to.clone();
		step = null;
		placeAttachedAgent();
		get_OverheadCraneMultiController_xjal().onBridgeMoved(this);
		if (s != null && s.slave) {
			// Moved aside: the task it had goes on from here.
			processTasks();
			if (currentTask instanceof OverheadCraneMultiController_xjal.MovementTask && step == null) {
				OverheadCraneMultiController_xjal.MovementTask m = (OverheadCraneMultiController_xjal.MovementTask) currentTask;
				planMovement(m.local, m.getSafeHeight(), m.isTimeMode() ? m.getMoveTime() : -1, m.getCraneMode());
				nextStep();
			}
			return;
		}
		nextStep();
	}

	/** Stops the bridge where it is now. */
	void stopMovement() {
		if (stepEnd != null) {
			stepEnd.cancel();
			stepEnd = null;
			Point p = position();
			countTravel(from, p, step);
			from = p;
			to = p.clone();
		}
		step = null;
		steps.clear();
		waitingForWay = false;
	}

	private void countTravel(Point a, Point b, Step s) {
		if (s == null || s.to == null) {
			return;
		}
		double d = Math.abs(b.x - a.x) + Math.abs(b.y - a.y) + Math.abs(b.z - a.z);
		double t = time(SECOND) - stepStart;
		distanceTravelled += d;
		timeTravelling += t;
		if (s.slave) {
			distanceSlave += d;
			timeSlaved += t;
		}
		if (attachedAgent != null) {
			distanceTransportation += d;
		}
	}

	/** The carried agent hangs below the hook by its height. */
	void placeAttachedAgent() {
		if (attachedAgent != null) {
			Point hook = get_OverheadCraneMultiController_xjal().toAbsolute(this, position());
			hook.z -= attachedAgent.getSpace().toPixels(attachedAgent.getHeight(METER), METER);
			attachedAgent.setXYZ(hook);
		}
	}

	/** Runs the program's commands one after another, as moves relative to where the bridge stands. */
	void runProgram(CraneProgram program) {
		if (!hasNoTasks()) {
			error("Bridge " + markup.getFullName() + " is busy and cannot run a program");
		}
		this.program = program;
		steps.clear();
		Point p = position();
		for (CraneProgram.Command c : program.getCommandsInternal()) {
			if (c instanceof CraneProgram.CommandWait) {
				steps.add(new Step(null, ((CraneProgram.CommandWait) c).getTime(), false));
			} else if (c instanceof CraneProgram.CommandMoveComposite) {
				CraneProgram.CommandMoveComposite m = (CraneProgram.CommandMoveComposite) c;
				Point target = get_OverheadCraneMultiController_xjal().toLocal(m.getXYZ());
				double safe = Math.max(m.getSafeHeight(), Math.max(p.z, target.z));
				steps.add(new Step(p = new Point(p.x, p.y, safe), 0, false));
				steps.add(new Step(p = new Point(target.x, target.y, safe), 0, false));
				steps.add(new Step(p = target, 0, false));
			} else {
				Point d = ((CraneProgram.CommandMoveAtomic) c).getOffsets();
				p = new Point(p.x + (Double.isNaN(d.x) ? 0 : d.x), p.y + (Double.isNaN(d.y) ? 0 : d.y), p.z + (Double.isNaN(d.z) ? 0 : d.z));
				steps.add(new Step(p, 0, false));
			}
		}
		timeScale = 1;
		enterState(attachedAgent != null ? BridgeState.MOVING_LOADED : BridgeState.MOVING_UNLOADED);
		nextStep();
	}

	CraneProgram getProgram() {
		return program;
	}

	// ---- seize and statistics ----

	void seize(Agent agent, CraneUtils.Priority priority) {
		seizer = agent;
		seizePriority = priority;
		agentsHandled++;
		cycleStart = time(SECOND);
		if (!inDowntime && currentTask == null) {
			enterState(BridgeState.WAITING);
		}
	}

	void release() {
		seizer = null;
		seizePriority = null;
		scheduleMaintenanceUpdate();
		if (!Double.isNaN(cycleStart)) {
			cycles++;
			cycleTimeTotal += time(SECOND) - cycleStart;
			cycleStart = Double.NaN;
		}
		if (!inDowntime && currentTask == null) {
			enterState(BridgeState.IDLE);
		}
		get_OverheadCraneMultiController_xjal().onBridgeMoved(this);
	}

	void countConflict() {
		conflicts++;
	}

	void enterState(BridgeState s) {
		state = s;
		statistics.registerStateEnter(s, maintController == null ? null : maintController.currentTask);
	}

	OverheadCraneBridgeState getState() {
		return OverheadCraneBridgeState.valueOf(state.name());
	}

	double getStateTime(BridgeState s) {
		return toTimeUnits(statistics.getTotalStateTimeInModelUnits(s), SECOND);
	}

	double getUtilization() {
		return statistics.utilization();
	}

	void resetStats() {
		statistics.reset();
		distanceTravelled = distanceTransportation = distanceSlave = timeTravelling = timeSlaved = cycleTimeTotal = 0;
		agentsHandled = conflicts = cycles = 0;
	}

	double getDistanceTravelled() {
		return distanceTravelled;
	}

	double getDistanceTransportation() {
		return distanceTransportation;
	}

	double getDistanceSlave() {
		return distanceSlave;
	}

	double getTimeTravelling() {
		return timeTravelling;
	}

	double getTimeSlaved() {
		return timeSlaved;
	}

	int getAgentsHandled() {
		return agentsHandled;
	}

	int getConflicts() {
		return conflicts;
	}

	double getAverageCycleTime() {
		return cycles == 0 ? 0 : cycleTimeTotal / cycles;
	}

	boolean isFailed() {
		return maintController.isFailureActive();
	}

	boolean isInDowntime() {
		return inDowntime;
	}

	// ---- maintenance ----

	@Override
	public MaintenanceController_xjal getMaintenanceController(boolean create) {
		return maintController;
	}

	@Override
	public StatisticManager<?, MHLMaintenanceTask> getStatManager() {
		return statistics;
	}

	@Override
	public double getTimeInBusyState() {
		return statistics.getTotalBusyTimeForTriggerInModelUnits();
	}

	@Override
	public IMaintenanceableMarkup getMarkup() {
		return markup;
	}

	@Override
	public StatisticManager.UsageState getCurrentUsageState() {
		return statistics.currentUsageState();
	}

	/** A free bridge takes a downtime now; a seized one only for a higher priority that may preempt. */
	@Override
	public boolean shouldBeProcessedNow(double priority, boolean mayPreempt) {
		if (inDowntime) {
			return maintController.shouldPreempt(mayPreempt, priority);
		}
		if (seizer == null) {
			return true;
		}
		return mayPreempt && seizePriority != null && priority > seizePriority.priority;
	}

	@Override
	public boolean shouldBeProcessedNext(double priority) {
		return !(dtPrepActive && dtPrepTime > priority)
				&& !get_OverheadCraneMultiController_xjal().hasSeizeRequestAbove(this, priority);
	}

	@Override
	public void beginDT_prep(double priority) {
		dtPrepActive = true;
		dtPrepTime = priority;
	}

	@Override
	public void cancelDT_prep() {
		dtPrepActive = false;
		get_OverheadCraneMultiController_xjal().processSeizeQueue();
	}

	/**
	 * At the end of a cycle the bridge counts one usage cycle for its downtimes and takes a pending
	 * one when nothing holds it or waits for it, or when one is being prepared.
	 */
	void scheduleMaintenanceUpdate() {
		if (maintenanceEvent != null) {
			return;
		}
		maintenanceEvent = new EventExecutor.ScheduledEvent() {
			private static final long serialVersionUID = 1L;

			@Override
			void execute() {
				maintenanceEvent = null;
				boolean free = seizer == null && !get_OverheadCraneMultiController_xjal().hasSeizeRequestAbove(OverheadBridge_xjal.this, Double.NEGATIVE_INFINITY);
				maintController.updateDowntimeState(free || dtPrepActive);
			}
		};
		get_MHLSettings().getEventExecutor().scheduleIn(0, maintenanceEvent);
	}

	boolean isPreparingDowntime() {
		return dtPrepActive;
	}

	@Override
	public void registerDowntimeType(MHLMaintenanceTask task) {
		switch (task.downtimeBlock.activityType) {
		case ACTIVITY_FAILURE:
			enterState(BridgeState.FAILED);
			break;
		case ACTIVITY_CUSTOM:
			enterState(BridgeState.CUSTOM_DOWNTIME);
			break;
		default:
			enterState(BridgeState.MAINTENANCE);
		}
		maintMovement.waitInPlace();
	}

	/** The bridge stops where it is; its task is kept to go on after the downtime. */
	@Override
	public void startDowntime() {
		if (inDowntime) {
			return;
		}
		dtPrepActive = false;
		inDowntime = true;
		savedTask = currentTask;
		stopMovement();
		currentTask = null;
		if (seizer != null) {
			CraneItemExtension.of(seizer).liftItem();
		}
	}

	@Override
	public void stopDowntime() {
		if (!inDowntime) {
			return;
		}
		discardTasks(maintMovement);
		inDowntime = false;
		statistics.resumeSuspendedState();
		enterState(seizer != null ? BridgeState.WAITING : BridgeState.IDLE);
		if (savedTask != null) {
			tasks.addFirst(savedTask);
			savedTask = null;
		}
		if (seizer != null) {
			CraneItemExtension.of(seizer).lowerItem();
		}
		processTasks();
		get_OverheadCraneMultiController_xjal().processSeizeQueue();
	}

	@Override
	public Point getDowntimeResourceDestination(Agent self) {
		Point p = position();
		return get_OverheadCraneMultiController_xjal().toAbsolute(this, new Point(p.x, p.y, crane().getCraneHeight(METER)));
	}

	@Override
	public void discardMovementToDowntimeLocation() {
		maintMovement.prepare();
	}

	@Override
	public void moveToHomeForMaintenance() {
		maintMovement.moveTo(get_OverheadCraneMultiController_xjal().toAbsolute(this, markup.getInitialHookPoint(METER)));
	}

	@Override
	public void moveForMaintenance(Point p) {
		maintMovement.moveTo(p);
	}

	@Override
	public void moveForMaintenance(INode node) {
		maintMovement.moveTo(node.randomPointInside());
	}

	@Override
	public void moveForMaintenance(Agent destination) {
		Point p = destination.getXYZ();
		p.z += destination.getSpace().toPixels(destination.getHeight(METER), METER);
		maintMovement.moveTo(p);
	}

	void becameBusyCallback() {
		maintController.notifyBusyListeners();
	}

	@Override
	public String toString() {
		return markup == null ? super.toString() : markup.getFullName();
	}
}
