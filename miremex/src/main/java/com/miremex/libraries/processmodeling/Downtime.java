/*
 * Defines a downtime (maintenance, failure or custom activity) that resource units or maintainable
 * markup elements undergo, and acts as the DowntimeDescriptor that unit task handlers query for
 * trigger type, schedule, timing and task duration. Most descriptor methods return fixed defaults
 * that subclasses override. An embedded flowchart is built in doCreate: taskStart → seize →
 * delayTimeout → release → taskEnd, plus moveToDowntimeDestEnter → downtimeAtCustomLoc, which
 * sends a unit through moveToDowntimeCustomLocation or moveToHome to exit, where the task's
 * onStart is finally invoked. The public start/stop/restart/isActive calls dispatch on whether the
 * guest is an Agent or markup, and the lifecycle runs constructor (or
 * instantiateBaseStructure_xjal), doCreate, doStart, doFinish, onDestroy.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.IMaintenanceable;
import com.miremex.engine.Schedule;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.IMaintenanceableMarkup;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Node;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the maintained guest type T, and T is reached only through unchecked casts from
 * Agent in the bridge methods below. Almost every descriptor method here returns a fixed default,
 * so a concrete downtime takes its behaviour from the overrides a subclass supplies.
 */
public class Downtime<T extends IMaintenanceable> extends Agent implements IDowntime<T>, DowntimeDescriptor<T> {
	/**
	 * Each constant carries the ResourceTaskType that taskType_xjal reports, e.g. ACTIVITY_FAILURE
	 * yields TASK_REPAIR.
	 */
	public enum ActivityType {
		ACTIVITY_MAINTENANCE(ResourceTaskType.TASK_MAINTENANCE),
		ACTIVITY_FAILURE(ResourceTaskType.TASK_REPAIR),
		ACTIVITY_CUSTOM(ResourceTaskType.TASK_CUSTOM);

		/**
		 * Fixed per constant at enum construction and read only through taskType_xjal.
		 */
		final ResourceTaskType taskType;

		private ActivityType(ResourceTaskType taskType) {
			this.taskType = taskType;
		}
	}

	/**
	 * Read on every pass: outputCondition sends a unit to the custom location only for GO_TO, and
	 * onEnterDestination reports an internal error if a unit enters the move chain while the value
	 * is STAY_WHERE_IT_IS.
	 */
	public enum MoveBeforeDowntime {
		STAY_WHERE_IT_IS,
		RETURN_HOME,
		GO_TO
	}

	/**
	 * Downtime's activity type. Defines the resource task type of the downtime.
	 */
	public ActivityType activityType;

	/**
	 * If unchecked, the library seizes from all seize pools, consecutively
	 */
	public boolean seizeFromOnePool;

	/**
	 * How to specify a destination of the entity
	 */
	public Seize.DestinationType destinationType;

	/**
	 * Select to move the resource unit before downtime
	 */
	public MoveBeforeDowntime moveBeforeDowntime;

	/**
	 * Specify a destination type to move to before downtime
	 */
	public MoveTo.DestinationType downtimeDestinationType;

	/**
	 * Static cache shared by every Downtime instance, filled lazily on the first getParameterNames
	 * call and reused afterwards.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Built once at class initialisation from this class and returned unchanged by
	 * getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors(Downtime.class);

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Embedded flowchart blocks, assigned in createSubElements and wired together in doCreate;
	 * each is passed to configure, postConfigure, createAsEmbedded, startAsEmbedded, doFinish and
	 * onDestroy in the same fixed order.
	 */
	public ResourceTaskStart<Agent> taskStart;
	public ResourceTaskEnd<Agent> taskEnd;
	public Delay<Agent> delayTimeout;
	public Seize<Agent> seize;
	public Release<Agent> release;
	public MoveTo<Agent> moveToDowntimeCustomLocation;
	public Exit<Agent> exit;
	public SelectOutput<Agent> downtimeAtCustomLoc;

	@MireMexInternalAPI
	public MoveTo<Agent> moveToHome;
	public Enter<Agent> moveToDowntimeDestEnter;

	/**
	 * Presentation shapes assigned in createShapes; line3, oval and polyline go into iconMnemonic,
	 * while text2, text3, line, text5 and text6 are put on level.
	 */
	protected ShapePolyLine iconBackground;
	protected ShapeLine line3;
	protected ShapeOval oval;
	protected ShapePolyLine polyline;
	protected ShapeGroup iconMnemonic;
	protected ShapeText text2;
	protected ShapeText text3;
	protected ShapeLine line;
	protected ShapeText text5;
	protected ShapeText text6;

	/**
	 * Single presentation level created in createLevel; levels wraps it in a one-element array for
	 * getLevels.
	 */
	protected Level level;

	private Level[] levels;

	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;

	/**
	 * Default used by setParametersToDefaultValues.
	 */
	@MireMexInternalCodegenAPI
	public ActivityType _activityType_DefaultValue_xjal(){
		return ACTIVITY_MAINTENANCE;
	}

	/**
	 * Returns early when the value is unchanged, so no hook fires. Otherwise the hook receives the
	 * previous value, whereas onChange_activityType passes the current one.
	 */
	public void set_activityType(ActivityType v){
		if(v==activityType)
			return;
		ActivityType oldValue = activityType;
		activityType = v;
		onChange_activityType_xjal(oldValue);
		onChange();
	}

	protected void onChange_activityType(){
		onChange_activityType_xjal(activityType);
	}

	/**
	 * Empty hook, so an activity type change is not propagated to any block.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_activityType_xjal(ActivityType type){
	}

	/**
	 * Resource task type corresponding to the activity type
	 */
	@Override
	@MireMexInternalAPI
	public ResourceTaskType taskType_xjal(){
		// Dereferences activityType, so the field must be set, which the parameter constructor or
		// setParametersToDefaultValues does.
		return activityType.taskType;
	}


	/**
	 * Stops task of assigned resource unit
	 *
	 * @param guest resource unit performing the task
	 */
	void stopTaskOf(Agent guest){
		// Valid only for TASK_WAIT_CALLBACK downtimes; because taskType() returns TASK_DELAY
		// unless overridden, a subclass must change the task type before calling this.
		if(taskType()!=TASK_WAIT_CALLBACK)
			error(Messages.format(Messages.dB, taskType()));

		// Needs the unit extension on the guest; the search picks the unit task that is a
		// ResourceUnitCustomTask created for this very descriptor, matched by reference.
		ResourceUnitExtension unit = guest.ext( BlockLookups.unitExtension );
		ResourceUnitTask task = unit.findTask( t-> (t instanceof ResourceUnitCustomTask)	&& ((ResourceUnitCustomTask)t).taskDescriptor()==this);
		if(task!=null){
			// While the unit is still travelling in one of the two pre-downtime moves, the call
			// only warns and returns, leaving the task running.
			if(moveToDowntimeCustomLocation.isInBlock( guest ) || moveToHome.isInBlock(guest)){
				warning(Messages.format(Messages.dD, getName(), guest));
				return;
			}
			// Finishing the task ends the downtime for this unit; when no matching task exists the
			// call reports an error instead.
			task.finish();
		}else
			error(Messages.format(Messages.dC, guest, getFullName()));
	}

	/**
	 * Supplies delayTimeout's delay through delayTimeFor. Under a schedule trigger it measures
	 * from the task's occurrence time to the schedule's next value change: occurrence at 100 with
	 * the next change at 160 gives 60. A cyclic trigger uses taskDuration.
	 */
	double delayOf(Agent guest){
		// Reports an error unless the task type is TASK_DELAY_WITH_RESOURCES, which again needs a
		// taskType() override.
		if(taskType()!=TASK_DELAY_WITH_RESOURCES)
			error(Messages.format(Messages.dE, taskType()));

		if(triggerType()==TRIGGER_SCHEDULE){
			ResourceUnitExtension ext = guest.ext( BlockLookups.unitExtension );
			// The cast assumes the value returned by getCurrentTask() is a ResourceUnitCustomTask.
			// Any other task type throws ClassCastException here.
			double time = ((ResourceUnitCustomTask)ext.getCurrentTask()).occurrenceTime();
			// schedule() returns null unless overridden, so this branch relies on a subclass
			// providing a schedule alongside a TRIGGER_SCHEDULE trigger type.
			Schedule<Boolean> s = schedule((T)guest);
			return s.getTimeOfNextValue(time)-time;
		}
		if(triggerType()==TRIGGER_CYCLIC)
			return taskDuration((T)guest);
		// Any trigger type other than schedule or cyclic reports an error; -1 is what reaches the
		// caller if error returns.
		error(Messages.format(Messages.dE, taskType()));
		return -1;
	}

