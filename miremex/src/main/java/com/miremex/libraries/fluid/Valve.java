/*
 * Models a valve that caps the fluid rate passing from its in port to its out port, and runs
 * overridable callbacks as material flows through it. Each parameter setter stores the new value
 * and then calls a change hook. For the rate-related parameters, the hook rebuilds the out-port
 * max-rate constraint, calls solve, and feeds the new bandwidth to rateIntegrator. In the solver
 * cycle, currentTime adds the equal-rate and unconnected-zero-rate constraints. addLevelElements
 * then notices rate changes and reschedules the portion and dispense timeouts from the remaining
 * amount divided by the in rate. Each timeout's action snapshots its amount and starts a
 * zero-delay follow-up event, and that event calls the user hook. The icon shapes are built by
 * createLevels6 and resetVariables, and doCreate attaches them.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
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
import java.util.List;
import java.util.Map;

/**
 * <h3>Description</h3>
 * <p>
 * A valve allows you to limit the rate being passed in a fluidGroup model, i.e. the rate that does not corresponds to the capacity of the system.
 * <p>
 * You may close or open the valve using method open(), close() or toggle() .
 * <p>
 * You may define an action executed periodically for every material portion of size specified by the portionSize parameter.
 * <p>E.g. this allows you to simulate a system where some action is taking place depending on some fraction of the material passed through the pipe.
 * <p>To define this action, type its body in the onPortion() method.
 */
public class Valve extends FluidBlock {

	/**
	 * When true and the valve is open, rateLimit gives the solver 1E10 and bandwidth reports
	 * positive infinity, so openRate is ignored.
	 */
	public boolean maxOpenRate;
	/**
	 * Cap in cubic meters per second while open and maxOpenRate is false; the change hook and
	 * onStartup both reject negative values via checkNonNegative.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
	public double openRate;
	/**
	 * While true, both rateLimit and bandwidth return 0, so the max-rate constraint on out pins
	 * the flow to zero.
	 */
	public boolean closed;
	/**
	 * Read only by updateIconFill, where it is passed to FluidColors.flowColor.
	 */
	public boolean showBatchesInFlowchart;
	/**
	 * Gates the whole portion mechanism: when false, amountPassedInPortion returns 0 and
	 * restartPortionTimer leaves portionPassed reset.
	 */
	public boolean actionOnPortion;
	/**
	 * Copied into portionAmount only by startNewPortion and initPlainVariables; its change hook is
	 * empty, so a new value takes effect at the next portion start.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double portionSize;
	/**
	 * Static, so one array is shared by every Valve instance; getParameterNames fills it on the
	 * first call.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNamesCache;
	/**
	 * Upper bound on the out rate taken from rateLimit; updateValveConstraint replaces it each
	 * time it runs.
	 */
	private RateConstraint valveConstraint;
	/**
	 * The three constraints below are recreated on every currentTime call and are only kept so
	 * constraintsToString can print them.
	 */
	private RateConstraint inRateConstraint;
	private RateConstraint outRateConstraint;
	private RateConstraint bothRateConstraint;
	/**
	 * Snapshot of portionAmount taken when portionPassed fires, so that onPortion gets the
	 * completed portion's size even after startNewPortion overwrites portionAmount.
	 */
	private double passedPortionAmount;
		/**
		 * Snapshot of dispenseAmount taken in dispenseCompleted before that field is zeroed;
		 * eventOnDispenseCompleted passes it to onDispensed.
		 */
		private double dispensedAmount;
			/**
			 * Target size of the current portion; it is also the upper limit set on
			 * portionIntegrator.
			 */
			private double portionAmount;
			/**
			 * Last distinct non-null batch received on the in port; it is forwarded to out
			 * together with batchColor when the valve is open.
			 */
			private Object batch;
			private Color batchColor;
			/**
			 * Amount requested by the last dispense call; 0 means no dispense is in progress, and
			 * amountDispensedSoFar and restartDispenseTimer both test for that.
			 */
			private double dispenseAmount;
			/**
			 * Accumulates the amount passed since the current portion started, at a change rate
			 * equal to the in rate.
			 */
			private LinearIntegrator portionIntegrator;
			/**
			 * Accumulates the amount passed since the last dispense call, capped at
			 * dispenseAmount.
			 */
			private LinearIntegrator dispenseIntegrator;
		/**
		 * Integrates bandwidth over time; utilizationTotal divides the average in rate by its
		 * average.
		 */
		private LinearIntegrator rateIntegrator;

	/**
	 * Default read by setParametersToDefaultValues; the other _DefaultValue methods follow the
	 * same pattern.
	 */
	@MireMexInternalCodegenAPI
	public boolean _maxOpenRate_DefaultValue_xjal () {
		return false;
	}

