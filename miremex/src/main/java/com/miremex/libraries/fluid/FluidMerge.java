/*
 * Joins two fluid inputs, in1 and in2, into one output, out, and chooses which batch object and
 * color leave through the output. Each parameter setter stores its new value and checks it. Once
 * initOwnerState() allows it, the setter rebuilds the affected rate constraints and then calls
 * solve. Those constraints are zero rate on unconnected ports, a sum over all three ports, an
 * optional proportional split, per-port priority counts and an output rate cap. onCreateEnd
 * derives the output batch from the port batches and modeBatch, and four zero-delay EventTimeouts
 * deliver batch and rate changes to the overridable hooks. The rest builds icon shapes, levels and
 * the name-based parameter access used by the engine.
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
 * Each instance owns three ports and six RateConstraint references. beforeInitialize sets them to
 * null and currentTime creates them. The two rebuild helpers, addLevelElements2 and
 * onLevelsCreated2, each remove their previous constraint before adding a new one, so each keeps
 * at most one constraint of its kind.
 */
public class FluidMerge extends FluidBlock
{
	/**
	 * See enum {@link OutputBatchMode}
	 */
	public static final OutputBatchMode OUTPUT_BATCH_IN1	= OutputBatchMode.OUTPUT_BATCH_IN1;

	/**
	 * See enum {@link OutputBatchMode}
	 */
	public static final OutputBatchMode OUTPUT_BATCH_IN2	= OutputBatchMode.OUTPUT_BATCH_IN2;

	/**
	 * See enum {@link OutputBatchMode}
	 */
	public static final OutputBatchMode OUTPUT_BATCH_PRIORITY	= OutputBatchMode.OUTPUT_BATCH_PRIORITY;

	/**
	 * See enum {@link OutputBatchMode}
	 */
	public static final OutputBatchMode OUTPUT_BATCH_CUSTOM	= OutputBatchMode.OUTPUT_BATCH_CUSTOM;

	/**
	 * See enum {@link OutputBatchMode}
	 */
	public static final OutputBatchMode OUTPUT_BATCH_DEFAULT	= OutputBatchMode.OUTPUT_BATCH_DEFAULT;

	/**
	 * Output cap that createLevel returns when limitRateOut is false, so the output still gets a
	 * finite max-rate constraint even when no limit is wanted.
	 */
	public static final double MAXIMUM_RATE	= 1.0E10;

	/**
	 * Input mode of the block.
	 */
	public SplitMergeMode mode;

	/**
	 * Weight that defines a fraction of output for Input 1 The value should be non-negative. Default value: 0.5.
	 */
	public double fraction1;

	/**
	 * Weight that defines a fraction of output for Input 2 The value should be non-negative. Default value: 0.5.
	 */
	public double fraction2;

	/**
	 * When checked, you can enter a number for each input, that defines its priority when working in '{@link SplitMergeMode#SPLITMERGE_PRIORITY}'
	 * mode. Every number can be positive.
	 */
	public boolean customPriorities;

	/**
	 * If custom priority is not used a priority can be assigned to one of the inputs.
	 */
	public boolean priorityInput1;

	/**
	 * Priority of input 1 The value should be non-negative. Default value: 0.
	 */
	public int priorityInput1Custom;

	/**
	 * Priority of input 2 The value should be non-negative. Default value: 0.
	 */
	public int priorityInput2Custom;

	/**
	 * Determines how an outgoing batch is assigned
	 */
	public OutputBatchMode modeBatch;

	/**
	 * When unchecked, the color of an outgoing batch is chosen automatically from the batch object.
	 */
	public boolean customBatchColor;

	/**
	 * If checked, the value of the parameter defines an upper limit on the output rate.
	 */
	public boolean limitRateOut;

	/**
	 * Maximum rate at output The value should be non-negative. Default value: 10 (m^3/s).
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
	public double maxRateOut;

	/**
	 * If unchecked, batches are not animated in Chart
	 */
	public boolean showBatchesInFlowchart;
	
	/**
	 * Shared by every FluidMerge instance: getParameterNames fills it on its first call and
	 * returns the same array on every later call.
	 */
	private static @MireMexInternalCodegenAPI String[] parameterNamesCache;

	/*
	 * Internal variables
	 */
	private RateConstraint proportionalConstraint;
	/**
	 * Max-rate constraint on out; onLevelsCreated2 removes it and creates a new one whenever the
	 * cap settings change.
	 */
	private RateConstraint outputConstraint;
	/**
	 * These four are assigned in currentTime: zero-rate constraints for unconnected ports and the
	 * sum constraint across in1, in2 and out. constraintsToString prints whichever of them are
	 * non-null.
	 */
	private RateConstraint in2Constraint;
	private RateConstraint outConstraint;
	private RateConstraint in1Constraint;
	private RateConstraint bothPortsConstraint;

	/**
	 * Allows to evaluate the batch of the outgoing stream with the custom function Input parameters: batch coming to the input 1 (may be <tt>null</tt> if the input is empty); batch coming to the input 2 (may be <tt>null</tt> if the input is empty). Return value: the batch object of the flow leaving the block.
	 * @param batch1 batch object at the input 1 (may be <tt>null</tt>)
	 * @param batch2 batch object at the input 2 (may be <tt>null</tt>)
	 * @return new batch object at the output
	 */
	public Object customBatch(Object batch1, Object batch2)
	{
		// Consulted only by onCreateEnd in OUTPUT_BATCH_CUSTOM mode, and only when at least one
		// input batch is non-null. A null result fails checkNotNull, so an override must return an
		// object.
		return DEFAULT_BATCH;
	};

	/**
	 * Allows to specify a color for the batch.
	 * @param batch batch object at the output
	 * @return the color of the batch
	 */
	public Color batchColor(Object batch)
	{
		// Used only in OUTPUT_BATCH_CUSTOM mode with customBatchColor set; otherwise onCreateEnd
		// takes the color from FluidColors.colorOf. A null result fails checkColorNotNull.
		return ColorConstants.deepSkyBlue;
	};

	/**
	 * See enum {@link SplitMergeMode}
	 */
	public static final SplitMergeMode SPLITMERGE_NEUTRAL	= SplitMergeMode.SPLITMERGE_NEUTRAL;

	/**
	 * See enum {@link SplitMergeMode}
	 */
	public static final SplitMergeMode SPLITMERGE_PROPORTIONAL	= SplitMergeMode.SPLITMERGE_PROPORTIONAL;

	/**
	 * See enum {@link SplitMergeMode}
	 */
	public static final SplitMergeMode SPLITMERGE_PRIORITY	= SplitMergeMode.SPLITMERGE_PRIORITY;

	/**
	 * Constant that represents the default batch.
	 */
	public static final BatchTypes DEFAULT_BATCH	= BatchTypes.DEFAULT_BATCH;

	/**
	 * Timeout to call {@link #onNewBatchIn1(Object)} when the batch of the input 1 changes. The batch can be accessed via {@link com.miremex.libraries.fluid.FluidPort#batch() in1.batch()}.
	 */
	public EventTimeout eventOnNewBatchIn1 = new EventTimeout(this);

	/**
	 * Timeout to call {@link #onNewBatchIn2(Object)} when the batch of the input 2 changes. The batch can be accessed via {@link com.miremex.libraries.fluid.FluidPort#batch() in2.batch()}.
	 */
	public EventTimeout eventOnNewBatchIn2 = new EventTimeout(this);

	/**
	 * Timeout to call {@link #onNewBatchOut(Object)} when the batch of the output changes. The batch can be accessed via {@link com.miremex.libraries.fluid.FluidPort#batch() out.batch()}.
	 */
	public EventTimeout eventOnNewBatchOut = new EventTimeout(this);

	/**
	 * Timeout to call {@link #onRateChange(double,double,double)} when the flow rate at the input 1, the flow rate at the input 2, or the flow rate at the output change.
	 */
	public EventTimeout eventOnRateChange = new EventTimeout(this);

	/**
	 * Input port of 'FluidMerge' block
	 */
	public FluidInPort in1	= new FluidInPort(this)
	{

		// Batch changes arriving at in1 are forwarded to setBatchIn1. The color argument is passed
		// on but not stored; onCreateEnd reads the input color from the port itself.
		@Override
		void onBatchReceived(Object batch, Color color)
		{
			setBatchIn1(batch, color);
		}

	};

	/**
	 * Output port of 'FluidMerge' block
	 */
	public FluidOutPort out	= new FluidOutPort(this)
	{
	};

	/**
	 * Input port of 'FluidMerge' block
	 */
	public FluidInPort in2	= new FluidInPort(this)
	{

		// Same forwarding as in1, into setBatchIn2 and the batchIn2 field.
		@Override
		void onBatchReceived(Object batch, Color color)
		{
			setBatchIn2(batch, color);
		}

	};

	/**
	 * MixTank containing the block
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient MixTank mixTank;

	/**
	 * Default applied by setParametersToDefaultValues. In neutral mode onCreateBeforeLevels adds
	 * neither a proportional constraint nor any priority counts.
	 */
	public @MireMexInternalCodegenAPI SplitMergeMode _mode_DefaultValue_xjal()	{
		return SPLITMERGE_NEUTRAL;
	}

	/**
	 * Every parameter setter follows this pattern. An unchanged value returns at once with no side
	 * effects. Otherwise the field is assigned before the reaction runs, so the reaction reads the
	 * new value while receiving the old one as its argument, and onChange() comes last.
	 */
	public void set_mode(SplitMergeMode mode)
	{
		if ( mode == this.mode )
			return;
		final SplitMergeMode _old = this.mode;
		this.mode = mode;
		onChange_mode_xjal(_old);
		onChange();
	}

