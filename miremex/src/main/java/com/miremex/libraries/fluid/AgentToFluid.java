/*
 * Turns each incoming agent into a stored quantity of fluid and releases that fluid through a
 * fluid output at a set rate. Agents arrive through in, which maps to an embedded queue of
 * capacity one. When an agent enters that queue, injectFluidForAgent asks fluidInAgent how much
 * fluid the agent carries and injects that amount into an embedded fluid source, as a plain amount
 * or as a custom batch with a color; the source's out is mapped to this block's out. The agent
 * stays in the queue because the queue feeds a hold that starts blocked; when the fluid source
 * reports empty, onAgentDone runs and the hold is unblocked, so the agent moves on to the sink.
 * The field amountInAgent carries the injected amount between these steps and also feeds
 * statistics, the icon bar and the storage tank data source methods, while parameter setters
 * forward new values to the fluid source or queue.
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
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.markup.StorageTankDataSource;
import com.miremex.engine.presentation.AgentAnimationSettings;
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
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.Sink;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/// Transforms an agent entering in to the fluid, which is placed to the block's storage.
/// Fluid output is controlled by a parameter or rate, and acts like a fluid source.
public class AgentToFluid<T extends Agent> extends BlockWithAmountUnits implements StorageTankDataSource {

    /**
     * Desired output rate, stored in cubic meters per second. It defaults to 1 and is copied into
     * the fluid source when the block is created and on every change made through set_rate.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
    public double rate;

    /**
     * When true, the fluid source uses priorityOutCustom for its output. The value is copied to
     * the fluid source in configureFluidSource and again whenever set_customPriority changes it.
     */
    public boolean customPriority;

    /**
     * Output priority handed to the fluid source; defaults to 1 and is forwarded on every change.
     */
    public int priorityOutCustom;

    /**
     * Chooses how injectFluidForAgent colors a custom batch: batchColor when true,
     * FluidColors.colorOfBatch when false. It is read at each injection rather than forwarded to
     * the fluid source.
     */
    public boolean customBatchColor;

    /**
     * Where the queued agent is placed; copied into the queue's entityLocation at creation and
     * forwarded to the queue on change.
     */
    public AnimationStaticLocationProvider agentLocation;

    /**
     * Optional tank shape. When set, it gets this block as its data source, so it reads
     * getCapacity, numberOfBatches, getBatchSize and getBatchColor from here.
     */
    public StorageTank storageTank;

    /**
     * Forwarded unchanged to the fluid source; defaults to true.
     */
    public boolean showBatchesInFlowchart;

    /**
     * Cached name array shared by all instances of this class, built on the first
     * getParameterNames call and reused afterwards.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Amount injected for the most recent agent, in cubic meters. It keeps its value after that
     * agent leaves, so readers such as totalAmountInAgent check the queue before using it;
     * setPlainDefaults resets it to 0.
     */
    private double amountInAgent;

    /**
     * Descriptor map built once for the class and returned by getElementDesciptors for every
     * instance.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors13 =
        createElementDescriptors(AgentToFluid.class);

    /// The queue, which performs selection and sequencing of the agents coming into this element.
    public Queue<T> queue;

    /**
     * No statecharts belong to this block.
     */
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    /// The sink object receives agents as they exit the block.
    public Sink<Agent> sink;

    /// MireMex Library Block Hold.
    public Hold<Agent> hold;

    /// The fluid source in FluidBlocks library represents a place where fluid is generated,
    /// or, in other words, the place where it enters fluid transports.
    public FluidSource fluidSource;

    /// Fluid output passed to fluid transports
    public Port<Object, Object> out = new Port(this);

    /// Agent input passed to the queue
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
    /// A user-defined function used to calculate how much fluid enters the queue in the agent called
    /// when an agent enters the block.
    /// This function should return the amount of fluid that this agent should contain. By default, the agent
    /// contains 100 cubic units of a fluid.
    /// @param agent - current agent entering the block
    /// @return fluid amount
    public double fluidInAgent(T agent) {
        // The default ignores the agent, so every agent carries 100 cubic meters unless this
        // method is overridden.
        return 100;
    }

    public final double fluidInAgent(T agent, AmountUnits units) {
        // Converts the cubic-meter result of fluidInAgent into the requested units; with the
        // default 100 and a unit of liters the result would be 100000.
        return CUBIC_METER.convertTo(fluidInAgent(agent), units);
    }

    @MireMexInternalCodegenAPI
    public AmountUnits getUnitsForCodeOf_fluidInAgent() {
        // Units that fluidInAgent returns its value in; getAmountUnits2 and defaultAmountType both
        // derive from this.
        return CUBIC_METER;
    }

    @MireMexInternalCodegenAPI
    public AmountUnits getUnitsOf_fluidInAgent() {
        // Units in which fluidInAgent values are reported, the same cubic meters as the code
        // units.
        return CUBIC_METER;
    }

    @MireMexInternalCodegenAPI
    public double _rate_DefaultValue_xjal() {
        // Default for rate, 1 cubic meter per second, applied by setParametersToDefaultValues.
        return 1;
    }

    public double rate(FlowRateUnits units) {
        // Converts the stored rate out of cubic meters per second; for cubic meters per hour the
        // default 1 would read 3600.
        return CUBIC_METER_PER_SECOND.convertTo(rate, units);
    }

    public void set_rate(double value, FlowRateUnits units) {
        // Converts the incoming value into cubic meters per second before storing, so the field
        // always holds one unit; 3600 cubic meters per hour becomes 1.
        set_rate(units.convertTo(value, CUBIC_METER_PER_SECOND));
    }

    /// The rate of fluid coming out of the block.
    public void set_rate(double value) {
        // Returns without side effects when the value is unchanged, so the hook and onChange run
        // only on real changes. NaN never equals itself, so assigning NaN always passes this
        // check.
        if(value == rate)
            return;
        // The previous value is kept only to hand to the change hook.
        double oldValue = rate;
        rate = value;
        // Pushes the new rate to the fluid source before the block is notified through onChange.
        onChange_rate_xjal(oldValue);
        onChange();
    }

    protected void onChange_rate() {
        // Re-applies the current rate to the fluid source through the same hook that set_rate
        // uses.
        onChange_rate_xjal(rate);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_rate_xjal(double oldValue) {
        final AgentToFluid _this_v0 = this;
        // Keeps the fluid source's rate in step with this block's; no conversion is needed because
        // both sides use cubic meters per second.
        _this_v0.fluidSource.set_rate(_this_v0.rate);
    }

    @MireMexInternalCodegenAPI
    public FlowRateUnits getUnitsForCodeOf_rate() {
        // rate is stored and read in cubic meters per second; getFlowRateUnits returns this, so
        // toString and the statistics format rates in it.
        return CUBIC_METER_PER_SECOND;
    }

    @MireMexInternalCodegenAPI
    public FlowRateUnits getUnitsOf_rate() {
        return CUBIC_METER_PER_SECOND;
    }

    @MireMexInternalCodegenAPI
    public boolean _customPriority_DefaultValue_xjal() {
        // Default for customPriority is false.
        return false;
    }

    /// Whether the priority of the output is custom and can be changed at runtime.
    public void set_customPriority(boolean value) {
        // Same unchanged-value guard as set_rate; only a real change reaches the fluid source and
        // onChange.
        if(value == customPriority)
            return;
        boolean oldValue = customPriority;
        customPriority = value;
        onChange_customPriority_xjal(oldValue);
        onChange();
    }

    protected void onChange_customPriority() {
        onChange_customPriority_xjal(customPriority);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_customPriority_xjal(boolean oldValue) {
        final AgentToFluid _this_v0 = this;
        // Mirrors customPriority into the fluid source.
        _this_v0.fluidSource.set_customPriority(_this_v0.customPriority);
    }

    @MireMexInternalCodegenAPI
    public int _priorityOutCustom_DefaultValue_xjal() {
        // Default output priority is 1.
        return 1;
    }

    /// Priority of fluid output (ability to get fluid from transports).
    public void set_priorityOutCustom(int value) {
        // Guarded like the other setters; only a new value is forwarded to the fluid source and
        // then to onChange.
        if(value == priorityOutCustom)
            return;
        int oldValue = priorityOutCustom;
        priorityOutCustom = value;
        onChange_priorityOutCustom_xjal(oldValue);
        onChange();
    }

    protected void onChange_priorityOutCustom() {
        onChange_priorityOutCustom_xjal(priorityOutCustom);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_priorityOutCustom_xjal(int oldValue) {
        final AgentToFluid _this_v0 = this;
        // Mirrors priorityOutCustom into the fluid source.
        _this_v0.fluidSource.set_priorityOutCustom(_this_v0.priorityOutCustom);
    }

    /// A user-defined function used to define the batching strategy for the fluid output of the block.
    /// Default value returns false. It means that there is no batches.
    /// @param agent - current agent entering the block
    /// @return true, if the batching process of the output fluid should be custom, false otherwise
    public boolean modeBatchCustom(T agent) {
        // With the default false, injectFluidForAgent uses the plain inject call, with no batch or
        // color.
        return false;
    }

    /// A user-defined function used to define the batch of the particular fluid output when the batching strategy is custom.
    /// Default value returns agent.toString().
    /// @param agent - current agent entering the block
    /// @return batch of the fluid output
    public Object customBatch(T agent) {
        // Each agent's string form becomes its batch key, so agents with equal strings share a
        // batch. It is called only when modeBatchCustom returns true for that agent.
        return agent.toString();
    }

    @MireMexInternalCodegenAPI
    public boolean _customBatchColor_DefaultValue_xjal() {
        // Default for customBatchColor is false, so FluidColors.colorOfBatch picks batch colors.
        return false;
    }

    /// Whether fluid color of the batch is custom and can be changed at runtime.
    public void set_customBatchColor(boolean value) {
        // Guarded like the other setters; the new value takes effect at the next agent's
        // injection, where injectFluidForAgent reads it.
        if(value == customBatchColor)
            return;
        boolean oldValue = customBatchColor;
        customBatchColor = value;
        onChange_customBatchColor_xjal(oldValue);
        onChange();
    }

    protected void onChange_customBatchColor() {
        onChange_customBatchColor_xjal(customBatchColor);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_customBatchColor_xjal(boolean oldValue) {
    }

    /// A user-defined function used to set batch color when the coloring strategy is custom.
    /// Default value returns deep sky blue color.
    public Color batchColor(T agent, Object batch) {
        // Consulted only when both modeBatchCustom and customBatchColor are true for the agent
        // being injected.
        return ColorConstants.deepSkyBlue;
    }

    @MireMexInternalCodegenAPI
    public AnimationStaticLocationProvider _agentLocation_DefaultValue_xjal() {
        // Default agentLocation is null.
        return null;
    }

    /// Location of the entity within the element.
    public void set_agentLocation(AnimationStaticLocationProvider value) {
        // Reference comparison: only a different provider object triggers the hook and onChange.
        if(value == agentLocation)
            return;
        AnimationStaticLocationProvider oldValue = agentLocation;
        agentLocation = value;
        onChange_agentLocation_xjal(oldValue);
        onChange();
    }

    protected void onChange_agentLocation() {
        onChange_agentLocation_xjal(agentLocation);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_agentLocation_xjal(AnimationStaticLocationProvider oldValue) {
        final AgentToFluid _this_v0 = this;
        // Forwards the new location to the queue, which places its agents there.
        _this_v0.queue.set_entityLocation(_this_v0.agentLocation);
    }

    @MireMexInternalCodegenAPI
    public StorageTank _storageTank_DefaultValue_xjal() {
        // Default storageTank is null, meaning no tank is linked.
        return null;
    }

    /// Use this property to add a visual representation of the storage.
    public void set_storageTank(StorageTank value) {
        // Reference comparison, as for agentLocation; setting the same tank object again does
        // nothing.
        if(value == storageTank)
            return;
        StorageTank oldValue = storageTank;
        storageTank = value;
        onChange_storageTank_xjal(oldValue);
        onChange();
    }

    protected void onChange_storageTank() {
        onChange_storageTank_xjal(storageTank);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_storageTank_xjal(StorageTank oldValue) {
        // Links only a non-null tank, making this block the source of the tank's level and batch
        // data.
        if(storageTank != null) {
            storageTank.setDataSource(this);
        }
    }

    @MireMexInternalCodegenAPI
    public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
        // Default for showBatchesInFlowchart is true.
        return true;
    }

    /// Control whether fluid batches are reflected in flowchart.
    public void set_showBatchesInFlowchart(boolean value) {
        // Guarded like the other setters; only a change reaches the fluid source.
        if(value == showBatchesInFlowchart)
            return;
        boolean oldValue = showBatchesInFlowchart;
        showBatchesInFlowchart = value;
        onChange_showBatchesInFlowchart_xjal(oldValue);
        onChange();
    }

    protected void onChange_showBatchesInFlowchart() {
        onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_showBatchesInFlowchart_xjal(boolean oldValue) {
        final AgentToFluid _this_v0 = this;
        // Mirrors showBatchesInFlowchart into the fluid source.
        _this_v0.fluidSource.set_showBatchesInFlowchart(_this_v0.showBatchesInFlowchart);
    }

    /// Action to be executed when an agent enters.
    /// @param agent agent that enters the block
    public void onEnter(T agent) {}

    /// Action to be executed when an agent compeletes its processing:
    /// i.e., when agent's fluid has been pumped out
    /// @param agent entered agent
    /// @param amount total amount pumped out
    public void onAgentDone(T agent, double amount) {}

    /// Action to be executed when rate of the FluidSource changes.
    /// @param newRate current rate of the FluidSource
    public void onRateChange(double newRate) {}

    @Override
    public void setParametersToDefaultValues() {
        // Parent defaults first, then each of this block's seven parameters from its default
        // method. These are plain assignments, so no change hooks run and nothing is forwarded to
        // the fluid source here.
        super.setParametersToDefaultValues();
        rate = _rate_DefaultValue_xjal();
        customPriority = _customPriority_DefaultValue_xjal();
        priorityOutCustom = _priorityOutCustom_DefaultValue_xjal();
        customBatchColor = _customBatchColor_DefaultValue_xjal();
        agentLocation = _agentLocation_DefaultValue_xjal();
        storageTank = _storageTank_DefaultValue_xjal();
        showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean mustApply) {
    // Handles this block's seven parameters by name and passes any other name to the parent. With
    // mustApply the setter runs, so the change reaches the fluid source or queue; otherwise only
    // the field is assigned. A value of the wrong type throws ClassCastException, and null for a
    // primitive parameter throws NullPointerException on unboxing.
    switch(name) {
        case "rate": {
            if(mustApply) {
                 // Any Number is accepted, so an Integer 2 becomes 2.0.
                 set_rate(((Number) value).doubleValue());
            }
            else {
                rate = ((Number) value).doubleValue();
            }
            return true;
        }
        case "customPriority": {
            if(mustApply) {
                 set_customPriority(((Boolean) value).booleanValue());
            }
            else {
                customPriority = ((Boolean) value).booleanValue();
            }
            return true;
        }
        case "priorityOutCustom": {
            if(mustApply) {
                 // intValue truncates a fractional Number, so 2.9 becomes priority 2.
                 set_priorityOutCustom(((Number) value).intValue());
            }
            else {
                priorityOutCustom = ((Number) value).intValue();
            }
            return true;
        }
        case "customBatchColor": {
            if(mustApply) {
                 set_customBatchColor(((Boolean) value).booleanValue());
            }
            else {
                customBatchColor = ((Boolean) value).booleanValue();
            }
            return true;
        }
        case "agentLocation": {
            if(mustApply) {
                 set_agentLocation(((AnimationStaticLocationProvider) value));
            }
            else {
                agentLocation = ((AnimationStaticLocationProvider) value);
            }
            return true;
        }
        case "storageTank": {
            if(mustApply) {
                 set_storageTank(((StorageTank) value));
            }
            else {
                storageTank = ((StorageTank) value);
            }
            return true;
        }
        case "showBatchesInFlowchart": {
            if(mustApply) {
                 set_showBatchesInFlowchart(((Boolean) value).booleanValue());
            }
            else {
                showBatchesInFlowchart = ((Boolean) value).booleanValue();
            }
            return true;
        }
        default: {
            // Names not handled above are resolved by the parent class, which decides what unknown
            // names return.
            return super.setParameter(name, value, mustApply);
        }
    }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameter(String name) {
        // Boxes primitive fields so they fit the generic return. The caller's T decides the
        // unchecked cast, so a type mismatch surfaces as ClassCastException where the caller uses
        // the result.
        switch(name) {
            case "rate": {
                return (T) ((Double) rate);
            }
            case "customPriority": {
                return (T) ((Boolean) customPriority);
            }
            case "priorityOutCustom": {
                return (T) ((Integer) priorityOutCustom);
            }
            case "customBatchColor": {
                return (T) ((Boolean) customBatchColor);
            }
            case "agentLocation": {
                return (T) agentLocation;
            }
            case "storageTank": {
                return (T) storageTank;
            }
            case "showBatchesInFlowchart": {
                return (T) ((Boolean) showBatchesInFlowchart);
            }
            default: {
                return super.getParameter(name);
            }
        }
    }

    @Override
    public String[] getParameterNames() {
        // The static cache is filled once; later calls return the same array, with the parent's
        // names first and this block's seven appended in declaration order.
        if(parameterNames == null) {
            List<String> list0 = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            list0.add("rate");
            list0.add("customPriority");
            list0.add("priorityOutCustom");
            list0.add("customBatchColor");
            list0.add("agentLocation");
            list0.add("storageTank");
            list0.add("showBatchesInFlowchart");
            parameterNames = new String[list0.size()];
            // toArray fills the presized array and returns it, so the cache holds exactly the
            // combined names.
            parameterNames = list0.toArray(parameterNames);
        }
        return parameterNames;
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors13;
    }

    @Override
    public String getNameOf(Agent agent) {
        // Identity checks map each embedded block to its field name; any other agent falls through
        // to the parent.
        if(agent == queue) {
            return "queue";
        }
        if(agent == sink) {
            return "sink";
        }
        if(agent == hold) {
            return "hold";
        }
        if(agent == fluidSource) {
            return "fluidSource";
        }
        return super.getNameOf(agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(AgentList<?> agentList) {
        return super.getNameOf(agentList);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
        return super.getAnimationSettingsOf(agentList);
    }

    /// Function used to create queue object.
    protected Queue<T> instantiate_queue_xjal() {
        // The embedded queue reports no database logging and, on each agent entry, hands the agent
        // to injectFluidForAgent. This override is the point where an arriving agent becomes
        // fluid.
        return new Queue<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public void onEnter(T agent) {
                injectFluidForAgent(this, agent);
            }
        };
    }

    /// The queue, which performs selection and sequencing of the agents coming into this element.
    private void configureQueue(Queue<T> object, TableInput t) {
        // Capacity 1 keeps at most one agent in the queue, so queue.get(0) is the agent whose
        // fluid is being pumped out. The other fields take the queue's own defaults, except
        // entityLocation, which takes agentLocation.
        object.capacity = 1;
        object.maximumCapacity = object._maximumCapacity_DefaultValue_xjal();
        object.entityLocation = agentLocation;
        object.queuing = object._queuing_DefaultValue_xjal();
        object.enableTimeout = object._enableTimeout_DefaultValue_xjal();
        object.enablePreemption = object._enablePreemption_DefaultValue_xjal();
        object.restoreEntityLocationOnExit = object._restoreEntityLocationOnExit_DefaultValue_xjal();
        object.forceStatisticsCollection = object._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setQueueSpeed(Queue<T> object, TableInput t) {
        // Sets the queue's speed to 10 in MPS; the sink and hold get the same value.
        object.setSpeed(10, MPS);
    }

    /// Function used to create sink object.
    protected Sink<Agent> instantiate_sink_xjal() {
        // Sink that receives agents after the hold releases them, with database logging disabled.
        return new Sink<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }
        };
    }

    /// The sink object receives agents as they exit the block.
    private void configureSink(Sink<Agent> object, TableInput t) {
    }

    @MireMexInternalCodegenAPI
    private void setSinkSpeed(Sink<Agent> object, TableInput t) {
        object.setSpeed(10, MPS);
    }

    /// Function used to create hold object.
    protected Hold<Agent> instantiate_hold_xjal() {
        // Hold that sits between the queue and the sink, with database logging disabled.
        return new Hold<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }
        };
    }

    /// MireMex Library Block Hold.
    private void configureHold(Hold<Agent> object, TableInput t) {
        // Uses the block-after-N mode with the hold's default count and starts blocked, so an
        // agent in the queue cannot leave until onFluidSourceEmpty calls unblock.
        object.mode = Hold.BLOCK_AFTER_N_ENTITIES;
        object.nEntitiesForSelfBlock = object._nEntitiesForSelfBlock_DefaultValue_xjal();
        object.initiallyBlocked = true;
    }

    @MireMexInternalCodegenAPI
    private void setHoldSpeed(Hold<Agent> object, TableInput t) {
        object.setSpeed(10, MPS);
    }

    /// Function used to create fluidSource object.
    protected FluidSource instantiate_fluidSource_xjal() {
        // Fluid source variant that reports rate in cubic meters per second and amount in cubic
        // meters, and routes its empty and rate-change callbacks back to this block.
        return new FluidSource(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            @Override
            @MireMexInternalCodegenAPI
            public FlowRateUnits getUnitsForCodeOf_rate() {
                return CUBIC_METER_PER_SECOND;
            }

            @Override
            @MireMexInternalCodegenAPI
            public AmountUnits getUnitsForCodeOf_initialAmount() {
                return CUBIC_METER;
            }

            @Override
            public void onEmpty() {
                // Fires when the injected fluid has all flowed out; this callback is what releases
                // the agent.
                onFluidSourceEmpty(this);
            }

            @Override
            public void onRateChange(double newRate) {
                // Passes each rate change of the source on to this block's onRateChange hook.
                onFluidSourceRateChange(this, newRate);
            }
        };
    }

    /// The fluid source in FluidBlocks library represents a place where fluid is generated,
    /// or, in other words, the place where it enters fluid transports.
    private void configureFluidSource(FluidSource object, TableInput t) {
        // Maximum rate keeps the source default, while rate, customPriority, priorityOutCustom and
        // showBatchesInFlowchart come from this block's parameters.
        object.maxRate = object._maxRate_DefaultValue_xjal();
        object.rate = rate;
        // Finite capacity and a zero initial amount mean the source holds only what
        // injectFluidForAgent puts into it.
        object.infiniteCapacity = false;
        object.initialAmount = 0;
        object.customPriority = customPriority;
        object.priorityOutCustom = priorityOutCustom;
        object.modeBatchCustom = object._modeBatchCustom_DefaultValue_xjal();
        object.customBatch = object._customBatch_DefaultValue_xjal();
        object.customBatchColor = object._customBatchColor_DefaultValue_xjal();
        // The source keeps its default tank; this block's own storageTank is linked to this block
        // instead, in onStartup and set_storageTank.
        object.storageTank = object._storageTank_DefaultValue_xjal();
        object.showBatchesInFlowchart = showBatchesInFlowchart;
    }

    @MireMexInternalCodegenAPI
    private void configureFluidSourceExtra(FluidSource object, TableInput t) {

    }

    private void injectFluidForAgent(Queue<T> queue, T agent) {
        // The user onEnter runs before fluidInAgent, so a hook that changes the agent affects the
        // amount computed next.
        onEnter(agent);
        // Stored for later use by onFluidSourceEmpty, getCapacity, the utilization bar,
        // totalAmountInAgent and toString.
        amountInAgent = fluidInAgent(agent);
        // Both checks run before any injection and label their report with fluidInAgent(), tying a
        // rejected value to the user function.
        fluidSource.checkPositive("fluidInAgent()", amountInAgent);
        fluidSource.checkTinyValue("fluidInAgent()", amountInAgent);
        // With custom batching, the batch key and color travel with the amount. Example: under the
        // defaults customBatch gives agent.toString() and customBatchColor is false, so the color
        // comes from FluidColors.colorOfBatch of that string.
        if(modeBatchCustom(agent)) {
            Object batch = customBatch(agent);
            Color color;
            if(customBatchColor) {
                color = batchColor(agent, batch);
            }
            else {
                color = FluidColors.colorOfBatch(batch);
            }
            fluidSource.inject(amountInAgent, batch, color);
        }
        else {
            // Without custom batching, only the amount is injected.
            fluidSource.inject(amountInAgent);
        }
    }

    /**
     * Called by the fluid source once its fluid has run out: reports the agent at the head of the
     * queue with the amount it carried, then lets it go.
     */
    private void onFluidSourceEmpty(FluidSource source) {
        //invoke users method
        onAgentDone(queue.get(0), CUBIC_METER.convertTo(amountInAgent, getUnitsForCodeOf_fluidInAgent()));
        // Unblocking only after the callback keeps queue.get(0) pointing at the finished agent
        // during onAgentDone; the agent then moves from the queue through the hold into the sink.
        hold.unblock();
    }

    private void onFluidSourceRateChange(FluidSource source, double newRate) {
        // Relays the fluid source's new rate to the user hook.
        onRateChange(newRate);
    }

    @Override
    public String toString() {
        // Builds a multi-line summary: in count, out rate and amount passed, desired rate and
        // stored amount, each formatted in this block's flow and amount units.
        String toStringString = getFullName() + " - " + "AgentToFluid";
        toStringString += "\n";
        toStringString += "in count = " + queue.in.count() + "\n";
        toStringString += "out: Rate = " + formatFlowRateUnits(fluidSource.out.rate(), getFlowRateUnits()) + "\n";
        toStringString += "  Amount passed = " + formatAmountUnits(fluidSource.out.amountPassed(), getAmountUnits2()) + "\n";
        toStringString += "  Priority = " + fluidSource.getCount(fluidSource.out) + "\n";
        toStringString += "Desired output rate = " + formatFlowRateUnits(rate, getFlowRateUnits()) + "\n";
        toStringString += "Contains fluid: " + formatAmountUnits(amount(), getAmountUnits2()) + "\n";
        // Batch, the agent's total amount and the agent itself are added only while an agent is in
        // the queue.
        if(queue.size() > 0) {
            toStringString += "Batch: " + fluidSource.out.batch() + "\n";
            toStringString += "Total amount in agent: " + formatAmountUnits(amountInAgent, getAmountUnits2()) + "\n";
            toStringString += "Agent:\n";
            toStringString += "  " +  queue.get(0) + "\n";
        }
        return toStringString;
    }

//Statistics

    /// Total amount of fluid transferred to the agent output transport.
    public double amountPassed() {
        // Delegates to the fluid source, which keeps the running total.
        return fluidSource.amountPassed();
    }

    /// Current amount of fluid in the element (that can be transferred out).
    public double amount() {
        // Delegates to the fluid source, the only holder of this block's fluid.
        return fluidSource.amount();
    }

    /// Total amount of fluid in the agent being processed in the element.
    public double totalAmountInAgent() {
        // After the agent leaves, amountInAgent keeps its last value, so the queue check makes
        // this return 0 between agents.
        if(queue.size() > 0)
            return amountInAgent;
        return 0;
    }

    /// Agent being processed in the element.
    public T agent() {
        // Returns null while no agent is in the queue; otherwise the single queued agent.
        if(queue.size() == 0)
            return null;
        return queue.get(0);
    }


    public double amount(AmountUnits units) {
        // Unit conversion is left to the fluid source.
        return fluidSource.amount(units);
    }


    public double amountPassed(AmountUnits units) {
        return fluidSource.amountPassed(units);
    }


    public double totalAmountInAgent(AmountUnits units) {
        // Checks the units' amount type against this block's before converting the cubic-meter
        // value.
        checkAmountType(units.getAmountType());
        return CUBIC_METER.convertTo(totalAmountInAgent(), units);
    }

    @Override
    AmountType defaultAmountType() {
        // Both the agent amount and the amount part of the rate use cubic meters, so the
        // compatibility check compares the same amount type; the result becomes the block's
        // default amount type.
        AmountType amountType0 = getUnitsForCodeOf_fluidInAgent().getAmountType();
        checkCompatible(amountType0, getUnitsForCodeOf_rate().getAmountUnits().getAmountType());
        return amountType0;
    }

    /// The current rate of the fluid coming out of the fluid source.
    public double currentRate() {
        // Actual current rate of the source, which can differ from the desired rate field.
        return fluidSource.currentRate();
    }

    /// The current rate of the fluid coming out of the fluid source.
    public double currentRate(FlowRateUnits units) {
        return fluidSource.currentRate(units);
    }

    @Override
    FlowRateUnits getFlowRateUnits() {
        // Statistics and toString format rates in the code units of rate, cubic meters per second.
        return getUnitsForCodeOf_rate();
    }

    @Override
    AmountUnits getAmountUnits2() {
        // Amounts format in cubic meters, the units of fluidInAgent.
        return getUnitsForCodeOf_fluidInAgent();
    }

//End of statistics

    /// Maximum storage capacity
    @MireMexInternalAPI
    public double getCapacity() {
        // The tank's capacity is the amount injected for the current agent, so the tank measures
        // what remains against that agent's load.
        return amountInAgent;
    }

    /// The total number of batches in the fluid output
    @MireMexInternalAPI
    public int numberOfBatches() {
        // At most one batch is reported: one while fluid remains, none when empty.
        return amount() > 0 ? 1 : 0;
    }

    /// Specifies the size of a batch with the defined index in the output fluid.
    @MireMexInternalAPI
    public double getBatchSize(int batchIndex) {
        // Any index gets the whole stored amount, matching the single batch reported by
        // numberOfBatches.
        return amount();
    }

    /// Specifies the color of a given batch.
    @MireMexInternalAPI
    public Color getBatchColor(int batchIndex) {
        // Color comes from the fluid source's first batch; null when nothing is stored.
        return amount() > 0 ? fluidSource.getBatchColor(0) : null;
    }

    /// Share of fluid in the element user for agent processing.
    @MireMexInternalAPI
    public double getProcessingProgress() {
        return 0;
    }

    @Override
    public void resetStats() {
        // Resets statistics of the fluid source and the queue.
        fluidSource.resetStats();
        queue.resetStats();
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
     * 10-point sans-serif font for the counter texts; iconInfoOut and iconInfoIn share this same
     * instance.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoAmount_Font = new Font("SansSerif", Font.PLAIN, 10);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = _iconInfoAmount_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoAmount_Font;

    /**
     * 12-point font for the hidden comment labels, shared by both.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _commentText_Font = new Font("SansSerif", Font.PLAIN, 12);

    @MireMexInternalCodegenAPI
    protected static final Font _commentText1_Font = _commentText_Font;

    /**
     * Initial fill of the agent half of the icon; updateQueueColor replaces it on each update.
     */
    protected static final Color _iconBackgroundAgent_Fill_Color = new Color(0xFF7AA1D9, true);

    /**
     * Initial fill of the fluid half of the icon; updateFluidBackgroundColor replaces it on each
     * update.
     */
    protected static final Color _iconBackgroundFluid_Fill_Color = new Color(0xFF575FD4, true);

    /**
     * Initial bar fill; updateFluidBarSize replaces it on each update.
     */
    protected static final Color _iconBarUtilization_Fill_Color = new Color(0xFF575FD4, true);

    /**
     * Shape ids used as switch keys in onShapeClick and by the click handlers; they run from 2 to
     * 23, and _SHAPE_NEXT_ID_xjal holds the next unused value, 24.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 2;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoAmount = 3;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 4;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 5;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 6;

    @MireMexInternalCodegenAPI
    protected static final int _iconBackgroundAgent = 7;

    @MireMexInternalCodegenAPI
    protected static final int _iconBackgroundFluid = 8;

    @MireMexInternalCodegenAPI
    protected static final int _iconBarUtilization = 9;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 10;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 11;

    @MireMexInternalCodegenAPI
    protected static final int _mnemonicCross2 = 12;

    @MireMexInternalCodegenAPI
    protected static final int _mnemonicCross1 = 13;

    @MireMexInternalCodegenAPI
    protected static final int _iconDrop = 14;

    @MireMexInternalCodegenAPI
    protected static final int _ovalActivityOut = 15;

    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 16;

    @MireMexInternalCodegenAPI
    protected static final int _indicatorOutError = 17;

    @MireMexInternalCodegenAPI
    protected static final int _decoratorOut = 18;

    @MireMexInternalCodegenAPI
    protected static final int _iconIndicators = 19;

    @MireMexInternalCodegenAPI
    protected static final int _commentLine = 20;

    @MireMexInternalCodegenAPI
    protected static final int _commentText = 21;

    @MireMexInternalCodegenAPI
    protected static final int _commentLine1 = 22;

    @MireMexInternalCodegenAPI
    protected static final int _commentText1 = 23;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 24;

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
        // Five outline points, (0,0), (0,30), (40,30), (40,10) and (30,0), forming a 40 by 30
        // outline with one cut corner; each call returns a new array.
        return new double[]{ 0,  0,  40,  40,  30 };
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
        return new double[]{ 0,  30,  30,  10,  0 };
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
        return new double[]{ 0.0,  0,  0,  0,  0 };
    }

    /**
     * Clickable outline whose clicks reach onShapeClick with _iconClickSensor.
     */
    protected ShapePolyLine iconClickSensor;

    /**
     * Counter texts for the stored amount, the output rate and agents entered; all three sit in
     * the iconInfo group.
     */
    protected ShapeText iconInfoAmount;

    protected ShapeText iconInfoOut;

    protected ShapeText iconInfoIn;

    /**
     * Group of the three counters, whose visibility follows isCountersVisible.
     */
    protected ShapeGroup iconInfo;

    /**
     * Two 20 by 30 halves of the icon background: the agent half at x 60 and the fluid half at x
     * 80.
     */
    protected ShapeRectangle iconBackgroundAgent;

    protected ShapeRectangle iconBackgroundFluid;

    /**
     * Bar whose width shows how much of the current agent's fluid remains.
     */
    protected ShapeRectangle iconBarUtilization;

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        // Triangle points (0,0), (10,10) and (10,0) of the info button.
        return new double[]{ 0,  10,  10 };
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[]{ 0,  10,  0 };
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[]{ 0.0,  0,  0 };
    }

    /**
     * Info button that toggles the counters when clicked.
     */
    protected ShapePolyLine iconInfoButton;

    /**
     * White line drawn over the info button.
     */
    protected ShapeLine iconInfoButtonLine;

    protected ShapeLine mnemonicCross2;

    protected ShapeLine mnemonicCross1;

    @MireMexInternalCodegenAPI
    protected static final double[] _iconDrop_pointsDX_xjal() {
        // Nine points of the closed drop glyph, filled white.
        return new double[]{ 0,  0,  -7,  0,  7,  0,  0,  0,  2 };
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconDrop_pointsDY_xjal() {
        return new double[]{ 0,  0,  11,  11,  11,  0,  0,  -3.333,  -2.333 };
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconDrop_pointsDZ_xjal() {
        return new double[]{ 0,  0,  0,  0,  0,  0,  0,  0,  0 };
    }

    protected ShapeCurve iconDrop;

    /**
     * Three replicated ovals that animate fluid leaving through out.
     */
    protected ReplicatedShape<ShapeOval> ovalActivityOut;

    protected ShapeGroup iconMnemonic;

    /**
     * Shown in the error color when the out port reports an error.
     */
    protected ShapeOval indicatorOutError;

    /**
     * Shown when output runs below the desired rate while fluid is stored.
     */
    protected ShapeOval decoratorOut;

    /**
     * Group of the two output indicators.
     */
    protected ShapeGroup iconIndicators;

    /**
     * Hidden labelled lines; they are held only by level1, not by the icon.
     */
    protected ShapeLine commentLine;

    protected ShapeText commentText;

    protected ShapeLine commentLine1;

    protected ShapeText commentText1;

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        // Adds the four hidden comment shapes to level1; this must run after beforeInitialize
        // created them and before level1.initialize in doCreate.
        level1.addAll(new LevelElement[]{
                commentLine,
                commentText,
                commentLine1,
                commentText1
        });
    }


    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int buttons, double x, double y) {
        final AgentToFluid _this_v0 = this;
        // A click on the sensor returns true, a click on the counters hides them, the info button
        // toggles them and returns false, and other ids go to the parent.
        switch(shapeId) {
            case AgentToFluid._iconClickSensor: {
                final ShapePolyLine iconClickSensor_v0 = _this_v0.iconClickSensor;
                return true;
            }
            case AgentToFluid._iconInfo: {
                final ShapeGroup iconInfo_v0 = _this_v0.iconInfo;
                // Clicking the counters hides them again.
                setCountersVisible(false);
                return false;
            }
            case AgentToFluid._iconInfoButton: {
                final ShapePolyLine iconInfoButton_v0 = _this_v0.iconInfoButton;
                // Flips counter visibility on each click of the info button.
                if(!isCountersVisible()) {
                    setCountersVisible(true);
                }
                else {
                    setCountersVisible(false);
                }
                return false;
            }
            default:
                return super.onShapeClick(shapeId, buttons, x, y);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateAmountText(ShapeText this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // Called on each update of the text: fixes its position and shows the stored amount.
            this_v.setY(-27.0);
            this_v.setText(_this_v0.amount());
        }
    }

    @MireMexInternalCodegenAPI
    private void updateRateText(ShapeText this_v) {
        final AgentToFluid _this_v0 = this;
        {
            this_v.setX(41.0);
            this_v.setY(0.0);
            // Shows the actual out rate, which can be lower than the desired rate.
            this_v.setText(_this_v0.fluidSource.out.rate());
        }
    }

    @MireMexInternalCodegenAPI
    private void updateInCountText(ShapeText this_v) {
        final AgentToFluid _this_v0 = this;
        {
            this_v.setX(-1.0);
            this_v.setY(0.0);
            // Counts agents that have entered through in.
            this_v.setText(_this_v0.in.count());
        }
    }

    @MireMexInternalCodegenAPI
    private void updateCountersVisibility(ShapeGroup this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // The counter group follows the block's counter visibility flag, which the click
            // handlers change.
            this_v.setVisible(_this_v0.isCountersVisible());
        }
    }

    @MireMexInternalCodegenAPI
    private void updateQueueColor(ShapeRectangle this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // Inactive until any agent has entered the queue, busy while one is inside, idle
            // between agents; example: after three agents with none present, in count is 3 and
            // size 0, so idle.
            this_v.setFillColor(_this_v0.queue.in.count() == 0 ? FluidColors.inactiveColor : _this_v0.queue.size() > 0 ? FluidColors.busyColor : FluidColors.idleColor);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateFluidBackgroundColor(ShapeRectangle this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // Active look once any fluid has been held or passed, so it stays active after the
            // block empties because amountPassed keeps the running total.
            this_v.setFillColor(FluidColors.backgroundColor(_this_v0.amount() > 0 || _this_v0.amountPassed() > 0));
        }
    }

    @MireMexInternalCodegenAPI
    private void updateFluidBarSize(ShapeRectangle this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // Width is 30 times the remaining amount, scaled against amountInAgent through zidz;
            // the fill color comes from fluidSource.makeMaster().
            this_v.setWidth(zidz(30 * _this_v0.amount(), _this_v0.amountInAgent));
            this_v.setFillColor(_this_v0.fluidSource.makeMaster());
        }
    }

    @MireMexInternalCodegenAPI
    private void updateSensorColor(ShapePolyLine this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // The sensor fill is fixed to the info button color on every update.
            this_v.setFillColor(FluidColors.infoButtonColor);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateLineColor(ShapeLine this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // The info button line is kept white on every update.
            this_v.setColor(ColorConstants.white);
        }
    }

    @MireMexInternalCodegenAPI
    private void updateActivityOval(ShapeOval this_v, int i) {
        final AgentToFluid _this_v0 = this;
        {
            // Ovals appear only while fluid flows out.
            boolean visible = _this_v0.fluidSource.out.rate() > 0;
            this_v.setVisible(visible);
            if(visible) {
                // Each oval sits at 22 plus the animation phase, offset by 5 per index and wrapped
                // at 15, so for a non-negative phase the three ovals stay between 22 and 37,
                // spaced 5 apart; example: phase 4 gives x 26, 31 and 36, and phase 12 gives 34,
                // 24 and 29.
                this_v.setX(22 + (FluidColors.animationPhase(_this_v0, 15.0) + i * 5) % 15.0);
                this_v.setFillColor(FluidColors.activityColor);
            }
        }
    }

    @MireMexInternalCodegenAPI
    protected ShapeOval _ovalActivityOut_createShapeWithStaticProperties_xjal(int i) {
        final AgentToFluid _this_v0 = this;
        {
            // Static form of each activity oval at x 22 and y 13 with no colors;
            // updateActivityOval sets visibility, color and position.
            return new ShapeOval(SHAPE_DRAW_2D,
                    true,
                    22 /*x*/, 13 /*y*/, 0.0 /*z*/ , 0.0 , null /*color*/ , null /*fillColor*/ , 1.0 , 1.0 , 10.0 , 1.0 , LINE_STYLE_SOLID  );
        }
    }

    @MireMexInternalCodegenAPI
    private int onLevelsCreated() {
        // Replication count of the activity ovals: three.
        return 3;
    }

    @MireMexInternalCodegenAPI
    private void updateErrorIndicator(ShapeOval this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // Visible only while the out port reports an error.
            boolean visible = _this_v0.fluidSource.out.isError();
            this_v.setVisible(visible);
            if(visible) {
                this_v.setFillColor(FluidColors.errorColor);
            }
        }
    }

    @MireMexInternalCodegenAPI
    private void updateDecoratorOut(ShapeOval this_v) {
        final AgentToFluid _this_v0 = this;
        {
            // Shown while fluid is stored yet the out port runs below the desired rate; example:
            // rate 2 with out at 1.5 and 40 stored shows it, while an empty source hides it.
            boolean visible = _this_v0.amount() > 0 && _this_v0.rate > _this_v0.fluidSource.out.rate();
            this_v.setVisible(visible);
            if(visible) {
                this_v.setFillColor(FluidColors.rateLimitedColor);
            }
        }
    }

    /**
     * Extra level holding the hidden comment shapes.
     */
    protected Level level1;

    /**
     * Parent levels followed by level1, built in initStructure and returned by getLevels.
     */
    private Level[] levels13;

    @Override
    public Level[] getLevels() {
        return levels13;
    }

    @MireMexInternalCodegenAPI
    private void beforeInitialize() {
        final AgentToFluid _this_v0 = this;
        // Creates every single shape before any group; the groups built in afterInitialize hold
        // references to these objects, so this must run first. Each shape with a dynamic hook
        // calls this block's update method before the shape's own update.
        _this_v0.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D,
                true,
                60 /*x*/, 35 /*y*/, 0.0 /*z*/ , null /*color*/ , null /*fillColor*/ , 5 /*pointsCount*/ , _iconClickSensor_pointsDX_xjal() , _iconClickSensor_pointsDY_xjal() , _iconClickSensor_pointsDZ_xjal() , true , 10.0 , 1.0 , LINE_STYLE_SOLID  ) {
        @MireMexInternalCodegenAPI
        public boolean onClick(double x, double y) {
            return _this_v0.onShapeClick(AgentToFluid._iconClickSensor, 0, x, y);
        }
        };
        final AgentToFluid _this_v1 = _this_v0;
        _this_v1.iconInfoAmount = new ShapeText(SHAPE_DRAW_2D,
                true,
                30 /*x*/, -1 /*y*/, 0.0 /*z*/ , 0 /*angle*/ , ColorConstants.blue /*color*/ , "0" /*text*/ , _iconInfoAmount_Font /*font*/ , ALIGNMENT_CENTER /*alignment*/  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateAmountText(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v2 = _this_v1;
        _this_v2.iconInfoOut = new ShapeText(SHAPE_DRAW_2D,
                true,
                22 /*x*/, 1 /*y*/, 0.0 /*z*/ , 0 /*angle*/ , ColorConstants.blue /*color*/ , "0" /*text*/ , _iconInfoOut_Font /*font*/ , ALIGNMENT_LEFT /*alignment*/  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateRateText(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v3 = _this_v2;
        _this_v3.iconInfoIn = new ShapeText(SHAPE_DRAW_2D,
                true,
                8 /*x*/, 1 /*y*/, 0.0 /*z*/ , 0 /*angle*/ , ColorConstants.blue /*color*/ , "0" /*text*/ , _iconInfoIn_Font /*font*/ , ALIGNMENT_RIGHT /*alignment*/  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateInCountText(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v4 = _this_v3;
        _this_v4.iconBackgroundAgent = new ShapeRectangle(SHAPE_DRAW_2D,
                true,
                60 /*x*/, 35 /*y*/, 0.0 /*z*/ , 0.0 /*angle*/ , null /*color*/ , _iconBackgroundAgent_Fill_Color /*fillColor*/ , 20 , 30 , 10.0 , 1.0 , LINE_STYLE_SOLID  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateQueueColor(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v5 = _this_v4;
        _this_v5.iconBackgroundFluid = new ShapeRectangle(SHAPE_DRAW_2D,
                true,
                80 /*x*/, 35 /*y*/, 0.0 /*z*/ , 0.0 /*angle*/ , null /*color*/ , _iconBackgroundFluid_Fill_Color /*fillColor*/ , 20 , 30 , 10.0 , 1.0 , LINE_STYLE_SOLID  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateFluidBackgroundColor(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v6 = _this_v5;
        // The angle 4.712... radians is 270 degrees, so the bar's width, set by
        // updateFluidBarSize, runs vertically.
        _this_v6.iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D,
                true,
                80 /*x*/, 65 /*y*/, 0.0 /*z*/ , 4.71238898038469 /*angle*/ , null /*color*/ , _iconBarUtilization_Fill_Color /*fillColor*/ , 7 , 20 , 10.0 , 1.0 , LINE_STYLE_SOLID  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateFluidBarSize(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v7 = _this_v6;
        _this_v7.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D,
                true,
                90 /*x*/, 35 /*y*/, 0.0 /*z*/ , null /*color*/ , null /*fillColor*/ , 3 /*pointsCount*/ , _iconInfoButton_pointsDX_xjal() , _iconInfoButton_pointsDY_xjal() , _iconInfoButton_pointsDZ_xjal() , true , 10.0 , 1.0 , LINE_STYLE_SOLID  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateSensorColor(this);
                super.updateDynamicProperties();
            }
        @MireMexInternalCodegenAPI
        public boolean onClick(double x, double y) {
            return _this_v0.onShapeClick(AgentToFluid._iconInfoButton, 0, x, y);
        }
        };
        final AgentToFluid _this_v8 = _this_v7;
        _this_v8.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D,
                true,
                90 /*x*/, 35 /*y*/, 0.0 /*z*/ , null /*color*/ , 10.0 , 10.0 , 0.0 , 1.0 , 10.0 , LINE_STYLE_SOLID  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateLineColor(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v9 = _this_v8;
        _this_v9.mnemonicCross2 = new ShapeLine(SHAPE_DRAW_2D,
                true,
                7 /*x*/, 5 /*y*/, 0.0 /*z*/ , ColorConstants.white /*color*/ , 9 , -9 , 0.0 , 2 , 10.0 , LINE_STYLE_SOLID  );
        final AgentToFluid _this_v10 = _this_v9;
        _this_v10.mnemonicCross1 = new ShapeLine(SHAPE_DRAW_2D,
                true,
                16 /*x*/, 5 /*y*/, 0.0 /*z*/ , ColorConstants.white /*color*/ , -9 , -9 , 0.0 , 2 , 10.0 , LINE_STYLE_SOLID  );
        final AgentToFluid _this_v11 = _this_v10;
        _this_v11.iconDrop = new ShapeCurve(true,
                29 /*x*/, -6 /*y*/, null /*color*/ , ColorConstants.white /*fillColor*/ , 9 /* pointsCount */ , true , _iconDrop_pointsDX_xjal() , _iconDrop_pointsDY_xjal() , false , 1.0 , LINE_STYLE_SOLID  );
        final AgentToFluid _this_v12 = _this_v11;
        // Replicated shape whose count, per-oval creation and per-oval update all delegate back to
        // this block.
        _this_v12.ovalActivityOut = new ReplicatedShape<ShapeOval>() {
        public Class<ShapeOval> getShapeClass() {
            return ShapeOval.class;
        }
        public int getReplication() {
            return _this_v0.onLevelsCreated();
        }
        public ShapeOval createActivityOval(int i) {
            return _this_v0._ovalActivityOut_createShapeWithStaticProperties_xjal(i);
        }
        public void updateActivityOval(ShapeOval this_v, int i) {
            _this_v0.updateActivityOval(this_v, i);
        }
        public ShapeOval createShapeWithStaticProperties_xjal(int i) {
            return createActivityOval(i);
        }
        public void setShapeDynamicProperties_xjal(ShapeOval this_v_xjal, int i) {
            updateActivityOval(this_v_xjal, i);
        }
        };
        final AgentToFluid _this_v13 = _this_v12;
        _this_v13.indicatorOutError = new ShapeOval(SHAPE_DRAW_2D,
                true,
                40 /*x*/, 0 /*y*/, 0.0 /*z*/ , 0.0 , null /*color*/ , null /*fillColor*/ , 6.0 , 6.0 , 0.0 , 0.0 , LINE_STYLE_SOLID  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateErrorIndicator(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v14 = _this_v13;
        _this_v14.decoratorOut = new ShapeOval(SHAPE_DRAW_2D,
                true,
                40 /*x*/, 0 /*y*/, 0.0 /*z*/ , 0.0 , null /*color*/ , null /*fillColor*/ , 4.0 , 4.0 , 10.0 , 0.0 , LINE_STYLE_SOLID  ) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateDecoratorOut(this);
                super.updateDynamicProperties();
            }
        };
        final AgentToFluid _this_v15 = _this_v14;
        // Comment shapes are created with a false flag and then hidden.
        _this_v15.commentLine = new ShapeLine(SHAPE_DRAW_2D,
                false,
                190 /*x*/, 550 /*y*/, 0.0 /*z*/ , ColorConstants.black /*color*/ , 620 , 0 , 0.0 , 1 , 10.0 , LINE_STYLE_SOLID  );
        final AgentToFluid _this_v16 = _this_v15;
        _this_v16.commentLine.setVisible(false);
        _this_v16.commentText = new ShapeText(SHAPE_DRAW_2D,
                false,
                190 /*x*/, 535 /*y*/, 0.0 /*z*/ , 0 /*angle*/ , ColorConstants.black /*color*/ , "Batches" /*text*/ , _commentText_Font /*font*/ , ALIGNMENT_LEFT /*alignment*/  );
        final AgentToFluid _this_v17 = _this_v16;
        _this_v17.commentText.setVisible(false);
        _this_v17.commentLine1 = new ShapeLine(SHAPE_DRAW_2D,
                false,
                190 /*x*/, 850 /*y*/, 0.0 /*z*/ , ColorConstants.black /*color*/ , 620 , 0 , 0.0 , 1 , 10.0 , LINE_STYLE_SOLID  );
        final AgentToFluid _this_v18 = _this_v17;
        _this_v18.commentLine1.setVisible(false);
        _this_v18.commentText1 = new ShapeText(SHAPE_DRAW_2D,
                false,
                190 /*x*/, 835 /*y*/, 0.0 /*z*/ , 0 /*angle*/ , ColorConstants.black /*color*/ , "Animation" /*text*/ , _commentText1_Font /*font*/ , ALIGNMENT_LEFT /*alignment*/  );
        final AgentToFluid _this_v19 = _this_v18;
        _this_v19.commentText1.setVisible(false);
    }

    @MireMexInternalCodegenAPI
    private void afterInitialize() {
        final AgentToFluid _this_v0 = this;
        // Groups the three counter texts; clicks on the group reach onShapeClick with _iconInfo.
        _this_v0.iconInfo = new ShapeGroup(_this_v0,
                SHAPE_DRAW_2D,
                true,
                60 /*x*/, 50 /*y*/, 0.0 /*z*/ , 0.0 /*angle*/ , new Object[]{
                _this_v0.iconInfoAmount,
                _this_v0.iconInfoOut,
                _this_v0.iconInfoIn}) {
        @Override
            public void updateDynamicProperties() {
                _this_v0.updateCountersVisibility(this);
                super.updateDynamicProperties();
            }
        @MireMexInternalCodegenAPI
        public boolean onClick(double x, double y) {
            return _this_v0.onShapeClick(AgentToFluid._iconInfo, 0, x, y);
        }
        };
        final AgentToFluid _this_v1 = _this_v0;
        // Mnemonic glyph made of two crossing lines, the drop and the activity ovals.
        _this_v1.iconMnemonic = new ShapeGroup(_this_v1,
                SHAPE_DRAW_2D,
                true,
                60 /*x*/, 50 /*y*/, 0.0 /*z*/ , 0.0 /*angle*/ , new Object[]{
                _this_v1.mnemonicCross2,
                _this_v1.mnemonicCross1,
                _this_v1.iconDrop,
                _this_v1.ovalActivityOut});
        final AgentToFluid _this_v2 = _this_v1;
        // Groups the error indicator and the rate-limit decorator.
        _this_v2.iconIndicators = new ShapeGroup(_this_v2,
                SHAPE_DRAW_2D,
                true,
                60 /*x*/, 50 /*y*/, 0.0 /*z*/ , 0.0 /*angle*/ , new Object[]{
                _this_v2.indicatorOutError,
                _this_v2.decoratorOut});
    }

    @MireMexInternalCodegenAPI
    private void createLevels() {
    }

    private void initStructure() {
        final AgentToFluid _this_v0 = this;
        // level1 is appended after the parent's levels, so getLevels returns them in that order.
        _this_v0.level1 = new Level(_this_v0, "level1", SHAPE_DRAW_2D3D, 0 /*offsetZ*/, true, true);
        _this_v0.levels13 = UtilitiesArray.concatenateArrays(super.getLevels(),
            new Level[] {
                _this_v0.level1
            });
        // Shapes are created only after the levels exist.
        _this_v0.beforeInitialize();
    }

    /// access to presentation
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
        // Port names by identity; other ports go to the parent.
        if(port == out) {
            return "out";
        }
        if(port == in) {
            return "in";
        }
        return super.getNameOf(port);
    }


/// Constructor
    public AgentToFluid(Engine engine, Agent agent, AgentList<? extends AgentToFluid> agentList) {
        // Creates the embedded blocks and presentation structure right after the parent
        // constructor.
        super(engine, agent, agentList);
        initOwnerState();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        // The parent handles the owner change first, then resetAmountType runs.
        super.onOwnerChanged_xjal();
        resetAmountType();
    }

    /// Used by MireMex engine only.
    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Re-creates the embedded blocks and structure after the parent's base structure.
        initOwnerState();
    }

    @MireMexInternalCodegenAPI
    private void initOwnerState() {
        // Embedded blocks are created before initStructure in the order queue, sink, hold, fluid
        // source, the same order in which they are configured, started and finished later.
        queue = instantiate_queue_xjal();
        sink = instantiate_sink_xjal();
        hold = instantiate_hold_xjal();
        fluidSource = instantiate_fluidSource_xjal();
        initStructure();
        resetAmountType();
    }

    @MireMexInternalCodegenAPI
    private void resetAmountType() {
    }

/// Constructor without parameters (required by MireMex)
    public AgentToFluid() {
    }

/// Special constructor
    public AgentToFluid(double rate, boolean customPriority, int priorityOutCustom, boolean customBatchColor, 
        AnimationStaticLocationProvider agentLocation, StorageTank storageTank, boolean showBatchesInFlowchart) {
        // Marks parameters as set and assigns fields directly, so no setter runs and nothing is
        // forwarded to the fluid source here.
        markParametersAreSet();
        this.rate = rate;
        this.customPriority = customPriority;
        this.priorityOutCustom = priorityOutCustom;
        this.customBatchColor = customBatchColor;
        this.agentLocation = agentLocation;
        this.storageTank = storageTank;
        this.showBatchesInFlowchart = showBatchesInFlowchart;
    }

    @MireMexInternalCodegenAPI
    private void preparePresentation() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order matters: presentation and level shapes come first, then each embedded block is
        // configured and created, then ports are wired, then initial conditions are set.
        super.doCreate();
        preparePresentation();
        setPlainDefaults();
        // The lambda supplies an empty LinkedHashMap for the root's UsdCollections object.
        Map usdMap0 = (Map) getRootAgent().
            ext(ExtRootModelAgent.class).
            getCustomObject("UsdCollections",
                () -> new LinkedHashMap<>());
        // Groups are built only now, after beforeInitialize created their members.
        afterInitialize();
        addLevelElements();
        level1.initialize();
        presentation.initialize_xjal(false, false, new Object[]{level1});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        // Creates the three activity ovals.
        ovalActivityOut.createShapes();
        preparePresentation();
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.AgentToFluid.icon", "modelElementDescriptors"), true, true, new Object[] {
            iconClickSensor,
            iconInfo,
            iconBackgroundAgent,
            iconBackgroundFluid,
            iconBarUtilization,
            iconInfoButton,
            iconInfoButtonLine,
            iconMnemonic,
            iconIndicators});
        // Shifts the icon by 60 and 30, matching the x 60 and y 35 where the icon shapes start.
        icon.setIconOffsets(60, 30);
        // Each block is configured before createAsEmbedded, so it is created with these values.
        configureQueue(queue, (TableInput) null);
        setQueueSpeed(queue, (TableInput) null);
        queue.createAsEmbedded();
        configureSink(sink, (TableInput) null);
        setSinkSpeed(sink, (TableInput) null);
        sink.createAsEmbedded();
        configureHold(hold, (TableInput) null);
        setHoldSpeed(hold, (TableInput) null);
        hold.createAsEmbedded();
        configureFluidSource(fluidSource, (TableInput) null);
        configureFluidSourceExtra(fluidSource, (TableInput) null);
        fluidSource.createAsEmbedded();
        // Wiring: in feeds the queue, the queue feeds the hold, the hold feeds the sink, and out
        // exposes the fluid source's output.
        in.map(queue.in);
        sink.in.connect(hold.out);
        queue.out.connect((com.miremex.libraries.processmodeling.InPort) hold.in);
        out.map(fluidSource.out);

        setupInitialConditions_xjal(AgentToFluid.class);
        createLevels();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // Starts the embedded blocks in creation order after the parent starts.
        queue.startAsEmbedded();
        sink.startAsEmbedded();
        hold.startAsEmbedded();
        fluidSource.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // Links the tank at startup as well, since a tank assigned without set_storageTank never
        // ran the change hook.
        if(storageTank != null) {
            storageTank.setDataSource(this);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        // Re-applies plain defaults after the parent's, so amountInAgent starts at 0.
        setPlainDefaults();
    }

    @MireMexInternalCodegenAPI
    private void setPlainDefaults() {
        // Clears the stored agent amount; called from doCreate and setupPlainVariables_xjal.
        amountInAgent = 0;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // Creates a list when the parent returns null, then appends the four embedded blocks.
        List<Object> list0 = super.getEmbeddedObjects();
        if(list0 == null) {
            list0 = new LinkedList<Object>();
        }
        list0.add(queue);
        list0.add(sink);
        list0.add(hold);
        list0.add(fluidSource);
        return list0;
    }

    @Override
    public AgentList<? extends AgentToFluid> getPopulation() {
        return (AgentList<? extends AgentToFluid>) super.getPopulation();
    }

    @Override
    public List<? extends AgentToFluid> agentsInRange(double distance) {
        return (List<? extends AgentToFluid>) super.agentsInRange(distance);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Ports and embedded blocks are destroyed first. Then three fluid-statistics entries are
        // logged, each passed as a lambda: units, storage minimum, maximum and average, and
        // out-port totals and rates. The parent is destroyed last.
        out.onDestroy();
        in.onDestroy();
        queue.onDestroy();
        sink.onDestroy();
        hold.onDestroy();
        fluidSource.onDestroy();
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
                () -> LogEntryFactory.fluidUnitsLogEntry(this, getUnitsForCodeOf_fluidInAgent().getName(), getUnitsForCodeOf_rate().getName()));
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
                () -> LogEntryFactory.fluidStoragesLogEntry(this, fluidSource.amountIntegrator.min(), fluidSource.amountIntegrator.max(), fluidSource.amountIntegrator.average()));
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
                () -> LogEntryFactory.fluidRatesLogEntry(this, "out", fluidSource.out.amountPassed(), fluidSource.out.minRate(), fluidSource.out.maxRate(), fluidSource.out.averageRate()));
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        // Finishes the embedded blocks in creation order after the parent finishes.
        queue.doFinish();
        sink.doFinish();
        hold.doFinish();
        fluidSource.doFinish();
    }

}
