/*
 * Ends a fluid flow at its input port and passes it to a paired FluidEnter block. The input rate
 * is constrained to equal that block's output rate, or is held at zero when there is no pairing.
 * The pairing is two-sided: onStartup sets it up, and connect, disconnect or the fluidEnter setter
 * change it later. Each of these clears the old pairings on both sides and, after startup, re-runs
 * afterInitialize to rebuild the linked chain. Batches arriving on the port are buffered by
 * receiveBatch and delivered by a zero-delay event to the onNewBatchIn hook and the enter block,
 * while addLevelElements stores a changed solved rate and triggers onRateChange the same way. The
 * remaining code builds the icon and a hidden comment level, whose shapes read the port's rate,
 * amount, colour and error state each time they are redrawn.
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
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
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
import java.util.List;
import java.util.Map;

/**
 * A block with a single input port named in, whose flow is handed on to the paired FluidEnter
 * through an equal-rate constraint. Both sides hold a reference: this block keeps fluidEnter, and
 * the enter block keeps this block as its connection.
 */
public class FluidExit extends FluidBlock
{
	// -----------------------------------------------------
	//                       Public Variables
	// -----------------------------------------------------
	@MireMexInternalCodegenAPI
	public FluidEnter _fluidEnter_DefaultValue_xjal()
	{
		// The default leaves the block unpaired, so unless a value is supplied the input is
		// constrained to zero rate.
		return null;
	}

	/**
	 * The paired enter block. Assigning the field directly skips connect and disconnect, so the
	 * enter side's back-reference and the constraints are not updated; the setter goes through
	 * them.
	 */
	public FluidEnter fluidEnter;
	
	/**
	 * Identical values are ignored; otherwise the new value is stored, the change hook rewires the
	 * pairing, and then the general change notification fires.
	 */
	public void set_fluidEnter(FluidEnter newFluidEnter) {
		if(newFluidEnter == fluidEnter) return;
		FluidEnter __oldValue = fluidEnter;
		fluidEnter = newFluidEnter;
		// The hook receives the previous value and briefly restores it, so that connect and
		// disconnect still see the old pairing and can release it.
		onChange_fluidEnter_xjal(__oldValue);
		onChange();
	}

	/**
	 * Passes the current value as the old one, so the hook's restore leaves fluidEnter unchanged
	 * before it calls connect or disconnect.
	 */
	protected void onChange_fluidEnter() {
		onChange_fluidEnter_xjal(fluidEnter);
	}

	
	@MireMexInternalCodegenAPI
	protected void onChange_fluidEnter_xjal(FluidEnter fluidEnter__old)
	{
	// Keeps the requested enter block aside and puts the old one back, because connect and
	// disconnect compare against and release whatever fluidEnter holds when they are called.
	FluidEnter newFluidEnter = fluidEnter;
	fluidEnter = fluidEnter__old;
	// A null request unpairs. For example, setting null while paired to E calls disconnect with
	// fluidEnter still set to E, which frees E and leaves this block unpaired.
	if(newFluidEnter == null)
		disconnect();
	else
		connect(newFluidEnter);
	}

	@MireMexInternalCodegenAPI
	public boolean _showBatchesInFlowchart_DefaultValue_xjal()
	{
		return true;
	}

	/**
	 * Passed to FluidColors.blockColor when the icon body and drop are filled, so it changes how
	 * the icon shows batches.
	 */
	public boolean showBatchesInFlowchart;
	
	public void set_showBatchesInFlowchart(boolean newShowBatchesInFlowchart) {
		if(newShowBatchesInFlowchart == showBatchesInFlowchart) return;
		boolean __oldValue = showBatchesInFlowchart;
		showBatchesInFlowchart = newShowBatchesInFlowchart;
		onChange_showBatchesInFlowchart_xjal(__oldValue);
		onChange();
	}

	protected void onChange_showBatchesInFlowchart() {
		onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
	}

	
	/**
	 * Nothing is rewired for this flag; the body and drop fills read the field again on their next
	 * dynamic update.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_showBatchesInFlowchart_xjal(boolean showBatchesInFlowchart__old)
	{
	}

	/**
	 * Empty hook. The batch event calls it with the pending batch before forwarding that batch to
	 * the enter block; override it to react to arrivals.
	 */
	public void onNewBatchIn(Object newBatch)
	{
	}

