/*
 * Routes one incoming fluid flow to exactly one of two outputs and passes the batch on the input
 * to that output. Each parameter setter stores the new value and calls a change hook. Once the
 * owner state is ready, the hooks rebuild the rate constraints and call solve. A batch that
 * reaches the input goes through holdBatch, which restarts a zero-delay event. That event's action
 * picks the output, optionally through condition(), calls onNewBatchIn and hands the batch to the
 * chosen port. The shapes draw the active route, per-port rates and per-port error markers.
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

public class FluidSelectOutput extends FluidBlock{


/**
 * When true, each new distinct batch picks its output through condition() before it is forwarded.
 */
public boolean selectOnCondition;

/**
 * True routes flow to out1 and false routes it to out2; the unselected output is held at zero rate
 * by makeMaster.
 */
public boolean selectOutput1;

/**
 * Only when true does maxRateOut cap both outputs; otherwise effectiveMaxRate falls back to
 * MAXIMUM_RATE.
 */
public boolean limitRateOut;

/**
 * Always stored in cubic meters per second; the unit-taking accessor and setter convert to and
 * from this unit.
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
public double maxRateOut;

/**
 * Passed to FluidColors.lineColor when the route line of the selected output is coloured.
 */
public boolean showBatchesInFlowchart;



@MireMexInternalCodegenAPI
public boolean _selectOnCondition_DefaultValue_xjal() {
    return false;
}

/**
 * Returns early on an equal value, so the hooks and onChange run only on a real change.
 */
public void set_selectOnCondition(boolean _newValue){
    if(_newValue == selectOnCondition){
        return;
    }
    boolean oldValue = selectOnCondition;
    selectOnCondition = _newValue;
    onChange_selectOnCondition_xjal(oldValue);
    onChange();
}
protected void onChange_selectOnCondition(){
    onChange_selectOnCondition_xjal(selectOnCondition);
}
@MireMexInternalCodegenAPI
protected void onChange_selectOnCondition_xjal(boolean _oldValue){
}

/**
 * Decides the output when selectOnCondition is true; true means out1 and false means out2, so this
 * default always picks out1.
 */
public boolean condition(Object batch) {
    return true;
}
@MireMexInternalCodegenAPI
public boolean _selectOutput1_DefaultValue_xjal() {
    return true;
}

    public void set_selectOutput1(boolean _newValue){
        if(_newValue == selectOutput1){
            return;
        }
        boolean oldValue = selectOutput1;
        selectOutput1 = _newValue;
        onChange_selectOutput1_xjal(oldValue);
        onChange();
    }
    protected void onChange_selectOutput1(){
        onChange_selectOutput1_xjal(selectOutput1);
    }
    @MireMexInternalCodegenAPI
    protected void onChange_selectOutput1_xjal(boolean _oldValue){
        // The constraint swap and re-solve happen only once the owner state is initialized; before
        // that, the constraints are built by currentTime.
        if(initOwnerState()){
            makeMaster();

            solve(true,false);
        }

        // A batch already on the input is re-sent to the newly selected output, so the switch
        // moves the current batch along with the flow.
        if(in.batch()!=null){
            if(selectOutput1) {
                out1.setBatch(in.batch(), in.color());
            }
            else {
                out2.setBatch(in.batch(), in.color());
            }
        }
    }
@MireMexInternalCodegenAPI
public boolean _limitRateOut_DefaultValue_xjal() {
    return false;
}

public void set_limitRateOut(boolean _newValue){
    if(_newValue == limitRateOut){
        return;
    }
    boolean oldValue = limitRateOut;
    limitRateOut = _newValue;
    onChange_limitRateOut_xjal(oldValue);
    onChange();
}
protected void onChange_limitRateOut(){
    onChange_limitRateOut_xjal(limitRateOut);
}
@MireMexInternalCodegenAPI
protected void onChange_limitRateOut_xjal(boolean _oldValue){
        if(initOwnerState()){
            updateOutputRateConstraints();

            solve(true,false);
        }
}
@MireMexInternalCodegenAPI
public double _maxRateOut_DefaultValue_xjal() {
    // With the default limitRateOut of false, this 10 m³/s cap is ignored until the limit is
    // turned on.
    return 10.0;
}

/**
 * Converts the stored m³/s value into the requested units; the field itself never changes.
 */
public double maxRateOut( FlowRateUnits _units ){
    return CUBIC_METER_PER_SECOND.convertTo(maxRateOut, _units );
}

/**
 * Converts the given value into m³/s first, so the base setter and its checks always see m³/s.
 */
public void set_maxRateOut( double _v, FlowRateUnits _units ){
    set_maxRateOut( _units.convertTo( _v, CUBIC_METER_PER_SECOND));
}


