/*
 * Moves an agent along a line-guided transport network by chaining embedded flowchart blocks
 * around a per-agent route. An arriving agent gets a route planned toward its target and waits in
 * a route-calculation delay. It then loops through a zero-time idle delay into a selector, which
 * uses the route's current movement to send it to a path move, a transfer between networks, a lift
 * ride, a replanning step or the exit. Each agent's route and replanning flag live in the private
 * states map from planRoute until releaseRoute, and nearly every handler reads that entry. Route
 * commands attached to the agent release the manual delays when the vehicle arrives, stops or must
 * replan. A scheduled event releases the port and post-lift waits once every restricted area ahead
 * reports the agent ready.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.NetworkPort;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Transporter sends the agent to the specified location using a line guided vehicle.
 */
public class LineGuidedSendTo_xjal<T extends Agent> extends MHLBlock_xjal {

	/**
	 * Exported (API) elements of the block
	 */
	public Port<Object, Object> in = new Port<>(this);
	/**
	 * Mapped in doCreate to exitAction's output, so agents leave the block only after
	 * selectProcess picks exitAction for a finished route.
	 */
	public Port<Object, Object> out = new Port<>(this);

	/**
	 * Filled by onStructureReady from get_Store, which asks the owning seize, release and move-by
	 * blocks in that order; stays null when none of them supplies one.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Store store;
	/**
	 * Filled by onStructureReady from get_Retrieve, using the same seize, release, move-by search
	 * order as the store.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Retrieve retrieve;
	/**
	 * The owner cast to TransporterFleet, or null when the owner is another kind of block.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient TransporterFleet transporterFleet;

	/**
	 * Internal (embedded agents) elements of the block
	 */
	public Delay<T> delayForRouteCalculation;
	/**
	 * Each SelectOutputOut here is one outcome of selectProcess. Its configure method points
	 * selectOutputIn at selectProcess, and its onExit handler runs that outcome's side effect:
	 * releasing the route on exit, replanning on recalculation, and only logging for the others.
	 */
	public SelectOutputOut<T> exitAction;
	/**
	 * Picks the outgoing branch by calling selectOutput, which reads the agent's RouteState.
	 */
	public SelectOutputIn<T> selectProcess;
	public SelectOutputOut<T> liftAction;
	public SelectOutputOut<T> moveAction;
	/**
	 * Manual delay that holds the agent while it drives along a path leg; released by stopDelay
	 * from RouteCommand.onArrive, onStop or checkMoveStop.
	 */
	public Delay<T> moveProcess;
	/**
	 * Runs the lift ride; its lift and port callbacks read the lift ports paired with the route's
	 * current PortMovement.
	 */
	public InternalFlowchart_xjal<Agent> liftProcess;
	/**
	 * Zero-length delay that funnels every loop back into selectProcess. The route-calculation
	 * delay, moveProcess, portProcess and waitForRestrictedArea all feed into it.
	 */
	public Delay<T> idle;
	public SelectOutputOut<T> portAction;
	public SelectOutputOut<T> recalculateRouteAction;
	public PlainTransfer<T> enter;
	/**
	 * Manual delay for a hop between two networks. It is released at once when no restricted area
	 * lies at the target port, otherwise by the restricted-area event.
	 */
	public Delay<T> portProcess;
	/**
	 * Manual delay after a lift ride that holds the agent until the restricted areas at its new
	 * position accept it.
	 */
	public Delay<T> waitForRestrictedArea;

	/**
	 * Block constructor
	 */

	public LineGuidedSendTo_xjal(Engine engine, Agent owner, AgentList<? extends LineGuidedSendTo_xjal> agentList) {
		super(engine, owner, agentList);
		// The owner passed to super is needed here, because initStructure ends with
		// onStructureReady, which looks up store, retrieve and fleet through getOwner.
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Rebuilds the embedded blocks, levels and shapes in the same order the full constructor
		// uses.
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// The cached store, retrieve and fleet references all derive from the owner, so they are
		// looked up again whenever the owner changes.
		onStructureReady();
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		delayForRouteCalculation = instantiate_delayForRouteCalculation_xjal();
		exitAction = instantiate_exitAction_xjal();
		selectProcess = instantiate_selectProcess_xjal();
		liftAction = instantiate_liftAction_xjal();
		moveAction = instantiate_moveAction_xjal();
		moveProcess = instantiate_moveProcess_xjal();
		liftProcess = instantiate_liftProcess_xjal();
		idle = instantiate_idle_xjal();
		portAction = instantiate_portAction_xjal();
		recalculateRouteAction = instantiate_recalculateRouteAction_xjal();
		enter = instantiate_enter_xjal();
		portProcess = instantiate_portProcess_xjal();
		waitForRestrictedArea = instantiate_waitForRestrictedArea_xjal();
		// createLevels also creates the icon shapes, which must exist before doCreate groups them
		// into iconMnemonic.
		createLevels();
		onStructureReady();
	}

	@MireMexInternalCodegenAPI
	private void onStructureReady() {
		this.store = get_Store();
		this.retrieve = get_Retrieve();
		this.transporterFleet = get_TransporterFleet();
	}

	/**
	 * Leaves every embedded block null; instantiateBaseStructure_xjal must run initStructure
	 * before doCreate, which dereferences all of them.
	 */
	public LineGuidedSendTo_xjal() {}

	/**
	 * Target location of the agent, used when a route is planned without an explicit destination
	 */
	public ILocation targetLocation(T agent) {
		// Returns null by default. When an agent is planned without a destination,
		// targetLocationOf calls getType on this result, so a subclass that relies on it must
		// return a path-offset, node or attractor location.
		return null;
	}

	/**
	 * Invoked when the agent enters the block
	 * @param agent agent to handle
	 */
	public void onEnter(T agent) { }

	/**
	 * Invoked when the agent leaves the block after its route is finished
	 * @param agent agent to handle
	 */
	public void onExit(T agent) { }

	/**
	 * Invoked when the agent is removed from the block.
	 */
	public void onRemove(T agent) {
	}

	/**
	 * The event is received when agent reaches its current target location.
	 */
	public void onTargetReach(T agent) {
	}

