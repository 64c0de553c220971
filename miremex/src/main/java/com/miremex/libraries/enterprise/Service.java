/*
 * Runs each entity through three embedded blocks in a fixed chain: Seize, then Delay, then
 * Release. doCreate wires seize.out to delay.in and delay.out to release.in, and maps the outer
 * ports onto them. Entities enter through in, which maps to seize.in, and leave through out, which
 * maps to release.out. Entities that time out or are preempted in the queue leave through the
 * seize block's outTimeout and outPreempted. The Seize exit callback records the quantity and pool
 * each entity got in seizedResourcesMap. The Delay entry callback reads that record for
 * onEnterDelay, the Release callbacks reuse it so the same amount goes back to the same pool, and
 * the Release exit removes it. Parameter fields are copied into the blocks before their create()
 * in doCreate, and the set_ methods push later changes to them, so the blocks must exist before
 * any setter runs.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Service seizes resources for an entity, delays the entity and then releases the resources.<br>
 * Accepts entities via port 'in' and releases them via port 'out'.
 * Entities that time out or are preempted in the queue exit via ports 'outTimeout' and 'outPreempted'.
 * Entities in the block can be accessed via port 'access'.
 */
public class Service<T extends Entity> extends Agent
{
	/**
	 * The capacity of the queue of the seize block.
	 * */
	public int queueCapacity;

	/**
	 * Whether the queue capacity is maximum.
	 */
	public boolean maximumCapacity;

	/**
	 * If <b>true</b>, entity will be evicted from queue when timeout allowed at the queue is exceeded.<br>
	 * If <b>false</b>, entity will not be evicted due to timeout.
	 */
	public boolean enableTimeout;

	/**
	 * If <b>true</b>, entities in the queue may be preempted.
	 * If <b>false</b>, entities will never be preempted.
	 */
	public boolean enablePreemption;

	/**
	 * Shape guide for the queue animation.
	 */
	public Shape animationGuideQueue;

	/**
	 * Queue animation type.
	 */
	public int animationTypeQueue;

	/**
	 * Animation direction of the queue along its guide shape.
	 */
	public boolean animationForwardQueue;

	/**
	 * Shape guide for the delay animation.
	 */
	public Shape animationGuideDelay;

	/**
	 * Delay animation type.
	 */
	public int animationTypeDelay;

	/**
	 * Animation direction of the delay along its guide shape.
	 */
	public boolean animationForwardDelay;

	/**
	 * If <b>true</b>, block will collect statistics.
	 */
	public boolean enableStats;

	/**
	 * Returns quantity of selected resource pool's units system will try to allocate to entity upon request to seize resources.<br>
	 * The seized quantity is remembered and used again when the resources are released.
	 */
	public int quantity(T entity) {
		// The Seize block asks for this value through _seize_quantity_xjal when the entity
		// requests resources. Seize reports the granted amount back to _seize_onExit_xjal, which
		// stores it. Release reads the stored amount rather than calling this again, so a value
		// that changes between seize and release does not change what is released.
		return 1;
	}

	/**
	 * Returns delay time to use upon entering delay.
	 */
	public double delayTime(T entity) {
		// Called once per entity by the Delay block through _delay_delayTime_xjal, so each call
		// makes a new random draw from the triangular distribution with these three arguments.
		// Delay hands the time it uses to onEnter(entity, delayTime), which forwards it to
		// onEnterDelay.
		return triangular(0.5, 1, 1.5);
	}

	/**
	 * Returns resource pool to allocate units to entity.<br>
	 * The seized resource pool is remembered and used again when the resources are released.
	 */
	public ResourcePool resourcePool(T entity) {
		// The pool returned here is passed to Seize. The pool that Seize reports on exit is stored
		// per entity and later returned to Release by getResourcePool, so Release uses the
		// recorded pool and does not call this method again.
		return null;
	}

	/**
	 * Called when an entity enters the block.
	 * @param entity the current entity
	 **/
	public void onEnter(T entity) {
	}

	/**
	 * Called upon entering internal Delay block.
	 * Time specified in {@link #delayTime} passes, then resources are released and entity exits the subnet of this service.
	 * @param entity the current entity
	 * @param quantity quantity of units - as it was specified in {@link #quantity(Entity)} 
	 * @param resourcePool the resource pool that was allocated to entity - as it was specified in {@link #resourcePool(Entity)}
	 * @param delayTime time of delay that was determined by call to {@link #delayTime(Entity)}
	 **/
	public void onEnterDelay(T entity, int quantity, ResourcePool resourcePool, double delayTime) {
	}

	/**
	 * Called after entity has been released from service.
	 **/
	public void onExit(T entity) {
	}

	/**
	 * Default value of queueCapacity.
	 * */
	@MireMexInternalCodegenAPI
	public int _queueCapacity_DefaultValue_xjal()
	{
		// setParametersToDefaultValues assigns this to the field. setupParameters_seize_xjal then
		// copies the field into seize.capacity before the seize block is created.
		return 100;
	}

	/**
	 * Sets the value of queueCapacity.
	 * @param queueCapacity the value to set
	 */
	public void set_queueCapacity(int queueCapacity)
	{
		// Equal values return early, so neither the push to the seize block nor onChange() runs.
		// The field is assigned before the push because the onChange handler reads the field, not
		// the argument.
		if( queueCapacity == this.queueCapacity)
			return;
		int _oldValue_xjal = this.queueCapacity;
		this.queueCapacity = queueCapacity;
		onChange_queueCapacity_xjal(_oldValue_xjal);
		onChange();
	}
	/**
	 * Sends the current field value to the embedded seize block; the oldValue argument is not
	 * read. The seize block must already exist, which holds once instantiateBaseStructureThis_xjal
	 * has run.
	 */
	protected void onChange_queueCapacity_xjal(int oldValue)
	{
		seize.set_capacity(queueCapacity);
	}
	/**
	 * Re-sends the current value without comparing it to anything. It is useful after the field
	 * was assigned directly, for example through setParameter with callOnChange false, which skips
	 * the push.
	 */
	protected void onChange_queueCapacity()
	{
		onChange_queueCapacity_xjal(queueCapacity);
	}

	/**
	 * Default value of maximumCapacity.
	 */
	@MireMexInternalCodegenAPI
	public boolean _maximumCapacity_DefaultValue_xjal()
	{
		// Defaults to false. The delay block does not follow this parameter:
		// setupParameters_delay_xjal always sets its maximumCapacity to true.
		return false;
	}