	/**
	 * Re-runs the reaction without a change; the argument is the current mode rather than a
	 * previous one, and the reaction does not read it.
	 */
	protected void onChange_mode()
	{
		onChange_mode_xjal(mode);
	}

	protected @MireMexInternalCodegenAPI void onChange_mode_xjal(SplitMergeMode _old)
	{
		// The rebuild is skipped until initOwnerState() returns true. A mode set earlier is still
		// honoured because currentTime reads the field when it builds the constraints.
		if ( initOwnerState() )
		{
			// A mode switch can add or drop both the proportional constraint and the priority
			// counts, so the full rebuild runs and solve gets true for both flags.
			onCreateBeforeLevels();
			solve(true, true);
		}
	}

	public @MireMexInternalCodegenAPI double _fraction1_DefaultValue_xjal()	{
		return 0.5D;
	}

	public void set_fraction1(double fraction1)
	{
		if ( fraction1 == this.fraction1 )
			return;
		final double _old = this.fraction1;
		this.fraction1 = fraction1;
		onChange_fraction1_xjal(_old);
		onChange();
	}

	protected void onChange_fraction1()
	{
		onChange_fraction1_xjal(fraction1);
	}

	protected @MireMexInternalCodegenAPI void onChange_fraction1_xjal(double _old)
	{
		// Validation runs even before initOwnerState() is true. The rebuild happens only in
		// proportional mode, because no other mode has a proportional constraint that uses the
		// weights.
		checkPositive("fraction1", fraction1);
		if ( initOwnerState() )
		{
			if ( mode == SPLITMERGE_PROPORTIONAL )
			{
				// Swaps in a proportional constraint built from the new weights, then refreshes
				// the output batch before re-solving.
				addLevelElements2();
				onCreateEnd();
				solve(true, false);
			}
		}
	}

	public @MireMexInternalCodegenAPI double _fraction2_DefaultValue_xjal()	{
		return 0.5D;
	}

	public void set_fraction2(double fraction2)
	{
		if ( fraction2 == this.fraction2 )
			return;
		final double _old = this.fraction2;
		this.fraction2 = fraction2;
		onChange_fraction2_xjal(_old);
		onChange();
	}

	protected void onChange_fraction2()
	{
		onChange_fraction2_xjal(fraction2);
	}

	protected @MireMexInternalCodegenAPI void onChange_fraction2_xjal(double _old)
	{
		// Same reaction as for fraction1; both weights feed the single constraint built by
		// addProportionalRate.
		checkPositive("fraction2", fraction2);
		if ( initOwnerState() )
		{
			if ( mode == SPLITMERGE_PROPORTIONAL )
			{
				addLevelElements2();
				onCreateEnd();
				solve(true, false);
			}
		}
	}

	public @MireMexInternalCodegenAPI boolean _customPriorities_DefaultValue_xjal()	{
		return false;
	}

	public void set_customPriorities(boolean customPriorities)
	{
		if ( customPriorities == this.customPriorities )
			return;
		final boolean _old = this.customPriorities;
		this.customPriorities = customPriorities;
		onChange_customPriorities_xjal(_old);
		onChange();
	}

	protected void onChange_customPriorities()
	{
		onChange_customPriorities_xjal(customPriorities);
	}

	protected @MireMexInternalCodegenAPI void onChange_customPriorities_xjal(boolean _old)
	{
		if ( initOwnerState() )
		{
			// The choice between custom and simple priorities only matters in priority mode.
			// onCreateBeforeLevels takes back the counts applied so far and applies the new set.
			if ( mode == SPLITMERGE_PRIORITY )
			{
				onCreateBeforeLevels();
				solve(false, true);
			}
		}
	}

	public @MireMexInternalCodegenAPI boolean _priorityInput1_DefaultValue_xjal()	{
		return true;
	}

	public void set_priorityInput1(boolean priorityInput1)
	{
		if ( priorityInput1 == this.priorityInput1 )
			return;
		final boolean _old = this.priorityInput1;
		this.priorityInput1 = priorityInput1;
		onChange_priorityInput1_xjal(_old);
		onChange();
	}

	protected void onChange_priorityInput1()
	{
		onChange_priorityInput1_xjal(priorityInput1);
	}

	protected @MireMexInternalCodegenAPI void onChange_priorityInput1_xjal(boolean _old)
	{
		if ( initOwnerState() )
		{
			// priorityInput1 is ignored while customPriorities is true, so changing it then
			// triggers no rebuild.
			if ( mode == SPLITMERGE_PRIORITY && !customPriorities )
			{
				onCreateBeforeLevels();
				solve(false, true);
			}
		}
	}

	public @MireMexInternalCodegenAPI int _priorityInput1Custom_DefaultValue_xjal()	{
		return 0;
	}

	public void set_priorityInput1Custom(int priorityInput1Custom)
	{
		if ( priorityInput1Custom == this.priorityInput1Custom )
			return;
		final int _old = this.priorityInput1Custom;
		this.priorityInput1Custom = priorityInput1Custom;
		onChange_priorityInput1Custom_xjal(_old);
		onChange();
	}

	protected void onChange_priorityInput1Custom()
	{
		onChange_priorityInput1Custom_xjal(priorityInput1Custom);
	}

	protected @MireMexInternalCodegenAPI void onChange_priorityInput1Custom_xjal(int _old)
	{
		if ( initOwnerState() )
		{
			// Custom priority values only change port counts in priority mode with
			// customPriorities set; in any other state the new value is just stored.
			if ( mode == SPLITMERGE_PRIORITY && customPriorities )
			{
				onCreateBeforeLevels();
				solve(false, true);
			}
		}
	}

	public @MireMexInternalCodegenAPI int _priorityInput2Custom_DefaultValue_xjal()	{
		return 0;
	}

	public void set_priorityInput2Custom(int priorityInput2Custom)
	{
		if ( priorityInput2Custom == this.priorityInput2Custom )
			return;
		final int _old = this.priorityInput2Custom;
		this.priorityInput2Custom = priorityInput2Custom;
		onChange_priorityInput2Custom_xjal(_old);
		onChange();
	}

	protected void onChange_priorityInput2Custom()
	{
		onChange_priorityInput2Custom_xjal(priorityInput2Custom);
	}

	protected @MireMexInternalCodegenAPI void onChange_priorityInput2Custom_xjal(int _old)
	{
		if ( initOwnerState() )
		{
			// Mirrors the input 1 custom priority reaction; both values are reapplied together by
			// onCreateBeforeLevels.
			if ( mode == SPLITMERGE_PRIORITY && customPriorities )
			{
				onCreateBeforeLevels();
				solve(false, true);
			}
		}
	}

	public @MireMexInternalCodegenAPI OutputBatchMode _modeBatch_DefaultValue_xjal()	{
		// By default the output takes its batch and color from input 1.
		return OUTPUT_BATCH_IN1;
	}

	public void set_modeBatch(OutputBatchMode modeBatch)
	{
		if ( modeBatch == this.modeBatch )
			return;
		final OutputBatchMode _old = this.modeBatch;
		this.modeBatch = modeBatch;
		onChange_modeBatch_xjal(_old);
		onChange();
	}

	protected void onChange_modeBatch()
	{
		onChange_modeBatch_xjal(modeBatch);
	}

	protected @MireMexInternalCodegenAPI void onChange_modeBatch_xjal(OutputBatchMode _old)
	{
		// OUTPUT_BATCH_PRIORITY reads the priority settings, so selecting it outside priority mode
		// is reported through error(). The check runs on every change of this value, with no
		// initOwnerState() guard.
		if ( modeBatch == OUTPUT_BATCH_PRIORITY 
		    && mode != SPLITMERGE_PRIORITY )
		{
			error(Messages.getStringValue(Messages.OUTPUT_BATCH_MODE));
		}
		// Only the output batch is recomputed; no constraint depends on modeBatch, and solve is
		// not called.
		onCreateEnd();
	}

	public @MireMexInternalCodegenAPI boolean _customBatchColor_DefaultValue_xjal()	{
		return false;
	}

	public void set_customBatchColor(boolean customBatchColor)
	{
		if ( customBatchColor == this.customBatchColor )
			return;
		final boolean _old = this.customBatchColor;
		this.customBatchColor = customBatchColor;
		onChange_customBatchColor_xjal(_old);
		onChange();
	}

	protected void onChange_customBatchColor()
	{
		onChange_customBatchColor_xjal(customBatchColor);
	}

	/**
	 * Nothing happens immediately; a changed color choice shows up on the next onCreateEnd call,
	 * for example through updateOutputBatch.
	 */
	protected @MireMexInternalCodegenAPI void onChange_customBatchColor_xjal(boolean _old)
	{
	}

	public @MireMexInternalCodegenAPI boolean _limitRateOut_DefaultValue_xjal()	{
		return false;
	}

	public void set_limitRateOut(boolean limitRateOut)
	{
		if ( limitRateOut == this.limitRateOut )
			return;
		final boolean _old = this.limitRateOut;
		this.limitRateOut = limitRateOut;
		onChange_limitRateOut_xjal(_old);
		onChange();
	}

	protected void onChange_limitRateOut()
	{
		onChange_limitRateOut_xjal(limitRateOut);
	}

