/*
 * Models a fluid source block with a single out port, whose rate the solver bounds by constraints
 * this class installs. These are a cap equal to maxRateOut when limitRateOut is set (otherwise
 * MAXIMUM_RATE), and a zero-rate constraint while no exit is connected. Parameter setters store
 * the value, run a change hook that rebuilds the cap and re-solves once owner state exists, then
 * call onChange. Two zero-delay timeout events carry changes outward: setBatch restarts one to
 * hand a new batch to the user hook and the port, and addLevelElements restarts the other when the
 * solved rate moves. The constructor builds levels and shapes, doCreate groups them into the icon,
 * doStart starts the events, and onStartup validates maxRateOut and joins out to the connected
 * exit.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexCustomProposalType;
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
 * An entry point where fluid enters the flowchart.
 */
public class FluidEnter extends FluidBlock
{

/**
 * When true the out rate is capped at maxRateOut; when false the cap is MAXIMUM_RATE, as chosen in
 * onLevelsCreated2.
 */
public boolean limitRateOut;

/**
 * Stored in cubic meters per second whatever units were used to set it; checked as non-negative
 * and by checkTinyDelta on each change and again at startup.
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
public double maxRateOut;

/**
 * Passed to FluidColors.fillColor when the background and drop icons are recolored on each redraw.
 */
public boolean showBatchesInFlowchart;

/**
 * Static, so it is filled on the first getParameterNames call and then shared by every FluidEnter
 * instance.
 */
@MireMexInternalCodegenAPI
private static String[] parameterNamesCache;



/**
 * Zero-rate constraint on out that updateOutConstraint installs only while connection is null.
 */
private RateConstraint outConstraint;

/**
 * Handle to connected exit or null.
 */
private FluidExit connection;

/**
 * Handle to out rate constraint or null.
 */
private RateConstraint rateLimitConstraint;

/**
 * Installed by currentTime through addUnconnectedZeroRate and reported first by
 * constraintsToString.
 */
private RateConstraint sourceConstraint;

/**
 * Rate used as the out limit when limitRateOut is false.
 */
public static final double MAXIMUM_RATE = 1e10;

/**
 * Last batch accepted by setBatch; a new batch is compared to it with equals, so resending an
 * equal batch does not restart eventOnNewBatchOut.
 */
private Object batch;

/**
 * Color stored together with batch and handed with it to out.setBatch when the batch event fires.
 */
private Color batchColor;

@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(FluidEnter.class);

/**
 * Restarted by setBatch; its action runs onNewBatchOut and then forwards the stored batch and
 * color to the out port.
 */
public EventTimeout eventOnNewBatchOut = new EventTimeout(this);

/**
 * Restarted by addLevelElements only when the solved rate differs from the port's rate, so
 * onRateChange is reported once per actual change.
 */
public EventTimeout eventOnRateChange = new EventTimeout(this);

@MireMexInternalCodegenAPI
protected static final int _STATECHART_COUNT_xjal = 0;

/**
 * Enter. Default name: out
 */
public FluidOutPort out = new FluidOutPort(this) {};

// Shape's default values

@MireMexInternalCodegenAPI
protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);

@MireMexInternalCodegenAPI
protected static final Font _iconInfoPassed_Font = _iconInfoOut_Font;

@MireMexInternalCodegenAPI
protected static final Font _commentText_Font = new Font("SansSerif", Font.PLAIN, 12);

@MireMexInternalCodegenAPI
protected static final Font _commentText1_Font = _commentText_Font;

/**
 * Background and drop share this starting fill; updateLineFill and updateDropFill replace it on
 * every dynamic update.
 */
protected static final Color _iconBackground_Fill_Color = new Color(0xFF575FD4, true);

protected static final Color _iconDrop_Fill_Color = new Color(0xFF575FD4, true);


// Shapes' id's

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
protected static final int _ovalActivityOut = 10;

@MireMexInternalCodegenAPI
protected static final int _iconDrop = 11;

@MireMexInternalCodegenAPI
protected static final int _iconMnemonic = 12;

@MireMexInternalCodegenAPI
protected static final int _indicatorOutError = 13;

@MireMexInternalCodegenAPI
protected static final int _iconIndicators = 14;

@MireMexInternalCodegenAPI
protected static final int _commentLine = 15;

@MireMexInternalCodegenAPI
protected static final int _commentText = 16;

@MireMexInternalCodegenAPI
protected static final int _commentLine1 = 17;

@MireMexInternalCodegenAPI
protected static final int _commentText1 = 18;

/**
 * One past the highest shape id used here (18), so ids of shapes added after these start from this
 * value.
 */
@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 19;

// Shapes' declarations

/**
 * Окрашена невидимым цветом, служит только для обработки кликов
 */
protected ShapePolyLine iconClickSensor;

protected ShapeText iconInfoOut;

protected ShapeText iconInfoPassed;

protected ShapeGroup iconInfo;

protected ShapePolyLine iconBackground;