public void set_maxRateOut( double _newValue ){
    // Equal values are ignored, so validation and re-solving run only on a real change.
    if(_newValue == maxRateOut){
        return;
    }
    double oldValue = maxRateOut;
    maxRateOut = _newValue;
    onChange_maxRateOut_xjal(oldValue);
    onChange();
}
protected void onChange_maxRateOut(){
    onChange_maxRateOut_xjal(maxRateOut);
}
@MireMexInternalCodegenAPI
protected void onChange_maxRateOut_xjal(double _oldValue){
        // Validation runs before the owner-state check, so a negative or too-small value is
        // rejected even before the constraints exist.
        checkNonNegative("maxRateOut", maxRateOut);
        checkTinyDelta("maxRateOut", maxRateOut);
        // Until the owner state is ready, only the field changes; the cap is applied later by
        // currentTime.
        if(initOwnerState()) {
            updateOutputRateConstraints();
            solve(true,false);
        }
}
@MireMexInternalCodegenAPI
public FlowRateUnits getUnitsForCodeOf_maxRateOut(){
    return CUBIC_METER_PER_SECOND;
}

@MireMexInternalCodegenAPI
public FlowRateUnits getUnitsOf_maxRateOut(){
    return CUBIC_METER_PER_SECOND;
}

@MireMexInternalCodegenAPI
public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
    return true;
}

public void set_showBatchesInFlowchart(boolean _newValue){
    if(_newValue == showBatchesInFlowchart){
        return;
    }
    boolean oldValue = showBatchesInFlowchart;
    showBatchesInFlowchart = _newValue;
    onChange_showBatchesInFlowchart_xjal(oldValue);
    onChange();
}
protected void onChange_showBatchesInFlowchart(){
    onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
}
@MireMexInternalCodegenAPI
protected void onChange_showBatchesInFlowchart_xjal(boolean _oldValue){
}


/**
 * Called from the new-batch event after any condition-based selection and before the batch is
 * forwarded; empty by default.
 */
public void onNewBatchIn(Object batch) {
}

/**
 * Called from the rate-change event with the three current port rates; empty by default.
 */
public void onRateChange(double rateIn, double rateOut1, double rateOut2) {
}




/**
 * Every batch received on the input goes to holdBatch, which filters out null and repeated
 * batches.
 */
public FluidInPort in = new FluidInPort(this) {
    @Override
    void onBatchReceived(Object batch, Color color) {
        FluidSelectOutput.this.holdBatch(batch, color);
    }
};
/**
 * The two output ports, created as empty anonymous subclasses of FluidOutPort.
 */
public FluidOutPort out1 = new FluidOutPort(this) {};
public FluidOutPort out2 = new FluidOutPort(this) {};
    /**
     * The zero-rate constraint on whichever output is not selected; makeMaster replaces it.
     */
    private RateConstraint selectedConstraint;
    /**
     * These two hold the maximum-rate caps on each output; updateOutputRateConstraints replaces
     * them as a pair.
     */
    private RateConstraint out1RateConstraint;
    private RateConstraint out2RateConstraint;
    /**
     * The zero-rate constraints that currentTime adds for ports left unconnected.
     */
    private RateConstraint out2InConstraint;
    private RateConstraint inConstraint;
    /**
     * The sum constraint that links out1, out2 and in.
     */
    private RateConstraint jointConstraint;
    private RateConstraint out1InConstraint;
    /**
     * The last distinct non-null batch seen on the input and its colour; the new-batch event
     * forwards these.
     */
    private Object currentBatch;
    private Color batchColor;

    /**
     * Both events use a zero timeout; restarting them defers their action to an event at the
     * current model time rather than running it inline.
     */
    public EventTimeout eventOnNewBatchIn = new EventTimeout(this);
    public EventTimeout eventOnRateChange = new EventTimeout(this);

protected ShapeText iconInfoIn;
protected ShapeText iconInfoOut1;
protected ShapeText iconInfoOut2;
protected ShapeGroup iconInfo;
protected ShapePolyLine iconBackground2;
protected ShapeLine iconBackground1;
protected ShapePolyLine iconInfoButton;
protected ShapePolyLine iconInfoButtonLine;
protected ShapeOval indicatorInError;
protected ShapeOval indicatorOut1Error;
protected ShapeOval indicatorOut2Error;
protected ShapeGroup iconIndicators;

protected ShapeLine commentLine;
protected ShapeText commentText;
protected ShapeLine commentLine1;
protected ShapeText commentText1;

    protected Level level2;




/**
 * No statecharts are declared, so the count is zero.
 */
@MireMexInternalCodegenAPI
protected static final int _STATECHART_COUNT_xjal = 0;

@MireMexInternalCodegenAPI
protected static final Font  _iconInfoIn_Font = new Font("SansSerif",0,10);

@MireMexInternalCodegenAPI
protected static final Font  _iconInfoOut1_Font = _iconInfoIn_Font;

@MireMexInternalCodegenAPI
protected static final Font  _iconInfoOut2_Font = _iconInfoIn_Font;

@MireMexInternalCodegenAPI
protected static final Font  _commentText_Font = new Font("SansSerif",0,12);

@MireMexInternalCodegenAPI
protected static final Font  _commentText1_Font = _commentText_Font;

protected static final Color _iconBackground2_Line_Color = new Color(0xFF575FD4,true);
protected static final Color _iconBackground1_Line_Color = new Color(0xFF575FD4,true);

