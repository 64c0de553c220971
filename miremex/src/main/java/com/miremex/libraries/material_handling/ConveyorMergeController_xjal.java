package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.ConveyorType;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConveyorMergeController_xjal<T extends Agent> extends MHLBlock_xjal  {
	/**
	 * Conveyor on which the controller operates
	 */
	public ConveyorPath<T> conveyor; 
	/**
	 * Path controller of the main conveyor
	 */
	private ConveyorPathController_xjal pathController; 
	private final boolean enabled = true; 
	/**
	 * Extended info about agents on controller
	 */
	private LinkedHashMap<Agent, AgentInfo> agentInfos = new LinkedHashMap<>();;
	/**
	 * Spur infos keyed by the controller of the connected path
	 */
	private LinkedHashMap<ConveyorPathController_xjal, SpurInfo> spurInfos = new LinkedHashMap<>();;
	/**
	 * Queue of waiting items which try to merge on main conveyor
	 */
	@MireMexCustomSerialization
	private transient LinkedList<QueueInfo> queue = new LinkedList<>();
	/**
	 * Current active items which are on controller and have been allowed to merge to main conveyor 
	 */
	private LinkedList<Agent> activeItems = new LinkedList<>();
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors5 = createElementDescriptors(
		ConveyorMergeController_xjal.class
	);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	@MireMexInternalCodegenAPI
	private static final AgentAnimationSettings queueAnimationSettings5 = new AgentAnimationSettings(
		1000L,
		1000000000L
	);
	@MireMexInternalCodegenAPI
	private static final AgentAnimationSettings spurAnimationSettings5 = new AgentAnimationSettings(
		1000L,
		1000000000L
	);
	@MireMexInternalCodegenAPI
	private static final AgentAnimationSettings conveyorAnimationSettings5 = new AgentAnimationSettings(
		1000L,
		1000000000L
	);
	public Enter<Agent> enter; 
	public Delay<Agent> delay; 
	public SelectOutput<Agent> selectOutput; 
	public ConveyorMoveTo_xjal<Agent> conveyorMoveTo; 
	public ConveyorTransfer_xjal<Agent> toMain; 
	public Exit<Agent> exit; 
	public ConveyorTransfer_xjal<Agent> toTransitionPath; 
	public Hold<Agent> hold; 
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 2;
	protected Level level1; 
	private Level[] levels5; 
	
	/**
	 * Default value "null"
	 */
	@MireMexInternalCodegenAPI
	public ConveyorPath<T> _conveyor_DefaultValue_xjal() {
		ConveyorMergeController_xjal self = this;
		return null;
	}
	
	/**
	 * Identical references return without callbacks; otherwise the new value is stored first, so
	 * onChange_conveyor_xjal receives the previous path while onChange sees the new one.
	 */
	public void set_conveyor(ConveyorPath<T> value) {
		ConveyorPath<T> oldValue = this.conveyor;
		if (value == oldValue)
			return;
		this.conveyor = value;
		onChange_conveyor_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_conveyor() {
		onChange_conveyor_xjal(this.conveyor);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_conveyor_xjal(ConveyorPath<T> oldValue) {
	}
	
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		conveyor = _conveyor_DefaultValue_xjal();
	}
	
	@Override
	public boolean setParameter(String name, Object value, boolean shouldCheckType) {
		switch (name) {
		
		case "conveyor":
			if (shouldCheckType) {
				set_conveyor((ConveyorPath) value);
			} else {
				this.conveyor = (ConveyorPath) value;
			}
			return true;
		
		default:
			return super.setParameter(name, value, shouldCheckType);
		}
	}
	
	@Override
	public <T_T2> T_T2 getParameter(String name) {
		switch (name) {
		
		case "conveyor":
			return (T_T2) (java.lang.Object) (this.conveyor);
		
		default:
			return super.getParameter(name);
		}
	}
	
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache = null;
	
	@Override
	public String[] getParameterNames() {
		if (parameterNamesCache == null) {
			List list = new ArrayList(Arrays.asList(super.getParameterNames()));
			list.add("conveyor");
			parameterNamesCache = (String[]) list.toArray(new String[list.size()]);
		}
		return parameterNamesCache;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors5;
	}
	
	@Override
	public String getNameOf(Agent element) {
		
		if (element == enter)
			return "enter";
		else if (element == delay)
			return "delay";
		else if (element == selectOutput)
			return "selectOutput";
		else if (element == conveyorMoveTo)
			return "conveyorMoveTo";
		else if (element == toMain)
			return "toMain";
		else if (element == exit)
			return "exit";
		else if (element == toTransitionPath)
			return "toTransitionPath";
		else if (element == hold)
			return "hold";
		else
			return super.getNameOf(element);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent element) {
		
		return super.getAnimationSettingsOf(element);
	}
	
	@Override
	public String getNameOf(AgentList<?> element) {
		
		return super.getNameOf(element);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> element) {
		
		return super.getAnimationSettingsOf(element);
	}
	
	/**
	 * onAtEnter runs the admission check, so AgentInfo.mergeAllowed is already set when the agent
	 * reaches selectOutput.
	 */
	protected Enter<Agent> instantiate_enter_xjal() {
		return new Enter<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType mode) {
				return false;
			}
			
			public void onEnter(Agent entity) {
				logEnter(this, entity);
			}
			
			public void onAtEnter(Agent entity) {
				registerEnteringAgent(this, entity);
			}
		};
	}
	
	private void configureEnter(Enter<Agent> e, TableInput configTable) {
		e.locationType = e._locationType_DefaultValue_xjal();
		e.locationXYZInNetwork = e._locationXYZInNetwork_DefaultValue_xjal();
		e.addToCustomPopulation = e._addToCustomPopulation_DefaultValue_xjal();
		e.pushProtocol = false;
	}
	
	@MireMexInternalCodegenAPI
	private void afterConfigureEnter(Enter<Agent> e, TableInput configTable) {
	}
	
	protected Delay<Agent> instantiate_delay_xjal() {
		return new Delay<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType mode) {
				return false;
			}
			
			public void onEnter(Agent agent, double arrivalTime) {
				logDelayEnter(this, agent, arrivalTime);
			}
			
			public void onExit(Agent agent) {
				logDelayExit(this, agent);
			}
		};
	}
	
	private void configureDelay(Delay<Agent> d, TableInput configTable) {
		// Manual mode with maximum capacity lets any number of waiting agents stay here until
		// processQueuedItem calls stopDelay for an admitted one.
		d.type = Delay.MANUAL;
		d.capacity = d._capacity_DefaultValue_xjal();
		d.maximumCapacity = true;
		d.entityLocation = d._entityLocation_DefaultValue_xjal();
		d.pushProtocol = d._pushProtocol_DefaultValue_xjal();
		d.restoreEntityLocationOnExit = false;
		d.forceStatisticsCollection = d._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void afterConfigureDelay(Delay<Agent> d, TableInput configTable) {
	}
	
	protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
		return new SelectOutput<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType mode) {
				return false;
			}
			
			// True sends the agent straight to hold and false sends it into delay to wait,
			// following the port wiring in doCreate.
			public boolean condition(Agent agent) {
				return checkSelectOutputCondition(this, agent);
			}
			
			public void onEnter(Agent agent) {
				logSelectOutputEnter(this, agent);
			}
			
			public void onExitTrue(Agent agent) {
				logSelectOutputTrue(this, agent);
			}
			
			public void onExitFalse(Agent agent) {
				logSelectOutputFalse(this, agent);
			}
		};
	}
	
	private void configureSelectOutput(SelectOutput<Agent> s, TableInput configTable) {
		s.conditionIsProbabilistic = false;
		s.choiceIsVolatile = true;
	}
	
	@MireMexInternalCodegenAPI
	private void afterConfigureSelectOutput(SelectOutput<Agent> s, TableInput configTable) {
	}
	
	protected ConveyorMoveTo_xjal<Agent> instantiate_conveyorMoveTo_xjal() {
		return new ConveyorMoveTo_xjal<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType mode) {
				return false;
			}
			@Override
			public ILocation location(Agent agent) {
				return moveToLocation(this, agent);
			}
			@Override
			public void onEnter(Agent agent) {
				logMoveToEnter(this, agent);
			}
			@Override
			public void onTargetReach(Agent agent, ILocation location) {
				logMoveToExit(this, agent, location);
			}
			@Override
			public void onAtExit(Agent agent) {
				checkMoveToExit(this, agent);
			}
		};
	}
	
	private void configureConveyorMoveTo(ConveyorMoveTo_xjal<Agent> c, TableInput configTable) {
	}
	
	@MireMexInternalCodegenAPI
	private void afterConfigureConveyorMoveTo(ConveyorMoveTo_xjal<Agent> c, TableInput configTable) {
	}
	
	protected ConveyorTransfer_xjal<Agent> instantiate_toMain_xjal() {
		return new ConveyorTransfer_xjal<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType mode) {
				return false;
			}
			@Override
			public ILocation location(Agent agent) {
				return mainTransferLocation(this, agent);
			}
			@Override
			public ConveyorDirection direction(Agent agent) {
				return mainTransferDirection(this, agent);
			}
			@Override
			public void onExit(Agent agent) {
				onMainTransferExit(this, agent);
			}
		};
	}
	
	private void configureMainTransfer(ConveyorTransfer_xjal<Agent> c, TableInput configTable) {
	}
	
	@MireMexInternalCodegenAPI
	private void afterConfigureMainTransfer(ConveyorTransfer_xjal<Agent> c, TableInput configTable) {
	}
	
	protected Exit<Agent> instantiate_exit_xjal() {
		return new Exit<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType mode) {
				return false;
			}
			
			public void onExit(Agent agent) {
				onAgentExit(this, agent);
			}
		};
	}
	
	private void configureExit(Exit<Agent> e, TableInput configTable) {
	}
	
	@MireMexInternalCodegenAPI
	private void afterConfigureExit(Exit<Agent> e, TableInput configTable) {
	}
	
	protected ConveyorTransfer_xjal<Agent> instantiate_toTransitionPath_xjal() {
		return new ConveyorTransfer_xjal<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType mode) {
				return false;
			}
			@Override
			public ILocation location(Agent agent) {
				// The agent is placed at offset 0 of the spur transition, from
				// AgentInfo.exitLocation.
				return transitionTransferLocation(this, agent);
			}
			@Override
			public ConveyorDirection direction(Agent agent) {
				return transitionTransferDirection(this, agent);
			}
			@Override
			public void onEnter(Agent agent) {
				logTransitionEnter(this, agent);
			}
			@Override
			public void onExit(Agent agent) {
				logTransitionExit(this, agent);
			}
		};
	}
	
	private void configureTransitionTransfer(ConveyorTransfer_xjal<Agent> c, TableInput configTable) {
	}
	
	@MireMexInternalCodegenAPI
	private void afterConfigureTransitionTransfer(ConveyorTransfer_xjal<Agent> c, TableInput configTable) {
	}
	
	protected Hold<Agent> instantiate_hold_xjal() {
		return new Hold<Agent>(getEngine(), this, null) {
			// Delegates to canHoldRelease for every agent hold evaluates.
			public boolean condition(Agent agent) {
				return canHoldRelease(this, agent);
			}
		};
	}
	
	private void configureHold(Hold<Agent> h, TableInput configTable) {
		h.mode = Hold.CONDITIONAL;
		h.nEntitiesForSelfBlock = h._nEntitiesForSelfBlock_DefaultValue_xjal();
		h.initiallyBlocked = h._initiallyBlocked_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void afterConfigureHold(Hold<Agent> h, TableInput configTable) {
	}
	
	private void logEnter(Enter<Agent> entity, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "entered agent: %s", agent);
	}
	
	/**
	 * Needs the AgentInfo stored by registerFlowchartAgent; registerAgent2 either admits the agent
	 * into activeItems or queues it with a retry event, and its answer later steers selectOutput.
	 */
	private void registerEnteringAgent(Enter<Agent> entity, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "call registerAgent() agent: %s", agent);
		AgentInfo agentInfo = agentInfos.get(agent);
		agentInfo.mergeAllowed = registerAgent2(agent);
	}
	
	private void logDelayEnter(Delay<Agent> delay, Agent agent, double arrivalTime) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "delay entered agent: %s", agent);
	}
	
	private void logDelayExit(Delay<Agent> delay, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "delay exit agent: %s", agent);
	}
	
	private boolean checkSelectOutputCondition(SelectOutput<Agent> selectOutput, Agent agent) {
		// Reads the flag set at entry rather than recomputing, so selectOutput follows the
		// decision made in registerAgent2.
		AgentInfo agentInfo = agentInfos.get(agent);
		return agentInfo.mergeAllowed;
	}
	
	private void logSelectOutputEnter(SelectOutput<Agent> selectOutput, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "select output enter agent: %s", agent);
	}
	
	private void logSelectOutputTrue(SelectOutput<Agent> selectOutput, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "select output exit true: %s", agent);
	}
	
	private void logSelectOutputFalse(SelectOutput<Agent> selectOutput, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "select output exit false: %s", agent);
	}
	
	private ILocation moveToLocation(ConveyorMoveTo_xjal<Agent> caller, Agent agent) {
		return getEnterLocation(agent); 
	}
	
	private void logMoveToEnter(ConveyorMoveTo_xjal<Agent> caller, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "trans move to enter agent: %s", agent);
	}
	
	private void logMoveToExit(ConveyorMoveTo_xjal<Agent> caller, Agent agent, ILocation location) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "trans move to exit agent: %s", agent);
	}
	
	private void checkMoveToExit(ConveyorMoveTo_xjal<Agent> caller, Agent agent) {
		// Only reports a warning when occupied items sit where the agent will land; the agent is
		// not held back here.
		checkMainConveyorSpace(agent);
	}
	
	private ILocation mainTransferLocation(ConveyorTransfer_xjal<Agent> caller, Agent agent) {
		return getQueueLocation(agent); 
	}
	
	private ConveyorDirection mainTransferDirection(ConveyorTransfer_xjal<Agent> caller, Agent agent) {
		AgentInfo agentInfo = agentInfos.get(agent);
		return agentInfo.mainDirection;  
	}
	
	private void onMainTransferExit(ConveyorTransfer_xjal<Agent> caller, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "toMain exit agent: %s", agent);
		
		// Removing the agent from activeItems ends its reservation in analyseConflicts.
		activeItems.remove(agent);
	}
	
	private void onAgentExit(Exit<Agent> caller, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "exit agent: %s", agent);
		// The entry is removed before the agent is handed back, so later lookups treat this agent
		// as unknown; a missing entry is reported as an internal error.
		AgentInfo agentInfo = agentInfos.remove(agent);
		if (agentInfo == null) {
			error("Internal error : MergeController invalid infos");
		}
		// Returns the agent to the flowchart that registered it.
		agentInfo.flowchart.takeAgent(agent);
	}
	
	private ILocation transitionTransferLocation(ConveyorTransfer_xjal<Agent> caller, Agent agent) {
		return getExitLocation(agent); 
	}
	
	private ConveyorDirection transitionTransferDirection(ConveyorTransfer_xjal<Agent> caller, Agent agent) {
		AgentInfo agentInfo = agentInfos.get(agent);
		return agentInfo.transitionDirection;  
	}
	
	private void logTransitionEnter(ConveyorTransfer_xjal<Agent> caller, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, 
				"to trans enter agent: %s", agent);
	}
	
	private void logTransitionExit(ConveyorTransfer_xjal<Agent> caller, Agent agent) {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, 
				"to trans exit agent: %s", agent);
	}
	
	private boolean canHoldRelease(Hold<Agent> hold, Agent agent) {
		// True only when the agent asked for a main direction and the main conveyor currently runs
		// the other way; ConveyorChangeListener makes hold re-evaluate this whenever the direction
		// changes.
		return !isDirectionFree(agent);
	}
	
	@Override
	void build() {
		super.build();
		
		// The main conveyor's controller must exist; the listener registered next reruns the queue
		// on each direction change.
		pathController = getSettings().getPathController(conveyor);
		if (pathController == null) {
			error("Internal error on merge controller initialization");
		}
		pathController.addListener(new ConveyorChangeListener());
		
		double conveyorLength = conveyor.length(METER);
		for (ConveyorSpur spur : conveyor.getSpurs()) {
			// Spurs without a paired port are skipped, as are spurs whose connected path is
			// one-way and does not end at the paired port, since items cannot arrive from such a
			// path.
			ConveyorPortImpl pairedPort = (ConveyorPortImpl) spur.getPairedPort();
			if (pairedPort == null) {
				continue; 
			}
			ConveyorPath connectedPath = spur.getConnectedPath();
			if (!(connectedPath.isBidirectional() || connectedPath.getTarget() == spur.getPairedPort())) {
				continue ; 
			}
			
			double offset = spur.getOffset(METER);
			// Offsets outside 0 to the conveyor length are reported, with the length converted to
			// pixels for the message.
			if (offset > conveyorLength || offset < 0) {
				double conveyorLengthPx = conveyor.getSpace().toPixels(conveyorLength, METER);
				error(Messages.ErrorMessage.PARAMETER_SHOULD_BE_IN_RANGE.format("offset", "0", conveyorLengthPx));
			}
			
			ConveyorPathController_xjal spurController = getSettings().getPathController(spur.getTransition());
			if (spurController == null) {
				error("Internal error on merge controller initialization");
			}
			
			ConveyorPathController_xjal mainController = getSettings().getPathController(connectedPath);
			if (mainController == null) {
				error("Internal error on merge controller initialization");
			}
			
			// The key is the feeding path's controller and the value holds the transition's
			// controller, which lets computeGap tell whether an item has already entered the
			// transition.
			spurInfos.put(mainController, new SpurInfo(spurController, spur));
		}
	}
	
	/**
	 * The AgentInfo must be stored before enter.take, because enter's onAtEnter callback reads it
	 * at once; the agent's current controller must be a key in spurInfos.
	 */
	void registerFlowchartAgent(InternalFlowchart_xjal parent, T agent, ConveyorDirection mainDirection) {
		agentInfos.put(agent, new AgentInfo(parent, agent, mainDirection));
		enter.take(agent);
	}
	
	ILocation getEnterLocation(Agent agent) {
		AgentInfo agentInfo = agentInfos.get(agent);
		return agentInfo.enterLocation;
	}
	
	ILocation getExitLocation(Agent agent) {
		AgentInfo agentInfo = agentInfos.get(agent);
		return agentInfo.exitLocation;
	}
	
	private ConveyorItem getConveyorItem(Agent agent) {
		// Every agent handled here must carry a material item extension with a conveyor item.
		return MaterialItemExtension.ext(agent).getConveyorItem();  
	}
	
	@MireMexInternalAPI
	@Override
	public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
		// Agents this controller does not track are represented by the controller itself; tracked
		// agents are answered by their owning flowchart.
		AgentInfo agentInfo = agentInfos.get(agent);
		return agentInfo == null ? this : agentInfo.flowchart.getFlowchartBlockRepresentative(agent);
	}
	
	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative() {
		return this;
	}
	
	Agent removeAgent(Agent agent) {
		// Returns null for an unknown agent. Only agents still in enter, delay or conveyorMoveTo
		// can be removed; the checks stop at the first block that held the agent, and if none held
		// it a RuntimeException is thrown with the agent's info still recorded.
		AgentInfo agentInfo = agentInfos.get(agent);
		if (agentInfo == null) {
			return null; 
		}
		if (enter.remove(agent) != null || delay.remove(agent) != null || conveyorMoveTo.remove(agent) != null) {
			removeFromQueues(agent);
		} else {
			throw new RuntimeException();
		}
		return agent;
	}
	
	private void removeFromQueues(Agent agent) {
		// A second call for the same agent stops here because its info is already gone.
		if (agentInfos.remove(agent) == null) {
			return;
		}
		
		ConveyorItem item = getConveyorItem(agent);
		// An admitted agent is only in activeItems; otherwise every queue entry for its item has
		// its retry event cancelled and is dropped.
		if (!activeItems.remove(agent)) {
			for (Iterator iterator = queue.iterator(); iterator.hasNext();) {
				QueueInfo queueInfo = (QueueInfo) iterator.next();
				if (queueInfo.item == item) {
					queueInfo.mergeEvent.cancel();
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Called when the controller tries to merge a queued item again.
	 * @return true if the item may merge now
	 */
	boolean processQueuedItem(ConveyorItem item, QueueInfo queueInfo) {
		// Any earlier retry event is cancelled before recomputing, so each entry has at most one
		// pending event, and a call from onBeforeInit restarts the entry's retry timer.
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "update of %s", item.getAgent());
		
		if (queueInfo.mergeEvent != null) { //This means that item has already tried more than once
			if (queueInfo.mergeEvent.isScheduled()) {
				MHLLogger.debug(ConveyorMergeController_xjal.class, this, "\treset tryMergeEvent %s", item.getAgent());
				queueInfo.mergeEvent.cancel();
			}
			queueInfo.mergeEvent = null;
		}
		Double 	conflictDelay = computeConflictDelay(item, queueInfo); //Compute time when we could try to merge again
		if (conflictDelay == null) { //If there are no conflicts - just add to activeItems and release the delayed agent
			delay.stopDelay(item.getAgent());
			activeItems.add(item.getAgent());
			MHLLogger.debug(ConveyorMergeController_xjal.class, this, 
					"there are no conflicts -> add to active items %s -> remove from queue: %s", 
					item.getAgent(), queue);
			
			return true;
		}
		
		// A queued retry is capped at 5, so a waiting item is rechecked at least that often even
		// when the predicted wait is longer. For example, a conflictDelay of 12.3 schedules the
		// next try after 5, and 2.1 schedules it after 2.1. This method never removes the entry
		// from queue itself; onBeforeInit and TryMergeEvent.execute do that when it returns true.
		Double eventDelay = Math.min(5, conflictDelay); 
		queueInfo.setMergeEvent(new TryMergeEvent(eventDelay, item, queueInfo)); //Otherwise - make event
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, 
				"there is conflict -> event after %s", eventDelay);
		return false;
	}
	
	/**
	 * Called when an agent enters the controller
	 * @return true if the agent may merge at once
	 */
	boolean registerAgent2(Agent agent) {
		// Runs the check with no queue entry, so analyseConflicts compares against a fresh
		// QueueInfo stamped with the current time.
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "registration of %s", agent);
		
		ConveyorItem item = getConveyorItem(agent); 
		Double 	conflictDelay = computeConflictDelay(item, null); //Compute time when item could try to enter again
		
		if (conflictDelay == null) { //No conflict - returns true so that SelectOutput lets agent pass
			activeItems.add(agent); 
			MHLLogger.debug(ConveyorMergeController_xjal.class, this, "there are no conflicts -> add to active items %s",
					agent);
			return true;
		}
		
		// The first retry is capped at 10, longer than the cap of 5 for later retries: a
		// conflictDelay of 3.2 retries after 3.2, one of 25 after 10.
		Double eventDelay = Math.min(10, conflictDelay);
		
		QueueInfo queueInfo = new QueueInfo(item);
		queueInfo.setMergeEvent(new TryMergeEvent(eventDelay, item, queueInfo)); //The event will call 
		//processQueuedItem() method, to recheck gaps
		queue.add(queueInfo); //The queue is the collection of infos which must be included in calculation of gaps
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, 
				"there is conflict -> event after %s -> add to queue", eventDelay);
		return false; //SelectOutput sends agent to the delay
	}
	
	private GapCollection onLevelsCreated() {
		// Builds the reserved stretches, one per admitted agent, each projected by computeGap at
		// the current time with the SpurInfo of the path the agent was registered from.
		GapCollection activeItemsCollection = new GapCollection();
		for (Agent agent : activeItems) {
			ConveyorItem item = getConveyorItem(agent);
			Gap gap = computeGap(item, time(SECOND), spurInfos.get(agentInfos.get(agent).path));
			activeItemsCollection.addGap(gap.end, gap.width);
		}
		return activeItemsCollection;
	}
	
	/**
	 * Check if there are conflicts on main conveyor according to the branch conveyor gap 
	 * @param queueInfo - this parameter used only when processQueuedItem() calls 
	 * @return delay before the next merge attempt, or null if there is no conflict
	 */
	Double computeConflictDelay(ConveyorItem item, QueueInfo queueInfo) {
		// A mismatched direction counts as no conflict, so the agent is admitted at once and moves
		// on to hold, where canHoldRelease looks at the direction.
		if (!isDirectionFree(item.getAgent())) { //Check if direction of controller is free
			return null;
		}
		SpurInfo spurInfo = spurInfos.get(item.getController());
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "process of " + item.getAgent());
		
		//Firstly compute the gap for item where it meets main conveyor - both start and end points as offset
		Gap 	mergingItemGap = computeGap(item, time(SECOND), spurInfo);
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "needed merge " + mergingItemGap);
		
		//Check if space on main conveyor near this gap is not occupied by items
		Double mergeDelay = computeMergeDelay(item, spurInfo, mergingItemGap);
		// computeMergeDelay gives 0 when the stretch is free now; a positive wait ends the check
		// without looking at competing spurs.
		if (mergeDelay == null || mergeDelay > 0) {
			MHLLogger.debug(ConveyorMergeController_xjal.class, this, "main conveyor not free inside gap");
			return mergeDelay;
		}
		
		//Finally, check other agents in queue and active items which merge earlier
		Double conflictDelay = analyseConflicts(item, queueInfo, spurInfo, mergingItemGap);
		// A negative result from analyseConflicts is treated the same as no conflict.
		if (conflictDelay != null && conflictDelay >= 0) {
			return conflictDelay;
		}
		return null;
	}
	
	ILocation getQueueLocation(Agent agent) {
		AgentInfo agentInfo = agentInfos.get(agent);
		return agentInfo.getFromLocation();
	}
	
	private void removeQueuedItem(ConveyorItem conveyorItem) {
		for (Iterator iterator = queue.iterator(); iterator.hasNext();) {
			QueueInfo queueInfo = (QueueInfo) iterator.next();
			if (queueInfo.item == conveyorItem) { 
				iterator.remove();
				return;
			}
		}
	}
	
	void currentTime() {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "mother's motion update -> run update of queue");
		onBeforeInit();
	}
	
	void addLevelElements() {
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "update transition motions");
		for (Map.Entry<ConveyorPathController_xjal, SpurInfo> entry : spurInfos.entrySet()) {
			double maxSpeed = conveyor.getMaxSpeed(MPS);
			entry.getValue().markup.setMaxSpeed(maxSpeed, MPS);
		}
	}
	
	boolean isItemInQueue(List<QueueInfo> queue, ConveyorItem item) {
		return queue.stream().anyMatch(info -> info.hasItem(item));
	}
	
	/**
	 * Returns offset and width on main conveyor where branch item will bump
	 */
	private Gap computeGap(ConveyorItem item, double time, SpurInfo spurInfo) {
		// Works in the integer units produced by MHLUtils.toNanometers. An item already on the
		// spur transition counts as stopped there and needs only its distance to the transition's
		// end; an item still on its feeding path first needs timeToStop to reach that path's end,
		// then the spur's merge length. The returned Gap's end is the upper edge of the reserved
		// stretch, and its delay is timeToStop.
		double timeToStop;
		long mergingPointOffset;
		if (item.getController() == spurInfo.pathController) {
			timeToStop = 0; 
			//distance from the back item edge to the merging edge (strictly at the end of spur)
			mergingPointOffset = Math.max(0, MHLUtils.toNanometers(item.getConveyor().length(METER)) - item.getCurrentOffset());
		} else {
			SpeedState speedState = item.getController().speedState();
			
			ConveyorPath targetConveyor = item.getConveyor();
			// A roller target that is still accelerating gets a new SpeedState built from the
			// current time, 0 and the target conveyor's acceleration and maximum speed.
			if (targetConveyor.getType() == CONVEYOR_TYPE_ROLLER && speedState.isAccelerating(time)) {
				double targetSpeed = targetConveyor.getMaxSpeed(MPS);
				double targetAcceleration = targetConveyor.getAcceleration(MPS_SQ);
				speedState = new SpeedState(time, 0, MHLUtils.toNanometers(targetAcceleration), MHLUtils.toNanometers(targetSpeed));
			}
			
			long itemOffset;
			// Remaining distance to the path's end: length minus offset when running forward, the
			// offset itself when running backward.
			if (targetConveyor.getDirection() == CONVEYOR_FORWARD) {
				itemOffset = MHLUtils.toNanometers(targetConveyor.length(METER)) - item.getCurrentOffset();
			} else {
				itemOffset = item.getCurrentOffset();
			}
			if (Math.abs(itemOffset) < 5) { //Treat tiny offsets as zero
				itemOffset = 0;
			}
			// Time the item needs to cover itemOffset on its path, computed from the possibly
			// replaced speed state.
			timeToStop = speedState.delayFor(time, itemOffset);
			mergingPointOffset = spurInfo.mergeLength;
		}
		
		// This holds a duration from delayFor: how long the transition needs to carry the item
		// over mergingPointOffset, starting once it reaches the transition.
		double mainSpeedOnMergePoint = spurInfo.pathController.speedState().delayFor(time + timeToStop, 
				mergingPointOffset);
		
		long width;
		long enterOffset;
		
		if (timeToStop == 0) { //Item doesn't move - exact merging point is not needed
			//Assume that mergingPointOffset = main conveyor last point
			enterOffset = pathController.getDirection() == CONVEYOR_FORWARD ? mergingPointOffset : -mergingPointOffset;
		} else {
			//How far main conveyor moves until the item completes the merge
			enterOffset = pathController.speedState().
					toPosition(time, time + timeToStop + mainSpeedOnMergePoint);
			
		}
		long gap = pathController.gap;
		// Clearance of one gap on each side: an item of 600 with a gap of 100 needs a width of
		// 800.
		width = item.getLengthNm() + 2 * gap;
		
		// Example with enter offset 3000, enterOffset 400, gap 100 and width 800: the base is
		// 2600, so forward gives an end of 2700 and backward gives 2600 - 100 + 800 = 3300.
		long leftEdge = MHLUtils.toNanometers(spurInfo.getItemEnterOffset()) - enterOffset;

		if (pathController.getDirection() == CONVEYOR_FORWARD) {
			leftEdge += gap;
		} else {
			leftEdge = leftEdge - gap + width;
		}
		return new Gap(leftEdge, width, timeToStop);
	}
	
	private void onBeforeInit() {
		// Rechecks every waiting entry in list order and drops the admitted ones through the
		// iterator.
		for (Iterator iterator = queue.iterator(); iterator.hasNext();) { 
			QueueInfo queueInfo = (QueueInfo) iterator.next();
			boolean processed = processQueuedItem(queueInfo.item, queueInfo);
			if (processed) {
				MHLLogger.debug(ConveyorMergeController_xjal.class, this, "removing item from queue");
				iterator.remove();
			}
		}
	}
	
	boolean isDirectionFree(Agent agent) {
		// Requires a registered agent. True when the agent asked for no main direction or for the
		// one the main conveyor currently runs in.
		AgentInfo agentInfo = agentInfos.get(agent);
		if (agentInfo.mainDirection != null && agentInfo.mainDirection != conveyor.getDirection()) {
			return false;
		}
		return true;
	}
	
	void cancelAgentBlock(Agent agent) {
		// Only agents still in enter or delay are pulled back; an agent past them is left alone. A
		// pulled-back agent loses its queue state and is handed to the flowchart's cancelBlock.
		AgentInfo agentInfo = agentInfos.get(agent);
		if (agentInfo == null) {
			return;
		}
		
		boolean needCancel = false;
		if (enter.remove(agent) != null || delay.remove(agent) != null) {
			needCancel = true;
		}
		
		if (needCancel) {
			removeFromQueues(agent);
			agentInfo.flowchart.cancelBlock.take(agent);
		}
	}
	
	/**
	 * Returns how long the main conveyor must run before mergingItemGap is clear of items already
	 * on it, and 0 when it is clear now. Cell conveyors are checked cell by cell; other types look
	 * for the nearest item inside the gap.
	 */
	Double computeMergeDelay(ConveyorItem item, SpurInfo spurInfo, Gap mergingItemGap) {
		long globalBusyLength = 0;
		
		if (pathController.markup.getType() == ConveyorType.CONVEYOR_TYPE_CELL) {
			// The gap's lower edge, its merging point one gap below the end, and the cell holding
			// that point decide the cell case.
			long cellBlockStart = mergingItemGap.end - mergingItemGap.width;
			long mergingPoint = mergingItemGap.end - pathController.gap;
			ConveyorPathCellManager.Cell cell = pathController.cellManager.cellAt(mergingPoint);
			long cellLength = cell.offset() - cell.rearOffset();
			long cellStart = cell.offset();
			// The gap's lower edge must lie at or beyond cellLength for the cell check to be tried
			// at all; otherwise the cell counts as busy.
			boolean isBigEnough = cellBlockStart >= cellLength;
			
			boolean isClear = true;
			boolean goForward = pathController.getDirection() == CONVEYOR_FORWARD;
			Gap blockerGap;
			if (isBigEnough) {
				isClear = findItemAtGap(spurInfo.spur, cellStart, cellLength) == null;
				if (isClear) {
					ConveyorItem itemBlocker;
					if (item.getController() == spurInfo.pathController) {
						//The item is already on the spur transition
						itemBlocker = item.previousItem();
					} else {
						ItemList items = spurInfo.pathController.itemList;
						// Otherwise the transition's first item is the one that merges before this
						// item.
						itemBlocker = items.isEmpty() ? null : items.first();
					}
					
					if (itemBlocker != null) {
						blockerGap = computeGap(itemBlocker, time(SECOND), spurInfo);
						long blockerStart = blockerGap.end - blockerGap.width;
						long blockerMergingPoint = blockerGap.end - pathController.gap;
						
						// Forward, the blocker's projected lower edge must not fall below the
						// cell's offset; backward, its merging point must not pass cellLength.
						isClear = goForward ? blockerStart >= cellStart : blockerMergingPoint <= cellLength;
					}
				}
				
			}
			
			if (!isBigEnough || !isClear) {
				// The busy length is the distance the main conveyor must travel before the cell
				// can take the item, chosen by direction and by whether the size test passed.
				globalBusyLength = goForward ? mergingPoint - cellLength : cellBlockStart - (isBigEnough ? cellStart : cellLength);
			}
			SpeedState speedState = pathController.speedState();
			double time = time(SECOND);
			double result = speedState.delayFor(time, globalBusyLength);
			// If delayFor gives an infinite or NaN time, it is asked again with the extra flag
			// set.
			return Double.isFinite(result) ? result : speedState.delayFor(time, globalBusyLength, true);
			
		} else {
			// The blocker is the nearest item inside the gap in travel order. Running forward, an
			// end of 5000 and a blocker leading edge of 4600 give 400 to travel.
			ConveyorItem blocker = findItemAtGap(spurInfo.spur, mergingItemGap.end, mergingItemGap.width);
			if (blocker != null) {
				globalBusyLength = mergingItemGap.end - blocker.getLeadingEdge();
				if (pathController.markup.getDirection() != CONVEYOR_FORWARD) {
					globalBusyLength -= mergingItemGap.width;
				}
			}
			return globalBusyLength == 0 ? 0 : pathController.speedState().delayFor(time(SECOND), globalBusyLength);
		}
	}
	
	Double analyseConflicts(ConveyorItem curItem, QueueInfo queueInfo, SpurInfo spurInfo, Gap mergingItemGap) {
		// Reserved stretches of the admitted agents, computed fresh for the current time.
		GapCollection activeItemsCollection = onLevelsCreated(); 
		if (!activeItemsCollection.isEmpty()) {
			MHLLogger.debug(ConveyorMergeController_xjal.class, this, "created not empty active items collection " + activeItemsCollection);
		}
		long intersectionLength = activeItemsCollection.overlapLength(mergingItemGap.end, mergingItemGap.width);
		// Overlaps up to 5 are tolerated: an overlap of 12 produces a wait, one of 3 does not.
		if (intersectionLength > 5) {
			double result = pathController.speedState().delayFor(time(SECOND), intersectionLength);
			MHLLogger.debug(ConveyorMergeController_xjal.class, this, 
					"active merging items confict inside gap");
			return result;
		}
		
		LinkedList<QueueInfo> spurItems = findQueuedItemsToMerge(curItem);
		if (spurItems.isEmpty() || (spurItems.size() == 1 && spurItems.getFirst().item == curItem)) {
			return null; //no conflict due to lonely waiting item
		}
		QueueComparator comparator = new QueueComparator();
		
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "analyse queue: " + spurItems);
		// After sorting, maximum-priority items come first, then higher priority values, with
		// enter time deciding only between spurs at the same merge position.
		spurItems.sort(comparator);
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "queue sorted: " + spurItems);
		
		// futureGaps starts from the admitted stretches plus the items already on the main
		// conveyor, and each preceding queued item is placed into it in turn.
		GapCollection futureGaps = activeItemsCollection.addItems(pathController.itemList);
		// During first registration there is no entry yet, so a new one stamped with the current
		// time represents the current item.
		QueueInfo newQueueInfo = queueInfo != null ? queueInfo : new QueueInfo(curItem);
		for (QueueInfo item : spurItems) {
			
			if (comparator.compareQueueInfos(item, newQueueInfo) >= 0) {
				continue; //skip items that do not precede the current one
			}
			ConveyorItem currentConvItem = item.item;
			MHLLogger.debug(ConveyorMergeController_xjal.class, this, "analysing item from queue: " + currentConvItem.getAgent());
			
			ConveyorItem previousItem = null;
			// Walks from the queued item through the items behind it on the same path for as long
			// as they follow at that path's gap.
			while (currentConvItem != null) {
				MHLLogger.debug(ConveyorMergeController_xjal.class, this, "taking item " + currentConvItem.getAgent());
				
				if (previousItem != null) {
					MHLLogger.debug(ConveyorMergeController_xjal.class, this, "\t\tcheck for gap between next item");
					long virtualGap;
					if (currentConvItem.getConveyor().getDirection() == CONVEYOR_FORWARD) {
						virtualGap = previousItem.getLeadingEdge() - currentConvItem.getCurrentOffset();
					} else {
						virtualGap = currentConvItem.getCurrentOffset() - previousItem.getLeadingEdge();
					}
					// Spacing off by more than 5 from the controller's gap ends the train: with a
					// gap of 100, spacings of 98 and 104 continue and 110 stops.
					if (Math.abs(virtualGap - currentConvItem.getController().gap) > 5) {
						MHLLogger.debug(ConveyorMergeController_xjal.class, this, "\t\tdistance between - gap =  " 
					+ (virtualGap - currentConvItem.getConveyor().getGap(METER)));
						break; //currentConvItem is not part of the same train
					} else {
						MHLLogger.debug(ConveyorMergeController_xjal.class, this, "\t\twill check priority " + currentConvItem.getAgent());
					}
				}
				
				// The first item of the walk already passed the precedence test above, so only
				// followers are tested here.
				if (comparator.compareQueueInfos(new QueueInfo(currentConvItem), newQueueInfo) >= 0
						&& previousItem != null) { //This item does not precede the new one - break
					break;
				}
				CommandConveyorSendTo commandTo = (CommandConveyorSendTo) AgentCommands.of(currentConvItem.getAgent()).getCommand(ICommand.CommandType.CONVEYOR_SEND_TO);
				int nextCommandIndex = commandTo.getIndex();
				List<ICommand> commandList = commandTo.getCommands();
				// Only items whose current or next conveyor command is a spur command count; an
				// item at its last command that is not a spur command ends the walk.
				if (commandList.get(nextCommandIndex).getType() != ICommand.CommandType.CONVEYOR_SPUR) {
					if (commandList.size() - (nextCommandIndex + 1) <= 0) {
						break;
					} else {
						if (commandList.get(nextCommandIndex + 1).getType() != ICommand.CommandType.CONVEYOR_SPUR) {
							break; //Item is not going to move to this spur
						}
					}
				}
				MHLLogger.debug(ConveyorMergeController_xjal.class, this, "\t\twill consider " + currentConvItem.getAgent());
				
				SpurInfo compSpurInfo = spurInfos.get(currentConvItem.getController());
				
				//computing gap for currentConvItem
				Gap compGap = computeGap(currentConvItem, time(SECOND), compSpurInfo);
				MHLLogger.debug(ConveyorMergeController_xjal.class, this, "\t\tpredicting merge " + compGap);

				// The returned end is the position this competing item is given among the gaps
				// already placed, and the intersection below is measured from it.
				long futureMergeOfCurItem = futureGaps.placeGap(compGap.end, compGap.width);
				MHLLogger.debug(ConveyorMergeController_xjal.class, this, "\t\tplacing merge " + new Gap(futureMergeOfCurItem, compGap.width));
				
				if (!futureGaps.isFree(mergingItemGap.end, mergingItemGap.width)) {  //it means that compGap overlaps new item position
					intersectionLength = mergingItemGap.end - (futureMergeOfCurItem - compGap.width); //distance between back item edge - front secondary item edge
					// The wait is the time the main conveyor needs to travel the intersection
					// length.
					double result = pathController.speedState().delayFor(time(SECOND), intersectionLength);
					MHLLogger.debug(ConveyorMergeController_xjal.class, this, 
							"\t\tconflict with predicted gap, intersection = " + intersectionLength);
					return result;
				} else {
					MHLLogger.debug(ConveyorMergeController_xjal.class, this, "\t\tnot conflict with predicted gap");
					previousItem = currentConvItem;
				}
				currentConvItem = currentConvItem.nextItem();
			}
			MHLLogger.debug(ConveyorMergeController_xjal.class, this, "not conflict with this conv's items");
		}
		MHLLogger.debug(ConveyorMergeController_xjal.class, this, "queue analyse ended without conflicts");
		
		return null;
	}
	
	LinkedList<QueueInfo> findQueuedItemsToMerge(ConveyorItem item) {
		// Returns a copy of queue plus, for each other feeding path with items, its leading item
		// when that item is close enough to the path's end to be about to merge. When the current
		// item's conveyor has maximum priority only paths merging at the same position are added;
		// otherwise all are.
		LinkedList<QueueInfo> items = new LinkedList<>(queue);
		boolean isCurrentPriority = item.getConveyor().isMaximumPriority();
		
		for (Map.Entry<ConveyorPathController_xjal, SpurInfo> entry : spurInfos.entrySet()) {
			ConveyorPathController_xjal controller = entry.getKey();
			SpurInfo spurInfo = entry.getValue();
			
			if (item.getController() == controller || controller.itemList.isEmpty()) { //Own path or no items on it
				continue;
			}
			if (!isCurrentPriority || isSameMergePosition(spurInfo, spurInfos.get(item.getController()))) {
				ItemList spurItems = controller.itemList;
				//Finding first item to merge: skip one item if it is transferring
				Iterator<ConveyorItem> iterator;
				// The leading item is the first in list order on a forward path and the last on a
				// backward one; one transferring item is skipped, and the path is ignored if the
				// next is missing or also transferring.
				if (spurInfo.getConnectedDirection() == CONVEYOR_FORWARD) {
					iterator = spurItems.iterator();
				} else {
					iterator = spurItems.reverseIterator();
				}
				ConveyorItem conveyorItem = iterator.next();
				if (conveyorItem.isTransferring()) {
					if (!iterator.hasNext()) {
						continue;
					}
					conveyorItem = iterator.next();
					if (conveyorItem.isTransferring()) {
						continue;
					}
				}
				
				long gapLength = MHLUtils.toNanometers(conveyorItem.getConveyor().getGap(METER));
				long length = conveyorItem.getLengthNm();
				ItemList spurQueueItems = spurInfo.pathController.itemList;
				// If the spur transition already holds items, the last one's length replaces the
				// candidate's own length.
				if (!spurQueueItems.isEmpty()) { //an item is already on the spur transition
					length = spurQueueItems.last().getLengthNm();
				}
				length += gapLength;
				 
				long distanceFromEnd;
				if (conveyorItem.getConveyor().getDirection() == CONVEYOR_FORWARD) {
					distanceFromEnd = MHLUtils.toNanometers(conveyorItem.getConveyor().length(METER)) - conveyorItem.getCurrentOffset();
				} else {
					distanceFromEnd = conveyorItem.getCurrentOffset();
				}
				// Example: a length of 600 and a gap of 100 give 700, so an item 650 from the end
				// counts and one 800 away does not.
				if (distanceFromEnd > length) {
					continue;
				}
				if (!isItemInQueue(queue, conveyorItem)) {
					//a new item has arrived near the merge point, so it is considered as queued
					items.add(new QueueInfo(conveyorItem, time(SECOND) + 1));
				}
			}
		}
		return items;
	}
	
	private void checkMainConveyorSpace(Agent agent) {
		ConveyorItem item = MaterialItemExtension.ext(agent).getConveyorItem();
		AgentInfo agentInfo = agentInfos.get(agent);
		LocationConveyorOffset fromLocation = (LocationConveyorOffset) agentInfo.getFromLocation();
		long gapLength = MHLUtils.toNanometers(fromLocation.getConveyor().getGap(METER));
		// Example: landing offset 1000, gap 100 and item 600 give a range starting at 1100 with
		// length 800; for a backward main direction the start moves to 1900.
		long start = fromLocation.getOffsetNm() + gapLength;
		long length = item.getLengthNm();
		length += 2 * gapLength;
		if (agentInfo.mainDirection == CONVEYOR_BACKWARD) {
			start += length;
		}
		List<ConveyorItem> itemsOnSpace = pathController.itemList.findInRange(start, length);
		boolean areItemsOnHold = itemsOnSpace.stream().anyMatch(convItem -> convItem.isOccupied());
		
		if (areItemsOnHold) {
			AgentInfo agentInfo2 = agentInfo;
			agentInfo2.spurInfo.spur.getSpace().warning(
					Messages.WarningMessage.NOT_ENOUGH_SPACE_ON_MAIN_CONVEYOR.format(agent, agentInfo.spurInfo.spur.getName())
							);
		}
	}
	
	Agent findAgentOnSpur(ConveyorSpur spur) {
		// Returns the first registered agent whose spur is this one, or null when none matches.
		return agentInfos.entrySet().stream().filter(entry -> entry.getValue().spurInfo.spur == spur).
				map(entry -> entry.getKey()).findFirst().orElse(null);
	}
	
	private double onInitDone() {
		return time();
	}
	
	/**
	 * <b>Returns</b> true if the public presentation is defined and public agents presentation are hidden
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()  {
		super.isPublicPresentationDefined();
		return true;
	}
	
	/**
	 * <b>Returns</b> true if public agents presentation should be visible
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent a)  {
		return super.isEmbeddedAgentPresentationVisible(a);
	}
	
	@MireMexInternalCodegenAPI
	private void createLevels() {
		level1.addAll(
			
		);
	}
	
	@Override
	public Level[] getLevels() {
		return levels5;
	}
	
	@MireMexInternalCodegenAPI
	private void initStructure() {
	}
	
	@MireMexInternalCodegenAPI
	private void onStructureReady() {
	}
	
	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	}
	
	private void getTopBlock() {
		// Creates this controller's own level and appends it after the parent's levels; getLevels
		// returns that combined array.
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
		levels5 = UtilitiesArray.concatenateArrays(
			super.getLevels(),
		
			new Level[] { level1
			}
		);
		initStructure();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	
	public ConveyorMergeController_xjal(Engine __engine__agx_xjal, Agent owner, AgentList<? extends ConveyorMergeController_xjal> population) {
		super(__engine__agx_xjal, owner, population);
		// This constructor builds the embedded blocks at once; the constructor taking a conveyor
		// only stores it and marks parameters as set.
		instantiateElements();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupOwnerDependentElements();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateElements();
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateElements() {
		// Creates the eight blocks and then the level; the blocks are configured and wired later
		// in doCreate.
		enter = instantiate_enter_xjal();
		delay = instantiate_delay_xjal();
		selectOutput = instantiate_selectOutput_xjal();
		conveyorMoveTo = instantiate_conveyorMoveTo_xjal();
		toMain = instantiate_toMain_xjal();
		exit = instantiate_exit_xjal();
		toTransitionPath = instantiate_toTransitionPath_xjal();
		hold = instantiate_hold_xjal();
		getTopBlock();
		
		setupOwnerDependentElements();
	}
	
	@MireMexInternalCodegenAPI
	private void setupOwnerDependentElements() {
	}
	
	public ConveyorMergeController_xjal() {
	}
	
	public ConveyorMergeController_xjal(ConveyorPath<T> conveyor) {
		markParametersAreSet();
		this.conveyor = conveyor;
	}
	
	@MireMexInternalCodegenAPI
	private void setupDefaultVariables() {
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		setupDefaultVariables();
		setupPlainVariablesInternal();
		Map usdMap = getRootAgent().ext(ExtRootModelAgent.class).
				getCustomObject("UsdCollections", () -> new LinkedHashMap());
		onStructureReady();
		createLevels();
		level1.initialize();
		presentation.initialize_xjal(
			false, false,
		
			new Object[] { level1
			}
		);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		setupDefaultVariables();
		icon.initialize_xjal(
			(ModelElementDescriptorUtils[]) getElementProperty(
				"com.miremex.libraries.material_handling.ConveyorMergeController_xjal.icon",
				"modelElementDescriptors"
			), false, true
		);
		icon.setIconOffsets(0.0, 0.0);
		// Each block is configured, then given its after-configure step, then created as embedded,
		// in that order for all eight.
		configureEnter(enter, null);
		afterConfigureEnter(enter, null);
		enter.createAsEmbedded();
		configureDelay(delay, null);
		afterConfigureDelay(delay, null);
		delay.createAsEmbedded();
		configureSelectOutput(selectOutput, null);
		afterConfigureSelectOutput(selectOutput, null);
		selectOutput.createAsEmbedded();
		configureConveyorMoveTo(conveyorMoveTo, null);
		afterConfigureConveyorMoveTo(conveyorMoveTo, null);
		conveyorMoveTo.createAsEmbedded();
		configureMainTransfer(toMain, null);
		afterConfigureMainTransfer(toMain, null);
		toMain.createAsEmbedded();
		configureExit(exit, null);
		afterConfigureExit(exit, null);
		exit.createAsEmbedded();
		configureTransitionTransfer(toTransitionPath, null);
		afterConfigureTransitionTransfer(toTransitionPath, null);
		toTransitionPath.createAsEmbedded();
		configureHold(hold, null);
		afterConfigureHold(hold, null);
		hold.createAsEmbedded();
		// Wiring: enter feeds selectOutput, whose true branch goes to hold and whose false branch
		// goes through delay to hold; hold then feeds toTransitionPath, conveyorMoveTo, toMain and
		// exit in a line.
		delay.in.connect(selectOutput.outF);
		selectOutput.in.connect(enter.out);
		delay.out.connect(hold.in);
		toTransitionPath.out.connect(conveyorMoveTo.in);
		conveyorMoveTo.out.connect(toMain.in);
		toMain.out.connect(exit.in);
		selectOutput.outT.connect(hold.in);
		hold.out.connect(toTransitionPath.in);
		setupInitialConditions_xjal(ConveyorMergeController_xjal.class);
		resetPlainVariables();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Every embedded block starts only after the parent has started.
		enter.startAsEmbedded();
		delay.startAsEmbedded();
		selectOutput.startAsEmbedded();
		conveyorMoveTo.startAsEmbedded();
		toMain.startAsEmbedded();
		exit.startAsEmbedded();
		toTransitionPath.startAsEmbedded();
		hold.startAsEmbedded();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		setupPlainVariablesInternal();
	}
	
	@MireMexInternalCodegenAPI
	private void setupPlainVariablesInternal() {
	}
	
	/**
	 * <b>Returns</b> instance of ConveyorSpurController this block belongs to, or null if not belongs to ConveyorSpurController
	 */
	public ConveyorSpurController_xjal get_ConveyorSpurController_xjal() {
		Agent agent0_xjal = getOwner();
		// Only a direct owner of that type counts; any other owner gives null.
		if (agent0_xjal instanceof ConveyorSpurController_xjal) {
			return (ConveyorSpurController_xjal) agent0_xjal;
		}
		return null;
	}
	
	/**
	 * <b>Returns</b> instance of ConveyorSystem this block belongs to, or null if not belongs to ConveyorSystem
	 */
	public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
		// Follows the owning spur controller; without one the result is null.
		ConveyorSpurController_xjal  parent0_xjal =  get_ConveyorSpurController_xjal();
		if (parent0_xjal != null) {
			ConveyorSystem_xjal result = parent0_xjal.get_ConveyorSystem_xjal();
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * <b>Returns</b> instance of MHLSettings this block belongs to, or null if not belongs to MHLSettings
	 */
	public MHLSettings get_MHLSettings() {
		ConveyorSpurController_xjal  parent0_xjal =  get_ConveyorSpurController_xjal();
		if (parent0_xjal != null) {
			MHLSettings result = parent0_xjal.get_MHLSettings();
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	@Override
	public java.util.List<Object> getEmbeddedObjects() {
		java.util.List<Object> superEmbedded = super.getEmbeddedObjects();
		// A null list from the parent is replaced with a new one before the eight blocks are
		// appended in their fixed order.
		if (superEmbedded == null) {
			superEmbedded = new LinkedList<>();
		}
		superEmbedded.add(enter);
		superEmbedded.add(delay);
		superEmbedded.add(selectOutput);
		superEmbedded.add(conveyorMoveTo);
		superEmbedded.add(toMain);
		superEmbedded.add(exit);
		superEmbedded.add(toTransitionPath);
		superEmbedded.add(hold);
		return superEmbedded;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends ConveyorMergeController_xjal> getPopulation() {
		return (AgentList<? extends ConveyorMergeController_xjal>) super.getPopulation();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public java.util.List<? extends ConveyorMergeController_xjal> agentsInRange(double radius) {
		return (java.util.List<? extends ConveyorMergeController_xjal>) super.agentsInRange(radius);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType mode) {
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Embedded blocks are destroyed before the parent, whereas doFinish finishes the parent
		// first.
		enter.onDestroy();
		delay.onDestroy();
		selectOutput.onDestroy();
		conveyorMoveTo.onDestroy();
		toMain.onDestroy();
		exit.onDestroy();
		toTransitionPath.onDestroy();
		hold.onDestroy();
		super.onDestroy();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		enter.doFinish();
		delay.doFinish();
		selectOutput.doFinish();
		conveyorMoveTo.doFinish();
		toMain.doFinish();
		exit.doFinish();
		toTransitionPath.doFinish();
		hold.doFinish();
	}
	
	private boolean isSameMergePosition(SpurInfo data, SpurInfo data2) {
		// Half the wider transition's width is the tolerance: widths 0.8 and 1.0 give 0.5, so
		// offsets 4.2 and 4.6 count as the same position.
		double epsilon = 0.5 * Math.max(data.pathController.getWidth(METER), data2.pathController.getWidth(METER));
		if (Math.abs(data.spur.getOffset(METER) - data2.spur.getOffset(METER)) <= epsilon) {
			return true;
		} else {
			return false;
		}
	}
	
	private ConveyorItem findItemAtGap(ConveyorSpur spur, long leftOffset, long length) {
		// Picks the first item in travel order inside the range, lowest offset when forward and
		// highest when backward.
		List<ConveyorItem> results = pathController.itemList.findInRange(leftOffset, length);
		if (results.isEmpty()) {
			return null;
		}
		boolean isForward = pathController.getDirection() == CONVEYOR_FORWARD;
		
		ConveyorItem result = isForward ? results.get(0) : results.get(results.size() - 1);
		long conveyorGap = pathController.gap;
		long itemOffset = MHLUtils.toNanometers(spur.getItemEnterOffset(METER));
		// An occupied item is ignored unless it already lies beyond the spur's item enter offset
		// in the travel direction, for example above that offset on a forward conveyor.
		if (result.isOccupied()) {
			boolean bool1 = !(isForward && result.getCurrentOffset() > itemOffset);
			boolean bool2 = !(!isForward && result.getCurrentOffset() < itemOffset);
			if (bool1 && bool2) {
				return null;
			}
		}
		return result;
	}
	
	/**
	 * Objects of this class are used to schedule try merging events for waiting items
	 */
	class TryMergeEvent extends EventExecutor.ScheduledEvent implements Serializable {
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		private final transient ConveyorItem item;
		QueueInfo queueInfo;
		
		TryMergeEvent(double delay, ConveyorItem item, QueueInfo queueInfo) {
			this.item = item;
			this.queueInfo = queueInfo;
			// Constructing the event schedules it. execute removes the entry from queue only when
			// the item was admitted.
			getSettings().getEventExecutor().scheduleIn(delay, this);
		}
		
		@Override
		public void execute() {
			// A false result means processQueuedItem has already scheduled the next event for the
			// same entry, so the entry stays queued.
			boolean processed = processQueuedItem(item, queueInfo);
			if (processed) {
				queue.remove(queueInfo);
			}
		}
	}
	
	private class SpurInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		transient ConveyorPathController_xjal pathController;
		@MireMexCustomSerialization
		transient ConveyorSpur spur;
		@MireMexCustomSerialization
		transient ConveyorPath markup;
		long mergeLength;
		
		private SpurInfo(ConveyorPathController_xjal pathController, ConveyorSpur spur) {
			// Fixed at build time: the transition's controller, the spur, the transition's markup
			// and the merge length in toNanometers units.
			this.pathController = pathController;
			this.spur = spur;
			this.markup = pathController.markup;
			this.mergeLength = MHLUtils.toNanometers(spur.getMergeLength(METER));
		}
		
		private double getItemEnterOffset() {
			// The spur's item enter offset in meters; computeGap converts it before use.
			return spur.getItemEnterOffset(METER);
		}
		
		private ConveyorDirection getConnectedDirection() {
			return spur.getConnectedPath().getDirection();
		}
	}
	
	private class QueueInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		private transient ConveyorItem item;
		TryMergeEvent mergeEvent;
		private double enterTime;
		
		private QueueInfo(ConveyorItem item) {
			// Entries made on registration take the current time as their enter time, used to
			// order ties.
			this(item, time(SECOND));
		}
		
		private QueueInfo(ConveyorItem item, double enterTime) {
			this.item = item;
			this.enterTime = enterTime;
		}
		
		double getSpurOffset() {
			return getSpurInfo().spur.getOffset(METER);
		}
		
		double getPriority() {
			return item.getConveyor().priority(item.getAgent());
		}
		
		double getWidth2() {
			return item.getConveyor().getWidth(METER);
		}
		
		boolean isMaximumPriority2() {
			return item.getConveyor().isMaximumPriority();
		}
		
		void setMergeEvent(TryMergeEvent event) {
			this.mergeEvent = event;
		}
		
		SpurInfo getSpurInfo() {
			// Looks up by the item's current controller, so the result follows the path the item
			// is on at call time.
			return spurInfos.get(item.getController());
		}
		
		@Override 
		public String toString() {
			return "QueueInfo: (" + item.getAgent() + ": priority = " + getPriority() + "; enterTime = " + enterTime +  ")";
		}

		public boolean isSameItem(QueueInfo o2) {
			// Compares items by reference, while hasItem compares their agents with equals.
			if (this.item == o2.item) {
				return true;
			} else {
				return false;
			}
		}

		public boolean hasItem(ConveyorItem item2) {
			if (this.item.getAgent().equals(item2.getAgent())) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private class QueueComparator implements Comparator {
		public int compareQueueInfos(QueueInfo o1, QueueInfo o2) {
			// A negative result means o1 merges first.
			if (o1.isSameItem(o2)) {
				return 0;
			}
			// Two maximum-priority items are ordered only by enter time.
			if (o1.isMaximumPriority2() && o2.isMaximumPriority2()) {
				return compareEnterTimes(o1, o2);
			}
			
			if (o1.isMaximumPriority2() && !o2.isMaximumPriority2()) {
				// A maximum-priority item beats an ordinary one: this branch yields -1, the next
				// yields 1.
				return -1 * Double.compare(1, 0);
			} else if (!o1.isMaximumPriority2() && o2.isMaximumPriority2()) {
				return -1 * Double.compare(0, 1);
			}
			
			double priority1 = o1.getPriority();
			double priority2 = o2.getPriority();
			if (priority1 == priority2) {
				return compareEnterTimes(o1, o2);
			}
			// Higher priority values sort first: priorities 3 and 1 give -1, so the priority-3
			// item precedes.
			return -1 * Double.compare(priority1, priority2);
		}

		private int compareEnterTimes(QueueInfo o1, QueueInfo o2) {
			
			SpurInfo spurInfo1 = o1.getSpurInfo();
			SpurInfo spurInfo2 = o2.getSpurInfo();
			
			// Enter times matter only for spurs at the same merge position; otherwise the two rank
			// equal.
			if (isSameMergePosition(spurInfo1, spurInfo2)) {
				return Double.compare(o1.enterTime, o2.enterTime);
			}
			return 0;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareQueueInfos((QueueInfo) o1, (QueueInfo) o2);
		}
		
	}
	
	private class Gap implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The stretch covers offsets from end - width up to end, as toString prints it.
		 */
		long end;
		long width;
		/**
		 * Time until the merging item stops
		 */
		double delay = 0;
		
		Gap(long end, long width) {
			this.end = end;
			this.width = width;
		}
		
		Gap(long end, long width, double delay) {
			this.end = end;
			this.width = width;
			this.delay = delay;
		}
		
		@Override
		public String toString() {
			return "Gap: ("+ (end - width) + " ~ " + end +  ")";
		}
	}
	
	private class ConveyorChangeListener implements ConveyorPathListener, Serializable {
		@Override
		public void onDirectionChanged(ConveyorPathController_xjal controller) {
			// On a direction change, hold re-evaluates canHoldRelease for its agents and then the
			// whole queue is rechecked.
			ConveyorMergeController_xjal.this.hold.recalculateConditions();
			ConveyorMergeController_xjal.this.onBeforeInit();
		}
	}
	
	private class AgentInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private final ILocation exitLocation;
		@MireMexCustomSerialization
		private final transient InternalFlowchart_xjal flowchart;
		private final ILocation enterLocation;
		private final ConveyorDirection mainDirection;
		private final ConveyorDirection transitionDirection;
		@MireMexCustomSerialization
		private transient ConveyorPathController_xjal path;
		boolean mergeAllowed;
		private SpurInfo spurInfo;
		
		private AgentInfo(InternalFlowchart_xjal flowchart, Agent inputAgent, ConveyorDirection mainDirection) {
			// Built once per registration, before the agent enters the chain.
			this.flowchart = flowchart;
			this.mainDirection = mainDirection;
			
			ConveyorItem item = getConveyorItem(inputAgent);
			path = item.getController();
			// Requires build to have registered the item's current controller in spurInfos.
			spurInfo = spurInfos.get(path);
			ConveyorPath spurConveyor = spurInfo.spur.getTransition();
			// The agent enters the transition at offset 0 and always travels it forward to the end
			// stored in enterLocation.
			this.exitLocation = new LocationConveyorOffset(spurConveyor, 0L);
			this.transitionDirection = CONVEYOR_FORWARD;
			this.enterLocation = new LocationConveyorOffset(spurConveyor, spurConveyor.length(METER));
		}
		
		private ILocation getFromLocation() {
			// Builds a new location on the main conveyor at the spur's item enter offset on each
			// call.
			double itemEnterOffset = spurInfo.getItemEnterOffset();
			return new LocationConveyorOffset(pathController.markup, itemEnterOffset);
		}
	}
}
