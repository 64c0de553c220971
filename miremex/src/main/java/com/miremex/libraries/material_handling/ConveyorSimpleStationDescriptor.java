/*
 * Holds the settings of a simple conveyor station and serves its runtime queries. Each parameter
 * field has a setter that skips unchanged values, runs a per-parameter hook with the old value,
 * and then calls onChange(). Name-based access to the same fields goes through setParameter and
 * getParameter. Overridable methods supply the process time, the resource choices, the preemption
 * policy and the event callbacks. Queries about agents, state, statistics and maintenance are
 * forwarded to a station controller, which is bound directly or looked up lazily from the markup.
 * The markup must therefore be set before that lookup and before setCapacity or getAgent can build
 * their messages.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.ConveyorSimpleStationDelayType;
import com.miremex.engine.markup.ConveyorSimpleStationLoadingMode;
import com.miremex.engine.markup.ConveyorSimpleStationProcessingMode;
import com.miremex.engine.markup.ConveyorSimpleStationState;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.material_handling.IConveyorSimpleStationDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.Seize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Descriptor for one station on a conveyor, parameterised by the agent type T that the station
 * processes. Most runtime queries answer with a neutral value (false, 0, an empty list or IDLE)
 * while no station controller is bound.
 */
public class ConveyorSimpleStationDescriptor<T extends Agent> extends MaintenanceableMarkupDescriptor_xjal implements IConveyorSimpleStationDescriptor<T> {

	/**
	 * How the station delays agents; set_delayType and the other setters notify listeners, while
	 * direct writes to this field do not.
	 */
	public ConveyorSimpleStationDelayType delayType;

	/**
	 * Default read by setParametersToDefaultValues: the timeout delay type.
	 */
	@MireMexInternalCodegenAPI
	public ConveyorSimpleStationDelayType _delayType_DefaultValue_xjal() {
		return CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT;
	}

	/**
	 * Identity comparison skips the hook and onChange() when the value is unchanged. Otherwise the
	 * field is updated first, then the hook receives the old value and onChange() runs last.
	 */
	public void set_delayType(ConveyorSimpleStationDelayType p) {
		if( p == delayType ) return;
		ConveyorSimpleStationDelayType oldValue = delayType;
		delayType = p;
		onChange_delayType_xjal(oldValue);
		onChange();
	}

