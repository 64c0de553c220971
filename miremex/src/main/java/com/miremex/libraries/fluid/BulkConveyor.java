/*
 * Simulates a fluid conveyor that carries material from port in to port out, keeping its load as
 * batch records ordered from the output end (first) to the input end (last). The first and last
 * records change continuously: their current lengths come from actualSpeed and the time since
 * lastChangeTime, while middle records keep stored lengths whose sum is lengthOffset. makeMaster
 * and updateOutConstraint post rate limits, solve recomputes rates, and addLevelElements adopts
 * them, opening or closing records and setting actualSpeed. The batchswitch event drops the first
 * record once it has run off, and zero-delay events deliver user callbacks.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.BulkConveyorBelt;
import com.miremex.engine.markup.BulkConveyorDataSource;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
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
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the batch queue and all rate bookkeeping; the package-private overrides below
 * (reserveRates, currentTime, addLevelElements and the others) are its hooks into the FluidBlock
 * rate handling, and it registers itself as data source of its BulkConveyorBelt whenever one is
 * set.
 */
public class BulkConveyor extends FluidBlock implements BulkConveyorDataSource {

    /**
     * When true, onStartup replaces length with the belt's length in meters and raises an error if
     * no belt is set.
     */
    public boolean lengthDefinedByPath;

    /**
     * Conveyor length in meters, default 100; onStartup requires it to be strictly positive, and
     * every batch length is measured against it.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double length;

    /**
     * Maximum belt speed in meters per second; actualSpeed may be lower when the output limits the
     * outflow, and is 0 while stopped.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double speed;

    /**
     * Upper bound on the input rate in cubic meters per second; maxInputRate divided by speed is
     * also the density drawn as a full-width batch rectangle.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
    public double maxInputRate;

    /**
     * When true, both ports are limited to zero rate and actualSpeed is set to 0 on the next rate
     * update.
     */
    public boolean stopped;

    public boolean customPriority;

    /**
     * Used only while customPriority is true; createLevel then counts it on the out port in place
     * of the default 1.
     */
    public int priorityOutCustom;

    public BulkConveyorBelt bulkConveyorBelt;

    /**
     * Turns the per-batch rectangles and the many-batches polyline in the icon on or off.
     */
    public boolean showBatchesInFlowchart;

    @MireMexInternalCodegenAPI
    private static String[] parameterNames = null;
    /**
     * Input limit posted by makeMaster; replaced, not stacked, on each call.
     */
    private RateConstraint inConstraint;
    /**
     * Output limit posted by updateOutConstraint; replaced on each call.
     */
    private RateConstraint outConstraint;
    /**
     * Base constraints added once in currentTime for the ports in and out; beforeInitialize clears
     * all four references.
     */
    private RateConstraint inBaseConstraint;
    private RateConstraint outBaseConstraint;
    /**
     * Time in seconds at which the first record's stored length was last true; onCreateEnd counts
     * down from it at actualSpeed, so it must be reset whenever that stored length is rewritten.
     */
    private double lastChangeTime;
    /**
     * Speed at which material currently moves: 0 while stopped, speed when a gap is at the output
     * end, otherwise out rate divided by the first record's density.
     */
    private double actualSpeed;
    /**
     * Priority amount currently counted on the out port, minus one; see createLevel.
     */
    private int currentOutPriority;
    /**
     * Distance travelled up to timeOfLengthBase; getLengthPassed extrapolates from this pair.
     */
    private double lengthPassedBase;
    private double timeOfLengthBase;
    /**
     * Passed distance and normalized shift from the previous calculateMarkupShift call.
     */
    private double lastMarkupLength;
    private double markupShift;
    /**
     * Batch last announced at the output; eventOnNewBatchOut passes it and its color to the out
     * port.
     */
    private Object outBatch;
    /**
     * Batch last announced at the input, used to notify only when the incoming batch changes.
     */
    private Object inBatch;
    private Color outBatchColor;
    /**
     * Integrates the content; its change rate is set to in rate minus out rate and its min, max
     * and average feed the statistics.
     */
    private LinearIntegrator amountIntegrator;
    /**
     * Holds maxInputRate as its value over time so utilizationTotal can divide by the
     * time-averaged cap.
     */
    private LinearIntegrator utilizationIntegrator;
    /**
     * Sum of the stored lengths of all records strictly between the first and the last;
     * initializeStructure subtracts it to get the newest record's length.
     */
    private double lengthOffset;
    /**
     * False after the content has been found larger than the sum of batch sizes; used so the loss
     * warning appears once per episode.
     */
    private boolean amountConsistent;
    /**
     * Batch records, first at the output end and last at the input end; onStartup puts one gap
     * record here and the code keeps at least one record from then on.
     */
    private LinkedList<BatchRecord> batches = new LinkedList<>();

    /**
     * Fires when the first record has fully left the conveyor; addLevelElements2 reschedules it.
     */
    public EventTimeout batchswitch = new EventTimeout(this);
    /**
     * Zero-delay events that defer the user callbacks onNewBatchIn, onNewBatchOut and onRateChange
     * until after the current update.
     */
    public EventTimeout eventOnNewBatchIn = new EventTimeout(this);
    public EventTimeout eventOnNewBatchOut = new EventTimeout(this);
    public EventTimeout eventOnRateChange = new EventTimeout(this);

    /**
     * Input port that forwards every batch it receives to receiveBatch together with its color.
     */
    public FluidInPort in = new FluidInPort(this) {

        @Override
        void onBatchReceived(Object batch, Color color) {
            BulkConveyor.this.receiveBatch(batch, color);
        }
    };
    public FluidOutPort out = new FluidOutPort(this) {

    };

    /**
     * Engine constructor; builds the presentation level and icon shapes through initStructure2.
     */
    public BulkConveyor(Engine engine, Agent owner, AgentList<? extends BulkConveyor> population) {
        super(engine, owner, population);
        initStructure2();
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
        initStructure2();
    }

    /**
     * Creates level2 and the icon shapes; called from the engine constructor and again from
     * instantiateBaseStructure_xjal.
     */
    @MireMexInternalCodegenAPI
    private void initStructure2() {
        createLevels2();
        initOwner();
    }

    @MireMexInternalCodegenAPI
    private void initOwner() {
    }

    /**
     * No-argument constructor; it builds no level or shapes itself.
     */
    public BulkConveyor() {
    }

    @MireMexInternalCodegenAPI
    public boolean _lengthDefinedByPath_DefaultValue_xjal() {
        BulkConveyor self = this;
        return false;
    }

    /**
     * Setter pattern shared by all set_ methods here: an unchanged value returns at once, so the
     * change handler and onChange run only on a real change, and the handler receives the previous
     * value.
     */
    public void set_lengthDefinedByPath(boolean _v) {
        if (_v == this.lengthDefinedByPath)
            return;
        boolean _oldV = this.lengthDefinedByPath;
        this.lengthDefinedByPath = _v;
        this.onChange_lengthDefinedByPath_xjal(_oldV);
        this.onChange();
    }

