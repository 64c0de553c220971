/*
 * FluidConvert is a fluid block that ties the rate on its output port to the rate on its input
 * port through one proportional constraint, out = in × factor, and passes batches from input to
 * output. A batch reaching the input goes to acceptBatch, which records it and restarts
 * eventOnNewBatchIn. When that event fires, onNewBatchIn runs and then updateOutBatch writes the
 * outgoing batch and colour, either copied from the input or mapped through customBatch and
 * batchColor. After the rates are solved, addLevelElements detects changed port rates, warns once
 * about a zero output, and restarts eventOnRateChange, which calls onRateChange. The setters and
 * setParameter rebuild the constraint or recompute the outgoing batch when a parameter changes,
 * and doCreate wires the icon shapes built in onCreateBeforeLevels2 and onCreateEnd2.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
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
 * Passes fluid from its input port to its output port,
 * the output rate being the input rate multiplied by the conversion factor.
 */
public class FluidConvert extends FluidBlock
{
	/**
	 * Conversion factor. Rate of outgoing fluid equals the rate of incoming fluid multiplied by the conversion factor.
	 */
	public double  factor;
	/**
	 * If set, the outgoing batch is obtained from the incoming batch with customBatch().
	 * Otherwise the outgoing fluid gets the batch and color of the incoming fluid.
	 */
	public boolean modeBatchCustom;

	/**
	 * If set together with modeBatchCustom, outgoing batches are colored using batchColor() function.
	 * Otherwise a default color for the outgoing batch is used.
	 */
	public boolean customBatchColor;

	/**
	 * Indicates that the batches of fluid should be displayed in the flowchart on animation.
	 */
	public boolean showBatchesInFlowchart;

	/**
	 * Called when a new batch arrives at the input port.
	 */
	public void onNewBatchIn(Object inBatch)
	{
	}

	/**
	 * Called when the rate of the incoming or outgoing fluid has changed.
	 */
	public void onRateChange(double inRate, double outRate)
	{
	}

	/**
	 * Shared marker batch that the default customBatch returns for every input.
	 */
	public static final BatchTypes DEFAULT_BATCH = BatchTypes.DEFAULT_BATCH;

	/**
	 * Returns the outgoing batch for the given incoming batch.
	 * Used when modeBatchCustom is set.
	 */
	public Object customBatch(Object inBatch)
	{
		// Ignores the incoming batch, so by default every incoming batch maps to the same outgoing
		// one. An override must not return null, because updateOutBatch rejects a null result
		// through checkNotNull.
		return DEFAULT_BATCH;
	}

	/**
	 * Returns the color of the given outgoing batch.
	 * Used when customBatchColor is set.
	 */
	public Color batchColor(Object inBatch)
	{
		// updateOutBatch calls this with the batch that customBatch returned, not with the
		// incoming batch. The default ignores its argument and always gives the same colour, and
		// the result must not be null.
		return ColorConstants.deepSkyBlue;
	}

	/**
	 * The single proportional constraint between in and out. makeMaster replaces it and
	 * beforeInitialize clears it so that a new run starts without it.
	 */
	private RateConstraint conversionConstraint;
	/**
	 * Zero-rate constraints added in currentTime for whichever ports are unconnected.
	 * beforeInitialize clears them together with conversionConstraint.
	 */
	private RateConstraint inConstraint;
	private RateConstraint outConstraint;

	/**
	 * Returns the current rate of fluid on its output port.
	 * @return rate of fluid expressed in current units of flow rate
	 */
	public double currentRateOut() { return out.rate(); }

	/**
	 * Sets given batch to outgoing fluid with given color.
	 */
	public void setBatchOut(Object batch, Color color)
	{
		// Both arguments are checked before the port is touched, so a null fails with a message
		// naming the argument and leaves the outgoing fluid unchanged.
		checkNotNull("batch in setBatchOut()", batch);
		checkColorNotNull("color in setBatchOut()", color);
		out.setBatch(batch, color);
	}

	/**
	 * Sets given batch to outgoing fluid.
	 */
	public void setBatchOut(Object batch)
	{
		// Keeps the colour of the incoming fluid, so the output can carry a different batch while
		// still looking like the input.
		setBatchOut(batch, in.color());
	}

	/**
	 * doStart starts both events, and the blocks below restart them. evaluateTimeoutOf gives each
	 * a zero timeout, so the user callbacks run at the same model time as the change but as
	 * separate events, after the step that caused it.
	 */
	public EventTimeout eventOnNewBatchIn = new EventTimeout(this);
	public EventTimeout eventOnRateChange = new EventTimeout(this);

	/**
	 * Every received batch goes to acceptBatch, which drops nulls and repeats before anything
	 * reaches the user callback.
	 */
	public FluidInPort in = new FluidInPort(this)
	{
		@Override
		void onBatchReceived(Object batch, Color color)
		{
			acceptBatch(batch, color);
		}
	};

	public FluidOutPort out = new FluidOutPort(this)
	{
	};

