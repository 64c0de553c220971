/*
 * Simulates one conveyor path. It keeps an ordered list of items (real agents and phantom
 * placeholders) placed by leading and trailing edges in nanometers, and drives a single conveyor
 * motion from which each item's own motion is derived. Every motion change goes through
 * changeMotion. It snapshots the old motion, pushes the new one into all items inside a scheduler
 * change bracket, then notifies the markup, listeners and statistics. Accumulating conveyors stop
 * items one by one and let those behind close up with the gap; other types freeze the whole belt
 * when any item blocks. A direction change is deferred until speed reaches zero, and build must
 * run before items or motion are used.
 */
package com.miremex.libraries.material_handling;

import static com.miremex.engine.AccelerationUnits.MPS_SQ;
import static com.miremex.engine.LengthUnits.METER;
import static com.miremex.engine.SpeedUnits.MPS;
import static com.miremex.engine.TimeUnits.SECOND;
import static com.miremex.engine.markup.ConveyorDirection.CONVEYOR_BACKWARD;
import static com.miremex.engine.markup.ConveyorDirection.CONVEYOR_FORWARD;
import static com.miremex.engine.markup.ConveyorType.CONVEYOR_TYPE_CELL;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.ConveyorState;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.IMaintenanceableMarkup;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.StatisticManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Controller bound to one ConveyorPath markup. Iterating it yields a snapshot of the agents of
 * placed items, and its downtime, statistics and maintenance hooks share the motion state below.
 */
public class ConveyorPathController_xjal<T extends Agent> extends MHLBlock_xjal implements IMaintenanceableController, StatisticManager.StatisticController<ConveyorPathController_xjal.MotionState,MHLMaintenanceTask>, Iterable<Agent> {

	/**
	 * Controllers of the markup's simple stations, filled in build; onItemAdded checks each for a
	 * leading-edge arrival, and onItemRemoved tells each of them.
	 */
	@MireMexCustomSerialization
	private transient ArrayList<ConveyorSimpleStation_xjal> simpleStations = new ArrayList<>();
	
	/**
	 * Controllers of the markup's positions on the conveyor, filled in build; they are told of
	 * added and removed items and reset when the direction reverses.
	 */
	@MireMexCustomSerialization
	private transient ArrayList<ConveyorPositionController_xjal> positionControllers = new ArrayList<>();
	
	/**
	 * Receive item, motion, max-speed and direction events in registration order.
	 */
	@MireMexCustomSerialization
	private transient LinkedList<ConveyorPathListener> listeners = new LinkedList<>();
	
	/**
	 * Pending requests to enter this conveyor. removeItem keeps an item that matches one for
	 * re-entry, and belt or roller conveyors cancel scheduled events of items near a command's
	 * offset when one is added or removed.
	 */
	@MireMexCustomSerialization
	public transient LinkedList<ConveyorItemBase> enterCommands = new LinkedList<>();
	
	/**
	 * Set while freezeMotion holds the conveyor stopped; updateMotion forces STOPPED while it is
	 * set, and updateState reports STILL.
	 */
	private boolean holdMotion;
	
	/**
	 * Set by stop and cleared by run; it makes updateMotion ramp toward zero speed instead of
	 * halting at once.
	 */
	private boolean stopped;

	/**
	 * Taken from the settings in build for this markup.
	 */
	@MireMexCustomSerialization
	private transient ConveyorSpurController_xjal spurController;
	
	/**
	 * Created in build only for cell-type conveyors and null otherwise, so every use is guarded by
	 * a type check.
	 */
	protected ConveyorPathCellManager cellManager;

	// True while a downtime is in progress
	public boolean maintenanced;
	
	/**
	 * Path length in nanometers, set in onStartup; the two ends of the path are offsets 0 and
	 * lengthNm.
	 */
	protected long lengthNm;

	// Distance between items in nanometers
	public long gap;

	/**
	 * Set by beginDT_prep and cleared by cancelDT_prep or startDowntime; while set, advanceItem
	 * holds items that isFarFromConveyor reports.
	 */
	public boolean preparingForDT;

	/**
	 * Items ordered so that, moving forward, previousItem is the item ahead and nextItem the one
	 * behind; moving backward the roles swap.
	 */
	ItemList itemList;
	
	/**
	 * Schedules edge, target and motion-completion events; changeMotion wraps each motion update
	 * in beginChange, commitChange and endChange.
	 */
	private MotionScheduler scheduler;

	// Current conveyor motion state
	private ConveyorMotion motion;

	// Frozen conveyor motion state
	private double lastMotionTime;
	/**
	 * Speed and acceleration captured by freezeMotion at lastMotionTime. unfreezeMotion restores
	 * it only in that same second of model time; otherwise it recomputes through updateMotion.
	 */
	private ConveyorMotion motionAtLastTime;
	
	// Motion state taken at the last motion change
	private double snapshotTime;
	/**
	 * Motion in force just before the first change at snapshotTime. Because it is taken once per
	 * timestamp, changes 1 m/s to 0 and back to 1 m/s within one instant compare moving with
	 * moving and report neither a start nor a stop.
	 */
	private ConveyorMotion snapshotMotion;
	
	/**
	 * Set by requestDirection. updateMotion then targets zero speed, and reverseDirection runs
	 * once the speed reaches zero.
	 */
	private boolean directionChangePending;
	private ConveyorDirection direction;

