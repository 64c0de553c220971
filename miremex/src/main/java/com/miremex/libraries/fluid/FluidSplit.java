/*
 * Models a fluid block with one input port and two output ports. The engine's rate solver sets the
 * port rates under constraints this class adds: a zero rate for unconnected ports, a sum link
 * between the outputs and the input, a maximum per output, and, by mode, either a proportional
 * link between the outputs or priority counts on them. currentTime installs the full constraint
 * set; the parameter setters rebuild only the affected constraints and solve again once the owner
 * state is up. Batches come in through the in port, are stored, and reach both outputs through a
 * zero-delay event, while a second zero-delay event reports rate changes found by
 * addLevelElements. The rest draws an icon whose texts, priority dots and error marks read the
 * current port state.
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

public class FluidSplit extends FluidBlock {

    /**
     * Zero-delay event restarted by acceptBatch; its action in executeActionOf calls onNewBatchIn
     * and then passes the stored batch and color to both outputs.
     */
    public EventTimeout eventOnNewBatchIn = new EventTimeout(this);
    /**
     * Weight of out2 in proportional mode. Together with fraction1 it sets the split, so the two
     * need not sum to 1: weights 1 and 3 give out2 three quarters of the input rate. It is checked
     * positive when changed and when onLevelsCreated2 runs in that mode.
     */
    public double fraction2;
    /**
     * In priority mode without custom priorities, true gives out1 a count of 1 and out2 none;
     * false does the reverse.
     */
    public boolean priorityOutput1;
    /**
     * Switches priority mode from the single priorityOutput1 choice to the two integer counts
     * priorityOutput1Custom and priorityOutput2Custom.
     */
    public boolean customPriorities;

    /**
     * Aliases of the SplitMergeMode values, so this block can compare mode against them without
     * qualifying the enum.
     */
    public final static SplitMergeMode SPLITMERGE_NEUTRAL = SplitMergeMode.SPLITMERGE_NEUTRAL;

    public final static SplitMergeMode SPLITMERGE_PROPORTIONAL = SplitMergeMode.SPLITMERGE_PROPORTIONAL;

    public final static SplitMergeMode SPLITMERGE_PRIORITY = SplitMergeMode.SPLITMERGE_PRIORITY;

    /**
     * Constraint tying out1 to out2 through fraction1 and fraction2. It is non-null only while
     * mode is proportional, and it is replaced rather than modified when the fractions or mode
     * change.
     */
    private RateConstraint proportionalConstraint;
    /**
     * Current upper-bound constraint on out1, built from onCreateBeforeLevels and rebuilt by
     * addLevelElements2 when limitRateOut or maxRateOut changes; out2MaxConstraint does the same
     * for out2.
     */
    private RateConstraint out1MaxConstraint;

    private RateConstraint out2MaxConstraint;

    /**
     * Zero-delay event restarted by addLevelElements when a port rate no longer matches the solver
     * value; its action reports the three rates through onRateChange.
     */
    public EventTimeout eventOnRateChange = new EventTimeout(this);

    /**
     * Constraint that holds in at zero rate while unconnected, as returned by
     * addUnconnectedZeroRate in currentTime; the two fields after it do the same for the outputs.
     */
    private RateConstraint inConstraint;
    private RateConstraint out1Constraint;
    private RateConstraint out2Constraint;
    /**
     * Sum constraint linking out1 and out2 to in, installed by currentTime.
     */
    private RateConstraint mergeConstraint;
    /**
     * Count given to out1 when mode is priority and customPriorities is true. It must be
     * nonnegative, and the icon compares it with priorityOutput2Custom to decide which priority
     * dot to show.
     */
    public int priorityOutput1Custom;
    public int priorityOutput2Custom;
    /**
     * When false, the output cap falls back to 1.0E10 instead of maxRateOut; see
     * onCreateBeforeLevels.
     */
    public boolean limitRateOut;
    /**
     * Upper rate per output, stored in cubic meters per second with a default of 10. It is checked
     * nonnegative and by checkTinyDelta on startup and on every change.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
    public double maxRateOut;
    /**
     * Passed to FluidColors.getFillColor when the icon background is painted. Its change handler
     * is empty, so a change shows only at the next shape update.
     */
    public boolean showBatchesInFlowchart;

    /**
     * Selects which mode-specific constraint or counts onLevelsCreated2 installs. It defaults to
     * neutral, where only the shared constraints apply. toString switches on it, so it must be
     * non-null there.
     */
    public SplitMergeMode mode;
    /**
     * Weight of out1 in proportional mode. Its default of 0.5, the same as fraction2, gives an
     * even split.
     */
    public double fraction1;

    /**
     * Same value as the literal that onCreateBeforeLevels returns when limitRateOut is off.
     */
    public final static double MAXIMUM_RATE = 10000000000.0;
    /**
     * Count this block last added to out1 through increaseCount. onLevelsCreated2 keeps it so it
     * can subtract exactly that amount before applying new settings; out2Priority does the same
     * for out2.
     */
    private int out1Priority;

    private int out2Priority;

    /**
     * Input port whose batch callback is routed to acceptBatch, the only path by which a new batch
     * enters this block.
     */
    public FluidInPort in = new FluidInPort(this) {
        @Override
        void onBatchReceived(Object aBatch, Color color) {
            FluidSplit.this.acceptBatch(aBatch, color);
        }
    };
    /**
     * Last non-null batch accepted from in. acceptBatch compares it with equals to filter repeats,
     * and eventOnNewBatchIn forwards it.
     */
    private Object batch;
    /**
     * Color received with the batch; it is updated only when the batch itself changes.
     */
    private Color batchColor;
    /**
     * Both outputs are FluidOutPort subclasses with no overrides; the solver sets their rates.
     */
    public FluidOutPort out1 = new FluidOutPort(this) {
    };
    public FluidOutPort out2 = new FluidOutPort(this) {
    };

    /**
     * Limits the snapping warning in addLevelElements to one per run; initPlainVariables clears
     * it.
     */
    private boolean rateWarningIssued;

    /**
     * Returns the static descriptor map built once for the class, so all instances share it.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    /**
     * Builds levels and shapes right away through initStructure2, the same step
     * instantiateBaseStructure_xjal runs.
     */
    public FluidSplit(Engine engine, Agent owner, AgentList<? extends FluidSplit> agentList) {
        super(engine, owner, agentList);
        this.initStructure2();
    }

    /**
     * Drops every constraint reference, so a new initialization starts with no stale objects and
     * constraintsToString prints nothing until currentTime adds fresh constraints.
     */
    @Override
    void beforeInitialize() {
        this.inConstraint = null;
        this.out1Constraint = null;
        this.out2Constraint = null;
        this.mergeConstraint = null;
        this.proportionalConstraint = null;
        this.out1MaxConstraint = null;
        this.out2MaxConstraint = null;
    }

    /**
     * After the base class finishes, each port gets this block through propagate.
     */
    @Override
    void afterInitialize() {
        super.afterInitialize();
        this.in.propagate(this);
        this.out1.propagate(this);
        this.out2.propagate(this);
    }

    /**
     * Hook for the new-batch event. It runs before the batch is sent to the outputs, so an
     * override sees the batch first.
     */
    public void onNewBatchIn(Object batch) {
        FluidSplit self = this;
    }

    /**
     * Hook for the rate-change event. It receives the input rate and both output rates as read
     * from the ports when the event fires.
     */
    public void onRateChange(double rateIn, double rateOut1, double rateOut2) {
        FluidSplit self = this;
    }

    /**
     * Leaves every parameter field at its Java default (false, 0, 0.0 or null).
     */
    public FluidSplit() {
    }

    /**
     * Sets all ten parameters by direct assignment, skipping the set_ methods and so their checks
     * and re-solves.
     */
    public FluidSplit(SplitMergeMode mode, double fraction1, double fraction2, boolean customPriorities,
            boolean priorityOutput1, int priorityOutput1Custom, int priorityOutput2Custom, boolean limitRateOut,
            double maxRateOut, boolean showBatchesInFlowchart) {
        this.markParametersAreSet();
        this.mode = mode;
        this.fraction1 = fraction1;
        this.fraction2 = fraction2;
        this.customPriorities = customPriorities;
        this.priorityOutput1 = priorityOutput1;
        this.priorityOutput1Custom = priorityOutput1Custom;
        this.priorityOutput2Custom = priorityOutput2Custom;
        this.limitRateOut = limitRateOut;
        this.maxRateOut = maxRateOut;
        this.showBatchesInFlowchart = showBatchesInFlowchart;
    }

    /**
     * Any existing proportional constraint is removed first; a new one is added only in
     * proportional mode. Leaving that mode therefore drops the constraint, and a change of
     * fraction replaces it. The fractions are used as they stand; the callers check that they are
     * positive.
     */
    private void updateProportionalConstraint() {
        if (this.proportionalConstraint != null) {
            this.removeConstraint(this.proportionalConstraint);
            this.proportionalConstraint = null;
        }
        if (this.mode == SPLITMERGE_PROPORTIONAL) {
            this.proportionalConstraint = this.addProportionalRate(this.out1, this.out2, this.fraction1, this.fraction2);
        }
    }

    /**
     * Converts the stored cubic-meters-per-second value into the unit u.
     */
    public double maxRateOut(FlowRateUnits u) {
        return CUBIC_METER_PER_SECOND.convertTo(this.maxRateOut, u);
    }

    /**
     * Converts from the given unit into cubic meters per second and then calls the one-argument
     * setter, so its checks and re-solve still apply.
     */
    public void set_maxRateOut(double maxRateOut, FlowRateUnits units) {
        this.set_maxRateOut(units.convertTo(maxRateOut, CUBIC_METER_PER_SECOND));
    }

    /**
     * Restores each parameter from its _DefaultValue_xjal method by direct assignment, without
     * change handlers. The defaults are neutral mode, fractions 0.5 and 0.5, no custom priorities,
     * priority on out1, custom counts 0, no rate limit, a limit of 10, and batches shown.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.mode = this._mode_DefaultValue_xjal();
        this.fraction1 = this._fraction1_DefaultValue_xjal();
        this.fraction2 = this._fraction2_DefaultValue_xjal();
        this.customPriorities = this._customPriorities_DefaultValue_xjal();
        this.priorityOutput1 = this._priorityOutput1_DefaultValue_xjal();
        this.priorityOutput1Custom = this._priorityOutput1Custom_DefaultValue_xjal();
        this.priorityOutput2Custom = this._priorityOutput2Custom_DefaultValue_xjal();
        this.limitRateOut = this._limitRateOut_DefaultValue_xjal();
        this.maxRateOut = this._maxRateOut_DefaultValue_xjal();
        this.showBatchesInFlowchart = this._showBatchesInFlowchart_DefaultValue_xjal();
    }

    /**
     * Sets a parameter by name. With setter true the value goes through its set_ method, which
     * returns early on an equal value and otherwise runs the change handler and onChange. With
     * setter false the field is written raw, with no check or re-solve. Numeric parameters accept
     * any Number, so an Integer 1 for fraction1 becomes 1.0. Booleans are cast and unboxed, so a
     * null or non-Boolean value throws. Known names return true; other names go to the base class.
     */
    @Override
    public boolean setParameter(String parameterName, Object value, boolean setter) {
        switch (parameterName) {
            case "mode": {
                if (setter) {
                    this.set_mode((SplitMergeMode)value);
                } else {
                    this.mode = (SplitMergeMode)value;
                }
                return true;
            }
            case "fraction1": {
                if (setter) {
                    this.set_fraction1(((Number)value).doubleValue());
                } else {
                    this.fraction1 = ((Number)value).doubleValue();
                }
                return true;
            }
            case "fraction2": {
                if (setter) {
                    this.set_fraction2(((Number)value).doubleValue());
                } else {
                    this.fraction2 = ((Number)value).doubleValue();
                }
                return true;
            }
            case "customPriorities": {
                if (setter) {
                    this.set_customPriorities((boolean)value);
                } else {
                    this.customPriorities = (boolean)value;
                }
                return true;
            }
            case "priorityOutput1": {
                if (setter) {
                    this.set_priorityOutput1((boolean)value);
                } else {
                    this.priorityOutput1 = (boolean)value;
                }
                return true;
            }
            case "priorityOutput1Custom": {
                if (setter) {
                    this.set_priorityOutput1Custom(((Number)value).intValue());
                } else {
                    this.priorityOutput1Custom = ((Number)value).intValue();
                }
                return true;
            }
            case "priorityOutput2Custom": {
                if (setter) {
                    this.set_priorityOutput2Custom(((Number)value).intValue());
                } else {
                    this.priorityOutput2Custom = ((Number)value).intValue();
                }
                return true;
            }
            case "limitRateOut": {
                if (setter) {
                    this.set_limitRateOut((boolean)value);
                } else {
                    this.limitRateOut = (boolean)value;
                }
                return true;
            }
            case "maxRateOut": {
                if (setter) {
                    this.set_maxRateOut(((Number)value).doubleValue());
                } else {
                    this.maxRateOut = ((Number)value).doubleValue();
                }
                return true;
            }
            case "showBatchesInFlowchart": {
                if (setter) {
                    this.set_showBatchesInFlowchart((boolean)value);
                } else {
                    this.showBatchesInFlowchart = (boolean)value;
                }
                return true;
            }
            default: {
                return super.setParameter(parameterName, value, setter);
            }
        }
    }

    /**
     * Returns the named parameter with primitives boxed. Because the cast is unchecked, a wrong T
     * only fails with ClassCastException where the caller uses the result. Unknown names go to the
     * base class.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String parameterName) {
        switch (parameterName) {
            case "mode": {
                return (T)this.mode;
            }
            case "fraction1": {
                return (T)Double.valueOf(this.fraction1);
            }
            case "fraction2": {
                return (T)Double.valueOf(this.fraction2);
            }
            case "customPriorities": {
                return (T)Boolean.valueOf(this.customPriorities);
            }
            case "priorityOutput1": {
                return (T)Boolean.valueOf(this.priorityOutput1);
            }
            case "priorityOutput1Custom": {
                return (T)Integer.valueOf(this.priorityOutput1Custom);
            }
            case "priorityOutput2Custom": {
                return (T)Integer.valueOf(this.priorityOutput2Custom);
            }
            case "limitRateOut": {
                return (T)Boolean.valueOf(this.limitRateOut);
            }
            case "maxRateOut": {
                return (T)Double.valueOf(this.maxRateOut);
            }
            case "showBatchesInFlowchart": {
                return (T)Boolean.valueOf(this.showBatchesInFlowchart);
            }
            default: {
                return (T)super.getParameter(parameterName);
            }
        }
    }

    /**
     * Maps this block's two events to their names by identity; any other event is resolved by the
     * base class.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout eventTimeout) {
        if (eventTimeout == this.eventOnNewBatchIn) {
            return "eventOnNewBatchIn";
        }
        if (eventTimeout == this.eventOnRateChange) {
            return "eventOnRateChange";
        }
        return super.getNameOf(eventTimeout);
    }

    /**
     * Both events run in user mode; the hooks below give them a zero first occurrence and a zero
     * timeout.
     */
    @Override
    @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
        if (eventTimeout == this.eventOnNewBatchIn) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        if (eventTimeout == this.eventOnRateChange) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        return super.getModeOf(eventTimeout);
    }

    /**
     * Both events first occur at model time zero once doStart starts them. At that point batch
     * still holds the null set by initPlainVariables.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
        if (eventTimeout == this.eventOnNewBatchIn) {
            return this.toModelTime(0.0, SECOND);
        }
        if (eventTimeout == this.eventOnRateChange) {
            return this.toModelTime(0.0, SECOND);
        }
        return super.getFirstOccurrenceTime(eventTimeout);
    }

    /**
     * Runs the action of whichever event fired. For the batch event the hook runs first, then the
     * same batch and color go to out1 and out2. For the rate event the port rates are read when
     * the event fires, not when the change was detected.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout eventTimeout) {
        if (eventTimeout == this.eventOnNewBatchIn) {
            final EventTimeout self = eventTimeout;
            this.onNewBatchIn(this.batch);
            this.out1.setBatch(this.batch, this.batchColor);
            this.out2.setBatch(this.batch, this.batchColor);
            return;
        }
        if (eventTimeout == this.eventOnRateChange) {
            final EventTimeout self = eventTimeout;
            this.onRateChange(this.in.rate(), this.out1.rate(), this.out2.rate());
            return;
        }
        super.executeActionOf(eventTimeout);
    }

    /**
     * Zero timeout for both events, so restarting either one makes its action due at the current
     * model time.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout eventTimeout) {
        if (eventTimeout == this.eventOnNewBatchIn) {
            return this.toModelTime(0.0, SECOND);
        }
        if (eventTimeout == this.eventOnRateChange) {
            return this.toModelTime(0.0, SECOND);
        }
        return super.evaluateTimeoutOf(eventTimeout);
    }

    /**
     * If the base class accepts the connection, the target is propagated through every port of
     * this block except the one being connected, so it reaches the block's other sides. A refused
     * connection returns false with no propagation.
     */
    @Override
    boolean connectTo(FluidPort destination, FluidBlock target) {
        if (!super.connectTo(destination, target)) {
            return false;
        }
        if (destination != this.in) {
            this.in.propagate(target);
        }
        if (destination != this.out1) {
            this.out1.propagate(target);
        }
        if (destination != this.out2) {
            this.out2.propagate(target);
        }
        return true;
    }

    /**
     * Passes the running index to in, out1 and out2 in that order; each call returns the index the
     * next port starts from. The final value goes back to the caller for the next block.
     */
    @Override
    int reserveRates(int nextIndex) {
        nextIndex = this.in.assignIndex(nextIndex);
        nextIndex = this.out1.assignIndex(nextIndex);
        nextIndex = this.out2.assignIndex(nextIndex);
        return nextIndex;
    }

    /**
     * Runs after a solve. If any port's rate differs from the solver value in getRate, all three
     * ports update and eventOnRateChange restarts. In proportional mode it also checks whether an
     * output that should get flow came out as zero. For example, in rate 2 with fractions 1 and 3
     * gives expected shares of 0.5 and 1.5; if out1 reads 0.0, the warning reports 0.5 along with
     * 1.0E-9.
     */
    @Override
    void addLevelElements() {
        if (this.in.rate() != this.getRate(this.in) || this.out1.rate() != this.getRate(this.out1) || this.out2.rate() != this.getRate(this.out2)) {
            this.in.updateRate();
            this.out1.updateRate();
            this.out2.updateRate();
            if (!this.rateWarningIssued && this.mode == SPLITMERGE_PROPORTIONAL) {
                final double sumFractions = this.fraction1 + this.fraction2;
                final double out1RateUnsnapped = this.in.rate() * this.fraction1 / sumFractions;
                final double out2RateUnsnapped = this.in.rate() * this.fraction2 / sumFractions;
                // A share counts as snapped only when its expected value is positive and the
                // actual rate is exactly 0.0. Each output is checked on its own, and either one
                // sets the flag.
                if (0.0 < out1RateUnsnapped && this.out1.rate() == 0.0) {
                    this.warning(Messages.getStringValue(Messages.RATE_SNAPPED), out1RateUnsnapped, 1.0E-9);
                    this.rateWarningIssued = true;
                }
                if (0.0 < out2RateUnsnapped && this.out2.rate() == 0.0) {
                    this.warning(Messages.getStringValue(Messages.RATE_SNAPPED), out2RateUnsnapped, 1.0E-9);
                    this.rateWarningIssued = true;
                }
            }
            // The event restarts on every detected difference in any mode, not only when a warning
            // is issued.
            this.eventOnRateChange.restart();
        }
    }

    /**
     * Installs the full constraint set in order: zero-rate constraints for unconnected ports, then
     * the sum link, then the mode-specific constraint or counts through onLevelsCreated2, and last
     * the two maximum-rate constraints through addLevelElements2.
     */
    @Override
    void currentTime() {
        this.inConstraint = this.addUnconnectedZeroRate(this.in);
        this.out1Constraint = this.addUnconnectedZeroRate(this.out1);
        this.out2Constraint = this.addUnconnectedZeroRate(this.out2);
        this.mergeConstraint = this.addSumRate(this.out1, this.out2, this.in);
        this.onLevelsCreated2();
        this.addLevelElements2();
    }

    /**
     * Replaces each output's maximum constraint with one built from the current cap, out1 before
     * out2. Each old constraint is removed before its new one is added, so each output keeps a
     * single maximum constraint.
     */
    private void addLevelElements2() {
        this.removeConstraint(this.out1MaxConstraint);
        this.out1MaxConstraint = this.addMaxRate(this.out1, this.onCreateBeforeLevels());
        this.removeConstraint(this.out2MaxConstraint);
        this.out2MaxConstraint = this.addMaxRate(this.out2, this.onCreateBeforeLevels());
    }

    /**
     * This is the one place that turns the mode settings into solver state. It first takes back
     * exactly the priority counts this block added last time, so repeated calls after parameter
     * changes never stack counts on an output. It also rebuilds the proportional constraint
     * through updateProportionalConstraint. In priority mode with default priorities, the chosen output gets count
     * 1 and the other gets 0. With custom priorities, each output gets its own value, which must
     * be nonnegative. Proportional mode only validates that both fractions are positive.
     */
    private void onLevelsCreated2() {
        // Counts are taken back before the recorded values are zeroed. If a check below then
        // throws, the recorded values stay at zero, matching the counts already removed.
        this.decreaseCount(this.out1, this.out1Priority);
        this.decreaseCount(this.out2, this.out2Priority);
        this.out1Priority = 0;
        this.out2Priority = 0;
        this.updateProportionalConstraint();
        if (this.mode == SPLITMERGE_PRIORITY) {
            if (this.customPriorities) {
                this.checkNonNegativeInt("priorityOutput1Custom", this.priorityOutput1Custom);
                this.checkNonNegativeInt("priorityOutput2Custom", this.priorityOutput2Custom);
                // With custom counts 2 and 5, out1 gets 2 and out2 gets 5, and those numbers are
                // recorded; a later switch to neutral subtracts exactly 2 and 5.
                this.increaseCount(this.out1, this.priorityOutput1Custom);
                this.out1Priority = this.priorityOutput1Custom;
                this.increaseCount(this.out2, this.priorityOutput2Custom);
                this.out2Priority = this.priorityOutput2Custom;
            } else if (this.priorityOutput1) {
                this.increaseCount(this.out1, 1);
                this.out1Priority = 1;
            } else {
                this.increaseCount(this.out2, 1);
                this.out2Priority = 1;
            }
        } else if (this.mode == SPLITMERGE_PROPORTIONAL) {
            this.checkPositive("fraction1", this.fraction1);
            this.checkPositive("fraction2", this.fraction2);
        }
    }

    /**
     * Builds a multi-line status text. For each port it gives the rate and amount passed in the
     * block's units and the count from getCount. Then come the output cap, the mode details and
     * the current batch of in. The mode section for priority shows out1Priority and out2Priority,
     * the counts this block recorded.
     */
    @Override
    public String toString() {
        String s = String.valueOf(this.getFullName()) + " - " + "FluidSplit" + "\n";
        s = String.valueOf(s) + "in:   Rate = " + this.formatFlowRateUnits(this.in.rate(), this.getFlowRateUnits()) + "\n";
        s = String.valueOf(s) + "  Amount passed = " + this.formatAmountUnits(this.in.amountPassed(), this.getAmountUnits()) + "\n";
        s = String.valueOf(s) + "  Priority = " + this.getCount(this.in) + "\n";
        s = String.valueOf(s) + "out1: Rate = " + this.formatFlowRateUnits(this.out1.rate(), this.getFlowRateUnits()) + "\n";
        s = String.valueOf(s) + "  Amount passed = " + this.formatAmountUnits(this.out1.amountPassed(), this.getAmountUnits()) + "\n";
        s = String.valueOf(s) + "  Priority = " + this.getCount(this.out1) + "\n";
        s = String.valueOf(s) + "out2: Rate = " + this.formatFlowRateUnits(this.out2.rate(), this.getFlowRateUnits()) + "\n";
        s = String.valueOf(s) + "  Amount passed = " + this.formatAmountUnits(this.out2.amountPassed(), this.getAmountUnits()) + "\n";
        s = String.valueOf(s) + "  Priority = " + this.getCount(this.out2) + "\n";
        s = String.valueOf(s) + "Maximum output rate = " + this.formatFlowRateUnits(this.onCreateBeforeLevels(), this.getFlowRateUnits()) + "\n";
        s = String.valueOf(s) + "Mode: ";
        // A switch on an enum reads its ordinal, so a null mode throws NullPointerException here.
        switch (this.mode) {
            case SPLITMERGE_NEUTRAL: {
                s = String.valueOf(s) + "Neutral\n";
                break;
            }
            case SPLITMERGE_PROPORTIONAL: {
                s = String.valueOf(s) + "Proportional: " + format(this.fraction1) + "/" + format(this.fraction2) + "\n";
                break;
            }
            case SPLITMERGE_PRIORITY: {
                s = String.valueOf(s) + "Priority: output 1 = " + this.out1Priority + ", output 2 = " + this.out2Priority + "\n";
                break;
            }
        }
        s = String.valueOf(s) + "Batch: " + this.in.batch() + "\n";
        return s;
    }

    /**
     * Amount passed through the block is taken from the in port.
     */
    public double amountPassed() {
        return this.in.amountPassed();
    }

    /**
     * Accepts a batch reported by in. Null is ignored, and so is a batch equal to the stored one,
     * so the same batch arriving again does not refire the event even if its color differs. Only a
     * new batch replaces batch and batchColor and restarts eventOnNewBatchIn.
     */
    private void acceptBatch(Object batch, Color batchColor) {
        if (batch != null) {
            if (!batch.equals(this.batch)) {
                this.batch = batch;
                this.batchColor = batchColor;
                this.eventOnNewBatchIn.restart();
            }
        }
    }

    /**
     * Effective cap per output: maxRateOut when limitRateOut is set, otherwise 1.0E10. For
     * example, limitRateOut false with maxRateOut 10 still yields 1.0E10. toString shows this
     * value as the maximum output rate.
     */
    private double onCreateBeforeLevels() {
        if (this.limitRateOut) {
            return this.maxRateOut;
        }
        return 1.0E10;
    }

    /**
     * Clears the solver indices of all three ports; reserveRates assigns them again.
     */
    @Override
    void onLevelsCreated() {
        this.in.resetIndex();
        this.out1.resetIndex();
        this.out2.resetIndex();
    }

    /**
     * Checks that u measures the same amount type as this block, then converts the cubic-meter
     * total into u.
     */
    public double amountPassed(AmountUnits u) {
        this.checkAmountType(u.getAmountType());
        return CUBIC_METER.convertTo(this.amountPassed(), u);
    }

    /**
     * ANY leaves the amount type open; with limitRateOut on, the type comes from the amount units
     * of maxRateOut's units, which are cubic meters per second.
     */
    @Override
    AmountType defaultAmountType() {
        AmountType type = AmountType.ANY;
        if (this.limitRateOut) {
            type = this.getUnitsForCodeOf_maxRateOut().getAmountUnits().getAmountType();
        }
        return type;
    }

    /**
     * Throughput of the block is read from in.
     */
    public double currentRate() {
        return this.in.rate();
    }

    /**
     * Applies the same amount-type check as amountPassed(u) to the amount units inside u, then
     * converts from cubic meters per second.
     */
    public double currentRate(FlowRateUnits u) {
        this.checkAmountType(u.getAmountUnits().getAmountType());
        return CUBIC_METER_PER_SECOND.convertTo(this.currentRate(), u);
    }

    /**
     * Rate display units in toString follow the units of maxRateOut.
     */
    @Override
    FlowRateUnits getFlowRateUnits() {
        return this.getUnitsForCodeOf_maxRateOut();
    }

    /**
     * Lists each constraint that is set, one per line, in a fixed order: input, outputs, sum,
     * proportional, then the two maxima. The last entry has no trailing newline, and an empty
     * string means none is installed.
     */
    @Override
    public String constraintsToString() {
        String s = "";
        if (this.inConstraint != null) {
            s = String.valueOf(s) + this.inConstraint + "\n";
        }
        if (this.out1Constraint != null) {
            s = String.valueOf(s) + this.out1Constraint + "\n";
        }
        if (this.out2Constraint != null) {
            s = String.valueOf(s) + this.out2Constraint + "\n";
        }
        if (this.mergeConstraint != null) {
            s = String.valueOf(s) + this.mergeConstraint + "\n";
        }
        if (this.proportionalConstraint != null) {
            s = String.valueOf(s) + this.proportionalConstraint + "\n";
        }
        if (this.out1MaxConstraint != null) {
            s = String.valueOf(s) + this.out1MaxConstraint + "\n";
        }
        if (this.out2MaxConstraint != null) {
            s = String.valueOf(s) + this.out2MaxConstraint;
        }
        return s;
    }

    /**
     * Resets the statistics of the three ports; the block keeps no counters of its own.
     */
    @Override
    public void resetStats() {
        this.in.resetStats();
        this.out1.resetStats();
        this.out2.resetStats();
    }

    // True when the prioritized output currently gets less than the other one
    private boolean isPriorityOutputStarved() {
        // Outside priority mode no output counts as starved, so the icon dots stay white in
        // proportional mode.
        if (this.mode != SPLITMERGE_PRIORITY) {
            return false;
        }
        // With default priorities, the chosen output is starved when its rate is strictly below
        // the other's; equal rates do not count.
        if (!this.customPriorities) {
            if (this.priorityOutput1 && this.out1.rate() < this.out2.rate()) {
                return true;
            }
            return !this.priorityOutput1 && this.out2.rate() < this.out1.rate();
        }
        // With custom counts, the higher count marks the priority output. Counts 3 and 1 with
        // rates 0.2 and 0.8 give true. Equal counts never report starvation.
        if (this.priorityOutput1Custom > this.priorityOutput2Custom && this.out1.rate() < this.out2.rate()) {
            return true;
        }
        return this.priorityOutput2Custom > this.priorityOutput1Custom && this.out2.rate() < this.out1.rate();
    }

    /**
     * Current model time from time().
     */
    private double modelTime() {
        return this.time();
    }

    @MireMexInternalCodegenAPI
    public SplitMergeMode _mode_DefaultValue_xjal() {
        FluidSplit self = this;
        return SPLITMERGE_NEUTRAL;
    }

    /**
     * Setter pattern shared by every parameter: an equal value returns at once; otherwise the
     * field is written, the matching _xjal handler runs with the old value, and onChange follows.
     * The handlers shown read the field rather than their argument.
     */
    public void set_mode(SplitMergeMode mode) {
        if (mode == this.mode) {
            return;
        }
        SplitMergeMode oldValue = this.mode;
        this.mode = mode;
        this.onChange_mode_xjal(oldValue);
        this.onChange();
    }

    /**
     * Re-runs the mode handler, for use after the field was written directly, for example through
     * setParameter with setter false.
     */
    protected void onChange_mode() {
        this.onChange_mode_xjal(this.mode);
    }

    /**
     * Only once initOwnerState is true does it re-apply counts and the proportional constraint for
     * the new mode and solve. Before that, the new mode is picked up when currentTime runs
     * onLevelsCreated2.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_mode_xjal(SplitMergeMode value) {
        if (this.initOwnerState()) {
            this.onLevelsCreated2();
            this.solve(true, true);
        }
    }

    @MireMexInternalCodegenAPI
    public double _fraction1_DefaultValue_xjal() {
        FluidSplit self = this;
        return 0.5;
    }

    public void set_fraction1(double fraction1) {
        if (fraction1 == this.fraction1) {
            return;
        }
        double oldValue = this.fraction1;
        this.fraction1 = fraction1;
        this.onChange_fraction1_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_fraction1() {
        this.onChange_fraction1_xjal(this.fraction1);
    }

    /**
     * The positivity check runs at once and in every mode. The constraint is rebuilt and the
     * system re-solved only when initialized and in proportional mode.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_fraction1_xjal(double value) {
        this.checkPositive("fraction1", this.fraction1);
        if (this.initOwnerState() && this.mode == SPLITMERGE_PROPORTIONAL) {
            this.updateProportionalConstraint();
            this.solve(true, false);
        }
    }

    @MireMexInternalCodegenAPI
    public double _fraction2_DefaultValue_xjal() {
        FluidSplit self = this;
        return 0.5;
    }

    public void set_fraction2(double fraction2) {
        if (fraction2 == this.fraction2) {
            return;
        }
        double oldValue = this.fraction2;
        this.fraction2 = fraction2;
        this.onChange_fraction2_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_fraction2() {
        this.onChange_fraction2_xjal(this.fraction2);
    }

    /**
     * Same steps as the fraction1 handler, applied to out2's weight.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_fraction2_xjal(double value) {
        this.checkPositive("fraction2", this.fraction2);
        if (this.initOwnerState() && this.mode == SPLITMERGE_PROPORTIONAL) {
            this.updateProportionalConstraint();
            this.solve(true, false);
        }
    }

    @MireMexInternalCodegenAPI
    public boolean _customPriorities_DefaultValue_xjal() {
        FluidSplit self = this;
        return false;
    }

    public void set_customPriorities(boolean customPriorities) {
        if (customPriorities == this.customPriorities) {
            return;
        }
        boolean oldValue = this.customPriorities;
        this.customPriorities = customPriorities;
        this.onChange_customPriorities_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_customPriorities() {
        this.onChange_customPriorities_xjal(this.customPriorities);
    }

    /**
     * Toggling custom priorities matters only in priority mode, where onLevelsCreated2 recomputes
     * the counts before solving.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_customPriorities_xjal(boolean value) {
        if (this.initOwnerState() && this.mode == SPLITMERGE_PRIORITY) {
            this.onLevelsCreated2();
            this.solve(false, true);
        }
    }

    @MireMexInternalCodegenAPI
    public boolean _priorityOutput1_DefaultValue_xjal() {
        FluidSplit self = this;
        return true;
    }

    public void set_priorityOutput1(boolean priorityOutput1) {
        if (priorityOutput1 == this.priorityOutput1) {
            return;
        }
        boolean oldValue = this.priorityOutput1;
        this.priorityOutput1 = priorityOutput1;
        this.onChange_priorityOutput1_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_priorityOutput1() {
        this.onChange_priorityOutput1_xjal(this.priorityOutput1);
    }

    /**
     * The default choice affects counts only in priority mode with custom priorities off;
     * otherwise the value is just stored for later.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_priorityOutput1_xjal(boolean value) {
        if (this.initOwnerState() && this.mode == SPLITMERGE_PRIORITY && !this.customPriorities) {
            this.onLevelsCreated2();
            this.solve(false, true);
        }
    }

    @MireMexInternalCodegenAPI
    public int _priorityOutput1Custom_DefaultValue_xjal() {
        FluidSplit self = this;
        return 0;
    }

    public void set_priorityOutput1Custom(int priorityOutput1Custom) {
        if (priorityOutput1Custom == this.priorityOutput1Custom) {
            return;
        }
        int oldValue = this.priorityOutput1Custom;
        this.priorityOutput1Custom = priorityOutput1Custom;
        this.onChange_priorityOutput1Custom_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_priorityOutput1Custom() {
        this.onChange_priorityOutput1Custom_xjal(this.priorityOutput1Custom);
    }

    /**
     * Custom counts are re-applied only in priority mode with customPriorities on;
     * onLevelsCreated2 checks that they are nonnegative.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_priorityOutput1Custom_xjal(int value) {
        if (this.initOwnerState() && this.mode == SPLITMERGE_PRIORITY && this.customPriorities) {
            this.onLevelsCreated2();
            this.solve(false, true);
        }
    }

    @MireMexInternalCodegenAPI
    public int _priorityOutput2Custom_DefaultValue_xjal() {
        FluidSplit self = this;
        return 0;
    }

    public void set_priorityOutput2Custom(int priorityOutput2Custom) {
        if (priorityOutput2Custom == this.priorityOutput2Custom) {
            return;
        }
        int oldValue = this.priorityOutput2Custom;
        this.priorityOutput2Custom = priorityOutput2Custom;
        this.onChange_priorityOutput2Custom_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_priorityOutput2Custom() {
        this.onChange_priorityOutput2Custom_xjal(this.priorityOutput2Custom);
    }

    /**
     * Same condition as the out1 custom handler, for out2's count.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_priorityOutput2Custom_xjal(int value) {
        if (this.initOwnerState() && this.mode == SPLITMERGE_PRIORITY && this.customPriorities) {
            this.onLevelsCreated2();
            this.solve(false, true);
        }
    }

    @MireMexInternalCodegenAPI
    public boolean _limitRateOut_DefaultValue_xjal() {
        FluidSplit self = this;
        return false;
    }

    public void set_limitRateOut(boolean limitRateOut) {
        if (limitRateOut == this.limitRateOut) {
            return;
        }
        boolean oldValue = this.limitRateOut;
        this.limitRateOut = limitRateOut;
        this.onChange_limitRateOut_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_limitRateOut() {
        this.onChange_limitRateOut_xjal(this.limitRateOut);
    }

    /**
     * Rebuilds both maximum constraints with the cap from onCreateBeforeLevels and re-solves, in
     * any mode.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_limitRateOut_xjal(boolean value) {
        if (this.initOwnerState()) {
            this.addLevelElements2();
            this.solve(true, false);
        }
    }

    @MireMexInternalCodegenAPI
    public double _maxRateOut_DefaultValue_xjal() {
        FluidSplit self = this;
        return 10.0;
    }

    /**
     * Both unit getters report cubic meters per second, the unit maxRateOut is stored in and the
     * one getFlowRateUnits uses.
     */
    @MireMexInternalCodegenAPI
    public FlowRateUnits getUnitsOf_maxRateOut() {
        return CUBIC_METER_PER_SECOND;
    }

    @MireMexInternalCodegenAPI
    public FlowRateUnits getUnitsForCodeOf_maxRateOut() {
        return CUBIC_METER_PER_SECOND;
    }

    /**
     * Entry point for a raw cubic-meters-per-second value; the overload that takes units also ends
     * here.
     */
    public void set_maxRateOut(double maxRateOut) {
        if (maxRateOut == this.maxRateOut) {
            return;
        }
        double oldValue = this.maxRateOut;
        this.maxRateOut = maxRateOut;
        this.onChange_maxRateOut_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_maxRateOut() {
        this.onChange_maxRateOut_xjal(this.maxRateOut);
    }

    /**
     * Checks the new limit even when limitRateOut is off. Once initialized, it rebuilds the
     * maximum constraints, which while limitRateOut is false still use 1.0E10.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_maxRateOut_xjal(double value) {
        this.checkNonNegative("maxRateOut", this.maxRateOut);
        this.checkTinyDelta("maxRateOut", this.maxRateOut);
        if (this.initOwnerState()) {
            this.addLevelElements2();
            this.solve(true, false);
        }
    }

    @MireMexInternalCodegenAPI
    public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
        FluidSplit self = this;
        return true;
    }

    public void set_showBatchesInFlowchart(boolean showBatchesInFlowchart) {
        if (showBatchesInFlowchart == this.showBatchesInFlowchart) {
            return;
        }
        boolean oldValue = this.showBatchesInFlowchart;
        this.showBatchesInFlowchart = showBatchesInFlowchart;
        this.onChange_showBatchesInFlowchart_xjal(oldValue);
        this.onChange();
    }

    protected void onChange_showBatchesInFlowchart() {
        this.onChange_showBatchesInFlowchart_xjal(this.showBatchesInFlowchart);
    }

    /**
     * Does nothing; the icon reads the new value at its next update.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_showBatchesInFlowchart_xjal(boolean value) {
    }

    /**
     * Maps ports to names by identity; unknown ports go to the base class.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == this.in) {
            return "in";
        }
        if (port == this.out1) {
            return "out1";
        }
        if (port == this.out2) {
            return "out2";
        }
        return super.getNameOf(port);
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

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    /**
     * Style 0 is Font.PLAIN. The two output info texts share this 10-point font object, and the
     * two comment texts share one 12-point font.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = new Font("SansSerif", 0, 10);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut1_Font = _iconInfoIn_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut2_Font = _iconInfoIn_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _commentText_Font = new Font("SansSerif", 0, 12);

    @MireMexInternalCodegenAPI
    protected static final Font _commentText1_Font = _commentText_Font;

    /**
     * Packed ARGB color with its alpha channel honored because of the true flag. It is only the
     * starting fill, since updateIconBackground replaces it.
     */
    protected static final Color _iconBackground_Fill_Color = new Color(-11051052, true);

    /**
     * Filled on first use by getParameterNames and shared by all instances.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Built once when the class loads, from FluidSplit.class.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(FluidSplit.class);

    /**
     * On first call, builds the name list from the base class names plus the ten added here, in
     * the same order setParameter handles them, and caches it; later calls return the cached
     * array.
     */
    @Override
    public String[] getParameterNames() {
        String[] names = FluidSplit.parameterNames;
        if (names == null) {
            List<String> superPropertyNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            superPropertyNames.add("mode");
            superPropertyNames.add("fraction1");
            superPropertyNames.add("fraction2");
            superPropertyNames.add("customPriorities");
            superPropertyNames.add("priorityOutput1");
            superPropertyNames.add("priorityOutput1Custom");
            superPropertyNames.add("priorityOutput2Custom");
            superPropertyNames.add("limitRateOut");
            superPropertyNames.add("maxRateOut");
            superPropertyNames.add("showBatchesInFlowchart");
            names = superPropertyNames.toArray(new String[superPropertyNames.size()]);
            FluidSplit.parameterNames = names;
        }
        return names;
    }

    /**
     * Shape ids 3 to 22 name each presentation shape. onShapeClick switches on the literals 3, 7
     * and 9, so those must stay equal to _iconClickSensor, _iconInfo and _iconInfoButton.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 3;

    protected ShapePolyLine iconClickSensor;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 4;

    protected ShapeText iconInfoIn;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut1 = 5;

    protected ShapeText iconInfoOut1;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut2 = 6;

    protected ShapeText iconInfoOut2;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 7;

    protected ShapeGroup iconInfo;

    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 8;

    protected ShapePolyLine iconBackground;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 9;

    protected ShapePolyLine iconInfoButton;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 10;

    protected ShapePolyLine iconInfoButtonLine;

    @MireMexInternalCodegenAPI
    protected static final int _iconPriority1 = 11;

    protected ShapeOval iconPriority1;

    @MireMexInternalCodegenAPI
    protected static final int _iconPriority2 = 12;

    protected ShapeOval iconPriority2;

    @MireMexInternalCodegenAPI
    protected static final int _iconDash = 13;

    protected ShapeLine iconDash;

    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 14;

    protected ShapeGroup iconMnemonic;

    @MireMexInternalCodegenAPI
    protected static final int _indicatorInError = 15;

    protected ShapeOval indicatorInError;

    @MireMexInternalCodegenAPI
    protected static final int _indicatorOut1Error = 16;

    protected ShapeOval indicatorOut1Error;

    @MireMexInternalCodegenAPI
    protected static final int _indicatorOut2Error = 17;

    protected ShapeOval indicatorOut2Error;

    @MireMexInternalCodegenAPI
    protected static final int _iconIndicators = 18;

    protected ShapeGroup iconIndicators;

    @MireMexInternalCodegenAPI
    protected static final int _commentLine = 19;

    protected ShapeLine commentLine;

    @MireMexInternalCodegenAPI
    protected static final int _commentText = 20;

    protected ShapeText commentText;

    @MireMexInternalCodegenAPI
    protected static final int _commentLine1 = 21;

    protected ShapeLine commentLine1;

    @MireMexInternalCodegenAPI
    protected static final int _commentText1 = 22;

    protected ShapeText commentText1;

    /**
     * Extra presentation level that holds only the four hidden comment shapes.
     */
    protected Level level2;

    private Level[] levels;

    /**
     * First id after the ones used here; 22 is the last one taken.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 23;

    /**
     * Point offsets of the click-sensor outline. Each of the DX, DY and DZ arrays holds six
     * entries, matching the point count of 6 passed to its constructor.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
        final double[] pointsDX = {0.0, 12.0, 22.0, 22.0, 19.0, -2.0};
        return pointsDX;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
        final double[] pointsDY = {0.0, 0.0, 10.0, 21.0, 22.0, 2.0};
        return pointsDY;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
        final double[] pointsDZ = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        return pointsDZ;
    }

    /**
     * Handles clicks by shape id. The click sensor returns true; the info group hides the counters
     * and the info button toggles them, both returning false. Other ids go to the base class.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shape, int point, double x3d, double y3d) {
        switch (shape) {
            case 3: {
                final ShapePolyLine iconClickSensor = this.iconClickSensor;
                return true;
            }
            case 7: {
                final ShapeGroup iconInfo = this.iconInfo;
                this.setCountersVisible(false);
                return false;
            }
            case 9: {
                final ShapePolyLine iconInfoButton = this.iconInfoButton;
                if (!this.isCountersVisible()) {
                    this.setCountersVisible(true);
                } else {
                    this.setCountersVisible(false);
                }
                return false;
            }
            default: {
                return super.onShapeClick(shape, point, x3d, y3d);
            }
        }
    }

    /**
     * Five points, matching the count of 5 passed for the background in createShapes.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconBackground_pointsDX_xjal() {
        final double[] pointsDX = {0.0, 22.0, 22.0, 19.0, -2.0};
        return pointsDX;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconBackground_pointsDY_xjal() {
        final double[] pointsDY = {0.0, 0.0, 21.0, 22.0, 2.0};
        return pointsDY;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconBackground_pointsDZ_xjal() {
        final double[] pointsDZ = {0.0, 0.0, 0.0, 0.0, 0.0};
        return pointsDZ;
    }

    /**
     * Three points, matching the count of 3 given for the info button.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        final double[] pointsDX = {0.0, 0.0, -10.0};
        return pointsDX;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        final double[] pointsDY = {0.0, -10.0, -10.0};
        return pointsDY;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        final double[] pointsDZ = {0.0, 0.0, 0.0};
        return pointsDZ;
    }

    /**
     * Two points: a single diagonal 10 wide and 10 high.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButtonLine_pointsDX_xjal() {
        final double[] pointsDX = {0.0, 10.0};
        return pointsDX;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButtonLine_pointsDY_xjal() {
        final double[] pointsDY = {0.0, 10.0};
        return pointsDY;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButtonLine_pointsDZ_xjal() {
        final double[] pointsDZ = {0.0, 0.0};
        return pointsDZ;
    }

    /**
     * Only the comment shapes go on level2; doCreate hands the icon shapes to
     * icon.initialize_xjal.
     */
    @MireMexInternalCodegenAPI
    private void addShapesToLevels() {
        this.level2.addAll(new LevelElement[]{this.commentLine, this.commentText, this.commentLine1, this.commentText1});
    }

    /**
     * The input-rate text sits at the group origin; the two output texts sit at x 24, out1 at y 0
     * and out2 at y 20.
     */
    @MireMexInternalCodegenAPI
    private void updateIconInfoIn(ShapeText text) {
        text.setX(0.0);
        text.setY(0.0);
        text.setText(this.in.rate());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoOut1(ShapeText text) {
        text.setX(24.0);
        text.setY(0.0);
        text.setText(this.out1.rate());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoOut2(ShapeText text) {
        text.setX(24.0);
        text.setY(20.0);
        text.setText(this.out2.rate());
    }

    /**
     * Info texts show only while counters are visible, which the info button toggles.
     */
    @MireMexInternalCodegenAPI
    private void updateIconInfo(ShapeGroup group) {
        group.setVisible(this.isCountersVisible());
    }

    /**
     * Fill depends on whether any amount has passed, the showBatchesInFlowchart flag, the input
     * rate and the color of in.
     */
    @MireMexInternalCodegenAPI
    private void updateIconBackground(ShapePolyLine line) {
        line.setFillColor(FluidColors.getFillColor(this.amountPassed() > 0.0, this.showBatchesInFlowchart, this.in.rate(), this.in.color()));
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoButton(ShapePolyLine line) {
        line.setFillColor(FluidColors.INFO_BUTTON_FILL);
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoButtonLine(ShapePolyLine line) {
        line.setLineColor(ColorConstants.white);
    }

    /**
     * The out1 dot shows in proportional mode, or in priority mode when out1 is the chosen output
     * or its custom count is at least out2's; with equal custom counts both dots show. A visible
     * dot turns orange while isPriorityOutputStarved holds, which happens only in priority mode.
     */
    @MireMexInternalCodegenAPI
    private void updateIconPriority1(ShapeOval oval) {
        boolean visible = this.mode == SPLITMERGE_PROPORTIONAL || this.mode == SPLITMERGE_PRIORITY && (!this.customPriorities
                && this.priorityOutput1 || this.customPriorities && this.priorityOutput1Custom >= this.priorityOutput2Custom);
        oval.setVisible(visible);
        if (visible) {
            oval.setFillColor(this.isPriorityOutputStarved() ? ColorConstants.orange : ColorConstants.white);
        }
    }

    /**
     * Same rule for out2 with the comparison reversed. Both dots take the same starvation color,
     * since isPriorityOutputStarved judges the block as a whole.
     */
    @MireMexInternalCodegenAPI
    private void updateIconPriority2(ShapeOval oval) {
        boolean visible = this.mode == SPLITMERGE_PROPORTIONAL || this.mode == SPLITMERGE_PRIORITY && (!this.customPriorities
                && !this.priorityOutput1 || this.customPriorities && this.priorityOutput1Custom <= this.priorityOutput2Custom);
        oval.setVisible(visible);
        if (visible) {
            oval.setFillColor(this.isPriorityOutputStarved() ? ColorConstants.orange : ColorConstants.white);
        }
    }

    /**
     * The dash between the dots appears only in proportional mode.
     */
    @MireMexInternalCodegenAPI
    private void updateIconDash(ShapeLine line) {
        line.setVisible(this.mode == SPLITMERGE_PROPORTIONAL);
    }

    /**
     * Error marks sit at (0, 0) for in, (20, 0) for out1 and (20, 20) for out2 within the
     * indicator group, and show only while the port reports isError.
     */
    @MireMexInternalCodegenAPI
    private void updateIndicatorInError(ShapeOval oval) {
        boolean error = this.in.isError();
        oval.setVisible(error);
        if (error) {
            oval.setX(0.0);
            oval.setY(0.0);
            oval.setFillColor(FluidColors.ERROR_FILL);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateIndicatorOut1Error(ShapeOval oval) {
        boolean error = this.out1.isError();
        oval.setVisible(error);
        if (error) {
            oval.setX(20.0);
            oval.setY(0.0);
            oval.setFillColor(FluidColors.ERROR_FILL);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateIndicatorOut2Error(ShapeOval oval) {
        boolean error = this.out2.isError();
        oval.setVisible(error);
        if (error) {
            oval.setX(20.0);
            oval.setY(20.0);
            oval.setFillColor(FluidColors.ERROR_FILL);
        }
    }

    @Override
    public Level[] getLevels() {
        return this.levels;
    }

    /**
     * Creates every shape object. createShapeGroups takes its group members from these fields, so
     * this must run first. Each dynamic shape overrides updateDynamicProperties to apply its
     * update method before the base update.
     */
    @MireMexInternalCodegenAPI
    private void createShapes() {
        this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 50.0, 49.0, 0.0, null, null, 6,
                _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(),
                true, 10.0, 1.0, LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            public boolean onClick(double clickX, double clickY) {
                return FluidSplit.this.onShapeClick(3, 0, clickX, clickY);
            }
        };
        // The three rate texts start as "0" and are overwritten with the port rates at each
        // update.
        this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 15.0, -1.0, 0.0, 0.0, ColorConstants.blue, "0",
                _iconInfoIn_Font, ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconInfoIn(this);
                super.updateDynamicProperties();
            }
        };
        this.iconInfoOut1 = new ShapeText(SHAPE_DRAW_2D, true, 13.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0",
                _iconInfoOut1_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconInfoOut1(this);
                super.updateDynamicProperties();
            }
        };
        this.iconInfoOut2 = new ShapeText(SHAPE_DRAW_2D, true, 14.0, 5.0, 0.0, 0.0, ColorConstants.blue, "0",
                _iconInfoOut2_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconInfoOut2(this);
                super.updateDynamicProperties();
            }
        };
        this.iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 50.0, 49.0, 0.0, null, _iconBackground_Fill_Color, 5,
                _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), true,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconBackground(this);
                super.updateDynamicProperties();
            }
        };
        this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 72.0, 59.0, 0.0, null, null, 3,
                _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconInfoButton(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double clickX, double clickY) {
                return FluidSplit.this.onShapeClick(9, 0, clickX, clickY);
            }
        };
        this.iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 62.0, 49.0, 0.0, null, null, 2,
                _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(),
                _iconInfoButtonLine_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconInfoButtonLine(this);
                super.updateDynamicProperties();
            }
        };
        // Priority dots start white; the updateIconPriority methods then decide visibility and
        // color.
        this.iconPriority1 = new ShapeOval(SHAPE_DRAW_2D, true, 14.0, 4.0, 0.0, 0.0, null, ColorConstants.white, 1.5, 1.5,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconPriority1(this);
                super.updateDynamicProperties();
            }
        };
        this.iconPriority2 = new ShapeOval(SHAPE_DRAW_2D, true, 14.0, 12.0, 0.0, 0.0, null, ColorConstants.white, 1.5, 1.5,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconPriority2(this);
                super.updateDynamicProperties();
            }
        };
        this.iconDash = new ShapeLine(SHAPE_DRAW_2D, true, 9.0, 8.0, 0.0, ColorConstants.white, 10.0, 0.0, 0.0, 2.0, 10.0,
                LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconDash(this);
                super.updateDynamicProperties();
            }
        };
        this.indicatorInError = new ShapeOval(SHAPE_DRAW_2D, true, 16.0, 9.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0,
                LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIndicatorInError(this);
                super.updateDynamicProperties();
            }
        };
        this.indicatorOut1Error = new ShapeOval(SHAPE_DRAW_2D, true, 15.0, 7.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 3.0,
                LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIndicatorOut1Error(this);
                super.updateDynamicProperties();
            }
        };
        this.indicatorOut2Error = new ShapeOval(SHAPE_DRAW_2D, true, 15.0, 7.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 3.0,
                LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIndicatorOut2Error(this);
                super.updateDynamicProperties();
            }
        };
        // The four annotation shapes are created hidden and later placed on level2.
        this.commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 140.0, 600.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0,
                10.0, LINE_STYLE_SOLID);
        this.commentLine.setVisible(false);
        this.commentText = new ShapeText(SHAPE_DRAW_2D, false, 140.0, 585.0, 0.0, 0.0, ColorConstants.black, "Batches",
                _commentText_Font, ALIGNMENT_LEFT);
        this.commentText.setVisible(false);
        this.commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 140.0, 750.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0,
                1.0, 10.0, LINE_STYLE_SOLID);
        this.commentLine1.setVisible(false);
        this.commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 140.0, 735.0, 0.0, 0.0, ColorConstants.black, "Animation",
                _commentText1_Font, ALIGNMENT_LEFT);
        this.commentText1.setVisible(false);
    }

    /**
     * Groups the info texts, the mnemonic marks and the error indicators, each group at offset
     * (50, 50). Only the info group reacts to clicks, as shape 7.
     */
    @MireMexInternalCodegenAPI
    private void createShapeGroups() {
        this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0,
                new Object[]{this.iconInfoIn, this.iconInfoOut1, this.iconInfoOut2}) {
            @Override
            public void updateDynamicProperties() {
                FluidSplit.this.updateIconInfo(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double clickX, double clickY) {
                return FluidSplit.this.onShapeClick(7, 0, clickX, clickY);
            }
        };
        this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0,
                new Object[]{this.iconPriority1, this.iconPriority2, this.iconDash});
        this.iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0,
                new Object[]{this.indicatorInError, this.indicatorOut1Error, this.indicatorOut2Error});
    }

    @MireMexInternalCodegenAPI
    private void initDynamicShapes() {
    }

    /**
     * Creates level2, appends it after the base class levels, then creates the shapes, so they
     * exist before doCreate groups them.
     */
    private void createLevels2() {
        this.level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0.0, true, true);
        this.levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.level2});
        this.createShapes();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return this.presentation;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return this.icon;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        this.onOwnerChanged();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        this.initStructure2();
    }

    /**
     * Shared by the engine constructor and instantiateBaseStructure_xjal.
     */
    @MireMexInternalCodegenAPI
    private void initStructure2() {
        this.createLevels2();
        this.onOwnerChanged();
    }

    @MireMexInternalCodegenAPI
    private void onOwnerChanged() {
    }

    /**
     * Creation order: plain variables are reset, shape groups are built from the shapes, and the
     * comment shapes go on level2. level2 is initialized before the presentation that lists it.
     * The icon is then built from its seven top-level shapes with offsets (50, 40) before initial
     * conditions apply. A map under the UsdCollections key of the root agent is fetched, or
     * created as an empty LinkedHashMap.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        this.initPlainVariables();
        Map customObject = (Map) this.getRootAgent().ext(ExtRootModelAgent.class)
                .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
        this.createShapeGroups();
        this.addShapesToLevels();
        this.level2.initialize();
        this.presentation.initialize_xjal(false, false, new Object[]{this.level2});
        this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        this.icon.initialize_xjal((ModelElementDescriptorUtils[]) this.getElementProperty("com.miremex.libraries.fluid.FluidSplit.icon",
                "modelElementDescriptors"), true, true,
                new Object[]{this.iconClickSensor, this.iconInfo, this.iconBackground, this.iconInfoButton, this.iconInfoButtonLine,
                this.iconMnemonic, this.iconIndicators});
        this.icon.setIconOffsets(50.0, 40.0);
        this.setupInitialConditions_xjal(FluidSplit.class);
        this.initDynamicShapes();
    }

    /**
     * Starts both zero-delay events after the base class start.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        this.eventOnNewBatchIn.start();
        this.eventOnRateChange.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // The startUpExecutedWorkaround flag makes this body run at most once per agent even if
        // onStartup runs again.
        if (!this.startUpExecutedWorkaround) {
            this.startUpExecutedWorkaround = true;
            this.checkNonNegative("maxRateOut", this.maxRateOut);
            this.checkTinyDelta("maxRateOut", this.maxRateOut);
            // The ports are activated before joinThreePorts links them.
            this.in.activate();
            this.out1.activate();
            this.out2.activate();
            this.joinThreePorts(this.in, this.out1, this.out2);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        this.initPlainVariables();
    }

    /**
     * Resets run state: no counts recorded, no batch or color, and the warning not yet issued.
     */
    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
        this.out1Priority = 0;
        this.out2Priority = 0;
        this.batch = null;
        this.batchColor = null;
        this.rateWarningIssued = false;
    }

    /**
     * Narrows the base population type with an unchecked cast; agentsInRange does the same for its
     * list.
     */
    @Override
    @SuppressWarnings("unchecked")
    public AgentList<? extends FluidSplit> getPopulation() {
        return (AgentList<? extends FluidSplit>) super.getPopulation();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<? extends FluidSplit> agentsInRange(double distance) {
        return (List<? extends FluidSplit>) super.agentsInRange(distance);
    }

    /**
     * Neither event is logged to the database.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator originator) {
        if (originator == this.eventOnNewBatchIn) {
            return false;
        }
        if (originator == this.eventOnRateChange) {
            return false;
        }
        return super.isLoggingToDB(originator);
    }

    /**
     * Tears down both events and all three ports before the base class is destroyed.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        this.eventOnNewBatchIn.onDestroy();
        this.eventOnRateChange.onDestroy();
        this.in.onDestroy();
        this.out1.onDestroy();
        this.out2.onDestroy();
        super.onDestroy();
    }

}
