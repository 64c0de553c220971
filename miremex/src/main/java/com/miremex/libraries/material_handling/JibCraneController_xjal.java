package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.JibCrane;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.MovementType;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.processmodeling.StatisticManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.locationtech.jts.algorithm.Angle;

/**
 * A controller of a single jib crane.
 *
 * <p>Drives jib rotation, trolley travel and hook hoisting, processes seize requests and movement tasks,
 * takes blocked zones into account and coordinates maintenance downtimes.
 */
public class JibCraneController_xjal extends MHLBlock_xjal implements ICraneController, IMovableMaintenanceableController, INestedObject, StatisticManager.StatisticController<JibCraneStates, MHLMaintenanceTask> {

	/** Low-level representation of the jib crane structure. */
	public com.miremex.engine.markup.JibCrane markup;

	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale;

	/** Agent currently attached to the hook. */
	@MireMexCustomSerialization
	private transient Agent attachedAgent;

	@MireMexCustomSerialization
	private transient Shuttle_xjal jibShuttle;

	@MireMexCustomSerialization
	private transient Shuttle_xjal trolleyShuttle;

	@MireMexCustomSerialization
	private transient Shuttle_xjal hookShuttle;

	private CraneUtils.CraneTask activeMovement;

	private SegmentedRoutePlanner movementPlan;

	private List<CraneUtils.PendingRequest> seizeQueue;

	private LinkedList<CraneUtils.CraneTask> taskQueue;

	private double lastRotation;

	private double baseRotation;

	@MireMexCustomSerialization
	private transient Shuttle_xjal[] shuttles;

	private Agent seizer;

	private boolean inDowntime;

	private EventExecutor.ScheduledEvent decisionEvent;

	private EventExecutor.ScheduledEvent seizeQueueEvent;

	private EventExecutor.ScheduledEvent taskQueueEvent;

	private CraneUtils.CraneTask currentTask;

	private Map<Agent, CraneUtils.PendingRequest> seizeRequests;

	private EventExecutor.ScheduledEvent stateEvent;

	private Object lastSeizeTarget;

	private CraneUtils.JibCraneSpeeds timeCalculator;

	private int detachCount;

	private double rotationTarget;

	private long requestCounter;

	private CraneUtils.SimpleMotionParams cachedParams;

	private static boolean traceEnabled;

	private EventExecutor.ScheduledEvent maintenanceEvent;

	private CraneUtils.Priority seizeParams;


	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors20 = createElementDescriptors(JibCraneController_xjal.class);

	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * A maintenance controller that manages downtimes of this jib crane.
	 */
	public com.miremex.libraries.material_handling.MaintenanceController_xjal maintController;

