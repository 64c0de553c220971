/*
 * Holds agents waiting to cross a conveyor node and passes them on in priority order. Agents
 * arrive at in and reach isMainQueue, which sends those whose source path reports maximum priority
 * to mainQueue and all others to priorityQueue, sorted by path priority, and then through
 * priorityQueueBlocker; mainQueue and the blocker both feed out. The blocker's condition is true
 * while another more important incoming path has its first item within the distance it covers
 * during one transfer, as isClearOfIncomingItems computes from totalTransitionDelay. That
 * condition is recalculated whenever mainQueue gains or loses an agent, and through a listener
 * registered in build when an incoming path gains an item while mainQueue is empty.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorTransferTable;
import com.miremex.engine.markup.ConveyorTurntable;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ConveyorNodePriorityQueue_xjal<T extends Agent> extends MHLBlock_xjal {

	/**
	 * The transfer table or turntable this block serves; build requires it to be non-null and
	 * reads its incoming paths and transitions from it.
	 */
	public ConveyorNode<?> node;

	/** 
	 * Cached names of the parameters of this agent type.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/** 
	 * A listener attached to each incoming path controller.
	 * When notified while the main queue is empty, it re-evaluates the
	 * condition of the priority queue blocker.
	 */
	@MireMexCustomSerialization
	private transient ConveyorNodePriorityQueue_xjal<T>.MainQueueEmptyListener mainQueueListener;

	/** 
	 * Total delay (in seconds) of a transfer through the node: the switching
	 * delay of a transfer table plus the time to travel its first transition
	 * twice. Multiplied by the speed of an incoming path it gives the distance
	 * an item on that path must keep from the node.
	 */
	private double totalTransitionDelay;

	/** 
	 * Controllers of the paths incoming into the node
	 */
	@MireMexCustomSerialization
	private transient ArrayList<ConveyorPathController_xjal> controllers =
			new ArrayList<ConveyorPathController_xjal>();

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors7 = createElementDescriptors(ConveyorNodePriorityQueue_xjal.class);

	/** Number of statecharts in this agent type */
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Receives agents whose source path is not of maximum priority; configured for priority
	 * queuing, so calculatePriority orders them.
	 */
	public Queue<T> priorityQueue;

	/**
	 * Receives agents of maximum-priority paths; each enter, exit or removal here makes
	 * priorityQueueBlocker recalculate its condition.
	 */
	public Queue<T> mainQueue;

	/**
	 * Chooses between mainQueue (true branch) and priorityQueue (false branch) using
	 * hasMaximumPriority.
	 */
	public SelectOutput<T> isMainQueue;

	/**
	 * Conditional hold between priorityQueue and out whose condition is isBlocked for the agent at
	 * hand.
	 */
	public Hold<T> priorityQueueBlocker;

	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

	@MireMexInternalCodegenAPI // statics
	protected static final int _rectangle = 2;

	@MireMexInternalCodegenAPI // statics
	protected static final int _polyline = 3;

	@MireMexInternalCodegenAPI // statics
	protected static final int _line = 4;

	@MireMexInternalCodegenAPI // statics
	protected static final int _line1 = 5;

	@MireMexInternalCodegenAPI // statics
	protected static final int _SHAPE_NEXT_ID_xjal = 6;

	protected ShapeRectangle rectangle;

	protected ShapePolyLine polyline;

	protected ShapeLine line;

	protected ShapeLine line1;

	protected Level level1;

	/**
	 * The levels of the superclass followed by level1, built in initStructure and returned by
	 * getLevels.
	 */
	private Level[] levels7;

	/**
	 * Mapped in doCreate to isMainQueue's input, so every arriving agent is first routed by
	 * source-path priority.
	 */
	public Port<Object, Object> in = new Port(this);

	/**
	 * Mapped in doCreate to both mainQueue's output and priorityQueueBlocker's output, so agents
	 * leave from either branch.
	 */
	public Port<Object, Object> out = new Port(this);

	@MireMexInternalCodegenAPI // parameter
	public ConveyorNode<?> _node_DefaultValue_xjal() {
		return null;
	}

	public void set_node(ConveyorNode<?> node) {
		// Assigning the same reference again neither stores nor fires the change hooks; only a
		// different node reaches onChange_node_xjal and onChange.
		if (node == this.node) {
			return;
		}

		// The previous value is kept so the change hook receives the node being replaced, not the
		// new one.
		ConveyorNode<?> lastNode = this.node;
		this.node = node;

		this.onChange_node_xjal(lastNode);
		onChange();
	}

	protected void onChange_node() {
		// Passes the current node as the previous value, so the hook sees no difference between
		// old and new.
		onChange_node_xjal(node);
	}


	// region [~/class/parameter/onChange/~]



	@MireMexInternalCodegenAPI // parameter
	protected void onChange_node_xjal(ConveyorNode<?> lastNode) {
	}

	// endregion [~/class/parameter/onChange/~]


	public ConveyorPath sourcePath(T agent) {
		// calculatePriority and hasMaximumPriority both call priority methods on the result, so an
		// agent can only pass through the queues if this returns its incoming path.
		return null;
	}

	public void onEnter(T agent) {
	}

	public void onExit(T agent) {
	}

	public void onRemove(T agent) {
	}

	/**
	 * Sets the parameters to their default values
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		// The default is null, so after this call build would fail until a node is assigned.
		node = _node_DefaultValue_xjal();
	}

	/**
	 * Setter of given named parameter to specified value. Returns true if a parameter with the given name was found.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean callOnChange) {
		switch (parameterName) {
		// node
		case "node":
			// With callOnChange the value goes through set_node and its change hooks; without it
			// the field is assigned directly and no hook runs.
			if (callOnChange) {
				set_node( (ConveyorNode<?>)value);
			} else {
				this.node = (ConveyorNode<?>)value;
			}
			return true;
		}
		// Names other than node are left to the superclass, which decides whether the name is
		// known.
		return super.setParameter(parameterName, value, callOnChange);
	}

	/**
	 * Getter of specific parameter value.
	 */
	@Override
	public <T_getParameter> T_getParameter getParameter(String parameterName) {
		switch (parameterName) {
			// node
		case "node":
			return ( T_getParameter)node;
		}
		return super.getParameter(parameterName);
	}

	/**
	 * Returns array of names of all parameters.
	 */
	@Override
	public String[] getParameterNames() {
		// The names are cached in a static field, so they are computed on the first call for the
		// whole class and every later call on any instance returns the same array.
		String[] result = parameterNames;
		if (result == null) {
			// The superclass names come first and node is appended last.
			List<String> names = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			names.add("node");
			result = names.toArray(new String[names.size()]);
			parameterNames = result;
		}
		return result;
	}

	/**
	 * Returns the element descriptors of this class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors7;
	}

	@Override
	public String getNameOf(Agent agent) {
		// Matches the embedded blocks by identity; any other agent is named by the superclass.
		if (agent == priorityQueue) return "priorityQueue";
		if (agent == mainQueue) return "mainQueue";
		if (agent == isMainQueue) return "isMainQueue";
		if (agent == priorityQueueBlocker) return "priorityQueueBlocker";

		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {

		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> agentList) {

		return super.getNameOf(agentList);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {

		return super.getAnimationSettingsOf(agentList);
	}


	protected Queue<T> instantiate_priorityQueue_xjal() {

		// The anonymous subclass routes priority, exit and removal back to this block, so ordering
		// comes from the agent's source path and exits reach this block's onExit and onRemove
		// hooks.
		return new Queue<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType logType) {
				return false;
			}


			public double priority(T agent) {
				return ConveyorNodePriorityQueue_xjal.this.calculatePriority(this, agent);
			}

			public void onExit(T agent) {
				ConveyorNodePriorityQueue_xjal.this.forwardExit(this, agent);
			}

			public void onRemove(T agent) {
				ConveyorNodePriorityQueue_xjal.this.forwardRemove(this, agent);
			}
		};
	}

	private void configurePriorityQueue(Queue<T> block, TableInput input) {
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		// Priority queuing makes the queue order its agents by the priority callback, which is why
		// recalculatePriorities only needs to re-sort.
		block.queuing = Queue.QUEUING_PRIORITY;
		block.enableTimeout = block._enableTimeout_DefaultValue_xjal();
		block.enablePreemption = block._enablePreemption_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private  void setPriorityQueueSpeed(Queue<T> block, TableInput input) {

		block.setSpeed(10, MPS );
	}

	protected Queue<T> instantiate_mainQueue_xjal() {

		// Unlike priorityQueue, this queue also forwards enter events, because any change in its
		// size can change whether the priority branch may proceed.
		return new Queue<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType logType) {
				return false;
			}


			public void onEnter(T agent) {
				ConveyorNodePriorityQueue_xjal.this.recalculateBlockerOnEnter(this, agent);
			}

			public void onExit(T agent) {
				ConveyorNodePriorityQueue_xjal.this.recalculateBlockerAndExit(this, agent);
			}

			public void onRemove(T agent) {
				ConveyorNodePriorityQueue_xjal.this.recalculateBlockerAndRemove(this, agent);
			}
		};
	}

	private void configureMainQueue(Queue<T> block, TableInput input) {
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		// The main queue keeps its default queuing, so maximum-priority agents are not reordered
		// among themselves.
		block.queuing = block._queuing_DefaultValue_xjal();
		block.enableTimeout = block._enableTimeout_DefaultValue_xjal();
		block.enablePreemption = block._enablePreemption_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private  void setMainQueueSpeed(Queue<T> block, TableInput input) {

		block.setSpeed(10, MPS );
	}

	protected SelectOutput<T> instantiate_isMainQueue_xjal() {

		return new SelectOutput<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType logType) {
				return false;
			}


			// A true result sends the agent to mainQueue through outT, false sends it to
			// priorityQueue through outF.
			public boolean condition(T agent) {
				return ConveyorNodePriorityQueue_xjal.this.hasMaximumPriority(this, agent);
			}

			public void onEnter(T agent) {
				ConveyorNodePriorityQueue_xjal.this.forwardEnter(this, agent);
			}
		};
	}

	private void configureIsMainQueue(SelectOutput<T> block, TableInput input) {
		// The choice is a plain boolean condition rather than a probability.
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private  void setIsMainQueueSpeed(SelectOutput<T> block, TableInput input) {

		block.setSpeed(10, MPS );
	}

	protected Hold<T> instantiate_priorityQueueBlocker_xjal() {

		return new Hold<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType logType) {
				return false;
			}


			public boolean condition(T agent) {
				return ConveyorNodePriorityQueue_xjal.this.isBlocked(this, agent);
			}
		};
	}

	private void configurePriorityQueueBlocker(Hold<T> block, TableInput input) {
		// In conditional mode the hold's decision comes from the condition callback, which here is
		// isBlocked.
		block.mode = Hold.CONDITIONAL;
		block.nEntitiesForSelfBlock = block._nEntitiesForSelfBlock_DefaultValue_xjal();
		block.initiallyBlocked = block._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private  void setPriorityQueueBlockerSpeed(Hold<T> block, TableInput input) {

		block.setSpeed(10, MPS );
	}

	private double calculatePriority(Queue<T> block, T agent) {
		// The agent's own source path supplies both the path and the agent-specific priority
		// value.
		return sourcePath(agent).priority(agent);
	}

	private void forwardExit(Queue<T> block, T agent) {
		onExit(agent);
	}

	private void forwardRemove(Queue<T> block, T agent) {
		onRemove(agent);
	}

	private void recalculateBlockerOnEnter(Queue<T> block, T agent) {
		priorityQueueBlocker.recalculateConditions();
	}

	private void recalculateBlockerAndExit(Queue<T> block, T agent) {
		// The blocker is recalculated before the hook runs, so the hook sees the blocker already
		// updated for the smaller main queue.
		priorityQueueBlocker.recalculateConditions();
	onExit(agent);
	}

	private void recalculateBlockerAndRemove(Queue<T> block, T agent) {
		priorityQueueBlocker.recalculateConditions();
	onRemove(agent);
	}


	private boolean hasMaximumPriority(SelectOutput<T> block, T agent) {
		return sourcePath(agent).isMaximumPriority();
	}

	private void forwardEnter(SelectOutput<T> block, T agent) {
		onEnter(agent);
	}

	private boolean isBlocked(Hold<T> block, T agent) {
		// The blocker's condition is the negation of the clearance test: true while any competing
		// path has an item too close to the node.
		return !isClearOfIncomingItems(agent);
	}



	@Override
	void build()
	{
		super.build();
		// Throws NullPointerException if no node was assigned, before any listener is registered.
		Objects.requireNonNull(node);
		// Each incoming path's controller gets the main-queue listener and is remembered in
		// controllers, which isClearOfIncomingItems scans later; mainQueueListener must already
		// exist, which initPlainVariables guarantees.
		for (ConveyorPath path : node.getIncomingPaths()) {
			ConveyorPathController_xjal controller = getSettings().getPathController(path);
			controller.addListener(mainQueueListener);
			controllers.add(controller);
		}


		// totalTransitionDelay starts at 1.0 from initPlainVariables and is added to here. Example
		// for a transfer table with a 2 s switching delay and a first transition of 1.5 m at 0.5
		// m/s: 1.0 + 2 + (2 * 1.5) / 0.5 = 9 s.
		if (node instanceof ConveyorTransferTable) {
			final ConveyorTransferTable table = (ConveyorTransferTable)node;
			totalTransitionDelay += table.getSwitchingDelay(SECOND);
			if (!table.getTransitions().isEmpty()) {
				ConveyorPath transition = (ConveyorPath)table.getTransitions().get(0);
				// Twice the length of the first transition, in metres; dividing by speed turns it
				// into the time of a round trip over that transition.
				double time = 2.0*transition.length(METER);
				double speed = transition.getMaxSpeed(MPS);
				// A zero maximum speed is treated as 1 m/s, so the round trip then counts as 2 *
				// length seconds and no division by zero occurs.
				if (speed == 0.0) speed = 1.0;
				totalTransitionDelay += time/speed;
			}
		}
		else if (node instanceof ConveyorTurntable) {
			final ConveyorTurntable table = (ConveyorTurntable)node;
			if (!table.getTransitions().isEmpty()) {
				ConveyorPath transition = (ConveyorPath)table.getTransitions().get(0);
				double time = 2.0*transition.length(METER);
				double speed = transition.getMaxSpeed(MPS);
				if (speed == 0.0) speed = 1.0;
				totalTransitionDelay += time/speed;
			}
		}
	}

	@Override
	public Agent remove(Agent a) {
		// mainQueue is searched first, and priorityQueue only if the agent was not there; the
		// agent is returned when either removal succeeded, otherwise null.
		boolean result = false;
		result = mainQueue.remove(a) != null;
		if (result) {
			return a;
		}

		result = priorityQueue.remove(a) != null;
		if (!result) {
			return null;
		}
		return a;
	}

	/** 
	 * Recalculate priorities for agent in a priority queue.
	 */
	public void recalculatePriorities() {
		// Priorities are computed from source paths, whose values can change while agents wait, so
		// the queue is re-sorted on demand.
		priorityQueue.sortAgents();
	}

	/** 
	 * Returns true if no other incoming path that has maximum priority or a
	 * higher priority than the path of the specified agent has its next item
	 * closer to the node than the distance it travels during the transfer.
	 */
	boolean isClearOfIncomingItems(Agent a) {

		// The agent must be carried by a conveyor item, since its path and position come from the
		// item's controller.
		final MaterialItemExtension ext = MaterialItemExtension.ext(a);
		ConveyorItem item = ext.getConveyorItem();

		final ConveyorPath sourcePath = item.getController().markup;
		final double priority = sourcePath.priority(a);

		// Only competing paths count: the agent's own path and paths with no items are skipped.
		for (int i = 0; i < controllers.size(); i++) {
			final ConveyorPathController_xjal controller = controllers.get(i);
			final ConveyorPath path = controller.markup;
			if (path == sourcePath) continue;
			if (controller.itemList.isEmpty()) continue;
			item = controller.itemList.first();
			// A path competes if it has maximum priority or its first item's priority is strictly
			// higher; equal priority does not block.
			if (path.isMaximumPriority() || priority < path.priority(item.getAgent())) {
				// Example: path speed 0.5 m/s and totalTransitionDelay 9 s give 4.5 m; on a 10 m
				// path an item whose leading edge, converted from nanometres, lies beyond the
				// rounded 5.5 m makes this method return false.
				double transferDistance = path.getMaxSpeed(MPS) * totalTransitionDelay;
				if (MHLUtils.fromNanometers(item.getLeadingEdge()) > ConveyUtils.roundPosition(path.length(METER) - transferDistance)) {
					return false;
				}
			}
		}
		return true;
	}

	/** 
	 * Returns true if the queues are empty
	 */
	boolean isEmpty() {
		// Both queues must be empty; agents held in priorityQueueBlocker are not counted.
		if (mainQueue.size() == 0 && priorityQueue.size() == 0) {
			return true;
		}
		return false;
	}

	/** 
	 * Remove all agents from the queues
	 */
	public List<Agent> removeAll() {
		List<Agent> result = new ArrayList<>();
		// Main-queue agents come first in the result, each queue drained in its own order from the
		// front.
		while (mainQueue.size() != 0) {
			result.add(mainQueue.removeFirst());
		}
		while (priorityQueue.size() != 0) {
			result.add(priorityQueue.removeFirst());
		}
		return result;
	}

	private double currentTime() {
		return time();
	}

	@MireMexInternalCodegenAPI
	public int getViewAreas( Map<String, ViewArea> areas ) {
		// A null map only counts the areas; either way one area is added to the superclass count.
		if( areas!=null )
		{
			areas.put( "_origin_VA", _origin_VA );
		}
		return 1 + super.getViewAreas( areas );
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent agent )
	{
		return super.isEmbeddedAgentPresentationVisible( agent );
	}



	@MireMexInternalCodegenAPI // polyline
	protected static final double[] _polyline_pointsDX_xjal() {
		return new double[]{0.0, 18.0, 18.0, 0.0};
	}

	@MireMexInternalCodegenAPI // polyline
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[]{0.0, 0.0, 9.0, 9.0};
	}

	@MireMexInternalCodegenAPI // polyline
	protected static final double[] _polyline_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0, 0.0};
	}



	@MireMexInternalCodegenAPI
	private  void onLevelsCreated() {
		// No shapes are added to level1 here.
		level1.addAll(
			);

	}

	@Override
	public Level[] getLevels() {
		return levels7;
	}

	@MireMexInternalCodegenAPI
	private  void onBeforeInit() {
		// The purple rectangle and the white polyline and two lines make up the block's icon,
		// which doCreate passes to icon.initialize_xjal.
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 330.0, 235.0, 0.0, 0.0, null, ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
		polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 341.0, 245.0, 0.0, ColorConstants.white, null, 4, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		line = new ShapeLine(SHAPE_DRAW_2D, true, 352.0, 245.0, 0.0, ColorConstants.white, 0.0, 9.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
		line1 = new ShapeLine(SHAPE_DRAW_2D, true, 345.0, 245.0, 0.0, ColorConstants.white, 0.0, 9.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);

	}

	@MireMexInternalCodegenAPI
	private  void onInitDone() {
	}

	@MireMexInternalCodegenAPI
	private  void createLevels() {
	}

	private void initStructure() {
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		// The superclass levels come first, then level1; getLevels returns this array.
		levels7 = UtilitiesArray.concatenateArrays(super.getLevels(), level1);

		onBeforeInit();
	}

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}


	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == in) return "in";
		if (port == out) return "out";

		return super.getNameOf(port);
	}

	public ConveyorNodePriorityQueue_xjal(Engine engine, Agent owner, AgentList<? extends ConveyorNodePriorityQueue_xjal> population) {
		// Runs onStructureReady once the superclass is built, so the four blocks exist before
		// doCreate configures them.
		super(engine, owner, population);
		onStructureReady();

	}

	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		onStructureReady();
	}

	@MireMexInternalCodegenAPI
	private void onStructureReady() {
		// The blocks are only instantiated here; configuring, creating and port wiring happen
		// later in doCreate.
		priorityQueue = instantiate_priorityQueue_xjal();
		mainQueue = instantiate_mainQueue_xjal();
		isMainQueue = instantiate_isMainQueue_xjal();
		priorityQueueBlocker = instantiate_priorityQueueBlocker_xjal();

		initStructure();
		resetPlainVariables();
	}


	@MireMexInternalCodegenAPI
	private  void resetPlainVariables() {
	}

	public ConveyorNodePriorityQueue_xjal() {
		super();
	}

	public ConveyorNodePriorityQueue_xjal(ConveyorNode<?> node) {
		// Marks the parameters as set, so the node given here is kept rather than replaced by the
		// default.
		markParametersAreSet();
		this.node = node;
	}


	@MireMexInternalCodegenAPI
	private  void getTopBlock() {
	}

	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		getTopBlock();
		// Creates the main-queue listener and resets totalTransitionDelay before the blocks are
		// created; build later relies on both.
		initPlainVariables();

		Map<Object, Object> weaklyScopedVariable = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<Object, Object>());
		onInitDone();

		onLevelsCreated();
		level1.initialize();
		presentation.initialize_xjal(false, false, level1);

		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		getTopBlock();

		icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorNodePriorityQueue_xjal.icon", "modelElementDescriptors"), true, true, rectangle, polyline, line, line1);
		icon.setIconOffsets( 330.0, 230.0);


		// Each block is configured and given its speed before createAsEmbedded, in the same order
		// for all four blocks.
		configurePriorityQueue(priorityQueue, null);
		setPriorityQueueSpeed(priorityQueue, null);
		priorityQueue.createAsEmbedded();
		configureMainQueue(mainQueue, null);
		setMainQueueSpeed(mainQueue, null);
		mainQueue.createAsEmbedded();
		configureIsMainQueue(isMainQueue, null);
		setIsMainQueueSpeed(isMainQueue, null);
		isMainQueue.createAsEmbedded();
		configurePriorityQueueBlocker(priorityQueueBlocker, null);
		setPriorityQueueBlockerSpeed(priorityQueueBlocker, null);
		priorityQueueBlocker.createAsEmbedded();


		// Wiring: in to isMainQueue; its true branch to mainQueue, false branch to priorityQueue
		// then priorityQueueBlocker; mainQueue and the blocker both map to out.
		in.map((Port)isMainQueue.in);
		out.map((Port)mainQueue.out);
		isMainQueue.outT.connect((Port)mainQueue.in);
		isMainQueue.outF.connect((Port)priorityQueue.in);
		priorityQueue.out.connect((Port)priorityQueueBlocker.in);
		out.map((Port)priorityQueueBlocker.out);

		setupInitialConditions_xjal(ConveyorNodePriorityQueue_xjal.class);

		createLevels();
	}

	@MireMexInternalCodegenAPI
	public void doStart() {
		// The superclass starts first, then the four blocks in the order they were created.
		super.doStart();
		priorityQueue.startAsEmbedded();
		mainQueue.startAsEmbedded();
		isMainQueue.startAsEmbedded();
		priorityQueueBlocker.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private  void initPlainVariables() {
		mainQueueListener = new MainQueueEmptyListener();
		// Base value of the transfer delay; build adds the node-specific time to it.
		totalTransitionDelay = (1.0);
	}


	public ConveyorTurntableController_xjal get_ConveyorTurntableController_xjal() {
		Agent parent = getOwner();
		// Returns the owner only if it is a turntable controller, otherwise null.
		if( parent instanceof ConveyorTurntableController_xjal )
			return (ConveyorTurntableController_xjal)parent;
		return null;
	}

	public ConveyorTransferTableController_xjal get_ConveyorTransferTableController_xjal() {
		Agent parent = getOwner();
		if( parent instanceof ConveyorTransferTableController_xjal )
			return (ConveyorTransferTableController_xjal)parent;
		return null;
	}

	public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
		// The turntable owner is asked first; the transfer table owner is asked only if that
		// yields no system, and null results when neither yields one.
		ConveyorTurntableController_xjal turntableController = get_ConveyorTurntableController_xjal();
		if( turntableController!=null ) {
			ConveyorSystem_xjal system = turntableController.get_ConveyorSystem_xjal();
			if( system!=null ) return system;
		}

		ConveyorTransferTableController_xjal transferTableController = get_ConveyorTransferTableController_xjal();
		if( transferTableController!=null ) {
			ConveyorSystem_xjal system = transferTableController.get_ConveyorSystem_xjal();
			if( system!=null ) return system;
		}

		return null;
	}

	public MHLSettings get_MHLSettings() {
		// Looks up settings the same way as get_ConveyorSystem_xjal: turntable owner first, then
		// transfer table owner, else null.
		ConveyorTurntableController_xjal turntableController = get_ConveyorTurntableController_xjal();
		if( turntableController!=null ) {
			MHLSettings settings = turntableController.get_MHLSettings();
			if( settings!=null ) return settings;
		}

		ConveyorTransferTableController_xjal transferTableController = get_ConveyorTransferTableController_xjal();
		if( transferTableController!=null ) {
			MHLSettings settings = transferTableController.get_MHLSettings();
			if( settings!=null ) return settings;
		}

		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		// A null list from the superclass is replaced by a new list, so the four blocks are always
		// appended to a non-null list.
		if (embeddedObjects == null) {
			embeddedObjects = new LinkedList<>();
		}
		embeddedObjects.add(priorityQueue);
		embeddedObjects.add(mainQueue);
		embeddedObjects.add(isMainQueue);
		embeddedObjects.add(priorityQueueBlocker);
		return embeddedObjects;
	}

	@Override
	public AgentList<? extends ConveyorNodePriorityQueue_xjal> getPopulation()
	{
		return (AgentList<? extends ConveyorNodePriorityQueue_xjal>)super.getPopulation();
	}

	@Override
	public List<? extends ConveyorNodePriorityQueue_xjal> agentsInRange(double maxDistance)
	{
		return (List<? extends ConveyorNodePriorityQueue_xjal>)super.agentsInRange( maxDistance );
	}


	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType logType) {
		return false;
	}


	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports and embedded blocks are destroyed before the superclass.
		in.onDestroy();
		out.onDestroy();
		priorityQueue.onDestroy();
		mainQueue.onDestroy();
		isMainQueue.onDestroy();
		priorityQueueBlocker.onDestroy();
		super.onDestroy();
	}


	@MireMexInternalCodegenAPI
	public void doFinish() {
		// Unlike onDestroy, the superclass finishes first and the embedded blocks after it.
		super.doFinish();
		priorityQueue.doFinish();
		mainQueue.doFinish();
		isMainQueue.doFinish();
		priorityQueueBlocker.doFinish();
	}


	/**
	 * Registered on every incoming path controller in build; it does not handle any other path
	 * events.
	 */
	class MainQueueEmptyListener implements ConveyorPathListener, Serializable {

		private static final long serialVersionUID = 1L;
		@Override
		public void onItemAdded(ConveyorPathController_xjal path, ConveyorItem item) {
			// A non-empty main queue already triggers recalculation on its own enter and exit, so
			// a new item on an incoming path only forces one when the main queue is empty.
			if (mainQueue.size() == 0) {
				priorityQueueBlocker.recalculateConditions();
			}
		}
	}
  


}