	@Override
	public String toString() { return getFullName()+": Downtime"; }

	/**
	 * True only when the unit's current task is a custom task whose descriptor is this instance;
	 * no task, another kind of task or another downtime's task all give false.
	 */
	boolean isActiveOf(Agent guest){
		ResourceUnitExtension unit = guest.ext( BlockLookups.unitExtension) ;
		ResourceUnitTask task = unit.getCurrentTask();
		if(task instanceof ResourceUnitCustomTask){
			if(((ResourceUnitCustomTask)task).taskDescriptor()==this)
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Default cyclic trigger, which makes delayOf use taskDuration unless overridden.
	 */
	@Override
	public DowntimeDescriptor.TriggerType triggerType() {
		return DowntimeDescriptor.TriggerType.TRIGGER_CYCLIC;
	}

	/**
	 * Schedule of desired failure or maintenance occurrence. Calendar input
	 * should represent value 'true' only for time moments better
	 * described by drop-down list options.
	 */
	@Override
	public Schedule<Boolean> schedule(T guest) {
		// Default has no schedule; with TRIGGER_SCHEDULE a subclass must override this before
		// delayOf dereferences it.
		return null;
	}

	/**
	 * Total time to desired occurrence of failure or maintenance.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double totalTimeToOccurrence(T guest) { return 0; }

	/**
	 * Final wrapper that converts the seconds value from the one-argument overload into the
	 * requested units, e.g. 120 seconds asked for in minutes gives 2.
	 */
	@Override
	public final double totalTimeToOccurrence(T guest, TimeUnits units) {
		return SECOND.convertTo(totalTimeToOccurrence(guest), units);
	}

	/**
	 * Both unit queries report SECOND, matching the SECOND.convertTo used in the wrapper above.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_totalTimeToOccurrence() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_totalTimeToOccurrence() {
		return SECOND;
	}

	/**
	 * Fixed to true for all downtimes of this class.
	 */
	@Override
	public boolean timeStartsAfterTaskEnd(){
		return true;
	}

	/**
	 * Worked time before desired failure occurrence.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double workingTimeToOccurrence(T guest) { return 0; }

	/**
	 * Same seconds-to-units conversion as totalTimeToOccurrence, applied to
	 * workingTimeToOccurrence.
	 */
	@Override
	public final double workingTimeToOccurrence(T guest, TimeUnits units) {
		return SECOND.convertTo(workingTimeToOccurrence(guest), units);
	}

	/**
	 * Both queries report SECOND to match the conversion in the wrapper.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_workingTimeToOccurrence() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_workingTimeToOccurrence() {
		return SECOND;
	}

	/**
	 * Number of cycles before the desired downtime occurrence
	 */
	@Override
	public int cyclesToOccurrence(T guest) { return 0; }

	/**
	 * Whether the first occurrence is specified separately.
	 */
	@Override
	public boolean customFirstOccurrence(T guest) { return false; }

	/**
	 * Total time before first desired occurrence of failure or
	 * maintenance
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double totalTimeToFirstOccurrence(T guest) { return 0; }

	/**
	 * Converts totalTimeToFirstOccurrence from seconds into the requested units.
	 */
	@Override
	public final double totalTimeToFirstOccurrence(T guest, TimeUnits units) {
		return SECOND.convertTo(totalTimeToFirstOccurrence(guest), units);
	}

	/**
	 * Reports SECOND for both the code and display units of the first occurrence time.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_totalTimeToFirstOccurrence() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_totalTimeToFirstOccurrence() {
		return SECOND;
	}

	/**
	 * Worked time before first desired occurrence of failure or
	 * maintenance
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double workingTimeToFirstOccurrence(T guest) { return 0; }

	/**
	 * Converts workingTimeToFirstOccurrence from seconds into the requested units.
	 */
	@Override
	public final double workingTimeToFirstOccurrence(T guest, TimeUnits units) {
		return SECOND.convertTo(workingTimeToFirstOccurrence(guest), units);
	}

	/**
	 * Reports SECOND for both the code and display units of the first working time.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_workingTimeToFirstOccurrence() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_workingTimeToFirstOccurrence() {
		return SECOND;
	}

	/**
	 * Number of cycles before the first occurrence of failure or maintenance.
	 */
	@Override
	public int cyclesToFirstOccurrence(T guest) { return 0; }


	/**
	 * Type of the task performed on downtime occurrence.
	 */
	@Override
	public TaskType taskType() {
		// Default TASK_DELAY means stopTaskOf and delayOf both report errors until a subclass
		// returns TASK_WAIT_CALLBACK or TASK_DELAY_WITH_RESOURCES respectively.
		return DowntimeDescriptor.TaskType.TASK_DELAY;
	}

	/**
	 * Duration of the downtime task
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double taskDuration(T guest) {
		// Default duration is a random draw from triangular with arguments 10, 20 and 30, read as
		// seconds, so repeated calls return different values.
		return triangular(10, 20, 30);
	}

	/**
	 * Converts the sampled seconds into the requested units; each call draws a new sample through
	 * taskDuration.
	 */
	@Override
	public final double taskDuration(T guest, TimeUnits units) {
		return SECOND.convertTo(taskDuration(guest), units);
	}

	/**
	 * Both queries report SECOND, the unit the default triangular draw is expressed in.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_taskDuration() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_taskDuration() {
		return SECOND;
	}

	/**
	 * This is called only if the downtime is of TASK_FLOWCHART, TASK_DELAY_WITH_RESOURCES,
	 * TASK_WAIT_CALLBACK type
	 */
	@Override
	public ResourceTaskStart taskStartBlock(T guest) { return null; }

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type.
	 * If unchecked, the library seizes from all multiple pools, consecutively
	 */
	@MireMexInternalCodegenAPI
	public boolean _seizeFromOnePool_DefaultValue_xjal(){
		// Default used by setParametersToDefaultValues.
		return false;
	}

	/**
	 * No-op on an equal value; otherwise it stores the new value, runs the hook and then onChange.
	 */
	public void set_seizeFromOnePool(boolean v){
		if(v==seizeFromOnePool)
			return;
		boolean oldValue = seizeFromOnePool;
		seizeFromOnePool = v;
		onChange_seizeFromOnePool_xjal(oldValue);
		onChange();
	}

	protected void onChange_seizeFromOnePool(){
		onChange_seizeFromOnePool_xjal(seizeFromOnePool);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_seizeFromOnePool_xjal(boolean type){
		// Uses the field rather than the argument, so the seize block receives the new value even
		// though set_seizeFromOnePool passes the old one.
		seize.set_seizeFromOnePool(seizeFromOnePool);
	}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	public ResourcePool[][] resourceSets(T guest) {return new ResourcePool[][]{new ResourcePool[0]};}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	public ResourcePool resourcePool(T guest) { return null; }

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	public int resourceQuantity(T guest) { return 1; }

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	public boolean sendResources(T guest, Agent resourceUnit) { return false; }

	/**
	 * Define how to specify the entities to be seized
	 */
	@MireMexInternalCodegenAPI
	public Seize.DestinationType _destinationType_DefaultValue_xjal(){
		// Default used by setParametersToDefaultValues.
		return DEST_ENTITY;
	}

	/**
	 * No-op on an equal value; otherwise it stores the new value, runs the hook and then onChange.
	 */
	public void set_destinationType(Seize.DestinationType v){
		if(v==destinationType)
			return;
		Seize.DestinationType oldValue = destinationType;
		destinationType = v;
		onChange_destinationType_xjal(oldValue);
		onChange();
	}

	protected void onChange_destinationType(){
		onChange_destinationType_xjal(destinationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_destinationType_xjal(Seize.DestinationType type){
		// Copies the field into the live seize block, which configure had set only once at
		// creation.
		seize.set_destinationType(destinationType);
	}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type and if
	 * destination type is set to 'NODE'
	 */
	public INode destinationNode(T entity, Agent guest) { return null;}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type and if
	 * destination type is set to 'ATTRACTOR'
	 */
	public Attractor destinationAttractor(T entity, Agent guest) { return null; }

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 *
	 * @return true if the agent must move to its home location after completing current task
	 */
	public boolean moveToHomeLocation(Agent resourceUnit){ return true; };

	/**
	 * Select to move the resource unit before downtime
	 */
	@MireMexInternalCodegenAPI
	public MoveBeforeDowntime _moveBeforeDowntime_DefaultValue_xjal(){
		// Default used by setParametersToDefaultValues.
		return MBD_STAY_WHERE_IT_IS;
	}

	/**
	 * The hook is empty, but outputCondition and onEnterDestination read the field on each pass,
	 * so a change affects later routing.
	 */
	public void set_moveBeforeDowntime(MoveBeforeDowntime v){
		if(v==moveBeforeDowntime)
			return;
		MoveBeforeDowntime oldValue = moveBeforeDowntime;
		moveBeforeDowntime = v;
		onChange_moveBeforeDowntime_xjal(oldValue);
		onChange();
	}

	protected void onChange_moveBeforeDowntime(){
		onChange_moveBeforeDowntime_xjal(moveBeforeDowntime);
	}

	/**
	 * Empty hook; no block holds a copy of moveBeforeDowntime.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_moveBeforeDowntime_xjal(MoveBeforeDowntime type){
	}

	/**
	 * Specify a destination type to move to before downtime
	 */
	@MireMexInternalCodegenAPI
	public MoveTo.DestinationType _downtimeDestinationType_DefaultValue_xjal(){
		// Default is MAINT_LOC_NODE, an alias of MoveTo.DestinationType.DEST_NODE.
		return MAINT_LOC_NODE;
	}

	/**
	 * No-op on an equal value; otherwise it stores the new value, runs the hook and then onChange.
	 */
	public void set_downtimeDestinationType(MoveTo.DestinationType v){
		if(v==downtimeDestinationType)
			return;
		MoveTo.DestinationType oldValue = downtimeDestinationType;
		downtimeDestinationType = v;
		onChange_downtimeDestinationType_xjal(oldValue);
		onChange();
	}

	protected void onChange_downtimeDestinationType(){
		onChange_downtimeDestinationType_xjal(downtimeDestinationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_downtimeDestinationType_xjal(MoveTo.DestinationType type){
		// Updates only moveToDowntimeCustomLocation; moveToHome keeps the DEST_NODE_XYZ type set
		// in configureMoveToHome.
		moveToDowntimeCustomLocation.set_destinationType(downtimeDestinationType);
	}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type, 'move before downtime' is checked
	 * and if destination type is set to 'NODE'
	 */
	public Node downtimeDestinationNode(T guest){return null;}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type, 'move before downtime' is checked
	 * and if destination type is set to 'AGENT'
	 */
	public Agent downtimeDestinationEntity(T guest){return null;}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type, 'move before downtime' is checked
	 * and if destination type is set to 'ATTRACTOR'
	 */
	public Attractor downtimeDestinationAttractor(T guest){return null;}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type, 'move before downtime' is checked and
	 * if destination type is set to 'X, Y, Z coordinates'
	 */
	public double downtimeDestinationX(T guest){return 0.0;}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type, 'move before downtime' is checked and
	 * if destination type is set to 'X, Y, Z coordinates'
	 */
	public double downtimeDestinationY(T guest){return 0.0;}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type, 'move before downtime' is checked and
	 * if destination type is set to 'X, Y, Z coordinates'
	 */
	public double downtimeDestinationZ(T guest){return 0.0;}

	/**
	 * This is called only if the downtime is of TASK_FLOWCHART, TASK_DELAY_WITH_RESOURCES,
	 * TASK_WAIT_CALLBACK type
	 */
	@Override
	public ResourceUsageState usageState(T guest) { return USAGE_NOT_COUNTED; };

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	@Override
	public double priority(T guest) { return 0; }

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	@Override
	public boolean mayPreempt(T guest) { return false; }

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	@Override
	public ResourcePreemptionPolicy preemptionPolicy(T guest) { return PP_NO_PREEMPTION; }

	/**
	 * This is called only if the downtime is of TASK_FLOWCHART, TASK_DELAY_WITH_RESOURCES,
	 * TASK_WAIT_CALLBACK type
	 */
	public void onDowntimeTriggered(T guest){}

	/**
	 * This is called only if the downtime is of TASK_FLOWCHART, TASK_DELAY_WITH_RESOURCES,
	 * TASK_WAIT_CALLBACK type
	 */
	@Override
	public void onStart(T guest, ResourceUnitTask task) {}

	/**
	 * This is called only if the downtime is of TASK_FLOWCHART, TASK_DELAY_WITH_RESOURCES,
	 * TASK_WAIT_CALLBACK type
	 */
	@Override
	public void onFinish(T guest, ResourceUnitTask task){}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	public void onTerminateCallback(T guest, ResourceUnitTask task){}

	/**
	 * Fixed to false for this class.
	 */
	@Override
	@MireMexInternalAPI
	public boolean resetAllFailures_xjal(){ return false;}

	/**
	 * Returns null, not an empty array, so callers must handle null.
	 */
	@Override
	@MireMexInternalAPI
	public DowntimeDescriptor<T>[] resetSpecificFailures_xjal(){ return null; }

	/**
	 * Needs a handler already registered on the unit for this descriptor and reports an error
	 * otherwise. Triggers are reset and the handler restarted only while this downtime is not the
	 * unit's current task; during an active downtime the call does nothing.
	 */
	void restartTriggersOf(Agent guest){
		ResourceUnitExtension unit = guest.ext( BlockLookups.unitExtension );
		ResourceUnitTaskHandler tt =unit.getHandler((DowntimeDescriptor)this);
		if(tt==null)
			error("Task is not associated with this unit. Check properties of Resource Pool. " +
					"Task: %s, unit: %s", getFullName(), guest);

		if(!isActiveOf(guest)){
			tt.resetTriggers( true );
			tt.start();
		}
	}

	/**
	 * Without a registered handler, a new one is obtained from the unit's resource pool using its
	 * scheduled task queue and the label "Downtime <name>: ", then triggered manually with false;
	 * an existing handler is triggered with true.
	 */
	void startTaskOf(Agent guest){
		ResourceUnitExtension ext = guest.ext( BlockLookups.unitExtension );
		ResourceUnitTaskHandler tt =ext.getHandler((DowntimeDescriptor)this);
		if(tt==null){
			ResourceUnitTaskHandler instance = ext.resourcePool().getHandlerInstance( guest, this, ext.resourcePool().scheduledTaskQueue_xjal, "Downtime " + getName() +": " );
			instance.triggerTaskOccurrenceManually(false);
		}else{
			tt.triggerTaskOccurrenceManually( true );
		}
	}



	/**
	 * Removes the unit from the internal flowchart blocks and calls the termination callback
	 */
	@MireMexInternalAPI
	@Override
	public void onTerminate(T guest, ResourceUnitTask task) {
		// Pulls the unit out of every flowchart block it could occupy. Only delayTimeout's removal
		// result is used: a non-null return clears that agent's flowchart activity.
		// onTerminateCallback runs last, after the unit has left all the blocks.
		seize.remove((Agent)guest);
		Agent e = delayTimeout.remove((Agent)guest);
		if(e!=null){
			e.ext( BlockLookups.entityExtension ).clearFlowchartActivity();
		}
		moveToDowntimeCustomLocation.remove((Agent)guest);
		moveToHome.remove((Agent)guest);
		onTerminateCallback( guest, task );
	}

	/**
	 * The four markup helpers delegate to the markup element, passing this downtime so it can tell
	 * which maintenance is meant.
	 */
	void startMarkupTask(IMaintenanceableMarkup guest){
		guest.startMaintenanceManually(this);
	}

	void stopMarkupTask(IMaintenanceableMarkup guest){
		guest.stopMaintenanceManually(this);
	}

	boolean isMarkupActive(IMaintenanceableMarkup guest){
		return guest.isMaintenanceActive(this);
	}

	void restartMarkupTriggers(IMaintenanceableMarkup guest){
		guest.restartMaintenanceTriggers(this);
	}

	/**
	 * Agents take the resource-unit path; any other guest is cast to IMaintenanceableMarkup, so a
	 * guest that is neither raises ClassCastException.
	 */
	public void restartTriggers(IMaintenanceable guest){
		if(guest instanceof Agent){
			restartTriggersOf((Agent)guest);
		}else
			restartMarkupTriggers( (IMaintenanceableMarkup) guest );
	}

	/**
	 * Dispatches the same way as restartTriggers: Agent guests go to startTaskOf and all others
	 * are cast to markup.
	 */
	public void startTask(IMaintenanceable guest){
		if(guest instanceof Agent){
			startTaskOf( (Agent)guest );
		}else{
			startMarkupTask((IMaintenanceableMarkup)guest);
		}
	}

	/**
	 * Agents go to stopTaskOf, with its task-type check and movement warning; markup stops its
	 * maintenance directly.
	 */
	public void stopTask(IMaintenanceable guest){
		if(guest instanceof Agent){
			stopTaskOf( (Agent)guest );
		}else
			stopMarkupTask( (IMaintenanceableMarkup) guest );
	}

	/**
	 * For agents, active means this downtime is the unit's current custom task; for markup the
	 * element answers itself.
	 */
	public boolean isActive(IMaintenanceable guest){
		if(guest instanceof Agent){
			return isActiveOf( (Agent) guest );
		}else
			return isMarkupActive((IMaintenanceableMarkup)guest);
	}

	/**
	 * Returns the model time from time().
	 */
	private double currentTime() {
		return time();
	}

	/**
	 * Per-vertex offsets for iconBackground's five points relative to its anchor at (-10, -5); all
	 * Z offsets are zero, so the shape is flat.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal(){ return new double[]{0, 0, 20, 20, 5}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal(){ return new double[]{0, 15, 15, -5, -5}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDZ_xjal(){ return new double[]{0, 0, 0, 0, 0}; }

	/**
	 * Per-vertex offsets for polyline's five points relative to its anchor at (4, -8).
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal(){ return new double[]{0, -4, -4, 0, 4}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal(){ return new double[]{0, 4, 8, 8, 4}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDZ_xjal(){ return new double[]{0, 0, 0, 0, 0}; }

	/**
	 * Fixed to true for this class.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return true;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent iconDescendant){
		return super.isEmbeddedAgentPresentationVisible( iconDescendant );
	}

	/**
	 * Returns the static map built at class initialisation, so every instance shares it.
	 */
	@MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors(){
		return elementDescriptors;
	}
	/**
	 * Return name in model graph used by specified model element.
	 *
	 * @param agent - element whose textual id should be returned.
	 *
	 * @return name in model graph.
	 *
	 * @exclude
	 */
	@Override
	public String getNameOf(Agent agent){
		// Matches by reference against each embedded block and returns its field name; any other
		// agent is resolved by the superclass.
		if(agent==taskStart)
			return "taskStart";
		if(agent==taskEnd)
			return "taskEnd";
		if(agent==delayTimeout)
			return "delayTimeout";
		if(agent==seize)
			return "seize";
		if(agent==release)
			return "release";
		if(agent==moveToDowntimeCustomLocation)
			return "moveToDowntimeCustomLocation";
		if(agent==exit)
			return "exit";
		if(agent==downtimeAtCustomLoc)
			return "downtimeAtCustomLoc";
		if(agent==moveToHome)
			return "moveToHome";
		if(agent==moveToDowntimeDestEnter)
			return "moveToDowntimeDestEnter";
		return super.getNameOf(agent);
	}

	/**
	 * Adds no settings of its own and returns whatever the superclass gives.
	 */
	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf( Agent agent ){
		return super.getAnimationSettingsOf(agent);
	}
	/**
	 * Return name in model graph used by specified model element.
	 *
	 * @param population - element whose textual id should be returned.
	 *
	 * @return name in model graph.
	 *
	 * @exclude
	 */
	@Override
	public String getNameOf(AgentList<?> population){
		// No populations are declared here, so the name comes from the superclass.
		return super.getNameOf(population);
	}

	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(AgentList<?> d ){
		return super.getAnimationSettingsOf(d);
	}

	/**
	 * Must run after createShapes, since it adds the shape references to the level; the icon
	 * shapes are left out because they belong to iconMnemonic and icon.
	 */
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll(new LevelElement[]{
			text2,
			text3,
			line,
			text5,
			text6 });
	}

	/**
	 * Null until createLevel has run through createSubElements.
	 */
	public Level[] getLevels() {
		return levels;
	}

	/**
	 * Shape ids numbered consecutively from 1; _SHAPE_NEXT_ID_xjal holds the next free id, so one
	 * more shape would take 11 and move it to 12.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 1;
	@MireMexInternalCodegenAPI
	protected static final int _line3 = 2;
	@MireMexInternalCodegenAPI
	protected static final int _oval = 3;
	@MireMexInternalCodegenAPI
	protected static final int _polyline = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 5;
	@MireMexInternalCodegenAPI
	protected static final int _text2 = 6;
	@MireMexInternalCodegenAPI
	protected static final int _text3 = 7;
	@MireMexInternalCodegenAPI
	protected static final int _line = 8;
	@MireMexInternalCodegenAPI
	protected static final int _text5 = 9;
	@MireMexInternalCodegenAPI
	protected static final int _text6 = 10;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 11;

	/**
	 * Single static settings object shared by all instances.
	 */
	@MireMexInternalCodegenAPI
	private static final AgentAnimationSettings animationSettings = new AgentAnimationSettings(1000, 1000000000);
	/**
	 * text3, text5 and text6 reuse text2's Font instance, so all four labels render with the same
	 * 10-point SansSerif face.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _text2_Font =new Font("SansSerif",0, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _text3_Font =Downtime._text2_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text5_Font =Downtime._text2_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text6_Font =Downtime._text2_Font;
	/**
	 * Both fills use the same packed ARGB value, with the alpha bits honoured because of the true
	 * flag.
	 */
	protected static final Color _iconBackground_Fill_Color = new Color(-8740391, true);
	protected static final Color _polyline_Fill_Color = new Color(-8740391, true);

	/**
	 * Aliases let model code and subclasses refer to enum values without qualifying them; note
	 * that the MAINT_LOC_* names map to MoveTo.DestinationType constants under different names.
	 */
	public static final DowntimeDescriptor.TaskType TASK_DELAY = DowntimeDescriptor.TaskType.TASK_DELAY;
	public static final DowntimeDescriptor.TaskType TASK_FLOWCHART = DowntimeDescriptor.TaskType.TASK_FLOWCHART;
	public static final ResourcePreemptionPolicy PP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
	public static final ResourcePreemptionPolicy PP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;
	public static final DowntimeDescriptor.TriggerType TRIGGER_CYCLIC = DowntimeDescriptor.TriggerType.TRIGGER_CYCLIC;
	public static final DowntimeDescriptor.TriggerType TRIGGER_SCHEDULE = DowntimeDescriptor.TriggerType.TRIGGER_SCHEDULE;
	public static final ResourceUsageState USAGE_BUSY = ResourceUsageState.USAGE_BUSY;
	public static final ResourceUsageState USAGE_IDLE = ResourceUsageState.USAGE_IDLE;
	public static final ResourceUsageState USAGE_NOT_COUNTED = ResourceUsageState.USAGE_NOT_COUNTED;
	public static final ActivityType ACTIVITY_MAINTENANCE = ActivityType.ACTIVITY_MAINTENANCE;
	public static final ActivityType ACTIVITY_FAILURE = ActivityType.ACTIVITY_FAILURE;
	public static final ActivityType ACTIVITY_CUSTOM = ActivityType.ACTIVITY_CUSTOM;
	public static final DowntimeDescriptor.TaskType TASK_WAIT_CALLBACK = DowntimeDescriptor.TaskType.TASK_WAIT_CALLBACK;
	public static final Seize.DestinationType DEST_NODE = Seize.DestinationType.DEST_NODE;
	public static final Seize.DestinationType DEST_ENTITY = Seize.DestinationType.DEST_ENTITY;
	public static final Seize.DestinationType DEST_ATTRACTOR = Seize.DestinationType.DEST_ATTRACTOR;
	public static final DowntimeDescriptor.TaskType TASK_DELAY_WITH_RESOURCES = DowntimeDescriptor.TaskType.TASK_DELAY_WITH_RESOURCES;
	public static final MoveBeforeDowntime MBD_STAY_WHERE_IT_IS = MoveBeforeDowntime.STAY_WHERE_IT_IS;
	public static final MoveBeforeDowntime MBD_RETURN_HOME = MoveBeforeDowntime.RETURN_HOME;
	public static final MoveBeforeDowntime MBD_GO_TO = MoveBeforeDowntime.GO_TO;
	public static final MoveTo.DestinationType MAINT_LOC_XYZ = MoveTo.DestinationType.DEST_XYZ;
	public static final MoveTo.DestinationType MAINT_LOC_AGENT = MoveTo.DestinationType.DEST_AGENT;
	public static final MoveTo.DestinationType MAINT_LOC_NODE = MoveTo.DestinationType.DEST_NODE;
	public static final MoveTo.DestinationType MAINT_LOC_ATTRACTOR = MoveTo.DestinationType.DEST_ATTRACTOR;

	/**
	 * Ignores input and fixes moveToHome's speed at 10 MPS; doCreate calls it in place of a
	 * postConfigure for that block.
	 */
	@MireMexInternalCodegenAPI
	private void setHomeSpeed(MoveTo<Agent> _block, TableInput input){
		_block.setSpeed( 10, MPS );;
	}




	/**
	 * Empty, and run both from doCreate and from setupPlainVariables_xjal.
	 */
	@MireMexInternalCodegenAPI
	private void setupVariables(){
		;
	}

	/**
	 * This is called only if the downtime is of TASK_DELAY_WITH_RESOURCES type
	 */
	private double delayTimeFor(Delay<Agent> _block, Agent agent){
		return delayOf(agent);
	}

	/**
	 * The seize bridges cast the flowing agent to T without a check and forward it to the
	 * overridable descriptor methods; entity is the second agent the seize block supplies.
	 */
	private ResourcePool[][] seizeResourceSets(Seize<Agent> _block, Agent agent){
		return resourceSets((T)agent);
	}

	private ResourcePool seizeResourcePool(Seize<Agent> _block, Agent agent){
		return resourcePool((T)agent);
	}

	private int seizeResourceQuantity(Seize<Agent> _block, Agent agent){
		return resourceQuantity((T)agent);
	}

	private boolean seizeSendResources(Seize<Agent> _block, Agent agent, Agent entity){
		return sendResources((T)agent, entity);
	}

	private INode seizeDestinationNode(Seize<Agent> _block, Agent agent, Agent entity){
		return destinationNode((T)agent, entity);
	}

	private Attractor seizeDestinationAttractor(Seize<Agent> _block, Agent agent, Agent entity){
		return destinationAttractor((T)agent, entity);
	}

	/**
	 * Forwards the entity argument, which the release block fills from its resource-unit
	 * parameter, so moveToHomeLocation is asked per unit.
	 */
	private boolean releaseMovingGoHome(Release<Agent> _block, Agent agent, Agent entity){
		return moveToHomeLocation(entity);
	}

	/**
	 * Always priority-based wrap-up, whatever the agent or unit.
	 */
	private WrapUpPolicy releaseWrapUpPolicy(Release<Agent> _block, Agent agent, Agent entity){
		return Release.WRAP_UP_PRIORITY_BASED;
	}

	/**
	 * The move bridges forward to the downtimeDestination* methods, which return null or 0.0
	 * unless overridden.
	 */
	private INode moveDestinationNode(MoveTo<Agent> _block, Agent agent){
		return downtimeDestinationNode((T)agent);
	}

	private Attractor moveDestinationAttractor(MoveTo<Agent> _block, Agent agent){
		return downtimeDestinationAttractor((T)agent);
	}

	private Agent moveDestinationAgent(MoveTo<Agent> _block, Agent agent){
		return downtimeDestinationEntity((T)agent);
	}

	private double moveDestinationX(MoveTo<Agent> _block, Agent agent){
		return downtimeDestinationX((T)agent);
	}

	private double moveDestinationY(MoveTo<Agent> _block, Agent agent){
		return downtimeDestinationY((T)agent);
	}

	private double moveDestinationZ(MoveTo<Agent> _block, Agent agent){
		return downtimeDestinationZ((T)agent);
	}

	/**
	 * Exit is reached only after moveToDowntimeCustomLocation or moveToHome. Only then, and only
	 * when the unit's current task is this downtime's custom task, is the task's onStart called,
	 * so the downtime begins after the unit has arrived.
	 */
	private void onExitCustomTask(Exit<Agent> _block, Agent agent){
		ResourceUnitExtension unit = agent.ext( BlockLookups.unitExtension );
		ResourceUnitTask task = unit.getCurrentTask();
		if(task instanceof ResourceUnitCustomTask){
			if( ((ResourceUnitCustomTask)task).taskDescriptor() == this ){
				((ResourceUnitCustomTask)task).onStart();
			}
		}
	}

	/**
	 * True routes the unit through outT to moveToDowntimeCustomLocation; false routes it through
	 * outF to moveToHome, which covers RETURN_HOME as well as STAY_WHERE_IT_IS.
	 */
	private boolean outputCondition(SelectOutput<Agent> _block, Agent agent){
		return moveBeforeDowntime==MoveBeforeDowntime.GO_TO;
	}

	/**
	 * Home node and coordinates come from the unit extension, so moveToHome needs agents that
	 * carry it.
	 */
	private INode homeDestinationNode(MoveTo<Agent> _block, Agent agent){
		ResourceUnitExtension ext = agent.ext( BlockLookups.unitExtension );
		return ext.getHomeLocation();
	}

	private double homeX(MoveTo<Agent> _block, Agent agent){
		ResourceUnitExtension ext = agent.ext( BlockLookups.unitExtension );
		return ext.getHomeX();
	}

	private double homeY(MoveTo<Agent> _block, Agent agent){
		ResourceUnitExtension ext = agent.ext( BlockLookups.unitExtension );
		return ext.getHomeY();
	}

	private double homeZ(MoveTo<Agent> _block, Agent agent){
		ResourceUnitExtension ext = agent.ext( BlockLookups.unitExtension );
		return ext.getHomeZ();
	}

	private double homeRotation(MoveTo<Agent> _block, Agent agent){
		ResourceUnitExtension ext = agent.ext( BlockLookups.unitExtension );
		return ext.getHomeRotation();
	}

	/**
	 * Vertical rotation at home is always 0.
	 */
	private double homeVerticalRotation(MoveTo<Agent> _block, Agent agent){
		return 0;
	}

	/**
	 * Entering the move chain while the option is STAY_WHERE_IT_IS is treated as an internal error
	 * rather than silently routed home.
	 */
	private void onEnterDestination(Enter<Agent> _block, Agent agent){
		if(moveBeforeDowntime==MoveBeforeDowntime.STAY_WHERE_IT_IS)
			error("Internal error: resource was sent to downtime location with 'stays where it is' option");
	}


	/**
	 * Called from createLevel during construction, before doCreate; iconBackground and polyline
	 * take their vertices from the point helper methods, and text3 and line are made invisible
	 * right after creation.
	 */
	@MireMexInternalCodegenAPI
	private void createShapes(){
		iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, -10, -5, 0, null,_iconBackground_Fill_Color, 5, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), true,10, 1, LINE_STYLE_SOLID);
		line3 = new ShapeLine(SHAPE_DRAW_2D, true, -1, 1, 0,ColorConstants.white, -7, 7, 0,4, 10, LINE_STYLE_SOLID);
		oval = new ShapeOval(SHAPE_DRAW_2D, true, 1.5, -1.5, 0, 0, null,ColorConstants.white, 5.5, 5.5, 10, 1, LINE_STYLE_SOLID);
		polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 4, -8, 0, null,_polyline_Fill_Color, 5, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), true,10, 1, LINE_STYLE_SOLID);
		text2 = new ShapeText(SHAPE_DRAW_2D, false, 510, -100, 0, 0,ColorConstants.black, "cannot use ResourceTaskEnd \nsince it would finish() the downtime task",_text2_Font,ALIGNMENT_LEFT);
		text3 = new ShapeText(SHAPE_DRAW_2D, false, 770, 470, 0, 0,ColorConstants.black, "maintenance location\n(resource moves there before starting downtime)",_text3_Font,ALIGNMENT_LEFT);
		text3.setVisible(false);
		line = new ShapeLine(SHAPE_DRAW_2D3D, false, 750, 440, 0,ColorConstants.black, 50, 30, 0,1, 10, LINE_STYLE_SOLID);
		line.setVisible(false);
		text5 = new ShapeText(SHAPE_DRAW_2D, false, 180, -160, 0, 0,ColorConstants.black, "AL-22520 move resource before downtime",_text5_Font,ALIGNMENT_LEFT);
		text6 = new ShapeText(SHAPE_DRAW_2D, false, 730, 350, 0, 0,ColorConstants.black, "commented code - AL-22520 move resource before downtime. Not ready to be released yet.",_text6_Font,ALIGNMENT_LEFT);
	}

	/**
	 * Requires line3, oval and polyline from createShapes; the group is anchored at (1, -1) and
	 * later placed into icon.
	 */
	@MireMexInternalCodegenAPI
	private void createIconMnemonic(){
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 1, -1, 0, 0, 
			line3,
			oval,
			polyline
			);
	}

	@MireMexInternalCodegenAPI
	private void afterCreate(){
	}

	/**
	 * Creates the level before the shapes, but the shapes are attached to it only later in
	 * doCreate through addLevelElements.
	 */
	private void createLevel(){
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true );
		levels = new Level[]{ level };
		createShapes();
	}

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape(){
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}
	/**
	 * Builds all blocks and the level immediately, so instances made this way have non-null block
	 * fields before doCreate.
	 */
	public Downtime(Engine engine, Agent owner, AgentList<? extends Downtime> population) {
		super(engine, owner, population);
		createSubElements();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		updateOwner();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();

		createSubElements();
	}

