/*
 * Models a fluid source that feeds one output port, either from an unlimited supply or from a
 * limited stored amount. The stored amount lives in a linear integrator whose value falls at the
 * current outflow rate. Parameter changes validate the new value, rebuild the solver constraints
 * (rate ceiling, zero rate when empty, zero rate while unconnected) and solve again. When the
 * output rate changes, the port rate, the integrator slope and the empty and batchswitch timeouts
 * are refreshed. The limited amount is split into a FIFO queue of batch records whose head is the
 * batch now leaving. Injected fluid waits in a pending list until startup sets the ready flag, and
 * each new head batch is announced through a zero-delay event that tags the port.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.markup.StorageTankDataSource;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeCurve;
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
 * Generates fluid at a set (or maximum possible) rate, either from an infinite
 * supply or from a limited amount that can be replenished at run-time with
 * the inject functions.
 */

public class FluidSource extends FluidBlock implements StorageTankDataSource {

	/**
	 * When true, the rate constraint uses a ceiling of 1e10 in place of rate, and
	 * defaultAmountType accepts any amount type.
	 */
	public boolean maxRate;
	/**
	 * Maximum outflow, stored in cubic meters per second; the overloads that take units convert to
	 * and from this base unit.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
	public double rate;
	/**
	 * Selects unlimited mode: the integrator holds positive infinity, the batch queue holds one
	 * record of infinite size, and resetVariables discards pending injections.
	 */
	public boolean infiniteCapacity;
	/**
	 * Starting stored amount in cubic meters for limited mode; a value that is not above zero
	 * leaves the batch queue empty.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double initialAmount;
	public boolean customPriority;
	/**
	 * Read only while customPriority is true; a value p sets the out port's priority count to p
	 * through initializeStructure.
	 */
	public int priorityOutCustom;
	/**
	 * When true, createLevel returns customBatch and batchColorOf uses the custom colour rules;
	 * otherwise DEFAULT_BATCH with the plain fluid colour is used.
	 */
	public boolean modeBatchCustom;
	public Object customBatch;
	/**
	 * In custom batch mode, chooses the overridable batchColor hook over FluidColors.colorOf for
	 * batch colours.
	 */
	public boolean customBatchColor;
	/**
	 * Tank markup that gets this source as its data source in onStartup and whenever
	 * set_storageTank assigns a non-null tank.
	 */
	public StorageTank storageTank;
	/**
	 * If false, makeMaster paints the icon with the plain fluid colour instead of the head batch
	 * colour.
	 */
	public boolean showBatchesInFlowchart;
	/**
	 * Static, so one lazily built array of parameter names is shared by all instances of this
	 * class.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;
	/**
	 * Handle of the current maximum-rate constraint, kept so updateRateConstraint can remove it
	 * before adding its replacement.
	 */
	private RateConstraint rateConstraint;
	/**
	 * Zero-rate constraint on out that exists only while the stored amount is zero or below; null
	 * otherwise.
	 */
	private RateConstraint emptyConstraint;
	/**
	 * Constraint from addUnconnectedZeroRate for the out port, added in currentTime and listed by
	 * constraintsToString.
	 */
	private RateConstraint connectionConstraint;
	/**
	 * Extra priority above 1 that was last added to the out port's count; starts at -1 so the
	 * first initializeStructure call takes nothing back.
	 */
	private int priorityOffset;
	/**
	 * "Default" batch if custom ones are not set.
	 */
	public static final BatchTypes DEFAULT_BATCH = BatchTypes.DEFAULT_BATCH;
	/**
	 * Last batch announced; announceBatch skips any batch equal to it, so the port is re-tagged
	 * only when the batch actually changes.
	 */
	private Object lastBatch;
	/**
	 * Largest amount the source has held: set to the initial (or infinite) amount, then raised
	 * whenever an injection pushes the amount higher.
	 */
	private double capacity;

	/**
	 * Dynamic event carrying a batch and its colour; when it fires, execute runs the base action
	 * first and then hands both values to the owning source, which calls onNewBatchOut and tags
	 * the out port.
	 */
	public static class eventOnNewBatchOut extends DynamicEvent {

		public Object batch;
		public Color color;

		/**
		 * Relative-time form; delegates with absoluteTime false.
		 */
		public eventOnNewBatchOut(
			final FluidSource owner,
			final double timeTillEvent,
			final Object parameterBatch,
			final Color parameterColor
		) {
			this(owner, timeTillEvent, false, parameterBatch, parameterColor);
		}
		/**
		 * Same as the constructor above, with the delay given in the stated time units.
		 */
		public eventOnNewBatchOut(
				final FluidSource owner,
				final double timeTillEvent,
				final TimeUnits units,
				final Object parameterBatch,
				final Color parameterColor
		) {
			this(owner, timeTillEvent, units, false, parameterBatch, parameterColor);
		}
		public eventOnNewBatchOut(
			final FluidSource owner,
			final double timeTillEvent,
			final boolean absoluteTime,
			final Object parameterBatch,
			final Color parameterColor
		) {
			super(owner, timeTillEvent, absoluteTime);
			this.batch = parameterBatch;
			this.color = parameterColor;
		}
		public eventOnNewBatchOut(
				final FluidSource owner,
				final double timeTillEvent,
				final TimeUnits units,
				final boolean absoluteTime,
				final Object parameterBatch,
				final Color parameterColor
		) {
			super(owner, timeTillEvent, units, absoluteTime);
			this.batch = parameterBatch;
			this.color = parameterColor;
		}

		@Override
		@MireMexInternalCodegenAPI
		public  void execute() {
			// The owner is reached through getAgent and cast back to FluidSource after the base
			// execute has run.
			super.execute();
			((FluidSource)getAgent()).on_eventOnNewBatchOut_xjal(this.batch,this. color);
		}

	}

	@MireMexInternalCodegenAPI
	public boolean _maxRate_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Every setter follows one pattern: it does nothing when the value is unchanged; otherwise it
	 * stores the value, runs the field's change handler with the old value, then calls the generic
	 * onChange.
	 */
	public void set_maxRate(boolean newValue) {
		if (newValue == maxRate) {
			return;
		}
		final boolean _old = maxRate;
		maxRate = newValue;
		onChange_maxRate_xjal(_old);
		onChange();
	}