	protected @MireMexInternalCodegenAPI void onChange_limitRateOut_xjal(boolean _old)
	{
		if ( initOwnerState() )
		{
			// Toggling the limit moves the cap between maxRateOut and MAXIMUM_RATE, so the output
			// constraint is recreated and the network re-solved.
			onLevelsCreated2();
			solve(true, false);
		}
	}

	public @MireMexInternalCodegenAPI double _maxRateOut_DefaultValue_xjal()	{
		return 10.0D;
	}

	/**
	 * Returns maximum rate at output in specified units.
	 * @param units flow rate units
	 */
	public double maxRateOut(FlowRateUnits units)
	{
		// The field is kept in cubic meters per second; this converts it into the caller's units
		// without changing it.
		return CUBIC_METER_PER_SECOND.convertTo(maxRateOut, units);
	}

	/**
	 * Sets maximum rate at output to newValue specified in units.
	 * @param newValue new maximum rate at output value
	 * @param units flow rate units
	 */
	public void set_maxRateOut(double newValue, FlowRateUnits units)
	{
		// Converts the caller's value into cubic meters per second before the plain setter, so the
		// equality check and validation work on the stored unit.
		set_maxRateOut(units.convertTo(newValue, CUBIC_METER_PER_SECOND));
	}

	public void set_maxRateOut(double maxRateOut)
	{
		if ( maxRateOut == this.maxRateOut )
			return;
		final double _old = this.maxRateOut;
		this.maxRateOut = maxRateOut;
		onChange_maxRateOut_xjal(_old);
		onChange();
	}

	protected void onChange_maxRateOut()
	{
		onChange_maxRateOut_xjal(maxRateOut);
	}

	protected @MireMexInternalCodegenAPI void onChange_maxRateOut_xjal(double _old)
	{
		// Negative values and values rejected by checkTinyDelta are reported before the cap is
		// rebuilt. onStartup repeats both checks once, covering values assigned without this
		// setter.
		checkNonNegative("maxRateOut", maxRateOut);
		checkTinyDelta("maxRateOut", maxRateOut);
		if ( initOwnerState() )
		{
			// The constraint is recreated even when limitRateOut is false, in which case
			// createLevel still yields MAXIMUM_RATE and the new value has no effect yet.
			onLevelsCreated2();
			solve(true, false);
		}
	}

	/**
	 * Both unit getters return cubic meters per second: the unit the field is stored in, and the
	 * unit getFlowRateUnits and defaultAmountType rely on.
	 */
	public @MireMexInternalCodegenAPI FlowRateUnits getUnitsForCodeOf_maxRateOut()
	{
		return CUBIC_METER_PER_SECOND;
	}

	public @MireMexInternalCodegenAPI FlowRateUnits getUnitsOf_maxRateOut()
	{
		return CUBIC_METER_PER_SECOND;
	}

	public @MireMexInternalCodegenAPI boolean _showBatchesInFlowchart_DefaultValue_xjal()	{
		return true;
	}

	public void set_showBatchesInFlowchart(boolean showBatchesInFlowchart)
	{
		if ( showBatchesInFlowchart == this.showBatchesInFlowchart )
			return;
		final boolean _old = this.showBatchesInFlowchart;
		this.showBatchesInFlowchart = showBatchesInFlowchart;
		onChange_showBatchesInFlowchart_xjal(_old);
		onChange();
	}

	protected void onChange_showBatchesInFlowchart()
	{
		onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
	}

	/**
	 * Nothing to rebuild: updateIconBackgroundFill reads showBatchesInFlowchart on every icon
	 * refresh.
	 */
	protected @MireMexInternalCodegenAPI void onChange_showBatchesInFlowchart_xjal(boolean _old)
	{
	}

	/**
	 * Called once when the batch of the input 1 changes to non-null reference object. The batch can be accessed via {@link com.miremex.libraries.fluid.FluidPort#batch() in1.batch()}.
	 * @param batch the new batch of the input 1.
	 */
	public void onNewBatchIn1(Object batch)
	{
	};

	/**
	 * Called once when the batch of the input 2 changes to non-null reference object. The batch can be accessed via {@link com.miremex.libraries.fluid.FluidPort#batch() in2.batch()}.
	 * @param batch the new batch of the input 2.
	 */
	public void onNewBatchIn2(Object batch)
	{
	};

	/**
	 * Called once when the batch of the output changes to non-null reference object. The batch can be accessed via {@link com.miremex.libraries.fluid.FluidPort#batch() out.batch()}.
	 * @param batch the new batch of the output.
	 */
	public void onNewBatchOut(Object batch)
	{
	};

	/**
	 * Called once when the flow rate at input 1, flow rate at input 2 or flow rate at output has changed.
	 * @param rateIn1 new flow rate at input 1
	 * @param rateIn2 new flow rate at input 2
	 * @param rateOut new flow rate at output
	 */
	public void onRateChange(double rateIn1, double rateIn2, double rateOut)
	{
	};

	/**
	 * Fields are assigned directly, bypassing the setters, so no validation, constraint rebuild or
	 * onChange() happens here; super's defaults are set first.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		this.mode = _mode_DefaultValue_xjal();
		this.fraction1 = _fraction1_DefaultValue_xjal();
		this.fraction2 = _fraction2_DefaultValue_xjal();
		this.customPriorities = _customPriorities_DefaultValue_xjal();
		this.priorityInput1 = _priorityInput1_DefaultValue_xjal();
		this.priorityInput1Custom = _priorityInput1Custom_DefaultValue_xjal();
		this.priorityInput2Custom = _priorityInput2Custom_DefaultValue_xjal();
		this.modeBatch = _modeBatch_DefaultValue_xjal();
		this.customBatchColor = _customBatchColor_DefaultValue_xjal();
		this.limitRateOut = _limitRateOut_DefaultValue_xjal();
		this.maxRateOut = _maxRateOut_DefaultValue_xjal();
		this.showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
	}

	/**
	 * With existing true the value goes through the matching setter, which triggers its reaction.
	 * With existing false the field is written directly, with no checks. Numeric values may be any
	 * Number and are narrowed, for example a Long 3 for priorityInput1Custom becomes int 3. A
	 * value of the wrong type fails its cast, and a null Boolean fails unboxing. Unhandled names
	 * are passed to super, whose result is returned.
	 */
	@Override
	public boolean setParameter( String parameterName, Object value, boolean existing )
	{
		if ( existing )
		{
			switch( parameterName )
			{
				case "maxRateOut":
					set_maxRateOut( ( (Number)value ).doubleValue() );
					return true;		
				case "modeBatch":
					set_modeBatch( (OutputBatchMode)value );
					return true;		
				case "priorityInput2Custom":
					set_priorityInput2Custom( ( (Number)value ).intValue() );
					return true;		
				case "showBatchesInFlowchart":
					set_showBatchesInFlowchart( (Boolean)value );
					return true;		
				case "limitRateOut":
					set_limitRateOut( (Boolean)value );
					return true;		
				case "priorityInput1":
					set_priorityInput1( (Boolean)value );
					return true;		
				case "customBatchColor":
					set_customBatchColor( (Boolean)value );
					return true;		
				case "mode":
					set_mode( (SplitMergeMode)value );
					return true;		
				case "fraction1":
					set_fraction1( ( (Number)value ).doubleValue() );
					return true;		
				case "fraction2":
					set_fraction2( ( (Number)value ).doubleValue() );
					return true;		
				case "customPriorities":
					set_customPriorities( (Boolean)value );
					return true;		
				case "priorityInput1Custom":
					set_priorityInput1Custom( ( (Number)value ).intValue() );
					return true;		
			}
		}
		else 
		{
			switch( parameterName )
			{
				case "maxRateOut":
					this.maxRateOut = ( (Number)value ).doubleValue();
					return true;		
				case "modeBatch":
					this.modeBatch = (OutputBatchMode)value;
					return true;		
				case "priorityInput2Custom":
					this.priorityInput2Custom = ( (Number)value ).intValue();
					return true;		
				case "showBatchesInFlowchart":
					this.showBatchesInFlowchart = (Boolean)value;
					return true;		
				case "limitRateOut":
					this.limitRateOut = (Boolean)value;
					return true;		
				case "priorityInput1":
					this.priorityInput1 = (Boolean)value;
					return true;		
				case "customBatchColor":
					this.customBatchColor = (Boolean)value;
					return true;		
				case "mode":
					this.mode = (SplitMergeMode)value;
					return true;		
				case "fraction1":
					this.fraction1 = ( (Number)value ).doubleValue();
					return true;		
				case "fraction2":
					this.fraction2 = ( (Number)value ).doubleValue();
					return true;		
				case "customPriorities":
					this.customPriorities = (Boolean)value;
					return true;		
				case "priorityInput1Custom":
					this.priorityInput1Custom = ( (Number)value ).intValue();
					return true;		
			}
		}

		return super.setParameter( parameterName, value, existing );
	}