protected ShapePolyLine iconInfoButton;

protected ShapePolyLine iconInfoButtonLine;

/**
 * Four oval copies, per createLevel, that updateOvalActivity slides along x to animate flow while
 * the rate is positive.
 */
protected ReplicatedShape<ShapeOval> ovalActivityOut;

protected ShapeCurve iconDrop;

protected ShapeGroup iconMnemonic;

protected ShapeOval indicatorOutError;

protected ShapeGroup iconIndicators;

protected ShapeLine commentLine;

protected ShapeText commentText;

protected ShapeLine commentLine1;

protected ShapeText commentText1;

// Levels

protected Level level2;

/**
 * Inherited levels followed by level2, built in createLevels7; getLevels returns this array.
 */
private Level[] levels;

// Parameters


@MireMexInternalCodegenAPI
public boolean _limitRateOut_DefaultValue_xjal() {
    // A new block starts uncapped, with MAXIMUM_RATE as its limit.
    return false;
}


public void set_limitRateOut(boolean limitRateOut)
{
    // Assigning the current value returns early, so no hook, re-solve or onChange runs.
    if(limitRateOut == this.limitRateOut)
    {
        return;
    }
    // The field is written before the hook runs, so the hook and the cap it rebuilds see the new
    // value.
    boolean oldValue = this.limitRateOut;
    this.limitRateOut = limitRateOut;
    onChange_limitRateOut_xjal(oldValue);
    onChange();
}

protected void onChange_limitRateOut()
{
    onChange_limitRateOut_xjal(limitRateOut);
}

@MireMexInternalCodegenAPI
protected void onChange_limitRateOut_xjal(boolean oldValue)
{
    // The cap is rebuilt and rates re-solved only when initOwnerState() returns true; during setup
    // currentTime installs the cap instead.
    if (initOwnerState())
    {
        addLevelElements2();
        // Runs after the old cap is swapped for one built from the current limitRateOut and
        // maxRateOut, so the new rates reflect the change.
        solve(true, false);
    }
}


@MireMexInternalCodegenAPI
public double _maxRateOut_DefaultValue_xjal() {
    // Default cap of 10 cubic meters per second, used only once limitRateOut is switched on.
    return 10.0;
}


public double maxRateOut(FlowRateUnits units)
{
    // The field is held in cubic meters per second, so reading in other units is a single
    // conversion from that base.
    return CUBIC_METER_PER_SECOND.convertTo(maxRateOut,units);
}

public void set_maxRateOut(double val, FlowRateUnits units)
{
    // Converts the incoming value into cubic meters per second first, so the single-argument
    // setter and its validation always work in base units.
    set_maxRateOut(units.convertTo(val, CUBIC_METER_PER_SECOND));
}

public void set_maxRateOut(double maxRateOut)
{
    // Exact double equality, so even a tiny difference counts as a change and triggers validation
    // and a re-solve.
    if(maxRateOut == this.maxRateOut)
    {
        return;
    }
    double oldValue = this.maxRateOut;
    this.maxRateOut = maxRateOut;
    onChange_maxRateOut_xjal(oldValue);
    onChange();
}

protected void onChange_maxRateOut()
{
    onChange_maxRateOut_xjal(maxRateOut);
}

@MireMexInternalCodegenAPI
protected void onChange_maxRateOut_xjal(double oldValue)
{
    double number = maxRateOut;
    // Validation reads the already-stored field, so the checks apply to the value just assigned,
    // before any constraint is rebuilt.
    checkNonNegative("maxRateOut", number);
    double delta = maxRateOut;
    checkTinyDelta("maxRateOut", delta);

    if (initOwnerState())
    {
        addLevelElements2();
        solve(true, false);
    }
}

@MireMexInternalCodegenAPI
public FlowRateUnits getUnitsForCodeOf_maxRateOut()
{
    // Code units and display units are both cubic meters per second; getFlowRateUnits and
    // defaultAmountType rely on this method.
    return CUBIC_METER_PER_SECOND;
}

@MireMexInternalCodegenAPI
public FlowRateUnits getUnitsOf_maxRateOut()
{
    return CUBIC_METER_PER_SECOND;
}



@MireMexInternalCodegenAPI
public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
    // Batch colors are shown in the icons by default.
    return true;
}


public void set_showBatchesInFlowchart(boolean showBatchesInFlowchart)
{
    if(showBatchesInFlowchart == this.showBatchesInFlowchart)
    {
        return;
    }
    boolean oldValue = this.showBatchesInFlowchart;
    this.showBatchesInFlowchart = showBatchesInFlowchart;
    onChange_showBatchesInFlowchart_xjal(oldValue);
    onChange();
}

protected void onChange_showBatchesInFlowchart()
{
    onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
}

/**
 * Nothing is re-solved here; the new value is read on the next redraw by updateLineFill and
 * updateDropFill.
 */
@MireMexInternalCodegenAPI
protected void onChange_showBatchesInFlowchart_xjal(boolean oldValue)
{
}