	/**
	 * Reruns the change handler, passing the current value as the old one, for callers that
	 * assigned the field directly.
	 */
	protected void onChange_maxRate() {
		onChange_maxRate_xjal(maxRate);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maxRate_xjal(boolean oldValue) {
		// The rate constraint is rebuilt and the network solved again only when initOwnerState
		// returns true.
		if (initOwnerState()) {
			updateRateConstraint();
			solve(true, false);
		}
	}

	@MireMexInternalCodegenAPI
	public double _rate_DefaultValue_xjal() {
		return 1.0;
	}

	/**
	 * Converts the stored cubic-meters-per-second value; for example, a rate of 1.0 asked for in a
	 * unit one thousandth the size gives 1000.
	 */
	public double rate(FlowRateUnits returnUnits) {
		return CUBIC_METER_PER_SECOND.convertTo(rate, returnUnits);
	}

	/**
	 * Converts to cubic meters per second first, so the equality test and the validation work in
	 * base units.
	 */
	public void set_rate(double newValue, FlowRateUnits units) {
		set_rate(units.convertTo(newValue, CUBIC_METER_PER_SECOND));
		return;
	}

	public void set_rate(double newValue) {
		if (newValue == rate) {
			return;
		}
		final double _old = rate;
		rate = newValue;
		onChange_rate_xjal(_old);
		onChange();
	}

	protected void onChange_rate() {
		onChange_rate_xjal(rate);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_rate_xjal(double oldValue) {
		checkNonNegative("rate", rate);
		checkTinyDelta("rate", rate);
		if (initOwnerState()) {
			// Replaces the old rate ceiling with one for the new value, then solves so the output
			// rate can follow.
			updateRateConstraint();
			solve(true, false);
		}
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsForCodeOf_rate() {
		return CUBIC_METER_PER_SECOND;
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsOf_rate() {
		return CUBIC_METER_PER_SECOND;
	}

	@MireMexInternalCodegenAPI
	public boolean _infiniteCapacity_DefaultValue_xjal() {
		return true;
	}

	public void set_infiniteCapacity(boolean newValue) {
		if (newValue == infiniteCapacity) {
			return;
		}
		final boolean _old = infiniteCapacity;
		infiniteCapacity = newValue;
		onChange_infiniteCapacity_xjal(_old);
		onChange();
	}

	protected void onChange_infiniteCapacity() {
		onChange_infiniteCapacity_xjal(infiniteCapacity);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_infiniteCapacity_xjal(boolean oldValue) {
		// Switching mode resets the stored amount: positive infinity for unlimited mode, zero for
		// limited mode. A source switched to limited mode therefore holds nothing until inject
		// adds fluid.
		amountIntegrator.setValue(infiniteCapacity ? Double.POSITIVE_INFINITY : 0D);
		capacity = amount();
		// The queue is rebuilt from scratch; in unlimited mode it holds one infinite record, which
		// is announced at once as the current batch.
		batches.clear();
		if (infiniteCapacity) {
			Object _batch = createLevel();
			Color _color = batchColorOf(_batch);
			batches.add(new BatchRecord(_batch, Double.POSITIVE_INFINITY, _color));
			announceBatch(_batch, _color);
		}
		// Recomputes the empty constraint from the new amount, solves, then reschedules the empty
		// and batchswitch timeouts for the new state.
		if (initOwnerState()) {
			addLevelElements2();
			solve(true, false);
			onLevelsCreated2();
			onCreateEnd();
		}
	}

	@MireMexInternalCodegenAPI
	public double _initialAmount_DefaultValue_xjal() {
		return 1000.0;
	}

	public double initialAmount(AmountUnits returnUnits) {
		return CUBIC_METER.convertTo(initialAmount, returnUnits);
	}

	public void set_initialAmount(double newValue, AmountUnits units) {
		set_initialAmount(units.convertTo(newValue, CUBIC_METER));
		return;
	}

	public void set_initialAmount(double newValue) {
		if (newValue == initialAmount) {
			return;
		}
		final double _old = initialAmount;
		initialAmount = newValue;
		onChange_initialAmount_xjal(_old);
		onChange();
	}

	protected void onChange_initialAmount() {
		onChange_initialAmount_xjal(initialAmount);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_initialAmount_xjal(double oldValue) {
		checkNonNegativeValue("initialAmount", initialAmount);
		checkTinyValue("initialAmount", initialAmount);
		// Resets the integrator and capacity to the new initial amount and rewrites the head batch
		// record; later records in the queue are kept.
		updateStructure();
		if (initOwnerState()) {
			addLevelElements2();
			solve(true, false);
			onLevelsCreated2();
			onCreateEnd();
		}
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_initialAmount() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_initialAmount() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public boolean _customPriority_DefaultValue_xjal() {
		return false;
	}

	public void set_customPriority(boolean newValue) {
		if (newValue == customPriority) {
			return;
		}
		final boolean _old = customPriority;
		customPriority = newValue;
		onChange_customPriority_xjal(_old);
		onChange();
	}

	protected void onChange_customPriority() {
		onChange_customPriority_xjal(customPriority);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customPriority_xjal(boolean oldValue) {
		if (initOwnerState()) {
			// Reapplies the out port's priority count from the current priority settings, then
			// solves with the other flag combination.
			initializeStructure();
			solve(false, true);
		}
	}

	@MireMexInternalCodegenAPI
	public int _priorityOutCustom_DefaultValue_xjal() {
		return 1;
	}

	public void set_priorityOutCustom(int newValue) {
		if (newValue == priorityOutCustom) {
			return;
		}
		final int _old = priorityOutCustom;
		priorityOutCustom = newValue;
		onChange_priorityOutCustom_xjal(_old);
		onChange();
	}

	protected void onChange_priorityOutCustom() {
		onChange_priorityOutCustom_xjal(priorityOutCustom);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_priorityOutCustom_xjal(int oldValue) {
		checkNonNegativeInt("priorityOutCustom", priorityOutCustom);
		// A new custom priority changes the count only while customPriority is on; otherwise the
		// count stays at 1.
		if (initOwnerState() && customPriority) {
			initializeStructure();
			solve(false, true);
		}
	}

	@MireMexInternalCodegenAPI
	public boolean _modeBatchCustom_DefaultValue_xjal() {
		return false;
	}

	public void set_modeBatchCustom(boolean newValue) {
		if (newValue == modeBatchCustom) {
			return;
		}
		final boolean _old = modeBatchCustom;
		modeBatchCustom = newValue;
		onChange_modeBatchCustom_xjal(_old);
		onChange();
	}

	protected void onChange_modeBatchCustom() {
		onChange_modeBatchCustom_xjal(modeBatchCustom);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_modeBatchCustom_xjal(boolean oldValue) {
		// Only unlimited mode is updated here, by rewriting the single infinite record in place.
		// In limited mode the new choice reaches later injections through createLevel and
		// batchColorOf.
		if (infiniteCapacity) {
			Object _batch = modeBatchCustom ? createLevel() : DEFAULT_BATCH;
			Color _color = batchColorOf(_batch);
			batches.get(0).batch = _batch;
			batches.get(0).color = _color;
			announceBatch(_batch, _color);
		}
	}

	@MireMexInternalCodegenAPI
	public Object _customBatch_DefaultValue_xjal() {
		return DEFAULT_BATCH;
	}

	public void set_customBatch(Object newValue) {
		if (newValue == customBatch) {
			return;
		}
		final Object _old = customBatch;
		customBatch = newValue;
		onChange_customBatch_xjal(_old);
		onChange();
	}

	protected void onChange_customBatch() {
		onChange_customBatch_xjal(customBatch);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customBatch_xjal(Object oldValue) {
		// A new custom batch re-tags the infinite supply only when custom mode is also on; records
		// already in a limited queue keep their batches.
		if (infiniteCapacity && modeBatchCustom) {
			Object _batch = createLevel();
			Color _color = batchColorOf(_batch);
			batches.get(0).batch = _batch;
			batches.get(0).color = _color;
			announceBatch(_batch, _color);
		}
	}

	@MireMexInternalCodegenAPI
	public boolean _customBatchColor_DefaultValue_xjal() {
		return false;
	}

	public void set_customBatchColor(boolean newValue) {
		if (newValue == customBatchColor) {
			return;
		}
		final boolean _old = customBatchColor;
		customBatchColor = newValue;
		onChange_customBatchColor_xjal(_old);
		onChange();
	}

	protected void onChange_customBatchColor() {
		onChange_customBatchColor_xjal(customBatchColor);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customBatchColor_xjal(boolean oldValue) {
	}

	/**
	 * Overridable colour hook, used by batchColorOf only when both modeBatchCustom and
	 * customBatchColor are true; by default every batch gets the same colour.
	 */
	public Color batchColor(Object batch) {
		return ColorConstants.deepSkyBlue;
	}

	@MireMexInternalCodegenAPI
	public StorageTank _storageTank_DefaultValue_xjal() {
		return null;
	}

	public void set_storageTank(StorageTank newValue) {
		if (newValue == storageTank) {
			return;
		}
		final StorageTank _old = storageTank;
		storageTank = newValue;
		onChange_storageTank_xjal(_old);
		onChange();
	}

	protected void onChange_storageTank() {
		onChange_storageTank_xjal(storageTank);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_storageTank_xjal(StorageTank oldValue) {
		// A null tank is ignored; a non-null one receives this source as its data source.
		if (storageTank != null) {
			storageTank.setDataSource(this);
		}
	}

	@MireMexInternalCodegenAPI
	public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
		return true;
	}

	public void set_showBatchesInFlowchart(boolean newValue) {
		if (newValue == showBatchesInFlowchart) {
			return;
		}
		final boolean _old = showBatchesInFlowchart;
		showBatchesInFlowchart = newValue;
		onChange_showBatchesInFlowchart_xjal(_old);
		onChange();
	}

	protected void onChange_showBatchesInFlowchart() {
		onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_showBatchesInFlowchart_xjal(boolean oldValue) {
	}

	/**
	 * The single output port. Its rate drives the integrator and the timeouts, and its batch is
	 * set by the new-batch event.
	 */
	public FluidOutPort out = new FluidOutPort(this) {

	};

	/**
	 * FIFO queue of batches in the source, oldest first. The head's size field is not reduced as
	 * fluid leaves; onCreateBeforeLevels derives its remaining amount from the integrator.
	 */
	private ArrayList<BatchRecord> batches = new ArrayList<>();
	/**
	 * Injections waiting for resetVariables; they stay here until onStartup sets ready.
	 */
	private LinkedList<BatchRecord> pendingBatches = new LinkedList<>();

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors10 = createElementDescriptors(FluidSource.class);

	/**
	 * Timeout that onLevelsCreated2 restarts to fire when the stored amount reaches zero at the
	 * current outflow.
	 */
	public EventTimeout empty = new EventTimeout(this);

	/**
	 * Timeout that onCreateEnd restarts to fire when the head batch has fully left.
	 */
	public EventTimeout batchswitch = new EventTimeout(this);

	/**
	 * Zero-delay timeout restarted whenever the output rate changes, so onRateChange runs as its
	 * own event at the same model time.
	 */
	public EventTimeout eventOnRateChange = new EventTimeout(this);

	/**
	 * Callback hooks for becoming empty, a new batch going out and a rate change; the default
	 * bodies do nothing.
	 */
	public void onEmpty(){
		return;
	}

	public void onNewBatchOut(Object batch){
		return;
	}

	public void onRateChange(double rate){
		return;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		maxRate = _maxRate_DefaultValue_xjal();
		rate = _rate_DefaultValue_xjal();
		infiniteCapacity = _infiniteCapacity_DefaultValue_xjal();
		initialAmount = _initialAmount_DefaultValue_xjal();
		customPriority = _customPriority_DefaultValue_xjal();
		priorityOutCustom = _priorityOutCustom_DefaultValue_xjal();
		modeBatchCustom = _modeBatchCustom_DefaultValue_xjal();
		customBatch = _customBatch_DefaultValue_xjal();
		customBatchColor = _customBatchColor_DefaultValue_xjal();
		storageTank = _storageTank_DefaultValue_xjal();
		showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
		return;
	}

	@Override
	public boolean setParameter(final String name, final Object v, final boolean useSetters) {
		// With useSetters false the field is assigned without its change handler. Numeric values
		// may arrive as any Number, while flags must be Boolean, so a value of the wrong type
		// fails the cast. Names not handled here go to the superclass.
		switch(name) {
			case "maxRate":
				if (useSetters) {
					set_maxRate((Boolean)v);
				} else {
					maxRate = (Boolean)v;
				}
				return true;
			case "rate":
				if (useSetters) {
					set_rate(((Number)v).doubleValue());
				} else {
					rate = ((Number)v).doubleValue();
				}
				return true;
			case "infiniteCapacity":
				if (useSetters) {
					set_infiniteCapacity((Boolean)v);
				} else {
					infiniteCapacity = (Boolean)v;
				}
				return true;
			case "initialAmount":
				if (useSetters) {
					set_initialAmount(((Number)v).doubleValue());
				} else {
					initialAmount = ((Number)v).doubleValue();
				}
				return true;
			case "customPriority":
				if (useSetters) {
					set_customPriority((Boolean)v);
				} else {
					customPriority = (Boolean)v;
				}
				return true;
			case "priorityOutCustom":
				if (useSetters) {
					set_priorityOutCustom(((Number)v).intValue());
				} else {
					priorityOutCustom = ((Number)v).intValue();
				}
				return true;
			case "modeBatchCustom":
				if (useSetters) {
					set_modeBatchCustom((Boolean)v);
				} else {
					modeBatchCustom = (Boolean)v;
				}
				return true;
			case "customBatch":
				if (useSetters) {
					set_customBatch(v);
				} else {
					customBatch = v;
				}
				return true;
			case "customBatchColor":
				if (useSetters) {
					set_customBatchColor((Boolean)v);
				} else {
					customBatchColor = (Boolean)v;
				}
				return true;
			case "storageTank":
				if (useSetters) {
					set_storageTank((StorageTank)v);
				} else {
					storageTank = (StorageTank)v;
				}
				return true;
			case "showBatchesInFlowchart":
				if (useSetters) {
					set_showBatchesInFlowchart((Boolean)v);
				} else {
					showBatchesInFlowchart = (Boolean)v;
				}
				return true;
		}
		return super.setParameter(name, v, useSetters);
	}

	@Override
	public <T1> T1 getParameter(final String name) {
		// Primitive fields are boxed by the cast through Object; any other name is looked up by
		// the superclass.
		switch(name) {
			case "maxRate":
				return (T1)(Object)maxRate;
			case "rate":
				return (T1)(Object)rate;
			case "infiniteCapacity":
				return (T1)(Object)infiniteCapacity;
			case "initialAmount":
				return (T1)(Object)initialAmount;
			case "customPriority":
				return (T1)(Object)customPriority;
			case "priorityOutCustom":
				return (T1)(Object)priorityOutCustom;
			case "modeBatchCustom":
				return (T1)(Object)modeBatchCustom;
			case "customBatch":
				return (T1)customBatch;
			case "customBatchColor":
				return (T1)(Object)customBatchColor;
			case "storageTank":
				return (T1)(Object)storageTank;
			case "showBatchesInFlowchart":
				return (T1)(Object)showBatchesInFlowchart;
		}
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterNames() {
		// Reads the static cache once into a local. On first use the array is built as the
		// superclass names followed by this class's eleven parameters, in declaration order.
		String[] tmpParNames = parameterNamesCache;
		if (tmpParNames == null) {
			final ArrayList<String> tmpAllParNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			tmpAllParNames.add("maxRate");
			tmpAllParNames.add("rate");
			tmpAllParNames.add("infiniteCapacity");
			tmpAllParNames.add("initialAmount");
			tmpAllParNames.add("customPriority");
			tmpAllParNames.add("priorityOutCustom");
			tmpAllParNames.add("modeBatchCustom");
			tmpAllParNames.add("customBatch");
			tmpAllParNames.add("customBatchColor");
			tmpAllParNames.add("storageTank");
			tmpAllParNames.add("showBatchesInFlowchart");
			tmpParNames = tmpAllParNames.toArray(new String[tmpAllParNames.size()]);
			parameterNamesCache = tmpParNames;
		}
		return tmpParNames;
	}

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors10;
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(final EventTimeout event) {
		if (event == empty) {
			return "empty";
		}
		if (event == batchswitch) {
			return "batchswitch";
		}
		if (event == eventOnRateChange) {
			return "eventOnRateChange";
		}
		return super.getNameOf(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf(final EventTimeout event) {
		if (event == empty) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		if (event == batchswitch) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		if (event == eventOnRateChange) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		return super.getModeOf(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(final EventTimeout event) {
		// Defaults for the three timeouts, which doStart starts. The class itself restarts empty
		// and batchswitch with computed delays in onLevelsCreated2 and onCreateEnd.
		if (event == empty) {
			return toModelTime(0D, MINUTE);
		}
		if (event == batchswitch) {
			return toModelTime(0D, SECOND);
		}
		if (event == eventOnRateChange) {
			return toModelTime(0D, SECOND);
		}
		return super.getFirstOccurrenceTime(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(final EventTimeout event) {
		if (event == empty) {
			return toModelTime(1D, MINUTE);
		}
		if (event == batchswitch) {
			return toModelTime(1D, SECOND);
		}
		if (event == eventOnRateChange) {
			// A zero timeout means each restart of eventOnRateChange fires at the current model
			// time.
			return toModelTime(0D, SECOND);
		}
		return super.evaluateTimeoutOf(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(final EventTimeout event) {
		if (event == empty) {
			// Forces the amount to exactly zero, so addLevelElements2 sees amount <= 0, adds the
			// zero-rate constraint, and the solve stops the outflow.
			amountIntegrator.setValue(0D);
			addLevelElements2();
			solve(true, false);
			// The head record has no fluid left, so it is dropped before the onEmpty hook runs.
			batches.remove(0);
			onEmpty();
			return;
		}
		if (event == batchswitch) {
			// The head batch is exhausted: drop it, announce the next one as the port's batch, and
			// schedule the following switch. onCreateEnd starts this timeout only while at least
			// two records exist, so get(0) after the removal has an element.
			batches.remove(0);
			announceBatch(batches.get(0).batch, batches.get(0).color);
			onCreateEnd();
			return;
		}
		if (event == eventOnRateChange) {
			// Passes the port's current rate to the hook.
			onRateChange(out.rate());
			return;
		}
		super.executeActionOf(event);
	}

	/**
	 * Creates the new-batch event with a relative delay; announceBatch uses a delay of 0.
	 */
	public eventOnNewBatchOut create_eventOnNewBatchOut(double timeTillEvent, Object parameterBatch, Color parameterColor){
		return new eventOnNewBatchOut(this, timeTillEvent, parameterBatch, parameterColor);
	}

	public eventOnNewBatchOut create_eventOnNewBatchOut(double timeTillEvent, TimeUnits units, Object parameterBatch, Color parameterColor){
		return new eventOnNewBatchOut(this, timeTillEvent, units, parameterBatch, parameterColor);
	}

	@MireMexInternalAPI
	public eventOnNewBatchOut create_eventOnNewBatchOut_absoluteTime_xjal(double timeTillEvent, Object parameterBatch, Color parameterColor){
		return new eventOnNewBatchOut(this, timeTillEvent, true, parameterBatch, parameterColor);
	}

	@MireMexInternalCodegenAPI
	public void on_eventOnNewBatchOut_xjal(Object batch, Color color) {
		// The hook runs first, then the port is tagged with the batch and its colour.
		onNewBatchOut(batch);
		out.setBatch(batch, color);
	}

	@Override
	boolean connectTo(FluidPort upstream, FluidBlock downstreamBlock) {
		return super.connectTo(upstream, downstreamBlock);
	}

	@Override
	int reserveRates(int currentIndex) {
		return out.assignIndex(currentIndex);
	}

	@Override
	void addLevelElements() {
		// Acts only when the solver's rate for out (getRate) differs from the port's current rate.
		// It then copies the new rate to the port and makes the integrator fall at that rate. It
		// also reschedules the empty and batchswitch timeouts and fires eventOnRateChange.
		// Example: an amount of 12 with a new rate of 2 gives an empty timeout in 6 seconds.
		if (out.rate() != getRate(out)) {
			out.updateRate();
			amountIntegrator.setChangeRate(-out.rate());
			onLevelsCreated2();
			onCreateEnd();
			eventOnRateChange.restart();
		}
	}

	@Override
	void currentTime() {
		// Builds this block's constraints in order: priority count, zero rate while out is
		// unconnected, zero rate while empty, then the rate ceiling.
		initializeStructure();
		connectionConstraint = addUnconnectedZeroRate(out);
		addLevelElements2();
		updateRateConstraint();
	}

	private void updateRateConstraint() {
		removeConstraint(rateConstraint);
		// Removing the old constraint first keeps a single rate ceiling per source. With maxRate
		// the ceiling is 1e10 cubic meters per second, so the rest of the network sets the rate.
		rateConstraint = addMaxRate(out, maxRate ? 1e10 : rate);
	}

	@Override
	public String toString() {
		// Multi-line status text. The head batch shows its derived remaining amount, and the queue
		// listing stops at 100 entries: for example, 130 batches prints entries 0 to 99 followed
		// by "... and 30 more...".
		StringBuilder stringBuilder = new StringBuilder(getFullName() + " - " + "FluidSource" + "\n");
		stringBuilder.append("out" + ": Rate = " + formatFlowRateUnits(currentRate(), getUnitsForCodeOf_rate()) + "\n");
		stringBuilder.append("  Amount passed = " + formatAmountUnits(amountPassed(), getAmountUnits2()) + "\n");
		stringBuilder.append("  Priority = " + getCount(out) + "\n");
		stringBuilder.append("Maximum output rate = " + formatFlowRateUnits(maxRate ? 1e10 : rate, getUnitsForCodeOf_rate()) + "\n");
		stringBuilder.append("Mode: " + (infiniteCapacity ? "Infinite capacity" : "Limited amount") + "\n");
		if (!infiniteCapacity) {
			stringBuilder.append("Remaining amount: " + formatAmountUnits(amount(), getAmountUnits2()) + "\n");
		}
		stringBuilder.append("Batch queue (oldest to newest):\n");
		final int size = batches.size();
		if (size > 0) {
			stringBuilder.append("  " + batches.get(0).batch + " [" + formatAmountUnits(onCreateBeforeLevels(), getAmountUnits2()) + "]" + "\n");
		}
		for (int i = 1; i < Math.min(size, 100); i++) {
			stringBuilder.append("  " + batches.get(i).toString(getAmountUnits2()) + "\n");
		}
		if (size > 100) {
			stringBuilder.append("... and " + (size - 100) + " more...");
		}
		return stringBuilder.toString();
	}

	/**
	 * Stored amount in cubic meters, created in initPlainVariables with bounds 0 and positive
	 * infinity; its change rate is set to minus the outflow in addLevelElements.
	 */
	LinearIntegrator amountIntegrator;
	public double amountPassed() {
		return out.amountPassed();
	}

	public double amount() {
		return amountIntegrator.value();
	}

	/**
	 * Replaces the empty constraint: a zero-rate constraint on out while amount() <= 0, none
	 * otherwise. Callers solve afterwards so that the change takes effect.
	 */
	private void addLevelElements2() {
		if (emptyConstraint != null) {
			removeConstraint(emptyConstraint);
		}
		emptyConstraint = amount() <= 0D ? addZeroRate(out) : null;
	}

	private void onLevelsCreated2() {
		// Reschedules the empty timeout from the current amount and rate. If it was pending and
		// the amount is already zero, it fires at once; otherwise it fires after amount/rate
		// seconds, for example 12 at a rate of 2 gives 6 seconds. With zero rate, or in unlimited
		// mode, it stays reset.
		boolean wasActive = empty.isActive();
		empty.reset();
		if (!infiniteCapacity) {
			if (wasActive && amount() <= 0D) {
				empty.restart(0D);
			} else if (out.rate() > 0) {
				empty.restart(amount() / out.rate(), SECOND);
			}
		}
	}

	public void inject(double amount, Object batch, Color color) {
		checkPositiveValue("amount in inject()", amount);
		checkTinyValue("amount in inject()", amount);
		checkNotNull("batch in inject()", batch);
		checkColorNotNull("color in inject()", color);
		// Queued instead of applied directly, so calls made before startup are replayed once ready
		// is set.
		pendingBatches.addLast(new BatchRecord(batch, amount, color));
		resetVariables();
	}

	Color makeMaster() {
		// Icon fill colour. While fluid remains, it is the head batch colour if batches are shown
		// and the port has a batch, else the plain fluid colour. Once a limited source is empty,
		// it is idle if nothing has ever passed, otherwise the empty colour.
		if (infiniteCapacity || amount() > 0D) {
			return (showBatchesInFlowchart && out.batch() != null)
					? batches.get(0).color
					: FluidColors.fluid;
		}
		return amountPassed() <= 0 ? FluidColors.idle : FluidColors.empty;
	}

	private double onCreateBeforeLevels() {
		// Remaining amount of the head batch: the stored amount minus the sizes of all later
		// records. For example, an amount of 12 with records A, B(5) and C(4) gives 12 - 9 = 3 for
		// A; in unlimited mode it is positive infinity.
		if (infiniteCapacity) {
			return Double.POSITIVE_INFINITY;
		}
		double level = 0D;
		for (int i = 1; i < batches.size(); i++) {
			level += batches.get(i).size;
		}
		return amount() - level;
	}

	private void onCreateEnd() {
		// Reschedules batchswitch only in limited mode with at least two records. A switch that
		// was pending when the head has nothing left fires at once; otherwise it fires after
		// remaining/rate seconds, for example 3 at a rate of 2 gives 1.5 seconds.
		boolean wasActive = batchswitch.isActive();
		batchswitch.reset();
		if (!infiniteCapacity && batches.size() > 1) {
			double level = onCreateBeforeLevels();
			if (wasActive && level <= 0D) {
				batchswitch.restart(0D);
			} else if (out.rate() > 0) {
				batchswitch.restart(level / out.rate(), SECOND);
			}
		}
	}

	private void appendBatch(double level, Object batch, Color batchColor) {
		// Merges into the tail record when the batch equals the last record's batch, so tail B(5)
		// plus an injection of 2 of B becomes B(7). Only a new record that is the only one gets
		// announced here; later records wait for batchswitch.
		boolean flag = false;
		final int size = batches.size();
		if (size > 0) {
			if (batch.equals(batches.get(size - 1).batch)) {
				batches.get(size - 1).size += level;
				flag = true;
			}
		}
		if (!flag) {
			batches.add(new BatchRecord(batch, level, batchColor));
		}
		// Iff the source was empty
		if (!flag && batches.size() == 1) {
			announceBatch(batch, batchColor);
		}
	}

	public void inject(double amount) {
		// Uses DEFAULT_BATCH or customBatch, depending on modeBatchCustom, with the matching
		// colour.
		Object _batch = createLevel();
		inject(amount, _batch, batchColorOf(_batch));
	}

	private void announceBatch(Object batch, Color click) {
		// Null batches and a batch equal to the last announced one are ignored, so an event is
		// created only on a real change of batch.
		if (batch == null || batch.equals(lastBatch)) {
			return;
		}
		lastBatch = batch;
		create_eventOnNewBatchOut(0.0, batch, click);
	}

	@Override
	void createLevels() {
		// Announces the current head batch, if the queue is not empty; announceBatch drops it when
		// it equals the last one announced.
		if (!batches.isEmpty()) {
			announceBatch(batches.get(0).batch, batches.get(0).color);
		}
	}

	private Object createLevel() {
		// In custom mode customBatch is passed to checkNotNull before it is returned.
		if (!modeBatchCustom) {
			return BatchTypes.DEFAULT_BATCH;
		}
		checkNotNull("customBatch", customBatch);
		return customBatch;
	}

	private Color batchColorOf(Object batch) {
		// In custom mode the colour comes from the batchColor hook or from FluidColors.colorOf,
		// chosen by customBatchColor; otherwise it is the plain fluid colour.
		if (modeBatchCustom) {
			return customBatchColor ? batchColor(batch) : FluidColors.colorOf(batch);
		}
		return FluidColors.fluid;
	}

	public void inject(double amount, Object batch) {
		// The colour is chosen by batchColorOf, so in default mode any batch passed here gets the
		// plain fluid colour.
		inject(amount, batch, batchColorOf(batch));
	}

	/**
	 * Priority count of out. A priorityOutCustom of p gives offset p − 1, and 1 + offset = p is
	 * then added; without custom priority 1 is added. The previously added 1 + offset is taken
	 * back first.
	 */
	private void initializeStructure() {
		// With the starting priorityOffset of -1, the first call removes 1 + (-1) = 0. For
		// example, a custom priority of 3 then adds 3, and a later change to 5 removes 3 and adds
		// 5.
		decreaseCount(out, 1 + priorityOffset);
		priorityOffset = customPriority ? priorityOutCustom - 1 : 0;
		increaseCount(out, 1 + priorityOffset);
	}

	@Override
	void onLevelsCreated() {
		out.resetIndex();
	}

	@Override
	void beforeInitialize() {
		// Forgets constraint handles from any earlier build, so updateRateConstraint passes null
		// to removeConstraint on its first call.
		connectionConstraint = rateConstraint = emptyConstraint = null;
	}

	public double amount(AmountUnits returnUnits) {
		// checkAmountType checks the requested unit's amount type before the conversion from cubic
		// meters.
		checkAmountType(returnUnits.getAmountType());
		return CUBIC_METER.convertTo(amount(), returnUnits);
	}

	public double amountPassed(AmountUnits returnUnits) {
		checkAmountType(returnUnits.getAmountType());
		return CUBIC_METER.convertTo(amountPassed(), returnUnits);
	}

	public void inject(double amount, AmountUnits units, Object batch, Color color) {
		checkAmountType(units.getAmountType());
		inject(units.convertTo(amount, CUBIC_METER), batch, color);
		return;
	}

	public void inject(double amount, AmountUnits units) {
		checkAmountType(units.getAmountType());
		inject(units.convertTo(amount, CUBIC_METER));
		return;
	}

	public void inject(double amount, AmountUnits units, Object batch) {
		checkAmountType(units.getAmountType());
		inject(units.convertTo(amount, CUBIC_METER), batch);
		return;
	}

	@Override
	AmountType defaultAmountType() {
		// With maxRate no rate unit applies, so any amount type is accepted; otherwise the rate
		// unit's type is used. In limited mode that type is also checked against the unit of
		// initialAmount.
		final AmountType result = maxRate ? AmountType.ANY : getUnitsForCodeOf_rate().getAmountUnits().getAmountType();
		if (!infiniteCapacity) {
			checkCompatible(result, getUnitsForCodeOf_initialAmount().getAmountType());
		}
		return result;
	}

	public double currentRate() {
		return out.rate();
	}

	public double currentRate(FlowRateUnits returnUnits) {
		checkAmountType(returnUnits.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(currentRate(), returnUnits);
	}

	@Override
	AmountUnits getAmountUnits2() {
		return getUnitsForCodeOf_initialAmount();
	}

	@Override
	FlowRateUnits getFlowRateUnits() {
		return getUnitsForCodeOf_rate();
	}

	@Override
	void afterInitialize() {
		// The port propagates from this block only after the superclass has finished initializing.
		super.afterInitialize();
		out.propagate(this);
	}

	@Override
	public String constraintsToString() {
		// Lists only the constraints currently held, one per line, in the order connection, rate,
		// empty.
		String result = "";
		if (connectionConstraint != null) {
			result += connectionConstraint + "\n";
		}
		if (rateConstraint != null) {
			result += rateConstraint + "\n";
		}
		if (emptyConstraint != null) {
			result += emptyConstraint + "\n";
		}
		return result;
	}

	/**
	 * Example: a capacity of 10 with 4 left, followed by an injection of 8, raises the amount to
	 * 12, and resetVariables lifts the capacity to 12.
	 */
	@MireMexInternalAPI
	public double getCapacity() {
		return capacity;
	}

	/**
	 * @return the number of batches in the source: added and not yet transported
	 * out
	 */
	public int numberOfBatches() {
		return batches.size();
	}

	/**
	 * @param index index of the batch
	 * @return the batch at the given index. The batch at index 0 is the oldest
	 *         one.
	 */
	public Object getBatch(int index) {
		checkIndex(index, batches.size());
		return batches.get(index).batch;
	}

	/**
	 * @param index index of the batch
	 * @return the size of the batch at the given index. For index 0 this is the
	 *         amount of the oldest batch still remaining in the source.
	 */
	public double getBatchSize(int index) {
		checkIndex(index, batches.size());
		// The head size is derived from the integrator because the stored size is not kept up to
		// date; in unlimited mode it is positive infinity.
		return index == 0 ? onCreateBeforeLevels() : batches.get(index).size;
	}

	/**
	 * @param index index of the batch
	 * @return the size of the batch at the given index in the desired unit of
	 *         measure
	 */
	public double getBatchSize(int index, AmountUnits returnUnits) {
		return CUBIC_METER.convertTo(getBatchSize(index), returnUnits);
	}

	/**
	 * @param index index of the batch
	 * @return the Java color of the batch at the given index
	 */
	public Color getBatchColor(int index) {
		checkIndex(index, batches.size());
		return batches.get(index).color;
	}

	/**
	 * @param index index of the batch
	 * @return the amount of fluid that has to leave the source before the batch
	 *         at the given index starts flowing out; zero for the batch at 0.
	 */
	public double getBatchOffset(int index) {
		checkIndex(index, batches.size());
		// Amount that has to flow out before batch i starts: the head's remaining amount plus
		// every record strictly between. With 3 remaining, B(5) and C(4), the offset of C at index
		// 2 is 3 + 5 = 8.
		if (index == 0) {
			return 0D;
		}
		// index > 0
		double result = onCreateBeforeLevels();
		for (int i = 1; i < index; i++) {
			result += batches.get(i).size;
		}
		return result;
	}

	@MireMexInternalAPI
	public double getProcessingProgress() {
		// Returns zero.
		return 0;
	}

	@Override
	public void resetStats() {
		amountIntegrator.reset();
		out.resetStats();
	}

	private void updateStructure() {
		// Restores the initial state: positive infinity in unlimited mode, initialAmount
		// otherwise, applied to both capacity and the integrator.
		final double value = infiniteCapacity ? Double.POSITIVE_INFINITY : initialAmount;
		// Rebuilding batch queue if one is empty and it is needed to have at least one
		// element in it.
		if (!infiniteCapacity && !(initialAmount > 0D)) {
			if (!batches.isEmpty()) {
				batches.clear();
			}
		} else {
			final Object _batch = createLevel();
			final Color _color = batchColorOf(_batch);
			// An empty queue gets a fresh record; otherwise the head record is rewritten in place
			// and any later records stay.
			if (batches.isEmpty()) {
				batches.add(new BatchRecord(_batch, value, _color));
			} else {
				BatchRecord aBatch = batches.get(0);
				aBatch.batch = _batch;
				aBatch.size = initialAmount;
				aBatch.color = _color;
			}
		}
		capacity = value;
		amountIntegrator.setValue(value);
	}

	private void resetVariables() {
		// Does nothing before startup (ready false) or when nothing is pending. In unlimited mode
		// pending injections are discarded, since the supply is already infinite.
		if (ready && !pendingBatches.isEmpty()) {
			if (infiniteCapacity) {
				pendingBatches.clear();
				return;
			}
			// limited size mode
			while (!(pendingBatches.isEmpty())) {
				// Each pending record raises the amount, lifts capacity to the new amount if that
				// is larger, and is appended (merged into an equal tail batch).
				BatchRecord aBatch = pendingBatches.removeFirst();
				amountIntegrator.setValue(amount() + aBatch.size);
				capacity = capacity < amount() ? amount() : capacity;
				appendBatch(aBatch.size, aBatch.batch, aBatch.color);
			}
			// An existing empty constraint means the outflow was stopped; recomputing it with the
			// new positive amount removes it, and the solve lets fluid flow again.
			if (emptyConstraint != null) {
				addLevelElements2();
				solve(true, false);
			}
			// The new amount changes when the source empties and when the head batch ends, so both
			// timeouts are rescheduled.
			onLevelsCreated2();
			onCreateEnd();
		}
	}

	private double currentModelTime() {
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

	/**
	 * Point offsets for the info-button polyline, its inner line and the drop curve, passed
	 * together with each shape's position to the shape constructors.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] {0.0D,0.0D,-2.875D,-4.875D,-6.375D,-7.25D};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] {0.0D,-6.875D,-5.5D,-3.875D,-2.0D,0.0D};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[] {0.0D,0.0D,0.0D,0.0D,0.0D,0.0D};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDX_xjal() {
		return new double[] {0.0D,7.0D,7.0D};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDY_xjal() {
		return new double[] {0.0D,0.0D,-6.0D};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDZ_xjal() {
		return new double[] {0.0D,0.0D,0.0D};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDX_xjal() {
		return new double[] {0.0D,0.0D,-7.0D,0.0D,7.0D,0.0D,0.0D,0.0D,2.0D};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDY_xjal() {
		return new double[] {0.0D,0.0D,11.0D,11.0D,11.0D,0.0D,0.0D,-3.333D,-2.333D};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDZ_xjal() {
		return new double[] {0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D};
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements3() {
		// Adds the four hidden comment shapes to level2; doCreate calls this after createShapes
		// has made them.
		level2.addAll(new LevelElement[]{commentLine,commentText,commentLine1,commentText1});
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int clickCount, double x, double y) {
		// Shape ids come from the constants below. The click sensor returns true; clicking the
		// info group hides the counters and the info button toggles them, and both of those return
		// false. Other ids go to the superclass.
		switch(shapeId) {
			case _iconClickSensor:
				return true;
			case _iconInfo:
				setCountersVisible(false);
				break;
			case _iconInfoButton:
				if (!isCountersVisible()) {
					setCountersVisible(true);
					break;
				}
				setCountersVisible(false);
				break;
			default:
				return super.onShapeClick(shapeId, clickCount, x, y);
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private void updateRateText_xjal(ShapeText text) {
		// Runs on each presentation update, so the text shows the live output rate; the position
		// set here replaces the one given at construction.
		text.setX(1.0);
		text.setY(0.0);
		text.setText(out.rate());
	}

	@MireMexInternalCodegenAPI
	private void updatePassedText_xjal(ShapeText text) {
		text.setX(-24.0);
		text.setY(-6.0);
		text.setText(amountPassed());
	}

	@MireMexInternalCodegenAPI
	private void updateGroupVisibility_xjal(ShapeGroup group) {
		group.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateOvalFill_xjal(ShapeOval oval) {
		oval.setFillColor(makeMaster());
	}

	@MireMexInternalCodegenAPI
	private void updateLineFill_xjal(ShapePolyLine line) {
		line.setFillColor(FluidColors.infoButton);
	}

	@MireMexInternalCodegenAPI
	private void updateLineColor_xjal(ShapePolyLine line) {
		line.setLineColor(ColorConstants.white);
	}

	@MireMexInternalCodegenAPI
	private void updateActivityOval_xjal(ShapeOval oval, int index) {
		// Four dots spaced 5 apart wrap within a 20-unit band. For example, an animation offset of
		// 17 puts dot 2 at (17 + 10) % 20 = 7, so x = -3.
		boolean active = out.rate() > 0.0;
		oval.setVisible(active);
		if (active) {
			// moving dots show that fluid is flowing out
			oval.setX(-10.0 + (FluidColors.animationOffset(this, 20.0) + index * 5) % 20.0);
			oval.setFillColor(FluidColors.activity);
		}
	}

	@MireMexInternalCodegenAPI
	protected ShapeOval _ovalActivityOut_createShapeWithStaticProperties_xjal(int index) {
		return new ShapeOval(SHAPE_DRAW_2D,true,-10D,0D,0D,0D,null,null,1D,1D,10D,1D,LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private int getActivityReplication_xjal() {
		// Number of activity dots; with 5-unit spacing, four of them cover the 20-unit band.
		return 4;
	}

	@MireMexInternalCodegenAPI
	private void updateRateOval_xjal(ShapeOval oval) {
		// Shown while fluid remains but the port flows below the configured rate, for example rate
		// 1.0 with the port at 0.4.
		boolean visible = amount() > 0.0 && rate > out.rate();
		oval.setVisible(visible);
		if (visible) {
			oval.setFillColor(FluidColors.decorator);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateErrorOval_xjal(ShapeOval oval) {
		// Visible only while the port reports an error.
		boolean error = out.isError();
		oval.setVisible(error);
		if (error) {
			oval.setFillColor(FluidColors.error);
		}
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = new Font("SansSerif",Font.PLAIN,10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoPassed_Font = _iconInfoOut_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _commentText_Font = new Font("SansSerif",Font.PLAIN,12);
	@MireMexInternalCodegenAPI
	protected static final Font _commentText1_Font = _commentText_Font;
	protected static final Color _iconBackground_Fill_Color = new Color(0xFF575FD4,true);

	/**
	 * Ids passed to onShapeClick by the onClick of each clickable shape; _SHAPE_NEXT_ID_xjal is
	 * the first id after those used here.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 3;

	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 4;

	@MireMexInternalCodegenAPI
	protected static final int _iconInfoPassed = 5;

	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 6;

	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 7;

	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 8;

	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 9;

	@MireMexInternalCodegenAPI
	protected static final int _iconDrop = 10;

	@MireMexInternalCodegenAPI
	protected static final int _ovalActivityOut = 11;

	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 12;

	@MireMexInternalCodegenAPI
	protected static final int _decoratorOut = 13;

	@MireMexInternalCodegenAPI
	protected static final int _indicatorOutError = 14;

	@MireMexInternalCodegenAPI
	protected static final int _iconIndicators = 15;

	@MireMexInternalCodegenAPI
	protected static final int _commentLine = 16;

	@MireMexInternalCodegenAPI
	protected static final int _commentText = 17;

	@MireMexInternalCodegenAPI
	protected static final int _commentLine1 = 18;

	@MireMexInternalCodegenAPI
	protected static final int _commentText1 = 19;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 20;

	//MireMex presentation elements
	protected ShapeArc iconClickSensor;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoPassed;
	protected ShapeGroup iconInfo;
	protected ShapeOval iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapePolyLine iconInfoButtonLine;
	protected ShapeCurve iconDrop;
	protected ReplicatedShape<ShapeOval> ovalActivityOut;
	protected ShapeGroup iconMnemonic;
	protected ShapeOval decoratorOut;
	protected ShapeOval indicatorOutError;
	protected ShapeGroup iconIndicators;
	protected ShapeLine commentLine;
	protected ShapeText commentText;
	protected ShapeLine commentLine1;
	protected ShapeText commentText1;
	/**
	 * Presentation level holding the comment shapes; levels10 is the superclass levels followed by
	 * this one.
	 */
	protected Level level2;
	private Level[] levels10;

	@MireMexInternalCodegenAPI
	private void createShapes() {
		// Runs from createLevels4 during construction, before doCreate builds the groups that
		// contain these shapes. Each clickable shape forwards to onShapeClick with its own id.
		iconClickSensor = new ShapeArc(SHAPE_DRAW_2D,true,90D,50D,0D,0D,null,null,11.5D,11.5D,10D,0D,-1.6580627893946132D,5.061454830783556D,1D,LINE_STYLE_SOLID) {

			@MireMexInternalCodegenAPI
			public boolean onClick(double __xjal_xWorld, double __xjal_yWorld) {
				return FluidSource.this.onShapeClick(_iconClickSensor,0,__xjal_xWorld,__xjal_yWorld);
			}
		};

		iconInfoOut = new ShapeText(SHAPE_DRAW_2D,true,-14D,-4D,0D,0D,ColorConstants.blue,"0",_iconInfoOut_Font,ALIGNMENT_LEFT) {
			@Override
			public void updateDynamicProperties() {
				updateRateText_xjal(this);
				super.updateDynamicProperties();
			}
		};

		iconInfoPassed = new ShapeText(SHAPE_DRAW_2D,true,-12D,-6D,0D,0D,ColorConstants.blue,"0",_iconInfoPassed_Font,ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				updatePassedText_xjal(this);
				super.updateDynamicProperties();
			}
		};

		iconBackground = new ShapeOval(SHAPE_DRAW_2D,true,90D,50D,0D,0D,null,_iconBackground_Fill_Color,12D,12D,10D,1D,LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateOvalFill_xjal(this);
				super.updateDynamicProperties();
			}
		};

		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D,true,86.5D,45.375D,0D,null,null,6,_iconInfoButton_pointsDX_xjal(),_iconInfoButton_pointsDY_xjal(),_iconInfoButton_pointsDZ_xjal(),true,10D,1D,LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateLineFill_xjal(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double __xjal_xWorld, double __xjal_yWorld) {
				return FluidSource.this.onShapeClick(_iconInfoButton,0,__xjal_xWorld,__xjal_yWorld);
			}
		};

		iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D,true,79D,45D,0D,null,null,3,_iconInfoButtonLine_pointsDX_xjal(),_iconInfoButtonLine_pointsDY_xjal(),_iconInfoButtonLine_pointsDZ_xjal(),false,10D,1D,LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateLineColor_xjal(this);
				super.updateDynamicProperties();
			}
		};

		iconDrop = new ShapeCurve(true,0D,-6D,null,ColorConstants.white,9,true,_iconDrop_pointsDX_xjal(),_iconDrop_pointsDY_xjal(),false,1D,LINE_STYLE_SOLID);

		ovalActivityOut = new ReplicatedShape<ShapeOval>() {

			@Override
			public Class<ShapeOval> getShapeClass() {
				return ShapeOval.class;
			}

			@Override
			public int getReplication() {
				return getActivityReplication_xjal();
			}

			public ShapeOval createShape(int number) {
				return _ovalActivityOut_createShapeWithStaticProperties_xjal(number);
			}

			public void updateShape(ShapeOval shape, int number) {
				updateActivityOval_xjal(shape, number);
			}

			public ShapeOval createShapeWithStaticProperties_xjal(int number) {
				return createShape(number);
			}

			public void setShapeDynamicProperties_xjal(ShapeOval shape, int number) {
				updateShape(shape, number);
			}
		};

		decoratorOut = new ShapeOval(SHAPE_DRAW_2D,true,0D,0D,0D,0D,null,null,4D,4D,10D,0D,LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateRateOval_xjal(this);
				super.updateDynamicProperties();
			}
		};

		indicatorOutError = new ShapeOval(SHAPE_DRAW_2D,true,0D,0D,0D,0D,null,null,6D,6D,0D,3D,LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateErrorOval_xjal(this);
				super.updateDynamicProperties();
			}
		};

		// The comment lines and texts are created hidden.
		commentLine = new ShapeLine(SHAPE_DRAW_2D,false,190D,500D,0D,ColorConstants.black,620D,0D,0D,1D,10D,LINE_STYLE_SOLID);
		commentLine.setVisible(false);

		commentText = new ShapeText(SHAPE_DRAW_2D,false,190D,485D,0D,0D,ColorConstants.black,"Batches",_commentText_Font,ALIGNMENT_LEFT);
		commentText.setVisible(false);

		commentLine1 = new ShapeLine(SHAPE_DRAW_2D,false,190D,950D,0D,ColorConstants.black,620D,0D,0D,1D,10D,LINE_STYLE_SOLID);
		commentLine1.setVisible(false);

		commentText1 = new ShapeText(SHAPE_DRAW_2D,false,190D,935D,0D,0D,ColorConstants.black,"Animation",_commentText1_Font,ALIGNMENT_LEFT);
		commentText1.setVisible(false);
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

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	@MireMexInternalCodegenAPI
	private void afterCreate() {
	}

	@MireMexInternalCodegenAPI
	private void createGroupShapes() {
		// The groups take the child shapes already made by createShapes, so that method must have
		// run first.
		iconInfo = new ShapeGroup(this,SHAPE_DRAW_2D,true,100D,50D,0D,0D,new Object[]{iconInfoOut,iconInfoPassed}) {
			@Override
			public void updateDynamicProperties() {
				updateGroupVisibility_xjal(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double __xjal_xWorld, double __xjal_yWorld) {
				return FluidSource.this.onShapeClick(_iconInfo,0,__xjal_xWorld,__xjal_yWorld);
			}
		};

		iconMnemonic = new ShapeGroup(this,SHAPE_DRAW_2D,true,90D,50D,0D,0D,new Object[]{iconDrop,ovalActivityOut});

		iconIndicators = new ShapeGroup(this,SHAPE_DRAW_2D,true,100D,50D,0D,0D,new Object[]{decoratorOut,indicatorOutError});
	}

	private void createLevels4() {
		// level2 has to exist before getLevels returns levels10 and before doCreate initializes
		// it; createShapes follows.
		level2 = new Level(this,"level2",SHAPE_DRAW_2D3D,0.0,true,true);
		levels10 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level2});
		createShapes();
	}

	@Override
	public Level[] getLevels() {
		return levels10;
	}

	public FluidSource() {
	}

	public FluidSource(
		final boolean maxRate,
		final double rate,
		final boolean infiniteCapacity,
		final double initialAmount,
		final boolean customPriority,
		final int priorityOutCustom,
		final boolean modeBatchCustom,
		final Object customBatch,
		final boolean customBatchColor,
		final StorageTank storageTank,
		final boolean showBatchesInFlowchart
	) {
		// Assigns every parameter directly, without validation or change handlers; onStartup
		// validates the values later.
		markParametersAreSet();
		this.maxRate = maxRate;
		this.rate = rate;
		this.infiniteCapacity = infiniteCapacity;
		this.initialAmount = initialAmount;
		this.customPriority = customPriority;
		this.priorityOutCustom = priorityOutCustom;
		this.modeBatchCustom = modeBatchCustom;
		this.customBatch = customBatch;
		this.customBatchColor = customBatchColor;
		this.storageTank = storageTank;
		this.showBatchesInFlowchart = showBatchesInFlowchart;
	}

	public FluidSource(final Engine engine, final Agent owner, final AgentList<? extends FluidSource> agentList) {
		super(engine, owner, agentList);
		// Builds the presentation level and shapes, then looks up an owning FluidDropoff.
		initStructure5();
	}

	@MireMexInternalCodegenAPI
	private void initStructure5() {
		createLevels4();
		resolveFluidDropoff();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Repeats the presentation build and owner lookup after the superclass has rebuilt its
		// base structure.
		initStructure5();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// The new owner may be a different type, so fluidDropoff is resolved again.
		resolveFluidDropoff();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		// initPlainVariables runs before presentation setup, so amountIntegrator and the other
		// per-run fields exist before later code reads them.
		initPlainVariables();
		Map<String, Object> collections = (Map<String, Object>) getRootAgent()
			.ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
		createGroupShapes();
		addLevelElements3();
		level2.initialize();
		presentation.initialize_xjal(false,false,new Object[]{level2});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		ovalActivityOut.createShapes();
		UtilitiesCollection.addAll(batches);
		icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.fluid.FluidSource.icon", "modelElementDescriptors"),true,true,new Object[]{iconClickSensor,iconInfo,iconBackground,iconInfoButton,iconInfoButtonLine,iconMnemonic,iconIndicators});
		icon.setIconOffsets(70D,40D);
		setupInitialConditions_xjal(FluidSource.class);
		afterCreate();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Each timeout starts with its default first occurrence from getFirstOccurrenceTime.
		empty.start();
		batchswitch.start();
		eventOnRateChange.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// Once the flag is set, later onStartup calls return here, so validation and the structure
		// build run only once.
		if (startUpExecutedWorkaround) {
			return;
		}
		startUpExecutedWorkaround = true;
		checkNonNegativeValue("initialAmount", initialAmount);
		checkTinyValue("initialAmount", initialAmount);
		checkNonNegative("rate", rate);
		checkTinyDelta("rate", rate);
		checkNonNegativeInt("priorityOutCustom", priorityOutCustom);
		// The port is activated and attached before updateStructure fills the queue. ready is set
		// just before resetVariables, so injections queued before startup are applied now.
		out.activate();
		attachToPort(out);
		updateStructure();
		ready = true;
		resetVariables();
		if (storageTank != null) {
			storageTank.setDataSource(this);
		}
	}

	/**
	 * False until onStartup has built the structure; while false, inject only queues.
	 */
	private boolean ready;

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// Resets per-run state; the integrator starts at positive infinity or at initialAmount and
		// is bounded to [0, infinity].
		priorityOffset = -1;
		lastBatch = null;
		capacity = 0D;
		amountIntegrator = new LinearIntegrator(this,infiniteCapacity ? Double.POSITIVE_INFINITY : initialAmount,0D,Double.POSITIVE_INFINITY,1e-06);
		ready = false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	public AgentToFluid get_AgentToFluid() {
		Agent _owner = getOwner();
		// Returns the owner cast to AgentToFluid, or null when the owner is of another type.
		return _owner instanceof AgentToFluid ? (AgentToFluid) _owner :  null;
	}

	public FluidDropoff get_FluidDropoff() {
		Agent _owner = getOwner();
		return _owner instanceof FluidDropoff ? (FluidDropoff) _owner :  null;
	}

	/**
	 * Owner as FluidDropoff, or null; transient and serialized as a reference, and refreshed by
	 * resolveFluidDropoff.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient FluidDropoff fluidDropoff;

	@MireMexInternalCodegenAPI
	private void resolveFluidDropoff() {
		fluidDropoff = get_FluidDropoff();
	}

	@Override
	public AgentList<? extends FluidSource> getPopulation() {
		return (AgentList<? extends FluidSource>) super.getPopulation();
	}

	@Override
	public List<? extends FluidSource> agentsInRange(double range) {
		return (List<? extends FluidSource>) super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(final EventOriginator eventOriginator) {
		// The three internal timeouts are excluded from database logging.
		if (eventOriginator == empty) {
			return false;
		}
		if (eventOriginator == batchswitch) {
			return false;
		}
		if (eventOriginator == eventOnRateChange) {
			return false;
		}
		return super.isLoggingToDB(eventOriginator);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Timeouts and the port are destroyed first, then the statistics entries are logged, and
		// the superclass runs last.
		empty.onDestroy();
		batchswitch.onDestroy();
		eventOnRateChange.onDestroy();
		out.onDestroy();
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> {
			// The amount unit name is null in unlimited mode, and the rate unit name is null with
			// maxRate.
			return LogEntryFactory.fluidUnitsLogEntry(this, infiniteCapacity ? null : getUnitsForCodeOf_initialAmount().getName(), maxRate ? null : getUnitsForCodeOf_rate().getName());
		});
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> {
			return LogEntryFactory.fluidStoragesLogEntry(this, amountIntegrator.min(), amountIntegrator.max(), amountIntegrator.average());
		});
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> {
			return LogEntryFactory.fluidRatesLogEntry(this, "out", out.amountPassed(), out.minRate(), out.maxRate(), out.averageRate());
		});
		super.onDestroy();
	}
}