	/**
	 * Empty hook. The rate event calls it with the input port's rate at the moment the event runs.
	 */
	public void onRateChange(double rate)
	{
	}
	
	@Override
	public void setParametersToDefaultValues()
	{
		// The parent's defaults are applied first, then this block's two parameters.
		super.setParametersToDefaultValues();
		fluidEnter = _fluidEnter_DefaultValue_xjal();
		showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean updateDefaultValues)
	{
		// Dispatches on the name's hash and then confirms with equals, since different strings can
		// share a hash. Unmatched names break out of the switch and go to the superclass.
		switch(name.hashCode())
		{
		case -1524770016:
			if(!name.equals("showBatchesInFlowchart"))
				break;
			// The setter runs the change hook and onChange; the plain assignment below does
			// neither.
			if(updateDefaultValues)
			{
				set_showBatchesInFlowchart((Boolean)value);
			}
			else
			{
				showBatchesInFlowchart = (Boolean)value;
			}
			return true;
		case -1122079954:
			if(!name.equals("fluidEnter"))
				break;
			// Through set_fluidEnter the pairing is rewired with connect or disconnect; direct
			// assignment only stores the reference.
			if(updateDefaultValues)
			{
				set_fluidEnter((FluidEnter)value);
			}
			else
			{
				fluidEnter = (FluidEnter)value;
			}
			return true;
		}
		return super.setParameter(name, value, updateDefaultValues);
	}

	@Override
	public <T> T getParameter(String name)
	{
		// Uses the same hash-then-equals dispatch as setParameter; the boolean is boxed before the
		// unchecked cast to T.
		switch(name.hashCode())
		{
		case -1524770016:
			if(!name.equals("showBatchesInFlowchart"))
				break;
			return (T)(Boolean)(showBatchesInFlowchart);
		case -1122079954:
			if(!name.equals("fluidEnter"))
				break;
			return (T)(fluidEnter);
		}
		return super.getParameter(name);
	}

	/**
	 * Built once, on the first call, and shared by all instances: the parent's names followed by
	 * fluidEnter and showBatchesInFlowchart.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	@Override
	public String[] getParameterNames()
	{
		if(parameterNames == null)
		{
			List<String> names = new ArrayList(Arrays.asList(super.getParameterNames()));
			names.add("fluidEnter");
			names.add("showBatchesInFlowchart");
			parameterNames = names.toArray(new String[names.size()]);
		}
		return parameterNames;
	}

	// -----------------------------------------------------
	//                       Private Fields
	// -----------------------------------------------------

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(
		FluidExit.class);

	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors(){return elementDescriptors;}


	/**
	 * Two zero-delay user events. Restarting either one schedules its action at the current model
	 * time, so the action runs as a separate event rather than inside the port callback or rate
	 * update that triggered it.
	 */
	public EventTimeout eventOnNewBatchIn = new EventTimeout(this);
	public EventTimeout eventOnRateChange = new EventTimeout(this);

	
	/**
	 * Identifies both events by reference identity; any other timeout is resolved by the
	 * superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout t)
	{
		if(t == eventOnNewBatchIn)
			return("eventOnNewBatchIn");
		if(t == eventOnRateChange)
			return("eventOnRateChange");
		return super.getNameOf(t);
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout t)
	{
		if(t == eventOnNewBatchIn)
			return EVENT_TIMEOUT_MODE_USER;
		if(t == eventOnRateChange)
			return EVENT_TIMEOUT_MODE_USER;
		return super.getModeOf(t);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout timeout)
	{
		// Both events first fire at time zero after start, and each restart fires them after zero
		// seconds, so an action always runs at the time of its restart.
		if(timeout == eventOnNewBatchIn)
			return toModelTime(0, SECOND);
		if(timeout == eventOnRateChange)
			return toModelTime(0, SECOND);
		return super.getFirstOccurrenceTime(timeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout timeout)
	{
		if(timeout == eventOnNewBatchIn)
			return toModelTime(0, SECOND);
		if(timeout == eventOnRateChange)
			return toModelTime(0, SECOND);
		return super.evaluateTimeoutOf(timeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout timeout)
	{
		if(timeout == eventOnNewBatchIn)
		{
			// The user hook sees the pending batch first, then the batch and its colour go to the
			// enter block if there is one. The pending batch can be null, as it is at the start-up
			// firing.
			onNewBatchIn(pendingBatch);
			if(fluidEnter != null) fluidEnter.setBatch(pendingBatch, pendingColor);
			return;
		}
		if(timeout == eventOnRateChange)
		{
			// Reports the rate the port holds when the event runs, which is the rate stored by
			// addLevelElements just before the restart.
			onRateChange(in.rate());
			return;
		}
		super.executeActionOf(timeout);
	}


	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	
	
	

	
	// Simulation objects:
	
	private RateConstraint inConstraint;
	/**
	 * The unconnected zero-rate constraint added by currentTime. Together with inConstraint, these
	 * are the two constraints listed by constraintsToString.
	 */
	private RateConstraint rateConstraint;
	