/**
 * Shape ids passed as id0 to onShapeClick, which uses them to tell which shape was clicked.
 */
@MireMexInternalCodegenAPI
protected static final int _iconInfoIn = 3;

@MireMexInternalCodegenAPI
protected static final int _iconInfoOut1 = 4;

@MireMexInternalCodegenAPI
protected static final int _iconInfoOut2 = 5;

@MireMexInternalCodegenAPI
protected static final int _iconInfo = 6;

@MireMexInternalCodegenAPI
protected static final int _iconBackground2 = 7;

@MireMexInternalCodegenAPI
protected static final int _iconBackground1 = 8;

@MireMexInternalCodegenAPI
protected static final int _iconInfoButton = 9;

@MireMexInternalCodegenAPI
protected static final int _iconInfoButtonLine = 10;

@MireMexInternalCodegenAPI
protected static final int _indicatorInError = 11;

@MireMexInternalCodegenAPI
protected static final int _indicatorOut1Error = 12;

@MireMexInternalCodegenAPI
protected static final int _indicatorOut2Error = 13;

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
 * One past the highest shape id used here.
 */
@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 19;


    @MireMexInternalCodegenAPI
    private static String[] parameterNames;
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors9 = createElementDescriptors(FluidSelectOutput.class);
    /**
     * This instance's levels, set by updateStructure: the inherited levels followed by level2.
     */
    private Level[] levels9;

/**
 * Output cap used when limitRateOut is false, large enough to leave the outputs effectively
 * unlimited.
 */