	/**
	 * Block instantiation comes first, the level and its shapes next, and updateOwner last.
	 */
	@MireMexInternalCodegenAPI
	private void createSubElements() {
		taskStart = instantiate_taskStart_xjal();
		taskEnd = instantiate_taskEnd_xjal();
		delayTimeout = instantiate_delayTimeout_xjal();
		seize = instantiate_seize_xjal();
		release = instantiate_release_xjal();
		moveToDowntimeCustomLocation = instantiate_moveToDowntimeCustomLocation_xjal();
		exit = instantiate_exit_xjal();
		downtimeAtCustomLoc = instantiate_downtimeAtCustomLoc_xjal();
		moveToHome = instantiate_moveToHome_xjal();
		moveToDowntimeDestEnter = instantiate_moveToDowntimeDestEnter_xjal();
				
		createLevel();
		

		updateOwner();
	}

	@MireMexInternalCodegenAPI
	private void updateOwner() {
	}

	/**
	 * Creates no blocks; instantiateBaseStructure_xjal must run before doCreate, which
	 * dereferences every block field.
	 */
	public Downtime() {
	}

	/**
	 * Assigns fields directly, bypassing the setters, so no hooks fire; the blocks do not exist
	 * yet and receive these values later in configure.
	 */
	public Downtime(ActivityType activityType, boolean seizeFromOnePool, Seize.DestinationType destinationType, MoveBeforeDowntime moveBeforeDowntime, MoveTo.DestinationType downtimeDestinationType) {
		markParametersAreSet();
		this.activityType = activityType;
		this.seizeFromOnePool = seizeFromOnePool;
		this.destinationType = destinationType;
		this.moveBeforeDowntime = moveBeforeDowntime;
		this.downtimeDestinationType = downtimeDestinationType;
	}