	/**
	 * Primitive fields are boxed before the unchecked cast to T. Because of erasure, a caller that
	 * expects the wrong type gets its ClassCastException at its own assignment; unknown names go
	 * to super.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter( String parameterName )
	{
		switch( parameterName )
		{
			case "maxRateOut":
				return (T) (Double)this.maxRateOut;
			case "modeBatch":
				return (T) this.modeBatch;
			case "priorityInput2Custom":
				return (T) (Integer)this.priorityInput2Custom;
			case "showBatchesInFlowchart":
				return (T) (Boolean)this.showBatchesInFlowchart;
			case "limitRateOut":
				return (T) (Boolean)this.limitRateOut;
			case "priorityInput1":
				return (T) (Boolean)this.priorityInput1;
			case "customBatchColor":
				return (T) (Boolean)this.customBatchColor;
			case "mode":
				return (T) this.mode;
			case "fraction1":
				return (T) (Double)this.fraction1;
			case "fraction2":
				return (T) (Double)this.fraction2;
			case "customPriorities":
				return (T) (Boolean)this.customPriorities;
			case "priorityInput1Custom":
				return (T) (Integer)this.priorityInput1Custom;
		}

		return super.getParameter( parameterName );
	}

	@Override
	public String[] getParameterNames()
	{
		// Super's names come first, followed by this block's twelve parameters in field
		// declaration order; the array is built once and then reused.
		if ( FluidMerge.parameterNamesCache == null) //cache not filled
		{
			List<String> allNames = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			allNames.add( "mode" );
			allNames.add( "fraction1" );
			allNames.add( "fraction2" );
			allNames.add( "customPriorities" );
			allNames.add( "priorityInput1" );
			allNames.add( "priorityInput1Custom" );
			allNames.add( "priorityInput2Custom" );
			allNames.add( "modeBatch" );
			allNames.add( "customBatchColor" );
			allNames.add( "limitRateOut" );
			allNames.add( "maxRateOut" );
			allNames.add( "showBatchesInFlowchart" );
			FluidMerge.parameterNamesCache = allNames.toArray( new String[allNames.size()] ) ;
		}

		return FluidMerge.parameterNamesCache;
	}

	@Override
	public @MireMexInternalCodegenAPI Map<String, IElementDescriptor> getElementDesciptors()	{
		return elementDescriptors6;
	}

	/**
	 * All four batch and rate timeouts report user mode; any other timeout is resolved by super.
	 */
	@Override
	public @MireMexInternalCodegenAPI EventTimeout.Mode getModeOf( EventTimeout timeout )
	{
		if ( timeout == eventOnNewBatchIn1 )
			return EVENT_TIMEOUT_MODE_USER;

		if ( timeout == eventOnNewBatchIn2 )
			return EVENT_TIMEOUT_MODE_USER;

		if ( timeout == eventOnNewBatchOut )
			return EVENT_TIMEOUT_MODE_USER;

		if ( timeout == eventOnRateChange )
			return EVENT_TIMEOUT_MODE_USER;

		return super.getModeOf( timeout );
	}

	@Override
	public @MireMexInternalCodegenAPI String getNameOf( EventTimeout timeout )
	{
		if ( timeout == eventOnNewBatchIn1 )
			return "eventOnNewBatchIn1";

		if ( timeout == eventOnNewBatchIn2 )
			return "eventOnNewBatchIn2";

		if ( timeout == eventOnNewBatchOut )
			return "eventOnNewBatchOut";

		if ( timeout == eventOnRateChange )
			return "eventOnRateChange";

		return super.getNameOf( timeout );
	}

	/**
	 * The first occurrence and every restart are both zero seconds ahead, so a restart schedules
	 * the action at the current model time instead of calling the hook inline.
	 */
	@Override
	public @MireMexInternalCodegenAPI double getFirstOccurrenceTime( EventTimeout timeout )
	{
		if ( timeout == eventOnNewBatchIn1 )
			return toModelTime( 0.0, SECOND );

		if ( timeout == eventOnNewBatchIn2 )
			return toModelTime( 0.0, SECOND );

		if ( timeout == eventOnNewBatchOut )
			return toModelTime( 0.0, SECOND );

		if ( timeout == eventOnRateChange )
			return toModelTime( 0.0, SECOND );

		return super.getFirstOccurrenceTime( timeout );
	}

	@Override
	public @MireMexInternalCodegenAPI double evaluateTimeoutOf( EventTimeout timeout )
	{
		if ( timeout == eventOnNewBatchIn1 )
			return toModelTime( 0.0, SECOND );

		if ( timeout == eventOnNewBatchIn2 )
			return toModelTime( 0.0, SECOND );

		if ( timeout == eventOnNewBatchOut )
			return toModelTime( 0.0, SECOND );

		if ( timeout == eventOnRateChange )
			return toModelTime( 0.0, SECOND );

		return super.evaluateTimeoutOf( timeout );
	}

	/**
	 * Calls the user hook with the stored value, then does the follow-up work. An input batch
	 * change leads to a recomputed output batch. An output batch change leads to the stored batch
	 * and color being handed to out, so the out port only receives a new batch when this event
	 * runs.
	 */
	@Override
	public @MireMexInternalCodegenAPI void executeActionOf( EventTimeout timeout )
	{
		if ( timeout == eventOnNewBatchIn1 )
		{
			EventTimeout outter = timeout;
			onNewBatchIn1(batchIn1);
			// Recomputing right after the hook lets the output batch follow the input batch that
			// triggered the event.
			onCreateEnd();
			return;
		}

		if ( timeout == eventOnNewBatchIn2 )
		{
			EventTimeout outter = timeout;
			onNewBatchIn2(batchIn2);
			onCreateEnd();
			return;
		}

		if ( timeout == eventOnNewBatchOut )
		{
			EventTimeout outter = timeout;
			onNewBatchOut(batchOut);
			// The out port is updated after onNewBatchOut returns, with the batchOut and colorOut
			// values onCreateEnd stored.
			out.setBatch(batchOut, colorOut);
			return;
		}

		if ( timeout == eventOnRateChange )
		{
			EventTimeout outter = timeout;
			// Passes the ports' current rates; addLevelElements restarts this event only when at
			// least one rate changed.
			onRateChange(in1.rate(), in2.rate(), out.rate());
			return;
		}

		super.executeActionOf( timeout );
	}

	@Override
	boolean connectTo(FluidPort port, FluidBlock block)
	{
		// When super refuses the connection, false is returned and nothing is propagated.
		if ( !super.connectTo(port, block) )
		{
			return false;
		}
		// The connected block is propagated through every port except the one being connected; for
		// example, a connection on in1 reaches in2 and out.
		if ( port != in1 )
		{
			in1.propagate( block );
		}
		if ( port != in2 )
		{
			in2.propagate( block );
		}
		if ( port != out )
		{
			out.propagate( block );
		}
		return true;
	}

	@Override
	int reserveRates(int rateIndex)
	{
		// Threads the rate index through in1, in2 and out in that order and returns what
		// out.assignIndex hands back, so the ports' index order is fixed.
		rateIndex = in1.assignIndex(rateIndex);
		rateIndex = in2.assignIndex(rateIndex);
		rateIndex = out.assignIndex(rateIndex);
		return rateIndex;
	}

	@Override
	void currentTime()
	{
		// Builds the base constraints: zero rate for each unconnected port, then the sum
		// constraint across all three ports. After that come the proportional and priority setup
		// via onCreateBeforeLevels and the output cap via onLevelsCreated2. These four fields are
		// assigned without removing any constraint objects they held before.
		in1Constraint = addUnconnectedZeroRate(in1);
		in2Constraint = addUnconnectedZeroRate(in2);
		outConstraint = addUnconnectedZeroRate(out);
		bothPortsConstraint = addSumRate(in1, in2, out);
		onCreateBeforeLevels();
		onLevelsCreated2();
	}

	@Override
	void addLevelElements()
	{
		// Compares each port's cached rate with the value from getRate. If any of the three
		// differ, all three caches are updated and eventOnRateChange is restarted once, so a solve
		// that changes several rates gives one hook call. Example: in1 cached 2 and solved 3 while
		// the others match leads to all three updating and a single restart.
		if (in1.rate() != getRate(in1) || in2.rate() != getRate(in2) || out.rate() != getRate(out)) // anything changed
		{
			in1.updateRate(); // cache the actual rate
			in2.updateRate(); // cache the actual rate
			out.updateRate(); // cache the actual rate
			eventOnRateChange.restart(); // restart the event
		}
	}

	private void addLevelElements2()
	{
		// Removing first keeps at most one proportional constraint; leaving proportional mode
		// therefore drops it and adds nothing.
		if (proportionalConstraint != null)
		{
			removeConstraint(proportionalConstraint);
			proportionalConstraint = null;
		}
		if (mode == SPLITMERGE_PROPORTIONAL)
		{
			proportionalConstraint = addProportionalRate(in1, in2, fraction1, fraction2);
		}
	}

	private void onLevelsCreated2()
	{
		// Replaces the output cap with one at createLevel(). On the first call from currentTime,
		// outputConstraint is still null when it is passed to removeConstraint.
		removeConstraint(outputConstraint);
		outputConstraint = addMaxRate(out, createLevel());
	}

	private void onCreateBeforeLevels()
	{
		// The counts applied by the previous call, recorded in priority1Applied and
		// priority2Applied, are taken back before new ones are applied, so repeated rebuilds do
		// not pile up priority. Example: custom 3 and 1 applied, then changed to 0 and 2, gives
		// decrease by 3 and 1, then increase by 0 and 2.
		decreaseCount(in1, priority1Applied);
		decreaseCount(in2, priority2Applied);
		priority1Applied = 0;
		priority2Applied = 0;
		addLevelElements2();
		if (mode == SPLITMERGE_PRIORITY)
		{
			// With custom priorities each input gets its own value, which must be non-negative.
			// Otherwise only the chosen input gets a count of 1 and the other keeps 0.
			if (customPriorities)
			{
				checkNonNegativeInt("priorityInput1Custom", priorityInput1Custom);
				checkNonNegativeInt("priorityInput2Custom", priorityInput2Custom);
				increaseCount(in1, priorityInput1Custom);
				priority1Applied = priorityInput1Custom;
				increaseCount(in2, priorityInput2Custom);
				priority2Applied = priorityInput2Custom;
			}
			else
			{
				if (priorityInput1)
				{
					increaseCount(in1, 1);
					priority1Applied = 1;
				}
				else
				{
					increaseCount(in2, 1);
					priority2Applied = 1;
				}
			}
		}
		else if (mode == SPLITMERGE_PROPORTIONAL)
		{
			// The weights are checked here as well, because they may have been assigned without
			// their setter, for example through setParameter with existing false or the parameter
			// constructor.
			checkPositive("fraction1", fraction1);
			checkPositive("fraction2", fraction2);
		}
		// Ends by refreshing the output batch, since OUTPUT_BATCH_PRIORITY depends on the priority
		// settings just applied.
		onCreateEnd();
	}