public static final double MAXIMUM_RATE=1e10;

    /**
     * Default empty constructor.
     */
      
    public FluidSelectOutput() 
    {
    }

    /**
     * Constructor for setting parameter values at creation time.
     */
    public FluidSelectOutput(boolean _selectOnCondition, boolean _selectOutput1, boolean _limitRateOut, double _maxRateOut, boolean _showBatchesInFlowchart) 
    {
        // Fields are then written directly, so no change hook or solve runs during construction.
        markParametersAreSet();
        selectOnCondition  = _selectOnCondition;
        selectOutput1  = _selectOutput1;
        limitRateOut  = _limitRateOut;
        maxRateOut  = _maxRateOut;
        showBatchesInFlowchart  = _showBatchesInFlowchart;
    }
    
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    
        // Defaults are false, true, false, 10.0 and true, which route to out1 with no rate limit.
        selectOnCondition  = _selectOnCondition_DefaultValue_xjal();
        selectOutput1  = _selectOutput1_DefaultValue_xjal();
        limitRateOut  = _limitRateOut_DefaultValue_xjal();
        maxRateOut  = _maxRateOut_DefaultValue_xjal();
        showBatchesInFlowchart  = _showBatchesInFlowchart_DefaultValue_xjal();
    }
    
    @Override
    public boolean setParameter(String variable, Object value, boolean useSetters)
    {
        switch(variable){
        case "selectOnCondition":
            // With setters, change hooks run and may re-solve; without them, only the field
            // changes.
            if (useSetters) {
                // The cast unboxes a Boolean, so a non-Boolean value throws ClassCastException and
                // null throws NullPointerException.
                set_selectOnCondition((boolean)value);
            }
            else {
                selectOnCondition  = (boolean)value;
            }
            return true;
        case "selectOutput1":
            if (useSetters) {
                set_selectOutput1((boolean)value);
            }
            else {
                selectOutput1  = (boolean)value;
            }
            return true;
        case "limitRateOut":
            if (useSetters) {
                set_limitRateOut((boolean)value);
            }
            else {
                limitRateOut  = (boolean)value;
            }
            return true;
        case "maxRateOut":
            if (useSetters) {
                // Any Number is accepted, such as an Integer 5, which becomes 5.0 m³/s.
                set_maxRateOut(((Number)value).doubleValue());
            }
            else {
                maxRateOut  = ((Number)value).doubleValue();
            }
            return true;
        case "showBatchesInFlowchart":
            if (useSetters) {
                set_showBatchesInFlowchart((boolean)value);
            }
            else {
                showBatchesInFlowchart  = (boolean)value;
            }
            return true;
        default:
            // Names not handled here go to the superclass, which decides the result for unknown
            // names.
            return super.setParameter(variable, value, useSetters);
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String variable)
    {
        switch(variable){
        case "selectOnCondition":
            // Primitive fields are boxed so the generic return can be cast by the caller.
            return (T) Boolean.valueOf(selectOnCondition);
        case "selectOutput1":
            return (T) Boolean.valueOf(selectOutput1);
        case "limitRateOut":
            return (T) Boolean.valueOf(limitRateOut);
        case "maxRateOut":
            return (T) Double.valueOf(maxRateOut);
        case "showBatchesInFlowchart":
            return (T) Boolean.valueOf(showBatchesInFlowchart);
        default:
            return super.getParameter(variable);
        }
    }
    
    @Override
    public String[] getParameterNames()
    {
        // The first call appends the five names after the inherited ones; later calls return the
        // same cached array.
        if (parameterNames == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("selectOnCondition");
            list.add("selectOutput1");
            list.add("limitRateOut");
            list.add("maxRateOut");
            list.add("showBatchesInFlowchart");
            parameterNames = list.toArray(new String[list.size()]);
        }
        return parameterNames;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors9;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout eventTimeout) {
        // Events are matched by identity, so only these two exact objects get the local names.
        if (eventTimeout == eventOnNewBatchIn) {
            return "eventOnNewBatchIn";
        }
        if (eventTimeout == eventOnRateChange) {
            return "eventOnRateChange";
        }
        return super.getNameOf(eventTimeout);
    }


    @Override
    @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
        if (eventTimeout == eventOnNewBatchIn) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        if (eventTimeout == eventOnRateChange) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        return super.getModeOf(eventTimeout);
    }


    @Override
    @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
        if (eventTimeout == eventOnNewBatchIn) {
            // Both events are first scheduled at zero seconds of model time.
            return toModelTime(0, SECOND);
        }
        if (eventTimeout == eventOnRateChange) {
            return toModelTime(0, SECOND);
        }
        return super.getFirstOccurrenceTime(eventTimeout);
    }


    @Override
    @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout eventTimeout) {
        if (eventTimeout == eventOnNewBatchIn) {
            // A zero timeout makes each restart fire the action at the current model time.
            return toModelTime(0, SECOND);
        }
        if (eventTimeout == eventOnRateChange) {
            return toModelTime(0, SECOND);
        }
        return super.evaluateTimeoutOf(eventTimeout);
    }


    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout eventTimeout) {
        if (eventTimeout == eventOnNewBatchIn) {
            eventTimeout = eventOnNewBatchIn;
                   // Condition-based selection goes through select(), which may switch outputs and
                   // re-send in.batch() through the selectOutput1 change hook.
                   if(selectOnCondition)
                {
                    if(condition( currentBatch )) select(1 );
                    else select(2 );
                }

                onNewBatchIn( currentBatch );

                // The held batch is then forwarded again to whichever output selectOutput1 now
                // names.
                if (selectOutput1) out1.setBatch( currentBatch, batchColor);
                else out2.setBatch( currentBatch, batchColor);
            return;
        }
        if (eventTimeout == eventOnRateChange) {
            eventTimeout = eventOnRateChange;
                   // Reports the input rate and both output rates as cached on the ports after
                   // addLevelElements updated them.
                   onRateChange(in.rate(), out1.rate(), out2.rate());
            return;
        }
        super.executeActionOf(eventTimeout);
    }

  
    @Override
    boolean connectTo(FluidPort to, FluidBlock block) {
        // Only after a successful connection does the block pass the connected block through the
        // other two ports.
        boolean res = super.connectTo(to, block);
        if (!res) return false;
        // The port that was just connected is skipped; the other two propagate the block.
        if (to != in) in.propagate(block);
        if (to != out1) out1.propagate(block);
        if (to != out2) out2.propagate(block);
        return true;
    }
  
    @Override
    int reserveRates(int ind) {
        // Indices are handed out in the order in, out1, out2, each starting from the value the
        // previous port returned; for example, a start of 4 gives indices from 4 upward and
        // returns the next free index.
        ind = in.assignIndex(ind);
        ind = out1.assignIndex(ind);
        ind = out2.assignIndex(ind);
        return ind;
    }

    private void makeMaster() {
        // The old constraint is removed first, so exactly one zero-rate constraint sits on the
        // unselected output.
        removeConstraint(selectedConstraint);
        selectedConstraint = selectOutput1 ? addZeroRate(out2) : addZeroRate(out1);
    }

    @Override
    void addLevelElements() {
        // If any port's cached rate differs from getRate, all three caches are refreshed together
        // and one rate-change event is restarted.
        if (in.rate() != getRate(in) || out1.rate() != getRate(out1) || out2.rate() != getRate(out2)) {
            in.updateRate();
            out1.updateRate();
            out2.updateRate();
            eventOnRateChange.restart();
        }
    }

    @Override
      void currentTime() {
        // Builds the full constraint set in a fixed order: zero rate on unconnected ports, the sum
        // link, the zero rate on the unselected output, then the output caps.
        inConstraint = addUnconnectedZeroRate(in);
        out1InConstraint = addUnconnectedZeroRate(out1);
        out2InConstraint = addUnconnectedZeroRate(out2);
        jointConstraint = addSumRate(out1, out2, in);
        makeMaster();
        updateOutputRateConstraints();
    }

    private void updateOutputRateConstraints(){
        // Each cap is removed before it is re-added, so repeated calls replace the caps instead of
        // stacking them.
        removeConstraint(out1RateConstraint);
        // Both outputs get the same cap; with limitRateOut true and maxRateOut 10 each is capped
        // at 10 m³/s, otherwise at 1e10.
        out1RateConstraint = addMaxRate(out1, effectiveMaxRate());
        removeConstraint(out2RateConstraint);
        out2RateConstraint = addMaxRate(out2, effectiveMaxRate());

    }

    /**
     * Flips the selection through the setter so the hooks run, then reports the new output; from
     * out1 this returns 2.
     */
    public int toggle() {
        set_selectOutput1(!selectOutput1);
        return selectOutput1 ? 1 : 2;
    }

    public void select(int output) {
        // Values outside 1..2 fail the range check before anything changes; 1 selects out1 and 2
        // selects out2.
        checkInRange("output in select()", output, 1, 2);
        set_selectOutput1(output == 1);
    }

    @Override
    public String toString() {
        String s = this.getFullName() + " - " + "FluidSelectOutput" + '\n';
        // Rates use getFlowRateUnits, which is m³/s, and amounts use getAmountUnits.
        s += "in: Rate = " + formatFlowRateUnits(in.rate(), getFlowRateUnits()) + '\n';
        s += "  Amount passed = " + formatAmountUnits(in.amountPassed(), getAmountUnits()) + '\n';
        s += "  Priority = " + getCount(in) + '\n';
        s += "out1: Rate = " + formatFlowRateUnits(out1.rate(), getFlowRateUnits()) + '\n';
        s += "  Amount passed = " + formatAmountUnits(out1.amountPassed(), getAmountUnits()) + '\n';
        s += "  Priority = " + getCount(out1) + '\n';
        s += "out2: Rate = " + formatFlowRateUnits(out2.rate(), getFlowRateUnits()) + '\n';
        s += "  Amount passed = " + formatAmountUnits(out2.amountPassed(), getAmountUnits()) + '\n';
        s += "  Priority = " + getCount(out2) + '\n';
        s += "Maximum output rate = " + formatFlowRateUnits(effectiveMaxRate(), getFlowRateUnits()) + '\n';
        s += "Selected output: " + (selectOutput1 ? "1" : "2") + '\n';
        s += "Batch: " + in.batch() + '\n';
        return s;
    }

    public double amountPassed() {
        // Taken from the input port alone.
        return in.amountPassed();
    }

    private void holdBatch(Object batch, Color color) {
        // Null batches and batches equal to the one held are ignored, so a repeated batch does not
        // fire the event again.
        if (batch != null && !batch.equals(currentBatch)) {
            currentBatch = batch;
            batchColor = color;
            eventOnNewBatchIn.restart();
        }
    }

    private double effectiveMaxRate() {
        // Used for both output caps and shown in toString.
        return limitRateOut ? maxRateOut : MAXIMUM_RATE;
    }

    @Override
    void onLevelsCreated() {
        // Clears each port's rate index after the levels are created; reserveRates assigns new
        // ones.
        in.resetIndex();
        out1.resetIndex();
        out2.resetIndex();
    }
  
    /**
     * Clears every stored constraint reference. The first makeMaster and updateOutputRateConstraints after
     * initialization then start with nothing stored from an earlier setup.
     */
    @Override
    void beforeInitialize() {
        inConstraint = null;
        out1InConstraint = null;
        out2InConstraint = null;
        jointConstraint = null;
        selectedConstraint = null;
        out1RateConstraint = null;
        out2RateConstraint = null;
    }

    public double amountPassed(AmountUnits units) {
        // Rejects units of an incompatible amount type before converting the stored cubic-meter
        // total.
        checkAmountType(units.getAmountType());
        return AmountUnits.CUBIC_METER.convertTo(amountPassed(), units);
    }

    @Override
    AmountType defaultAmountType() {
        // The block accepts any amount type unless the rate limit is on, which ties it to the
        // amount type of the m³/s units.
        AmountType type = AmountType.ANY;
        if (limitRateOut) {
            type = getUnitsForCodeOf_maxRateOut().getAmountUnits().getAmountType();
        }
        return type;
    }

    public double currentRate() {
        // The input rate in m³/s.
        return in.rate();
    }

    public double currentRate(FlowRateUnits units) {
        // The type check runs before conversion, so units of a different amount type are rejected.
        checkAmountType(units.getAmountUnits().getAmountType());
        return FlowRateUnits.CUBIC_METER_PER_SECOND.convertTo(currentRate(), units);
    }

    @Override
    FlowRateUnits getFlowRateUnits() {
        // Rates are reported in the same units maxRateOut uses in code, m³/s.
        return getUnitsForCodeOf_maxRateOut();
    }

    @Override
    void afterInitialize() {
        super.afterInitialize();
        // After base initialization, this block is passed through all three ports.
        in.propagate(this);
        out1.propagate(this);
        out2.propagate(this);
    }
    
    @Override
    public String constraintsToString() {
        String s = "";
        // Only constraints that exist are listed, in creation order, one per line with no newline
        // after the last.
        if (inConstraint != null) s += inConstraint + "\n";
        if (out1InConstraint != null) s += out1InConstraint + "\n";
        if (out2InConstraint != null) s += out2InConstraint + "\n";
        if (jointConstraint != null) s += jointConstraint + "\n";
        if (selectedConstraint != null) s += selectedConstraint + "\n";
        if (out1RateConstraint != null) s += out1RateConstraint + "\n";
        if (out2RateConstraint != null) s += out2RateConstraint;
        return s;
    }


    @Override
    public void resetStats() {
        // Resets the statistics of each port.
        in.resetStats();
        out1.resetStats();
        out2.resetStats();
    }


    private double onLevelsCreated2() {
        return time();
    }
    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent a) {
        return super.isEmbeddedAgentPresentationVisible(a);
    }

    @MireMexInternalCodegenAPI
    protected final static double[] _iconBackground2_pointsDX_xjal() {
        return new double[] {0,10,20};
    }
    
    @MireMexInternalCodegenAPI
    protected final static double[] _iconBackground2_pointsDY_xjal() {
        return new double[] {0,0,20};
    }
    
    @MireMexInternalCodegenAPI
    protected final static double[] _iconBackground2_pointsDZ_xjal() {
        return new double[] {0,0,0};
    }
    
    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButton_pointsDX_xjal() {
        return new double[] {0,0,-7,-7};
    }
    
    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButton_pointsDY_xjal() {
        return new double[] {0,-7,-7,0};
    }
    
    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[] {0,0,0,0};
    }
    
    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButtonLine_pointsDX_xjal() {
        return new double[] {0,7,7};
    }
    
    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButtonLine_pointsDY_xjal() {
        return new double[] {0,0,7};
    }
    
    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButtonLine_pointsDZ_xjal() {
        return new double[] {0,0,0};
    }
    
    @MireMexInternalCodegenAPI
    private void onCreateBeforeLevels() {
        // The four comment shapes go on level2 and are hidden by onCreateEnd.
        level2.addAll( new LevelElement[] { commentLine, commentText, commentLine1, commentText1 } );
    }



    @Override
  
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int id0, int id1, double x, double y) {
        switch (id0) {
            // Clicking the rate labels hides them, and the click is not consumed.
            case _iconInfo:
                ShapeGroup complexShapeGroup = iconInfo;
                setCountersVisible(false);
                break;
            case _iconBackground2:
                // Clicks on either route line are consumed and change nothing.
                ShapePolyLine complexShapePolyLine = iconBackground2;
                return true;
            case _iconBackground1:
                ShapeLine complexShapeLine = iconBackground1;
                return true;
            case _iconInfoButton:
                complexShapePolyLine = iconInfoButton;
                // The info button toggles label visibility.
                if (!isCountersVisible()) {
                    setCountersVisible(true);
                } else {
                    setCountersVisible(false);
                }
                break;
             default:
                 // Shape ids not handled here go to the superclass.
                 return super.onShapeClick(id0, id1, x, y);
        }
        return false;
    }