	/**
	 * Does nothing if the value is unchanged; otherwise it stores the value, runs the field's
	 * change hook with the old value, and then calls the generic onChange. The other setters
	 * follow the same order.
	 */
	public void set_maxOpenRate (boolean newValue) {
		if (newValue == maxOpenRate) {
			return;
		}
		boolean oldValue = maxOpenRate;
		this.maxOpenRate = newValue;
		onChange_maxOpenRate_xjal(oldValue);
		onChange();
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * If set, the valve passes an unlimited rate when open.<br>
	 * The bandwidth of the valve is therefore 0 when it is closed.
	 */
	protected void onChange_maxOpenRate () {
		// Passes the current value in the old-value slot; the hook does not read that argument.
		onChange_maxOpenRate_xjal(maxOpenRate);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maxOpenRate_xjal (boolean oldValue) {
		// The constraint rebuild only runs when initOwnerState() returns true; otherwise only the
		// field changes, and currentTime builds the constraint later.
		if (initOwnerState()) {
			updateValveConstraint();
			solve(true, false);
			// Resets the integrator's value to the new bandwidth, which shifts the average that
			// utilizationTotal uses.
			rateIntegrator.setValue(bandwidth());
		}
	}

	@MireMexInternalCodegenAPI
	public double _openRate_DefaultValue_xjal () {
		return 0.5;
	}

	public void set_openRate (double newValue, FlowRateUnits units) {
		// Converts to cubic meters per second before the equality check, so the stored openRate is
		// always in those units.
		set_openRate(units.convertTo(newValue, CUBIC_METER_PER_SECOND));
	}

	public void set_openRate (double newValue) {
		if (newValue == openRate) {
			return;
		}
		double oldValue = openRate;
		this.openRate = newValue;
		onChange_openRate_xjal(oldValue);
		onChange();
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * The maximum rate the valve can pass when open.<br>
	 * The bandwidth of the valve is therefore 0 when it is closed.
	 */
	protected void onChange_openRate () {
		onChange_openRate_xjal(openRate);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_openRate_xjal (double oldValue) {
		// Validation runs before any constraint is rebuilt, so a negative or too-small rate is
		// rejected before it reaches the solver.
		checkNonNegative("openRate", openRate);
		checkTinyDelta("openRate", openRate);
		if (initOwnerState()) {
			updateValveConstraint();
			solve(true, false);
			rateIntegrator.setValue(bandwidth());
		}
	}

	public double openRate (FlowRateUnits units) {
		return CUBIC_METER_PER_SECOND.convertTo(openRate, units);
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsForCodeOf_openRate () {
		return CUBIC_METER_PER_SECOND;
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsOf_openRate () {
		return CUBIC_METER_PER_SECOND;
	}

	@MireMexInternalCodegenAPI
	public boolean _closed_DefaultValue_xjal () {
		return false;
	}

	public void set_closed (boolean newValue) {
		if (newValue == closed) {
			return;
		}
		boolean oldValue = closed;
		this.closed = newValue;
		onChange_closed_xjal(oldValue);
		onChange();
	}

	/**
	 * <h3>Description</h3>
	 *  indicates the inital state of the valve.
	 */
	protected void onChange_closed () {
		onChange_closed_xjal(closed);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_closed_xjal (boolean oldValue) {
		if (initOwnerState()) {
			updateValveConstraint();
			solve(true, false);
			rateIntegrator.setValue(bandwidth());
		}
		// Runs whether or not the solver step ran. On opening, this forwards the batch waiting at
		// the in port to out, because eventOnNewBatchIn does not forward batches while the valve
		// is closed.
		if ( !closed && (in.batch() != null) ) {
			out.setBatch(in.batch(), in.color());
		}
	}

	@MireMexInternalCodegenAPI
	public boolean _showBatchesInFlowchart_DefaultValue_xjal () {
		return true;
	}

	public void set_showBatchesInFlowchart (boolean newValue) {
		if (newValue == showBatchesInFlowchart) {
			return;
		}
		boolean oldValue = showBatchesInFlowchart;
		this.showBatchesInFlowchart = newValue;
		onChange_showBatchesInFlowchart_xjal(oldValue);
		onChange();
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * This parameter controls whether the batches will be shown when solving the flowchart
	 */
	protected void onChange_showBatchesInFlowchart () {
		onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_showBatchesInFlowchart_xjal (boolean oldValue) {

	}

	@MireMexInternalCodegenAPI
	public boolean _actionOnPortion_DefaultValue_xjal () {
		return false;
	}

	public void set_actionOnPortion (boolean newValue) {
		if (newValue == actionOnPortion) {
			return;
		}
		boolean oldValue = actionOnPortion;
		this.actionOnPortion = newValue;
		onChange_actionOnPortion_xjal(oldValue);
		onChange();
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * If checked, action specified in the onPortion(double passedAmount) code field will be executed when portionSize is reached.
	 */
	protected void onChange_actionOnPortion () {
		onChange_actionOnPortion_xjal(actionOnPortion);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_actionOnPortion_xjal (boolean oldValue) {
		if (initOwnerState()) {
			// Turning the feature on starts a fresh portion from zero. restartPortionTimer then
			// runs in both cases, and when the feature is off it leaves the timer reset.
			if (actionOnPortion) {
				startNewPortion();
			}
			restartPortionTimer();
		}
	}

	@MireMexInternalCodegenAPI
	public double _portionSize_DefaultValue_xjal () {
		return 10.0;
	}

	public void set_portionSize (double newValue, AmountUnits units) {
		set_portionSize(units.convertTo(newValue, CUBIC_METER));
	}

	public void set_portionSize (double newValue) {
		if (newValue == portionSize) {
			return;
		}
		double oldValue = portionSize;
		this.portionSize = newValue;
		onChange_portionSize_xjal(oldValue);
		onChange();
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * The amount of material that will trigger an action specified by this valve.
	 */
	protected void onChange_portionSize () {
		onChange_portionSize_xjal(portionSize);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_portionSize_xjal (double oldValue) {

	}

	public double portionSize (AmountUnits units) {
		return CUBIC_METER.convertTo(portionSize, units);
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_portionSize () {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_portionSize () {
		return CUBIC_METER;
	}

	/**
	 * Empty hook for subclasses; eventOnPortionPassed calls it with the size of the portion that
	 * just completed.
	 */
	public void onPortion (double passedAmount) {

	}

	/**
	 * Empty hook; eventOnDispenseCompleted calls it with the amount that was dispensed, after the
	 * valve has already closed.
	 */
	public void onDispensed (double passedAmount) {

	}

	/**
	 * Empty hook; it runs for every new batch, even while the valve is closed.
	 */
	public void onNewBatchIn (Object batch) {

	}

	/**
	 * Empty hook; eventOnRateChange calls it with the in rate at the time that event fires.
	 */
	public void onRateChange (double currentRate) {

	}

	@Override
	public void setParametersToDefaultValues () {
		// Assigns the fields directly, bypassing the setters, so no change hooks or onChange run.
		super.setParametersToDefaultValues();
		maxOpenRate = _maxOpenRate_DefaultValue_xjal();
		openRate = _openRate_DefaultValue_xjal();
		closed = _closed_DefaultValue_xjal();
		showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
		actionOnPortion = _actionOnPortion_DefaultValue_xjal();
		portionSize = _portionSize_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter (String parameterName, Object parameterValue, boolean parameterIsDefault) {
		switch ( parameterName ) {
		case "maxOpenRate":
			if (parameterIsDefault) {
				set_maxOpenRate( (boolean)parameterValue );
			} else {
				maxOpenRate = (boolean)parameterValue;
			}
			return true;
		case "openRate":
			if (parameterIsDefault) {
				set_openRate( ((Number)parameterValue).doubleValue() );
			} else {
				openRate = ((Number)parameterValue).doubleValue();
			}
			return true;
		case "closed":
			if (parameterIsDefault) {
				set_closed( (boolean)parameterValue );
			} else {
				closed = (boolean)parameterValue;
			}
			return true;
		case "showBatchesInFlowchart":
			if (parameterIsDefault) {
				set_showBatchesInFlowchart( (boolean)parameterValue );
			} else {
				showBatchesInFlowchart = (boolean)parameterValue;
			}
			return true;
		case "actionOnPortion":
			if (parameterIsDefault) {
				set_actionOnPortion( (boolean)parameterValue );
			} else {
				actionOnPortion = (boolean)parameterValue;
			}
			return true;
		case "portionSize":
			if (parameterIsDefault) {
				set_portionSize( ((Number)parameterValue).doubleValue() );
			} else {
				portionSize = ((Number)parameterValue).doubleValue();
			}
			return true;
		default:
			return super.setParameter(parameterName, parameterValue, parameterIsDefault);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter (String parameterName) {
		switch ( parameterName ) {
		case "maxOpenRate":
			return (T)Boolean.valueOf(maxOpenRate);
		case "openRate":
			return (T)(Double)openRate;
		case "closed":
			return (T)Boolean.valueOf(closed);
		case "showBatchesInFlowchart":
			return (T)Boolean.valueOf(showBatchesInFlowchart);
		case "actionOnPortion":
			return (T)Boolean.valueOf(actionOnPortion);
		case "portionSize":
			return (T)(Double)portionSize;
		default:
			return super.getParameter(parameterName);
		}
	}

	@Override
	public String[] getParameterNames () {
		// Built once by appending this class's six names after the superclass names, in that
		// order.
		if ( parameterNamesCache == null ) {
			List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			names.add("maxOpenRate");
			names.add("openRate");
			names.add("closed");
			names.add("showBatchesInFlowchart");
			names.add("actionOnPortion");
			names.add("portionSize");
			parameterNamesCache = names.toArray(new String[names.size()]);
		}
		return parameterNamesCache;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors12 = createElementDescriptors(Valve.class);

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors () {
		return elementDescriptors12;
	}

	/**
	 * Fires when the current portion is full; restartPortionTimer schedules it with an explicit
	 * delay.
	 */
	public EventTimeout portionPassed = new EventTimeout(this);

	/**
	 * Restarted by setNewBatch; it forwards the batch and calls onNewBatchIn.
	 */
	public EventTimeout eventOnNewBatchIn = new EventTimeout(this);

	/**
	 * Zero-delay follow-up started by portionPassed; its only job is to call onPortion.
	 */
	public EventTimeout eventOnPortionPassed = new EventTimeout(this);

	/**
	 * Fires when the requested dispense amount has passed; restartDispenseTimer schedules it.
	 */
	public EventTimeout dispenseCompleted = new EventTimeout(this);

	public EventTimeout eventOnDispenseCompleted = new EventTimeout(this);

	/**
	 * Restarted by addLevelElements whenever the in rate changes.
	 */
	public EventTimeout eventOnRateChange = new EventTimeout(this);

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf (EventTimeout evt) {
			if ( evt == portionPassed ) {
				return "portionPassed";
			}
			if ( evt == eventOnNewBatchIn ) {
				return "eventOnNewBatchIn";
			}
			if ( evt == eventOnPortionPassed ) {
				return "eventOnPortionPassed";
			}
			if ( evt == dispenseCompleted ) {
				return "dispenseCompleted";
			}
			if ( evt == eventOnDispenseCompleted ) {
				return "eventOnDispenseCompleted";
			}
			if ( evt == eventOnRateChange ) {
				return "eventOnRateChange";
			}
		return super.getNameOf(evt);
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf (EventTimeout evt) {
			if ( evt == portionPassed ) {
				return EVENT_TIMEOUT_MODE_USER;
			}
			if ( evt == eventOnNewBatchIn ) {
				return EVENT_TIMEOUT_MODE_USER;
			}
			if ( evt == eventOnPortionPassed ) {
				return EVENT_TIMEOUT_MODE_USER;
			}
			if ( evt == dispenseCompleted ) {
				return EVENT_TIMEOUT_MODE_USER;
			}
			if ( evt == eventOnDispenseCompleted ) {
				return EVENT_TIMEOUT_MODE_USER;
			}
			if ( evt == eventOnRateChange ) {
				return EVENT_TIMEOUT_MODE_USER;
			}
		return super.getModeOf(evt);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime (EventTimeout evt) {
		// All six events report a first occurrence of zero.
		if (evt == portionPassed) {
			return toModelTime(0, MINUTE);
		}
		if (evt == eventOnNewBatchIn) {
			return toModelTime(0, SECOND);
		}
		if (evt == eventOnPortionPassed) {
			return toModelTime(0, SECOND);
		}
		if (evt == dispenseCompleted) {
			return toModelTime(0, MINUTE);
		}
		if (evt == eventOnDispenseCompleted) {
			return toModelTime(0, SECOND);
		}
		if (evt == eventOnRateChange) {
			return toModelTime(0, SECOND);
		}
		return super.getFirstOccurrenceTime(evt);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf (EventTimeout evt) {
		// portionPassed and dispenseCompleted report one minute here, but the code always restarts
		// them with explicit delays. The other four report zero seconds, so restart() with no
		// argument schedules them at the current time.
		if (evt == portionPassed) {
			return toModelTime(1, MINUTE);
		}
		if (evt == eventOnNewBatchIn) {
			return toModelTime(0, SECOND);
		}
		if (evt == eventOnPortionPassed) {
			return toModelTime(0, SECOND);
		}
		if (evt == dispenseCompleted) {
			return toModelTime(1, MINUTE);
		}
		if (evt == eventOnDispenseCompleted) {
			return toModelTime(0, SECOND);
		}
		if (evt == eventOnRateChange) {
			return toModelTime(0, SECOND);
		}
		return super.evaluateTimeoutOf(evt);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf (EventTimeout evt) {
			if ( evt == portionPassed ) {
					// The snapshot is taken before startNewPortion copies portionSize into
					// portionAmount. The size reported to onPortion therefore reflects the
					// finished portion even if portionSize changed in the meantime.
					passedPortionAmount = portionAmount;
					eventOnPortionPassed.restart();
					startNewPortion();
					restartPortionTimer();
				return;
			}
			if ( evt == eventOnNewBatchIn ) {
					// The hook runs first, and the batch reaches out only if the valve is open at
					// that moment; onChange_closed_xjal forwards it on reopening.
					onNewBatchIn(batch);
					if ( !isClosed() ) {
						out.setBatch(batch, batchColor);
					}
				return;
			}
			if ( evt == eventOnPortionPassed ) {
					onPortion(passedPortionAmount);
				return;
			}
			if ( evt == dispenseCompleted ) {
					// The order matters: the snapshot comes before dispenseAmount is zeroed, and
					// the zeroing comes before close(), so amountDispensedSoFar returns 0 once the
					// valve is closed.
					dispensedAmount = dispenseAmount;
					eventOnDispenseCompleted.restart();
					dispenseAmount = 0;
					close();
				return;
			}
			if ( evt == eventOnDispenseCompleted ) {
					onDispensed(dispensedAmount);
				return;
			}
			if ( evt == eventOnRateChange ) {
					// Reads the in rate when the event fires, not when the change was detected.
					onRateChange(in.rate());
				return;
			}
		super.executeActionOf(evt);
	}

	@Override
	boolean connectTo (FluidPort port, FluidBlock tank) {
		// After the base connection succeeds, the tank is passed to the propagate method of each
		// port other than the one just connected. A connection made on one side therefore also
		// reaches the port on the other side.
		if ( !super.connectTo(port, tank) ) {
			return false;
		}
		if ( port != out ) {
			out.propagate(tank);
		}
		if ( port != in ) {
			in.propagate(tank);
		}
		return true;
	}

	@Override
	int reserveRates (int freeBoundIndex) {
		// Chains the free index through in and then out; the return value is whatever out leaves
		// as the next free index.
		freeBoundIndex = in.assignIndex(freeBoundIndex);
		return out.assignIndex(freeBoundIndex);
	}

	@Override
	void currentTime () {
		// Rebuilds all four constraints: a zero rate on each unconnected port, equal rates on in
		// and out (so the valve stores nothing), and the cap from rateLimit on out.
		inRateConstraint = addUnconnectedZeroRate(in);
		outRateConstraint = addUnconnectedZeroRate(out);
		bothRateConstraint = addEqualRate(in, out);
		updateValveConstraint();
	}

	@Override
	void addLevelElements () {
		// Acts only when the solved rate differs from the port's stored rate. Both integrators
		// then switch to the new rate, and both timeouts are rescheduled because the time left
		// depends on it. The rate-change event is queued last.
		if ( in.rate() != getRate(in) ) {
			in.updateRate();
			out.updateRate();
			portionIntegrator.setChangeRate(in.rate());
			dispenseIntegrator.setChangeRate(in.rate());
			restartPortionTimer();
			restartDispenseTimer();
			eventOnRateChange.restart();
		}
	}

	private void updateValveConstraint () {
		// Removes the previous cap before adding the new one, so this valve keeps a single
		// max-rate constraint at any time.
		removeConstraint(valveConstraint);
		valveConstraint = addMaxRate(out, rateLimit());
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Returns true if the valve is currently closed.
	 */
	public boolean isClosed () {
		return closed;
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * opens this valve
	 */
	public void open () {
		set_closed(false);
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * closes this valve
	 */
	public void close () {
		set_closed(true);
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * toggles this valve
	 */
	public void toggle () {
		set_closed(!closed);
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Returns amount of material passed in the reset portion, i.e. from anytime between when the portion was reached, to when it was last reset.
	 */
	public double amountPassedInPortion () {
		// Returns 0 while portions are off, even if portionIntegrator still holds an old value.
		if ( !actionOnPortion ) {
			return 0;
		}
		return portionIntegrator.value();
	}

	private void restartPortionTimer () {
		portionPassed.reset();
		if (!actionOnPortion) {
			return;
		}
		// dT is an amount, not a time. For example, with portionAmount 10 and 4 already passed at
		// an in rate of 2, dT is 6 and the event fires in 3 seconds.
		double dT = portionAmount - amountPassedInPortion();
		// A portion already reached fires immediately. With a zero in rate no event is scheduled,
		// and addLevelElements reschedules it once flow resumes.
		if ( dT <= 0 ) {
			portionPassed.restart(0);
		} else if (in.rate() > 0) {
			portionPassed.restart(dT / in.rate(), SECOND);
		}
	}

	@Override
	public String toString () {
		// Builds a multi-line status report. The portion and dispense sections appear only while
		// those features are active, and maxOpenRate is shown as the raw 1E10 rather than a
		// formatted rate.
		String result = getFullName() + " - " + "Valve"+"\n";
		result += "in:  Rate = " + formatFlowRateUnits(in.rate(), getFlowRateUnits()) + "\n";
		result += "   Amount passed = " + formatAmountUnits(in.amountPassed(), getAmountUnits2()) + "\n";
		result += "   Priority = " + getCount(in) + "\n";
		result += "Maximum rate when open = " + (maxOpenRate ? 1E10 : formatFlowRateUnits(openRate, getFlowRateUnits())) +"\n";
		result += "Rate through the valve:\n";
		result += "   Minimum: " + formatFlowRateUnits(in.minRate(), getFlowRateUnits()) + "\n";
		result += "   Maximum: " + formatFlowRateUnits(in.maxRate(), getFlowRateUnits()) + "\n";
		result += "   Average: " + formatFlowRateUnits(in.averageRate(), getFlowRateUnits()) + "\n";
		result += "Utilization of bandwidth:\n";
		result += "   Current: " + format((int)(100 * utilization())) + "%\n";
		result += "   Total:   " + format((int)(100 * utilizationTotal())) + "% since start of operation\n";
		result += "Currently " + (closed ? "Closed" : "Open") + "\n";
		if (actionOnPortion) {
			result += "Recurrent action on portion of " + formatAmountUnits(portionAmount, getAmountUnits2()) + " is on" + "\n";
			result += "   Amount dispensed in current portion = " + formatAmountUnits(amountPassedInPortion(), getAmountUnits2()) + "\n";
		}
		if ( dispenseAmount > 0 ) {
			result += "Now dispensing " + formatAmountUnits(dispenseAmount, getAmountUnits2()) + " and will close then" + "\n";
			result += "   Amount dispensed so far = " + formatAmountUnits(amountDispensedSoFar(), getAmountUnits2()) + "\n";
		}
		result += "Batch: " + in.batch() + "\n";
		return result;
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Returns total amount of material passed through this valve.
	 */
	public double amountPassed () {
		return in.amountPassed();
	}

	private void setNewBatch (Object newBatch, Color newBatchColor) {
		// Ignores null and any batch equal to the current one by equals, so onNewBatchIn fires
		// only when the batch actually changes.
		if ( (newBatch == null) || newBatch.equals(batch) ) {
			return;
		}
		batch = newBatch;
		batchColor = newBatchColor;
		eventOnNewBatchIn.restart();
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Instructs to dispense a certain amount of material. Valve will then close after the material was dispensed.
	 * <p>
	 * <b>Arguments</b>:<br><u><code>amount</code></u>  - the amount to dispense
	 */
	public void dispense (double amount) {
		// Rejects non-positive or too-small amounts before any state changes.
		checkPositiveValue("amount in dispense()", amount);
		checkTinyValue("amount in dispense()", amount);
		dispenseAmount = amount;
		// Starts counting from zero, with dispenseAmount as the integrator's upper limit. A second
		// call replaces a dispense still in progress.
		dispenseIntegrator.setValue(0);
		dispenseIntegrator.setUpperLimit(dispenseAmount);
		// Has no effect if the valve is already open. For example, dispense(5) at an in rate of
		// 0.5 completes in 10 seconds, and then dispenseCompleted closes the valve.
		open();
		restartDispenseTimer();
	}

	@Override
	void onLevelsCreated () {
		// Clears the port indices so that reserveRates can assign them afresh.
		in.resetIndex();
		out.resetIndex();
	}

	@Override
	void beforeInitialize () {
		// Drops the constraint references so that constraintsToString prints nothing until
		// currentTime rebuilds them.
		inRateConstraint = null;
		outRateConstraint = null;
		bothRateConstraint = null;
		valveConstraint = null;
	}

	/**
	 * Unlike bandwidth, this gives the solver the finite value 1E10 for an unlimited valve.
	 */
	private double rateLimit () {
		if ( closed ) {
			return 0;
		}
		if ( maxOpenRate ) {
			return 1E10;
		}
		return openRate;
	}

	public double amountPassed (AmountUnits units) {
		// Rejects units whose amount type does not fit this block before converting from cubic
		// meters; the other unit overloads do the same.
		checkAmountType(units.getAmountType());
		return CUBIC_METER.convertTo(amountPassed(), units);
	}

	public void dispense (double amount, AmountUnits units) {
		checkAmountType(units.getAmountType());
		dispense(units.convertTo(amount, CUBIC_METER));
	}

	public double amountPassedInPortion (AmountUnits units) {
		checkAmountType(units.getAmountType());
		return CUBIC_METER.convertTo(amountPassedInPortion(), units);
	}

	@Override
	AmountType defaultAmountType () {
		// If maxOpenRate is true, the type starts as ANY; otherwise it comes from openRate's
		// units. When portions are on, portionSize's type must be compatible with it and then
		// replaces it.
		AmountType result;
		if (maxOpenRate) {
			result = AmountType.ANY;
		} else {
			result = getUnitsForCodeOf_openRate().getAmountUnits().getAmountType();
		}
		if (actionOnPortion) {
			AmountType other = getUnitsForCodeOf_portionSize().getAmountType();
			checkCompatible(result, other);
			result = other;
		}
		return result;
	}

	public double currentRate () {
		// Reads out, which bothRateConstraint keeps equal to the in rate.
		return out.rate();
	}

	public double currentRate (FlowRateUnits units) {
		checkAmountType(units.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(currentRate(), units);
	}

	@Override
	FlowRateUnits getFlowRateUnits () {
		return getUnitsForCodeOf_openRate();
	}

	@Override
	void afterInitialize () {
		super.afterInitialize();
		// Passes this valve through both ports once the superclass has initialized.
		in.propagate(this);
		out.propagate(this);
	}

	@Override
	public String constraintsToString () {
		String result = "";
		if ( inRateConstraint != null ) {
			result += inRateConstraint + "\n";
		}
		if ( outRateConstraint != null ) {
			result += outRateConstraint + "\n";
		}
		if ( bothRateConstraint != null ) {
			result += bothRateConstraint + "\n";
		}
		if ( valveConstraint != null ) {
			result += valveConstraint + "\n";
		}
		return result;
	}

	private void startNewPortion () {
		// Validation happens here, so a bad portionSize fails when a portion starts rather than
		// when it is set.
		checkPositiveValue("portionSize", portionSize);
		checkTinyValue("portionSize", portionSize);
		// Captures portionSize for the whole portion and restarts the count from zero, capped at
		// that size.
		portionAmount = portionSize;
		portionIntegrator.setValue(0);
		portionIntegrator.setUpperLimit(portionAmount);
	}

	private void restartDispenseTimer () {
		// Mirrors restartPortionTimer: it resets first and stays reset when nothing is being
		// dispensed. For example, dispenseAmount 5 with 2 already dispensed at a rate of 1 fires
		// in 3 seconds.
		dispenseCompleted.reset();
		if ( dispenseAmount <= 0 ) {
			return;
		}
		double dT = dispenseAmount - amountDispensedSoFar();
		if ( dT <= 0 ) {
			dispenseCompleted.restart(0);
		} else if (in.rate() > 0) {
			dispenseCompleted.restart(dT / in.rate(), SECOND);
		}
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Returns the amount of material already dispensed in requested dispensing amount (specified in the last dispense() call).
	 */
	public double amountDispensedSoFar () {
		// Returns 0 when no dispense is active, including after completion zeroes dispenseAmount.
		if ( dispenseAmount <= 0 ) {
			return 0;
		}
		return dispenseIntegrator.value();
	}

	public double amountDispensedSoFar (AmountUnits units) {
		checkAmountType(units.getAmountType());
		return CUBIC_METER.convertTo(amountDispensedSoFar(), units);
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Returns the ratio between current rate and the total (maximum) rate through the valve.
	 */
	public double utilization () {
		// For example, openRate 2 with an in rate of 0.5 gives 0.25. A closed valve gives 0, and
		// so does an unlimited valve, because its bandwidth is infinite.
		double t = bandwidth();
		if ( t <= 0 ) {
			return 0;
		}
		if ( t == Double.POSITIVE_INFINITY ) {
			return 0;
		}
		return in.rate() / t;
	}

	public double utilizationTotal () {
		// The ratio of the average in rate to rateIntegrator's average. For example, averages of
		// 0.25 and 0.5 give 0.5. An infinite or non-positive bandwidth average gives 0.
		double total = rateIntegrator.average();
		if ( (total == Double.POSITIVE_INFINITY) || (total <= 0) ) {
			return 0;
		}
		return averageRate() / total;
	}

	public double averageRate () {
		return in.averageRate();
	}

	public double averageRate (FlowRateUnits units) {
		checkAmountType(units.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(averageRate(), units);
	}

	private double bandwidth () {
		// Same cases as rateLimit, but an unlimited valve reports positive infinity here.
		if ( closed ) {
			return 0;
		}
		if ( maxOpenRate ) {
			return Double.POSITIVE_INFINITY;
		}
		return openRate;
	}

	@Override
	public void resetStats () {
		// Clears the bandwidth integrator and both ports' statistics, so utilizationTotal restarts
		// from the current state.
		rateIntegrator.reset();
		in.resetStats();
		out.resetStats();
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Returns the amount requested in the last dispense() call, or 0 when no dispensing is in progress.
	 */
	public double amountBeingDispensed () {
		// Cleared to 0 by dispenseCompleted, so this returns 0 once the valve has closed after
		// dispensing.
		return dispenseAmount;
	}

	public double amountBeingDispensed (AmountUnits units) {
		checkAmountType(units.getAmountType());
		return CUBIC_METER.convertTo(amountBeingDispensed(), units);
	}

	private double timeNow () {
		return time();
	}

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

	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Anonymous subclass that routes every batch received on in through setNewBatch.
	 */
	public FluidInPort in = new FluidInPort(this) {
		@Override
		void onBatchReceived (Object newBatch, Color newBatchColor) {
			setNewBatch(newBatch, newBatchColor);
		}
	};

	public FluidOutPort out = new FluidOutPort(this) {
	};

	/**
	 * Set by resolveTanks to the owner when the owner is a MixTank, and null otherwise;
	 * processTank works the same way for ProcessTank.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient MixTank mixTank;

	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient ProcessTank processTank;

	@MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI protected static final Font _commentText_Font = new Font("SansSerif", Font.PLAIN, 12);
	@MireMexInternalCodegenAPI protected static final Font _commentText1_Font = _commentText_Font;
	protected static final Color _iconBackground_Fill_Color = new Color(-11051052, true);
	/**
	 * Shape ids that onShapeClick switches on; _SHAPE_NEXT_ID_xjal is one past the last id.
	 */
	@MireMexInternalCodegenAPI protected static final int _iconClickSensor = 3;
	@MireMexInternalCodegenAPI protected static final int _iconInfoIn = 4;
	@MireMexInternalCodegenAPI protected static final int _iconInfo = 5;
	@MireMexInternalCodegenAPI protected static final int _iconBackground = 6;
	@MireMexInternalCodegenAPI protected static final int _iconInfoButton = 7;
	@MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine = 8;
	@MireMexInternalCodegenAPI protected static final int _indicatorInError = 9;
	@MireMexInternalCodegenAPI protected static final int _indicatorOutError = 10;
	@MireMexInternalCodegenAPI protected static final int _iconIndicators = 11;
	@MireMexInternalCodegenAPI protected static final int _commentLine = 12;
	@MireMexInternalCodegenAPI protected static final int _commentText = 13;
	@MireMexInternalCodegenAPI protected static final int _commentLine1 = 14;
	@MireMexInternalCodegenAPI protected static final int _commentText1 = 15;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 16;
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapePolyLine iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeOval indicatorInError;
	protected ShapeOval indicatorOutError;
	protected ShapeGroup iconIndicators;
	protected ShapeLine commentLine;
	protected ShapeText commentText;
	protected ShapeLine commentLine1;
	protected ShapeText commentText1;

	/**
	 * Point offsets relative to the shape's position. Each call returns a new array, and the
	 * length matches the point count passed in updateStructure.
	 */
	@MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDX_xjal() {
		return new double[]{0,-2,-12,-12,-2,8,8};
	}

	@MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[]{0,1,-5,9,3,9,5};
	}

	@MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[]{0,0,0,0,0,0,0};
	}

	@MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDX_xjal() {
		return new double[]{0,0,10,20,20,10};
	}

	@MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDY_xjal() {
		return new double[]{0,-14,-8,-14,0,-6};
	}

	@MireMexInternalCodegenAPI protected static final double[] _iconBackground_pointsDZ_xjal() {
		return new double[]{0,0,0,0,0,0};
	}

	@MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[]{0,0,-8};
	}

	@MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[]{0,-10,-5};
	}

	@MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[]{0,0,0};
	}

	protected Level level2;

	private Level[] levels12;

	@MireMexInternalCodegenAPI
	private void initializeStructure() {
		// Adds the hidden comment shapes to level2, so updateStructure must have created them
		// first.
		level2.addAll(new LevelElement[]{commentLine, commentText, commentLine1, commentText1});
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Shows the current rate through the valve.
	 */
	@MireMexInternalCodegenAPI
	private void updateIconText (ShapeText shape) {
			// Places the label and sets its text to the current in rate on each dynamic update.
			shape.setX(10);
			shape.setY(6);
			shape.setText(in.rate());
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Shows the indicators of the valve.
	 */
	@MireMexInternalCodegenAPI
	private void updateIconGroup (ShapeGroup shape) {
			shape.setVisible(isCountersVisible());
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Visually changes icon body to indicate the flow opening of this valve.
	 */
	@MireMexInternalCodegenAPI
	private void updateIconFill (ShapePolyLine shape) {
			// Uses the closed color while the valve is closed or openRate is not positive.
			// Otherwise FluidColors.flowColor picks the color from whether anything has passed,
			// the batch setting, the in rate and the in color.
			shape.setFillColor
			(isClosed() || (openRate <= 0) ? FluidColors.closedColor : FluidColors.flowColor(amountPassed() > 0, showBatchesInFlowchart, in.rate(), in.color()))
			;
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Used to fill info button with default color
	 */
	@MireMexInternalCodegenAPI
	private void setIconFillDefault (ShapePolyLine shape) {
			shape.setFillColor(FluidColors.infoButtonColor);
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Used to draw info button division line
	 */
	@MireMexInternalCodegenAPI
	private void setIconLineColor (ShapeLine shape) {
			shape.setColor(ColorConstants.white);
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Shows the indicator while the in port reports an error.
	 */
	@MireMexInternalCodegenAPI
	private void updateInIndicator (ShapeOval shape) {
		// Keeps the error oval hidden unless the in port reports an error.
		boolean isError = in.isError();
		shape.setVisible(isError);
		if ( isError ) {
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	/**
	 * <h3>Description</h3>
	 * <p>
	 * Shows the indicator while the out port reports an error.
	 */
	@MireMexInternalCodegenAPI
	private void updateOutIndicator (ShapeOval shape) {
		boolean isError = out.isError();
		shape.setVisible(isError);
		if ( isError ) {
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	@Override
	public Level[] getLevels() {
		return levels12;
	}

	@MireMexInternalCodegenAPI
	private void updateStructure() {
		// The click sensor and the info button forward clicks to onShapeClick with their ids; the
		// other shapes refresh themselves through updateDynamicProperties.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 62.0, 48.0, 0.0, null, null, 7, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick (double x, double y) {
				return onShapeClick(_iconClickSensor, 0, x, y);
			}
		};
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 4.0, -7.0, 0.0, 0.0, ColorConstants.blue, ".", _iconInfoIn_Font, ALIGNMENT_CENTER) {
			@Override
			public void updateDynamicProperties() {
				updateIconText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 50.0, 57.0, 0.0, null, _iconBackground_Fill_Color, 6, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), true, 10.0, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIconFill(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 70.0, 53.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				setIconFillDefault(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick (double x, double y) {
				return onShapeClick(_iconInfoButton, 0, x, y);
			}
		};
		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 62.0, 48.0, 0.0, null, 8.0, 5.0, 0.0, 1, 10.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				setIconLineColor(this);
				super.updateDynamicProperties();
			}
		};
		indicatorInError = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateInIndicator(this);
				super.updateDynamicProperties();
			}
		};
		indicatorOutError = new ShapeOval(SHAPE_DRAW_2D, true, 20.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 0.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateOutIndicator(this);
				super.updateDynamicProperties();
			}
		};
		// The comment lines and texts are created with visibility off and stay hidden.
		commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 140.0, 700.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1, 10.0, LINE_STYLE_SOLID);
		commentLine.setVisible(false);
		commentText = new ShapeText(SHAPE_DRAW_2D, false, 140.0, 685.0, 0.0, 0.0, ColorConstants.black, "Batches", _commentText_Font, ALIGNMENT_LEFT);
		commentText.setVisible(false);
		commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 140.0, 850.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1, 10.0, LINE_STYLE_SOLID);
		commentLine1.setVisible(false);
		commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 140.0, 835.0, 0.0, 0.0, ColorConstants.black, "Animation", _commentText1_Font, ALIGNMENT_LEFT);
		commentText1.setVisible(false);
	}

	@MireMexInternalCodegenAPI private void resetVariables() {
		// Relies on updateStructure having already run, since the groups wrap iconInfoIn and the
		// two indicator ovals.
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{iconInfoIn}) {
			@Override
			public void updateDynamicProperties() {
				updateIconGroup(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick (double x, double y) {
				return onShapeClick(_iconInfo, 0, x, y);
			}
		};
		iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{ indicatorInError, indicatorOutError });
	}

	@MireMexInternalCodegenAPI private void afterCreate() {
	}

	private void createLevels6() {
		// Adds level2 after the superclass's levels, then builds the shapes.
		level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0.0, true, true );
		levels12 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level2});
		updateStructure();
	}

	@Override
	@MireMexInternalCodegenAPI public boolean onShapeClick (int id, int level, double x, double y) {
		// A click on the sensor returns true. A click on the info group hides the counters, and
		// the info button toggles them; both of these return false.
		switch ( id ) {
			case _iconClickSensor: {
				ShapePolyLine shape = iconClickSensor;
				return true;
			}
			case _iconInfo: {
				ShapeGroup shape = iconInfo;
				setCountersVisible(false);
				return !true;
			}
			case _iconInfoButton: {
				ShapePolyLine shape = iconInfoButton;
				if (isCountersVisible()) {
					setCountersVisible(false);
				} else {
					setCountersVisible(true);
				}
				return !true;
			}
		}
		return super.onShapeClick(id, level, x, y);
	}

	@Override
	@MireMexInternalCodegenAPI public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@Override
	@MireMexInternalCodegenAPI public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	@Override
	@MireMexInternalCodegenAPI public String getNameOf (Port<?, ?> port) {
		if ( port == in ) {
			return "in";
		}
		if ( port == out ) {
			return "out";
		}
		return super.getNameOf(port);
	}

	public MixTank get_MixTank() {
		// Returns null unless the owner is a MixTank.
		Agent owner = getOwner();
		if (owner instanceof MixTank) {
			return ((MixTank)owner);
		}
		return null;
	}

	public ProcessTank get_ProcessTank() {
		Agent owner = getOwner();
		if (owner instanceof ProcessTank) {
			return ((ProcessTank)owner);
		}
		return null;
	}

	@Override
	public AgentList<? extends Valve> getPopulation() {
		// Casts only; the superclass's population is assumed to hold Valve instances.
		return (AgentList<? extends Valve>)super.getPopulation();
	}

	@Override
	public List<? extends Valve> agentsInRange(double range) {
		return (List<? extends Valve>)super.agentsInRange(range);
	}

	@Override
	@MireMexInternalCodegenAPI public boolean isLoggingToDB (EventOriginator originator) {
		// None of the six valve events is logged to the database.
		if ( originator == portionPassed ) {
			return false;
		}
		if ( originator == eventOnNewBatchIn ) {
			return false;
		}
		if ( originator == eventOnPortionPassed ) {
			return false;
		}
		if ( originator == dispenseCompleted ) {
			return false;
		}
		if ( originator == eventOnDispenseCompleted ) {
			return false;
		}
		if ( originator == eventOnRateChange ) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}

	public Valve() {
	}

	public Valve(boolean maxOpenRate, double openRate, boolean closed, boolean showBatchesInFlowchart, boolean actionOnPortion, double portionSize) {
		// Marks the parameters as set and assigns them directly, so no validation or change hooks
		// run here.
		markParametersAreSet();
		this.maxOpenRate = maxOpenRate;
		this.openRate = openRate;
		this.closed = closed;
		this.showBatchesInFlowchart = showBatchesInFlowchart;
		this.actionOnPortion = actionOnPortion;
		this.portionSize = portionSize;
	}

	public Valve(Engine model, Agent owner, AgentList<? extends Valve> ownerPopulation) {
		// Builds the levels and shapes and resolves the owning tank as soon as the engine-bound
		// valve is constructed.
		super(model, owner, ownerPopulation);
		initBase();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal () {
		super.onOwnerChanged_xjal();
		// The owner changed, so the cached tank references are looked up again.
		resolveTanks();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initBase();
	}

	@MireMexInternalCodegenAPI
	private void initBase() {
		createLevels6();
		resolveTanks();
	}

	@MireMexInternalCodegenAPI private void resolveTanks() {
		// resolve owner
		this.mixTank = get_MixTank();
		this.processTank = get_ProcessTank();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();

		// The integrators must exist before the presentation initializes, since the icon callbacks
		// read rates and amounts through them.
		initPlainVariables();

		Map usdCollections = (Map) ((getRootAgent()).ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		// Creates the shape groups, which wrap shapes built earlier by updateStructure.
		resetVariables();

		initializeStructure();

		level2.initialize();

		// Initializes the presentation with level2 and then the icon with its six shapes, in the
		// order listed.
		presentation.initialize_xjal(false, false, new Object[]{level2});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.Valve.icon", "modelElementDescriptors"), true, true, new Object[]{
			iconClickSensor,
			iconInfo,
			iconBackground,
			iconInfoButton,
			iconInfoButtonLine,
			iconIndicators
		});
		icon.setIconOffsets(50, 40);

		setupInitialConditions_xjal(Valve.class);

		afterCreate();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
			super.doStart();
			// Starts all six events, which getFirstOccurrenceTime reports as due at zero.
			portionPassed.start();
			eventOnNewBatchIn.start();
			eventOnPortionPassed.start();
			dispenseCompleted.start();
			eventOnDispenseCompleted.start();
			eventOnRateChange.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup () {
		super.onStartup();
		// The flag makes this body run only once. It validates openRate, activates both ports and
		// joins them.
		if (!startUpExecutedWorkaround) {
			startUpExecutedWorkaround = true;
			checkNonNegative("openRate", openRate);
			checkTinyDelta("openRate", openRate);
			in.activate();
			out.activate();
			joinPorts(in, out);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI private void initPlainVariables() {
		// Resets the dispense and batch state and captures portionSize. It also recreates the
		// three integrators, with rateIntegrator starting from the current bandwidth.
		portionAmount = portionSize;
		batch = null;
		batchColor = null;
		dispenseAmount = 0;
		portionIntegrator = new LinearIntegrator(this, 0.0, 0.0, Double.POSITIVE_INFINITY, 1.0E-6);
		dispenseIntegrator = new LinearIntegrator(this, 0.0, 0.0, Double.POSITIVE_INFINITY, 1.0E-6);
		rateIntegrator = new LinearIntegrator(this, bandwidth(), 0.0, Double.POSITIVE_INFINITY, 1.0E-9);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Tears down the events and ports before logging final fluid statistics, then calls the
		// superclass last.
		portionPassed.onDestroy();
		eventOnNewBatchIn.onDestroy();
		eventOnPortionPassed.onDestroy();
		dispenseCompleted.onDestroy();
		eventOnDispenseCompleted.onDestroy();
		eventOnRateChange.onDestroy();
		in.onDestroy();
		out.onDestroy();
		// The portion units are logged only when portions are on, and the rate units only when the
		// valve is not unlimited; otherwise null is passed.
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidUnitsLogEntry(this, actionOnPortion ? getUnitsForCodeOf_portionSize().getName() : null, maxOpenRate ? null : getUnitsForCodeOf_openRate().getName()));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidUtilizationLogEntry(this, utilizationTotal()));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidRatesLogEntry(this, "in", in.amountPassed(), in.minRate(), in.maxRate(), in.averageRate()));
		super.onDestroy();
	}
}