	/**
	 * Re-runs the hook with the current value rather than an old one, so the hook can be triggered
	 * without changing the field.
	 */
	protected void onChange_delayType() {
		onChange_delayType_xjal(delayType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_delayType_xjal(ConveyorSimpleStationDelayType p) {
	}
	/**
	 * Default process time, a sample from triangular(5, 10, 15) read in seconds as the unit
	 * methods below declare; override to supply another time for the agent and its seized
	 * resources.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double processTime(final T from, final List<T> resources) {
		return triangular(5, 10, 15);
	}

	/**
	 * Converts the seconds value into the requested units; for example, a sample of 12 seconds
	 * asked for in minutes gives 12 / 60 = 0.2.
	 */
	public final double processTime(final T from, final List<T> resources, final TimeUnits units) {
		return SECOND.convertTo(processTime(from, resources), units);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_processTime() { return SECOND; }
	
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_processTime() { return SECOND; }


	/**
	 * Station capacity, default 1. A change made through set_capacity rebuilds the station's level
	 * elements once a station is bound.
	 */
	public int capacity;

	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		return 1;
	}

	public void set_capacity(int p) {
		if( p == capacity ) return;
		int oldValue = capacity;
		capacity = p;
		onChange_capacity_xjal(oldValue);
		onChange();
	}

	protected void onChange_capacity() {
		onChange_capacity_xjal(capacity);
	}

	/**
	 * Runs only after a station is bound; before binding, capacity is just stored.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_capacity_xjal(int p) {
		if (station!=null){	
			station.addLevelElements();		
		}
	}

	public ConveyorSimpleStationProcessingMode processingMode;

	@MireMexInternalCodegenAPI
	public ConveyorSimpleStationProcessingMode _processingMode_DefaultValue_xjal() {
		return SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL;
	}

	public void set_processingMode(ConveyorSimpleStationProcessingMode p) {
		if( p == processingMode ) return;
		ConveyorSimpleStationProcessingMode oldValue = processingMode;
		processingMode = p;
		onChange_processingMode_xjal(oldValue);
		onChange();
	}

	protected void onChange_processingMode() {
		onChange_processingMode_xjal(processingMode);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_processingMode_xjal(ConveyorSimpleStationProcessingMode p) {
	}

	public ConveyorSimpleStationLoadingMode loadingMode;

	@MireMexInternalCodegenAPI
	public ConveyorSimpleStationLoadingMode _loadingMode_DefaultValue_xjal() {
		return SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING;
	}

	public void set_loadingMode(ConveyorSimpleStationLoadingMode p) {
		if( p == loadingMode ) return;
		ConveyorSimpleStationLoadingMode oldValue = loadingMode;
		loadingMode = p;
		onChange_loadingMode_xjal(oldValue);
		onChange();
	}

	protected void onChange_loadingMode() {
		onChange_loadingMode_xjal(loadingMode);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_loadingMode_xjal(ConveyorSimpleStationLoadingMode p) {
	}

	/**
	 * When true, the station seizes resources for processing, using the resource methods below;
	 * default false.
	 */
	public boolean useResources;

	@MireMexInternalCodegenAPI
	public boolean _useResources_DefaultValue_xjal() {
		return false;
	}

	public void set_useResources(boolean p) {
		if( p == useResources ) return;
		boolean oldValue = useResources;
		useResources = p;
		onChange_useResources_xjal(oldValue);
		onChange();
	}

	protected void onChange_useResources() {
		onChange_useResources_xjal(useResources);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_useResources_xjal(boolean p) {
	}

	public boolean seizeFromOnePool;

	@MireMexInternalCodegenAPI
	public boolean _seizeFromOnePool_DefaultValue_xjal() {
		return false;
	}

	public void set_seizeFromOnePool(boolean p) {
		if( p == seizeFromOnePool ) return;
		boolean oldValue = seizeFromOnePool;
		seizeFromOnePool = p;
		onChange_seizeFromOnePool_xjal(oldValue);
		onChange();
	}

	protected void onChange_seizeFromOnePool() {
		onChange_seizeFromOnePool_xjal(seizeFromOnePool);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_seizeFromOnePool_xjal(boolean p) {
	}
	/**
	 * Default resource sets: one alternative that holds no pools, so nothing is seized unless this
	 * method is overridden.
	 */
	@Override
	public ResourcePool[][] resourceSets(final T from, final List<T> resources) {
		return new ResourcePool[][] { new ResourcePool[0] };
	}

	/**
	 * Default pool used when seizing from one pool; null until overridden.
	 */
	@Override
	public ResourcePool resourcePool(final T from, final List<T> resources) {
		return null;
	}

	/**
	 * Number of units to seize per agent, 1 by default.
	 */
	public int resourceQuantity(final T from, final List<T> resources) {
		return 1;
	}

	/**
	 * Whether seized resources are sent to a destination; false by default, so the destination
	 * methods below are not consulted unless this is overridden.
	 */
	public boolean sendResources(final T from, final List<T> resources, final Agent resource) {
		return false;
	}

	/**
	 * Chooses which destination method applies when resources are sent: a node by default, or an
	 * attractor or coordinates.
	 */
	public Seize.DestinationType resourceDestinationType;

	@MireMexInternalCodegenAPI
	public Seize.DestinationType _resourceDestinationType_DefaultValue_xjal() {
		return Seize.DestinationType.DEST_NODE;
	}

	public void set_resourceDestinationType(Seize.DestinationType p) {
		if( p == resourceDestinationType ) return;
		Seize.DestinationType oldValue = resourceDestinationType;
		resourceDestinationType = p;
		onChange_resourceDestinationType_xjal(oldValue);
		onChange();
	}

	protected void onChange_resourceDestinationType() {
		onChange_resourceDestinationType_xjal(resourceDestinationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_resourceDestinationType_xjal(Seize.DestinationType p) {
	}
	/**
	 * Destination defaults are null for node and attractor and 0 for each coordinate.
	 */
	public INode<?, ?> resourceDestinationNode(final T from, final List<T> resources, final Agent resource) {
		return null;
	}

	public Attractor resourceDestinationAttractor(final T from, final List<T> resources, final Agent resource) {
		return null;
	}

	public double resourceDestinationX(final T from, final List<T> resources, final Agent resource) {
		return 0;
	}

	public double resourceDestinationY(final T from, final List<T> resources, final Agent resource) {
		return 0;
	}

	public double resourceDestinationZ(final T from, final List<T> resources, final Agent resource) {
		return 0;
	}
	
	/**
	 * True by default: a resource that moved here returns home when released.
	 */
	public boolean movingGoHome(final T from, final List<T> resources, final Agent resource) {
		return true;
	}

	
	public boolean customizeResourceChoice;

	@MireMexInternalCodegenAPI
	public boolean _customizeResourceChoice_DefaultValue_xjal() {
		return false;
	}

	public void set_customizeResourceChoice(boolean p) {
		if( p == customizeResourceChoice ) return;
		boolean oldValue = customizeResourceChoice;
		customizeResourceChoice = p;
		onChange_customizeResourceChoice_xjal(oldValue);
		onChange();
	}

	protected void onChange_customizeResourceChoice() {
		onChange_customizeResourceChoice_xjal(customizeResourceChoice);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customizeResourceChoice_xjal(boolean p) {
	}
	/**
	 * Default accepts every candidate, so the resource choice is left unfiltered.
	 */
	public boolean resourceChoiceCondition(final T from, final List<T> resources, final Agent candidate, final ResourcePool containingSet) {
		return true;
	}

	/**
	 * Task priority of this station's requests, 0 by default.
	 */
	public double priority(final T from, final List<T> resources ) {
		return 0;
	}

	/**
	 * Whether this station's tasks may preempt others; default true. It may only be set before a
	 * station is bound.
	 */
	public boolean taskMayPreemptOtherTasks;

	@MireMexInternalCodegenAPI
	public boolean _taskMayPreemptOtherTasks_DefaultValue_xjal() {
		return true;
	}

	public void set_taskMayPreemptOtherTasks(boolean p) {
		if( p == taskMayPreemptOtherTasks ) return;
		boolean oldValue = taskMayPreemptOtherTasks;
		taskMayPreemptOtherTasks = p;
		onChange_taskMayPreemptOtherTasks_xjal(oldValue);
		onChange();
	}

	protected void onChange_taskMayPreemptOtherTasks() {
		onChange_taskMayPreemptOtherTasks_xjal(taskMayPreemptOtherTasks);
	}

	/**
	 * Once a station is bound, a change made through set_taskMayPreemptOtherTasks reports an
	 * error. Direct field writes through setParameter with set_versions false do not reach this
	 * check.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_taskMayPreemptOtherTasks_xjal(boolean p) {
		if (station!=null){
			error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY
					.format("Task may preempt"));
		}
	}
	/**
	 * Default policy: no preemption of this station's own tasks.
	 */
	public TaskPreemptionPolicy taskPreemptionPolicy(final T from, final List<T> resources) {
		return TaskPreemptionPolicy.PP_NO_PREEMPTION;
	}

	/**
	 * Empty callbacks for process start and finish, edge enter and exit, and task suspend, resume
	 * and terminate events; override to react.
	 */
	public void onProcessStarted(final T from, final List<T> resources ){ }

	public void onProcessFinished(final T from, final List<T> resources){ }

	public void onLeadingEdgeEnter(final T from){ }

	public void onTrailingEdgeEnter(final T from){ }

	public void onLeadingEdgeExit(final T from){ }

	public void onTrailingEdgeExit(final T from){ }

	public void onTaskSuspended(final T from, final List<T> resources, final Agent task){ }

	public void onTaskResumed(final T from, final List<T> resources, final Agent task) { }

	public void onTaskTerminated(final T from, final List<T> resources, final Agent task){ }


	/**
	 * Downtime blocks attached to this station; null by default, which means no downtimes.
	 */
	public Downtime[] downtimes;

	@MireMexInternalCodegenAPI
	public Downtime[] _downtimes_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Arrays are compared by reference, so an array with the same contents but a new identity
	 * still counts as a change.
	 */
	public void set_downtimes(Downtime[] p) {
		if( p == downtimes ) return;
		Downtime[] oldValue = downtimes;
		downtimes = p;
		onChange_downtimes_xjal(oldValue);
		onChange();
	}

	protected void onChange_downtimes() {
		onChange_downtimes_xjal(downtimes);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_downtimes_xjal(Downtime[] p) {
	}


	/**
	 * Restores the superclass defaults first, then writes each field directly, so no change hooks
	 * or onChange() run during the reset.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();

		delayType = _delayType_DefaultValue_xjal();

		capacity = _capacity_DefaultValue_xjal();

		processingMode = _processingMode_DefaultValue_xjal();

		loadingMode = _loadingMode_DefaultValue_xjal();

		useResources = _useResources_DefaultValue_xjal();

		seizeFromOnePool = _seizeFromOnePool_DefaultValue_xjal();

		resourceDestinationType = _resourceDestinationType_DefaultValue_xjal();

		customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();

		taskMayPreemptOtherTasks = _taskMayPreemptOtherTasks_DefaultValue_xjal();

		downtimes = _downtimes_DefaultValue_xjal();

	}

	/**
	 * With set_versions true the value goes through the setter, which fires the hook and
	 * onChange(); with false the field is assigned silently. Names not matched here fall through
	 * to the superclass, whose result is returned.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean set_versions) {
		switch(name) {
			case "delayType": {
				if(set_versions) set_delayType((ConveyorSimpleStationDelayType)value);
				else delayType = (ConveyorSimpleStationDelayType)value;
			}
			return true;

			case "capacity": {
				// Any Number is accepted and truncated by intValue(); for example, a Double of 3.7
				// becomes a capacity of 3.
				if(set_versions) set_capacity(((Number)value).intValue());
				else capacity = ((Number)value).intValue();
			}
			return true;

			case "processingMode": {
				if(set_versions) set_processingMode((ConveyorSimpleStationProcessingMode)value);
				else processingMode = (ConveyorSimpleStationProcessingMode)value;
			}
			return true;

			case "loadingMode": {
				if(set_versions) set_loadingMode((ConveyorSimpleStationLoadingMode)value);
				else loadingMode = (ConveyorSimpleStationLoadingMode)value;
			}
			return true;

			case "useResources": {
				// Casting to boolean unboxes a Boolean, so a null value throws
				// NullPointerException here and in the other boolean cases.
				if(set_versions) set_useResources((boolean)value);
				else useResources = (boolean)value;
			}
			return true;

			case "seizeFromOnePool": {
				if(set_versions) set_seizeFromOnePool((boolean)value);
				else seizeFromOnePool = (boolean)value;
			}
			return true;

			case "resourceDestinationType": {
				if(set_versions) set_resourceDestinationType((Seize.DestinationType)value);
				else resourceDestinationType = (Seize.DestinationType)value;
			}
			return true;

			case "customizeResourceChoice": {
				if(set_versions) set_customizeResourceChoice((boolean)value);
				else customizeResourceChoice = (boolean)value;
			}
			return true;

			case "taskMayPreemptOtherTasks": {
				if(set_versions) set_taskMayPreemptOtherTasks((boolean)value);
				else taskMayPreemptOtherTasks = (boolean)value;
			}
			return true;

			case "downtimes": {
				if(set_versions) set_downtimes((Downtime[])value);
				else downtimes = (Downtime[])value;
			}
			return true;

		}
		return super.setParameter(name, value, set_versions);
	}

	/**
	 * Primitive fields are boxed before the unchecked cast to the caller's type; an unknown name
	 * is delegated to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		switch(name) {
			case "delayType": return (T) delayType;

			case "capacity": return (T)Integer.valueOf(capacity);

			case "processingMode": return (T) processingMode;

			case "loadingMode": return (T) loadingMode;

			case "useResources": return (T)Boolean.valueOf(useResources);

			case "seizeFromOnePool": return (T)Boolean.valueOf(seizeFromOnePool);

			case "resourceDestinationType": return (T) resourceDestinationType;

			case "customizeResourceChoice": return (T)Boolean.valueOf(customizeResourceChoice);

			case "taskMayPreemptOtherTasks": return (T)Boolean.valueOf(taskMayPreemptOtherTasks);

			case "downtimes": return (T) downtimes;

		}
		return super.getParameter(name);
	}

	/**
	 * Shared by every instance of the class; built on the first call to getParameterNames and
	 * reused afterwards.
	 */
	@MireMexInternalCodegenAPI
	private static String[] cachedParameterNames;

	/**
	 * The superclass names come first, followed by this class's ten parameters in declaration
	 * order; later calls return the cached array itself.
	 */
	@Override
	public String[] getParameterNames() {
		if( cachedParameterNames != null ) return cachedParameterNames;
		List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		list.add("delayType");
		list.add("capacity");
		list.add("processingMode");
		list.add("loadingMode");
		list.add("useResources");
		list.add("seizeFromOnePool");
		list.add("resourceDestinationType");
		list.add("customizeResourceChoice");
		list.add("taskMayPreemptOtherTasks");
		list.add("downtimes");
		cachedParameterNames = list.toArray(new String[list.size()]);
		return cachedParameterNames;
	}

	/**
	 * Element descriptors are created once per class and returned by getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors12 = createElementDescriptors(ConveyorSimpleStationDescriptor.class);


	/**
	 * Runtime controller that all agent, state and maintenance queries are forwarded to. It is
	 * transient, so it must be bound again or looked up again after restoring.
	 */
	@MireMexCustomSerialization
	private transient ConveyorSimpleStation_xjal station;

	@MireMexCustomSerialization
	private transient ConveyorSimpleStation markup;


	@Override
	@MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors() {
		return elementDescriptors12;
	}

	/**
	 * Binds the controller and adopts its engine and owner, but only where this descriptor has
	 * none yet, so an existing engine or owner is kept.
	 */
	void bindStation(final ConveyorSimpleStation_xjal station_){
		this.station = station_;
		if (getEngine()==null) {
			setEngine(station_.getEngine());
		}
		if (getOwner()==null) {
			restoreOwner(station_.getOwner());
		}
	}

	public int getCapacity(){
		return capacity;
	}

	/**
	 * A warning is issued only when the capacity actually changes to 0. It goes to the markup's
	 * space when one exists, otherwise to this descriptor, and reading the markup's name requires
	 * the markup to be set.
	 */
	public void setCapacity(int capacity_){
		if (capacity != capacity_ && capacity_==0){
			(markup.getSpace()!=null ? markup.getSpace() : this)
					.warning(Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_SET_TO_0
					.format(markup.getName()));
		}
		set_capacity(capacity_);
	}

	/**
	 * Returns false while no station is bound; otherwise returns the station's onInitDone result.
	 */
	public boolean isFailed(){		
		return station == null ? false : station.onInitDone();
	}
	/**
	 * Resolves the station first so that a station found through the markup can be reached, then
	 * calls its createLevels.
	 */
	public void fail(){
		refreshStatistics();
		if (station!=null){
			station.createLevels();
		}
	}

	/**
	 * Calls the station's initStructure only if a station is bound; it does not resolve the
	 * station first.
	 */
	public void repair(){
		if (station!=null){
			station.initStructure();
		}
	}

	public boolean isUseResources (){
		return useResources;
	}

	public void setUseResources(boolean useResources){
		set_useResources(useResources);
	}

	public boolean isSeizeFromOnePool(){
		return seizeFromOnePool;
	}

	public void setSeizeFromOnePool(boolean seizeFromOnePool){
		set_seizeFromOnePool(seizeFromOnePool);
	}

	public Object getResourceDestinationType(){
		return resourceDestinationType;
	}

	/**
	 * The Object argument is cast to Seize.DestinationType, so any other type throws
	 * ClassCastException.
	 */
	public void setResourceDestinationType(Object resourceDestinationType){
		set_resourceDestinationType((Seize.DestinationType)resourceDestinationType);
	}

	public ConveyorSimpleStationDelayType getDelayType(){
		return delayType;
	}

	public void setDelayType(ConveyorSimpleStationDelayType delayType){
		set_delayType(delayType);
	}

	public void stopProcess() {
		if (station!=null){
			station.onStructureReady();			
		}		
	}

	/**
	 * Returns 0 while no station is bound, so getAgent rejects every index in that case.
	 */
	public int size(){		
		return station == null ? 0 : station.size();
	}

	/**
	 * Indices run from 0 to size()-1; for example, with 3 agents, index 3 throws. The message
	 * includes the markup's full name, so the markup must be set.
	 */
	public T getAgent(int i) {
		int size = size();
		if (i < 0 || i >= size) {
			throw new IndexOutOfBoundsException(String.format("%s: Index %s out of bounds for length %s", markup.getFullName(), i, size) );
		}
		return (T)station.getAgent(i);
	}

	/**
	 * Returns an empty list while no station is bound; otherwise the station's onBeforeInit result
	 * is cast to List<T> without a check.
	 */
	public List<T> getAgents() {
		return station == null ? Collections.<T> emptyList() :  (List<T>) (List) station.onBeforeInit();
	}

	public boolean contains(Agent agent){
		return station == null ? false : station.contains(agent);
	}

	/**
	 * Reports success as a non-null result from the station's remove.
	 */
	public boolean removeAgent(Agent agent){			
		return station == null ? false : station.remove(agent) != null;
	}


	public boolean isProcessing(){		
		return station == null ? false : station.resetPlainVariables();
	}

	public ConveyorSimpleStationLoadingMode getLoadingMode(){
		return loadingMode;
	}

	public void setLoadingMode(ConveyorSimpleStationLoadingMode loadingMode){
		set_loadingMode(loadingMode);
	}

	/**
	 * Reports IDLE while no station is bound.
	 */
	public ConveyorSimpleStationState getState(){		
		return station == null ? ConveyorSimpleStationState.IDLE : station.getTopBlock();
	}

	public void resetStats() {
		if (station!=null){
			station.resetStats();
		}		
	}

	/**
	 * Both state-time queries return 0.0 when no station is bound; otherwise the station computes
	 * the value in the given units.
	 */
	public double totalStateTime(final ConveyorSimpleStationState whichState, final TimeUnits units){
		return station == null ? 0.0 : station.totalStateTime(whichState, units);
	}

	public double meanStateTime(final ConveyorSimpleStationState whichState, final TimeUnits units){
		return station == null ? 0.0 : station.meanStateTime(whichState, units);
	}


	public boolean isCustomizeResourceChoice(){
		return customizeResourceChoice;
	}

	/**
	 * Untyped bridge to resourceChoiceCondition; the set must be a ResourcePool, or the cast
	 * throws ClassCastException.
	 */
	public boolean getResourceChoiceCondition(T from, List<T> resources, Agent candidate, Object containingSet){
		return resourceChoiceCondition(from, resources, candidate, (ResourcePool)containingSet);
	}

	public void setProcessingMode(ConveyorSimpleStationProcessingMode processingMode){
		set_processingMode(processingMode);
	}

	public ConveyorSimpleStationProcessingMode getProcessingMode(){
		return processingMode;
	}

	/**
	 * Per-agent query that returns false without a station; otherwise returns the station's
	 * canAgentLeave result for that agent.
	 */
	public boolean isProcessing(Agent agent){	
		return station == null ? false : station.canAgentLeave(agent);
	}

	public void stopProcess(Agent agent){
		if (station!=null){
			station.onAgentRemoved(agent);
		}		
	}
	/**
	 * Any other AbstractMarkup subtype throws ClassCastException; the stored markup is the key
	 * that refreshStatistics uses to find the station.
	 */
	public void setMarkup(AbstractMarkup markup) {
		this.markup = (ConveyorSimpleStation)markup;
	}
	@Override
	public AbstractMarkup getMarkup() {
		return markup;
	}

	/**
	 * Called first by fail, by each maintenance method and by getPMLProxy, so those calls can
	 * reach a station that was never bound directly; once found, the station is kept for later
	 * calls.
	 */
	@Override
	void refreshStatistics() {
		// The station is looked up on first need in the settings, where the conveyor system
		// registered it for the markup. Without markup there is nothing to look up, so an internal
		// error is reported.
		if (station==null){
			if (markup==null)
				error("Internal error: markup is not ready yet!");
			station = MHLUtils.getStartupConf(this).getSettings().getPathController(markup);
		}
	}

	/**
	 * Simulation time in seconds recorded by initPlainVariables at creation and each time plain
	 * variables are set up again.
	 */
	private double statisticsStartTime;

	public double getStatisticsStartTime() {
		return statisticsStartTime;
	}

	public boolean getTaskMayPreemptOtherTasks() {
		return taskMayPreemptOtherTasks;
	}

	public void setTaskMayPreemptOtherTasks(boolean val){
		set_taskMayPreemptOtherTasks(val);
	}


	/**
	 * Returns the downtimes array itself, typed as IDowntime.
	 */
	@Override
	public IDowntime<?>[] getDowntimeBlocks() {
		return (IDowntime<?>[])downtimes;
	}

	/**
	 * The three maintenance actions resolve the station first and act only for Downtime instances
	 * while a station exists; any other IDowntime implementation is ignored.
	 */
	public void stopMaintenanceManually(IDowntime<?> downtime) {		
		refreshStatistics();
		if (downtime instanceof Downtime && station!=null){
			station.stopMaintenanceManually((Downtime)downtime);
		}

	}

	public void startMaintenanceManually(IDowntime<?> downtime) {
		refreshStatistics();
		if (downtime instanceof Downtime && station!=null){
			station.startMaintenanceManually((Downtime)downtime);
		}

	}

	public void restartMaintenanceTriggers(IDowntime<?> downtime) {
		refreshStatistics();
		if (downtime instanceof Downtime && station!=null){
			station.restartMaintenanceTriggers((Downtime)downtime);
		}

	}

	/**
	 * Returns false when the downtime is not a Downtime or no station could be found.
	 */
	public boolean isMaintenanceActive(IDowntime<?> downtime) {
		refreshStatistics();
		if (downtime instanceof Downtime && station!=null){
			return station.isMaintenanceActive((Downtime)downtime);
		}
		return false;
	}

	private double currentTime(){
		return time();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent embeddedAgent) {
		return super.isEmbeddedAgentPresentationVisible( embeddedAgent );
	}

	/**
	 * Adds an empty element array to the level, so the level receives no elements here; doCreate
	 * calls it before the level is initialised.
	 */
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
        level.addAll(new LevelElement[0]);
	}
	
    /**
     * This class's levels: the superclass levels followed by the one created in createLevels.
     */
    private Level[] levels12;
    @Override
    public Level[] getLevels() {
        return levels12;
    }
    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
    }
    
    /**
     * Set by createLevels and passed to the presentation in doCreate, so doCreate needs
     * createLevels to have run first.
     */
    protected Level level;
    @MireMexInternalCodegenAPI
    private void initCustomObjects() {
	}

	@MireMexInternalCodegenAPI
	private void onCreateFinished() {
	}
	
    /**
     * Creates one 2D/3D level with base height 0 that uses the parent transform and is specific to
     * this agent.
     */
    private void createLevels() {
        this.level = new Level(this /* owner */, "level", SHAPE_DRAW_2D3D /* shapeDrawMode */, 0 /* baseHeight */, true /* useParentTransform */, true /* isAgentSpecific */);
        // Appending keeps the superclass levels at the front of the array returned by getLevels.
        this.levels12 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{ level });
        onLevelsCreated();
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
	 * The engine-based constructor builds the level structure at once through initStructure.
	 */
	public ConveyorSimpleStationDescriptor(Engine engine_, Agent p_owner_xjal, AgentList<? extends ConveyorSimpleStationDescriptor> p_agentList_xjal) {
		super(engine_, p_owner_xjal, p_agentList_xjal);
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
        onOwnerUpdated();
	}

	/**
	 * Rebuilds the level structure after the base structure is instantiated, covering instances
	 * made with the constructors that do not call initStructure.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		createLevels();
		onOwnerUpdated();
	}

	@MireMexInternalCodegenAPI
	private void onOwnerUpdated() {
	}


	/**
	 * Marks the parameters as set and then assigns every field directly, so no hooks or onChange()
	 * run and no levels are created here.
	 */
	public ConveyorSimpleStationDescriptor(
		ConveyorSimpleStationDelayType delayType, 
		int capacity, 
		ConveyorSimpleStationProcessingMode processingMode, 
		ConveyorSimpleStationLoadingMode loadingMode, 
		boolean useResources, 
		boolean seizeFromOnePool, 
		Seize.DestinationType resourceDestinationType, 
		boolean customizeResourceChoice, 
		boolean taskMayPreemptOtherTasks, 
		Downtime[] downtimes) {

		markParametersAreSet();
		this.delayType = delayType;
		this.capacity = capacity;
		this.processingMode = processingMode;
		this.loadingMode = loadingMode;
		this.useResources = useResources;
		this.seizeFromOnePool = seizeFromOnePool;
		this.resourceDestinationType = resourceDestinationType;
		this.customizeResourceChoice = customizeResourceChoice;
		this.taskMayPreemptOtherTasks = taskMayPreemptOtherTasks;
		this.downtimes = downtimes;
	}

	/**
	 * Leaves every field at its Java default until setParametersToDefaultValues or setParameter
	 * fills it in.
	 */
	public ConveyorSimpleStationDescriptor() {
	}


	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 2;


	/**
	 * The order matters: the statistics time is set, custom objects are prepared, then the level
	 * gets its elements and is initialised before the presentation is given that level. Initial
	 * conditions are applied only after the shapes exist.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		initPlainVariables();
		// Gets the root model's "UsdCollections" map, creating an empty LinkedHashMap there on
		// first use.
		ExtRootModelAgent modelExt_xjal = getRootAgent().<ExtRootModelAgent>ext(ExtRootModelAgent.class);
		Map<String, Object> usdCollection_1 = (Map<String, Object>) modelExt_xjal.getCustomObject( "UsdCollections", () -> new LinkedHashMap<String, Object>() );
		initCustomObjects();
		addLevelElements();
		level.initialize();
		presentation.initialize_xjal(false, false, new Object[]{ level });
	    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		icon.initialize_xjal(((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorSimpleStationDescriptor.icon", "modelElementDescriptors")), /* value */ false /* staticShape */, true /* processProperties */, new Object[0]);
		icon.setIconOffsets(0, 0);
		
		// Initial conditions are set up for this class before the creation-finished hook runs.
		setupInitialConditions_xjal(ConveyorSimpleStationDescriptor.class);
		onCreateFinished();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
	}


	/**
	 * Re-establishing plain variables also resets the statistics start time to the current time.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	/**
	 * Time is read in seconds, to match getStatisticsStartTime.
	 */
	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		statisticsStartTime = time(SECOND);
	}

    @Override
    public AgentList<? extends ConveyorSimpleStationDescriptor> getPopulation() {
        return (AgentList<? extends ConveyorSimpleStationDescriptor>)super.getPopulation();
    }
    @Override
    public List<? extends ConveyorSimpleStationDescriptor> agentsInRange( double maxRange_xjal ) {
		return (List<? extends ConveyorSimpleStationDescriptor>)super.agentsInRange( maxRange_xjal );
	}

	/**
	 * Reports false for every logging type, so this descriptor is not logged to the database.
	 */
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) {
		return false;
	}

	/**
	 * Assigns without going through set_downtimes, so no hook or onChange() runs. The array cast
	 * throws ClassCastException unless the array's runtime type is Downtime[].
	 */
	public void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks) {
		this.downtimes = (Downtime[]) downtimeBlocks;
	}

	/**
	 * Returns the bound station as the maintenance controller, which is null until one is bound or
	 * looked up.
	 */
	@Override
	public IMaintenanceableController getController() {
		return station;
	}

	/**
	 * Resolves the station first; if none can be found, dereferencing it throws
	 * NullPointerException.
	 */
	public Object getPMLProxy() {
		refreshStatistics();
		return this.station.getMaintenanceController();
	}
	
	/**
	 * Utilisation comes from the station and is 0.0 while none is bound.
	 */
	public double getUtilization() {
		return station == null ? 0.0 : station.getUtilization();
	}
}
