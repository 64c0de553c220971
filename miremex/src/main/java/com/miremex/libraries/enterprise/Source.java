/*
 * Creates entity agents at times chosen by arrivalType and pushes each one out through the port
 * out. It does this with two timed events, arrival and reschedule, and their timing rests on the
 * fields set before startup. onStartup registers the port, checks that the table or schedule the
 * chosen mode needs is present, and calls scheduleNextArrival. Each firing of arrival calls
 * generateEntities and inject, then schedules the next arrival, or stops once the arrival limit is
 * reached. reschedule only recomputes the next arrival when a table or schedule rate changes. The
 * rest of the class maps parameter names to fields and describes the icon, the parameter panel and
 * click handling.
 */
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
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <p>"Source" element represents the source of new unique agents
 * (Entities). It is used as a starting point in a process flowchart to
 * represent the arrival of Entities into the process. See Overview of
 * Enterprise library features topic for details.<br/>
 * 
 * </p>
 */
public class Source<T extends Entity> extends Agent {

	/**
	 * Holds one of the mode constants at the end of the class, RATE by default.
	 * scheduleNextArrival, generateEntities, onStartup and toString each switch on it. Changing it
	 * through set_arrivalType runs an empty hook, so the event already pending keeps its time.
	 */
	public int arrivalType;
	
	/**
	 * Supplies the default mode that setParametersToDefaultValues writes into arrivalType.
	 */
	@MireMexInternalCodegenAPI
	public int _arrivalType_DefaultValue_xjal() { Source self=this;
		return RATE;
	}
	
	/**
	 * Every set_ method here follows the same order. If the value is equal, it returns at once, so
	 * neither the hook nor onChange runs. Otherwise it stores the new value, passes the old value
	 * to the hook, and then calls onChange.
	 */
	public void set_arrivalType(int arrivalType) {
		if(arrivalType == this.arrivalType) return;
		int _oldValue_xjal = this.arrivalType;
		this.arrivalType = arrivalType;
		onChange_arrivalType_xjal(_oldValue_xjal);

		onChange();
	}