	@Override
	public String toString()
	{
		// Builds a multi-line report: per-port rate, amount passed and count, then the active cap,
		// mode details and the three batches. The priority values printed in priority mode are the
		// applied ones, which stay 0 until onCreateBeforeLevels has run.
		String result = getFullName() + " - " + "FluidMerge" + "\n";
		result += "in1: Rate = " + formatFlowRateUnits(in1.rate(), getFlowRateUnits()) + "\n";
		result += "  Amount passed = " + formatAmountUnits(in1.amountPassed(), getAmountUnits2()) + "\n";
		result += "  Priority = " + getCount(in1) + "\n";
		result += "in2: Rate = " + formatFlowRateUnits(in2.rate(), getFlowRateUnits()) + "\n";
		result += "  Amount passed = " + formatAmountUnits(in2.amountPassed(), getAmountUnits2()) + "\n";
		result += "  Priority = " + getCount(in2) + "\n";
		result += "out: Rate = " + formatFlowRateUnits(out.rate(), getFlowRateUnits()) + "\n";
		result += "  Amount passed = " + formatAmountUnits(out.amountPassed(), getAmountUnits2()) + "\n";
		result += "  Priority = " + getCount(out) + "\n";
		result += "Maximum output rate = " + formatFlowRateUnits(createLevel(), getFlowRateUnits()) + "\n";
		result += "Mode: ";
		switch (mode)
		{
		case SPLITMERGE_NEUTRAL:
			result += "Neutral\n";
			break;
		case SPLITMERGE_PROPORTIONAL:
			result += "Proportional: " + format(fraction1) + "/" + format(fraction2) + "\n";
			break;
		case SPLITMERGE_PRIORITY:
			result += "Priority: input 1 = " + priority1Applied + ", input 2 = " + priority2Applied + "\n";
			break;
		}
		result += "Batch at input 1: " + in1.batch() + "\n";
		result += "Batch at input 2: " + in2.batch() + "\n";
		result += "Batch at output: " + out.batch() + "\n";
		return result;
	}

	/**
	 * Returns the amount of fluid that has passed through this block since the beginning of the simulation.
	 */
	public double amountPassed()
	{
		// The block's throughput is taken from the output port only.
		return out.amountPassed();
	}

	@Override
	void beforeInitialize()
	{
		// Drops the references to all six constraints so that currentTime and the rebuild helpers
		// start from null; the constraint objects are not removed here.
		in1Constraint = null;
		in2Constraint = null;
		outConstraint = null;
		bothPortsConstraint = null;
		proportionalConstraint = null;
		outputConstraint = null;
	}

	private void setBatchIn1(Object batch, Color color)
	{
		// A batch counts as new only when it is non-null and not equal to the stored one. Null
		// batches and repeats of an equal batch never restart the event; the first non-null batch
		// always does, since equals(null) is false.
		if (batch != null && !batch.equals(batchIn1))
		{
			this.batchIn1 = batch;
			eventOnNewBatchIn1.restart();
		}
	}

	private void setBatchIn2(Object batch, Color color)
	{
		// Same rule as setBatchIn1, for batchIn2 and eventOnNewBatchIn2.
		if (batch != null && !batch.equals(batchIn2))
		{
			this.batchIn2 = batch;
			eventOnNewBatchIn2.restart();
		}
	}

	private void onCreateEnd()
	{
		// Picks the output batch and color from the current port batches according to modeBatch,
		// then falls back when the choice is null. The result is stored, and eventOnNewBatchOut
		// restarted, only if it is non-null and differs from batchOut. A null result therefore
		// keeps the previous output batch.
		Object inBatch1 = in1.batch();
		Object inBatch2 = in2.batch();
		Color inColor1 = in1.color();
		Color inColor2 = in2.color();
		Object outBatch = null;
		Color outColor = null;
		switch (modeBatch)
		{
		case OUTPUT_BATCH_IN1:
			outBatch = inBatch1;
			outColor = inColor1;
			break;
		case OUTPUT_BATCH_IN2:
			outBatch = inBatch2;
			outColor = inColor2;
			break;
		case OUTPUT_BATCH_PRIORITY:
			// Input 1 wins ties: with custom priorities 2 and 2 the output takes in1's batch, and
			// with simple priorities the choice follows priorityInput1.
			if (customPriorities && priorityInput1Custom >= priorityInput2Custom || !customPriorities && priorityInput1)
			{
				outBatch = inBatch1;
				outColor = inColor1;
			}
			else
			{
				outBatch = inBatch2;
				outColor = inColor2;
			}
			break;
		case OUTPUT_BATCH_DEFAULT:
			outBatch = DEFAULT_BATCH;
			outColor = FluidColors.defaultBatchColor;
			break;
		case OUTPUT_BATCH_CUSTOM:
			// customBatch is not called while both input batches are null; outBatch then stays
			// null and the fallback below also ends with null.
			if ((inBatch1 != null) || (inBatch2 != null))
			{
				outBatch = customBatch(inBatch1, inBatch2);
				checkNotNull("customBatch()", outBatch);
				if (customBatchColor)
				{
					outColor = batchColor(outBatch);
					checkColorNotNull("batchColor()", outColor);
				}
				else
				{
					outColor = FluidColors.colorOf(outBatch);
				}
			}
			break;
		// Catches an enum constant not handled above; a null modeBatch throws NullPointerException
		// at the switch instead of reaching this branch.
		default:
			error(Messages.formatString(Messages.ILLEGAL_MODE, "modeBatch", modeBatch));
		}
		// Fallback order when the mode yields nothing: first the first input with a positive rate,
		// then the first input that holds a batch. Example: modeBatch IN1 with in1 holding no
		// batch but in2 flowing gives in2's batch and color.
		if (outBatch == null)
		{
			if (in1.rate() > 0.0)
			{
				outBatch = inBatch1;
				outColor = inColor1;
			}
			else if (in2.rate() > 0.0)
			{
				outBatch = inBatch2;
				outColor = inColor2;
			}
			else if (inBatch1 != null)
			{
				outBatch = inBatch1;
				outColor = inColor1;
			}
			else if (inBatch2 != null)
			{
				outBatch = inBatch2;
				outColor = inColor2;
			}
		}
		// A color change alone never updates anything: with an equal batch, colorOut keeps its old
		// value.
		if (outBatch != null && !outBatch.equals(batchOut))
		{
			batchOut = outBatch;
			this.colorOut = outColor;
			eventOnNewBatchOut.restart();
		}
	}

	private double createLevel()
	{
		// Example: limitRateOut false gives 1.0E10; limitRateOut true with maxRateOut 10 gives 10,
		// in cubic meters per second.
		return limitRateOut ? maxRateOut : MAXIMUM_RATE;
	}

	/**
	 * Returns the amount of fluid that has passed through this block in the specified units.
	 * @param units amount units
	 */
	public double amountPassed(AmountUnits units)
	{
		// Units of a different amount type are rejected before the value is converted from cubic
		// meters into the caller's units.
		checkAmountType(units.getAmountType());
		return CUBIC_METER.convertTo(amountPassed(), units);
	}

	@Override
	AmountType defaultAmountType()
	{
		// ANY leaves the amount type open while no output limit is set; with a limit, the type
		// comes from the amount units of cubic meters per second.
		AmountType result = AmountType.ANY;
		if (limitRateOut)
		{
			result = getUnitsForCodeOf_maxRateOut().getAmountUnits().getAmountType();
		}
		return result;
	}

	/**
	 * Returns the current flow rate at the output.
	 */
	public double currentRate()
	{
		return out.rate();
	}