	/**
	 * Init state
	 */
	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent) {
		// Resolves embedded blocks to their field names by reference identity; any other agent
		// falls back to the superclass.
		if (agent == delayForRouteCalculation)
			return "delayForRouteCalculation";
		if (agent == exitAction)
			return "exitAction";
		if (agent == selectProcess)
			return "selectProcess";
		if (agent == liftAction)
			return "liftAction";
		if (agent == moveAction)
			return "moveAction";
		if (agent == moveProcess)
			return "moveProcess";
		if (agent == liftProcess)
			return "liftProcess";
		if (agent == idle)
			return "idle";
		if (agent == portAction)
			return "portAction";
		if (agent == recalculateRouteAction)
			return "recalculateRouteAction";
		if (agent == enter)
			return "enter";
		if (agent == portProcess)
			return "portProcess";
		if (agent == waitForRestrictedArea)
			return "waitForRestrictedArea";
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		resetPlainVariables();
		getTopBlock();
		final Map map = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		// The mnemonic group wraps the shapes made in createShapes, and icon.initialize below
		// receives it, so this call must come before that initialization.
		createIconMnemonic();
		addLevelElements();
		// addLevelElements adds an empty array, so level holds no elements here. It is still
		// initialized before the presentation that takes it as content.
		level.initialize();
		presentation.initialize_xjal(false, false, new Object[] { level });
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		resetPlainVariables();
		icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.LineGuidedSendTo_xjal.icon", "modelElementDescriptors"), true, true, new Object[] { rectangle, iconMnemonic });
		icon.setIconOffsets(330.0, -510.0);
		// Each embedded block gets its parameters set before createAsEmbedded, so they are in
		// place when the block is created.
		configureRouteCalculation(delayForRouteCalculation, null);
		setRouteCalculationSpeed(delayForRouteCalculation, null);
		delayForRouteCalculation.createAsEmbedded();
		configureExitAction(exitAction, null);
		finishExitAction(exitAction, null);
		exitAction.createAsEmbedded();
		configureSelectProcess(selectProcess, null);
		finishSelectProcess(selectProcess, null);
		selectProcess.createAsEmbedded();
		configureLiftAction(liftAction, null);
		finishLiftAction(liftAction, null);
		liftAction.createAsEmbedded();
		configureMoveAction(moveAction, null);
		finishMoveAction(moveAction, null);
		moveAction.createAsEmbedded();
		configureMoveProcess(moveProcess, null);
		finishMoveProcess(moveProcess, null);
		moveProcess.createAsEmbedded();
		configureLiftProcess(liftProcess, null);
		finishLiftProcess(liftProcess, null);
		liftProcess.createAsEmbedded();
		configureIdle(idle, null);
		finishIdle(idle, null);
		idle.createAsEmbedded();
		configurePortAction(portAction, null);
		finishPortAction(portAction, null);
		portAction.createAsEmbedded();
		configureRecalculateAction(recalculateRouteAction, null);
		setRecalculateSpeed(recalculateRouteAction, null);
		recalculateRouteAction.createAsEmbedded();
		configureEnter(enter, null);
		finishEnter(enter, null);
		enter.createAsEmbedded();
		configurePortProcess(portProcess, null);
		finishPortProcess(portProcess, null);
		portProcess.createAsEmbedded();
		configureWaitForRestrictedArea(waitForRestrictedArea, null);
		finishWaitForRestrictedArea(waitForRestrictedArea, null);
		waitForRestrictedArea.createAsEmbedded();
		// The flow runs from in to enter, then to delayForRouteCalculation, idle and
		// selectProcess. From there an agent goes to moveAction then moveProcess then idle, to
		// portAction then portProcess then idle, to liftAction then liftProcess then
		// waitForRestrictedArea then idle, to recalculateRouteAction then back to
		// delayForRouteCalculation, or to exitAction and out.
		out.map(exitAction.out);
		moveAction.out.connect(moveProcess.in);
		moveProcess.out.connect(idle.in);
		liftAction.out.connect(liftProcess.in);
		delayForRouteCalculation.out.connect(idle.in);
		idle.out.connect(selectProcess.in);
		recalculateRouteAction.out.connect(delayForRouteCalculation.in);
		in.map((Port) enter.in);
		enter.out.connect(delayForRouteCalculation.in);
		portAction.out.connect(portProcess.in);
		portProcess.out.connect(idle.in);
		liftProcess.out.connect(waitForRestrictedArea.in);
		waitForRestrictedArea.out.connect(idle.in);
		setupInitialConditions_xjal(LineGuidedSendTo_xjal.class);
		onShapesCreated();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Embedded blocks start after the block itself, in the same order they were created.
		super.doStart();
		delayForRouteCalculation.startAsEmbedded();
		exitAction.startAsEmbedded();
		selectProcess.startAsEmbedded();
		liftAction.startAsEmbedded();
		moveAction.startAsEmbedded();
		moveProcess.startAsEmbedded();
		liftProcess.startAsEmbedded();
		idle.startAsEmbedded();
		portAction.startAsEmbedded();
		recalculateRouteAction.startAsEmbedded();
		enter.startAsEmbedded();
		portProcess.startAsEmbedded();
		waitForRestrictedArea.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		getTopBlock();
	}

	@MireMexInternalCodegenAPI
	private void getTopBlock() {
	}

	/**
	 * Only the direct owner is checked; a fleet further up the ownership chain yields null.
	 */
	public TransporterFleet get_TransporterFleet() {
		final Object owner = getOwner();
		if (owner instanceof TransporterFleet)
		{
			return (TransporterFleet)owner;
		}
		return null;
	}

	/**
	 * Checks the direct owner first, then asks an owning ReleaseTransporter for its own seize
	 * block; null when neither gives one.
	 */
	public SeizeTransporter get_SeizeTransporter() {
		final Object owner = getOwner();
		if (owner instanceof SeizeTransporter)
		{
			return (SeizeTransporter)owner;
		}
		final ReleaseTransporter releaseTransporter = get_ReleaseTransporter();
		if (releaseTransporter != null)
		{
			final SeizeTransporter ret = releaseTransporter.get_SeizeTransporter();
			if (ret != null)
			{
				return ret;
			}
		}
		return null;
	}

	public ReleaseTransporter get_ReleaseTransporter() {
		final Object owner = getOwner();
		if (owner instanceof ReleaseTransporter)
		{
			return (ReleaseTransporter)owner;
		}
		return null;
	}

	/**
	 * Tries the direct owner, then the block found through get_SeizeTransporter, then the one
	 * found through get_ReleaseTransporter, and returns the first non-null result.
	 */
	public MoveByTransporter get_MoveByTransporter() {
		final Object owner = getOwner();
		if (owner instanceof MoveByTransporter)
		{
			return (MoveByTransporter)owner;
		}
		final SeizeTransporter seizeTransporter = get_SeizeTransporter();
		if (seizeTransporter != null)
		{
			final MoveByTransporter ret = seizeTransporter.get_MoveByTransporter();
			if (ret != null)
			{
				return ret;
			}
		}
		final ReleaseTransporter releaseTransporter = get_ReleaseTransporter();
		if (releaseTransporter != null)
		{
			final MoveByTransporter ret = releaseTransporter.get_MoveByTransporter();
			if (ret != null)
			{
				return ret;
			}
		}
		return null;
	}

	/**
	 * Returns the first Store supplied by the seize, release and move-by blocks reachable from the
	 * owner, tried in that order.
	 */
	public Store get_Store() {
		final SeizeTransporter seizeTransporter = get_SeizeTransporter();
		if (seizeTransporter != null)
		{
			final Store ret = seizeTransporter.get_Store();
			if (ret != null)
			{
				return ret;
			}
		}
		final ReleaseTransporter releaseTransporter = get_ReleaseTransporter();
		if (releaseTransporter != null)
		{
			final Store ret = releaseTransporter.get_Store();
			if (ret != null)
			{
				return ret;
			}
		}
		final MoveByTransporter moveByTransporter = get_MoveByTransporter();
		if (moveByTransporter != null)
		{
			final Store ret = moveByTransporter.get_Store();
			if (ret != null)
			{
				return ret;
			}
		}
		return null;
	}

	/**
	 * Same search order as get_Store, applied to Retrieve.
	 */
	public Retrieve get_Retrieve() {
		final SeizeTransporter seizeTransporter = get_SeizeTransporter();
		if (seizeTransporter != null)
		{
			final Retrieve ret = seizeTransporter.get_Retrieve();
			if (ret != null)
			{
				return ret;
			}
		}
		final ReleaseTransporter releaseTransporter = get_ReleaseTransporter();
		if (releaseTransporter != null)
		{
			final Retrieve ret = releaseTransporter.get_Retrieve();
			if (ret != null)
			{
				return ret;
			}
		}
		final MoveByTransporter moveByTransporter = get_MoveByTransporter();
		if (moveByTransporter != null)
		{
			final Retrieve ret = moveByTransporter.get_Retrieve();
			if (ret != null)
			{
				return ret;
			}
		}
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// The superclass list is reused when it exists, so the thirteen embedded blocks are
		// appended after its entries; a new list is made only when it returns null.
		List<Object> al = super.getEmbeddedObjects();
		if (al == null)
		{
			al = new LinkedList<Object>();
		}
		al.add(delayForRouteCalculation);
		al.add(exitAction);
		al.add(selectProcess);
		al.add(liftAction);
		al.add(moveAction);
		al.add(moveProcess);
		al.add(liftProcess);
		al.add(idle);
		al.add(portAction);
		al.add(recalculateRouteAction);
		al.add(enter);
		al.add(portProcess);
		al.add(waitForRestrictedArea);
		return al;
	}

	@Override
	public AgentList<? extends LineGuidedSendTo_xjal> getPopulation() {
		return (AgentList<? extends LineGuidedSendTo_xjal>) super.getPopulation();
	}

	@Override
	public List<? extends LineGuidedSendTo_xjal> agentsInRange(double r) {
		return (List<? extends LineGuidedSendTo_xjal>) super.agentsInRange(r);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports are destroyed first and the superclass last, after every embedded block.
		in.onDestroy();
		out.onDestroy();
		delayForRouteCalculation.onDestroy();
		exitAction.onDestroy();
		selectProcess.onDestroy();
		liftAction.onDestroy();
		moveAction.onDestroy();
		moveProcess.onDestroy();
		liftProcess.onDestroy();
		idle.onDestroy();
		portAction.onDestroy();
		recalculateRouteAction.onDestroy();
		enter.onDestroy();
		portProcess.onDestroy();
		waitForRestrictedArea.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		// Unlike onDestroy, the superclass finishes before the embedded blocks.
		super.doFinish();
		delayForRouteCalculation.doFinish();
		exitAction.doFinish();
		selectProcess.doFinish();
		liftAction.doFinish();
		moveAction.doFinish();
		moveProcess.doFinish();
		liftProcess.doFinish();
		idle.doFinish();
		portAction.doFinish();
		recalculateRouteAction.doFinish();
		enter.doFinish();
		portProcess.doFinish();
		waitForRestrictedArea.doFinish();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) {
		return false;
	}

	/**
	 * Internal (private) elements of the block
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<Agent, RouteState> states = new LinkedHashMap<>();
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(LineGuidedSendTo_xjal.class);

	//DELAY
	private double routeCalculationTime(Delay<T> self, T item) {
		// The time comes from the fleet reached through the agent's transporter extension, not
		// from the cached transporterFleet field. It is in seconds, matching the unit reported by
		// getUnitsForCodeOf_delayTime.
		TransporterFleet fleet = TransporterExtension.ext(item).getFleet();
		return fleet.delayForRouteCalculation(item, SECOND);
	}

	private void routeCalculationExit(Delay<T> self, T item) {
		// Runs when the calculation delay ends. The route planned on entry or by recalculation
		// becomes the agent's active command only now, through RouteState.activate.
		RouteState state = states.get(item);
		state.activate();
	}

	protected Delay<T> instantiate_delayForRouteCalculation_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
				return false;
			}

			public double delayTime(T item) {
				return LineGuidedSendTo_xjal.this.routeCalculationTime(this, item);
			}

			@MireMexInternalCodegenAPI
			public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}

			public void onAtExit(T item) {
				LineGuidedSendTo_xjal.this.routeCalculationExit(this, item);
			}

			public void onRemove(T item) {
				LineGuidedSendTo_xjal.this.routeCalculationRemove(this, item);
			}
		};
	}

	private void configureRouteCalculation(Delay<T> delay, TableInput tableInput) {
		delay.type = delay._type_DefaultValue_xjal();
		delay.capacity = delay._capacity_DefaultValue_xjal();
		// Apart from maximumCapacity, every parameter of this delay takes the delay's own default
		// value.
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setRouteCalculationSpeed(Delay<T> delay, TableInput tableInput) {
		delay.setSpeed(10.0, MPS);
	}

	private void routeCalculationRemove(Delay<T> self, T item) {
		// Removal from any internal delay ends in the public onRemove hook. The route state is
		// released separately by remove.
		onRemove(item);
	}

	//SELECT OUTPUT OUT
	private void onExitAction(SelectOutputOut<T> self, T item) {
        MHLLogger.debug(LineGuidedSendTo_xjal.class, this, "Exit action {item=%s}", item);
        // The route is released before onExit, so the hook sees the agent with no RouteState and
        // no active route command.
        releaseRoute(item);
	    onExit(item);
	}

	protected SelectOutputOut<T> instantiate_exitAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {

			public void onExit(T item) {
				LineGuidedSendTo_xjal.this.onExitAction(this, item);
			}
		};
	}

	private void configureExitAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
		// Ties this outcome to selectProcess; every SelectOutputOut in the block is tied to it the
		// same way.
		selectOutputOut.selectOutputIn = selectProcess;
	}
	@MireMexInternalCodegenAPI
	private void finishExitAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
	}

	//SELECT OUTPUT IN
	private SelectOutputOut chooseSelectOutput(SelectOutputIn<T> self, T item) {
		return selectOutput(item);
	}

	protected SelectOutputIn<T> instantiate_selectProcess_xjal() {
		return new SelectOutputIn<T>(getEngine(), this, null) {

			public SelectOutputOut choice(T item) {
				return LineGuidedSendTo_xjal.this.chooseSelectOutput(this, item);
			}
		};
	}

	private void configureSelectProcess(SelectOutputIn<T> selectOutputIn, TableInput tableInput) {
		// The branch comes straight from selectOutput's reading of the route state, not from
		// probabilities.
		selectOutputIn.conditionIsProbabilistic = false;
		selectOutputIn.choiceIsVolatile = true;
	}
	@MireMexInternalCodegenAPI
	private void finishSelectProcess(SelectOutputIn<T> selectOutputIn, TableInput tableInput) {
	}

	//SELECT OUTPUT OUT
	private void onLiftAction(SelectOutputOut<T> self, T item) {
		// Only logs; the lift ride itself is run by liftProcess, which this branch feeds.
		MHLLogger.debug(LineGuidedSendTo_xjal.class, this, "Lift action {item=%s}", item);
	}

	protected SelectOutputOut<T> instantiate_liftAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {

			public void onExit(T item) {
				LineGuidedSendTo_xjal.this.onLiftAction(this, item);
			}
		};
	}

	private void configureLiftAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
		selectOutputOut.selectOutputIn = selectProcess;
	}
	@MireMexInternalCodegenAPI
	private void finishLiftAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
	}

	//SELECT OUTPUT OUT
	private void onMoveAction(SelectOutputOut<T> self, T item) {
		MHLLogger.debug(LineGuidedSendTo_xjal.class, this, "Move action {item=%s}", item);
	}

	protected SelectOutputOut<T> instantiate_moveAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {

			public void onExit(T item) {
				LineGuidedSendTo_xjal.this.onMoveAction(this, item);
			}
		};
	}

	private void configureMoveAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
		selectOutputOut.selectOutputIn = selectProcess;
	}
	@MireMexInternalCodegenAPI
	private void finishMoveAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
	}

	//DELAY
	private void onMoveRemove(Delay<T> self, T item) {
		onRemove(item);
	}

	protected Delay<T> instantiate_moveProcess_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
				return false;
			}

			public void onRemove(T item) {
				LineGuidedSendTo_xjal.this.onMoveRemove(this, item);
			}
		};
	}

	private void configureMoveProcess(Delay<T> delay, TableInput tableInput) {
		// With MANUAL type, the agent stays until stopDelay is called for it, here by
		// RouteCommand.onArrive, onStop or checkMoveStop.
		delay.type = Delay.MANUAL;
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void finishMoveProcess(Delay<T> delay, TableInput tableInput) {
	}

	//FLOWCHART
	private Lift liftOf(InternalFlowchart_xjal<Agent> self, Agent item) {
		// The lift callbacks assume the current movement is a PortMovement whose ports both pair
		// with lift ports, which selectOutput checked before choosing liftAction.
		RouteState state = states.get(item);
		return state.liftLanding();
	}

	private LiftPortImpl sourceLiftPortOf(InternalFlowchart_xjal<Agent> self, Agent item) {
		RouteState state = states.get(item);
		return state.liftPort();
	}

	private LiftPortImpl targetLiftPortOf(InternalFlowchart_xjal<Agent> self, Agent item) {
		RouteState state = states.get(item);
		return state.targetLiftPort();
	}

	private void onLiftExit(InternalFlowchart_xjal<Agent> self, Agent item) {
		RouteState state = states.get(item);
		TransporterExtension ext = TransporterExtension.ext(item);
		// After the ride, the agent is bound to the lift's main landing and set to the level of
		// the movement's target port. Registration with the target level system and the route
		// advance wait until waitForRestrictedArea releases the agent.
		ext.setLift(state.liftLanding());
		Level level = ((HasLevel) ((PortMovement) state.route.getMovement()).getTarget()).getLevel();
		item.setLevel(level);
	}

	protected InternalFlowchart_xjal<Agent> instantiate_liftProcess_xjal() {
		return new InternalFlowchart_xjal<Agent>(getEngine(), this, null) {
			@Override
			public Lift lift(Agent item) {
				return LineGuidedSendTo_xjal.this.liftOf(this, item);
			}

			@Override
			public LiftPortImpl sourceLiftPort(Agent item) {
				return LineGuidedSendTo_xjal.this.sourceLiftPortOf(this, item);
			}

			@Override
			public LiftPortImpl targetLiftPort(Agent item) {
				return LineGuidedSendTo_xjal.this.targetLiftPortOf(this, item);
			}

			@Override
			public void onExit(Agent item) {
				LineGuidedSendTo_xjal.this.onLiftExit(this, item);
			}
		};
	}

	private void configureLiftProcess(InternalFlowchart_xjal<Agent> flowchart, TableInput tableInput) {
		// Runs the embedded flowchart in lift mode, with the lift and both ports supplied per
		// agent by the callbacks above.
		flowchart.type = InternalFlowchart_xjal.LIFT;
	}
	@MireMexInternalCodegenAPI
	private void finishLiftProcess(InternalFlowchart_xjal<Agent> flowchart, TableInput tableInput) {
	}

	//DELAY
	private double idleTime(Delay<T> self, T item) {
		// Zero time; idle only gathers every branch back into selectProcess.
		return 0.0D;
	}

	private void onIdleRemove(Delay<T> self, T item) {
		onRemove(item);
	}

	protected Delay<T> instantiate_idle_xjal() {
		return new Delay<T>(getEngine(), this, null) {

			public double delayTime(T item) {
				return LineGuidedSendTo_xjal.this.idleTime(this, item);
			}

			@MireMexInternalCodegenAPI
			public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}

			public void onRemove(T item) {
				LineGuidedSendTo_xjal.this.onIdleRemove(this, item);
			}
		};
	}

	private void configureIdle(Delay<T> delay, TableInput tableInput) {
		delay.type = delay._type_DefaultValue_xjal();
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void finishIdle(Delay<T> delay, TableInput tableInput) {
	}

	//SELECT OUTPUT OUT
	private void onLevelGateAction(SelectOutputOut<T> self, T item) {
		MHLLogger.debug(LineGuidedSendTo_xjal.class, this, "Level gate action {item=%s}", item);
	}

	protected SelectOutputOut<T> instantiate_portAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {

			public void onExit(T item) {
				LineGuidedSendTo_xjal.this.onLevelGateAction(this, item);
			}
		};
	}

	private void configurePortAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
		selectOutputOut.selectOutputIn = selectProcess;
	}
	@MireMexInternalCodegenAPI
	private void finishPortAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
	}

	//SELECT OUTPUT OUT
	private void onRecalculateAction(SelectOutputOut<T> self, T item) {
		MHLLogger.debug(LineGuidedSendTo_xjal.class, this, "Recalculate route action {item=%s}", item);
		// The pending location must be read before releaseRoute removes the state. A null pending
		// location makes planRoute fall back to targetLocation.
		RouteState state = states.get(item);
		releaseRoute(item);
		// The new state starts with replanned false, so after the calculation delay selectOutput
		// follows the fresh route instead of sending the agent back here.
		planRoute(item, state.pendingLocation);
	}

	protected SelectOutputOut<T> instantiate_recalculateRouteAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
				return false;
			}

			public void onExit(T item) {
				LineGuidedSendTo_xjal.this.onRecalculateAction(this, item);
			}
		};
	}

	private void configureRecalculateAction(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
		selectOutputOut.selectOutputIn = selectProcess;
	}
	@MireMexInternalCodegenAPI
	private void setRecalculateSpeed(SelectOutputOut<T> selectOutputOut, TableInput tableInput) {
		selectOutputOut.setSpeed(10.0, MPS);
	}

	//PLAIN TRANSFER
	private void onEnterTransfer(PlainTransfer<T> self, T item) {
		// The hook runs before the route is planned, so a subclass can prepare whatever its
		// targetLocation reads.
		onEnter(item);
		// A null destination means computeRoute takes the target from targetLocationOf.
		planRoute(item, (ILocation)null);
	}

	protected PlainTransfer<T> instantiate_enter_xjal() {
		return new PlainTransfer<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
				return false;
			}

			public void onEnter(T item) {
				LineGuidedSendTo_xjal.this.onEnterTransfer(this, item);
			}
		};
	}

	private void configureEnter(PlainTransfer<T> plainTransfer, TableInput tableInput) {
	}
	@MireMexInternalCodegenAPI
	private void finishEnter(PlainTransfer<T> plainTransfer, TableInput tableInput) {
	}

	//DELAY
	private void onPortEnter(Delay<T> self, T item, double dt) {
		// Checks restricted areas at the hop's destination as soon as the agent enters the port
		// wait.
		checkRestrictedPortEntry(item);
	}

	private void onPortExit(Delay<T> self, T item) {
		// Withdraws the agent's ready-to-enter requests from every area node recorded for it. The
		// loop runs over a copied list rather than the live collection, and only then is the
		// network switch performed.
		var nodes = AgentRemovalInfo.of(item).getAreaNodes();
		nodes.stream().collect(Collectors.toList()).forEach(n -> n.notifyCancelReadyToEnter(item));
		onPortTransfer(item);
	}

	private void onPortRemove(Delay<T> self, T item) {
		var nodes = AgentRemovalInfo.of(item).getAreaNodes();
		// The same withdrawal happens on removal, so no area node keeps a ready request from an
		// agent that left the block.
		nodes.stream().collect(Collectors.toList()).forEach(n -> n.notifyCancelReadyToEnter(item));
		onRemove(item);
	}

	protected Delay<T> instantiate_portProcess_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
				return false;
			}

			public void onEnter(T item, double dt) {
				LineGuidedSendTo_xjal.this.onPortEnter(this, item, dt);
			}

			public void onExit(T item) {
				LineGuidedSendTo_xjal.this.onPortExit(this, item);
			}

			public void onRemove(T item) {
				LineGuidedSendTo_xjal.this.onPortRemove(this, item);
			}
		};
	}

	private void configurePortProcess(Delay<T> delay, TableInput tableInput) {
		// Released by checkRestrictedPortEntry when the target has no restricted area, otherwise
		// by on_TryEnterToRestrictedAreaEvent_xjal once all area nodes are ready.
		delay.type = Delay.MANUAL;
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void finishPortProcess(Delay<T> delay, TableInput tableInput) {
	}

	//DELAY
	private void onRestrictedEnter(Delay<T> self, T item, double dt) {
		// Looks up restricted areas at the agent's own position on the level that onLiftExit set.
		// With none, the delay is stopped at once; otherwise each area node is told the agent is
		// ready, and the agent waits for the restricted-area event.
		Iterator<RestrictedAreaData> regions = getSettings().getLevelSystem(item.getLevel()).getLevelGrid().restrictedAreasAt(item.getXYZ(), item);
		if (!regions.hasNext()) {
			waitForRestrictedArea.stopDelay(item);
			return;
		}
		regions.forEachRemaining(rad -> rad.getAreaNode().notifyReadyToEnter2(item));
	}

	private void onRestrictedExit(Delay<T> self, T item) {
		// Clears the lift binding set by onLiftExit before the arrival is completed on the target
		// level.
		TransporterExtension.ext(item).setLift((Lift) null);
		var nodes = AgentRemovalInfo.of(item).getAreaNodes();
		nodes.stream().collect(Collectors.toList()).forEach(n -> n.notifyCancelReadyToEnter(item));
		finishLiftArrival(item);
	}

	private void onRestrictedRemove(Delay<T> self, T item) {
		TransporterExtension.ext(item).setLift((Lift) null);
		var nodes = AgentRemovalInfo.of(item).getAreaNodes();
		nodes.stream().collect(Collectors.toList()).forEach(n -> n.notifyCancelReadyToEnter(item));
		onRemove(item);
	}

	protected Delay<T> instantiate_waitForRestrictedArea_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
				return false;
			}

			public void onEnter(T item, double dt) {
				LineGuidedSendTo_xjal.this.onRestrictedEnter(this, item, dt);
			}

			public void onExit(T item) {
				LineGuidedSendTo_xjal.this.onRestrictedExit(this, item);
			}

			public void onRemove(T item) {
				LineGuidedSendTo_xjal.this.onRestrictedRemove(this, item);
			}
		};
	}

	private void configureWaitForRestrictedArea(Delay<T> delay, TableInput tableInput) {
		// Manual like the port wait; released by onRestrictedEnter or by the restricted-area
		// event.
		delay.type = Delay.MANUAL;
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void finishWaitForRestrictedArea(Delay<T> delay, TableInput tableInput) {
	}

	//TryEnterToRestrictedAreaEvent
	@MireMexInternalCodegenAPI
	public void on_TryEnterToRestrictedAreaEvent_xjal(T agent) {
		// The event can fire after the agent has left and its state was released; then it does
		// nothing.
		RouteState state = this.states.get(agent);
		if (state == null)
		{
			return;
		}
		var info = AgentRemovalInfo.of(agent);
		// Starts true, so an agent with no recorded area nodes is released at once.
		boolean ready = true;
		for (var node : info.getAreaNodes())
		{
			// Stops at the first node that is not ready, and the agent keeps waiting for a later
			// event.
			ready = node.isReadyToEnter(agent);
			if (!ready)
			{
				break;
			}
		}
		if (ready)
		{
			// One event serves both the port wait and the post-lift wait, so both delays are asked
			// to release the agent.
			portProcess.stopDelay(agent);
			waitForRestrictedArea.stopDelay(agent);
		}
		// Cleared even when the agent is not yet ready, so RouteCommand.onRestrictedArea can
		// schedule the next attempt.
		state.restrictedEvent = null;
	}

	public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent(double interval, T agent) {
		// Scheduled relative to the current time; the absolute-time variant below takes a model
		// time instead.
		return new TryEnterToRestrictedAreaEvent<>(this, interval, agent);
	}

	public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent(double interval, TimeUnits units, T agent) {
		return new TryEnterToRestrictedAreaEvent<>(this, interval, units, agent);
	}

	@MireMexInternalAPI
	public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent_absoluteTime_xjal(double time, T agent) {
		return new TryEnterToRestrictedAreaEvent<T>(this, time, true, agent);
	}

	public static class TryEnterToRestrictedAreaEvent<T extends Agent> extends DynamicEvent {
		public TryEnterToRestrictedAreaEvent(LineGuidedSendTo_xjal self, double interval, T agent) {
			this(self, interval, false, agent);
		}

		public TryEnterToRestrictedAreaEvent(LineGuidedSendTo_xjal self, double interval, TimeUnits units, T agent) {
			this(self, interval, units, false, agent);
		}

		public TryEnterToRestrictedAreaEvent(LineGuidedSendTo_xjal self, double time, boolean absoluteTime, T agent) {
			// The owning block becomes the event's agent, and execute casts it back to call the
			// handler for the stored agent.
			super(self, time, absoluteTime);
			this.agent = agent;
		}

		public TryEnterToRestrictedAreaEvent(LineGuidedSendTo_xjal self, double time, TimeUnits units, boolean absoluteTime, T agent) {
			super(self, time, units, absoluteTime);
			this.agent = agent;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			LineGuidedSendTo_xjal<T> block = (LineGuidedSendTo_xjal<T>) getAgent();
			block.on_TryEnterToRestrictedAreaEvent_xjal(this.agent);
		}

		public T agent;
	}


	/**
	 * Agent route command
	 */
	class RouteCommand extends LineGuidedCommand {
		/**
		 * Binds a planned route to an agent; its callbacks turn movement events into releases of
		 * the manual delays or into replanning.
		 */
		RouteCommand(Agent agent, Route route) {
			super(agent, route);
		}

		@Override
		void onArrive() {
			T agent = (T) getAgent();
			// Releasing moveProcess sends the agent through idle back to selectProcess, which
			// picks the next leg or the exit; the subclass hook runs afterwards.
			moveProcess.stopDelay(agent);
			onTargetReach(agent);
		}

		@Override
		void onStop() {
			// Halts the vehicle's motion state first, then lets the agent leave moveProcess so
			// selectProcess re-examines its route.
			LineGuidedMotionProcessor.MotionState motionProcessor = ((LineGuidedMotion) AgentBinding.of(getAgent()).getMovementData()).getMotionState();
			motionProcessor.stop();
			moveProcess.stopDelay(getAgent());
		}

		@Override
		void onResume() {
			// Resuming is treated as replanning with no location, which makes planRoute use
			// targetLocation.
			replan((ILocation) null);
		}

		@Override
		void replan(ILocation location) {
			RouteState state = states.get(getAgent());
			if (state != null)
			{
				// Flags the state so selectOutput sends the agent to recalculateRouteAction on its
				// next pass, with pendingLocation as the new destination.
				state.replanned = true;
				state.pendingLocation = location;
			}
			// Releases moveProcess unless the agent is on a lift hop; the flag is acted on when
			// the agent next reaches selectProcess.
			checkMoveStop((T) getAgent());
		}

		@Override
		void onRestrictedArea(AreaNode<?> node) {
			var state = states.get(getAgent());
			// Keeps at most one pending event per agent; a notification that arrives while one is
			// scheduled is ignored.
			if (state.restrictedEvent == null)
			{
				// A zero interval makes the readiness check run at the current model time as a
				// separate event.
				state.restrictedEvent = create_TryEnterToRestrictedAreaEvent(0.0, (T) getAgent());
			}
		}
	}

	/**
	 * LineGuided agent state during movement
	 */
	private class RouteState implements Serializable {
		/**
		 * Per-agent route state, kept in states from planRoute until releaseRoute; the agent
		 * reference is excluded from default serialization.
		 */
		final @MireMexCustomSerialization transient T agent;
		final RouteCommand route;
		/**
		 * Set by RouteCommand.replan. selectOutput tests it only after the finished check, so a
		 * finished route exits even when flagged.
		 */
		boolean replanned;
		ILocation pendingLocation;
		/**
		 * Non-null while a restricted-area event is scheduled for this agent.
		 */
		private TryEnterToRestrictedAreaEvent<T> restrictedEvent;

		RouteState(T agent, RouteCommand route) {
			this.agent = agent;
			this.route = route;
		}

		void activate() {
			TransporterExtension.ext(agent).setReleaseAllEnabled(true);
			// Deactivating first keeps the command from being added twice if the same state is
			// activated again.
			deactivate();
			AgentCommands.of(agent).add(route);
			getSettings().getMhlContext().activate(agent);
		}

		void deactivate() {
			AgentCommands.of(agent).remove(route);
			getSettings().getMhlContext().deactivate(agent);
		}

		Lift liftLanding() {
			// Valid only while the current movement is a PortMovement whose source port pairs with
			// a lift port.
			return liftPort().getLift().getMainLanding();
		}

		LiftPortImpl liftPort() {
			return (LiftPortImpl)((PortMovement)route.getMovement()).getSource().getPairedPort();
		}

		LiftPortImpl targetLiftPort() {
			return (LiftPortImpl)((PortMovement)route.getMovement()).getTarget().getPairedPort();
		}

		private static final long serialVersionUID = 1L;
	}

	@MireMexInternalAPI
	public Agent remove(Agent item, FlowchartBlock _on) {
		// An agent with no route state is not held here, and null tells the caller so.
		if (!states.containsKey(item))
		{
			return null;
		}
		// Searches idle, then moveProcess, then the route-calculation delay. If none holds the
		// agent, a RuntimeException is thrown before the route is released.
		if (idle.remove(item) == null)
		{
			if (moveProcess.remove(item, _on) == null && delayForRouteCalculation.remove(item, _on) == null)
			{
				throw new RuntimeException();
			}
		}
		releaseRoute(item);
		return item;
	}

	@SuppressWarnings("unchecked")
	private void planRoute(T item, ILocation location) {
		// The route is computed right away, but the command is attached to the agent only when
		// RouteState.activate runs at the end of the calculation delay.
		Route route = computeRoute(item, location);
		MHLLogger.debug(this.getClass(), this, "Route {item=%s, route=%s}", item, route);
		RouteCommand command = new RouteCommand(item, route);
		// put replaces any earlier entry without deactivating it; onRecalculateAction releases the
		// old state before calling here.
		states.put(item, new RouteState(item, command));
	}

	private void releaseRoute(Agent item) {
		// Removes the entry and deactivates its command; a second call for the same agent finds
		// nothing and does nothing.
		RouteState state = states.remove(item);
		if (state != null)
		{
			state.deactivate();
		}
	}

	/**
	 * Calculates route for specified agent to given destination (if exists) or via {@link #targetLocation}
	 */
	private Route computeRoute(T item, ILocation destination) {
		TransporterExtension.ext(item).getFleet();
		// The source is the transporter extension's current location, and a missing one throws.
		ILocation sourceLocation = currentLocationOf(item);
		// An explicit destination is snapped onto the agent's network when it has one, or used as
		// given otherwise. Without a destination, the subclass target is used unsnapped.
		ILocation targetLocation = destination == null ? targetLocationOf(item) : 
			item.getNetwork() == null ? destination : MarkupUtils.snapToNetwork((Network) item.getNetwork(), destination);

		// avoid error and route build when target location is close enough
		if (ILocation.getXYZ(sourceLocation).distanceSq2D(ILocation.getXYZ(targetLocation)) < 0.0001)
		{
			targetLocation = sourceLocation;
		}
		
		Route route = getSettings().getTransporterControl().findRoute(item, sourceLocation, targetLocation);

		// When no route is found, a marker animation is shown at the target point, and error is
		// called with the agent's level and position and the target's level and point.
		if (route == null) {
			Point location = MarkupUtils.getLocationPoint(targetLocation);
			item.getSpace();
			PathNotFoundAnimator animator = new PathNotFoundAnimator(item, location);
			AnimatorShapeGroups.getShapeGroup(item.getSpace()).addAnimator(animator);
			animator.show();
			String itemLevel = item.getLevel() == null ? null : item.getLevel().getName();
			Point itemPos = item.getXYZ();
			String destLevel = targetLocation.getLevel() == null ? null : targetLocation.getLevel().getName();
			error("Path not found! {agent=%s, source={level=%s, pos=%s}, target={level=%s, pos=%s}}",
					item, itemLevel, itemPos, destLevel, location);
		}

		return applyCargoOffset(item, route);
	}
	
	private Route applyCargoOffset(T item, Route route) {
		// Pulls the route's end point back along the last path by the cargo position's x,
		// converted to length units. A null route, or a zero offset, is returned as it is.
		if (route == null) {
			return null;
		}
		
		TransporterExtension ext = TransporterExtension.ext(item);
		double offset = 0;
		if (ext.getCargoPosition() != null)
		{
			offset = item.toLengthUnits(ext.getCargoPosition().x, METER);
		}
		if (offset == 0)
		{
			return route;
		}

		ILocation target = route.getTarget();
		// Only a path-offset target is adjusted; node and attractor targets keep the route
		// unchanged.
		if (target.getType() == LocationType.LOCATION_PATH_OFFSET) {
			ILocation source = route.getSource();
			LocationPathOffset realTarget = (LocationPathOffset) target;

			List<IMovement> movements = new ArrayList<>(route.getData().getMovements());
			// The last movement is taken as a PathMovement and is rebuilt below with the new end.
			PathMovement lastMovement = (PathMovement) movements.remove(movements.size() - 1);
			double pathLength = lastMovement.getPath().length(METER);
			double finalOffset = lastMovement.getTargetOffset(METER);
			// dir holds the leg's start offset, used as a clamp so the shortened end never falls
			// behind the leg's start.
			double dir = lastMovement.getSourceOffset(METER);
			double pointOffset;

			// On a forward leg (start not above end), the stop point moves back toward the start
			// and is clamped between the start and the path length. For example, start 2, end 10
			// and offset 3 give 7, while offset 9 gives 1, which is clamped to 2.
			if (lastMovement.getSourceOffset(METER) <= lastMovement.getTargetOffset(METER)) {
				pointOffset = finalOffset - offset;
				if (pointOffset < dir) {
					pointOffset = dir;
				}
				if (pointOffset > pathLength) {
					pointOffset = pathLength;
				}
			} else {
				// On a backward leg, the stop point moves up toward the start and is clamped
				// between 0 and the start. For example, start 10, end 2 and offset 3 give 5.
				pointOffset = finalOffset + offset;
				if (pointOffset > dir) {
					pointOffset = dir;
				}
				if (pointOffset < 0) {
					pointOffset = 0;
				}
			}

			// Keeps the original path and movement direction; only the offset changes.
			LocationPathOffset withCargoTarget = new LocationPathOffset(realTarget.getPath(), pointOffset, realTarget.getMovementDirection());

			RouteData data = new RouteData(movements);
			// The earlier movements stay as they were, and the last leg is re-added from its start
			// offset to the shortened point.
			data.addPathMovement(lastMovement.getPath(), dir, pointOffset, METER);
			return new Route(source, withCargoTarget, data);
		}
		else return route;
	}

	private SelectOutputOut selectOutput(T item) {
		RouteState state = states.get(item);
		// Order matters: a finished route exits before the replan flag is tested, and lift pairs
		// are tested before the general port case.
		if (state.route.isFinished())
		{
			return exitAction;
		}
		if (state.replanned)
		{
			return recalculateRouteAction;
		}
		IMovement m = state.route.getMovement();

		if (m instanceof PortMovement) {
			PortMovement portMovement = (PortMovement)m;
			MarkupPort sourcePort = portMovement.getSource();
			MarkupPort targetPort = portMovement.getTarget();
			// A port movement with either end off a network is treated as an internal error.
			if (sourcePort instanceof NetworkPort && targetPort instanceof NetworkPort)
			{
				// Both paired ports must be lift ports for a lift ride; any other
				// network-to-network hop is a port transfer.
				if (sourcePort.getPairedPort() instanceof LiftPortImpl && targetPort.getPairedPort() instanceof LiftPortImpl) {
					return liftAction;
				}
				return portAction;
			}
			else throw this.error("Internal error: Incorrect PortMovement");
		}
		// Any movement that is not a port hop is driven along its path by moveProcess.
		return moveAction;
	}

	private ILocation currentLocationOf(T item) {
		ILocation sourceLocation = TransporterExtension.ext(item).getCurrentLocation();
		if (sourceLocation != null) {
			return sourceLocation;
		}
		throw new RuntimeException("Incorrect source location");
	}

	private ILocation targetLocationOf(T item) {
		ILocation ret = targetLocation(item);
		// Only path-offset, node and attractor targets are accepted; any other type throws.
		if (ret.getType() == LocationType.LOCATION_PATH_OFFSET || ret.getType() == LocationType.LOCATION_NODE || ret.getType() == LocationType.LOCATION_ATTRACTOR) {
			return ret;
		} else {
			throw new RuntimeException("Incorrect target location");
		}
	}

	private void onPortTransfer(T item) {
		RouteState state = states.get(item);
		// Runs as the agent leaves portProcess, while the current movement is still the port hop.
		PortMovement movement = (PortMovement)state.route.getMovement();
		NetworkPort sourcePort = (NetworkPort)movement.getSource();
		NetworkPort targetPort = (NetworkPort)movement.getTarget();

		Level sourceLevel = ((Network)sourcePort.getNetwork()).getLevel();
		Level targetLevel = ((Network)targetPort.getNetwork()).getLevel();

		LevelSystem sourceLS = getSettings().getLevelSystem(sourceLevel);
		LevelSystem targetLS = getSettings().getLevelSystem(targetLevel);

		AgentBinding ab = AgentBinding.of(item);
		LineGuidedMotionProcessor.MotionState motion = ((LineGuidedMotion)ab.getMovementData()).getMotionState();
		// The motion segment is read after reset and used below to restore speed and acceleration
		// once the agent is on the new network.
		motion.reset();
		MotionSegment instantMotion = motion.getMotion();

		// Unregister from source network
		sourceLS.removeAgent(item);

		// Level, position and network change between removal from the source level system and
		// registration with the target one.
		item.setLevel(targetLevel);
		item.setPosition(movement.getTargetPosition());
		item.setNetwork(targetPort.getNetwork());

		// Register to target network
		targetLS.addAgent2(item);

		IMovement oldMovement = state.route.getMovement();
		// Moves the route past the port hop and publishes the new index to the context.
		state.route.advance();
		getSettings().getMhlContext().updateAgentIndex(item, state.route.getIndex());
		IMovement newMovement = state.route.getMovement();
		INetworkMarkupElement segment1 = oldMovement.getNetworkElement();
		INetworkMarkupElement segment2 = newMovement == null ? null : newMovement.getNetworkElement();
		// Transporter control is told only when the network element actually changes. A null next
		// element, or one that is neither a node nor a path, enters nothing.
		if (segment1 != segment2)
		{
			if (segment2 instanceof Node)
			{
				getSettings().getTransporterControl().enterNode(item, (Node)segment2);
			}
			else if (segment2 instanceof Path)
			{
				getSettings().getTransporterControl().enterPath(item, (Path)segment2);
			}
		}

		// Continue the interrupted motion from the current position and speed
		motion = ((LineGuidedMotion) ab.getMovementData()).getMotionState();
		// Speed, acceleration and limit are sampled at the current time in seconds and applied to
		// the motion state fetched again from the binding.
		double currentTime = time(SECOND);
		var position = instantMotion.getDistanceAt(currentTime);
		var speed = instantMotion.getSpeedAt(currentTime);
		motion.setMotion(speed, instantMotion.getAccelerationAt(currentTime), instantMotion.getLimit());

		// Alert target controller to update resume time
		targetLS.getLineGuidedController().updateResumeDelay(item);
	}

	void checkMoveStop(T item) {
		RouteState state = states.get(item);
		// Does nothing for an agent without state or route.
		if (state == null || state.route == null) return;
		if (state.route.getMovement() instanceof PortMovement) {
			PortMovement portMovement = (PortMovement)state.route.getMovement();
			MarkupPort sourcePort = portMovement.getSource();
			MarkupPort targetPort = portMovement.getTarget();
			// While the current movement is a lift hop, moveProcess is left alone.
			if (sourcePort.getPairedPort() instanceof LiftPortImpl && targetPort.getPairedPort() instanceof LiftPortImpl) {
				return;
			}
		}
		moveProcess.stopDelay(item);
	}

	private void checkRestrictedPortEntry(T item) {
		RouteState state = states.get(item);
		// Looks up restricted areas at the hop's target position on the target level, before the
		// agent is moved there.
		PortMovement portMovement = (PortMovement)state.route.getMovement();
		Position pos = portMovement.getTargetPosition();
		LevelSystem targetLS = getSettings().getLevelSystem(portMovement.getTarget().getLevel());
		Iterator<RestrictedAreaData> regions = targetLS.getLevelGrid().restrictedAreasAt(pos, item);
		// With no area there, the agent is released at once so onPortExit performs the transfer.
		// Otherwise every area node gets a ready request and the agent waits for the
		// restricted-area event.
		if (!regions.hasNext())
		{
			portProcess.stopDelay(item);
		} else {
			regions.forEachRemaining(rad -> rad.getAreaNode().notifyReadyToEnter2(item));
		}
	}

	private void finishLiftArrival(T item) {
		RouteState state = states.get(item);
		// The current movement is still the lift hop, and its target port gives the arrival level.
		Level targetLevel = ((HasLevel) ((PortMovement)state.route.getMovement()).getTarget()).getLevel();

		item.setLevel(targetLevel);
		LevelSystem targetLS = getSettings().getLevelSystem(targetLevel);
		targetLS.addAgent2(item);
		// The advance comes after registration, so both the context index and the binding location
		// refer to the first movement after the lift.
		state.route.advance();
		getSettings().getMhlContext().updateAgentIndex(item, state.route.getIndex());

		// The agent is placed at the start, offset 0, of that next movement.
		IRouteLocation prevLocation = state.route.getMovement().getLocationAtOffset(0.0, METER);
		AgentBinding ah = AgentBinding.of(item);
		ah.setLocation(prevLocation);
	}

	private double currentTime() {
		return time();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDX_xjal() {
		// Relative x offsets of the three points of iconLine3, read together with the y and z
		// arrays below.
		return new double[] {
			0.0,
			4.0,
			0.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDY_xjal() {
		return new double[] {
			0.0,
			4.0,
			8.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDZ_xjal() {
		return new double[] {
			0.0,
			0.0,
			0.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		// Relative x offsets of polyline's four points; the y array lifts the middle two to 4, and
		// every z stays 0.
		return new double[] {
			0.0,
			0.0,
			10.0,
			10.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] {
			0.0,
			4.0,
			4.0,
			0.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDZ_xjal() {
		return new double[] {
			0.0,
			0.0,
			0.0,
			0.0
		};
	}
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		// No elements are added, so level keeps only what its own initialization sets up.
		level.addAll(new LevelElement[0]);
	}
	
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10.0);

	@Override
	public Scale getScale() {
		return scale;
	}

	protected Level level;

	private Level[] levels;

	@Override
	public Level[] getLevels()
	{
		return levels;
	}

	/**
	 * Shape ids run from 2 to 11, and _SHAPE_NEXT_ID_xjal holds the first unused id.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _rectangle = 2;

	@MireMexInternalCodegenAPI
	protected static final int _iconOval3 = 3;

	@MireMexInternalCodegenAPI
	protected static final int _iconLine5 = 4;

	@MireMexInternalCodegenAPI
	protected static final int _iconLine3 = 5;

	@MireMexInternalCodegenAPI
	protected static final int _oval = 6;

	@MireMexInternalCodegenAPI
	protected static final int _arc = 7;

	@MireMexInternalCodegenAPI
	protected static final int _arc1 = 8;

	@MireMexInternalCodegenAPI
	protected static final int _polyline = 9;

	@MireMexInternalCodegenAPI
	protected static final int _iconOval4 = 10;

	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 11;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 12;

	protected ShapeRectangle rectangle;

	protected ShapeOval iconOval3;

	protected ShapeLine iconLine5;

	protected ShapePolyLine iconLine3;

	protected ShapeOval oval;

	protected ShapeArc arc;

	protected ShapeArc arc1;

	protected ShapePolyLine polyline;

	protected ShapeOval iconOval4;

	protected ShapeGroup iconMnemonic;
	
	@MireMexInternalCodegenAPI
	private void createShapes() {
		// The rectangle at (330, -515), sized 40 by 30, frames the icon. The other shapes use
		// small coordinates relative to the iconMnemonic group that holds them.
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 330.0, -515.0, 0, 0, null, ColorConstants.purple, 40, 30, 10.0, 1.0, LINE_STYLE_SOLID);
		iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -4.0, 6.0, 0, 0, null, ColorConstants.white, 2, 2, 10.0, 1.0, LINE_STYLE_SOLID);
		iconLine5 = new ShapeLine(SHAPE_DRAW_2D, true, 1, -1, 0, ColorConstants.white, 8, 0, 0, 2.0, 10.0, LINE_STYLE_SOLID);
		iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 9.0, -5.0, 0, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		oval = new ShapeOval(SHAPE_DRAW_2D, true, -11.5, -6.5, 0, 0, null, ColorConstants.white, 2, 2, 10.0, 1.0, LINE_STYLE_SOLID);
		arc = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0, 0, ColorConstants.white, null, 5, 5, 10.0, 0.0, Math.PI, Math.PI / 2, 2.0, LINE_STYLE_SOLID);
		arc1 = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0, 0, ColorConstants.white, null, 8, 8, 10.0, 0.0, Math.PI, Math.PI / 2, 2.0, LINE_STYLE_SOLID);
		polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -12.0, -2.0, 0, ColorConstants.white, null, 4, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		iconOval4 = new ShapeOval(SHAPE_DRAW_2D, true, -10.0, 6.0, 0, 0, null, ColorConstants.white, 2, 2, 10.0, 1.0, LINE_STYLE_SOLID);
	}
	
	@MireMexInternalCodegenAPI
	private void createIconMnemonic() {
		// Groups the eight white shapes at (352, -498); they must already exist from createShapes.
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 352.0, -498.0, 0.0, 0.0, new Object[] { iconOval3, iconLine5, iconLine3, oval, arc, arc1, polyline, iconOval4 });
	}
	@MireMexInternalCodegenAPI
	private void onShapesCreated() {
	}

	private void createLevels() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		// This block's level is appended after the superclass levels, and the shapes are made only
		// after it exists.
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level });
		createShapes();
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> _port) {
		// Maps the two exported ports to their names by identity; any other port goes to the
		// superclass.
		if (_port == in)
			return "in";
		if (_port == out)
			return "out";
		return super.getNameOf(_port);
	}
}
