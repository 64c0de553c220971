package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourcePreemptionPolicy;
import com.miremex.libraries.processmodeling.ResourceSelectionMode;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.WrapUpPolicy;

/**
 * Retrieval block whose settings are overridable methods returning defaults; the setters forward
 * parameter changes to the inner seizeTrans, seize and move blocks.
 */
public class Retrieve<T extends Agent> 
	extends MHLBlock_xjal {
	
	/// Public API
	/**
	 * Block providing possibility to retrieve entity from warehouse
	 */
	
	/**
	 * Defines place where to pick agent from
	 */
	public TakeAgentFrom takeAgentFrom;
	/// Destination of releaseTransporter
	public ReleaseTransporter.DestinationType transporterReleaseDestinationType;

	public boolean customizeResourceChoice;

	public boolean customizeTransporterChoice;

	public SeizeTransporter.DispatchingPolicy dispatchingPolicy;

	/**
	 * Short aliases for library enum values, used as the defaults returned by the methods below.
	 */
	public static final ReleaseTransporter.DestinationType RELEASE_NODE = ReleaseTransporter.DEST_NODE;
	public static final ResourcePreemptionPolicy WPP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
	public static final WrapUpPolicy WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS;
	public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_HOME = ReleaseTransporter.MP_RETURNS_TO_HOME;
	public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_IF_NO_OTHER_TASKS = ReleaseTransporter.RP_IF_NO_OTHER_TASKS;
	public static final TaskPreemptionPolicy RPP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION;
	public static final ResourceSelectionMode RESOURCE_SELECTION_SOME_UNIT = ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT;
	public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_NEAREST = SeizeTransporter.DISPATCHING_POLICY_NEAREST;
	public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_NO_PREEMPTION = SeizeTransporter.PP_NO_PREEMPTION;
	public static final TakeAgentFrom TAKE_FROM_CELL = TakeAgentFrom.TAKE_FROM_CELL;
	public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_WAIT_FOR_ORIGINAL = SeizeTransporter.PP_WAIT_FOR_ORIGINAL;

	//region transporter fields
	public SeizeTransporter<T> seizeTrans;
	/**
	 * Carries the agent to its destination together with moveToDestTWithoutRelease; both receive
	 * the same release destination type.
	 */
	public MoveByTransporter<T> moveToDestT;
	public Seize<T> seize;
	public MoveByTransporter<T> moveToDestTWithoutRelease;
	//endregion

	/**
	 * Place the agent is taken from: the storage cell or the aisle
	 */
	public enum TakeAgentFrom {
		/**
		 * Default value, per _takeAgentFrom_DefaultValue_xjal.
		 */
		TAKE_FROM_CELL,
		TAKE_FROM_AISLE
	}


	/// PUBLIC API
	/// MoveToResource
	/**
	 * A destination path where the transporter must go to reach the resource.
	 */
	public Path destinationPathTransporter(T agent, Agent resource) {
		// null by default, so no destination path is supplied until a subclass overrides it.
		return null;
	}

	/**
	 * Returns boolean value, indicating if the paths starting position is set on its beginning or on its end
	 */
	public boolean destinationPathOffsetFromBeginningTransporter(T agent, Agent resource) {
		// true by default, so the path offset is taken from the path's beginning.
		return true;
	}

	/**
	 * The distance from the beginning of the destination path
	 * where the transporter must go to reach the resource (in meters)
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double destinationPathOffsetTransporter(T agent, Agent resource) {
		// Default offset of 0 m from the path start.
		return 0;
	}

	/**
	 * The distance from the beginning of the destination path
	 * where the transporter must go to reach the resource
	 */
	public final double destinationPathOffsetTransporter(T agent, Agent resource, LengthUnits unit) {
		// Final wrapper that converts the meter result of the overridable method, e.g. 2.5 m asked
		// for in centimeters gives 250; override the three-argument method, not this one.
		return LengthUnits.METER.convertTo(destinationPathOffsetTransporter(agent, resource), unit);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_destinationPathOffsetTransporter() {
		// Must stay METER, because the converting overload always treats the overridable method's
		// result as meters.
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_destinationPathOffsetTransporter() {
		return LengthUnits.METER;
	}

	/**
	 * A destination conveyor where the transporter must go to reach the resource.
	 */
	public ConveyorPath destinationConveyorTransporter(T agent, Agent resource) {
		return null;
	}

	/**
	 * Returns boolean value, indicating if the conveyors starting position is set on its beginning or on its end
	 */
	public boolean destinationConveyorOffsetFromBeginningTransporter(T agent, Agent resource) {
		// true by default, so the conveyor offset is taken from the conveyor's beginning.
		return true;
	}

	/**
	 * The distance from the beginning of the destination conveyor
	 * where the transporter must go to reach the resource (in meters)
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double destinationConveyorOffsetTransporter(T agent, Agent resource) {
		// Default offset of 0 m from the conveyor start.
		return 0;
	}

	/**
	 * The distance from the beginning of the destination conveyor
	 * where the transporter must go to reach the resource
	 */
	public final double destinationConveyorOffsetTransporter(T agent, Agent resource, LengthUnits unit) {
		// Same conversion for the conveyor offset; with the default 0 m the result is 0 in any
		// unit.
		return LengthUnits.METER.convertTo(destinationConveyorOffsetTransporter(agent, resource), unit);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_destinationConveyorOffsetTransporter() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_destinationConveyorOffsetTransporter() {
		return LengthUnits.METER;
	}

	/**
	 * Returns the position on conveyor the transporter must go to reach the resource
	 */
	public PositionOnConveyor destinationPositionOnConveyorTransporter(T agent, Agent resource) {
		return null;
	}

	/**
	 * Returns initial station for transporter to move to resource
	 */
	public ConveyorStation destinationConveyorStationTransporter(T agent, Agent resource) {
		return null;
	}

	public boolean changeOrientation(T agent) {
		return false;
	}

	public AgentOrientation orientation(T agent) {
		return AGENT_ORIENTATION_FRONT;
	}

	public boolean destinationInNetworkTransporter(T agent, Agent resource) {
		return false;
	}

	public INetwork destinationNetworkTransporter(T agent, Agent resource) {
		return null;
	}

	public Level destinationLevelTransporter(T agent, Agent resource) {
		return null;
	}

	@MireMexInternalCodegenAPI
	public TakeAgentFrom _takeAgentFrom_DefaultValue_xjal() {
		// TAKE_FROM_CELL is the default place to take the agent from.
		return TAKE_FROM_CELL;
	}

	public void set_takeAgentFrom(TakeAgentFrom takeAgentFrom) {
		// Assigning the current value returns here, so the runtime-change error below is reported
		// only for a real change.
		if (takeAgentFrom == this.takeAgentFrom) {
			return;
		}
		TakeAgentFrom takeAgentFromOld_xjal = this.takeAgentFrom;
		// The field is overwritten before the error is reported, so it already holds the new value
		// when error is called.
		this.takeAgentFrom = takeAgentFrom;
		onChange_takeAgentFrom_xjal(takeAgentFromOld_xjal);
		onChange();
	}

	/**
	 * Passes the current value in the old-value slot; the handler never reads its argument, so
	 * this always ends in the same error.
	 */
	protected void onChange_takeAgentFrom() {
		onChange_takeAgentFrom_xjal(takeAgentFrom);
	}

	/**
	 * The place to take the agent from may not be changed at runtime
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_takeAgentFrom_xjal(TakeAgentFrom takeAgentFromOld_xjal) {
		// Reacts the same way to every value: takeAgentFrom counts as fixed, and any change made
		// through the setter reports an error.
		error(LibraryMessages.Message.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("takeAgentFrom"));
	}

	///
	/**
	 * Called when "Customize resource choice" checkbox is checked
	 */
	public boolean resourceChoiceCondition(T entity, Agent resource,
										   ResourcePool resourcePool) {
		// Admits every resource by default.
		return true;
	}

	/**
	 * Called when "Customize transporter choice" checkbox is checked
	 */
	public boolean transporterChoiceCondition(T entity,
	                                          Agent resource,
	                                          TransporterFleet<?> transporterFleet) {
		// Admits every transporter by default.
		return true;
	}

	public ResourceSelectionMode resourceSelectionMode(T agent,
	                                                   ResourcePool resourcePool) {
		return RESOURCE_SELECTION_SOME_UNIT;
	}

	public double priority(T agent) {
		// All agents share priority 0 by default.
		return 0;
	}

	/**
	 * Property allowing an agent, waiting for a task, to seize resources occupied by other tasks
	 */
	public boolean taskMayPreemptOtherTasks(T agent) {
		// By default a waiting task may preempt tasks holding the resources it needs.
		return true;
	}

	public TaskPreemptionPolicy resourceTaskPreemptionPolicy(T agent) {
		return RPP_NO_PREEMPTION;
	}

	public SeizeTransporter.TransporterTaskPreemptionPolicy transporterTaskPreemptionPolicy(T agent) {
		return TPP_NO_PREEMPTION;
	}

	public SeizeTransporter.TransporterTaskPreemptionPolicy TransporterSeizeAtDowntimePolicy(T agent, Agent resource, Downtime downtime) {
		// At downtime the default is to wait for the original transporter.
		return TPP_WAIT_FOR_ORIGINAL;
	}

	public Enter TransporterSeizeTerminatedTasksEnter(T agent, Agent resource) {
		// null by default; no Enter block is given for terminated tasks.
		return null;
	}

	public ReleaseTransporter.TransporterReleaseMovingPolicy transporterReleaseMovingPolicy(Agent agent) {
		return MP_RETURNS_TO_HOME;
	}

	/**
	 * By default the transporter goes home after release.
	 */
	public boolean afterReleaseGoHome(T agent, Agent resource) {
		return true;
	}

	@MireMexInternalCodegenAPI
	public ReleaseTransporter.DestinationType _transporterReleaseDestinationType_DefaultValue_xjal() {
		return RELEASE_NODE;
	}

	public void set_transporterReleaseDestinationType(ReleaseTransporter.DestinationType transporterReleaseDestinationType) {
		// Same-value guard: skips reconfiguring both move blocks and the onChange() call.
		if (transporterReleaseDestinationType == this.transporterReleaseDestinationType) {
			return;
		}
		ReleaseTransporter.DestinationType transporterReleaseDestinationTypeOld_xjal = this.transporterReleaseDestinationType;
		this.transporterReleaseDestinationType = transporterReleaseDestinationType;
		onChange_transporterReleaseDestinationType_xjal(transporterReleaseDestinationTypeOld_xjal);
		onChange();
	}

	/**
	 * Passes the current value as the old one; the handler reads only the field.
	 */
	protected void onChange_transporterReleaseDestinationType() {
		onChange_transporterReleaseDestinationType_xjal(transporterReleaseDestinationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_transporterReleaseDestinationType_xjal(ReleaseTransporter.DestinationType transporterReleaseDestinationTypeOld_xjal) {
		// Both move blocks get the same release destination type, so they must already be non-null
		// when this runs.
		moveToDestT.set_releaseDestinationType(transporterReleaseDestinationType);
		moveToDestTWithoutRelease.set_releaseDestinationType(transporterReleaseDestinationType);
	}

	public Path transporterReleaseDestinationPath(Agent agent) {
		return null;
	}

	/**
	 * Returns boolean value, indicating if the paths starting position is set on its beginning or on its end
	 */
	public boolean transporterReleaseDestinationPathOffsetFromBeginning(Agent agent) {
		return true;
	}

	/**
	 * Returns the distance from the beginning of the Transporter Release path,
	 * where the agent must be released
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double transporterReleaseDestinationPathOffset(Agent agent) {
		return 0;
	}

	/**
	 * Returns the distance from the beginning of the Transporter Release path,
	 * where the agent must be released
	 */
	public final double transporterReleaseDestinationPathOffset(Agent agent, LengthUnits unit) {
		// Converts the meter release offset; e.g. 1.2 m asked for in millimeters gives 1200.
		return LengthUnits.METER.convertTo(transporterReleaseDestinationPathOffset(agent), unit);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_transporterReleaseDestinationPathOffset() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_transporterReleaseDestinationPathOffset() {
		return LengthUnits.METER;
	}

	public Attractor transporterReleaseDestinationAttractor(Agent agent) {
		return null;
	}

	/**
	 * Returns the node where agent must be released
	 */
	public Node transporterReleaseDestinationNode(Agent entity) {
		return null;
	}

	/**
	 * Returns the conveyor where agent must be released
	 */
	public ConveyorPath transporterReleaseDestinationConveyor(Agent agent) {
		return null;
	}

	/**
	 * Returns boolean value, indicating if the conveyors starting position is set on its beginning or on its end
	 */
	public boolean transporterReleaseDestinationConveyorOffsetFromBeginning(Agent agent) {
		return true;
	}

	/**
	 * Returns the distance from the beginning of the conveyor
	 * where the agent must be released
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double transporterReleaseDestinationConveyorOffset(Agent agent) {
		return 0;
	}

	/**
	 * Returns the distance from the beginning of the conveyor
	 * where the agent must be released
	 */
	public final double transporterReleaseDestinationConveyorOffset(Agent agent, LengthUnits unit) {
		// Converts the meter conveyor release offset into the requested unit; override the
		// one-argument version.
		return LengthUnits.METER.convertTo(transporterReleaseDestinationConveyorOffset(agent), unit);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_transporterReleaseDestinationConveyorOffset() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_transporterReleaseDestinationConveyorOffset() {
		return LengthUnits.METER;
	}

	/**
	 * Returns the destination position agent must be released on
	 */
	public PositionOnConveyor transporterReleaseDestinationPositionOnConveyor(Agent agent) {
		return null;
	}

	/**
	 * Returns the station where agent must be released at
	 */
	public ConveyorStation transporterReleaseDestinationConveyorStation(Agent agent) {
		return null;
	}

	public double transporterReleaseDestinationX(Agent agent) {
		return 0;
	}

	public double transporterReleaseDestinationY(Agent agent) {
		return 0;
	}

	public double transporterReleaseDestinationZ(Agent agent) {
		return 0;
	}

	public boolean transporterReleaseDestinationInNetwork(Agent agent) {
		return false;
	}

	public INetwork transporterReleaseDestinationNetwork(Agent agent) {
		return null;
	}

	public Level transporterReleaseDestinationLevel(Agent agent) {
		return null;
	}

	public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent resources) {
		return WRAP_UP_ALWAYS;
	}

	public ReleaseTransporter.TransporterReleaseReturnPolicy transporterReleaseReturnPolicy(Agent agent) {
		return RP_IF_NO_OTHER_TASKS;
	}

	public double wrapUpTaskPriority(T agent, Agent resources) {
		return 0;
	}

	/**
	 * Property allowing a wrap up method to seize resources occupied by other transporter tasks
	 */
	public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent resources) {
		return WPP_NO_PREEMPTION;
	}

	/**
	 * Comparator function used to customize resource choice.
	 */
	public boolean resourceComparison(Agent resource1, Agent resource2, T entity) {
		// Returns false for every pair, so by default neither resource is preferred over the
		// other.
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean _customizeResourceChoice_DefaultValue_xjal() {
		return false;
	}

	public void set_customizeResourceChoice(boolean customizeResourceChoice) {
		if (customizeResourceChoice == this.customizeResourceChoice) {
			return;
		}
		boolean customizeResourceChoiceOld_xjal = this.customizeResourceChoice;
		this.customizeResourceChoice = customizeResourceChoice;
		onChange_customizeResourceChoice_xjal(customizeResourceChoiceOld_xjal);
		onChange();
	}

	/**
	 * Re-applies the current flag to seize.
	 */
	protected void onChange_customizeResourceChoice() {
		onChange_customizeResourceChoice_xjal(customizeResourceChoice);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customizeResourceChoice_xjal(boolean customizeResourceChoiceOld_xjal) {
		// The inner seize block keeps its own copy of this flag; the two stay equal only while
		// changes go through set_customizeResourceChoice.
		seize.set_customizeResourceChoice(customizeResourceChoice);
	}

	@MireMexInternalCodegenAPI
	public boolean _customizeTransporterChoice_DefaultValue_xjal() {
		return false;
	}

	public void set_customizeTransporterChoice(boolean customizeTransporterChoice) {
		if (customizeTransporterChoice == this.customizeTransporterChoice) {
			return;
		}
		boolean customizeTransporterChoiceOld_xjal = this.customizeTransporterChoice;
		this.customizeTransporterChoice = customizeTransporterChoice;
		onChange_customizeTransporterChoice_xjal(customizeTransporterChoiceOld_xjal);
		onChange();
	}

	/**
	 * Function called when {@link #customizeTransporterChoice} is checked
	 */
	public boolean transporterComparison(Agent transporter1,
	                                     Agent transporter2,
	                                     T seize) {
		// Returns false for every pair, so by default no transporter is preferred.
		return false;
	}

	/**
	 * Re-applies the current flag to seizeTrans.
	 */
	protected void onChange_customizeTransporterChoice() {
		onChange_customizeTransporterChoice_xjal(customizeTransporterChoice);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customizeTransporterChoice_xjal(boolean customizeTransporterChoiceOld_xjal) {
		// The transporter choice flag takes effect in seizeTrans; assigning the field directly
		// leaves seizeTrans unchanged.
		seizeTrans.set_customizeTransporterChoice(customizeTransporterChoice);
	}

	@MireMexInternalCodegenAPI
	public SeizeTransporter.DispatchingPolicy _dispatchingPolicy_DefaultValue_xjal() {
		return DISPATCHING_POLICY_NEAREST;
	}

	public void set_dispatchingPolicy(SeizeTransporter.DispatchingPolicy dispatchingPolicy) {
		if (dispatchingPolicy == this.dispatchingPolicy) {
			return;
		}
		SeizeTransporter.DispatchingPolicy dispatchingPolicyOld_xjal = this.dispatchingPolicy;
		this.dispatchingPolicy = dispatchingPolicy;
		onChange_dispatchingPolicy_xjal(dispatchingPolicyOld_xjal);
		onChange();
	}

	/**
	 * Re-applies the current policy to seizeTrans.
	 */
	protected void onChange_dispatchingPolicy() {
		onChange_dispatchingPolicy_xjal(dispatchingPolicy);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_dispatchingPolicy_xjal(SeizeTransporter.DispatchingPolicy dispatchingPolicyOld_xjal) {
		// Dispatching is done by seizeTrans, so the new policy is pushed there; the field alone
		// has no effect.
		seizeTrans.set_dispatchingPolicy(dispatchingPolicy);
	}

	/**
	 * Returns a rating used by the transporter dispatching.
	 */
	public double transporterRating(Agent agent2,
	                                T resource) {
		// Every transporter gets the same rating of 0.0 by default, so ratings do not tell
		// candidates apart.
		return 0.0;
	}

	/**
	 * Same default rating of 0.0 for every resource.
	 */
	public double resourceRating(Agent arg1, T arg2) {
		return 0.0;
	}


	/**
	 * Empty hook called with the agent and its storage cell; subclasses add behaviour.
	 */
	public void onEnter(T agent, StorageCell resource) {
		//to be defined in subclasses
	}

	public void onSeizeResource(T agent, Agent resource) {
		// to be defined in subclasses
	}

	public void onSeizeTransporter(T agent, Agent transporter) {
		//to be defined in subclasses
	}

	/// Event called when transporter has arrived to the destination
	public void onResourceArrived(T agent, Agent resource) {
		//to be defined in subclasses
	}

	/// Event called when retrieval from the cell starts
	public void onRetrievalStart(T agent,
	                             Agent movingResource,
	                             double timeToRetrieve,
	                             StorageCell cell) {
		//to be defined in subclasses
	}

	public void onRetrievalFinished(T agent) {
		//to be defined in subclasses
	}

	/// Event to be called when retrieved from the cell unit is being unloaded
	public void onUnloadingStart(T agent, Agent movingResource) {
		//to be defined in subclasses
	}

	public void onUnloadingFinished(T agent, Agent transporter) {
		//to be defined in subclasses
	}

	/**
	 * Time needed for retrieving (in seconds)
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double retrievingTime(Agent agent,
	                             Storage cellBlock,
	                             StorageSystem warehouse,
	                             StorageCell cell,
	                             Agent transporter) {
		// Default retrieval time of 0 s.
		return 0;
	}

	public final double retrievingTime(Agent agent, Storage cellBlock, StorageSystem warehouse, StorageCell cell,
	                                   Agent transporter, TimeUnits unit) {
		// Converts the seconds returned by retrievingTime, e.g. 90 s asked for in minutes gives
		// 1.5.
		return TimeUnits.SECOND.convertTo(retrievingTime(agent, cellBlock, warehouse, cell, transporter), unit);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_retrievingTime() {
		// Must stay SECOND to match what the converting overload assumes.
		return TimeUnits.SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_retrievingTime() {
		return TimeUnits.SECOND;
	}

	/**
	 * Lowering speed (in meters per second).
	 * This should be set to the speed of storage/retrieval machine vertical movement.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double loweringSpeed(Agent agent, Agent transporter) {
		// Default 0.2 m/s; asked for in km/h through the overload below it gives 0.72.
		return 0.2;
	}

	public final double loweringSpeed(Agent agent, Agent transporter, SpeedUnits unit) {
		// The overridable method's result is always read as meters per second.
		return SpeedUnits.MPS.convertTo(loweringSpeed(agent, transporter), unit);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_loweringSpeed() {
		return SpeedUnits.MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_loweringSpeed() {
		return SpeedUnits.MPS;
	}

}