	@MireMexInternalCodegenAPI
	private void beforeCreate(){
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		beforeCreate();
		setupVariables();
		Map<String,Object> sharedObjects = getRootAgent().ext( ExtRootModelAgent.class ).getCustomObject( "UsdCollections", ()->new LinkedHashMap<>() );
		createIconMnemonic();
		addLevelElements();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, 
			level);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		beforeCreate();
		// Element descriptors come from the element property stored under this class's icon key
		// and are combined with the two icon shapes.
		icon = new ShapeModelElementsGroup(this,
			(ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.Downtime.icon","modelElementDescriptors"),
			iconBackground,
			iconMnemonic);
		icon.setIconOffsets(-10, 0);
				
		setupSpace(500, 500, 0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		// Each block goes through configure, postConfigure and createAsEmbedded in turn;
		// moveToHome alone uses configureMoveToHome and setHomeSpeed instead.
		configure(taskStart, null);
		postConfigure(taskStart, null);
		taskStart.createAsEmbedded();
		configure(taskEnd, null);
		postConfigure(taskEnd, null);
		taskEnd.createAsEmbedded();
		configure(delayTimeout, (TableInput)null);
		postConfigure(delayTimeout, null);
		delayTimeout.createAsEmbedded();
		configure(seize, (TableInput)null);
		postConfigure(seize, (TableInput)null);
		seize.createAsEmbedded();
		configure(release, null);
		postConfigure(release, null);
		release.createAsEmbedded();
		configure(moveToDowntimeCustomLocation, (TableInput)null);
		postConfigure(moveToDowntimeCustomLocation, (TableInput)null);
		moveToDowntimeCustomLocation.createAsEmbedded();
		configure(exit, (TableInput)null);
		postConfigure(exit, null);
		exit.createAsEmbedded();
		configure(downtimeAtCustomLoc, (TableInput)null);
		postConfigure(downtimeAtCustomLoc, null);
		downtimeAtCustomLoc.createAsEmbedded();
		configureMoveToHome(moveToHome, (TableInput)null);
		setHomeSpeed(moveToHome, (TableInput)null);
		moveToHome.createAsEmbedded();
		configure(moveToDowntimeDestEnter, (TableInput)null);
		postConfigure(moveToDowntimeDestEnter, null);
		moveToDowntimeDestEnter.createAsEmbedded();
		// Main chain: taskStart → seize → delayTimeout → release → taskEnd. Move chain:
		// moveToDowntimeDestEnter → downtimeAtCustomLoc; its true output leads to
		// moveToDowntimeCustomLocation and its false output to moveToHome, and both end at exit.
		seize.in.connect(taskStart.out);
		delayTimeout.in.connect(seize.out);
		taskEnd.in.connect(release.out);
		release.in.connect(delayTimeout.out);
		exit.in.connect(moveToDowntimeCustomLocation.out);
		moveToDowntimeCustomLocation.in.connect(downtimeAtCustomLoc.outT);
		downtimeAtCustomLoc.in.connect(moveToDowntimeDestEnter.out);
		moveToHome.in.connect(downtimeAtCustomLoc.outF);
		moveToHome.out.connect(exit.in);
		// Initial conditions are applied after all wiring, and afterCreate, which is empty, runs
		// last.
		setupInitialConditions_xjal(Downtime.class);
		afterCreate();
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Sets the speed only when the extension has both spatial-metrics and space-type roles and
		// the agent's current spatial-metrics extension lacks the space-type role.
		if(ext instanceof ExtAgentWithSpatialMetrics 
				&& ext instanceof ExtWithSpaceType 
				&& !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType) ) {
			((ExtAgentWithSpatialMetrics)ext).setSpeed( 0.016666666666666666, MPS );
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		taskStart.startAsEmbedded();
		taskEnd.startAsEmbedded();
		delayTimeout.startAsEmbedded();
		seize.startAsEmbedded();
		release.startAsEmbedded();
		moveToDowntimeCustomLocation.startAsEmbedded();
		exit.startAsEmbedded();
		downtimeAtCustomLoc.startAsEmbedded();
		moveToHome.startAsEmbedded();
		moveToDowntimeDestEnter.startAsEmbedded();
	}

	/**
	 * Delegates to setupVariables, which is empty.
	 */
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupVariables();
	}