/**
 * Empty hook for subclasses; executeActionOf calls it before out.setBatch, so an override sees
 * each new batch before the port receives it.
 */
public void onNewBatchOut(Object batch)
{
}


/**
 * Empty hook for subclasses, called by the rate-change event with the port's current rate.
 */
public void onRateChange(double rate)
{
}

@Override
public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    // Fields are assigned directly, skipping setters, so no validation, constraint rebuild or
    // onChange happens here.
    limitRateOut = _limitRateOut_DefaultValue_xjal();
    maxRateOut = _maxRateOut_DefaultValue_xjal();
    showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
}

@Override
public boolean setParameter(String name, Object value, boolean isNotifyNeeded) {
    // Returns true for the three parameters handled here; any other name goes to the superclass.
    switch (name) {
        case "limitRateOut" : 
            // isNotifyNeeded chooses between the setter, which runs hooks, re-solves and calls
            // onChange, and a plain field write with none of these.
            if (isNotifyNeeded) { set_limitRateOut((boolean)value); } else { limitRateOut = (boolean)value; } return true;
        case "maxRateOut" : 
            // Any Number is accepted and widened to double, for example an Integer 5 becomes 5.0.
            if (isNotifyNeeded) { set_maxRateOut(((Number)value).doubleValue()); } else { maxRateOut = ((Number)value).doubleValue(); } return true;
        case "showBatchesInFlowchart" : 
            if (isNotifyNeeded) { set_showBatchesInFlowchart((boolean)value); } else { showBatchesInFlowchart = (boolean)value; } return true;
    }
    return super.setParameter(name, value, isNotifyNeeded);
}

@Override
public <T> T getParameter(String name) {
    // Primitives are boxed and cast unchecked to T, so a wrong T fails only where the caller uses
    // the result.
    switch (name) {
        case "limitRateOut" : 
            return (T)(Boolean)limitRateOut;
        case "maxRateOut" : 
            return (T)(Double)maxRateOut;
        case "showBatchesInFlowchart" : 
            return (T)(Boolean)showBatchesInFlowchart;
    }
    return super.getParameter(name);
}

@Override
public String[] getParameterNames() {
    String[] result = parameterNamesCache;
    // On a miss the superclass names are copied, these three appended, and the array cached; later
    // calls return the same array object.
    if (result == null) {
        List<String> extraEntries = new ArrayList<>(Arrays.asList(super.getParameterNames()));
        extraEntries.add("limitRateOut");
        extraEntries.add("maxRateOut");
        extraEntries.add("showBatchesInFlowchart");
        result = extraEntries.toArray(new String[extraEntries.size()]);
        parameterNamesCache = result;
    }
    return result;
}

@Override
@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
}

@MireMexInternalCodegenAPI
@Override
public String getNameOf(EventTimeout timeout) {
    // Events are matched by identity; anything not owned here is named by the superclass.
    if (timeout == eventOnNewBatchOut) {
        return "eventOnNewBatchOut";
    }
    if (timeout == eventOnRateChange) {
        return "eventOnRateChange";
    }
    return super.getNameOf(timeout);
}

@MireMexInternalCodegenAPI
@Override
public EventTimeout.Mode getModeOf(EventTimeout timeout) {
    if (timeout == eventOnNewBatchOut) {
        // Both events of this class use the user mode; other timeouts defer to the superclass.
        return EVENT_TIMEOUT_MODE_USER;
    }
    if (timeout == eventOnRateChange) {
        return EVENT_TIMEOUT_MODE_USER;
    }
    return super.getModeOf(timeout);
}

@MireMexInternalCodegenAPI
@Override
public double getFirstOccurrenceTime(EventTimeout timeout) {
    if (timeout == eventOnNewBatchOut) {
        // Zero first occurrence, so a freshly started event fires at the current model time.
        return toModelTime(0, SECOND);
    }
    if (timeout == eventOnRateChange) {
        return toModelTime(0, SECOND);
    }
    return super.getFirstOccurrenceTime(timeout);
}

@MireMexInternalCodegenAPI
@Override
public double evaluateTimeoutOf(EventTimeout timeout) {
    if (timeout == eventOnNewBatchOut) {
        // Zero timeout, so each restart of either event schedules its action at the current model
        // time rather than later.
        return toModelTime(0, SECOND);
    }
    if (timeout == eventOnRateChange) {
        return toModelTime(0, SECOND);
    }
    return super.evaluateTimeoutOf(timeout);
}

/**
 * Executes event's action
 * @param timeout reference to the timeout that issued event
 */
@MireMexInternalCodegenAPI
@Override
public void executeActionOf(EventTimeout timeout) {
    // Order matters: the user hook runs first, then the batch and its color are pushed into the
    // out port.
    if (timeout == eventOnNewBatchOut) {
        // User defined action 
        onNewBatchOut(batch);
        out.setBatch( batch, batchColor);
        return;
    }
    if (timeout == eventOnRateChange) {
        // User defined action 
        onRateChange(out.rate());
        
        return;
    }
    super.executeActionOf(timeout);
}