	/**
	 * Returns the current flow rate at the output in the specified units.
	 * @param units flow rate units
	 */
	public double currentRate(FlowRateUnits units)
	{
		// Rejects units whose amount type does not fit, then converts the out rate from cubic
		// meters per second.
		checkAmountType(units.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(currentRate(), units);
	}

	@Override
	FlowRateUnits getFlowRateUnits()
	{
		// Rates in toString are always formatted in cubic meters per second.
		return getUnitsForCodeOf_maxRateOut();
	}

	/**
	 * Counts last applied to in1 and in2 by onCreateBeforeLevels, which subtracts them before
	 * applying new ones; toString also prints them.
	 */
	private int priority1Applied;
	private int priority2Applied;
	/**
	 * Last accepted input batches, written only by setBatchIn1 and setBatchIn2 and passed to the
	 * batch hooks.
	 */
	private Object batchIn1;
	private Object batchIn2;
	/**
	 * Last computed output batch and color, written by onCreateEnd and pushed to out when
	 * eventOnNewBatchOut fires.
	 */
	private Object batchOut;
	private Color colorOut;

	@Override
	void afterInitialize()
	{
		// After super's work, each port propagates this block, the same step connectTo takes for a
		// newly connected block.
		super.afterInitialize();
		in1.propagate(this);
		in2.propagate(this);
		out.propagate(this);
	}

	@Override
	public String constraintsToString()
	{
		// Lists the non-null constraints one per line in a fixed order. The output cap comes last
		// with no trailing newline, and a block with no constraints yields an empty string.
		String result = "";
		if (in1Constraint != null)
		{
			result += in1Constraint + "\n";
		}
		if (in2Constraint != null)
		{
			result += in2Constraint + "\n";
		}
		if (outConstraint != null)
		{
			result += outConstraint + "\n";
		}
		if (bothPortsConstraint != null)
		{
			result += bothPortsConstraint + "\n";
		}
		if (proportionalConstraint != null)
		{
			result += proportionalConstraint + "\n";
		}
		if (outputConstraint != null)
		{
			result += outputConstraint;
		}
		return result;
	}

	@Override
	void onLevelsCreated()
	{
		// Clears the port indices that reserveRates assigned.
		in1.resetIndex();
		in2.resetIndex();
		out.resetIndex();
	}

	/**
	 * Public way to recompute the output batch, for example after customBatch or batchColor would
	 * now answer differently for the same inputs.
	 */
	public void updateOutputBatch()
	{
		onCreateEnd();
	}

	@Override
	public void resetStats()
	{
		in1.resetStats();
		in2.resetStats();
		out.resetStats();
	}

	private boolean initializeStructure()
	{
		// True only in priority mode when input 1 holds the priority yet flows slower than input
		// 2; the priority dots turn orange then. With custom priorities input 1 must be strictly
		// higher: 3 against 1 with rates 1 and 4 gives true, while 2 against 2 gives false.
		if (mode != SPLITMERGE_PRIORITY)
		{
			return false;
		}
		if (!customPriorities)
		{
			return priorityInput1 && in1.rate() < in2.rate();
		}
		else
		{
			return priorityInput1Custom > priorityInput2Custom && in1.rate() < in2.rate();
		}
	}

	private double updateStructure()
	{
		return time();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/*
	 * Shape indices used by onShapeClick
	 */
	@MireMexInternalCodegenAPI
	protected final static int _iconClickSensor = 3;
	/**
	 * onShapeClick switches on the literal values 3, 7 and 9, so renumbering these constants means
	 * updating its cases as well.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoIn1 = 4;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoOut = 5;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoIn2 = 6;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfo = 7;
	@MireMexInternalCodegenAPI
	protected final static int _iconBackground = 8;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoButton = 9;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoButtonLine = 10;
	@MireMexInternalCodegenAPI
	protected final static int _iconPriority1 = 11;
	@MireMexInternalCodegenAPI
	protected final static int _iconPriority2 = 12;
	@MireMexInternalCodegenAPI
	protected final static int _iconDash = 13;
	@MireMexInternalCodegenAPI
	protected final static int _iconMnemonic = 14;
	@MireMexInternalCodegenAPI
	protected final static int _indicatorIn1Error = 15;
	@MireMexInternalCodegenAPI
	protected final static int _indicatorOutError = 16;
	@MireMexInternalCodegenAPI
	protected final static int _indicatorIn2Error = 17;
	@MireMexInternalCodegenAPI
	protected final static int _iconIndicators = 18;
	@MireMexInternalCodegenAPI
	protected final static int _commentLine = 19;
	@MireMexInternalCodegenAPI
	protected final static int _commentText = 20;
	@MireMexInternalCodegenAPI
	protected final static int _commentLine1 = 21;
	@MireMexInternalCodegenAPI
	protected final static int _commentText1 = 22;
	/**
	 * One past the last shape index declared here.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 23;

	/*
	 * Fonts from BASE shapes are stored in static final fields
	 */
	@MireMexInternalCodegenAPI
	protected final static Font _iconInfoIn1_Font = new Font("SansSerif", java.awt.Font.PLAIN, 10);
	/**
	 * The three rate labels share one size-10 font object, and the two comment texts share one
	 * size-12 font.
	 */
	@MireMexInternalCodegenAPI
	protected final static Font _iconInfoOut_Font = _iconInfoIn1_Font;
	@MireMexInternalCodegenAPI
	protected final static Font _iconInfoIn2_Font = _iconInfoIn1_Font;
	@MireMexInternalCodegenAPI
	protected final static Font _commentText_Font = new Font("SansSerif", java.awt.Font.PLAIN, 12);
	@MireMexInternalCodegenAPI
	protected final static Font _commentText1_Font = _commentText_Font;

	/*
	 * Colors from BASE shapes are stored in static final fields
	 */
	protected static final Color _iconBackground_Fill_Color = new Color(0xFF575FD4, true);

	/*
	 * Shapes of the icon and of the presentation
	 */
	protected ShapePolyLine iconClickSensor;

	protected ShapeText iconInfoIn1;

	protected ShapeText iconInfoOut;

	protected ShapeText iconInfoIn2;

	protected ShapeGroup iconInfo;

	protected ShapePolyLine iconBackground;

	protected ShapePolyLine iconInfoButton;

	protected ShapeLine iconInfoButtonLine;

	protected ShapeOval iconPriority1;

	protected ShapeOval iconPriority2;

	protected ShapeLine iconDash;

	protected ShapeGroup iconMnemonic;

	protected ShapeOval indicatorIn1Error;

	protected ShapeOval indicatorOutError;

	protected ShapeOval indicatorIn2Error;

	protected ShapeGroup iconIndicators;

	protected ShapeLine commentLine;

	protected ShapeText commentText;

	protected ShapeLine commentLine1;

	protected ShapeText commentText1;

	/**
	 * Extra level that holds the hidden comment shapes; createLevels3 appends it after super's
	 * levels.
	 */
	protected Level level2;

	/**
	 * Built once per class and returned by getElementDesciptors.
	 */
	private static @MireMexInternalCodegenAPI
	Map<String, IElementDescriptor> elementDescriptors6 = createElementDescriptors( FluidMerge.class );

	/**
	 * Super's levels followed by level2, captured in createLevels3 and returned by getLevels.
	 */
	private Level[] levels6;


	/**
	 * Each points array holds per-point offsets from the shape's anchor, and its length matches
	 * the points count passed in createIconShapes: 5 for the click sensor, 6 for the background
	 * and 4 for the info button.
	 */
	protected @MireMexInternalCodegenAPI static final double[] _iconClickSensor_pointsDX_xjal(){
		return new double[]{0.0D, 0.0D, 2.0D, 12.0D, 12.0D};
	}

	protected @MireMexInternalCodegenAPI static final double[] _iconClickSensor_pointsDY_xjal(){
		return new double[]{0.0D, 19.0D, 20.0D, 10.0D, 0.0D};
	}

	protected @MireMexInternalCodegenAPI static final double[] _iconClickSensor_pointsDZ_xjal(){
		return new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D};
	}

	protected @MireMexInternalCodegenAPI static final double[] _iconBackground_pointsDX_xjal(){
		return new double[]{0.0D, -3.0D, -3.0D, -1.0D, 19.0D, 20.0D};
	}

	protected @MireMexInternalCodegenAPI static final double[] _iconBackground_pointsDY_xjal(){
		return new double[]{0.0D, -1.0D, -20.0D, -22.0D, -22.0D, -20.0D};
	}

	protected @MireMexInternalCodegenAPI static final double[] _iconBackground_pointsDZ_xjal(){
		return new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D};
	}

	protected @MireMexInternalCodegenAPI static final double[] _iconInfoButton_pointsDX_xjal(){
		return new double[]{0.0D, 0.0D, 10.0D, 8.0D};
	}

	protected @MireMexInternalCodegenAPI static final double[] _iconInfoButton_pointsDY_xjal(){
		return new double[]{0.0D, 12.0D, 2.0D, 0.0D};
	}

	protected @MireMexInternalCodegenAPI static final double[] _iconInfoButton_pointsDZ_xjal(){
		return new double[]{0.0D, 0.0D, 0.0D, 0.0D};
	}

