/*
 * Runs a rack-storage step in a flowchart: each agent arriving at the in port gets a rack slot, is
 * carried there by a transporter, a pooled resource, an already seized unit or by itself, is put
 * into the rack and leaves through the out port. The constructors build twenty-eight embedded
 * blocks, and doCreate configures and wires them. Agents enter WA_1, whose onEnter builds a
 * StoredAgent holding the reserved cell and final position. selectOutputIn1 then routes by
 * useAlreadySeized and resourceType to one of several seize or move chains, all of which meet at
 * rackBayQueue and rackPutInternal. Next, selectOutputIn2 picks the matching release and
 * plainTransfer hands the agent to out. Per-agent state lives in agentStates from entry until exit
 * or removal, and almost every block callback reads it back through agentStateOf.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.markup.RackUnitAggregator;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageSlot;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.rack_system_module.BayPointer;
import com.miremex.libraries.modules.rack_system_module.CellPointer;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackItemExtension;
import com.miremex.libraries.modules.rack_system_module.RackModuleHelper;
import com.miremex.libraries.modules.rack_system_module.RackModuleMessages;
import com.miremex.libraries.modules.rack_system_module.RackPutInternal;
import com.miremex.libraries.modules.rack_system_module.RackReservation;
import com.miremex.libraries.modules.rack_system_module.SlotPointer;
import com.miremex.libraries.modules.rack_system_module.StorageController;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourcePreemptionPolicy;
import com.miremex.libraries.processmodeling.ResourceSelectionMode;
import com.miremex.libraries.processmodeling.ResourceType;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.ResourceUsageState;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import com.miremex.libraries.processmodeling.WrapUpPolicy;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type moving through the block; the overridable public methods with default bodies
 * act as the block's parameters and extension points, and the embedded blocks reach them only
 * through the private forwarding methods in the user-code section.
 */
public class Store<T extends Agent> extends MHLBlock_xjal {

	/**
	 * Leaves every parameter at its Java default and creates no embedded blocks;
	 * setParametersToDefaultValues or setParameter fill the fields afterwards.
	 */
	public Store() {
	}

	/**
	 * Assigns the ten parameters straight to their fields, so none of the onChange hooks run, and
	 * it does not call instantiateEmbeddedObjects, so seize, seizeTrans and the other blocks stay
	 * null until instantiateBaseStructure_xjal runs.
	 */
	public Store(
		boolean _useAlreadySeized,
		RackResourceType _resourceType,
		SeizeTransporter.DestinationType _seizeDestinationType,
		SlottingPolicy _slottingPolicy,
		AgentDestination _moveAgentTo,
		ReleaseTransporter.DestinationType _releaseDestinationType,
		boolean _movingGoHome,
		boolean _customizeTransporterChoice,
		SeizeTransporter.DispatchingPolicy _dispatchingPolicy,
		boolean _customizeResourceChoice) {

		markParametersAreSet();
		useAlreadySeized = _useAlreadySeized;
		resourceType = _resourceType;
		seizeDestinationType = _seizeDestinationType;
		slottingPolicy = _slottingPolicy;
		moveAgentTo = _moveAgentTo;
		releaseDestinationType = _releaseDestinationType;
		movingGoHome = _movingGoHome;
		customizeTransporterChoice = _customizeTransporterChoice;
		dispatchingPolicy = _dispatchingPolicy;
		customizeResourceChoice = _customizeResourceChoice;
	}

	/**
	 * When true, the block seizes nothing itself: it uses a transporter or a single moving
	 * resource unit the agent already holds, prepareAgentState raises an error if it has neither,
	 * and suspend, resume and the recalculate methods refuse or only warn.
	 */
	public boolean useAlreadySeized;

	/**
	 * Used by setParametersToDefaultValues; the default false lets the block seize its own
	 * resource.
	 */
	@MireMexInternalCodegenAPI
	public boolean _useAlreadySeized_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Empty hook, so a runtime change is accepted; later agents see the new value because
	 * storeExitFor, releaseExitFor and StoredAgent read the field on every call. The release block
	 * chosen for rackPutInternal is not updated, since configureRackPut reads it only once in
	 * doCreate.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_useAlreadySeized_xjal(boolean _oldValue) {
	}

	/**
	 * Calls the change hook with the current value as its argument, for use after the field has
	 * been assigned directly rather than through the setter.
	 */
	protected void onChange_useAlreadySeized() {
		onChange_useAlreadySeized_xjal(useAlreadySeized);
	}

	/**
	 * Every set_ method in this class follows this pattern: an equal value returns at once without
	 * calling any hook; otherwise the field is assigned first, then the parameter's hook receives
	 * the old value, then onChange notifies the superclass.
	 */
	public void set_useAlreadySeized(boolean _newValue) {
		if (_newValue == useAlreadySeized) {
			return;
		}
		boolean _oldValue = useAlreadySeized;
		useAlreadySeized = _newValue;
		onChange_useAlreadySeized_xjal(_oldValue);
		onChange();
	}

	/**
	 * Chooses the seize chain when useAlreadySeized is false: a transporter goes through
	 * seizeTrans and loading, a pool unit through seize and moveToBay, and RESOURCE_NONE sends the
	 * agent to moveToBay with nothing seized.
	 */
	public RackResourceType resourceType;

	/**
	 * Seize a transporter
	 */
	public static final RackResourceType RESOURCE_TRANSPORTER = RackResourceType.RESOURCE_TRANSPORTER;
	/**
	 * Seize a resource from a pool
	 */
	public static final RackResourceType RESOURCE_PML = RackResourceType.RESOURCE_PML;
	/**
	 * With this value storeExitFor routes the agent to withoutResource and releaseExitFor to
	 * withoutResourceExit, and suspend, resume and the recalculate methods raise errors.
	 */
	public static final RackResourceType RESOURCE_NONE = RackResourceType.RESOURCE_NONE;

	/**
	 * Defaults to seizing a transporter, which also makes fleet(agent) mandatory in
	 * prepareAgentState.
	 */
	@MireMexInternalCodegenAPI
	public RackResourceType _resourceType_DefaultValue_xjal() {
		return RESOURCE_TRANSPORTER;
	}

	/**
	 * Rejects any runtime change: set_resourceType has already stored the new value when this
	 * raises the error, and StoredAgent objects created earlier keep their own snapshot of the old
	 * value.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_resourceType_xjal(RackResourceType _oldValue) {
		error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("resourceType"));
	}

	/**
	 * Calls the hook with the current value, so it raises the same error as a real change.
	 */
	protected void onChange_resourceType() {
		onChange_resourceType_xjal(resourceType);
	}

	public void set_resourceType(RackResourceType _newValue) {
		if (_newValue == resourceType) {
			return;
		}
		RackResourceType _oldValue = resourceType;
		resourceType = _newValue;
		onChange_resourceType_xjal(_oldValue);
		onChange();
	}

	/**
	 * Defines the resource pool from which the resource should be requested.
	 */
	public ResourcePool resourcePool(T agent) {
		// Consulted once per agent in prepareAgentState, and only when resourceType is
		// RESOURCE_PML and useAlreadySeized is false; this default null makes that step raise an
		// error, so a model using pool resources must override it. The pool is kept in
		// StoredAgent.resourcePool and handed to seize by seizeResourceSets.
		return null;
	}

	/**
	 * Defines the transporter fleet from which the transporter should be requested.
	 */
	public TransporterFleet fleet(T agent) {
		// Called by prepareAgentState, which stores the result in StoredAgent.fleet and raises an
		// error on null, and again by transporterFleetOf each time seizeTrans asks, so an override
		// should give the same fleet for the same agent.
		return null;
	}

	/**
	 * The value is taken in seconds, as the annotation and the unit getters below state.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double loadingTime(T agent) {
		// Draws a fresh sample of triangular(0.5, 1.0, 1.5) on each call, so every agent passing
		// through loading gets its own delay.
		return triangular(0.5, 1.0, 1.5);
	}

	/**
	 * Converts the seconds value into the requested unit; loadingDelayTime asks for SECOND, so the
	 * sample passes through unchanged.
	 */
	public final double loadingTime(T agent, TimeUnits timeUnits) {
		return SECOND.convertTo(loadingTime(agent), timeUnits);
	}

	/**
	 * Both unit getters report seconds, the unit in which loadingTime(agent) is read.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_loadingTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_loadingTime() {
		return SECOND;
	}

	/**
	 * Copied into seizeTrans.destinationType by configureSeizeTransporter and again on every
	 * change; the seizeDestination* methods below supply the target for each type.
	 */
	public SeizeTransporter.DestinationType seizeDestinationType;

	/**
	 * To agent
	 */
	public static final SeizeTransporter.DestinationType PICKUP_AGENT = SeizeTransporter.DEST_AGENT;
	/**
	 * To path
	 */
	public static final SeizeTransporter.DestinationType PICKUP_PATH = SeizeTransporter.DEST_PATH;
	/**
	 * To attractor
	 */
	public static final SeizeTransporter.DestinationType PICKUP_ATTRACTOR = SeizeTransporter.DEST_ATTRACTOR;
	/**
	 * To node
	 */
	public static final SeizeTransporter.DestinationType PICKUP_NODE = SeizeTransporter.DEST_NODE;
	/**
	 * To x,y,z
	 */
	public static final SeizeTransporter.DestinationType PICKUP_XYZ = SeizeTransporter.DEST_XYZ;
	/**
	 * To conveyor
	 */
	public static final SeizeTransporter.DestinationType PICKUP_CONVEYOR = SeizeTransporter.DEST_CONVEYOR;
	/**
	 * To position on conveyor
	 */
	public static final SeizeTransporter.DestinationType PICKUP_POSITION_ON_CONVEYOR = SeizeTransporter.DEST_POSITION_ON_CONVEYOR;
	/**
	 * To conveyor station
	 */
	public static final SeizeTransporter.DestinationType PICKUP_CONVEYOR_STATION = SeizeTransporter.DEST_CONVEYOR_STATION;

	/**
	 * The default sends the seized transporter to the agent itself.
	 */
	@MireMexInternalCodegenAPI
	public SeizeTransporter.DestinationType _seizeDestinationType_DefaultValue_xjal() {
		return PICKUP_AGENT;
	}

	/**
	 * Pushes the new type into the already created seizeTrans, so a runtime change takes effect
	 * for later seize requests; it relies on seizeTrans being non-null, which holds only after
	 * instantiateEmbeddedObjects has run.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_seizeDestinationType_xjal(SeizeTransporter.DestinationType _oldValue) {
		seizeTrans.set_destinationType(seizeDestinationType);
	}

	protected void onChange_seizeDestinationType() {
		onChange_seizeDestinationType_xjal(seizeDestinationType);
	}

	public void set_seizeDestinationType(SeizeTransporter.DestinationType _newValue) {
		if (_newValue == seizeDestinationType) {
			return;
		}
		SeizeTransporter.DestinationType _oldValue = seizeDestinationType;
		seizeDestinationType = _newValue;
		onChange_seizeDestinationType_xjal(_oldValue);
		onChange();
	}

	public Path seizeDestinationPath(T agent, Agent transporter) {
		// Each seizeDestination* method below is read only by seizeTrans, through seizePathOf and
		// its sibling forwarding methods; the defaults are null targets, offsets of 0 measured
		// from the end rather than the beginning, and coordinates of 0.
		return null;
	}

	public boolean seizeDestinationPathOffsetFromBeginning(T agent, Agent transporter) {
		return false;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double seizeDestinationPathOffset(T agent, Agent transporter) {
		return 0;
	}

	/**
	 * Converts the meter value into lengthUnits; with METER requested, a 2.5 m offset stays 2.5.
	 */
	public final double seizeDestinationPathOffset(T agent, Agent transporter, LengthUnits lengthUnits) {
		return METER.convertTo(seizeDestinationPathOffset(agent, transporter), lengthUnits);
	}

	/**
	 * Both report meters, the unit of seizeDestinationPathOffset(agent, transporter).
	 */
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_seizeDestinationPathOffset() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_seizeDestinationPathOffset() {
		return METER;
	}

	/**
	 * Used when seizeDestinationType is PICKUP_ATTRACTOR; null unless overridden.
	 */
	public Attractor seizeDestinationAttractor(T agent, Agent transporter) {
		return null;
	}

	/**
	 * Used when seizeDestinationType is PICKUP_NODE; null unless overridden.
	 */
	public Node seizeDestinationNode(T agent, Agent transporter) {
		return null;
	}

	/**
	 * Used when seizeDestinationType is PICKUP_CONVEYOR; null unless overridden.
	 */
	public ConveyorPath seizeDestinationConveyor(T agent, Agent transporter) {
		return null;
	}