/**
 * Connects the given port to the given block; unless the port is out, propagates out to the block.
 * @param port
 *            port handle, which have been connected to the block
 * @param block
 *            another block to connect to
 * @return false if the base connection failed, else true
 */
@Override
boolean connectTo(FluidPort port, FluidBlock block) {
    // If the base connection fails nothing is propagated and the exit is not contacted.
    if (!super.connectTo(port, block)) {
        return false;
    }
    // A null port, as used by afterInitialize and by the exit's own call, also passes this test,
    // so out propagates to the block in that case too.
    if (port != out) {
        out.propagate(block);
    }
    // When an exit is connected and a real port was given, the same block is passed on to the exit
    // with a null port.
    if (port != null && connection != null) {
        connection.connectTo(null, block);
    }
    return true;
}

@Override
int reserveRates(int index) {
    // Index assignment is delegated to the out port, and its return value is passed back to the
    // caller unchanged.
    return out.assignIndex(index);
}

@Override
void addLevelElements() {
    // Compares the port's current rate with the solved value from getRate(out) using exact
    // inequality; only a difference updates the port and restarts eventOnRateChange.
    if (out.rate() != getRate(out)) {
        out.updateRate();
        eventOnRateChange.restart();
    }
}

/**
 * Sets up the rate constraints of the out port.
 */
@Override
void currentTime() {
    // Order of setup: the source constraint, then the rate cap, then the zero-rate constraint that
    // applies only while unconnected.
    sourceConstraint = addUnconnectedZeroRate(out);
    this.addLevelElements2();
    this.updateOutConstraint();
}

@Override
public String toString() {

    // Builds a multi-line report of rate, amount passed, count, connection and current batch, each
    // formatted in this block's units.
    String result = getFullName() + " - " + "FluidEnter" + "\n";
    result += "out: Rate = " + formatFlowRateUnits(out.rate(),
            getFlowRateUnits()) + "\n";
    result += "  Amount passed = " + formatAmountUnits(out.amountPassed(),
            getAmountUnits()) + "\n";
    // The value labelled Priority is getCount(out).
    result += "  Priority = " + getCount(out) + "\n";
    if (connection == null) {
        result += "Currently not connected\n";
    }
    else {
        result += "Connected to " + connection.getFullName() + "\n";
    }
    result += "Batch: " + out.batch() + "\n";
    return (result);
}

/**
 * @return total amount in cubic meters  that passed through this block
 */
public double amountPassed() {
    return this.out.amountPassed();
}

void setBatch(Object batch, Color color) {
    // A null batch is ignored, and so is a batch equal to the stored one; for example, sending
    // batch A twice then B restarts the event twice.
    if (batch != null && !batch.equals(this.batch)) {
        this.batch = batch;
        batchColor = color;
        eventOnNewBatchOut.restart();

    }
}

/**
 * Detaching only clears the handle. The zero-rate constraint follows the next time updateOutConstraint
 * runs.
 */
void makeMaster() {
    connection = null;
}

/**
 * Removes the out constraint and, when not connected, creates it anew.
 */
private void updateOutConstraint() {
    // Removal runs whether or not an exit is connected, so at most one zero-rate constraint from
    // this method is active.
    removeConstraint(outConstraint);

    if (connection == null) {
        outConstraint = addZeroRate(out);
    }
}

public boolean isConnected() {
    // True exactly when an exit handle is stored.
    if (this.connection != null) {
        return (true);
    }

    return (false);
}

void setConnection(FluidExit connection) {
    // Only stores the handle; the zero-rate constraint changes the next time updateOutConstraint
    // runs, and onStartup joins out to this handle.
    this.connection = connection;
}

public FluidExit getConnection() {
    return connection;
}

/**
 * Adds limit to out rate based on out flow parameters.
 */
private void addLevelElements2() {
    // The previous cap is removed before a new one is added, so repeated calls never stack two
    // caps on out.
    removeConstraint(rateLimitConstraint);
    rateLimitConstraint = addMaxRate(out, onLevelsCreated2());
}

private double onLevelsCreated2() {
    // For example, limitRateOut true with maxRateOut 10 gives a cap of 10; limitRateOut false
    // gives 1e10 whatever maxRateOut holds.
    return limitRateOut ? maxRateOut : MAXIMUM_RATE;

}

@Override
void onLevelsCreated() {
    // Clears the port's index after levels are created; reserveRates assigns a fresh one.
    out.resetIndex();
}

@Override
void beforeInitialize() {
    // Handles are cleared before initialization, so constraintsToString reports nothing and the
    // first removeConstraint calls receive null.
    sourceConstraint = null;
    outConstraint = null;
    rateLimitConstraint = null;

}


/**
 * Gets the amount of fluid that has passed through the block, converted from cubic meters to the
 * given units.
 * 
 * @param units
 *            the amount units
 * @return the amount of fluid that has passed
 */
