/*
 * Models a fluid storage block between one input and one output port. The stored amount lives in a
 * linear integrator bounded by zero and the capacity, and a first-in-first-out list of batch
 * records decides which batch the output port carries. After the solver sets port rates,
 * addLevelElements updates the integrator slope and schedules timeout events that predict when the
 * tank fills, empties, crosses a threshold or finishes draining the oldest batch. When those
 * events fire, executeActionOf sets the amount to the predicted value, adds or drops the level
 * constraint, re-solves and calls the overridable hooks. Parameter setters validate values and,
 * once the owner is initialized, rebuild constraints or priorities. The rest builds the icon
 * shapes and their per-frame update callbacks.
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
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.Port;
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
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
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
 * Fluid block that represents a storage for fluid material.
 * <p>
 * Tanks control the material flow between their input and output ports: if there is a source of fluid connected to the input port
 * and the tank is not overflowing, its content is released into the output port as soon as it is requested. If there is a higher
 * intensity of the input flow compared to the output one, the tank is being filled. In such cases the output batch often gets
 * the input batch's properties, so as the batch follows the fluid from source to destination.
 * <p>
 * To choose the output stream batch properties, use <b>Output batch</b> setting. Parameter <b>Maximum output rate</b> limits
 * the rate at the output.
 */
public class Tank extends FluidBlock implements StorageTankDataSource
{
	/** 
	 capacity of the tank. Cannot be less than {@link #initialAmount} 
	*/
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double       capacity;

	
	/**
	 * Default applied by setParametersToDefaultValues; the field is kept in cubic meters, so the
	 * tank holds 1,000 cubic meters unless configured otherwise.
	 */
	@MireMexInternalCodegenAPI
	public double _capacity_DefaultValue_xjal(){return 1000;}
	
	/** 
	 Returns the capacity in the given units; equals 1,000 cubic meters by default 
	*/
	public double capacity(AmountUnits u) {
		// The field is always stored in cubic meters, so the conversion runs from CUBIC_METER into
		// whatever unit the caller asks for.
		return CUBIC_METER.convertTo(capacity, u);
	}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_capacity(double val, AmountUnits u) {
		// Converts the caller's value into cubic meters first, then delegates to the one-argument
		// setter so that validation and change handling live in one place.
		set_capacity(u.convertTo(val, CUBIC_METER));
	}
	