	private @MireMexInternalCodegenAPI void resetVariables()
	{
		// Puts the four comment shapes on level2; doCreate calls this after the shapes exist and
		// before level2.initialize().
		level2.addAll(new LevelElement[]{
			commentLine, 
			commentText, 
			commentLine1, 
			commentText1});

	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shape, int instance, double clickX, double clickY) {
		// The click sensor returns true and does nothing else. Clicking the info group hides the
		// counters, the info button toggles them, and both of those return false.
		switch (shape) {
			case 3:
				// click sensor
				return true;
			case 7:
				setCountersVisible(false);
				return false;
			case 9:
				if ( !isCountersVisible() )
				{
					setCountersVisible( true );
				}
				else
				{
					setCountersVisible( false );
				}
				return false;
			default:
				return super.onShapeClick(shape, instance, clickX, clickY);
			}
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoIn1(ShapeText thisShape){
		// The rate labels are repositioned and refreshed on each dynamic update: in1 at (-3, 0),
		// out at (22, 0) and in2 at (-3, 20) within iconInfo, replacing the positions given to
		// their constructors.
		thisShape.setX( -3.0D );
		thisShape.setY( 0.0D );
		thisShape.setText( in1.rate() );
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoOut(ShapeText thisShape){
		thisShape.setX( 22.0D );
		thisShape.setY( 0.0D );
		thisShape.setText( out.rate() );
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoIn2(ShapeText thisShape){
		thisShape.setX( -3.0D );
		thisShape.setY( 20.0D );
		thisShape.setText( in2.rate() );
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoVisibility(ShapeGroup thisShape){
		// Follows the counters flag that onShapeClick toggles, so the three rate labels show and
		// hide together.
		thisShape.setVisible( isCountersVisible() );
	}

	@MireMexInternalCodegenAPI
	private void updateIconBackgroundFill(ShapePolyLine thisShape){
		// The fill depends on whether any fluid has passed, on showBatchesInFlowchart, and on the
		// output rate and color, so it changes as the flow changes.
		thisShape.setFillColor( FluidColors.iconFillColor( amountPassed() > 0.0, showBatchesInFlowchart, out.rate(), out.color() ) );
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoButtonFill(ShapePolyLine thisShape){
		thisShape.setFillColor( FluidColors.infoButtonColor );
	}

	@MireMexInternalCodegenAPI
	private void updateIconPriorityLine(ShapeLine thisShape){
		thisShape.setColor( ColorConstants.white );
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorPriority1(ShapeOval thisShape){
		// Both dots show in proportional mode. In priority mode dot 1 shows when input 1 has
		// priority; with equal custom priorities both dots show, because dot 2 uses <=. The fill
		// test initializeStructure() is shared, so both visible dots are always the same color.
		boolean visible = mode == SPLITMERGE_PROPORTIONAL 
		    || mode == SPLITMERGE_PRIORITY 
		        && (!customPriorities && priorityInput1 
		            || customPriorities && priorityInput1Custom >= priorityInput2Custom);
		thisShape.setVisible( visible );
		if ( visible )
			thisShape.setFillColor( initializeStructure() ? ColorConstants.orange : ColorConstants.white );;
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorPriority2(ShapeOval thisShape){
		boolean visible = mode == SPLITMERGE_PROPORTIONAL 
		    || mode == SPLITMERGE_PRIORITY
		        && (!customPriorities && !priorityInput1 
		            || customPriorities && priorityInput1Custom <= priorityInput2Custom);
		thisShape.setVisible( visible );
		if ( visible )
			thisShape.setFillColor( initializeStructure() ? ColorConstants.orange : ColorConstants.white );;
	}

	@MireMexInternalCodegenAPI
	private void updateIconDashVisibility(ShapeLine thisShape){
		// The dash between the dots appears only in proportional mode.
		thisShape.setVisible( mode == SPLITMERGE_PROPORTIONAL );
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorIn1Error(ShapeOval thisShape){
		// Each error dot follows its port's error state, and its fill is set only while it is
		// visible.
		boolean visible = in1.isError();
		thisShape.setVisible( visible );
		if ( visible )
			thisShape.setFillColor( FluidColors.errorColor );;
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorOutError(ShapeOval thisShape){
		boolean visible = out.isError();
		thisShape.setVisible( visible );
		if ( visible )
			thisShape.setFillColor( FluidColors.errorColor );;
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorIn2Error(ShapeOval thisShape){
		boolean visible = in2.isError();
		thisShape.setVisible( visible );
		if ( visible )
			thisShape.setFillColor( FluidColors.errorColor );;
	}

	@Override
	public Level[] getLevels()
	{
		return levels6;
	}

	/**
	 * Creates every shape but groups none; createLevels3 calls this, and doCreate later groups the
	 * shapes. The interactive handlers route clicks into onShapeClick with the matching shape
	 * constant.
	 */
	private @MireMexInternalCodegenAPI void createIconShapes()
	{
		/*
		 * Create presentation elements
		 */
		iconClickSensor = new ShapePolyLine(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/49D, 
			/*y*/50D, 
			/*z*/0D, 
			/*line color*/null, 
			/*fill color*/null, 
			/*points count*/5, 
			/*pointsDX*/ _iconClickSensor_pointsDX_xjal(), 
			/*pointsDY*/ _iconClickSensor_pointsDY_xjal(), 
			/*pointsDZ*/ _iconClickSensor_pointsDZ_xjal(), 
			/*is closed*/true, 
			10D, 
			1D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{			
				@MireMexInternalCodegenAPI
				public boolean onClick(double clickX, double clickY)
				{
					return onShapeClick(_iconClickSensor, 0, clickX, clickY);
				}
				;

			};



		// The initial text "0" and position are overwritten on the first dynamic update by
		// updateIconInfoIn1.
		iconInfoIn1 = new ShapeText(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/6D, 
			/*y*/0D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*base color*/ColorConstants.blue, 
			/*text*/"0", 
			/*font*/_iconInfoIn1_Font, 
			/*alignment*/ALIGNMENT_RIGHT
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIconInfoIn1(this);
					super.updateDynamicProperties();
				}

			};



		iconInfoOut = new ShapeText(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/7D, 
			/*y*/0D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*base color*/ColorConstants.blue, 
			/*text*/"0", 
			/*font*/_iconInfoOut_Font, 
			/*alignment*/ALIGNMENT_LEFT
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIconInfoOut(this);
					super.updateDynamicProperties();
				}

			};



		iconInfoIn2 = new ShapeText(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/6D, 
			/*y*/6D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*base color*/ColorConstants.blue, 
			/*text*/"0", 
			/*font*/_iconInfoIn2_Font, 
			/*alignment*/ALIGNMENT_RIGHT
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIconInfoIn2(this);
					super.updateDynamicProperties();
				}

			};



		iconBackground = new ShapePolyLine(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/51D, 
			/*y*/71D, 
			/*z*/0D, 
			/*line color*/null, 
			/*fill color*/_iconBackground_Fill_Color, 
			/*points count*/6, 
			/*pointsDX*/ _iconBackground_pointsDX_xjal(), 
			/*pointsDY*/ _iconBackground_pointsDY_xjal(), 
			/*pointsDZ*/ _iconBackground_pointsDZ_xjal(), 
			/*is closed*/true, 
			10D, 
			1D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIconBackgroundFill(this);
					super.updateDynamicProperties();
				}

			};



		iconInfoButton = new ShapePolyLine(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/61D, 
			/*y*/49D, 
			/*z*/0D, 
			/*line color*/null, 
			/*fill color*/null, 
			/*points count*/4, 
			/*pointsDX*/ _iconInfoButton_pointsDX_xjal(), 
			/*pointsDY*/ _iconInfoButton_pointsDY_xjal(), 
			/*pointsDZ*/ _iconInfoButton_pointsDZ_xjal(), 
			/*is closed*/true, 
			10D, 
			1D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIconInfoButtonFill(this);
					super.updateDynamicProperties();
				}

				@MireMexInternalCodegenAPI
				public boolean onClick(double clickX, double clickY)
				{
					return onShapeClick(_iconInfoButton, 0, clickX, clickY);
				}
				;

			};



		iconInfoButtonLine = new ShapeLine(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/61D, 
			/*y*/49D, 
			/*z*/0D, 
			/*line color*/null, 
			/*x1*/0D, 
			/*y1*/12D, 
			/*z1*/0D, 
			1D, 
			10D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIconPriorityLine(this);
					super.updateDynamicProperties();
				}

			};



		// The priority dots live inside iconMnemonic; their visibility and fill are recomputed on
		// every update from the mode and priority settings.
		iconPriority1 = new ShapeOval(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/-13D, 
			/*y*/-9D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*line color*/null, 
			/*fill color*/ColorConstants.white, 
			/*radius X*/1.5D, 
			/*radius Y*/1.5D, 
			10D, 
			1D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIndicatorPriority1(this);
					super.updateDynamicProperties();
				}

			};



		iconPriority2 = new ShapeOval(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/-13D, 
			/*y*/-1D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*line color*/null, 
			/*fill color*/ColorConstants.white, 
			/*radius X*/1.5D, 
			/*radius Y*/1.5D, 
			10D, 
			1D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIndicatorPriority2(this);
					super.updateDynamicProperties();
				}

			};



		iconDash = new ShapeLine(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/-18D, 
			/*y*/-5D, 
			/*z*/0D, 
			/*line color*/ColorConstants.white, 
			/*x1*/10D, 
			/*y1*/0D, 
			/*z1*/0D, 
			2D, 
			10D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIconDashVisibility(this);
					super.updateDynamicProperties();
				}

			};



		indicatorIn1Error = new ShapeOval(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/0D, 
			/*y*/0D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*line color*/null, 
			/*fill color*/null, 
			/*radius X*/6D, 
			/*radius Y*/6D, 
			10D, 
			0D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIndicatorIn1Error(this);
					super.updateDynamicProperties();
				}

			};



		indicatorOutError = new ShapeOval(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/20D, 
			/*y*/0D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*line color*/null, 
			/*fill color*/null, 
			/*radius X*/6D, 
			/*radius Y*/6D, 
			0D, 
			0D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIndicatorOutError(this);
					super.updateDynamicProperties();
				}

			};



		indicatorIn2Error = new ShapeOval(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/0D, 
			/*y*/20D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*line color*/null, 
			/*fill color*/null, 
			/*radius X*/6D, 
			/*radius Y*/6D, 
			10D, 
			0D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			{
				@Override
				public void updateDynamicProperties()
				{
					updateIndicatorIn2Error(this);
					super.updateDynamicProperties();
				}

			};



		commentLine = new ShapeLine(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/false, 
			/*x*/140D, 
			/*y*/600D, 
			/*z*/0D, 
			/*line color*/ColorConstants.black, 
			/*x1*/620D, 
			/*y1*/0D, 
			/*z1*/0D, 
			1D, 
			10D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			;

		// The comment shapes start hidden and are not interactive; they reach a level only through
		// resetVariables.
		commentLine.setVisible(false);


		commentText = new ShapeText(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/false, 
			/*x*/140D, 
			/*y*/585D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*base color*/ColorConstants.black, 
			/*text*/"Batches", 
			/*font*/_commentText_Font, 
			/*alignment*/ALIGNMENT_LEFT
			)
			;

		commentText.setVisible(false);


		commentLine1 = new ShapeLine(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/false, 
			/*x*/140D, 
			/*y*/1150D, 
			/*z*/0D, 
			/*line color*/ColorConstants.black, 
			/*x1*/620D, 
			/*y1*/0D, 
			/*z1*/0D, 
			1D, 
			10D, 
			/*drawStyle*/LINE_STYLE_SOLID
			)
			;

		commentLine1.setVisible(false);


		commentText1 = new ShapeText(
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/false, 
			/*x*/140D, 
			/*y*/1135D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*base color*/ColorConstants.black, 
			/*text*/"Animation", 
			/*font*/_commentText1_Font, 
			/*alignment*/ALIGNMENT_LEFT
			)
			;

		commentText1.setVisible(false);


	}

	private @MireMexInternalCodegenAPI
	void createIconGroups()
	{
		// The groups use the shapes made by createIconShapes, so this runs afterwards, from
		// doCreate; iconInfo and iconIndicators share the anchor (50, 50).
		iconInfo = new ShapeGroup(
			/* block presentation */this, 
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/50D, 
			/*y*/50D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*shapes*/
				iconInfoIn1, 
				iconInfoOut, 
				iconInfoIn2 
		)
		{
			@Override
			public void updateDynamicProperties()
			{
				updateIconInfoVisibility(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double clickX, double clickY)
			{
				// A click anywhere on the rate labels goes to onShapeClick as _iconInfo, which
				// hides the counters.
				return onShapeClick(_iconInfo, 0, clickX, clickY);
			}
			;

		};

		iconMnemonic = new ShapeGroup(
			/* block presentation */this, 
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/68D, 
			/*y*/63D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*shapes*/
				iconPriority1, 
				iconPriority2, 
				iconDash 
		);

		iconIndicators = new ShapeGroup(
			/* block presentation */this, 
			/*draw type*/SHAPE_DRAW_2D, 
			/*interactive*/true, 
			/*x*/50D, 
			/*y*/50D, 
			/*z*/0D, 
			/*angle*/0D, 
			/*shapes*/
				indicatorIn1Error, 
				indicatorOutError, 
				indicatorIn2Error 
		);

	}

	private @MireMexInternalCodegenAPI
	void onCreateDone()
	{
	}

	private void createLevels3()
	{
		// level2 is appended to the levels super reports at this moment, and only then are the
		// shapes created.
		level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0.0D, true, true);
		levels6 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]
		{
			level2 
		});
		createIconShapes();
	}