	/**
	 * For internal use only.
	 *
	 * @exclude
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		// Appends the ten blocks to the superclass list when there is one, modifying that list, or
		// to a new LinkedList otherwise.
		List<Object> _super = super.getEmbeddedObjects();
		List<Object> res = _super != null ? _super : new LinkedList<Object>();
		res.add(taskStart);
		res.add(taskEnd);
		res.add(delayTimeout);
		res.add(seize);
		res.add(release);
		res.add(moveToDowntimeCustomLocation);
		res.add(exit);
		res.add(downtimeAtCustomLoc);
		res.add(moveToHome);
		res.add(moveToDowntimeDestEnter);
		return res;
	}

	/**
	 * Both overrides only narrow the declared return type and return the superclass result.
	 */
	@Override
	public AgentList<? extends Downtime> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends Downtime> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	/**
	 * For internal use only.
	 *
	 * @exclude
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		taskStart.onDestroy();
		taskEnd.onDestroy();
		delayTimeout.onDestroy();
		seize.onDestroy();
		release.onDestroy();
		moveToDowntimeCustomLocation.onDestroy();
		exit.onDestroy();
		downtimeAtCustomLoc.onDestroy();
		moveToHome.onDestroy();
		moveToDowntimeDestEnter.onDestroy();
		super.onDestroy();
	}

	/**
	 * For internal use only.
	 *
	 * @exclude
	  */
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		// The superclass finishes first, then each block in declaration order.
		super.doFinish();
		taskStart.doFinish();
		taskEnd.doFinish();
		delayTimeout.doFinish();
		seize.doFinish();
		release.doFinish();
		moveToDowntimeCustomLocation.doFinish();
		exit.doFinish();
		downtimeAtCustomLoc.doFinish();
		moveToHome.doFinish();
		moveToDowntimeDestEnter.doFinish();
	}

	/**
	 * Protected factory methods let a subclass supply different blocks; createSubElements calls
	 * each one in turn.
	 */
	protected ResourceTaskStart<Agent> instantiate_taskStart_xjal(){
		return new ResourceTaskStart<Agent>(getEngine(), this, null);
	}

	/**
	 * Copies the block's own default for defaultUnitsStart.
	 */
	private void configure(ResourceTaskStart<Agent> _block, TableInput input) {
		_block.defaultUnitsStart = _block._defaultUnitsStart_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(ResourceTaskStart<Agent> _block, TableInput input){
	}

	protected ResourceTaskEnd<Agent> instantiate_taskEnd_xjal(){
		return new ResourceTaskEnd<Agent>(getEngine(), this, null);
	}

	private void configure(ResourceTaskEnd<Agent> _block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(ResourceTaskEnd<Agent> _block, TableInput input){
	}

	/**
	 * delayTime is routed through delayTimeFor to delayOf, and the value it returns is read as
	 * seconds.
	 */
	protected Delay<Agent> instantiate_delayTimeout_xjal(){
		return new Delay<Agent>(getEngine(), this, null){
			@Override
			public double delayTime(Agent agent){
				return delayTimeFor( this, agent );
			}
			@Override 
			@MireMexInternalCodegenAPI 
			public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}
		};
	}

	/**
	 * All settings are block defaults except maximumCapacity, which is forced to true.
	 */
	private void configure(Delay<Agent> _block, TableInput input) {
		_block.type = _block._type_DefaultValue_xjal();
		_block.capacity = _block._capacity_DefaultValue_xjal();
		_block.maximumCapacity = true;
		_block.entityLocation = _block._entityLocation_DefaultValue_xjal();
		_block.pushProtocol = _block._pushProtocol_DefaultValue_xjal();
		_block.restoreEntityLocationOnExit = _block._restoreEntityLocationOnExit_DefaultValue_xjal();
		_block.forceStatisticsCollection = _block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(Delay<Agent> _block, TableInput input){
	}

	/**
	 * Each seize callback is routed to a private bridge that forwards to the overridable
	 * descriptor methods of this Downtime.
	 */
	protected Seize<Agent> instantiate_seize_xjal(){
		return new Seize<Agent>(getEngine(), this, null){
			@Override
			public ResourcePool[][] resourceSets(Agent agent){
				return seizeResourceSets( this, agent );
			}
			@Override
			public ResourcePool resourcePool(Agent agent){
				return seizeResourcePool( this, agent );
			}
			@Override
			public int resourceQuantity(Agent agent){
				return seizeResourceQuantity( this, agent );
			}
			@Override
			public boolean sendResources(Agent agent, Agent unit){
				return seizeSendResources( this, agent, unit );
			}
			@Override
			public INode destinationNode(Agent agent, Agent entity){
				return seizeDestinationNode( this, agent, entity );
			}
			@Override
			public Attractor destinationAttractor(Agent agent, Agent entity){
				return seizeDestinationAttractor( this, agent, entity );
			}
		};
	}

	/**
	 * seizeFromOnePool and destinationType are copied once here; after creation only
	 * set_seizeFromOnePool and set_destinationType keep the block in step.
	 */
	private void configure(Seize<Agent> _block, TableInput input) {
		_block.seizeFromOnePool = seizeFromOnePool;
		_block.seizePolicy = _block._seizePolicy_DefaultValue_xjal();
		_block.capacity = _block._capacity_DefaultValue_xjal();
		_block.maximumCapacity = true;
		_block.destinationType = destinationType;
		_block.entityLocationQueue = _block._entityLocationQueue_DefaultValue_xjal();
		_block.terminatedTaskProcessing = _block._terminatedTaskProcessing_DefaultValue_xjal();
		_block.suspendResumeEntities = _block._suspendResumeEntities_DefaultValue_xjal();
		_block.customizeResourceChoice = _block._customizeResourceChoice_DefaultValue_xjal();
		_block.taskStartBlocksAreConnected = _block._taskStartBlocksAreConnected_DefaultValue_xjal();
		_block.taskStartBlocks = _block._taskStartBlocks_DefaultValue_xjal();
		_block.enableTimeout = _block._enableTimeout_DefaultValue_xjal();
		_block.enablePreemption = _block._enablePreemption_DefaultValue_xjal();
		_block.canceledUnitsBehavior = _block._canceledUnitsBehavior_DefaultValue_xjal();
		_block.pushProtocol = _block._pushProtocol_DefaultValue_xjal();
		_block.restoreEntityLocationOnExit = _block._restoreEntityLocationOnExit_DefaultValue_xjal();
		_block.forceStatisticsCollection = _block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(Seize<Agent> _block, TableInput input){
	}

	/**
	 * Both release callbacks are routed to bridges: going home follows moveToHomeLocation, and
	 * wrap-up is fixed to priority-based.
	 */
	protected Release<Agent> instantiate_release_xjal(){
		return new Release<Agent>(getEngine(), this, null){
			@Override
			public boolean movingGoHome(Agent agent, Agent unit){
				return releaseMovingGoHome( this, agent, unit );
			}
			@Override
			public WrapUpPolicy wrapUpTaskPolicyType(Agent agent, Agent resourceUnit){
				return releaseWrapUpPolicy( this, agent, resourceUnit );
			}
		};
	}

	/**
	 * Releases everything that was seized through the single seize block.
	 */
	private void configure(Release<Agent> _block, TableInput input) {
		_block.releaseMode = Release.ALL_FROM_SEIZES;
		_block.seizeBlocks = new Seize[]{
			 seize
		};
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(Release<Agent> _block, TableInput input){
	}

	/**
	 * Reports itself as its own representative block, and its destination callbacks go to the
	 * downtimeDestination* overrides.
	 */
	protected MoveTo<Agent> instantiate_moveToDowntimeCustomLocation_xjal(){
		return new MoveTo<Agent>(getEngine(), this, null){
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(){
				return this;
			}
			@MireMexInternalAPI
			@Override
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent){
				return this;
			}
			@Override
			public INode destinationNode(Agent agent){
				return moveDestinationNode( this, agent );
			}
			@Override
			public Attractor destinationAttractor(Agent agent){
				return moveDestinationAttractor( this, agent );
			}
			@Override
			public Agent destinationAgent(Agent agent){
				return moveDestinationAgent( this, agent );
			}
			@Override
			public double destinationX(Agent agent){
				return moveDestinationX( this, agent );
			}
			@Override
			public double destinationY(Agent agent){
				return moveDestinationY( this, agent );
			}
			@Override
			public double destinationZ(Agent agent){
				return moveDestinationZ( this, agent );
			}
		};
	}

	/**
	 * Used only for moveToDowntimeCustomLocation; its destination type comes from
	 * downtimeDestinationType at creation time.
	 */
	private void configure(MoveTo<Agent> _block, TableInput input) {
		_block.mode = _block._mode_DefaultValue_xjal();
		_block.destinationType = downtimeDestinationType;
		_block.destinationInNetwork = _block._destinationInNetwork_DefaultValue_xjal();
		_block.useOffsets = _block._useOffsets_DefaultValue_xjal();
		_block.straightMovement = _block._straightMovement_DefaultValue_xjal();
		_block.destinationUseRotation = _block._destinationUseRotation_DefaultValue_xjal();
		_block.restoreSpeedOnArrival = _block._restoreSpeedOnArrival_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(MoveTo<Agent> _block, TableInput input){
	}

	protected Exit<Agent> instantiate_exit_xjal(){
		return new Exit<Agent>(getEngine(), this, null){
			@Override
			public void onExit(Agent agent){
				onExitCustomTask( this, agent );
			}
		};
	}

	private void configure(Exit<Agent> _block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(Exit<Agent> _block, TableInput input){
	}

	/**
	 * The routing condition is evaluated per agent by outputCondition.
	 */
	protected SelectOutput<Agent> instantiate_downtimeAtCustomLoc_xjal(){
		return new SelectOutput<Agent>(getEngine(), this, null){
			@Override
			public boolean condition(Agent agent){
				return outputCondition( this, agent );
			}
		};
	}

	/**
	 * Deterministic routing on the condition, re-evaluated on each request because
	 * choiceIsVolatile is set.
	 */
	private void configure(SelectOutput<Agent> _block, TableInput input) {
		_block.conditionIsProbabilistic = false;
		_block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(SelectOutput<Agent> _block, TableInput input){
	}

	/**
	 * Destinations and rotation come from the unit's recorded home, so moveToHome needs agents
	 * with a unit extension.
	 */
	protected MoveTo<Agent> instantiate_moveToHome_xjal(){
		return new MoveTo<Agent>(getEngine(), this, null){
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(){
				return this;
			}
			@MireMexInternalAPI
			@Override
			public FlowchartBlock getFlowchartBlockRepresentative(Agent agent){
				return this;
			}
			@Override
			public INode destinationNode(Agent agent){
				return homeDestinationNode( this, agent );
			}
			@Override
			public double destinationX(Agent agent){
				return homeX( this, agent );
			}
			@Override
			public double destinationY(Agent agent){
				return homeY( this, agent );
			}
			@Override
			public double destinationZ(Agent agent){
				return homeZ( this, agent );
			}
			@Override
			public double destinationRotation(Agent agent){
				return homeRotation( this, agent );
			}
			@Override
			public double destinationVerticalRotation(Agent agent){
				return homeVerticalRotation( this, agent );
			}
		};
	}

	/**
	 * Targets the home node or coordinates with destination rotation enabled, independent of
	 * downtimeDestinationType.
	 */
	private void configureMoveToHome(MoveTo<Agent> _block, TableInput input) {
		_block.mode = _block._mode_DefaultValue_xjal();
		_block.destinationType = MoveTo.DEST_NODE_XYZ;
		_block.destinationInNetwork = _block._destinationInNetwork_DefaultValue_xjal();
		_block.useOffsets = _block._useOffsets_DefaultValue_xjal();
		_block.straightMovement = _block._straightMovement_DefaultValue_xjal();
		_block.destinationUseRotation = true;
		_block.restoreSpeedOnArrival = _block._restoreSpeedOnArrival_DefaultValue_xjal();
	}

	/**
	 * onEnter runs the STAY_WHERE_IT_IS guard for each agent that enters the move chain.
	 */
	protected Enter<Agent> instantiate_moveToDowntimeDestEnter_xjal(){
		return new Enter<Agent>(getEngine(), this, null){
			@Override
			public void onEnter(Agent agent){
				onEnterDestination( this, agent );
			}
		};
	}

	private void configure(Enter<Agent> _block, TableInput input) {
		_block.locationType = _block._locationType_DefaultValue_xjal();
		_block.locationXYZInNetwork = _block._locationXYZInNetwork_DefaultValue_xjal();
		_block.addToCustomPopulation = _block._addToCustomPopulation_DefaultValue_xjal();
		_block.pushProtocol = _block._pushProtocol_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void postConfigure(Enter<Agent> _block, TableInput input){
	}


	@Override
	public void setParametersToDefaultValues()  {
		// Writes the fields directly from the default methods, so no change hooks run and no block
		// is updated here.
		super.setParametersToDefaultValues();
		activityType=_activityType_DefaultValue_xjal();
		seizeFromOnePool=_seizeFromOnePool_DefaultValue_xjal();
		destinationType=_destinationType_DefaultValue_xjal();
		moveBeforeDowntime=_moveBeforeDowntime_DefaultValue_xjal();
		downtimeDestinationType=_downtimeDestinationType_DefaultValue_xjal();
	}


	@Override
	public String[] getParameterNames() {
		// On the first call, the superclass names are followed by this class's five names in
		// order, e.g. three inherited names give an eight-element array that is cached for later
		// calls.
		String[] res = parameterNames;
		if (res == null) {
			List<String> paramsList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			paramsList.add("activityType");
			paramsList.add("seizeFromOnePool");
			paramsList.add("destinationType");
			paramsList.add("moveBeforeDowntime");
			paramsList.add("downtimeDestinationType");
			res = paramsList.toArray(new String[paramsList.size()]);
			parameterNames = res;
		}
		return res;
	}

	@Override
	public boolean setParameter(String name, Object value, boolean notifyUser) {
		// With notifyUser the setters run, including hooks and onChange; without it only the field
		// changes, so seize and moveToDowntimeCustomLocation keep their old values. A value of the
		// wrong type raises ClassCastException, and a null seizeFromOnePool fails on unboxing.
		switch (name) {
			case "activityType":
				if (notifyUser) {
					set_activityType((ActivityType) value);
				} else {
					this.activityType = (ActivityType) value;
				}
				return true;
			case "seizeFromOnePool":
				if (notifyUser) {
					set_seizeFromOnePool((Boolean) value);
				} else {
					this.seizeFromOnePool = (boolean) value;
				}
				return true;
			case "destinationType":
				if (notifyUser) {
					set_destinationType((Seize.DestinationType) value);
				} else {
					this.destinationType = (Seize.DestinationType) value;
				}
				return true;
			case "moveBeforeDowntime":
				if (notifyUser) {
					set_moveBeforeDowntime((MoveBeforeDowntime) value);
				} else {
					this.moveBeforeDowntime = (MoveBeforeDowntime) value;
				}
				return true;
			case "downtimeDestinationType":
				if (notifyUser) {
					set_downtimeDestinationType((MoveTo.DestinationType) value);
				} else {
					this.downtimeDestinationType = (MoveTo.DestinationType) value;
				}
				return true;
		}
		// Names not handled here go to the superclass.
		return super.setParameter(name, value, notifyUser);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		// The method's own T is unrelated to the class's T; the boolean parameter is boxed before
		// the cast, and unknown names go to the superclass.
		switch (name) {
			case "activityType":
				return (T) this.activityType;
			case "seizeFromOnePool":
				return (T) (Boolean)this.seizeFromOnePool;
			case "destinationType":
				return (T) this.destinationType;
			case "moveBeforeDowntime":
				return (T) this.moveBeforeDowntime;
			case "downtimeDestinationType":
				return (T) this.downtimeDestinationType;
		}
		return super.getParameter(name);
	}

}