public double amountPassed(AmountUnits units) {
    // The units' amount type is checked first, then the base value in cubic meters is converted.
    checkAmountType( units.getAmountType());
    return CUBIC_METER.convertTo( amountPassed(), units);
}

@Override
AmountType defaultAmountType() {
    // ANY unless the cap is active; then it is the amount type of cubic meters per second's amount
    // units, the units maxRateOut is held in.
    AmountType result = AmountType.ANY;
    if (limitRateOut) {
        result = getUnitsForCodeOf_maxRateOut().getAmountUnits().getAmountType();
    }
    return result;
}

/**
 * Gets the current output rate of the port.
 * 
 * @return the current output rate.
 */
public double currentRate() {
    return this.out.rate();
}

/**
 * Gets the current output rate of the port.
 * 
 * @param units
 *            the units of the output rate.
 * @return the current output rate in the given units.
 */
public double currentRate(FlowRateUnits units) {
    // Uses the amount type behind the flow units, then converts the base rate from cubic meters
    // per second.
    checkAmountType( units.getAmountUnits().getAmountType());
    return CUBIC_METER_PER_SECOND.convertTo( currentRate(), units);
}

/**
 * Units in which the output rate is shown.
 */
@Override
FlowRateUnits getFlowRateUnits() {
    return getUnitsForCodeOf_maxRateOut();
}

@Override
void afterInitialize() {
    super.afterInitialize();

    // The port first propagates to this block itself; an attached exit is then connected to this
    // block with a null port.
    this.out.propagate(this);
    if (connection != null) {
        connection.connectTo(null, this);
    }
}

/**
 * Returns the rate constraints currently imposed by this block, one per line.
 */
@Override
public String constraintsToString() {
    // Lists up to three constraints in the order source, cap, zero-rate, one per line; returns an
    // empty string when none is set.
    String result = "";
    if (sourceConstraint != null) {
        result += sourceConstraint + "\n";
    }

    if (rateLimitConstraint != null) {
        result += rateLimitConstraint + "\n";
    }

    if (outConstraint != null) {
        result += outConstraint + "\n";
    }
    return result;

}

/**
 * Resets the statistics of the out port.
 */
@Override
public void resetStats() {
    // Only the out port holds statistics here, so it is the only thing reset.
    this.out.resetStats();

}

private double onCreateBeforeLevels() {
    // Current model time as reported by time().
    return time();
}

@MireMexInternalCodegenAPI
@Override
public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
}

@MireMexInternalCodegenAPI
@Override
public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
}