    /**
     * Re-runs the change handler, passing the current value in the place of the previous one.
     */
    protected void onChange_lengthDefinedByPath() {
        this.onChange_lengthDefinedByPath_xjal(this.lengthDefinedByPath);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_lengthDefinedByPath_xjal(boolean _oldV) {
        checkNotInitialized("lengthDefinedByPath");
    }

    @MireMexInternalCodegenAPI
    public double _length_DefaultValue_xjal() {
        BulkConveyor self = this;
        return 100.0;
    }

    /**
     * Converts the stored meters into the requested units.
     */
    public double length(LengthUnits units) {
        return METER.convertTo(this.length, units);
    }

    /**
     * Converts the given value to meters and then goes through the plain setter, so its change
     * handler runs.
     */
    public void set_length(double v, LengthUnits units) {
        set_length(units.convertTo(v, METER));
    }

    public void set_length(double _v) {
        if (_v == this.length)
            return;
        double _oldV = this.length;
        this.length = _v;
        this.onChange_length_xjal(_oldV);
        this.onChange();
    }

    protected void onChange_length() {
        this.onChange_length_xjal(this.length);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_length_xjal(double _oldV) {
        // A length change re-solves nothing; it only goes through checkNotInitialized, since the
        // batch lengths are all derived from length.
        checkNotInitialized("length");
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_length() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_length() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public double _speed_DefaultValue_xjal() {
        BulkConveyor self = this;
        return 1.0;
    }

    public double speed(SpeedUnits units) {
        return MPS.convertTo(this.speed, units);
    }

    public void set_speed(double v, SpeedUnits units) {
        set_speed(units.convertTo(v, MPS));
    }

    public void set_speed(double _v) {
        if (_v == this.speed)
            return;
        double _oldV = this.speed;
        this.speed = _v;
        this.onChange_speed_xjal(_oldV);
        this.onChange();
    }

    protected void onChange_speed() {
        this.onChange_speed_xjal(this.speed);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_speed_xjal(double _oldV) {
        // Speed must be strictly positive, because makeMaster and batchRelativeDensity divide by
        // it.
        checkStrictlyPositive("speed", this.speed);
        // Before initOwnerState() holds, only the check runs; afterwards the output cap is rebuilt
        // first because it uses the new speed, then the input limit, then rates are solved again.
        if (initOwnerState()) {
            this.updateOutConstraint();
            this.makeMaster();
            this.solve(true, false);
        }
    }

    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_speed() {
        return MPS;
    }

    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_speed() {
        return MPS;
    }

    @MireMexInternalCodegenAPI
    public double _maxInputRate_DefaultValue_xjal() {
        BulkConveyor self = this;
        return 10.0;
    }

    public double maxInputRate(FlowRateUnits units) {
        return CUBIC_METER_PER_SECOND.convertTo(this.maxInputRate, units);
    }

    public void set_maxInputRate(double v, FlowRateUnits units) {
        set_maxInputRate(units.convertTo(v, CUBIC_METER_PER_SECOND));
    }

    public void set_maxInputRate(double _v) {
        if (_v == this.maxInputRate)
            return;
        double _oldV = this.maxInputRate;
        this.maxInputRate = _v;
        this.onChange_maxInputRate_xjal(_oldV);
        this.onChange();
    }

    protected void onChange_maxInputRate() {
        this.onChange_maxInputRate_xjal(this.maxInputRate);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_maxInputRate_xjal(double _oldV) {
        // maxInputRate must be non-negative; makeMaster uses its reciprocal as a coefficient.
        checkNonNegative("maxInputRate", this.maxInputRate);
        checkTinyDelta("maxInputRate", this.maxInputRate);
        if (initOwnerState()) {
            this.makeMaster();
            this.solve(true, false);
            // Keeps the cap integrator in step, so a cap of 10 for half the time and 20 for the
            // other half averages 15 in utilizationTotal.
            this.utilizationIntegrator.setValue(this.maxInputRate);
        }
    }

    @MireMexInternalCodegenAPI
    public FlowRateUnits getUnitsForCodeOf_maxInputRate() {
        return CUBIC_METER_PER_SECOND;
    }

    @MireMexInternalCodegenAPI
    public FlowRateUnits getUnitsOf_maxInputRate() {
        return CUBIC_METER_PER_SECOND;
    }

    @MireMexInternalCodegenAPI
    public boolean _stopped_DefaultValue_xjal() {
        BulkConveyor self = this;
        return false;
    }

    public void set_stopped(boolean _v) {
        if (_v == this.stopped)
            return;
        boolean _oldV = this.stopped;
        this.stopped = _v;
        this.onChange_stopped_xjal(_oldV);
        this.onChange();
    }

    protected void onChange_stopped() {
        this.onChange_stopped_xjal(this.stopped);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_stopped_xjal(boolean _oldV) {
        // Stopping or restarting changes both port limits, so both are rebuilt before solving.
        if (initOwnerState()) {
            this.updateOutConstraint();
            this.makeMaster();
            this.solve(true, false);
        }
    }

    @MireMexInternalCodegenAPI
    public boolean _customPriority_DefaultValue_xjal() {
        BulkConveyor self = this;
        return false;
    }

    public void set_customPriority(boolean _v) {
        if (_v == this.customPriority)
            return;
        boolean _oldV = this.customPriority;
        this.customPriority = _v;
        this.onChange_customPriority_xjal(_oldV);
        this.onChange();
    }

    protected void onChange_customPriority() {
        this.onChange_customPriority_xjal(this.customPriority);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_customPriority_xjal(boolean _oldV) {
        // Recounts the out port priority through createLevel and solves with the second flag set,
        // unlike the rate-limit changes.
        if (initOwnerState()) {
            this.createLevel();
            this.solve(false, true);
        }
    }

    @MireMexInternalCodegenAPI
    public int _priorityOutCustom_DefaultValue_xjal() {
        BulkConveyor self = this;
        return 1;
    }

    public void set_priorityOutCustom(int _v) {
        if (_v == this.priorityOutCustom)
            return;
        int _oldV = this.priorityOutCustom;
        this.priorityOutCustom = _v;
        this.onChange_priorityOutCustom_xjal(_oldV);
        this.onChange();
    }

    protected void onChange_priorityOutCustom() {
        this.onChange_priorityOutCustom_xjal(this.priorityOutCustom);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_priorityOutCustom_xjal(int _oldV) {
        // Negative priorities are rejected; a change takes effect only while customPriority is on,
        // otherwise createLevel counts the default priority anyway.
        checkNonNegativeInt("priorityOutCustom", this.priorityOutCustom);
        if (initOwnerState() && this.customPriority) {
            this.createLevel();
            this.solve(false, true);
        }
    }

    @MireMexInternalCodegenAPI
    public BulkConveyorBelt _bulkConveyorBelt_DefaultValue_xjal() {
        BulkConveyor self = this;
        return null;
    }

    public void set_bulkConveyorBelt(BulkConveyorBelt _v) {
        if (_v == this.bulkConveyorBelt)
            return;
        BulkConveyorBelt _oldV = this.bulkConveyorBelt;
        this.bulkConveyorBelt = _v;
        this.onChange_bulkConveyorBelt_xjal(_oldV);
        this.onChange();
    }

    protected void onChange_bulkConveyorBelt() {
        this.onChange_bulkConveyorBelt_xjal(this.bulkConveyorBelt);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_bulkConveyorBelt_xjal(BulkConveyorBelt _oldV) {
        // A newly set belt gets this conveyor as its data source; null is accepted and just leaves
        // no belt registered.
        BulkConveyorBelt v = this.bulkConveyorBelt;
        if (v != null)
            v.setDataSource(this);
    }

    @MireMexInternalCodegenAPI
    public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
        BulkConveyor self = this;
        return true;
    }

    public void set_showBatchesInFlowchart(boolean _v) {
        if (_v == this.showBatchesInFlowchart)
            return;
        boolean _oldV = this.showBatchesInFlowchart;
        this.showBatchesInFlowchart = _v;
        this.onChange_showBatchesInFlowchart_xjal(_oldV);
        this.onChange();
    }

    protected void onChange_showBatchesInFlowchart() {
        this.onChange_showBatchesInFlowchart_xjal(this.showBatchesInFlowchart);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_showBatchesInFlowchart_xjal(boolean _oldV) {
    }

    /**
     * Empty user hook; eventOnNewBatchIn calls it with inBatch after zero delay.
     */
    public void onNewBatchIn(Object inBatch) {
        BulkConveyor self = this;
    }

    /**
     * Empty user hook; eventOnNewBatchOut calls it with outBatch before the out port takes that
     * batch.
     */
    public void onNewBatchOut(Object outBatch) {
        BulkConveyor self = this;
    }

    /**
     * Empty user hook; eventOnRateChange calls it with the port rates current when the event
     * fires.
     */
    public void onRateChange(double inRate, double outRate) {
        BulkConveyor self = this;
    }

    /**
     * Hands the running index to in and then to out, returning what out leaves, so the two ports
     * get their slots in that order.
     */
    @Override
    int reserveRates(int index) {
        index = this.in.assignIndex(index);
        index = this.out.assignIndex(index);
        return index;
    }

    /**
     * Builds this block's constraint set: the out priority count, base zero-rate constraints for
     * the unconnected ports, then the input and output limits from the current front record.
     */
    @Override
    void currentTime() {
        this.createLevel();
        this.inBaseConstraint = addUnconnectedZeroRate(this.in);
        this.outBaseConstraint = addUnconnectedZeroRate(this.out);
        this.makeMaster();
        this.updateOutConstraint();
    }

    // Takes over the newly solved rates and updates the batch list when anything relevant has changed
    @Override
    void addLevelElements() {
        // port.rate() still holds the previous rate until updateRate below, so a difference from
        // getRate means the solver changed it; the user callback then runs after zero delay.
        if (!(this.in.rate() == getRate(this.in)) || !(this.out.rate() == getRate(this.out))) {
            this.eventOnRateChange.restart();
        }
        // Besides rate changes, a rebuild is also needed when a density no longer matches rate
        // over actualSpeed, when stopped disagrees with actualSpeed, or when speed was lowered
        // below actualSpeed; otherwise nothing is touched.
        if ((this.in.rate() != getRate(this.in)) || (this.out.rate() != getRate(this.out)) || (Math.abs(this.in.rate() - this.batches.getLast().density * this.actualSpeed) > 1e-09) || (Math.abs(this.out.rate() - this.batches.getFirst().density * this.actualSpeed) > 1e-09) || (this.stopped && this.actualSpeed > 0.0) || (!this.stopped && this.actualSpeed == 0.0) || (this.speed < this.actualSpeed)) {
            boolean resetVariables = false;
            boolean firstWasRemoved = false;
            boolean lastWasAdded = false;
            // Freezes the first record at its current length and size and restarts its countdown
            // from now, because actualSpeed is about to change; 30 m stored, 2 m/s and 5 s elapsed
            // store 20 m.
            this.batches.getFirst().length = this.onCreateEnd();
            this.batches.getFirst().size = this.onCreateBeforeLevels();
            this.lastChangeTime = this.time(SECOND);
            // Length of the newest record at this moment; with a single record it is the whole
            // conveyor length.
            double newLength = this.initializeStructure();
            if (batches.size() > 1) {
                // A newest record shorter than 1e-6 m is dropped; the flag firstWasRemoved records
                // this removal of the last record.
                if (newLength < 1e-06) {
                    this.batches.removeLast();
                    firstWasRemoved = true;
                    resetVariables = true;
                } else {
                    this.batches.getLast().length = newLength;
                    this.batches.getLast().size = this.onLevelsCreated2();
                    // A record with length but practically no material becomes a gap, keeping its
                    // length.
                    if (this.batches.getLast().size < 1e-06) {
                        clearBatch(this.batches.getLast());
                        resetVariables = true;
                    }
                }
            }
            // Only now do the ports take the solved rates, which the comparisons above depended on
            // not having happened yet.
            this.in.updateRate();
            this.out.updateRate();
            // Content grows at in minus out, for example 5 in and 3 out give 2 cubic meters per
            // second.
            this.amountIntegrator.setChangeRate(this.in.rate() - this.out.rate());
            if (this.stopped) {
                this.actualSpeed = 0.0;
            } else if (this.batches.getFirst().density <= 0.0) {
                this.actualSpeed = this.speed;
            } else {
                this.actualSpeed = this.out.rate() / this.batches.getFirst().density;
            }
            // Records are opened only while the belt moves, since density is rate divided by
            // actualSpeed, for example 3 m³/s at 2 m/s gives 1.5 m³/m.
            if (this.actualSpeed > 0.0) {
                if (this.in.rate() > 0.0) {
                    double density = this.in.rate() / this.actualSpeed;
                    // A new record starts when the newest one is a gap or differs in batch, color
                    // or by more than 1e-6 in density; otherwise the current newest record simply
                    // keeps growing.
                    if ((this.batches.getLast().batch == null) || (!this.in.batch().equals(this.batches.getLast().batch)) || (!this.in.color().equals(this.batches.getLast().color)) || (Math.abs(density - this.batches.getLast().density) > 1e-6)) {
                        this.batches.addLast(new BatchRecord(this.in.batch(), this.in.color(), 0.0, density));
                        lastWasAdded = true;
                    }
                } else {
                    // With nothing flowing in, a gap record is opened unless the newest record is
                    // a gap already.
                    if (this.batches.getLast().batch != null) {
                        this.batches.addLast(new BatchRecord(null, null, 0.0, 0.0));
                        lastWasAdded = true;
                    }
                }
            }
            // The former newest record has become a middle one, so its length joins lengthOffset;
            // with more than three records it is made last for a moment so updateStructure can
            // merge it into its predecessor, which is then never the first record.
            if (!firstWasRemoved && lastWasAdded && (this.batches.size() > 2)) {
                this.lengthOffset = this.lengthOffset + newLength;
                if (this.batches.size() > 3) {
                    BatchRecord last = this.batches.removeLast();
                    this.updateStructure();
                    this.batches.addLast(last);
                }
            } else if (firstWasRemoved && !lastWasAdded && (this.batches.size() > 1)) {
                this.lengthOffset = this.lengthOffset - this.batches.getLast().length;
            }
            // Reschedules batchswitch for the new actualSpeed and front length.
            this.addLevelElements2();
            // Records were dropped or emptied, so the content is checked against the batch sizes.
            if (resetVariables) {
                this.resetVariables();
            }
        }
    }

    @Override
    void createLevels() {
        // Announces the front record's batch at the output unless the front is a gap.
        if (this.batches.getFirst().batch != null) {
            this.setOutBatch(this.batches.getFirst().batch, this.batches.getFirst().color);
        }
    }

    @Override
    void onLevelsCreated() {
        this.in.resetIndex();
        this.out.resetIndex();
    }

    @Override
    void beforeInitialize() {
        // Clears the constraint references so currentTime starts from none; the first makeMaster
        // and updateOutConstraint calls then remove a null constraint.
        this.inBaseConstraint = null;
        this.outBaseConstraint = null;
        this.inConstraint = null;
        this.outConstraint = null;
    }

    private void makeMaster() {
        // The previous input limit is removed first so only one is in force.
        this.removeConstraint(this.inConstraint);
        if (this.stopped) {
            this.inConstraint = addZeroRate(this.in);
        } else if (this.batches.getFirst().density <= 0) {
            this.inConstraint = addMaxRate(this.in, this.maxInputRate);
        } else {
            // Otherwise in and out are tied with the coefficients 1/maxInputRate and 1/(density ×
            // speed); maxInputRate 10, density 2 and speed 1 give 0.1 and 0.5.
            double density = this.batches.getFirst().density;
            this.inConstraint = addLeqProportionalRate(this.in, this.out, 1.0 / this.maxInputRate, 1.0 / (density * this.speed));
        }
    }

    /**
     * Starts a new newest record for a batch arriving at the in port; the batch must be non-null
     * because equals is called on it.
     */
    private void receiveBatch(Object batch, Color color) {
        // Repeating the batch already at the input end changes nothing.
        if (batch.equals(this.batches.getLast().batch))
            return;
        // With no inflow the arrival is ignored here; addLevelElements opens a record once the
        // rate becomes positive.
        if (this.in.rate() <= 0.0)
            return;
        boolean resetVariables = false;
        // Closes the current newest record at its present length and size, with the same
        // tiny-length and empty-size rules as addLevelElements.
        double lastLength = this.initializeStructure();
        if (lastLength < 1e-06) {
            this.batches.removeLast();
            resetVariables = true;
        } else {
            this.batches.getLast().length = lastLength;
            this.batches.getLast().size = this.onLevelsCreated2();
            if (this.batches.getLast().size < 1e-06) {
                clearBatch(this.batches.getLast());
                resetVariables = true;
            }
            // A lone record spans the whole conveyor and now becomes the first with a stored
            // length, so its countdown must start from now.
            if (this.batches.size() == 1) {
                this.lastChangeTime = this.time(SECOND);
            } else {
                // Otherwise the closed record becomes a middle one and may merge into its
                // predecessor.
                this.lengthOffset = this.lengthOffset + lastLength;
                this.updateStructure();
            }
        }
        // While the belt stands still the new record gets density 0, since dividing by actualSpeed
        // is impossible.
        final double density = this.actualSpeed > 0.0 ? this.in.rate() / this.actualSpeed : 0.0;
        this.batches.addLast(new BatchRecord(batch, color, 0.0, density));
        // With exactly two records the front record has an end for the first time, so batchswitch
        // is scheduled.
        if (this.batches.size() == 2) {
            this.addLevelElements2();
        }
        // Notifies only when the batch differs from the last one announced at the input.
        if (!batch.equals(this.inBatch)) {
            this.inBatch = batch;
            this.eventOnNewBatchIn.restart();
        }
        // Checks content against batch sizes only after records were dropped or cleared.
        if (resetVariables) {
            this.resetVariables();
        }
    }

    /**
     * Current content, read from the integrator rather than summed from the records.
     */
    public double amount() {
        return this.amountIntegrator.value();
    }

    public double amountPassedIn() {
        return this.in.amountPassed();
    }

    public double amountPassedOut() {
        return this.out.amountPassed();
    }

    /**
     * Rebuilds the output limit; the cap follows the front record only, so it must be rebuilt
     * whenever that record or speed changes.
     */
    private void updateOutConstraint() {
        this.removeConstraint(this.outConstraint);
        if (this.stopped) {
            this.outConstraint = addZeroRate(this.out);
        } else {
            // Outflow is capped at front density times speed, 2 m³/m at 1 m/s giving 2 m³/s; a gap
            // at the front gives 0, so nothing leaves until the gap has run off.
            double maxRate = this.batches.getFirst().density * this.speed;
            // A positive cap below 1e-9 only draws a warning naming that threshold; the cap itself
            // is posted unchanged.
            if ((0.0 < maxRate) && (maxRate < 1e-09)) {
                this.warning(Messages.getStringValue(Messages.CONVEYOR_RATE_SNAPPED), maxRate, 1e-09);
            }
            this.outConstraint = addMaxRate(this.out, maxRate);
        }
    }

    /**
     * Reschedules batchswitch for the moment the front record will have fully left.
     */
    private void addLevelElements2() {
        final boolean wasActive = this.batchswitch.isActive();
        // Resetting first cancels any pending switch so only one is ever scheduled.
        this.batchswitch.reset();
        if (this.batches.size() > 1) {
            final double length = this.onCreateEnd();
            // A switch that was pending and is already due fires at once, which also covers
            // actualSpeed 0 where the division below is skipped.
            if (wasActive && (length <= 0.0)) {
                this.batchswitch.restart(0.0);
            } else if (this.actualSpeed > 0.0) {
                // Delay is front length over actualSpeed, 20 m at 2 m/s giving 10 s; with a
                // stopped belt nothing is scheduled until the next rate change.
                this.batchswitch.restart(length / this.actualSpeed, SECOND);
            }
        }
    }

    /**
     * Null batches are ignored, so gaps never replace the announced out batch; the out port is
     * updated only when eventOnNewBatchOut fires.
     */
    private void setOutBatch(Object newOutBatch, Color newOutBatchColor) {
        if ((newOutBatch != null) && !newOutBatch.equals(this.outBatch)) {
            this.outBatch = newOutBatch;
            this.outBatchColor = newOutBatchColor;
            this.eventOnNewBatchOut.restart();
        }
    }

    /**
     * Current size of the newest record: its current length times its density.
     */
    private double onLevelsCreated2() {
        return this.initializeStructure() * this.batches.getLast().density;
    }

    /**
     * Current size of the front record: its remaining length times its density.
     */
    private double onCreateBeforeLevels() {
        return this.onCreateEnd() * this.batches.getFirst().density;
    }

    /**
     * Remaining length of the front record; a single record spans the whole conveyor.
     */
    private double onCreateEnd() {
        if (this.batches.size() == 1) return this.length;
        // At infinite time the stored length is returned, since the product below would not be
        // finite.
        if (this.time() == Double.POSITIVE_INFINITY) return this.batches.getFirst().length;
        // Counts down from the stored length: 30 m stored, 2 m/s and 5 s elapsed give 20 m.
        double result = this.batches.getFirst().length - this.actualSpeed * (this.time(SECOND) - this.lastChangeTime);
        // Clamped to 0..length, so an overdue front record reads as 0 until batchswitch removes
        // it.
        if (result <= 0) return 0.0;
        return (result >= this.length) ? this.length : result;
    }

    /**
     * Builds a multi-line status text with rates, content statistics, utilization and up to 100
     * batch records.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getFullName() + " - " + "FluidConveyor" + "\n");
        builder.append("in:  Rate = " + formatFlowRateUnits(this.in.rate(), getFlowRateUnits()) + "\n");
        builder.append("  Amount passed = " + formatAmountUnits(this.in.amountPassed(), getAmountUnits()) + "\n");
        builder.append("  Priority = " + getCount(this.in) + "\n");
        builder.append("out: Rate = " + formatFlowRateUnits(this.out.rate(), getFlowRateUnits()) + "\n");
        builder.append("  Amount passed = " + formatAmountUnits(this.out.amountPassed(), getAmountUnits()) + "\n");
        builder.append("  Priority = " + getCount(this.out) + "\n");
        builder.append("Speed (actual/maximum) = " + formatSpeedUnits(this.actualSpeed, getUnitsForCodeOf_speed()) + "/"
                + formatSpeedUnits(this.speed, getUnitsForCodeOf_speed()) + "\n");
        builder.append("Length = " + formatLengthUnits(this.length, getUnitsForCodeOf_length()) + "\n");
        builder.append("Contains " + formatAmountUnits(amount(), getAmountUnits()) + "\n");
        builder.append("Amount over the total operating time:\n");
        builder.append("   Minimum: " + formatAmountUnits(amountMin(), getAmountUnits()) + "\n");
        builder.append("   Maximum: " + formatAmountUnits(amountMax(), getAmountUnits()) + "\n");
        builder.append("   Average: " + formatAmountUnits(amountAverage(), getAmountUnits()) + "\n");
        builder.append("Input rate:\n");
        builder.append("   Minimum: " + formatFlowRateUnits(this.in.minRate(), getFlowRateUnits()) + "\n");
        builder.append("   Maximum: " + formatFlowRateUnits(this.in.maxRate(), getFlowRateUnits()) + "\n");
        builder.append("   Average: " + formatFlowRateUnits(this.in.averageRate(), getFlowRateUnits()) + "\n");
        builder.append("Utilization of conveyor capacity:\n");
        // Percentages are truncated by the int cast, so 0.456 shows as 45%.
        builder.append("   Current: " + format((int) (100.0 * utilization())) + "%\n");
        builder.append("   Total:   " + format((int) (100.0 * utilizationTotal())) + "% since start of operation\n");
        // Shown while resetVariables has found the content larger than the batch sizes.
        if (!this.amountConsistent) {
            builder.append("\nWARNING! Conveyor batches total size is less than the actual content;\n");
            builder.append("         some amount has been rounded and lost\n\n");
        }
        int size = this.batches.size();
        builder.append("Batches (oldest to newest, " + size + " in total):\n");
        // Only the first 100 records are listed, oldest first; gaps are printed with their length
        // only.
        for (int i = 0; i < Math.min(size, 100); i++) {
            if (getBatch(i) == null) {
                builder.append("    gap, length = " + formatLengthUnits(getBatchLength(i), getUnitsForCodeOf_length()) + "\n");
            } else {
                builder.append("  " + getBatch(i) + " [" + formatAmountUnits(getBatchSize(i), getAmountUnits()) + "], length = "
                        + formatLengthUnits(getBatchLength(i), getUnitsForCodeOf_length()) + ", density = "
                        + format(getBatchDensity(i)) + "\n");
            }
        }
        if (size > 100) {
            builder.append("... and " + (size - 100) + " more...");
        }
        return builder.toString();
    }

    /**
     * Distance from the input end to where a record begins: the newest record begins at 0, and
     * records [A, B, C, D] with D at 10 m and C at 25 m put B at 35 m.
     */
    private double batchStartPosition(int batchIndex) {
        if (batchIndex == this.batches.size() - 1) return 0.0;
        double result = this.initializeStructure();
        for (int i = this.batches.size() - 2; i > batchIndex; i--) {
            result += this.batches.get(i).length;
        }
        return result;
    }

    /**
     * Same rules as getBatchLength without the index check; used for drawing.
     */
    private double batchLengthAt(int index) {
        if (index == 0) return this.onCreateEnd();
        if (index == this.batches.size() - 1) return this.initializeStructure();
        return this.batches.get(index).length;
    }

    /**
     * Density relative to maxInputRate/speed, capped at 1: a cap of 10 at speed 1 gives a full
     * density of 10, so density 4 draws at 0.4 width.
     */
    private double batchRelativeDensity(int index) {
        final double maxDensity = this.maxInputRate / this.speed;
        return Math.min(this.batches.get(index).density / maxDensity, 1.0);
    }

    /**
     * A custom priority p is kept as p − 1, otherwise 0. Example: priorityOutCustom 3 gives
     * currentOutPriority 2, counted as 3 on the out port. The 1 + currentOutPriority counted
     * before is taken back first; it starts at -1, so nothing is taken back the first time.
     */
    private void createLevel() {
        this.decreaseCount(this.out, 1 + this.currentOutPriority);
        this.currentOutPriority = (this.customPriority ? this.priorityOutCustom - 1 : 0);
        this.increaseCount(this.out, 1 + this.currentOutPriority);
    }

    /**
     * Empty means the integrated content is zero or below.
     */
    public boolean isEmpty() {
        if (this.amount() <= 0.0) return true;
        return false;
    }

    public double getActualSpeed() {
        return this.actualSpeed;
    }

    public int numberOfBatches() {
        return this.batches.size();
    }

    /**
     * Index 0 is the record at the output end; gap records return null.
     */
    public Object getBatch(int index) {
        checkIndex(index, this.batches.size());
        return this.batches.get(index).batch;
    }

    /**
     * The end records have live sizes computed from elapsed time; middle records return their
     * stored size.
     */
    public double getBatchSize(int index) {
        checkIndex(index, this.batches.size());
        if (index == 0) {
            return this.onCreateBeforeLevels();
        }
        if (index == this.batches.size() - 1) {
            return this.onLevelsCreated2();
        }
        return this.batches.get(index).size;
    }

    @MireMexInternalAPI
    public double getBatchDensity(int index) {
        checkIndex(index, this.batches.size());
        return this.batches.get(index).density;
    }

    /**
     * Likewise for lengths: the front and newest records are computed, middle records are stored.
     */
    @MireMexInternalAPI
    public double getBatchLength(int index) {
        checkIndex(index, this.batches.size());
        if (index == 0) {
            return this.onCreateEnd();
        }
        if (index == this.batches.size() - 1) {
            return this.initializeStructure();
        }
        return this.batches.get(index).length;
    }

    /**
     * stop and go go through set_stopped, so the constraints are rebuilt as for any other change.
     */
    public void stop() {
        this.set_stopped(true);
    }

    public void go() {
        this.set_stopped(false);
    }

    /**
     * Checks the unit's amount type through checkAmountType and converts from cubic meters.
     */
    public double amount(AmountUnits units) {
        checkAmountType(units.getAmountType());
        return CUBIC_METER.convertTo(this.amount(), units);
    }

    public double amountPassedIn(AmountUnits units) {
        checkAmountType(units.getAmountType());
        return CUBIC_METER.convertTo(this.amountPassedIn(), units);
    }

    public double amountPassedOut(AmountUnits units) {
        checkAmountType(units.getAmountType());
        return CUBIC_METER.convertTo(this.amountPassedOut(), units);
    }

    /**
     * Converts without the amount type check used by the other unit overloads.
     */
    public double getBatchSize(int index, AmountUnits units) {
        return CUBIC_METER.convertTo(this.getBatchSize(index), units);
    }

    /**
     * Amount type and flow units both come from maxInputRate's code units, cubic meters per
     * second.
     */
    @Override
    AmountType defaultAmountType() {
        return this.getUnitsForCodeOf_maxInputRate().getAmountUnits().getAmountType();
    }

    @Override
    FlowRateUnits getFlowRateUnits() {
        return this.getUnitsForCodeOf_maxInputRate();
    }

    @MireMexInternalAPI
    public double getLength() {
        return this.length;
    }

    /**
     * Stored color of a record; gaps hold null.
     */
    @MireMexInternalAPI
    public Color getBatchColor(int index) {
        return this.batches.get(index).color;
    }

    @MireMexInternalAPI
    public double getSpeed() {
        return this.speed;
    }

    /**
     * Extrapolates travelled distance from the last base: 120 m at 10 s moving at 2 m/s gives 130
     * m at 15 s.
     */
    @MireMexInternalAPI
    public double getLengthPassed() {
        return this.lengthPassedBase + this.actualSpeed * (this.time(SECOND) - this.timeOfLengthBase);
    }

    public double currentRateOut() {
        return this.out.rate();
    }

    public double currentRateOut(FlowRateUnits units) {
        checkAmountType(units.getAmountUnits().getAmountType());
        return CUBIC_METER_PER_SECOND.convertTo(this.currentRateOut(), units);
    }

    public double currentRateIn() {
        return this.in.rate();
    }

    public double currentRateIn(FlowRateUnits units) {
        checkAmountType(units.getAmountUnits().getAmountType());
        return CUBIC_METER_PER_SECOND.convertTo(this.currentRateIn(), units);
    }

    /**
     * Advances a normalized belt markup offset by at most minShift per call; length 100, last 0,
     * now 50 and minShift 0.1 advance it by 0.1 rather than 0.5.
     */
    @MireMexInternalAPI
    public double calculateMarkupShift(double minShift) {
        double currentMarkupLength = this.getLengthPassed();
        double diff = this.getLengthPassed() - this.lastMarkupLength;
        diff = diff / this.getLength();
        // With no progress since the last call the shift and lastMarkupLength stay as they were.
        if (currentMarkupLength > this.lastMarkupLength) {
            if (diff > minShift) {
                this.markupShift += minShift;
            } else {
                // Small steps jump straight to passed distance over length.
                this.markupShift = currentMarkupLength / this.getLength();
            }
            this.lastMarkupLength = currentMarkupLength;
        }
        return this.markupShift;
    }

    @Override
    void afterInitialize() {
        super.afterInitialize();
        // Propagates this block through both ports once initialization is done.
        this.in.propagate(this);
        this.out.propagate(this);
    }

    @Override
    public String constraintsToString() {
        String result = "";
        if (this.inBaseConstraint != null) {
            result += this.inBaseConstraint + "\n";
        }
        if (this.outBaseConstraint != null) {
            result += this.outBaseConstraint + "\n";
        }
        if (this.inConstraint != null) {
            result += this.inConstraint + "\n";
        }
        if (this.outConstraint != null) {
            result += this.outConstraint + "\n";
        }
        return result;
    }

    @Override
    void initStructure() {
        this.lengthPassedBase = this.getLengthPassed();
        this.timeOfLengthBase = this.time(SECOND);
    }

    public double getActualSpeed(SpeedUnits units) {
        return MPS.convertTo(this.getActualSpeed(), units);
    }

    public double amountMax() {
        return this.amountIntegrator.max();
    }

    public double amountAverage() {
        return this.amountIntegrator.average();
    }

    public double amountMax(AmountUnits units) {
        checkAmountType(units.getAmountType());
        return CUBIC_METER.convertTo(this.amountMax(), units);
    }

    public double amountAverage(AmountUnits units) {
        checkAmountType(units.getAmountType());
        return CUBIC_METER.convertTo(this.amountAverage(), units);
    }

    /**
     * Current input rate as a fraction of the cap, 4 of 10 giving 0.4; a cap of zero gives 0.
     */
    public double utilization() {
        if (this.maxInputRate <= 0.0) return 0.0;
        return this.in.rate() / this.maxInputRate;
    }

    /**
     * Average input rate over the time-averaged cap, for example 4 over 10 giving 0.4; an infinite
     * or non-positive average gives 0.
     */
    public double utilizationTotal() {
        double bottleneckValue = this.utilizationIntegrator.average();
        if ((bottleneckValue == Double.POSITIVE_INFINITY) || (bottleneckValue <= 0.0)) return 0.0;
        return this.averageRateIn() / bottleneckValue;
    }

    public double amountMin() {
        return this.amountIntegrator.min();
    }

    public double amountMin(AmountUnits units) {
        checkAmountType(units.getAmountType());
        return CUBIC_METER.convertTo(this.amountMin(), units);
    }

    public double averageRateIn() {
        return this.in.averageRate();
    }

    public double averageRateIn(FlowRateUnits units) {
        checkAmountType(units.getAmountUnits().getAmountType());
        return CUBIC_METER_PER_SECOND.convertTo(this.averageRateIn(), units);
    }

    /**
     * Resets both integrators and both ports' statistics; batch records are left alone.
     */
    @Override
    public void resetStats() {
        this.amountIntegrator.reset();
        this.utilizationIntegrator.reset();
        this.in.resetStats();
        this.out.resetStats();
    }

    /**
     * Length of the newest record: the conveyor length minus the front record and all middle
     * records, so length 100, front 20 and offset 50 give 30; a negative result is clamped to 0.
     */
    private double initializeStructure() {
        if (this.batches.size() == 1) return this.length;
        final double lastLength = this.length - (this.onCreateEnd() + this.lengthOffset);
        if (lastLength < 0.0) return 0.0;
        return lastLength;
    }

    // Merges a very short newest batch into the previous one when both carry the same batch
    private void updateStructure() {
        // With two records or fewer nothing merges, so the front and newest records stay separate.
        if (this.batches.size() <= 2) return;
        BatchRecord currentLast = this.batches.getLast();
        // Only records up to 1% of the conveyor length are merged, 1 m on a 100 m conveyor.
        if (currentLast.length > 0.01 * this.length) return;
        this.batches.removeLast();
        BatchRecord newLast = this.batches.getLast();
        // Objects.equals lets two adjacent gaps merge too; a merged 0.5 m record of size 1 into 20
        // m of size 40 gives 20.5 m, 41 and density 2.0.
        if (Objects.equals(currentLast.batch, newLast.batch)) {
            newLast.length += currentLast.length;
            newLast.size += currentLast.size;
            newLast.density = newLast.size / newLast.length;
        } else {
            this.batches.addLast(currentLast);
        }
    }

    /**
     * Turns a record into a gap that keeps its length.
     */
    private void clearBatch(BatchRecord batch) {
        batch.size = 0.0;
        batch.density = 0.0;
        batch.batch = null;
        batch.color = null;
    }

    // Warns once when the batches hold less than the integrated amount
    private void resetVariables() {
        // Sums the live front size, the stored middle sizes and the live newest size.
        double totalAmount = this.onCreateBeforeLevels();
        if (this.batches.size() > 1) {
            final BatchRecord lastBatch = this.batches.getLast();
            final ListIterator<BatchRecord> iterator = this.batches.listIterator();
            // Skips the front record, already counted live.
            iterator.next();
            while (iterator.hasNext()) {
                final BatchRecord batch = iterator.next();
                // The newest record is skipped by identity because its stored size may be stale.
                if (batch != lastBatch) {
                    totalAmount += batch.size;
                }
            }
            totalAmount += this.onLevelsCreated2();
        }
        final double diff = this.amount() - totalAmount;
        // A shortfall of more than 1e-6 warns once; any smaller difference re-arms the warning.
        if ((1e-06 < diff)) {
            if (this.amountConsistent) {
                this.amountConsistent = false;
                this.warning(Messages.getStringValue(Messages.CONVEYOR_PORTION_LOSS), totalAmount, this.amount());
            }
        } else {
            this.amountConsistent = true;
        }
    }

    private double currentTime3() {
        return this.time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedObject) {
        return super.isEmbeddedAgentPresentationVisible(embeddedObject);
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconManyBatches_pointsDX_xjal() {
        return new double[]{0.0, 0.0, 5.0, 5.0, 10.0, 10.0, 20.0, 20.0, 25.0, 25.0, 30.0, 30.0, 35.0, 35.0, 41.0, 41.0, 45.0, 45.0, 50.0, 50.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconManyBatches_pointsDY_xjal() {
        return new double[]{0.0, -3.0, -3.0, -5.0, -5.0, -2.0, -2.0, -4.0, -4.0, -6.0, -6.0, -5.0, -5.0, -3.0, -3.0, -5.0, -5.0, -3.0, -3.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconManyBatches_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    }

    /**
     * Assigns defaults directly, so no change handler or check runs.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.lengthDefinedByPath = this._lengthDefinedByPath_DefaultValue_xjal();
        this.length = this._length_DefaultValue_xjal();
        this.speed = this._speed_DefaultValue_xjal();
        this.maxInputRate = this._maxInputRate_DefaultValue_xjal();
        this.stopped = this._stopped_DefaultValue_xjal();
        this.customPriority = this._customPriority_DefaultValue_xjal();
        this.priorityOutCustom = this._priorityOutCustom_DefaultValue_xjal();
        this.bulkConveyorBelt = this._bulkConveyorBelt_DefaultValue_xjal();
        this.showBatchesInFlowchart = this._showBatchesInFlowchart_DefaultValue_xjal();
    }

    /**
     * With _useSetter the change handlers and checks run; otherwise the field is assigned
     * directly; unknown names go to the superclass.
     */
    @Override
    public boolean setParameter(String _name, Object _value, boolean _useSetter) {
        switch (_name) {
            case "lengthDefinedByPath":
                if (_useSetter) {
                    this.set_lengthDefinedByPath((Boolean) _value);
                } else {
                    this.lengthDefinedByPath = (Boolean) _value;
                }
                return true;
            case "length":
                if (_useSetter) {
                    this.set_length(((Number) _value).doubleValue());
                } else {
                    this.length = ((Number) _value).doubleValue();
                }
                return true;
            case "speed":
                if (_useSetter) {
                    this.set_speed(((Number) _value).doubleValue());
                } else {
                    this.speed = ((Number) _value).doubleValue();
                }
                return true;
            case "maxInputRate":
                if (_useSetter) {
                    this.set_maxInputRate(((Number) _value).doubleValue());
                } else {
                    this.maxInputRate = ((Number) _value).doubleValue();
                }
                return true;
            case "stopped":
                if (_useSetter) {
                    this.set_stopped((Boolean) _value);
                } else {
                    this.stopped = (Boolean) _value;
                }
                return true;
            case "customPriority":
                if (_useSetter) {
                    this.set_customPriority((Boolean) _value);
                } else {
                    this.customPriority = (Boolean) _value;
                }
                return true;
            case "priorityOutCustom":
                if (_useSetter) {
                    this.set_priorityOutCustom(((Number) _value).intValue());
                } else {
                    this.priorityOutCustom = ((Number) _value).intValue();
                }
                return true;
            case "bulkConveyorBelt":
                if (_useSetter) {
                    this.set_bulkConveyorBelt((BulkConveyorBelt) _value);
                } else {
                    this.bulkConveyorBelt = (BulkConveyorBelt) _value;
                }
                return true;
            case "showBatchesInFlowchart":
                if (_useSetter) {
                    this.set_showBatchesInFlowchart((Boolean) _value);
                } else {
                    this.showBatchesInFlowchart = (Boolean) _value;
                }
                return true;
        }
        return super.setParameter(_name, _value, _useSetter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String parameter) {
        switch (parameter) {
            case "lengthDefinedByPath":
                return (T) ((Boolean) this.lengthDefinedByPath);
            case "length":
                return (T) ((Double) this.length);
            case "speed":
                return (T) ((Double) this.speed);
            case "maxInputRate":
                return (T) ((Double) this.maxInputRate);
            case "stopped":
                return (T) ((Boolean) this.stopped);
            case "customPriority":
                return (T) ((Boolean) this.customPriority);
            case "priorityOutCustom":
                return (T) ((Integer) this.priorityOutCustom);
            case "bulkConveyorBelt":
                return (T) this.bulkConveyorBelt;
            case "showBatchesInFlowchart":
                return (T) ((Boolean) this.showBatchesInFlowchart);
        }
        return (T) super.getParameter(parameter);
    }

    @Override
    public String[] getParameterNames() {
        if (BulkConveyor.parameterNames == null) {
            ArrayList<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            names.add("lengthDefinedByPath");
            names.add("length");
            names.add("speed");
            names.add("maxInputRate");
            names.add("stopped");
            names.add("customPriority");
            names.add("priorityOutCustom");
            names.add("bulkConveyorBelt");
            names.add("showBatchesInFlowchart");
            BulkConveyor.parameterNames = names.toArray(new String[names.size()]);
        }
        return BulkConveyor.parameterNames;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors3 = createElementDescriptors(BulkConveyor.class);

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors3;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout et) {
        if (et == this.batchswitch) {
            return "batchswitch";
        }
        if (et == this.eventOnNewBatchIn) {
            return "eventOnNewBatchIn";
        }
        if (et == this.eventOnNewBatchOut) {
            return "eventOnNewBatchOut";
        }
        if (et == this.eventOnRateChange) {
            return "eventOnRateChange";
        }
        return super.getNameOf(et);
    }

    @Override
    @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout et) {
        if (et == this.batchswitch) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        if (et == this.eventOnNewBatchIn) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        if (et == this.eventOnNewBatchOut) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        if (et == this.eventOnRateChange) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        return super.getModeOf(et);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout et) {
        if (et == this.batchswitch) {
            return toModelTime(0.0, SECOND);
        }
        if (et == this.eventOnNewBatchIn) {
            return toModelTime(0.0, SECOND);
        }
        if (et == this.eventOnNewBatchOut) {
            return toModelTime(0.0, SECOND);
        }
        if (et == this.eventOnRateChange) {
            return toModelTime(0.0, SECOND);
        }
        return super.getFirstOccurrenceTime(et);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout et) {
        // batchswitch has a 1 s default timeout, but this code restarts it with explicit delays;
        // the three callback events use 0 s so their callbacks run after the current update.
        if (et == this.batchswitch) {
            return toModelTime(1.0, SECOND);
        }
        if (et == this.eventOnNewBatchIn) {
            return toModelTime(0.0, SECOND);
        }
        if (et == this.eventOnNewBatchOut) {
            return toModelTime(0.0, SECOND);
        }
        if (et == this.eventOnRateChange) {
            return toModelTime(0.0, SECOND);
        }
        return super.evaluateTimeoutOf(et);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout et) {
        // The front record has fully left: remove it and let the next record become the front.
        if (et == this.batchswitch) {
            EventTimeout timeout = et;
            final Object oldBatch = this.batches.getFirst().batch;
            final double oldDensity = this.batches.getFirst().density;
            this.batches.removeFirst();
            if (this.batches.size() > 1) {
                // If more than one record remains, the new front was a middle record, so its
                // stored length leaves the offset.
                this.lengthOffset = this.lengthOffset - this.batches.getFirst().length;
            }
            // The new front's stored length is its current length, so its countdown starts now.
            this.lastChangeTime = this.time(SECOND);
            // A reference check here; setOutBatch then compares with equals, so an equal batch is
            // not announced twice.
            if ((this.batches.getFirst().batch != null) && (this.batches.getFirst().batch != oldBatch)) {
                this.setOutBatch(this.batches.getFirst().batch, this.batches.getFirst().color);
            }
            // A new front density changes the output cap and the input relation, so both are
            // re-posted and rates re-solved.
            if (this.batches.getFirst().density != oldDensity) {
                this.updateOutConstraint();
                this.makeMaster();
                this.solve(true, false);
            }
            this.addLevelElements2();
            return;
        }
        if (et == this.eventOnNewBatchIn) {
            EventTimeout timeout = et;
            this.onNewBatchIn(this.inBatch);
            return;
        }
        if (et == this.eventOnNewBatchOut) {
            EventTimeout timeout = et;
            // The user hook runs before the out port takes the new batch and color.
            this.onNewBatchOut(this.outBatch);
            this.out.setBatch(this.outBatch, this.outBatchColor);
            return;
        }
        if (et == this.eventOnRateChange) {
            EventTimeout timeout = et;
            this.onRateChange(this.in.rate(), this.out.rate());
            return;
        }
        super.executeActionOf(et);
    }

    @Override
    boolean connectTo(FluidPort port, FluidBlock block) {
        if (!super.connectTo(port, block)) {
            return false;
        }
        if (port != this.out) {
            this.out.propagate(block);
        }
        if (port != this.in) {
            this.in.propagate(block);
        }
        return true;
    }

    /**
     * Presentation level holding the icon and hidden comment shapes; created in createLevels2.
     */
    protected Level level2;

    @MireMexInternalCodegenAPI
    private void addCommentsToLevel() {
        level2.addAll(new LevelElement[]{
                commentLine,
                commentText,
                commentLine1,
                commentText1
        });
    }

    /**
     * Shape ids for onShapeClick; the onClick handlers pass the literals 6 to 9, which must stay
     * equal to these constants.
     */
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoAmount = 3;
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoOut = 4;
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoIn = 5;
    @MireMexInternalCodegenAPI
    protected final static int _iconInfo = 6;
    @MireMexInternalCodegenAPI
    protected final static int _iconBackground = 7;
    @MireMexInternalCodegenAPI
    protected final static int _iconBackgroundOval = 8;
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoButtonOval = 9;
    @MireMexInternalCodegenAPI
    protected final static int _iconInfoButtonLine = 10;
    @MireMexInternalCodegenAPI
    protected final static int _ovalActivity = 11;
    @MireMexInternalCodegenAPI
    protected final static int _iconMnemonic = 12;
    @MireMexInternalCodegenAPI
    protected final static int _indicatorInError = 13;
    @MireMexInternalCodegenAPI
    protected final static int _indicatorOutError = 14;
    @MireMexInternalCodegenAPI
    protected final static int _decoratorOut = 15;
    @MireMexInternalCodegenAPI
    protected final static int _iconIndicators = 16;
    @MireMexInternalCodegenAPI
    protected final static int _commentLine = 17;
    @MireMexInternalCodegenAPI
    protected final static int _commentText = 18;
    @MireMexInternalCodegenAPI
    protected final static int _commentLine1 = 19;
    @MireMexInternalCodegenAPI
    protected final static int _commentText1 = 20;
    @MireMexInternalCodegenAPI
    protected final static int _iconBatch = 21;
    @MireMexInternalCodegenAPI
    protected final static int _iconManyBatches = 22;
    @MireMexInternalCodegenAPI
    protected final static int _SHAPE_NEXT_ID_xjal = 23;

    @MireMexInternalCodegenAPI
    protected final static int _STATECHART_COUNT_xjal = 0;

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int _id_xjal, int _replication_xjal, double _x,
                                double _y) {
        // Routes clicks by shape id; unknown ids go to the superclass.
        switch (_id_xjal) {
            case _iconInfo:
                ShapeGroup _iconInfo = this.iconInfo;
                // Clicking the counters group hides the counters.
                this.setCountersVisible(false);
                break;
            case _iconBackground:
                ShapeRectangle _iconBackground = this.iconBackground;
                // Background shapes report true and do nothing else.
                return true;
            case _iconBackgroundOval:
                ShapeOval _iconBackgroundOval = this.iconBackgroundOval;
                return true;
            case _iconInfoButtonOval:
                ShapeOval _iconInfoButtonOval = this.iconInfoButtonOval;
                // The info button toggles the counters.
                if (!this.isCountersVisible()) {
                    this.setCountersVisible(true);
                } else {
                    this.setCountersVisible(false);
                }
                break;
            default:
                return super.onShapeClick(_id_xjal, _replication_xjal, _x, _y);
        }
        return false;
    }
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoAmount_Font = new Font("SansSerif",Font.PLAIN,10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = _iconInfoAmount_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoAmount_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _commentText_Font = new Font("SansSerif",Font.PLAIN,12);
    @MireMexInternalCodegenAPI
    protected static final Font _commentText1_Font = _commentText_Font;

    protected static final Color _iconBackground_Fill_Color = new Color(-11051052,true);
    protected static final Color _iconBackgroundOval_Fill_Color = new Color(-11051052,true);
    protected static final Color _iconInfoButtonOval_Fill_Color = new Color(-11051052,true);
    protected static final Color _iconBatch_Fill_Color = new Color(-11051052,true);

    @MireMexInternalCodegenAPI
    private void updateAmountLabel(ShapeText _sh) {
        // Label positions are relative to the iconInfo group; texts show current content and port
        // rates.
        _sh.setX(25.0);
        _sh.setY(-27.0);
        _sh.setText(this.amount());
    }

    @MireMexInternalCodegenAPI
    private void updateOutRateLabel(ShapeText _sh) {
        _sh.setX(51.0);
        _sh.setY(0.0);
        _sh.setText(this.out.rate());
    }

    @MireMexInternalCodegenAPI
    private void updateInRateLabel(ShapeText _sh) {
        _sh.setX(-1.0);
        _sh.setY(0.0);
        _sh.setText(this.in.rate());
    }

    @MireMexInternalCodegenAPI
    private void updateGroupVisibility(ShapeGroup _sh) {
        _sh.setVisible(this.isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateBackgroundColor(ShapeRectangle _sh) {
        // Stopped color while actualSpeed is zero or below, otherwise a fill that depends on
        // whether any material has entered.
        _sh.setFillColor(this.actualSpeed <= 0 ? FluidIcons.stoppedColor : FluidIcons.fillColor(this.amountPassedIn() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateBackgroundOvalColor(ShapeOval _sh) {
        _sh.setFillColor(this.actualSpeed <= 0 ? FluidIcons.stoppedColor : FluidIcons.fillColor(this.amountPassedIn() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateInfoButtonColor(ShapeOval _sh) {
        _sh.setFillColor(FluidIcons.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateInfoButtonLine(ShapeLine _sh) {
        _sh.setColor(ColorConstants.white);
    }

    @MireMexInternalCodegenAPI
    private void updateActivityOval(ShapeOval _sh, int _index) {
        // Activity dots appear only while material flows in; ten dots 5 apart cycle within 50
        // units, so phase 48 puts dot 1 at 53 mod 50 = 3.
        boolean _isVisible_xjal = (this.in.rate() > 0);
        _sh.setVisible(_isVisible_xjal);
        if (_isVisible_xjal) {
            _sh.setX((FluidIcons.activityPhase(this, 50)+_index*5)%50);
            _sh.setFillColor(FluidIcons.activityColor);
        }
    }

    @MireMexInternalCodegenAPI
    protected ShapeOval _ovalActivity_createShapeWithStaticProperties_xjal(int _index) {
        return new ShapeOval(SHAPE_DRAW_2D, true, 21.0, -2.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID);
    }

    /**
     * Number of activity dots.
     */
    @MireMexInternalCodegenAPI
    private int activityOvalCount() {
        return 10;
    }

    @MireMexInternalCodegenAPI
    private void updateInErrorIndicator(ShapeOval _sh) {
        // Each error dot shows only while its port reports an error.
        boolean _isVisible_xjal = this.in.isError();
        _sh.setVisible(_isVisible_xjal);
        if (_isVisible_xjal) {
            _sh.setFillColor(FluidIcons.errorColor);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateOutErrorIndicator(ShapeOval _sh) {
        boolean _isVisible_xjal = this.out.isError();
        _sh.setVisible(_isVisible_xjal);
        if (_isVisible_xjal) {
            _sh.setFillColor(FluidIcons.errorColor);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateDecoratorColor(ShapeOval _sh) {
        // Shown while the belt runs slower than its set speed.
        boolean _isVisible_xjal = (this.actualSpeed < this.speed);
        _sh.setVisible(_isVisible_xjal);
        if (_isVisible_xjal) {
            _sh.setFillColor(FluidIcons.slowdownColor);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateBatchRectangle(ShapeRectangle _sh, int _index) {
        // Rectangles show only with showBatchesInFlowchart on and at most 100 records; above that
        // the polyline replaces them.
        boolean _isVisible_xjal = (this.showBatchesInFlowchart && this.batches.size() <= 100);
        _sh.setVisible(_isVisible_xjal);
        if (_isVisible_xjal) {
            // Start position is scaled to the 50-unit icon and shifted by 50.
            _sh.setX(50*(this.batchStartPosition(_index))/(this.length)+50);
            // Width is 10 units at full relative density.
            _sh.setWidth(10.0*(this.batchRelativeDensity(_index)));
            // Length is scaled to 50 units, so 25 m of a 100 m conveyor draws 12.5.
            _sh.setHeight(50.0*(this.batchLengthAt(_index))/(this.length));
            _sh.setFillColor(this.batches.get(_index).color);
        }
    }

    @MireMexInternalCodegenAPI
    protected ShapeRectangle _iconBatch_createShapeWithStaticProperties_xjal(int _index) {
        return new ShapeRectangle(SHAPE_DRAW_2D, true, 50.0, 45.0, 0.0, 4.71238898038469, null, BulkConveyor._iconBatch_Fill_Color, 5.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID);
    }

    @MireMexInternalCodegenAPI
    private int batchCount() {
        return (this.batches.size());
    }

    @MireMexInternalCodegenAPI
    private void updateManyBatchesLine(ShapePolyLine _sh) {
        // Shown instead of per-batch rectangles when there are more than 100 records.
        boolean _isVisible_xjal = (this.showBatchesInFlowchart && this.batches.size() > 100);
        _sh.setVisible(_isVisible_xjal);
        if (_isVisible_xjal) {
            _sh.setLineColor(FluidIcons.lineColor);
        }
    }

    protected ShapeText iconInfoAmount;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle iconBackground;
    protected ShapeOval iconBackgroundOval;
    protected ShapeOval iconInfoButtonOval;
    protected ShapeLine iconInfoButtonLine;
    protected ReplicatedShape<ShapeOval> ovalActivity;
    protected ShapeGroup iconMnemonic;
    protected ShapeOval indicatorInError;
    protected ShapeOval indicatorOutError;
    protected ShapeOval decoratorOut;
    protected ShapeGroup iconIndicators;
    protected ShapeLine commentLine;
    protected ShapeText commentText;
    protected ShapeLine commentLine1;
    protected ShapeText commentText1;
    protected ReplicatedShape<ShapeRectangle> iconBatch;
    protected ShapePolyLine iconManyBatches;

    private Level[] levels3;

    /**
     * Appends level2 to the superclass levels; getLevels returns this combined array.
     */
    private void createLevels2() {
        level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0.0, true, true);
        levels3 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{
                level2
        });
        createIconShapes();
    }

    @Override
    public Level[] getLevels() {
        return levels3;
    }

    @MireMexInternalCodegenAPI
    private void createIconShapes() {
        // Each anonymous shape refreshes its dynamic properties from this conveyor before the
        // superclass update.
        this.iconInfoAmount = new ShapeText(SHAPE_DRAW_2D, true, 25.0, -11.0, 0.0, 0.0, ColorConstants.blue, ".", BulkConveyor._iconInfoAmount_Font, ALIGNMENT_CENTER) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateAmountLabel(this);
                super.updateDynamicProperties();
            }
        }
        ;
        this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 49.0, -8.0, 0.0, 0.0, ColorConstants.blue, ".", BulkConveyor._iconInfoOut_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateOutRateLabel(this);
                super.updateDynamicProperties();
            }
        }
        ;
        this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 2.0, -8.0, 0.0, 0.0, ColorConstants.blue, ".", BulkConveyor._iconInfoIn_Font, ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateInRateLabel(this);
                super.updateDynamicProperties();
            }
        }
        ;
        this.iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 50.0, 46.0, 0.0, 0.0, null, BulkConveyor._iconBackground_Fill_Color, 50.0, 4.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateBackgroundColor(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double _x, double _y) {
                // 7 is _iconBackground.
                return BulkConveyor.this.onShapeClick(7, 0, _x, _y);
            }
        }
        ;
        this.iconBackgroundOval = new ShapeOval(SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, null, BulkConveyor._iconBackgroundOval_Fill_Color, 4.0, 4.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateBackgroundOvalColor(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double _x, double _y) {
                return BulkConveyor.this.onShapeClick(8, 0, _x, _y);
            }
        }
        ;
        this.iconInfoButtonOval = new ShapeOval(SHAPE_DRAW_2D, true, 100.0, 50.0, 0.0, 0.0, null, BulkConveyor._iconInfoButtonOval_Fill_Color, 4.0, 4.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateInfoButtonColor(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double _x, double _y) {
                return BulkConveyor.this.onShapeClick(9, 0, _x, _y);
            }
        }
        ;
        this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 98.0, 46.0, 0.0, null, -3.0, 4.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateInfoButtonLine(this);
                super.updateDynamicProperties();
            }
        }
        ;
        this.ovalActivity = new ReplicatedShape<ShapeOval>() {

            public Class<ShapeOval> getShapeClass() {
                return ShapeOval.class;
            }

            public int getReplication() {
                return BulkConveyor.this.activityOvalCount();
            }

            public ShapeOval createStaticShape(int _index) {
                return BulkConveyor.this._ovalActivity_createShapeWithStaticProperties_xjal(_index);
            }

            public void updateShape(ShapeOval _shape, int _index) {
                BulkConveyor.this.updateActivityOval(_shape, _index);
            }

            public ShapeOval createShapeWithStaticProperties_xjal(int _index) {
                return createStaticShape(_index);
            }

            public void setShapeDynamicProperties_xjal(ShapeOval _shape, int _index) {
                updateShape(_shape, _index);
            }
        }
        ;
        this.indicatorInError = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateInErrorIndicator(this);
                super.updateDynamicProperties();
            }
        }
        ;
        this.indicatorOutError = new ShapeOval(SHAPE_DRAW_2D, true, 50.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 0.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateOutErrorIndicator(this);
                super.updateDynamicProperties();
            }
        }
        ;
        this.decoratorOut = new ShapeOval(SHAPE_DRAW_2D, true, 50.0, 0.0, 0.0, 0.0, null, null, 4.0, 4.0, 10.0, 0.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateDecoratorColor(this);
                super.updateDynamicProperties();
            }
        }
        ;
        this.commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 190.0, 800.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
        // The four comment shapes are created hidden.
        this.commentLine.setVisible(false);
        this.commentText = new ShapeText(SHAPE_DRAW_2D, false, 190.0, 785.0, 0.0, 0.0, ColorConstants.black, "Batches", BulkConveyor._commentText_Font, ALIGNMENT_LEFT);
        this.commentText.setVisible(false);
        this.commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 190.0, 1450.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
        this.commentLine1.setVisible(false);
        this.commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 190.0, 1435.0, 0.0, 0.0, ColorConstants.black, "Animation", BulkConveyor._commentText1_Font, ALIGNMENT_LEFT);
        this.commentText1.setVisible(false);
        // Replicates one rectangle per record, updated by updateBatchRectangle.
        this.iconBatch = new ReplicatedShape<ShapeRectangle>() {

            public Class<ShapeRectangle> getShapeClass() {
                return ShapeRectangle.class;
            }

            public int getReplication() {
                return BulkConveyor.this.batchCount();
            }

            public ShapeRectangle createStaticShape(int _index) {
                return BulkConveyor.this._iconBatch_createShapeWithStaticProperties_xjal(_index);
            }

            public void updateShape(ShapeRectangle _shape, int _index) {
                BulkConveyor.this.updateBatchRectangle(_shape, _index);
            }

            public ShapeRectangle createShapeWithStaticProperties_xjal(int _index) {
                return createStaticShape(_index);
            }

            public void setShapeDynamicProperties_xjal(ShapeRectangle _shape, int _index) {
                updateShape(_shape, _index);
            }
        }
        ;
        this.iconManyBatches = new ShapePolyLine(SHAPE_DRAW_2D, true, 50.0, 45.0, 0.0, null, null, 20, BulkConveyor._iconManyBatches_pointsDX_xjal(), BulkConveyor._iconManyBatches_pointsDY_xjal(), BulkConveyor._iconManyBatches_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateManyBatchesLine(this);
                super.updateDynamicProperties();
            }
        }
        ;
    }

    @MireMexInternalCodegenAPI
    private void createShapeGroups() {
        this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{
                this.iconInfoAmount,
                this.iconInfoOut,
                this.iconInfoIn
        }) {
            @Override
            public void updateDynamicProperties() {
                BulkConveyor.this.updateGroupVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double _x, double _y) {
                return BulkConveyor.this.onShapeClick(6, 0, _x, _y);
            }
        }
        ;
        this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{this.ovalActivity});
        this.iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{
                this.indicatorInError,
                this.indicatorOutError,
                this.decoratorOut
        });
    }

    @MireMexInternalCodegenAPI
    private void afterCreate() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order matters: state is reset, groups built, levels and presentation initialized,
        // replicated shapes created, and only then the icon initialized with those shapes.
        super.doCreate();
        resetState();
        final Map<String, ?> _elementsMap_xjal = (Map<String, ?>) this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
        this.createShapeGroups();
        this.addCommentsToLevel();
        this.level2.initialize();
        presentation.initialize_xjal(false, false, new Object[]{level2});
        this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        this.iconBatch.createShapes();
        this.ovalActivity.createShapes();
        UtilitiesCollection.addAll(this.batches, new BatchRecord[]{});
        this.icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.BulkConveyor.icon", "modelElementDescriptors"), true, true, new Object[]{this.iconInfo, this.iconBackground, this.iconBackgroundOval, this.iconInfoButtonOval, this.iconInfoButtonLine, this.iconMnemonic, this.iconIndicators, this.iconBatch, this.iconManyBatches});
        // Offsets the icon by 50 and 30 units.
        this.icon.setIconOffsets(50.0, 30.0);
        this.setupInitialConditions_xjal(BulkConveyor.class);
        this.afterCreate();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // Starts all four events after the superclass start.
        super.doStart();
        this.batchswitch.start();
        this.eventOnNewBatchIn.start();
        this.eventOnNewBatchOut.start();
        this.eventOnRateChange.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // Guarded so that startup setup runs only once.
        if (!this.startUpExecutedWorkaround) {
            this.startUpExecutedWorkaround = true;
            if (this.lengthDefinedByPath) {
                // A missing belt raises an error before the length is read from it.
                if (this.bulkConveyorBelt == null) {
                    this.error(Messages.getStringValue(Messages.CONVEYOR_BELT_MISSING));
                }
                this.length = this.bulkConveyorBelt.length(METER);
            }
            // Validates the parameters, including those that may have been set directly without
            // their handlers.
            checkStrictlyPositive("length", this.length);
            checkStrictlyPositive("speed", this.speed);
            checkNonNegative("maxInputRate", this.maxInputRate);
            checkTinyDelta("maxInputRate", this.maxInputRate);
            checkNonNegativeInt("priorityOutCustom", this.priorityOutCustom);
            this.in.activate();
            this.out.activate();
            // Activates and joins both ports before the first record is added.
            joinPorts(this.in, this.out);
            // The conveyor starts as one gap covering the whole length; later code reads the first
            // and last records without an emptiness check.
            this.batches.addLast(new BatchRecord(null, null, this.length, 0.0));
            this.lastChangeTime = this.time(SECOND);
            // Registers the data source with the belt.
            if (this.bulkConveyorBelt != null) this.bulkConveyorBelt.setDataSource(this);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        // Clears the runtime state.
        resetState();
    }

    @MireMexInternalCodegenAPI
    private void resetState() {
        this.lastChangeTime = this.time(SECOND);
        this.actualSpeed = this.stopped ? 0.0 : this.speed;
        this.currentOutPriority = -1;
        this.lengthPassedBase = 0.0;
        this.timeOfLengthBase = this.time(SECOND);
        this.lastMarkupLength = 0.0;
        this.markupShift = 0.0;
        this.outBatch = null;
        this.inBatch = null;
        this.outBatchColor = null;
        // Content integrator starts at 0.
        this.amountIntegrator = new LinearIntegrator(this, 0.0, 0.0, Double.POSITIVE_INFINITY, 1e-06);
        // Cap integrator starts at the current maxInputRate.
        this.utilizationIntegrator = new LinearIntegrator(this, this.maxInputRate, 0.0, Double.POSITIVE_INFINITY, 1e-09);
        this.lengthOffset = 0.0;
        this.amountConsistent = true;
    }

    @Override
    public AgentList<? extends BulkConveyor> getPopulation() {
        // Narrows the superclass results to this class's types by unchecked casts.
        return (AgentList) super.getPopulation();
    }

    @Override
    public List<? extends BulkConveyor> agentsInRange(double radius) {
        return (List) super.agentsInRange(radius);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator eventOriginator) {
        // None of the four events is logged to the database.
        if (eventOriginator == batchswitch) return false;
        if (eventOriginator == eventOnNewBatchIn) return false;
        if (eventOriginator == eventOnNewBatchOut) return false;
        if (eventOriginator == eventOnRateChange) return false;
        return super.isLoggingToDB(eventOriginator);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Tears down events and ports, then logs the statistics while they can still be read, and
        // calls the superclass last.
        this.batchswitch.onDestroy();
        this.eventOnNewBatchIn.onDestroy();
        this.eventOnNewBatchOut.onDestroy();
        this.eventOnRateChange.onDestroy();
        this.in.onDestroy();
        this.out.onDestroy();
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidUnitsLogEntry(this, null, getUnitsForCodeOf_maxInputRate().getName()));
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidStoragesLogEntry(this, amountMin(), amountMax(), amountAverage()));
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidUtilizationLogEntry(this, utilizationTotal()));
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidRatesLogEntry(this, "in", in.amountPassed(), in.minRate(), in.maxRate(), in.averageRate()));
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidRatesLogEntry(this, "out", out.amountPassed(), out.minRate(), out.maxRate(), out.averageRate()));
        super.onDestroy();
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
        if (port == this.in) {
            return "in";
        }
        if (port == this.out) {
            return "out";
        }
        return super.getNameOf(port);
    }

    /**
     * Assigns the parameters directly after markParametersAreSet, so no change handler or check
     * runs until startup.
     */
    public BulkConveyor(
            boolean lengthDefinedByPath,
            double length,
            double speed,
            double maxInputRate,
            boolean stopped,
            boolean customPriority,
            int priorityOutCustom,
            BulkConveyorBelt bulkConveyorBelt,
            boolean showBatchesInFlowchart) {
        super();
        markParametersAreSet();
        this.lengthDefinedByPath = lengthDefinedByPath;
        this.length = length;
        this.speed = speed;
        this.maxInputRate = maxInputRate;
        this.stopped = stopped;
        this.customPriority = customPriority;
        this.priorityOutCustom = priorityOutCustom;
        this.bulkConveyorBelt = bulkConveyorBelt;
        this.showBatchesInFlowchart = showBatchesInFlowchart;
    }
}
