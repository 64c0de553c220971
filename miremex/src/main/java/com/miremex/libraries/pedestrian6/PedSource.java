/*
 * Generates pedestrians over simulated time and passes them through two embedded children, an
 * Enter agent and a PedEnter agent, whose output becomes this source's out port.
 * scheduleNextArrival re-arms the arrival event according to one of seven arrival modes, reading
 * the group parameter set when createGroups is true and the individual set otherwise. The
 * reschedule event runs that method again when a rate table or schedule changes before the pending
 * arrival. Each arrival calls inject, which takes pedestrians at once or, in group mode, releases
 * them one at a time through pedInGroupArrival. Setters forward values to pedEnter, so the child
 * agents must exist before setters that push are called.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.Schedule;
import com.miremex.engine.TableFunction;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Enter;
import com.miremex.libraries.enterprise.Entity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the pedestrian type passed to the per-pedestrian hooks such as diameter, speed, ground and
 * onExit; newPed itself returns a plain Ped, which takeNewPed hands to the Enter child.
 */
public class PedSource<T extends Ped> extends PedAgentBase {
	/**
	 * Chooses which parameter set drives arrivals: when true, every group* field is read instead
	 * of its individual counterpart and each injected unit is multiplied by groupSize(). The value
	 * is also forwarded to pedEnter.
	 */
	public boolean createGroups;
	/**
	 * Holds one of the mode constants declared below and is read only while createGroups is false;
	 * a value outside them reaches the error call in scheduleNextArrival.
	 */
	public int arrivalType;
	/**
	 * Rate per model time unit for RATE mode; zero or a negative value leaves the timeout at
	 * positive infinity, so no timed arrival occurs until the rate or mode changes.
	 */
	public double rate;
	/**
	 * In RATE_SCHEDULE mode the current value is treated as a rate per minute, because
	 * scheduleNextArrival divides it by minute() before sampling.
	 */
	public Schedule<? extends Number> rateSchedule;
	/**
	 * In ARRIVAL_SCHEDULE mode the times of the schedule's values are arrival moments and
	 * getValue() gives how many units to inject at each.
	 */
	public Schedule<Integer> arrivalSchedule;
	/**
	 * Looked up at time() in RATE_TABLE mode; like the rate schedule, its values are divided by
	 * minute() before the exponential sample is drawn.
	 */
	public TableFunction rateTable;
	/**
	 * Arguments are arrival times and values are the number of units to inject at each;
	 * injectScheduledArrivals truncates the value to int.
	 */
	public TableFunction arrivalTable;
	/**
	 * When true, rates from rateTable or rateSchedule pass through rateExpression before sampling;
	 * the plain RATE mode does not consult it.
	 */
	public boolean modifyRate;
	/**
	 * Takes the same constants as arrivalType and replaces it in every mode switch whenever
	 * createGroups is true.
	 */
	public int groupArrivalType;
	public double groupRate;
	public Schedule<? extends Number> groupRateSchedule;
	public Schedule<Integer> groupArrivalSchedule;
	public TableFunction groupRateTable;
	public TableFunction groupArrivalTable;
	public boolean modifyGroupRate;
	/**
	 * Together with maxArrivals, stops the arrival event once arrivalCount reaches the limit.
	 * arrivalCount counts arrival events, so in group mode the number of pedestrians is that count
	 * times the injected units times the drawn group sizes.
	 */
	public boolean limitArrivals;
	public int maxArrivals;
	/**
	 * This class only forwards this value to pedEnter, through its push method and in
	 * copyParametersToPedEnter; the arrival logic here does not read it.
	 */
	public PedServices.GroupBehaviorType groupBehaviorInServices;
	public boolean uniqueAnimationShape;
	public boolean enableAnimationRotation;
	public GroupFormation form;
	public ShapePolyLine customForm;
	public boolean waitForStalledPed;
	public boolean solidCancelling;
	public double initialDirection;

	/**
	 * Mode codes compared in scheduleNextArrival, injectScheduledArrivals and toString;
	 * drawVariableLabels and inspectVariableAt expose them on the diagram.
	 */
	public static final int RATE = 0;
	public static final int INTERARRIVAL_TIME = 1;
	public static final int RATE_TABLE = 2;
	public static final int ARRIVAL_TABLE = 3;
	/**
	 * No automatic arrivals: scheduleNextArrival leaves the timeout at positive infinity and
	 * restarts arrival with it, so pedestrians appear only through calls to inject.
	 */
	public static final int MANUAL = 4;
	public static final int RATE_SCHEDULE = 5;
	public static final int ARRIVAL_SCHEDULE = 6;

	/**
	 * Fires at the next change point of a rate table or rate schedule, which makes
	 * scheduleNextArrival draw a new delay with the new rate.
	 */
	public EventTimeout reschedule = new EventTimeout(this);
	/**
	 * Main arrival timer; its action in executeActionOf injects, counts the arrival and re-arms
	 * itself through scheduleNextArrival.
	 */
	public EventTimeout arrival = new EventTimeout(this);
	/**
	 * Releases the remaining members of a group one at a time while groupPedsRemaining is
	 * positive, spaced by pedInGroupInterarrivalTime.
	 */
	public EventTimeout pedInGroupArrival = new EventTimeout(this);

	/**
	 * doCreate maps this port onto pedEnter.out, so pedestrians leave this source through the
	 * child's output.
	 */
	public Port<Object, Object> out = new Port(this);

	@MireMexInternalCodegenAPI
	public boolean _createGroups_DefaultValue_xjal() {
		
		return false;
	}
	
	/**
	 * Every setter in this class follows this pattern: an unchanged value returns early, so
	 * neither pedEnter nor onChange is touched; otherwise the field is stored, pushed where a push
	 * method exists, and onChange is called last.
	 */
	public void set_createGroups(boolean createGroups){
		if(createGroups == this.createGroups)
			return; // no change
		this.createGroups = createGroups;
		pushCreateGroups();
		onChange();
	}
	
	/**
	 * Re-sends the current value to pedEnter without the equality check and without calling
	 * onChange.
	 */
	private void refreshCreateGroupsLink(){
		pushCreateGroups();
	}
	
	@MireMexInternalCodegenAPI
	private void pushCreateGroups(){
		boolean createGroups = this.createGroups; 
		// Dereferences pedEnter, which exists only after createChildAgents has run from a
		// constructor or instantiateBaseStructure_xjal.
		pedEnter.set_createGroups(createGroups);
	}
	
	@MireMexInternalCodegenAPI
	public int _arrivalType_DefaultValue_xjal() {
		
		return RATE;
	}
	
	public void set_arrivalType(int arrivalType){
		if(arrivalType == this.arrivalType)
			return; // no change
		this.arrivalType = arrivalType;
		pushArrivalType();
		onChange();
	}
	
	private void refreshArrivalType(){
		pushArrivalType();
	}
	
	@MireMexInternalCodegenAPI
	private void pushArrivalType(){
		
		// Reschedules only when the new mode is timed and no arrival is pending; a pending arrival
		// keeps its time, so a change between two timed modes is seen from the following arrival
		// on.
		if (arrivalType!=MANUAL && !arrival.isActive() )
		{
			scheduleNextArrival();
		}
	}
	
	@MireMexInternalCodegenAPI
	public double _rate_DefaultValue_xjal() {
		
		// 1000 divided by hour() is 1000 per hour expressed per model time unit; when hour() is
		// 60, the default rate is about 16.7 per unit.
		return 1000/hour();
	}
	
	public void set_rate(double rate){
		if(rate == this.rate)
			return; // no change
		this.rate = rate;
		pushRate();
		onChange();
	}
	
	private void refreshRate(){
		pushRate();
	}
	
	@MireMexInternalCodegenAPI
	private void pushRate(){
		
		// A new rate matters at once only in RATE mode; scheduleNextArrival then restarts arrival
		// with a fresh delay and the previously pending time is dropped.
		if ( arrivalType == RATE )
		{
			scheduleNextArrival();
		}
	}
	
	/** 
	* @return inter-arrival time for 'interarrivalTime' mode
	 */
	public double interarrivalTime() { double result;
		// Used only in INTERARRIVAL_TIME mode while createGroups is false; it samples with the
		// fixed argument 1000 / hour() and does not read the rate field.
		return result = exponential( 1000 / hour() );
	}
	
	@MireMexInternalCodegenAPI
	public Schedule<? extends Number> _rateSchedule_DefaultValue_xjal() {
		
		return null;
	}
	
	/**
	 * Without a push method, a new schedule is read only when scheduleNextArrival next runs, for
	 * example at the next arrival or reschedule firing.
	 */
	public void set_rateSchedule(Schedule<? extends Number> rateSchedule){
		if(rateSchedule == this.rateSchedule)
			return; // no change
		this.rateSchedule = rateSchedule;
		onChange();
	}
	
	private void refreshRateSchedule(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetRateScheduleHook(){
	}
	
	@MireMexInternalCodegenAPI
	public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
		
		return null;
	}
	
	public void set_arrivalSchedule(Schedule<Integer> arrivalSchedule){
		if(arrivalSchedule == this.arrivalSchedule)
			return; // no change
		this.arrivalSchedule = arrivalSchedule;
		onChange();
	}
	