	/**
	 * Sets the value of maximumCapacity. 
	 * @param maximumCapacity the value to set
	 */
	public void set_maximumCapacity(boolean maximumCapacity)
	{
		// Follows the same early-return, assign, push, onChange sequence as set_queueCapacity, but
		// only the seize block receives the flag.
		if( maximumCapacity == this.maximumCapacity)
			return;
		boolean _oldValue_xjal = this.maximumCapacity;
		this.maximumCapacity = maximumCapacity;
		onChange_maximumCapacity_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_maximumCapacity_xjal(boolean oldValue)
	{
		// Sends the flag to seize only, which matches the copy in setupParameters_seize_xjal.
		seize.set_maximumCapacity(maximumCapacity);
	}
	protected void onChange_maximumCapacity()
	{
		onChange_maximumCapacity_xjal(maximumCapacity);
	}

	/**
	 * Default value of enableTimeout.
	 */
	@MireMexInternalCodegenAPI
	public boolean _enableTimeout_DefaultValue_xjal()
	{
		return false;
	}

	/**
	 * Sets the value of enableTimeout.
	 * @param enableTimeout the value to set
	 */
	public void set_enableTimeout(boolean enableTimeout)
	{
		// Changes the flag on the seize block only. The time limit itself comes from
		// timeout(entity), which the seize block reaches through its overridden timeout callback.
		if( enableTimeout == this.enableTimeout)
			return;
		boolean _oldValue_xjal = this.enableTimeout;
		this.enableTimeout = enableTimeout;
		onChange_enableTimeout_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_enableTimeout_xjal(boolean oldValue)
	{
		// Keeps the seize block's flag equal to this field after a change made through the setter.
		seize.set_enableTimeout(enableTimeout);
	}
	protected void onChange_enableTimeout()
	{
		onChange_enableTimeout_xjal(enableTimeout);
	}

	/**
	 * Returns time for which this entity will sit in the queue before the {@code onExitTimeout} is called.
	 * 
	 * Default implementation returns {@code POSITIVE_INFINITY}.
	 * 
	 * @param entity the entity in the queue
	 * @return time for which the entity will wait in the queue
	 */
	public double timeout(T entity) {
		// Returns infinity by default, so an entity waits without a time limit even with
		// enableTimeout true, unless a subclass returns a finite value for it.
		return Double.POSITIVE_INFINITY;
	}

	/**
	 * Called when the defined timeout time has passed to the entity in the queue.
	 */
	public void onExitTimeout(T entity) {
	}

	/**
	 * Default value of enablePreemption.
	 */
	@MireMexInternalCodegenAPI
	public boolean _enablePreemption_DefaultValue_xjal()
	{
		// Defaults to false. setupParameters_seize_xjal copies this into the seize block when the
		// service is created.
		return false;
	}

	/**
	 * Sets the value of enablePreemption.
	 * @param enablePreemption the value to set
	 */
	public void set_enablePreemption(boolean enablePreemption)
	{
		// Same sequence as the other setters. Only the seize block holds the preemption flag; the
		// delay and release blocks receive nothing.
		if( enablePreemption == this.enablePreemption)
			return;
		boolean _oldValue_xjal = this.enablePreemption;
		this.enablePreemption = enablePreemption;
		onChange_enablePreemption_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_enablePreemption_xjal(boolean oldValue)
	{
		seize.set_enablePreemption(enablePreemption);
	}
	protected void onChange_enablePreemption()
	{
		onChange_enablePreemption_xjal(enablePreemption);
	}

	/**
	 * An entity's priority, the bigger the priority, the higher the chance the entity will
	 * preempt a lower priority entity.
	 * 
	 * Default implementation returns {@code 0}.
	 * 
	 * @param entity the entity at the queue
	 * @return entity's priority at the queue
	 */
	public double priority(T entity) {
		// By default every entity gets 0, so priority does not rank any entity above another. A
		// subclass must override this method for priorities to differ.
		return 0.;
	}

	/**
	 * Called when an entity is preempted in the queue.
	 * 
	 * Default implementation does nothing.
	 * 
	 * @param entity the entity in the queue that is to be preempted
	 */
	public void onExitPreempted(T entity) {
	}

	/**
	 * Default value of animationGuideQueue.
	 */
	@MireMexInternalCodegenAPI
	public Shape _animationGuideQueue_DefaultValue_xjal()
	{
		return null;
	}

	/**
	 * Sets the value of animationGuideQueue.
	 * @param animationGuideQueue the value to set
	 */
	public void set_animationGuideQueue(Shape animationGuideQueue)
	{
		// The comparison is by reference, so assigning a different Shape object that looks
		// identical still pushes the change and calls onChange().
		if( animationGuideQueue == this.animationGuideQueue)
			return;
		Shape _oldValue_xjal = this.animationGuideQueue;
		this.animationGuideQueue = animationGuideQueue;
		onChange_animationGuideQueue_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_animationGuideQueue_xjal(Shape oldValue)
	{
		// The queue guide and its type and direction go to the seize block; the delay settings
		// further down go to the delay block.
		seize.set_animationGuide(animationGuideQueue);
	}
	protected void onChange_animationGuideQueue()
	{
		onChange_animationGuideQueue_xjal(animationGuideQueue);
	}

	/**
	 * Default value of animationTypeQueue.
	 */
	@MireMexInternalCodegenAPI
	public int _animationTypeQueue_DefaultValue_xjal()
	{
		return 1;
	}

	/**
	 * Sets the value of animationTypeQueue.
	 * @param animationTypeQueue the value to set
	 */
	public void set_animationTypeQueue(int animationTypeQueue)
	{
		// Integer animation type for the queue, compared by value. A change is forwarded to
		// seize.set_animationType.
		if( animationTypeQueue == this.animationTypeQueue)
			return;
		int _oldValue_xjal = this.animationTypeQueue;
		this.animationTypeQueue = animationTypeQueue;
		onChange_animationTypeQueue_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_animationTypeQueue_xjal(int oldValue)
	{
		seize.set_animationType(animationTypeQueue);
	}
	protected void onChange_animationTypeQueue()
	{
		onChange_animationTypeQueue_xjal(animationTypeQueue);
	}

	/**
	 * Default value of animationForwardQueue.
	 */
	@MireMexInternalCodegenAPI
	public boolean _animationForwardQueue_DefaultValue_xjal()
	{
		return true;
	}

	/**
	 * Sets the value of animationForwardQueue.
	 * @param animationForwardQueue the value to set
	 */
	public void set_animationForwardQueue(boolean animationForwardQueue)
	{
		// Direction flag along the queue guide, forwarded to seize.set_animationForward on each
		// real change.
		if( animationForwardQueue == this.animationForwardQueue)
			return;
		boolean _oldValue_xjal = this.animationForwardQueue;
		this.animationForwardQueue = animationForwardQueue;
		onChange_animationForwardQueue_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_animationForwardQueue_xjal(boolean oldValue)
	{
		seize.set_animationForward(animationForwardQueue);
	}
	protected void onChange_animationForwardQueue()
	{
		onChange_animationForwardQueue_xjal(animationForwardQueue);
	}

	/**
	 * Default value of animationGuideDelay.
	 */
	@MireMexInternalCodegenAPI
	public Shape _animationGuideDelay_DefaultValue_xjal()
	{
		return null;
	}

	/**
	 * Sets the value of animationGuideDelay.
	 * @param animationGuideDelay the value to set
	 */
	public void set_animationGuideDelay(Shape animationGuideDelay)
	{
		// Reference comparison as in set_animationGuideQueue, but the target here is the delay
		// block rather than seize.
		if( animationGuideDelay == this.animationGuideDelay)
			return;
		Shape _oldValue_xjal = this.animationGuideDelay;
		this.animationGuideDelay = animationGuideDelay;
		onChange_animationGuideDelay_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_animationGuideDelay_xjal(Shape oldValue)
	{
		// Only the delay block draws entities along this guide, so the seize block never receives
		// it.
		delay.set_animationGuide(animationGuideDelay);
	}
	protected void onChange_animationGuideDelay()
	{
		onChange_animationGuideDelay_xjal(animationGuideDelay);
	}

	/**
	 * Default value of animationTypeDelay.
	 */
	@MireMexInternalCodegenAPI
	public int _animationTypeDelay_DefaultValue_xjal()
	{
		return 1;
	}

	/**
	 * Sets the value of animationTypeDelay.
	 * @param animationTypeDelay the value to set
	 */
	public void set_animationTypeDelay(int animationTypeDelay)
	{
		// Same pattern as set_animationTypeQueue, routed to delay.set_animationType.
		if( animationTypeDelay == this.animationTypeDelay)
			return;
		int _oldValue_xjal = this.animationTypeDelay;
		this.animationTypeDelay = animationTypeDelay;
		onChange_animationTypeDelay_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_animationTypeDelay_xjal(int oldValue)
	{
		delay.set_animationType(animationTypeDelay);
	}
	protected void onChange_animationTypeDelay()
	{
		onChange_animationTypeDelay_xjal(animationTypeDelay);
	}

	/**
	 * Default value of animationForwardDelay.
	 */
	@MireMexInternalCodegenAPI
	public boolean _animationForwardDelay_DefaultValue_xjal()
	{
		return true;
	}

	/**
	 * Sets the value of animationForwardDelay.
	 * @param animationForwardDelay the value to set
	 */
	public void set_animationForwardDelay(boolean animationForwardDelay)
	{
		// Same pattern as the queue direction flag, routed to delay.set_animationForward.
		if( animationForwardDelay == this.animationForwardDelay)
			return;
		boolean _oldValue_xjal = this.animationForwardDelay;
		this.animationForwardDelay = animationForwardDelay;
		onChange_animationForwardDelay_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_animationForwardDelay_xjal(boolean oldValue)
	{
		delay.set_animationForward(animationForwardDelay);
	}
	protected void onChange_animationForwardDelay()
	{
		onChange_animationForwardDelay_xjal(animationForwardDelay);
	}

	/**
	 * Default value of enableStats.
	 */
	@MireMexInternalCodegenAPI
	public boolean _enableStats_DefaultValue_xjal()
	{
		return false;
	}

	/**
	 * Sets the value of enableStats.
	 * @param enableStats the value to set
	 */
	public void set_enableStats(boolean enableStats)
	{
		// This is the only parameter whose change handler updates two blocks.
		if( enableStats == this.enableStats)
			return;
		boolean _oldValue_xjal = this.enableStats;
		this.enableStats = enableStats;
		onChange_enableStats_xjal(_oldValue_xjal);
		onChange();
	}
	protected void onChange_enableStats_xjal(boolean oldValue)
	{
		// Both seize and delay must receive the flag. toString reads delay.statsUtilization only
		// when enableStats is true, and the release block holds no statistics flag.
		seize.set_enableStats(enableStats);
		delay.set_enableStats(enableStats);
	}
	protected void onChange_enableStats()
	{
		onChange_enableStats_xjal(enableStats);
	}

	@Override
	public void setParametersToDefaultValues()
	{
		// The fields are assigned directly instead of through the set_ methods, so nothing is
		// pushed to the blocks and onChange() is not called here. The blocks receive these values
		// later, in the setupParameters_ methods run by doCreate.
		super.setParametersToDefaultValues();
		queueCapacity = _queueCapacity_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		enableTimeout = _enableTimeout_DefaultValue_xjal();
		enablePreemption = _enablePreemption_DefaultValue_xjal();
		animationGuideQueue = _animationGuideQueue_DefaultValue_xjal();
		animationTypeQueue = _animationTypeQueue_DefaultValue_xjal();
		animationForwardQueue = _animationForwardQueue_DefaultValue_xjal();
		animationGuideDelay = _animationGuideDelay_DefaultValue_xjal();
		animationTypeDelay = _animationTypeDelay_DefaultValue_xjal();
		animationForwardDelay = _animationForwardDelay_DefaultValue_xjal();
		enableStats = _enableStats_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal)
	{
		// Returns true when the name is one of this class's eleven parameters and passes any other
		// name to super. With callOnChange true the value goes through the setter, which pushes it
		// to the blocks and calls onChange(). With false, only the field is written. Numbers go
		// through Number.intValue, so a Double 3.7 is stored as 3. A null or non-Boolean value for
		// a boolean parameter fails with the usual unboxing or cast exception.
		switch(_name_xjal)
		{
			case "queueCapacity":
				if( _callOnChange_xjal)
					set_queueCapacity(((Number)_value_xjal).intValue());
				else
					queueCapacity = ((Number)_value_xjal).intValue();
				return true;
			case "maximumCapacity":
				if( _callOnChange_xjal)
					set_maximumCapacity((Boolean)_value_xjal);
				else
					maximumCapacity = (Boolean)_value_xjal;
				return true;
			case "enableTimeout":
				if( _callOnChange_xjal)
					set_enableTimeout((Boolean)_value_xjal);
				else
					enableTimeout = (Boolean)_value_xjal;
				return true;
			case "enablePreemption":
				if( _callOnChange_xjal)
					set_enablePreemption((Boolean)_value_xjal);
				else
					enablePreemption = (Boolean)_value_xjal;
				return true;
			case "animationGuideQueue":
				if( _callOnChange_xjal)
					set_animationGuideQueue((Shape)_value_xjal);
				else
					animationGuideQueue = (Shape)_value_xjal;
				return true;
			case "animationTypeQueue":
				if( _callOnChange_xjal)
					set_animationTypeQueue(((Number)_value_xjal).intValue());
				else
					animationTypeQueue = ((Number)_value_xjal).intValue();
				return true;
			case "animationForwardQueue":
				if( _callOnChange_xjal)
					set_animationForwardQueue((Boolean)_value_xjal);
				else
					animationForwardQueue = (Boolean)_value_xjal;
				return true;
			case "animationGuideDelay":
				if( _callOnChange_xjal)
					set_animationGuideDelay((Shape)_value_xjal);
				else
					animationGuideDelay = (Shape)_value_xjal;
				return true;
			case "animationTypeDelay":
				if( _callOnChange_xjal)
					set_animationTypeDelay(((Number)_value_xjal).intValue());
				else
					animationTypeDelay = ((Number)_value_xjal).intValue();
				return true;
			case "animationForwardDelay":
				if( _callOnChange_xjal)
					set_animationForwardDelay((Boolean)_value_xjal);
				else
					animationForwardDelay = (Boolean)_value_xjal;
				return true;
			case "enableStats":
				if( _callOnChange_xjal)
					set_enableStats((Boolean)_value_xjal);
				else
					enableStats = (Boolean)_value_xjal;
				return true;
		}
		return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String _name_xjal)
	{
		// This method's type parameter T hides the class's entity type T. Primitive fields are
		// boxed into _result_xjal and cast unchecked, so asking for the wrong type fails only
		// where the caller assigns the result.
		Object _result_xjal;
		switch(_name_xjal)
		{
			case "queueCapacity":
				_result_xjal = queueCapacity;
				return (T)_result_xjal;
			case "maximumCapacity":
				_result_xjal = maximumCapacity;
				return (T)_result_xjal;
			case "enableTimeout":
				_result_xjal = enableTimeout;
				return (T)_result_xjal;
			case "enablePreemption":
				_result_xjal = enablePreemption;
				return (T)_result_xjal;
			case "animationGuideQueue":
				_result_xjal = animationGuideQueue;
				return (T)_result_xjal;
			case "animationTypeQueue":
				_result_xjal = animationTypeQueue;
				return (T)_result_xjal;
			case "animationForwardQueue":
				_result_xjal = animationForwardQueue;
				return (T)_result_xjal;
			case "animationGuideDelay":
				_result_xjal = animationGuideDelay;
				return (T)_result_xjal;
			case "animationTypeDelay":
				_result_xjal = animationTypeDelay;
				return (T)_result_xjal;
			case "animationForwardDelay":
				_result_xjal = animationForwardDelay;
				return (T)_result_xjal;
			case "enableStats":
				_result_xjal = enableStats;
				return (T)_result_xjal;
		}
		_result_xjal = super.getParameter(_name_xjal);
		return (T)_result_xjal;
	}

	/**
	 * Static, so every Service instance shares the same cached array of names.
	 */
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		// Built on first use as the superclass names followed by the eleven names of this class,
		// in declaration order. Later calls return the same array instance.
		String[] result = _parameterNames_xjal;
		if( result == null)
		{
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames())); 
			list.add("queueCapacity");
			list.add("maximumCapacity");
			list.add("enableTimeout");
			list.add("enablePreemption");
			list.add("animationGuideQueue");
			list.add("animationTypeQueue");
			list.add("animationForwardQueue");
			list.add("animationGuideDelay");
			list.add("animationTypeDelay");
			list.add("animationForwardDelay");
			list.add("enableStats");
			result = list.toArray(new String[list.size()]);
			_parameterNames_xjal = result;
		}
		return result;
	}

	/**
	 * Static and filled lazily on the first call to getElementDesciptors, then shared by all
	 * instances.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Built once from the superclass descriptors plus those found for Service.class; later
		// calls return the cached map.
		if( elementDesciptors_xjal == null)
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Service.class);
		return elementDesciptors_xjal;
	}

	/**
	 * Embedded {@link Seize Seize} block.
	 */
	public Seize<T> seize;

	/**
	 * Embedded {@link Delay Delay} block.
	 */
	public Delay<T> delay;

	/**
	 * Embedded {@link Release Release} block.
	 */
	public Release<T> release;

	@Override
	public String getNameOf(Agent ao)
	{
		// Matches the agent by identity against the three embedded blocks and passes any other
		// agent to super.
		if( ao == seize)
			return "seize";
		if( ao == delay)
			return "delay";
		if( ao == release)
			return "release";
		return super.getNameOf(ao);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent ao)
	{
		return super.getAnimationSettingsOf(ao);
	}

	@Override
	public String getNameOf(AgentList<?> aolist)
	{
		return super.getNameOf(aolist);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> aolist)
	{
		return super.getAnimationSettingsOf(aolist);
	}

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	/**
	 * Creates the seize block as an anonymous subclass whose callbacks forward to private helpers
	 * of this Service. Overriding Service's public hooks therefore changes how the embedded block
	 * behaves. Database logging is switched off for every logging type.
	 */
	protected Seize<T> instantiate_seize_xjal()
	{
		Seize<T> _result_xjal = 
		new Seize<T>(getEngine(), this, null){
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 47297847657745825L;

			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
			   return false;
			}


			@Override
			public int quantity(T entity)
			{
				return _seize_quantity_xjal(this, entity);
			}

			@Override
			public void onEnter(T entity)
			{
				_seize_onEnter_xjal(this, entity);
			}

			// Seize reports the quantity and pool it granted; the helper stores them so delay and
			// release can use the same values.
			@Override
			public void onExit(T entity, int quantity, ResourcePool resourcePool)
			{
				_seize_onExit_xjal(this, entity, quantity, resourcePool);
			}

			@Override
			public ResourcePool resourcePool(T entity)
			{
				return _seize_resourcePool_xjal(this, entity);
			}

			@Override
			public double timeout(T entity)
			{
				return _seize_timeout_xjal(this, entity);
			}

			@Override
			public void onExitTimeout(T entity)
			{
				_seize_onExitTimeout_xjal(this, entity);
			}

			@Override
			public double priority(T entity)
			{
				return _seize_priority_xjal(this, entity);
			}

			@Override
			public void onExitPreempted(T entity)
			{
				_seize_onExitPreempted_xjal(this, entity);
			}
		};
		return _result_xjal;
	}
	/**
	 * These overloads pass a null TableInput; the table variants shown here do not read that
	 * argument.
	 */
	private void setupParameters_seize_xjal(Seize<T> self)
	{
		setupParameters_seize_xjal(self, null);
	}
	@MireMexInternalCodegenAPI
	private void create_seize_xjal(Seize<T> self)
	{
		create_seize_xjal(self, null);
	}

	private void setupParameters_seize_xjal(Seize<T> self, TableInput table)
	{
		// Copies Service's current field values straight into the block's fields before the
		// block's create(). A change made after creation reaches the block only through the set_
		// methods.
		self.capacity = queueCapacity;
		self.maximumCapacity = maximumCapacity;
		self.enableTimeout = enableTimeout;
		self.enablePreemption = enablePreemption;
		self.animationGuide = animationGuideQueue;
		self.animationType = animationTypeQueue;
		self.animationForward = animationForwardQueue;
		self.enableStats = enableStats;
	}
	@MireMexInternalCodegenAPI
	private void create_seize_xjal(Seize<T> self, TableInput table)
	{
		// doCreate calls this only after the setupParameters_ call for the same block, so the
		// block is created with its parameters already set.
		self.create();
	}

	protected Delay<T> instantiate_delay_xjal()
	{
		// Anonymous Delay subclass that takes delay times from Service.delayTime and reports entry
		// through _delay_onEnter_xjal; logging to the database is switched off.
		Delay<T> _result_xjal = 
		new Delay<T>(getEngine(), this, null){
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 47297847657663988L;

			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
			   return false;
			}


			@Override
			public double delayTime(T entity)
			{
				return _delay_delayTime_xjal(this, entity);
			}

			@Override
			public void onEnter(T entity, double delayTime)
			{
				_delay_onEnter_xjal(this, entity, delayTime);
			}
		};
		return _result_xjal;
	}
	private void setupParameters_delay_xjal(Delay<T> self)
	{
		setupParameters_delay_xjal(self, null);
	}
	@MireMexInternalCodegenAPI
	private void create_delay_xjal(Delay<T> self)
	{
		create_delay_xjal(self, null);
	}

	private void setupParameters_delay_xjal(Delay<T> self, TableInput table)
	{
		// delayTimeDefinedByPath and capacity take the delay block's own defaults, and
		// maximumCapacity is always true. No Service parameter controls these three, while the
		// animation settings and enableStats come from this service.
		self.delayTimeDefinedByPath = self._delayTimeDefinedByPath_DefaultValue_xjal();
		self.capacity = self._capacity_DefaultValue_xjal();
		self.maximumCapacity = true;
		self.animationGuide = animationGuideDelay;
		self.animationType = animationTypeDelay;
		self.animationForward = animationForwardDelay;
		self.enableStats = enableStats;
	}
	@MireMexInternalCodegenAPI
	private void create_delay_xjal(Delay<T> self, TableInput table)
	{
		self.create();
	}

	protected Release<T> instantiate_release_xjal()
	{
		// The Release subclass gets its quantity and pool from the per-entity records, not from
		// the user hooks, and clears the record when the entity exits.
		Release<T> _result_xjal = 
		new Release<T>(getEngine(), this, null){
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 47297850878631397L;

			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
			   return false;
			}


			@Override
			public int quantity(T entity)
			{
				return _release_quantity_xjal(this, entity);
			}

			@Override
			public ResourcePool resourcePool(T entity)
			{
				return _release_resourcePool_xjal(this, entity);
			}

			@Override
			public void onExit(T entity)
			{
				_release_onExit_xjal(this, entity);
			}
		};
		return _result_xjal;
	}
	private void setupParameters_release_xjal(Release<T> self)
	{
		setupParameters_release_xjal(self, null);
	}
	@MireMexInternalCodegenAPI
	private void create_release_xjal(Release<T> self)
	{
		create_release_xjal(self, null);
	}

	private void setupParameters_release_xjal(Release<T> self, TableInput table)
	{
		// The release mode always takes the Release block's own default; Service offers no
		// parameter for it.
		self.releaseMode = self._releaseMode_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void create_release_xjal(Release<T> self, TableInput table)
	{
		self.create();
	}

	/**
	 * The self argument in these forwarding helpers is not read. Each helper calls the matching
	 * public hook on this Service.
	 */
	private int _seize_quantity_xjal(Seize<T> self, T entity)
	{
		int _value = quantity(entity);
		return _value;
	}

	private void _seize_onEnter_xjal(Seize<T> self, T entity)
	{
		onEnter(entity);
	}

	/**
	 * The record is keyed by entity through HashMap equality. If the same entity passes seize
	 * again before its release, the new record replaces the old one.
	 */
	private void _seize_onExit_xjal(Seize<T> self, T entity, int quantity, ResourcePool resourcePool)
	{
		seizedResourcesMap.put(entity, new SeizedResources(quantity, resourcePool));
	}

	private ResourcePool _seize_resourcePool_xjal(Seize<T> self, T entity)
	{
		ResourcePool _value = resourcePool(entity);
		return _value;
	}

	private double _seize_timeout_xjal(Seize<T> self, T entity)
	{
		double _value = timeout(entity);
		return _value;
	}

	private void _seize_onExitTimeout_xjal(Seize<T> self, T entity)
	{
		onExitTimeout(entity);
	}

	private double _seize_priority_xjal(Seize<T> self, T entity)
	{
		double _value = priority(entity);
		return _value;
	}

	private void _seize_onExitPreempted_xjal(Seize<T> self, T entity)
	{
		onExitPreempted(entity);
	}

	private double _delay_delayTime_xjal(Delay<T> self, T entity)
	{
		double _value = delayTime(entity);
		return _value;
	}

	private void _delay_onEnter_xjal(Delay<T> self, T entity, double delayTime)
	{
		// Fetches what the entity seized so onEnterDelay receives the same quantity and pool that
		// seize granted. A missing record goes to errorNotInMap.
		SeizedResources sr = seizedResourcesMap.get(entity);
		if(sr == null) errorNotInMap(entity);
		onEnterDelay(entity, sr.quantity, sr.resourcePool, delayTime);
	}

	private int _release_quantity_xjal(Release<T> self, T entity)
	{
		// Reads the amount recorded at seize time. For example, if quantity(entity) returned 2
		// then and would return 3 now, release still uses 2.
		int _value = getQuantity(entity);
		return _value;
	}

	private ResourcePool _release_resourcePool_xjal(Release<T> self, T entity)
	{
		// Returns the pool recorded when the entity left seize, so units go back to the pool they
		// came from even if resourcePool(entity) would now give another pool.
		ResourcePool _value = getResourcePool(entity);
		return _value;
	}

	private void _release_onExit_xjal(Release<T> self, T entity)
	{
		// The record is removed before onExit runs, so user code in onExit no longer finds the
		// entity in the map. The map thus holds one entry for each entity between seize exit and
		// release exit.
		seizedResourcesMap.remove(entity);
		onExit(entity);
	}

	/**
	 * Returns the current number of entities in the seize's queue
	 * @return the current number of entities in the seize's queue
	 */
	public int queueSize() {
		// Delegates to the embedded seize block's size().
		return seize.size();
	}
	/**
	 * Returns the current number of entities in the delay's entities list
	 * @return the current number of agents in the delay's entities list
	 */
	public int delaySize() {
		return delay.size();
	}
	public String toString() {
		// Builds a multi-line report: queue capacity, timeout and preemption status, the in and
		// out ports, and the outTimeout and outPreempted ports only when those features are on. It
		// then adds the mean utilization when stats are enabled and the delay has a statistics
		// object, followed by the entities in queue and delay.
		String s = getFullName() + ": Service\n";
		s += Messages.get(Messages.TOSTR_QUEUE_CAPACITY) + format(seize.queue.capacity) + "\n";
		s += Messages.get(Messages.TOSTR_TIMEOUT)
		+ (enableTimeout ? Messages.get(Messages.TOSTR_ENABLED) : Messages.get(Messages.TOSTR_DISABLED)) + "\n";
		s += Messages.get(Messages.TOSTR_PREEMPTION)
		+ (enablePreemption ? Messages.get(Messages.TOSTR_ENABLED) : Messages.get(Messages.TOSTR_DISABLED)) + "\n";
		s += Messages.get(Messages.TOSTR_STD_IN) + seize.queue.in + "\n";
		s += Messages.get(Messages.TOSTR_STD_OUT) + release.out + "\n";
		if (enableTimeout)
			s += Messages.get(Messages.TOSTR_OUTTIMEOUT) + seize.queue.outTimeout + "\n";
		if (enablePreemption)
			s += Messages.get(Messages.TOSTR_OUTPREEMPTED) + seize.queue.outPreempted + "\n";
		if (enableStats && delay.statsUtilization != null)
			s += Messages.get(Messages.TOSTR_UTILIZATION) + format((double) delay.statsUtilization.mean()) + "\n";
		s += Messages.get(Messages.NETSEIZE_TOSTR_QUEUE_CONTAINS) + format(seize.queue.size()) + "\n";
		int count = 0;
		// Prints at most 100 queue entries. With 150 entities, the loop stops after the 100th line
		// and the check below adds "  ..."; with exactly 100, no ellipsis is printed.
		for (Object e : seize.queue.queue) {
			s += "  " + e + "\n";
			if (++count >= 100)
				break;
		}
		if (seize.queue.size() > 100)
			s += "  ...\n";
		s += Messages.get(Messages.ASSEMBLER_TOSTR_DC) + format(delay.size()) + "\n";
		// Same limit of 100 for the delay, this time by index through delay.get(i).
		for (int i = 0; i < delay.size() && i < 100; i++) {
			s += "  " + delay.get(i) + "\n";
		}
		if (delay.size() > 100)
			s += "  ...\n";
		return s;
	}
	/**
	 * @b Advanced: Returns queue entities.
	 * @param index zero-based index of entity to return
	 * @return entity at the specified position in Service queue
	 **/
	public T queueGet(int index) {
		// Index-based read from the seize block's contents.
		return seize.get(index);
	}
	/**
	 * @b Advanced: Removes entity from Service queue.<br>
	 * Use this method with great care.
	 * @param entity entity to remove
	 * @return the removed entity
	 **/
	public T queueRemove(T entity) {
		// Removes the entity directly from the seize block. This skips both the timeout and
		// preemption exits and the per-entity resource record.
		return seize.remove(entity);
	}
	/**
	 * @b Advanced: Returns delay entities.
	 * @param index zero-based index of entity to return
	 * @return entity at the specified position in Service delay
	 **/
	public T delayGet(int index) {
		return delay.get(index);
	}
	/**
	 * @b Advanced: Removes entity from Service delay.<br>
	 * Note: Removal from the delay is not supported; if the entity was removed, an error is raised.
	 * @param entity entity to remove
	 * @return the removed entity, or <b>null</b> if it was not in the delay
	 **/
	public T delayRemove(T entity) {
		// When delay.remove finds the entity, the method raises an error before returning. It
		// returns null without an error when the entity was not in the delay.
		T e = delay.remove(entity);
		if( e != null)
			error("NOT IMPLEMENTED!");
		return e;
	}

	/**
	 * Per-entity record of what seize granted, created in _seize_onExit_xjal. It implements
	 * Serializable so it can be serialized together with the HashMap that holds it.
	 */
	private static class SeizedResources implements Serializable {
		private static final long serialVersionUID = 609562380086L;

		int quantity;
		ResourcePool resourcePool;
		SeizedResources(int quantity, ResourcePool resourcePool) {
			this.quantity = quantity;
			this.resourcePool = resourcePool;
		}
	}
	/**
	 * Used by the release block's quantity callback. An entity with no record is passed to
	 * errorNotInMap before the field is read.
	 */
	private int getQuantity(T entity) {
		SeizedResources sr = seizedResourcesMap.get(entity);
		if(sr == null) errorNotInMap(entity);
		return sr.quantity;
	}
	private ResourcePool getResourcePool(T entity) {
		SeizedResources sr = seizedResourcesMap.get(entity);
		if(sr == null) errorNotInMap(entity);
		return sr.resourcePool;
	}
	/**
	 * Formats the missing-record message with the entity and raises it through Agent.error.
	 */
	private void errorNotInMap(T entity) {
		error(Messages.format(Messages.ERROR_NO_INFO_ABOUT_ENTITY, entity));
	}
	/**
	 * Created in setupPlainVariables_Service_xjal during doCreate, so it is null before the
	 * service is created. Keys are entities from seize exit until release exit.
	 */
	private HashMap<Entity,SeizedResources> seizedResourcesMap;

	/**
	 * Font style 0 is Font.PLAIN. The labels use 7-point text, and the counters share one 8-point
	 * instance.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _text1_Font 
		= new Font("SansSerif",0,
		7);

	@MireMexInternalCodegenAPI
	protected static final Font _text_Font 
		= _text1_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font 
		= new Font("SansSerif",0,
		8);

	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font 
		= _textOutCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textSizeQueue_Font 
		= _textOutCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textSizeDelay_Font 
		= _textOutCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textOutTimeoutCount_Font 
		= _textOutCount_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _textOutPreemptedCount_Font 
		= _textOutCount_Font;

	/**
	 * Integer ids for the icon shapes. They are the keys of every switch in the shape accessors
	 * below, where icon is -1 and presentation is 0. _SHAPE_NEXT_ID_xjal is one past the largest
	 * id used here, 19.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _text1 = 1;
	@MireMexInternalCodegenAPI
	protected static final int _text = 2;
	protected static final int rect = 3;
	protected static final int line = 4;
	protected static final int line1 = 5;
	protected static final int textOutCount = 6;
	protected static final int textInCount = 7;
	protected static final int textSizeQueue = 8;
	protected static final int poly = 9;
	protected static final int line2 = 10;
	protected static final int ovalFill = 11;
	protected static final int poly1 = 12;
	protected static final int line3 = 13;
	protected static final int line4 = 14;
	protected static final int textSizeDelay = 15;
	protected static final int textOutTimeoutCount = 16;
	protected static final int clickSensitiveArea = 17;
	protected static final int cannotExitIndicator = 18;
	protected static final int textOutPreemptedCount = 19;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 20; 
	/**
	 * The presentation group is empty and isPublicPresentationDefined returns false.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = {
	};
	protected static final int presentation = 0;
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _a)
	{
		return super.isEmbeddedAgentPresentationVisible(_a);
	}

	/**
	 * The icon group lists all nineteen shape ids from 1 to 19, in id order.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = {_text1, _text, rect, line, line1, textOutCount, textInCount, textSizeQueue, poly, line2, ovalFill, poly1, line3, line4, textSizeDelay, textOutTimeoutCount, clickSensitiveArea, cannotExitIndicator, textOutPreemptedCount
	};
	protected static final int icon = -1;

	/**
	 * Point offsets relative to the shape origin. With poly at (61,46), the four points are
	 * (61,46), (71,46), (71,54) and (61,54), which outline a box 10 wide and 8 tall.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal()
	{
		return new double[] {0,10,10,0
	};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal()
	{
		return new double[] {0,0,8,8
	};
	}
	/**
	 * With poly1 at (77,65), the offsets give a triangle with points (77,65), (80,61) and (83,65).
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX_xjal()
	{
		return new double[] {0,3,6
	};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY_xjal()
	{
		return new double[] {0,-4,0
	};
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky)
	{
		// A click on clickSensitiveArea is consumed and does nothing else; other shapes are passed
		// to super.
		switch(_shape)
		{
			case clickSensitiveArea:
			{
				return true;
			}
		}
		return super.onShapeClick(_shape, index, clickx, clicky);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int _shape)
	{
		// Only the two group ids return content; any other id is passed to super.
		switch(_shape)
		{
			case icon:
			{
				return _icon_content;
			}
			case presentation:
			{
				return _presentation_content;
			}
		}
		return super.getShapeGroupContent(_shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int _shape)
	{
		// Maps each named shape id back to its field name; the two persistent texts and the groups
		// fall through to super.
		switch(_shape)
		{
			case rect:
			{
				return "rect";
			}
			case line:
			{
				return "line";
			}
			case line1:
			{
				return "line1";
			}
			case textOutCount:
			{
				return "textOutCount";
			}
			case textInCount:
			{
				return "textInCount";
			}
			case textSizeQueue:
			{
				return "textSizeQueue";
			}
			case poly:
			{
				return "poly";
			}
			case line2:
			{
				return "line2";
			}
			case ovalFill:
			{
				return "ovalFill";
			}
			case poly1:
			{
				return "poly1";
			}
			case line3:
			{
				return "line3";
			}
			case line4:
			{
				return "line4";
			}
			case textSizeDelay:
			{
				return "textSizeDelay";
			}
			case textOutTimeoutCount:
			{
				return "textOutTimeoutCount";
			}
			case clickSensitiveArea:
			{
				return "clickSensitiveArea";
			}
			case cannotExitIndicator:
			{
				return "cannotExitIndicator";
			}
			case textOutPreemptedCount:
			{
				return "textOutPreemptedCount";
			}
		}
		return super.getNameOfShape(_shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int _shape)
	{
		// Both groups are SHAPE_GROUP; every other case gives the drawing type used by the other
		// accessors.
		switch(_shape)
		{
			case icon:
			{
				return SHAPE_GROUP;
			}
			case presentation:
			{
				return SHAPE_GROUP;
			}
			case rect:
			{
				return SHAPE_RECTANGLE;
			}
			case line:
			{
				return SHAPE_LINE;
			}
			case line1:
			{
				return SHAPE_LINE;
			}
			case textOutCount:
			{
				return SHAPE_TEXT;
			}
			case textInCount:
			{
				return SHAPE_TEXT;
			}
			case textSizeQueue:
			{
				return SHAPE_TEXT;
			}
			case poly:
			{
				return SHAPE_POLYLINE;
			}
			case line2:
			{
				return SHAPE_LINE;
			}
			case ovalFill:
			{
				return SHAPE_OVAL;
			}
			case poly1:
			{
				return SHAPE_POLYLINE;
			}
			case line3:
			{
				return SHAPE_LINE;
			}
			case line4:
			{
				return SHAPE_LINE;
			}
			case textSizeDelay:
			{
				return SHAPE_TEXT;
			}
			case textOutTimeoutCount:
			{
				return SHAPE_TEXT;
			}
			case clickSensitiveArea:
			{
				return SHAPE_ROUNDED_RECTANGLE;
			}
			case cannotExitIndicator:
			{
				return SHAPE_OVAL;
			}
			case textOutPreemptedCount:
			{
				return SHAPE_TEXT;
			}
		}
		return super.getShapeType(_shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int _shape)
	{
		// Visibility of these three shapes follows the embedded blocks' own shapes with the ids
		// shown. The timeout and preemption counters therefore show exactly when the seize block
		// shows its matching shapes.
		switch(_shape)
		{
			case textOutTimeoutCount:
			{
				return seize.isShapeVisible(14);
			}
			case cannotExitIndicator:
			{
				return release.isShapeVisible(7);
			}
			case textOutPreemptedCount:
			{
				return seize.isShapeVisible(17);
			}
		}
		return super.isShapeVisible(_shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int _shape, int index)
	{
		// Icon x positions in pixels. For example, rect at x 66 with width 5 covers 66 to 71, the
		// right half of the poly box that spans 61 to 71.
		switch(_shape)
		{
			case rect:
			{
				return 66;
			}
			case line:
			{
				return 55;
			}
			case line1:
			{
				return 88;
			}
			case textOutCount:
			{
				return 90;
			}
			case textInCount:
			{
				return 60;
			}
			case textSizeQueue:
			{
				return 53;
			}
			case poly:
			{
				return 61;
			}
			case line2:
			{
				return 66;
			}
			case ovalFill:
			{
				return 80;
			}
			case poly1:
			{
				return 77;
			}
			case line3:
			{
				return 80;
			}
			case line4:
			{
				return 84;
			}
			case textSizeDelay:
			{
				return 85;
			}
			case textOutTimeoutCount:
			{
				return 72;
			}
			case clickSensitiveArea:
			{
				return 55;
			}
			case cannotExitIndicator:
			{
				return 100;
			}
			case textOutPreemptedCount:
			{
				return 58;
			}
		}
		return super.getShapeX(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int _shape, int index)
	{
		// Icon y positions. rect at 46 with height 8 reaches 54, the same vertical span as the
		// poly box.
		switch(_shape)
		{
			case rect:
			{
				return 46;
			}
			case line:
			{
				return 50;
			}
			case line1:
			{
				return 50;
			}
			case textOutCount:
			{
				return 56;
			}
			case textInCount:
			{
				return 56;
			}
			case textSizeQueue:
			{
				return 35;
			}
			case poly:
			{
				return 46;
			}
			case line2:
			{
				return 46;
			}
			case ovalFill:
			{
				return 50;
			}
			case poly1:
			{
				return 65;
			}
			case line3:
			{
				return 51;
			}
			case line4:
			{
				return 51;
			}
			case textSizeDelay:
			{
				return 35;
			}
			case textOutTimeoutCount:
			{
				return 26;
			}
			case clickSensitiveArea:
			{
				return 40;
			}
			case cannotExitIndicator:
			{
				return 50;
			}
			case textOutPreemptedCount:
			{
				return 26;
			}
		}
		return super.getShapeY(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int _shape, int index)
	{
		// Only outlined shapes are listed here. rect, poly1 and clickSensitiveArea return null
		// instead of a color, and cannotExitIndicator is the one red outline.
		switch(_shape)
		{
			case rect:
			{
				return null;
			}
			case line:
			{
				return UtilitiesColor.black;
			}
			case line1:
			{
				return UtilitiesColor.black;
			}
			case poly:
			{
				return UtilitiesColor.black;
			}
			case line2:
			{
				return UtilitiesColor.black;
			}
			case ovalFill:
			{
				return UtilitiesColor.black;
			}
			case poly1:
			{
				return null;
			}
			case line3:
			{
				return UtilitiesColor.black;
			}
			case line4:
			{
				return UtilitiesColor.black;
			}
			case clickSensitiveArea:
			{
				return null;
			}
			case cannotExitIndicator:
			{
				return UtilitiesColor.red;
			}
		}
		return super.getShapeLineColor(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int _shape, int index)
	{
		// rect and ovalFill take whatever fill the seize and delay blocks give their own shapes
		// with the ids shown, so the icon follows those blocks' appearance. The text fills are
		// fixed colors.
		switch(_shape)
		{
			case rect:
			{
				return seize.getShapeFillColor(3);
			}
			case textOutCount:
			{
				return UtilitiesColor.royalBlue;
			}
			case textInCount:
			{
				return UtilitiesColor.royalBlue;
			}
			case textSizeQueue:
			{
				return UtilitiesColor.green;
			}
			case ovalFill:
			{
				return delay.getShapeFillColor(1);
			}
			case poly1:
			{
				return UtilitiesColor.royalBlue;
			}
			case textSizeDelay:
			{
				return UtilitiesColor.green;
			}
			case textOutTimeoutCount:
			{
				return UtilitiesColor.royalBlue;
			}
			case textOutPreemptedCount:
			{
				return UtilitiesColor.royalBlue;
			}
		}
		return super.getShapeFillColor(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int _shape, int index)
	{
		// All outlined shapes in the icon use a solid line.
		switch(_shape)
		{
			case rect:
			{
				return LINE_STYLE_SOLID;
			}
			case line:
			{
				return LINE_STYLE_SOLID;
			}
			case line1:
			{
				return LINE_STYLE_SOLID;
			}
			case poly:
			{
				return LINE_STYLE_SOLID;
			}
			case line2:
			{
				return LINE_STYLE_SOLID;
			}
			case ovalFill:
			{
				return LINE_STYLE_SOLID;
			}
			case poly1:
			{
				return LINE_STYLE_SOLID;
			}
			case line3:
			{
				return LINE_STYLE_SOLID;
			}
			case line4:
			{
				return LINE_STYLE_SOLID;
			}
			case clickSensitiveArea:
			{
				return LINE_STYLE_SOLID;
			}
			case cannotExitIndicator:
			{
				return LINE_STYLE_SOLID;
			}
		}
		return super.getShapeLineStyle(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int _shape, int index)
	{
		// Only cannotExitIndicator gets a 3-pixel line; other shapes use the superclass width.
		switch(_shape)
		{
			case cannotExitIndicator:
			{
				return 3;
			}
		}
		return super.getShapeLineWidth(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int _shape, int index)
	{
		// Line end offsets relative to each start point. For example, line runs from (55,50) to
		// (61,50), line2 from (66,46) down to (66,54), and line3 from (80,51) to (81,44).
		switch(_shape)
		{
			case line:
			{
				return 6;
			}
			case line1:
			{
				return 7;
			}
			case line2:
			{
				return 0;
			}
			case line3:
			{
				return 1;
			}
			case line4:
			{
				return -5;
			}
		}
		return super.getShapeLineDx(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int _shape, int index)
	{
		switch(_shape)
		{
			case line:
			{
				return 0;
			}
			case line1:
			{
				return 0;
			}
			case line2:
			{
				return 8;
			}
			case line3:
			{
				return -7;
			}
			case line4:
			{
				return -1;
			}
		}
		return super.getShapeLineDy(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int _shape, int index)
	{
		// The sizes match the radii below: ovalFill is 16 wide with radius 8, and
		// cannotExitIndicator is 20 wide with radius 10.
		switch(_shape)
		{
			case rect:
			{
				return 5;
			}
			case ovalFill:
			{
				return 16;
			}
			case clickSensitiveArea:
			{
				return 40;
			}
			case cannotExitIndicator:
			{
				return 20;
			}
		}
		return super.getShapeWidth(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int _shape, int index)
	{
		switch(_shape)
		{
			case rect:
			{
				return 8;
			}
			case ovalFill:
			{
				return 16;
			}
			case clickSensitiveArea:
			{
				return 20;
			}
			case cannotExitIndicator:
			{
				return 20;
			}
		}
		return super.getShapeHeight(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int _shape, int index)
	{
		switch(_shape)
		{
			case ovalFill:
			{
				return 8;
			}
			case clickSensitiveArea:
			{
				return 5;
			}
			case cannotExitIndicator:
			{
				return 10;
			}
		}
		return super.getShapeRadiusX(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int _shape, int index)
	{
		// For ovalFill and cannotExitIndicator, the y radius is taken from getShapeRadiusX, so the
		// two always stay circles. Changing the x radius changes both axes.
		switch(_shape)
		{
			case ovalFill:
			{
				return getShapeRadiusX(_shape, index);
			}
			case clickSensitiveArea:
			{
				return 5;
			}
			case cannotExitIndicator:
			{
				return getShapeRadiusX(_shape, index);
			}
		}
		return super.getShapeRadiusY(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int _shape, int index)
	{
		// The point count is the length of the dx array: 4 for poly and 3 for poly1. The dy arrays
		// must have the same length.
		switch(_shape)
		{
			case poly:
			{
				return _poly_pointsDX.length;
			}
			case poly1:
			{
				return _poly1_pointsDX.length;
			}
		}
		return super.getShapeNPoints(_shape, index);
	}

	/**
	 * The arrays are built once per class and returned by reference from getShapePointsDx and
	 * getShapePointsDy.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int _shape, int index)
	{
		switch(_shape)
		{
			case poly:
			{
				return _poly_pointsDX;
			}
			case poly1:
			{
				return _poly1_pointsDX;
			}
		}
		return super.getShapePointsDx(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int _shape, int index)
	{
		switch(_shape)
		{
			case poly:
			{
				return _poly_pointsDY;
			}
			case poly1:
			{
				return _poly1_pointsDY;
			}
		}
		return super.getShapePointsDy(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int _shape, int index)
	{
		// Counter texts are read from the embedded blocks' shapes with the ids shown, so the icon
		// shows the blocks' own counts without keeping any counters itself.
		switch(_shape)
		{
			case textOutCount:
			{
				return release.getShapeText(2);
			}
			case textInCount:
			{
				return seize.getShapeText(7);
			}
			case textSizeQueue:
			{
				return seize.getShapeText(8);
			}
			case textSizeDelay:
			{
				return delay.getShapeText(6);
			}
			case textOutTimeoutCount:
			{
				return seize.getShapeText(14);
			}
			case textOutPreemptedCount:
			{
				return seize.getShapeText(17);
			}
		}
		return super.getShapeText(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int _shape, int index)
	{
		// All six counters return the same 8-point font object under different names.
		switch(_shape)
		{
			case textOutCount:
			{
				return _textOutCount_Font;
			}
			case textInCount:
			{
				return _textInCount_Font;
			}
			case textSizeQueue:
			{
				return _textSizeQueue_Font;
			}
			case textSizeDelay:
			{
				return _textSizeDelay_Font;
			}
			case textOutTimeoutCount:
			{
				return _textOutTimeoutCount_Font;
			}
			case textOutPreemptedCount:
			{
				return _textOutPreemptedCount_Font;
			}
		}
		return super.getShapeFont(_shape, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int _shape, int index)
	{
		// Texts on the left side of the icon align right and texts on the right side align left,
		// so each grows away from the icon's center.
		switch(_shape)
		{
			case textOutCount:
			{
				return ALIGNMENT_LEFT;
			}
			case textInCount:
			{
				return ALIGNMENT_RIGHT;
			}
			case textSizeQueue:
			{
				return ALIGNMENT_RIGHT;
			}
			case textSizeDelay:
			{
				return ALIGNMENT_LEFT;
			}
			case textOutTimeoutCount:
			{
				return ALIGNMENT_LEFT;
			}
			case textOutPreemptedCount:
			{
				return ALIGNMENT_RIGHT;
			}
		}
		return super.getShapeTextAlignment(_shape, index);
	}

	/**
	 * Created in every constructor by _createPersistentElementsBP0_xjal and returned by
	 * getPersistentShape for ids _text1 and _text.
	 */
	protected ShapeText text1;

	protected ShapeText text;

	/**
	 * Creates the persistent text shapes of the icon.
	 */
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBP0_xjal()
	{
		// Two dim-gray, centered 7-point letters at (63,29) and (68,29), five pixels apart above
		// the queue box.
		text1 = new ShapeText(SHAPE_DRAW_2D, true, 63.000000, 29.000000, 0.000000, 0.000000, UtilitiesColor.dimGray, "P", _text1_Font, ALIGNMENT_CENTER);
		text = new ShapeText(SHAPE_DRAW_2D, true, 68.000000, 29.000000, 0.000000, 0.000000, UtilitiesColor.dimGray, "T", _text_Font, ALIGNMENT_CENTER);
	}
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsAP0_xjal()
	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int _shape)
	{
		// presentation has no persistent object, so null is returned for it.
		switch(_shape)
		{
			case presentation:
			{
				return null;
			}
			case _text1:
			{
				return text1;
			}
			case _text:
			{
				return text;
			}
		}
		return super.getPersistentShape(_shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object _shape)
	{
		// A null shape returns null. Any exception thrown during the identity checks also returns
		// null instead of propagating.
		try
		{
			if(_shape == null) return null;
			String _name_xjal;
			_name_xjal = checkNameOfShape_xjal(_shape, text1, "text1");
			if(_name_xjal != null) return _name_xjal;
			_name_xjal = checkNameOfShape_xjal(_shape, text, "text");
			if(_name_xjal != null) return _name_xjal;
		}
		catch(Exception e)
		{
			return null;
		}
		return super.getNameOfShape_xjal(_shape);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
	{
		// Ports are skipped only when drawing as a superclass in public-only mode. These
		// coordinates must match the hit tests in onClickModelAt_Ports_xjal.
		if(_isSuperClass && _publicOnly) return;
		drawPort(_panel, _g, 50,50,-30,-20,null,in);
		drawPort(_panel, _g, 100,50,10,-20,null,out);
		drawPort(_panel, _g, 80,70,-10,20,null,access);
		drawPort(_panel, _g, 70,40,10,0,null,outTimeout);
		drawPort(_panel, _g, 60,40,-80,-15,null,outPreempted);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
	{
		// All entries sit in one column at x 350, 50 pixels apart from y 50 to 1050. Hook entries
		// pass null with flag 4096, and value parameters pass their current value with flag 0.
		if(!_publicOnly) drawParameter(_panel, _g, 350,50,10,0,"quantity",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,100,10,0,"delayTime",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,150,10,0,"resourcePool",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,200,10,0,"onEnter",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,250,10,0,"onEnterDelay",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,300,10,0,"onExit",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,350,10,0,"queueCapacity",queueCapacity,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,400,10,0,"maximumCapacity",maximumCapacity,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,450,10,0,"enableTimeout",enableTimeout,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,500,10,0,"timeout",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,550,10,0,"onExitTimeout",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,600,10,0,"enablePreemption",enablePreemption,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,650,10,0,"priority",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,700,10,0,"onExitPreempted",null,4096);
		if(!_publicOnly) drawParameter(_panel, _g, 350,750,10,0,"animationGuideQueue",animationGuideQueue,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,800,10,0,"animationTypeQueue",animationTypeQueue,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,850,10,0,"animationForwardQueue",animationForwardQueue,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,900,10,0,"animationGuideDelay",animationGuideDelay,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,950,10,0,"animationTypeDelay",animationTypeDelay,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,1000,10,0,"animationForwardDelay",animationForwardDelay,0);
		if(!_publicOnly) drawParameter(_panel, _g, 350,1050,10,0,"enableStats",enableStats,0);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
	{
		// Function entries sit at x 500; their y positions are not in the order they are listed,
		// for example delaySize is at 200, below queueRemove at 150.
		if(!_publicOnly) drawFunction(_panel, _g, 500,50,10,0,"queueSize");
		if(!_publicOnly) drawFunction(_panel, _g, 500,200,10,0,"delaySize");
		if(!_publicOnly) drawFunction(_panel, _g, 500,100,10,0,"queueGet");
		if(!_publicOnly) drawFunction(_panel, _g, 500,150,10,0,"queueRemove");
		if(!_publicOnly) drawFunction(_panel, _g, 500,250,10,0,"delayGet");
		if(!_publicOnly) drawFunction(_panel, _g, 500,300,10,0,"delayRemove");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
	{
		// The superclass always draws with _isSuperClass true, while this class's own parts
		// receive the caller's flag.
		super.drawModelElements(_panel, _g, _publicOnly, true);
		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass)
	{
		// Hit tests exist only for the eleven value parameters, at the same coordinates as their
		// drawn entries. A click near (350, 350) opens an inspector for queueCapacity, while the
		// hook entries cannot be inspected.
		if(!_publicOnly && modelElementContains(_x, _y, 350, 350))
		{
			_panel.addInspect(350, 350, this, "queueCapacity");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 400))
		{
			_panel.addInspect(350, 400, this, "maximumCapacity");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 450))
		{
			_panel.addInspect(350, 450, this, "enableTimeout");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 600))
		{
			_panel.addInspect(350, 600, this, "enablePreemption");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 750))
		{
			_panel.addInspect(350, 750, this, "animationGuideQueue");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 800))
		{
			_panel.addInspect(350, 800, this, "animationTypeQueue");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 850))
		{
			_panel.addInspect(350, 850, this, "animationForwardQueue");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 900))
		{
			_panel.addInspect(350, 900, this, "animationGuideDelay");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 950))
		{
			_panel.addInspect(350, 950, this, "animationTypeDelay");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 1000))
		{
			_panel.addInspect(350, 1000, this, "animationForwardDelay");
			return true;
		}
		if(!_publicOnly && modelElementContains(_x, _y, 350, 1050))
		{
			_panel.addInspect(350, 1050, this, "enableStats");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass)
	{
		// Same skip condition as drawing the ports. Each hit opens an inspector on the port with
		// the matching name.
		if(_isSuperClass && _publicOnly) return false;
		if(modelElementContains(_x, _y, 50, 50))
		{
			_panel.addInspect(50, 50, this, "in");
			return true;
		}
		if(modelElementContains(_x, _y, 100, 50))
		{
			_panel.addInspect(100, 50, this, "out");
			return true;
		}
		if(modelElementContains(_x, _y, 80, 70))
		{
			_panel.addInspect(80, 70, this, "access");
			return true;
		}
		if(modelElementContains(_x, _y, 70, 40))
		{
			_panel.addInspect(70, 40, this, "outTimeout");
			return true;
		}
		if(modelElementContains(_x, _y, 60, 40))
		{
			_panel.addInspect(60, 40, this, "outPreempted");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass)
	{
		// Parameters are tested before ports and the superclass last, so the first matching
		// element wins a click.
		if(onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		if(onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> _p)
	{
		// Identity comparison against the five boundary ports. Any other port is passed to super.
		if(_p == this.in)
			return "in";
		if(_p == this.out)
			return "out";
		if(_p == this.access)
			return "access";
		if(_p == this.outTimeout)
			return "outTimeout";
		if(_p == this.outPreempted)
			return "outPreempted";
		return super.getNameOf(_p);
	}

	/**
	 * This port accepts entities into the block.<br>
	 * It is mapped to port "in" of the contained Seize block.
	 */
	public Port<Object,Object> in = new Port(this);

	/**
	 * Entities exit the block through this port after their resources have been released.<br>
	 * It is mapped to port "out" of the contained Release block.
	 */
	public Port<Object,Object> out = new Port(this);

	/**
	 * Allows to access entities in the block.<br>
	 * It is mapped to port "access" of the contained Seize and Release blocks.
	 **/
	public Port<Object,Object> access = new Port(this);

	/**
	 * Entities that waited too long in the queue of the Seize block exit through this port.
	 * @see #timeout(Entity)
	 * @see #onExitTimeout(Entity)
	 */
	public Port<Object,Object> outTimeout = new Port(this);

	/**
	 * Entities that were preempted in the Seize block exit through this port.
	 * @see #priority(Entity)
	 * @see #onExitPreempted(Entity)
	 * @see #enablePreemption
	 */
	public Port<Object,Object> outPreempted = new Port(this);
	/**
	 * Version id for Java serialization of the service.
	 */
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 47297851969489397L;

	/**
	 * Default constructor.
	 */
	public Service()
	{
		// Only the persistent texts are created here. The embedded blocks remain null until
		// instantiateBaseStructure_xjal runs.
		_createPersistentElementsBP0_xjal();
	}

	/**
	 * Constructor for an agent with the given engine, owner and population.
	 */
	public Service(Engine engine, Agent owner, AgentList<? extends Service> ownerPopulation) {
		// This constructor creates the three embedded blocks right after super, so seize, delay
		// and release exist before doCreate configures them.
		super(engine, owner, ownerPopulation);
		_createPersistentElementsBP0_xjal();
		instantiateBaseStructureThis_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		// Refreshes references after the owner changes; setupReferences_xjal has an empty body in
		// this class.
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}
	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal()
	{
		// Creates the blocks in pipeline order but does not configure them; their parameters and
		// create() come later, in doCreate.
		seize = instantiate_seize_xjal();
		delay = instantiate_delay_xjal();
		release = instantiate_release_xjal();
		setupReferences_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupReferences_xjal()
	{
	}

	/**
	 * This constructor can be used for explicit instantiation of agents.
	 * 
	 * @param queueCapacity the capacity of the queue of the seize block
	 * @param maximumCapacity whether the queue capacity is maximum
	 * @param enableTimeout whether entities are evicted from the queue on timeout
	 * @param enablePreemption whether entities in the queue may be preempted
	 * @param animationGuideQueue shape guide for the queue animation
	 * @param animationTypeQueue queue animation type
	 * @param animationForwardQueue animation direction of the queue
	 * @param animationGuideDelay shape guide for the delay animation
	 * @param animationTypeDelay delay animation type
	 * @param animationForwardDelay animation direction of the delay
	 * @param enableStats whether the block collects statistics
	 */
	public Service(int queueCapacity ,boolean maximumCapacity ,boolean enableTimeout ,boolean enablePreemption ,Shape animationGuideQueue ,int animationTypeQueue ,boolean animationForwardQueue ,Shape animationGuideDelay ,int animationTypeDelay ,boolean animationForwardDelay ,boolean enableStats)
	{
		// Marks the parameters as set and assigns them to the fields without calling any setter.
		// No embedded block is created here, so a setter called before
		// instantiateBaseStructure_xjal would find seize and delay null.
		_createPersistentElementsBP0_xjal();
		markParametersAreSet();
		this.queueCapacity = queueCapacity;
		this.maximumCapacity = maximumCapacity;
		this.enableTimeout = enableTimeout;
		this.enablePreemption = enablePreemption;
		this.animationGuideQueue = animationGuideQueue;
		this.animationTypeQueue = animationTypeQueue;
		this.animationForwardQueue = animationForwardQueue;
		this.animationGuideDelay = animationGuideDelay;
		this.animationTypeDelay = animationTypeDelay;
		this.animationForwardDelay = animationForwardDelay;
		this.enableStats = enableStats;
	}

	@MireMexInternalCodegenAPI
	private void instantiatePopulations_xjal()
	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		// The resource map is created before any block, so no callback can run before it exists.
		// Each block gets its parameters and then create(), in pipeline order. After that the
		// blocks are connected and the boundary ports mapped, with access mapped to both seize and
		// release.
		super.doCreate();
		instantiatePopulations_xjal();
		setupPlainVariables_Service_xjal();
		_createPersistentElementsAP0_xjal();
		instantiatePopulations_xjal();
		setupParameters_seize_xjal(seize);
		create_seize_xjal(seize);
		setupParameters_delay_xjal(delay);
		create_delay_xjal(delay);
		setupParameters_release_xjal(release);
		create_release_xjal(release);
		seize.out.connect(delay.in);
		delay.out.connect(release.in);
		in.map(seize.in);
		out.map(release.out);
		access.map(seize.access);
		access.map(release.access);
		outTimeout.map(seize.outTimeout);
		outPreempted.map(seize.outPreempted);
		setupInitialConditions_xjal(Service.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		// The speed is set only when the extension implements both interfaces. It is 10 divided by
		// pixels per meter and then by 60, passed in meters per second. For example, at 10 pixels
		// per meter, 10 / 10 / 60 gives about 0.0167.
		if(_ext instanceof ExtAgentWithSpatialMetrics
			&& _ext instanceof ExtWithSpaceType)
		{
			double _value;
			_value = 10;
			_value /= getScale().pixelsPerUnit(METER);
			_value /= 60;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		// The blocks start after the superclass start, in the same order as the pipeline.
		super.doStart();
		seize.start();
		delay.start();
		release.start();
	}
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		setupPlainVariables_Service_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Service_xjal()
	{
		// Each call installs a fresh empty map, which drops any records from before.
		seizedResourcesMap = new HashMap<Entity,Service.SeizedResources>();
	}
	public Assembler get_Assembler()
	{
		// Returns the owner only when it is an Assembler; for any other owner, or for no owner, it
		// returns null.
		Agent owner = getOwner();
		if( owner instanceof Assembler)
			return (Assembler)owner;
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects()
	{
		// Uses a new LinkedList when super returns null, then appends the three blocks in pipeline
		// order.
		List<Object> list = super.getEmbeddedObjects();
		if(list == null)
			list = new LinkedList<Object>();
		list.add(seize);
		list.add(delay);
		list.add(release);
		return list;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Service> getPopulation() {
		// Narrows the superclass result with an unchecked cast; the population holds the same
		// objects either way.
		return (AgentList<? extends Service>)super.getPopulation();
	}

	@Override
	public List<? extends Service> agentsInRange(double distance) {
		return (List<? extends Service>) super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The five boundary ports are destroyed first, then the blocks in pipeline order, and the
		// superclass last.
		in.onDestroy();
		out.onDestroy();
		access.onDestroy();
		outTimeout.onDestroy();
		outPreempted.onDestroy();
		seize.onDestroy();
		delay.onDestroy();
		release.onDestroy();
		super.onDestroy();
	}
}