	/**
	 * The latest batch received on in and its colour, held until eventOnNewBatchIn forwards them.
	 * Both are reset to null on create and during plain variable setup.
	 */
	private Object pendingBatch;
	private Color pendingColor; 
	
	
	@Override
	boolean connectTo(FluidPort masterPort, FluidBlock child)
	{
		// A refusal from the parent returns false before either step below is taken.
		if(!super.connectTo(masterPort, child))
			return false;
		// Unless the call came through in itself, the child is propagated along the input port.
		// When a master port is given, the enter block is also linked to the child, with a null
		// master port.
		if(masterPort != in)
			in.propagate(child);
		if(masterPort != null && fluidEnter != null)
			fluidEnter.connectTo(null, child);
		return true;
	}

	
	@Override
	int reserveRates(int count)
	{
		// Reserves count rate slots on the input port and returns the index the port assigns.
		return in.assignIndex(count);
	}

	@Override
	void addLevelElements()
	{
		// Compares the port's stored rate with the solved rate. Only when they differ does it
		// store the new value and restart the rate event, so after start onRateChange runs only on
		// real changes.
		if(in.rate() != getRate(in))
		{
			in.updateRate();
			eventOnRateChange.restart();
		}
	}

	@Override
	void beforeInitialize()
	{
		// Drops both constraint references before the constraint set is rebuilt; currentTime
		// creates them again.
		rateConstraint = null;
		inConstraint = null;
	}

	
	@Override
	void afterInitialize()
	{
		super.afterInitialize();
		// Re-propagates this block along its input and links the enter block to it. connect and
		// disconnect call this after a rewiring to rebuild the chain.
		in.propagate(this);
		if(fluidEnter != null)
			fluidEnter.connectTo(null, this);
	}
	
	@Override
	void onLevelsCreated()
	{
		in.resetIndex();
	}

