/*
 * Acts as an end point for fluid flow: the block has only an input port, records the amount and
 * rate that pass through it, reports them in caller-chosen units, and draws an animated icon.
 * Batch changes arrive through the port's onBatchReceived callback, and rate changes are found in
 * addLevelElements. Each stores what the user hook needs (currentBatch or oldRate) and restarts a
 * zero-delay EventTimeout, whose action in executeActionOf calls onNewBatchIn or onRateChange.
 * Shapes are built on the constructor path through createLevel, then grouped and registered in
 * doCreate. After that they refresh through updateDynamicProperties overrides that read the port's
 * rate, amount, color and error state.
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
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeArc;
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

public class FluidDispose extends FluidBlock {
    /**
     * Each batch notification from the port goes to onBatchIn together with the port's color.
     */
    public FluidInPort in = new FluidInPort(this) {
        @Override
        void onBatchReceived(Object batch, Color color) {
            FluidDispose.this.onBatchIn(batch, color);
        }
    };

    /**
     * Passed to FluidStyle.fillColor when the icon background is colored.
     * setParametersToDefaultValues sets it to true.
     */
    public boolean showBatchesInFlowchart;

    @MireMexInternalCodegenAPI
    public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
        return true;
    }

    /**
     * Returns early when the value is unchanged, so hooks run only on a real change. Otherwise it
     * stores the new value first, then calls the typed hook with the previous value, then the
     * generic onChange().
     */
    public void set_showBatchesInFlowchart(boolean showBatchesInFlowchart) {
        if (showBatchesInFlowchart == this.showBatchesInFlowchart) {
            return;
        }
        boolean oldValue = this.showBatchesInFlowchart;
        this.showBatchesInFlowchart = showBatchesInFlowchart;
        onChange_showBatchesInFlowchart_xjal(oldValue);
        onChange();
    }

    protected void onChange_showBatchesInFlowchart() {
        onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_showBatchesInFlowchart_xjal(boolean oldValue){
        
    }

    /**
     * Empty in this class. It runs from eventOnNewBatchIn's action with currentBatch, as a
     * scheduled event rather than inside the port callback.
     */
    public void onNewBatchIn(Object batch){
        
    }

    /**
     * Empty in this class. It runs from eventOnRateChange's action with the rate that
     * addLevelElements saved in oldRate.
     */
    public void onRateChange(double oldRate){
        
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean restart) {
        // With restart true, the value goes through set_showBatchesInFlowchart and fires the
        // change hooks if it differs. With restart false, it is written directly and no hook runs.
        // A non-Boolean value fails the cast with ClassCastException, and null fails on unboxing
        // with NullPointerException. Unknown names fall through to the superclass.
        switch (name) {
            case "showBatchesInFlowchart":
                if (restart) {
                    set_showBatchesInFlowchart((boolean) value);
                } else {
                    this.showBatchesInFlowchart = (boolean) value;
                }
                return true;
        }
        return super.setParameter(name, value, restart);
    }

    @Override
    public <T> T getParameter(String name) {
        // Boxes the field into a Boolean. The unchecked cast to T means a caller that expects
        // another type gets a ClassCastException at its own assignment.
        switch (name) {
            case "showBatchesInFlowchart":
                return (T) Boolean.valueOf(showBatchesInFlowchart);
        }
        return super.getParameter(name); 
    }

    @Override
    public String[] getParameterNames() {
        // The combined list of superclass names plus this one is built on the first call and
        // cached in a static field shared by every FluidDispose. Later calls return that same
        // array instance, so any change a caller makes to it is seen everywhere.
        String[] result = parameterNames;
        if (result == null) {
            List<String> _names = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            _names.add("showBatchesInFlowchart");
            result = _names.toArray(new String[_names.size()]);            
            parameterNames = result;
        }
        return result;
    }

    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Built once per class when the class loads. getElementDesciptors returns this same map for
     * every instance.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(
            FluidDispose.class
    );

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }
    
    /**
     * Restarted by onBatchIn each time a different batch arrives. With a zero timeout, its action
     * calls onNewBatchIn at the current model time.
     */
    public EventTimeout eventOnNewBatchIn = new EventTimeout(this); 

    /**
     * Restarted by addLevelElements when the port's rate changes. Its action passes oldRate to
     * onRateChange.
     */
    public EventTimeout eventOnRateChange = new EventTimeout(this); 

    @MireMexInternalCodegenAPI
    protected final static int _STATECHART_COUNT_xjal = 0;

    /**
     * Maps each event field to its field name. Any other event is named by the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout event) {
    if (event == eventOnNewBatchIn) {
        return "eventOnNewBatchIn";
    }
    if (event == eventOnRateChange) {
        return "eventOnRateChange";
    }
    return super.getNameOf(event);
}

    /**
     * Both events of this class report EVENT_TIMEOUT_MODE_USER. Other events defer to the
     * superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout event) {
        if (event == eventOnNewBatchIn) {
        return EVENT_TIMEOUT_MODE_USER;
    }
    if (event == eventOnRateChange) {
        return EVENT_TIMEOUT_MODE_USER;
    }
    return super.getModeOf(event);
}

    /**
     * The first occurrence and the timeout below are both zero seconds converted to model time. A
     * restart therefore schedules the action at the current time rather than later.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout event) {
        if (event == eventOnNewBatchIn) {
        return toModelTime(0, SECOND);
    }
    if (event == eventOnRateChange) {
        return toModelTime(0, SECOND);
    }
    return super.getFirstOccurrenceTime(event);
}
    
    @Override
    @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout event) {
        if (event == eventOnNewBatchIn) {
        return toModelTime(0, SECOND);
    }
    if (event == eventOnRateChange) {
        return toModelTime(0, SECOND);
    }
    return super.evaluateTimeoutOf(event);
}
    
    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout event) {
        // currentBatch is read when the action executes. If several batches arrived before it ran,
        // only the latest is passed.
        if (event == eventOnNewBatchIn) {
        onNewBatchIn(currentBatch);
        return;
    }
    if (event == eventOnRateChange) {
        // Passes the port's rate from before the last change.
        onRateChange(oldRate);
        return;
    }
    super.executeActionOf(event);
}

    /**
     * Last non-null batch seen on the input. onBatchIn compares against it with equals, so a
     * repeat of the same batch does not retrigger the event. resetVariables clears it.
     */
    private Object currentBatch;

    /**
     * Rate the port reported just before the latest updateRate call in addLevelElements.
     */
    private double oldRate;

    @Override
    boolean connectTo(FluidPort port, FluidBlock otherBlock) {
        return super.connectTo(port, otherBlock);
    }

    /**
     * Has the input port take its slot in the rate indexing, starting from rateIndex. The value
     * returned by in.assignIndex is passed back unchanged.
     */
    @Override
    int reserveRates(int rateIndex) {
        return in.assignIndex(rateIndex);
    }

    /**
     * Compares the port's stored rate with the rate this block now holds for it through
     * getRate(in). When they differ, the old value is saved before in.updateRate(), so
     * onRateChange can still see it. Example: port at 2.0 and getRate 3.5 gives oldRate 2.0, the
     * port is updated, and onRateChange later receives 2.0. Equal values change nothing and fire
     * no event.
     */
    @Override
    void addLevelElements() {
        if (in.rate() != this.getRate(in)) {
            oldRate = in.rate();
            in.updateRate();
            eventOnRateChange.restart();
        }
    }

    /**
     * Set by currentTime from addUnconnectedZeroRate and set back to null in beforeInitialize.
     * While it is null, constraintsToString returns an empty string.
     */
    private RateConstraint rateConstraint;

    /**
     * Registers a zero-rate constraint for the input and keeps it so constraintsToString can print
     * it.
     */
    @Override
    void currentTime() {
        rateConstraint = addUnconnectedZeroRate(in);
    }

    /**
     * Builds a multi-line status: the full name, then the rate and amount passed formatted in the
     * block's flow-rate and amount units, then getCount(in). A batch line is added only when the
     * port's batch is non-null.
     */
    @Override
    public String toString() {
        String result = getFullName() + " - " + "FluidDispose" + "\n";
        result += "in: Rate = " + formatFlowRateUnits(currentRate(), getFlowRateUnits()) + "\n";
        result += "  Amount passed = " + formatAmountUnits(amountPassed(), getAmountUnits()) + "\n";
        result += "  Priority = " + getCount(in) + "\n";
        if (in.batch() != null) {
            result += "Batch: " + in.batch() + "\n";
        }
        return result;
    }
    
    public double amountPassed() {
        return in.amountPassed();
    }

    /**
     * Ignores null batches and any batch equal to the stored one. A new batch is stored before the
     * restart, so the event's action reads it.
     */
    private void onBatchIn(Object batch, Color color) {
        if (batch != null && !batch.equals(currentBatch)) {
            currentBatch = batch;
            eventOnNewBatchIn.restart();
        }
    }
    
    /**
     * Resets the input port's index once the levels have been created.
     */
    @Override
    void onLevelsCreated() {
        in.resetIndex();
    }

    @Override
    void beforeInitialize() {
        rateConstraint = null;
    }

    /**
     * The units' amount type is checked first. The stored amount is in cubic meters and is
     * converted to the requested units; for example, 2.5 stored and liters requested gives 2500.
     */
    public double amountPassed(AmountUnits units) {
        checkAmountType(units.getAmountType());
        return CUBIC_METER.convertTo(in.amountPassed(), units);
    }
    
    @Override
    AmountType defaultAmountType() {
        return AmountType.ANY;
    }

    /**
     * Raw port rate, in cubic meters per second, as the unit overload below assumes.
     */
    public double currentRate() {
        return in.rate();
    }

    /**
     * Same amount-type check as amountPassed(units). For example, 0.002 m³/s requested in liters
     * per second gives 2.
     */
    public double currentRate(FlowRateUnits units) {
        checkAmountType(units.getAmountUnits().getAmountType());
        return CUBIC_METER_PER_SECOND.convertTo(currentRate(), units);
    }

    /**
     * The superclass step runs first, and only then does the input port propagate from this block.
     */
    @Override
    void afterInitialize() {
        super.afterInitialize();
        in.propagate(this);
    }

    @Override
    public String constraintsToString() {
        String result = "";
        if (rateConstraint != null) {
            result += rateConstraint + "\n";
        }
        return result;
    }

    /**
     * Clears only the input port's statistics. Those statistics back amountPassed and the min, max
     * and average rates logged in onDestroy.
     */
    @Override
    public void resetStats() {
        in.resetStats();
    }

    private double makeMaster() {
        return time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }

    /**
     * Both info texts share one plain 10-point SansSerif font object, and both comment texts share
     * a plain 12-point one.
     */
    @MireMexInternalCodegenAPI
    protected final static Font _iconInfoIn_Font = new Font("SansSerif", 0, 10);

    @MireMexInternalCodegenAPI
    protected final static Font _iconInfoPassed_Font = _iconInfoIn_Font;

    @MireMexInternalCodegenAPI
    protected final static Font _commentText_Font = new Font("SansSerif", 0, 12);

    @MireMexInternalCodegenAPI
    protected final static Font _commentText1_Font = _commentText_Font;

    protected final static Color _iconBackground_Fill_Color = new Color(-11051052, true);

    /**
     * Offsets of the info button's six polygon vertices from its position (64, 46). The count of
     * six matches the number the constructor passes. Every Z offset is zero, so the shape stays
     * flat.
     */
    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButton_pointsDX_xjal() {
        return new double[]{0.0, 6.875, 5.5, 3.875, 2.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButton_pointsDY_xjal() {
        return new double[]{0.0, 0.0, -2.875, -4.875, -6.375, -7.25};
    }

    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    }

    /**
     * Three vertices of the line drawn over the info button. The constructor passes a vertex count
     * of 3 to match.
     */
    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButtonLine_pointsDX_xjal() {
        return new double[]{0.0, 0.0, 8.0};
    }

    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButtonLine_pointsDY_xjal() {
        return new double[]{0.0, 7.0, 7.0};
    }

    @MireMexInternalCodegenAPI
    protected final static double[] _iconInfoButtonLine_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    /**
     * Adds the four hidden comment shapes to level2. doCreate calls this before
     * level2.initialize().
     */
    @MireMexInternalCodegenAPI
    private void currentTime2() {
        level2.addAll(new LevelElement[]{
                commentLine,
                commentText,
                commentLine1,
                commentText1,
        });
    }

    /**
     * A click on the sensor arc returns true. Clicking the info group hides the counters, and
     * clicking the button toggles them; both return false. Other ids go to the superclass. The
     * arc, the button and the group forward their onClick here with their own id.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int shapeIndex, double x, double y) {
         switch (shapeId) {
            case _iconClickSensor:
                return true;
            case _iconInfo:
                setCountersVisible(false);
                return false;
            case _iconInfoButton:
                setCountersVisible(!isCountersVisible());
                return false;
            default:
                return super.onShapeClick(shapeId, shapeIndex, x, y);
        }
    }

    /**
     * On each refresh, puts the rate text at (-1, 0) within its group and shows in.rate().
     */
    @MireMexInternalCodegenAPI
    private void updateRateText(ShapeText text) {
        text.setX(-1);
        text.setY(0.0);
        text.setText(in.rate());
    }

    /**
     * On each refresh, puts the amount text at (24, -6) and shows amountPassed().
     */
    @MireMexInternalCodegenAPI
    private void updateAmountText(ShapeText text) {
        text.setX(24);
        text.setY(-6.0);
        text.setText(amountPassed());
    }

    /**
     * The rate and amount group is shown only while counters are visible, which onShapeClick
     * changes.
     */
    @MireMexInternalCodegenAPI
    private void updateCountersVisibility(ShapeGroup icon){
        icon.setVisible(isCountersVisible());
    }

    /**
     * The background color comes from FluidStyle.fillColor. Its inputs are whether any amount has
     * passed, the showBatchesInFlowchart flag, the current rate and the port's color.
     */
    @MireMexInternalCodegenAPI
    private void updateBatchColor(ShapeOval oval) {
        oval.setFillColor(FluidStyle.fillColor(amountPassed() > 0.0, showBatchesInFlowchart, in.rate(), in.color()));
    }

    @MireMexInternalCodegenAPI
    private void updateButtonFill(ShapePolyLine line) {
        line.setFillColor(FluidStyle.buttonFill);
    }

    @MireMexInternalCodegenAPI
    private void updateButtonLine(ShapePolyLine line){
        line.setLineColor(ColorConstants.white);
    }

    /**
     * Each oval is shown only while the input rate is positive. Replica i sits 5 units further
     * along a 20-unit cycle, wrapped with % 20 and shifted by -10. For example, phase 7 and
     * replica 3 give (7 + 15) % 20 = 2, so x = -8. The four ovals therefore stay 5 apart as they
     * move.
     */
    @MireMexInternalCodegenAPI
    private void updateActivityOval(ShapeOval oval, int i) {
        boolean active = in.rate() > 0.0;
        oval.setVisible(active);
        if (active){
            oval.setX(-10.0 + (FluidStyle.animationPhase(this, 20.0) + i * 5)%20);
            oval.setFillColor(FluidStyle.activeColor);
        }
    }

    /**
     * Every replica starts at x = -10 with no line or fill color. updateActivityOval sets its
     * position and color on each refresh.
     */
    @MireMexInternalCodegenAPI
    protected ShapeOval _ovalActivityIn_createShapeWithStaticProperties_xjal(int _nIndex) {
        return new ShapeOval(SHAPE_DRAW_2D, true, -10.0, 0.0, 0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID);
    }

    /**
     * Replica count for ovalActivityIn. Four ovals at spacing 5 cover the whole 20-unit cycle used
     * in updateActivityOval.
     */
    @MireMexInternalCodegenAPI
    private int addLevelElements2(){
        return 4;
    }

    /**
     * Shown, in the error color, only while the input port reports an error.
     */
    @MireMexInternalCodegenAPI
    private void updateErrorIndicator(ShapeOval oval) {
        boolean error = in.isError();
        oval.setVisible(error);
        if (error) {
            oval.setFillColor(FluidStyle.errorColor);
        }
    }

/** Id of {@link #iconClickSensor} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconClickSensor = 3;

/** Id of {@link #iconInfoIn} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoIn = 4;

/** Id of {@link #iconInfoPassed} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoPassed = 5;

/** Id of {@link #iconInfo} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconInfo = 6;

/** Id of {@link #iconBackground} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconBackground = 7;

/** Id of {@link #iconInfoButton} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoButton = 8;

/** Id of {@link #iconInfoButtonLine} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoButtonLine = 9;

/** Id of {@link #line3} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _line3 = 10;

/** Id of {@link #line4} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _line4 = 11;

/** Id of replicating {@link #ovalActivityIn} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _ovalActivityIn = 12;

/** Id of {@link #iconMnemonic} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconMnemonic = 13;

/** Id of {@link #indicatorInError} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _indicatorInError = 14;

/** Id of {@link #iconIndicators} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _iconIndicators = 15;

/** Id of {@link #commentLine} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _commentLine = 16;

/** Id of {@link #commentText} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _commentText = 17;

/** Id of {@link #commentLine1} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _commentLine1 = 18;

/** Id of {@link #commentText1} shape. */
    @MireMexInternalCodegenAPI
    protected final static int _commentText1 = 19;

    /**
     * Next free shape id after the ones above, which run from 3 to 19.
     */
    @MireMexInternalCodegenAPI
    protected final static int _SHAPE_NEXT_ID_xjal = 20;

    /**
     * The shape fields stay null until onLevelsCreated2 runs from createLevel on the constructor
     * path. The groups built from them come later, in onCreateBeforeLevels.
     */
    protected ShapeArc iconClickSensor;

    protected ShapeText iconInfoIn;

    protected ShapeText iconInfoPassed;

    protected ShapeGroup iconInfo;

    protected ShapeOval iconBackground;

    protected ShapePolyLine iconInfoButton;

    protected ShapePolyLine iconInfoButtonLine;

    protected ShapeLine line3;

    protected ShapeLine line4;

    protected ReplicatedShape<ShapeOval> ovalActivityIn;

    protected ShapeGroup iconMnemonic;

    protected ShapeOval indicatorInError;

    protected ShapeGroup iconIndicators;

    protected ShapeLine commentLine;

    protected ShapeText commentText;

    protected ShapeLine commentLine1;

    protected ShapeText commentText1;

    /**
     * Holds the comment shapes. createLevel appends it after the superclass levels.
     */
    protected Level level2;

    /**
     * The superclass levels followed by level2, as getLevels returns them.
     */
    private Level[] levels;

    @Override
    public Level[] getLevels() {
        return levels;
    }

    /**
     * Each dynamic shape overrides updateDynamicProperties to run its update method before the
     * superclass refresh. The values set there are therefore in place when the base refresh runs.
     */
    @MireMexInternalCodegenAPI
    private void onLevelsCreated2() {
        iconClickSensor = new ShapeArc(SHAPE_DRAW_2D, true, 60.0, 50.0, 0.0, 0.0, null, null, 11.5, 11.5, 10.0, 0.0, -0.17453292519943295, 5.061454830783556, 1.0, LINE_STYLE_SOLID){
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return FluidDispose.this.onShapeClick(_iconClickSensor, 0, x, y);
            }
        };
        iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 14.0, -5.0, 0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT){
            
            @Override
            public void updateDynamicProperties() {
                updateRateText(this);
                super.updateDynamicProperties();
            }
            
        };
        iconInfoPassed = new ShapeText(SHAPE_DRAW_2D, true, 6.0, -6.0, 0, 0.0, ColorConstants.blue, "0", _iconInfoPassed_Font, ALIGNMENT_LEFT){
            
            @Override
            public void updateDynamicProperties() {
                updateAmountText(this);
                super.updateDynamicProperties();
            }
            
        };
        iconBackground = new ShapeOval(SHAPE_DRAW_2D, true, 60.0, 50.0, 0, 0.0, null, _iconBackground_Fill_Color, 24.0 * 0.5, 24.0 * 0.5, 10.0, 1.0, LINE_STYLE_SOLID){
            
            @Override
            public void updateDynamicProperties() {
                updateBatchColor(this);
                super.updateDynamicProperties();
            }
            
        };
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 64.0, 46.0, 0.0, null, null, 6, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID){
            
            @Override
            public void updateDynamicProperties() {
                updateButtonFill(this);
                super.updateDynamicProperties();
            }
            


            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return FluidDispose.this.onShapeClick(_iconInfoButton, 0, x, y);
            }
        };
        iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 63.0, 39.0, 0.0, null, null, 3, _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(), _iconInfoButtonLine_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID){
            
            @Override
            public void updateDynamicProperties() {
                updateButtonLine(this);
                super.updateDynamicProperties();
            }
            
        };
        line3 = new ShapeLine(SHAPE_DRAW_2D, true, -5.0, -5.0, 0, ColorConstants.white, 10.0, 10.0, 0, 2.0, 0.0, LINE_STYLE_SOLID);
        line4 = new ShapeLine(SHAPE_DRAW_2D, true, -5.0, 5.0, 0, ColorConstants.white, 10.0, -10.0, 0, 2.0, 0.0, LINE_STYLE_SOLID);
        // The replica count comes from addLevelElements2, and each replica is made by
        // _ovalActivityIn_createShapeWithStaticProperties_xjal. setShapeDynamicProperties_xjal
        // routes each refresh, with its index, to the outer updateActivityOval. The ovals
        // themselves are created later, by createShapes() in doCreate.
        ovalActivityIn = new ReplicatedShape<ShapeOval>(){
            public Class<ShapeOval> getShapeClass() {
                return ShapeOval.class;
            }
            public int getReplication() {
                return addLevelElements2();
            }
            public ShapeOval createOval(int i) {
                return _ovalActivityIn_createShapeWithStaticProperties_xjal(i);
            }
            public void updateActivityOval(ShapeOval p, int index) {
                FluidDispose.this.updateActivityOval(p, index);
            }
            public ShapeOval createShapeWithStaticProperties_xjal(int i) {
                return createOval(i);
            }
            public void setShapeDynamicProperties_xjal(ShapeOval _shape, int _nIndex) {
                updateActivityOval(_shape, _nIndex);
            }
        };
        indicatorInError = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 0.0, 0, 0.0, null, null, 12.0 * 0.5, 12.0 * 0.5, 0.0, 0.0, LINE_STYLE_SOLID){
            
            @Override
            public void updateDynamicProperties() {
                updateErrorIndicator(this);
                super.updateDynamicProperties();
            }
            
        };
        // The comment lines and texts start hidden. currentTime2 places them in level2.
        commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 140, 200, 0, ColorConstants.black, 620, 0, 0, 1, 10, LINE_STYLE_SOLID);
        commentLine.setVisible(false);
        commentText = new ShapeText(SHAPE_DRAW_2D, false, 140, 185, 0, 0, ColorConstants.black, "Batches", _commentText_Font, ALIGNMENT_LEFT);
        commentText.setVisible(false);
        commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 140, 400, 0, ColorConstants.black, 620, 0, 0, 1, 10, LINE_STYLE_SOLID);
        commentLine1.setVisible(false);
        commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 140, 385, 0, 0, ColorConstants.black, "Animation", _commentText1_Font, ALIGNMENT_LEFT);
        commentText1.setVisible(false);
    }

    /**
     * The groups refer to shapes made in onLevelsCreated2, so this must run after createLevel.
     * doCreate calls it early for that reason.
     */
    @MireMexInternalCodegenAPI
    private void onCreateBeforeLevels() {
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0, 0.0, new Object[]{iconInfoIn, iconInfoPassed}){
            
            @Override
            public void updateDynamicProperties() {
                updateCountersVisibility(this);
                super.updateDynamicProperties();
            }
            


            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return FluidDispose.this.onShapeClick(_iconInfo, 0, x, y);
            }
        };
        iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60.0, 50.0, 0, 0.0, new Object[]{line3, line4, ovalActivityIn});
        iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0, 0.0, new Object[]{indicatorInError});
    }

    @MireMexInternalCodegenAPI
    private void onCreateEnd() {
        
    }

    /**
     * Appends level2 after the superclass levels, then creates the shapes.
     */
    private void createLevel() {
        level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0, true, true);
        levels = UtilitiesArray.<Level>concatenateArrays(super.getLevels(), new Level[] {
                level2,
        });
        onLevelsCreated2();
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
        if (port == in) {
            return "in";
        }
        return super.getNameOf(port);
    }

    /**
     * Calls initializeStructure right away, so the levels and shapes exist before doCreate.
     */
    public FluidDispose(Engine engine, Agent owner, AgentList<? extends FluidDispose> populationOfThisType) {
        super(engine, owner, populationOfThisType);
        initializeStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        updateStructure();
    }

    /**
     * Calls initializeStructure again. If the Engine constructor already ran it, level2 and every
     * shape are built a second time, replacing the earlier objects.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initializeStructure();
    }

    @MireMexInternalCodegenAPI
    private void initializeStructure() {
        createLevel();
        updateStructure();
    }

    @MireMexInternalCodegenAPI
    private void updateStructure() {
        
    }

    public FluidDispose() {
        
    }

    /**
     * Marks the parameters as set, then stores the flag directly. It does not go through
     * set_showBatchesInFlowchart, so no change hook runs.
     */
    public FluidDispose(boolean showBatchesInFlowchart) {
        markParametersAreSet();
        this.showBatchesInFlowchart = showBatchesInFlowchart;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // The order matters. Groups are built from shapes that already exist, and the comment
        // shapes join level2 before it is initialized. The replicated ovals are created before the
        // icon group, which contains them through iconMnemonic, is initialized. The icon offsets
        // are set after that.
        super.doCreate();

        resetVariables();

        // Fetches the root agent's custom object under this key, creating an empty LinkedHashMap
        // the first time.
        Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

        onCreateBeforeLevels();
        currentTime2();
        level2.initialize();
        presentation.initialize_xjal(false, false, new Object[]{
                level2,
        });
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        ovalActivityIn.createShapes();
        {
            // Descriptors are looked up under this class's icon property name and passed into the
            // icon initialization.
            ModelElementDescriptorUtils[] descriptors = (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.fluid.FluidDispose.icon", "modelElementDescriptors");
            icon.initialize_xjal(descriptors, true, true, new Object[]{
                    iconClickSensor,
                    iconInfo,
                    iconBackground,
                    iconInfoButton,
                    iconInfoButtonLine,
                    iconMnemonic,
                    iconIndicators,
            });
        }
        icon.setIconOffsets(50.0, 30.0);
        setupInitialConditions_xjal(FluidDispose.class);

        onCreateEnd();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();

        // Both events start after the superclass start. From then on, batch and rate changes
        // restart them.
        eventOnNewBatchIn.start();

        eventOnRateChange.start();

    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();

        // The flag keeps port activation and attachment to a single time, even if onStartup runs
        // again.
        if (!startUpExecutedWorkaround) {
            startUpExecutedWorkaround = true;
            in.activate();
            attachToPort(in);
        }

    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();

        // Clears currentBatch so a batch from an earlier run is not carried over. A carried-over
        // batch would suppress the first onNewBatchIn for an equal batch.
        resetVariables();
    }

    @MireMexInternalCodegenAPI
    private void resetVariables() {
        currentBatch = null;
    }

    @Override
    public AgentList<? extends FluidDispose> getPopulation() {
        return (AgentList<? extends FluidDispose>) super.getPopulation();
    }

    @Override
    public List<? extends FluidDispose> agentsInRange(double rangeInMeters) {
        return (List<? extends FluidDispose>) super.agentsInRange(rangeInMeters);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator eventOriginator) {
        // Neither zero-delay event is logged to the database. Other originators defer to the
        // superclass.
        if (eventOriginator == eventOnNewBatchIn) return false;
        if (eventOriginator == eventOnRateChange) return false;
        return super.isLoggingToDB(eventOriginator);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Both events and the port are shut down first. The statistics entry is passed as a
        // lambda, so it is built only if logIfNeeded calls it, and it then reads the port's amount
        // and its min, max and average rates. super.onDestroy runs last.
        eventOnNewBatchIn.onDestroy();

        eventOnRateChange.onDestroy();

        in.onDestroy();

        UtilitiesDatabase.logIfNeeded(
            this,
            LoggingType.LOGGING_FLUID_STATISTICS,
            () -> LogEntryFactory.fluidRatesLogEntry(this, "in", in.amountPassed(), in.minRate(), in.maxRate(), in.averageRate())
        );

        super.onDestroy();
    }

}