	/**
	 * Calls the hook again with the current value in the old-value slot, so the hook runs without
	 * a real change.
	 */
	protected void onChange_arrivalType() {
		onChange_arrivalType_xjal(arrivalType);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_arrivalType_xjal(@SuppressWarnings("unused") int oldValue) {
	}
	
	
	/**
	 * The arrival rate used only in RATE mode. A value of zero or below gives no arrivals, because
	 * scheduleNextArrival then leaves the delay infinite.
	 */
	public double rate;
	
	@MireMexInternalCodegenAPI
	public double _rate_DefaultValue_xjal() { Source self=this;
		return 1;
	}
	
	/**
	 * In RATE mode a real change goes through onChange_rate_xjal, which draws a new delay from the
	 * new rate and restarts arrival, so the pending arrival is replaced at once.
	 */
	public void set_rate(double rate) {
		if(rate == this.rate) return;
		double _oldValue_xjal = this.rate;
		this.rate = rate;
		onChange_rate_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_rate() {
		onChange_rate_xjal(rate);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_rate_xjal(@SuppressWarnings("unused") double oldValue) {
		// Only RATE mode reacts. In the other modes a new rate value has no effect on the timing.
		if(arrivalType==RATE) scheduleNextArrival();
	}
	
	
	/**
	 * <br/>&nbsp;
	 * <img src="../../../interarrivalTime.png" style="vertical-align: middle"/><p>
	 */
	public double interarrivalTime() {Source self=this;
		// Gives the delay until the next arrival in INTERARRIVAL_TIME mode. scheduleNextArrival
		// calls it again before every arrival, so each call is a fresh draw.
		return exponential(1);
	}
	
	
	/**
	 * The rate source for RATE_SCHEDULE mode. onStartup reports an error if it is null in that
	 * mode. scheduleNextArrival reads its current value as a Number.
	 */
	public Schedule<? extends Number> rateSchedule;
	
	@MireMexInternalCodegenAPI
	public Schedule<? extends Number> _rateSchedule_DefaultValue_xjal() { Source self=this;
		return null;
	}
	
	public void set_rateSchedule(Schedule<? extends Number> rateSchedule) {
		if(rateSchedule == this.rateSchedule) return;
		Schedule<? extends Number> _oldValue_xjal = this.rateSchedule;
		this.rateSchedule = rateSchedule;
		onChange_rateSchedule_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_rateSchedule() {
		onChange_rateSchedule_xjal(rateSchedule);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_rateSchedule_xjal(@SuppressWarnings("unused") Schedule<? extends Number> oldValue) {
	}
	
	
	/**
	 * The rate source for RATE_TABLE mode, looked up at the current time. onStartup reports an
	 * error if it is null in that mode.
	 */
	public TableFunction rateTable;
	
	@MireMexInternalCodegenAPI
	public TableFunction _rateTable_DefaultValue_xjal() { Source self=this;
		return null;
	}
	
	public void set_rateTable(TableFunction rateTable) {
		if(rateTable == this.rateTable) return;
		TableFunction _oldValue_xjal = this.rateTable;
		this.rateTable = rateTable;
		onChange_rateTable_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_rateTable() {
		onChange_rateTable_xjal(rateTable);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_rateTable_xjal(@SuppressWarnings("unused") TableFunction oldValue) {
	}
	
	
	/**
	 * In ARRIVAL_SCHEDULE mode its value times are the arrival times, and its Integer value gives
	 * how many entities each arrival creates.
	 */
	public Schedule<Integer> arrivalSchedule;
	
	@MireMexInternalCodegenAPI
	public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() { Source self=this;
		return null;
	}
	
	public void set_arrivalSchedule(Schedule<Integer> arrivalSchedule) {
		if(arrivalSchedule == this.arrivalSchedule) return;
		Schedule<Integer> _oldValue_xjal = this.arrivalSchedule;
		this.arrivalSchedule = arrivalSchedule;
		onChange_arrivalSchedule_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_arrivalSchedule() {
		onChange_arrivalSchedule_xjal(arrivalSchedule);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_arrivalSchedule_xjal(@SuppressWarnings("unused") Schedule<Integer> oldValue) {
	}
	
	
	/**
	 * In ARRIVAL_TABLE mode its arguments are the arrival times, and its value at each time,
	 * truncated to int, gives how many entities arrive.
	 */
	public TableFunction arrivalTable;
	
	@MireMexInternalCodegenAPI
	public TableFunction _arrivalTable_DefaultValue_xjal() { Source self=this;
		return null;
	}
	
	public void set_arrivalTable(TableFunction arrivalTable) {
		if(arrivalTable == this.arrivalTable) return;
		TableFunction _oldValue_xjal = this.arrivalTable;
		this.arrivalTable = arrivalTable;
		onChange_arrivalTable_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_arrivalTable() {
		onChange_arrivalTable_xjal(arrivalTable);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_arrivalTable_xjal(@SuppressWarnings("unused") TableFunction oldValue) {
	}
	
	
	/**
	 * When true, rateExpression transforms the base rate read from rateTable or rateSchedule. The
	 * fixed rate of RATE mode is never passed through it.
	 */
	public boolean modifyRate;
	
	@MireMexInternalCodegenAPI
	public boolean _modifyRate_DefaultValue_xjal() { Source self=this;
		return false;
	}
	
	public void set_modifyRate(boolean modifyRate) {
		if(modifyRate == this.modifyRate) return;
		boolean _oldValue_xjal = this.modifyRate;
		this.modifyRate = modifyRate;
		onChange_modifyRate_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_modifyRate() {
		onChange_modifyRate_xjal(modifyRate);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_modifyRate_xjal(@SuppressWarnings("unused") boolean oldValue) {
	}
	
	
	/**
	 * <br/>&nbsp;
	 * <img src="../../../rateExpression.png" style="vertical-align: middle"/><p>
	 */
	public double rateExpression(double baseRate) {Source self=this;
		// Identity by default, so a rate of 3 stays 3 unless this method is overridden.
		return baseRate;
	}
	
	
	/**
	 * <br/>&nbsp;
	 * <img src="../../../entitiesPerArrival.png" style="vertical-align: middle"/><p>
	 */
	public int entitiesPerArrival() {Source self=this;
		// Entities per arrival event in every mode except ARRIVAL_TABLE and ARRIVAL_SCHEDULE,
		// whose table or schedule supplies the count instead.
		return 1;
	}
	
	
	/**
	 * When true, arrivals stop after maxArrivals arrival events. This counts events, not entities.
	 */
	public boolean limitArrivals;
	
	@MireMexInternalCodegenAPI
	public boolean _limitArrivals_DefaultValue_xjal() { Source self=this;
		return false;
	}
	
	public void set_limitArrivals(boolean limitArrivals) {
		if(limitArrivals == this.limitArrivals) return;
		boolean _oldValue_xjal = this.limitArrivals;
		this.limitArrivals = limitArrivals;
		onChange_limitArrivals_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_limitArrivals() {
		onChange_limitArrivals_xjal(limitArrivals);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_limitArrivals_xjal(@SuppressWarnings("unused") boolean oldValue) {
	}
	
	
	/**
	 * Defaults to Integer.MAX_VALUE, so limitArrivals alone, without a smaller count, does not
	 * stop arrivals in practice.
	 */
	public int maxArrivals;
	
	@MireMexInternalCodegenAPI
	public int _maxArrivals_DefaultValue_xjal() { Source self=this;
		return Integer.MAX_VALUE;
	}
	
	public void set_maxArrivals(int maxArrivals) {
		if(maxArrivals == this.maxArrivals) return;
		int _oldValue_xjal = this.maxArrivals;
		this.maxArrivals = maxArrivals;
		onChange_maxArrivals_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_maxArrivals() {
		onChange_maxArrivals_xjal(maxArrivals);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_maxArrivals_xjal(@SuppressWarnings("unused") int oldValue) {
	}
	
	
	/**
	 * <br/>&nbsp;
	 * <img src="../../../newEntity.png" style="vertical-align: middle"/><p>
	 */
	@SuppressWarnings("unchecked")
	public Entity newEntity() {Source self=this;
		// The unchecked cast in inject turns this result into T. An override should return the
		// entity type this Source is declared for.
		return new Entity();
	}
	
	
	/**
	 * Called once per entity inside inject, after shape and rotation are set and before the entity
	 * is handed to out.
	 */
	public void onExit(T entity) {Source self=this;
	}
	
	
	/**
	 * Returns a visual representation of the entity.
	 * The method is invoked for each entity created by Source.
	 * 
	 * Only presentation shapes are allowed.
	 * Do not return an expanded model element, like agents or ports.
	 * 
	 */
	public Shape entityShape(T entity) {Source self=this;
		// A null result leaves the entity's shape untouched.
		return null;
	}
	
	
	/**
	 * When true, inject detaches the returned shape from its group and gives each entity its own
	 * clone of it, not a shape shared by all entities.
	 */
	public boolean uniqueShape;
	
	@MireMexInternalCodegenAPI
	public boolean _uniqueShape_DefaultValue_xjal() { Source self=this;
		return false;
	}
	
	public void set_uniqueShape(boolean uniqueShape) {
		if(uniqueShape == this.uniqueShape) return;
		boolean _oldValue_xjal = this.uniqueShape;
		this.uniqueShape = uniqueShape;
		onChange_uniqueShape_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_uniqueShape() {
		onChange_uniqueShape_xjal(uniqueShape);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_uniqueShape_xjal(@SuppressWarnings("unused") boolean oldValue) {
	}
	
	
	/**
	 * Passed together with enableVerticalRotation to enableRotation on each new entity.
	 */
	public boolean enableRotation;
	
	@MireMexInternalCodegenAPI
	public boolean _enableRotation_DefaultValue_xjal() { Source self=this;
		return false;
	}
	
	public void set_enableRotation(boolean enableRotation) {
		if(enableRotation == this.enableRotation) return;
		boolean _oldValue_xjal = this.enableRotation;
		this.enableRotation = enableRotation;
		onChange_enableRotation_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_enableRotation() {
		onChange_enableRotation_xjal(enableRotation);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_enableRotation_xjal(@SuppressWarnings("unused") boolean oldValue) {
	}
	
	
	public boolean enableVerticalRotation;
	
	@MireMexInternalCodegenAPI
	public boolean _enableVerticalRotation_DefaultValue_xjal() { Source self=this;
		return true;
	}
	
	public void set_enableVerticalRotation(boolean enableVerticalRotation) {
		if(enableVerticalRotation == this.enableVerticalRotation) return;
		boolean _oldValue_xjal = this.enableVerticalRotation;
		this.enableVerticalRotation = enableVerticalRotation;
		onChange_enableVerticalRotation_xjal(_oldValue_xjal);

		onChange();
	}

	protected void onChange_enableVerticalRotation() {
		onChange_enableVerticalRotation_xjal(enableVerticalRotation);
	}
 	
	@MireMexInternalCodegenAPI
	protected void onChange_enableVerticalRotation_xjal(@SuppressWarnings("unused") boolean oldValue) {
	}
	

	

	/**
	 * Writes each default straight into its field. This skips the set_ methods, so no change hook
	 * or onChange runs.
	 */
	@Override
	public void setParametersToDefaultValues() { 
		super.setParametersToDefaultValues();
		arrivalType = _arrivalType_DefaultValue_xjal();
		
		rate = _rate_DefaultValue_xjal();
		
		rateSchedule = _rateSchedule_DefaultValue_xjal();
		
		rateTable = _rateTable_DefaultValue_xjal();
		
		arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
		
		arrivalTable = _arrivalTable_DefaultValue_xjal();
		
		modifyRate = _modifyRate_DefaultValue_xjal();
		
		limitArrivals = _limitArrivals_DefaultValue_xjal();
		
		maxArrivals = _maxArrivals_DefaultValue_xjal();
		
		uniqueShape = _uniqueShape_DefaultValue_xjal();
		
		enableRotation = _enableRotation_DefaultValue_xjal();
		
		enableVerticalRotation = _enableVerticalRotation_DefaultValue_xjal();
		
	}

	/**
	 * Looks up the field by name. With _callOnChange_xjal true it goes through the set_ method,
	 * whose hooks run only if the value differs. Otherwise it assigns the field directly. It
	 * returns true for any name it handles and passes unknown names to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
		switch(_name_xjal) { 
				case "arrivalType":
					if(_callOnChange_xjal) { 
						// Number.intValue truncates, so a Double of 2.9 sets 2. A null value for
						// any of these primitive cases throws on unboxing.
						set_arrivalType(((Number) _value_xjal).intValue()); 
					} else { 
						arrivalType = ((Number) _value_xjal).intValue();
					}
					return true;
				case "rate":
					if(_callOnChange_xjal) { 
						set_rate(((Number) _value_xjal).doubleValue()); 
					} else { 
						rate = ((Number) _value_xjal).doubleValue();
					}
					return true;
				case "rateSchedule":
					if(_callOnChange_xjal) { 
						set_rateSchedule((Schedule<? extends Number>) _value_xjal); 
					} else { 
						rateSchedule = (Schedule<? extends Number>) _value_xjal;
					}
					return true;
				case "rateTable":
					if(_callOnChange_xjal) { 
						set_rateTable((TableFunction) _value_xjal); 
					} else { 
						rateTable = (TableFunction) _value_xjal;
					}
					return true;
				case "arrivalSchedule":
					if(_callOnChange_xjal) { 
						set_arrivalSchedule((Schedule<Integer>) _value_xjal); 
					} else { 
						arrivalSchedule = (Schedule<Integer>) _value_xjal;
					}
					return true;
				case "arrivalTable":
					if(_callOnChange_xjal) { 
						set_arrivalTable((TableFunction) _value_xjal); 
					} else { 
						arrivalTable = (TableFunction) _value_xjal;
					}
					return true;
				case "modifyRate":
					if(_callOnChange_xjal) { 
						set_modifyRate((Boolean) _value_xjal); 
					} else { 
						modifyRate = (Boolean) _value_xjal;
					}
					return true;
				case "limitArrivals":
					if(_callOnChange_xjal) { 
						set_limitArrivals((Boolean) _value_xjal); 
					} else { 
						limitArrivals = (Boolean) _value_xjal;
					}
					return true;
				case "maxArrivals":
					if(_callOnChange_xjal) { 
						set_maxArrivals(((Number) _value_xjal).intValue()); 
					} else { 
						maxArrivals = ((Number) _value_xjal).intValue();
					}
					return true;
				case "uniqueShape":
					if(_callOnChange_xjal) { 
						set_uniqueShape((Boolean) _value_xjal); 
					} else { 
						uniqueShape = (Boolean) _value_xjal;
					}
					return true;
				case "enableRotation":
					if(_callOnChange_xjal) { 
						set_enableRotation((Boolean) _value_xjal); 
					} else { 
						enableRotation = (Boolean) _value_xjal;
					}
					return true;
				case "enableVerticalRotation":
					if(_callOnChange_xjal) { 
						set_enableVerticalRotation((Boolean) _value_xjal); 
					} else { 
						enableVerticalRotation = (Boolean) _value_xjal;
					}
					return true;
		}	
		return super.setParameter(_name_xjal,_value_xjal,_callOnChange_xjal);
	}

	/**
	 * Primitive fields come back boxed, for example arrivalType as an Integer. The caller must
	 * assign the result to a matching type, or the cast fails at the caller.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String _name_xjal) {
		switch(_name_xjal) {
			case "arrivalType":
				return (T)(Object)arrivalType;
			case "rate":
				return (T)(Object)rate;
			case "rateSchedule":
				return (T)rateSchedule;
			case "rateTable":
				return (T)rateTable;
			case "arrivalSchedule":
				return (T)arrivalSchedule;
			case "arrivalTable":
				return (T)arrivalTable;
			case "modifyRate":
				return (T)(Object)modifyRate;
			case "limitArrivals":
				return (T)(Object)limitArrivals;
			case "maxArrivals":
				return (T)(Object)maxArrivals;
			case "uniqueShape":
				return (T)(Object)uniqueShape;
			case "enableRotation":
				return (T)(Object)enableRotation;
			case "enableVerticalRotation":
				return (T)(Object)enableVerticalRotation;
		}
		return super.getParameter(_name_xjal);
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;
	/**
	 * On the first call it appends the twelve own names, in fixed order, to a copy of the
	 * superclass names and caches the result. Later calls return that same array.
	 */
	@Override
	public String[] getParameterNames() {
		String[] result = _parameterNames_xjal;
		if(result==null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("arrivalType");
			list.add("rate");
			list.add("rateSchedule");
			list.add("rateTable");
			list.add("arrivalSchedule");
			list.add("arrivalTable");
			list.add("modifyRate");
			list.add("limitArrivals");
			list.add("maxArrivals");
			list.add("uniqueShape");
			list.add("enableRotation");
			list.add("enableVerticalRotation");
			result = list.toArray(new String[list.size()]);
			_parameterNames_xjal = result;
		}
		return result;
	}

	/**
	 * A static cache, filled lazily by getElementDesciptors and then shared by all instances.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
	
	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if(elementDesciptors_xjal == null) {
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Source.class);
		}
		return elementDesciptors_xjal;
	}
	
	
	/**
	 * Time of the next event for Poisson flow
	 */
	public EventTimeout arrival = new EventTimeout(this);

	/**
	 * For rateSchedule or rateTable rescheduling next arrival
	 */
	public EventTimeout reschedule = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	/**
	 * Matches by reference, so only these two event objects get the names.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(EventTimeout _e) {
		if(_e==arrival) return "arrival";
		if(_e==reschedule) return "reschedule";
		return super.getNameOf(_e);
	}
	
	/**
	 * Both events use user mode, and scheduleNextArrival sets their times by restarting them.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf(EventTimeout _e) {
		if(_e==arrival) return EVENT_TIMEOUT_MODE_USER;
		if(_e==reschedule) return EVENT_TIMEOUT_MODE_USER;
		return super.getModeOf(_e);
	}
	
	/**
	 * For either event, passes the current time() through toModelTime with MINUTE units. Other
	 * events are left to the superclass.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(EventTimeout _e) {
		if(_e == arrival) {
			double _t = time();
			_t = toModelTime(_t,MINUTE);
			return _t;
		}
		if(_e == reschedule) {
			double _t = time();
			_t = toModelTime(_t,MINUTE);
			return _t;
		}
		return super.getFirstOccurrenceTime(_e);
	}
	
	/**
	 * For either event, the value is one minute converted to model time.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(EventTimeout _e) {
		if(_e == arrival) {
			double _t = 1;
			_t = toModelTime(_t,MINUTE);
			return _t;
		}
		if(_e == reschedule) {
			double _t = 1;
			_t = toModelTime(_t,MINUTE);
			return _t;
		}
		return super.evaluateTimeoutOf(_e);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(EventTimeout _e) {
		// Handles one arrival event. It generates entities only while under the limit, then either
		// stops both events or schedules the next arrival.
		if(_e == arrival) {
			EventTimeout self = _e;
			// For example, with limitArrivals true and maxArrivals 3, the third firing raises
			// arrivalCount from 2 to 3. The next check then sees 3 >= 3 and resets both events.
			// With entitiesPerArrival 2, six entities are created in all.
			if(!limitArrivals || arrivalCount < maxArrivals) {
				generateEntities();
				arrivalCount++;
			}
			if(limitArrivals && arrivalCount >= maxArrivals) {
				arrival.reset();
				reschedule.reset();
			} else {
				scheduleNextArrival();
			}

			return;
		}
		// Fires when a table or schedule rate changes before the pending arrival. Recomputing with
		// the new rate restarts arrival and replaces the old draw.
		if(_e == reschedule) {
			EventTimeout self = _e;
			scheduleNextArrival();

			return;
		}
		super.executeActionOf(_e);
	}
		
	@Override
	public String toString() {
		// Starts with the full name and adds a line for the mode. Only RATE mode prints its value.
		// The maximum count is added only when limited and not MANUAL, and the port description
		// comes last.
		String s = getFullName()+": Source\n";

		s += Messages.get(Messages.SOURCE_TOSTR_ARRIVAL_TYPE);
		switch(arrivalType){
			case RATE:{ s += Messages.get(Messages.SOURCE_TOSTR_R)+format(rate)+"\n"; break;}
			case INTERARRIVAL_TIME:{ s += Messages.get(Messages.SOURCE_TOSTR_IT); break;}
			case RATE_TABLE:{ s += Messages.get(Messages.SOURCE_TOSTR_RT); break;}
			case ARRIVAL_TABLE:{ s += Messages.get(Messages.SOURCE_TOSTR_AT); break;}
			case MANUAL:{ s += Messages.get(Messages.SOURCE_TOSTR_M); break;}
			case RATE_SCHEDULE:{ s += Messages.get(Messages.SOURCE_TOSTR_RS); break;}
			case ARRIVAL_SCHEDULE:{ s += Messages.get(Messages.SOURCE_TOSTR_AS); break;}
		}
		if(limitArrivals && arrivalType!=MANUAL)s += Messages.get(Messages.SOURCE_TOSTR_MAX_ARR)+format(maxArrivals)+"\n";

		s += Messages.get(Messages.TOSTR_STD_OUT)+(out);
		return s;
	}

	/**
	 * Chooses how many entities this arrival creates and hands the count to inject. For example,
	 * an arrival table value of 2.7 at the current time gives 2.
	 */
	private void generateEntities(){
		int n;
		switch(arrivalType){
			case ARRIVAL_SCHEDULE: { n = arrivalSchedule.getValue(); break;}
			case ARRIVAL_TABLE:{ n = (int)arrivalTable.get(time()); break;}
			default:{ n = entitiesPerArrival(); }
		}
		inject(n);
	}

	/**
	 * t starts at positive infinity, so a mode that sets no time leaves the arrival pending
	 * forever. The RATE, INTERARRIVAL_TIME and rate-table or rate-schedule branches treat t as a
	 * delay from now, which the comparison with time()+t reflects. The arrival-table and
	 * arrival-schedule branches treat t as an absolute time and return early through restartTo.
	 */
	private void scheduleNextArrival(){
		double t = Double.POSITIVE_INFINITY;
		switch(arrivalType){
			case RATE:{
				// A rate of zero or below keeps t infinite rather than drawing from a non-positive
				// rate.
				if(rate > 0){ t = exponential(rate); }
				break;
			}
			case INTERARRIVAL_TIME:{
				t = interarrivalTime();
				break;
			}
			case RATE_TABLE:{
				// Example: the table gives rate 3 now, a delay of 0.8 is drawn, and the table's
				// next argument is now+0.5. Since 0.5 is less than 0.8, reschedule is set to that
				// time. When it fires, a new delay is drawn from the rate in force there.
				double rt = rateTable.get(time());
				if(modifyRate) rt = rateExpression(rt);
				if(rt > 0){ t = exponential(rt); }
				double ratechangeTime = rateTable.getNextArgument(time());
				// If the rate changes only after the drawn arrival, reschedule is left as it was,
				// and the next arrival recomputes anyway.
				if(ratechangeTime < time()+t){
					reschedule.restartTo(ratechangeTime);
				}
				break;
			}
			case RATE_SCHEDULE:{
				// The schedule value is read as a Number and widened to double, so integer and
				// floating schedules both work here.
				double rt = ((Number)rateSchedule.getValue()).doubleValue();
				if(modifyRate) rt = rateExpression(rt);
				if(rt > 0){ t = exponential(rt); }
				double ratechangeTime = rateSchedule.getTimeOfNextValue();
				if(ratechangeTime < time()+t){
					reschedule.restartTo(ratechangeTime);
				}
				break;
			}
			case ARRIVAL_TABLE:{

				// Only before the first arrival can an arrival happen at the current time itself.
				// For example, with arguments {0, 5, 10} and a start at 0, t becomes 0. After that
				// arrival, getNextArgument(0) gives 5.
				if(arrivalCount==0){
					double[] args = arrivalTable.getArguments();
					for(int i=0;i<args.length;i++){
						if(args[i] == time()){
							t = time();
							break;
						}
					}
				}
				// Runs unless the loop above matched the current time, so it also covers every
				// call after the first arrival.
				if(t!=time()) t = arrivalTable.getNextArgument(time());
				arrival.restartTo(t);
				return;
			}
			case ARRIVAL_SCHEDULE:{
				// The same start-time rule as the table case: a schedule value due exactly now
				// fires at once, but only before the first arrival.
				if(arrivalCount==0 && arrivalSchedule.getTimeOfValue()==time()){
					t = time();
				}else{
					t = arrivalSchedule.getTimeOfNextValue();
				}
				arrival.restartTo(t);
				return;
			}
			case MANUAL: { // == 4
				break;
			}
			default:{
				error(Messages.format(Messages.SOURCE_WRONG_ARRIVAL_TYPE, arrivalType));
			}
		}

		// Reached by RATE, INTERARRIVAL_TIME, the rate table and rate schedule branches, and
		// MANUAL. MANUAL leaves t infinite, so arrival is restarted with an infinite delay and
		// entities come only from inject.
		arrival.restart(t);
	}

	/**
	 * Injects a specified number of entities to the Source
	 * */
	@SuppressWarnings("unchecked")
	public void inject(int n){
		// A count of zero or below creates nothing. Each entity is fully set up before the next is
		// created.
		for(int i=0;i<n;i++){
			T entity = (T) newEntity();
			Shape shape = entityShape(entity);
			if(shape!=null){
				if(uniqueShape){
					// The shape is removed from its group before cloning, so each clone starts
					// outside any group.
					UtilsInternal_xjal.removeFromGroup_xjal(shape);
					shape = shape.clone();
				}
				entity.setShape(shape);

			}
			entity.enableRotation(enableRotation, enableVerticalRotation);

			onExit(entity);
			// The hand-off to the port is the last step, so onExit sees the entity before any
			// downstream block does.
			out.take(entity);
		}
	}

	/**
	 * Returns the accumulated count of entities
	 * */
	public int count(){
		// Reads the port's count, so it includes entities injected by hand as well as those from
		// scheduled arrivals.
		return out.count();
	}

	/**
	 * The only output. inject hands entities to it, and onStartup and onDestroy register and
	 * unregister it.
	 */
	public OutPortPush out = new OutPortPush(this);

	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font = new Font("SansSerif", 0, 8);
	
	//shape ids
	protected static final int oval = 1;
	protected static final int line = 2;
	protected static final int textOutCount = 3;
	protected static final int poly = 4;
	protected static final int clickSensitiveArea = 5;
	protected static final int cannotExitIndicator = 6;

	/**
	 * Shape IDs run from 1 to 6, and this holds the next free ID, 7. The group IDs icon (-1) and
	 * presentation (0) are kept outside that range.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 7;
	
	//shape content
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = new int[]{};
	

	//shape group ids
	protected static final int presentation = 0;
	/**
	 * The presentation group has no content, so nothing is drawn for it.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){ return false; }
	

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
		return super.isEmbeddedAgentPresentationVisible(_a);
	}
	
	/**
	 * All six shapes belong to the icon group, so the element appears as one icon.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = new int[]{oval, line, textOutCount, poly, clickSensitiveArea, cannotExitIndicator};
	protected static final int icon = -1;
	
	/**
	 * Relative offsets of the three vertices. Placed at poly's origin (73,45), they give the
	 * triangle (73,45), (73,55), (79,50).
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() { 
		return new double[]{0,0,6}; 
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() { 
		return new double[]{0,10,5}; 
	}

	/**
	 * Clicks on clickSensitiveArea are reported as handled. Every other shape falls back to the
	 * superclass.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		switch(_shape) {  
			case clickSensitiveArea: return true;
			default: return super.onShapeClick(_shape, index, clickx, clicky);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int _shape) {
		switch(_shape) { 
			case icon: return _icon_content;
			case presentation: return _presentation_content;
			default: return super.getShapeGroupContent(_shape);
		}
	}
	
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch(shapeId) { 
			case oval: return "oval";
			case line: return "line";
			case textOutCount: return "textOutCount";
			case poly: return "poly";
			case clickSensitiveArea: return "clickSensitiveArea";
			case cannotExitIndicator: return "cannotExitIndicator";
			default: return super.getNameOfShape(shapeId);
		}
	}
	
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		switch(shapeId) { 
			case icon: return SHAPE_GROUP;
			case presentation: return SHAPE_GROUP;
			case oval: return SHAPE_OVAL;
			case line: return SHAPE_LINE;
			case textOutCount: return SHAPE_TEXT;
			case poly: return SHAPE_POLYLINE;
			case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
			case cannotExitIndicator: return SHAPE_OVAL;
			default: return super.getShapeType(shapeId);
		}
	}

	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeId) {
		switch(shapeId) { 
			// The red ring is shown only while out reports a time violation. It is placed at
			// (100,50), the same point where drawModelElements_Ports_xjal draws the port.
			case cannotExitIndicator: return out.timeViolation();
			default: return super.isShapeVisible(shapeId);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int index) {
		switch(shapeId) { 
			case oval: return 75;
			case line: return 85;
			case textOutCount: return 63;
			case poly: return 73;
			case clickSensitiveArea: return 65;
			case cannotExitIndicator: return 100;
			default: return super.getShapeX(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int index) {
		switch(shapeId) { 
			case oval: return 50;
			case line: return 50;
			case textOutCount: return 46;
			case poly: return 45;
			case clickSensitiveArea: return 40;
			case cannotExitIndicator: return 50;
			default: return super.getShapeY(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int index) {
		switch(shapeId) { 
			case oval: return UtilitiesColor.black;
			case line: return UtilitiesColor.black;
			case poly: return null;
			case clickSensitiveArea: return null;
			case cannotExitIndicator: return UtilitiesColor.red;
			default: return super.getShapeLineColor(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int index) {
		switch(shapeId) { 
			// The oval is khaki while arrival is active and white otherwise, which shows whether
			// an arrival is pending.
			case oval: return arrival.isActive()?UtilitiesColor.KHAKI:UtilitiesColor.WHITE;
			case textOutCount: return UtilitiesColor.royalBlue;
			case poly: return UtilitiesColor.black;
			default: return super.getShapeFillColor(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int index) {
		switch(shapeId) { 
			case oval: return LINE_STYLE_SOLID;
			case line: return LINE_STYLE_SOLID;
			case poly: return LINE_STYLE_SOLID;
			case clickSensitiveArea: return LINE_STYLE_SOLID;
			case cannotExitIndicator: return LINE_STYLE_SOLID;
			default: return super.getShapeLineStyle(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int index) {
		switch(shapeId) { 
			case cannotExitIndicator: return 3;
			default: return super.getShapeLineWidth(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int index) {
		switch(shapeId) { 
			case line: return 10;
			default: return super.getShapeLineDx(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int index) {
		switch(shapeId) { 
			case line: return 0;
			default: return super.getShapeLineDy(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int index) {
		switch(shapeId) { 
			case oval: return 20;
			case clickSensitiveArea: return 30;
			case cannotExitIndicator: return 20;
			default: return super.getShapeWidth(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int index) {
		switch(shapeId) { 
			case oval: return 20;
			case clickSensitiveArea: return 20;
			case cannotExitIndicator: return 20;
			default: return super.getShapeHeight(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int index) {
		switch(shapeId) { 
			case oval: return 10;
			case clickSensitiveArea: return 5;
			case cannotExitIndicator: return 10;
			default: return super.getShapeRadiusX(shapeId, index);
		}
	}
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int index) {
		switch(shapeId) { 
			// Returns the X radius, so the oval and the indicator stay round at 10 by 10.
			case oval: return getShapeRadiusX(shapeId, index);
			case clickSensitiveArea: return 5;
			case cannotExitIndicator: return getShapeRadiusX(shapeId, index);
			default: return super.getShapeRadiusY(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int index) {
		switch(shapeId) { 
			case poly: return 3;
			default: return super.getShapeNPoints(shapeId, index);
		}
	}

	/**
	 * Built once when the class loads, and returned for every call rather than recreated.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();


	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int index) {
		switch(shapeId) { 
			case poly: return _poly_pointsDX;
			default: return super.getShapePointsDx(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int index) {
		switch(shapeId) { 
			case poly: return _poly_pointsDY;
			default: return super.getShapePointsDy(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int index) {
		switch(shapeId) { 
			// Shows the port's running count of entities passed out.
			case textOutCount: return format(out.count);
			default: return super.getShapeText(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int index) {
		switch(shapeId) { 
			case textOutCount: return _textOutCount_Font;
			default: return super.getShapeFont(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int index) {
		switch(shapeId) { 
			case textOutCount: return ALIGNMENT_RIGHT;
			default: return super.getShapeTextAlignment(shapeId, index);
		}
	}

	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch(shapeId) { 
			case presentation: return null;
			default: return super.getPersistentShape(shapeId);
		}
	}
	
	/**
	 * Skipped when this class is drawn as a superclass in the public-only view.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if(_isSuperClass && _publicOnly) return;
		//ports
		
		drawPort(_panel, _g, 100, 50, -10, -20, null, out);
	}
	
	/**
	 * Each parameter is drawn at a fixed panel position only when the view is not public-only.
	 * Entries with a code body pass a null value and a flag of their own instead of a field.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		//parameters
		if(!_publicOnly)drawParameter(_panel, _g, 350, 50, 10, 0, "arrivalType", arrivalType, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 100, 10, 0, "rate", rate, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 150, 10, 0, "interarrivalTime", null, 0x1000);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 300, 10, 0, "rateSchedule", rateSchedule, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 200, 10, 0, "rateTable", rateTable, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 350, 10, 0, "arrivalSchedule", arrivalSchedule, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 250, 10, 0, "arrivalTable", arrivalTable, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 500, 300, 10, 0, "modifyRate", modifyRate, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 500, 350, 10, 0, "rateExpression", null, 0x1000);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 400, 10, 0, "entitiesPerArrival", null, 0x1000);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 450, 10, 0, "limitArrivals", limitArrivals, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 500, 10, 0, "maxArrivals", maxArrivals, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 550, 10, 0, "newEntity", null, 0x1000);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 600, 10, 0, "onExit", null, 0x1000);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 650, 10, 0, "entityShape", null, 0x1000);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 700, 10, 0, "uniqueShape", uniqueShape, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 750, 10, 0, "enableRotation", enableRotation, 0);
		if(!_publicOnly)drawParameter(_panel, _g, 350, 800, 10, 0, "enableVerticalRotation", enableVerticalRotation, 0);
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		//functions
		if(!_publicOnly)drawFunction(_panel, _g, 500, 50, 10, 0, "inject");
		if(!_publicOnly)drawFunction(_panel, _g, 500, 100, 10, 0, "count");
	}
	
	/**
	 * Draws the superclass elements first, marked as superclass, then ports, parameters and
	 * functions, at the same positions the click handler tests.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		super.drawModelElements(_panel, _g, _publicOnly, true);
		
		//ports
		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		
		//parameters
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
		
		//functions
		drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
		
	}

	/**
	 * Each test uses the same position at which the parameter is drawn. Only entries that hold a
	 * field can be inspected, so code-body entries and functions have no click target here.
	 */
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal (Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass){
		//parameters
		if(!_publicOnly && modelElementContains(_x, _y, 350, 50)) { _panel.addInspect(350,50, this, "arrivalType"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 100)) { _panel.addInspect(350,100, this, "rate"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 300)) { _panel.addInspect(350,300, this, "rateSchedule"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 200)) { _panel.addInspect(350,200, this, "rateTable"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 350)) { _panel.addInspect(350,350, this, "arrivalSchedule"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 250)) { _panel.addInspect(350,250, this, "arrivalTable"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 500, 300)) { _panel.addInspect(500,300, this, "modifyRate"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 450)) { _panel.addInspect(350,450, this, "limitArrivals"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 500)) { _panel.addInspect(350,500, this, "maxArrivals"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 700)) { _panel.addInspect(350,700, this, "uniqueShape"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 750)) { _panel.addInspect(350,750, this, "enableRotation"); return true; }
		if(!_publicOnly && modelElementContains(_x, _y, 350, 800)) { _panel.addInspect(350,800, this, "enableVerticalRotation"); return true; }
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal (Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass){
		if(_isSuperClass && _publicOnly) return false;
		//ports
		if(modelElementContains(_x, _y, 100, 50))  { _panel.addInspect(100,50, this, "out"); return true; }
		return false;
	}
	
	/**
	 * Parameters are tested before the port, and the superclass only when neither matched. The
	 * first hit adds an inspect window and stops the search.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt (Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass){
		//parameters
		if(onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		//ports
		if(onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}
	
	/**
	 * Mode codes stored in arrivalType. They are declared out of numeric order, and any value
	 * outside 0 to 6 reaches the error branches in onStartup and scheduleNextArrival.
	 */
	public static final int RATE = 0;
	public static final int INTERARRIVAL_TIME = 1;
	public static final int RATE_SCHEDULE = 5;
	public static final int ARRIVAL_SCHEDULE = 6;
	public static final int RATE_TABLE = 2;
	public static final int ARRIVAL_TABLE = 3;
	public static final int MANUAL = 4;
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2894138521400807749L;
	@MireMexInternalCodegenAPI
	@Override public String getNameOf(Port<?,?> _p) {
		if(_p==out) return "out"; 
		return super.getNameOf(_p);
	}

	/**
	 * Passes the population on untyped, then sets up references right away so the instance is
	 * usable before any owner change.
	 */
	public Source(Engine engine,Agent owner,AgentList<? extends Source> ownerPopulation) {
		super(engine,owner,(AgentList) ownerPopulation);
		instantiateBaseStructureThis_xjal();
	}
	
	/**
	 * References are set up again whenever the owner changes.
	 */
	@MireMexInternalCodegenAPI
	@Override public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}
	
	@MireMexInternalCodegenAPI
	@Override public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal() {
		setupReferences_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {
	}
	
	public Source() {}
	
	/**
	 * Marks the parameters as set before assigning them directly. Because no set_ method runs, no
	 * change hook fires during construction.
	 */
	public Source(int arrivalType, double rate, Schedule<? extends Number> rateSchedule, TableFunction rateTable, Schedule<Integer> arrivalSchedule, TableFunction arrivalTable, boolean modifyRate, boolean limitArrivals, int maxArrivals, boolean uniqueShape, boolean enableRotation, boolean enableVerticalRotation) {
		markParametersAreSet();
		this.arrivalType = arrivalType;
		this.rate = rate;
		this.rateSchedule = rateSchedule;
		this.rateTable = rateTable;
		this.arrivalSchedule = arrivalSchedule;
		this.arrivalTable = arrivalTable;
		this.modifyRate = modifyRate;
		this.limitArrivals = limitArrivals;
		this.maxArrivals = maxArrivals;
		this.uniqueShape = uniqueShape;
		this.enableRotation = enableRotation;
		this.enableVerticalRotation = enableVerticalRotation;
	}
	
	/**
	 * Resets arrivalCount before initial conditions are applied, so a recreated agent counts
	 * arrivals from zero.
	 */
	@MireMexInternalCodegenAPI
	@Override public void doCreate() {
		super.doCreate();
		setupPlainVariables_Source_xjal();
		setupInitialConditions_xjal(Source.class);	
	}

	/**
	 * Sets speed only when the extension has both capabilities. For example, at 10 pixels per
	 * meter it sets 10 / 10 / 60, about 0.0167 meters per second.
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		if (_ext instanceof ExtAgentWithSpatialMetrics && (Object) _ext instanceof ExtWithSpaceType) {
			double _value = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
		}
	}

	
	/**
	 * Starts both events after the superclass has started. Their real times are then set by
	 * scheduleNextArrival in onStartup.
	 */
	@MireMexInternalCodegenAPI
	@Override public void doStart() {
		super.doStart();
		//actions to perform when this Agent is started

		//start timeouts
		arrival.start();
		reschedule.start();
	}
	
	/**
	 * The port is registered before any arrival can be scheduled. Each mode that needs a table or
	 * schedule is checked for null, and an unknown mode reports an error.
	 */
	@MireMexInternalCodegenAPI
	@Override public void onStartup() {
		super.onStartup();

		out.register();

		switch(arrivalType){
			case RATE:
			case INTERARRIVAL_TIME:
			case MANUAL:
				break;
			case RATE_TABLE:
				if(rateTable==null){
					error(Messages.format(Messages.ERROR_PARAMETER_IS_NOT_SPECIFIED,"rateTable"));
				}
				break;
			case ARRIVAL_TABLE:
				if(arrivalTable==null){
					error(Messages.format(Messages.ERROR_PARAMETER_IS_NOT_SPECIFIED,"arrivalTable"));
				}
				break;
			case RATE_SCHEDULE:
				if(rateSchedule == null){
					error(Messages.format(Messages.ERROR_PARAMETER_IS_NOT_SPECIFIED,"rateSchedule"));
				}
				break;
			case ARRIVAL_SCHEDULE:
				if(arrivalSchedule == null){
					error(Messages.format(Messages.ERROR_PARAMETER_IS_NOT_SPECIFIED,"arrivalSchedule"));
				}
				break;
			default:{
				error(Messages.format(Messages.SOURCE_WRONG_ARRIVAL_TYPE, arrivalType));
			}
		}
		// With limitArrivals true and maxArrivals 0 or below, no arrival is ever scheduled.
		if(!limitArrivals || arrivalCount < maxArrivals) scheduleNextArrival();
	}
	
	/**
	 * Shares one reset routine with doCreate, so both paths leave arrivalCount at zero.
	 */
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_Source_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Source_xjal() {
		arrivalCount=0;
	}
	
	/**
	 * Overrides only to narrow the declared element type to Source.
	 */
	@Override public AgentList<? extends Source> getPopulation() {
		return super.getPopulation();
	}
	@Override public List<? extends Source> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}
	
	/**
	 * Both arrival events are excluded from database logging.
	 */
	@MireMexInternalCodegenAPI
	@Override public boolean isLoggingToDB(EventOriginator _e) { 
		if(_e==arrival) return false;
		if(_e==reschedule) return false;
		return super.isLoggingToDB(_e);
	}

	/**
	 * Ends the two events and the port first, then unregisters the port before the superclass
	 * tears down the agent.
	 */
	@MireMexInternalCodegenAPI
	@Override public void onDestroy() {
		arrival.onDestroy();
		reschedule.onDestroy();
		out.onDestroy();
		
		out.unregister();
		super.onDestroy();
	}
	/**
	* Counter, used to store number of arrivals
	*/
	private int arrivalCount;
}