	/**
	 * Items kept on the path because an enter command matched them during removeItem, keyed by
	 * agent; canEnter accepts them and enterAgent reuses them instead of building new items.
	 */
	private Map<Agent, ConveyorItem> itemsByAgent;
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorPathController_xjal.class);

	public ConveyorPath<T> markup;
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 2;


	@MireMexInternalCodegenAPI
	public ConveyorPath<T> _markup_DefaultValue_xjal() {
		return null;
	}

	
	/**
	 * A no-op for the same reference; otherwise it stores the new value, then runs the change hook
	 * with the old value and onChange.
	 */
	public void set_markup(ConveyorPath<T> v) {
		if (v == markup)
			return;
		ConveyorPath<T> old = this.markup;
		this.markup = v;
		onChange_markup_xjal(old);
		onChange();
	}

	protected void onChange_markup() {
		// Passes the current value as the old one, so the hook sees no difference between old and
		// new.
		onChange_markup_xjal(markup);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_markup_xjal(ConveyorPath<T> old_markup) {
	}


	/**
	 * Sets defaults values for all parameters of the agent.
	**/
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		markup = _markup_DefaultValue_xjal();
	}

	/**
	 * Sets the value for the parameter of the agent type given by the specified name.
	 * <p>This is an internal method, which is not intended to be used by clients.</p>
	 *
	 * @param name parameter name
	**/
	@Override
	public boolean setParameter(java.lang.String name, java.lang.Object val, boolean notify) {
		// With notify set the value goes through set_markup and its hooks; otherwise it is
		// assigned directly.
		switch(name){
		case "markup" :
			if (notify)
				set_markup((ConveyorPath<T>) val);
			else
				markup = (ConveyorPath<T>) val;
			return true;
		}
		// Names not handled here are delegated so inherited parameters keep working.
		return super.setParameter(name, val, notify);
	}

	/**
	 * Returns the value of the parameter of the agent type with the given name.
	 * <p>This is an internal method, which is not intended to be used by clients.</p>
	 *
	 * @param name parameter name
	 *
	**/
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(java.lang.String name){
		switch(name){
		case "markup" :
			return (T) markup;
		}
		return (T) super.getParameter(name);
	}

	/**
	 * Returns names of all parameters of this agent.
	 * <p>This is an internal method, which is not intended to be used by clients.</p>
	**/
	@Override
	public java.lang.String[] getParameterNames() {
		// Built on the first call from the inherited names plus "markup"; later calls return the
		// same array.
		if(parameterNamesCache == null){
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("markup");
			parameterNamesCache = list.toArray(new String[list.size()]);
		}
		return parameterNamesCache;
	}

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	


	public ConveyorPathController_xjal() {
	}

	/**
	 * Stores the markup without running set_markup's change hooks.
	 */
	public ConveyorPathController_xjal(ConveyorPath<T> ml) {
		markParametersAreSet();
		this.markup = ml;
	}

	

	@MireMexInternalCodegenAPI
	@Override
	@SuppressWarnings("unchecked")
	public void doCreate(){
		// Runs inherited creation first, then plain variables, levels, presentation and icon, and
		// finally initial conditions.
		super.doCreate();
		initPlainVariables();
		Map<String, Object> collections = (Map<String, Object>)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", ()->new LinkedHashMap<String, Object>());
		
		beforeLevelsInit();
		addLevelElements();
		level1.initialize();
		presentation.initialize_xjal(false, false, level1);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorPathController_xjal.icon", "modelElementDescriptors"), false, true);
		icon.setIconOffsets(0.0,0.0);
		setupInitialConditions_xjal(ConveyorPathController_xjal.class);
		afterInitialize();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart(){
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onStartup(){
		super.onStartup();
		// Length and gap are kept in nanometers so all edge arithmetic uses exact longs; the
		// markup must already be set.
		lengthNm = MHLUtils.toNanometers(markup.length(METER));
		gap = MHLUtils.toNanometers(markup.getGap(METER));
	}


	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal(){
		super.setupPlainVariables_xjal();
		// Re-creating the plain variables here resets item list, scheduler and motion state
		// together.
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// The NaN times make the first freeze and the first snapshot always record fresh values,
		// since NaN equals no time. The forward direction may be replaced in build for
		// bidirectional paths.
		itemList = new ItemList();
		scheduler = new MotionScheduler(this);
		
		motion = ConveyorMotion.STOPPED;
		lastMotionTime = Double.NaN;
		motionAtLastTime = ConveyorMotion.STOPPED;
		
		snapshotTime = Double.NaN;
		snapshotMotion = ConveyorMotion.STOPPED;
		
		directionChangePending = false;
		direction = ConveyorDirection.CONVEYOR_FORWARD;

		itemsByAgent = new LinkedHashMap<>();
	}


	@MireMexCustomSerialization
	transient MaintenanceController_xjal maintenanceController = null;
	
	@MireMexCustomSerialization
	transient ConveyorSystem_xjal conveyorSystem = null;
	
	private Downtime.ActivityType downtimeType;
	
	// Pending state update event, null when no update is scheduled
	private EventExecutor.ScheduledEvent stateUpdateEvent;
	
	private StatisticManager<MotionState,MHLMaintenanceTask> statManager;

	protected Level level1;
	private Level levels[];
	
	/**
	 * Null when the owner is not a ConveyorSystem_xjal.
	 */
	public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
		Agent root = getOwner();
		return root instanceof ConveyorSystem_xjal ? (ConveyorSystem_xjal)root : null;
	}
	

	/**
	 * Settings of the owning conveyor system, or null when there is no such owner or it has none.
	 */
	public MHLSettings get_MHLSettings() {
		ConveyorSystem_xjal root = get_ConveyorSystem_xjal();
		if (root != null) {
			MHLSettings settings = root.get_MHLSettings();
			if (settings != null)
				return settings;
		}


		return null;
	}

	public AgentList<? extends ConveyorPathController_xjal> getPopulation() {
		return (AgentList<? extends ConveyorPathController_xjal>)super.getPopulation();
	}

	@Override
	public List<? extends ConveyorPathController_xjal> agentsInRange(double range) {
		return (List<? extends ConveyorPathController_xjal>)super.agentsInRange(range);
	}


	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(LoggingType type){
		return false;
	}

	/**
	 * Scheduled when an item is blocked. The constructor schedules it itself through
	 * scheduleJustAfter at the current time.
	 */
	private class ItemBlockEvent extends EventExecutor.ScheduledEvent {

		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		private final transient ConveyorItem item;

		ItemBlockEvent(ConveyorItem item) {
			this.item = item;
			getSettings().getEventExecutor().scheduleJustAfter(time(), this);
		}

		@Override
		void execute() {
			// An item still occupied that cannot release is left blocked; unblock later releases
			// it. Otherwise accumulating conveyors restart the item and those behind, and others
			// re-check the whole belt.
			if (!item.isOccupied() || item.canRelease()) {
				item.release();

				if (markup.isAccumulating()) {
					advanceWithGap(item);
				} else {
					rescheduleMotion();
				}
			}
		}

	}

	/**
	 * MOVING and STILL map to BUSY and FREE utilization. The three downtime states have no
	 * utilization type and are not suspendable.
	 */
	enum MotionState implements StatisticManager.SmartState {
		MOVING,
		STILL,
		DT_FAIL,
		DT_CUSTOM,
		DT_MAINTENANCE;

		@Override
		public boolean isDowntimeState(){
			switch (this){
			case DT_FAIL:
			case DT_CUSTOM:
			case DT_MAINTENANCE:
				return true;
			default:
				return false;
			}
		}

		@Override
		public boolean isSuspendableState(){
			return !(this == DT_CUSTOM || this == DT_FAIL || this == DT_MAINTENANCE);
		}

		@Override
		public boolean isFail(){
			return this == DT_FAIL;
		}

		@Override
		public StatisticManager.UsageState toUtilizationType(){
			switch (this){
			case MOVING: return StatisticManager.UsageState.BUSY;
			case STILL: return StatisticManager.UsageState.FREE;
			default: return null;
			}
		}
	}

	void build(MaintenanceController_xjal maintenance, ConveyorSystem_xjal system) {
		// Order matters: statManager must exist before changeMotion schedules a state update, and
		// stations, positions and the cell manager must be bound before items arrive.
		super.build();
		this.conveyorSystem = system;
		Objects.requireNonNull(markup);
		ConveyorPathDescriptor descriptor = (ConveyorPathDescriptor) markup.getLibraryDescriptor();
		descriptor.bindController(this);
		// Only bidirectional paths take their start direction from the descriptor; other paths
		// keep forward.
		if (markup.isBidirectional()) {
			direction = descriptor.getInitialDirection();
		}
		for (ConveyorStation station : (List<ConveyorStation>) (List) markup.getStations()) {
			if ((Object) station instanceof ConveyorSimpleStation) {
				ConveyorSimpleStation_xjal simpleStation = getSettings().getPathController((ConveyorSimpleStation) (Object) station);
				simpleStations.add(simpleStation);
			}
		}
		for (PositionOnConveyor position : (List<PositionOnConveyor>) (List) markup.getPositionsOnConveyor()) {
			ConveyorPositionController_xjal positionController = getSettings().getPathController(position);
			positionControllers.add(positionController);
		}
		if (markup.getType() == CONVEYOR_TYPE_CELL) {
			cellManager = new ConveyorPathCellManager(this);
		}
		double statisticsStart = toModelTime(time(SECOND) - markup.getStatisticsStartTime(), SECOND);
		statManager = new StatisticManager<>(this, statisticsStart, new MotionState[] { MotionState.MOVING });
		// The sign encodes direction: an initial speed of 0.5 m/s on a backward path becomes -0.5
		// m/s before conversion to nanometers per second.
		double initialSpeed = direction == ConveyorDirection.CONVEYOR_FORWARD ? markup.getInitialSpeed(MPS) : -markup.getInitialSpeed(MPS);
		// The initial constant speed is applied first, then updateMotion ramps it toward the
		// maximum speed unless stopped or held.
		changeMotion(new ConveyorMotion(time(SECOND), MHLUtils.toNanometers(initialSpeed), 0));
		updateMotion();
		spurController = getSettings().spurControllerOf(markup);
		// Without a maintenance controller here, one is created only on demand through
		// getOrCreateMaintenance.
		if (maintenance != null) {
			this.maintenanceController = maintenance;
			initMaintenanceController();
		}
	}
	
	public void stop() {
		// Repeated calls do nothing; onStopped lets updateMotion decelerate the conveyor to zero.
		if(!stopped) {
			stopped = true;
			onStopped();
		}
	}
	
	void run() {
		if(stopped) {
			stopped = false;
			onStarted();
		}
	}
	
	/**
	 * Counts only placed items by walking the whole list each time.
	 */
	int size() {
		return (int) placedItemStream().count();
	}
	
	Agent getAgent(int index) {
		// A negative index or one past the last placed item throws IndexOutOfBoundsException.
		if (index < 0) {
			throw new IndexOutOfBoundsException();
		} else {
			return placedItemStream().skip(index).map(ConveyorItem::getAgent).findFirst().orElseThrow(IndexOutOfBoundsException::new);
		}
	}


	List<Agent> getAgents() {
		// A snapshot: later changes to the conveyor do not show in the returned list.
		return Collections.unmodifiableList(placedItemStream().map(item -> item.getAgent()).collect(Collectors.toList()));
	}
	
	@Override
	public Agent remove(Agent agent) {
		// Returns null for agents not placed here. The agent is taken out of its Convey block
		// first so the block does not keep it after the item is gone.
		if (hasAgent(agent)) {
			FlowchartBlock block = agent.currentBlock();
			if (block instanceof Convey) {
				block.remove(agent);
			}
			removeAgentItem(agent);
			return agent;
		} else
			return null;
	}
	
	boolean removeItem(ConveyorItem item) {
		// A real item matching a pending enter command is not removed. It is parked in
		// itemsByAgent so enterAgent can take it back at the same offset.
		if (!item.isPhantom() && enterCommands.stream().anyMatch(command -> matchesEnterCommand(item, command))) {
			itemsByAgent.put(item.getAgent(), item);
			return true;
		}
		
		// Store linked items to reschedule after remove
		ConveyorItem nextItem = direction == CONVEYOR_FORWARD ? item.nextItem() : item.previousItem();
		// Moving forward nextItem is behind the removed item and prevItem ahead of it; backward
		// the roles swap. Both may now have free room.
		ConveyorItem prevItem = direction == CONVEYOR_FORWARD ? item.previousItem() : item.nextItem();
		
		// The animation is updated before the motion is reset so the agent is drawn at its last
		// position.
		updateItemAnimation(item);
		item.setBlockEvent((EventExecutor.ScheduledEvent) null);
		item.resetMotion();
		
		itemList.remove(item);
		
		item.detachLinks();
		
		if (item.isPhantom()) {
			item.releasePhantom();
		} else {
			MaterialItemExtension ext = MaterialItemExtension.ext(item.getAgent());
			// The agent's extension must point at this very item, otherwise removal stops with an
			// exception.
			if (ext.getConveyorItem() != item)
				throw new RuntimeException();
			ext.setConveyorItem(null);
		}

		onItemRemoved(item);
		
		// The linked counterpart on another conveyor is removed through its own controller.
		ConveyorItem linked = item.linkedItem();
		if (linked != null) {
			linked.getController().removeItem(linked);
		}

		// Each neighbour is re-advanced; when its motion does not change, its pending scheduler
		// event is cancelled.
		if (nextItem != null && !advanceWithGap(nextItem)) {
			scheduler.cancelItem(nextItem);
		}
		if (prevItem != null  && !advanceWithGap(prevItem)) {
			scheduler.cancelItem(prevItem);
		}
		
		if (!markup.isAccumulating()) {
			rescheduleMotion();
		}
		
		// Iterates over a copy because completeEnter may alter the command list.
		for (ConveyorItemBase command : enterCommands.toArray(new ConveyorItemBase[enterCommands.size()])) {
			completeEnter(command);
		}
		
		// The maintenance controller is told whether every remaining item is near a conveyor end.
		if (maintenanceController != null) {
			boolean isPathClear = false;
			if (isPathClear()) isPathClear = true;
			maintenanceController.updateDowntimeState(isPathClear);
		}
		
		return true;
	}
	
	private Stream<ConveyorItem> placedItemStream() {
		// Lazy and sequential; only items reporting isPlaced pass.
		return StreamSupport.stream(itemList.spliterator(), false).filter(item -> item.isPlaced());
	}
	
	@Override
	public Iterator<Agent> iterator() {
		return getAgents().iterator();
	}
	
	double speedIn(SpeedUnits units) {
		// The absolute value drops the direction sign; the speed goes from nanometers to m/s and
		// then to the requested units.
		return Math.abs(MPS.convertTo(MHLUtils.fromNanometers(motion.speedAt(time(SECOND))), units));
	}
	
	List<ConveyorItem> itemsAt(ILocation location, boolean withGap) {
		// Only conveyor-offset locations are supported; any other type throws
		// IllegalStateException.
		switch (location.getType()) {
		case LOCATION_CONVEYOR_OFFSET:
			return itemsInRange(((LocationConveyorOffset) location).getOffsetNm(), 0, withGap);
		default:
			throw new IllegalStateException("Unsupported location type: " + location.getType());
		}
	}
	
	List<ConveyorItem> itemsInRange(long position, long lengthNm, boolean withGap) {
		// The range is widened by the gap on both sides when asked: position 1000 and length 0
		// with a gap of 200 call findInRange(1200, 400).
		long gap = withGap ? this.gap : 0;
		return itemList.findInRange(position + gap, lengthNm + 2 * gap);
	}
	
	void insertItem(ConveyorItem item) {
		
		// Only phantom items may be inserted this way; real agents enter through enterAgent.
		if (!item.isPhantom())
			throw new IllegalStateException();

		// The range check includes the gap, so a phantom overlapping another item's gap zone is
		// refused.
		if (!isRangeFree(item.getCurrentOffset(), item.getLengthNm()))
			throw markup.error("Internal error: Can't add phantom item to conveyor");
		

		itemList.add(item);

		// Store linked items to reschedule after insert
		ConveyorItem nextItem = direction == CONVEYOR_FORWARD ? item.nextItem() : item.previousItem();	
		
		// The item behind the new phantom in the direction of travel is re-advanced, since it may
		// now have to stop short of it.
		if (nextItem != null && !advanceWithGap(nextItem)) {
			scheduler.cancelItem(nextItem);
		}
		
		
		onItemAdded(item);
		


		// Accumulating conveyors already handled motion per item; others re-check whether the belt
		// must freeze.
		if (!markup.isAccumulating()) {
			rescheduleMotion();
		}
	}
	
	void refreshItemAnimation(Agent agent) {
		// A no-op when the agent has no item on this conveyor.
		ConveyorItem item = itemList.findByAgent(agent);
		if (item == null)
			return;
		updateItemAnimation(item);
	}

	
	public void updateItemAnimation(ConveyorItem item) {
		// Phantoms have no agent to draw, and an infinite time means no valid position can be
		// computed.
		if (item.isPhantom())
			return;
		double time = getEngine().time(SECOND);
		if (Double.isInfinite(time))
			return;
		Position position;
		// The settings flag picks whether the agent is drawn from the item's midpoint or its
		// leading position.
		if (getSettings().CONVEYOR_ANIMATION_BY_CENTER)
			position = item.getMidPosition();
		else
			position = item.getPosition();


		Agent agent = item.getAgent();
		// With automatic rotation the path heading is offset by the item's orientation angle and
		// by any rotation command running at this moment; otherwise the agent keeps its own
		// rotation.
		if (agent.isAutomaticHorizontalRotation()) {
			MaterialItemExtension.ext(item.getAgent());
			position.rotation += ConveyUtils.angleOf(item.getOrientation());
			RotationCommand cmd = (RotationCommand) AgentCommands.of(agent).getCommand(ICommand.CommandType.ROTATION);
			if (cmd != null)
				position.rotation += cmd.angleAt(time);

		} else {
			position.rotation = agent.getRotation();
		}
		
		
		// A rear-facing item tilts opposite to the path slope, front-facing keeps it, and any
		// other orientation is drawn level.
		if (agent.isAutomaticVerticalRotation()) 
		{
			if (item.getOrientation() == AgentOrientation.AGENT_ORIENTATION_REAR) 
			{
				position.verticalRotation = -position.verticalRotation;
			} 
			else if (item.getOrientation() != AgentOrientation.AGENT_ORIENTATION_FRONT)
				position.verticalRotation = 0.0;
		} 
		else
			position.verticalRotation = agent.getVerticalRotation();



		agent.setPosition(position);
	}

	
	
	
	/**
	 * Stops the conveyor motion, remembering the current motion so it can be restored
	 */
	private void freezeMotion() {
		// A second freeze while held does nothing, so the motion saved by the first one is kept.
		if (!holdMotion) {
			holdMotion = true;
			
			double t = time(SECOND);
			// The motion is captured only once per model second, so a freeze, unfreeze and freeze
			// at the same instant keep the first captured motion.
			if (lastMotionTime != t) {
				lastMotionTime = t;
				motionAtLastTime = new ConveyorMotion(t, 
						motion.speedAt(t), 
						motion.acceleration);
			}

			changeMotion(ConveyorMotion.STOPPED);
		}
	}
	
	/**
	 * Unfreezes the motion state of the conveyor
	 */
	private void unfreezeMotion() {
		if (holdMotion) {
			holdMotion = false;

			// Unfreezing in the same second restores the captured motion at once, e.g. 1 m/s
			// frozen and released at t=5 resumes at 1 m/s. Released at t=7 instead, updateMotion
			// ramps up again from the current stopped motion.
			if (lastMotionTime == time(SECOND)) {
				changeMotion(motionAtLastTime);
			} else {
				updateMotion();
			}
		}
	}
	
	// accumulation
	private boolean advanceItem(ConveyorItem item, boolean propagate) {
		
		if (item.isPhantom()) {
			return false;
		}
		
		// The item gets a motion only when the conveyor is free to move and the item is not
		// blocked nor at the conveyor's end. While preparing for a downtime, items that
		// isFarFromConveyor reports are held too. Every other case falls through to STOPPED below.
		if ((!holdMotion && !maintenanced &&!motion.isStopped() && !item.isOccupied() && !isAtEnd(item)) && !(preparingForDT && isFarFromConveyor(item))) {
			// The ahead item is the one the item travels toward. cont is the furthest allowed
			// leading edge (ahead trailing edge minus the gap forward, plus the gap backward) and
			// rh the room left. Forward example: ahead trailing edge 5000, gap 200, leading edge
			// 4800 give cont 4800 and rh 0.
			ConveyorItem aheadItem = direction == CONVEYOR_FORWARD ? item.previousItem() : item.nextItem();
			if (aheadItem != null) {
				long mingap;
				long rh;
				if (direction == CONVEYOR_FORWARD) {
					long cont = aheadItem.getTrailingEdge() - gap;
					long rets = cont - item.getLeadingEdge();
					rh = rets;
					mingap = cont;
				} else {
					long cont = aheadItem.getTrailingEdge() + gap;
					long rets = item.getLeadingEdge() - cont;
					rh = rets;
					mingap = cont;
				}
				
				ConveyUtils.checkGap(rh, item, aheadItem, this);
				
				// When touching, the conveyor and the ahead item are compared over the next 0.0001
				// s. If the conveyor would carry the item faster, an accumulating conveyor or a
				// phantom ahead snaps it to cont and copies the ahead motion. A non-accumulating
				// conveyor returns false and leaves the motion as it is.
				if (rh <= 0) {
					long retplackd = motion.distanceBetween(time(SECOND), time(SECOND) + 0.0001d);
					long retfk = aheadItem.motion().distanceBetween(time(SECOND), time(SECOND) + 0.0001d);
					if ((direction == CONVEYOR_FORWARD )? retplackd > retfk : retplackd < retfk) {
						if (markup.isAccumulating() || aheadItem.isPhantom()) {
							item.setLeadingEdge(mingap);
							return applyMotion(item, aheadItem.motion(), propagate);
						} else {
							return false;
						}
					}
				}
			}
			// With room ahead, or an ahead item at least as fast, the item simply takes the
			// conveyor's motion.
			return applyMotion(item, motion, propagate);
			
		} else {
			return applyMotion(item, ConveyorMotion.STOPPED, propagate);
		}
	}
	
	private void advanceAllItems() {
		// Items are walked front first in the direction of travel, so each one already sees the
		// updated motion of the item ahead.
		Iterator<ConveyorItem> iterator;
		if (direction == CONVEYOR_BACKWARD) {
			iterator = itemList.reverseIterator();
		} else {
			iterator = itemList.iterator();
		}
		iterator.forEachRemaining(item -> {
			advanceItem(item, false);
		});
	}
	
	void rescheduleMotion() {
		// Accumulating conveyors skip the scan and go straight to unfreezeMotion.
		if (!markup.isAccumulating()) {
			scheduler.cancelAll();
			
			// Full-speed motion in the current direction, used only to compare with how fast a
			// phantom moves.
			ConveyorMotion acellerium;
			if (direction == CONVEYOR_FORWARD) {
				acellerium = new ConveyorMotion(time(SECOND), MHLUtils.toNanometers(markup.getMaxSpeed(MPS)), 0);
			} else {
				acellerium = new ConveyorMotion(time(SECOND), -MHLUtils.toNanometers(markup.getMaxSpeed(MPS)), 0);
			}
			
			// Any blocked item, an item at the end, or any stopped phantom freezes the whole
			// conveyor. The early returns skip the unfreezeMotion at the end.
			for (ConveyorItem item : itemList) {
				if (item.isOccupied() || isAtEnd(item)) {
					freezeMotion();
					return;
				}
				if(item.isPhantom()) {
					if(item.motion().isStopped()){
						freezeMotion();
						return;
					}
					// The item behind the phantom in the direction of travel; phantoms with no
					// real item behind are skipped.
					ConveyorItem otherItem = direction == CONVEYOR_FORWARD ? item.nextItem() : item.previousItem();
					if (otherItem == null || otherItem.isPhantom()) {
						continue;
					}
					long actualGap;
					if (direction == CONVEYOR_FORWARD) { // forward
						long val = otherItem.getLeadingEdge() + gap;
						// The real item's leading edge plus the gap is compared with the phantom's
						// trailing edge to find the room between them.
						actualGap = item.getTrailingEdge() - val;
					} else { // backward
						actualGap = otherItem.getLeadingEdge() - gap - item.getTrailingEdge();
					}
					ConveyUtils.checkGap(actualGap, otherItem, item, this);
					// When that room is under 5 nm and the belt at full speed would outrun the
					// phantom, a check is scheduled one time unit later and the belt is frozen.
					if (Math.abs(actualGap) < 5) {
						long retplackd = acellerium.distanceBetween(time(SECOND), time(SECOND) + 0.0001d);
						long retfk = item.motion().distanceBetween(time(SECOND), time(SECOND)+0.0001d);
						boolean contin = (direction == CONVEYOR_FORWARD) ? (retplackd > retfk) :	(retplackd < retfk);
						if(contin){
							scheduler.scheduleCheck(1.0);
							freezeMotion();
							return;
						} 
					}
				}
			}
		}
		// Reached when no item forced a freeze, so any earlier freeze is released.
		unfreezeMotion();
	}
	
	void onItemAdded(ConveyorItem item) {
		MHLLogger.debug(this, "onItemAdded {item=%s}", item);
		
		long leadingNm = item.getLeadingEdge();
		long trailingNm = item.getTrailingEdge();
		
		// Edges exactly at an end get their enter or exit callback scheduled with zero delay.
		// Moving forward, a new item with leading edge 0 gets a leading-edge enter; moving
		// backward, a leading edge at lengthNm does.
		if ((direction == CONVEYOR_FORWARD && leadingNm == 0) || (direction == CONVEYOR_BACKWARD && leadingNm == lengthNm)) {
			item.addPendingCallback(scheduler.scheduleCallback(0, new ICallback.OnConveyorLeadingEdgeEnter(this, item)));
		}
		
		if ((direction == CONVEYOR_FORWARD && trailingNm == 0) || (direction == CONVEYOR_BACKWARD && trailingNm == lengthNm)) {
			item.addPendingCallback(scheduler.scheduleCallback(0, new ICallback.OnConveyorTrailingEdgeEnter(this, item)));
		}
		
		if ((direction == CONVEYOR_FORWARD && leadingNm == lengthNm) || (direction == CONVEYOR_BACKWARD && leadingNm == 0)) {
			item.addPendingCallback(scheduler.scheduleCallback(0, new ICallback.OnConveyorLeadingEdgeExit(this, item)));
		}
		
		if ((direction == CONVEYOR_FORWARD && trailingNm == lengthNm) || (direction == CONVEYOR_BACKWARD && trailingNm == 0)) {
			item.addPendingCallback(scheduler.scheduleCallback(0, new ICallback.OnConveyorTrailingEdgeExit(this, item)));
		}
		
		// A position fires only when the leading edge equals its offset exactly.
		for (ConveyorPositionController_xjal pos : positionControllers) {
			if (leadingNm == pos.offsetNm) {
				item.addPendingCallback(scheduler.scheduleCallback(0, 
						new ICallback.OnConveyorPositionLeadingEdgeEnter(pos, item)));
			}
		}
		
		for (ConveyorSimpleStation_xjal station : simpleStations) {
			// A station fires when the leading edge lies within 5 nm of its start, offsetNm minus
			// lengthNm. For offset 3000 and length 1000, leading edges from 1996 to 2004 count.
			long diff = leadingNm - (station.offsetNm - station.lengthNm);
			if (Math.abs(diff) < 5) {
				item.addPendingCallback(scheduler.scheduleCallback(0, 
						new ICallback.OnConveyorSimpleStationLeadingEdgeEnter(station, item)));
			}
		}
		
		// Listeners are told first, then every position updates the agent's presence.
		listeners.forEach(listener -> listener.onItemAdded(this, item));
		positionControllers.forEach(pos -> pos.updateAgentPresence(item));
	}

	void onItemRemoved(ConveyorItem item) {
		MHLLogger.debug(this, "onItemRemoved {item=%s}", item);
		listeners.forEach(listener -> listener.onItemRemoved(this, item));
		positionControllers.forEach(pos -> pos.removeItem(item));
		// Stations and positions drop the item so they stop counting it as present.
		simpleStations.forEach(station -> station.onItemRemove(item));
	}
	
	void onLeadingEdgeEnter(ConveyorItem item) {
		MHLLogger.debug(this, "onLeadingEdgeEnter: {item=%s}", item);

		if (direction == CONVEYOR_FORWARD) {
			// The edge is snapped exactly to the entry end before the markup callback sees the
			// agent.
			item.setLeadingEdge(0);
		} else {
			item.setLeadingEdge(lengthNm);
		}
		markup.onLeadingEdgeEnter((T) item.getAgent());
	}

	void onLeadingEdgeExit(ConveyorItem item) {
		MHLLogger.debug(this, "onLeadingEdgeExit: {item=%s}", item);

		// The leading edge is snapped exactly to the far end, so isAtEnd holds and advanceItem
		// stops the item.
		if (direction == CONVEYOR_FORWARD) {
			item.setLeadingEdge(lengthNm);
		} else {
			item.setLeadingEdge(0);
		}
		// An item that no conveyor has taken on stops here, and the ones behind close up on it.
		if (markup.isAccumulating()) {
			advanceWithGap(item);
		} else {
			rescheduleMotion();
		}
		markup.onLeadingEdgeExit((T) item.getAgent());
	}

	/**
	 * A real item whose leading edge is at the end of the conveyor it travels toward.
	 */
	private boolean isAtEnd(ConveyorItem item) {
		return !item.isPhantom() && (direction == CONVEYOR_FORWARD ? item.getLeadingEdge() >= lengthNm : item.getLeadingEdge() <= 0);
	}

	void onTrailingEdgeEnter(ConveyorItem item) {
		MHLLogger.debug(this, "onTrailingEdgeEnter: {item=%s}", item);

		if (direction == CONVEYOR_FORWARD) {
			// The trailing edge is snapped exactly to the entry end before the markup callback.
			item.setTrailingEdge(0);
		} else {
			item.setTrailingEdge(lengthNm);
		}
		
		markup.onTrailingEdgeEnter((T) item.getAgent());
	}

	void onTrailingEdgeExit(ConveyorItem item) {
		MHLLogger.debug(this, "onTrailingEdgeExit: {item=%s}", item);

		if (direction == CONVEYOR_FORWARD) {
			item.setTrailingEdge(lengthNm);
		} else {
			item.setTrailingEdge(0);
		}
		// Once the trailing edge leaves, the item is marked as no longer on this conveyor.
		item.setOnConveyor(false);
		markup.onTrailingEdgeExit((T) item.getAgent());
	}
	
	void onFullEnter(ConveyorItem item) {
		MHLLogger.debug(this, "onFullEnter: {item=%s}", item);

		// The trailing edge is placed one gap inside the entry end. A backward path with lengthNm
		// 10,000,000 and a gap of 200,000 gives 9,800,000.
		if (direction == CONVEYOR_FORWARD) {
			item.setTrailingEdge(gap);
		} else {
			item.setTrailingEdge(lengthNm - gap);
		}
	}

	
	
	void onHit(ConveyorItem item) {
		// Only real items can hit another; phantoms are refused with an exception. The item ahead
		// must exist.
		if(item.isPhantom()){
			throw new RuntimeException();
		}
		ConveyorItem nextItem = direction == CONVEYOR_FORWARD ? item.previousItem() : item.nextItem();
		
		MHLLogger.debug(this, "onHit: {item=%s, nextItem=%s}", item, nextItem);

		long nextTrailing = nextItem.getTrailingEdge();
		long nextGap;
		if (direction == CONVEYOR_FORWARD) {
			// Forward the item stops one gap before the ahead item's trailing edge, backward one
			// gap after it, and then travels with that item's motion.
			nextGap = nextTrailing - gap;
		} else {
			nextGap = nextTrailing + gap;
		}
		
		item.setLeadingEdge(nextGap);
		applyMotion(item, nextItem.motion());
		// A non-accumulating belt re-checks whether it must freeze behind a phantom.
		if (!markup.isAccumulating() && nextItem.isPhantom()) {
			rescheduleMotion();
		}
	}

	void onTargetReach(ConveyorItem item, ConveyorItemTarget target) {
		MHLLogger.debug(this, "onTargetReach: {item=%s}", item);
		
		ILocation location = target.getLocation();
		// For offset targets the leading edge is snapped to the exact target offset before
		// animation and the target callback.
		if (location.getType() == LocationType.LOCATION_CONVEYOR_OFFSET) {
			LocationConveyorOffset offset = (LocationConveyorOffset)location;
			item.setLeadingEdge(offset.getOffsetNm());
		}

		updateItemAnimation(item);
		target.onReach(item.getAgent());
	}

	void onPhantomTargetReach(ConveyorItem item) {
		MHLLogger.debug(this, "onPhantomTargetReach: {item=%s}", item);
		// A phantom reaching its target is simply taken off the path.
		removeItem(item);
	}

	void onPositionEnter(ConveyorPositionController_xjal position, ConveyorItem item) {
		// Accumulating conveyors re-evaluate this item and those behind; others freeze the whole
		// belt until rescheduleMotion releases it.
		if (markup.isAccumulating()) {
			advanceWithGap(item);
		} else {
			freezeMotion();
		}
	}

	void onPositionExit(ConveyorPositionController_xjal position, ConveyorItem item) {
		// The same split as on entry, so the belt or the item can move on.
		if (markup.isAccumulating()) {
			advanceWithGap(item);
		} else {
			rescheduleMotion();
		}
	}
	
	/**
	 * Returns the live list itself, so changes made by callers affect this controller.
	 */
	List<ConveyorPositionController_xjal> positionControllers() {
		return positionControllers;
	}

	/**
	 * Returns the live list itself, same as simpleStations().
	 */
	List<ConveyorSimpleStation_xjal> getSimpleStations() {
		return simpleStations;
	}
	
	List<ConveyorSimpleStation_xjal> simpleStations () {
		return simpleStations;
	}
	
	void addListener(ConveyorPathListener listener) {
		listeners.add(listener);
	}
	
	void removeListener(ConveyorPathListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Returns true if the conveyor doesn't contain any items
	 */
	boolean isEmpty() {
		// Counts phantoms too, unlike size, which counts only placed items.
		return itemList.isEmpty();
	}
	
	public void onMaxSpeedChanged() {
		MHLLogger.debug(this, "onMaxSpeedChanged: {newValue=%s}", markup.getMaxSpeed(MPS));

		// updateMotion ramps toward the new maximum before listeners hear of the change.
		updateMotion();
		listeners.forEach(listener -> listener.onMaxSpeedChanged(this));
	}

	public void onAccelerationChanged() {
		MHLLogger.debug(this, "onAccelerationChanged: {newValue=%s}", markup.getAcceleration(MPS_SQ));

		updateMotion();
	}

	public void onDecelerationChanged() {
		MHLLogger.debug(this, "onDecelerationChanged: {newValue=%s}", markup.getDeceleration(MPS_SQ));

		updateMotion();
	}
	
	boolean removeAgentItem(Agent agent) {
		// Returns false when the agent has no item here.
		ConveyorItem item = itemList.findByAgent(agent);
		if (item == null)
			return false;
		return removeItem(item);
	}
	
	private void changeMotion(ConveyorMotion motion) {
		
		// A stop while a reversal is pending becomes a reversal instead. reverseDirection clears
		// the flag before stopping, so this branch is not re-entered.
		if (directionChangePending && motion.isStopped()) {
			reverseDirection();
			return;
		}
		
		// An identical motion changes nothing and fires no events.
		if (this.motion.isSameMotion(motion)) {
			return;
		}
		
		// This local shadows the field; it is the current time in seconds.
		double snapshotTime = time(SECOND);
		
		// Only the first change at a given timestamp records the snapshot, so start and stop are
		// judged against the motion before that instant.
		if (this.snapshotTime != snapshotTime) {
			this.snapshotTime = snapshotTime;
			this.snapshotMotion = new ConveyorMotion( 	snapshotTime, 
														this.motion.speedAt(snapshotTime), 
														this.motion.acceleration);
		}
		// Items, cells and the markup are updated inside the scheduler's change bracket so their
		// events are committed together.
		scheduler.beginChange();
		this.motion = motion;
		
		if (markup.getType() == CONVEYOR_TYPE_CELL) {
			cellManager.updateMotion(motion);
		}
		advanceAllItems();
		
		markup.onMotionChanged();
		scheduler.commitChange();
		scheduler.endChange();
		
		// Only a real transition between stopped and moving informs the scheduler and the
		// statistics.
		if (snapshotMotion.isStopped() && !motion.isStopped()) {
			scheduler.onMotionStart();
			scheduleStateUpdate();
		}
 
		if (!snapshotMotion.isStopped() && motion.isStopped()) {
			scheduler.onMotionStop();
			scheduleStateUpdate();
		}
		listeners.forEach(listener -> listener.onMotionChanged(this));
	}
	
	ConveyorMotion motion() {
		return motion;
	}
	
	boolean hasAgent(Agent agent) {
		return placedItemStream().anyMatch(item -> item.getAgent() == agent);
	}
	
	
	boolean isStopped() {
		return stopped;
	}
	
	private void updateMotion() {

		// Held or in downtime, the conveyor is stopped at once without a deceleration ramp.
		if (holdMotion || maintenanced) {
			changeMotion(ConveyorMotion.STOPPED);
		} else {

			double now = time(SECOND);
			long speed = motion.speedAt(now);

			// At zero speed with a reversal pending, the reversal runs now instead of another
			// ramp.
			if (directionChangePending && speed == 0) {
				reverseDirection();
				return;
			}

			long targetSpeed;
			// Stopping and pending reversals ramp to zero; otherwise the target is the markup's
			// maximum speed, negated for backward.
			if (stopped || directionChangePending) {
				targetSpeed = 0;
			} else {
				targetSpeed = MHLUtils.toNanometers(markup.getMaxSpeed(MPS));
			}

			if (direction == CONVEYOR_BACKWARD) {
				targetSpeed = -targetSpeed;
			}

			if (speed == targetSpeed)
				return;

			// Forward, speeding up uses the acceleration and slowing the negated deceleration;
			// backward is mirrored. Example: backward at -1e9 nm/s toward 0 takes the positive
			// deceleration, so the speed climbs toward zero.
			double acc;
			if (direction == CONVEYOR_FORWARD) {
				acc = speed < targetSpeed 
						?		 markup.getAcceleration(MPS_SQ)
						: -markup.getDeceleration(MPS_SQ);
			} else {
				acc = speed > targetSpeed 
						? -	markup.getAcceleration(MPS_SQ)
						: 	markup.getDeceleration(MPS_SQ);
			}
			long acceleration = MHLUtils.toNanometers(acc);

			// A zero acceleration or deceleration jumps straight to the target speed.
			if (acceleration == 0) {
				changeMotion(new ConveyorMotion(time(SECOND), targetSpeed, 0));
			} else {
				scheduleMotionChange(speed, targetSpeed, acceleration);
			}
		}
	}
	
	private void scheduleMotionChange(long speed, long targetSpeed, long acceleration) {
		// The ramp starts now from the current speed, and the scheduler is told where it must end.
		changeMotion(new ConveyorMotion(time(SECOND), speed, acceleration));
		scheduler.scheduleMotion(speed, targetSpeed, acceleration);
	}
	
	void applySpeed(long speed) {
		// Sets a constant speed with no ramp from the current time.
		changeMotion(new ConveyorMotion(time(SECOND), speed, 0));
	}

	boolean isFailureBlocking() {
		// False when no maintenance controller exists.
		return maintenanceController == null ? false : maintenanceController.isFailureActive();
	}
	
	void startMaintenanceDowntime() {
		// Creates the maintenance controller first if there is none.
		MaintenanceController_xjal maintenance = getOrCreateMaintenance();
		maintenance.startDowntimeTask();
	}


	void stopMaintenanceDowntime() {
		MaintenanceController_xjal maintenance = getOrCreateMaintenance();
		maintenance.stopDowntimeTask();
	}
	
	void onStarted() {
		MHLLogger.debug(this, "onStarted");
		updateMotion();
	}

	void onStopped() {
		MHLLogger.debug(this, "onStopped");
		updateMotion();
	}
	
	void addEnterCommand(ConveyorItemBase command) {
		enterCommands.add(command);
		
		// Belt and roller conveyors cancel scheduled events of items whose trailing edge lies
		// within one gap of the command offset on the side it is walked from. Cell conveyors hand
		// the command to the cell manager, and other types do nothing more.
		switch (markup.getType()) {
			case CONVEYOR_TYPE_BELT:
			case CONVEYOR_TYPE_ROLLER:
				if (direction == CONVEYOR_FORWARD) {
					ConveyorItem item = itemList.first();
					// Forward, items with trailing edge below offset plus gap are affected: offset
					// 1000 and gap 200 affect trailing edges under 1200.
					long limit = command.location.getOffsetNm() + gap;
					while (item != null) {
						if (item.getTrailingEdge() < limit) {
							scheduler.cancelItem(item);
						}
						item = item.nextItem();
					}
				} else {
					ConveyorItem item = itemList.last();
					long limit = command.location.getOffsetNm() - gap;
					while (item != null) {
						if (item.getTrailingEdge() > limit) {
							scheduler.cancelItem(item);
						}
						item = item.previousItem();
					}
				}
				break;
			case CONVEYOR_TYPE_CELL:
				cellManager.addItem(command);
				break;
		}
	}
	
	void removeEnterCommand(ConveyorItemBase command) {
		// Mirrors addEnterCommand once the command is dropped.
		enterCommands.remove(command);
		
		switch (markup.getType()) {
			case CONVEYOR_TYPE_BELT:
			case CONVEYOR_TYPE_ROLLER:
				if (direction == CONVEYOR_FORWARD) {
					ConveyorItem item = itemList.first();
					long limit = command.location.getOffsetNm() + gap;
					while (item != null) {
						if (item.getTrailingEdge() < limit) {
							scheduler.cancelItem(item);
						}
						item = item.nextItem();
					}
				} else {
					ConveyorItem item = itemList.last();
					double limit = command.location.getOffsetNm() - gap;
					while (item != null) {
						if (item.getTrailingEdge() > limit) {
							scheduler.cancelItem(item);
						}
						item = item.previousItem();
					}
				}
				break;
			case CONVEYOR_TYPE_CELL:
				cellManager.removeItem(command);
				break;
		}	
	}
	
	List<ConveyorItemBase> enterCommands() {
		return enterCommands;
	}
	
	void completeEnter(ConveyorItemBase command) {
		// Cell conveyors reschedule the command only while it is still pending.
		command.update();
		
		if (markup.getType() == CONVEYOR_TYPE_CELL && enterCommands.contains(command)) {
			cellManager.rescheduleItem(command);
		}
	}
	
	boolean canEnter(ConveyorItemBase command) {
		// A parked re-entry item passes only if it matches the command exactly; any mismatch
		// raises an internal error.
		ConveyorItem item = itemsByAgent.get(command.agent);
		if (item != null) {
			if (matchesEnterCommand(item, command)) {
				return true;
			} else {
				error("Internal error: invalid re-enter on conveyor");
			}
				
		}
		
		// A command bound to a direction cannot enter while the conveyor runs the other way.
		if (command.direction != null && command.direction != getDirection()) 
			return false;
		
		long offsetNm = command.location.getOffsetNm();
		
		long lengthNm = ConveyUtils.lengthOf(command.length, command.width, command.height, command.orientation);
		
		if (this.direction == CONVEYOR_BACKWARD) {
			// Moving backward the offset is shifted by the item length before the range check.
			offsetNm += lengthNm;
		}
		
		switch (markup.getType()) {
			case CONVEYOR_TYPE_ROLLER:
			case CONVEYOR_TYPE_BELT: {
				// The range is widened by the gap on both sides: offset 1000, length 500 and gap
				// 200 check findInRange(1200, 900). Entry still passes if the only item found is
				// this agent, or this agent at the same offset.
				long offset = offsetNm + gap;
				long length = lengthNm + 2 * gap;
				List<ConveyorItem> list = itemList.findInRange(offset, length); 
				if (list.isEmpty())
					return true;
				for (ConveyorItem i : list) {
					if (i.getAgent() == command.agent && 
							(list.size() == 1 || ConveyUtils.sameNm(i.getCurrentOffset(), offsetNm))) {
						return true;
					}
				}
				return false;
			}
			
			case CONVEYOR_TYPE_CELL: {
				return cellManager.isCellFree(offsetNm, lengthNm, command.agent);
			}
		}
		 
		// Reached only for conveyor types not listed above.
		throw new RuntimeException("Unsupported conveyor type");
	}
	
	private boolean isRangeFree(long offsetNm, long lengthNm) {
		switch (markup.getType()) {
			case CONVEYOR_TYPE_BELT: 
			case CONVEYOR_TYPE_ROLLER: {
				long offset = offsetNm + gap;
				long length = lengthNm + 2 * gap;
				return itemList.isRangeFree(offset, length);
			}
			case CONVEYOR_TYPE_CELL: {
				// No agent is excluded here, so any occupant of the cells makes the range busy.
				return cellManager.isCellFree(offsetNm, lengthNm, null);
			}
		}
		
		throw new RuntimeException("Unsupported conveyor type"); 
	}
	
	private boolean applyMotion(ConveyorItem item, ConveyorMotion motion) {
		// Applies the motion and propagates it to the items behind.
		return applyMotion(item, motion, true);
	}
	void blockAgent(Agent agent) {
		block(itemList.findByAgent(agent));
	}
	
	protected void block(ConveyorItem item) {
		// The block event releases the item later if nothing holds it. The linked counterpart on
		// another conveyor is blocked as well.
		item.setBlockEvent(new ItemBlockEvent(item));
		
		ConveyorItem linked = item.linkedItem();
		if (linked != null) {
			linked.getController().block(linked);
		}
	}

	/**
	 * Holds the item where it stands until {@link #unblockAgent} lets it go: an accumulating
	 * conveyor stops it alone, another stops its belt.
	 */
	void holdItem(ConveyorItem item) {
		item.hold();
		if (markup.isAccumulating()) {
			advanceWithGap(item);
		} else {
			rescheduleMotion();
		}
	}

	void unblockAgent(Agent agent) {
		unblock(itemList.findByAgent(agent));
	}
	
	private void unblock(ConveyorItem item) {
		// Clears the block, cancels the item's pending event and, if occupied, releases and
		// restarts it. The linked counterpart is then unblocked.
		item.setBlockEvent((EventExecutor.ScheduledEvent) null);
		
		scheduler.cancelItem(item);
		
		if (item.isOccupied()) {
			item.release();
			if (markup.isAccumulating()) {
				advanceWithGap(item);
			} else {
				rescheduleMotion();
			}
		}
			
		ConveyorItem linked = item.linkedItem();
		if (linked != null) {
			linked.getController().unblock(linked);
		}
	}
	
	boolean canChangeLength(ConveyorItem item, double length) {
		// Checks only this conveyor; linked items are not consulted.
		return canFitLength(item, length, false);
	}

	boolean canChangeOrientation(ConveyorItem item, AgentOrientation orientation) {

		// A new orientation must fit the conveyor width and the room between neighbours. The
		// linked item is consulted even when the orientation is unchanged.
		if (item.getOrientation() != orientation) {
			
			if (AgentGeometry.getWidth(item.getAgent(), orientation) > markup.getWidth(METER)) 
				return false;
			
			if (!canFitLength(item, AgentGeometry.getLength(item.getAgent(), orientation), false)) 
				return false;
		}

		ConveyorItem linked = item.linkedItem();
		if (linked != null) {
			return linked.getController().canChangeOrientation(linked, orientation);
		}

		return true;
	}

	void changeLength(ConveyorItem item, double length) {
		// Also resizes the linked item when it is not detached.
		resizeItem(item, length, true);
	}

	void changeOrientation(ConveyorItem item, AgentOrientation orientation) {
		// Throws when the new orientation does not fit; the length then follows the new
		// orientation without touching linked items here.
		if (item.getOrientation() != orientation) {
			if (!canChangeOrientation(item, orientation))
				throw new RuntimeException("Can't change item orientation");
			item.setOrientation(orientation);
			resizeItem(item, AgentGeometry.getLength(item.getAgent(), orientation), false);
		}
		
		// The linked counterpart is turned by its own controller.
		ConveyorItem linked = item.linkedItem();
		if (linked != null) {
			linked.getController().changeOrientation(linked, orientation);
		}
	}

	private void resizeItem(ConveyorItem item, double length, boolean linked) {
		long lengthNm = MHLUtils.toNanometers(length);
		if (item.getLengthNm() != lengthNm) {
			if (!canChangeLength(item, length)) {
				throw new RuntimeException("Can't change item length");
			}
			
			// The center stays fixed. Forward, center 5000 and new length 2000 put the leading
			// edge at 6000.
			long centerNm = item.getCenterOffset();
			if (direction == CONVEYOR_FORWARD) {
				item.setLeadingEdge(centerNm + lengthNm / 2);
			} else {
				item.setLeadingEdge(centerNm - lengthNm / 2);
			}
			
			item.updateGeometry();
			scheduler.rescheduleItem(item);
		}
		if (linked) {
			ConveyorItem linkedItem = item.linkedItem();
			if (linkedItem != null && !linkedItem.isDetached()) {
				linkedItem.getController().changeLength(linkedItem, length);
			}
		}
	}

	/**
	 * Only growth is checked, since shrinking always fits. The new edges are center plus or minus
	 * length/2 + 1, and each neighbour plus the gap may overlap by up to 5 nm.
	 */
	private boolean canFitLength(ConveyorItem item, double length, boolean linkedItem) {
		long lengthNm = MHLUtils.toNanometers(length);
		if (item.getLengthNm() < lengthNm) {
			long centerNm = item.getCenterOffset();
			long offset = lengthNm / 2 + 1;
			long newLE;
			long newTE;
			if (direction == CONVEYOR_FORWARD) {
				newLE = centerNm + offset;
				newTE = centerNm - offset;
			} else {
				newLE = centerNm - offset;
				newTE = centerNm + offset;
			}
		
			ConveyorItem aheadItem = item.previousItem();
			if (aheadItem != null) {
				if (direction == CONVEYOR_FORWARD) {
					
					// Forward example: center 5000 and new length 2000 give newLE 6001. An ahead
					// trailing edge of 6300 with gap 200 gives 6100, which is not below 5996, so
					// it fits.
					if (aheadItem.getTrailingEdge() - gap < newLE - 5) {
						return false;
					}
				} else {
					if (aheadItem.getLeadingEdge() - gap < newTE - 5) {
						return false;
					}
				}
			}
			
			ConveyorItem behindItem = item.nextItem();
			if (behindItem != null) {
				if (direction == CONVEYOR_FORWARD) {
					if (behindItem.getLeadingEdge() + gap > newTE + 5) {
						return false;
					}
				} else {
					if (behindItem.getTrailingEdge() + gap > newLE + 5) {
						return false;
					}
				}
			}
		}
		
		if (linkedItem) {
			ConveyorItem linked = item.linkedItem();
			if (linked != null) {
				return linked.getController().canChangeLength(linked, length);
			}
		}
		
		return true;
	}
	
	double accelerationIn(AccelerationUnits units) {
		// The sign is flipped on backward paths, so speeding up in the direction of travel reads
		// positive either way.
		double val = MPS_SQ.convertTo(MHLUtils.fromNanometers(motion.acceleration), units);
		if (getDirection() == ConveyorDirection.CONVEYOR_BACKWARD)
			val = -val;
		return val;
	}

	ConveyorItem enterItem(ConveyorItemBase command) {
		
		if (!canEnter(command)) {
			markup.error("Internal error: Can't add item to conveyor");
		}
		
		// Enters at the command's offset without refreshing commands; the other pending commands
		// are completed below instead.
		ConveyorItem item = enterAgent(command.agent, command.orientation, command.location.getOffsetNm(), false);
		
		for (ConveyorItemBase item2 : enterCommands.toArray(new ConveyorItemBase[enterCommands.size()])) {
			if (item2 != command) {
				completeEnter(item2);
			}
		}
		
		return item;
	}
	
	@SuppressWarnings("unchecked")
	T agentAt(double offset, LengthUnits units) {
		// Offsets go from the given units to meters, then to nanometers for the item list.
		return (T) itemList.agentAt(MHLUtils.toNanometers(units.convertTo(offset, METER)));
	}
	
	@SuppressWarnings("unchecked")
	List<T> agentsBetween(double begin, double end, LengthUnits units) {
		return (List<T>)itemList.agentsBetween(MHLUtils.toNanometers(units.convertTo(begin, METER)),
				MHLUtils.toNanometers(units.convertTo(end, METER)));
	}

	SpeedState speedState() {
		return motion.stateForSpeed(markup.getMaxSpeed(MPS));
	}
	
	private boolean advanceWithGap(ConveyorItem item) {
		// Also re-advances the items behind.
		return advanceItem(item, true);
	}

	private boolean applyMotion(ConveyorItem linkedItem, ConveyorMotion motion, boolean propagate) {
		// An unchanged motion returns false and leaves pending events alone.
		if (motion.isSameMotion(linkedItem.motion())) {
			return false;
		}
		
		// The motion is rebased to now: current speed with the same acceleration.
		linkedItem.setMotion(new ConveyorMotion(	time(SECOND), 
													motion.speedAt(time(SECOND)), 
													motion.acceleration));
		
		// A phantom's new motion can decide whether a non-accumulating belt must freeze.
		if (linkedItem.isPhantom()) {
			rescheduleMotion();
		}
		scheduler.cancelItem(linkedItem);
		
		// Items behind in the direction of travel are re-advanced until the first one whose motion
		// does not change; its pending event is cancelled and the walk stops.
		if (propagate) {
			if (direction == CONVEYOR_FORWARD) {
				ConveyorItem item = linkedItem.nextItem();
				while (item != null) {
					boolean advanced = advanceItem(item, false);
					if (advanced) {
						item = item.nextItem();
					} else {
						scheduler.cancelItem(item);
						break;
					}
				}
			} else {
				ConveyorItem item = linkedItem.previousItem();
				while (item != null) {
					boolean advanced = advanceItem(item, false);
					if (advanced) {
						item = item.previousItem();
					} else {
						scheduler.cancelItem(item);
						break;
					}
				}
			}
		}
		
		ConveyorItem link = linkedItem.linkedItem();
		if (link != null) {
			ConveyorMotion linkedMotion = motion;
			// Counterparts running the other way get speed and acceleration negated.
			if (link.getDirection() != linkedItem.getDirection()) {
				linkedMotion = new ConveyorMotion(	time(SECOND), 
													-motion.speedAt(time(SECOND)), 
													-motion.acceleration);
			}
			link.getController().applyMotion(link, linkedMotion);
		}
		
		return true;
	}

	void cancelItemEvent(ConveyorItem item) {
		scheduler.cancelItem(item);
	}
	
	void reverseDirection() {
		MHLLogger.debug(this, "onDirectionChanged");
		
		// Clearing the snapshots makes the next changeMotion record fresh state in the new
		// direction.
		snapshotTime = Double.NaN;
		snapshotMotion = ConveyorMotion.STOPPED;
		lastMotionTime = Double.NaN;
		motionAtLastTime = ConveyorMotion.STOPPED;
		
		// The flag must be cleared before stopping, or changeMotion would call back into this
		// method.
		directionChangePending = false;
		changeMotion(ConveyorMotion.STOPPED);
		
		direction = direction.reverse();
		PathMovementDirection pathDirection = ConveyUtils.toPathDirection(direction); 
		
		for (ConveyorItem item : itemList) {
			// Phantoms are only flagged as reversed. Real items turn around, stop, get blocked,
			// lose their links and tell any send-to command.
			if (item.isPhantom()) {
				item.setReversed(true);
				cancelItemEvent(item);
			} else {
				item.setDirection(pathDirection);
				AgentOrientation orientation = item.getOrientation().reverse();
				MaterialItemExtension.ext(item.getAgent()).applyOrientationOnConveyor(orientation);
				item.setMotion(ConveyorMotion.STOPPED);

				block(item);
				item.resetMotion();

				item.detachLinks();

				item.updateGeometry();

				CommandConveyorSendTo command = (CommandConveyorSendTo)item.getCommand(ICommand.CommandType.CONVEYOR_SEND_TO);
				if (command != null)
					command.onDirectionChange();
			}
		}

		for (ConveyorPositionController_xjal position : positionControllers) {
			position.onPathReset();
		}
		
		// Positions are reset and enter commands re-checked before the motion restarts in the new
		// direction.
		reapplyEnterCommands();

		updateMotion();

		markup.onDirectionChanged((List<T>) (List) getAgents());
		// Cell managers swap their edges after the markup is told of the change.
		if (markup.getType() == CONVEYOR_TYPE_CELL) {
			cellManager.swapEdges();
		}

		listeners.forEach(listener -> listener.onDirectionChanged(this));
	}
	
	boolean isDirectionChangePending() {
		return directionChangePending;
	}
	
	void requestDirection(ConveyorDirection requestedDirection) {

		// A request for the current direction cancels any pending reversal and resumes motion. A
		// request for the other direction starts a deceleration, and repeated requests while one
		// is pending are ignored.
		if (direction == requestedDirection) {
			if (directionChangePending) {
				directionChangePending = false;
				updateMotion();
			}
		} else {

			if (directionChangePending) {
				return;
			}

			directionChangePending = true;
			updateMotion();
		}
	}
	
	ConveyorDirection getDirection() {
		return direction;
	}
	
	void reapplyEnterCommands() {
		for (ConveyorItemBase command : enterCommands) {
			completeEnter(command);
		}
	}
	
	ConveyorSpurController_xjal getSpurController() {
		return spurController;
	}
	
	ConveyorItem insertAfter(Agent agent, ConveyorItem item, 
			AgentOrientation orientation, long nmOffset) {
		PathMovementDirection direction = ConveyUtils.toPathDirection(this.direction);
		// insertItem accepts only phantoms; checkEnterTarget then gives the new item its source
		// item's motion.
		ConveyorItem newItem = new ConveyorItem(this, agent, orientation, direction, nmOffset);
		newItem.linkAhead(item);
		newItem.updateGeometry();
		insertItem(newItem);
		checkEnterTarget(newItem);
		return newItem; 
	}
	
	ConveyorItem enterAgent(Agent agent, AgentOrientation orientation, long offsetNm, boolean refreshCommands) {
		ConveyorItem newItem;
		
		// A parked item is reused as it stands and must sit at the requested offset; none of the
		// insertion steps below run for it.
		ConveyorItem reentered = itemsByAgent.remove(agent);
		if (reentered != null) {
			if (!ConveyUtils.sameNm(reentered.getLeadingEdge(), offsetNm)) {
				error("Internal error: reenter at wrong offset");
			}
			newItem = reentered;
		} else {
			PathMovementDirection pathDirection = ConveyUtils.toPathDirection(this.direction);
			newItem = new ConveyorItem(this, agent, orientation, pathDirection, offsetNm);
	
			if (!isRangeFree(newItem.getCurrentOffset(), newItem.getLengthNm())) {
				markup.error("Internal error: Can't add item to conveyor");
			}
			
			// Entering during a downtime asks maintenance whether the downtime must be preempted.
			if (maintenanced) {
				MaintenanceController_xjal maintenance = getOrCreateMaintenance();
				maintenance.preemptIfNeeded(0);
			}
			
			newItem.updateGeometry();
			
			itemList.add(newItem);
			
			MaterialItemExtension.ext(agent).setConveyorItem(newItem);
			
			updateItemAnimation(newItem);
			
			// The new item gets its motion, then is blocked; its block event releases it later if
			// nothing holds it.
			if (!advanceWithGap(newItem)) {
				scheduler.cancelItem(newItem);
			}
			
			block(newItem);
	
			// The item behind the new one in the direction of travel is re-advanced.
			ConveyorItem nextItem = direction == CONVEYOR_FORWARD ? newItem.nextItem() : newItem.previousItem();
			if (nextItem != null && !advanceWithGap(nextItem)) {
				scheduler.cancelItem(nextItem);
			}
			
			// The linked counterpart left on the previous conveyor is removed once the item is
			// here.
			ConveyorItem linked = newItem.linkedItem();
			if (linked != null) {
				linked.getController().removeItem(linked);
			}
			
			if (refreshCommands) {
				reapplyEnterCommands();
			}
			onItemAdded(newItem);
			
			if (!markup.isAccumulating()) {
				rescheduleMotion();
			}
		}
		
		return newItem;
	}
	
	boolean checkEnterTarget(ConveyorItem phantom) {
		if (!phantom.isPhantom() || phantom.getController() != this) {
			throw new RuntimeException();
		}
		
		// The source is the item ahead. Its motion is mirrored when the two move in opposite
		// directions.
		ConveyorItem sourceItem = phantom.aheadItem();
		ConveyorMotion sourceMotion = sourceItem.motion();
		if (sourceItem.getDirection() != phantom.getDirection()) {
			sourceMotion = new ConveyorMotion( time(SECOND), 
					-sourceMotion.speedAt(time(SECOND)), 
					-sourceMotion.acceleration);
		}

		return applyMotion(phantom, sourceMotion);
	}
	
	private boolean matchesEnterCommand(ConveyorItem item, ConveyorItemBase command) {
		// A match needs the same agent, leading edge at the command offset, orientation,
		// direction, and length in nanometers.
		if (command.agent == item.getAgent() &&
				ConveyUtils.sameNm(item.getLeadingEdge(), command.location.getOffsetNm()) &&
				command.orientation == item.getOrientation() &&  
				ConveyUtils.toPathDirection(command.direction) == item.getDirection() &&
				MHLUtils.toNanometers(AgentGeometry.getLength(command.agent, command.orientation)) == item.getLengthNm()) {
			return true;
		}
		return false;
	}

    public void initMaintenanceController() {
    		// Needs maintenanceController to be set already.
    		maintenanceController.settings = getSettings();
    		maintenanceController.mhlEntity = markup;
    		maintenanceController.setMaintenanceController(this);
    }


    

	@Override
	public void startDowntime() 
	{
		// Repeated starts do nothing. Downtime ends any preparation and stops the belt through
		// updateMotion.
		if(!maintenanced) 
		{
			maintenanced = true;
			
			cancelDT_prep();
			
			updateMotion();
		}
	}
	
	@Override
	public void stopDowntime() {
		// Motion resumes and the statistics state is recomputed.
		if (maintenanced) {
			maintenanced = false;
			updateMotion();
			
			scheduleStateUpdate();
		}
		
	}
	
	
	boolean isPathClear() {
		// True when empty or when every item reports isFarFromConveyor.
		if(isEmpty()) return true;
		for (ConveyorItem item : itemList) {
			if(!isFarFromConveyor(item)) return false;
		}
		
		return true;
	}
	
	@Override
	public boolean shouldBeProcessedNext(double timeOut) 
	{
		// True when the path is clear or the timeout is not negative.
		if (isPathClear()) return true;
		if(timeOut>=0) return true;
		else return false;
	}
	
	@Override
	public boolean shouldBeProcessedNow(double timeOut, boolean nearlyShouldBeProcessed) 
	{
		// In downtime the maintenance controller decides about preemption. Otherwise a clear path,
		// or a near decision with positive timeout, allows processing now.
		if (maintenanced) 
		{
			return maintenanceController.shouldPreempt(nearlyShouldBeProcessed, timeOut);
		}
		if (isPathClear()) return true;
		if(nearlyShouldBeProcessed) {
			if(timeOut>0) return true;
		}
		return false;
	}

	@Override
	public void beginDT_prep(double timeOut) 
	{
		// updateMotion runs so the conveyor state reflects the preparation.
		preparingForDT = true;
		updateMotion();
	}
	
	private boolean isFarFromConveyor(ConveyorItem item) {
		// False while the leading edge is at least 50 nm from both ends, or the trailing edge lies
		// within 50 nm outside the path. With lengthNm 10000: leading edge 20 and trailing edge
		// -500 give true, but leading edge 9990 and trailing edge 9000 give false.
		if(Math.abs(item.getLeadingEdge())>=50&&Math.abs(item.getLeadingEdge()-lengthNm)>=50) return false;
		if(item.getTrailingEdge()>=-50&&item.getTrailingEdge()<=lengthNm+50) return false;
		
		return true;
	}
	
	void notifyWaypoints(Agent agent){
		// Triggers every waypoint of the agent's item on this conveyor.
		itemList.findByAgent(agent).waypoints.forEach(wp -> wp.trigger());
	}
	
	
	@Override
	public void cancelDT_prep() 
	{
		preparingForDT = false;
	}

	private double currentTime() 
	{
		return time();
	}
	

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return super.isPublicPresentationDefined();
	}
	
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
		return super.isEmbeddedAgentPresentationVisible(embedded);
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		// Adds no elements to the level.
		level1.addAll(
		);
	}
	
	@Override
	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void afterLevelsCreated() {
	}
	
	@MireMexInternalCodegenAPI
	private void beforeLevelsInit() {
	}
	
	@MireMexInternalCodegenAPI
	private void afterInitialize() {
	}

	private void createLevels() {
		// The level is appended after the inherited levels.
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
		afterLevelsCreated();
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape(){
		return presentation;
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}

	public ConveyorPathController_xjal(Engine _engine, Agent _owner, AgentList<? extends ConveyorPathController_xjal> _ownerPopulation) {
		// Levels are built right after the inherited structure exists.
		super(_engine,_owner, _ownerPopulation);
		initStructure();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		refreshOwner();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		createLevels();
		refreshOwner();
	}

	@MireMexInternalCodegenAPI
	private void refreshOwner() {
	}

	@Override
	public MaintenanceController_xjal getMaintenanceController(boolean create) {
		// With create set, a missing controller is created first; otherwise it may return null.
		if (maintenanceController == null && create) {
			getOrCreateMaintenance();
		}
		return maintenanceController;
	}
	
	private MaintenanceController_xjal getOrCreateMaintenance() {
		// Needs conveyorSystem, which build sets.
		if (maintenanceController == null) {
			maintenanceController = conveyorSystem.createMaintenanceController(this);
			initMaintenanceController();
		}
		return maintenanceController;
	}

	public void becameBusyCallback() {
		// Does nothing without a maintenance controller.
		if(maintenanceController != null) maintenanceController.notifyBusyListeners();
	}

	void resetStatistics() {
		statManager.reset();
	}

	@Override
	public StatisticManager.UsageState getCurrentUsageState(){
		return statManager.currentUsageState();
	}
	
	@Override
	public void registerDowntimeType(MHLMaintenanceTask task) {
		downtimeType = task.downtimeBlock.activityType;
		scheduleStateUpdate();
	}

	ConveyorState conveyorState() {
		MotionState currentMotionState = statManager.currentState();
		switch (currentMotionState) {
			case DT_CUSTOM:
				return ConveyorState.CUSTOM_DOWNTIME;
			case DT_FAIL:
				return ConveyorState.FAILED;
			case DT_MAINTENANCE:
				return ConveyorState.MAINTENANCE;
			case MOVING:
				// MOVING is split by whether any item is placed: moving empty or transporting.
				return placedItemStream().findAny().isEmpty() ? ConveyorState.MOVING_EMPTY : ConveyorState.TRANSPORTING;
			case STILL:
				return ConveyorState.STOPPED;
			default:
				throw new IncompatibleClassChangeError();
		}
	}
	
	// Call after any system/downtime event to update current idleState
	void scheduleStateUpdate() {
		// Only one update is pending at a time. The event clears the field before updating, so
		// later calls schedule again. The zero delay merges several changes in the same instant
		// into one update.
		if (stateUpdateEvent == null) {
			stateUpdateEvent = new EventExecutor.ScheduledEvent() {
				@Override
				public void execute() {
					stateUpdateEvent = null;
					updateState();
				}
			};
			
			getSettings().getEventExecutor().scheduleIn(0.0, stateUpdateEvent);
		}
	}
	
	double utilization() {
		return statManager.utilization();
	}

	private void updateState() {
		MotionState newState;
		MHLMaintenanceTask task = null;

		// In downtime the registered type, or else the current task's type, chooses the downtime
		// state.
		if (maintenanced) {
			task = maintenanceController.currentTask;
			if (downtimeType == null )
				downtimeType = task.downtimeBlock.activityType;

			switch (downtimeType) {
				case ACTIVITY_FAILURE:
					newState = MotionState.DT_FAIL;
					break;

				case ACTIVITY_MAINTENANCE:
					newState = MotionState.DT_MAINTENANCE;
					break;

				case ACTIVITY_CUSTOM:
					newState = MotionState.DT_CUSTOM;
					break;

				default:
					throw new IncompatibleClassChangeError();
			}
		} else {
			// STILL needs a stopped motion caused by stop or a hold. A belt stopped for another
			// reason, such as a pending reversal, counts as MOVING.
			if (motion.isStopped() && (stopped || holdMotion)) {
				newState = MotionState.STILL;
			} else {
				newState = MotionState.MOVING;
			}

			// Re-entering the active state is skipped outside downtime only.
			if (statManager.isActive(newState))
				return;
		}

		statManager.registerStateEnter(newState, task);
	}


	@Override
	public StatisticManager<?, MHLMaintenanceTask> getStatManager() {
		return statManager;
	}

	@Override
	public Point getDowntimeResourceDestination(Agent agent) {
		Point destination = new Point();
		// The nearest point on the path to the agent's position.
		markup.getNearestPoint(agent.getPosition(), destination);
		return destination;
	}

	@Override
	public IMaintenanceableMarkup getMarkup() {
		return markup;
	}

	void traceConveyor() {
		traceln("- TraceConveyor: { name=%s, direction=%s }", markup.getName(), markup.getDirection());
		for (ConveyorItem item : itemList) {
			// Edges are printed in meters and the length in nanometers.
			traceln("\t- Item { agent=%s, phantom=%s, LE=%s, TE=%s, length=%s, motion=%s }", item.getAgent(), item.isPhantom(), MHLUtils.fromNanometers(item.getLeadingEdge()), MHLUtils.fromNanometers(item.getTrailingEdge()), item.getLengthNm(), item.motion());
		}
	}


	@Override
	public double getTimeInBusyState(){
		// Busy time measured by the statistics manager in model units.
		return statManager.getTotalBusyTimeForTriggerInModelUnits();
	}
}