@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDX_xjal() {
    // Rectangle 8 wide and 4 tall, offset from the shape's anchor, used as an invisible hit area.
    return new double[]{0.0, -8.0, -8.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDY_xjal() {
    return new double[]{0.0, 0.0, -4.0, -4.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDZ_xjal() {
    return new double[]{0.0, 0.0, 0.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconBackground_pointsDX_xjal() {
    // The same 8 by 4 rectangle followed by three points forming a right-pointing arrowhead, seven
    // points in all.
    return new double[]{0.0, -8.0, -8.0, 0.0, 0.0, 8.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconBackground_pointsDY_xjal() {
    return new double[]{0.0, 0.0, -4.0, -4.0, -7.0, -2.0, 3.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconBackground_pointsDZ_xjal() {
    return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDX_xjal() {
    // Triangle 8 deep and 10 tall used as the info button.
    return new double[]{0.0, 8.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[]{0.0, -5.0, -10.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return new double[]{0.0, 0.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButtonLine_pointsDX_xjal() {
    // Vertical stroke 4 long drawn over the info button.
    return new double[]{0.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButtonLine_pointsDY_xjal() {
    return new double[]{0.0, 4.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButtonLine_pointsDZ_xjal() {
    return new double[]{0.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconDrop_pointsDX_xjal() {
    // Nine control points of a closed curve drawn as the drop icon.
    return new double[]{0.0, 0.0, -5.0, 0.0, 5.0, 0.0, 0.0, 0.0, 2.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconDrop_pointsDY_xjal() {
    return new double[]{0.0, 0.0, 7.0, 7.0, 7.0, 0.0, 0.0, -3.333, -2.333};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconDrop_pointsDZ_xjal() {
    return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
}

@MireMexInternalCodegenAPI
private void addLevel2Elements() {
    // The four comment shapes, all made invisible in initializeStructure, are placed on level2.
    level2.addAll(new LevelElement[]{commentLine, commentText, commentLine1, commentText1});
}

@MireMexInternalCodegenAPI
@Override
public boolean onShapeClick(int shapeId, int which, double x, double y) {
    // Return values differ by shape: the info group and info button return false, the click sensor
    // and drop return true, and unknown ids go to the superclass.
    switch (shapeId) {
        case _iconInfo: {
            // Clicking the counters group itself hides the counters.
            ShapeGroup icon = iconInfo;
            setCountersVisible(false);
            return false;
        }
        case _iconClickSensor: {
            ShapePolyLine icon = iconClickSensor;}
        return true;
        case _iconInfoButton: {
            ShapePolyLine icon = iconInfoButton;
            // если счетчики невидны, делаем их видимыми, иначе скрываем
            if (!isCountersVisible()) {
                setCountersVisible(true);
            }
            else {
                setCountersVisible(false);
            }
        }
            return false;
        case _iconDrop: {
            ShapeCurve icon = iconDrop;
        }
            return true;
        default:
            return super.onShapeClick(shapeId, which, x, y);
    }
}

@MireMexInternalCodegenAPI
private void updateRateText(ShapeText shape) {
    // Position is reset on every redraw so the text stays anchored at the same offset.
    shape.setX(1);
    shape.setY(0);
 
    // Shows the port's current rate as the text.
    shape.setText(out.rate());
}

@MireMexInternalCodegenAPI
private void updateAmountText(ShapeText shape) {
    shape.setX(-24);
    shape.setY(-6);
 
    // Shows the total amount passed as the text.
    shape.setText(this.amountPassed());
}

@MireMexInternalCodegenAPI
private void updateGroupVisibility(ShapeGroup shape) {
    // The counters group is visible exactly when isCountersVisible() is true, which the info
    // button toggles.
    shape.setVisible(isCountersVisible());
 
}

@MireMexInternalCodegenAPI
private void updateLineFill(ShapePolyLine shape) {
    // Color is computed from whether any fluid has passed, the batch display setting, the current
    // rate and the port's color.
    shape.setFillColor(FluidColors.fillColor( this.amountPassed() > 0, showBatchesInFlowchart, out.rate(),
    out.color()));
}

@MireMexInternalCodegenAPI
private void updateButtonFill(ShapePolyLine shape) {
    shape.setFillColor(FluidColors.infoButtonColor);

 
}

@MireMexInternalCodegenAPI
private void updateButtonLine(ShapePolyLine shape) {
    shape.setLineColor(ColorConstants.white);

}

@MireMexInternalCodegenAPI
private void updateOvalActivity(ShapeOval shape,int i) {
    // Ovals are shown only while the rate is strictly positive.
    boolean visible = out.rate() > 0;
    shape.setVisible(visible);
    if(visible) {

        double delta =  FluidColors.animationOffset( this, 20.0);
        // Copies sit 5 apart and wrap within a 20-wide band; with delta 7, copy 0 sits at -3 and
        // copy 3 at (15+7)%20-10 = -8.
        shape.setX(-10.0 + (5*i + delta) % 20.0);
        shape.setFillColor(FluidColors.activityColor);
    }

}

@MireMexInternalCodegenAPI
protected ShapeOval _ovalActivityOut_createShapeWithStaticProperties_xjal(
        int i) {

    // Static properties: every copy starts at x -10 with radius 1; only x, fill and visibility
    // change later.
    return new ShapeOval(SHAPE_DRAW_2D, true, -10.0, 0.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0,
        LINE_STYLE_SOLID);
}

/**
 * Number of copies of the {@link #ovalActivityOut} shape.
 */
@MireMexInternalCodegenAPI
private int createLevel() {
    // Replication count read by ovalActivityOut's getReplication.
    return 4;
}

@MireMexInternalCodegenAPI
private void updateDropFill(ShapeCurve shape) {
    shape.setFillColor(FluidColors.fillColor( this.amountPassed() > 0, showBatchesInFlowchart, out.rate(),
    out.color()));
}

@MireMexInternalCodegenAPI
private void updateErrorIndicator(ShapeOval shape) {
    // The indicator is visible only while out.isError() is true, and is colored only when visible.
    boolean visible = out.isError();
    shape.setVisible(visible);
    if(visible) {

        shape.setFillColor(FluidColors.errorColor);
    }
}

public Level[] getLevels() {
    // Null until createLevels7 has run.
    return this.levels;
}

@MireMexInternalCodegenAPI
private void initializeStructure() {
    // Clickable shapes forward onClick to onShapeClick with their own id; animated shapes run
    // their update helper before the superclass update.
    this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 89.0, 52.0, 0.0, null, null, 4,
        _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(),
        true, 10.0, 1.0, LINE_STYLE_SOLID) {

        @MireMexInternalCodegenAPI
        @Override
        public boolean onClick(double x, double y) {
            return onShapeClick(_iconClickSensor,0,x,y);
        }
    };
    this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, -11.0, -9.0, 0.0, 0.0, ColorConstants.blue, ".",
        _iconInfoOut_Font, ALIGNMENT_LEFT) {

        @Override
        public void updateDynamicProperties() {
            updateRateText(this);
            super.updateDynamicProperties();
        }
    };
    this.iconInfoPassed = new ShapeText(SHAPE_DRAW_2D, true, -8.0, -9.0, 0.0, 0.0, ColorConstants.blue, ".",
        _iconInfoPassed_Font, ALIGNMENT_RIGHT) {

        @Override
        public void updateDynamicProperties() {
            updateAmountText(this);
            super.updateDynamicProperties();
        }
    };
    this.iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 89.0, 52.0, 0.0, null, _iconBackground_Fill_Color, 7,
        _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(),
        false, 10.0, 1.0, LINE_STYLE_SOLID) {

        @Override
        public void updateDynamicProperties() {
            updateLineFill(this);
            super.updateDynamicProperties();
        }
    };
    this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 89.0, 55.0, 0.0, null, null, 3,
        _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(),
        true, 10.0, 1.0, LINE_STYLE_SOLID) {

        @Override
        public void updateDynamicProperties() {
            updateButtonFill(this);
            super.updateDynamicProperties();
        }

        @MireMexInternalCodegenAPI
        @Override
        public boolean onClick(double x, double y) {
            return onShapeClick(_iconInfoButton,0,x,y);
        }
    };
    this.iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 89.0, 48.0, 0.0, null, null, 2,
        _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(),
        _iconInfoButtonLine_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID) {

        @Override
        public void updateDynamicProperties() {
            updateButtonLine(this);
            super.updateDynamicProperties();
        }
    };
    // Replicated shape whose copies are made by createShape and updated per index by
    // updateOvalActivity.
    this.ovalActivityOut = new ReplicatedShape<ShapeOval>() {

        @Override
        public Class<ShapeOval> getShapeClass() {
            return ShapeOval.class;
        }

        @Override
        public int getReplication() {
            return createLevel();
        }

        public ShapeOval createShape(int i) {
            return _ovalActivityOut_createShapeWithStaticProperties_xjal(i);
        }

        public void updateShape(ShapeOval shape, int i) {
            updateOvalActivity(shape, i);
        }

        @Override
        public ShapeOval createShapeWithStaticProperties_xjal(int i) {
            return createShape(i);
        }

        @Override
        public void setShapeDynamicProperties_xjal(ShapeOval shape, int i) {
            updateShape(shape, i);
        }
    };
    this.iconDrop = new ShapeCurve(true, -12.0, -9.0, null, _iconDrop_Fill_Color, 9, true,
        _iconDrop_pointsDX_xjal(), _iconDrop_pointsDY_xjal(), false, 1.0, LINE_STYLE_SOLID) {

        @Override
        public void updateDynamicProperties() {
            updateDropFill(this);
            super.updateDynamicProperties();
        }

        @MireMexInternalCodegenAPI
        @Override
        public boolean onClick(double x, double y) {
            return onShapeClick(_iconDrop,0,x,y);
        }
    };
    this.indicatorOutError = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 3.0,
        LINE_STYLE_SOLID) {

        @Override
        public void updateDynamicProperties() {
            updateErrorIndicator(this);
            super.updateDynamicProperties();
        }
    };
    // Comment shapes are created hidden, so they never appear on level2.
    this.commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 190.0, 400.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0,
        1.0, 10.0, LINE_STYLE_SOLID);
    this.commentLine.setVisible(false);
    this.commentText = new ShapeText(SHAPE_DRAW_2D, false, 190.0, 385.0, 0.0, 0.0, ColorConstants.black, "Batches",
        _commentText_Font, ALIGNMENT_LEFT);
    this.commentText.setVisible(false);
    this.commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 190.0, 600.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0,
        1.0, 10.0, LINE_STYLE_SOLID);
    this.commentLine1.setVisible(false);
    this.commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 190.0, 585.0, 0.0, 0.0, ColorConstants.black, "Animation",
        _commentText1_Font, ALIGNMENT_LEFT);
    this.commentText1.setVisible(false);
}

@MireMexInternalCodegenAPI
private void updateStructure() {
    // Groups are built after their child shapes exist, so this runs in doCreate after
    // initializeStructure has run from the constructor.
    this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 100.0, 50.0, 0.0, 0.0,
        iconInfoOut, iconInfoPassed) {

        @Override
        public void updateDynamicProperties() {
            updateGroupVisibility(this);
            super.updateDynamicProperties();
        }

        @MireMexInternalCodegenAPI
        @Override
        public boolean onClick(double x, double y) {
            return onShapeClick(_iconInfo,0,x,y);
        }
    };
    // Groups the moving ovals and the drop into a single icon element.
    this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 90.0, 50.0, 0.0, 0.0,
        ovalActivityOut, iconDrop);
    this.iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 100.0, 50.0, 0.0, 0.0,
        indicatorOutError);
}

@MireMexInternalCodegenAPI
private void resetVariables() {
}

private void createLevels7() {
    // level2 must exist before the levels array is built and before the shapes that later join it
    // are created.
    this.level2 = new Level(this,"level2", SHAPE_DRAW_2D3D, 0.0,true, true);
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level2});
    initializeStructure();
}

@MireMexInternalCodegenAPI
@Override
public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
}

@MireMexInternalCodegenAPI
@Override
public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
}

@MireMexInternalCodegenAPI
@Override
public String getNameOf(Port<?,?> port) {
    if (port == out) {
        return "out";
    }
    return super.getNameOf(port);
}

public FluidEnter(Engine engine, Agent owner, AgentList<? extends FluidEnter> population) {
    // The structure is built right after the superclass constructor, so levels and shapes exist
    // before doCreate.
    super(engine, owner, population);
    initStructure6();
}

@MireMexInternalCodegenAPI
@Override
public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // Runs after the superclass has handled the new owner; initOwner is empty here.
    initOwner();
}

@MireMexInternalCodegenAPI
@Override
public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Rebuilds levels and shapes when the base structure is instantiated.
    initStructure6();
}

@MireMexInternalCodegenAPI
private void initStructure6() {
    createLevels7();
    initOwner();
}

@MireMexInternalCodegenAPI
private void initOwner() {
}

/**
 * This constructor builds no structure; instantiateBaseStructure_xjal does that later.
 */
public FluidEnter() {
}

public FluidEnter( boolean limitRateOut, double maxRateOut, boolean showBatchesInFlowchart)
{
    // Parameter fields are assigned directly, without validation or re-solving; onStartup
    // validates maxRateOut later.
    markParametersAreSet();
    this.limitRateOut = limitRateOut;
    this.maxRateOut = maxRateOut;
    this.showBatchesInFlowchart = showBatchesInFlowchart;
}

@MireMexInternalCodegenAPI
@Override
public void doCreate() {
    super.doCreate();
    // Batch state is cleared before the presentation is set up, so the first non-null setBatch
    // always counts as new.
    resetBatch();
    final ExtRootModelAgent uExtRootModelAgent = getRootAgent().ext(ExtRootModelAgent.class);
    Map UsdCollections = (Map)(uExtRootModelAgent.getCustomObject("UsdCollections", () -> new LinkedHashMap<>()));
    // The groups are built first, then level2 is filled and initialized, then the presentation,
    // replicated ovals and icon in turn.
    updateStructure();
    addLevel2Elements();
    level2.initialize();
    presentation.initialize_xjal(false, false,
        level2        );
    {
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    }
    // Creates the oval copies, whose count comes from createLevel.
    ovalActivityOut.createShapes();
    icon.initialize_xjal(
    (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.fluid.FluidEnter.icon", "modelElementDescriptors"),    
    true,
    true,
        iconClickSensor,
        iconInfo,
        iconBackground,
        iconInfoButton,
        iconInfoButtonLine,
        iconMnemonic,
        iconIndicators        );
    // Applies a fixed offset to the icon once its shapes are registered.
    icon.setIconOffsets(70.0, 40.0);
    setupInitialConditions_xjal(FluidEnter.class);
    resetVariables();
}

@MireMexInternalCodegenAPI
@Override
public void doStart() {
    super.doStart();
    // Both events are started here; afterwards only setBatch and addLevelElements restart them.
    this.eventOnNewBatchOut.start();
    this.eventOnRateChange.start();
}

@MireMexInternalCodegenAPI
@Override
public void onStartup() {
    super.onStartup();
    // The flag makes this block run only on the first call while it is false.
    if (!startUpExecutedWorkaround) {
        startUpExecutedWorkaround = true;
        // Validates maxRateOut, then activates out and joins it to the current connection, which
        // may be null.
        checkNonNegative("maxRateOut",   maxRateOut);
        checkTinyDelta("maxRateOut",   maxRateOut);
        out.activate();
        joinPortBlock( out, connection);
    }
}

@MireMexInternalCodegenAPI
@Override
public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    // Clears batch and color so the first non-null setBatch of a run always restarts the batch
    // event.
    resetBatch();
}

@MireMexInternalCodegenAPI
private void resetBatch() {
    batch = null;
    batchColor = null;
}

/**
 * Returns the specific population this agent belongs to.
 */
public AgentList<? extends FluidEnter> getPopulation() {
    return (AgentList<? extends FluidEnter>) super.getPopulation();
}

/**
 * Find agents in the specified distance.
 */
public List<? extends FluidEnter> agentsInRange(double distance) {
    return (List<? extends FluidEnter>) super.agentsInRange(distance);
}

/**
 * Checks if events of specified originator may be logged to a database.
 */
@MireMexInternalCodegenAPI
@Override
public boolean isLoggingToDB(EventOriginator originator) {
    // Neither event of this block is logged to a database; other originators defer to the
    // superclass.
    if (originator == eventOnNewBatchOut) {
        return false;
    }
    if (originator == eventOnRateChange) {
        return false;
    }
    return super.isLoggingToDB(originator);
}

@MireMexInternalCodegenAPI
@Override
public void onDestroy() {
    // Both events and the out port are destroyed before the superclass cleanup runs.
    eventOnNewBatchOut.onDestroy();
    eventOnRateChange.onDestroy();
    out.onDestroy();
    super.onDestroy();
}

}