	/**
	 * Sets the value of the parameter without units conversion. Value is assumed to be in 'CUBIC_METER'
	 */
	public void set_capacity(double val) {
		// Exact equality short-circuits the whole change path: assigning the current value runs no
		// validation, no onChange_capacity_xjal and no onChange.
		if (val == this.capacity)
		{
			return;
		}
		// The field is written before the hook runs because every check in onChange_capacity_xjal
		// reads the field, not the argument; the old value is passed along only to match the
		// hook's signature.
		double oldVal = this.capacity;
		this.capacity = val;
		onChange_capacity_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_capacity()
	{
		// The user already changed the field directly, so the current value stands in as the old
		// value; onChange_capacity_xjal never reads its argument, so this is harmless.
		onChange_capacity_xjal(this.capacity);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_capacity_xjal(double oldValue)
	{
		// The remaining checks and the integrator update run only if checkNotInitialized returns
		// normally; the range checks that follow are the same ones onStartup applies to the
		// initial configuration.
		checkNotInitialized("capacity");
		checkPositiveRate("capacity", capacity);
		checkMinValue("capacity", capacity);
		// Rechecked here because lowering the capacity can break the invariant: with initialAmount
		// 80 and a new capacity of 50, this check fails.
		checkNotGreater("initialAmount", initialAmount, "capacity", capacity);
		// The integrator was created in initializePlainVariables with capacity as its upper bound,
		// so the bound must follow every later capacity change or the amount could be held to a
		// stale limit.
		amountIntegrator.setUpperLimit(capacity);	
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_capacity()
	{
		// Units used when the value is read or written from code; getAmountUnits2 and
		// defaultAmountType rely on this to report the tank's amount type.
		return CUBIC_METER;
	}

	/**
	 * Returns the units of the parameter.
	 */
	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_capacity()
	{
		// Same unit as the code-facing one, since every amount field in this class is held in
		// cubic meters.
		return CUBIC_METER;
	}


	/** 
	 initial amount of the product in the tank. Cannot exceed {@link #capacity} 
	*/
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double       initialAmount;

	
	/**
	 * A default of zero means the tank starts empty, so initializeInitialBatch clears the batch
	 * list instead of creating a first record.
	 */
	@MireMexInternalCodegenAPI
	public double _initialAmount_DefaultValue_xjal(){return 0;}
	
	/** 
	 Returns the initial amount in the given units; equals 0 cubic meters by default 
	*/
	public double initialAmount(AmountUnits u) {
		// Converts the stored cubic-meter value into the requested unit, like
		// capacity(AmountUnits).
		return CUBIC_METER.convertTo(initialAmount, u);
	}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_initialAmount(double val, AmountUnits u) {
		// Converts to cubic meters and routes through the one-argument setter so the range checks
		// and batch rebuild always run.
		set_initialAmount(u.convertTo(val, CUBIC_METER));
	}
	
	/**
	 * Sets the value of the parameter without units conversion. Value is assumed to be in 'CUBIC_METER'
	 */
	public void set_initialAmount(double val) {
		// Identical values are ignored, so the initial batch is not rebuilt when nothing changed.
		if (val == this.initialAmount)
		{
			return;
		}
		double oldVal = this.initialAmount;
		this.initialAmount = val;
		onChange_initialAmount_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_initialAmount()
	{
		onChange_initialAmount_xjal(this.initialAmount);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_initialAmount_xjal(double oldValue)
	{
		// Validation comes first so the initial batch record is never built from a negative or
		// over-capacity amount; initializeInitialBatch then overwrites the head record and resets
		// the integrator to the new amount.
		checkNotInitialized("initialAmount");
		checkNonNegativeValue("initialAmount", initialAmount);
		checkTinyValue("initialAmount", initialAmount);
		checkNotGreater("initialAmount", initialAmount, "capacity", capacity);
		initializeInitialBatch();	
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_initialAmount()
	{
		return CUBIC_METER;
	}

	/**
	 * Returns the units of the parameter.
	 */
	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_initialAmount()
	{
		return CUBIC_METER;
	}


	/** if enabled, the output rate is limited by {@link #maxRateOut} */
	public boolean      limitRateOut;

	
	/**
	 * With the default of false, updateStructure returns MAXIMUM_RATE, so maxRateOut is not
	 * applied to the output port.
	 */
	@MireMexInternalCodegenAPI
	public boolean _limitRateOut_DefaultValue_xjal(){return false;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_limitRateOut(boolean val) {
		if (val == this.limitRateOut)
		{
			return;
		}
		boolean oldVal = this.limitRateOut;
		this.limitRateOut = val;
		onChange_limitRateOut_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_limitRateOut()
	{
		onChange_limitRateOut_xjal(this.limitRateOut);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_limitRateOut_xjal(boolean oldValue)
	{
		// The change takes effect immediately only after initOwnerState() reports the owner is
		// ready: the max-rate constraint is rebuilt from updateStructure() and the system is
		// re-solved; before that, currentTime builds the constraint from the current flag.
		if (initOwnerState()) { updateMaxRateConstraint(); solve(true, false); }
	}

	/** 
	 defines the maximum possible output rate. Non-negative values are allowed only 
	*/
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
	public double       maxRateOut;

	
	/**
	 * Default limit of 10 cubic meters per second, applied only when limitRateOut is true.
	 */
	@MireMexInternalCodegenAPI
	public double _maxRateOut_DefaultValue_xjal(){return 10;}
	
	/** 
	 Returns the maximum output rate in the given units; equals 10 cubic meters per second by default 
	*/
	public double maxRateOut(FlowRateUnits u) {
		// Converts the stored cubic-meters-per-second value into the requested flow-rate unit.
		return CUBIC_METER_PER_SECOND.convertTo(maxRateOut, u);
	}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_maxRateOut(double val, FlowRateUnits u) {
		// Converts to cubic meters per second first so the validation in the hook always sees the
		// canonical unit.
		set_maxRateOut(u.convertTo(val, CUBIC_METER_PER_SECOND));
	}
	
	/**
	 * Sets the value of the parameter without units conversion. Value is assumed to be in 'CUBIC_METER_PER_SECOND'
	 */
	public void set_maxRateOut(double val) {
		// Same value means no validation and no constraint rebuild.
		if (val == this.maxRateOut)
		{
			return;
		}
		double oldVal = this.maxRateOut;
		this.maxRateOut = val;
		onChange_maxRateOut_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_maxRateOut()
	{
		onChange_maxRateOut_xjal(this.maxRateOut);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_maxRateOut_xjal(double oldValue)
	{
		// The value is validated even while limitRateOut is false, so an invalid limit fails at
		// once rather than only when the limit is later enabled.
		checkNonNegative("maxRateOut", maxRateOut);
		checkTinyDelta("maxRateOut", maxRateOut);
		// Rebuilding the constraint and re-solving lets the new limit act on the current output
		// rate without waiting for the next structural change.
		if (initOwnerState()) { updateMaxRateConstraint(); solve(true, false); }
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsForCodeOf_maxRateOut()
	{
		return CUBIC_METER_PER_SECOND;
	}

	/**
	 * Returns the units of the parameter.
	 */
	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsOf_maxRateOut()
	{
		return CUBIC_METER_PER_SECOND;
	}


	/** if enabled, <b>Tank</b>'s output priority is defined by {@link #priorityOutCustom} */
	public boolean      customPriority;

	
	/**
	 * Off by default, so resetVariables gives the output port priority 1.
	 */
	@MireMexInternalCodegenAPI
	public boolean _customPriority_DefaultValue_xjal(){return false;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_customPriority(boolean val) {
		// Unchanged values skip the priority recount, so the out port's priority count is not
		// released and added again for nothing.
		if (val == this.customPriority)
		{
			return;
		}
		boolean oldVal = this.customPriority;
		this.customPriority = val;
		onChange_customPriority_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_customPriority()
	{
		onChange_customPriority_xjal(this.customPriority);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_customPriority_xjal(boolean oldValue)
	{
		// resetVariables moves the out port's counted priority between 1 and priorityOutCustom,
		// then the system is re-solved with the flag pair used for priority changes rather than
		// the one used for rate changes.
		if (initOwnerState()) { resetVariables(); solve(false, true); }
	}

	/** <b>Tank</b>'s output priority. */
	public int          priorityOutCustom;

	
	/**
	 * Default priority of 1 equals the fixed priority used when customPriority is off, so enabling
	 * the flag without changing this value leaves the port's priority unchanged.
	 */
	@MireMexInternalCodegenAPI
	public int _priorityOutCustom_DefaultValue_xjal(){return 1;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_priorityOutCustom(int val) {
		// Ignoring equal values avoids recounting the same priority on the port.
		if (val == this.priorityOutCustom)
		{
			return;
		}
		int oldVal = this.priorityOutCustom;
		this.priorityOutCustom = val;
		onChange_priorityOutCustom_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_priorityOutCustom()
	{
		onChange_priorityOutCustom_xjal(this.priorityOutCustom);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_priorityOutCustom_xjal(int oldValue)
	{
		checkNonNegativeInt("priorityOutCustom", priorityOutCustom);
		// The value is always validated, but it is applied only when customPriority is on, because
		// otherwise resetVariables assigns priority 1 and this field has no effect.
		if (initOwnerState() && customPriority) { resetVariables(); solve(false, true); }
	}

	/** if enabled, user-defined initial batch properties are used */
	public boolean      customInitialBatch;

	
	/**
	 * Off by default, so initializeInitialBatch fills the tank with DEFAULT_BATCH and its default
	 * color.
	 */
	@MireMexInternalCodegenAPI
	public boolean _customInitialBatch_DefaultValue_xjal(){return false;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_customInitialBatch(boolean val) {
		// Any real change through this setter reaches onChange_customInitialBatch_xjal, which
		// raises an error; the field has already been written by then.
		if (val == this.customInitialBatch)
		{
			return;
		}
		boolean oldVal = this.customInitialBatch;
		this.customInitialBatch = val;
		onChange_customInitialBatch_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_customInitialBatch()
	{
		onChange_customInitialBatch_xjal(this.customInitialBatch);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_customInitialBatch_xjal(boolean oldValue)
	{
		// The initial batch is only built by initializeInitialBatch from these flags, so a runtime
		// change is reported as an error instead of being applied.
		error(Messages.formatString(Messages.CHANGE_RUNTIME, "customInitialBatch"));
	}

	/** this is a user-defined property the initial batch needs when the flag is enabled */
	public Object       initialBatch;

	
	/**
	 * The shared default batch constant, the same object initializeInitialBatch uses when
	 * customInitialBatch is false.
	 */
	@MireMexInternalCodegenAPI
	public Object _initialBatch_DefaultValue_xjal(){return DEFAULT_BATCH;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_initialBatch(Object val) {
		// Comparison is by reference, so an equal but distinct batch object still counts as a
		// change and reaches the runtime error in the hook.
		if (val == this.initialBatch)
		{
			return;
		}
		Object oldVal = this.initialBatch;
		this.initialBatch = val;
		onChange_initialBatch_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_initialBatch()
	{
		onChange_initialBatch_xjal(this.initialBatch);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_initialBatch_xjal(Object oldValue)
	{
		// Like customInitialBatch, this value only matters when the initial batch is built, so a
		// runtime change is reported as an error.
		error(Messages.formatString(Messages.CHANGE_RUNTIME, "initialBatch"));
	}

	/** if enabled, the initial batch color is defined by {@link #initialBatchColor(Object)}, otherwise it is derived from the batch */
	public boolean      customInitialBatchColor;

	
	/**
	 * With the default of false, the initial color comes from FluidColors.batchColor(batch) when a
	 * custom batch is used.
	 */
	@MireMexInternalCodegenAPI
	public boolean _customInitialBatchColor_DefaultValue_xjal(){return false;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_customInitialBatchColor(boolean val) {
		if (val == this.customInitialBatchColor)
		{
			return;
		}
		boolean oldVal = this.customInitialBatchColor;
		this.customInitialBatchColor = val;
		onChange_customInitialBatchColor_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_customInitialBatchColor()
	{
		onChange_customInitialBatchColor_xjal(this.customInitialBatchColor);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_customInitialBatchColor_xjal(boolean oldValue)
	{
		// The initial color is only computed by initializeInitialBatch, so changing the flag at
		// runtime is reported as an error.
		error(Messages.formatString(Messages.CHANGE_RUNTIME, "customInitialBatchColor"));
	}

	/**
	 * <i>Implement this method to return the initial batch color</i>.
	 * <p>
	 * This method is called when the initial batch is set up.
	 * <p>
	 * Implement this method when {@link #customInitialBatchColor} parameter equals <code>true</code>. 
	 * Otherwise the property <b>Initial batch color</b> has no effect. 
	 */
	public Color initialBatchColor(Object initialBatch)
	{
		// Consulted only by initializeInitialBatch when both customInitialBatch and
		// customInitialBatchColor are true; a null result is rejected by checkColorNotNull.
		return ColorConstants.deepSkyBlue;
	}
	
	/** defines how to determine the output batch (by default, this is a batch passed from input 1) */
	public OutputBatchMode modeOutputBatch;

	
	/**
	 * With the default mode, the output port carries the same batch object as the oldest batch
	 * record in the tank.
	 */
	@MireMexInternalCodegenAPI
	public OutputBatchMode _modeOutputBatch_DefaultValue_xjal(){return OUTPUT_BATCH_IN1;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_modeOutputBatch(OutputBatchMode val) {
		if (val == this.modeOutputBatch)
		{
			return;
		}
		OutputBatchMode oldVal = this.modeOutputBatch;
		this.modeOutputBatch = val;
		onChange_modeOutputBatch_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_modeOutputBatch()
	{
		onChange_modeOutputBatch_xjal(this.modeOutputBatch);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_modeOutputBatch_xjal(OutputBatchMode oldValue)
	{
		// Re-derives the output batch from the head record, the one currently draining, so the new
		// mode applies at once; with no batches the output is left unchanged until a batch
		// arrives.
		if (!batches.isEmpty())
			setOutputBatch(batches.get(0).batch, batches.get(0).color);
	}

	/**
	 * <i>Implement this method to return the output batch.</i>
	 * <p>
	 * Implement this method when {@link #modeOutputBatch} parameter equals <code>OUTPUT_BATCH_CUSTOM</code>. Otherwise the property <b>Output batch
	 * </b> has no effect. 
	 * The <code>batch</code> argument contains the reference to the batch currently leaving the tank.
	 * <p>
	 * Note that a null object reference cannot be used as an output batch.  
	 */
	public Object outputBatch(Object batch)
	{
		// Consulted only in custom mode by setOutputBatch, which passes the result to
		// checkNotNull, so this method must be overridden for that mode to work.
		return null;
	}
	
	/** if enabled, the output batch color is defined by {@link #outputBatchColor(Object)}, otherwise it is derived from the output batch */
	public boolean      customOutputBatchColor;

	
	/**
	 * Off by default, so a custom output batch gets its color from FluidColors.batchColor.
	 */
	@MireMexInternalCodegenAPI
	public boolean _customOutputBatchColor_DefaultValue_xjal(){return false;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_customOutputBatchColor(boolean val) {
		if (val == this.customOutputBatchColor)
		{
			return;
		}
		boolean oldVal = this.customOutputBatchColor;
		this.customOutputBatchColor = val;
		onChange_customOutputBatchColor_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_customOutputBatchColor()
	{
		onChange_customOutputBatchColor_xjal(this.customOutputBatchColor);
	}
	
	/**
	 * Needs no immediate action: the flag is read the next time setOutputBatch runs in custom
	 * mode.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_customOutputBatchColor_xjal(boolean oldValue)
	{
	}

	/**
	 * <i>Implement this method to return the output batch color.</i>
	 * <p>
	 * Implement this method when {@link #customOutputBatchColor} parameter equals <code>true</code>
	 * and the output batch is custom. Otherwise the property <b>Output batch color</b> has no effect. 
	 */
	public Color outputBatchColor(Object outputBatch)
	{
		// Called by setOutputBatch only in custom mode with customOutputBatchColor set; a null
		// result is rejected by checkColorNotNull.
		return ColorConstants.deepSkyBlue;
	}
	
	/** storage tank markup element that shows the data of this block */
	public StorageTank  storageTank;

	
	/**
	 * No markup element is attached by default; onStartup only registers the tank as data source
	 * when this is non-null.
	 */
	@MireMexInternalCodegenAPI
	public StorageTank _storageTank_DefaultValue_xjal(){return null;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_storageTank(StorageTank val) {
		if (val == this.storageTank)
		{
			return;
		}
		StorageTank oldVal = this.storageTank;
		this.storageTank = val;
		onChange_storageTank_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_storageTank()
	{
		onChange_storageTank_xjal(this.storageTank);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_storageTank_xjal(StorageTank oldValue)
	{
		// Registers this tank as the element's data source so the markup reads amounts and batches
		// from this block; a null value leaves nothing registered.
		if (storageTank != null) {
			storageTank.setDataSource(this);
		}
	}

	/** if set to true, the batches are drawn inside the tank shape */
	public boolean  showBatchesInFlowchart;


	/**
	 * True by default, so the icon draws one rectangle per batch and hides the utilization bar.
	 */
	@MireMexInternalCodegenAPI
	public boolean _showBatchesInFlowchart_DefaultValue_xjal(){return true;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_showBatchesInFlowchart(boolean val) {
		if (val == this.showBatchesInFlowchart)
		{
			return;
		}
		boolean oldVal = this.showBatchesInFlowchart;
		this.showBatchesInFlowchart = val;
		onChange_showBatchesInFlowchart_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_showBatchesInFlowchart()
	{
		onChange_showBatchesInFlowchart_xjal(this.showBatchesInFlowchart);
	}
	
	/**
	 * No immediate action is needed: updateBarUtilization and updateBatchRectangle read the flag
	 * on every frame.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_showBatchesInFlowchart_xjal(boolean oldValue)
	{
	}

	/**
	 * <i>Implement this method to define the action on a full tank</i>.
	 * <p>
	 * Called when the tank becomes full.
	 */
	public void onFull()
	{
	}

	/**
	 * <i>Implement this method to define the action on an empty tank</i>.
	 * <p>
	 * Called when the tank becomes empty.
	 */
	public void onEmpty()
	{
	}
	
	/** enables the action */
	public boolean  actionOnAbove;


	/**
	 * Off by default, so onLevelsCreated2 never schedules the above event.
	 */
	@MireMexInternalCodegenAPI
	public boolean _actionOnAbove_DefaultValue_xjal(){return false;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_actionOnAbove(boolean val) {
		if (val == this.actionOnAbove)
		{
			return;
		}
		boolean oldVal = this.actionOnAbove;
		this.actionOnAbove = val;
		onChange_actionOnAbove_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_actionOnAbove()
	{
		onChange_actionOnAbove_xjal(this.actionOnAbove);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_actionOnAbove_xjal(boolean oldValue)
	{
		// Rescheduling through onLevelsCreated2 both starts and cancels the threshold events,
		// depending on the new flag values.
		if (initOwnerState()) { onLevelsCreated2(); }
	}

	/** the threshold to execute the action */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double amountAbove() { return 0; }

	/**
	 * Converts the overridable threshold into the requested unit; the default amountAbove()
	 * returns 0, which fails checkPositiveValue in onLevelsCreated2 once actionOnAbove is enabled,
	 * so the threshold must be overridden.
	 */
	public final double amountAbove(AmountUnits u) {
		return CUBIC_METER.convertTo(amountAbove(), u);
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_amountAbove()
	{
		// Threshold methods return cubic meters, matching how amount() is compared with them in
		// onLevelsCreated2.
		return CUBIC_METER;
	}
	
	/**
	 * Returns the units of the threshold.
	 */
	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_amountAbove()
	{
		return CUBIC_METER;
	}
	
	/**
	 * <i>Implement this method to define the level-event action</i>.
	 * <p>
	 * Called when the amount rises to a user-specified threshold.
	 * <p>
	 * @param amount current fill-in amount in the tank
	 */
	public void onAbove(double amount)
	{
	}
	
	/** enables the action */
	public boolean  actionOnBelow;


	/**
	 * Off by default, so the below event is never scheduled.
	 */
	@MireMexInternalCodegenAPI
	public boolean _actionOnBelow_DefaultValue_xjal(){return false;}
	
	/**
	 * Sets the value of the parameter.
	 */
	public void set_actionOnBelow(boolean val) {
		if (val == this.actionOnBelow)
		{
			return;
		}
		boolean oldVal = this.actionOnBelow;
		this.actionOnBelow = val;
		onChange_actionOnBelow_xjal(oldVal);
		onChange();
	}

	/**
	 * Attached action executes when this property was changed directly by the user.
	 */
	protected void onChange_actionOnBelow()
	{
		onChange_actionOnBelow_xjal(this.actionOnBelow);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_actionOnBelow_xjal(boolean oldValue)
	{
		// Same rescheduling as for actionOnAbove, so enabling the flag takes effect from the
		// current amount and rates.
		if (initOwnerState()) { onLevelsCreated2(); }
	}

	/** the threshold to execute the action */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double amountBelow() { return 0; }

	/**
	 * Converts the overridable threshold; a default of 0 fails checkPositiveValue in
	 * onLevelsCreated2 when actionOnBelow is enabled.
	 */
	public final double amountBelow(AmountUnits u) {
		return CUBIC_METER.convertTo(amountBelow(), u);
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_amountBelow()
	{
		// Cubic meters, the same unit amount() uses when the threshold is compared with it.
		return CUBIC_METER;
	}
	
	/**
	 * Returns the units of the threshold.
	 */
	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_amountBelow()
	{
		return CUBIC_METER;
	}
	
	/**
	 * <i>Implement this method to define the level-event action</i>.
	 * <p>
	 * Called when the amount falls to a user-specified threshold.
	 * <p>
	 * @param amount current fill-in amount in the tank
	 */
	public void onBelow(double amount)
	{
	}
	
	/**
	 * <i>Implement this method to define the action on a new batch at the input</i>.
	 * <p>
	 * Called when a batch different from the previous input batch appears at the input of the tank.
	 * <p>
	 * @param batch batch object of the input flow
	 */
	public void onNewBatchIn(Object batch)
	{
	}
	
	/**
	 * <i>Implement this method to define the action on a new batch at the output</i>.
	 * <p>
	 * Called when a batch different from the previous output batch appears at the tank output.
	 * The batch is determined in accordance with the mode specified by the {@link #modeOutputBatch} parameter.
	 * <p>
	 * @param batch current output batch
	 */
	public void onNewBatchOut(Object batch)
	{
	}
	
	/**
	 * <i>Implement this method to define the rate-change action</i>.
	 * <p>
	 * Called when any of the tank rates of flow changes.
	 * <p>
	 * @param currentInputRate current rate at the block input
	 * @param currentOutputRate current rate at the block output
	 */
	public void onRateChange(double currentInputRate, double currentOutputRate)
	{
	}
	
	/**
	 * Leaves parameter fields at their Java defaults; setParametersToDefaultValues fills them with
	 * the documented defaults.
	 */
	public Tank() {
		super();
	}
	
	
	/**
	 * Constructor which sets values of all parameters.
	 */
	public Tank(double capacity
		, double initialAmount
		, boolean limitRateOut
		, double maxRateOut
		, boolean customPriority
		, int priorityOutCustom
		, boolean customInitialBatch
		, Object initialBatch
		, boolean customInitialBatchColor
		, OutputBatchMode modeOutputBatch
		, boolean customOutputBatchColor
		, StorageTank storageTank
		, boolean showBatchesInFlowchart
		, boolean actionOnAbove
		, boolean actionOnBelow
	)
	{
		// Fields below are assigned directly, bypassing the setters, so none of the change hooks
		// run; onStartup repeats the range checks instead.
		super();
		markParametersAreSet();
		
		this.capacity = capacity;
		this.initialAmount = initialAmount;
		this.limitRateOut = limitRateOut;
		this.maxRateOut = maxRateOut;
		this.customPriority = customPriority;
		this.priorityOutCustom = priorityOutCustom;
		this.customInitialBatch = customInitialBatch;
		this.initialBatch = initialBatch;
		this.customInitialBatchColor = customInitialBatchColor;
		this.modeOutputBatch = modeOutputBatch;
		this.customOutputBatchColor = customOutputBatchColor;
		this.storageTank = storageTank;
		this.showBatchesInFlowchart = showBatchesInFlowchart;
		this.actionOnAbove = actionOnAbove;
		this.actionOnBelow = actionOnBelow;
		
	}

	
	/**
	 * @param _engine engine
	 * @param _owner owner
	 * @param _population population
	 */
	public Tank(Engine _engine, Agent _owner, AgentList<? extends Tank> _population) {
		// Unlike the no-argument constructor, this one builds the level and icon shapes right away
		// and caches any MixTank or ProcessTank owner.
		super(_engine, _owner, _population);
		// Levels must exist before doCreate adds elements to level2 and initializes the
		// presentation.
		initializeStructure3();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// The cached owner references depend on getOwner(), so they are recomputed whenever the
		// owner changes.
		super.onOwnerChanged_xjal();
		updateOwnerTanks();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Rebuilds levels and icon shapes when the base structure is created, the same setup the
		// engine constructor performs.
		initializeStructure3();
	}
		
	@MireMexInternalCodegenAPI
	private void initializeStructure3() {
		// createLevels10 creates level2 and every icon shape; updateOwnerTanks then caches the
		// owner casts.
		createLevels10();
		updateOwnerTanks();
	}

	@MireMexInternalCodegenAPI
	private void updateOwnerTanks() {
		// Each field is null unless the owner is of that type.
		mixTank = get_MixTank();
		processTank = get_ProcessTank();
	}
	

	@Override
	void addLevelElements(){
		// Runs the full reschedule only when a port's solved rate differs from the rate it
		// reports, so repeated solves that change nothing leave pending events untouched.
		if (in.rate() != getRate(in) || out.rate() != getRate(out)) {
			in.updateRate();
			out.updateRate();
			// Net slope of the stored amount: with in 5 and out 3 cubic meters per second the
			// amount grows by 2 per second.
			amountIntegrator.setChangeRate(in.rate() - out.rate());
			// Threshold and full/empty events are rescheduled from the new slope before
			// createLevel recomputes when the head batch finishes draining at the new output rate;
			// eventOnRateChange then reports the change to onRateChange.
			onLevelsCreated2();
			onCreateBeforeLevels();
			createLevel();
			eventOnRateChange.restart();
		}
	}
		
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient MixTank mixTank;
	public MixTank get_MixTank() {
		Agent owner = getOwner();
		// Returns the owner only when it is a MixTank, otherwise null.
		return (owner instanceof MixTank) ? (MixTank)owner : null;
	}

	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient ProcessTank processTank;
	public ProcessTank get_ProcessTank() {
		Agent owner = getOwner();
		// Returns the owner only when it is a ProcessTank, otherwise null.
		return (owner instanceof ProcessTank) ? (ProcessTank)owner : null;
	}

	/**
	 * Every batch the input port receives is forwarded to addInputBatch, which maintains the batch
	 * list and raises eventOnNewBatchIn.
	 */
	public FluidInPort in = new FluidInPort(this) {
		@Override
		void onBatchReceived(Object batch, Color color) {
			Tank.this.addInputBatch(batch, color);
		}
	};

	/**
	 * The output port needs no overrides; its batch is set by the eventOnNewBatchOut action.
	 */
	public FluidOutPort out = new FluidOutPort(this) {};

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Port names are resolved by identity, falling back to the superclass for ports not
		// declared here.
		if (port == in) return "in";
		if (port == out) return "out";
		return super.getNameOf(port);
	}

	
	/**
	 * Output cap used by updateStructure when limitRateOut is false.
	 */
	public static final double MAXIMUM_RATE = 1E10;
	
	public static final OutputBatchMode OUTPUT_BATCH_IN1 = OutputBatchMode.OUTPUT_BATCH_IN1;
	
	public static final OutputBatchMode OUTPUT_BATCH_CUSTOM = OutputBatchMode.OUTPUT_BATCH_CUSTOM;
	
	public static final OutputBatchMode OUTPUT_BATCH_DEFAULT = OutputBatchMode.OUTPUT_BATCH_DEFAULT;
		
	/**
	 * Batch records ordered oldest to newest; index 0 is the batch draining through the output.
	 * Head size is the value recorded at batchStartTime, middle sizes are fixed, and the newest
	 * record's stored size is only finalized when a later batch arrives, so firstBatchSize and
	 * lastBatchSize compute the live values.
	 */
	private ArrayList<BatchRecord> batches =  new ArrayList<BatchRecord>();
	
	/**
	 * Priority currently counted on the output port; resetVariables releases this value before
	 * counting the new one, so it must always match what was last added.
	 */
	private int outPriority;
	
	public static final BatchTypes DEFAULT_BATCH = BatchTypes.DEFAULT_BATCH;
	
	/**
	 * Last output batch announced; setOutputBatch compares with equals so onNewBatchOut fires only
	 * when the batch really changes.
	 */
	private Object lastOutputBatch;
	
	/**
	 * Last input batch seen, compared with equals in addInputBatch so onNewBatchIn fires only on a
	 * real change.
	 */
	private Object lastInputBatch;

	private Color lastInputBatchColor;
	
	private Color lastOutputBatchColor;
	
	/**
	 * Handles to the constraints this tank added to the solver, kept so each can be removed and
	 * replaced; null when absent, and constraintsToString lists only the non-null ones.
	 */
	private RateConstraint maxRateConstraint;
		
	private RateConstraint levelConstraint;
	
	private RateConstraint inPortConstraint;
	
	private RateConstraint outPortConstraint;
	
	/**
	 * Time in seconds at which the head batch had the size stored in its record; firstBatchSize
	 * subtracts the outflow since then.
	 */
	private double batchStartTime;
	
	/**
	 * Holds the stored amount; its slope is set in addLevelElements and its bounds and tolerance
	 * in initializePlainVariables.
	 */
	private LinearIntegrator amountIntegrator;
	
	@Override
	public void setParametersToDefaultValues() {
		// Assigns the fields directly, so no validation or change hook runs for the defaults.
		super.setParametersToDefaultValues();
		capacity = _capacity_DefaultValue_xjal();
		initialAmount = _initialAmount_DefaultValue_xjal();
		limitRateOut = _limitRateOut_DefaultValue_xjal();
		maxRateOut = _maxRateOut_DefaultValue_xjal();
		customPriority = _customPriority_DefaultValue_xjal();
		priorityOutCustom = _priorityOutCustom_DefaultValue_xjal();
		customInitialBatch = _customInitialBatch_DefaultValue_xjal();
		initialBatch = _initialBatch_DefaultValue_xjal();
		customInitialBatchColor = _customInitialBatchColor_DefaultValue_xjal();
		modeOutputBatch = _modeOutputBatch_DefaultValue_xjal();
		customOutputBatchColor = _customOutputBatchColor_DefaultValue_xjal();
		storageTank = _storageTank_DefaultValue_xjal();
		showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
		actionOnAbove = _actionOnAbove_DefaultValue_xjal();
		actionOnBelow = _actionOnBelow_DefaultValue_xjal();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean setParameter(String name, Object newValue, boolean useSetter) {
		// useSetter chooses between the setter path, with validation and hooks, and plain
		// assignment. Numeric parameters accept any Number, so an Integer 500 for capacity becomes
		// 500.0; a value of the wrong type fails its cast. Names not handled here go to the
		// superclass.
		switch (name) {
		case "capacity":
		{
			if (useSetter) set_capacity(((Number) newValue).doubleValue());
			else capacity = ((Number) newValue).doubleValue();
			return true;
		}
		case "initialAmount":
		{
			if (useSetter) set_initialAmount(((Number) newValue).doubleValue());
			else initialAmount = ((Number) newValue).doubleValue();
			return true;
		}
		case "limitRateOut":
		{
			if (useSetter) set_limitRateOut(((Boolean) newValue).booleanValue());
			else limitRateOut = ((Boolean) newValue).booleanValue();
			return true;
		}
		case "maxRateOut":
		{
			if (useSetter) set_maxRateOut(((Number) newValue).doubleValue());
			else maxRateOut = ((Number) newValue).doubleValue();
			return true;
		}
		case "customPriority":
		{
			if (useSetter) set_customPriority(((Boolean) newValue).booleanValue());
			else customPriority = ((Boolean) newValue).booleanValue();
			return true;
		}
		case "priorityOutCustom":
		{
			if (useSetter) set_priorityOutCustom(((Number) newValue).intValue());
			else priorityOutCustom = ((Number) newValue).intValue();
			return true;
		}
		case "customInitialBatch":
		{
			if (useSetter) set_customInitialBatch(((Boolean) newValue).booleanValue());
			else customInitialBatch = ((Boolean) newValue).booleanValue();
			return true;
		}
		case "initialBatch":
		{
			if (useSetter) set_initialBatch(newValue);
			else initialBatch = newValue;
			return true;
		}
		case "customInitialBatchColor":
		{
			if (useSetter) set_customInitialBatchColor(((Boolean) newValue).booleanValue());
			else customInitialBatchColor = ((Boolean) newValue).booleanValue();
			return true;
		}
		case "modeOutputBatch":
		{
			if (useSetter) set_modeOutputBatch(((OutputBatchMode) newValue));
			else modeOutputBatch = ((OutputBatchMode) newValue);
			return true;
		}
		case "customOutputBatchColor":
		{
			if (useSetter) set_customOutputBatchColor(((Boolean) newValue).booleanValue());
			else customOutputBatchColor = ((Boolean) newValue).booleanValue();
			return true;
		}
		case "storageTank":
		{
			if (useSetter) set_storageTank(((StorageTank) newValue));
			else storageTank = ((StorageTank) newValue);
			return true;
		}
		case "showBatchesInFlowchart":
		{
			if (useSetter) set_showBatchesInFlowchart(((Boolean) newValue).booleanValue());
			else showBatchesInFlowchart = ((Boolean) newValue).booleanValue();
			return true;
		}
		case "actionOnAbove":
		{
			if (useSetter) set_actionOnAbove(((Boolean) newValue).booleanValue());
			else actionOnAbove = ((Boolean) newValue).booleanValue();
			return true;
		}
		case "actionOnBelow":
		{
			if (useSetter) set_actionOnBelow(((Boolean) newValue).booleanValue());
			else actionOnBelow = ((Boolean) newValue).booleanValue();
			return true;
		}
		}
		return super.setParameter(name, newValue, useSetter);
	}
	
	@Override
	public <T> T getParameter(String name) {
		// Primitive fields are boxed and cast unchecked to T, so asking for the wrong type fails
		// at the caller's assignment, not here.
		switch (name) {
		case "capacity":
			return (T)(Double) capacity;
		case "initialAmount":
			return (T)(Double) initialAmount;
		case "limitRateOut":
			return (T)(Boolean) limitRateOut;
		case "maxRateOut":
			return (T)(Double) maxRateOut;
		case "customPriority":
			return (T)(Boolean) customPriority;
		case "priorityOutCustom":
			return (T)(Integer) priorityOutCustom;
		case "customInitialBatch":
			return (T)(Boolean) customInitialBatch;
		case "initialBatch":
			return (T)initialBatch;
		case "customInitialBatchColor":
			return (T)(Boolean) customInitialBatchColor;
		case "modeOutputBatch":
			return (T)modeOutputBatch;
		case "customOutputBatchColor":
			return (T)(Boolean) customOutputBatchColor;
		case "storageTank":
			return (T)storageTank;
		case "showBatchesInFlowchart":
			return (T)(Boolean) showBatchesInFlowchart;
		case "actionOnAbove":
			return (T)(Boolean) actionOnAbove;
		case "actionOnBelow":
			return (T)(Boolean) actionOnBelow;
		}
		return super.<T>getParameter(name);
	}
	
	@MireMexInternalCodegenAPI
	private static String[] parameterNames = null;
	
	@Override
	public String[] getParameterNames() {
		// Built once and cached in a static field shared by all tanks: the superclass names
		// followed by this class's fifteen parameters in declaration order.
		if (parameterNames == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("capacity");
			list.add("initialAmount");
			list.add("limitRateOut");
			list.add("maxRateOut");
			list.add("customPriority");
			list.add("priorityOutCustom");
			list.add("customInitialBatch");
			list.add("initialBatch");
			list.add("customInitialBatchColor");
			list.add("modeOutputBatch");
			list.add("customOutputBatchColor");
			list.add("storageTank");
			list.add("showBatchesInFlowchart");
			list.add("actionOnAbove");
			list.add("actionOnBelow");
			
			parameterNames = list.toArray(new String[list.size()]);
		}
		return parameterNames;
	}

	
	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors(Tank.class);
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	
/**
 * Each event timeout belongs to this tank; all are user-mode, and their delays are set explicitly
 * through restart calls in the scheduling methods.
 */
public EventTimeout full  = new EventTimeout(this);
public EventTimeout empty  = new EventTimeout(this);
public EventTimeout above  = new EventTimeout(this);
public EventTimeout below  = new EventTimeout(this);
public EventTimeout batchswitch  = new EventTimeout(this);
public EventTimeout eventOnNewBatchIn  = new EventTimeout(this);
public EventTimeout eventOnNewBatchOut  = new EventTimeout(this);
public EventTimeout eventOnRateChange  = new EventTimeout(this);
public EventTimeout neitherfullnorempty  = new EventTimeout(this);

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout eventTimeout) {
		// Event names are resolved by identity, with the superclass handling the rest.
		if (eventTimeout == full) return "full";
		if (eventTimeout == empty) return "empty";
		if (eventTimeout == above) return "above";
		if (eventTimeout == below) return "below";
		if (eventTimeout == batchswitch) return "batchswitch";
		if (eventTimeout == eventOnNewBatchIn) return "eventOnNewBatchIn";
		if (eventTimeout == eventOnNewBatchOut) return "eventOnNewBatchOut";
		if (eventTimeout == eventOnRateChange) return "eventOnRateChange";
		if (eventTimeout == neitherfullnorempty) return "neitherfullnorempty";
		return super.getNameOf(eventTimeout);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
		// Every event declared here uses user mode, meaning it runs only when the tank explicitly
		// restarts it.
		if (eventTimeout == full) return EVENT_TIMEOUT_MODE_USER;
		if (eventTimeout == empty) return EVENT_TIMEOUT_MODE_USER;
		if (eventTimeout == above) return EVENT_TIMEOUT_MODE_USER;
		if (eventTimeout == below) return EVENT_TIMEOUT_MODE_USER;
		if (eventTimeout == batchswitch) return EVENT_TIMEOUT_MODE_USER;
		if (eventTimeout == eventOnNewBatchIn) return EVENT_TIMEOUT_MODE_USER;
		if (eventTimeout == eventOnNewBatchOut) return EVENT_TIMEOUT_MODE_USER;
		if (eventTimeout == eventOnRateChange) return EVENT_TIMEOUT_MODE_USER;
		if (eventTimeout == neitherfullnorempty) return EVENT_TIMEOUT_MODE_USER;
		return super.getModeOf(eventTimeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
		// First-occurrence times are zero for all nine; scheduling actually happens through
		// restart with computed delays.
		if (eventTimeout == full) return toModelTime(0, MINUTE);
		if (eventTimeout == empty) return toModelTime(0, MINUTE);
		if (eventTimeout == above) return toModelTime(0, MINUTE);
		if (eventTimeout == below) return toModelTime(0, MINUTE);
		if (eventTimeout == batchswitch) return toModelTime(0, SECOND);
		if (eventTimeout == eventOnNewBatchIn) return toModelTime(0, SECOND);
		if (eventTimeout == eventOnNewBatchOut) return toModelTime(0, SECOND);
		if (eventTimeout == eventOnRateChange) return toModelTime(0, SECOND);
		if (eventTimeout == neitherfullnorempty) return toModelTime(0, MINUTE);
		return super.getFirstOccurrenceTime(eventTimeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout eventTimeout) {
		// Default timeouts only; the new-batch and rate-change events use zero, so a plain
		// restart() schedules them at the current model time.
		if (eventTimeout == full) return toModelTime(1, MINUTE);
		if (eventTimeout == empty) return toModelTime(1, MINUTE);
		if (eventTimeout == above) return toModelTime(1, MINUTE);
		if (eventTimeout == below) return toModelTime(1, MINUTE);
		if (eventTimeout == batchswitch) return toModelTime(1, SECOND);
		if (eventTimeout == eventOnNewBatchIn) return toModelTime(0, SECOND);
		if (eventTimeout == eventOnNewBatchOut) return toModelTime(0, SECOND);
		if (eventTimeout == eventOnRateChange) return toModelTime(0, SECOND);
		if (eventTimeout == neitherfullnorempty) return toModelTime(1, MINUTE);
		return super.evaluateTimeoutOf(eventTimeout);
	}


	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout eventTimeout) {
		// Fires when the predicted fill time arrives.
		if (eventTimeout == full) {
			EventTimeout full = eventTimeout;
			// Sets the amount to exactly capacity, since the event time was predicted from rates
			// and the integrated value can differ by rounding; the level constraint is added and
			// rates re-solved before onFull sees the tank.
			amountIntegrator.setValue(capacity);
			addLevelElements2();
			solve(true, false);
			
			onFull();
			return;
		}
		if (eventTimeout == empty) {
			EventTimeout empty = eventTimeout;
			// With two or more records, the head has drained at the same instant the tank emptied,
			// so the pending batch switch is cancelled and done here instead: the head is dropped,
			// the clock restarted and the output batch updated.
			if (this.batches.size() > 1) {
				if (!batchswitch.isActive())
					error("INTERNAL ERROR: two or more zero-size batches while batch switch is not scheduled");		
				batchswitch.reset();
				this.batches.remove(0);
				this.batchStartTime = time(SECOND);
				this.setOutputBatch(this.batches.get(0).batch, this.batches.get(0).color);	
			}
			// Sets the amount to exactly zero before the level constraint is added and rates are
			// re-solved, then onEmpty runs with the new rates in place.
			amountIntegrator.setValue(0);
			addLevelElements2();
			solve(true, false);
			
			onEmpty();
			return;
		}
		if (eventTimeout == above) {
			EventTimeout above = eventTimeout;
			
			// Passes the current amount, which equals the threshold within the tolerance used when
			// the event was scheduled.
			onAbove(amount());
			return;
		}
		if (eventTimeout == below) {
			EventTimeout below = eventTimeout;
			
			onBelow(amount());
			return;
		}
		// Fires when the head batch is predicted to have fully left through the output.
		if (eventTimeout == batchswitch) {
			EventTimeout batchswitch = eventTimeout;
			if (this.batches.size() < 2) error("INTERNAL ERROR: batch switch when less than 2 batches");
			// Drops the drained head; the next record's stored size was finalized when a later
			// batch arrived, and restarting the clock makes firstBatchSize subtract only outflow
			// from now on. createLevel then schedules the following switch.
			this.batches.remove(0);
			this.batchStartTime = time(SECOND);
			this.setOutputBatch(this.batches.get(0).batch, this.batches.get(0).color);	
			createLevel();	
			
			return;
		}
		if (eventTimeout == eventOnNewBatchIn) {
			EventTimeout eventOnNewBatchIn = eventTimeout;
			
			// The hook sees the new input batch first; when the tank holds only that batch it is
			// also the one leaving, so the output follows at once, otherwise the output changes at
			// a later batch switch.
			onNewBatchIn(lastInputBatch);
			if (batches.size() == 1) {
				setOutputBatch(lastInputBatch, this.lastInputBatchColor);
			}		
			return;
		}
		if (eventTimeout == eventOnNewBatchOut) {
			EventTimeout eventOnNewBatchOut = eventTimeout;
			
			// The hook runs before the port carries the new batch, so out.batch() still returns
			// the previous one inside onNewBatchOut.
			onNewBatchOut(lastOutputBatch);	
			out.setBatch(lastOutputBatch, this.lastOutputBatchColor);				
			return;
		}
		if (eventTimeout == eventOnRateChange) {
			EventTimeout eventOnRateChange = eventTimeout;
			
			// Reports the rates that addLevelElements just installed.
			onRateChange(in.rate(), out.rate());		
			return;
		}
		if (eventTimeout == neitherfullnorempty) {
			EventTimeout neitherfullnorempty = eventTimeout;
			// Scheduled when the level leaves the full or empty boundary while a level constraint
			// is still in place; dropping it and re-solving lets the rates move freely again.
			if (levelConstraint != null) {
				removeConstraint(levelConstraint);
				levelConstraint = null;			
				solve(true, false);
			}
			return;
		}
		super.executeActionOf(eventTimeout);
	}
	

	@Override
	boolean connectTo(FluidPort port, FluidBlock block) {
		// After the base class connects, the connected block is propagated through the other port,
		// because the tank joins in and out: connecting on in propagates via out and vice versa,
		// and any other port propagates through both.
		if (super.connectTo(port, block)) {
			if (port != out) out.propagate(block);
			if (port != in) in.propagate(block);
		} else return false;
		return true;		
	}

	@Override
	int reserveRates(int index) {
		// Chains solver indices so in takes the next free index and out follows it, returning the
		// first index left for the next block.
		index = in.assignIndex(index);
		index = out.assignIndex(index);
		return index;
	}
	
	

	private void updateMaxRateConstraint() {
		// The old constraint is removed first so that only one max-rate constraint exists; the new
		// one uses maxRateOut or MAXIMUM_RATE per updateStructure.
		removeConstraint(maxRateConstraint);
		maxRateConstraint = addMaxRate(out, updateStructure());	
	}

	@Override
	void currentTime() {
		// Rebuilds every constraint this tank owns: output priority, zero rate for unconnected
		// ports, the level constraint and the output limit.
		resetVariables();
		inPortConstraint = addUnconnectedZeroRate(in);
		outPortConstraint = addUnconnectedZeroRate(out);
		addLevelElements2();
		updateMaxRateConstraint();
	}
	
	private void addLevelElements2()
	{
		// The previous level constraint is always dropped first so at most one exists at a time.
		if (levelConstraint != null) {
			removeConstraint(levelConstraint);
			levelConstraint = null;
		}
		// A full tank that is not already draining by more than 1e-09 gets addLeqRate(in, out),
		// stopping further filling; with in 4 and out 5 it is already draining, so no constraint
		// is added. The empty case mirrors this with the ports swapped.
		if (isFull() && !(in.rate() < out.rate() - 1e-09)) {
			levelConstraint = addLeqRate(in, out);		
		} else if (isEmpty() && !(in.rate() > out.rate() + 1e-09)) {
			levelConstraint = addLeqRate(out, in);		
		}

	}	
	
	@Override
	void initStructure() {
		// Stores the head's current computed size and restarts its clock; firstBatchSize
		// multiplies the current out.rate by the whole elapsed time, so re-anchoring here keeps
		// that product limited to one interval of constant rate.
		if (batches.size() > 0) {
			batches.get(0).size = firstBatchSize();
			batchStartTime = time(SECOND);
		}
	}
		
	
	/** 
	 * 
	 the current utilization of the tank: total {@link #amount()} / {@link #capacity}
	 * 
	*/
	public double utilization() {
		// Finite capacity gives amount over capacity, for example 250 / 1000 = 0.25; with infinite
		// capacity the result is 0 for a finite amount and 1 for an infinite one, avoiding
		// infinity divided by infinity.
		return capacity < Double.POSITIVE_INFINITY ? 
				amount() / capacity :
				(amount() < Double.POSITIVE_INFINITY ? 0 : 1);
	}	
	
	@Override
	public String toString() {
		// Builds the multi-line inspection text: port rates, amounts passed and priorities,
		// limits, content, statistics and the batch list.
		StringBuilder sb = new StringBuilder(getFullName() + " - " + "Tank" + "\n");
		sb.append("in: Rate = " + formatFlowRateUnits(in.rate(), getFlowRateUnits())+ "\n");
		sb.append("  Amount passed = " + formatAmountUnits(in.amountPassed(), getAmountUnits2())+ "\n");
		sb.append("  Priority = " + getCount(in) + "\n");
		sb.append("out: Rate = " + formatFlowRateUnits(out.rate(), getFlowRateUnits())+ "\n");
		sb.append("  Amount passed = " + formatAmountUnits(out.amountPassed(), getAmountUnits2())+ "\n");
		sb.append("  Priority = " + getCount(out) + "\n");		
		sb.append("Maximum output rate = " + format(updateStructure()) + "\n");
		sb.append("Capacity = "+formatAmountUnits(capacity, getUnitsForCodeOf_capacity()) + "\n");
		sb.append("Contains " + formatAmountUnits(amount(), getAmountUnits2()) 
						+" ( " + (int) (100*utilization()) + "% full )" + "\n");	
		sb.append("Amount over the total operating time:" + "\n");
		sb.append("   Minimum: " + formatAmountUnits(amountMin(), getAmountUnits2()) + "\n");		
		sb.append("   Maximum: " + formatAmountUnits(amountMax(), getAmountUnits2()) + "\n"); 
		sb.append("   Average: " + formatAmountUnits(amountAverage(), getAmountUnits2()) + "\n"); 
		
		sb.append("Utilization of storage space:" + "\n");
		sb.append("   Current: " + format ((int) (100*utilization())) + "%" + "\n");
		sb.append("   Total:   " + format ((int) (100*utilizationTotal())) + "% since start of operation" + "\n");
		sb.append("Output batch is: ");
		// Describes the output batch mode; only custom mode shows the batch currently on the port.
		switch (modeOutputBatch) {
		case OUTPUT_BATCH_IN1: sb.append("Same as the original batch"); break; 
		case OUTPUT_BATCH_DEFAULT: sb.append("Default"); break;
		case OUTPUT_BATCH_CUSTOM: sb.append("Custom, currently = " + out.batch()); break;
		}
		sb.append("\n");
		sb.append("Batches (oldest to newest):" + "\n");
		int N = batches.size();
		// The first and last entries use the computed sizes, the middle ones their stored sizes;
		// with N = 150, entries 0 to 98 are printed, then "... and 50 more", and the newest entry
		// is not shown.
		if (N > 0) sb.append("  " + batches.get(0).batch + " [" + formatAmountUnits(firstBatchSize(), getAmountUnits2()) + "]" + "\n");
		for (int i = 1; i < Math.min(N,100) - 1; i++) sb.append("  " + batches.get(i).toString(getAmountUnits2()) + "\n");
		if (N > 1 && N <= 100) sb.append("  " + batches.get(N-1).batch + " [" + formatAmountUnits(lastBatchSize(), getAmountUnits2()) + "]" + "\n");
		if (N > 100) sb.append("... and " + (N-100) + " more...");
		return sb.toString();
	}
	
	private void onLevelsCreated2()
	{
		// Remembers whether each threshold event was pending and how much time it had left before
		// resetting both, so a crossing due at this very instant is not lost.
		boolean above0 = above.isActive();
		boolean below0 = below.isActive();
		double restAbove = above.getRest(SECOND);
		double restBelow = below.getRest(SECOND);
		above.reset();
		below.reset();
		// Net rate deciding the direction of travel; positive fills, negative drains.
		double delta = in.rate() - out.rate();

		if (actionOnAbove)
		{
			double amountAbove_ = amountAbove();
			// The threshold is validated each time events are rescheduled because amountAbove() is
			// a method and may return a new value on each call; it must be positive and no greater
			// than capacity.
			checkPositiveValue("amountAbove()", amountAbove_);
			checkTinyValue("amountAbove()", amountAbove_);
			checkNotGreater("amountAbove()", amountAbove_, "capacity", capacity);
			checkTinyValue("capacity-amountAbove()", capacity - amountAbove_);
			
			// Schedules the crossing only when the amount is still below the threshold and rising:
			// amount 200, threshold 500, in 5, out 2 gives delta 3 and a delay of 100 seconds.
			if (amount() < amountAbove_ && delta > 0) {
				above.restart((amountAbove_ -amount()) / delta, SECOND);
			}
			if (above0) {
				// If the event was pending and the amount is already within 1e-06 of the
				// threshold, or its remaining time was under 1e-06, it fires now.
				if (amount() >= amountAbove_ - 1e-06 || restAbove < 1e-06) above.restart(0);
			}	
		}
		if (actionOnBelow) 
		{
			// Same validation as for the upper threshold, rerun on each reschedule.
			double amountBelow_ = amountBelow();
			checkPositiveValue("amountBelow()", amountBelow_);
			checkTinyValue("amountBelow()", amountBelow_);
			checkNotGreater("amountBelow()", amountBelow_, "capacity", capacity);
			checkTinyValue("capacity-amountBelow()", capacity - amountBelow_);
			// Scheduled only when the amount is above the threshold and falling: amount 300,
			// threshold 100, in 1, out 3 gives delta -2 and 200 / 2 = 100 seconds.
			if (amountBelow_ < amount() && delta < 0) {
				below.restart((amount() -amountBelow_)/ (-delta), SECOND);
			}
			if (below0) {
				// Fires immediately if it was pending and the amount is already within 1e-06 of
				// the threshold or almost no time remained.
				if (amount() <= amountBelow_ + 1e-06 || restBelow < 1e-06) below.restart(0);
			}			
		}		
	}
		
	/** Returns the total amount that has passed through the input port until the moment of query */
	public double amountPassedIn() {return in.amountPassed();};

	/** Returns the total amount that has passed through the output port until the moment of query */
	public double amountPassedOut() {return out.amountPassed();};

	
	private void onCreateBeforeLevels()
	{
		// Like onLevelsCreated2, records whether full or empty was pending and how long it had
		// left before resetting them; neitherfullnorempty is always cancelled and only rescheduled
		// below if still needed.
		boolean full0 = full.isActive();
		boolean empty0 = empty.isActive();
		double restFull = full.getRest(SECOND);
		double restEmpty = empty.getRest(SECOND);
		full.reset();
		empty.reset();
		neitherfullnorempty.reset();
		// A pending full or empty event that is due now, by amount within 1e-06 or remaining time
		// under 1e-06, fires immediately instead of being recomputed.
		if (full0 && (amount() >= capacity - 1e-06 || restFull < 1e-06)) {
			full.restart(0);
		} else if (empty0 && (amount() <= 1e-06 || restEmpty < 1e-06)) {
			empty.restart(0);
		}
		if (in.rate() < out.rate() - 1e-09) {
			// Draining case: amount 600 with out 10 and in 4 empties in 600 / 6 = 100 seconds.
			if (!empty.isActive()) empty.restart(amount() / (out.rate() - in.rate()), SECOND);
			// Draining while still at capacity with a level constraint in place means the
			// constraint must be released, so neitherfullnorempty fires now.
			if (!full.isActive() && amount() >= capacity - 1e-06 && levelConstraint != null) {
				neitherfullnorempty.restart(0);
			}
		} else if (in.rate() > out.rate() + 1e-09) {
			// Filling case, skipped for infinite capacity: amount 600, capacity 1000, in 10, out 6
			// fills in 400 / 4 = 100 seconds.
			if (!full.isActive() && capacity < Double.POSITIVE_INFINITY) full.restart((capacity - amount()) / (in.rate() - out.rate()), SECOND);
			// Filling while still empty with a level constraint present releases the constraint
			// immediately through neitherfullnorempty.
			if (!empty.isActive() && amount() <= 1e-06 && levelConstraint != null) {
				neitherfullnorempty.restart(0);
			}
		}
	}
		
	private double firstBatchSize() {
		// With one record the head is the whole content, so its size is simply the amount.
		if (batches.size() == 1) return amount();
		// At infinite time with zero output, infinity times zero would give NaN, so the recorded
		// size is returned unchanged.
		if (time() == Double.POSITIVE_INFINITY && out.rate() == 0) return batches.get(0).size;
		// Recorded size minus outflow since batchStartTime: size 40, out 2, 15 seconds elapsed
		// gives 10; values up to 1e-06 become 0 and values at or above capacity are capped at
		// capacity.
		final double result = batches.get(0).size - out.rate()*(time(SECOND) - this.batchStartTime);
		if (result <= 1e-06) return 0;
		if (result >= capacity) return capacity;
		return result;
	}

	private void createLevel()
	{
		// Remembers whether a switch was pending, then cancels it and reschedules from the current
		// head size and output rate.
		final boolean batchswitch0 = this.batchswitch.isActive();
		batchswitch.reset();
		if (batches.size() > 1) {
			final double mySize = firstBatchSize();
			// A pending switch whose head has already drained stays due now rather than being
			// dropped.
			if (batchswitch0 && mySize <= 0) { // keep active				
				batchswitch.restart(0);
			} else if (out.rate() > 0) {
				// Drain time of the head at the current output rate: 10 cubic meters at 2 per
				// second gives 5 seconds. With zero output no switch is scheduled, and with a
				// single record none is needed.
				batchswitch.restart(mySize / out.rate(), SECOND);
			} 			
		} 		
	}
	
	private void addInputBatch(Object batch, Color batchColor)
	{
		if (batches.size() > 0) { 
			// Identical consecutive input batches, compared with equals, do not start a new
			// record.
			if (batch.equals(batches.get(batches.size()-1).batch)) return; // same batch on input
			// Finalizes the newest record before a different batch is appended.
			double lastBatchSize = lastBatchSize();
			// A newest record that received essentially nothing is dropped; if the record before
			// it equals the incoming batch, that record simply continues, so A, B with zero size,
			// then A again leaves a single A record instead of three.
			if (lastBatchSize < 1e-06) {
				batches.remove(batches.size()-1);
				if (!batches.isEmpty() && batch.equals(batches.get(batches.size()-1).batch)) {
					// When only the head remains, createLevel cancels any pending batch switch,
					// since there is nothing left to switch to.
					if (batches.size() < 2) createLevel();
					return;
				}
			} else {
				// Stores the finalized size; when the newest record is also the head, its clock
				// restarts here so firstBatchSize subtracts only outflow from this moment.
				batches.get(batches.size()-1).size = lastBatchSize;
				if (batches.size() == 1) {
					this.batchStartTime = time(SECOND);
				}
			}
		}
		// The new record starts with size 0 and grows through lastBatchSize until a later batch
		// finalizes it.
		batches.add(new BatchRecord(batch,0,batchColor) );
		// Once a second record exists, the head has a definite size, so its drain time can be
		// scheduled.
		if (batches.size() == 2) createLevel();// begin to deplete batch #0
		
		// The hook event is raised only when the batch differs from the last input batch, and the
		// color stored with it is the one from the port.
		if (!batch.equals(lastInputBatch)) {
			lastInputBatch = batch;
			this.lastInputBatchColor = batchColor;
			eventOnNewBatchIn.restart();
		}
	}


	private void setOutputBatch(Object batch, Color batchColor)
	{
		Object batchToSet = null;
		Color colorToSet = null;
		// The mode decides what the output carries: the head batch itself, the shared default
		// batch, or the result of outputBatch(batch) with a custom or derived color. An unknown
		// mode raises an error.
		switch (modeOutputBatch) {
		case OUTPUT_BATCH_IN1: {
			batchToSet = batch; 
			colorToSet = batchColor;
			break;}
		case OUTPUT_BATCH_DEFAULT: {
			batchToSet = DEFAULT_BATCH;
			colorToSet = FluidColors.DEFAULT_BATCH_COLOR;
			break;
		}
		case OUTPUT_BATCH_CUSTOM: {
			batchToSet = outputBatch(batch); 
			checkNotNull("outputBatch()", batchToSet);
			
			if (customOutputBatchColor) {
				colorToSet = outputBatchColor(batchToSet);
				checkColorNotNull("outputBatchColor()", colorToSet);
				break;				
			} 
			colorToSet =FluidColors.batchColor(batchToSet);
			break;}
		default: {
				error(Messages.formatString(Messages.ILLEGAL_MODE, "modeOutputBatch", modeOutputBatch));
		}		
		}
		// The output event is raised only when the chosen batch differs from the last announced
		// one; the port itself is updated later in the eventOnNewBatchOut action.
		if (batchToSet != null && !batchToSet.equals(lastOutputBatch)) {
			lastOutputBatch = batchToSet;
			lastOutputBatchColor = colorToSet;
			eventOnNewBatchOut.restart();	
		} 

	}
	
	private double lastBatchSize()
	{
		// A single record holds the whole content.
		if (batches.size() == 1) return amount(); 
		// The newest batch is what remains after everything older: amount 100, head 30 and one
		// middle record of 20 leave 50. A negative result from rounding is returned as 0.
		double sum = firstBatchSize();
		for (int i = 1; i < batches.size()-1; i++) {
			sum += batches.get(i).size;
		}
		double result = amount() - sum;
		if (result < 0) return 0;
		else return result;
	}

	@Override
	void createLevels() {
		// Re-announces the head batch through setOutputBatch so the output port matches the
		// current batch list and mode.
		if (!batches.isEmpty()) {
			this.setOutputBatch(batches.get(0).batch, batches.get(0).color);
		}		
	}
	
	private double updateStructure() {
		// The output cap installed by updateMaxRateConstraint and shown by toString and the
		// decorator.
		return limitRateOut ? maxRateOut : MAXIMUM_RATE;
	}
		
	private double getBatchOffsetRatio(int index) {
		// Fraction of the icon height below batch index: capacity 1000 and older batches of 200
		// and 300 give 0.5. With infinite capacity the content is scaled against twice the amount,
		// and with infinite content the result is 0.
		if (amount() < Double.POSITIVE_INFINITY) {
			double sum = 0;
			for (int i = 0; i < index; i++) sum += getBatchSize(i);
			return sum / (capacity < Double.POSITIVE_INFINITY ? capacity :  (amount()*2));
		} else {
			return 0;
		}
	}
		
	private double getBatchFillRatio(int index) {
		if (amount() < Double.POSITIVE_INFINITY) {
			// Same scale as getBatchOffsetRatio; with infinite content a finite batch gets 0 and
			// an infinite one 1.
			return getBatchSize(index) / (capacity < Double.POSITIVE_INFINITY ? capacity :  (amount()*2));
		} else {
			return getBatchSize(index) < Double.POSITIVE_INFINITY ? 0 : 1;
		}
	}
	

	
	/**
	 * The previous output priority is released before the new one is assigned. outPriority holds
	 * the assigned value. So the port gets priorityOutCustom with custom priority
	 * and 1 otherwise, and the default priorityOutCustom of 1 matches the non-custom case.
	 */
	private void resetVariables() {
		// outPriority is 0 after initializePlainVariables, so the first call releases a zero
		// priority before counting the real one.
		decreaseCount(out, outPriority);
		outPriority = customPriority ? priorityOutCustom : 1;
		increaseCount(out, outPriority);
	}
	
	
	@Override
	void onLevelsCreated() {
		// Clears both ports' solver indices so reserveRates can assign them again.
		in.resetIndex();
		out.resetIndex();
	}
	
	@Override
	void beforeInitialize() {
		// Forgets all constraint handles so currentTime starts from none and constraintsToString
		// reports nothing stale.
		inPortConstraint = null;
		outPortConstraint = null;
		levelConstraint = null;
		maxRateConstraint = null;
	}
	

	/** 
	 * 
	 the current amount of substance in the tank in cubic meters
	 * 
	*/
	public double amount() { 
		// The integrator value, in cubic meters.
		return amountIntegrator.value(); 
	} 

	/** Returns true if the tank is full */
	public boolean isFull() {
		// Exact comparison, so with infinite capacity the tank is never full; the event scheduling
		// uses a 1e-06 tolerance instead.
		return amount() >= capacity;
	}

	/** Returns true if the tank is empty */
	public boolean isEmpty() {
		// Exact comparison; the empty event sets the amount to exactly 0 so this holds right after
		// it fires.
		return amount() <= 0;
	}
	
	/** returns the current amount of substance in the tank in the given units */
	public double amount(AmountUnits unit){
		// The unit must belong to this tank's amount type before the cubic-meter value is
		// converted.
		checkAmountType(unit.getAmountType());
		return CUBIC_METER.convertTo(amount(),unit);
	}
	
	/** returns the total amount that has passed through the input port until the moment of query */
	public double amountPassedIn(AmountUnits unit){
		checkAmountType(unit.getAmountType());
		return CUBIC_METER.convertTo(in.amountPassed(),unit);
	}
	
	/** returns the total amount that has passed through the output port until the moment of query */
	public double amountPassedOut(AmountUnits unit){
		checkAmountType(unit.getAmountType());
		return CUBIC_METER.convertTo(out.amountPassed(),unit);
	}
	
	/** returns the instantaneous size of a given batch in the given units */
	public double getBatchSize(int index, AmountUnits unit){
		// Converts the live size from getBatchSize(int) into the given unit.
		return CUBIC_METER.convertTo(getBatchSize(index),unit);
	}	
	
	@Override
	AmountType defaultAmountType() {
		// Every parameter unit in use must share the capacity's amount type; maxRateOut and the
		// thresholds are only checked when their flags enable them.
		AmountType result = getUnitsForCodeOf_capacity().getAmountType();
		checkCompatible(result, getUnitsForCodeOf_initialAmount().getAmountType());
		if (limitRateOut) checkCompatible(result, getUnitsForCodeOf_maxRateOut().getAmountUnits().getAmountType());
		if (actionOnAbove) checkCompatible(result, getUnitsForCodeOf_amountAbove().getAmountType());
		if (actionOnBelow) checkCompatible(result, getUnitsForCodeOf_amountBelow().getAmountType());
		return result;
	}
	
	/** The capacity of the tank in cubic meters */
	@MireMexInternalAPI
	public double getCapacity(){
		// Raw field value in cubic meters, with no unit conversion.
		return capacity;
	}
	
	
	/**
	 * Current number of batches in the tank.
	 */
	public int numberOfBatches() {
		// Includes records whose current size may be zero.
		return batches.size();
	}
	
	
	
	/**
	 * Returns the i-th batch object. The object returned by this getter might be of any
	 * user type. Batches are counted from 0, where 0 is the batch currently on emission.
	 * @see #getBatchSize(int)
	 */
	public Object getBatch(int index) { 
		// Index 0 is the batch currently leaving; checkIndex rejects indices outside the list.
		checkIndex(index, batches.size());
		return batches.get(index).batch;
	}
	
	/**
	 * Returns the i-th batch color. 
	 * See also {@link #getBatch(int)}.
	 */
	public Color getBatchColor(int index) {
		// Color stored in the record when the batch entered or was set as initial batch.
		checkIndex(index, batches.size());
		return batches.get(index).color;
	}
	
	
	/**
	 * Returns the total amount of fluid in the batch. The batches are indexed in order
	 * from oldest to newest, i.e. the first batch (index = 0) is the one being emitted.
	 * The most recently filled batch has the largest index. If the argument is outside the interval [0, number
	 * of batches) an error is raised.
	 */
	public double getBatchSize(int index)
	{
		// The head and the newest batch are computed live; a single record is both and returns the
		// whole amount. Middle records return their stored sizes.
		checkIndex(index, batches.size());
		if (index == 0) return firstBatchSize();
		if (index == batches.size()-1) return lastBatchSize();
		return batches.get(index).size;
		
	}
	
	public double currentRateIn() {
		return in.rate();
	}

	public double currentRateIn(FlowRateUnits units) {
		// Rejects flow-rate units of another amount type before converting from cubic meters per
		// second.
		checkAmountType(units.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(currentRateIn(), units);
	}

	public double currentRateOut() {
		return out.rate();
	}


	public double currentRateOut(FlowRateUnits units) {
		// Same check and conversion as currentRateIn(FlowRateUnits).
		checkAmountType(units.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(currentRateOut(), units);
	}


	@Override
	AmountUnits getAmountUnits2() {
		// Reports amounts in the capacity's unit, used by toString.
		return getUnitsForCodeOf_capacity();
	}

	@Override
	FlowRateUnits getFlowRateUnits() {
		// Reports rates in the unit of maxRateOut.
		return getUnitsForCodeOf_maxRateOut();
	}

	@Override
	void afterInitialize() {
		super.afterInitialize();
		// After initialization this tank propagates itself through both ports.
		in.propagate(this);
		out.propagate(this);

	}

	public double getBatchOffset(int index)
	{		
		// Sum of all sizes older than index, using the live head size and the stored middle sizes;
		// index 0 starts at 0.
		checkIndex(index, batches.size());
		if (index == 0) return 0;
		double sum = firstBatchSize();
		for (int i = 1; i < index; i++) {
			sum += batches.get(i).size;
		}
		return sum;
		
	}

	@Override
	public String constraintsToString() {
		// Lists only the constraints currently installed, one per line.
		String result = "";
		if (inPortConstraint != null) result += inPortConstraint + "\n";
		if (outPortConstraint != null) result += outPortConstraint + "\n";
		if (levelConstraint != null) result += levelConstraint + "\n";
		if (maxRateConstraint != null) result += maxRateConstraint + "\n";
		return result;
	}

	/** 
	 * 
	 average utilization over all the simulation time: ({@link #amountAverage()}) / {@link #capacity}
	 * 
	*/
	public double utilizationTotal() {
		// Average amount over capacity; with infinite capacity a finite average gives 0.
		return amountAverage() / capacity;
	}

	/**
	 * Always 0 for a tank.
	 */
	@MireMexInternalAPI
	public double getProcessingProgress() {
		// A tank has no processing progress, so this is constant.
		return 0;
	}

	/**
	 * Minimum, maximum and average are all taken from the amount integrator and are cleared by
	 * resetStats.
	 */
	public double amountMin() { return amountIntegrator.min();}

	public double amountMax() { return amountIntegrator.max();}

	public double amountAverage() { return amountIntegrator.average();}

	/**
	 * The minimum amount of substance in the tank over all the simulation time
	 */
	public double amountMin(AmountUnits unit) {
		// Converts the integrator's minimum after checking the unit's amount type.
		checkAmountType(unit.getAmountType());
		return CUBIC_METER.convertTo(amountMin(), unit);
	}
	
	/**
	 * The maximum amount of substance in the tank over all the simulation time
	 */
	public double amountMax(AmountUnits unit) {
		checkAmountType(unit.getAmountType());
		return CUBIC_METER.convertTo(amountMax(), unit);
	}
	
	/**
	 * The average amount of substance in the tank over all the simulation time
	 */
	public double amountAverage(AmountUnits unit) {
		checkAmountType(unit.getAmountType());
		return CUBIC_METER.convertTo(amountAverage(), unit);
	}

	/**
	 * <i>Call this method to manually check which batch should go to the output port.</i>
	 */
	public void updateOutputBatch()
	{
		// Recomputes from the batch the port currently carries rather than from the head record,
		// so in custom mode outputBatch receives the current output batch.
		setOutputBatch(out.batch(), out.color());
	}

	@Override
	public void resetStats()
	{
		// Clears the amount statistics and both ports' statistics; the stored amount and the batch
		// list are unaffected.
		amountIntegrator.reset();
		in.resetStats();
		out.resetStats();
		
	}
	
	private void initializeInitialBatch() {
		// A positive amount creates or overwrites the head record with the chosen batch and color
		// and restarts its clock; later records are kept. Zero clears the list entirely.
		if (initialAmount > 0) {
			Object batch;
			Color batchColor;
			if (customInitialBatch) {
				// A custom initial batch must be non-null; its color comes from initialBatchColor
				// when customInitialBatchColor is set, otherwise from FluidColors.
				checkNotNull("initialBatch", initialBatch);
				batch = initialBatch;
				if (customInitialBatchColor) {
					batchColor = initialBatchColor(batch);
					checkColorNotNull("initialBatchColor()", batchColor);
				} else {
					batchColor = FluidColors.batchColor(batch);	
				}
			} else {
				batch = DEFAULT_BATCH;
				batchColor = FluidColors.DEFAULT_BATCH_COLOR;
			}
			if (batches.isEmpty()) {
				batches.add(new BatchRecord(batch, initialAmount, batchColor));
			} else {
				BatchRecord batchRecord = batches.get(0);	
				batchRecord.batch = batch;
				batchRecord.size = initialAmount;
				batchRecord.color = batchColor;
			}
			this.batchStartTime = time(SECOND);
		} else {
			if (!batches.isEmpty()) {
				batches.clear();
			}
		}
		// The integrator always ends at initialAmount, whichever branch ran.
		amountIntegrator.setValue(initialAmount);
	}

	private double getCurrentTime() { return time(); }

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

/* assigning shapes 
*/
@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 3;
/**
 * Identifiers passed from each clickable shape to onShapeClick, which switches on them;
 * _SHAPE_NEXT_ID_xjal is the first unused one.
 */
@MireMexInternalCodegenAPI
	protected static final int _iconInfoAmount = 4;
@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 5;
@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 6;
@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 7;
@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 8;
@MireMexInternalCodegenAPI
	protected static final int _iconBarUtilization = 9;
@MireMexInternalCodegenAPI
	protected static final int _iconBatch = 10;
@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 11;
@MireMexInternalCodegenAPI
	protected static final int _iconDrop = 12;
@MireMexInternalCodegenAPI
	protected static final int _ovalActivityOut = 13;
@MireMexInternalCodegenAPI
	protected static final int _ovalActivityIn = 14;
@MireMexInternalCodegenAPI
	protected static final int _infinitySign = 15;
@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 16;
@MireMexInternalCodegenAPI
	protected static final int _indicatorInError = 17;
@MireMexInternalCodegenAPI
	protected static final int _indicatorOutError = 18;
@MireMexInternalCodegenAPI
	protected static final int _decoratorOut = 19;
@MireMexInternalCodegenAPI
	protected static final int _iconIndicators = 20;
@MireMexInternalCodegenAPI
	protected static final int _commentLine = 21;
@MireMexInternalCodegenAPI
	protected static final int _commentText = 22;
@MireMexInternalCodegenAPI
	protected static final int _commentLine1 = 23;
@MireMexInternalCodegenAPI
	protected static final int _commentText1 = 24;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 25;
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	/**
	 * The three counter texts share one font instance, and the two comment texts share another.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoAmount_Font = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = _iconInfoAmount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoAmount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _commentText_Font = new Font("SansSerif", Font.PLAIN, 12);
	@MireMexInternalCodegenAPI
	protected static final Font _commentText1_Font = _commentText_Font;
	protected static final Color _iconBackground_Fill_Color = new Color(-11051052, true);
	protected static final Color _iconBarUtilization_Fill_Color = new Color(-11051052, true);
	protected static final Color _iconBatch_Fill_Color = new Color(-11051052, true);

	protected ShapePolyLine iconClickSensor;

	/**
	 * Outline of the click area relative to its anchor: a 30 by 50 box with its top-right corner
	 * cut, matching the background rectangle.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() { return new double[] {0.0,0.0,30.0,30.0,20.0}; };

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() { return new double[] {0.0,50.0,50.0,10.0,0.0}; };

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0,0.0,0.0}; };

	protected ShapeText iconInfoAmount;

	protected ShapeText iconInfoOut;

	protected ShapeText iconInfoIn;

	protected ShapeGroup iconInfo;

	protected ShapeRectangle iconBackground;

	protected ShapeRectangle iconBarUtilization;

	protected ReplicatedShape<ShapeRectangle> iconBatch;

	protected ShapePolyLine iconInfoButton;

	/**
	 * Three points forming the small triangular info button.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[] {0.0,10.0,10.0}; };

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() { return new double[] {0.0,10.0,0.0}; };

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0}; };

	protected ShapeCurve iconDrop;

	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDX_xjal() {
		return new double[] {0.0, 0.0, -5.0, 0.0, 5.0, 0.0, 0.0, 0.0, 2.0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDY_xjal() {
		return new double[] {0.0, 0.0, 7.0, 7.0, 7.0, 0.0, 0.0, -3.333, -2.333};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDZ_xjal() {
		return new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	}

	protected ReplicatedShape<ShapeOval> ovalActivityOut;

	protected ReplicatedShape<ShapeOval> ovalActivityIn;

	protected ShapeCurve infinitySign;

	/**
	 * Control points of the curve drawn as the infinity sign, shown only for infinite capacity.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _infinitySign_pointsDX_xjal() { return new double[] {0.0,0.0,16.0,16.0,16.0,0.0}; };

	@MireMexInternalCodegenAPI
	protected static final double[] _infinitySign_pointsDY_xjal() { return new double[] {0.0,8.0,-8.0,0.0,8.0,-8.0}; };

	@MireMexInternalCodegenAPI
	protected static final double[] _infinitySign_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0,0.0,0.0,0.0}; };

	protected ShapeGroup iconMnemonic;

	protected ShapeOval indicatorInError;

	protected ShapeOval indicatorOutError;

	protected ShapeOval decoratorOut;

	protected ShapeGroup iconIndicators;

	protected ShapeLine commentLine;

	protected ShapeText commentText;

	protected ShapeLine commentLine1;

	protected ShapeText commentText1;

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
	 * This class's levels: the superclass levels followed by level2.
	 */
	private Level[] levels;
	
	@Override
	public Level[] getLevels() {
		return levels;
	}
	protected Level level2;
	private void createLevels10() {
		 // level2 is appended after the inherited levels and later receives the hidden comment
		 // shapes.
		 level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level2});
		createIconShapes();
	}
	

	@MireMexInternalCodegenAPI
	private void createIconShapes() {
		// The sensor's click returns true from onShapeClick.
		this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
		@MireMexInternalCodegenAPI
		public boolean onClick(double x, double y) {
			return Tank.this.onShapeClick(_iconClickSensor, 0, x, y);
		}
	};
		// The three counter texts refresh their content on every frame: amount, output rate and
		// input rate.
		this.iconInfoAmount = new ShapeText(SHAPE_DRAW_2D, true, 15.0, -1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoAmount_Font, ALIGNMENT_CENTER) {
		@Override
		public void updateDynamicProperties() {
			updateAmountText(this);
			super.updateDynamicProperties();
		}
	};
		this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
		@Override
		public void updateDynamicProperties() {
			updateOutRateText(this);
			super.updateDynamicProperties();
		}
	};
		this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
		@Override
		public void updateDynamicProperties() {
			updateInRateText(this);
			super.updateDynamicProperties();
		}
	};
		// The background color is recomputed each frame from whether any fluid has passed.
		this.iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 30.0, 50.0, 10.0, 1.0, LINE_STYLE_SOLID) {
		@Override
		public void updateDynamicProperties() {
			updateBackgroundColor(this);
			super.updateDynamicProperties();
		}
	};
		this.iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D, true, 50.0, 100.0, 0.0, 4.71238898038469, null, _iconBarUtilization_Fill_Color, 12.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
		@Override
		public void updateDynamicProperties() {
			updateBarUtilization(this);
			super.updateDynamicProperties();
		}
	};
		// One rectangle per batch record, recreated as the batch list grows or shrinks.
		this.iconBatch = new ReplicatedShape<ShapeRectangle>() {
		public Class<ShapeRectangle> getShapeClass() {
			return ShapeRectangle.class;
		}
		public int getReplication() {
			return getBatchCount();
		}
		public ShapeRectangle createShape(int number) {
			return _iconBatch_createShapeWithStaticProperties_xjal(number);
		}
		public void updateShape(ShapeRectangle shape, int number) {
			updateBatchRectangle(shape,number);
		}
		public ShapeRectangle createShapeWithStaticProperties_xjal(int number)
		{
			return createShape(number);
		}

		public void setShapeDynamicProperties_xjal(ShapeRectangle shape_xjal, int number)
		{
			updateShape(shape_xjal, number);
		}
	};
		this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
		@Override
		public void updateDynamicProperties() {
			updateInfoButtonColor(this);
			super.updateDynamicProperties();
		}
		@MireMexInternalCodegenAPI
		public boolean onClick(double x, double y) {
			return Tank.this.onShapeClick(_iconInfoButton, 0, x, y);
		}
	};
		this.iconDrop = new ShapeCurve(true, 6.0, 3.0, null, ColorConstants.white, 9, true, _iconDrop_pointsDX_xjal(), _iconDrop_pointsDY_xjal(), false, 1.0, LINE_STYLE_SOLID);
		// A fixed number of dots, four on the output side and eight on the input side, animated
		// while fluid flows.
		this.ovalActivityOut = new ReplicatedShape<ShapeOval>() {
		public Class<ShapeOval> getShapeClass() {
			return ShapeOval.class;
		}
		public int getReplication() {
			return getOutActivityCount();
		}
		public ShapeOval createShape(int number) {
			return _ovalActivityOut_createShapeWithStaticProperties_xjal(number);
		}
		public void updateShape(ShapeOval shape, int number) {
			updateOutActivity(shape,number);
		}
		public ShapeOval createShapeWithStaticProperties_xjal(int number)
		{
			return createShape(number);
		}

		public void setShapeDynamicProperties_xjal(ShapeOval shape_xjal, int number)
		{
			updateShape(shape_xjal, number);
		}
	};
		this.ovalActivityIn = new ReplicatedShape<ShapeOval>() {
		public Class<ShapeOval> getShapeClass() {
			return ShapeOval.class;
		}
		public int getReplication() {
			return getInActivityCount();
		}
		public ShapeOval createShape(int number) {
			return _ovalActivityIn_createShapeWithStaticProperties_xjal(number);
		}
		public void updateShape(ShapeOval shape, int number) {
			updateInActivity(shape,number);
		}
		public ShapeOval createShapeWithStaticProperties_xjal(int number)
		{
			return createShape(number);
		}

		public void setShapeDynamicProperties_xjal(ShapeOval shape_xjal, int number)
		{
			updateShape(shape_xjal, number);
		}
	};
		this.infinitySign = new ShapeCurve(true, 7.0, 20.0, null, null, 6, true, _infinitySign_pointsDX_xjal(), _infinitySign_pointsDY_xjal(), true, 2.0, LINE_STYLE_SOLID) {
		@Override
		public void updateDynamicProperties() {
			updateInfinitySign(this);
			super.updateDynamicProperties();
		}
	};
		this.indicatorInError = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0, LINE_STYLE_SOLID) {
		@Override
		public void updateDynamicProperties() {
			updateInErrorIndicator(this);
			super.updateDynamicProperties();
		}
	};
		this.indicatorOutError = new ShapeOval(SHAPE_DRAW_2D, true, 30.0, 50.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 0.0, LINE_STYLE_SOLID) {
		@Override
		public void updateDynamicProperties() {
			updateOutErrorIndicator(this);
			super.updateDynamicProperties();
		}
	};
		this.decoratorOut = new ShapeOval(SHAPE_DRAW_2D, true, 30.0, 50.0, 0.0, 0.0, null, null, 4.0, 4.0, 10.0, 0.0, LINE_STYLE_SOLID) {
		@Override
		public void updateDynamicProperties() {
			updateDecorator(this);
			super.updateDynamicProperties();
		}
	};
		// The comment lines and texts are created hidden.
		this.commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 140.0, 800.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		this.commentLine.setVisible(false);
		this.commentText = new ShapeText(SHAPE_DRAW_2D, false, 140.0, 785.0, 0.0, 0.0, ColorConstants.black, "Batches", _commentText_Font, ALIGNMENT_LEFT);
		this.commentText.setVisible(false);
		this.commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 140.0, 1450.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		this.commentLine1.setVisible(false);
		this.commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 140.0, 1435.0, 0.0, 0.0, ColorConstants.black, "Animation", _commentText1_Font, ALIGNMENT_LEFT);
		this.commentText1.setVisible(false);
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements5(){
		// Only the comment shapes are placed on level2; the icon shapes go into the icon group in
		// doCreate.
		level2.addAll(new LevelElement[] {commentLine, commentText, commentLine1, commentText1});
	}
	@MireMexInternalCodegenAPI
@Override
	public boolean onShapeClick(int shape, int shapeNumber, double x, double y) {
		// Clicking the info group hides the counters and the button toggles them; only the sensor
		// returns true. Unknown shapes go to the superclass.
		switch (shape) {
			case _iconInfo: 
			{
				ShapeGroup group = iconInfo;
				setCountersVisible(false);
				return false;
			}
			case _iconInfoButton: 
			{
				ShapePolyLine button = iconInfoButton;

			if (isCountersVisible()) {
				setCountersVisible(false);
			} else {
				setCountersVisible(true);
			}
				return false;
			}
			case _iconClickSensor: 
			{
				ShapePolyLine sensor = iconClickSensor;
				return true;
			}
		}
		return super.onShapeClick(shape, shapeNumber, x, y);
	}

	@MireMexInternalCodegenAPI
	private void updateAmountText(ShapeText element){
		// Position and text are reapplied on every frame.
		element.setY(-12.0);
		element.setText(amount());
	}
	@MireMexInternalCodegenAPI
	private void updateOutRateText(ShapeText element){
		element.setX(31.0);
		element.setY(50.0);
		element.setText(out.rate());
	}
	@MireMexInternalCodegenAPI
	private void updateInRateText(ShapeText element){
		element.setX(-1.0);
		element.setY(0.0);
		element.setText(in.rate());
	}
	@MireMexInternalCodegenAPI
	private void updateCountersVisibility(ShapeGroup element){
		element.setVisible(isCountersVisible());
	}
	@MireMexInternalCodegenAPI
	private void updateBackgroundColor(ShapeRectangle element){
		// The block color changes once any fluid has passed either port.
		element.setFillColor(FluidColors.blockColor((amountPassedIn() > 0 || amountPassedOut() > 0)));
	}
	@MireMexInternalCodegenAPI
	private void updateBarUtilization(ShapeRectangle element){
		// The bar is shown only when batches are not drawn, with width 50 times utilization: 0.4
		// gives 20.
		boolean b = !showBatchesInFlowchart;
		element.setVisible(b);
		if (b) {
			element.setWidth(50*utilization());
			element.setFillColor(FluidColors.DEFAULT_BATCH_COLOR);			
		}
	}
	@MireMexInternalCodegenAPI
	private void updateBatchRectangle(ShapeRectangle element,int number){
		boolean b = showBatchesInFlowchart;
		element.setVisible(b);
		if (b) {
			// Rectangles are rotated by pi, so they grow upward from y: capacity 1000 and a head
			// of 250 give y 100 and height 12.5, and the next batch starts at y 87.5.
			element.setY(100.0 - 50.0 * getBatchOffsetRatio(number));
			element.setHeight(this.getBatchFillRatio(number)*50);
			element.setFillColor(this.batches.get(number).color);	
		}
	}
	@MireMexInternalCodegenAPI
	protected ShapeRectangle _iconBatch_createShapeWithStaticProperties_xjal(int number) {
		// Static shape for one batch rectangle; position, height and color are set per frame by
		// updateBatchRectangle.
		return new ShapeRectangle(SHAPE_DRAW_2D, true, 80.0, 100.0, 0.0, 3.141592653589793, null, _iconBatch_Fill_Color, 30.0, 7.0, 10.0, 1.0, LINE_STYLE_SOLID);
	}
	@MireMexInternalCodegenAPI
	private int getBatchCount(){
		return this.batches.size();
	}
	@MireMexInternalCodegenAPI
	private void updateInfoButtonColor(ShapePolyLine element){
		element.setFillColor(FluidColors.INFO_BUTTON_COLOR);
	}
	@MireMexInternalCodegenAPI
	private void updateOutActivity(ShapeOval element,int number){
		// Dots are shown only while fluid leaves; each is spaced 5 apart and wraps every 20 using
		// the phase from FluidColors.animationPhase: phase 17 and dot 1 give x = 5 + 22 % 20 = 7.
		boolean b = out.rate() > 0;
		element.setVisible(b);
		if (b) {
			element.setX(5 + (FluidColors.animationPhase(this, 20) + number * 5) % 20);
			element.setFillColor(FluidColors.ACTIVITY_COLOR);			
		}
	}
	@MireMexInternalCodegenAPI
	protected ShapeOval _ovalActivityOut_createShapeWithStaticProperties_xjal(int number) {
		return new ShapeOval(SHAPE_DRAW_2D, true, 5.0, 48.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID);
	}
	@MireMexInternalCodegenAPI
	private int getOutActivityCount(){
		return 4;
	}
	@MireMexInternalCodegenAPI
	private void updateInActivity(ShapeOval element,int number){
		// Input dots move vertically, spaced 5 and wrapping every 40, and are visible only while
		// fluid enters.
		boolean b = in.rate() > 0;
		element.setVisible(b);
		if (b) {
			element.setY(3 + (FluidColors.animationPhase(this, 40) + number * 5) % 40);
			element.setFillColor(FluidColors.ACTIVITY_COLOR);			
		}
	}
	@MireMexInternalCodegenAPI
	protected ShapeOval _ovalActivityIn_createShapeWithStaticProperties_xjal(int number) {
		return new ShapeOval(SHAPE_DRAW_2D, true, 2.0, 3.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID);
	}
	@MireMexInternalCodegenAPI
	private int getInActivityCount(){
		return 8;
	}
	@MireMexInternalCodegenAPI
	private void updateInfinitySign(ShapeCurve element){
		// The sign is shown only when capacity is positive infinity.
		boolean b = capacity == Double.POSITIVE_INFINITY;
		element.setVisible(b);
		if (b) {
			element.setLineColor(ColorConstants.white);			
		}
	}
	@MireMexInternalCodegenAPI
	private void updateInErrorIndicator(ShapeOval element){
		// Each port's error flag controls its indicator's visibility.
		boolean b = in.isError();
		element.setVisible(b);
		if (b) {
			element.setFillColor(FluidColors.ERROR_COLOR);			
		}
	}
	@MireMexInternalCodegenAPI
	private void updateOutErrorIndicator(ShapeOval element){
		boolean b = out.isError();
		element.setVisible(b);
		if (b) {
			element.setFillColor(FluidColors.ERROR_COLOR);			
		}
	}
	@MireMexInternalCodegenAPI
	private void updateDecorator(ShapeOval element){
		// The decorator is shown while the tank holds fluid and the output runs below its cap.
		boolean b = amount() > 0 && updateStructure() > out.rate();
		element.setVisible(b);
		if (b) {
			element.setFillColor(FluidColors.DECORATOR_COLOR);			
		}
	}
	@MireMexInternalCodegenAPI
	private void createIconGroups(){
		// Groups wrap the counters, the mnemonic shapes and the indicators; the counter group's
		// visibility follows isCountersVisible on every frame.
		this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, iconInfoAmount, iconInfoOut, iconInfoIn) {
		@Override
		public void updateDynamicProperties() {
			updateCountersVisibility(this);
			super.updateDynamicProperties();
		}
		@MireMexInternalCodegenAPI
		public boolean onClick(double x, double y) {
			return Tank.this.onShapeClick(_iconInfo, 0, x, y);
		}
	};
		this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, iconDrop, ovalActivityOut, ovalActivityIn, infinitySign);
		this.iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, indicatorInError, indicatorOutError, decoratorOut);
	}
	@MireMexInternalCodegenAPI
	private void finishCreation() {}


	@Override
	public AgentList<? extends Tank> getPopulation() {
		return (AgentList<? extends Tank>) super.getPopulation();
	}

	@Override
	public List<? extends Tank> agentsInRange(double range) {
		return (List<? extends Tank>) super.agentsInRange(range);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		if (originator == full) return false; 
		if (originator == empty) return false; 
		if (originator == above) return false; 
		if (originator == below) return false; 
		if (originator == batchswitch) return false; 
		if (originator == eventOnNewBatchIn) return false; 
		if (originator == eventOnNewBatchOut) return false; 
		if (originator == eventOnRateChange) return false; 
		if (originator == neitherfullnorempty) return false; 
		return super.isLoggingToDB(originator);
	}
	

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Plain variables, including the amount integrator, must exist before shapes that read
		// amount() are initialized.
		super.doCreate();
		
		
		
		initializePlainVariables();

		
			Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
	
		
		
		
		
		// Groups are built before the icon is initialized because the icon references them; the
		// replicated shapes create their instances first.
		createIconGroups();
		addLevelElements5();
		level2.initialize();
	presentation.initialize_xjal(false,false, new Object[] {level2});
presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		this.ovalActivityIn.createShapes();
		this.ovalActivityOut.createShapes();
		this.iconBatch.createShapes();
		UtilitiesCollection.addAll(this.batches);
		
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.Tank.icon","modelElementDescriptors"), true, true, new Object[] {this.iconClickSensor, this.iconInfo, this.iconBackground, this.iconBarUtilization, this.iconBatch, this.iconInfoButton, this.iconMnemonic, this.iconIndicators});
		
		// Places the icon relative to the block's position.
		icon.setIconOffsets(50.0, 40.0);
		setupInitialConditions_xjal(Tank.class);
		

		finishCreation();
		
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	
		
		// All nine events are started together; each stays idle until the tank restarts it with a
		// delay.
		this.full.start();
		this.empty.start();
		this.above.start();
		this.below.start();
		this.batchswitch.start();
		this.eventOnNewBatchIn.start();
		this.eventOnNewBatchOut.start();
		this.eventOnRateChange.start();
		this.neitherfullnorempty.start();
		
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		
		// The startUpExecutedWorkaround flag makes every call after the first return early, so
		// ports are not activated and joined twice.
		if (startUpExecutedWorkaround)
			return;
		startUpExecutedWorkaround = true;
							
		
		// The same checks the setters apply, run here because the constructors and
		// setParameterToDefaultValues assign fields without them.
		checkPositiveRate("capacity", capacity);
		checkMinValue("capacity", capacity);
		checkNonNegativeValue("initialAmount", initialAmount);
		checkTinyValue("initialAmount", initialAmount);
		checkNotGreater("initialAmount", initialAmount, "capacity", capacity);
		checkNonNegative("maxRateOut", maxRateOut);
		checkTinyDelta("maxRateOut", maxRateOut);
		checkNonNegativeInt("priorityOutCustom", priorityOutCustom);

		// Joining the ports is what lets propagation pass from one side of the tank to the other.
		in.activate();
		out.activate();
		joinPorts(in, out);
		
		// Built after validation so the head record and integrator use a checked initial amount.
		initializeInitialBatch();
		
		
		if (storageTank != null) {
			storageTank.setDataSource(this);
		}
		
		
		
	}	
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initializePlainVariables();			
	}

	@MireMexInternalCodegenAPI
	private void initializePlainVariables() {
		// Initial values for per-run state; outPriority starts at 0 so the first resetVariables
		// releases nothing real.
		this.batchStartTime = time();
		
		this.outPriority = 0;
		
		this.lastOutputBatch = null;
		
		this.lastInputBatch = null;
		
		this.lastInputBatchColor = null;
		
		this.lastOutputBatchColor = null;
		
		// Bounds 0 and capacity and tolerance 1e-06; capacity is read here, and later changes
		// reach the integrator through onChange_capacity_xjal.
		this.amountIntegrator = new LinearIntegrator(this,this.initialAmount,0.0,this.capacity,1e-06);
		
	}	
	
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Events and ports are torn down before the statistics are logged, and super.onDestroy
		// runs last.
		this.full.onDestroy();
		this.empty.onDestroy();
		this.above.onDestroy();
		this.below.onDestroy();
		this.batchswitch.onDestroy();
		this.eventOnNewBatchIn.onDestroy();
		this.eventOnNewBatchOut.onDestroy();
		this.eventOnRateChange.onDestroy();
		this.neitherfullnorempty.onDestroy();
		in.onDestroy();
		out.onDestroy();
		// Five statistics entries are logged under fluid statistics: units, storage minimum,
		// maximum and average, total utilization, and per-port amounts and rates; each entry is
		// passed as a lambda rather than built here.
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidUnitsLogEntry(this, this.getUnitsForCodeOf_capacity().getName(), (this.limitRateOut ? this.getUnitsForCodeOf_maxRateOut().getName() : null)));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidStoragesLogEntry(this, this.amountMin(), this.amountMax(), this.amountAverage()));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidUtilizationLogEntry(this, this.utilizationTotal()));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidRatesLogEntry(this, "in", this.in.amountPassed(), this.in.minRate(), this.in.maxRate(), this.in.averageRate()));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidRatesLogEntry(this, "out", this.out.amountPassed(), this.out.minRate(), this.out.maxRate(), this.out.averageRate()));
		

		super.onDestroy();
	}




}