	/**
	 * Last distinct non-null batch seen on the input, and the value handed to onNewBatchIn.
	 * resetVariables2 sets it back to null, so the first batch of a run always counts as new.
	 */
	private Object inBatch;

	/**
	 * Limits the ZERO_OUTPUT_RATE warning to once per run. resetVariables2 clears it.
	 */
	private boolean rateWarned;

	@Override
	void afterInitialize()
	{
		// The superclass initializes first, then both ports propagate to this block so that each
		// side joins this block's rate structure.
		super.afterInitialize();
		in.propagate(this);
		out.propagate(this);
	}

	@Override
	void currentTime()
	{
		// Unconnected ports are pinned to zero first, and then makeMaster adds the in/out
		// proportion. With out unconnected, out is forced to 0, and the proportion then forces in
		// to 0 as well.
		inConstraint = addUnconnectedZeroRate(in);
		outConstraint = addUnconnectedZeroRate(out);
		makeMaster();
	}

	@Override
	void addLevelElements()
	{
		// Runs only when either port's stored rate differs from the value getRate reports, so an
		// unchanged solution neither updates the ports nor fires eventOnRateChange.
		if (in.rate() != getRate(in) || out.rate() != getRate(out))
		{
			in.updateRate();
			out.updateRate();
			if (!rateWarned)
			{
				// Computed after updateRate, so it uses the new input rate. For example, in = 2
				// and factor = 3 give 6, and if out is still 0 the warning is issued with 6 and
				// 1e-09 as its arguments.
				double expectedOutRate = in.rate() * factor;
				// warn once if the input delivers fluid but the output rate stays zero
				if (0 < expectedOutRate && out.rate() == 0)
				{
					warning(Messages.getStringValue(Messages.ZERO_OUTPUT_RATE), new Object[] {expectedOutRate, 1e-09});
					rateWarned = true;
				}
			}
			// Restarted after the ports are updated, so onRateChange reads the new rates when it
			// fires.
			eventOnRateChange.restart();
		}
	}

	private void makeMaster()
	{
		// Removing before adding keeps exactly one proportional constraint in place. On the first
		// call after beforeInitialize the field is null.
		removeConstraint(conversionConstraint);
		// Coefficients 1 and factor encode out = in × factor. With factor 0.5, an input rate of 4
		// gives an output rate of 2.
		conversionConstraint = addProportionalRate(in, out, 1, factor);
	}

	@Override
	boolean connectTo(FluidPort master, FluidBlock slave)
	{
		// If the superclass refuses the connection, nothing is propagated and the refusal is
		// passed back to the caller.
		if(!super.connectTo(master, slave))
			return false;
		// Propagation happens through each port that was not the master of this connection, so the
		// slave block reaches the side of this block it did not connect through.
		if (master != out)
			out.propagate(slave);
		if (master != in)
			in.propagate(slave);
		return true;
	}

	@Override
	int reserveRates(int i)
	{
		// in takes its index starting from i, and the value it returns becomes out's starting
		// index. The value out returns is handed back to the caller for the next block.
		i = in.assignIndex(i);
		return out.assignIndex(i);
	}

	/**
	 * Returns the amount of fluid that passed through the input port of this FluidConvert object.
	 * @return incoming amount of fluid expressed in current units of amount
	 */
	public double amountPassedIn() { return in.amountPassed(); }

	/**
	 * Returns the amount of fluid that passed through the output port of this FluidConvert object.
	 * @return outgoing amount of fluid expressed in current units of amount
	 */
	public double amountPassedOut()
	{
		return out.amountPassed();
	}
	@Override
	void onLevelsCreated()
	{
		// Once the levels are built, the indices reserved in reserveRates are released on both
		// ports.
		in.resetIndex();
		out.resetIndex();
	}

	@Override
	public String toString()
	{
		// The text holds one line for the name, a rate, an amount passed and a getCount value for
		// each port, then the factor and the current input batch.
		String res = getFullName() + " - " + "FluidConvert" + "\n";
		res += "in:  Rate = " + formatFlowRateUnits(in.rate(), getFlowRateUnits()) + "\n";
		res += "  Amount passed = " + formatAmountUnits(in.amountPassed(), getAmountUnits()) + "\n";
		res += "  Priority = " + getCount(in) + "\n";
		res += "out: Rate = " + formatFlowRateUnits(out.rate(), getFlowRateUnits()) + "\n";
		res += "  Amount passed = " + formatAmountUnits(out.amountPassed(), getAmountUnits()) + "\n";
		res += "  Priority = " + getCount(out) + "\n";
		res += "Factor = " + format(factor) + "\n";
		res += "Batch: " + in.batch() + "\n";
		return res;
	}

	@Override
	void beforeInitialize()
	{
		// Drops constraint handles from a previous run, so makeMaster and currentTime never try to
		// remove constraints that belong to a solved structure that no longer exists.
		inConstraint = null;
		outConstraint = null;
		conversionConstraint = null;
	}

	private void acceptBatch(Object batch, Color color)
	{
		// Uses equals, so batches A, A, B restart the event twice, for A and for B. A null batch
		// never replaces the recorded one.
		if (batch != null && !batch.equals(inBatch))
		{
			inBatch = batch;
			eventOnNewBatchIn.restart();
		}
	}