	public boolean seizeDestinationConveyorOffsetFromBeginning(T agent, Agent transporter) {
		return false;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double seizeDestinationConveyorOffset(T agent, Agent transporter) {
		return 0;
	}

	/**
	 * Converts the meter value into lengthUnits; seizeConveyorOffsetOf requests METER.
	 */
	public final double seizeDestinationConveyorOffset(T agent, Agent transporter, LengthUnits lengthUnits) {
		return METER.convertTo(seizeDestinationConveyorOffset(agent, transporter), lengthUnits);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_seizeDestinationConveyorOffset() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_seizeDestinationConveyorOffset() {
		return METER;
	}

	/**
	 * Used for PICKUP_POSITION_ON_CONVEYOR; null unless overridden.
	 */
	public PositionOnConveyor seizeDestinationPositionOnConveyor(T agent, Agent transporter) {
		return null;
	}

	/**
	 * Used for PICKUP_CONVEYOR_STATION; null unless overridden.
	 */
	public ConveyorStation seizeDestinationConveyorStation(T agent, Agent transporter) {
		return null;
	}

	/**
	 * The three coordinates serve PICKUP_XYZ and all default to 0, the origin.
	 */
	public double seizeDestinationX(T agent, Agent transporter) {
		return 0;
	}

	public double seizeDestinationY(T agent, Agent transporter) {
		return 0;
	}

	public double seizeDestinationZ(T agent, Agent transporter) {
		return 0;
	}

	/**
	 * Together with seizeDestinationNetwork and seizeDestinationLevel, tells seizeTrans whether
	 * the XYZ point lies in a network and on which level; defaults are false and null.
	 */
	public boolean seizeDestinationInNetwork(T agent, Agent transporter) {
		return false;
	}

	public INetwork seizeDestinationNetwork(T agent, Agent transporter) {
		return null;
	}

	public Level seizeDestinationLevel(T agent, Agent transporter) {
		return null;
	}

	/**
	 * Decides how prepareAgentState picks the slot, through SlottingPolicy.pointerForSystem or
	 * pointerForStorage; it cannot be changed at runtime, and storeAgentOnEnter rejects the two
	 * automatic policies for agents that already carry a rack reservation.
	 */
	public SlottingPolicy slottingPolicy;

	/**
	 * According to the storage
	 */
	public static final SlottingPolicy SP_ACCORDING_TO_STORAGE = SlottingPolicy.SP_ACCORDING_TO_STORAGE;
	/**
	 * Random available slot
	 */
	public static final SlottingPolicy SP_RANDOM_AVAILABLE = SlottingPolicy.SP_RANDOM_AVAILABLE;
	/**
	 * Predefined slot
	 */
	public static final SlottingPolicy SP_SPECIFIC_SLOT = SlottingPolicy.SP_SPECIFIC_SLOT;

	/**
	 * By default the first storage and first rack with free cells are used.
	 */
	@MireMexInternalCodegenAPI
	public SlottingPolicy _slottingPolicy_DefaultValue_xjal() {
		return SP_ACCORDING_TO_STORAGE;
	}

	/**
	 * Rejects runtime changes, after set_slottingPolicy has already stored the new value.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_slottingPolicy_xjal(SlottingPolicy _oldValue) {
		error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("slottingPolicy"));
	}

	protected void onChange_slottingPolicy() {
		onChange_slottingPolicy_xjal(slottingPolicy);
	}

	public void set_slottingPolicy(SlottingPolicy _newValue) {
		if (_newValue == slottingPolicy) {
			return;
		}
		SlottingPolicy _oldValue = slottingPolicy;
		slottingPolicy = _newValue;
		onChange_slottingPolicy_xjal(_oldValue);
		onChange();
	}

	/**
	 * Where should agent be stored
	 */
	public RackUnitAggregator storage(T agent) {
		// Read by prepareAgentState for every policy except SP_SPECIFIC_SLOT; a StorageSystem
		// result lets the policy choose a storage inside it, any other result is cast to Storage,
		// and null raises an error.
		return null;
	}

	/**
	 * Where should agent be stored
	 */
	public StorageSlot slot(T agent) {
		// Read only under SP_SPECIFIC_SLOT, through slotPointerOf; a null result raises an error
		// there.
		return null;
	}

	/**
	 * Defines the agent destination: when the storing time starts to be measured and when the agent can be detached from the resource/transporter.
	 */
	public enum AgentDestination {
		/**
		 * CELL and AISLE differ in where storing time is counted: only AISLE makes
		 * updateStoringTime call storingTime and makes onRackPutEnter and onRackPutExit fire
		 * onStorageStart and onStorageFinished.
		 */
		AGENT_DESTINATION_CELL,
		AGENT_DESTINATION_AISLE
	}

	/**
	 * Agent destination
	 */
	public AgentDestination moveAgentTo;

	/**
	 * Cell of rack unit
	 */
	public static final AgentDestination AGENT_DESTINATION_CELL = AgentDestination.AGENT_DESTINATION_CELL;
	/**
	 * Main aisle
	 */
	public static final AgentDestination AGENT_DESTINATION_AISLE = AgentDestination.AGENT_DESTINATION_AISLE;

	@MireMexInternalCodegenAPI
	public AgentDestination _moveAgentTo_DefaultValue_xjal() {
		return AGENT_DESTINATION_CELL;
	}

	/**
	 * Rejects runtime changes, after set_moveAgentTo has already stored the new value.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_moveAgentTo_xjal(AgentDestination _oldValue) {
		error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("moveAgentTo"));
	}

	protected void onChange_moveAgentTo() {
		onChange_moveAgentTo_xjal(moveAgentTo);
	}

	public void set_moveAgentTo(AgentDestination _newValue) {
		if (_newValue == moveAgentTo) {
			return;
		}
		AgentDestination _oldValue = moveAgentTo;
		moveAgentTo = _newValue;
		onChange_moveAgentTo_xjal(_oldValue);
		onChange();
	}

	/**
	 * The speed is in MPS units; rackLiftSpeed hands the value to rackPutInternal for every lift
	 * and item pair.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double elevationSpeed(Agent agent, Agent movingAgent) {
		// A constant 0.2 for any lift and item unless overridden.
		return 0.2;
	}

	/**
	 * Converts into speedUnits; rackLiftSpeed asks for SpeedUnits.MPS, so 0.2 stays 0.2.
	 */
	public final double elevationSpeed(Agent lift, Agent storedAgent, SpeedUnits speedUnits) {
		return MPS.convertTo(elevationSpeed(lift, storedAgent), speedUnits);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_elevationSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_elevationSpeed() {
		return MPS;
	}

	/**
	 * Seconds; read only through storingTimeOf when moveAgentTo is AGENT_DESTINATION_AISLE, where
	 * a negative result raises an error.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double storingTime(Agent agent, StorageSystem storageSystem, Storage storage, StorageCell cell, Agent resource) {
		// The default of 0 means the item is put away with no storing delay in the AISLE case.
		return 0;
	}

	/**
	 * Converts the seconds value; storingTimeOf asks for TimeUnits.SECOND.
	 */
	public final double storingTime(Agent agent, StorageSystem storageSystem, Storage storage, StorageCell cell, Agent resource, TimeUnits timeUnits) {
		return SECOND.convertTo(storingTime(agent, storageSystem, storage, cell, resource), timeUnits);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_storingTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_storingTime() {
		return SECOND;
	}

	/**
	 * The RPP_ names map to TaskPreemptionPolicy for pool resources seized by seize, the TPP_
	 * names to SeizeTransporter policies for seizeTrans.
	 */
	public static final TaskPreemptionPolicy RPP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION;
	public static final TaskPreemptionPolicy RPP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;
	public static final TaskPreemptionPolicy RPP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE;
	public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_NO_PREEMPTION = SeizeTransporter.PP_NO_PREEMPTION;
	public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_SEIZE_ANY_RESOURCE = SeizeTransporter.PP_SEIZE_ANY_RESOURCE;
	public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_TERMINATE = SeizeTransporter.PP_TERMINATE;
	public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_WAIT_FOR_ORIGINAL = SeizeTransporter.PP_WAIT_FOR_ORIGINAL;

	/**
	 * Priority
	 */
	public double priority(T agent) {
		// Shared by both seize chains: seizePriority forwards it to seize and
		// transporterPriorityOf to seizeTrans; only the pool-resource path can re-evaluate it
		// through recalculateAgentPriority and recalculatePriorities.
		return 0;
	}

	/**
	 * Task may preempt other tasks
	 */
	public boolean taskMayPreemptOtherTasks(T agent) {
		// Forwarded to both seize and seizeTrans; the default true lets this block's tasks preempt
		// others.
		return true;
	}

	/**
	 * Preemption policy
	 */
	public TaskPreemptionPolicy resourceTaskPreemptionPolicy(T agent) {
		// Only seize reads this policy, through seizePreemptionPolicy.
		return RPP_NO_PREEMPTION;
	}

	/**
	 * Preemption policy
	 */
	public SeizeTransporter.TransporterTaskPreemptionPolicy transporterTaskPreemptionPolicy(T agent) {
		// Only seizeTrans reads this policy, through transporterPreemptionPolicyOf.
		return TPP_NO_PREEMPTION;
	}

	public SeizeTransporter.TransporterTaskPreemptionPolicy TransporterSeizeAtDowntimePolicy(T agent, Agent transporter, Downtime downtime) {
		// Forwarded as seizeTrans' atDowntimePolicy; the default waits for the original
		// transporter.
		return TPP_WAIT_FOR_ORIGINAL;
	}

	public Enter TransporterSeizeTerminatedTasksEnter(T agent, Agent transporter) {
		// Forwarded as seizeTrans' terminatedTasksEnter; null unless overridden.
		return null;
	}

	public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_HOME = ReleaseTransporter.MP_RETURNS_TO_HOME;
	public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_NEAREST_HOME = ReleaseTransporter.MP_RETURNS_TO_NEAREST_HOME;
	public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_STAYS_WHERE_IT_IS = ReleaseTransporter.MP_STAYS_WHERE_IT_IS;
	public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_GO_TO = ReleaseTransporter.MP_GO_TO;

	public ReleaseTransporter.TransporterReleaseMovingPolicy releaseMovingPolicy(Agent transporter) {
		// Read by releaseTrans through releaseMovingPolicyOf each time a transporter is released;
		// by default it returns home.
		return MP_RETURNS_TO_HOME;
	}

	/**
	 * Destination type
	 */
	public ReleaseTransporter.DestinationType releaseDestinationType;

	/**
	 * To path
	 */
	public static final ReleaseTransporter.DestinationType RELEASE_PATH = ReleaseTransporter.DEST_PATH;
	/**
	 * To attractor
	 */
	public static final ReleaseTransporter.DestinationType RELEASE_ATTRACTOR = ReleaseTransporter.DEST_ATTRACTOR;
	/**
	 * To node
	 */
	public static final ReleaseTransporter.DestinationType RELEASE_NODE = ReleaseTransporter.DEST_NODE;
	/**
	 * To x,y,z
	 */
	public static final ReleaseTransporter.DestinationType RELEASE_XYZ = ReleaseTransporter.DEST_XYZ;
	/**
	 * To conveyor
	 */
	public static final ReleaseTransporter.DestinationType RELEASE_CONVEYOR = ReleaseTransporter.DEST_CONVEYOR;
	/**
	 * To position on conveyor
	 */
	public static final ReleaseTransporter.DestinationType RELEASE_POSITION_ON_CONVEYOR = ReleaseTransporter.DEST_POSITION_ON_CONVEYOR;
	/**
	 * To conveyor station
	 */
	public static final ReleaseTransporter.DestinationType RELEASE_CONVEYOR_STATION = ReleaseTransporter.DEST_CONVEYOR_STATION;

	/**
	 * The default sends a released transporter to a node, which releaseDestinationNode must then
	 * return.
	 */
	@MireMexInternalCodegenAPI
	public ReleaseTransporter.DestinationType _releaseDestinationType_DefaultValue_xjal() {
		return RELEASE_NODE;
	}

	/**
	 * Pushes the new type into releaseTrans, so runtime changes apply to later releases;
	 * releaseTrans must already exist.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_releaseDestinationType_xjal(ReleaseTransporter.DestinationType _oldValue) {
		releaseTrans.set_destinationType(releaseDestinationType);
	}

	protected void onChange_releaseDestinationType() {
		onChange_releaseDestinationType_xjal(releaseDestinationType);
	}

	public void set_releaseDestinationType(ReleaseTransporter.DestinationType _newValue) {
		if (_newValue == releaseDestinationType) {
			return;
		}
		ReleaseTransporter.DestinationType _oldValue = releaseDestinationType;
		releaseDestinationType = _newValue;
		onChange_releaseDestinationType_xjal(_oldValue);
		onChange();
	}

	public Path releaseDestinationPath(Agent transporter) {
		// The release destination methods below are read only by releaseTrans through the
		// release*Of forwarding methods; unlike the seize side, the two offset-from-beginning
		// defaults here are true.
		return null;
	}

	public boolean releaseDestinationPathOffsetFromBeginning(Agent transporter) {
		return true;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double releaseDestinationPathOffset(Agent transporter) {
		return 0;
	}

	/**
	 * Converts the meter value; releasePathOffsetOf asks for METER, so 3 m stays 3.
	 */
	public final double releaseDestinationPathOffset(Agent transporter, LengthUnits lengthUnits) {
		return METER.convertTo(releaseDestinationPathOffset(transporter), lengthUnits);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_releaseDestinationPathOffset() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_releaseDestinationPathOffset() {
		return METER;
	}

	/**
	 * Used for RELEASE_ATTRACTOR; null unless overridden.
	 */
	public Attractor releaseDestinationAttractor(Agent transporter) {
		return null;
	}

	/**
	 * Used for RELEASE_NODE, the default type, so with defaults releaseTrans receives a null node.
	 */
	public Node releaseDestinationNode(Agent transporter) {
		return null;
	}

	/**
	 * Used for RELEASE_CONVEYOR; the offset methods below pair with it.
	 */
	public ConveyorPath releaseDestinationConveyor(Agent transporter) {
		return null;
	}

	public boolean releaseDestinationConveyorOffsetFromBeginning(Agent transporter) {
		return true;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double releaseDestinationConveyorOffset(Agent transporter) {
		return 0;
	}

	/**
	 * Converts the meter value into lengthUnits.
	 */
	public final double releaseDestinationConveyorOffset(Agent transporter, LengthUnits lengthUnits) {
		return METER.convertTo(releaseDestinationConveyorOffset(transporter), lengthUnits);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_releaseDestinationConveyorOffset() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_releaseDestinationConveyorOffset() {
		return METER;
	}

	/**
	 * Used for RELEASE_POSITION_ON_CONVEYOR and RELEASE_CONVEYOR_STATION respectively; null unless
	 * overridden.
	 */
	public PositionOnConveyor releaseDestinationPositionOnConveyor(Agent transporter) {
		return null;
	}

	public ConveyorStation releaseDestinationConveyorStation(Agent transporter) {
		return null;
	}

	/**
	 * Coordinates for RELEASE_XYZ, defaulting to the origin.
	 */
	public double releaseDestinationX(Agent transporter) {
		return 0;
	}

	public double releaseDestinationY(Agent transporter) {
		return 0;
	}

	public double releaseDestinationZ(Agent transporter) {
		return 0;
	}

	/**
	 * Network flag, network and level for the XYZ release target; defaults are false, null and
	 * null.
	 */
	public boolean releaseDestinationInNetwork(Agent transporter) {
		return false;
	}

	public INetwork releaseDestinationNetwork(Agent transporter) {
		return null;
	}

	public Level releaseDestinationLevel(Agent transporter) {
		return null;
	}

	public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_EACH_TIME = ReleaseTransporter.RP_EACH_TIME;
	public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_IF_NO_OTHER_TASKS = ReleaseTransporter.RP_IF_NO_OTHER_TASKS;

	/**
	 * Forwarded as releaseTrans' returnPolicy; by default the transporter returns only if it has
	 * no other tasks.
	 */
	public ReleaseTransporter.TransporterReleaseReturnPolicy releaseReturnPolicy(Agent transporter) {
		return RP_IF_NO_OTHER_TASKS;
	}

	/**
	 * Default true, the value the release block receives from releaseMovingGoHome.
	 */
	@MireMexInternalCodegenAPI
	public boolean _movingGoHome_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Empty hook: releaseMovingGoHome reads the field on each release, so a change applies to the
	 * next unit released.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_movingGoHome_xjal(boolean _oldValue) {
	}

	protected void onChange_movingGoHome() {
		onChange_movingGoHome_xjal(movingGoHome);
	}

	/**
	 * Same setter pattern as set_useAlreadySeized.
	 */
	public void set_movingGoHome(boolean _newValue) {
		if (_newValue == movingGoHome) {
			return;
		}
		boolean _oldValue = movingGoHome;
		movingGoHome = _newValue;
		onChange_movingGoHome_xjal(_oldValue);
		onChange();
	}

	/**
	 * Wrap-up, preemption and usage constants used as return values of the wrap-up hooks below.
	 */
	public static final WrapUpPolicy WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS;
	public static final WrapUpPolicy WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS;
	public static final WrapUpPolicy WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;
	public static final ResourcePreemptionPolicy WPP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
	public static final ResourcePreemptionPolicy WPP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;
	public static final ResourceUsageState USAGE_BUSY = ResourceUsageState.USAGE_BUSY;
	public static final ResourceUsageState USAGE_IDLE = ResourceUsageState.USAGE_IDLE;
	public static final ResourceUsageState USAGE_NOT_COUNTED = ResourceUsageState.USAGE_NOT_COUNTED;

	/**
	 * The four wrap-up hooks are read only by the release block, which frees pool units;
	 * transporters released by releaseTrans do not consult them.
	 */
	public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent transporter) {
		return WRAP_UP_IF_NO_TASKS;
	}

	public double wrapUpTaskPriority(T agent, Agent transporter) {
		return 0;
	}

	public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent transporter) {
		return WPP_NO_PREEMPTION;
	}

	/**
	 * By default the wrap-up time counts the resource as busy.
	 */
	public ResourceUsageState wrapUpUsageState(T agent, Agent transporter) {
		return USAGE_BUSY;
	}

	/**
	 * Copied into seizeTrans.customizeTransporterChoice by configureSeizeTransporter; when set,
	 * transporterChoiceCondition filters candidate transporters.
	 */
	public boolean customizeTransporterChoice;

	@MireMexInternalCodegenAPI
	public boolean _customizeTransporterChoice_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Pushes the flag into seizeTrans, so a runtime change affects later seize requests.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_customizeTransporterChoice_xjal(boolean _oldValue) {
		seizeTrans.set_customizeTransporterChoice(customizeTransporterChoice);
	}

	protected void onChange_customizeTransporterChoice() {
		onChange_customizeTransporterChoice_xjal(customizeTransporterChoice);
	}

	public void set_customizeTransporterChoice(boolean _newValue) {
		if (_newValue == customizeTransporterChoice) {
			return;
		}
		boolean _oldValue = customizeTransporterChoice;
		customizeTransporterChoice = _newValue;
		onChange_customizeTransporterChoice_xjal(_oldValue);
		onChange();
	}

	/**
	 * Forwarded to seizeTrans; the default true accepts every transporter in the fleet.
	 */
	public boolean transporterChoiceCondition(T agent, Agent transporter, TransporterFleet<?> fleet) {
		return true;
	}

	/**
	 * Dispatching policy
	 */
	public SeizeTransporter.DispatchingPolicy dispatchingPolicy;

	/**
	 * Some transporter
	 */
	public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_SOME_TRANSPORTER = SeizeTransporter.DISPATCHING_POLICY_SOME_TRANSPORTER;
	/**
	 * Nearest transporter
	 */
	public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_NEAREST = SeizeTransporter.DISPATCHING_POLICY_NEAREST;
	/**
	 * Select transporter based on user-defined comparison
	 */
	public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_BASED_ON_COMPARISON = SeizeTransporter.DISPATCHING_POLICY_BASED_ON_COMPARISON;
	/**
	 * Select transporter with a certain rating value
	 */
	public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_BASED_ON_RATING_VALUE = SeizeTransporter.DISPATCHING_POLICY_BASED_ON_RATING_VALUE;
	public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_SHORTEST_PATH = SeizeTransporter.DISPATCHING_POLICY_SHORTEST_PATH;

	/**
	 * The default picks the nearest transporter.
	 */
	@MireMexInternalCodegenAPI
	public SeizeTransporter.DispatchingPolicy _dispatchingPolicy_DefaultValue_xjal() {
		return DISPATCHING_POLICY_NEAREST;
	}

	/**
	 * Forwards the new policy to seizeTrans.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_dispatchingPolicy_xjal(SeizeTransporter.DispatchingPolicy _oldValue) {
		seizeTrans.set_dispatchingPolicy(dispatchingPolicy);
	}

	protected void onChange_dispatchingPolicy() {
		onChange_dispatchingPolicy_xjal(dispatchingPolicy);
	}

	public void set_dispatchingPolicy(SeizeTransporter.DispatchingPolicy _newValue) {
		if (_newValue == dispatchingPolicy) {
			return;
		}
		SeizeTransporter.DispatchingPolicy _oldValue = dispatchingPolicy;
		dispatchingPolicy = _newValue;
		onChange_dispatchingPolicy_xjal(_oldValue);
		onChange();
	}

	/**
	 * Used under DISPATCHING_POLICY_BASED_ON_COMPARISON; the default false never prefers t1 over
	 * t2.
	 */
	public boolean transporterComparison(Agent t1, Agent t2, T agent) {
		return false;
	}

	/**
	 * Used under DISPATCHING_POLICY_BASED_ON_RATING_VALUE; the default 0 rates every transporter
	 * equally.
	 */
	public double transporterRating(Agent transporter, T agent) {
		return 0;
	}

	/**
	 * Copied into seize.customizeResourceChoice by configureSeize; when set,
	 * resourceChoiceCondition filters pool units.
	 */
	public boolean customizeResourceChoice;

	@MireMexInternalCodegenAPI
	public boolean _customizeResourceChoice_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Pushes the flag into seize, so runtime changes take effect there.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_customizeResourceChoice_xjal(boolean _oldValue) {
		seize.set_customizeResourceChoice(customizeResourceChoice);
	}

	protected void onChange_customizeResourceChoice() {
		onChange_customizeResourceChoice_xjal(customizeResourceChoice);
	}

	public void set_customizeResourceChoice(boolean _newValue) {
		if (_newValue == customizeResourceChoice) {
			return;
		}
		boolean _oldValue = customizeResourceChoice;
		customizeResourceChoice = _newValue;
		onChange_customizeResourceChoice_xjal(_oldValue);
		onChange();
	}

	/**
	 * Selection modes returned by resourceSelectionMode for the seize block.
	 */
	public static final ResourceSelectionMode RESOURCE_SELECTION_SOME_UNIT = ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT;
	public static final ResourceSelectionMode RESOURCE_SELECTION_NEAREST = ResourceSelectionMode.RESOURCE_SELECTION_NEAREST;
	public static final ResourceSelectionMode RESOURCE_SELECTION_BASED_ON_COMPARISON = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_COMPARISON;
	public static final ResourceSelectionMode RESOURCE_SELECTION_BASED_ON_RATING_VALUE = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_RATING_VALUE;

	/**
	 * The four resource hooks below reach seize through seizeResourceChoice, seizeSelectionMode,
	 * seizeResourceRating and seizeResourceComparison; defaults accept every unit and pick some
	 * unit.
	 */
	public boolean resourceChoiceCondition(T agent, Agent resource, ResourcePool resourcePool) {
		return true;
	}

	public ResourceSelectionMode resourceSelectionMode(T agent, ResourcePool resourcePool) {
		return RESOURCE_SELECTION_SOME_UNIT;
	}

	public double resourceRating(Agent resource, T agent) {
		return 0;
	}

	public boolean resourceComparison(Agent r1, Agent r2, T who) {
		return false;
	}

	// Extensions

	public void onEnter(T agent) {
	}

	/**
	 * Called from onSeizeUnit2 and setPmlOnEnter while the agent's speed is temporarily the
	 * resource speed in MPS; afterwards the agent's speed is set again from resource.getSpeed().
	 */
	public void onSeizeResource(T agent, Agent resource) {
	}

	/**
	 * Called by onSeizeTransporterOf after the transporter has been recorded as the agent's seized
	 * resource.
	 */
	public void onSeizeTransporter(T agent, Agent transporter) {
	}

	/**
	 * Called from seize's onPrepareUnit through onPrepareUnit2.
	 */
	public void onResourceArrived(T agent, Agent resource) {
	}

	/**
	 * loading calls this on entry with the resource recorded in RackItemExtension, which may be
	 * null if nothing was recorded.
	 */
	public void onLoadingStart(T agent, Agent resource) {
	}

	/**
	 * loading calls this on exit, before the agent moves to moveToBayT.
	 */
	public void onLoadingFinished(T agent, Agent resource) {
	}

	/**
	 * Fired only when moveAgentTo is AGENT_DESTINATION_AISLE, from onRackPutEnter, with the
	 * storing time just computed and the reserved cell.
	 */
	public void onStorageStart(T agent, Agent storageResource, double storingTime, StorageCell cell) {
	}

	/**
	 * Fired only for AGENT_DESTINATION_AISLE, from onRackPutExit.
	 */
	public void onStorageFinished(T agent) {
	}

	/**
	 * Called by onReleaseUnitOf after releaseSeizedResource has cleared the seized resource.
	 */
	public void onReleaseResource(T agent, Agent resource) {
	}

	/**
	 * Called by onReleaseTransporterOf after the transporter is back in its level system and
	 * marked idle where that applies.
	 */
	public void onReleaseTransporter(T agent, Agent transporter) {
	}

	/**
	 * Called by plainTransfer's onEnter with the storage system and final cell, just before the
	 * agent's StoredAgent is dropped, so state is still readable here.
	 */
	public void onExit(T agent, StorageSystem system, StorageCell storageCell) {
	}

	/**
	 * Reached from the onRemove callbacks of moveToBay, moveToBayT, seize, seizeTrans, loading and
	 * WA_1.
	 */
	public void onRemove(T agent) {
	}

	/**
	 * Forwarded from seizeTrans' onTaskTerminated.
	 */
	public void TransporterOnTaskTerminated(T agent, Agent transporter) {
	}

	/**
	 * Called after the seized resource has been cleared from RackItemExtension; the resume hook
	 * below runs after it is restored.
	 */
	public void onTaskSuspendedResource(T agent, Agent resource) {
	}

	public void onTaskResumedResource(T agent, Agent resource) {
	}

	/**
	 * Transporter counterparts of the suspend and resume hooks, reached through seizeTrans.
	 */
	public void onTaskSuspendedTransporter(T agent, Agent transporter) {
	}

	public void onTaskResumedTransporter(T agent, Agent transporter) {
	}

	/**
	 * Read live by releaseMovingGoHome; see set_movingGoHome.
	 */
	public boolean movingGoHome;

	/**
	 * Assigns the fields directly, so no onChange hook runs; this avoids the three hooks that
	 * raise errors and the five that reach into embedded blocks.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		useAlreadySeized = _useAlreadySeized_DefaultValue_xjal();
		resourceType = _resourceType_DefaultValue_xjal();
		seizeDestinationType = _seizeDestinationType_DefaultValue_xjal();
		slottingPolicy = _slottingPolicy_DefaultValue_xjal();
		moveAgentTo = _moveAgentTo_DefaultValue_xjal();
		releaseDestinationType = _releaseDestinationType_DefaultValue_xjal();
		movingGoHome = _movingGoHome_DefaultValue_xjal();
		customizeTransporterChoice = _customizeTransporterChoice_DefaultValue_xjal();
		dispatchingPolicy = _dispatchingPolicy_DefaultValue_xjal();
		customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
	}

	/**
	 * Handles the ten names declared here and defers others to the superclass. With callOnChange
	 * true the setter runs, so resourceType, slottingPolicy and moveAgentTo raise errors for a
	 * differing value; with false only the field is written. A value of the wrong type fails the
	 * cast with ClassCastException, and a null Boolean fails on unboxing.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean callOnChange) {
		switch (parameterName) {
			case "useAlreadySeized": {
				if (callOnChange) {
					set_useAlreadySeized((Boolean) value);
				} else {
					useAlreadySeized = (Boolean) value;
				}
				return true;
			}
			case "resourceType": {
				if (callOnChange) {
					set_resourceType((RackResourceType) value);
				} else {
					resourceType = (RackResourceType) value;
				}
				return true;
			}
			case "seizeDestinationType": {
				if (callOnChange) {
					set_seizeDestinationType((SeizeTransporter.DestinationType) value);
				} else {
					seizeDestinationType = (SeizeTransporter.DestinationType) value;
				}
				return true;
			}
			case "slottingPolicy": {
				if (callOnChange) {
					set_slottingPolicy((SlottingPolicy) value);
				} else {
					slottingPolicy = (SlottingPolicy) value;
				}
				return true;
			}
			case "moveAgentTo": {
				if (callOnChange) {
					set_moveAgentTo((AgentDestination) value);
				} else {
					moveAgentTo = (AgentDestination) value;
				}
				return true;
			}
			case "releaseDestinationType": {
				if (callOnChange) {
					set_releaseDestinationType((ReleaseTransporter.DestinationType) value);
				} else {
					releaseDestinationType = (ReleaseTransporter.DestinationType) value;
				}
				return true;
			}
			case "movingGoHome": {
				if (callOnChange) {
					set_movingGoHome((Boolean) value);
				} else {
					movingGoHome = (Boolean) value;
				}
				return true;
			}
			case "customizeTransporterChoice": {
				if (callOnChange) {
					set_customizeTransporterChoice((Boolean) value);
				} else {
					customizeTransporterChoice = (Boolean) value;
				}
				return true;
			}
			case "dispatchingPolicy": {
				if (callOnChange) {
					set_dispatchingPolicy((SeizeTransporter.DispatchingPolicy) value);
				} else {
					dispatchingPolicy = (SeizeTransporter.DispatchingPolicy) value;
				}
				return true;
			}
			case "customizeResourceChoice": {
				if (callOnChange) {
					set_customizeResourceChoice((Boolean) value);
				} else {
					customizeResourceChoice = (Boolean) value;
				}
				return true;
			}
			default:
				break;
		}
		return super.setParameter(parameterName, value, callOnChange);
	}

	/**
	 * The method's own type variable T hides the class's T; booleans are boxed with
	 * Boolean.valueOf, and the unchecked cast lets the caller choose the result type.
	 */
	@Override
	public <T> T getParameter(String parameterName) {
		switch (parameterName) {
			case "useAlreadySeized": return (T) Boolean.valueOf(useAlreadySeized);
			case "resourceType": return (T) resourceType;
			case "seizeDestinationType": return (T) seizeDestinationType;
			case "slottingPolicy": return (T) slottingPolicy;
			case "moveAgentTo": return (T) moveAgentTo;
			case "releaseDestinationType": return (T) releaseDestinationType;
			case "movingGoHome": return (T) Boolean.valueOf(movingGoHome);
			case "customizeTransporterChoice": return (T) Boolean.valueOf(customizeTransporterChoice);
			case "dispatchingPolicy": return (T) dispatchingPolicy;
			case "customizeResourceChoice": return (T) Boolean.valueOf(customizeResourceChoice);
			default:
				break;
		}
		return super.getParameter(parameterName);
	}

	/**
	 * Static, so it is shared by all Store instances and built once, on the first call to
	 * getParameterNames.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	@Override
	public String[] getParameterNames() {
		// Copies the superclass names first and appends these ten, so for example a superclass
		// with two names yields a twelve-entry array.
		String[] names = parameterNamesCache;
		if (names == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("useAlreadySeized");
			list.add("resourceType");
			list.add("seizeDestinationType");
			list.add("slottingPolicy");
			list.add("moveAgentTo");
			list.add("releaseDestinationType");
			list.add("movingGoHome");
			list.add("customizeTransporterChoice");
			list.add("dispatchingPolicy");
			list.add("customizeResourceChoice");
			names = list.toArray(new String[list.size()]);
			parameterNamesCache = names;
		}
		return names;
	}

	/**
	 * Computed once when the class is loaded and returned as the same map by every instance.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Store.class);

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/**
	 * One static scale of 10 shared by all instances.
	 */
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10);

	@Override
	public Scale getScale() {
		return scale;
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Matches by reference against each embedded block and falls back to the superclass for
	 * anything else, including null.
	 */
	@Override
	public String getNameOf(Agent agent) {
		if (agent == moveToBay) {
			return "moveToBay";
		}
		if (agent == moveToBayT) {
			return "moveToBayT";
		}
		if (agent == rackPutInternal) {
			return "rackPutInternal";
		}
		if (agent == seize) {
			return "seize";
		}
		if (agent == plainTransfer) {
			return "plainTransfer";
		}
		if (agent == releaseCr) {
			return "releaseCr";
		}
		if (agent == seizeCr) {
			return "seizeCr";
		}
		if (agent == moveByCrane) {
			return "moveByCrane";
		}
		if (agent == releaseTrans) {
			return "releaseTrans";
		}
		if (agent == release) {
			return "release";
		}
		if (agent == transporterSeize) {
			return "transporterSeize";
		}
		if (agent == selectOutputIn1) {
			return "selectOutputIn1";
		}
		if (agent == craneSeize) {
			return "craneSeize";
		}
		if (agent == resourceSeize) {
			return "resourceSeize";
		}
		if (agent == withoutResource) {
			return "withoutResource";
		}
		if (agent == transporterRelease) {
			return "transporterRelease";
		}
		if (agent == craneRelease) {
			return "craneRelease";
		}
		if (agent == resourceRelease) {
			return "resourceRelease";
		}
		if (agent == withoutResourceExit) {
			return "withoutResourceExit";
		}
		if (agent == selectOutputIn2) {
			return "selectOutputIn2";
		}
		if (agent == rackBayQueue) {
			return "rackBayQueue";
		}
		if (agent == seizeTrans) {
			return "seizeTrans";
		}
		if (agent == loading) {
			return "loading";
		}
		if (agent == WA_1) {
			return "WA_1";
		}
		if (agent == transporterAlreadySeized) {
			return "transporterAlreadySeized";
		}
		if (agent == pmlAlreadySeized) {
			return "pmlAlreadySeized";
		}
		if (agent == setTransporter) {
			return "setTransporter";
		}
		if (agent == setPML) {
			return "setPML";
		}
		return super.getNameOf(agent);
	}

	/**
	 * These three overrides only delegate to the superclass.
	 */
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

	// Initialization expressions
	protected MoveTo<T> instantiate_moveToBay_xjal() {
		// A MoveTo that moves the agent itself to the StoredAgent position and rotation set by
		// updateFinalPosition; it serves the withoutResource, seize and setPML chains. The agent
		// must already have a StoredAgent, which WA_1 created on entry.
		return new MoveTo<T>(getEngine(), this, null) {
			public double destinationX(T agent) {
				return bayTargetX(this, agent);
			}

			public double destinationY(T agent) {
				return bayTargetY(this, agent);
			}

			public double destinationZ(T agent) {
				return bayTargetZ(this, agent);
			}

			public double destinationRotation(T agent) {
				return bayTargetRotation(this, agent);
			}

			public void onRemove(T agent) {
				releaseFromBay(this, agent);
			}

		};
	}

	/**
	 * Uses XYZ destinations with rotation enabled, so bayTargetRotation is applied; other fields
	 * keep MoveTo's defaults.
	 */
	private void configureMoveToBay(MoveTo<T> obj, TableInput in) {
		obj.mode = obj._mode_DefaultValue_xjal();
		obj.destinationType = MoveTo.DEST_XYZ;
		obj.destinationInNetwork = obj._destinationInNetwork_DefaultValue_xjal();
		obj.useOffsets = obj._useOffsets_DefaultValue_xjal();
		obj.straightMovement = obj._straightMovement_DefaultValue_xjal();
		obj.destinationUseRotation = true;
		obj.restoreSpeedOnArrival = obj._restoreSpeedOnArrival_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishMoveToBayConfig(MoveTo<T> obj, TableInput in) {
	}

	protected MoveByTransporter<T> instantiate_moveToBayT_xjal() {
		// Carries the agent with a transporter it already holds to the same StoredAgent position,
		// on the level of the reserved storage; exiting takes the transporter out of its level
		// system until rackPutInternal or releaseTrans adds it back.
		return new MoveByTransporter<T>(getEngine(), this, null) {
			@Override
			public double destinationX(T agent, Agent transporter) {
				return transporterTargetX(this, agent, transporter);
			}

			@Override
			public double destinationY(T agent, Agent transporter) {
				return transporterTargetY(this, agent, transporter);
			}

			@Override
			public double destinationZ(T agent, Agent transporter) {
				return transporterTargetZ(this, agent, transporter);
			}

			@Override
			public Level destinationLevel(T agent, Agent transporter) {
				return transporterTargetLevel(this, agent, transporter);
			}

			@Override
			public void onExit(T agent) {
				onTransporterExit(this, agent);
			}

			@Override
			public void onRemove(T agent) {
				onTransporterRemove(this, agent);
			}

		};
	}

	/**
	 * Both seizeTransporter and releaseTransporter are false because seizeTrans or setTransporter
	 * supply the transporter upstream and releaseTrans frees it downstream.
	 */
	private void configureMoveToBayT(MoveByTransporter<T> obj, TableInput in) {
		obj.destinationType = MoveByTransporter.DEST_XYZ;
		obj.seizeTransporter = false;
		obj.seizeDestinationType = obj._seizeDestinationType_DefaultValue_xjal();
		obj.customizeTransporterChoice = obj._customizeTransporterChoice_DefaultValue_xjal();
		obj.dispatchingPolicy = obj._dispatchingPolicy_DefaultValue_xjal();
		obj.canceledDestinationType = obj._canceledDestinationType_DefaultValue_xjal();
		obj.releaseTransporter = false;
		obj.releaseDestinationType = obj._releaseDestinationType_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishMoveToBayTConfig(MoveByTransporter<T> obj, TableInput in) {
	}

	protected RackPutInternal instantiate_rackPutInternal_xjal() {
		// Puts the item into the rack; its callbacks prepare the resource on entry, report
		// free-space navigation, storing time and lift speed, and restore state on exit.
		return new RackPutInternal(getEngine(), this, null) {
			public void onEnter(Agent agent) {
				onRackPutEnter(this, agent);
			}

			public void onExit(Agent agent) {
				onRackPutExit(this, agent);
			}

			// Answers from StoredAgent.usesFreeSpaceNavigation for this agent.
			public Boolean isFreeSpace(Agent agent) {
				return rackFreeSpaceCheck(this, agent);
			}

			// StoredAgent.storingTime: the storingTime hook's value in the AISLE case, -1
			// otherwise.
			public double delayTime(Agent agent) {
				return rackDelayTime(this, agent);
			}

			public double liftSpeed(Agent lift, Agent item) {
				return rackLiftSpeed(this, lift, item);
			}

			// A fixed 0 for every agent.
			public int detachTime(Agent agent) {
				return rackDetachTime(this, agent);
			}

		};
	}

	/**
	 * Reads getReleaseBlock only here, in doCreate, so the release block tied to rackPutInternal
	 * reflects useAlreadySeized and resourceType at that moment.
	 */
	private void configureRackPut(RackPutInternal obj, TableInput in) {
		obj.releaseBlock = getReleaseBlock();
	}

	@MireMexInternalCodegenAPI
	private void finishRackPutConfig(RackPutInternal obj, TableInput in) {
	}

	protected Seize<T> instantiate_seize_xjal() {
		// Seizes one pool unit for the agent, using the shared priority and preemption hooks and
		// the resource choice hooks; suspend and resume clear and restore the recorded seized
		// resource.
		return new Seize<T>(getEngine(), this, null) {
			// Built per agent by seizeResourceSets from the pool stored on entry.
			public ResourcePool[][] resourceSets(T agent) {
				return seizeResourceSets(this, agent);
			}

			public boolean sendResources(T agent, Agent resource) {
				return sendSeizeResources(this, agent, resource);
			}

			public boolean attachResources(T agent, Agent resource) {
				return attachSeizeResources(this, agent, resource);
			}

			public double priority(T agent) {
				return seizePriority(this, agent);
			}

			public boolean taskMayPreemptOtherTasks(T agent) {
				return seizeMayPreempt(this, agent);
			}

			public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
				return seizePreemptionPolicy(this, agent);
			}

			public boolean resourceChoiceCondition(T agent, Agent resource, ResourcePool pool) {
				return seizeResourceChoice(this, agent, resource, pool);
			}

			public ResourceSelectionMode resourceSelectionMode(T agent, ResourcePool pool) {
				return seizeSelectionMode(this, agent, pool);
			}

			public double resourceRating(Agent resource, T agent) {
				return seizeResourceRating(this, resource, agent);
			}

			public boolean resourceComparison(Agent resource1, Agent resource2, T agent) {
				return seizeResourceComparison(this, resource1, resource2, agent);
			}

			// Canceled units go to this block's own release, matching
			// CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP in configureSeize.
			public Release canceledUnitsRelease(T agent, Agent resource) {
				return seizeCanceledRelease(this, agent, resource);
			}

			public void onSeizeUnit(T agent, Agent resource) {
				onSeizeUnit2(this, agent, resource);
			}

			public void onPrepareUnit(T agent, Agent resource) {
				onPrepareUnit2(this, agent, resource);
			}

			public void onRemove(T agent) {
				onSeizeRemove(this, agent);
			}

			public void onTaskSuspended(T agent, Agent resource) {
				onSeizeSuspended(this, agent, resource);
			}

			public void onTaskResumed(T agent, Agent resource) {
				onSeizeResumed(this, agent, resource);
			}

		};
	}

	/**
	 * Sets maximum capacity, removal of terminated tasks from the flowchart, routing of canceled
	 * units to release wrap-up and the customizeResourceChoice flag from this block; every other
	 * field takes Seize's default.
	 */
	private void configureSeize(Seize<T> obj, TableInput in) {
		obj.seizeFromOnePool = obj._seizeFromOnePool_DefaultValue_xjal();
		obj.seizePolicy = obj._seizePolicy_DefaultValue_xjal();
		obj.capacity = obj._capacity_DefaultValue_xjal();
		obj.maximumCapacity = true;
		obj.destinationType = obj._destinationType_DefaultValue_xjal();
		obj.entityLocationQueue = obj._entityLocationQueue_DefaultValue_xjal();
		obj.terminatedTaskProcessing = Seize.TERMINATED_REMOVE_FROM_FLOWCHART;
		obj.suspendResumeEntities = obj._suspendResumeEntities_DefaultValue_xjal();
		obj.customizeResourceChoice = customizeResourceChoice;
		obj.taskStartBlocksAreConnected = obj._taskStartBlocksAreConnected_DefaultValue_xjal();
		obj.taskStartBlocks = obj._taskStartBlocks_DefaultValue_xjal();
		obj.enableTimeout = obj._enableTimeout_DefaultValue_xjal();
		obj.enablePreemption = obj._enablePreemption_DefaultValue_xjal();
		obj.canceledUnitsBehavior = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
		obj.pushProtocol = obj._pushProtocol_DefaultValue_xjal();
		obj.restoreEntityLocationOnExit = obj._restoreEntityLocationOnExit_DefaultValue_xjal();
		obj.forceStatisticsCollection = obj._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishSeizeConfig(Seize<T> obj, TableInput in) {
	}

	protected PlainTransfer<Agent> instantiate_plainTransfer_xjal() {
		// The last block before out: when an agent enters, onTransferExit fires onExit and drops
		// the agent's StoredAgent.
		return new PlainTransfer<Agent>(getEngine(), this, null) {
			public void onEnter(Agent agent) {
				onTransferExit(this, agent);
			}

		};
	}

	private void configurePlainTransfer(PlainTransfer<Agent> obj, TableInput in) {
	}

	@MireMexInternalCodegenAPI
	private void finishPlainTransferConfig(PlainTransfer<Agent> obj, TableInput in) {
	}

	protected ReleaseCrane<T> instantiate_releaseCr_xjal() {
		// On exit clears the agent's recorded seized resource.
		return new ReleaseCrane<T>(getEngine(), this, null) {
			@Override
			public void onExit(T agent) {
				onCraneExit(this, agent);
			}

		};
	}

	private void configureReleaseCrane(ReleaseCrane<T> obj, TableInput in) {
	}

	@MireMexInternalCodegenAPI
	private void finishReleaseCraneConfig(ReleaseCrane<T> obj, TableInput in) {
	}

	protected SeizeCrane<Agent> instantiate_seizeCr_xjal() {
		// Left with its own defaults apart from destination type and operation time.
		return new SeizeCrane<>(getEngine(), this, null);
	}

	private void configureSeizeCrane(SeizeCrane<Agent> obj, TableInput in) {
		obj.destinationType = obj._destinationType_DefaultValue_xjal();
		obj.useOperationTime = obj._useOperationTime_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishSeizeCraneConfig(SeizeCrane<Agent> obj, TableInput in) {
	}

	protected MoveByCrane<T> instantiate_moveByCrane_xjal() {
		// Moves the agent with a crane to the StoredAgent position; seizing and releasing happen
		// in seizeCr and releaseCr.
		return new MoveByCrane<T>(getEngine(), this, null) {
			@Override
			public double destinationX(T agent) {
				return craneTargetX(this, agent);
			}

			@Override
			public double destinationY(T agent) {
				return craneTargetY(this, agent);
			}

			@Override
			public double destinationZ(T agent) {
				return craneTargetZ(this, agent);
			}

		};
	}

	/**
	 * seizeCrane and releaseCrane are false because the separate seizeCr and releaseCr blocks
	 * surround this one in the chain.
	 */
	private void configureMoveByCrane(MoveByCrane<T> obj, TableInput in) {
		obj.destinationType = MoveByCrane.DEST_XYZ;
		obj.useOperationTime = obj._useOperationTime_DefaultValue_xjal();
		obj.seizeCrane = false;
		obj.releaseCrane = false;
	}

	@MireMexInternalCodegenAPI
	private void finishMoveByCraneConfig(MoveByCrane<T> obj, TableInput in) {
	}

	protected ReleaseTransporter<T> instantiate_releaseTrans_xjal() {
		// Frees the transporter after rackPutInternal; all destination and policy callbacks
		// forward to the releaseDestination* methods and their siblings, and onReleaseTransporter
		// restores the transporter's state before the user hook runs.
		return new ReleaseTransporter<T>(getEngine(), this, null) {
			@Override
			public ReleaseTransporter.TransporterReleaseMovingPolicy movingPolicy(Agent transporter) {
				return releaseMovingPolicyOf(this, transporter);
			}

			@Override
			public Path destinationPath(Agent transporter) {
				return releasePathOf(this, transporter);
			}

			@Override
			public boolean destinationPathOffsetFromBeginning(Agent transporter) {
				return releasePathOffsetFromBeginningOf(this, transporter);
			}

			@Override
			public double destinationPathOffset(Agent transporter) {
				return releasePathOffsetOf(this, transporter);
			}

			// Declares meters, matching releasePathOffsetOf, which requests METER; the conveyor
			// offset getter below does the same.
			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
				return METER;
			}

			@Override
			public Attractor destinationAttractor(Agent transporter) {
				return releaseAttractorOf(this, transporter);
			}

			@Override
			public Node destinationNode(Agent transporter) {
				return releaseNodeOf(this, transporter);
			}

			@Override
			public ConveyorPath destinationConveyor(Agent transporter) {
				return releaseConveyorOf(this, transporter);
			}

			@Override
			public boolean destinationConveyorOffsetFromBeginning(Agent transporter) {
				return releaseConveyorOffsetFromBeginningOf(this, transporter);
			}

			@Override
			public double destinationConveyorOffset(Agent transporter) {
				return releaseConveyorOffsetOf(this, transporter);
			}

			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
				return METER;
			}

			@Override
			public PositionOnConveyor destinationPositionOnConveyor(Agent transporter) {
				return releasePositionOnConveyorOf(this, transporter);
			}

			@Override
			public ConveyorStation destinationConveyorStation(Agent transporter) {
				return releaseConveyorStationOf(this, transporter);
			}

			@Override
			public double destinationX(Agent transporter) {
				return releaseXOf(this, transporter);
			}

			@Override
			public double destinationY(Agent transporter) {
				return releaseYOf(this, transporter);
			}

			@Override
			public double destinationZ(Agent transporter) {
				return releaseZOf(this, transporter);
			}

			@Override
			public boolean destinationInNetwork(Agent transporter) {
				return releaseInNetworkOf(this, transporter);
			}

			@Override
			public INetwork destinationNetwork(Agent transporter) {
				return releaseNetworkOf(this, transporter);
			}

			@Override
			public Level destinationLevel(Agent transporter) {
				return releaseLevelOf(this, transporter);
			}

			@Override
			public ReleaseTransporter.TransporterReleaseReturnPolicy returnPolicy(Agent transporter) {
				return releaseReturnPolicyOf(this, transporter);
			}

			// Runs releaseSeizedResource with isTransporter true, then the user hook.
			@Override
			public void onReleaseTransporter(T agent, Agent transporter) {
				onReleaseTransporterOf(this, agent, transporter);
			}

		};
	}

	/**
	 * Takes the destination type from this block; changes arrive later through
	 * onChange_releaseDestinationType_xjal.
	 */
	private void configureReleaseTransporter(ReleaseTransporter<T> obj, TableInput in) {
		obj.destinationType = releaseDestinationType;
	}

	@MireMexInternalCodegenAPI
	private void finishReleaseTransporterConfig(ReleaseTransporter<T> obj, TableInput in) {
	}

	protected Release<T> instantiate_release_xjal() {
		// Frees pool units after rackPutInternal; movingGoHome and wrap-up come from this block's
		// parameters, and on exit the agent's saved speed is restored.
		return new Release<T>(getEngine(), this, null) {
			public boolean movingGoHome(T agent, Agent resource) {
				return releaseMovingGoHome(this, agent, resource);
			}

			public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent resource) {
				return releaseWrapUpPolicyType(this, agent, resource);
			}

			public double wrapUpTaskPriority(T agent, Agent resource) {
				return releaseWrapUpPriority(this, agent, resource);
			}

			public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent resource) {
				return releaseWrapUpPreemption(this, agent, resource);
			}

			public ResourceUsageState wrapUpUsageState(T agent, Agent resource) {
				return releaseWrapUpUsageState(this, agent, resource);
			}

			public void onReleaseUnit(T agent, Agent resource) {
				onReleaseUnitOf(this, agent, resource);
			}

			public void onExit(T agent) {
				onReleaseExit(this, agent);
			}

		};
	}

	private void configureRelease(Release<T> obj, TableInput in) {
		obj.releaseMode = obj._releaseMode_DefaultValue_xjal();
		obj.seizeBlocks = obj._seizeBlocks_DefaultValue_xjal();
	}

	/**
	 * Gives the release block itself a speed of 10 in MPS units; loading, setTransporter and
	 * setPML get the same setting.
	 */
	@MireMexInternalCodegenAPI
	private void finishReleaseConfig(Release<T> obj, TableInput in) {
		obj.setSpeed(10, MPS);
	}

	protected SelectOutputOut<T> instantiate_transporterSeize_xjal() {
		// Exit of selectOutputIn1 leading to seizeTrans; chosen by storeExitFor for transporter
		// mode.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureTransporterSeizeOut(SelectOutputOut<T> obj, TableInput in) {
		// Binding to selectOutputIn1 makes this block one of the exits its choice can return.
		obj.selectOutputIn = selectOutputIn1;
	}

	@MireMexInternalCodegenAPI
	private void finishTransporterSeizeOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputIn<T> instantiate_selectOutputIn1_xjal() {
		// Routes each agent leaving WA_1 to the exit storeExitFor returns.
		return new SelectOutputIn<T>(getEngine(), this, null) {
			public SelectOutputOut choice(T agent) {
				return firstInChoice(this, agent);
			}

		};
	}

	/**
	 * The choice is a condition, not a probability.
	 */
	private void configureSelectOutputIn1(SelectOutputIn<T> obj, TableInput in) {
		obj.conditionIsProbabilistic = false;
		obj.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void finishSelectOutputIn1Config(SelectOutputIn<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_craneSeize_xjal() {
		// Exit of selectOutputIn1 leading to seizeCr and the crane chain.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureCraneSeizeOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn1;
	}

	@MireMexInternalCodegenAPI
	private void finishCraneSeizeOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_resourceSeize_xjal() {
		// Exit of selectOutputIn1 leading to seize, chosen for RESOURCE_PML.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureResourceSeizeOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn1;
	}

	@MireMexInternalCodegenAPI
	private void finishResourceSeizeOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_withoutResource_xjal() {
		// Exit of selectOutputIn1 leading straight to moveToBay with nothing seized.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureWithoutResourceOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn1;
	}

	@MireMexInternalCodegenAPI
	private void finishWithoutResourceOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_transporterRelease_xjal() {
		// Exit of selectOutputIn2 leading to releaseTrans.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureTransporterReleaseOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn2;
	}

	@MireMexInternalCodegenAPI
	private void finishTransporterReleaseOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_craneRelease_xjal() {
		// Exit of selectOutputIn2 leading to releaseCr.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureCraneReleaseOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn2;
	}

	@MireMexInternalCodegenAPI
	private void finishCraneReleaseOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_resourceRelease_xjal() {
		// Exit of selectOutputIn2 leading to release.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureResourceReleaseOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn2;
	}

	@MireMexInternalCodegenAPI
	private void finishResourceReleaseOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_withoutResourceExit_xjal() {
		// Exit of selectOutputIn2 leading straight to plainTransfer.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureWithoutResourceExitOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn2;
	}

	@MireMexInternalCodegenAPI
	private void finishWithoutResourceExitOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputIn<T> instantiate_selectOutputIn2_xjal() {
		// Routes agents leaving rackPutInternal to the release exit chosen by releaseExitFor,
		// after making their resource preemptable again.
		return new SelectOutputIn<T>(getEngine(), this, null) {
			public SelectOutputOut choice(T agent) {
				return secondInChoice(this, agent);
			}

			public void onEnter(T agent) {
				onSecondInEnter(this, agent);
			}

		};
	}

	private void configureSelectOutputIn2(SelectOutputIn<T> obj, TableInput in) {
		obj.conditionIsProbabilistic = false;
		obj.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void finishSelectOutputIn2Config(SelectOutputIn<T> obj, TableInput in) {
	}

	protected RackBayQueue instantiate_rackBayQueue_xjal() {
		// Queues agents per bay of their reserved cell; on exit the storage controller is told the
		// bay is being accessed for storing.
		return new RackBayQueue(getEngine(), this, null) {
			public BayPointer bay(Agent agent) {
				return bayOf(this, agent);
			}

			public void onExit(Agent agent, BayPointer bay) {
				onBayExit(this, agent, bay);
			}

		};
	}

	/**
	 * Keeps RackBayQueue's defaults for store and ignoreAccessibility.
	 */
	private void configureRackBayQueue(RackBayQueue obj, TableInput in) {
		obj.store = obj._store_DefaultValue_xjal();
		obj.ignoreAccessibility = obj._ignoreAccessibility_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishRackBayQueueConfig(RackBayQueue obj, TableInput in) {
	}

	protected SeizeTransporter<T> instantiate_seizeTrans_xjal() {
		// Seizes a transporter from fleet(agent); every destination, dispatching, priority and
		// preemption callback forwards to this block's seize-side methods, and the event callbacks
		// record or clear the seized transporter before the user hooks run.
		return new SeizeTransporter<T>(getEngine(), this, null) {
			@Override
			public TransporterFleet fleet(T agent) {
				return transporterFleetOf(this, agent);
			}

			@Override
			public Path destinationPath(T agent, Agent transporter) {
				return seizePathOf(this, agent, transporter);
			}

			@Override
			public boolean destinationPathOffsetFromBeginning(T agent, Agent transporter) {
				return seizePathOffsetFromBeginningOf(this, agent, transporter);
			}

			@Override
			public double destinationPathOffset(T agent, Agent transporter) {
				return seizePathOffsetOf(this, agent, transporter);
			}

			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
				return METER;
			}

			@Override
			public Attractor destinationAttractor(T agent, Agent transporter) {
				return seizeAttractorOf(this, agent, transporter);
			}

			@Override
			public Node destinationNode(T agent, Agent transporter) {
				return seizeNodeOf(this, agent, transporter);
			}

			@Override
			public ConveyorPath destinationConveyor(T agent, Agent transporter) {
				return seizeConveyorOf(this, agent, transporter);
			}

			@Override
			public boolean destinationConveyorOffsetFromBeginning(T agent, Agent transporter) {
				return seizeConveyorOffsetFromBeginningOf(this, agent, transporter);
			}

			@Override
			public double destinationConveyorOffset(T agent, Agent transporter) {
				return seizeConveyorOffsetOf(this, agent, transporter);
			}

			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
				return METER;
			}

			@Override
			public PositionOnConveyor destinationPositionOnConveyor(T agent, Agent transporter) {
				return seizePositionOnConveyorOf(this, agent, transporter);
			}

			@Override
			public ConveyorStation destinationConveyorStation(T agent, Agent transporter) {
				return seizeConveyorStationOf(this, agent, transporter);
			}

			@Override
			public double destinationX(T agent, Agent transporter) {
				return seizeXOf(this, agent, transporter);
			}

			@Override
			public double destinationY(T agent, Agent transporter) {
				return seizeYOf(this, agent, transporter);
			}

			@Override
			public double destinationZ(T agent, Agent transporter) {
				return seizeZOf(this, agent, transporter);
			}

			@Override
			public boolean destinationInNetwork(T agent, Agent transporter) {
				return seizeInNetworkOf(this, agent, transporter);
			}

			@Override
			public INetwork destinationNetwork(T agent, Agent transporter) {
				return seizeNetworkOf(this, agent, transporter);
			}

			@Override
			public Level destinationLevel(T agent, Agent transporter) {
				return seizeLevelOf(this, agent, transporter);
			}

			@Override
			public double priority(T agent) {
				return transporterPriorityOf(this, agent);
			}

			@Override
			public boolean taskMayPreemptOtherTasks(T agent) {
				return transporterMayPreemptOf(this, agent);
			}

			@Override
			public SeizeTransporter.TransporterTaskPreemptionPolicy taskPreemptionPolicy(T agent) {
				return transporterPreemptionPolicyOf(this, agent);
			}

			@Override
			public boolean transporterChoiceCondition(T agent, Agent transporter, TransporterFleet<?> fleet) {
				return transporterChoiceConditionOf(this, agent, transporter, fleet);
			}

			@Override
			public boolean transporterComparison(Agent t1, Agent t2, T agent) {
				return transporterComparisonOf(this, t1, t2, agent);
			}

			@Override
			public double transporterRating(Agent transporter, T agent) {
				return transporterRatingOf(this, transporter, agent);
			}

			@Override
			public SeizeTransporter.TransporterTaskPreemptionPolicy atDowntimePolicy(T agent, Agent transporter, Downtime downtime) {
				return transporterDowntimePolicyOf(this, agent, transporter, downtime);
			}

			@Override
			public Enter terminatedTasksEnter(T agent, Agent transporter) {
				return transporterTerminatedEnterOf(this, agent, transporter);
			}

			@Override
			public void onSeizeTransporter(T agent, Agent transporter) {
				onSeizeTransporterOf(this, agent, transporter);
			}

			@Override
			public void onTaskTerminated(T agent, Agent transporter) {
				onTransporterTaskTerminatedOf(this, agent, transporter);
			}

			@Override
			public void onRemove(T agent) {
				onTransporterRemoveOf(this, agent);
			}

			@Override
			public void onTaskSuspended(T agent, Agent transporter) {
				onTransporterSuspendedOf(this, agent, transporter);
			}

			@Override
			public void onTaskResumed(T agent, Agent transporter) {
				onTransporterResumedOf(this, agent, transporter);
			}

		};
	}

	/**
	 * Copies destination type, transporter choice flag and dispatching policy from this block;
	 * later changes reach it through the onChange hooks.
	 */
	private void configureSeizeTransporter(SeizeTransporter<T> obj, TableInput in) {
		obj.destinationType = seizeDestinationType;
		obj.customizeTransporterChoice = customizeTransporterChoice;
		obj.dispatchingPolicy = dispatchingPolicy;
		obj.canceledDestinationType = obj._canceledDestinationType_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishSeizeTransporterConfig(SeizeTransporter<T> obj, TableInput in) {
	}

	protected Delay<T> instantiate_loading_xjal() {
		// Holds the agent for loadingTime seconds after a transporter is seized or found; database
		// logging is off and the entry and exit callbacks fire the loading hooks.
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			public double delayTime(T agent) {
				return loadingDelayTime(this, agent);
			}

			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}

			public void onEnter(T agent, double delayTime) {
				onLoadingStart2(this, agent, delayTime);
			}

			public void onExit(T agent) {
				onLoadingFinish(this, agent);
			}

			public void onRemove(T agent) {
				onLoadingRemove(this, agent);
			}

		};
	}

	/**
	 * Unbounded capacity; other fields use Delay's defaults, the same setup as WA_1,
	 * setTransporter and setPML.
	 */
	private void configureLoading(Delay<T> obj, TableInput in) {
		obj.type = obj._type_DefaultValue_xjal();
		obj.capacity = obj._capacity_DefaultValue_xjal();
		obj.maximumCapacity = true;
		obj.entityLocation = obj._entityLocation_DefaultValue_xjal();
		obj.pushProtocol = obj._pushProtocol_DefaultValue_xjal();
		obj.restoreEntityLocationOnExit = obj._restoreEntityLocationOnExit_DefaultValue_xjal();
		obj.forceStatisticsCollection = obj._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishLoadingConfig(Delay<T> obj, TableInput in) {
		obj.setSpeed(10, MPS);
	}

	protected Delay<T> instantiate_WA_1_xjal() {
		// The entry point behind the in port: a zero delay whose onEnter builds and registers the
		// agent's StoredAgent, reserving its slot.
		return new Delay<T>(getEngine(), this, null) {
			public double delayTime(T agent) {
				return waDelayTime(this, agent);
			}

			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}

			public void onEnter(T agent, double delayTime) {
				storeAgentOnEnter(this, agent, delayTime);
			}

			public void onRemove(T agent) {
				onWaRemove(this, agent);
			}

		};
	}

	private void configureWA(Delay<T> obj, TableInput in) {
		obj.type = obj._type_DefaultValue_xjal();
		obj.capacity = obj._capacity_DefaultValue_xjal();
		obj.maximumCapacity = true;
		obj.entityLocation = obj._entityLocation_DefaultValue_xjal();
		obj.pushProtocol = obj._pushProtocol_DefaultValue_xjal();
		obj.restoreEntityLocationOnExit = obj._restoreEntityLocationOnExit_DefaultValue_xjal();
		obj.forceStatisticsCollection = obj._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishWAConfig(Delay<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_transporterAlreadySeized_xjal() {
		// Exits of selectOutputIn1 for agents that bring their own transporter or moving resource.
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configureTransporterAlreadySeizedOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn1;
	}

	@MireMexInternalCodegenAPI
	private void finishTransporterAlreadySeizedOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected SelectOutputOut<T> instantiate_pmlAlreadySeized_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null);
	}

	private void configurePmlAlreadySeizedOut(SelectOutputOut<T> obj, TableInput in) {
		obj.selectOutputIn = selectOutputIn1;
	}

	@MireMexInternalCodegenAPI
	private void finishPmlAlreadySeizedOutConfig(SelectOutputOut<T> obj, TableInput in) {
	}

	protected Delay<T> instantiate_setTransporter_xjal() {
		// Zero-delay step that records the agent's existing transporter as its seized resource
		// before loading.
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			public double delayTime(T agent) {
				return setTransporterDelayTime(this, agent);
			}

			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}

			public void onEnter(T agent, double delayTime) {
				setTransporterOnEnter(this, agent, delayTime);
			}

		};
	}

	private void configureSetTransporter(Delay<T> obj, TableInput in) {
		obj.type = obj._type_DefaultValue_xjal();
		obj.capacity = obj._capacity_DefaultValue_xjal();
		obj.maximumCapacity = true;
		obj.entityLocation = obj._entityLocation_DefaultValue_xjal();
		obj.pushProtocol = obj._pushProtocol_DefaultValue_xjal();
		obj.restoreEntityLocationOnExit = obj._restoreEntityLocationOnExit_DefaultValue_xjal();
		obj.forceStatisticsCollection = obj._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishSetTransporterConfig(Delay<T> obj, TableInput in) {
		obj.setSpeed(10, MPS);
	}

	protected Delay<T> instantiate_setPML_xjal() {
		// Zero-delay step that records the agent's existing moving resource and adopts its speed
		// before moveToBay.
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			public double delayTime(T agent) {
				return setPmlDelayTime(this, agent);
			}

			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}

			public void onEnter(T agent, double delayTime) {
				setPmlOnEnter(this, agent, delayTime);
			}

		};
	}

	private void configureSetPml(Delay<T> obj, TableInput in) {
		obj.type = obj._type_DefaultValue_xjal();
		obj.capacity = obj._capacity_DefaultValue_xjal();
		obj.maximumCapacity = true;
		obj.entityLocation = obj._entityLocation_DefaultValue_xjal();
		obj.pushProtocol = obj._pushProtocol_DefaultValue_xjal();
		obj.restoreEntityLocationOnExit = obj._restoreEntityLocationOnExit_DefaultValue_xjal();
		obj.forceStatisticsCollection = obj._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void finishSetPmlConfig(Delay<T> obj, TableInput in) {
		obj.setSpeed(10, MPS);
	}

	// User code

	private double bayTargetX(MoveTo<T> block, T agent) {
		// The four bay target methods read the position and rotation set by updateFinalPosition;
		// an agent without a StoredAgent would fail here with a NullPointerException.
		return agentStateOf(agent).position.x;
	}

	private double bayTargetY(MoveTo<T> block, T agent) {
		return agentStateOf(agent).position.y;
	}

	private double bayTargetZ(MoveTo<T> block, T agent) {
		return agentStateOf(agent).position.z;
	}

	private double bayTargetRotation(MoveTo<T> block, T agent) {
		return agentStateOf(agent).position.rotation;
	}

	/**
	 * Lets removal from moveToBay reach the user's onRemove hook.
	 */
	private void releaseFromBay(MoveTo<T> block, T agent) {
		onRemove(agent);
	}

	/**
	 * Same target point as moveToBay, reached by transporter.
	 */
	private double transporterTargetX(MoveByTransporter<T> block, T agent, Agent transporter) {
		return agentStateOf(agent).position.x;
	}

	private double transporterTargetY(MoveByTransporter<T> block, T agent, Agent transporter) {
		return agentStateOf(agent).position.y;
	}

	private double transporterTargetZ(MoveByTransporter<T> block, T agent, Agent transporter) {
		return agentStateOf(agent).position.z;
	}

	private Level transporterTargetLevel(MoveByTransporter<T> block, T agent, Agent transporter) {
		// The level of the storage holding the reserved cell, so the transporter moves on that
		// level.
		return agentStateOf(agent).reservedCell.getStorage().getLevel();
	}

	private void onTransporterExit(MoveByTransporter<T> block, T agent) {
		// Takes the transporter out of its level's system when it leaves moveToBayT, and
		// deactivates it if its fleet uses path-guided navigation; onRackPutExit or
		// releaseSeizedResource later add it back with addAgent2.
		Agent transporter = transporterOf(agent);
		Level level = transporter.getLevel();
		getSettings().getLevelSystem(level).removeAgent(transporter);
		TransporterExtension ext = TransporterExtension.tryExt(transporter);
		if (ext != null && ext.getFleet() != null && ext.getFleet().navigationType == TransporterNavigationType.PATH_GUIDED_NAVIGATION) {
			ext.setActive(false);
		}
	}

	private void onTransporterRemove(MoveByTransporter<T> block, T agent) {
		onRemove(agent);
	}

	private void onRackPutEnter(RackPutInternal block, Agent agent) {
		// Prepares the seized resource and the item when rackPutInternal starts: the resource is
		// made non-preemptable and detached, then placed at the slot entrance or the final
		// position; a transporter's cargo position becomes the item's position; storing time is
		// computed; and automatic rotation is saved and switched off.
		RackItemExtension itemExt = RackItemExtension.ext(agent);
		Storage storage = itemExt.getStorage();
		Agent resource = RackItemExtension.ext(agent).getSeizedResource();
		if (resource != null) {
			resource.ext(ResourceUnitExtension.class).setCannotBePreempted(true);
		}
		StoredAgent state = agentStateOf((T) agent);
		if (resource != null) {
			resource.ext(ResourceUnitExtension.class).setAttached(null);
			if (state.usesFreeSpaceNavigation()) {
				RackReservation reservation = itemExt.getReservation();
				// With free-space navigation the resource stands at the slot entrance adjusted for
				// its length, taken from the reservation's unit and bay rather than from
				// StoredAgent.
				Position rel = controllerOf(storage).getLengthAdjustedSlotEntrance(reservation.getReservedUnit(), reservation.getReservedBay().getBay(), resource, true);
				resource.setPosition(rel);
			} else {
				resource.setPosition(state.position);
			}
		}
		// The item sits at the transporter's cargo position while it is placed.
		if (state.usesTransporter()) {
			agent.setPosition(TransporterExtension.ext(resource).getCargoPosition());
		}
		// Computed before onStorageStart so the hook receives this agent's current storing time.
		state.updateStoringTime((T) agent, itemExt.getReservedCell());
		if (moveAgentTo == AGENT_DESTINATION_AISLE) {
			// Storage starts here when the aisle is the destination
			CellPointer rs = itemExt.getReservedCell();
			StorageCell cell = storage.getCell(rs.getUnit(), rs.getBay(), rs.getLevel(), rs.getDepth());
			onStorageStart((T) agent, resource, state.storingTime, cell);
		}

		// The saved flag is restored by onRackPutExit and by releaseSeizedResource.
		if (resource != null) {
			state.autoRotation = resource.isAutomaticHorizontalRotation();
			resource.setAutomaticHorizontalRotation(false);
		}
	}

	private void onRackPutExit(RackPutInternal block, Agent agent) {
		// Undoes the entry changes when rackPutInternal finishes: the seized transporter rejoins
		// its level system, AISLE mode fires onStorageFinished, and automatic rotation is
		// restored.
		StoredAgent state = agentStateOf((T) agent);
		Agent movingResource = agent.ext(RackItemExtension.class).getSeizedResource();
		// StoredAgent.fleet is non-null only when prepareAgentState ran in transporter mode
		// without already seized resources, so transporters the agent brought along are not
		// re-added here.
		if (agentStateOf((T) agent).fleet != null && movingResource != null) {
			Level level = agent.getLevel();
			getSettings().getLevelSystem(level).addAgent2(movingResource);
		}
		if (moveAgentTo == AGENT_DESTINATION_AISLE) {
			// Storage finishes here when the aisle is the destination
			onStorageFinished((T) agent);
		}

		if (movingResource != null) {
			movingResource.setAutomaticHorizontalRotation(state.autoRotation);
		}
		state.reservedCell.set(RackItemExtension.ext(agent).getReservedCell()); // Sync final cell with run-time storage location
	}

	private Boolean rackFreeSpaceCheck(RackPutInternal block, Agent agent) {
		// Boolean wrapper of StoredAgent.usesFreeSpaceNavigation for rackPutInternal.
		return agentStateOf((T) agent).usesFreeSpaceNavigation();
	}

	private double rackDelayTime(RackPutInternal block, Agent agent) {
		// -1 in CELL mode, otherwise the value checked by storingTimeOf.
		return agentStateOf((T) agent).storingTime;
	}

	private double rackLiftSpeed(RackPutInternal block, Agent lift, Agent item) {
		// Asks for MPS explicitly, so the override's value is passed on unchanged.
		return elevationSpeed(lift, item, SpeedUnits.MPS);
	}

	private int rackDetachTime(RackPutInternal block, Agent agent) {
		// Constant 0 for every agent.
		return 0;
	}

	private ResourcePool[][] seizeResourceSets(Seize<T> block, T agent) {
		// A single set holding the single pool chosen on entry.
		return new ResourcePool[][] { {agentStateOf(agent).resourcePool} };
	}

	private boolean sendSeizeResources(Seize<T> block, T agent, Agent resource) {
		// Both callbacks return true for every agent and resource.
		return true;
	}

	private boolean attachSeizeResources(Seize<T> block, T agent, Agent resource) {
		return true;
	}

	private double seizePriority(Seize<T> block, T agent) {
		// The seize forwarding methods below pass seize's questions to this block's hooks with the
		// same arguments.
		return priority(agent);
	}

	private boolean seizeMayPreempt(Seize<T> block, T agent) {
		return taskMayPreemptOtherTasks(agent);
	}

	private TaskPreemptionPolicy seizePreemptionPolicy(Seize<T> block, T agent) {
		return resourceTaskPreemptionPolicy(agent);
	}

	private boolean seizeResourceChoice(Seize<T> block, T agent, Agent resource, ResourcePool resourcePool) {
		return resourceChoiceCondition(agent, resource, resourcePool);
	}

	private ResourceSelectionMode seizeSelectionMode(Seize<T> block, T agent, ResourcePool resourcePool) {
		return resourceSelectionMode(agent, resourcePool);
	}

	private double seizeResourceRating(Seize<T> block, Agent resource, T agent) {
		return resourceRating(resource, agent);
	}

	private boolean seizeResourceComparison(Seize<T> block, Agent resource1, Agent resource2, T agent) {
		return resourceComparison(resource1, resource2, agent);
	}

	private Release seizeCanceledRelease(Seize<T> block, T agent, Agent resource) {
		// Canceled units are handed to this block's own release.
		return release;
	}

	private void onSeizeUnit2(Seize<T> block, T agent, Agent resource) {
		// Records the unit, saves the agent's speed for onReleaseExit, and gives the agent the
		// unit's speed in MPS while onSeizeResource runs; afterwards the agent takes
		// resource.getSpeed() as its speed.
		RackItemExtension.ext(agent).setSeizedResource(resource);
		StoredAgent agentState = agentStateOf(agent);
		agentState.savedSpeed = agent.getSpeed();
		agent.setSpeed(resource.getSpeed(MPS));
		onSeizeResource(agent, resource);
		agent.setSpeed(resource.getSpeed()); // The agent moves with the resource speed
	}

	private void onPrepareUnit2(Seize<T> block, T agent, Agent resource) {
		// Forwards seize's onPrepareUnit to onResourceArrived.
		onResourceArrived(agent, resource);
	}

	private void onSeizeRemove(Seize<T> block, T agent) {
		onRemove(agent);
	}

	private void onSeizeSuspended(Seize<T> block, T agent, Agent resource) {
		// While suspended the agent holds no recorded resource, so later callbacks reading
		// getSeizedResource see null.
		RackItemExtension.ext(agent).setSeizedResource(null);
		onTaskSuspendedResource(agent, resource);
	}

	private void onSeizeResumed(Seize<T> block, T agent, Agent resource) {
		// Restores the resumed unit as the recorded seized resource before the user hook runs.
		RackItemExtension.ext(agent).setSeizedResource(resource);
		onTaskResumedResource(agent, resource);
	}

	private void onTransferExit(PlainTransfer<Agent> block, Agent agent) {
		// Rebuilds the stored cell from the final reserved pointer, which onRackPutExit synced,
		// and fires onExit with its storage system; only then is the StoredAgent dropped, after
		// which size() no longer counts the agent and remove() finds no state for it.
		CellPointer pointer = agentStateOf((T) agent).reservedCell;
		StorageCell cell = pointer.getStorage().getCell(pointer.getUnit(), pointer.getBay(), pointer.getLevel(), pointer.getDepth());
		onExit((T) agent, (StorageSystem) pointer.getStorage().getStorageSystem(), cell);
		agentStates.remove(agent);
	}

	private void onCraneExit(ReleaseCrane<T> block, T agent) {
		// Clears the recorded crane so the item no longer refers to it after leaving releaseCr.
		RackItemExtension.ext(agent).setSeizedResource(null);
	}

	private double craneTargetX(MoveByCrane<T> block, T agent) {
		// The crane targets the same StoredAgent position as the other move blocks.
		return agentStateOf(agent).position.x;
	}

	private double craneTargetY(MoveByCrane<T> block, T agent) {
		return agentStateOf(agent).position.y;
	}

	private double craneTargetZ(MoveByCrane<T> block, T agent) {
		return agentStateOf(agent).position.z;
	}

	private ReleaseTransporter.TransporterReleaseMovingPolicy releaseMovingPolicyOf(ReleaseTransporter<T> block, Agent transporter) {
		// The release forwarding methods below pass releaseTrans' questions to this block's
		// release hooks.
		return releaseMovingPolicy(transporter);
	}

	private Path releasePathOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationPath(transporter);
	}

	private boolean releasePathOffsetFromBeginningOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationPathOffsetFromBeginning(transporter);
	}

	private double releasePathOffsetOf(ReleaseTransporter<T> block, Agent transporter) {
		// METER matches the unit releaseTrans declares for this offset.
		return releaseDestinationPathOffset(transporter, METER);
	}

	private Attractor releaseAttractorOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationAttractor(transporter);
	}

