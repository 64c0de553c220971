package com.miremex.libraries.enterprise;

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
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * A pool of reusable resource units that can be seized and released by entities.
 * <p>
 * The pool either holds individual unit objects (which can be animated and accessed via {@link #getUnit(int)}),
 * or just counts the seized quantity against the {@link #capacity}.
 * Requests that cannot be satisfied immediately wait in a queue, optionally ordered by {@link #priority(Entity)}.
 */
public class ResourcePool<T extends com.miremex.libraries.enterprise.ResourceUnit> extends com.miremex.engine.Agent
{
	/**
	 * Specifies whether the pool holds units that are individual objects.
	 * <ul>
	 * <li>If true (default), the pool holds individual units that can be animated and accessed separately.
	 * <li>If false, only the number of busy units is counted.
	 * </ul>
	 * Cannot be changed dynamically.
	 */
	public boolean unitsAreObjects;

	/**
	 * How the capacity is defined:
	 * 
	 * <ul>
	 * <li><b>Direct value</b> ({@link #CAPACITY_DIRECT}): the capacity is defined directly via the
	 * {@link #capacity} parameter.
	 * <li><b>Schedule value</b> ({@link #CAPACITY_SCHEDULE}): the capacity is defined using {@link #capacitySchedule}.
	 * <li><b>Schedule on/off</b> ({@link #CAPACITY_SCHEDULE_ON_OFF}): the capacity is {@link #capacityOnValue()}
	 * while {@link #capacityScheduleOnOff} is on, and 0 otherwise.
	 * <li><b>Table</b> ({@link #CAPACITY_TABLE}): capacity is specified using a time-based table function
	 * (see {@link #capacityTable}).
	 * </ul>
	 */
	public int capacityDefinitionType;

	/**
	 * The current capacity. The capacity limits
	 * how many units can be seized.
	 * <p>
	 * <b>Note</b> that when the capacity is decreased, busy units stay in the pool until
	 * they are released, so for a while the pool may hold more than <b>capacity</b> units.
	 */
	public int capacity;

	/**
	 * Schedule that defines the capacity value.
	 */
	public Schedule<Integer> capacitySchedule;

	/**
	 * On/off schedule that defines whether the capacity is {@link #capacityOnValue()} or 0.
	 */
	public Schedule<Boolean> capacityScheduleOnOff;

	/**
	 * The table function that is used for defining the capacity for specific time periods.
	 */
	public TableFunction capacityTable;

	/**
	 * True if the capacity is defined by the table function.
	 */
	public boolean capacityDefinedByTable;

	/**
	 * The capacity used while the on/off schedule is on. Returns 1 unless overridden.
	 */
	public int capacityOnValue() {
		return 1;
	}

	public int idle(){
		// In aggregated mode, idle is clamped at 0 because capacity can drop below the busy
		// quantity. For example, with capacity 2 and 3 busy, it reports 0 rather than -1.
		return unitsAreObjects ? idleUnits.size() : Math.max(0, capacity-busyUnitsQuantity);
	}

	/**
	 * In object mode this counts busy units, which may exceed capacity after a decrease.
	 */
	public int busy(){
		return unitsAreObjects ? busyUnits.size() : busyUnitsQuantity;
	}

	/**
	 * Creates a new unit of the pool (in case the pool holds individual units).
	 * The default implementation creates a plain {@link ResourceUnit}.
	 */
	public ResourceUnit newUnit() {
		return new ResourceUnit();
	}

	/**
	 * Callback that gets called when a new unit is added to the pool.
	 * The default implementation does nothing.
	 */
	public void onNewUnit(T theUnit) {}

	/**
	 * Callback that gets called when any unit is seized.
	 * @param seized the seized unit (in case unitsAreObjects is true)
	 * @param xjalEntity the agent which seizes the units
	 */
	public void onSeize(T seized, Entity xjalEntity) {}

	/**
	 * Callback that gets called when any unit is released.
	 * @param released the released unit (in case unitsAreObjects is true)
	 * @param xjalEntity the agent which released the units
	 */
	public void onRelease(T released, Entity xjalEntity) {}

	/**
	 * Specifies whether to enable requests' priority in the queue to the pool.
	 * <ul>
	 * <li>If false (default), requests are served according to FIFO (First In, First Out) discipline.
	 * <li>Otherwise, the requests in the queue are ordered according to {@link #priority(Entity)}.
	 * </ul>
	 * Cannot be changed dynamically.
	 */
	public boolean enablePriorities;
	
	/**
	 * Returns the priority of the request of the given entity.
	 * Requests with higher priority are placed ahead in the pool's queue,
	 * given that <b>enablePriorities</b> is set to true.
	 * The default implementation returns 0.
	 */
	public double priority(Entity xjalEntity){
		return 0;
	}

	/**
	 * The shape of idle unit.
	 * May depend on arbitrary condition checked within the function.
	 */
	public Shape idleUnitShape(T unit) {
		return null;
	}

	/**
	 * The shape of busy unit.
	 * May depend on arbitrary condition checked within the function.
	 */
	public Shape busyUnitShape(T unit) {
		return null;
	}

	/**
	 * Should each unit in the pool have its own copy of the shape
	 * of the idle and busy units? 
	 */
	public boolean uniqueShape;

	/**
	 * Specifies whether the units rotate to the direction they are moving.
	 */
	public boolean enableRotation;

	/**
	 * Specifies whether the units rotate vertically to the direction they are moving.
	 */
	public boolean enableVerticalRotation;

	/**
	 * Animation type of the units: 0 - single, 2 - bag, 3 - arranged, 4 - set.
	 */
	public int animationType;

	/**
	 * Animation guide for the resource pool units.
	 * <ul>
	 * <li>If <b>animation type</b> is bag or arranged, the guide must be a rectangle.
	 * <li>If <b>animation type</b> is set, the guide must be a polyline.
	 * </ul>
	 */
	public Shape animationGuide;

	/**
	 * If checked, the utilization statistics are collected during the
	 * simulation run
	 */
	public boolean enableStats;

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;

	@Override
	public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
		unitsAreObjects = _unitsAreObjects_DefaultValue_xjal();
		capacityDefinitionType = _capacityDefinitionType_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		capacitySchedule = _capacitySchedule_DefaultValue_xjal();
		capacityScheduleOnOff = _capacityScheduleOnOff_DefaultValue_xjal();
		capacityTable = _capacityTable_DefaultValue_xjal();
		enablePriorities = _enablePriorities_DefaultValue_xjal();
		uniqueShape = _uniqueShape_DefaultValue_xjal();
		enableRotation = _enableRotation_DefaultValue_xjal();
		enableVerticalRotation = _enableVerticalRotation_DefaultValue_xjal();
		animationGuide = _animationGuide_DefaultValue_xjal();
		animationType = _animationType_DefaultValue_xjal();
		enableStats = _enableStats_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal){
		switch(_name_xjal)
		{
			case "unitsAreObjects":
				if( _callOnChange_xjal ) set_unitsAreObjects((boolean)_value_xjal);
				else this.unitsAreObjects = (boolean)_value_xjal;
				return true;
			case "capacityDefinitionType":
				if( _callOnChange_xjal ) set_capacityDefinitionType(((Number)_value_xjal).intValue());
				else this.capacityDefinitionType = ((Number)_value_xjal).intValue();
				return true;
			case "capacity":
				if( _callOnChange_xjal ) set_capacity(((Number)_value_xjal).intValue());
				else this.capacity = ((Number)_value_xjal).intValue();
				return true;
			case "capacitySchedule":
				if( _callOnChange_xjal ) set_capacitySchedule((com.miremex.engine.Schedule)_value_xjal);
				else this.capacitySchedule = (com.miremex.engine.Schedule)_value_xjal;
				return true;
			case "capacityScheduleOnOff":
				if( _callOnChange_xjal ) set_capacityScheduleOnOff((com.miremex.engine.Schedule)_value_xjal);
				else this.capacityScheduleOnOff = (com.miremex.engine.Schedule)_value_xjal;
				return true;
			case "capacityTable":
				if( _callOnChange_xjal ) set_capacityTable((com.miremex.engine.TableFunction)_value_xjal);
				else this.capacityTable = (com.miremex.engine.TableFunction)_value_xjal;
				return true;
			case "enablePriorities":
				if( _callOnChange_xjal ) set_enablePriorities((boolean)_value_xjal);
				else this.enablePriorities = (boolean)_value_xjal;
				return true;
			case "uniqueShape":
				if( _callOnChange_xjal ) set_uniqueShape((boolean)_value_xjal);
				else this.uniqueShape = (boolean)_value_xjal;
				return true;
			case "enableRotation":
				if( _callOnChange_xjal ) set_enableRotation((boolean)_value_xjal);
				else this.enableRotation = (boolean)_value_xjal;
				return true;
			case "enableVerticalRotation":
				if( _callOnChange_xjal ) set_enableVerticalRotation((boolean)_value_xjal);
				else this.enableVerticalRotation = (boolean)_value_xjal;
				return true;
			case "animationGuide":
				if( _callOnChange_xjal ) set_animationGuide((com.miremex.engine.presentation.Shape)_value_xjal);
				else this.animationGuide = (com.miremex.engine.presentation.Shape)_value_xjal;
				return true;
			case "animationType":
				if( _callOnChange_xjal ) set_animationType(((Number)_value_xjal).intValue());
				else this.animationType = ((Number)_value_xjal).intValue();
				return true;
			case "enableStats":
				if( _callOnChange_xjal ) set_enableStats((boolean)_value_xjal);
				else this.enableStats = (boolean)_value_xjal;
				return true;
		}
		return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
	}

	@Override
	public <T> T getParameter(String _name_xjal) {
		switch(_name_xjal)
		{
			case "unitsAreObjects": return (T)(Boolean)this.unitsAreObjects;
			case "capacityDefinitionType": return (T)(Integer)this.capacityDefinitionType;
			case "capacity": return (T)(Integer)this.capacity;
			case "capacitySchedule": return (T)this.capacitySchedule;
			case "capacityScheduleOnOff": return (T)this.capacityScheduleOnOff;
			case "capacityTable": return (T)this.capacityTable;
			case "enablePriorities": return (T)(Boolean)this.enablePriorities;
			case "uniqueShape": return (T)(Boolean)this.uniqueShape;
			case "enableRotation": return (T)(Boolean)this.enableRotation;
			case "enableVerticalRotation": return (T)(Boolean)this.enableVerticalRotation;
			case "animationGuide": return (T)this.animationGuide;
			case "animationType": return (T)(Integer)this.animationType;
			case "enableStats": return (T)(Boolean)this.enableStats;
		}
		return super.getParameter(_name_xjal);
	}

	@Override
	public String[] getParameterNames() {
		// The names array is cached in a static field, so it is built once and shared by all
		// pools. It lists the superclass names first.
		String[] result = _parameterNames_xjal;
		if( result == null ) {
			List<String> nameList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			nameList.add("unitsAreObjects");
			nameList.add("capacityDefinitionType");
			nameList.add("capacity");
			nameList.add("capacitySchedule");
			nameList.add("capacityScheduleOnOff");
			nameList.add("capacityTable");
			nameList.add("enablePriorities");
			nameList.add("uniqueShape");
			nameList.add("enableRotation");
			nameList.add("enableVerticalRotation");
			nameList.add("animationGuide");
			nameList.add("animationType");
			nameList.add("enableStats");
			result = nameList.toArray(new String[nameList.size()]);
			_parameterNames_xjal = result;
		}
		return result;
	}


	// ----------------------------------------------------------------------------------
	// Internal stuff
	// ----------------------------------------------------------------------------------

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6914528404326281904L;

	/**
	 * Waiting requests in service order: FIFO, or by descending priority when priorities are
	 * enabled.
	 */
	private LinkedList<Request> requests=new LinkedList<Request>();
	/**
	 * Idle units in the order they will be seized. Released units go to the tail, so the unit idle
	 * longest is seized first.
	 */
	private LinkedList<T> idleUnits=new LinkedList<T>();
	private LinkedList<T> busyUnits=new LinkedList<T>();

	// all units currently in the pool, idle and busy
	private ArrayList<T> allUnits = new ArrayList<T>();

	/**
	 * Stays null when there is no guide or units are not objects, and every use checks for that.
	 */
	private Animator animator;

	// if units are not objects
	private int busyUnitsQuantity;

	/**
	 * Runs the queue pass. It is restarted after every request, release, cancel and capacity
	 * change.
	 */
	public EventTimeout check=new EventTimeout(this);

	/**
	 * Applies scheduled or table capacity changes and reschedules itself through
	 * calcCapacityChange.
	 */
	public EventTimeout changeCapacity=new EventTimeout(this);

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout _e){
		if( _e == check ) return "check";
		if( _e == changeCapacity ) return "changeCapacity";
		return super.getNameOf(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout _e){
		if( _e == check ) return EVENT_TIMEOUT_MODE_USER;
		if( _e == changeCapacity ) return EVENT_TIMEOUT_MODE_USER;
		return super.getModeOf(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout _e){
		if( _e == check ){
			double _t=time();
			_t=toModelTime(_t, MINUTE);
			return _t;
		}
		if( _e == changeCapacity ){
			double _t=time();
			_t=toModelTime(_t, MINUTE);
			return _t;
		}
		return super.getFirstOccurrenceTime(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout _e){
		if( _e == check ){
			double _t=0;
			_t=toModelTime(_t, MINUTE);
			return _t;
		}
		if( _e == changeCapacity ){
			double _t=1;
			_t=toModelTime(_t, MINUTE);
			return _t;
		}
		return super.evaluateTimeoutOf(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout _e){
		if( _e == check ){
			EventTimeout self = _e;
			while(!requests.isEmpty()){
				Request first=requests.getFirst();
				int n=first.quantity;
				Entity entity=first.entity;
				// The queue is served strictly in order: if the head request needs more units than
				// are idle, the loop stops even when smaller requests behind it could be met. For
				// example, with 2 idle units and queued requests for 3 and then 1, neither is
				// granted until a third unit becomes idle.
				if(n>idle()) break;

				// process
				if(unitsAreObjects){
					for(int i=0;i<n;i++){
						T unit=idleUnits.removeFirst();
						busyUnits.addLast(unit);
						entity.addResourceUnit(unit);
						unit.setBusy(true);
						onSeize(unit, entity);
					}
				}else{
					boolean found=false;
					// In aggregated mode an entity holds at most one ResourceUnitAggregated per
					// pool. A second grant adds to its quantity instead of adding another entry,
					// and release relies on finding exactly that one entry.
					if(entity.resourceUnits!=null)for(ResourceUnit u: entity.resourceUnits){
						if(u.getResourcePool()!=this) continue;
						((ResourceUnitAggregated)u).quantity+=n;
						found=true;
						break;
					}
					if(!found){
						ResourceUnitAggregated unitq=new ResourceUnitAggregated(this, n);
						entity.addResourceUnit(unitq);
					}
					busyUnitsQuantity += n;
					// In aggregated mode onSeize is called once per request with a null unit. In
					// object mode it is called once for every unit.
					onSeize(null, entity);
				}

				// satisfy request
				first.seizeobject.granted(n, this);

				// update queue
				requests.remove(first);
			}

			// update statistics
			updateStats();
			return;
		}
		if( _e == changeCapacity ){
			EventTimeout self = _e;
			int newCapacity = calcCapacityChange();
			set_capacity(newCapacity);
			return;
		}
		super.executeActionOf(_e);
	}

	void request(Seize seizeobject,Entity entity,int quantity){
		Request req=new Request(seizeobject,entity,quantity);
		if(enablePriorities && !requests.isEmpty()){
			double prio=priority(entity);
			ListIterator<Request> li=requests.listIterator();
			// The new request goes just before the first queued request with strictly lower
			// priority, so requests of equal priority keep FIFO order among themselves. For
			// example, with queued priorities 5, 3, 3, 1, a new request with priority 3 is placed
			// between the second 3 and the 1. If no lower priority is found, the iterator ends at
			// the tail and the request is appended. Priorities of queued entities are evaluated
			// again on every insertion, but the queue is never re-sorted afterwards.
			while(li.hasNext()){
				Request r=li.next();
				double pprio=priority(r.entity);
				if(pprio<prio){
					li.previous();
					break;
				}
			}
			li.add(req);
		}else{
			requests.addLast(req);
		}
		// check runs the queue pass after a zero delay rather than granting here. A request that
		// can be met right away is therefore granted in a later event at the same model time,
		// after the caller returns.
		check.restart();
	}

	void release(Entity entity,int quantity){

		// nothing to release
		if(quantity==0)return;

		// direct error if no units
		if(entity.resourceUnits==null){
			if(quantity>0) error(Messages.get(Messages.ERROR_RESPOOL_RELEASE_ENTITY_WO_UNITS));
			return;
		}

		ListIterator<ResourceUnit> li=entity.resourceUnits.listIterator();
		int nreleased=0;
		while(li.hasNext()){
			ResourceUnit u=li.next();

			if(u.getResourcePool()!=this) continue;
			if(!unitsAreObjects){
				// we can release exact number, or pass a negative quantity to release everything
				ResourceUnitAggregated unitq=(ResourceUnitAggregated)u;
				// A negative quantity means release everything this entity holds from this pool.
				// In object mode the same happens implicitly, because nreleased never equals a
				// negative quantity and the loop runs through all the entity's units of this pool.
				if(quantity<0) quantity=unitq.quantity;
				if(unitq.quantity<quantity) error(Messages.format(Messages.ERROR_RESPOOL_RELEASE_QUANTITY, quantity));
				if(unitq.quantity==quantity) li.remove();
				else unitq.quantity-=quantity;
				busyUnitsQuantity -= quantity;
				nreleased=quantity;
				onRelease(null, entity);
				break;
			}else{
				T unit=(T)u;
				li.remove();
				busyUnits.remove(unit);
				unit.setBusy(false);
				onRelease(unit, entity);
				// A released unit goes back to idle only while the pool, counting this unit, still
				// fits the capacity. Otherwise it is dropped from the pool for good. This is how a
				// capacity decrease takes effect for units that were busy when it happened. For
				// example, after capacity drops from 3 to 2 with 3 units busy, the first release
				// finds 0 idle + 2 busy + 1 = 3 > 2 and drops the unit. The next release finds 0 +
				// 1 + 1 = 2 and keeps it.
				if(capacity>=idleUnits.size()+busyUnits.size()+1){
					idleUnits.addLast(unit);
				}else{
					allUnits.remove(unit);
					if(animator!=null) animator.remove(unit);
				}
				nreleased++;
				if(nreleased==quantity) break;
			}
		}
		// If the entity holds fewer units from this pool than asked, or holds none at all,
		// nreleased stays below quantity and this error is raised after the units that were found
		// have already been released.
		if(nreleased<quantity){
			error(Messages.format(Messages.ERROR_RESPOOL_RELEASE_QUANTITY, quantity));
		}
		// Freed units may now satisfy the head of the queue, so the queue pass is rescheduled.
		check.restart();
	}

	private void setupAnimator(){
		if(animationGuide==null) return;
		// Animation types follow the animationType field documentation. Value 1 and any other
		// unlisted value fall to the default error.
		switch(animationType){
		case 0: // single
			// Single and bag animators draw every unit in allUnits, idle and busy alike, so a unit
			// dropped from allUnits stops being drawn.
			animator=new AnimatorSingle(animationGuide){
				private static final long serialVersionUID = -1242551752358819245L;

				public void draw2D(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
					for(ResourceUnit unit: allUnits)
						drawItem2D(panel, g, xform, publicOnly, unit);
				}
			};
			break;
		case 2: // bag
			if(!(animationGuide instanceof ShapeRectangle)) error(Messages.get(Messages.ERROR_INVALID_GUIDE_BAG));
			animator=new AnimatorBag((ShapeRectangle)animationGuide){
				private static final long serialVersionUID = 7963242502881543559L;

				public void draw2D(Panel panel, Graphics2D g,AffineTransform xform, boolean publicOnly) {
					for(ResourceUnit unit: allUnits)
						drawItem2D(panel, g, xform, publicOnly, unit);
				}
			};
			break;
		case 3: // arranged
			if(!(animationGuide instanceof ShapeRectangle)) error(Messages.get(Messages.ERROR_INVALID_GUIDE_ARRANGED));
			// The arranged animator is sized by capacity. onChange_capacity_xjal keeps that size
			// up to date when capacity changes.
			animator=new AnimatorArranged((ShapeRectangle)animationGuide, capacity);
			break;
		case 4: // set
			if(!(animationGuide instanceof ShapePolyLine)) error(Messages.get(Messages.ERROR_INVALID_GUIDE_SET));
			animator=new AnimatorSet((ShapePolyLine)animationGuide);
			break;
		default:
			error(Messages.format(Messages.ERROR_UNSUPPOTED_ANIM_TYPE, animationType));
		}
	}

	/**
	 * Withdraws a waiting request. Units already granted are not affected and must be released
	 * instead.
	 */
	void cancel(Entity entity){
		Iterator<Request> it=requests.iterator();
		while(it.hasNext()) {
			Request req=it.next();
			// Only the first queued request of the entity is removed. check is restarted because
			// the head of the queue may have changed.
			if(req.entity==entity){
				it.remove();
				check.restart();
				break;
			}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy(){
		// The events, the port and the animator are torn down before the agent itself.
		check.onDestroy();
		changeCapacity.onDestroy();
		port.onDestroy();
		// Undoes the port.register() done in onStartup.
		port.unregister();
		if(animator!=null) animator.onDestroy();
		super.onDestroy();
	}

	// --------------------------------------------------------------------------------------------
	// Stats
	// --------------------------------------------------------------------------------------------

	/**
	 * Statistics for utilization of the resource pool 
	 */
	public StatisticsContinuous statsUtilization;

	void updateStats(){
		if(statsUtilization!=null){
			double total=idle()+busy();
			// Utilization is busy / (idle + busy), and 0 when the total is 0. For example,
			// aggregated with capacity 4 and 3 busy gives 3 / 4 = 0.75. While the pool is over
			// capacity, idle is 0 in aggregated mode, so utilization reads 1.
			double utilization=total==0 ? 0 : busy()/total;
			statsUtilization.add(utilization, time());
		}
	}

	/**
	 * Resets all the statistics
	 */
	public void resetStats(){
		if(statsUtilization!=null) statsUtilization.reset();
		// Unit statistics are reset only for units still in the pool.
		for(ResourceUnit unit: allUnits) unit.resetStats();
	}

	/**
	 * Returns unit at particular position in the pool. Given that this pool has individual units.
	 * @param index index of the unit (zero-based)
	 * @return the unit
	 */
	public T getUnit(int index){
		// Units exist only in object mode. Indexes follow allUnits, which is in creation order, so
		// removing a unit shifts the indexes of later units.
		if(!unitsAreObjects) error(Messages.get(Messages.ERROR_RESPOOL_GET_UNIT));
		return allUnits.get(index);
	}

	// --------------------------------------------------------------------------------------------
	// Utilities
	// --------------------------------------------------------------------------------------------

	private class Request implements Serializable{

		private static final long serialVersionUID = 5121999704964924870L;

		Seize<?> seizeobject;
		Entity entity;
		int quantity;

		Request(Seize<?> seize,Entity entity,int quantity){
			this.seizeobject=seize;
			this.entity=entity;
			this.quantity=quantity;
		}
	}

	@Override
	public String toString(){
		String s=getFullName()+": ResourcePool\n";
		s+=Messages.get(Messages.RESPOOL_TOSTR_UNITS) + (unitsAreObjects ? Messages.get(Messages.RESPOOL_TOSTR_UNITS_INDIVIDUAL) : Messages.get(Messages.RESPOOL_TOSTR_UNITS_IDENTICAL));
		s+=Messages.get(Messages.TOSTR_CAPACITY) + format(capacity)+"\n";
		s+=Messages.get(Messages.TOSTR_PRIORITIES) + (enablePriorities ? Messages.get(Messages.TOSTR_ENABLED) : Messages.get(Messages.TOSTR_DISABLED))+"\n";
		if(enableStats && statsUtilization!=null){
			// statsUtilization exists only if enableStats was true at startup.
			s+=Messages.get(Messages.TOSTR_UTILIZATION) + format(statsUtilization.mean())+"\n";
		}
		s+=Messages.get(Messages.TOSTR_IDLE) + format(idle())+"\n";
		if(unitsAreObjects){
			int count=0;
			for(ResourceUnit u: idleUnits){
				s+="  "+u+"\n";
				// Each list is cut at 100 entries to keep the string bounded, and an ellipsis
				// marks the cut.
				if(++count>=100) break;
			}
			if(idle()>100) s+="  ...\n";
		}
		s+=Messages.get(Messages.TOSTR_BUSY) + format(busy())+"\n";
		if(unitsAreObjects){
			int count=0;
			for(ResourceUnit u: busyUnits){
				s+="  "+u+"\n";
				if(++count>=100) break;
			}
			if(busy()>100) s+="  ...";
		}
		return s;
	}

	/**
	 * Returns the capacity for the current time and, for the schedule and table types, reschedules
	 * changeCapacity to the next time the value changes. For direct capacity it returns the
	 * current value and does not reschedule.
	 */
	int calcCapacityChange(){
		int newCapacity;
		double nextTime;
		switch (capacityDefinitionType){
			case CAPACITY_SCHEDULE:
				newCapacity = capacitySchedule.getValue();
				nextTime = capacitySchedule.getTimeOfNextValue();
				break;
			case CAPACITY_SCHEDULE_ON_OFF:
				boolean on = capacityScheduleOnOff.getValue();
				newCapacity = on ? capacityOnValue() : 0;
				nextTime = capacityScheduleOnOff.getTimeOfNextValue();
				break;
			case CAPACITY_TABLE:
				// The table value is truncated toward zero by the cast. For example, 2.9 becomes
				// capacity 2.
				newCapacity = (int) capacityTable.get(time());
				nextTime = capacityTable.getNextArgument(time());
				break;
			default:
				return capacity; // do nothing
		}
		changeCapacity.restartTo(nextTime);
		return newCapacity;
	}

	// --------------------------------------------------------------------------------------------
	// Presentation
	// --------------------------------------------------------------------------------------------
	@MireMexInternalCodegenAPI
	protected static final Font _textAvailable_Font = new Font("SansSerif", Font.PLAIN, 8);
	protected final static int roundRect = 1;
	protected final static int textAvailable = 2;
	protected final static int clickSensitiveArea = 3;
	protected final static int polyline = 4;
	protected final static int polyline1 = 5;
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 6;
	@MireMexInternalCodegenAPI
	protected final static int[] _presentation_content = new int[]{
	};
	protected final static int presentation = 0;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
		return super.isEmbeddedAgentPresentationVisible(_a);
	}

	@MireMexInternalCodegenAPI
	protected final static int[] _icon_content = new int[]{
		roundRect,
		textAvailable,
		clickSensitiveArea,
		polyline,
		polyline1
	};
	protected final static int icon = -1;

	protected static final double[] _polyline_pointsDX_xjal(){
		return new double[]{
			0,
			0,
			30,
			30
		};
	}

	protected static final double[] _polyline_pointsDY_xjal(){
		return new double[]{
			0,
			-5,
			-5,
			0
		};
	}

	protected static final double[] _polyline1_pointsDX_xjal(){
		return new double[]{
			0,
			0,
			30,
			30
		};
	}

	protected static final double[] _polyline1_pointsDY_xjal(){
		return new double[]{
			0,
			5,
			5,
			0
		};
	}

	@Override
	public boolean onShapeClick(int _shape, int __id, double clickX,double clickY) {
		switch( _shape ){
			case clickSensitiveArea : return true;
		}
		return super.onShapeClick(_shape, __id, clickX, clickY);
	}

	@Override
	public int[] getShapeGroupContent(int _shape){
		switch( _shape ) {
			case icon : return _icon_content;
			case presentation : return _presentation_content;
		}
		return super.getShapeGroupContent(_shape);
	}

	@Override
	public String getNameOfShape(int _shape) {
		switch(_shape) {
			case roundRect: return "roundRect";
			case textAvailable: return "textAvailable";
			case clickSensitiveArea: return "clickSensitiveArea";
			case polyline: return "polyline";
			case polyline1: return "polyline1";
		}
		return super.getNameOfShape(_shape);
	}

	@Override
	public ShapeType getShapeType( int _shape ) {
		switch( _shape ){
			case icon:  return SHAPE_GROUP;
			case presentation:  return SHAPE_GROUP;
			case roundRect:  return SHAPE_ROUNDED_RECTANGLE;
			case textAvailable:  return SHAPE_TEXT;
			case clickSensitiveArea:  return SHAPE_ROUNDED_RECTANGLE;
			case polyline:  return SHAPE_POLYLINE;
			case polyline1:  return SHAPE_POLYLINE;
		}
		return super.getShapeType(_shape);
	}

	@Override
	public double getShapeX( int _shape, int id ) {
		switch( _shape ){
			case roundRect:  return 37.0;
			case textAvailable:  return 50.0;
			case clickSensitiveArea:  return 35.0;
			case polyline:  return 35.0;
			case polyline1:  return 35.0;
		}
		return super.getShapeX(_shape, id);
	}

	@Override
	public double getShapeY( int _shape, int id ) {
		switch( _shape ){
			case roundRect:  return 53.0;
			case textAvailable:  return 68.0;
			case clickSensitiveArea:  return 50.0;
			case polyline:  return 55.0;
			case polyline1:  return 60.0;
		}
		return super.getShapeY(_shape, id);
	}

	@Override
	public Color getShapeLineColor( int _shape, int id ) {
		switch( _shape ){
			case roundRect:  return null;
			case clickSensitiveArea:  return null;
			case polyline:  return UtilitiesColor.black;
			case polyline1:  return UtilitiesColor.black;
		}
		return super.getShapeLineColor(_shape, id);
	}

	@Override
	public Color getShapeFillColor( int _shape, int id ) {
		switch( _shape ){
			// White when capacity is 0, khaki while any unit is idle, orange otherwise.
			case roundRect:  return capacity==0 ? UtilitiesColor.WHITE : idle()>0 ? UtilitiesColor.KHAKI : UtilitiesColor.ORANGE;
			case textAvailable:  return UtilitiesColor.green;
		}
		return super.getShapeFillColor(_shape, id);
	}

	@Override
	public LineStyle getShapeLineStyle( int _shape, int id ) {
		switch( _shape ){
			case roundRect:  return LINE_STYLE_SOLID;
			case clickSensitiveArea:  return LINE_STYLE_SOLID;
			case polyline:  return LINE_STYLE_SOLID;
			case polyline1:  return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(_shape, id);
	}

	@Override
	public double getShapeLineWidth( int _shape, int id ) {
		switch( _shape ){
			case polyline:  return 2.0;
			case polyline1:  return 2.0;
		}
		return super.getShapeLineWidth(_shape, id);
	}

	@Override
	public double getShapeWidth( int _shape, int id ) {
		switch( _shape ){
			case roundRect:  return 26.0;
			case clickSensitiveArea:  return 30.0;
		}
		return super.getShapeWidth(_shape, id);
	}

	@Override
	public double getShapeHeight( int _shape, int id ) {
		switch( _shape ){
			case roundRect:  return 9.0;
			case clickSensitiveArea:  return 15.0;
		}
		return super.getShapeHeight(_shape, id);
	}

	@Override
	public double getShapeRadiusX( int _shape, int id ) {
		switch( _shape ){
			case roundRect:  return 3.0;
			case clickSensitiveArea:  return 5.0;
		}
		return super.getShapeRadiusX(_shape, id);
	}

	@Override
	public double getShapeRadiusY( int _shape, int id ) {
		switch( _shape ){
			case roundRect:  return 3.0;
			case clickSensitiveArea:  return 5.0;
		}
		return super.getShapeRadiusY(_shape, id);
	}

	@Override
	public int getShapeNPoints( int _shape, int id ) {
		switch( _shape ){
			case polyline:  return 4;
			case polyline1:  return 4;
		}
		return super.getShapeNPoints(_shape, id);
	}

	protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
	protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
	protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
	protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();

	@Override
	public double[] getShapePointsDx( int _shape, int id ) {
		switch( _shape ){
			case polyline:  return _polyline_pointsDX;
			case polyline1:  return _polyline1_pointsDX;
		}
		return super.getShapePointsDx(_shape, id);
	}

	@Override
	public double[] getShapePointsDy( int _shape, int id ) {
		switch( _shape ){
			case polyline:  return _polyline_pointsDY;
			case polyline1:  return _polyline1_pointsDY;
		}
		return super.getShapePointsDy(_shape, id);
	}

	@Override
	public Object getShapeText( int _shape, int id ) {
		switch( _shape ){
			// currently available / capacity
			case textAvailable:  return format(idle()) + " / " + format(capacity);
		}
		return super.getShapeText(_shape, id);
	}

	@Override
	public Font getShapeFont( int _shape, int id ) {
		switch( _shape ){
			case textAvailable:  return _textAvailable_Font;
		}
		return super.getShapeFont(_shape, id);
	}

	@Override
	public TextAlignment getShapeTextAlignment( int _shape, int id ) {
		switch( _shape ){
			case textAvailable:  return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(_shape, id);
	}

	@Override
	public Object getPersistentShape( int _shape ) {
		switch( _shape ){
			case presentation:  return  null;
		}
		return super.getPersistentShape(_shape);
	}

	private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if( _isSuperClass && _publicOnly ) return;
		drawPort(_panel, _g, 50, 50, -10, -20, null, port);
	}

	private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 50, 10, 0, "unitsAreObjects", unitsAreObjects, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 100, 10, 0, "capacityDefinitionType", capacityDefinitionType, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 150, 10, 0, "capacity", capacity, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 200, 10, 0, "capacitySchedule", capacitySchedule, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 250, 10, 0, "capacityScheduleOnOff", capacityScheduleOnOff, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 300, 10, 0, "capacityOnValue", null, 4096);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 350, 10, 0, "capacityTable", capacityTable, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 400, 10, 0, "newUnit", null, 4096);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 450, 10, 0, "onNewUnit", null, 4096);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 500, 10, 0, "onSeize", null, 4096);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 550, 10, 0, "onRelease", null, 4096);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 600, 10, 0, "enablePriorities", enablePriorities, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 650, 10, 0, "priority", null, 4096);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 700, 10, 0, "idleUnitShape", null, 4096);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 750, 10, 0, "busyUnitShape", null, 4096);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 800, 10, 0, "uniqueShape", uniqueShape, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 850, 10, 0, "enableRotation", enableRotation, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 900, 10, 0, "enableVerticalRotation", enableVerticalRotation, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 950, 10, 0, "animationGuide", animationGuide, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 1000, 10, 0, "animationType", animationType, 0);
		if( !_publicOnly ) drawParameter(_panel, _g, 350, 1050, 10, 0, "enableStats", enableStats, 0);
	}

	private void drawModelElements_PlainVariables_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if( !_publicOnly ) drawPlainVariable(_panel, _g, 500, 200, 10, 0, "statsUtilization", statsUtilization, false);
		if( !_publicOnly ) drawPlainVariable(_panel, _g, 360, 370, 10, 0, "capacityDefinedByTable", capacityDefinedByTable, false);
	}

	private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if( !_publicOnly ) drawFunction(_panel, _g, 500, 50, 10, 0, "idle");
		if( !_publicOnly ) drawFunction(_panel, _g, 500, 100, 10, 0, "busy");
		if( !_publicOnly ) drawFunction(_panel, _g, 500, 250, 10, 0, "resetStats");
		if( !_publicOnly ) drawFunction(_panel, _g, 500, 150, 10, 0, "getUnit");
	}

	@Override
	public void drawModelElements(com.miremex.engine.presentation.Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		super.drawModelElements(_panel, _g, _publicOnly, true);
		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_PlainVariables_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}

	private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if( !_publicOnly && modelElementContains(_x, _y, 350, 50) ) { _panel.addInspect(350, 50, this, "unitsAreObjects"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 100) ) { _panel.addInspect(350, 100, this, "capacityDefinitionType"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 150) ) { _panel.addInspect(350, 150, this, "capacity"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 200) ) { _panel.addInspect(350, 200, this, "capacitySchedule"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 250) ) { _panel.addInspect(350, 250, this, "capacityScheduleOnOff"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 350) ) { _panel.addInspect(350, 350, this, "capacityTable"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 600) ) { _panel.addInspect(350, 600, this, "enablePriorities"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 800) ) { _panel.addInspect(350, 800, this, "uniqueShape"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 850) ) { _panel.addInspect(350, 850, this, "enableRotation"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 900) ) { _panel.addInspect(350, 900, this, "enableVerticalRotation"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 950) ) { _panel.addInspect(350, 950, this, "animationGuide"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 1000) ) { _panel.addInspect(350, 1000, this, "animationType"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 350, 1050) ) { _panel.addInspect(350, 1050, this, "enableStats"); return true; }
		return false;
	}

	private boolean onClickModelAt_PlainVariables_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if( !_publicOnly && modelElementContains(_x, _y, 500, 200) ) { _panel.addInspect(500, 200, this, "statsUtilization"); return true; }
		if( !_publicOnly && modelElementContains(_x, _y, 360, 370) ) { _panel.addInspect(360, 370, this, "capacityDefinedByTable"); return true; }
		return false;
	}

	private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if( _isSuperClass && _publicOnly ) return false;
		if( modelElementContains(_x, _y, 50, 50) ) { _panel.addInspect(50, 50, this, "port"); return true; }
		return false;
	}

	@Override
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if( onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass) ) return true;
		if( onClickModelAt_PlainVariables_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass) ) return true;
		if( onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass) ) return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}