	@Override
	public void resetStats()
	{
		// Statistics live in the ports, so resetting both covers the amounts passed in and out.
		in.resetStats();
		out.resetStats();
	}

	private double now()
	{
		return time();
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Initial background fill only. updateBackgroundFill sets the fill again whenever the
	 * rectangle updates its dynamic properties.
	 */
	protected static final Color _iconBackground_Fill_Color = new Color(0xFF575FD4, true);
	@MireMexInternalCodegenAPI
	protected static final Font  _iconInfoIn_Font  = new Font("SansSerif", 0, 10);
	@MireMexInternalCodegenAPI
	protected static final Font  _iconInfoOut_Font = _iconInfoIn_Font;
	@MireMexInternalCodegenAPI
	protected static final Font  _iconInfoFactor_Font = _iconInfoIn_Font;

	@MireMexInternalCodegenAPI
	protected static final Font  _commentText_Font = new Font("SansSerif", 0, 12);

	@MireMexInternalCodegenAPI
	protected static final Font  _commentText1_Font = _commentText_Font;

	/**
	 * Shape IDs that each clickable shape passes to onShapeClick, which chooses its action from
	 * them. _SHAPE_NEXT_ID_xjal is the first value after this range.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor          = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn               = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut              = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoFactor           = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo                 = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground           = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton           = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine       = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconArc                  = 11;
	@MireMexInternalCodegenAPI
	protected static final int _iconArrow                = 12;
	@MireMexInternalCodegenAPI
	protected static final int _iconArc1                 = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconArrow1               = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic             = 15;
	@MireMexInternalCodegenAPI
	protected static final int _indicatorInError         = 16;
	@MireMexInternalCodegenAPI
	protected static final int _indicatorOutError        = 17;
	@MireMexInternalCodegenAPI
	protected static final int _iconIndicators           = 18;

	@MireMexInternalCodegenAPI
	protected static final int _commentLine                = 19;
	@MireMexInternalCodegenAPI
	protected static final int _commentText                = 20;

	@MireMexInternalCodegenAPI
	protected static final int _commentLine1               = 21;
	@MireMexInternalCodegenAPI
	protected static final int _commentText1               = 22;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 23;

	// region shapes
	protected ShapePolyLine iconClickSensor;
	/**
	 * Icon and comment shapes. onCreateBeforeLevels2 and onCreateEnd2 create them, and they stay
	 * null until then.
	 */
	protected ShapeText iconInfoIn;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoFactor;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeCurve iconArc;
	protected ShapePolyLine iconArrow;
	protected ShapeCurve iconArc1;
	protected ShapePolyLine iconArrow1;
	protected ShapeGroup iconMnemonic;
	protected ShapeOval indicatorInError;
	protected ShapeOval indicatorOutError;
	protected ShapeGroup iconIndicators;

	protected ShapeLine commentLine;
	protected ShapeText commentText;

	protected ShapeLine commentLine1;
	protected ShapeText commentText1;
	// endregion

	protected Level level2;

	/**
	 * The superclass levels followed by level2. initializeStructure builds it, and getLevels
	 * returns it.
	 */
	private Level[] levels4;

	@MireMexInternalCodegenAPI
	public double _factor_DefaultValue_xjal()
	{
		// With factor 1 the output rate equals the input rate.
		return 1;
	}

	public void set_factor(final double v)
	{
		// An equal value returns early, so it neither rebuilds the constraint nor calls onChange.
		if (v == factor)
		{
			return;
		}
		final double oldValue = factor;
		factor = v;
		// Runs the validation and constraint rebuild before onChange, so listeners notified by
		// onChange already see the new conversion.
		onChange_factor_xjal(oldValue);
		onChange();
	}

	protected void onChange_factor()
	{
		// The current value is passed in the old-value slot. The factor hook reads only the field,
		// so this has the same effect as a real change.
		onChange_factor_xjal(factor);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_factor_xjal(final double oldValue)
	{
		// The field already holds the new value when this check runs, so a value ≤ 0 fails after
		// it has been assigned but before makeMaster rebuilds the constraint.
		checkStrictlyPositive("factor", factor);
		// The constraint is rebuilt and the rates solved again only when initOwnerState returns
		// true. Otherwise the new factor is picked up later, when currentTime calls makeMaster.
		if (initOwnerState())
		{
			makeMaster();
			solve(true, false);
		}
	}

	@MireMexInternalCodegenAPI
	public boolean _modeBatchCustom_DefaultValue_xjal()
	{
		return false;
	}

	public void set_modeBatchCustom(final boolean v)
	{
		if (v == modeBatchCustom)
		{
			return;
		}
		final boolean oldValue = modeBatchCustom;
		modeBatchCustom = v;
		onChange_modeBatchCustom_xjal(oldValue);
		onChange();
	}

	protected void onChange_modeBatchCustom()
	{
		onChange_modeBatchCustom_xjal(modeBatchCustom);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_modeBatchCustom_xjal(final boolean oldValue)
	{
		// Switching modes recomputes the outgoing batch at once from the current input batch,
		// without waiting for a new incoming batch.
		updateOutBatch();
	}

	@MireMexInternalCodegenAPI
	public boolean _customBatchColor_DefaultValue_xjal()
	{
		return false;
	}

	public void set_customBatchColor(final boolean v)
	{
		if (v == customBatchColor)
		{
			return;
		}
		final boolean oldValue = customBatchColor;
		customBatchColor = v;
		onChange_customBatchColor_xjal(oldValue);
		onChange();
	}

	protected void onChange_customBatchColor()
	{
		onChange_customBatchColor_xjal(customBatchColor);
	}

	/**
	 * Has no effect right away. The new setting is applied at the next updateOutBatch, on the next
	 * distinct incoming batch or through updateOutputBatch.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_customBatchColor_xjal(final boolean oldValue)
	{

	}

	@MireMexInternalCodegenAPI
	public boolean _showBatchesInFlowchart_DefaultValue_xjal()
	{
		// Read by updateBackgroundFill when it chooses the icon's fill colour.
		return true;
	}

	public void set_showBatchesInFlowchart(final boolean v)
	{
		if (v == showBatchesInFlowchart)
		{
			return;
		}
		final boolean oldValue = showBatchesInFlowchart;
		showBatchesInFlowchart = v;
		onChange_showBatchesInFlowchart_xjal(oldValue);
		onChange();
	}

	protected void onChange_showBatchesInFlowchart()
	{
		onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_showBatchesInFlowchart_xjal(final boolean oldValue)
	{

	}

	@Override
	public void setParametersToDefaultValues()
	{
		// Superclass parameters are reset first, then these four fields are assigned directly
		// without calling their setters.
		super.setParametersToDefaultValues();
		factor = _factor_DefaultValue_xjal();
		modeBatchCustom = _modeBatchCustom_DefaultValue_xjal();
		customBatchColor = _customBatchColor_DefaultValue_xjal();
		showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String parameterName, Object value, boolean notifyModified)
	{
		// With notifyModified set, each value goes through its setter and so through validation,
		// hooks and onChange. Without it the field is written directly, so a factor written this
		// way is not checked and the constraint is not rebuilt. A value of the wrong type raises
		// ClassCastException at the cast.
		switch (parameterName)
		{
			case "factor":
				if (notifyModified)
				{
					set_factor(((Number)value).doubleValue());
				}
				else
				{
					factor = ((Number)value).doubleValue();
				}
				return true;
			case "modeBatchCustom":
				if (notifyModified)
				{
					set_modeBatchCustom(((Boolean)value));
				}
				else
				{
					modeBatchCustom = ((Boolean)value);
				}
				return true;
			case "customBatchColor":
				if (notifyModified)
				{
					set_customBatchColor(((Boolean)value));
				}
				else
				{
					customBatchColor = ((Boolean)value);
				}
				return true;
			case "showBatchesInFlowchart":
				if (notifyModified)
				{
					set_showBatchesInFlowchart(((Boolean)value));
				}
				else
				{
					showBatchesInFlowchart = ((Boolean)value);
				}
				return true;
		}
		// Names not handled here are left to the superclass.
		return super.setParameter(parameterName, value, notifyModified);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String parameterName)
	{
		switch (parameterName)
		{
			case "factor":
				// Primitive fields are boxed so that the generic caller receives a Double or a
				// Boolean.
				return (T) Double.valueOf(factor);
			case "modeBatchCustom":
				return (T) Boolean.valueOf(modeBatchCustom);
			case "customBatchColor":
				return (T) Boolean.valueOf(customBatchColor);
			case "showBatchesInFlowchart":
				return (T) Boolean.valueOf(showBatchesInFlowchart);
		}
		return super.getParameter(parameterName);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	@Override
	public String[] getParameterNames()
	{
		// Built once, from the superclass names followed by the four names of this class, and then
		// cached in a static field shared by every instance.
		String[] names = parameterNames;
		if (names == null)
		{
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("factor");
			list.add("modeBatchCustom");
			list.add("customBatchColor");
			list.add("showBatchesInFlowchart");
			parameterNames = names = list.toArray(new String[list.size()]);
		}
		return names;
	}

	@MireMexInternalCodegenAPI
	private static Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors = createElementDescriptors(FluidConvert.class);

	@MireMexInternalCodegenAPI
	@Override
	public Map<java.lang.String, IElementDescriptor> getElementDesciptors()
	{
		return elementDescriptors;
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(EventTimeout event)
	{
		// Matches by identity against this instance's two event fields, and any other event is
		// named by the superclass.
		if (event == eventOnNewBatchIn)
		{
			return "eventOnNewBatchIn";
		}
		if (event == eventOnRateChange)
		{
			return "eventOnRateChange";
		}
		return (super.getNameOf(event));
	}

	@MireMexInternalCodegenAPI
	@Override
	public com.miremex.engine.EventTimeout.Mode getModeOf(EventTimeout event)
	{
		if (event == eventOnNewBatchIn)
		{
			// Both events use the user mode, and every other event keeps the superclass's mode.
			return EVENT_TIMEOUT_MODE_USER;
		}
		if (event == eventOnRateChange)
		{
			return EVENT_TIMEOUT_MODE_USER;
		}
		return (super.getModeOf(event));
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(EventTimeout event)
	{
		if (event == eventOnNewBatchIn)
		{
			// Both events first occur 0 seconds after they start.
			return toModelTime(0, SECOND);
		}
		if (event == eventOnRateChange)
		{
			return toModelTime(0, SECOND);
		}
		return (super.getFirstOccurrenceTime(event));
	}

	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(EventTimeout event)
	{
		if (event == eventOnNewBatchIn)
		{
			// Every restart also uses a zero timeout, which is what makes the callbacks run at the
			// same model time.
			return toModelTime(0, SECOND);
		}
		if (event == eventOnRateChange)
		{
			return toModelTime(0, SECOND);
		}
		return (super.evaluateTimeoutOf(event));
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(EventTimeout event)
	{
		if (event == eventOnNewBatchIn)
		{
			// The user callback runs before the outgoing batch is recalculated. Changes it makes
			// to the parameters are seen by updateOutBatch().
			onNewBatchIn(inBatch);
			updateOutBatch();
			return;
		}
		if (event == eventOnRateChange)
		{
			// Passes the port rates as they are when the event fires, which is after the solution
			// that changed them.
			onRateChange(in.rate(), out.rate());
			return;
		}
		super.executeActionOf(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy()
	{
		// The events and ports are destroyed before the superclass destroys the rest of the block.
		eventOnNewBatchIn.onDestroy();
		eventOnRateChange.onDestroy();
		in.onDestroy();
		out.onDestroy();
		super.onDestroy();
	}

	/**
	 * Returns the current rate of fluid on its output port converted to given units of measure.
	 * @param units units of measure of flow rate
	 * @return rate of fluid expressed in given units of flow rate
	 */
	public double currentRateOut(FlowRateUnits units)
	{
		// Rejects units whose amount type fails checkAmountType, then converts from cubic metres
		// per second. For example, a rate of 0.001 m³/s requested in litres per second gives 1.
		checkAmountType(units.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(currentRateOut(), units);
	}

	/**
	 * Returns the current rate of fluid on its input port.
	 * @return rate of fluid expressed in current units of flow rate
	 */
	public double currentRateIn() { return in.rate(); }

	/**
	 * Returns the current rate of fluid on its input port converted to given units of measure.
	 * @param units units of measure of flow rate
	 * @return rate of fluid expressed in given units of flow rate
	 */
	public double currentRateIn(FlowRateUnits units)
	{
		checkAmountType(units.getAmountUnits().getAmountType());
		// Same validation and conversion as currentRateOut(units), applied to the input rate.
		return CUBIC_METER_PER_SECOND.convertTo(currentRateIn(), units);
	}

	/**
	 * Returns the amount of fluid that passed through the input port of this FluidConvert object
	 * converted to given units of measure.
	 * @param units units of measure of amount
	 * @return incoming amount of fluid expressed in given units of amount
	 */
	public double amountPassedIn(AmountUnits units)
	{
		checkAmountType(units.getAmountType());
		// Amounts are held in cubic metres, so 2 m³ requested in litres gives 2000.
		return CUBIC_METER.convertTo(amountPassedIn(), units);
	}

	/**
	 * Returns the amount of fluid that passed through the output port of this FluidConvert object
	 * converted to given units of measure.
	 * @param units units of measure of amount
	 * @return outgoing amount of fluid expressed in given units of amount
	 */
	public double amountPassedOut(AmountUnits units)
	{
		checkAmountType(units.getAmountType());
		return CUBIC_METER.convertTo(amountPassedOut(), units);
	}

	@Override
	AmountType defaultAmountType()
	{
		// The block accepts any amount type, so checkAmountType is checked against this setting.
		return AmountType.ANY;
	}

	/**
	 * Public way to recompute the outgoing batch, for example after customBatch would now give a
	 * different answer for the same input.
	 */
	public void updateOutputBatch()
	{
		updateOutBatch();
	}

	// region helpers
	/**
	 * Sets the batch and color of outgoing fluid based on the incoming fluid batch
	 */
	private void updateOutBatch()
	{
		Object inBatch = null;
		Object outBatch = null;
		Color outColor;
		// Three cases: custom mode with an input batch maps it through customBatch and takes its
		// colour from batchColor or FluidColors.colorOf; otherwise the input batch and colour are
		// copied; and if the input has no batch, both stay unset.
		if(modeBatchCustom && in.batch() != null)
		{
			// Uses the port's current batch rather than the recorded inBatch field.
			outBatch = customBatch(in.batch());
			checkNotNull("customBatch()", outBatch);
			if (customBatchColor)
			{
				outColor = batchColor(outBatch);
				checkColorNotNull("batchColor()", outColor);
			}
			else{
				// Without a custom colour, the colour is derived from the mapped batch, not copied
				// from the input fluid.
				outColor = FluidColors.colorOf(outBatch);
			}
		}
		else
		{
			outBatch = in.batch();
			outColor = in.color();
		}
		// Only the pass-through case with no incoming batch can reach here with null, and then the
		// output keeps whatever batch it had before.
		if (outBatch != null)
		{
			out.setBatch(outBatch, outColor );
		}
	}
	// endregion

	public FluidConvert(Engine engine, Agent owner, AgentList<? extends FluidConvert> list)
	{
		super(engine, owner, list);
		// Only this constructor builds the levels and shapes right away. The other constructors
		// leave them to instantiateBaseStructure_xjal.
		updateStructure();
	}

	public FluidConvert()
	{
	}

	public FluidConvert(double factor, boolean modeBatchCustom, boolean customBatchColor,
			boolean showBatchesInFlowchart)
	{
		// The parameters are marked as set and then written directly, so no setter, factor check
		// or hook runs. The factor is validated later, in onStartup.
		markParametersAreSet();
		this.factor = factor;
		this.modeBatchCustom = modeBatchCustom;
		this.customBatchColor = customBatchColor;
		this.showBatchesInFlowchart = showBatchesInFlowchart;
	}

	private void initializeStructure()
	{
		// level2 must exist before onCreateBeforeLevels2 creates the shapes that onLevelsCreated2
		// later adds to it.
		level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0, true, true );
		levels4 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level2});
		onCreateBeforeLevels2();
	}

	@MireMexInternalCodegenAPI
	private void updateStructure()
	{
		initializeStructure();
		resetVariables();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		updateStructure();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		resetVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetVariables()
	{

	}

	@MireMexInternalCodegenAPI
	private void onLevelsCreated2()
	{
		// level2 holds only the four hidden comment shapes, and the icon shapes are attached to
		// icon in doCreate.
		level2.addAll(new LevelElement[] {commentLine, commentText, commentLine1, commentText1});
	}

	@Override
	public Level [] getLevels()
	{
		return levels4;
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		super.doCreate();
		// Clears inBatch and rateWarned before any shape or presentation is set up.
		resetVariables2();
		ExtRootModelAgent rootExt = getRootAgent().ext(ExtRootModelAgent.class);
		// Fetches the root agent's "UsdCollections" map, creating an empty insertion-ordered map
		// there if none exists yet.
		Map<String, Object> usd = (Map<String, Object>)rootExt.getCustomObject("UsdCollections", () -> new LinkedHashMap<java.lang.String, java.lang.Object>());
		// The shape groups must exist before the icon is initialized, because iconInfo,
		// iconMnemonic and iconIndicators are passed to it below.
		onCreateEnd2();

		// level2 is filled before it is initialized, so the comment shapes take part in its
		// initialization.
		onLevelsCreated2();
		level2.initialize();
		presentation.initialize_xjal(false, false, new Object[] {level2});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		// The seven top-level icon shapes listed here are the ones the icon manages, and the
		// others reach it only through their groups.
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.FluidConvert.icon", "modelElementDescriptors"), true, true, new Object[] {iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators});
		icon.setIconOffsets(50, 40);
		setupInitialConditions_xjal(FluidConvert.class);
		createLevel();
	}

	@MireMexInternalCodegenAPI
	private void createLevel()
	{

	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart()
	{
		super.doStart();
		// Both events are started after the superclass has started, so the zero-delay callbacks
		// fire only in a running block.
		eventOnNewBatchIn.start();
		eventOnRateChange.start();

	}

	@MireMexInternalCodegenAPI
	@Override
	public void onStartup()
	{
		super.onStartup();
		// The flag is set before the factor check, so a failing check still prevents this block
		// from running again.
		if (!startUpExecutedWorkaround)
		{
			startUpExecutedWorkaround = true;
			// A factor ≤ 0 fails at startup. After that both ports are activated and then joined
			// to each other.
			checkStrictlyPositive("factor", factor);
			in.activate();
			out.activate();
			joinPorts(in, out);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		resetVariables2();
	}

	@MireMexInternalCodegenAPI
	private void resetVariables2()
	{
		// Called from both doCreate and setupPlainVariables_xjal, so a reused agent starts with no
		// recorded batch and the warning enabled again.
		inBatch = null;
		rateWarned = false;

	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	@Override
	public com.miremex.engine.AgentList<? extends FluidConvert> getPopulation()
	{
		return (com.miremex.engine.AgentList<? extends FluidConvert>) super.getPopulation();
	}

	@Override
	public java.util.List<? extends FluidConvert> agentsInRange(double r)
	{
		return (java.util.List<? extends FluidConvert>) super.agentsInRange(r);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator event)
	{
		// Neither event is logged to the database, and every other event follows the superclass's
		// rule.
		if (event == eventOnNewBatchIn)
		{
			return false;
		}
		if (event == eventOnRateChange)
		{
			return false;
		}
		return super.isLoggingToDB(event);
	}

	// region shape points
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal()
	{
		// Point offsets relative to the shape's anchor, paired by index with the DY and DZ arrays
		// that follow.
		return new double[] {0, -10, -10, 10, 10};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal()
	{
		return new double[] {0, 0, 14, 14, 10};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal()
	{
		return new double[] {0, 0, 0, 0, 0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal()
	{
		return new double[] {0, 0, -10};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal()
	{
		return new double[] {0, -10, -10};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal()
	{
		return new double[] {0, 0, 0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArc_pointsDX_xjal()
	{
		return new double[] {0, 0, -1.125, 4.625, 8.621, 2.111};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArc_pointsDY_xjal()
	{
		return new double[] {0, 0, 4.75, 4.625, 4.82, -2.232};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArc_pointsDZ_xjal()
	{
		return new double[] {0, 0, 0, 0, 0, 0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArrow_pointsDX_xjal()
	{
		return new double[] {0, 3.146, -1.104};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArrow_pointsDY_xjal()
	{
		return new double[] {0, 3.141, 4.641};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArrow_pointsDZ_xjal()
	{
		return new double[] {0, 0, 0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArc1_pointsDX_xjal()
	{
		return new double[] {0, 0, 1.125, -4.0, -7.995000000000001, -2.1109999999999998};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArc1_pointsDY_xjal()
	{
		return new double[] {0, 0, -4.5, -4.75, -4.946, 2.232};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArc1_pointsDZ_xjal()
	{
		return new double[] {0, 0, 0, 0, 0, 0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArrow1_pointsDX_xjal()
	{
		return new double[] {0, -2.875, 1.375};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArrow1_pointsDY_xjal()
	{
		return new double[] {0, -3.625, -4.625};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconArrow1_pointsDZ_xjal()
	{
		return new double[] {0, 0, 0};
	}
	// endregion

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeId, int part, double x, double y)
	{
		// The click sensor and both arcs consume the click by returning true. The info button
		// toggles the counters, and clicking the info group hides them. Both of these end at the
		// return false below, and any unknown ID goes to the superclass.
		switch (shapeId)
		{
			case _iconClickSensor:
				return true;
			case _iconInfoButton:
				// For example, with the counters hidden, one click shows them and the next click
				// hides them again.
				if (!isCountersVisible())
				{
					setCountersVisible(true);
					break;
				}
				setCountersVisible(false);
				break;
			case _iconArc:
				return true;
			case _iconArc1:
				return true;
			case _iconInfo:
				setCountersVisible(false);
				break;
			default:
				return super.onShapeClick(shapeId, part, x, y);
		}
		return false;
	}

	// region dynamic shape properties
	@MireMexInternalCodegenAPI
	private void updateInRateText(ShapeText shape)
	{
		shape.setX(-1.00);
		shape.setY(0.00);
		// Shows the raw input rate each time the text updates, and the out text does the same for
		// the output rate.
		shape.setText(in.rate());
	}

	@MireMexInternalCodegenAPI
	private void updateOutRateText(ShapeText shape)
	{
		shape.setX(21.00);
		shape.setY(0.00);
		shape.setText(out.rate());
	}

	@MireMexInternalCodegenAPI
	private void updateFactorText(ShapeText shape)
	{
		shape.setY(-19.00);
		// Factors of 1 or more show as a multiplier and smaller ones as a divisor. For example,
		// 2.5 shows "x2.5" and 0.25 shows "/4".
		shape.setText((factor >= 1) ? "x" + format(factor) : "/" + format(1 / factor));
	}

	@MireMexInternalCodegenAPI
	private void updateGroupVisibility(ShapeGroup shape)
	{
		// The info texts are visible exactly when the counters are, which onShapeClick toggles.
		shape.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateBackgroundFill(ShapeRectangle shape)
	{
		// The fill depends on whether any fluid has entered yet, on showBatchesInFlowchart, and on
		// the input rate and colour.
		shape.setFillColor(FluidColors.blockColor(amountPassedIn()>0, showBatchesInFlowchart, in.rate(), in.color()));
	}

	@MireMexInternalCodegenAPI
	private void updateButtonFill(ShapePolyLine shape)
	{
		shape.setFillColor(FluidColors.infoButtonColor);
	}

	@MireMexInternalCodegenAPI
	private void updateLineColor(ShapeLine shape)
	{
		shape.setColor(ColorConstants.white);
	}

	@MireMexInternalCodegenAPI
	private void updateInErrorIndicator(ShapeOval shape)
	{
		// The dot is visible only while the port reports an error, and its colour is set only in
		// that case.
		boolean isError = in.isError();
		shape.setVisible(isError);
		if (isError)
		{
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateOutErrorIndicator(ShapeOval shape)
	{
		boolean isError = out.isError();
		shape.setVisible(isError);
		if (isError)
		{
			shape.setFillColor(FluidColors.errorColor);
		}
	}
	// endregion

	@MireMexInternalCodegenAPI
	private void onCreateBeforeLevels2()
	{
		// Each dynamic shape's updateDynamicProperties calls its update helper before the
		// superclass, and each clickable shape hands its ID to onShapeClick.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 60, 43, 0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(final double x, final double y)
			{
				return FluidConvert.this.onShapeClick(_iconClickSensor, 0, x, y);
			}
		};
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 7, -5, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT )
		{
			@Override
			public void updateDynamicProperties()
			{
				updateInRateText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 11, -6, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT )
		{
			@Override
			public void updateDynamicProperties()
			{
				updateOutRateText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoFactor = new ShapeText(SHAPE_DRAW_2D, true, 10, -5, 0, 0, ColorConstants.blue, "0", _iconInfoFactor_Font, ALIGNMENT_CENTER )
		{
			@Override
			public void updateDynamicProperties()
			{
				updateFactorText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 50, 43, 0, 0, null, _iconBackground_Fill_Color, 20, 14, 10, 1, LINE_STYLE_SOLID)
		{
			@Override
			public void updateDynamicProperties()
			{
				updateBackgroundFill(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 70, 53, 0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID)
		{
			@Override
			public void updateDynamicProperties()
			{
				updateButtonFill(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(final double x, final double y)
			{
				return FluidConvert.this.onShapeClick(_iconInfoButton, 0, x, y);
			}
		};
		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 60, 43, 0, null, 10, 10, 0, 1, 10, LINE_STYLE_SOLID)
		{
			@Override
			public void updateDynamicProperties()
			{
				updateLineColor(this);
				super.updateDynamicProperties();
			}
		};
		iconArc = new ShapeCurve(true, -5.75, -1, ColorConstants.white, null, 6, true, _iconArc_pointsDX_xjal(), _iconArc_pointsDY_xjal(), false, 1, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(final double x, final double y)
			{
				return FluidConvert.this.onShapeClick(_iconArc, 0, x, y);
			}
		};
		iconArrow = new ShapePolyLine(SHAPE_DRAW_2D, true, -2.021, 1.109, 0, null, ColorConstants.white, 3, _iconArrow_pointsDX_xjal(), _iconArrow_pointsDY_xjal(), _iconArrow_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
		iconArc1 = new ShapeCurve(true, 1.875, 1.125, ColorConstants.white, null, 6, true, _iconArc1_pointsDX_xjal(), _iconArc1_pointsDY_xjal(), false, 1, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(final double x, final double y)
			{
				return FluidConvert.this.onShapeClick(_iconArc1, 0, x, y);
			}
		};
		iconArrow1 = new ShapePolyLine(SHAPE_DRAW_2D, true, -1.75, -1, 0, null, ColorConstants.white, 3, _iconArrow1_pointsDX_xjal(), _iconArrow1_pointsDY_xjal(), _iconArrow1_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
		indicatorInError = new ShapeOval(SHAPE_DRAW_2D, true, 0, 0, 0, 0, null, null, 6, 6, 10, 0, LINE_STYLE_SOLID)
		{
			@Override
			public void updateDynamicProperties()
			{
				updateInErrorIndicator(this);
				super.updateDynamicProperties();
			}
		};
		indicatorOutError = new ShapeOval(SHAPE_DRAW_2D, true, 20, 0, 0, 0, null, null, 6, 6, 0, 0, LINE_STYLE_SOLID)
		{
			@Override
			public void updateDynamicProperties()
			{
				updateOutErrorIndicator(this);
				super.updateDynamicProperties();
			}
		};

		// The comment lines and texts are created hidden and reach the view only through level2,
		// in onLevelsCreated2.
		commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 140.00, 300.00, 0, ColorConstants.black, 620, 0, 0, 1, 10, LINE_STYLE_SOLID);
		commentLine.setVisible(false);
		commentText = new ShapeText(SHAPE_DRAW_2D, false, 140.00, 285.00, 0, 0, ColorConstants.black, "Batches", _commentText_Font, ALIGNMENT_LEFT );
		commentText.setVisible(false);

		commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 140.00, 600.00, 0, ColorConstants.black, 620, 0, 0, 1, 10, LINE_STYLE_SOLID);
		commentLine1.setVisible(false);
		commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 140.00, 585.00, 0, 0, ColorConstants.black, "Animation", _commentText1_Font, ALIGNMENT_LEFT );
		commentText1.setVisible(false);
	}

	@MireMexInternalCodegenAPI
	private void onCreateEnd2()
	{
		// The groups are built after their members exist. A click anywhere on the info group hides
		// the counters through _iconInfo.
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50, 50, 0, 0, new Object[] {iconInfoIn, iconInfoOut, iconInfoFactor})
		{
			@Override
			public void updateDynamicProperties()
			{
				updateGroupVisibility(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(final double x, final double y)
			{
				return FluidConvert.this.onShapeClick(_iconInfo, 0, x, y);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60, 50, 0, 0, new Object[] {iconArc, iconArrow, iconArc1, iconArrow1});
		iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50, 50, 0, 0, new Object[] {indicatorInError, indicatorOutError});
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?,?> port)
	{
		// Ports are matched by identity with the two fields, and any other port is named by the
		// superclass.
		if (port == in)
		{
			return "in";
		}
		if (port == out)
		{
			return "out";
		}
		return super.getNameOf(port);
	}
}