	private Node releaseNodeOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationNode(transporter);
	}

	private ConveyorPath releaseConveyorOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationConveyor(transporter);
	}

	private boolean releaseConveyorOffsetFromBeginningOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationConveyorOffsetFromBeginning(transporter);
	}

	private double releaseConveyorOffsetOf(ReleaseTransporter<T> block, Agent transporter) {
		// METER matches the declared unit for the conveyor offset.
		return releaseDestinationConveyorOffset(transporter, METER);
	}

	private PositionOnConveyor releasePositionOnConveyorOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationPositionOnConveyor(transporter);
	}

	private ConveyorStation releaseConveyorStationOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationConveyorStation(transporter);
	}

	private double releaseXOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationX(transporter);
	}

	private double releaseYOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationY(transporter);
	}

	private double releaseZOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationZ(transporter);
	}

	private boolean releaseInNetworkOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationInNetwork(transporter);
	}

	private INetwork releaseNetworkOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationNetwork(transporter);
	}

	private Level releaseLevelOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseDestinationLevel(transporter);
	}

	private ReleaseTransporter.TransporterReleaseReturnPolicy releaseReturnPolicyOf(ReleaseTransporter<T> block, Agent transporter) {
		return releaseReturnPolicy(transporter);
	}

	private void onReleaseTransporterOf(ReleaseTransporter<T> block, T agent, Agent transporter) {
		// Restores the transporter first, then calls the user hook, so the hook sees it idle and
		// detached.
		releaseSeizedResource(agent, transporter, true);
		onReleaseTransporter(agent, transporter);
	}

	private boolean releaseMovingGoHome(Release<T> block, T agent, Agent resource) {
		// Returns the current field value for every agent and resource.
		return movingGoHome;
	}

	private WrapUpPolicy releaseWrapUpPolicyType(Release<T> block, T agent, Agent resource) {
		// Wrap-up forwarding for the release block.
		return wrapUpTaskPolicyType(agent, resource);
	}

	private double releaseWrapUpPriority(Release<T> block, T agent, Agent resource) {
		return wrapUpTaskPriority(agent, resource);
	}

	private ResourcePreemptionPolicy releaseWrapUpPreemption(Release<T> block, T agent, Agent resource) {
		return wrapUpTaskPreemptionPolicy(agent, resource);
	}

	private ResourceUsageState releaseWrapUpUsageState(Release<T> block, T agent, Agent resource) {
		return wrapUpUsageState(agent, resource);
	}

	private void onReleaseUnitOf(Release<T> block, T agent, Agent resource) {
		// Same restore as for transporters, with isTransporter false, followed by the user hook.
		releaseSeizedResource(agent, resource, false);
		onReleaseResource(agent, resource);
	}

	private void onReleaseExit(Release<T> block, T agent) {
		// Restores the speed saved by onSeizeUnit2 or setPmlOnEnter.
		agent.setSpeed(agentStateOf(agent).savedSpeed);
	}

	private SelectOutputOut firstInChoice(SelectOutputIn<T> block, T agent) {
		// selectOutputIn1 takes its exit from storeExitFor.
		return storeExitFor(agent);
	}

	private SelectOutputOut secondInChoice(SelectOutputIn<T> block, T agent) {
		// selectOutputIn2 takes its exit from releaseExitFor.
		return releaseExitFor(agent);
	}

	private void onSecondInEnter(SelectOutputIn<T> block, T agent) {
		// Reverses the setCannotBePreempted(true) done in onRackPutEnter, as soon as the item
		// leaves rackPutInternal and before any release block runs.
		Agent r = RackItemExtension.ext(agent).getSeizedResource();
		if (r != null) {
			r.ext(ResourceUnitExtension.class).setCannotBePreempted(false); // The resource may be preempted again
		}
	}

	private BayPointer bayOf(RackBayQueue block, Agent agent) {
		// The bay of the reserved slot decides which bay queue the agent waits in.
		return agentStateOf((T) agent).reservedCell.slot().bay();
	}

	private void onBayExit(RackBayQueue block, Agent agent, BayPointer bay) {
		// Uses the storage of the item's rack reservation, not StoredAgent's pointer, to find the
		// controller.
		RackItemExtension ext = RackItemExtension.ext(agent);
		controllerOf(ext.getReservation().getStorage()).onBayAccessStoring(ext);
	}

	private TransporterFleet transporterFleetOf(SeizeTransporter<T> block, T agent) {
		// Calls fleet(agent) again on each request instead of reading StoredAgent.fleet.
		return fleet(agent);
	}

	private Path seizePathOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationPath(agent, transporter);
	}

	private boolean seizePathOffsetFromBeginningOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationPathOffsetFromBeginning(agent, transporter);
	}

	private double seizePathOffsetOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		// METER matches the unit seizeTrans declares for this offset; the conveyor offset below
		// does the same.
		return seizeDestinationPathOffset(agent, transporter, METER);
	}

	private Attractor seizeAttractorOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationAttractor(agent, transporter);
	}

	private Node seizeNodeOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationNode(agent, transporter);
	}

	private ConveyorPath seizeConveyorOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationConveyor(agent, transporter);
	}

	private boolean seizeConveyorOffsetFromBeginningOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationConveyorOffsetFromBeginning(agent, transporter);
	}

	private double seizeConveyorOffsetOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationConveyorOffset(agent, transporter, METER);
	}

	private PositionOnConveyor seizePositionOnConveyorOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationPositionOnConveyor(agent, transporter);
	}

	private ConveyorStation seizeConveyorStationOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationConveyorStation(agent, transporter);
	}

	private double seizeXOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationX(agent, transporter);
	}

	private double seizeYOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationY(agent, transporter);
	}

	private double seizeZOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationZ(agent, transporter);
	}

	private boolean seizeInNetworkOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationInNetwork(agent, transporter);
	}

	private INetwork seizeNetworkOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationNetwork(agent, transporter);
	}

	private Level seizeLevelOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return seizeDestinationLevel(agent, transporter);
	}

	private double transporterPriorityOf(SeizeTransporter<T> block, T agent) {
		// Same priority, preemption and choice hooks as the seize block, now for seizeTrans.
		return priority(agent);
	}

	private boolean transporterMayPreemptOf(SeizeTransporter<T> block, T agent) {
		return taskMayPreemptOtherTasks(agent);
	}

	private SeizeTransporter.TransporterTaskPreemptionPolicy transporterPreemptionPolicyOf(SeizeTransporter<T> block, T agent) {
		return transporterTaskPreemptionPolicy(agent);
	}

	private boolean transporterChoiceConditionOf(SeizeTransporter<T> block, T agent, Agent transporter, TransporterFleet<?> fleet) {
		return transporterChoiceCondition(agent, transporter, fleet);
	}

	private boolean transporterComparisonOf(SeizeTransporter<T> block, Agent t1, Agent t2, T agent) {
		return transporterComparison(t1, t2, agent);
	}

	private double transporterRatingOf(SeizeTransporter<T> block, Agent transporter, T agent) {
		return transporterRating(transporter, agent);
	}

	private SeizeTransporter.TransporterTaskPreemptionPolicy transporterDowntimePolicyOf(SeizeTransporter<T> block, T agent, Agent transporter, Downtime downtime) {
		return TransporterSeizeAtDowntimePolicy(agent, transporter, downtime);
	}

	private Enter transporterTerminatedEnterOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		return TransporterSeizeTerminatedTasksEnter(agent, transporter);
	}

	private void onSeizeTransporterOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		// Records the transporter before the user hook runs.
		RackItemExtension.ext(agent).setSeizedResource(transporter);
		onSeizeTransporter(agent, transporter);
	}

	private void onTransporterTaskTerminatedOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		TransporterOnTaskTerminated(agent, transporter);
	}

	private void onTransporterRemoveOf(SeizeTransporter<T> block, T agent) {
		onRemove(agent);
	}

	private void onTransporterSuspendedOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		// Clears the recorded transporter while its task is suspended.
		RackItemExtension.ext(agent).setSeizedResource(null);
		onTaskSuspendedTransporter(agent, transporter);
	}

	private void onTransporterResumedOf(SeizeTransporter<T> block, T agent, Agent transporter) {
		// Restores the transporter as the recorded resource on resume.
		RackItemExtension.ext(agent).setSeizedResource(transporter);
		onTaskResumedTransporter(agent, transporter);
	}

	private double loadingDelayTime(Delay<T> block, T agent) {
		// Seconds, matching loading's getUnitsForCodeOf_delayTime.
		return loadingTime(agent, SECOND);
	}

	private void onLoadingStart2(Delay<T> block, T agent, double delayTime) {
		// The resource was recorded by onSeizeTransporterOf or setTransporterOnEnter.
		onLoadingStart(agent, RackItemExtension.ext(agent).getSeizedResource());
	}

	private void onLoadingFinish(Delay<T> block, T agent) {
		onLoadingFinished(agent, RackItemExtension.ext(agent).getSeizedResource());
	}

	private void onLoadingRemove(Delay<T> block, T agent) {
		onRemove(agent);
	}

	private double waDelayTime(Delay<T> block, T agent) {
		// WA_1 holds no agent for any time.
		return 0;
	}

	private void storeAgentOnEnter(Delay<T> block, T agent, double delayTime) {
		// Builds state, reserves the slot and registers the agent. updateFinalPosition works on
		// agentState directly, so it runs before the map entry exists, and onEnter comes last, so
		// the hook sees the agent counted by size().
		StoredAgent agentState = prepareAgentState(agent);
		Storage storage = agentState.reservedCell.getStorage();
		StorageController controller = controllerOf(storage);
		RackReservation itemReservation = RackItemExtension.ext(agent).getReservation();
		// An item that arrives with a rack reservation may only be stored with SP_SPECIFIC_SLOT,
		// and then only in a slot the reservation accepts; both other cases raise errors.
		if (itemReservation != null) {
			// An agent that already has a reservation cannot be placed by an automatic slotting policy
			if (slottingPolicy == SlottingPolicy.SP_ACCORDING_TO_STORAGE || slottingPolicy == SlottingPolicy.SP_RANDOM_AVAILABLE) {
				error(Messages.ErrorMessage.CANNOT_STORE_AGENT_WITH_RESERVATION_DUE_TO_SLOTTING_POLICY.format(agent, itemReservation.toAddressString(), getFullName()));
			}
			// A slot was picked manually, checking if it belongs to the reservation domain
			else if (!itemReservation.isCompatible(agentState.reservedCell.slot())) {
				error(RackModuleMessages.Error.CANNOT_BE_STORED_HAS_ALREADY_RESERVED.getMessage(agent, agentState.reservedCell.slot(), itemReservation.toAddressString()));
			}
		}

		// Drive-in racks: without an existing reservation the level is set to -1 and reserveBay is
		// called for the slot's bay; an existing reservation is left as it is.
		if (storage.getRackType() == RACK_TYPE_DRIVE_IN) {
			if (itemReservation == null) {
				agentState.reservedCell.setLevel(-1);
				controller.reserveBay(agentState.reservedCell.slot().bay(), agent);
			}
		} else { // regular storage
			// Other racks reserve the slot when there is no reservation or when the existing one
			// is of type BAY; for example a BAY reservation still gets the slot reserved inside
			// it, while any other type needs nothing new.
			if (itemReservation == null || itemReservation.getType() == RackReservation.Type.BAY) {
				controller.reserveSlot(agentState.reservedCell.slot(), agent);
			}
		}

		agentState.updateFinalPosition(agent);
		agentStates.put(agent, agentState);
		RackItemExtension.ext(agent).saveSpeed();
		onEnter(agent);
	}

	private void onWaRemove(Delay<T> block, T agent) {
		onRemove(agent);
	}

	private double setTransporterDelayTime(Delay<T> block, T agent) {
		// Zero delay.
		return 0;
	}

	private void setTransporterOnEnter(Delay<T> block, T agent, double delayTime) {
		// storeExitFor routes agents here only when transporterOf returns a transporter.
		RackItemExtension.ext(agent).setSeizedResource(transporterOf(agent));
	}

	private double setPmlDelayTime(Delay<T> block, T agent) {
		// Zero delay.
		return 0;
	}

	private void setPmlOnEnter(Delay<T> block, T agent, double delayTime) {
		// Mirrors onSeizeUnit2 for a unit the agent already held: it is recorded, the agent's
		// speed is saved, and the agent moves at the unit's speed.
		Agent resource = findMovingResource(agent);
		RackItemExtension.ext(agent).setSeizedResource(resource);
		StoredAgent agentState = agentStateOf(agent);
		agentState.savedSpeed = agent.getSpeed();
		agent.setSpeed(resource.getSpeed(MPS));
		onSeizeResource(agent, resource);
		agent.setSpeed(resource.getSpeed()); // The agent moves with the resource speed
	}

	/**
	 * Tries rackBayQueue first and returns its result; otherwise suspends through seizeTrans for
	 * transporters, or through seize and then moveToBay for pool units, and returns null after
	 * acting or warning.
	 */
	@MireMexInternalAPI
	public Agent suspend(Agent agent) {
		Agent suspended = rackBayQueue.suspend(agent); // Check if the agent is currently inside Rack Queue
		if (suspended != null) {
			return suspended;
		}

		if (useAlreadySeized) {
			error(Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_WITH_ALREADY_SEIZED_RESOURCE.format(agent));
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
					if (seizeTrans.suspend(agent) == null) {
						MHLLogger.warning(Store.class, "Can\'t suspend agent=%s", agent);
					}
					break;
				case RESOURCE_PML:
					if (seize.suspend(agent) == null) {
						if (moveToBay.suspend(agent) == null) {
							MHLLogger.warning(Store.class, "Can\'t suspend agent=%s", agent);
						}
					}
					break;
				case RESOURCE_NONE:
					error(Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_HAS_NO_RESOURCE.format(agent));
					break;
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * Removes the agent from the block
	 */
	@Override
	public Agent remove(Agent who) {
		// The || chain stops at the first block that gives the agent back, so at most one of these
		// five removes it.
		boolean found = releaseTrans.remove(who) != null || seizeTrans.remove(who) != null
			|| seize.remove(who) != null || rackBayQueue.remove(who) != null || WA_1.remove(who) != null;
		// An agent still waiting here may already hold units seized through seize.
		if (found && getReleaseBlock() == release) {
			// Only the pool-resource mode has release as its release block, so only there are
			// seized units given back when the agent leaves one of the blocks above.
			release.releaseUnitsOf(who);
		}
		// An agent found in moveToBay has its units given back through release regardless of mode.
		if (moveToBay.remove(who) != null) {
			release.releaseUnitsOf(who);
			found = true;
		}
		// State is cleaned only when a block gave the agent up: the slot is unreserved, the rack
		// item extension is removed and the StoredAgent is dropped by value.
		StoredAgent agentState = agentStateOf((T) who);
		if (found && agentState != null) {
			controllerOf(agentState.reservedCell.getStorage()).unreserve(who);
			who.removeExt_xjal(who.tryExt(RackItemExtension.class));
			agentStates.values().remove(agentState);
			return who;
		} else {
			// Agents inside rackPutInternal, or still delivered by other blocks while holding
			// state, are not removed; the call logs a warning and returns null.
			if (RackItemExtension.ext(who).isInsidePutInternal()) {
				MHLLogger.warning(Store.class, Messages.WarningMessage.CANNOT_REMOVE_RACK_ITEM_STORAGE_NOT_FINISHED.getText(), who);
			} else if (agentStates.containsKey(who)) {
				MHLLogger.warning(Store.class, Messages.ErrorMessage.CANNOT_REMOVE_AGENT_BEING_DELIVERED.getText(), who);
			}
			return null;
		}
	}

	//
	// Helper classes and methods
	//
	public enum SlottingPolicy {
		/**
		 * SP_ACCORDING_TO_STORAGE picks the first storage with free cells and the first unit with
		 * space; SP_RANDOM_AVAILABLE picks a random storage and a random free slot;
		 * SP_SPECIFIC_SLOT uses slot(agent).
		 */
		SP_ACCORDING_TO_STORAGE,
		SP_RANDOM_AVAILABLE,
		SP_SPECIFIC_SLOT;

		/**
		 * Used when storage(agent) returned a StorageSystem: a storage is chosen inside the system
		 * before the slot.
		 */
		SlotPointer pointerForSystem(Store block, Agent agent, StorageSystem system) {
			switch (this) {
				case SP_ACCORDING_TO_STORAGE:
					return pointerInStorage(block, block.firstStorageIn(agent, system), agent);
				case SP_RANDOM_AVAILABLE:
					return randomPointerInStorage(block, block.randomStorageIn(agent, system), agent);
				case SP_SPECIFIC_SLOT:
					return slotPointerOf(block, agent);
				default:
					block.error("Unsupported slotting policy: %s", this);
					return null;
			}
		}

		/**
		 * Used when storage(agent) returned a Storage, or under SP_SPECIFIC_SLOT, where storage is
		 * null and ignored.
		 */
		SlotPointer pointerForStorage(Store block, Agent agent, Storage storage) {
			switch (this) {
				case SP_ACCORDING_TO_STORAGE:
					return pointerInStorage(block, storage, agent);
				case SP_RANDOM_AVAILABLE:
					return randomPointerInStorage(block, storage, agent);
				case SP_SPECIFIC_SLOT:
					return slotPointerOf(block, agent);
				default:
					block.error("Unsupported slotting policy: %s", this);
					return null;
			}
		}

		/**
		 * Takes the user's slot as the pointer through a cast via Object; a null slot raises an
		 * error.
		 */
		private SlotPointer slotPointerOf(Store block, Agent agent) {
			StorageSlot slot = block.slot(agent);
			if (slot == null) {
				block.error("Slot is null");
			}
			return (SlotPointer) (Object) slot;
		}

		/**
		 * First unit with space, then findAvailableSlot fills bay, level and depth; for instance
		 * units 0 and 1 full and unit 2 free gives unit 2.
		 */
		private SlotPointer pointerInStorage(Store block, Storage storage, Agent agent) {
			SlotPointer pointer = new SlotPointer();
			pointer.setStorage(storage);
			int next = block.firstRackWithSpace(agent, storage);
			pointer.setUnit(next);
			block.findAvailableSlot(agent, pointer);
			return pointer;
		}

		/**
		 * Fills the pointer with a random slot from the controller's available slots.
		 */
		private SlotPointer randomPointerInStorage(Store block, Storage storage, Agent agent) {
			SlotPointer pointer = new SlotPointer();
			pointer.setStorage(storage);
			block.pickRandomSlot(agent, pointer);
			return pointer;
		}
	}

	/**
	 * Inner class, so updateStoringTime, usesFreeSpaceNavigation and usesTransporter read Store's
	 * current moveAgentTo and useAlreadySeized, while resourceType is a copy taken when the agent
	 * entered.
	 */
	private class StoredAgent implements Serializable {
		/**
		 * Final target for moveToBay, moveToBayT and moveByCrane, set by updateFinalPosition.
		 */
		Position position;
		RackUnitAggregator rackUnit;
		/**
		 * Snapshot of Store.resourceType at creation; inside this class the bare name refers to
		 * this field.
		 */
		RackResourceType resourceType;
		/**
		 * Set only in pool-resource mode, and fleet only in transporter mode, both when
		 * useAlreadySeized is false.
		 */
		ResourcePool resourcePool;
		TransporterFleet fleet;
		/**
		 * The chosen cell; onRackPutExit overwrites it with the cell actually used at run time.
		 */
		CellPointer reservedCell;
		/**
		 * -1 unless moveAgentTo is AGENT_DESTINATION_AISLE.
		 */
		double storingTime;
		boolean autoRotation;
		double savedSpeed;
		final T agent;

		/**
		 * Creates an empty pointer; prepareAgentState fills it.
		 */
		StoredAgent(T agent) {
			this.resourceType = Store.this.resourceType;
			this.reservedCell = new CellPointer();
			this.agent = agent;
		}

		/**
		 * Recomputed when the agent enters rackPutInternal, so it uses the cell and seized
		 * resource current at that point.
		 */
		void updateStoringTime(T agent, CellPointer reservedCell) {
			if (moveAgentTo == AGENT_DESTINATION_AISLE) {
				storingTime = Store.this.storingTimeOf(agent, reservedCell);
			} else {
				storingTime = -1;
			}
		}

		/**
		 * Free-space navigation targets the slot entrance, otherwise the exit point of the network
		 * path, where a null exit raises an error naming storage, bay and unit.
		 */
		void updateFinalPosition(T agent) {
			if (usesFreeSpaceNavigation()) {
				position = slotEntrancePosition();
			} else {
				position = pathExitPosition();
				if (position == null) {
					error(Messages.ErrorMessage.FAILED_TO_STORE_AGENT_NO_NETWORK.format(agent, reservedCell.getStorage().getName(), reservedCell.getBay(), reservedCell.getUnit()));
				}
			}
		}

		/**
		 * Already seized: with no transporter the result is true exactly when the cell has no path
		 * exit, otherwise it follows the transporter's fleet. Not already seized: non-transporter
		 * modes use the same path-exit test, while transporter mode uses StoredAgent.fleet. A
		 * fleet counts only with FREE_SPACE_NAVIGATION.
		 */
		private boolean usesFreeSpaceNavigation() {
			TransporterFleet fleet = null;
			if (useAlreadySeized) {
				Agent transporter = transporterOf(agent);
				if (transporter == null) {
					if (pathExitPosition() == null) {
						return true;
					} else {
						return false;
					}
				} else {
					fleet = TransporterExtension.ext(transporter).getFleet();
				}
			} else {
				if (resourceType == RackResourceType.RESOURCE_TRANSPORTER) {
					// this.fleet is needed because the local variable fleet hides the field.
					fleet = this.fleet;
				} else {
					if (pathExitPosition() == null) {
						return true;
					} else {
						return false;
					}
				}
			}
			if (fleet != null && fleet.navigationType == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
				return true;
			}
			return false;
		}

		/**
		 * True when the agent is carried by a transporter: the agent's own transporter in
		 * already-seized mode, otherwise when the copied resourceType is RESOURCE_TRANSPORTER.
		 */
		private boolean usesTransporter() {
			if (useAlreadySeized) {
				Agent transporter = transporterOf(agent);
				if (transporter != null) {
					return true;
				} else {
					return false;
				}
			} else {
				if (resourceType == RackResourceType.RESOURCE_TRANSPORTER) {
					return true;
				} else {
					return false;
				}
			}
		}

		/**
		 * Both positions come from the storage controller for the reserved unit and bay.
		 */
		private Position pathExitPosition() {
			return controllerOf(reservedCell.getStorage()).getPathExitAdd(reservedCell.getUnit(), reservedCell.getBay());
		}

		private Position slotEntrancePosition() {
			return controllerOf(reservedCell.getStorage()).getSlotEntranceAdd(reservedCell.getUnit(), reservedCell.getBay());
		}
	}

	/**
	 * Per-agent state for every agent between WA_1 and plainTransfer or remove(); size() reports
	 * its size.
	 */
	private LinkedHashMap<T, StoredAgent> agentStates = new LinkedHashMap<>();

	/**
	 * Checks that the agent can be moved, fetches the pool or fleet, then picks the slot. Under
	 * SP_SPECIFIC_SLOT rackUnit stays null, the instanceof test fails and pointerForStorage
	 * receives null, which slotPointerOf never uses.
	 */
	private StoredAgent prepareAgentState(T agent) {
		StoredAgent state = new StoredAgent(agent);
		if (useAlreadySeized) {
			// An agent with neither a transporter nor exactly one moving resource unit cannot be
			// stored in already-seized mode.
			if (transporterOf(agent) == null && findMovingResource(agent) == null) {
				throw error("Impossible to store item in block [%s] because the agent [%s] has no seized resources or transporters. Consider seizing a resource/agent within the block by switching \"Use already seized resources\" off.",
						this, agent);
			}
		} else {
			if (resourceType == RESOURCE_PML) {
				state.resourcePool = resourcePool(agent);
				if (state.resourcePool == null) {
					error(Messages.ErrorMessage.ARGUMENT_IS_NULL.format("resourcePool"));
				}
			}
			if (resourceType == RESOURCE_TRANSPORTER) {
				state.fleet = fleet(agent);
				if (state.fleet == null) {
					error(Messages.ErrorMessage.ARGUMENT_IS_NULL.format("fleet"));
				}
			}
		}
		if (slottingPolicy != SP_SPECIFIC_SLOT) {
			state.rackUnit = storage(agent);
			if (state.rackUnit == null) {
				error(Messages.ErrorMessage.ARGUMENT_IS_NULL.format("storage"));
			}
		}
		// A StorageSystem lets the policy choose a storage first; anything else is treated as a
		// single Storage.
		if (state.rackUnit instanceof StorageSystem) {
			state.reservedCell.set(slottingPolicy.pointerForSystem(this, agent, (StorageSystem) state.rackUnit));
		} else {
			state.reservedCell.set(slottingPolicy.pointerForStorage(this, agent, (Storage) state.rackUnit));
		}
		return state;
	}

	private StoredAgent agentStateOf(T agent) {
		// Null for agents that have not passed WA_1 or have already left.
		return agentStates.get(agent);
	}

	private StorageController controllerOf(Storage storage) {
		// The controller comes from the block settings, keyed by storage.
		return getSettings().getStorageController(storage);
	}

	private Storage firstStorageIn(Agent agent, StorageSystem system) {
		// Takes the first storage in the order the system returns; null or empty raises an error
		// naming the system.
		Collection storagesWithAvailableCells = system.findStoragesWithAvailableCells(agent);
		if (storagesWithAvailableCells == null || storagesWithAvailableCells.isEmpty()) {
			error(Messages.ErrorMessage.NO_AVAILABLE_CELLS_IN_RANGE.format(system.getName()));
		}
		return (Storage) storagesWithAvailableCells.iterator().next();
	}

	private void findAvailableSlot(Agent agent, SlotPointer slotPointer) {
		StorageController controller = getSettings().getStorageController(slotPointer.getStorage());
		// The last argument is the inverse of the markup's ignore-cell-accessibility flag; when no
		// slot is found the unit is highlighted and an error raised.
		SlotPointer pointer = controller.findNextAvailableSlotInUnit(slotPointer.getUnit(), agent, !controller.markup.isIgnoreCellAccessibility());
		if (pointer == null) {
			RackModuleHelper.highlightUnit(slotPointer.getStorage(), slotPointer.getUnit());
			error(Messages.ErrorMessage.NO_AVAILABLE_CELLS_IN_RANGE.format(RackModuleHelper.unitToString(slotPointer.getStorage(), slotPointer.getUnit())));
		}
		slotPointer.set(pointer);
	}

	private int firstRackWithSpace(Agent agent, Storage storage) {
		// Linear scan for the lowest unit index with free cells for this agent; if none, next
		// stays -1 and an error is raised, which includes a storage with zero racks.
		int next = -1;
		int nUnits = storage.getNumberOfRacks();
		for (int u = 0; u < nUnits; u++) {
			if (storage.unitHasAvailableCells(u, agent)) {
				next = u;
				break;
			}
		}
		if (next == -1) {
			error(Messages.ErrorMessage.NO_AVAILABLE_CELLS_IN_RANGE.format(storage.getName()));
		}
		return next;
	}

	private Storage randomStorageIn(Agent agent, StorageSystem system) {
		// Like firstStorageIn, but picks any storage with free cells at random.
		Collection storagesWithAvailableCells = system.findStoragesWithAvailableCells(agent);
		if (storagesWithAvailableCells == null || storagesWithAvailableCells.isEmpty()) {
			error(Messages.ErrorMessage.NO_AVAILABLE_CELLS_IN_RANGE.format(system.getName()));
		}
		return (Storage) randomFrom(storagesWithAvailableCells);
	}

	public int size() {
		// Counts agents holding state, from entry through WA_1 until onExit or a successful
		// remove.
		return agentStates.size();
	}

	private double storingTimeOf(Agent agent, CellPointer target) {
		// Collects system, storage, seized resource and cell for the storingTime hook in seconds;
		// a hook result of 20 gives 20, while -1 raises an invalid-value error.
		StorageSystem storageSystem = (StorageSystem) target.getStorage().getStorageSystem();
		Storage storage = target.getStorage();
		Agent resource = RackItemExtension.ext(agent).getSeizedResource();
		StorageCell cell = target.getStorage().getCell(target.getUnit(), target.getBay(), target.getLevel(), target.getDepth());
		double time = storingTime(agent, storageSystem, storage, cell, resource, TimeUnits.SECOND);
		if (time < 0) {
			error(Messages.ErrorMessage.INVALID_PARAMETER_VALUE.format("delayTime", time));
		}
		return time;
	}

	private SelectOutputOut storeExitFor(Agent agent) {
		// Already seized: transporterAlreadySeized when the agent has a transporter, otherwise
		// pmlAlreadySeized. Otherwise transporter and pool modes pick their seize exits, and
		// RESOURCE_NONE falls through to withoutResource.
		if (useAlreadySeized) {
			if (transporterOf(agent) != null) {
				return transporterAlreadySeized;
			} else {
				return pmlAlreadySeized;
			}
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
					return transporterSeize;
				case RESOURCE_PML:
					return resourceSeize;
				default:
					break;
			}
		}
		return withoutResource;
	}

	private SelectOutputOut releaseExitFor(Agent agent) {
		// Mirrors storeExitFor: an already seized agent without a transporter goes to
		// resourceRelease, the same exit as pool mode.
		if (useAlreadySeized) {
			if (transporterOf(agent) != null) {
				return transporterRelease;
			} else {
				return resourceRelease;
			}
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
					return transporterRelease;
				case RESOURCE_PML:
					return resourceRelease;
				default:
					break;
			}
		}
		return withoutResourceExit;
	}

	/**
	 * Mirror of suspend: rackBayQueue first, then seizeTrans, or seize then moveToBay, returning
	 * null after acting or warning.
	 */
	@MireMexInternalAPI
	public Agent resume(Agent agent) {
		Agent resumed = rackBayQueue.resume(agent); // Check if the agent is currently inside Rack Queue
		if (resumed != null) {
			return resumed;
		}

		if (useAlreadySeized) {
			error(Messages.ErrorMessage.CANNOT_RESUME_AGENT_WITH_ALREADY_SEIZED_RESOURCE.format(agent));
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
					if (seizeTrans.resume(agent) == null) {
						MHLLogger.warning(Store.class, "Can\'t resume agent=%s", agent);
					}
					break;
				case RESOURCE_PML:
					if (seize.resume(agent) == null) {
						if (moveToBay.resume(agent) == null) {
							MHLLogger.warning(Store.class, "Can\'t resume agent=%s", agent);
						}
					}
					break;
				case RESOURCE_NONE:
					error(Messages.ErrorMessage.CANNOT_RESUME_AGENT_HAS_NO_RESOURCE.format(agent));
					break;
				default:
					break;
			}
		}
		return null;
	}

	private void pickRandomSlot(Agent agent, SlotPointer slotPointer) {
		// Raises an error naming the storage when the controller reports no available slot.
		Collection availableSlots = getSettings().getStorageController(slotPointer.getStorage()).getAvailableSlots(agent);
		if (availableSlots.isEmpty()) {
			error(Messages.ErrorMessage.NO_AVAILABLE_CELLS_IN_RANGE.format(slotPointer.getStorage().getName()));
		}
		slotPointer.set((SlotPointer) randomFrom(availableSlots));
	}

	/**
	 * Queue size of seizeTrans or seize depending on mode; 0 for RESOURCE_NONE and, with a
	 * warning, in already-seized mode.
	 */
	public int nWaitingForResource() {
		if (useAlreadySeized) {
			MHLLogger.warning(Store.class, "Method nWaitingForResource always returns 0 if \"Use already seized resources\" is switched on");
		} else {
			if (resourceType == RackResourceType.RESOURCE_TRANSPORTER) {
				return seizeTrans.size();
			} else if (resourceType == RackResourceType.RESOURCE_PML) {
				return seize.size();
			}
		}
		return 0;
	}

	/**
	 * Re-evaluates choice conditions for one agent in the block matching the mode; RESOURCE_NONE
	 * is an error.
	 */
	public void recalculateResourceChoiceConditions(T agent) {
		if (useAlreadySeized) {
			MHLLogger.warning(Store.class, "Method recalculateResourceChoiceConditions does nothing if \"Use already seized resources\" is switched on");
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
					seizeTrans.recalculateResourceChoiceConditions(agent);
					break;
				case RESOURCE_PML:
					seize.recalculateResourceChoiceConditions(agent);
					break;
				case RESOURCE_NONE:
					error(Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE.getText());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Same dispatch as the one-agent version, for all waiting agents.
	 */
	public void recalculateResourceChoiceConditions() {
		if (useAlreadySeized) {
			MHLLogger.warning(Store.class, "Method recalculateResourceChoiceConditions does nothing if \"Use already seized resources\" is switched on");
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
					seizeTrans.recalculateResourceChoiceConditions();
					break;
				case RESOURCE_PML:
					seize.recalculateResourceChoiceConditions();
					break;
				case RESOURCE_NONE:
					error(Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE.getText());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Only seize supports priority recalculation; transporter and no-resource modes raise an
	 * error.
	 */
	public void recalculateAgentPriority(T agent) {
		if (useAlreadySeized) {
			MHLLogger.warning(Store.class, "Method recalculateAgentPriority does nothing if \"Use already seized resources\" is switched on", agent);
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
				case RESOURCE_NONE:
					error(Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE.getText());
					break;
				case RESOURCE_PML:
					seize.recalculateAgentPriority(agent);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Same rule as recalculateAgentPriority, for all agents.
	 */
	public void recalculatePriorities() {
		if (useAlreadySeized) {
			MHLLogger.warning(Store.class, "Method recalculatePriorities does nothing if \"Use already seized resources\" is switched on");
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
				case RESOURCE_NONE:
					error(Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE.getText());
					break;
				case RESOURCE_PML:
					seize.recalculatePriorities();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public String toString() {
		// Four counters, for instance "In: 5", "Out: 3", "Contains: 2" and the waiting count from
		// nWaitingForResource.
		return getFullName() + ": Store\n"
			+ "  In:                  " + in.count() + "\n"
			+ "  Out:                 " + out.count() + "\n"
			+ "  Contains:            " + size() + "\n"
			+ "  Number of waiting:   " + nWaitingForResource() + "\n";
	}

	// Release block that frees the resource seized inside this block
	private Release getReleaseBlock() {
		// Null in already-seized mode and for RESOURCE_NONE; in transporter mode the inner release
		// of releaseTrans.
		if (useAlreadySeized) {
			return null;
		} else {
			switch (resourceType) {
				case RESOURCE_TRANSPORTER:
					return releaseTrans.release;
				case RESOURCE_PML:
					return release;
				default:
					return null;
			}
		}
	}

	private void releaseSeizedResource(Agent agent, Agent seizedResource, boolean isTransporter) {
		// Transporters the block or its fleet seized rejoin their level system and become IDLE;
		// every resource then gets its saved rotation back, becomes preemptable and is cleared
		// from the item, which needs the agent's StoredAgent to exist.
		if (isTransporter) {
			if (useAlreadySeized || agentStateOf((T) agent).fleet != null) {
				Level level = agent.getLevel();
				getSettings().getLevelSystem(level).addAgent2(seizedResource);
				TransporterExtension.ext(seizedResource).setState(TransporterState.IDLE);
			}
		}
		seizedResource.setAutomaticHorizontalRotation(agentStateOf((T) agent).autoRotation);
		seizedResource.ext(ResourceUnitExtension.class).setCannotBePreempted(false); // The resource may be preempted again
		RackItemExtension.ext(agent).setSeizedResource(null);
	}

	private Agent findMovingResource(Agent rackItem) {
		// Looks among the agent's units for those of a RESOURCE_MOVING pool that are not
		// transporters: exactly one is returned, none or two or more give null.
		List<Agent> resources = rackItem.resourceUnits();
		Agent resource = null;
		for (Agent unit : resources) {
			ResourceUnitExtension unitExtension = unit.tryExt(ResourceUnitExtension.class);
			if (unitExtension != null) {
				ResourcePool pool = unitExtension.resourcePool();
				if (pool != null && pool.type == ResourceType.RESOURCE_MOVING && !(unit instanceof ITransporter)) {
					if (resource == null) {
						resource = unit;
					} else {
						return null;
					}
				}
			}
		}
		return resource;
	}

	private Agent transporterOf(Agent agent) {
		// Null when the agent has no material item extension or no transporter.
		MaterialItemExtension itemExtension = MaterialItemExtension.tryExt(agent);
		return itemExtension == null ? null : itemExtension.getTransporter();
	}

	private double currentTime() {
		// Thin wrapper over time().
		return time();
	}

	/**
	 * Both presentation queries only delegate to the superclass.
	 */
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

	/**
	 * Shape identifiers, used by onShapeClick and by the onClick overrides in createShapes.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 2;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 5;
	@MireMexInternalCodegenAPI
	protected static final int _rectangle = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconBarActive = 7;
	@MireMexInternalCodegenAPI
	protected static final int _line = 8;
	@MireMexInternalCodegenAPI
	protected static final int _line1 = 9;
	@MireMexInternalCodegenAPI
	protected static final int _line2 = 10;
	@MireMexInternalCodegenAPI
	protected static final int _rectangle1 = 11;
	@MireMexInternalCodegenAPI
	protected static final int _rectangle2 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _polyline3 = 13;

	/**
	 * Vertex offsets of polyline3: (0,0), (4,4), (0,8) in the plane.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDX_xjal() { return new double[] { 0, 4, 0 }; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDY_xjal() { return new double[] { 0, 4, 8 }; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDZ_xjal() { return new double[] { 0, 0, 0 }; }

	@MireMexInternalCodegenAPI
	protected static final int _polyline4 = 14;

	/**
	 * Vertex offsets of polyline4: (0,0), (4,0), (4,-7), (8,-7).
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDX_xjal() { return new double[] { 0, 4, 4, 8 }; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDY_xjal() { return new double[] { 0, 0, -7, -7 }; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDZ_xjal() { return new double[] { 0, 0, 0, 0 }; }

	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 15;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 16;

	/**
	 * The info button is a closed triangle with vertices (0,0), (10,10), (10,0).
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[] { 0, 10, 10 }; }

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() { return new double[] { 0, 10, 0 }; }

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[] { 0, 0, 0 }; }

	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 17;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 18;

	/**
	 * Adds an empty element array to level2.
	 */
	@MireMexInternalCodegenAPI
	private void onBeforeInit() {
		level2.addAll(new LevelElement[0]);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int levelID, double x, double y) {
		// Clicking the counters hides them, the icon rectangle swallows the click by returning
		// true, the info button toggles counter visibility, and any other id goes to the
		// superclass.
		switch (id) {
			default:
				return super.onShapeClick(id, levelID, x, y);
			case _iconInfo:
				setCountersVisible(false);
				break;
			case _rectangle:
				return true;
			case _iconInfoButton:
				if (!isCountersVisible()) {
					setCountersVisible(true);
					break;
				}
				setCountersVisible(false);
				break;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private void updateSizeText(ShapeText iconInfoSize) {
		iconInfoSize.setX(20);
		iconInfoSize.setY(-27);
		iconInfoSize.setText(size());
	}

	@MireMexInternalCodegenAPI
	private void updateOutText(ShapeText iconInfoOut) {
		iconInfoOut.setX(41);
		iconInfoOut.setY(0);
		iconInfoOut.setText(out.count());
	}

	@MireMexInternalCodegenAPI
	private void updateInText(ShapeText iconInfoIn) {
		iconInfoIn.setX(-1);
		iconInfoIn.setY(0);
		iconInfoIn.setText(in.count());
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoVisibility(ShapeGroup iconInfo) {
		iconInfo.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateRectangleFill(ShapeRectangle rectangle) {
		rectangle.setFillColor(ConveyPresentationUtils.fillColor(in.count() > 0L));
	}

	@MireMexInternalCodegenAPI
	private void updateBarWidth(ShapeRectangle iconBarActive) {
		iconBarActive.setWidth(ConveyPresentationUtils.activeBarWidth(this, size() > 0, 40));
		iconBarActive.setFillColor(ConveyPresentationUtils.activeBarColor);
	}

	@MireMexInternalCodegenAPI
	private void updateButtonFill(ShapePolyLine iconInfoButton) {
		iconInfoButton.setFillColor(ConveyPresentationUtils.infoButtonColor);
	}

	@MireMexInternalCodegenAPI
	private void updateLineColor(ShapeLine iconInfoButtonLine) {
		iconInfoButtonLine.setColor(ColorConstants.white);
	}

	// Levels support

	private Level[] levels;

	@MireMexInternalCodegenAPI
	private void createShapes() {
		iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20, -15, 0, 0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
			@Override
			public void updateDynamicProperties() {
				updateSizeText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30, 0, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
			@Override
			public void updateDynamicProperties() {
				updateOutText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10, 0, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				updateInText(this);
				super.updateDynamicProperties();
			}
		};
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, -20, -15, 0, 0, null, ColorConstants.purple, 40, 30, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateRectangleFill(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return Store.this.onShapeClick(_rectangle, 0, x, y);
			}
		};
		iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, -20, -15, 0, 0, null, ColorConstants.purple, 10, 30, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateBarWidth(this);
				super.updateDynamicProperties();
			}
		};
		line = new ShapeLine(SHAPE_DRAW_2D, true, 2, -3, 0, ColorConstants.white, 10, 0, 0, 2, 10, LINE_STYLE_SOLID);
		line1 = new ShapeLine(SHAPE_DRAW_2D, true, 2, 8, 0, ColorConstants.white, 10, 0, 0, 2, 10, LINE_STYLE_SOLID);
		line2 = new ShapeLine(SHAPE_DRAW_2D, true, 13, -11, 0, ColorConstants.white, 0, 22, 0, 2, 10, LINE_STYLE_SOLID);
		rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, 2, 1, 0, 0, null, ColorConstants.white, 7, 4, 10, 1, LINE_STYLE_SOLID);
		rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D, true, 2, -10, 0, 0, null, ColorConstants.white, 7, 4, 10, 1, LINE_STYLE_SOLID);
		polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, -5, -11, 0, ColorConstants.white, null, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
		polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, -13, 0, 0, ColorConstants.white, null, 4, _polyline4_pointsDX_xjal(), _polyline4_pointsDY_xjal(), _polyline4_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 340, -425, 0, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateButtonFill(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return Store.this.onShapeClick(_iconInfoButton, 0, x, y);
			}
		};
		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 340, -425, 0, ColorConstants.white, 10, 10, 0, 1, 10, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateLineColor(this);
				super.updateDynamicProperties();
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void createShapeGroups() {
		iconInfo = new ShapeGroup(Store.this, SHAPE_DRAW_2D, true, 310, -410, 0, 0, iconInfoSize, iconInfoOut, iconInfoIn) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoVisibility(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return Store.this.onShapeClick(_iconInfo, 0, x, y);
			}
		};
		iconMnemonic = new ShapeGroup(Store.this, SHAPE_DRAW_2D, true, 330, -410, 0, 0, rectangle, iconBarActive, line, line1, line2, rectangle1, rectangle2, polyline3, polyline4);
	}

	/**
	 * Intentionally empty structure hook run at the end of doCreate.
	 */
	@MireMexInternalCodegenAPI
	private void initStructure() {
	}

	/**
	 * Shape fields filled by createShapes and createShapeGroups; level2 is filled by createLevels.
	 */
	protected ShapeText iconInfoSize;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle rectangle;
	protected ShapeRectangle iconBarActive;
	protected ShapeLine line;
	protected ShapeLine line1;
	protected ShapeLine line2;
	protected ShapeRectangle rectangle1;
	protected ShapeRectangle rectangle2;
	protected ShapePolyLine polyline3;
	protected ShapePolyLine polyline4;
	protected ShapeGroup iconMnemonic;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected Level level2;

	/**
	 * A 10-point SansSerif plain font, shared by the three counter texts.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = new Font("SansSerif", 0, 10);

	@Override
	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;

	/**
	 * level2 must exist before createShapes, and levels appends it after the superclass levels.
	 */
	private void createLevels() {
		level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0, true, true);
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level2 });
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

	/**
	 * in is mapped to WA_1's input and out to plainTransfer's output in doCreate.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/**
	 * Names the two ports by reference, otherwise defers to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == in) {
			return "in";
		}
		if (port == out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	/**
	 * Builds the embedded blocks and shapes at once; parameters are set later and read in
	 * doCreate.
	 */
	public Store(Engine engine, Agent owner, AgentList<? extends Store> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		instantiateEmbeddedObjects();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		ownerChangedHook();
	}

	/**
	 * Also creates the embedded blocks, replacing any created earlier.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateEmbeddedObjects();
	}

	/**
	 * Creates every block before createLevels, so the shapes and levels exist before doCreate uses
	 * them.
	 */
	@MireMexInternalCodegenAPI
	private void instantiateEmbeddedObjects() {
		moveToBay = instantiate_moveToBay_xjal();
		moveToBayT = instantiate_moveToBayT_xjal();
		rackPutInternal = instantiate_rackPutInternal_xjal();
		seize = instantiate_seize_xjal();
		plainTransfer = instantiate_plainTransfer_xjal();
		releaseCr = instantiate_releaseCr_xjal();
		seizeCr = instantiate_seizeCr_xjal();
		moveByCrane = instantiate_moveByCrane_xjal();
		releaseTrans = instantiate_releaseTrans_xjal();
		release = instantiate_release_xjal();
		transporterSeize = instantiate_transporterSeize_xjal();
		selectOutputIn1 = instantiate_selectOutputIn1_xjal();
		craneSeize = instantiate_craneSeize_xjal();
		resourceSeize = instantiate_resourceSeize_xjal();
		withoutResource = instantiate_withoutResource_xjal();
		transporterRelease = instantiate_transporterRelease_xjal();
		craneRelease = instantiate_craneRelease_xjal();
		resourceRelease = instantiate_resourceRelease_xjal();
		withoutResourceExit = instantiate_withoutResourceExit_xjal();
		selectOutputIn2 = instantiate_selectOutputIn2_xjal();
		rackBayQueue = instantiate_rackBayQueue_xjal();
		seizeTrans = instantiate_seizeTrans_xjal();
		loading = instantiate_loading_xjal();
		WA_1 = instantiate_WA_1_xjal();
		transporterAlreadySeized = instantiate_transporterAlreadySeized_xjal();
		pmlAlreadySeized = instantiate_pmlAlreadySeized_xjal();
		setTransporter = instantiate_setTransporter_xjal();
		setPML = instantiate_setPML_xjal();
		createLevels();

		ownerChangedHook();
	}

	@MireMexInternalCodegenAPI
	private void ownerChangedHook() {
	}

	/**
	 * Embedded blocks, created here and configured, created and wired in doCreate.
	 */
	public MoveTo<T> moveToBay;
	public MoveByTransporter<T> moveToBayT;
	public RackPutInternal rackPutInternal;
	public Seize<T> seize;
	public PlainTransfer<Agent> plainTransfer;
	public ReleaseCrane<T> releaseCr;
	public SeizeCrane<Agent> seizeCr;
	public MoveByCrane<T> moveByCrane;
	public ReleaseTransporter<T> releaseTrans;
	/**
	 * Also returned by getReleaseBlock and by seize's canceledUnitsRelease.
	 */
	@MireMexInternalAPI
	public Release<T> release;
	public SelectOutputOut<T> transporterSeize;
	public SelectOutputIn<T> selectOutputIn1;
	public SelectOutputOut<T> craneSeize;
	public SelectOutputOut<T> resourceSeize;
	public SelectOutputOut<T> withoutResource;
	public SelectOutputOut<T> transporterRelease;
	public SelectOutputOut<T> craneRelease;
	public SelectOutputOut<T> resourceRelease;
	public SelectOutputOut<T> withoutResourceExit;
	public SelectOutputIn<T> selectOutputIn2;
	public RackBayQueue rackBayQueue;
	public SeizeTransporter<T> seizeTrans;
	public Delay<T> loading;
	public Delay<T> WA_1;
	public SelectOutputOut<T> transporterAlreadySeized;
	public SelectOutputOut<T> pmlAlreadySeized;
	public Delay<T> setTransporter;
	public Delay<T> setPML;

	@MireMexInternalCodegenAPI
	private void preCreateHook() {
	}

	/**
	 * Sets up the presentation, then configures, finishes and creates each block in turn, and only
	 * then connects ports, so every port exists before it is wired.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		preCreateHook();
		setupPlainHook();
		// Gets, or creates if absent, the map stored under "UsdCollections" on the root agent's
		// extension.
		Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		createShapeGroups();
		onBeforeInit();
		level2.initialize();
		presentation.initialize_xjal(false, false, level2);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		preCreateHook();
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.Store.icon", "modelElementDescriptors"), true, true, iconInfo, iconMnemonic, iconInfoButton, iconInfoButtonLine);
		icon.setIconOffsets(310, -420);
		// Each block takes this block's parameters in its configure method before
		// createAsEmbedded.
		configureMoveToBay(moveToBay, null);
		{
			this.finishMoveToBayConfig(moveToBay, null);
		}
		moveToBay.createAsEmbedded();
		configureMoveToBayT(moveToBayT, null);
		{
			this.finishMoveToBayTConfig(moveToBayT, null);
		}
		moveToBayT.createAsEmbedded();
		configureRackPut(rackPutInternal, null);
		{
			this.finishRackPutConfig(rackPutInternal, null);
		}
		rackPutInternal.createAsEmbedded();
		configureSeize(seize, null);
		{
			this.finishSeizeConfig(seize, null);
		}
		seize.createAsEmbedded();
		configurePlainTransfer(plainTransfer, null);
		{
			this.finishPlainTransferConfig(plainTransfer, null);
		}
		plainTransfer.createAsEmbedded();
		configureReleaseCrane(releaseCr, null);
		{
			this.finishReleaseCraneConfig(releaseCr, null);
		}
		releaseCr.createAsEmbedded();
		configureSeizeCrane(seizeCr, null);
		{
			this.finishSeizeCraneConfig(seizeCr, null);
		}
		seizeCr.createAsEmbedded();
		configureMoveByCrane(moveByCrane, null);
		{
			this.finishMoveByCraneConfig(moveByCrane, null);
		}
		moveByCrane.createAsEmbedded();
		configureReleaseTransporter(releaseTrans, null);
		{
			this.finishReleaseTransporterConfig(releaseTrans, null);
		}
		releaseTrans.createAsEmbedded();
		configureRelease(release, null);
		{
			this.finishReleaseConfig(release, null);
		}
		release.createAsEmbedded();
		configureTransporterSeizeOut(transporterSeize, null);
		{
			this.finishTransporterSeizeOutConfig(transporterSeize, null);
		}
		transporterSeize.createAsEmbedded();
		configureSelectOutputIn1(selectOutputIn1, null);
		{
			this.finishSelectOutputIn1Config(selectOutputIn1, null);
		}
		selectOutputIn1.createAsEmbedded();
		configureCraneSeizeOut(craneSeize, null);
		{
			this.finishCraneSeizeOutConfig(craneSeize, null);
		}
		craneSeize.createAsEmbedded();
		configureResourceSeizeOut(resourceSeize, null);
		{
			this.finishResourceSeizeOutConfig(resourceSeize, null);
		}
		resourceSeize.createAsEmbedded();
		configureWithoutResourceOut(withoutResource, null);
		{
			this.finishWithoutResourceOutConfig(withoutResource, null);
		}
		withoutResource.createAsEmbedded();
		configureTransporterReleaseOut(transporterRelease, null);
		{
			this.finishTransporterReleaseOutConfig(transporterRelease, null);
		}
		transporterRelease.createAsEmbedded();
		configureCraneReleaseOut(craneRelease, null);
		{
			this.finishCraneReleaseOutConfig(craneRelease, null);
		}
		craneRelease.createAsEmbedded();
		configureResourceReleaseOut(resourceRelease, null);
		{
			this.finishResourceReleaseOutConfig(resourceRelease, null);
		}
		resourceRelease.createAsEmbedded();
		configureWithoutResourceExitOut(withoutResourceExit, null);
		{
			this.finishWithoutResourceExitOutConfig(withoutResourceExit, null);
		}
		withoutResourceExit.createAsEmbedded();
		configureSelectOutputIn2(selectOutputIn2, null);
		{
			this.finishSelectOutputIn2Config(selectOutputIn2, null);
		}
		selectOutputIn2.createAsEmbedded();
		configureRackBayQueue(rackBayQueue, null);
		{
			this.finishRackBayQueueConfig(rackBayQueue, null);
		}
		rackBayQueue.createAsEmbedded();
		configureSeizeTransporter(seizeTrans, null);
		{
			this.finishSeizeTransporterConfig(seizeTrans, null);
		}
		seizeTrans.createAsEmbedded();
		configureLoading(loading, null);
		{
			this.finishLoadingConfig(loading, null);
		}
		loading.createAsEmbedded();
		configureWA(WA_1, null);
		{
			this.finishWAConfig(WA_1, null);
		}
		WA_1.createAsEmbedded();
		configureTransporterAlreadySeizedOut(transporterAlreadySeized, null);
		{
			this.finishTransporterAlreadySeizedOutConfig(transporterAlreadySeized, null);
		}
		transporterAlreadySeized.createAsEmbedded();
		configurePmlAlreadySeizedOut(pmlAlreadySeized, null);
		{
			this.finishPmlAlreadySeizedOutConfig(pmlAlreadySeized, null);
		}
		pmlAlreadySeized.createAsEmbedded();
		configureSetTransporter(setTransporter, null);
		{
			this.finishSetTransporterConfig(setTransporter, null);
		}
		setTransporter.createAsEmbedded();
		configureSetPml(setPML, null);
		{
			this.finishSetPmlConfig(setPML, null);
		}
		setPML.createAsEmbedded();

		// Create port connections
		out.map((Port) plainTransfer.out);
		// Chains as wired: WA_1 to selectOutputIn1; seize routes to moveToBay or loading then
		// moveToBayT; crane through seizeCr and moveByCrane; all into rackBayQueue,
		// rackPutInternal, selectOutputIn2, a release block, and plainTransfer to out.
		moveToBay.in.connect((Port) withoutResource.out);
		rackPutInternal.out.connect((Port) selectOutputIn2.in);
		moveToBay.in.connect((Port) seize.out);
		releaseCr.out.connect((Port) plainTransfer.in);
		seizeCr.in.connect((Port) craneSeize.out);
		moveByCrane.in.connect((Port) seizeCr.out);
		moveByCrane.out.connect((Port) rackBayQueue.in);
		plainTransfer.in.connect((Port) releaseTrans.out);
		plainTransfer.in.connect((Port) release.out);
		moveToBay.out.connect((Port) rackBayQueue.in);
		resourceSeize.out.connect((Port) seize.in);
		craneRelease.out.connect((Port) releaseCr.in);
		transporterRelease.out.connect((Port) releaseTrans.in);
		resourceRelease.out.connect((Port) release.in);
		withoutResourceExit.out.connect((Port) plainTransfer.in);
		moveToBayT.out.connect((Port) rackBayQueue.in);
		rackBayQueue.out.connect((Port) rackPutInternal.in);
		transporterSeize.out.connect((Port) seizeTrans.in);
		seizeTrans.out.connect((Port) loading.in);
		loading.out.connect((Port) moveToBayT.in);
		selectOutputIn1.in.connect((Port) WA_1.out);
		// The block's in port feeds WA_1, the first embedded step.
		in.map((Port) WA_1.in);
		transporterAlreadySeized.out.connect((Port) setTransporter.in);
		setTransporter.out.connect((Port) loading.in);
		pmlAlreadySeized.out.connect((Port) setPML.in);
		setPML.out.connect((Port) moveToBay.in);

		setupInitialConditions_xjal(Store.class);

		initStructure();
	}

	/**
	 * Destroys the ports first, then each block in creation order, then the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		in.onDestroy();
		out.onDestroy();

		moveToBay.onDestroy();
		moveToBayT.onDestroy();
		rackPutInternal.onDestroy();
		seize.onDestroy();
		plainTransfer.onDestroy();
		releaseCr.onDestroy();
		seizeCr.onDestroy();
		moveByCrane.onDestroy();
		releaseTrans.onDestroy();
		release.onDestroy();
		transporterSeize.onDestroy();
		selectOutputIn1.onDestroy();
		craneSeize.onDestroy();
		resourceSeize.onDestroy();
		withoutResource.onDestroy();
		transporterRelease.onDestroy();
		craneRelease.onDestroy();
		resourceRelease.onDestroy();
		withoutResourceExit.onDestroy();
		selectOutputIn2.onDestroy();
		rackBayQueue.onDestroy();
		seizeTrans.onDestroy();
		loading.onDestroy();
		WA_1.onDestroy();
		transporterAlreadySeized.onDestroy();
		pmlAlreadySeized.onDestroy();
		setTransporter.onDestroy();
		setPML.onDestroy();

		super.onDestroy();
	}

	/**
	 * Finishes the superclass first, then each block in creation order.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		moveToBay.doFinish();
		moveToBayT.doFinish();
		rackPutInternal.doFinish();
		seize.doFinish();
		plainTransfer.doFinish();
		releaseCr.doFinish();
		seizeCr.doFinish();
		moveByCrane.doFinish();
		releaseTrans.doFinish();
		release.doFinish();
		transporterSeize.doFinish();
		selectOutputIn1.doFinish();
		craneSeize.doFinish();
		resourceSeize.doFinish();
		withoutResource.doFinish();
		transporterRelease.doFinish();
		craneRelease.doFinish();
		resourceRelease.doFinish();
		withoutResourceExit.doFinish();
		selectOutputIn2.doFinish();
		rackBayQueue.doFinish();
		seizeTrans.doFinish();
		loading.doFinish();
		WA_1.doFinish();
		transporterAlreadySeized.doFinish();
		pmlAlreadySeized.doFinish();
		setTransporter.doFinish();
		setPML.doFinish();
	}

	/**
	 * Starts the superclass first, then each block in creation order.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		moveToBay.startAsEmbedded();
		moveToBayT.startAsEmbedded();
		rackPutInternal.startAsEmbedded();
		seize.startAsEmbedded();
		plainTransfer.startAsEmbedded();
		releaseCr.startAsEmbedded();
		seizeCr.startAsEmbedded();
		moveByCrane.startAsEmbedded();
		releaseTrans.startAsEmbedded();
		release.startAsEmbedded();
		transporterSeize.startAsEmbedded();
		selectOutputIn1.startAsEmbedded();
		craneSeize.startAsEmbedded();
		resourceSeize.startAsEmbedded();
		withoutResource.startAsEmbedded();
		transporterRelease.startAsEmbedded();
		craneRelease.startAsEmbedded();
		resourceRelease.startAsEmbedded();
		withoutResourceExit.startAsEmbedded();
		selectOutputIn2.startAsEmbedded();
		rackBayQueue.startAsEmbedded();
		seizeTrans.startAsEmbedded();
		loading.startAsEmbedded();
		WA_1.startAsEmbedded();
		transporterAlreadySeized.startAsEmbedded();
		pmlAlreadySeized.startAsEmbedded();
		setTransporter.startAsEmbedded();
		setPML.startAsEmbedded();
	}

	/**
	 * Runs the superclass setup and then the plain-variable hook.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		setupPlainHook();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainHook() {
	}

	// Embedded agent lists

	@Override
	public List<Object> getEmbeddedObjects() {
		// Appends all twenty-eight blocks to the superclass list, creating one if the superclass
		// returned null.
		List<Object> r = super.getEmbeddedObjects();
		if (r == null) r = new LinkedList<Object>();
		r.add(moveToBay);
		r.add(moveToBayT);
		r.add(rackPutInternal);
		r.add(seize);
		r.add(plainTransfer);
		r.add(releaseCr);
		r.add(seizeCr);
		r.add(moveByCrane);
		r.add(releaseTrans);
		r.add(release);
		r.add(transporterSeize);
		r.add(selectOutputIn1);
		r.add(craneSeize);
		r.add(resourceSeize);
		r.add(withoutResource);
		r.add(transporterRelease);
		r.add(craneRelease);
		r.add(resourceRelease);
		r.add(withoutResourceExit);
		r.add(selectOutputIn2);
		r.add(rackBayQueue);
		r.add(seizeTrans);
		r.add(loading);
		r.add(WA_1);
		r.add(transporterAlreadySeized);
		r.add(pmlAlreadySeized);
		r.add(setTransporter);
		r.add(setPML);
		return r;
	}

	/**
	 * Narrows the superclass results to Store types with unchecked casts.
	 */
	@Override
	public AgentList<? extends Store> getPopulation() {
		return (AgentList<? extends Store>) super.getPopulation();
	}

	@Override
	public List<? extends Store> agentsInRange(double radius) {
		return (List<? extends Store>) super.agentsInRange(radius);
	}
}