// public fields
	public ResourcePoolPort port = new ResourcePoolPort(this);

	// constants for `capacityDefinitionType' parameter

	public final static int CAPACITY_DIRECT = 0;
	public final static int CAPACITY_SCHEDULE = 1;
	public final static int CAPACITY_SCHEDULE_ON_OFF = 2;
	public final static int CAPACITY_TABLE = 3;

	@Override
	public String getNameOf(Port<?,?> _p){
		if( _p==port ) return "port";
		return super.getNameOf(_p);
	}

	public ResourcePool(Engine _engine, Agent _owner, AgentList<? extends com.miremex.libraries.enterprise.ResourcePool> _populationOfThis) {
		super(_engine, _owner, (AgentList)_populationOfThis);
		instantiateBaseStructureThis_xjal();
	}

	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}

	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}

	private void instantiateBaseStructureThis_xjal() {
		setupReferences_xjal();
	}

	private void setupReferences_xjal() {
	}

	public ResourcePool() {}

	public ResourcePool(
		 boolean p_unitsAreObjects,
		 int p_capacityDefinitionType,
		 int p_capacity,
		 Schedule<Integer> p_capacitySchedule,
		 Schedule<Boolean> p_capacityScheduleOnOff,
		 TableFunction p_capacityTable,
		 boolean p_enablePriorities,
		 boolean p_uniqueShape,
		 boolean p_enableRotation,
		 boolean p_enableVerticalRotation,
		 Shape p_animationGuide,
		 int p_animationType,
		 boolean p_enableStats ){
		markParametersAreSet();
		unitsAreObjects = p_unitsAreObjects;
		capacityDefinitionType = p_capacityDefinitionType;
		capacity = p_capacity;
		capacitySchedule = p_capacitySchedule;
		capacityScheduleOnOff = p_capacityScheduleOnOff;
		capacityTable = p_capacityTable;
		enablePriorities = p_enablePriorities;
		uniqueShape = p_uniqueShape;
		enableRotation = p_enableRotation;
		enableVerticalRotation = p_enableVerticalRotation;
		animationGuide = p_animationGuide;
		animationType = p_animationType;
		enableStats = p_enableStats;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

	@Override
	public Map<String, IElementDescriptor> getElementDesciptors(){
		// The descriptor map is built once per class and shared by all instances.
		if(elementDesciptors_xjal==null)elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), com.miremex.libraries.enterprise.ResourcePool.class);
		return elementDesciptors_xjal;
	}

	@Override
	public void doCreate(){
		super.doCreate();
		setupPlainVariables_ResourcePool_xjal();
		setupInitialConditions_xjal(com.miremex.libraries.enterprise.ResourcePool.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		if( _ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType ) {
			// The default speed is 10 pixels per minute converted to m/s. For example, at 10
			// pixels per meter it is 1 m/min, that is 1/60 m/s.
			double _value = 10.0/getScale().pixelsPerUnit(METER)/60;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
		}
	}

	@Override
	public void doStart(){
		super.doStart();
		// check starts with an empty queue, and changeCapacity keeps a schedule- or table-based
		// capacity up to date from the start.
		check.start();
		changeCapacity.start();
	}

	@Override
	public void onStartup(){
		super.onStartup();
		port.register();
		
		// Any other value of capacityDefinitionType would fall through to the direct branch of
		// calcCapacityChange, so it is rejected before capacity is computed.
		if(capacityDefinitionType != CAPACITY_DIRECT && capacityDefinitionType != CAPACITY_SCHEDULE && capacityDefinitionType != CAPACITY_SCHEDULE_ON_OFF && capacityDefinitionType != CAPACITY_TABLE)
			error(Messages.format(Messages.ERROR_INVALID_PARAMETER_VALUE, "capacityType", capacityDefinitionType));
		
		capacityDefinedByTable = capacityDefinitionType == CAPACITY_TABLE;
		// Assigns the field directly instead of calling set_capacity, so no change handler runs at
		// startup. The initial units are created explicitly below.
		capacity = calcCapacityChange();
		if(capacity<0) error(Messages.get(Messages.ERROR_CAPACITY_NEGATIVE));
		// setupAnimator must run before createUnit, because createUnit registers each unit with
		// the animator and assigns its shapes only when an animator exists.
		if(unitsAreObjects){
			setupAnimator();
			for(int i=0;i<capacity;i++) createUnit();
		}
		
		// Statistics are created after the initial units exist, so the first sample reflects the
		// starting idle count.
		if(enableStats){
			statsUtilization=new StatisticsContinuous();
			updateStats();
		}
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_ResourcePool_xjal();
	}

	private void setupPlainVariables_ResourcePool_xjal() {
		// Recomputed in onStartup from capacityDefinitionType.
		capacityDefinedByTable = false;
	}

	@Override
	public AgentList<? extends com.miremex.libraries.enterprise.ResourcePool> getPopulation() {
		return (AgentList<? extends com.miremex.libraries.enterprise.ResourcePool>)super.getPopulation();
	}

	@Override
	public List<? extends com.miremex.libraries.enterprise.ResourcePool> agentsInRange(double _maxDistance) {
		return super.agentsInRange(_maxDistance);
	}

	@Override
	public boolean isLoggingToDB(EventOriginator _e) {
		if( _e == check ) return false;
		if( _e == changeCapacity ) return false;
		return super.isLoggingToDB(_e);
	}

	private void createUnit(){
		// The pool is set on the unit before it is queued, because getResourcePool() is how
		// release() and the aggregated search find the units of this pool.
		T unit=(T)newUnit();
		unit.setResourcePool(this);
		idleUnits.addLast(unit);
		allUnits.add(unit);
		if(animator!=null){
			animator.add(unit);
			Shape idleShape=idleUnitShape(unit);
			if(idleShape!=null){
				// With uniqueShape, the shape is taken out of its group and cloned, so each unit
				// gets its own copy. Otherwise every unit shares the same shape object.
				if(uniqueShape) {
					UtilsInternal_xjal.removeFromGroup_xjal(idleShape);
					idleShape = idleShape.clone();
				}
				unit.setShape(idleShape);
			}
			Shape busyShape=busyUnitShape(unit);
			if(busyShape!=null){
				if(uniqueShape) {
					UtilsInternal_xjal.removeFromGroup_xjal(busyShape);
					busyShape = busyShape.clone();
				}
				unit.setOtherShape(busyShape);
			}
			unit.enableRotation(enableRotation, enableVerticalRotation);
		}
		// onNewUnit is called last, after the unit is idle, registered in allUnits and given its
		// shapes.
		onNewUnit(unit);
	}

	/**
	 * Returns the default value of the {@link #unitsAreObjects} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public boolean _unitsAreObjects_DefaultValue_xjal() {
		ResourcePool self=this;
		return true;
	}

	/**
	 * Sets the new value for the {@link #unitsAreObjects} parameter.
	 *
	 */
	public void set_unitsAreObjects( boolean unitsAreObjects ) {
		if( unitsAreObjects == this.unitsAreObjects ) return;
		boolean _oldValue_xjal = this.unitsAreObjects;
		this.unitsAreObjects = unitsAreObjects;
		onChange_unitsAreObjects_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #unitsAreObjects}.
	 *
	 */
	protected void onChange_unitsAreObjects(){
		onChange_unitsAreObjects_xjal(unitsAreObjects);
	}


	/**
	 * Called on change of the parameter {@link #unitsAreObjects}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_unitsAreObjects_xjal(boolean oldValue){
		// Switching between object and aggregated mode is refused, because units and
		// busyUnitsQuantity are kept in separate structures.
		error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY, "unitsAreObjects"));
	}


	/**
	 * Returns the default value of the {@link #capacityDefinitionType} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public int _capacityDefinitionType_DefaultValue_xjal() {
		ResourcePool self=this;
		return 0;
	}

	/**
	 * Sets the new value for the {@link #capacityDefinitionType} parameter.
	 *
	 */
	public void set_capacityDefinitionType( int capacityDefinitionType ) {
		if( capacityDefinitionType == this.capacityDefinitionType ) return;
		int _oldValue_xjal = this.capacityDefinitionType;
		this.capacityDefinitionType = capacityDefinitionType;
		onChange_capacityDefinitionType_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #capacityDefinitionType}.
	 *
	 */
	protected void onChange_capacityDefinitionType(){
		onChange_capacityDefinitionType_xjal(capacityDefinitionType);
	}


	/**
	 * Called on change of the parameter {@link #capacityDefinitionType}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_capacityDefinitionType_xjal(int oldValue){
		// The pending capacity change belongs to the old definition type, so it is reset before
		// the new type computes its value and schedules its own next change.
		changeCapacity.reset();
		int newCapacity = calcCapacityChange();
		set_capacity(newCapacity);
	}


	/**
	 * Returns the default value of the {@link #capacity} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		ResourcePool self=this;
		return 1;
	}

	/**
	 * Sets the new value for the {@link #capacity} parameter.
	 *
	 */
	public void set_capacity( int capacity ) {
		if( capacity == this.capacity ) return;
		int _oldValue_xjal = this.capacity;
		this.capacity = capacity;
		onChange_capacity_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #capacity}.
	 *
	 */
	protected void onChange_capacity(){
		onChange_capacity_xjal(capacity);
	}


	/**
	 * Called on change of the parameter {@link #capacity}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_capacity_xjal(int oldValue){
		// A negative capacity is reported, but the field has already been set by the time this
		// runs.
		if(capacity<0) error(Messages.get(Messages.ERROR_CAPACITY_NEGATIVE));
		
		if(unitsAreObjects){
			while(capacity>idleUnits.size()+busyUnits.size()) createUnit();
			// Only idle units can be removed when capacity shrinks. Busy units above the new
			// capacity stay until they are released, when release() drops them instead of
			// returning them to idle.
			while(capacity<idleUnits.size()+busyUnits.size() && idleUnits.size()>0){
				T unit=idleUnits.removeFirst();
				allUnits.remove(unit);
				if(animator!=null) animator.remove(unit);
			}
		}
		
		// update pool, as capacity changed
		check.restart();
		
		// Keeps the arranged layout in step with the new capacity.
		if(animator instanceof AnimatorArranged) ((AnimatorArranged)animator).setCapacity(capacity);
	}


	/**
	 * Returns the default value of the {@link #capacitySchedule} parameter.
	 */
	@MireMexInternalCodegenAPI
	public Schedule<Integer> _capacitySchedule_DefaultValue_xjal() {
		ResourcePool self=this;
		return null;
	}

	/**
	 * Sets the new value for the {@link #capacitySchedule} parameter.
	 *
	 */
	public void set_capacitySchedule( Schedule<Integer> capacitySchedule ) {
		if( capacitySchedule == this.capacitySchedule ) return;
		Schedule<Integer> _oldValue_xjal = this.capacitySchedule;
		this.capacitySchedule = capacitySchedule;
		onChange_capacitySchedule_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #capacitySchedule}.
	 *
	 */
	protected void onChange_capacitySchedule(){
		onChange_capacitySchedule_xjal(capacitySchedule);
	}


	/**
	 * Called on change of the parameter {@link #capacitySchedule}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_capacitySchedule_xjal(Schedule<Integer> oldValue){
	}


	/**
	 * Returns the default value of the {@link #capacityScheduleOnOff} parameter.
	 */
	@MireMexInternalCodegenAPI
	public Schedule<Boolean> _capacityScheduleOnOff_DefaultValue_xjal() {
		ResourcePool self=this;
		return null;
	}

	/**
	 * Sets the new value for the {@link #capacityScheduleOnOff} parameter.
	 *
	 */
	public void set_capacityScheduleOnOff( Schedule<Boolean> capacityScheduleOnOff ) {
		if( capacityScheduleOnOff == this.capacityScheduleOnOff ) return;
		Schedule<Boolean> _oldValue_xjal = this.capacityScheduleOnOff;
		this.capacityScheduleOnOff = capacityScheduleOnOff;
		onChange_capacityScheduleOnOff_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #capacityScheduleOnOff}.
	 *
	 */
	protected void onChange_capacityScheduleOnOff(){
		onChange_capacityScheduleOnOff_xjal(capacityScheduleOnOff);
	}


	/**
	 * Called on change of the parameter {@link #capacityScheduleOnOff}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_capacityScheduleOnOff_xjal(Schedule<Boolean> oldValue){
	}


	/**
	 * Returns the default value of the {@link #capacityTable} parameter.
	 */
	@MireMexInternalCodegenAPI
	public TableFunction _capacityTable_DefaultValue_xjal() {
		ResourcePool self=this;
		return null;
	}

	/**
	 * Sets the new value for the {@link #capacityTable} parameter.
	 *
	 */
	public void set_capacityTable( TableFunction capacityTable ) {
		if( capacityTable == this.capacityTable ) return;
		TableFunction _oldValue_xjal = this.capacityTable;
		this.capacityTable = capacityTable;
		onChange_capacityTable_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #capacityTable}.
	 *
	 */
	protected void onChange_capacityTable(){
		onChange_capacityTable_xjal(capacityTable);
	}


	/**
	 * Called on change of the parameter {@link #capacityTable}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_capacityTable_xjal(TableFunction oldValue){
	}


	/**
	 * Returns the default value of the {@link #enablePriorities} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public boolean _enablePriorities_DefaultValue_xjal() {
		ResourcePool self=this;
		return false;
	}

	/**
	 * Sets the new value for the {@link #enablePriorities} parameter.
	 *
	 */
	public void set_enablePriorities( boolean enablePriorities ) {
		if( enablePriorities == this.enablePriorities ) return;
		boolean _oldValue_xjal = this.enablePriorities;
		this.enablePriorities = enablePriorities;
		onChange_enablePriorities_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #enablePriorities}.
	 *
	 */
	protected void onChange_enablePriorities(){
		onChange_enablePriorities_xjal(enablePriorities);
	}


	/**
	 * Called on change of the parameter {@link #enablePriorities}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_enablePriorities_xjal(boolean oldValue){
		// Refused, because the queue order is fixed when each request is inserted.
		error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY, "enablePriorities"));
	}


	/**
	 * Returns the default value of the {@link #uniqueShape} parameter.
	 */
	@MireMexInternalCodegenAPI
	public boolean _uniqueShape_DefaultValue_xjal() {
		ResourcePool self=this;
		return false;
	}

	/**
	 * Sets the new value for the {@link #uniqueShape} parameter.
	 *
	 */
	public void set_uniqueShape( boolean uniqueShape ) {
		if( uniqueShape == this.uniqueShape ) return;
		boolean _oldValue_xjal = this.uniqueShape;
		this.uniqueShape = uniqueShape;
		onChange_uniqueShape_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #uniqueShape}.
	 *
	 */
	protected void onChange_uniqueShape(){
		onChange_uniqueShape_xjal(uniqueShape);
	}


	/**
	 * Called on change of the parameter {@link #uniqueShape}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_uniqueShape_xjal(boolean oldValue){
	}


	/**
	 * Returns the default value of the {@link #enableRotation} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public boolean _enableRotation_DefaultValue_xjal() {
		ResourcePool self=this;
		return false;
	}

	/**
	 * Sets the new value for the {@link #enableRotation} parameter.
	 *
	 */
	public void set_enableRotation( boolean enableRotation ) {
		if( enableRotation == this.enableRotation ) return;
		boolean _oldValue_xjal = this.enableRotation;
		this.enableRotation = enableRotation;
		onChange_enableRotation_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #enableRotation}.
	 *
	 */
	protected void onChange_enableRotation(){
		onChange_enableRotation_xjal(enableRotation);
	}


	/**
	 * Called on change of the parameter {@link #enableRotation}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_enableRotation_xjal(boolean oldValue){
	}


	/**
	 * Returns the default value of the {@link #enableVerticalRotation} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public boolean _enableVerticalRotation_DefaultValue_xjal() {
		ResourcePool self=this;
		return true;
	}

	/**
	 * Sets the new value for the {@link #enableVerticalRotation} parameter.
	 *
	 */
	public void set_enableVerticalRotation( boolean enableVerticalRotation ) {
		if( enableVerticalRotation == this.enableVerticalRotation ) return;
		boolean _oldValue_xjal = this.enableVerticalRotation;
		this.enableVerticalRotation = enableVerticalRotation;
		onChange_enableVerticalRotation_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #enableVerticalRotation}.
	 *
	 */
	protected void onChange_enableVerticalRotation(){
		onChange_enableVerticalRotation_xjal(enableVerticalRotation);
	}


	/**
	 * Called on change of the parameter {@link #enableVerticalRotation}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_enableVerticalRotation_xjal(boolean oldValue){
	}


	/**
	 * Returns the default value of the {@link #animationGuide} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public Shape _animationGuide_DefaultValue_xjal() {
		ResourcePool self=this;
		return null;
	}

	/**
	 * Sets the new value for the {@link #animationGuide} parameter.
	 *
	 */
	public void set_animationGuide( Shape animationGuide ) {
		if( animationGuide == this.animationGuide ) return;
		Shape _oldValue_xjal = this.animationGuide;
		this.animationGuide = animationGuide;
		onChange_animationGuide_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #animationGuide}.
	 *
	 */
	protected void onChange_animationGuide(){
		onChange_animationGuide_xjal(animationGuide);
	}


	/**
	 * Called on change of the parameter {@link #animationGuide}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_animationGuide_xjal(Shape oldValue){
		// The old animator is destroyed before a new one is built from the new guide.
		// setupAnimator leaves animator null when the guide is null.
		if(animator!=null){ animator.onDestroy(); animator=null; }
		setupAnimator();
	}


	/**
	 * Returns the default value of the {@link #animationType} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public int _animationType_DefaultValue_xjal() {
		ResourcePool self=this;
		return 2;
	}

	/**
	 * Sets the new value for the {@link #animationType} parameter.
	 *
	 */
	public void set_animationType( int animationType ) {
		if( animationType == this.animationType ) return;
		int _oldValue_xjal = this.animationType;
		this.animationType = animationType;
		onChange_animationType_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #animationType}.
	 *
	 */
	protected void onChange_animationType(){
		onChange_animationType_xjal(animationType);
	}


	/**
	 * Called on change of the parameter {@link #animationType}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_animationType_xjal(int oldValue){
	}


	/**
	 * Returns the default value of the {@link #enableStats} parameter.
	 *
	 */
	@MireMexInternalCodegenAPI
	public boolean _enableStats_DefaultValue_xjal() {
		ResourcePool self=this;
		return false;
	}

	/**
	 * Sets the new value for the {@link #enableStats} parameter.
	 *
	 */
	public void set_enableStats( boolean enableStats ) {
		if( enableStats == this.enableStats ) return;
		boolean _oldValue_xjal = this.enableStats;
		this.enableStats = enableStats;
		onChange_enableStats_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Called on change of the parameter {@link #enableStats}.
	 *
	 */
	protected void onChange_enableStats(){
		onChange_enableStats_xjal(enableStats);
	}


	/**
	 * Called on change of the parameter {@link #enableStats}.
	 *
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_enableStats_xjal(boolean oldValue){
	}


}