	private void refreshArrivalSchedule(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetArrivalScheduleHook(){
	}
	
	@MireMexInternalCodegenAPI
	public TableFunction _rateTable_DefaultValue_xjal() {
		
		return null;
	}
	
	/**
	 * Like the schedule setter, this triggers no rescheduling; the new table is consulted from the
	 * next call of scheduleNextArrival.
	 */
	public void set_rateTable(TableFunction rateTable){
		if(rateTable == this.rateTable)
			return; // no change
		this.rateTable = rateTable;
		onChange();
	}
	
	private void refreshRateTable(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetRateTableHook(){
	}
	
	@MireMexInternalCodegenAPI
	public TableFunction _arrivalTable_DefaultValue_xjal() {
		
		return null;
	}
	
	public void set_arrivalTable(TableFunction arrivalTable){
		if(arrivalTable == this.arrivalTable)
			return; // no change
		this.arrivalTable = arrivalTable;
		onChange();
	}
	
	private void refreshArrivalTable(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetArrivalTableHook(){
	}
	
	@MireMexInternalCodegenAPI
	public boolean _modifyRate_DefaultValue_xjal() {
		
		return false;
	}
	
	public void set_modifyRate(boolean modifyRate){
		if(modifyRate == this.modifyRate)
			return; // no change
		this.modifyRate = modifyRate;
		onChange();
	}
	
	private void refreshModifyRate(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetModifyRateHook(){
	}
	
	/**
	 * Identity by default; a subclass can override it to reshape table or schedule rates when
	 * modifyRate is true. Its result is still divided by minute(), so e.g. returning 6 gives 6 per
	 * minute.
	 */
	public double rateExpression(double value)
	{
		return value;
	}
	
	@MireMexInternalCodegenAPI
	public int _groupArrivalType_DefaultValue_xjal() {
		
		return RATE;
	}
	
	public void set_groupArrivalType(int groupArrivalType){
		if(groupArrivalType == this.groupArrivalType)
			return; // no change
		this.groupArrivalType = groupArrivalType;
		pushGroupArrivalType();
		onChange();
	}
	
	private void refreshGroupArrivalType(){
		pushGroupArrivalType();
	}
	
	@MireMexInternalCodegenAPI
	private void pushGroupArrivalType(){
		
		// Tests the same arrival event as individual mode, since both modes share one arrival
		// timer.
		if (groupArrivalType!=MANUAL && !arrival.isActive() )
		{
			scheduleNextArrival();
		}
	}
	
	@MireMexInternalCodegenAPI
	public double _groupRate_DefaultValue_xjal() {
		
		// 300 divided by hour(): with hour() equal to 60 the default group rate is 5 groups per
		// model time unit.
		return 300/hour();
	}
	
	public void set_groupRate(double groupRate){
		if(groupRate == this.groupRate)
			return; // no change
		this.groupRate = groupRate;
		pushGroupRate();
		onChange();
	}
	
	private void refreshGroupRate(){
		pushGroupRate();
	}
	
	@MireMexInternalCodegenAPI
	private void pushGroupRate(){
		
		// Only RATE mode reacts at once; the arrival is restarted with a delay drawn from the new
		// group rate.
		if ( groupArrivalType == RATE )
		{
			scheduleNextArrival();
		}
	}
	
	/** 
	* @return group inter-arrival time for 'interarrivalTime' mode
	 */
	public double groupInterarrivalTime() { double result;
		// Used only in INTERARRIVAL_TIME mode while createGroups is true; the argument 300 /
		// hour() is fixed and groupRate is not read here.
		return result = exponential( 300 / hour() );
	}
	
	@MireMexInternalCodegenAPI
	public Schedule<? extends Number> _groupRateSchedule_DefaultValue_xjal() {
		
		return null;
	}
	
	/**
	 * No push method: the new schedule takes effect when scheduleNextArrival next runs.
	 */
	public void set_groupRateSchedule(Schedule<? extends Number> groupRateSchedule){
		if(groupRateSchedule == this.groupRateSchedule)
			return; // no change
		this.groupRateSchedule = groupRateSchedule;
		onChange();
	}
	
	private void refreshGroupRateSchedule(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetGroupRateScheduleHook(){
	}
	
	@MireMexInternalCodegenAPI
	public Schedule<Integer> _groupArrivalSchedule_DefaultValue_xjal() {
		
		return null;
	}
	
	public void set_groupArrivalSchedule(Schedule<Integer> groupArrivalSchedule){
		if(groupArrivalSchedule == this.groupArrivalSchedule)
			return; // no change
		this.groupArrivalSchedule = groupArrivalSchedule;
		onChange();
	}
	
	private void refreshGroupArrivalSchedule(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetGroupArrivalScheduleHook(){
	}
	
	@MireMexInternalCodegenAPI
	public TableFunction _groupRateTable_DefaultValue_xjal() {
		
		return null;
	}
	
	public void set_groupRateTable(TableFunction groupRateTable){
		if(groupRateTable == this.groupRateTable)
			return; // no change
		this.groupRateTable = groupRateTable;
		onChange();
	}
	
	private void refreshGroupRateTable(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetGroupRateTableHook(){
	}
	
	@MireMexInternalCodegenAPI
	public TableFunction _groupArrivalTable_DefaultValue_xjal() {
		
		return null;
	}
	
	public void set_groupArrivalTable(TableFunction groupArrivalTable){
		if(groupArrivalTable == this.groupArrivalTable)
			return; // no change
		this.groupArrivalTable = groupArrivalTable;
		onChange();
	}
	
	private void refreshGroupArrivalTable(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetGroupArrivalTableHook(){
	}
	
	@MireMexInternalCodegenAPI
	public boolean _modifyGroupRate_DefaultValue_xjal() {
		
		return false;
	}
	
	public void set_modifyGroupRate(boolean modifyGroupRate){
		if(modifyGroupRate == this.modifyGroupRate)
			return; // no change
		this.modifyGroupRate = modifyGroupRate;
		onChange();
	}
	
	private void refreshModifyGroupRate(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetModifyGroupRateHook(){
	}
	
	/**
	 * Identity by default; applied only when createGroups and modifyGroupRate are both true,
	 * before the division by minute().
	 */
	public double groupRateExpression(double value)
	{
		return value;
	}
	
	@MireMexInternalCodegenAPI
	public boolean _limitArrivals_DefaultValue_xjal() {
		
		return false;
	}
	
	public void set_limitArrivals(boolean limitArrivals){
		if(limitArrivals == this.limitArrivals)
			return; // no change
		this.limitArrivals = limitArrivals;
		onChange();
	}
	
	private void refreshLimitArrivals(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetLimitArrivalsHook(){
	}
	
	@MireMexInternalCodegenAPI
	public int _maxArrivals_DefaultValue_xjal() {
		
		// Compared against arrivalCount only when limitArrivals is true.
		return Integer.MAX_VALUE;
	}
	
	public void set_maxArrivals(int maxArrivals){
		if(maxArrivals == this.maxArrivals)
			return; // no change
		this.maxArrivals = maxArrivals;
		onChange();
	}
	
	private void refreshMaxArrivals(){
	}
	
	@MireMexInternalCodegenAPI
	private static void resetMaxArrivalsHook(){
	}
	
	/** 
	* @return new group size
	 */
	public int groupSize() {
		
		// Drawn once per inject call in group mode; the result is stored in currentGroupSize,
		// which pedEnter reads through getCurrentGroupSize.
		return uniform_discr( 2, 3 );
	}
	
	public double pedInGroupInterarrivalTime() {
		// Delay between members of one group, returned by evaluateTimeoutOf for the
		// pedInGroupArrival event.
		return exponential( 3 / second() );
	}
	
	@MireMexInternalCodegenAPI
	public PedServices.GroupBehaviorType _groupBehaviorInServices_DefaultValue_xjal() {
		
		return PedServices.GROUP_BEHAVIOR_INDIVIDUAL;
	}
	
	public void set_groupBehaviorInServices(PedServices.GroupBehaviorType groupBehaviorInServices){
		if(groupBehaviorInServices == this.groupBehaviorInServices)
			return; // no change
		this.groupBehaviorInServices = groupBehaviorInServices;
		pushGroupBehaviorInServices();
		onChange();
	}
	
	private void refreshGroupBehavior(){
		pushGroupBehaviorInServices();
	}
	
	@MireMexInternalCodegenAPI
	private void pushGroupBehaviorInServices(){
		PedServices.GroupBehaviorType groupBehaviorInServices = this.groupBehaviorInServices; 
		pedEnter.set_groupBehaviorInServices(groupBehaviorInServices);
	}
	
	/** 
	* @return new pedestrian
	 */
	public Ped newPed() {
		
		Ped newPed;
		// takeNewPed passes this object straight to enter.take; overriding this method is how a
		// model supplies a different pedestrian instance.
		newPed = new Ped();
		
		return newPed;
	}
	
	/** 
	* @return Returns new pedestrian diameter
	 */
	public double diameter(T ped) { double result;
		// Reached by pedEnter through computePedDiameter; the default is uniform between 0.4 and
		// 0.5.
		return result = uniform( 0.4, 0.5 );
	}
	
	/** 
	* @return Returns new pedestrian speed
	 */
	public double speed(T ped) { double result;
		// 1 * 1 equals 1, so the default speed is uniform between 0.5 and 1.
		return result = uniform( 0.5, 1 * 1 );
	}
	
	/** 
	* @return animation shape
	 */
	public Shape animationShape(T ped) {
		
		// Null by default; pedEnter receives whatever this returns through computeAnimationShape.
		return null; }
	
	@MireMexInternalCodegenAPI
	public boolean _uniqueAnimationShape_DefaultValue_xjal() {
		
		return false;
	}
	
	public void set_uniqueAnimationShape(boolean uniqueAnimationShape){
		if(uniqueAnimationShape == this.uniqueAnimationShape)
			return; // no change
		this.uniqueAnimationShape = uniqueAnimationShape;
		pushUniqueAnimationShape();
		onChange();
	}
	
	private void refreshUniqueAnimationShape(){
		pushUniqueAnimationShape();
	}
	
	@MireMexInternalCodegenAPI
	private void pushUniqueAnimationShape(){
		boolean uniqueAnimationShape = this.uniqueAnimationShape; 
		pedEnter.set_uniqueAnimationShape(uniqueAnimationShape);
	}
	
	@MireMexInternalCodegenAPI
	public boolean _enableAnimationRotation_DefaultValue_xjal() {
		
		return true;
	}
	
	public void set_enableAnimationRotation(boolean enableAnimationRotation){
		if(enableAnimationRotation == this.enableAnimationRotation)
			return; // no change
		this.enableAnimationRotation = enableAnimationRotation;
		pushEnableAnimationRotation();
		onChange();
	}
	
	private void refreshEnableAnimationRotation(){
		pushEnableAnimationRotation();
	}
	
	@MireMexInternalCodegenAPI
	private void pushEnableAnimationRotation(){
		boolean enableAnimationRotation = this.enableAnimationRotation; 
		pedEnter.set_enableAnimationRotation(enableAnimationRotation);
	}
	
	/** 
	* @return new pedestrian color
	 */
	public Color color(T ped) {
		
		// Null by default; pedEnter obtains it through computePedColor.
		return null; }
	
	@MireMexInternalCodegenAPI
	public GroupFormation _form_DefaultValue_xjal() {
		
		// Default formation copied to pedEnter; customForm is forwarded alongside it.
		return GroupFormation.SWARM;
	}
	
	public void set_form(GroupFormation form){
		if(form == this.form)
			return; // no change
		this.form = form;
		pushForm();
		onChange();
	}
	
	private void refreshForm(){
		pushForm();
	}
	
	@MireMexInternalCodegenAPI
	private void pushForm(){
		GroupFormation form = this.form; 
		pedEnter.set_form(form);
	}
	
	@MireMexInternalCodegenAPI
	public ShapePolyLine _customForm_DefaultValue_xjal() {
		
		return null;
	}
	
	public void set_customForm(ShapePolyLine customForm){
		if(customForm == this.customForm)
			return; // no change
		this.customForm = customForm;
		pushCustomForm();
		onChange();
	}
	
	private void refreshCustomForm(){
		pushCustomForm();
	}
	
	@MireMexInternalCodegenAPI
	private void pushCustomForm(){
		ShapePolyLine customForm = this.customForm; 
		pedEnter.set_customForm(customForm);
	}
	
	@MireMexInternalCodegenAPI
	public boolean _waitForStalledPed_DefaultValue_xjal() {
		
		return false;
	}
	
	public void set_waitForStalledPed(boolean waitForStalledPed){
		if(waitForStalledPed == this.waitForStalledPed)
			return; // no change
		this.waitForStalledPed = waitForStalledPed;
		pushWaitForStalledPed();
		onChange();
	}
	
	private void refreshWaitForStalledPed(){
		pushWaitForStalledPed();
	}
	
	@MireMexInternalCodegenAPI
	private void pushWaitForStalledPed(){
		boolean waitForStalledPed = this.waitForStalledPed; 
		pedEnter.set_waitForStalledPed(waitForStalledPed);
	}
	
	@MireMexInternalCodegenAPI
	public boolean _solidCancelling_DefaultValue_xjal() {
		
		return true;
	}
	
	public void set_solidCancelling(boolean solidCancelling){
		if(solidCancelling == this.solidCancelling)
			return; // no change
		this.solidCancelling = solidCancelling;
		pushSolidCancelling();
		onChange();
	}
	
	private void refreshSolidCancelling(){
		pushSolidCancelling();
	}
	
	@MireMexInternalCodegenAPI
	private void pushSolidCancelling(){
		boolean solidCancelling = this.solidCancelling; 
		pedEnter.set_solidCancelling(solidCancelling);
	}
	
	/** 
	* @return Source entrance ground definition.
	 */
	public PedGround ground(T ped) {
		
		// Null by default; pedEnter obtains the ground through computeGround.
		return null;
	}
	
	/** 
	* @return Initial speed of a new pedestrian.
	 */
	public double initialSpeed(T ped) { return ped.getDesiredSpeed(); }
	
	/** 
	* @return Source entrance location definition.
	 */
	public Shape location(T ped) {
		
		return null;
	}
	
	public double tieOffset(T ped, double maxOffset, Shape location) {
		// Uniform between 0 and maxOffset; with maxOffset 2 any offset from 0 to 2 can be
		// returned.
		return uniform( 0, maxOffset );
	}
	
	@MireMexInternalCodegenAPI
	public double _initialDirection_DefaultValue_xjal() {
		
		return 0;
	}
	
	public void set_initialDirection(double initialDirection){
		if(initialDirection == this.initialDirection)
			return; // no change
		this.initialDirection = initialDirection;
		pushInitialDirection();
		onChange();
	}
	
	private void refreshInitialDirection(){
		pushInitialDirection();
	}
	
	@MireMexInternalCodegenAPI
	private void pushInitialDirection(){
		double initialDirection = this.initialDirection; 
		pedEnter.set_initialDirection(initialDirection);
	}
	
	/**
	 * Empty exit hooks; pedEnter reaches them through handleGroupExitBegin, handlePedExit and
	 * handleGroupExitEnd, so overriding them is how a model reacts to pedestrians leaving.
	 */
	public void onExitGroupBegin(Group group, T ped) {}
	
	public void onExit(T ped) {}
	
	public void onExitGroupEnd(Group group, T ped) {}
	
	/**
	 * Writes every field directly from its default method: unlike the setters, nothing is pushed
	 * to pedEnter, onChange is not called and no arrival is rescheduled. copyParametersToPedEnter
	 * later carries the forwarded values over during doCreate.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		createGroups = _createGroups_DefaultValue_xjal();
		arrivalType = _arrivalType_DefaultValue_xjal();
		rate = _rate_DefaultValue_xjal();
		rateSchedule = _rateSchedule_DefaultValue_xjal();
		arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
		rateTable = _rateTable_DefaultValue_xjal();
		arrivalTable = _arrivalTable_DefaultValue_xjal();
		modifyRate = _modifyRate_DefaultValue_xjal();
		groupArrivalType = _groupArrivalType_DefaultValue_xjal();
		groupRate = _groupRate_DefaultValue_xjal();
		groupRateSchedule = _groupRateSchedule_DefaultValue_xjal();
		groupArrivalSchedule = _groupArrivalSchedule_DefaultValue_xjal();
		groupRateTable = _groupRateTable_DefaultValue_xjal();
		groupArrivalTable = _groupArrivalTable_DefaultValue_xjal();
		modifyGroupRate = _modifyGroupRate_DefaultValue_xjal();
		limitArrivals = _limitArrivals_DefaultValue_xjal();
		maxArrivals = _maxArrivals_DefaultValue_xjal();
		groupBehaviorInServices = _groupBehaviorInServices_DefaultValue_xjal();
		uniqueAnimationShape = _uniqueAnimationShape_DefaultValue_xjal();
		enableAnimationRotation = _enableAnimationRotation_DefaultValue_xjal();
		form = _form_DefaultValue_xjal();
		customForm = _customForm_DefaultValue_xjal();
		waitForStalledPed = _waitForStalledPed_DefaultValue_xjal();
		solidCancelling = _solidCancelling_DefaultValue_xjal();
		initialDirection = _initialDirection_DefaultValue_xjal();
	}
	
	@Override
	@SuppressWarnings("all")
	public boolean setParameter(String name, Object value, boolean setter) {
		// Unknown names fall through to the superclass. A wrong value type throws
		// ClassCastException, and a null value for a primitive field throws NullPointerException
		// on unboxing.
		switch(name){
			case "createGroups":
				// With setter true the value goes through set_*, which pushes to pedEnter and may
				// reschedule; with false only the field changes.
				if(setter)
					set_createGroups((boolean) value);
				else
					createGroups = (boolean) value;
				return true;
			case "arrivalType":
				// Any Number is accepted and converted with intValue, so a Double of 2.9 becomes
				// mode 2, RATE_TABLE.
				if(setter)
					set_arrivalType(((Number) value).intValue());
				else
					arrivalType = ((Number) value).intValue();
				return true;
			case "rate":
				if(setter)
					set_rate(((Number) value).doubleValue());
				else
					rate = ((Number) value).doubleValue();
				return true;
			case "rateSchedule":
				if(setter)
					set_rateSchedule((Schedule<? extends Number>) value);
				else
					rateSchedule = (Schedule<? extends Number>) value;
				return true;
			case "arrivalSchedule":
				if(setter)
					set_arrivalSchedule((Schedule<Integer>) value);
				else
					arrivalSchedule = (Schedule<Integer>) value;
				return true;
			case "rateTable":
				if(setter)
					set_rateTable((TableFunction) value);
				else
					rateTable = (TableFunction) value;
				return true;
			case "arrivalTable":
				if(setter)
					set_arrivalTable((TableFunction) value);
				else
					arrivalTable = (TableFunction) value;
				return true;
			case "modifyRate":
				if(setter)
					set_modifyRate((boolean) value);
				else
					modifyRate = (boolean) value;
				return true;
			case "groupArrivalType":
				if(setter)
					set_groupArrivalType(((Number) value).intValue());
				else
					groupArrivalType = ((Number) value).intValue();
				return true;
			case "groupRate":
				if(setter)
					set_groupRate(((Number) value).doubleValue());
				else
					groupRate = ((Number) value).doubleValue();
				return true;
			case "groupRateSchedule":
				if(setter)
					set_groupRateSchedule((Schedule<? extends Number>) value);
				else
					groupRateSchedule = (Schedule<? extends Number>) value;
				return true;
			case "groupArrivalSchedule":
				if(setter)
					set_groupArrivalSchedule((Schedule<Integer>) value);
				else
					groupArrivalSchedule = (Schedule<Integer>) value;
				return true;
			case "groupRateTable":
				if(setter)
					set_groupRateTable((TableFunction) value);
				else
					groupRateTable = (TableFunction) value;
				return true;
			case "groupArrivalTable":
				if(setter)
					set_groupArrivalTable((TableFunction) value);
				else
					groupArrivalTable = (TableFunction) value;
				return true;
			case "modifyGroupRate":
				if(setter)
					set_modifyGroupRate((boolean) value);
				else
					modifyGroupRate = (boolean) value;
				return true;
			case "limitArrivals":
				if(setter)
					set_limitArrivals((boolean) value);
				else
					limitArrivals = (boolean) value;
				return true;
			case "maxArrivals":
				if(setter)
					set_maxArrivals(((Number) value).intValue());
				else
					maxArrivals = ((Number) value).intValue();
				return true;
			case "groupBehaviorInServices":
				if(setter)
					set_groupBehaviorInServices((PedServices.GroupBehaviorType) value);
				else
					groupBehaviorInServices = (PedServices.GroupBehaviorType) value;
				return true;
			case "uniqueAnimationShape":
				if(setter)
					set_uniqueAnimationShape((boolean) value);
				else
					uniqueAnimationShape = (boolean) value;
				return true;
			case "enableAnimationRotation":
				if(setter)
					set_enableAnimationRotation((boolean) value);
				else
					enableAnimationRotation = (boolean) value;
				return true;
			case "form":
				if(setter)
					set_form((GroupFormation) value);
				else
					form = (GroupFormation) value;
				return true;
			case "customForm":
				if(setter)
					set_customForm((ShapePolyLine) value);
				else
					customForm = (ShapePolyLine) value;
				return true;
			case "waitForStalledPed":
				if(setter)
					set_waitForStalledPed((boolean) value);
				else
					waitForStalledPed = (boolean) value;
				return true;
			case "solidCancelling":
				if(setter)
					set_solidCancelling((boolean) value);
				else
					solidCancelling = (boolean) value;
				return true;
			case "initialDirection":
				if(setter)
					set_initialDirection(((Number) value).doubleValue());
				else
					initialDirection = ((Number) value).doubleValue();
				return true;
			default: return super.setParameter(name, value, setter);
		}
	}
	
	@Override
	@SuppressWarnings("all")
	public <T> T getParameter(String name) {
		// Primitive fields are boxed before the unchecked cast to the caller's type, so a
		// mismatched type fails where the caller uses the result, not inside this switch.
		switch(name){
			case "createGroups":
				return (T) (Boolean) createGroups;
			case "arrivalType":
				return (T) (Integer) arrivalType;
			case "rate":
				return (T) (Double) rate;
			case "rateSchedule":
				return (T) rateSchedule;
			case "arrivalSchedule":
				return (T) arrivalSchedule;
			case "rateTable":
				return (T) rateTable;
			case "arrivalTable":
				return (T) arrivalTable;
			case "modifyRate":
				return (T) (Boolean) modifyRate;
			case "groupArrivalType":
				return (T) (Integer) groupArrivalType;
			case "groupRate":
				return (T) (Double) groupRate;
			case "groupRateSchedule":
				return (T) groupRateSchedule;
			case "groupArrivalSchedule":
				return (T) groupArrivalSchedule;
			case "groupRateTable":
				return (T) groupRateTable;
			case "groupArrivalTable":
				return (T) groupArrivalTable;
			case "modifyGroupRate":
				return (T) (Boolean) modifyGroupRate;
			case "limitArrivals":
				return (T) (Boolean) limitArrivals;
			case "maxArrivals":
				return (T) (Integer) maxArrivals;
			case "groupBehaviorInServices":
				return (T) groupBehaviorInServices;
			case "uniqueAnimationShape":
				return (T) (Boolean) uniqueAnimationShape;
			case "enableAnimationRotation":
				return (T) (Boolean) enableAnimationRotation;
			case "form":
				return (T) form;
			case "customForm":
				return (T) customForm;
			case "waitForStalledPed":
				return (T) (Boolean) waitForStalledPed;
			case "solidCancelling":
				return (T) (Boolean) solidCancelling;
			case "initialDirection":
				return (T) (Double) initialDirection;
			default: return super.getParameter(name);
		}
	}
	
	@Override
	public String[] getParameterNames(){
		// The list is built once on the first call and kept in a static field shared by all
		// instances; superclass names come first, then the names below in declaration order.
		if(parameterNameCache == null) {
			List<String> result = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			result.add("createGroups");
			result.add("arrivalType");
			result.add("rate");
			result.add("rateSchedule");
			result.add("arrivalSchedule");
			result.add("rateTable");
			result.add("arrivalTable");
			result.add("modifyRate");
			result.add("groupArrivalType");
			result.add("groupRate");
			result.add("groupRateSchedule");
			result.add("groupArrivalSchedule");
			result.add("groupRateTable");
			result.add("groupArrivalTable");
			result.add("modifyGroupRate");
			result.add("limitArrivals");
			result.add("maxArrivals");
			result.add("groupBehaviorInServices");
			result.add("uniqueAnimationShape");
			result.add("enableAnimationRotation");
			result.add("form");
			result.add("customForm");
			result.add("waitForStalledPed");
			result.add("solidCancelling");
			result.add("initialDirection");
			parameterNameCache = result.toArray(new String[result.size()]);
		}
		return parameterNameCache;
	}
	
	/**
	 * Static cache of getParameterNames; it stays null until the first call.
	 */
	@MireMexInternalCodegenAPI 
	private static  String[] parameterNameCache;
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built lazily on the first call and shared through a static field, like the parameter
		// name cache.
		if (elementDescriptorCache == null)
			elementDescriptorCache = createElementDescriptors(super.getElementDesciptors(), PedSource.class);
		return elementDescriptorCache;
	}
	
	@MireMexInternalCodegenAPI 
	private static Map<String, IElementDescriptor> elementDescriptorCache = null;
	
	@MireMexInternalCodegenAPI 
	private static short internalFlags = 0;
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout entry) {
		// Compares by identity, so only these three event objects get these names; anything else
		// goes to the superclass.
		if(entry == reschedule) {
			return "reschedule";
		}
		if(entry == arrival) {
			return "arrival";
		}
		if(entry == pedInGroupArrival) {
			return "pedInGroupArrival";
		}
		return super.getNameOf(entry);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout entry){
		if(entry == reschedule) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		if(entry == arrival) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		if(entry == pedInGroupArrival) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		return super.getModeOf(entry);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout entry) {
		// reschedule and arrival report the current time converted with MINUTE, while
		// pedInGroupArrival reports 0.
		if(entry == reschedule) {
			return toModelTime(time(), MINUTE);
		}
		if(entry == arrival) {
			return toModelTime(time(), MINUTE);
		}
		if(entry == pedInGroupArrival) {
			return toModelTime(0.0, MINUTE);
		}
		return super.getFirstOccurrenceTime(entry);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout entry) {
		// These fixed one-minute timeouts are not what scheduleNextArrival uses; that method
		// passes explicit delays and times to restart and restartTo.
		if(entry == reschedule) {
			return toModelTime(1, MINUTE);
		}
		if(entry == arrival) {
			return toModelTime(1, MINUTE);
		}
		if(entry == pedInGroupArrival) {
			// A fresh exponential delay for every member of a group after the first.
			return pedInGroupInterarrivalTime();
		}
		return super.evaluateTimeoutOf(entry);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout entry) {
		if(entry == reschedule) {
			// The rate table or schedule has reached a change point, so the pending arrival is
			// replaced by one drawn with the new rate.
			scheduleNextArrival();
			return;
		}
		if(entry == arrival) {
			// With maxArrivals 3, the first three firings inject and raise arrivalCount to 1, 2
			// and 3; after the third, the check below stops both timers.
			if ( !limitArrivals || arrivalCount<maxArrivals )
			{
				injectScheduledArrivals();
				++arrivalCount;
			}
			// Checked after the increment so the timers stop right after the last allowed arrival
			// instead of firing once more with nothing to inject.
			if ( limitArrivals && arrivalCount>= maxArrivals )
			{
				// Both timers are reset, as a pending reschedule would otherwise call
				// scheduleNextArrival and arm arrival again.
				arrival.reset();
				reschedule.reset();
				return;
			}
			scheduleNextArrival();
			return;
		}
		if(entry == pedInGroupArrival) {
			// The pre-decrement below means 2 remaining members give two firings: the first leaves
			// 1 and restarts the timer, the second leaves 0 and stops.
			takeNewPed();
			if ( --groupPedsRemaining > 0 )
				pedInGroupArrival.restart();
			return;
		}
		super.executeActionOf(entry);
	}
    
    /**
	 * entrance 
     */
    public Enter<Entity> enter;
    
    /**
	* Pedestrian entrance
     */
    public PedEnter<T> pedEnter;
	
	@Override
	public String getNameOf(Agent agent) {
		// Identity comparison against the two child agents created in createChildAgents.
		if(agent == enter) {
			return "enter";
		}
		if(agent == pedEnter) {
			return "pedEnter";
		}
		return super.getNameOf(agent);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}
	
	@Override
	public String getNameOf(AgentList<?> agents) {
		return super.getNameOf(agents);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agents) {
		return super.getAnimationSettingsOf(agents);
	}
    
    /**
     * Anonymous Enter subclass with database logging switched off for every LoggingType.
     */
    private Enter<Entity> createEnterAgent(){
        Enter<Entity> agent;
        {
            {{agent = new Enter<Entity>(this.getEngine(), this, null){
				private PedSource source;
                @MireMexInternalCodegenAPI 
                private static final long serialVersionUID = 613241159969261391L;
                @MireMexInternalCodegenAPI 
                public final boolean isLoggingToDB(LoggingType type) {
                    return false;
                }
				};}}}
        return agent;
    }
    
    /**
     * Nothing to configure for the Enter child; startEnterAgent creates it directly.
     */
    private void configureEnterAgent(Enter<Entity> agent){}
    
    @MireMexInternalCodegenAPI
    private void startEnterAgent(Enter<Entity> agent){
        createEnterEntities(agent );
    }
    
    private static void resetEnterHook(){}
    
    @MireMexInternalCodegenAPI 
    private static void createEnterEntities(Enter<Entity> agent){
        agent.create();
    }
    
    /**
     * Anonymous PedEnter whose per-pedestrian hooks and exit callbacks call the compute* and
     * handle* methods of this source, so overriding diameter, speed, onExit and the rest on a
     * PedSource subclass changes how pedEnter treats its pedestrians.
     */
    private PedEnter<T> createPedEnterAgent(){
        PedEnter<T> agent;
        {
            {{agent = new PedEnter<T>(this.getEngine(), this, null){
                    // pedestrian properties and exit callbacks are delegated to this source
                    @Override
                    public double diameter(T ped) {
                        return PedSource.this.computePedDiameter(ped);
                    }

                    @Override
                    public double speed(T ped) {
                        return PedSource.this.computePedSpeed(ped);
                    }

                    @Override
                    public Color color(T ped) {
                        return PedSource.this.computePedColor(ped);
                    }

                    @Override
                    public Shape animationShape(T ped) {
                        return PedSource.this.computeAnimationShape(ped);
                    }

                    @Override
                    public PedGround ground(T ped) {
                        return PedSource.this.computeGround(ped);
                    }

                    @Override
                    public Shape location(T ped) {
                        return PedSource.this.computeLocation(ped);
                    }

                    @Override
                    public double tieOffset(T ped, double maxOffset, Shape location) {
                        return PedSource.this.computeTieOffset(ped, maxOffset, location);
                    }

                    @Override
                    public double initialSpeed(T ped) {
                        return PedSource.this.computeInitialSpeed(ped);
                    }

                    @Override
                    public int groupSize() {
                        // Returns the size drawn by the latest inject call, not a fresh draw.
                        return PedSource.this.getCurrentGroupSize();
                    }

                    @Override
                    public void onExitGroupBegin(Group group, T ped) {
                        PedSource.this.handleGroupExitBegin(group, ped);
                    }

                    @Override
                    public void onExit(T ped) {
                        PedSource.this.handlePedExit(ped);
                    }

                    @Override
                    public void onExitGroupEnd(Group group, T ped) {
                        PedSource.this.handleGroupExitEnd(group, ped);
                    }

                };}}}
        return agent;
    }
    
    /**
     * Must run before startPedEnterAgent so pedEnter is created with this source's parameter
     * values.
     */
    private void configurePedEnterAgent(PedEnter<T> agent){
        copyParametersToPedEnter(agent);
    }
    
    @MireMexInternalCodegenAPI
    private void startPedEnterAgent(PedEnter<T> agent){
        createPedEnterEntities(agent );
    }
    
    private void copyParametersToPedEnter(PedEnter<T> agent) {
        // Direct field writes bypass PedEnter's setters, so nothing is pushed back or rescheduled
        // during configuration.
        agent.uniqueAnimationShape = uniqueAnimationShape;
        agent.enableAnimationRotation = enableAnimationRotation;
        // locationType and groupingMode have no parameter on this source and take PedEnter's own
        // defaults.
        agent.locationType = agent._locationType_DefaultValue_xjal();
        agent.initialDirection = initialDirection;
        agent.createGroups = createGroups;
        agent.groupingMode = agent._groupingMode_DefaultValue_xjal();
        agent.form = form;
        agent.customForm = customForm;
        agent.waitForStalledPed = waitForStalledPed;
        agent.solidCancelling = solidCancelling;
        agent.groupBehaviorInServices = groupBehaviorInServices;
    }
    
    @MireMexInternalCodegenAPI 
    private static void createPedEnterEntities(PedEnter agent){
        agent.create();
    }
	
	/** 
	* @return Returns new pedestrian diameter
	 */
    private double computePedDiameter(T ped) { double result;
		// Dispatches to the overridable diameter hook; the other compute* methods below follow the
		// same pattern for their hook.
		return result = diameter(ped);}
	
	/** 
	* @return Returns new pedestrian speed
	 */
    private double computePedSpeed(T ped) { double result;
		return result = speed(ped);}
	
	/** 
	* @return new pedestrian color
	 */
    private Color computePedColor(T ped) { Color result;
		return result = color(ped);}
	
	/** 
	* @return animation shape
	 */
    private Shape computeAnimationShape(T ped) { Shape result;
		return result = animationShape(ped);}
	
	/**
	 * Package-private and final, so other classes in this package can reach the ground hook
	 * through this wrapper.
	 */
	final PedGround computeGround(T ped) { PedGround result;
		return result = ground(ped);}
	
	final Shape computeLocation(T ped) { Shape result;
		return result = location(ped);}
	
	private double computeTieOffset(T ped, double maxOffset, Shape location) { double result;
		return result = tieOffset(ped, maxOffset, location);}
	
	/** 
	* @return Initial speed of a new pedestrian.
	 */
    final double computeInitialSpeed(T ped) { double result;
		return result = initialSpeed(ped);}
	
	/** 
	* @return last group size
	 */
	final int getCurrentGroupSize() { int result;
		// Set only in inject when createGroups is true; before any group inject it holds its
		// initial value.
		return result = currentGroupSize;}
	
	/**
	 * Forward pedEnter's exit notifications to the public hooks declared above.
	 */
	private void handleGroupExitBegin(Group group, T ped) {onExitGroupBegin(group, ped);}
	
	final void handlePedExit(T ped) {onExit(ped);}
	
	private void handleGroupExitEnd(Group group, T ped) {onExitGroupEnd(group, ped);}
	
	/**
	 * Computes the next arrival for the active mode. Timed modes leave a relative delay in timeout
	 * for arrival.restart at the end; table and schedule arrival modes restart with an absolute
	 * time and return early; rate table and schedule modes may also arm reschedule.
	 */
	private void scheduleNextArrival()
	{
		// Positive infinity is kept whenever no arrival should occur, such as a zero rate or
		// MANUAL mode.
		double timeout = Double.POSITIVE_INFINITY;
		// One switch serves both parameter sets; createGroups decides which mode field is read.
		switch (createGroups ? groupArrivalType : arrivalType)  
		{
		case INTERARRIVAL_TIME:
			// Draws a fresh delay from the interarrival method of the active set.
			timeout = createGroups ? groupInterarrivalTime() : interarrivalTime();
			break;
		case RATE:
			{
				double rate = createGroups ? groupRate : this.rate;
				// A zero or negative rate leaves the timeout infinite instead of calling
				// exponential with it.
				if (rate > 0) {
					timeout = exponential(rate);
				}
				break;
			}
		case RATE_TABLE: {			
			TableFunction rateTable = createGroups ? groupRateTable : this.rateTable;
			// The table is evaluated at the current time, so the rate holds until the next
			// argument, where reschedule takes over.
			double rate = rateTable.get(time());
			if (createGroups ? modifyGroupRate : modifyRate) {
				rate = createGroups ? groupRateExpression(rate) : rateExpression(rate);
			}
			if (rate > 0) {
				// Divides by minute() to turn a per-minute table value into a per-model-unit rate:
				// with minute() equal to 60 and a value of 120, the sample is drawn with argument
				// 2.
				timeout = exponential(rate / minute());
			};
			
			double nextT;
			// If the table changes before the sampled arrival, reschedule fires at that argument
			// and draws again; the arrival below is still restarted and is replaced when
			// reschedule fires.
			if ((nextT = rateTable.getNextArgument(time())) < time() + timeout) {
				reschedule.restartTo(nextT);
			}
			break;
		}
		case ARRIVAL_TABLE: {
			TableFunction arrivalTable = createGroups ? groupArrivalTable : this.arrivalTable;
			// Only before the first arrival: a table argument equal to the current time would
			// otherwise be skipped, since getNextArgument is asked for the argument after time().
			if (arrivalCount == 0) {
				boolean arrivalsAtZero = false;
				for (double arg : arrivalTable.getArguments()) {
					if (arg == time()) {
						arrivalsAtZero = true;
						break;
					}
				}
				if (arrivalsAtZero) {
					// In this branch timeout holds an absolute time, not a delay, matching
					// restartTo below.
					timeout = time();
				}
			}
			// Falls back to the next table argument unless an arrival at the current time was
			// found above.
			if (timeout != time()) {
				timeout = arrivalTable.getNextArgument(time());
			}
			arrival.restartTo(timeout);
			// Returns so the relative restart at the end of the method does not override the
			// absolute time just set.
			return;
		}
		case RATE_SCHEDULE: {
			Schedule<? extends Number> rateSchedule = createGroups ? groupRateSchedule : this.rateSchedule;
			// The schedule's current value is the rate; it is divided by minute() below, as in
			// RATE_TABLE.
			double rate = rateSchedule.getValue().doubleValue();
			if (createGroups ? modifyGroupRate : modifyRate) {
				rate = createGroups ? groupRateExpression(rate) : rateExpression(rate);
			}
			if (rate > 0) {
				timeout = exponential(rate / minute());
			}

			double nextT;
			// A schedule change before the sampled arrival arms reschedule for that change time.
			if ((nextT = rateSchedule.getTimeOfNextValue()) < time() + timeout) {
				reschedule.restartTo(nextT);
			}			
			break;
		}
		case ARRIVAL_SCHEDULE: {
			Schedule<Integer> arrivalSchedule = createGroups ? groupArrivalSchedule : this.arrivalSchedule;
			double nextTime;
			// Before the first arrival, a schedule value whose time equals now gives an arrival at
			// once instead of skipping to the next value.
			if (arrivalCount == 0 && arrivalSchedule.getTimeOfValue() == time()) {
				nextTime = time();
			}
			else {
				nextTime = arrivalSchedule.getTimeOfNextValue();
			}
			// Absolute time as in ARRIVAL_TABLE; the return skips the relative restart.
			arrival.restartTo(nextTime);
			return;
		}
		// Leaves timeout infinite, so arrival is restarted with no finite delay.
		case MANUAL:
			break;
		default:
			error("Wrong arrival type: " + arrivalType);
		}
		
		
		// Reached by INTERARRIVAL_TIME, RATE, RATE_TABLE, RATE_SCHEDULE and MANUAL; timeout is a
		// delay from now here.
		arrival.restart(timeout);
	}

	private void injectScheduledArrivals() {
		// Modes without per-arrival counts inject one unit; schedule and table arrival modes read
		// the count for the current moment.
		int group = 1;
		switch (createGroups ? groupArrivalType : arrivalType)  {
		case ARRIVAL_SCHEDULE:
			group = (createGroups ? groupArrivalSchedule : arrivalSchedule).getValue();
			break;
		case ARRIVAL_TABLE:
			// The cast truncates, so a table value of 2.7 injects 2 units and a value below 1
			// injects none.
			group = (int)(createGroups ? groupArrivalTable : arrivalTable).get(time());
			break;
		}
		// In group mode each unit becomes a whole group, so a count of 2 with group size 3 gives 6
		// pedestrians.
		inject(group);
	}
	
	/** 
	* Injects a group of n pedestrians immediately
	* @param n number of pedestrians to inject
	 */
	public void inject(int n) {
		// Without groups, n pedestrians are taken at once; n of zero or less takes none.
		if (!createGroups)
		{
			for ( int i=0; i < n ; i++)
			{
				takeNewPed();
			}
		}
		else
		{
			// The drawn size is kept for pedEnter, which reads it through getCurrentGroupSize.
			currentGroupSize = groupSize();
			// From here n counts pedestrians: inject(2) with a group size of 3 gives 6.
			n *= currentGroupSize;
			if ( n > 0 )
			{
				// When no group release is in progress, the first pedestrian is taken now and the
				// rest are spaced by pedInGroupArrival; with n equal to 6, one is taken and 5
				// remain.
				if ( groupPedsRemaining == 0 || !pedInGroupArrival.isActive()) 
				{
					takeNewPed();
					groupPedsRemaining = n-1;
					if ( groupPedsRemaining > 0 )
						pedInGroupArrival.restart();
					return;
				}
				// A release is already running, so these pedestrians queue behind it and are
				// emitted by the same timer.
				groupPedsRemaining += n;
			}
		}
	}
	
	@Override
	public String toString() {
		// Builds a multi-line summary from localized messages: the source name, the active mode
		// and rate, the arrival limit when enabled, the pedestrian count and, in group mode, group
		// statistics.
		StringBuilder buf = new StringBuilder();
		buf.append(Messages.formatMessage("SOURCE_TOSTRING", getFullName()));
		
		if ( createGroups )
		{
			buf.append( Messages.lookupMessage("SOURCE_TOSTRING_GROUP_MODE"));
			switch (groupArrivalType)  
			{
			case INTERARRIVAL_TIME:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_GROUP_INTERARRIVAL_TIME") );
				break;
			case RATE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_GROUP_RATE") ).append( format(groupRate) ).append("\n");
				break;
			case RATE_TABLE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_GROUP_RATE_TABLE") );
				break;
			case ARRIVAL_TABLE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_GROUP_ARRIVAL_TABLE") );
				break;
			case RATE_SCHEDULE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_GROUP_RATE_SCHEDULE") );
				break;
			case ARRIVAL_SCHEDULE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_GROUP_ARRIVAL_SCHEDULE") );
				break;
			case MANUAL:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_GROUP_MANUAL") );
				break;
				
			}
		}
		else
		{
			buf.append( Messages.lookupMessage("SOURCE_TOSTRING_ARRIVAL_TYPE") );
			switch (arrivalType)  
			{
			case INTERARRIVAL_TIME:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_INTERARRIVAL_TIME") );
				break;
			case RATE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_RATE") ).append( format(rate) ).append("\n");
				break;
			case RATE_TABLE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_RATE_TABLE") );
				break;
			case ARRIVAL_TABLE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_ARRIVAL_TABLE") );
				break;
			case RATE_SCHEDULE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_RATE_SCHEDULE") );
				break;
			case ARRIVAL_SCHEDULE:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_ARRIVAL_SCHEDULE") );
				break;
			case MANUAL:
				buf.append( Messages.lookupMessage("SOURCE_TOSTRING_MANUAL") );
				break;
			}
		}
		if ( limitArrivals )
		{
			buf.append( Messages.lookupMessage("SOURCE_TOSTRING_MAX_ARRIVALS") ).append( format(maxArrivals) ).append("\n");
		}
			
		buf.append( Messages.lookupMessage("SOURCE_TOSTRING_PED_COUNT") ).append(enter.out.count());
		if (createGroups)
		{
			buf.append(Messages.lookupMessage("SOURCE_TOSTRING_GROUP_COUNT")).append(getCreatedGroupCount());
			// Average group size is pedestrians per formed group, 0 when none formed; 30
			// pedestrians in 12 groups gives 2.5, shown rounded as 3 and unrounded as 2.5.
			double avgGroupSize = getCreatedGroupCount()!=0 ? (double)enter.out.count()/getCreatedGroupCount() : 0.0;
			buf.append(Messages.formatMessage("SOURCE_TOSTRING_AVG_GROUP_SIZE",
							(int)Math.round( avgGroupSize ),
							avgGroupSize));
		}
		return buf.toString();
	}
	
	@Override
	void onFactStartup() {
		// The first arrival is scheduled only while the limit allows further arrivals.
		if ( !limitArrivals || arrivalCount<maxArrivals)
			scheduleNextArrival();
	}
	
	@Override
	public int size() {
		
		// Always 0 for this source.
		return 0;
	}
	
	/** 
	* @return arrivals count since startup
	 */
	public int getArrivalCount() {
		
		return arrivalCount;
	}
	
	private void takeNewPed() {
		// Hands a new pedestrian to the Enter child, whose out port feeds pedEnter.in as connected
		// in doCreate.
		enter.take(newPed());
	}
	
	/** 
	* @return pedestrian count since startup
	 */
	public int getPedCount() {
		
		// Counts pedestrians that have passed the Enter child's out port.
		return enter.out.count();
	}
	
	private int getCreatedGroupCount() {
		
		// Group count is kept by pedEnter, not by this source.
		return pedEnter.groupsFormed;
	}
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
 
    /** @miremex.shape.id 1 **/
    private static int lineShapeId = 1;
    
    /** @miremex.shape.id 2 **/
    private static int ovalShapeId = 2;
    
    /** @miremex.shape.id 3 **/
    private static int polylineShapeId = 3;
    
    /** @miremex.shape.id 4 **/
    private static int textShapeId = 4;
    
    /** @miremex.shape.id 5 **/
    private static int clickAreaShapeId = 5;
    
    /** @miremex.shape.id 6 **/
    private static int text4ShapeId = 6;
    
    @MireMexInternalCodegenAPI 
    private static int shapeCount = 7;
    
	@MireMexInternalCodegenAPI
	private static Font textFont;

	/**
	 * The chained assignment makes labelFont and textFont refer to the same Font object.
	 */
	@MireMexInternalCodegenAPI
	private static Font labelFont  = textFont = new Font("SansSerif", 0, 8);
    
    /** @miremex.shape.id 0 **/
    @MireMexInternalCodegenAPI 
    private static int emptyShapeGroup[] = new int[0];
    
    private static int emptyGroupShapeId = 0;
    
    /** @miremex.shape.id -1 **/
    @MireMexInternalCodegenAPI 
    private static int shapeGroupContent[] = {1,2,3,4,5,6};
    
    /**
     * The root group's content lists shapes 1 to 6, while group 0 is empty.
     */
    private static int rootGroupShapeId = -1;

    /**
     * With polylinePointsDy this gives the closed triangle (0,0), (0,10), (6,5), drawn relative to
     * the polyline origin (123, 245).
     */
    @MireMexInternalCodegenAPI
	private static double[] polylinePointsDx = defaultPointsDx();
    
    @MireMexInternalCodegenAPI
	private static double[] defaultPointsDx() {
    	return new double[] {0,0,6};
    }

    @MireMexInternalCodegenAPI
	private static double[] polylinePointsDy = defaultPointsDy();
    
    @MireMexInternalCodegenAPI
	private static double[] defaultPointsDy() {
    	return new double[] {0,10,5};
    }
 
	@Override
	@MireMexInternalCodegenAPI 
	public boolean onShapeClick(int shapeid,int index, double x,double y){
		// Shape 5 consumes clicks without acting; other ids go to the superclass.
		switch(shapeid){
		case 5: {
			return true;
		}
		default: return super.onShapeClick(shapeid,index, x, y);
		}
	}
	
	@Override
    @MireMexInternalCodegenAPI 
	public int[] getShapeGroupContent(int shapeid){
		switch(shapeid){
        case 0: return emptyShapeGroup;
        case -1: return shapeGroupContent;
		default: return super.getShapeGroupContent(shapeid);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch(shapeId){
		case 1: return "line";
		case 2: return "oval";
		case 3: return "polyline";
		case 4: return "text";
		case 5: return "clickSensitiveArea";
		case 6: return "text4";
		default: return super.getNameOfShape(shapeId);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public ShapeType getShapeType(int shapeid){
		// Shape 5, the click-sensitive area, is drawn as a rounded rectangle; shapes 4 and 6 are
		// text.
		switch(shapeid){
		case 0: return SHAPE_GROUP;
		case 1: return SHAPE_LINE;
		case 2: return SHAPE_OVAL;
		case 3: return SHAPE_POLYLINE;
		case 4: return SHAPE_TEXT;
		case 5: return SHAPE_ROUNDED_RECTANGLE;
		case 6: return SHAPE_TEXT;
		case -1: return SHAPE_GROUP;
		default: return super.getShapeType(shapeid);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 	
	public boolean isShapeVisible(int shapeid){
		switch(shapeid){
		// The group count text is shown only in group mode.
		case 6: return createGroups ;
		default: return super.isShapeVisible(shapeid);
		}
	}
	
	// VISUAL PROPERTIES
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeX(int shapeid,int index){
		// Diagram positions of the six shapes; the port in drawPortShape is at (150, 250), next to
		// the line at (135, 250) and the oval at (125, 250).
		switch(shapeid){
		case 1: return 135.0;
		case 2: return 125.0;
		case 3: return 123.0;
		case 4: return 150.0;
		case 5: return 115.0;
		case 6: return 150.0;
		default: return super.getShapeX(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeY(int shapeid,int index){
		switch(shapeid){
		case 1: return 250.0;
		case 2: return 250.0;
		case 3: return 245.0;
		case 4: return 255.0;
		case 5: return 240.0;
		case 6: return 262.0;
		default: return super.getShapeY(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public Color getShapeLineColor(int shapeid,int index){
		switch(shapeid){
		case 1: return UtilitiesColor.black;
		case 2: return getIndicatorLineColor();
		case 3: return null;
		case 5: return null;
		default: return super.getShapeLineColor(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public Color getShapeFillColor(int shapeid,int index){
		switch(shapeid){
		// The indicator oval is yellow-green while an arrival or a group member release is
		// pending, and unfilled otherwise.
		case 2: return !(arrival.isActive() || pedInGroupArrival.isActive()) ? null : UtilitiesColor.yellowGreen ;
		case 3: return UtilitiesColor.black;
		case 4: return UtilitiesColor.royalBlue;
		case 6: return UtilitiesColor.royalBlue ;
		default: return super.getShapeFillColor(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public LineStyle getShapeLineStyle(int shapeid,int index){
		switch(shapeid){
		case 1: return LINE_STYLE_SOLID;
		case 2: return LINE_STYLE_SOLID;
		case 3: return LINE_STYLE_SOLID;
		case 5: return LINE_STYLE_SOLID;
		default: return super.getShapeLineStyle(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeLineWidth(int shapeid,int index){
		switch(shapeid){
		case 2: return getIndicatorLineWidth();
		default: return super.getShapeLineWidth(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeLineDx(int shapeid,int index){
		switch(shapeid){
		case 1: return 15.0;
		default: return super.getShapeLineDx(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeLineDy(int shapeid,int index){
		switch(shapeid){
		case 1: return 0.0;
		default: return super.getShapeLineDy(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeWidth(int shapeid,int index){
		switch(shapeid){
		case 2: return 20.0;
		case 5: return 29.0;
		default: return super.getShapeWidth(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeHeight(int shapeid,int index){
		switch(shapeid){
		case 2: return 20.0;
		case 5: return 20.0;
		default: return super.getShapeHeight(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeRadiusX(int shapeid,int index){
		switch(shapeid){
		case 2: return 10.0;
		case 5: return 5.0;
		default: return super.getShapeRadiusX(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double getShapeRadiusY(int shapeid,int index){
		switch(shapeid) {
		// The vertical radius mirrors the horizontal one, so the 20-by-20 oval stays a circle of
		// radius 10.
		case 2: return getShapeRadiusX(shapeid,index);
		case 5: return 5.0;
		default: return super.getShapeRadiusY(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public int getShapeNPoints(int shapeid,int index){
		switch(shapeid){
		// Three points, closed below, form the triangle defined by the point arrays.
		case 3: return 3;
		default: return super.getShapeNPoints(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public boolean isShapeClosed(int shapeid,int index){
		switch(shapeid){
		case 3: return true;
		default: return super.isShapeClosed(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double[] getShapePointsDx(int shapeid,int index){
		switch(shapeid){
		case 3: return polylinePointsDx;
		default: return super.getShapePointsDx(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public double[] getShapePointsDy(int shapeid,int index){
		switch(shapeid){
		case 3: return polylinePointsDy;
		default: return super.getShapePointsDy(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public Object getShapeText(int shapeid,int index){
		switch(shapeid){
		// Shape 4 shows the pedestrian count and shape 6 the group count in angle brackets, e.g.
		// <12>.
		case 4: return format(getPedCount());
		case 6: return "<" + format(getCreatedGroupCount()) + ">";
		default: return super.getShapeText(shapeid,index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI 
	public Font getShapeFont(int shapeid,int index){
		switch(shapeid){
		case 4: return textFont;
		case 6: return labelFont;
		default: return super.getShapeFont(shapeid,index);
		}
	}
	
    @Override
	@MireMexInternalCodegenAPI 
    public TextAlignment getShapeTextAlignment(int shapeid,int index){
        switch(shapeid){
        case 4: return ALIGNMENT_CENTER;
        case 6: return ALIGNMENT_CENTER;
        default: return super.getShapeTextAlignment(shapeid,index);
        }
    }

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch(shapeId) {
		case 0:
			return null;
		default:
			return super.getPersistentShape(shapeId);
		}
	}
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 613241159704958491L;
	
	@MireMexInternalCodegenAPI
	private void drawPortShape(Panel panel, Graphics2D g, boolean hdn, boolean invOut){
		// The port is skipped only when both hdn and invOut are set.
		if (invOut && hdn)
			return;
			drawPort(panel, g,  150, 250 , 10, 0, null, out);
	}
    
	
	@MireMexInternalCodegenAPI
	private void drawParameterLabels(Panel panel, Graphics2D g, boolean hdn){
		// Positions here must match those in inspectParameterAt for clicks to hit the drawn
		// labels. Entries with no field to show pass null and a different flag value.
		if (! hdn) drawParameter(panel, g, 260, 410, 10, 0, "createGroups" , createGroups , 0);

		if (! hdn) drawParameter(panel, g, 450, 60, 10, 0, "arrivalType" , arrivalType , 0);

		if (! hdn) drawParameter(panel, g, 450, 90, 10, 0, "rate" , rate , 0);

		if (! hdn) drawParameter(panel, g, 450, 110, 10, 0, "interarrivalTime" , null, 4096);

		if (! hdn) drawParameter(panel, g, 450, 130, 10, 0, "rateSchedule" , rateSchedule , 0);

		if (! hdn) drawParameter(panel, g, 450, 150, 10, 0, "arrivalSchedule" , arrivalSchedule , 0);

		if (! hdn) drawParameter(panel, g, 450, 170, 10, 0, "rateTable" , rateTable , 0);

		if (! hdn) drawParameter(panel, g, 450, 190, 10, 0, "arrivalTable" , arrivalTable , 0);

		if (! hdn) drawParameter(panel, g, 450, 210, 10, 0, "modifyRate" , modifyRate , 0);

		if (! hdn) drawParameter(panel, g, 450, 230, 10, 0, "rateExpression" , null, 4096);

		if (! hdn) drawParameter(panel, g, 260, 440, 10, 0, "groupArrivalType" , groupArrivalType , 0);

		if (! hdn) drawParameter(panel, g, 260, 460, 10, 0, "groupRate" , groupRate , 0);

		if (! hdn) drawParameter(panel, g, 260, 480, 10, 0, "groupInterarrivalTime" , null, 4096);

		if (! hdn) drawParameter(panel, g, 260, 500, 10, 0, "groupRateSchedule" , groupRateSchedule , 0);

		if (! hdn) drawParameter(panel, g, 260, 520, 10, 0, "groupArrivalSchedule" , groupArrivalSchedule , 0);

		if (! hdn) drawParameter(panel, g, 260, 540, 10, 0, "groupRateTable" , groupRateTable , 0);

		if (! hdn) drawParameter(panel, g, 260, 560, 10, 0, "groupArrivalTable" , groupArrivalTable , 0);

		if (! hdn) drawParameter(panel, g, 260, 580, 10, 0, "modifyGroupRate" , modifyGroupRate , 0);

		if (! hdn) drawParameter(panel, g, 260, 600, 10, 0, "groupRateExpression" , null, 4096);

		if (! hdn) drawParameter(panel, g, 450, 260, 10, 0, "limitArrivals" , limitArrivals , 0);

		if (! hdn) drawParameter(panel, g, 450, 280, 10, 0, "maxArrivals" , maxArrivals , 0);

		if (! hdn) drawParameter(panel, g, 260, 620, 10, 0, "groupSize" , null, 4096);

		if (! hdn) drawParameter(panel, g, 260, 640, 10, 0, "pedInGroupInterarrivalTime" , null, 4096);

		if (! hdn) drawParameter(panel, g, 260, 760, 10, 0, "groupBehaviorInServices" , groupBehaviorInServices , 0);

		if (! hdn) drawParameter(panel, g, 450, 310, 10, 0, "newPed" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 80, 10, 0, "diameter" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 120, 10, 0, "speed" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 10, 10, 0, "animationShape" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 30, 10, 0, "uniqueAnimationShape" , uniqueAnimationShape , 0);

		if (! hdn) drawParameter(panel, g, 650, 50, 10, 0, "enableAnimationRotation" , enableAnimationRotation , 0);

		if (! hdn) drawParameter(panel, g, 650, 100, 10, 0, "color" , null, 4096);

		if (! hdn) drawParameter(panel, g, 260, 670, 10, 0, "form" , form , 0);

		if (! hdn) drawParameter(panel, g, 270, 690, 10, 0, "customForm" , customForm , 0);

		if (! hdn) drawParameter(panel, g, 260, 710, 10, 0, "waitForStalledPed" , waitForStalledPed , 0);

		if (! hdn) drawParameter(panel, g, 260, 730, 10, 0, "solidCancelling" , solidCancelling , 0);

		if (! hdn) drawParameter(panel, g, 650, 170, 10, 0, "ground" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 250, 10, 0, "initialSpeed" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 190, 10, 0, "location" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 210, 10, 0, "tieOffset" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 270, 10, 0, "initialDirection" , initialDirection , 0);

		if (! hdn) drawParameter(panel, g, 260, 790, 10, 0, "onExitGroupBegin" , null, 4096);

		if (! hdn) drawParameter(panel, g, 650, 290, 10, 0, "onExit" , null, 4096);

		if (! hdn) drawParameter(panel, g, 260, 810, 10, 0, "onExitGroupEnd" , null, 4096);

	}

	@MireMexInternalCodegenAPI
	private void drawVariableLabels(Panel panel, Graphics2D g, boolean hdn){
		// Positions here must match those in inspectVariableAt.
		if (! hdn) drawPlainVariable(panel, g, 480, 360, 10, 0, "RATE" , RATE, true);

		if (! hdn) drawPlainVariable(panel, g, 480, 380, 10, 0, "INTERARRIVAL_TIME" , INTERARRIVAL_TIME, true);

		if (! hdn) drawPlainVariable(panel, g, 480, 440, 10, 0, "RATE_TABLE" , RATE_TABLE, true);

		if (! hdn) drawPlainVariable(panel, g, 480, 460, 10, 0, "ARRIVAL_TABLE" , ARRIVAL_TABLE, true);

		if (! hdn) drawPlainVariable(panel, g, 480, 480, 10, 0, "MANUAL" , MANUAL, true);

		if (! hdn) drawPlainVariable(panel, g, 480, 400, 10, 0, "RATE_SCHEDULE" , RATE_SCHEDULE, true);

		if (! hdn) drawPlainVariable(panel, g, 480, 420, 10, 0, "ARRIVAL_SCHEDULE" , ARRIVAL_SCHEDULE, true);

	}

	@MireMexInternalCodegenAPI
	private void drawFunctionLabels(Panel panel, Graphics2D g, boolean hdn){
		// Labels for the public methods inject, size, getArrivalCount and getPedCount.
		if (! hdn) drawFunction(panel, g, 50, 70, 10, 0, "inject");

		if (! hdn) drawFunction(panel, g, 50, 50, 10, 0, "size");

		if (! hdn) drawFunction(panel, g, 50, 90, 10, 0, "getArrivalCount");

		if (! hdn) drawFunction(panel, g, 50, 110, 10, 0, "getPedCount");

	}

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean hdn, boolean invOut) {
		// The superclass is always called with invOut true; this class draws its own port
		// afterwards.
		super.drawModelElements(panel, g, hdn, true);
		drawPortShape(panel, g, hdn, invOut);
		drawParameterLabels(panel, g, hdn);
		drawVariableLabels(panel, g, hdn);
		drawFunctionLabels(panel, g, hdn);
    }
	
	@MireMexInternalCodegenAPI
	private boolean inspectParameterAt(Panel panel, double x, double y, boolean hdn){
		// Each region mirrors a label position from drawParameterLabels; the first match opens an
		// inspect window and stops the search.
		if (! hdn && modelElementContains(x, y, 260, 410)) {
			panel.addInspect(260, 410, this, "createGroups");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 60)) {
			panel.addInspect(450, 60, this, "arrivalType");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 90)) {
			panel.addInspect(450, 90, this, "rate");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 130)) {
			panel.addInspect(450, 130, this, "rateSchedule");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 150)) {
			panel.addInspect(450, 150, this, "arrivalSchedule");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 170)) {
			panel.addInspect(450, 170, this, "rateTable");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 190)) {
			panel.addInspect(450, 190, this, "arrivalTable");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 210)) {
			panel.addInspect(450, 210, this, "modifyRate");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 440)) {
			panel.addInspect(260, 440, this, "groupArrivalType");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 460)) {
			panel.addInspect(260, 460, this, "groupRate");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 500)) {
			panel.addInspect(260, 500, this, "groupRateSchedule");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 520)) {
			panel.addInspect(260, 520, this, "groupArrivalSchedule");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 540)) {
			panel.addInspect(260, 540, this, "groupRateTable");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 560)) {
			panel.addInspect(260, 560, this, "groupArrivalTable");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 580)) {
			panel.addInspect(260, 580, this, "modifyGroupRate");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 260)) {
			panel.addInspect(450, 260, this, "limitArrivals");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 450, 280)) {
			panel.addInspect(450, 280, this, "maxArrivals");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 760)) {
			panel.addInspect(260, 760, this, "groupBehaviorInServices");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 650, 30)) {
			panel.addInspect(650, 30, this, "uniqueAnimationShape");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 650, 50)) {
			panel.addInspect(650, 50, this, "enableAnimationRotation");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 670)) {
			panel.addInspect(260, 670, this, "form");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 270, 690)) {
			panel.addInspect(270, 690, this, "customForm");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 710)) {
			panel.addInspect(260, 710, this, "waitForStalledPed");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 260, 730)) {
			panel.addInspect(260, 730, this, "solidCancelling");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 650, 270)) {
			panel.addInspect(650, 270, this, "initialDirection");
			return true;
		}

		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectVariableAt(Panel panel, double x, double y, boolean hdn){
		// Regions mirror drawVariableLabels; method labels from drawFunctionLabels have no inspect
		// region here.
		if (! hdn && modelElementContains(x, y, 480, 360)) {
			panel.addInspect(480, 360, this, "RATE");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 480, 380)) {
			panel.addInspect(480, 380, this, "INTERARRIVAL_TIME");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 480, 440)) {
			panel.addInspect(480, 440, this, "RATE_TABLE");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 480, 460)) {
			panel.addInspect(480, 460, this, "ARRIVAL_TABLE");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 480, 480)) {
			panel.addInspect(480, 480, this, "MANUAL");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 480, 400)) {
			panel.addInspect(480, 400, this, "RATE_SCHEDULE");
			return true;
		}

		if (! hdn && modelElementContains(x, y, 480, 420)) {
			panel.addInspect(480, 420, this, "ARRIVAL_SCHEDULE");
			return true;
		}

		return false;
	}

    @MireMexInternalCodegenAPI
    private boolean inspectPortAt(Panel panel, double x, double y, boolean hdn, boolean invOut){
        // Mirrors drawPortShape: nothing is inspectable when both flags are set.
        if (invOut && hdn)
            return false;
	if (modelElementContains(x, y, 150, 250)) {
		panel.addInspect(150, 250, this, "out");
		return true;
	}

    return false;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean hdn, boolean invOut) {
        // Checks parameters, then variables, then the port, and passes the click to the superclass
        // only when none of them matched.
        if (inspectParameterAt(panel,x,y,hdn)) return true;
        if (inspectVariableAt(panel,x,y,hdn)) return true;
        if (inspectPortAt(panel,x,y,hdn,invOut)) return true;
        return super.onClickModelAt(panel,x,y,clicks,hdn, true);
    }

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Identity comparison against the single out port.
		if(port == out) {
			return "out";
		}
		return super.getNameOf(port);
	}
	
    public PedSource(Engine engine,Agent owner,AgentList<? extends PedSource> population){
        // The child agents are created right after the superclass constructor, so pedEnter exists
        // before any setter pushes to it.
        super(engine, owner, population);
        createChildAgents();
    }
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// delegate to superclass
		super.onOwnerChanged_xjal();
	}
	
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        // Recreates the children for this path as well; the constructors that take no engine do
        // not create them.
        super.instantiateBaseStructure_xjal();
        createChildAgents();
    }
    
    @MireMexInternalCodegenAPI
    private void createChildAgents(){
        // enter is created before pedEnter; doCreate later connects the first to the second.
        this.enter = createEnterAgent();
        this.pedEnter = createPedEnterAgent();
    }
    
    @MireMexInternalCodegenAPI
	private static void resetChildHook(){
	}
	
    /**
     * Leaves parameters unset and creates no children; instantiateBaseStructure_xjal is the method
     * that creates them.
     */
    public PedSource() {
    }
	
	public PedSource(boolean createGroups,int arrivalType,double rate,Schedule<? extends Number> rateSchedule,Schedule<Integer> arrivalSchedule,TableFunction rateTable,TableFunction arrivalTable,boolean modifyRate,int groupArrivalType,double groupRate,Schedule<? extends Number> groupRateSchedule,Schedule<Integer> groupArrivalSchedule,TableFunction groupRateTable,TableFunction groupArrivalTable,boolean modifyGroupRate,boolean limitArrivals,int maxArrivals,PedServices.GroupBehaviorType groupBehaviorInServices,boolean uniqueAnimationShape,boolean enableAnimationRotation,GroupFormation form,ShapePolyLine customForm,boolean waitForStalledPed,boolean solidCancelling,double initialDirection) {
		// Fields are then assigned directly, so no push, reschedule or onChange runs and pedEnter
		// does not exist yet; doCreate copies the forwarded values to it.
		markParametersAreSet();
		this.createGroups = createGroups;
		this.arrivalType = arrivalType;
		this.rate = rate;
		this.rateSchedule = rateSchedule;
		this.arrivalSchedule = arrivalSchedule;
		this.rateTable = rateTable;
		this.arrivalTable = arrivalTable;
		this.modifyRate = modifyRate;
		this.groupArrivalType = groupArrivalType;
		this.groupRate = groupRate;
		this.groupRateSchedule = groupRateSchedule;
		this.groupArrivalSchedule = groupArrivalSchedule;
		this.groupRateTable = groupRateTable;
		this.groupArrivalTable = groupArrivalTable;
		this.modifyGroupRate = modifyGroupRate;
		this.limitArrivals = limitArrivals;
		this.maxArrivals = maxArrivals;
		this.groupBehaviorInServices = groupBehaviorInServices;
		this.uniqueAnimationShape = uniqueAnimationShape;
		this.enableAnimationRotation = enableAnimationRotation;
		this.form = form;
		this.customForm = customForm;
		this.waitForStalledPed = waitForStalledPed;
		this.solidCancelling = solidCancelling;
		this.initialDirection = initialDirection;
	}
	
	@MireMexInternalCodegenAPI
	private static void resetDoCreateHook(){
	}
	
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order matters: counters reset, Enter created, pedEnter configured before it is created,
        // then ports wired so pedestrians flow from enter.out into pedEnter.in and leave through
        // this source's out port.
        super.doCreate();
        resetCounters();
        startEnterAgent(this.enter);
        configurePedEnterAgent(this.pedEnter);
        startPedEnterAgent(this.pedEnter);
	
        this.enter.out.connect((Port) pedEnter.in);
        this.out.map((Port) pedEnter.out);
        setupInitialConditions_xjal(PedSource.class);
    }
	
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
        if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			// Speed is 10 pixels per minute converted to meters per second: at 10 pixels per
			// meter, 10 / 10 / 60 gives about 0.0167.
			double mpsSpeed = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
			((ExtAgentWithSpatialMetrics)ext).setSpeed(mpsSpeed, MPS);
		} 
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Starts the three timers before the child agents.
		reschedule.start();
		arrival.start();
		pedInGroupArrival.start();
		enter.start();
		pedEnter.start();
	}
	
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Plain variables are reset through the same method doCreate uses.
        resetCounters();
    }
    
    @MireMexInternalCodegenAPI
    private void resetCounters() {
        // currentGroupSize is not reset here; it keeps the last drawn size until the next group
        // inject.
        arrivalCount = 0;

        groupPedsRemaining = 0;
    }
    
	/**
	 * Number of arrival events that injected, not a pedestrian count; compared with maxArrivals.
	 */
	private int arrivalCount;

	/**
	 * Pedestrians of started groups still waiting for pedInGroupArrival; 0 means no release is in
	 * progress.
	 */
	private int groupPedsRemaining;
	
	/**
	 * Size of the most recently drawn group.
	 */
	private int currentGroupSize;
	
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> lst = super.getEmbeddedObjects();
		// The superclass may return null, in which case a new list is created before the two
		// children are added.
		if ( lst == null )
			lst = new LinkedList<Object>();
		lst.add(enter);
		lst.add(pedEnter);
        return lst;
    }
	
	
	@Override
	public AgentList<? extends PedSource> getPopulation() { return super.getPopulation(); }
	
	@Override
	public List<? extends PedSource> agentsInRange(double range) { 	return super.agentsInRange(range); }
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// None of the three timers logs to the database; other originators go to the superclass.
		if(originator == reschedule) {
			return false;
		}
		if(originator == arrival) {
			return false;
		}
		if(originator == pedInGroupArrival) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Timers, port and children are released before the superclass, which is called last.
		reschedule.onDestroy();
		arrival.onDestroy();
		pedInGroupArrival.onDestroy();
		out.onDestroy();
		enter.onDestroy();
		pedEnter.onDestroy();
		super.onDestroy();
	}

	/**
	 * Notifications from PedAgentBase are ignored by this source.
	 */
	@Override
	final void handleNotification(PedAgentBase.Notification notification) {}

}