/* Animation Functions */

    @MireMexInternalCodegenAPI
    private void updateInText(ShapeText shapeText) {
        // The input rate label sits at the group origin; the output labels sit 24 units right,
        // with out2 at 20 units down.
        shapeText.setX(0);
        shapeText.setY(0);
        shapeText.setText(in.rate());
    }


    @MireMexInternalCodegenAPI
    private void updateOut1Text(ShapeText shapeText) {
        shapeText.setX(24);
        shapeText.setY(0);
        shapeText.setText(out1.rate());
    }


    @MireMexInternalCodegenAPI
    private void updateOut2Text(ShapeText shapeText) {
        shapeText.setX(24);
        shapeText.setY(20);
        shapeText.setText(out2.rate());
    }


    @MireMexInternalCodegenAPI
    private void updateInfoVisibility(ShapeGroup group) {
        // The labels follow the counters flag that the info button toggles.
        group.setVisible(isCountersVisible());
    }


    @MireMexInternalCodegenAPI
    private void updateBackground2(ShapePolyLine shape) {
        // Only the route to the selected output is drawn: this bent line when out2 is selected and
        // the straight line when out1 is.
        boolean vis = !selectOutput1;
        shape.setVisible(vis);
        if (vis) {
            // The colour depends on whether anything has passed, on showBatchesInFlowchart, and on
            // the input rate and colour.
            shape.setLineColor( FluidColors.lineColor(this.amountPassed() > 0, showBatchesInFlowchart, this.in.rate(), this.in.color()));
        }
    }


    @MireMexInternalCodegenAPI
    private void updateBackground1(ShapeLine shape) {
        boolean vis = selectOutput1;
        shape.setVisible(vis);
        if (vis) {
            shape.setColor( FluidColors.lineColor(this.amountPassed() > 0, showBatchesInFlowchart, this.in.rate(), this.in.color()));
        }
    }


    @MireMexInternalCodegenAPI
    private void updateInfoButton(ShapePolyLine shape) {
        shape.setFillColor( FluidColors.fillColor);
    }


    @MireMexInternalCodegenAPI
    private void updateInfoButtonLine(ShapePolyLine shape) {
        shape.setLineColor( ColorConstants.white);
    }


    @MireMexInternalCodegenAPI
    private void updateInErrorIndicator(ShapeOval shapeOval) {
        // Each error marker shows only while its port reports an error and sits over that port: in
        // at (0,0), out1 at (20,0), out2 at (20,20).
        boolean vis = in.isError();
        shapeOval.setVisible(vis);
        if (vis) {
            shapeOval.setX(0);
            shapeOval.setY(0);
            shapeOval.setFillColor( FluidColors.errorColor);
        }
    }


    @MireMexInternalCodegenAPI
    private void updateOut1ErrorIndicator(ShapeOval shapeOval) {
        boolean vis = out1.isError();
        shapeOval.setVisible(vis);
        if (vis) {
            shapeOval.setX(20);
            shapeOval.setY(0);
            shapeOval.setFillColor( FluidColors.errorColor);
        }
    }


    @MireMexInternalCodegenAPI
    private void updateOut2ErrorIndicator(ShapeOval shapeOval) {
        boolean vis = out2.isError();
        shapeOval.setVisible(vis);
        if (vis) {
            shapeOval.setX(20);
            shapeOval.setY(20);
            shapeOval.setFillColor( FluidColors.errorColor);
        }
    }

    @Override
    public Level[] getLevels() {
        return levels9;
    }

    @MireMexInternalCodegenAPI
    private void onCreateEnd() {
        // Each shape overrides updateDynamicProperties to run its update helper before the base
        // update.
        iconInfoIn  = new ShapeText(SHAPE_DRAW_2D, true, 18.   , 4.   ,0,0,  ColorConstants.blue,".", _iconInfoIn_Font, ALIGNMENT_RIGHT)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateInText( this);
        super.updateDynamicProperties();
            }
        };
        iconInfoOut1  = new ShapeText(SHAPE_DRAW_2D, true, 14.   , 1.   ,0,0,  ColorConstants.blue,".", _iconInfoOut1_Font, ALIGNMENT_LEFT)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateOut1Text( this);
        super.updateDynamicProperties();
            }
        };
        iconInfoOut2  = new ShapeText(SHAPE_DRAW_2D, true, 11.   , -4.   ,0,0,  ColorConstants.blue,".", _iconInfoOut2_Font, ALIGNMENT_LEFT)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateOut2Text( this);
        super.updateDynamicProperties();
            }
        };
        // Placed at (50,50), so with its offsets it ends at (70,70), and the straight line below
        // ends at (70,50).
        iconBackground2  = new ShapePolyLine(SHAPE_DRAW_2D, true, 50.   , 50.   , 0, _iconBackground2_Line_Color, null, 3, _iconBackground2_pointsDX_xjal(), _iconBackground2_pointsDY_xjal(), _iconBackground2_pointsDZ_xjal(), false, 10.   , 3., LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateBackground2( this);
        super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return FluidSelectOutput.this.onShapeClick( _iconBackground2, 0, x, y );
            }
        };
        iconBackground1  = new ShapeLine(SHAPE_DRAW_2D, true, 50.   , 50.   ,0,  _iconBackground1_Line_Color, 20, 0, 0, 3.  , 10.   , LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateBackground1( this);
        super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return FluidSelectOutput.this.onShapeClick( _iconBackground1, 0, x, y );
            }
        };
        // The button spans (52,52) to (59,59), the same corners its white line traces.
        iconInfoButton  = new ShapePolyLine(SHAPE_DRAW_2D, true, 59.  , 59.   , 0, null, null, 4, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10., 1., LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateInfoButton( this);
        super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return FluidSelectOutput.this.onShapeClick( _iconInfoButton, 0, x, y );
            }
        };
        iconInfoButtonLine  = new ShapePolyLine(SHAPE_DRAW_2D, true, 52.  , 52.   , 0, null, null, 3, _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(), _iconInfoButtonLine_pointsDZ_xjal(), false, 10.   , 1., LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateInfoButtonLine( this);
        super.updateDynamicProperties();
            }
        };
        indicatorInError  = new ShapeOval(SHAPE_DRAW_2D, true, 16.   , 9., 0,0,   null, null, 6, 6, 10.   ,0, LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateInErrorIndicator( this);
        super.updateDynamicProperties();
            }
        };
        indicatorOut1Error  = new ShapeOval(SHAPE_DRAW_2D, true, 15.   , 7., 0,0,   null, null, 6, 6,0,3  , LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateOut1ErrorIndicator( this);
        super.updateDynamicProperties();
            }
        };
        indicatorOut2Error  = new ShapeOval(SHAPE_DRAW_2D, true, 15.   , 7., 0,0,   null, null, 6, 6,0,3  , LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
            updateOut2ErrorIndicator( this);
        super.updateDynamicProperties();
            }
        };
        // The comment lines and texts are created hidden and never shown by the code here.
        commentLine  = new ShapeLine(SHAPE_DRAW_2D, false, 140   , 400.   ,0,  ColorConstants.black, 620   ,0 , 0,1  , 10., LINE_STYLE_SOLID );
        commentLine.setVisible(false);
        commentText  = new ShapeText(SHAPE_DRAW_2D, false, 140   , 385   ,0,0,  ColorConstants.black,"Batches", _commentText_Font, ALIGNMENT_LEFT );
        commentText.setVisible(false);
        commentLine1  = new ShapeLine(SHAPE_DRAW_2D, false, 140   , 600.   ,0,  ColorConstants.black, 620   ,0 , 0,1  , 10., LINE_STYLE_SOLID );
        commentLine1.setVisible(false);
        commentText1  = new ShapeText(SHAPE_DRAW_2D, false, 140   , 585   ,0,0,  ColorConstants.black,"Animation", _commentText1_Font, ALIGNMENT_LEFT );
        commentText1.setVisible(false);
    }

    @MireMexInternalCodegenAPI
    private void createLevel() {
        // These groups wrap shapes made in onCreateEnd, so updateStructure must run before
        // doCreate calls this.
        iconInfo  = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50   , 50.   , 0, 0, new Object[] { iconInfoIn, iconInfoOut1, iconInfoOut2 })
        {
            @Override
            public void updateDynamicProperties()
            {
            updateInfoVisibility( this);
        super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return FluidSelectOutput.this.onShapeClick( _iconInfo, 0, x, y );
            }
        };
        // The group origin at (50,50) is what the error-marker offsets are relative to.
        iconIndicators  = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50   , 50.   , 0, 0, new Object[] { indicatorInError, indicatorOut1Error, indicatorOut2Error });
    }

    @MireMexInternalCodegenAPI
    private void initializeStructure() {
    }

    private void updateStructure()
    {
        // level2 is created before the shapes so onCreateBeforeLevels can add the comment shapes
        // to it.
        level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0, true, true );
        // The inherited levels come first and level2 is appended after them.
        levels9 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level2 });
        onCreateEnd();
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
    public String getNameOf(Port<?,?> port) {
        if (port == in) {
            return "in";
        }
        if (port == out1) {
            return "out1";
        }
        if (port == out2) {
            return "out2";
        }
       return super.getNameOf(port);
    }
    public FluidSelectOutput( Engine _engine, Agent _owner, AgentList<? extends  FluidSelectOutput> _population) {
        super( _engine, _owner, _population);
        // Builds the levels and shapes at construction, ahead of doCreate.
        resetVariables();
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        initOwner();
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Rebuilds the levels and shapes after the base structure is instantiated.
        resetVariables();
    }
  
    @MireMexInternalCodegenAPI
    private void resetVariables() {
        updateStructure();
        initOwner();
    }
    
    @MireMexInternalCodegenAPI
    private void initOwner() {

    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // The held batch is cleared before the presentation is set up.
        resetBatch();

        Map<String,Object> usdCollections = (Map<String,Object>) this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
        // The groups are built first, then the comment shapes are attached, and only then are
        // level2 and the presentation initialized.
        createLevel();
        onCreateBeforeLevels();

        level2.initialize();
        presentation.initialize_xjal(false,false,new Object[] {level2});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        // The icon receives the two groups and the four loose shapes.
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.FluidSelectOutput.icon","modelElementDescriptors"), true, true,  new Object[] { iconInfo, iconBackground2, iconBackground1, iconInfoButton, iconInfoButtonLine, iconIndicators }
);

        // Sets the icon offsets to (50,40).
        icon.setIconOffsets(50, 40);

        setupInitialConditions_xjal(FluidSelectOutput. class);

        initializeStructure();
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // Starts both events; their actions then run only on a restart.
        eventOnNewBatchIn.start();
        eventOnRateChange.start();
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // The flag limits this body to one run, even if onStartup is called again.
        if (this.startUpExecutedWorkaround) {
        } else {
            this.startUpExecutedWorkaround = true;
            // The startup value of maxRateOut is checked here because the constructor and raw
            // setParameter skip the setter's checks.
            checkNonNegative("maxRateOut", maxRateOut);
            checkTinyDelta("maxRateOut", maxRateOut);
            in.activate();
            out1.activate();
            out2.activate();
            // The ports are activated before the three of them are joined.
            joinThreePorts(in, out1, out2);
        }
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        // Clears the held batch along with the other plain variables.
        resetBatch();
    }
    
    @MireMexInternalCodegenAPI
    private void resetBatch() {
        currentBatch = null;
        batchColor = null;
    }
    
    @Override
    public AgentList<? extends FluidSelectOutput> getPopulation() {
        return ( AgentList<? extends FluidSelectOutput>) super.getPopulation();
    }

    @Override
    public List<? extends FluidSelectOutput> agentsInRange(double range) {
        return (List<? extends FluidSelectOutput>) super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator e)
    {
        // Neither event is logged to the database.
        if (e == eventOnNewBatchIn ) {
            return false;
        }
        if (e == eventOnRateChange ) {
            return false;
        }
        return super.isLoggingToDB(e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The events and ports are released before the base class is destroyed.
        eventOnNewBatchIn.onDestroy();
        eventOnRateChange.onDestroy();
        in.onDestroy();
        out1.onDestroy();
        out2.onDestroy();
        super.onDestroy();
    }
  	
    
} // FluidSelectOutput class end