	@Override
	void currentTime()
	{
		// Adds the unconnected zero-rate constraint for in, then the pairing constraint.
		rateConstraint = addUnconnectedZeroRate(in);
		updateInConstraint();
	}

	
	/**
	 * Removes the previous pairing constraint, then either ties the input rate to the enter
	 * block's output rate or, when unpaired, fixes it at zero. For example, paired to E whose out
	 * carries 2 cubic metres per second, the input must also take 2.
	 */
	private void updateInConstraint()
	{
		removeConstraint(inConstraint);
		if(fluidEnter != null)
			inConstraint = addEqualRate(in, fluidEnter.out);
		else
			inConstraint = addZeroRate(in);
	}

	
	public double amountPassed()
	{
		// The total counted by the input port since the last resetStats, in cubic metres, as the
		// conversion below assumes.
		return in.amountPassed();
	}

	
	public double amountPassed(AmountUnits u)
	{
		// Rejects units of an incompatible amount type, then converts from cubic metres. For
		// example, 2.5 passed and litres requested gives 2500.
		checkAmountType(u.getAmountType());
		return CUBIC_METER.convertTo(amountPassed(), u);
	}

	
	@Override
	public void resetStats()
	{
		// Only the input port's counters are cleared, so amountPassed starts again from zero.
		in.resetStats();
	}

	
	public double currentRate()
	{
		return in.rate();
	}

	
	public double currentRate(FlowRateUnits u)
	{
		// Checks the amount type behind the flow units, then converts from cubic metres per
		// second. For example, a rate of 0.5 requested in litres per second gives 500.
		checkAmountType(u.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(currentRate(), u);
	}

	
	public boolean isConnected()
	{
		if(fluidEnter != null)
			return true;
		return false;
	}

	
	public FluidEnter getConnection()
	{
		return fluidEnter;
	}

	
	/**
	 * Package-level setter used by connect. Like makeMaster, it changes only this field, with no
	 * constraint update and no change notification.
	 */
	void setEnter(FluidEnter value)
	{
		fluidEnter = value;
	}

	
	/**
	 * Clears only this side of the pairing; the enter block's reference has to be cleared
	 * separately, as connect and disconnect do.
	 */
	void makeMaster()
	{
		fluidEnter = null;
	}

	
	@Override
	AmountType defaultAmountType()
	{
		return AmountType.ANY;
	}

	
	@Override
	public String constraintsToString()
	{
		// Writes one constraint per line and skips any that have not been created, so the result
		// is empty before currentTime has run.
		String res = "";
		if(rateConstraint != null)
			res += rateConstraint + "\n";
		if(inConstraint != null)
			res += inConstraint + "\n";
		return res;
	}

	
	@Override
	public String toString()
	{
		// Builds a multi-line state summary: name and class, the input rate and amount in the
		// block's display units, the port count shown as Priority, the pairing, and the current
		// batch.
		String res = getFullName() + " - " + FluidExit.class.getSimpleName() + "\n";
		res += "in: Rate = " + formatFlowRateUnits(in.rate(), getFlowRateUnits()) + "\n";
		res += "  Amount passed = " + formatAmountUnits(in.amountPassed(), getAmountUnits()) + "\n";
		res += "  Priority = " + getCount(in) + "\n";
		if(fluidEnter == null)
			res += "Currently not connected\n";
		else
			res += "Connected to " + fluidEnter.getFullName() + "\n";
		res += "Batch: " + in.batch() + "\n";
		return res;
	}

	// -----------------------------------------------------------------
	//                       Presentation variables
	// -----------------------------------------------------------------

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = new Font("SansSerif",Font.PLAIN,10);

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoPassed_Font = _iconInfoIn_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _commentText_Font = new Font("SansSerif",Font.PLAIN,12);

	@MireMexInternalCodegenAPI
	protected static final Font _commentText1_Font = _commentText_Font;

	protected static final Color _iconBackground_Fill_Color = new Color(-11051052,true);

	protected static final Color _iconDrop_Fill_Color = new Color(-11051052,true);

	/**
	 * Shape ids passed to onShapeClick to tell which shape was clicked; the last entry is the next
	 * free id.
	 */
	@MireMexInternalCodegenAPI
	protected static final int 
		_iconClickSensor = 3,
		_iconInfoIn = 4,
		_iconInfoPassed = 5,
		_iconInfo = 6,
		_iconBackground = 7,
		_iconInfoButton = 8,
		_iconInfoButtonLine = 9,
		_ovalActivityIn = 10,
		_iconDrop = 11,
		_iconMnemonic = 12,
		_indicatorInError = 13,
		_iconIndicators = 14,
		_commentLine = 15,
		_commentText = 16,
		_commentLine1 = 17,
		_commentText1 = 18,
		_SHAPE_NEXT_ID_xjal = 19;
	
	
	/**
	 * Icon shapes are created in onCreateEnd and grouped in createLevel. Their overridden
	 * updateDynamicProperties read the port state on every update.
	 */
	protected ShapePolyLine iconClickSensor;

	protected ShapeText iconInfoIn;

	protected ShapeText iconInfoPassed;
	
	protected ShapeGroup iconInfo;

	protected ShapePolyLine iconBackground;

	protected ShapePolyLine iconInfoButton;

	protected ShapePolyLine iconInfoButtonLine;

	protected ReplicatedShape<ShapeOval> ovalActivityIn;

	protected ShapeCurve iconDrop;

	protected ShapeGroup iconMnemonic;

	protected ShapeOval indicatorInError;

	protected ShapeGroup iconIndicators;

	protected ShapeLine commentLine;

	protected ShapeText commentText;

	protected ShapeLine commentLine1;

	protected ShapeText commentText1;

	/**
	 * An extra presentation level, created in updateStructure and filled with the four hidden
	 * comment shapes.
	 */
	protected Level level2;

	
	/**
	 * Point offsets for the icon polylines and the curve, one array per axis. Each array length
	 * matches the point count passed to the constructor: 4 for the click sensor, 7 for the
	 * background, 3 for the info button, 2 for the button line and 9 for the drop.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal()
	{
		return new double[]{
		0.0
		,-8.0
		,-8.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal()
	{
		return new double[]{
		0.0
		,0.0
		,-4.0
		,-4.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal()
	{
		return new double[]{
		0.0
		,0.0
		,0.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal()
	{
		return new double[]{
		0.0
		,-8.0
		,-8.0
		,0.0
		,0.0
		,8.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal()
	{
		return new double[]{
		0.0
		,0.0
		,-4.0
		,-4.0
		,-7.0
		,-2.0
		,3.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDZ_xjal()
	{
		return new double[]{
		0.0
		,0.0
		,0.0
		,0.0
		,0.0
		,0.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal()
	{
		return new double[]{
		0.0
		,8.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal()
	{
		return new double[]{
		0.0
		,-5.0
		,-10.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal()
	{
		return new double[]{
		0.0
		,0.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDX_xjal()
	{
		return new double[]{
		0.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDY_xjal()
	{
		return new double[]{
		0.0
		,4.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDZ_xjal()
	{
		return new double[]{
		0.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDX_xjal()
	{
		return new double[]{
		0.0
		,0.0
		,-5.0
		,0.0
		,5.0
		,0.0
		,0.0
		,0.0
		,2.0};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDY_xjal()
	{
		return new double[]{
		0.0
		,0.0
		,7.0
		,7.0
		,7.0
		,0.0
		,0.0
		,-3.333
		,-2.333};
	}

	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconDrop_pointsDZ_xjal()
	{
		return new double[]{
		0.0
		,0.0
		,0.0
		,0.0
		,0.0
		,0.0
		,0.0
		,0.0
		,0.0};
	}

	
	@MireMexInternalCodegenAPI
	private void onLevelsCreated2()
	{
		// Adds the comment lines and texts to level2. doCreate calls this before level2 is
		// initialised.
		level2.addAll(new LevelElement[]{commentLine, commentText, commentLine1, commentText1});
	}

	
	private double addLevelElements2()
	{
		return time();
	}

	
	@MireMexInternalCodegenAPI
	private int onCreateBeforeLevels()
	{
		// The number of replicated activity ovals on the input.
		return 4;
	}

	
	@MireMexInternalCodegenAPI
	protected ShapeOval _ovalActivityIn_createShapeWithStaticProperties_xjal(int i)
	{
		// Each oval starts at x = -10; updateActivityOval then sets its visibility, position and
		// fill.
		return new ShapeOval(SHAPE_DRAW_2D, true, -10.0, 0.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID);
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _agent)
	{
		return super.isEmbeddedAgentPresentationVisible(_agent);
	}

	
	@MireMexInternalCodegenAPI
	private void onCreateEnd()
	{
		// Clickable shapes forward clicks to onShapeClick with their own id. Shapes with dynamic
		// properties refresh from the port state through the helper methods below. Called from
		// updateStructure, so the shapes exist before doCreate groups them.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 62.0, 52.0, 0.0, null, null, 4, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI
			public boolean onClick(double mouseX, double mouseY){return onShapeClick(_iconClickSensor, 0, mouseX, mouseY);}
		};
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 9.0, -9.0, 0.0, 0.0, ColorConstants.blue, ".", _iconInfoIn_Font,
			ALIGNMENT_RIGHT)
		{
			@Override public void updateDynamicProperties()
			{
				updateRateText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoPassed = new ShapeText(SHAPE_DRAW_2D, true, 13.0, -9.0, 0.0, 0.0, ColorConstants.blue, ".", _iconInfoPassed_Font,
			ALIGNMENT_LEFT)
		{
			@Override public void updateDynamicProperties()
			{
				updateAmountText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 62.0, 52.0, 0.0, null, _iconBackground_Fill_Color, 7, _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID)
		{
			@Override public void updateDynamicProperties()
			{
				updateLineFill(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 62.0, 55.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID)
		{
			@Override public void updateDynamicProperties()
			{
				setLineFillDefault(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double mouseX, double mouseY){return onShapeClick(_iconInfoButton, 0, mouseX, mouseY);}
		};
		iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 62.0, 48.0, 0.0, null, null, 2, _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(), _iconInfoButtonLine_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID)
		{
			@Override public void updateDynamicProperties()
			{
				setWhiteLine(this);
				super.updateDynamicProperties();
			}
		};
		// Replicates four ovals, one per value returned by getReplication. Each is created from
		// the static template and updated through updateActivityOval with its index.
		ovalActivityIn = new ReplicatedShape<ShapeOval>()
		{
			public Class<ShapeOval> getShapeClass()
			{
				return ShapeOval.class;
			}

			
			public int getReplication()
			{
				return onCreateBeforeLevels();
			}

			
			public ShapeOval createShape(int i)
			{
				return _ovalActivityIn_createShapeWithStaticProperties_xjal(i);
			}

			
			public void updateShape(ShapeOval s, int i)
			{
				updateActivityOval(s, i);
			}

			
			@MireMexInternalCodegenAPI
			public ShapeOval createShapeWithStaticProperties_xjal(int i)
			{
				return createShape(i);
			}

			@MireMexInternalCodegenAPI
			public void setShapeDynamicProperties_xjal(ShapeOval s, int i)
			{
				updateShape(s, i);
			}
		};
		iconDrop = new ShapeCurve(true, 10.0, 2.0, null, _iconDrop_Fill_Color, 9, true, _iconDrop_pointsDX_xjal(), _iconDrop_pointsDY_xjal(), false, 1.0, LINE_STYLE_SOLID)
		{
			@Override public void updateDynamicProperties()
			{
				updateDropFill(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double mouseX, double mouseY){return onShapeClick(_iconDrop, 0, mouseX, mouseY);}
		};
		indicatorInError = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 0.0, LINE_STYLE_SOLID)
		{
			@Override public void updateDynamicProperties()
			{
				updateErrorIndicator(this);
				super.updateDynamicProperties();
			}
		};
		// The comment shapes are hidden and belong to level2, not to the icon.
		commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 140.0, 350.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		commentLine.setVisible(false);
		commentText = new ShapeText(SHAPE_DRAW_2D, false, 140.0, 335.0, 0.0, 0.0, ColorConstants.black, "Batches", _commentText_Font,
			ALIGNMENT_LEFT);
		commentText.setVisible(false);
		commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 140.0, 550.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		commentLine1.setVisible(false);
		commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 140.0, 535.0, 0.0, 0.0, ColorConstants.black, "Animation", _commentText1_Font,
			ALIGNMENT_LEFT);
		commentText1.setVisible(false);
	}

	
	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int id, int index, double x, double y)
	{
		// The click sensor and the drop return true. Clicking the counters group hides it, and the
		// info button toggles counter visibility; both of these return false. Any other id goes to
		// the superclass.
		switch(id){
			case _iconClickSensor:
				ShapePolyLine iconClickSensor = this.iconClickSensor;
				return true;
			case _iconInfo:
				ShapeGroup iconInfo = this.iconInfo;
				setCountersVisible(false);
				return false;
			case _iconInfoButton:
				ShapePolyLine iconInfoButton = this.iconInfoButton;
				if (!isCountersVisible())
				{
					setCountersVisible(true);
					return false;
				}
				else
				{
					setCountersVisible(false);
					return false;
				}
			case _iconDrop:
				ShapeCurve iconDrop = this.iconDrop;
				return true;
		}
		return super.onShapeClick(id, index, x, y);
	}

	
	@MireMexInternalCodegenAPI
	private void createLevel()
	{
		// Must run after onCreateEnd, because each group captures the shape references that exist
		// at this point.
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{iconInfoIn, iconInfoPassed})
		{
			@Override public void updateDynamicProperties()
			{
				updateGroupVisibility(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double mouseX, double mouseY){return onShapeClick(_iconInfo, 0, mouseX, mouseY);}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60.0, 50.0, 0.0, 0.0, new Object[]{ovalActivityIn, iconDrop});
		iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{indicatorInError});
	}

	
	@MireMexInternalCodegenAPI
	private void updateRateText(ShapeText s)
	{
		s.setX(-1.0);
		s.setY(0.0);
		// Shows the current input rate, placed just left of the group's anchor.
		s.setText(in.rate());
	}

	
	@MireMexInternalCodegenAPI
	private void updateAmountText(ShapeText s)
	{
		s.setX(24.0);
		s.setY(-6.0);
		s.setText(amountPassed());
	}

	
	@MireMexInternalCodegenAPI
	private void updateGroupVisibility(ShapeGroup s)
	{
		s.setVisible(isCountersVisible());
	}

	
	@MireMexInternalCodegenAPI
	private void updateLineFill(ShapePolyLine s)
	{
		// The body fill depends on whether anything has passed, the batch display flag, the
		// current rate and the port colour.
		s.setFillColor(FluidColors.blockColor(amountPassed() > 0, showBatchesInFlowchart, in.rate(), in.color()));
	}

	
	@MireMexInternalCodegenAPI
	private void setLineFillDefault(ShapePolyLine s)
	{
		s.setFillColor(FluidColors.INFO_BUTTON_COLOR);
	}

	
	@MireMexInternalCodegenAPI
	private void setWhiteLine(ShapePolyLine s)
	{
		s.setLineColor(ColorConstants.white);
	}

	
	@MireMexInternalCodegenAPI
	private void updateActivityOval(ShapeOval s, int i)
	{
		// Ovals are shown only while fluid flows in. Each one moves across a 20-unit span. For
		// example, with animation phase 7 and index 2, x = -10 + ((7 + 10) % 20) = 7; index 3
		// gives -10 + (22 % 20) = -8, wrapping back to the start. A spacing of 5 over four ovals
		// spreads them evenly.
		final boolean isVisible = in.rate() > 0;
		s.setVisible(isVisible);
		if(isVisible) {
			s.setX(-10.0 + ((FluidColors.animationPhase(this, 20.0) + 5 * i) % 20.0));
			s.setFillColor(FluidColors.ACTIVITY_COLOR);
		}
	}

	
	@MireMexInternalCodegenAPI
	private void updateDropFill(ShapeCurve s)
	{
		s.setFillColor(FluidColors.blockColor(amountPassed() > 0, showBatchesInFlowchart, in.rate(), in.color()));
	}

	
	@MireMexInternalCodegenAPI
	private void updateErrorIndicator(ShapeOval s)
	{
		// The error dot is visible only while the input port reports an error.
		final boolean isError = in.isError();
		s.setVisible(isError);
		if(isError) s.setFillColor(FluidColors.ERROR_COLOR);
	}

	@MireMexInternalCodegenAPI
	private void initializeStructure()
	{
	}

	/**
	 * The parent's levels with level2 appended; set in updateStructure and returned by getLevels.
	 */
	private Level[] levels;
	/**
	 * Runs from the first constructor and from instantiateBaseStructure_xjal through
	 * resetVariables. Each run creates a new level2 and new shapes.
	 */
	private void updateStructure()
	{
		level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level2});
		onCreateEnd();
	}

	
	@Override
	public Level[] getLevels()
	{
		return levels;
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}

	/**
	 * The input port. Batches it receives go to receiveBatch, which buffers them for the batch
	 * event.
	 */
	public FluidInPort in = new FluidInPort(this)
	{
		@Override
		void onBatchReceived(Object b, Color c)
		{
			receiveBatch(b, c);
		}
	};

	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> p)
	{
		if(p == in)
			return "in";
		return super.getNameOf(p);
	}

	
	public void disconnect()
	{
		// Clears both sides of the pairing, the enter block first and then this block.
		if(fluidEnter == null) return;
		fluidEnter.makeMaster();
		FluidEnter oldConnection = fluidEnter;
		makeMaster();
		// startUpExecutedWorkaround is set in onStartup. After that point, the chain is rebuilt
		// from this block and, if the old enter block is no longer in this block's chain, from
		// that block as well.
		if(startUpExecutedWorkaround)
		{
			afterInitialize();
			if(!this.hasBlock(oldConnection))
			{
				oldConnection.afterInitialize();
			}
		}
	}

	
	public void connect(FluidEnter newFluidEnter)
	{
		if(newFluidEnter == null)
		{
			error(Messages.formatString(Messages.BLOCK_NULL, "newFludEnter"));
		}
		// Already paired to the same block, so there is nothing to do.
		if(newFluidEnter == fluidEnter) return;
		FluidEnter oldFluidEnter = fluidEnter;
		if(oldFluidEnter != null)
		{
			oldFluidEnter.makeMaster();
			makeMaster();
		}
		// Releases any current enter block, and any exit the new enter block was paired with, then
		// pairs the two on both sides. Example: this exit X is on E1 and E2 is on X2; connecting X
		// to E2 frees E1 and X2, leaving X paired with E2.
		FluidExit mustDeleteFluidExit = newFluidEnter.getConnection();
		if(mustDeleteFluidExit != null)
		{
			mustDeleteFluidExit.makeMaster();
			newFluidEnter.makeMaster();
		}
		setEnter(newFluidEnter);
		newFluidEnter.setConnection(this);
		// After startup, rebuilds the chain, hands the current batch and colour straight to the
		// new enter block, and re-initialises each freed block that is no longer in this block's
		// chain.
		if(startUpExecutedWorkaround)
		{
			afterInitialize();
			newFluidEnter.setBatch(in.batch(), in.color());
			if(oldFluidEnter != null && !this.hasBlock(oldFluidEnter))
			{
				oldFluidEnter.afterInitialize();
			}
			if(mustDeleteFluidExit != null && !this.hasBlock(mustDeleteFluidExit))
			{
				mustDeleteFluidExit.afterInitialize();
			}
		}
	}

	
	private void receiveBatch(Object newBatch, Color color)
	{
		// Ignores null and any batch equal to the pending one, so only a new batch restarts the
		// event; the colour is stored only together with a new batch. Two different batches
		// arriving at the same moment leave only the later one to be forwarded.
		if(newBatch != null && !newBatch.equals(pendingBatch))
		{
			this.pendingBatch = newBatch;
			pendingColor = color;
			eventOnNewBatchIn.restart();
		}
	}

	
	public FluidExit(Engine _engine, Agent owner, AgentList<? extends FluidExit> _population)
	{
		// Builds the presentation structure straight away through resetVariables.
		super(_engine, owner, _population);
		resetVariables();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		setupOwnerDependent();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		resetVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetVariables()
	{
		updateStructure();
		setupOwnerDependent();
	}

	
	public FluidExit()
	{
	}

	
	/**
	 * Stores both values directly, without connect; the pairing with the enter side is made in
	 * onStartup.
	 */
	public FluidExit(FluidEnter fluidEnter, boolean showBatchesInFlowchart)
	{
		markParametersAreSet();
		this.fluidEnter = fluidEnter; 
		this.showBatchesInFlowchart = showBatchesInFlowchart; 
	}

	
	@MireMexInternalCodegenAPI
	private void setupOwnerDependent()
	{
	}

	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		super.doCreate();
		// Clears the pending batch, then creates the groups, fills and initialises level2, creates
		// the replicated ovals and assembles the icon. createLevel must run first, because the
		// icon list includes the groups it creates.
		resetPendingBatch();
		Map usdCollections = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());		
		createLevel();
		onLevelsCreated2();
		level2.initialize();
		presentation.initialize_xjal(false, false, new Object[]{level2});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		ovalActivityIn.createShapes();
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.FluidExit.icon", "modelElementDescriptors"), true, true, new Object[]{iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators});
		icon.setIconOffsets(50.0,40.0);
		setupInitialConditions_xjal(FluidExit.class);
		initializeStructure();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onStartup()
	{
		super.onStartup();
		// The pairing runs only once. A free enter block is claimed, one already paired to another
		// exit raises an error, and one already paired to this block is left as it is. Then the
		// port is activated and joined with the enter block, which may be null.
		if(!startUpExecutedWorkaround)
		{
			startUpExecutedWorkaround = true;
			if(fluidEnter != null)
			{
				FluidBlock oldBlock = fluidEnter.getConnection();
				if(oldBlock == null)
				{
					fluidEnter.setConnection(this);
				}
				else if(oldBlock != this)
				{
					error(Messages.formatString(Messages.ALREADY_CONNECTED, fluidEnter.getFullName(), oldBlock.getFullName()));
				}
			}
			in.activate();
			joinPortBlock(in, fluidEnter);
		}
	}

	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart()
	{
		super.doStart();
		// Starting the events makes each fire once at time zero, before any batch or rate change
		// has occurred.
		eventOnNewBatchIn.start();
		eventOnRateChange.start();
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		resetPendingBatch();
	}

	@MireMexInternalCodegenAPI
	private void resetPendingBatch()
	{
		pendingBatch = null;
		pendingColor = null;
	}

	
	@Override
	public AgentList<? extends FluidExit> getPopulation()
	{
		return (AgentList<? extends FluidExit>)super.getPopulation();
	}

	
	@Override
	public List<? extends FluidExit> agentsInRange(double radius)
	{
		return (List<? extends FluidExit>)super.agentsInRange(radius);
	}

	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator _origin_)
	{
		// Neither of this block's events is logged to the database.
		if(_origin_ == eventOnNewBatchIn) return false;
		if(_origin_ == eventOnRateChange) return false;
		return super.isLoggingToDB(_origin_);
	}

	
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy()
	{
		// Tears down both events and the port before the parent's teardown.
		eventOnNewBatchIn.onDestroy();
		eventOnRateChange.onDestroy();
		in.onDestroy();
		super.onDestroy();
	}
}