	@Override
	public @MireMexInternalCodegenAPI ShapeTopLevelPresentationGroup getPresentationShape(){
		return presentation;
	}

	@Override
	public @MireMexInternalCodegenAPI ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}

	@MireMexInternalCodegenAPI
	public @Override
	String getNameOf( Port<?,?> port )
	{
		if ( port == in1 )
			return "in1";

		if ( port == out )
			return "out";

		if ( port == in2 )
			return "in2";

		return super.getNameOf( port );
	}

	public FluidMerge( Engine engine, Agent owner, AgentList<? extends FluidMerge> agentList )
	{
		// After super, builds the levels and shapes and links the owning MixTank; parameters are
		// not set here.
		super(engine, owner, agentList);
		initStructure3();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		// Re-links mixTank so that it follows the new owner, or becomes null if that owner is not
		// a MixTank.
		linkMixTank();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		// A fresh level2, new shapes and a new MixTank link are created each time the base
		// structure is instantiated.
		initStructure3();
	}

	@MireMexInternalCodegenAPI
	private void initStructure3()
	{
		createLevels3();
		linkMixTank();
	}

	@MireMexInternalCodegenAPI
	private void linkMixTank()
	{
		// Null whenever the owner is not a MixTank.
		mixTank = get_MixTank();

	}

	/**
	 * Creates no levels or shapes itself; instantiateBaseStructure_xjal does that when called.
	 */
	public FluidMerge()
	{
	}

	public FluidMerge(
		SplitMergeMode _mode, 
		double _fraction1, 
		double _fraction2, 
		boolean _customPriorities, 
		boolean _priorityInput1, 
		int _priorityInput1Custom, 
		int _priorityInput2Custom, 
		OutputBatchMode _modeBatch, 
		boolean _customBatchColor, 
		boolean _limitRateOut, 
		double _maxRateOut, 
		boolean _showBatchesInFlowchart 
	)
	{
		// All twelve parameters are assigned directly after markParametersAreSet, with no
		// validation or reactions. Checks happen later, for example in onCreateBeforeLevels and
		// onStartup.
		markParametersAreSet();
		this.mode = _mode;
		this.fraction1 = _fraction1;
		this.fraction2 = _fraction2;
		this.customPriorities = _customPriorities;
		this.priorityInput1 = _priorityInput1;
		this.priorityInput1Custom = _priorityInput1Custom;
		this.priorityInput2Custom = _priorityInput2Custom;
		this.modeBatch = _modeBatch;
		this.customBatchColor = _customBatchColor;
		this.limitRateOut = _limitRateOut;
		this.maxRateOut = _maxRateOut;
		this.showBatchesInFlowchart = _showBatchesInFlowchart;
	}

	@Override
	@SuppressWarnings("unchecked")
	public @MireMexInternalCodegenAPI void doCreate()
	{
		// Order matters here: the groups need the shapes, level2 must hold the comment shapes
		// before it is initialized, and the icon is initialized with the seven top-level elements
		// in the listed order.
		super.doCreate();
		resetPlainVariables();
		Map<String, Object> usdMap = (Map<String, Object>)getRootAgent().ext( ExtRootModelAgent.class ).getCustomObject( "UsdCollections", () -> new LinkedHashMap<String, Object>() );
		createIconGroups();
		resetVariables();
		level2.initialize();
		presentation.initialize_xjal(false, false, new Object [] { level2 });
		presentation.getConfiguration3D().setBackgroundColor( ColorConstants.silver );

		icon.initialize_xjal( (((ModelElementDescriptorUtils[])getElementProperty( "com.miremex.libraries.fluid.FluidMerge.icon", "modelElementDescriptors" ))), true, true, new Object[]
		{
			iconClickSensor, 
			iconInfo, 
			iconBackground, 
			iconInfoButton, 
			iconInfoButtonLine, 
			iconMnemonic, 
			iconIndicators, 
		});
		icon.setIconOffsets(40., 40.);

		setupInitialConditions_xjal( FluidMerge.class  );
		onCreateDone();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		// Each timeout's first occurrence is zero seconds after start, so every hook also runs
		// once at start-up, before any change; later runs come only from restart calls.
		eventOnNewBatchIn1.start();
		eventOnNewBatchIn2.start();
		eventOnNewBatchOut.start();
		eventOnRateChange.start();
	}

	@Override
	public @MireMexInternalCodegenAPI void onStartup()
	{
		super.onStartup();
		// The flag makes port activation and joinThreePorts happen once even if onStartup runs
		// again. maxRateOut is checked here because it may have been assigned without its setter.
		if (!startUpExecutedWorkaround)
		{
			startUpExecutedWorkaround = true;
			checkNonNegative( "maxRateOut", maxRateOut );
			checkTinyDelta( "maxRateOut", maxRateOut );
			in1.activate();
			in2.activate();
			out.activate();
			joinThreePorts(in1, in2, out);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		// After super, the block's own bookkeeping is cleared as well.
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
		// With the applied priorities at 0, the next onCreateBeforeLevels subtracts nothing from
		// the ports. With all stored batches null, the first non-null batch on each input counts
		// as new.
		priority1Applied = 0;
		priority2Applied = 0;
		batchIn1 = null;
		batchIn2 = null;
		batchOut = null;
		colorOut = null;
	}

	public MixTank get_MixTank()
	{
		// Returns the owner only when it is a MixTank, otherwise null.
		final Agent _agent = getOwner();
		if ( _agent instanceof MixTank )
			return (MixTank) _agent;
		return null;
	}

	@SuppressWarnings("unchecked")
	public @Override AgentList<? extends FluidMerge> getPopulation()
	{
		return (AgentList<? extends FluidMerge>)super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	public @Override List<? extends FluidMerge> agentsInRange(double range)
	{
		return (List<? extends FluidMerge>)super.agentsInRange(range);
	}

	@Override
	public @MireMexInternalCodegenAPI boolean isLoggingToDB( EventOriginator originator )
	{
		// None of the four batch and rate timeouts is logged; any other originator is decided by
		// super.
		if ( originator == eventOnNewBatchIn1 )
			return false;

		if ( originator == eventOnNewBatchIn2 )
			return false;

		if ( originator == eventOnNewBatchOut )
			return false;

		if ( originator == eventOnRateChange )
			return false;

		return super.isLoggingToDB( originator );
	}

	@Override
	public @MireMexInternalCodegenAPI void onDestroy()
	{
		// Tears down the four timeouts first, then the ports in the order in1, out, in2, and
		// finally super.
		eventOnNewBatchIn1.onDestroy();
		eventOnNewBatchIn2.onDestroy();
		eventOnNewBatchOut.onDestroy();
		eventOnRateChange.onDestroy();
		in1.onDestroy();
		out.onDestroy();
		in2.onDestroy();
		super.onDestroy();
	}

}