	@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "Shuttle_xjal")
	public _internalPopulation_Population internalPopulation = new _internalPopulation_Population(this);

	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 2;

	protected Level level;

	private Level[] allLevels;

	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE) public transient MHLSettings mHLSettings;

	private StatisticManager<JibCraneStates, MHLMaintenanceTask> statistics;

	private boolean dtPrepActive;

	/**
	 * Priority of the downtime being prepared.
	 */
	private double dtPrepTime;

	private ICraneTask pendingTask;

	private CraneUtils.DowntimeListener maintMovement;

	public @MireMexInternalCodegenAPI JibCrane _markup_DefaultValue_xjal() {
		final JibCraneController_xjal controller_xjal = this;
		return null;
	}
	public void set_markup(JibCrane markup) {
		// Setting the same markup again skips both change handlers.
		if(markup==this.markup)return;
		JibCrane _old_markup = this.markup;
		this.markup = markup;
		onChange_markup_xjal(_old_markup);
		onChange();
	}
	/** @exclude */ protected void onChange_markup() { onChange_markup_xjal(markup); }
	@MireMexInternalCodegenAPI protected void onChange_markup_xjal(JibCrane _old_markup_) {
		
	}

	/** @exclude */ @Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		markup = _markup_DefaultValue_xjal();
	}

	/** @exclude */ @Override
	public boolean setParameter(String parameter, Object value, boolean onChangeBlock) {
		switch(parameter) {
			case "markup":
				if(onChangeBlock)set_markup((JibCrane) value);
				else markup = (JibCrane) value;
				return true;
		}
		return super.setParameter(parameter,value,onChangeBlock);
	}

	@Override
	public <T> T getParameter(String parameter) {
		switch(parameter) {
			case "markup": return (T) (markup);
		}
		return super.getParameter(parameter);
	}

	@Override
	public String[] getParameterNames() {
		// The names are cached in a static field, once for the whole class and shared by all
		// instances.
		String[] _parameterNames_ = JibCraneController_xjal.parameterNamesCache;
		if (_parameterNames_ == null) {
			List list = new ArrayList<>(Arrays.<String>asList(super.getParameterNames()));
			list.add("markup");
			parameterNamesCache = _parameterNames_ = (String[]) list.toArray(new String[list.size()]);
		}
		return _parameterNames_;
	}


	/** @exclude */ @Override @MireMexInternalCodegenAPI 
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors20;
	}
	static  { 
		scale = new Scale(10.0);
	}
	@Override
	public Scale getScale() {
		return scale;
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == maintController) return "maintController";
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> agentList) {
		if (agentList == internalPopulation) return "internalPopulation";
		return super.getNameOf(agentList);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

	public Shuttle_xjal internalPopulation(int index) {
		return internalPopulation.get(index);
	}

	public Shuttle_xjal add_internalPopulation() {
		int index = internalPopulation.size();
		final Shuttle_xjal agent = instantiate_internalPopulation_xjal(index);
		internalPopulation.callSetupParameters(agent, index);
		internalPopulation.callCreate(agent, index);
		agent.start();
		return agent;
	}

	public Shuttle_xjal add_internalPopulation(String name) {
		int index = internalPopulation.size();
		final Shuttle_xjal agent = instantiate_internalPopulation_xjal(index);
		agent.markParametersAreSet();
		agent.name = name;
		internalPopulation.callCreate(agent, index);
		agent.start();
		return agent;
	}

	public boolean remove_internalPopulation(Shuttle_xjal shuttle) {
		if (!internalPopulation._remove(shuttle)) return false;
		shuttle.removeFromFlowchart();
		shuttle.setDestroyed();
		shuttle.removeUsdObjects();
		return true;
	}

	protected MaintenanceController_xjal instantiate_maintController_xjal() {
		return new MaintenanceController_xjal(getEngine(), this, null);
	}

	private void loadDowntimes(MaintenanceController_xjal controller_xjal, TableInput tableInput) {
		controller_xjal.downtimeList = getDowntimes();
	}

	private @MireMexInternalCodegenAPI void configureMaintenance(MaintenanceController_xjal controller_xjal, TableInput tableInput) {
		
	}


	protected Shuttle_xjal instantiate_internalPopulation_xjal(int i) {
		Shuttle_xjal agent = new Shuttle_xjal(getEngine(), this, internalPopulation) {
			@Override
			public void onMoveComplete() {
				// Move completions go to the current plan only. Completions arriving when no plan
				// exists are ignored.
				if (JibCraneController_xjal.this.movementPlan != null) JibCraneController_xjal.this.movementPlan.onMotionDone(this);
			}

			@Override
			public boolean isAutomaticHorizontalRotation() {
				// only the first shuttle (the jib) turns automatically
				if (i == 0) return true;
				return false;
			}
		};
		internalPopulation._add(agent);
		return agent;
	}

	private void initShuttleName(Shuttle_xjal shuttle_xjal, int i, TableInput pt) {
		shuttle_xjal.name = shuttle_xjal._name_DefaultValue_xjal();
	}

	private @MireMexInternalCodegenAPI void setShuttleEnvironment(Shuttle_xjal shuttle_xjal, int i, TableInput pt) {
		shuttle_xjal.setEnvironment(this);
	}


	/**
	 * Returns the underlying low-level markup jib crane model element controlled by this controller.
	 *
	 * @return the associated {@link JibCrane} instance
	 */
	@Override
	public JibCrane<?> getMarkup() {
		return markup;
	}

	/**
	 * Calculates the ending angle of this crane's blocked zone in specified units.
	 *
	 * <p>The end angle is computed by adding the blocked zone start angle and the blocked zone angle.
	 * The angle is normalised in radians.
	 *
	 * @param out the units in which to return the end angle
	 * @return the end angle of the blocked zone
	 */
	double getBlockedZoneEnd(AngleUnits out) {
		// Example: a start of 170° and a zone angle of 30° give 200°, which normalises to -160°.
		double angle = normalizeAngle(getMarkup().getBlockedZoneStartAngle(RADIAN) + getMarkup().getBlockedZoneAngle(RADIAN), AngleFormat.FROM_PI_TO_PI);
		return RADIAN.convertTo(angle, out);
	}


	/**
	 * Calculates the starting angle of this crane's blocked zone in specified units.
	 *
	 * <p>The angle is normalised in radians.
	 *
	 * @param out the units in which to return the start angle
	 * @return the start angle of the blocked zone
	 */
	double getBlockedZoneStart(AngleUnits out) {
		double angle = normalizeAngle(getMarkup().getBlockedZoneStartAngle(RADIAN), AngleFormat.FROM_PI_TO_PI);
		return RADIAN.convertTo(angle, out);
	}


	/**
	 * Normalizes the given angle to fall within a specific range.
	 *
	 * <p>Two formats are supported:
	 * <ul>
	 *   <li>{@code FROM_PI_TO_PI}: returns values in the range (-π, π]</li>
	 *   <li>{@code FROM_0_TO_2PI}: returns values in the range [0, 2π)</li>
	 * </ul>
	 *
	 * @param angle     the angle to normalize (in radians)
	 * @param outFormat the desired output format
	 * @return the normalized angle in radians
	 */
	static double normalizeAngle(double angle, AngleFormat outFormat) {
		switch (outFormat) {
			case FROM_PI_TO_PI: {
				// Whole turns are added until the angle is above -π. Example: -3π/2 gives
				// floor(0.25 + 1) = 1, so one full turn is added and the result is π/2. Exactly -π
				// maps to π.
				if (angle <= -Math.PI) {
					angle += Math.PI * 2 * Math.floor((-angle - Math.PI) / (Math.PI * 2) + 1);
				} else if (angle > Math.PI) {
					// Example: 5π/2 gives floor((3π/2)/(2π) + 1) = 1, so one full turn is
					// subtracted and the result is π/2.
					angle -= Math.PI * 2 * Math.floor((angle - Math.PI) / (Math.PI * 2) + 1);
				}
				return angle;
			}
			case FROM_0_TO_2PI: {
				if (angle < 0) {
					// Example: -π/2 gives floor(0.25 + 1) = 1, so one full turn is added and the
					// result is 3π/2.
					angle += Math.PI * 2 * Math.floor(-angle / (Math.PI * 2) + 1);
				} else if (angle >= Math.PI * 2) {
					// Example: 5π/2 % 2π is π/2.
					angle = angle % (Math.PI * 2);
				}
				return angle;
			}
			default:
				return angle;
		}
	}

	/**
	 * Checks whether a value lies within a given angular range
	 *
	 * <p>Angles are first normalized to the range of -π to π (in radians).
	 * Then the method checks if {@code value} lies between {@code startAngle} and {@code endAngle} (bounds included),
	 * considering the range to wrap around if start is greater than end.
	 *
	 * <p>If start equals end, the method returns {@code false}.
	 *
	 * @param value      the angle to test
	 * @param startAngle the start of the angular range
	 * @param endAngle   the end of the angular range
	 * @return {@code true} if {@code value} lies within the specified range, {@code false} otherwise
	 */
	static boolean isAngleInRange(double value, double startAngle, double endAngle) {
		// All three angles are brought to (-π, π] before comparing, so inputs that differ by full
		// turns test the same.
		startAngle = normalizeAngle(startAngle, AngleFormat.FROM_PI_TO_PI);
		endAngle = normalizeAngle(endAngle, AngleFormat.FROM_PI_TO_PI);
		value = normalizeAngle(value, AngleFormat.FROM_PI_TO_PI);

		// An empty range contains nothing. This includes any zone whose end normalises to exactly
		// its start.
		if (startAngle == endAngle) {
			return false;
		} else if (startAngle < endAngle) {
			if (value <= endAngle && value >= startAngle) {
				return true;
			}
			return false;
		} else {
			if (value >= startAngle || value <= endAngle) {
				return true;
			}
			return false;
		}
	}


	/**
	 * Manual movement is not supported by this controller.
	 *
	 * @return always {@code null}
	 */
	@Override
	public ICraneMovementTask createManualMovementTask(Crane agent, Object priority, CraneUtils.Priority targetPoint_, Point speed, double listener, ICraneRequestDoneListener animParams) {
		return null;
	}

	/**
	 * Initializes the maintenance controller associated with this crane.
	 *
	 * <p>The controller is configured with the current MHL settings, the crane markup,
	 * and a maintenance movement listener that discards the tasks associated with it.
	 */
	private void initMaintenanceController() {
		maintController.settings = getSettings();
		maintController.mhlEntity = markup;
		maintController.setMaintenanceController(this);

		maintMovement = new CraneUtils.DowntimeListener(maintController, this, markup) {
			@Override
			void prepare() {
				JibCraneController_xjal.this.discardAssociatedTasks(JibCraneController_xjal.this.maintMovement);
			}
		};
	}

	/**
	 * Returns the total time (in internal model time units) that this crane
	 * has spent in busy states.
	 *
	 * @return total busy time
	 */
	@Override
	public double getTimeInBusyState() {
		return statistics.getTotalBusyTimeForTriggerInModelUnits();
	}

	/**
	 * Returns the total time (in seconds) that this crane has spent
	 * in the specified operational state.
	 *
	 * @param state the crane state to query
	 * @return total time spent in the given state, in seconds
	 */
	double getStateTime(JibCraneStates state) {
		return toTimeUnits(statistics.getTotalStateTimeInModelUnits(state), SECOND);
	}

	/**
     * Resets the collected statistics and the detach counter.
     */
    void currentTime() {
        // The base rotation is reset to the current jib rotation together with the statistics.
        statistics.reset();
        detachCount = 0;
        baseRotation = getJibRotation();
    }

	/**
     * Determines whether this jib crane is currently ready for any operation.
     *
     * <p>A crane is considered ready if:
     * <ul>
     *     <li>It is not in downtime ({@code inDowntime} is {@code false}); and</li>
     *     <li>It is not seized by an agent (as returned by {@link #addLevelElements()})</li>
     * </ul>
     *
     * @return {@code true} if the crane is available for a new task; {@code false} otherwise
     */
    public boolean isReady() { return !inDowntime && !addLevelElements(); }

    /**
     * Checks whether this jib crane is currently seized.
     *
     * @return {@code true} if the crane is currently assigned to an agent (i.e., {@code seizer != null}),
     * {@code false} otherwise
     */
    boolean addLevelElements() { return seizer != null; }

	/**
	 * Returns true if the maintenance controller reports an active failure.
	 *
	 * @return true if the crane is failed
	 */
	public boolean isFailed() { return maintController.isFailureActive(); }

	/** Checks whether an agent is attached to the hook. */
	boolean onLevelsCreated() { return attachedAgent != null; }

	/**
	 * Returns the utilization of the crane.
	 *
	 * @return the utilization
	 */
	double onBeforeInit() {
		return statistics.utilization();
	}

	/**
	 * Returns the current hook position in the controller's space, with the jib rotation.
	 *
	 * @return the hook position
	 */
	Position onInitDone() {
		// The hook position is transformed through the trolley and then the jib space, reusing the
		// same object. The rotation is then overwritten with the jib's rotation.
		Position hook = hookShuttle.getPosition(null);
		Point trolleyPoint_ = trolleyShuttle.transformToOuterSpace(hook, hook);
		Point jibPoint_ = jibShuttle.transformToOuterSpace(trolleyPoint_, trolleyPoint_);
		((Position) jibPoint_).rotation = jibShuttle.getRotation();
		return (Position) jibPoint_;
	}

	/** Drops the active movement and cancels its movement plan. */
	void createLevels() {
		// The dropped task is marked as not started, and the rotation target falls back to the
		// current jib rotation before the plan is cancelled.
		if (activeMovement != null) {
			onPlanCleared();
			activeMovement.setDone(false);
			activeMovement = null;
			rotationTarget = getJibRotation();
			cancelMovementPlan();
		}
	}

	private void scheduleDecision() {
		if (decisionEvent != null) return;
		// A non-null field means a decision is already pending, so many calls within one time step
		// coalesce into one zero-delay event.
		decisionEvent = new EventExecutor.ScheduledEvent() {
			@Override
			public void execute() {
				// The pending seize and task-queue events run first and synchronously, so the
				// decision sees a current seizer and current task.
				if (seizeQueueEvent != null) seizeQueueEvent.execute();
				if (taskQueueEvent != null) taskQueueEvent.execute();
				// The field is cleared before processing, so processCurrentTask may schedule a new
				// decision.
				decisionEvent = null;
				processCurrentTask();
			}
		};
		getSettings().getEventExecutor().scheduleIn(0.0, decisionEvent);
	}

	/**
	 * Selects the task to execute.
	 *
	 * <p>If there is no current task, an idle wait task is created and a waiting state is entered.
	 * If the active movement is the same task, it is reused. The task is then assigned
	 * and its movement is started unless the task is already done.
	 *
	 * @see CraneUtils.CraneTask
	 */
	private void processCurrentTask() {
		CraneUtils.CraneTask t = currentTask;
		// With no current task the crane idles in place. The recorded state is WAITING while
		// seized and IDLE_WAITING otherwise.
		if (t == null) {
			t = createWaitTask2(null, CraneUtils.TaskType.IDLE_WAIT);
			enterState(seizer != null ? JibCraneStates.WAITING : JibCraneStates.IDLE_WAITING);
		}
		CraneUtils.CraneTask current = activeMovement;
		if (current != null && t.isSameTask(current)) {
			t = current;
		}
		assignTask(t);
		if (!t.isDone()) {
			startMovement();
		}
	}

	/**
	 * Makes the given {@link CraneUtils.CraneTask} the active movement.
	 *
	 * <p>The previous active movement is dropped first. For a movement task with an undefined
	 * target height and radius, the current hook radius and a height of at least the safe height are used.
	 *
	 * @param task the new {@link CraneUtils.CraneTask} to assign
	 */
	private void assignTask(CraneUtils.CraneTask task) {
		createLevels();
		if (task instanceof CraneUtils.MovementTask) {
			CraneUtils.MovementTask cmt = (CraneUtils.MovementTask) task;
			activeMovement = cmt;

			Point targetPoint_ = cmt.getPosition();

			// When both y and z are undefined, the current hook y is kept and the height is held
			// at least at the safe height. The factor 10 matches the controller's Scale(10.0), as
			// in startMovement.
			if (Double.isNaN(targetPoint_.y) && Double.isNaN(targetPoint_.z)) {
				Point jIP = onInitDone();
				targetPoint_.y = jIP.y;
				targetPoint_.z = Math.max(cmt.getSafeHeight() * 10, jIP.z);
			}
			rotationTarget = cmt.getTargetRotation();
		}
		else if (task instanceof CraneUtils.WaitTask) {
			activeMovement = task;
			rotationTarget = getJibRotation();
		}
	}

	/**
	 * Starts the movement of the active task.
	 *
	 * <p>If no task is active, the method returns immediately.
	 * Otherwise, it marks the task, replaces the movement plan and starts it,
	 * either within the task's move time or with the current motion parameters.
	 */
	private void startMovement() {
		// The task is marked as started before the old plan is cancelled and replaced.
		// createLevels resets this flag to false when the task is dropped.
		if (activeMovement == null) return;
		activeMovement.setDone(true);
		cancelMovementPlan();

		if (activeMovement instanceof CraneUtils.MovementTask) {
			CraneUtils.MovementTask cmt = (CraneUtils.MovementTask) activeMovement;
			movementPlan = new SegmentedRoutePlanner(this, shuttles, onInitDone(),
					cmt.getPosition(), cmt.getCraneMode(), cmt.getSafeHeight() * 10);
			if (cmt.isTimeMode()) {
				movementPlan.startAt(cmt.getMoveTime());
			} else {
				movementPlan.startFrom(getCachedParams());
			}

			// The comparison is exact. When the target rotation already equals the jib rotation,
			// the completion check runs immediately instead of waiting for the plan's idle
			// callback.
			if (cmt.getPosition().rotation == getJibRotation()) {
				checkMovementComplete();
			}
		}
	}

	private void cancelMovementPlan() {
		if (movementPlan != null) {
			movementPlan.cancel();
			movementPlan = null;
		}
	}

	/**
	 * Returns the agent (seizer) currently holding this crane.
	 *
	 * @return the seizing agent, or {@code null} if the crane is not currently assigned
	 */
	@Override
	public Agent getSeizer(Crane bridge) {
		return seizer;
	}

	/**
	 * Creates a movement task for approaching an agent in order to seize it.
	 *
	 * <p>The resulting task is marked as preemptable.
	 *
	 * @param agent        the crane
	 * @param priority     the agent the task belongs to
	 * @param targetPoint_ the priority of the task
	 * @param callback     the point to which the crane should move
	 * @param listener     the speed of the movement
	 * @param animParams   listener to be notified upon task completion
	 * @return a {@link ICraneMovementTask} representing the movement to prepare for seizing
	 */
	@Override
	public ICraneMovementTask createToSeizeMovementTask(Crane agent, Object priority, CraneUtils.Priority targetPoint_, Point callback, double listener, ICraneRequestDoneListener animParams) {
		Position position = toRelativePosition(callback);
		// The priority argument is used as the agent key of a registered seize request. There must
		// be an entry for it, otherwise get returns null. The speed is stored on the request so
		// the resume tasks after a downtime reuse it.
		seizeRequests.get(priority).request.setSpeed(listener);
		return new CraneUtils.MovementTask(markup, priority, CraneUtils.TaskType.TO_SEIZE, targetPoint_, position, listener, animParams) {
			@Override
			public boolean isPreemptable() {
				return true;
			}
		};
	}


	/**
	 * Creates a movement task for approaching an agent in order to seize it,
	 * with a specified operation duration.
	 *
	 * <p>A negative operation time is reported as a markup error.
	 *
	 * @param agent          the crane
	 * @param priority       the agent the task belongs to
	 * @param targetPoint_   the priority of the task
	 * @param callback       the point to which the crane should move
	 * @param listener       the speed of the movement
	 * @param operationTime_ the time allocated for the movement
	 * @param animParams     listener to notify once the task completes
	 * @return a {@link ICraneMovementTask} for the preparation phase of a timed seizure
	 */
	@Override
	public ICraneMovementTask createToSeizeMovementTask(Crane agent, Object priority, CraneUtils.Priority targetPoint_, Point callback, double listener, double operationTime_, ICraneRequestDoneListener animParams) {
		seizeRequests.get(priority).request.setSpeed(listener);
		Position position = toRelativePosition(callback);
		// Only negative times are reported. Zero is accepted.
		if (operationTime_ < 0) {
			markup.error(Messages.ErrorMessage.OPERATION_TIME_IS_TOO_SMALL.format(priority));
		}
		return new CraneUtils.MovementTask(markup, priority, CraneUtils.TaskType.TO_SEIZE, targetPoint_, position, listener, operationTime_, animParams) {
			@Override
			public boolean isPreemptable() {
				return true;
			}
		};
	}

	/**
	 * Converts space coordinates to a position relative to the crane's markup.
	 * <p>
	 * Calculates the relative position by subtracting the markup's coordinates,
	 * then applies the ratio between the controller's scale and the markup space scale.
	 * Computes the horizontal rotation angle and assigns it to the position.
	 * </p>
	 *
	 * @param callback the space coordinates (x, y, z)
	 * @return the relative position with x, y, z coordinates and rotation angle
	 */
	private Position toRelativePosition(Point callback) {
		// k converts markup-space pixels to controller pixels. Example: with 10 px/m here and 20
		// px/m in the markup space, k is 0.5, so a 40 px offset (2 m) becomes 20 px. The rotation
		// is the polar angle of the relative x and y.
		Position position = new Position();
		double originX = markup.getX();
		double originY = markup.getY();
		// The markup's own z is relative to its level, so the level's outside z is added to get
		// the origin's absolute height.
		double originZ = markup.getZ() + markup.getOutsideLevelZ();
		double globalScale = getScale().pixelsPerUnit(METER);
		double localScale = markup.getSpace().getScale().pixelsPerUnit(METER);
		double k = globalScale / localScale;

		position.x = (callback.x - originX) * k;
		position.y = (callback.y - originY) * k;
		position.z = (callback.z - originZ) * k;
		position.rotation = atan2fast(position.y, position.x);

		return position;
	}

	/**
	 * Rotates a point around a center point by a specified angle.
	 * <p>
	 * Applies 2D rotation matrix transformation to compute new coordinates
	 * relative to the center. If the result object is null, creates a new
	 * Point.
	 * </p>
	 *
	 * @param centerX   the x-coordinate of the center point
	 * @param centerY   the y-coordinate of the center point
	 * @param pointDown the point_ to be rotated
	 * @param alpha     the rotation angle in radians
	 * @param point_    the point_ for storing the rotated coordinates
	 * @return the point_ with rotated coordinates
	 */
	private static Point rotatePoint(double centerX, double centerY, Point pointDown, double alpha, Point point_) {
		double cos = Math.cos(alpha);
		double sin = Math.sin(alpha);
		double xNew = (pointDown.x - centerX) * cos - (pointDown.y - centerY) * sin;
		double yNew = (pointDown.x - centerX) * sin + (pointDown.y - centerY) * cos;
		if (point_ == null) {
			point_ = new Point();
		}
		point_.setLocation(xNew + centerX, yNew + centerY);
		return point_;
	}

	/**
	 * Creates a movement task to carry an agent to a specific point.
	 *
	 * @param agent        the crane
	 * @param priority     the carried agent
	 * @param targetPoint_ the priority of the task
	 * @param callback     the point where the crane should move
	 * @param listener     the speed of the crane movement
	 * @param animParams   listener to be notified upon task completion
	 * @return a {@link ICraneMovementTask} instance for the planned operation
	 */
	@Override
	public ICraneMovementTask createWithAgentMovementTask(Crane agent, Object priority, CraneUtils.Priority targetPoint_, Point callback, double listener, ICraneRequestDoneListener animParams) {
		Position position = toRelativePosition(callback);
		return new CraneUtils.MovementTask(markup, priority, CraneUtils.TaskType.WITH_AGENT, targetPoint_, position, listener, animParams);
	}


	/**
	 * Creates a movement task to carry an agent to a specific point within the given time.
	 *
	 * @param agent         the crane
	 * @param priority      the carried agent
	 * @param targetPoint_  the priority of the task
	 * @param callback      the point where the crane should move
	 * @param listener      the speed of the crane movement
	 * @param operationTime the duration of the movement
	 * @param animParams    listener to be notified upon task completion
	 * @return a {@link ICraneMovementTask} instance for the planned operation
	 */
	@Override
	public ICraneMovementTask createWithAgentMovementTask(Crane agent, Object priority, CraneUtils.Priority targetPoint_, Point callback, double listener, double operationTime, ICraneRequestDoneListener animParams) {
		Position position = toRelativePosition(callback);
		Agent item = (Agent) priority;

		if (operationTime < 0) {
			markup.error(Messages.ErrorMessage.OPERATION_TIME_IS_TOO_SMALL.format(item));
		}
		return new CraneUtils.MovementTask(markup, priority, CraneUtils.TaskType.WITH_AGENT, targetPoint_, position, listener, operationTime, animParams);
	}


	/**
	 * Registers a seize request with the crane.
	 *
	 * <p>Validates the request, reports an error if the crane cannot reach both locations,
	 * adds the request to the seize queue and triggers processing of the seize queue.
	 *
	 * @param request the seize request to register
	 */
	@Override
	public void registerSeizeRequest(CraneSeizeRequest request) {
		request.validate();
		// 1. validate task
		if (request.getEnd() != null && (!isAccessible(markup, request.getStart()) || !isAccessible(markup, request.getEnd()))) {
			markup.error(Messages.ErrorMessage.BRIDGES_CANNOT_REACH_BOTH_LOCATIONS.format(markup.getFullName(), request.getAgent(), request.getEnd()));
		}
		// 2. create pending request
		CraneUtils.PendingRequest pendingRequest = new CraneUtils.PendingRequest((CraneUtils.CraneRequest) request);
		// 3. register pending request
		seizeRequests.put(request.getAgent(), pendingRequest);
		seizeQueue.add(pendingRequest);
		// 4. schedule processing
		scheduleSeizeProcessing();
	}

	private void scheduleSeizeProcessing() {
		if (seizeQueueEvent != null) return;
		seizeQueueEvent = new EventExecutor.ScheduledEvent() {
			@Override
			public void execute() {
				seizeQueueEvent = null;
				processSeizeQueue();
			}
		};
		getSettings().getEventExecutor().scheduleIn(0.0, seizeQueueEvent);
	}

	private void processSeizeQueue() {
		logTrace("Processing SeizeQueue...");
		if (seizeQueue.isEmpty()) {
			logTrace("\t Empty seize queue, return");
			return;
		}
		// The request with the greatest compareWith order is chosen. The request counter counts
		// down from Long.MAX_VALUE, so each later request carries a smaller second value than the
		// earlier ones.
		Comparator<CraneUtils.PendingRequest> activeRequests = (j2, j3) -> j2.compareWith(j3);

		CraneUtils.PendingRequest request = Collections.max(seizeQueue, activeRequests);

		if (dtPrepActive) {
			// A prepared downtime is preempted only by a strictly higher priority. Equal priority
			// keeps it.
			if (dtPrepTime >= request.priority.priority) {
				logTrace("\t Cannot preempt DT-prep, return");
				return;
			} else {
				logTrace("\t Preempting DT-prep");
				dtPrepActive = false;
			}
		}

		// While seized, only a preemptable current task with a strictly lower priority can be
		// preempted. Even then this pass only asks the listener to preempt and returns. The
		// request stays queued and is seized on a later pass, after the release schedules
		// processing again.
		if (addLevelElements()) {
			if (currentTask != null && currentTask.isPreemptable()) {
				if (currentTask.getPriority().priority >= request.priority.priority) {
					logTrace("\t Cannot preempt current seize (prio), return");
					return;
				}
				ICraneRequestDoneListener listener = currentTask.getListener();
				if (listener != null) {
					logTrace("\t Preempting another agent, return");
					listener.preemptSeize(seizer, this, markup);
				} else {
					logTrace("\t Will not preempt - no preemption listener, return");
				}
				return;
			} else {
				logTrace("\t Cannot preempt current seize (state), return");
				return;
			}
		}
		// During a downtime the maintenance controller decides. On preemption the suspended state
		// is resumed and a new decision is scheduled before the seize happens.
		if (inDowntime) {
			boolean shouldPreempt = maintController.shouldPreempt(true, request.priority.priority);

			if (shouldPreempt) {
				logTrace("\t Agent preempting current downtime");
				maintController.preemptIfNeeded(request.priority.priority);
				resumeSuspendedState();
				scheduleDecision();
			} else {
				logTrace("\t Cannot preempt DT, return");
				return;
			}
		}
		// The request leaves the queue only here. Every early return above keeps it queued for the
		// next pass.
		seizeQueue.remove(request);
		performSeize(request);

		logTrace("\t SEIZED: agent: %s", request.agent);
		logTrace("\t DONE: Processing SeizeQueue");
	}

	private void performSeize(CraneUtils.PendingRequest request) {
		// The item is linked to the crane and the seizer is set before the request is dispatched,
		// so listeners invoked by dispatch see the crane as seized.
		CraneItemExtension.of(request.agent).setCrane(markup);
		setSeizer(request.agent, request.priority);
		request.dispatch();
		markup.onSeize(request.agent);
	}

	/**
	 * Setting the same seizer again is a no-op, so the cached speeds survive.
	 */
	private void setSeizer(Agent agent, CraneUtils.Priority pr) {
		if (seizer == agent) return;
		seizer = agent;
		seizeParams = pr;
		cachedParams_reset();
	}

	void cachedParams_reset() {
		cachedParams = null;
	}


	/**
	 * Checks whether a given point_ is accessible to the specified crane.
	 *
	 * <p>Converts the absolute position to a position relative to the crane markup,
	 * and delegates to {@link #isAccessibleRelative} for the actual reachability test.
	 *
	 * @param targetPoint_ the crane to test for accessibility
	 * @param callback     the absolute point_ to check
	 * @return {@code true} if the point_ is reachable by the crane, {@code false} otherwise
	 * @see #isAccessibleRelative
	 */
	@Override
	public boolean isAccessible(Crane targetPoint_, Point callback) {
		Position relPosition = toRelativePosition(callback);
		return isAccessibleRelative(relPosition);
	}


	/**
	 * Checks whether a point_ in local (relative) coordinates is accessible to the JibCrane.
	 * Takes into account the crane's height, jib length, and blocked rotation zone.
	 *
	 * @param point_ the target point_ to check, in local crane coordinates
	 * @return {@code true} if the point_ is reachable by the crane; {@code false} otherwise
	 */
	public boolean isAccessibleRelative(Point point_) {
		// The three checks are: above the crane height, beyond the jib length in plan view, and
		// inside the blocked zone. A point exactly at the jib length is still reachable, because
		// the test is a strict >.
		Point point = CraneUtils.toLengthUnitsPoint(point_, this);
		if (point.z > markup.getCraneHeight(METER)) return false;

		double hypot = Math.hypot(point.x, point.y);
		if (hypot > markup.getJibLength(METER)) return false;

		if (markup.isBlockedZoneEnabled()) {
			double targetAngle = atan2fast(point.y, point.x);
			double start = getBlockedZoneStart(RADIAN);
			double end = getBlockedZoneEnd(RADIAN);

			// Zone bounds are included, so a target exactly on a boundary angle is unreachable.
			if (isAngleInRange(targetAngle, start, end)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates an unmovable wait task.
	 */
	@Override
	public ICraneWaitTask createWaitTask(Crane subscriber, Object task) {
		double time = Double.NEGATIVE_INFINITY;
		return createWaitTask2(task, CraneUtils.TaskType.UNMOVABLE_WAIT);
	}

	/**
	 * Registers a request to release the seized agent.
	 *
	 * <p>Unassigns the seizer, removes the agent's seize request, schedules
	 * further processing of the seize queue, notifies the markup and completes the request.
	 *
	 * @param releaseRequest the release request to register
	 */
	@Override
	public void registerReleaseRequest(ICraneReleaseRequest releaseRequest) {
		logTrace("Release request");
		Agent agent = releaseRequest.getAgent();

		// The seizer is cleared before the markup is notified, and seize processing is scheduled
		// so a waiting request can take the crane.
		setSeizer((Agent) null, (CraneUtils.Priority) null);
		seizeRequests.remove(agent);
		scheduleSeizeProcessing();

		markup.onRelease(agent);
		releaseRequest.complete();
	}

	private CraneUtils.WaitTask createWaitTask2(Object task, CraneUtils.TaskType taskType) {
		return new CraneUtils.WaitTask(markup, task, taskType);
	}

	private CraneUtils.WaitTask createTimedWaitTask(Object target, CraneUtils.TaskType waitType, double time, ICraneRequestDoneListener doneListener) {
		return new CraneUtils.WaitTask(markup, target, waitType, time, doneListener);
	}

	/**
	 * Adds a new transport task to the end of the task queue.
	 *
	 * @param task transport task
	 */
	@Override
	public void addTask(ICraneTask task) {
		CraneUtils.CraneTask craneTask = (CraneUtils.CraneTask) task;
		taskQueue.add(craneTask);
		logTrace("Added task: %s", craneTask);
		scheduleTaskQueue();
	}

	private void scheduleTaskQueue() {
		if (taskQueueEvent != null) return;
		taskQueueEvent = new EventExecutor.ScheduledEvent() {
			@Override
			public void execute() {
				if (seizeQueueEvent != null) {
					seizeQueueEvent.execute();
				}
				// After this event was executed early from another event, the field is already
				// null and the later scheduled firing does nothing.
				if (taskQueueEvent == null) return;
				taskQueueEvent = null;
				processTaskQueue();
			}
		};
		getSettings().getEventExecutor().scheduleIn(0.0, taskQueueEvent);
		logTrace("Scheduling task queue: processing scheduled");
	}

	private void processTaskQueue() {
		logTrace("Processing TaskQueue...");
		CraneUtils.CraneTask craneTask = currentTask;
		// A queued task is taken only when the crane is free, going home or idling. Any other
		// current task keeps running until it completes.
		if (craneTask == null || craneTask.getType() == CraneUtils.TaskType.TO_HOME || craneTask.getType() == CraneUtils.TaskType.IDLE_WAIT) {
			CraneUtils.CraneTask antiblockTask = pollNextTask();
			if (antiblockTask != null) {
				if (craneTask != null) {
					clearCurrentTask();
					logTrace("\tDiscarding CMT");
				}
				scheduleDecision();
				setCurrentTask(antiblockTask);
				logTrace("\tAssigning new CMT");
			}
		}
		logTrace("\tTask queue processed");
	}

	private CraneUtils.CraneTask pollNextTask() {
		// Tasks are taken first-in, first-out. Only the head of the queue is considered.
		if (taskQueue.size() > 1) {
			logTrace("WARNING: Choosing from several tasks!");
		}
		return taskQueue.pollFirst();
	}

	private void setCurrentTask(CraneUtils.CraneTask task) {
		currentTask = task;
		// Timed tasks do not use the speed parameters, so only untimed tasks invalidate the cached
		// speeds.
		if (!task.isTimed()) cachedParams_reset();

		if (task.getType() == CraneUtils.TaskType.TO_HOME) {
			enterState(JibCraneStates.MOVING_HOME);
		} else if (task.getType() == CraneUtils.TaskType.UNMOVABLE_WAIT) {
			if (task.isTimed()) enterState(JibCraneStates.WAITING);
		} else if (task instanceof CraneUtils.MovementTask) {
			if (task.isTimed()) {
				enterState(JibCraneStates.OUT_OF_CYCLE);
			}
			// A movement during a downtime keeps the downtime state in the statistics, so the
			// moving states are not entered.
			JibCraneStates state = getCurrentState();
			if (state == JibCraneStates.DT_FAILURE ||
					state == JibCraneStates.DT_CUSTOM ||
					state == JibCraneStates.DT_MAINTENANCE) {
				return;
			}
			if (onLevelsCreated()) {
				enterState(JibCraneStates.MOVING_LOADED);
			} else {
				enterState(JibCraneStates.MOVING_UNLOADED);
			}
		}
	}

	void onStructureReady() {
		if (seizeQueueEvent != null) seizeQueueEvent.execute();
		if (taskQueueEvent != null) taskQueueEvent.execute();
		if (decisionEvent != null) decisionEvent.execute();

		Agent agent = null;

		if (getSeizingAgent() != null) {
			agent = getSeizingAgent();
		}
		if (agent == null) {
			agent = getAttachedAgent();
		}
	}

	private Agent getAttachedAgent() {
		return attachedAgent;
	}

	private void scheduleCancelPending() {
		if (stateEvent != null) return;
		stateEvent = new EventExecutor.ScheduledEvent() {
			@Override
			public void execute() {
				onStructureReady();
				stateEvent = null;
			}
		};
		getSettings().getEventExecutor().scheduleIn(0.0, stateEvent);
	}

	private void checkMovementComplete() {
		if (activeMovement instanceof CraneUtils.MovementTask) {
			CraneUtils.MovementTask movement = (CraneUtils.MovementTask) activeMovement;
			if (movement != currentTask) {
				return;
			}
			if (movement.getListener() == lastSeizeTarget) {
				if (resetPlainVariables()) {
					return;
				}
			}
		}
	}

	boolean resetPlainVariables() {
		return false;
	}


	/**
	 * The parameters are built lazily and cached. The cache is cleared whenever the seizer, the
	 * attached agent or an untimed current task changes, because the speeds depend on those.
	 */
	private CraneUtils.SimpleMotionParams getCachedParams() {
		if (cachedParams == null) cachedParams = buildMotionParams(onLevelsCreated(), seizer);

		return cachedParams;
	}

	/**
	 * The fields are filled with speeds rather than with their namesakes: rotation into maxSpeed,
	 * trolley into acceleration, lifting into jerk. Each speed depends on the seizer and on
	 * whether an agent hangs on the hook.
	 */
	private CraneUtils.SimpleMotionParams buildMotionParams(boolean z, Agent seizerAgent) {
		CraneUtils.SimpleMotionParams motionParams = new CraneUtils.SimpleMotionParams();
		motionParams.maxSpeed = timeCalculator.getRotationSpeed(seizerAgent, z);
		motionParams.acceleration = timeCalculator.getTrolleySpeed(seizerAgent, z);
		motionParams.jerk = timeCalculator.getLiftingSpeed(seizerAgent, z);
		return motionParams;
	}

	private Agent getSeizingAgent() {
		return seizer;
	}

	private double getJibRotation() {
		return jibShuttle.getRotation();
	}

	private void clearCurrentTask() {
		CraneUtils.CraneTask task = currentTask;
		currentTask = null;

		if (task != null && task == activeMovement) {
			createLevels();
			scheduleDecision();
		}
	}

	@Override
	public void build() {
		super.build();
		((JibCraneDescriptor) markup.getLibraryDescriptor()).setController(this);

		// The shuttles nest as jib → trolley → hook, each in the previous one's space. Hook
		// coordinates are therefore relative to the trolley, and trolley coordinates to the jib.
		taskQueue = new java.util.LinkedList<>();
		seizeQueue = new java.util.LinkedList<>();
		jibShuttle = add_internalPopulation("jib");
		trolleyShuttle = add_internalPopulation("trolley");
		hookShuttle = add_internalPopulation("hook");
		jibShuttle.setSpace(this);
		trolleyShuttle.setSpace(jibShuttle);
		hookShuttle.setSpace(trolleyShuttle);

		// The initial hook point becomes (angle, radius, height). The angle sets the jib rotation,
		// the radius the trolley x and the height the hook z, all in pixels.
		Point point_ = toPolarPoint(markup.getInitialHookPoint(METER));
		double x0 = toPixels(point_.y, METER);
		double z0 = toPixels(point_.z, METER);

		jibShuttle.setRotation(point_.x);
		trolleyShuttle.setXYZ(x0, 0, 0);
		hookShuttle.setXYZ(0, 0, z0);

		// This must come before createStatistics, which copies the rotation target into
		// baseRotation.
		rotationTarget = getJibRotation();
		createStatistics();

		// The order jib, trolley, hook is relied on by SegmentedRoutePlanner and by the automatic
		// rotation of shuttle 0.
		shuttles = new Shuttle_xjal[]{jibShuttle, trolleyShuttle, hookShuttle};

		initMaintenanceController();
	}

	/**
	 * Starts a downtime on the crane through the maintenance controller.
	 */
	public void fail() {
		maintController.startDowntimeTask();
	}

	/**
	 * Stops the downtime through the maintenance controller.
	 */
	public void repair() {
		maintController.stopDowntimeTask();
	}

	/**
	 * Called when the current movement plan is cleared.
	 */
	private void onPlanCleared() {
	}

	/**
	 * Discards all tasks (currently active, in queue or saved) associated with the given parent agent or object.
	 *
	 * @param parent agent or object whose tasks should be discarded
	 * @see CraneUtils.CraneTask#getParent()
	 */
	@Override
	public void discardAssociatedTasks(Object parent) {
		logTrace("Discarding tasks associated with: %s", parent);

		// Tasks are matched by the identity of their parent. The crane is rescheduled only when
		// the current task was among the discarded ones.
		taskQueue.removeIf(task -> task.getParent() == parent);
		if (currentTask != null && currentTask.getParent() == parent) {
			clearCurrentTask();
			scheduleTaskQueue();
			scheduleDecision();
		}
		if (pendingTask != null && pendingTask.getParent() == parent) {
			pendingTask = null;
		}
	}

	/**
	 * Removes all seize requests associated with the given agent.
	 *
	 * @param param the agent for which seize requests should be removed
	 */
	@Override
	public void discardSeizeRequests(Object param) {
		Agent seizer = (Agent) param;
		// Only queued requests are removed. Entries in the request map stay.
		seizeQueue.removeIf(pr -> pr.agent == seizer);
	}

	/**
	 * Checks whether any tasks are currently assigned to the crane.
	 *
	 * @return {@code true} if no tasks are assigned, {@code false} otherwise
	 */
	@Override
	public boolean hasNoTasksFor(Crane crane) {
		// A saved downtime task is not counted.
		if (currentTask == null && taskQueue.isEmpty() && seizeQueue.isEmpty())
			return true;
		return false;
	}

	/**
	 * Attaches an agent to the crane's hook.
	 *
	 * @param bridge2        the crane
	 * @param agent          the agent to carry
	 * @param startAnimating whether to check that the hook is inside the agent's dimensions
	 */
	@Override
	public void attachAgent(Crane bridge2, Agent agent, boolean startAnimating) {
		if (startAnimating) {
			Point pt = agent.getXYZ(null);
			Point hook = markup.getAbsoluteHookPosition();
			double d = hook.distance2D(pt);
			double distance = markup.getSpace().toLengthUnits(d, METER);
			double max = Math.max(agent.getLength(METER), agent.getWidth(METER));
			// The horizontal tolerance is half the agent's larger footprint side. Example: a 4 m ×
			// 2 m agent accepts the hook within 2 m of the agent's position.
			if (distance > max / 2) {
				markup.error(String.format("Hook must be inside agent's dimensions to attach the agent %s", agent));
			}
			double dz = hook.z - pt.z;
			dz = markup.getSpace().toLengthUnits(dz, METER);
			// The hook must be between the agent's base and its top: 0 ≤ dz ≤ height.
			if (dz > agent.getHeight(METER) || dz < 0) {
				markup.error(String.format("Hook must be inside agent's dimensions to attach the agent %s", agent));
			}
		}
		attachAgentInternal(agent);
	}

	/**
	 * Attaches an agent to the hook shuttle with a relative position.
	 *
	 * <p>If another agent is already attached, or if the crane is seized by another agent,
	 * an error is raised. The agent's relative position is calculated based on its height
	 * and its rotation relative to the jib.
	 *
	 * @param agent the agent to attach
	 */
	private void attachAgentInternal(Agent agent) {
		// Attaching the same agent twice is a no-op.
		if (attachedAgent == agent) {
			return;
		}
		if (attachedAgent != null) {
			markup.error(String.format("Cannot attach agent %s to the crane %s. Agent %s already attached", agent, markup.getFullName(), attachedAgent));
		}
		if (seizer != null && seizer != agent) {
			markup.error(String.format("Cannot attach agent %s to the crane %s. The crane already seized by another agent %s", agent, markup.getFullName(), seizer));
		}
		attachedAgent = agent;
		// The agent hangs its full height below the hook. Its rotation is offset by 0 or ±π
		// relative to the jib.
		double z = -toPixels(agent.getHeight(), METER);
		Position shift = new Position(0, 0, z, getAgentRotationOffset(agent), 0);
		CraneItemExtension.of(agent).attachToShuttlePosition(hookShuttle, shift);
		cachedParams_reset();
	}

	/**
	 * Detaches the currently attached agent from the crane.
	 *
	 * @param bridge            the crane
	 * @param hideAnimatedAgent whether a missing attached agent is reported as an error
	 */
	@Override
	public void detachAgent(Crane bridge, boolean hideAnimatedAgent) {
		if (hideAnimatedAgent && attachedAgent == null) {
			markup.error(String.format("Cannot detach agent animation: the bridge %s has no attached agent", markup.getFullName()));
		}
		// Detaching is allowed with nothing attached when the flag is false, and the counter is
		// incremented in that case too.
		if (attachedAgent != null) {
			CraneItemExtension.of(attachedAgent).detachShuttle();
			attachedAgent = null;
			cachedParams_reset();
		}
		detachCount++;
	}

	/**
	 * Creates a new seize request with the specified parameters.
	 *
	 * @param agent               the agent issuing the request
	 * @param crane               the crane
	 * @param percentStart        the first location
	 * @param percentEnd          the second location
	 * @param listener            callback to invoke when the request is completed
	 * @param priority            priority of the request
	 * @param firstPriority       passed to the request
	 * @param agentAnimatDistance passed to the request
	 * @return a configured {@link CraneSeizeRequest} instance
	 */
	@Override
	public CraneSeizeRequest createSeizeRequest(Agent agent, Crane crane, Point percentStart, Point percentEnd, ICraneRequestDoneListener listener, double priority, double firstPriority, double agentAnimatDistance) {
		// Post-decrement: the first request gets Long.MAX_VALUE, the next one Long.MAX_VALUE - 1,
		// and so on.
		CraneUtils.Priority pr = new CraneUtils.Priority(priority, requestCounter--);
		return new CraneUtils.CraneRequest(listener, agent, crane, percentStart, percentEnd, pr, firstPriority, agentAnimatDistance);
	}

	/**
	 * Creates a new release request for the specified agent and crane.
	 *
	 * @param agent         the agent to be released
	 * @param bridge        the crane
	 * @param doneListener_ callback invoked once release is performed
	 * @return a {@link ICraneReleaseRequest} instance
	 */
	@Override
	public ICraneReleaseRequest createReleaseRequest(Agent agent, Crane bridge, ICraneRequestDoneListener doneListener_) {
		return new CraneUtils.ReleaseRequest(doneListener_, agent, bridge);
	}

	private Position getHomePosition() {
		return markup.getInitialHookPoint((Function<Object, Object>) p -> toPixels((Double) p, METER));
	}

	/**
	 * Creates a movement task to send the crane to its home position.
	 *
	 * <p>Uses the minimum priority and {@link CraneUtils.TaskType#TO_HOME}.
	 *
	 * @param crane          the crane
	 * @param subscriber     object the task belongs to
	 * @param listener       speed to use when returning home
	 * @param operationTime_ listener called on completion
	 * @return a {@link ICraneMovementTask} representing the return task
	 */
	@Override
	public ICraneMovementTask createHomeMovementTask(Crane crane, Object subscriber, double listener, ICraneRequestDoneListener operationTime_) {
		Position homePosition = getHomePosition();
		// Going home uses the minimum priority, so any other request outranks it.
		return new CraneUtils.MovementTask(((JibCrane) crane), subscriber, CraneUtils.TaskType.TO_HOME, CraneUtils.Priority.MIN_PRIORITY, homePosition, listener, operationTime_);
	}


	private void cancelAndReassign() {
		onPlanCleared();

		CraneUtils.CraneTask currentMovement = activeMovement;
		createLevels();
		completeTask(currentMovement);
	}

	/**
	 * Every task is finished, but only the current task triggers rescheduling. Returning home ends
	 * the cycle and lets a pending downtime be checked.
	 */
	private void completeTask(CraneUtils.CraneTask t) {
		t.finish();

		if (t != currentTask) return;

		scheduleTaskQueue();
		scheduleDecision();
		currentTask = null;

		if (t.isTimed()) {
			if (canSkipCompletion()) return;
		}
		if (t.getType() == CraneUtils.TaskType.TO_HOME) {
			enterState(JibCraneStates.OUT_OF_CYCLE);
			scheduleMaintenanceUpdate();
		}
	}

	private void clearMovementPlan() {
		movementPlan.cancel();
		movementPlan = null;
	}

	private SegmentedRoutePlanner getMovementPlan() {
		return movementPlan;
	}

	private boolean canSkipCompletion() {
		return false;
	}

	/**
	 * Calculates the rotation from one angle to another.
	 *
	 * <p>Without a blocked zone the shorter way is taken; with a blocked zone the rotation
	 * goes the way that does not cross the zone's boundaries.
	 *
	 * @param fromAngle the initial angle
	 * @param toAngle   the angle to calculate the difference to
	 * @return the signed angle difference
	 */
	double getAngleDelta(double fromAngle, double toAngle) {
		// With a blocked zone the rotation is first taken counter-clockwise (a non-negative
		// delta). It is switched to the clockwise way when either zone boundary lies on the
		// counter-clockwise arc from the start angle to the target. Example: from 0 to -π/2 the
		// delta becomes 3π/2. If a boundary at π/2 lies on that arc, it turns into -π/2. A delta
		// of zero stays zero because signum(0) is 0.
		double delta = toAngle - fromAngle;
		if (markup.isBlockedZoneEnabled()) {
			if (Math.signum(delta) < 0) {
				delta += 2 * Math.PI;
			}
			double start = getBlockedZoneStart(RADIAN);
			double end = getBlockedZoneEnd(RADIAN);
			start = normalizeAngle(start, AngleFormat.FROM_PI_TO_PI);
			end = normalizeAngle(end, AngleFormat.FROM_PI_TO_PI);
			if (isAngleInRange(start, fromAngle, toAngle) ||
					isAngleInRange(end, fromAngle, toAngle)
			) {
				delta += -Math.signum(delta) * 2 * Math.PI;
			}
		} else {
			// Without a blocked zone the shorter way is taken. Example: from 170° to -170° the raw
			// delta of -340° becomes +20°.
			if (Math.abs(delta) > Math.PI) {
				delta += -Math.signum(delta) * 2 * Math.PI;
			}
		}
		return delta;
	}

	@Override
	public Point transformToOuterSpace(Point local0, Point mark983) {
		Point jibAgentPosition = markup.getXYZ();
		double globalScale = getScale().pixelsPerUnit(METER);
		double localScale = markup.getSpace().getScale().pixelsPerUnit(METER);
		// This is the inverse scale of toRelativePosition. The fixed cosine 1 and sine 0 mean no
		// rotation is applied, only scaling and the shift to the markup position. The level's z is
		// added to the height.
		double k = localScale / globalScale;

		jibAgentPosition.z += markup.getLevel().getZ();
		double v = jibAgentPosition.x;
		double y0 = jibAgentPosition.y;
		double z0 = jibAgentPosition.z;

		double cosX = +1 * k;
		double sinX = 0 * k;

		double x1 = local0.x;
		double y1 = local0.y;
		double z1 = local0.z;

		double xt = +(cosX * x1) - (sinX * y1) + v;
		double yt = +(sinX * x1) + (cosX * y1) + y0;
		double zt = z1 * k + z0;

		if (mark983 == null) mark983 = new Point(xt, yt, zt);
		else mark983.setLocation(xt, yt, zt);
		return mark983;
	}

	private double getAgentRotationOffset(Agent agent) {
		double jibAngle = normalizeAngle(agent.getRotation(), AngleFormat.FROM_0_TO_2PI);
		double bigJibAngle = normalizeAngle(jibShuttle.getRotation(), AngleFormat.FROM_0_TO_2PI);

		RADIAN.convertTo(jibAngle, DEGREE);
		RADIAN.convertTo(bigJibAngle, DEGREE);

		double delta = normalizeAngle(jibAngle - bigJibAngle, AngleFormat.FROM_PI_TO_PI);

		// An agent heading within 90° of the jib keeps its orientation. Otherwise it is turned by
		// π, against the sign of the difference.
		if (Math.abs(delta) <= Math.PI / 2) return 0;
		return -Math.signum(delta) * Math.PI;
	}

	private void logTrace(String format, Object... args) {
		if (traceEnabled) {
			trace("[%7.2f]: ", time(SECOND));
			traceln(format, args);
		}
	}

	private void updateMaintenanceState() {
		if (seizeQueueEvent != null) seizeQueueEvent.execute();
		boolean eligible = false;

		// The crane is eligible for a downtime when nothing is queued or seized, or when a
		// downtime is being prepared. Pending seize processing runs first so the check sees the
		// current queue.
		if (seizeQueue.isEmpty() && seizer == null) {
			eligible = true;
		}
		if (dtPrepActive) {
			eligible = true;
		}
		maintController.updateDowntimeState(eligible);
	}

	private void scheduleMaintenanceUpdate() {
		if (maintenanceEvent == null) {
			maintenanceEvent = new EventExecutor.ScheduledEvent() {
				@Override
				public void execute() {
					maintenanceEvent = null;
					updateMaintenanceState();
				}
			};
			getSettings().getEventExecutor().scheduleIn(0.0, maintenanceEvent);
		}
	}

	private void createStatistics() {
		baseRotation = rotationTarget;
		double simulationStartTime = toModelTime(time(SECOND) - markup.getStatisticsStartTime(), SECOND);
		statistics = new StatisticManager<>(this, simulationStartTime, new JibCraneStates[]{ JibCraneStates.IDLE_WAITING, JibCraneStates.OUT_OF_CYCLE });
	}

	/**
	 * Creates a downtime-related movement task to relocate the crane for maintenance purposes.
	 *
	 * <p>The task is assigned {@link CraneUtils.TaskType#TO_DOWNTIME}.
	 *
	 * @param b              the crane
	 * @param s              object the task belongs to
	 * @param priority       priority of the task
	 * @param point_         destination point_
	 * @param rotationSpeed  speed to use for the movement
	 * @param operationTime_ listener called on completion
	 * @return a {@link ICraneMovementTask} representing the maintenance transport operation
	 */
	@Override
	public ICraneMovementTask createDowntimeMovementTask(Crane b, Object s, double priority, Point point_, double rotationSpeed, ICraneRequestDoneListener operationTime_) {
		Position position = toRelativePosition(point_);
		// The second value comes from the shared counter, like seize request priorities.
		return new CraneUtils.MovementTask(markup, s, CraneUtils.TaskType.TO_DOWNTIME, new CraneUtils.Priority(priority, getRequestCounter()), position, rotationSpeed, operationTime_);
	}

	/**
	 * Enters a new operational state for the crane and registers it with the statistics manager.
	 *
	 * <p>For states of category 0, loading and unloading flush the pending events and cancel
	 * a scheduled state event; other states schedule such an event.
	 *
	 * @param state the {@link JibCraneStates} to enter
	 */
	void enterState(JibCraneStates state) {
		MHLMaintenanceTask task = null;
		// Downtime states are recorded together with the maintenance controller's current task.
		if (state.isDowntimeState()) {
			task = maintController.currentTask;
		}
		statistics.registerStateEnter(state, task);
		if (state.category().equals(new Integer(0))) {
			// Loading and unloading flush the pending events at once and cancel a scheduled flush.
			// Other category-0 states schedule one.
			if (state == JibCraneStates.LOADING || state == JibCraneStates.UNLOADING) {
				onStructureReady();

				if (stateEvent != null) {
					stateEvent.cancel();
					stateEvent = null;
				}
			} else {
				scheduleCancelPending();
			}
		}
	}

	public double getTime() {
		return time();
	}


	/** @exclude */ @Override @MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() { 
		return super.isPublicPresentationDefined();
	}
	/** @exclude */ @Override @MireMexInternalCodegenAPI public boolean isEmbeddedAgentPresentationVisible(Agent agent) { 
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	private @MireMexInternalCodegenAPI void addLevelElements4() {
		level.addAll(new LevelElement[]{
		});
	}
	@Override
	public Level[] getLevels() {	
		return allLevels;
	}
	@MireMexInternalCodegenAPI
	private void onLevelsSetup() {
	
	}
	private @MireMexInternalCodegenAPI void onPresentationSetup() {
	
	}
	private @MireMexInternalCodegenAPI void onCreated() {
	
	}
	private void createLevels5() {
		/** @formatter:off */
		level = new Level(this
			, "level"
			, SHAPE_DRAW_2D3D
			, 0
			, true
			, true
			/** @formatter:on */
		);
		allLevels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level});
		onLevelsSetup();
	}
	@Override
	public @MireMexInternalCodegenAPI ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	@Override
	public @MireMexInternalCodegenAPI ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	public JibCraneController_xjal(Engine engine, Agent owner, AgentList<? extends JibCraneController_xjal> ownerPopulation) { 
		super(engine, owner, ownerPopulation);
		createBaseStructure();
	}
	@Override @MireMexInternalCodegenAPI public void onOwnerChanged_xjal() { 
		super.onOwnerChanged_xjal();
		linkMHLSettings();
	}
	@Override @MireMexInternalCodegenAPI public void instantiateBaseStructure_xjal() { 
		super.instantiateBaseStructure_xjal();
		createBaseStructure();
	}
	private @MireMexInternalCodegenAPI void createBaseStructure() { 
		maintController = instantiate_maintController_xjal();
		createLevels5();
		linkMHLSettings();
	}
	@MireMexInternalCodegenAPI private void linkMHLSettings() {
		mHLSettings = get_MHLSettings();
	}
	public JibCraneController_xjal() { 
		super();
	}
	public JibCraneController_xjal(JibCrane markup) {
		super();
		markParametersAreSet();
		this.markup = markup;
	}
	private @MireMexInternalCodegenAPI void onCreateHook() { 
	}
	@Override @MireMexInternalCodegenAPI public void doCreate() {
		super.doCreate();
		onCreateHook();
	
		resetPlainVariables3();
	
		final Map customObject = (Map)getRootAgent().ext(ExtRootModelAgent.class)
				.getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
	
		onPresentationSetup();
		addLevelElements4();
		level.initialize();
		presentation.initialize_xjal(false, false, new Object[]{level});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		onCreateHook();
		icon.initialize_xjal((ModelElementDescriptorUtils[])(getElementProperty("com.miremex.libraries.material_handling.JibCraneController_xjal.icon", "modelElementDescriptors")), false, true, new Object[]{});
		icon.setIconOffsets(0.0,0.0);
		/** @formatter:off */
		loadDowntimes(maintController, null);
		configureMaintenance(maintController,null);
		maintController.createAsEmbedded();
		internalPopulation.setEnvironment(this);
		for (int i2 = 0; i2 < internalPopulation.size(); i2++) {
			final Shuttle_xjal shuttle = internalPopulation.get(i2);
		
			initShuttleName(shuttle, i2, null);
			setShuttleEnvironment(shuttle, i2, null);
		
			shuttle.createAsEmbedded();
		}
		setupInitialConditions_xjal(JibCraneController_xjal.class);
		/** @formatter:on */
		onCreated();
	}
	@Override @MireMexInternalCodegenAPI public void doStart() {
		super.doStart();
		for (Iterator it = internalPopulation.iterator(); it.hasNext();) ((Agent) it.next()).startAsEmbedded();
		maintController.startAsEmbedded();
	
	}
	@Override @MireMexInternalCodegenAPI public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		resetPlainVariables3();
	}
	@MireMexInternalCodegenAPI private void resetPlainVariables3() {
		seizer = null;
		inDowntime = false;
		decisionEvent = null;
		seizeQueueEvent = null;
		taskQueueEvent = null;
		currentTask = null;
		seizeRequests = new LinkedHashMap<>();
		stateEvent = null;
		lastSeizeTarget = new String();
		timeCalculator = new CraneUtils.JibCraneSpeeds(markup);
		detachCount = 0;
		rotationTarget = 0;
		// Request priorities count down from this value.
		requestCounter = Long.MAX_VALUE;
		cachedParams = null;
		maintenanceEvent = null;
		seizeParams = null;
	}
	public MHLSettings get_MHLSettings() { 
		Agent owner = getOwner();
		if(owner instanceof MHLSettings) {
			return (MHLSettings) owner;
		}
		return null;
	}
	@Override public List<Object> getEmbeddedObjects() {
		List r = super.getEmbeddedObjects();
		if(r == null) r = new LinkedList<>();
		r.add(maintController);
		r.add(internalPopulation);
		return r;
	}
	@Override public AgentList<? extends JibCraneController_xjal> getPopulation() {
		return (AgentList<? extends JibCraneController_xjal>) super.getPopulation();
	}
	@Override public List<? extends JibCraneController_xjal> agentsInRange(double maxDistance) {
		return (List<? extends JibCraneController_xjal>) super.agentsInRange(maxDistance);
	}
	@Override @MireMexInternalCodegenAPI public void onDestroy() {
		maintController.onDestroy();
		for (Iterator it = internalPopulation.iterator(); it.hasNext();) ((Agent) it.next()).onDestroy();
		super.onDestroy();
	
	}
	@Override @MireMexInternalCodegenAPI public void doFinish() {
		super.doFinish();
		maintController.doFinish();
	
		for (Iterator it = internalPopulation.iterator(); it.hasNext();) ((Agent) it.next()).doFinish();
	}

	public class _internalPopulation_Population extends AgentArrayList<Shuttle_xjal> {

		_internalPopulation_Population(com.miremex.engine.Agent owner_) {
			super(owner_);
		}

		@Override @MireMexInternalCodegenAPI
		public Shuttle_xjal instantiateAgent(int i) {
			return JibCraneController_xjal.this.instantiate_internalPopulation_xjal(i);
		}

		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}

		@MireMexInternalCodegenAPI @Override
		public void callSetupParameters(Shuttle_xjal agent_, int i, TableInput pt) {
			JibCraneController_xjal.this.initShuttleName(agent_, i, pt);
		}

		@MireMexInternalCodegenAPI @Override
		public void callCreate(Shuttle_xjal agent_, int i, TableInput pt) {
			JibCraneController_xjal.this.setShuttleEnvironment(agent_, i, pt);
			agent_.create();
		}

	}

	public ICraneTask createResumeDeliveryTask() {
		// This requires a seizer with a registered request. The target is the request's second
		// point. A listener is passed only when the seizer is currently in a MoveByCrane block.
		CraneUtils.PendingRequest pendingRequest = seizeRequests.get(seizer);
		Point point = pendingRequest.end;
		double rotationSpeed = pendingRequest.request.getSpeed();
		CraneUtils.Priority priority = pendingRequest.request.getPriority();
		Agent seizer = this.seizer;
		MoveByCrane.CraneRequestListener listener = null;
		FlowchartBlock block = seizer.currentBlock();
		if (block instanceof MoveByCrane) {
			MoveByCrane mbc = (MoveByCrane) block;
			listener = mbc.requestListener;
		}
		return createWithAgentMovementTask(markup, seizer, priority, point, rotationSpeed, CraneUtils.wrapListener(seizer, listener));
	}

	public ICraneTask createResumeSeizeTask() {
		// The target is the request's first point, with the same speed and priority as the
		// original request.
		CraneUtils.PendingRequest pendingRequest = seizeRequests.get(seizer);
		Point point = pendingRequest.start;
		double rotationSpeed = pendingRequest.request.getSpeed();
		CraneUtils.Priority priority = pendingRequest.request.getPriority();
		return createToSeizeMovementTask(markup, seizer, priority, point, rotationSpeed, CraneUtils.wrapListenerWithPreempt(seizer, pendingRequest.request.getListener()));
	}

	@Override
	public MaintenanceController_xjal getMaintenanceController(boolean downtimeDomain) {
		return maintController;
	}

	public void becameBusyCallback() {
		maintController.notifyBusyListeners();
	}

	@Override
	public StatisticManager.UsageState getCurrentUsageState() {
		return statistics.currentUsageState();
	}

	/**
	 * Returns the current operational state of this crane from the statistics manager.
	 *
	 * @return the current {@link JibCraneStates} of the crane
	 */
	JibCraneStates getCurrentState() {
		return statistics.currentState(0);
	}

	@Override
	public StatisticManager<?, MHLMaintenanceTask> getStatManager() {
		return statistics;
	}

	public long getRequestCounter() {
		// This returns the value before the decrement, like createSeizeRequest. On a fresh counter
		// the first call returns Long.MAX_VALUE.
		requestCounter--;
		return requestCounter + 1;
	}

	@Override
	public void beginDT_prep(double priority_) {
		dtPrepActive = true;
		dtPrepTime = priority_;
	}

	@Override
	public void cancelDT_prep() {
		dtPrepActive = false;
		scheduleSeizeProcessing();
	}

	@Override
	public void registerOutOfCycleState(Crane bridge) {
		enterState(JibCraneStates.OUT_OF_CYCLE);
		scheduleMaintenanceUpdate();
	}

	@Override
	public void registerInCycleState(Crane bridge) {
		enterState(JibCraneStates.IN_CYCLE);
	}

	@Override
	public void registerWaitingState(Crane bridge) {
		enterState(JibCraneStates.WAITING);
	}

	@Override
	public void registerLoadingState(Crane bridge) {
		enterState(JibCraneStates.LOADING);
	}

	@Override
	public void registerUnloadingState(Crane bridge) {
		enterState(JibCraneStates.UNLOADING);
	}

	/**
	 * Returns the point where a downtime resource should go.
	 *
	 * <p>This is the trolley position in the outermost space.
	 *
	 * @param agent agent requesting access
	 * @return the destination point
	 */
	@Override
	public Point getDowntimeResourceDestination(Agent agent) {
		Point pt = new Point();
		// The trolley's local origin, transformed outward, is the trolley's position.
		return trolleyShuttle.transformToOutermostSpace(pt, pt);
	}

	/**
	 * Called when a downtime of a particular type is registered.
	 *
	 * <p>Enters the corresponding downtime state and notifies the maintenance movement listener.
	 */
	@Override
	public void registerDowntimeType(MHLMaintenanceTask task) {
		JibCraneStates state;
		switch (task.downtimeBlock.activityType) {
			case ACTIVITY_MAINTENANCE:
				state = JibCraneStates.DT_MAINTENANCE;
				break;
			case ACTIVITY_FAILURE:
				state = JibCraneStates.DT_FAILURE;
				break;
			case ACTIVITY_CUSTOM:
				state = JibCraneStates.DT_CUSTOM;
				break;
			default:
				// An activity type outside the three known ones fails immediately.
				throw new IncompatibleClassChangeError();
		}
		enterState(state);
		maintMovement.waitInPlace();
	}

	/**
	 * Determines whether a downtime task or seize request should be processed immediately.
	 *
	 * <p>During a downtime the maintenance controller decides. Otherwise the request is processed
	 * if the crane is not seized, or, when {@code downtime} is {@code true}, if its priority
	 * is higher than the priority of the current seize.
	 *
	 * @param priority_ priority of the task or downtime
	 * @param downtime  whether preemption is allowed
	 * @return {@code true} if the request should be processed immediately
	 */
	@Override
	public boolean shouldBeProcessedNow(double priority_, boolean downtime) {
		if (inDowntime) {
			return maintController.shouldPreempt(downtime, priority_);
		}
		if (seizer == null) {
			return true;
		}
		if (!downtime) return false;

		// A seize is preempted only by a strictly higher priority. Without the downtime flag, a
		// seized crane never processes now.
		if (Double.compare(priority_, seizeParams.priority) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Compares a given priority_ with the priorities of all pending seize requests
	 * and of the downtime being prepared.
	 *
	 * @param priority_ priority to compare with
	 * @return {@code true} if no pending seize request and no prepared downtime has a greater priority
	 */
	@Override
	public boolean shouldBeProcessedNext(double priority_) {
		// Ties do not block: only a strictly greater queued or prepared priority defers the
		// caller.
		if (seizeQueue.stream().anyMatch(pr -> pr.priority.priority > priority_)) {
			return false;
		}
		if (dtPrepActive && dtPrepTime > priority_) {
			return false;
		}
		return true;
	}

	boolean hasTimedSeize() {
		CraneUtils.CraneTask task = currentTask;
		if (task == null) return false;
		CraneUtils.PendingRequest pendingRequest = seizeRequests.get(task.getParent());
		if (pendingRequest == null) return false;
		// A value of -1 from getHeight() is the one treated here as no timed seize.
		if (pendingRequest.request.getHeight() != -1) return true;
		return false;
	}

	/**
	 * Starts crane-level downtime, saving and clearing the current task.
	 */
	@Override
	public void startDowntime() {
		// Starting a downtime twice is a no-op. The current task is saved before it is cleared,
		// because clearing sets the field to null.
		if (inDowntime) return;
		if (hasTimedSeize()) {
			error("Unsupported operation. Interaction between downtime and crane operation time movement is not yet implemented.");
		}
		logTrace("Start downtime");
		dtPrepActive = false;
		inDowntime = true;
		saveCurrentTask();
		clearCurrentTask();
		if (seizer != null) {
			CraneItemExtension.of(seizer).liftItem();
		}
	}

	private void resumeSuspendedState() {
		inDowntime = false;
		statistics.resumeSuspendedState();
	}

	/**
	 * Ends the downtime and resumes interrupted operations.
	 */
	@Override
	public void stopDowntime() {
		if (!inDowntime) return;
		logTrace("Stop downtime");
		// Maintenance movement tasks are discarded first. A seized crane then resumes its seize,
		// or its delivery if an agent hangs on the hook, and drops the saved task. A free crane
		// restores the saved task instead.
		discardAssociatedTasks(maintController);

		ICraneTask task;
		if (seizer != null) {
			if (attachedAgent == null) {
				task = createResumeSeizeTask();
				clearCurrentTask();
				addTask(task);
				pendingTask = null;
			} else {
				task = createResumeDeliveryTask();
				clearCurrentTask();
				addTask(task);
				pendingTask = null;
			}
		} else {
			restoreSavedTask();
		}
		// Statistics resume before the three events are scheduled, so the states entered by them
		// are counted normally.
		resumeSuspendedState();

		scheduleSeizeProcessing();
		scheduleTaskQueue();
		scheduleDecision();
	}

	private void saveCurrentTask() {
		pendingTask = currentTask;
	}

	private void restoreSavedTask() {
		clearCurrentTask();
		if (pendingTask != null) {
			addTask(pendingTask);
			pendingTask = null;
		}
	}

	/**
	 * Sends the crane to its home position for maintenance.
	 */
	@Override
	public void moveToHomeForMaintenance() {
		Point home = getHomePosition();
		// The home position is in controller pixels, so it is converted to the outermost space
		// before moving.
		Point point = transformToOutermostSpace(home, new Point());
		maintMovement.moveTo(point);
	}

	/**
	 * Sends the crane to the given point for maintenance.
	 */
	@Override
	public void moveForMaintenance(Point where) {
		maintMovement.moveTo(where);
	}

	@Override
	public void moveForMaintenance(INode transit) {
		Point where = transit.randomPointInside();
		maintMovement.moveTo(where);
	}

	@Override
	public void moveForMaintenance(Agent seizer) {
		Point point = seizer.getXYZ();
		// The target is the top of the agent: its height is converted to pixels in the agent's own
		// space and added to z.
		double z = seizer.getSpace().toPixels(seizer.getHeight(METER), METER);
		point.z += z;
		maintMovement.moveTo(point);
	}

	@Override
	public void discardMovementToDowntimeLocation() {
		maintMovement.prepare();
	}

	/** Converts (x, y, z) to (angle, radius, z); uses the jib rotation when the angle is undefined. */
	Point toPolarPoint(Point cp) {
		Point r = cp.clone();
		double x = cp.x;
		double y = cp.y;
		double d = Math.hypot(cp.x, cp.y);
		double w = Double.isFinite(d) ? d : 0;

		// A point on the mast axis or with non-finite x or y has no defined direction, so the
		// current jib angle is kept and no rotation is planned toward it.
		if (!Double.isFinite(x) ||
				!Double.isFinite(y) ||
				w == 0) {
			r.x = Angle.normalize(jibShuttle.getRotation());
		} else {
			r.x = atan2fast(y, x);
		}
		r.y = w;
		return r;
	}

	static class EventMotion extends CraneUtils.AbsSynchronousMotion<RouteMovementTask> {

		private final EventExecutor eventExecutor;

		EventMotion(EventExecutor eventExecutor) {
			super();
			this.eventExecutor = eventExecutor;
		}

		EventMotion(EventExecutor eventExecutor, double time) {
			super(time);
			this.eventExecutor = eventExecutor;
		}

		@Override
		void scheduleEvent(double delay, EventExecutor.ScheduledEvent r) {
			eventExecutor.scheduleIn(delay, r);
		}
	}

	static class RotationMovement implements IMovement {

		private Agent space;
		private double startRotation;
		private double endRotation;
		private double rotationDelta;

		private static Point scratchPoint = new Point();
		private static final Point originPoint = new Point();

		RotationMovement(Agent space, double startRotation, double endRotation, double rotationDelta) {
			this.space = space;
			this.startRotation = startRotation;
			this.endRotation = endRotation;
			this.rotationDelta = rotationDelta;
		}

		Position positionAtRotation(double fraction, Position position) {
			if (position == null) {
				position = new Position(scratchPoint);
			}
			double signum = Math.signum(rotationDelta);

			double absl = fraction * signum;
			position.setRotation(startRotation + absl);
			return position;
		}

		Position getEndPosition() {
			return new Position(originPoint, endRotation, 0);
		}

		@Override
		public double distance(LengthUnits units) {
			// The distance is the absolute rotation in radians. The units argument is ignored.
			return Math.abs(rotationDelta);
		}

		@Override
		public Agent getSpace() {
			return space;
		}

		@Override
		public Level getLevel() {
			return null;
		}

		@Override
		public INetworkMarkupElement getNetworkElement() {
			return null;
		}

		public INetwork<?, ?> getNetwork() {
			return null;
		}

		@Override
		public MovementType getType() {
			return MovementType.PLAIN;
		}

		public boolean contains(IRouteLocation location) {
			return false;
		}

		@Override
		public IRouteLocation getLocationAtOffset(double offset, LengthUnits units, IRouteLocation location) {
			return null;
		}

	}

	static class SegmentedRoutePlanner extends CraneUtils.CraneMotionSequence<EventMotion, CraneUtils.SimpleMotionParams, Point> {

		private JibCraneController_xjal controller;

		private Shuttle_xjal hoistShuttle;
		private Shuttle_xjal trolleyShuttle;
		private Shuttle_xjal hookShuttle;

		private double tolerance;

		private final Point scratchStart;

		private final Point scratchEnd;

		public SegmentedRoutePlanner(JibCraneController_xjal controller, Shuttle_xjal[] shuttles, Point startPoint_, Point endPoint_, CraneUtils.CraneMode mode, double margin) {
			super(controller, startPoint_, endPoint_, mode, margin, shuttles);
			this.scratchStart = new Point();
			this.scratchEnd = new Point();

			this.controller = controller;
			// The order relies on build() filling the array as jib, trolley, hook. The field named
			// hoistShuttle is the jib shuttle, which carries the rotation.
			this.hoistShuttle = shuttles[0];
			this.trolleyShuttle = shuttles[1];
			this.hookShuttle = shuttles[2];
			// Example: a 20 m jib gives 0.0001 × 20 × 10 = 0.02. The factor 10 is the same as the
			// controller's Scale(10.0).
			this.tolerance = 0.0001 * controller.getMarkup().getJibLength(JibCraneController_xjal.METER) * 10;
		}


		@Override
		void scheduleDelay(double delay) {
		}

		@Override
		void onIdle() {
			controller.checkMovementComplete();
		}

		@Override
		void onFullyIdle() {
			controller.cancelAndReassign();
		}

		@Override
		void onMotionsExhausted() {
			controller.clearMovementPlan();
		}

		/** Builds the waypoints in polar coordinates (angle, radius, height) for the given crane mode. */
		@Override
		LinkedList<Point> planWaypoints(Point start_, Point end_, CraneUtils.CraneMode mode, double margin) {
			LinkedList<Point> waypoints = new LinkedList<>();

			Point startTranslated = controller.toPolarPoint(start_);
			Point endTranslated = controller.toPolarPoint(end_);

			waypoints.add(startTranslated);

			// Start and end closer than the tolerance in plan view produce a single direct
			// segment, with no safe-height lift.
			if (start_.distance2D(end_) < tolerance) {
				waypoints.add(endTranslated);
			} else {
				// A hook below the safe height is raised to it first, before any horizontal
				// motion.
				if (startTranslated.z < margin) {
					waypoints.add(new Point(startTranslated.x, startTranslated.y, margin));
				}

				double currentHeight = waypoints.getLast().z;
				switch (mode) {
					// In this mode the hoist never runs together with the horizontal motion. When
					// going down, the hook first moves horizontally at the current height and then
					// lowers. Otherwise it first hoists to the target height and then moves
					// horizontally.
					case INDEPENDENT_HOIST:
						if (endTranslated.z < currentHeight) {
							waypoints.add(new Point(endTranslated.x, endTranslated.y, currentHeight));
							waypoints.add(new Point(endTranslated.x, endTranslated.y, endTranslated.z));
						} else {
							waypoints.add(new Point(startTranslated.x, startTranslated.y, endTranslated.z));
							waypoints.add(new Point(endTranslated.x, endTranslated.y, endTranslated.z));
						}
						break;
					// In this mode rotation, trolley travel and hoisting run together in one
					// segment. A target below the safe height is reached by first arriving above
					// it at the safe height and then lowering.
					case CONCURRENT:
						if (endTranslated.z < margin) {
							waypoints.add(new Point(endTranslated.x, endTranslated.y, margin));
							waypoints.add(new Point(endTranslated.x, endTranslated.y, endTranslated.z));
						} else {
							waypoints.add(new Point(endTranslated.x, endTranslated.y, endTranslated.z));
						}
						break;
					// In this mode each axis moves on its own. When going down the order is
					// rotate, travel the trolley, then lower. Otherwise it is hoist, rotate, then
					// travel the trolley.
					case STEP_BY_STEP:
						if (endTranslated.z < currentHeight) {
							waypoints.add(new Point(endTranslated.x, startTranslated.y, currentHeight));
							waypoints.add(new Point(endTranslated.x, endTranslated.y, currentHeight));
							waypoints.add(new Point(endTranslated.x, endTranslated.y, endTranslated.z));
						} else {
							waypoints.add(new Point(startTranslated.x, startTranslated.y, endTranslated.z));
							waypoints.add(new Point(endTranslated.x, startTranslated.y, endTranslated.z));
							waypoints.add(new Point(endTranslated.x, endTranslated.y, endTranslated.z));
						}
						break;
					default:
						break;
				}
			}
			Point previous = waypoints.getFirst();
			for (Iterator<Point> iter = waypoints.listIterator(1); iter.hasNext(); ) {
				Point current = iter.next();

				if (previous.equals(current, 0)) {
					iter.remove();
				} else {
					previous = current;
				}
			}
			// A plan whose points all collapse into one is padded to two identical points. This
			// keeps at least one segment, so the duration array is never empty.
			if (waypoints.size() == 1) waypoints.add(waypoints.get(0));
			return waypoints;
		}

		@Override
		void startMotion(CraneUtils.SimpleMotionParams params, LinkedList<Point> translatedWayPoints) {
			Point previous = translatedWayPoints.getFirst();
			Iterator<Point> iter = translatedWayPoints.listIterator(1);

			EventExecutor eventExecutor = controller.getSettings().getEventExecutor();
			while (iter.hasNext()) {
				Point current = iter.next();

				EventMotion events = new EventMotion(eventExecutor);
				// The segment's moves are added to one EventMotion and run in parallel. The jib
				// rotates by the delta from getAngleDelta, so a blocked zone is respected.
				if (previous.x != current.x) {
					double start = previous.x;
					double end = current.x;
					double delta = controller.getAngleDelta(start, end);

					RotationMovement rotation = new RotationMovement(controller, start, end, delta);
					RouteData routeData = new RouteData(new IMovement[]{rotation});
					// The motion parameter fields are reused as speeds. maxSpeed is the rotation
					// speed, acceleration the trolley speed and jerk the lifting speed; see
					// buildMotionParams.
					events.add(new RouteMovementTask(0, params.maxSpeed, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, hoistShuttle, routeData));
					incrementPending();
				}
				// The trolley moves along the jib's local x axis, so the radius becomes an x
				// coordinate.
				if (previous.y != current.y) {
					Point startPoint = new Point(previous.y, 0, 0);
					Point endPoint_ = new Point(current.y, 0, 0);

					PlainMovement move = new PlainMovement(hoistShuttle, startPoint, endPoint_);
					RouteData routeData = new RouteData(new IMovement[]{move});
					events.add(new RouteMovementTask(trolleyShuttle.getMoveOffset(), params.acceleration, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, trolleyShuttle, routeData));
				}
				// The hook moves along the trolley's local z axis, so the height becomes a z
				// coordinate.
				if (previous.z != current.z) {
					Point startPoint = new Point(0, 0, previous.z);
					Point endPoint_ = new Point(0, 0, current.z);

					PlainMovement move = new PlainMovement(trolleyShuttle, startPoint, endPoint_);
					RouteData routeData = new RouteData(new IMovement[]{move});
					events.add(new RouteMovementTask(hookShuttle.getMoveOffset(), params.jerk, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, hookShuttle, routeData));
				}
				motions.add(events);
				previous = current;
			}
		}

		@Override
		void startMotionAt(double time, LinkedList<Point> translatedWayPoints) {
			double[] timings = computeSegmentDurations(translatedWayPoints, time);

			int i = 0;
			Iterator<Point> iter = translatedWayPoints.listIterator(1);

			Point previous = translatedWayPoints.getFirst();

			EventExecutor eventExecutor = controller.getSettings().getEventExecutor();
			while (iter.hasNext()) {
				Point current = iter.next();
				double seconds = timings[i++];
				EventMotion events = new EventMotion(eventExecutor, seconds);
				if (previous.x != current.x) {
					double start = previous.x;
					double end = current.x;
					double delta = controller.getAngleDelta(start, end);

					RotationMovement rotation = new RotationMovement(controller, start, end, delta);
					RouteData routeData = new RouteData(new IMovement[]{rotation});
					// In timed mode every move of a segment gets the segment's full duration, so
					// rotation, trolley travel and hoisting in one segment start and end together.
					events.add(new RouteMovementTask(seconds, hoistShuttle, routeData));
					incrementPending();
				}
				if (previous.y != current.y) {
					Point startPoint = new Point(previous.y, 0, 0);
					Point endPoint_ = new Point(current.y, 0, 0);

					PlainMovement move = new PlainMovement(hoistShuttle, startPoint, endPoint_);
					RouteData routeData = new RouteData(new IMovement[]{move});
					events.add(new RouteMovementTask(seconds, trolleyShuttle, routeData));
				}
				if (previous.z != current.z) {
					Point startPoint = new Point(0, 0, previous.z);
					Point endPoint_ = new Point(0, 0, current.z);

					PlainMovement move = new PlainMovement(trolleyShuttle, startPoint, endPoint_);
					RouteData routeData = new RouteData(new IMovement[]{move});
					events.add(new RouteMovementTask(seconds, hookShuttle, routeData));
				}
				motions.add(events);
				previous = current;
			}
		}

		/** Splits the total time between the segments proportionally to their lengths. */
		private double[] computeSegmentDurations(LinkedList<Point> translatedWayPoints, double time) {
			Iterator<Point> iter = translatedWayPoints.listIterator(1);

			double[] timings = new double[translatedWayPoints.size() - 1];
			double dist = 0;

			Point start = translatedWayPoints.getFirst();
			int i = 0;
			while (iter.hasNext()) {
				Point current = iter.next();
				timings[i] = segmentLength(start, current);
				dist += timings[i];
				start = current;
				i++;
			}

			double[] result = timings;
			for (int k = 0, lim = result.length; k < lim; k++) {
				double w = timings[k] / dist;
				result[k] = (Double.isFinite(w) ? w : 1 / timings.length) * time;
			}
			return result;
		}

		private double segmentLength(Point start, Point end) {
			// The two scratch points are reused on every call, so this method is not reentrant for
			// one planner.
			toCartesian(start, scratchStart);
			toCartesian(end, scratchEnd);
			return scratchStart.distance(scratchEnd);
		}

		/**
		 * Polar waypoints keep the angle in x and the radius in y. For example, (π/2, 5, z) maps
		 * to about (0, 5, z); the height passes through unchanged.
		 */
		private void toCartesian(Point pt, Point r) {
			r.x = pt.y * Math.cos(pt.x);
			r.y = pt.y * Math.sin(pt.x);
			r.z = pt.z;
		}

		@Override
		double distanceBetween(Point point2, Point point21) {
			return 0;
		}

		@Override
		CraneUtils.CraneMotionSequence createNext() {
			return controller.getMovementPlan();
		}

		@Override
		boolean matchesShuttle(Shuttle_xjal shuttle_xjal) {
			// Only the jib shuttle belongs to this sequence for matching.
			if (shuttle_xjal == hoistShuttle)
				return true;
			else
				return false;
		}

	}

	static class RouteMovementTask extends CraneUtils.ShuttleMove {

		RouteMovementTask(double time, Shuttle_xjal agent, RouteData routeData) {
			super(time, agent, routeData);
		}

		RouteMovementTask(double startSpeed, double maxSpeed, double endSpeed, double align, Shuttle_xjal shuttle_xjal, RouteData routeData) {
			super(startSpeed, maxSpeed, endSpeed, align, shuttle_xjal, routeData);
		}

		@Override
		void onArrived() {
			throw new RuntimeException("Internal error: unimplemented method");
		}

		@Override
		boolean isAtEnd() {
			return false;
		}

		@Override
		void onComplete() {

		}

	}
}
