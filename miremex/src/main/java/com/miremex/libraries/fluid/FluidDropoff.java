/*
 * Converts each arriving agent into a batch of fluid. The agent is held in an embedded Delay while
 * an embedded FluidSource, filled with that agent's amount, drains through the outFluid port. When
 * the source runs empty, the agent is released to the out port. In doCreate, the in, out and
 * outFluid ports are mapped onto the Delay's and FluidSource's ports. The Delay's entry callback
 * and the source's empty and rate-change callbacks are routed back into this class, which keeps
 * the last injected amount in amountToDropoff. Parameter setters push new values into the embedded
 * objects. The class also serves as the StorageTankDataSource for an optional tank and draws an
 * icon whose shapes read the current amount, rate and counts.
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
import com.miremex.libraries.processmodeling.Delay;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * FluidDropoff accepts agents and converts them to fluid. The agent stays in
 * FluidDropoff while the dropoff outputs a new batch of fluid through the outFluid port.
 * The size of the new batch is defined by the agent entering the dropoff, and several
 * fluid generation properties.
 *
 */
public class FluidDropoff<T extends Agent> extends com.miremex.libraries.fluid.BlockWithAmountUnits implements StorageTankDataSource {

    /**
     Define the outgoing rate of the dropoff

     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
    public double rate;

    /**
     Determine whether the dropoff has custom priority

     */
    public boolean customPriority;

    /**
     Define the priority class of the outFluid port

     */
    public int priorityOutCustom;

    /**
     Determine whether the dropoff generates the batch color

     */
    public boolean customBatchColor;

    /**
     Location where agents are animated while they are in the dropoff.

     */
    public AnimationStaticLocationProvider agentLocation;

    /**
     Property that unites fluid and space markup
     For more detail

     @see StorageTank
     */
    public StorageTank storageTank;

    /**
     Decide whether to show batches in the flowchart.

     */
    public boolean showBatchesInFlowchart;

    /**
     * Name cache filled lazily by getParameterNames; being static, it is shared by every instance
     * and stays null until the first call.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    // additional properties
    private double amountToDropoff;

    /**
     * Built once when the class loads and handed back unchanged by getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors5
     = createElementDescriptors(FluidDropoff.class);


    /**
     * No statecharts are declared here, so the count is zero.
     */
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    /**
     <p>
     Fluid source
     <p>Outputs the fluid of the agents that are dropped off
     */
     public FluidSource fluidSource;

    /**
     <p>
     Delay
     <p>Holds every agent while its fluid is being output
     */
     public Delay<T> delay;

    /**
     * The amount, rate and in/out counter texts share this 10-point plain SansSerif font through
     * the aliases below.
     */
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _iconInfoAmount_Font = new Font("SansSerif",0, 10);
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _iconInfoOutFluid_Font = _iconInfoAmount_Font;
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _iconInfoIn_Font = _iconInfoAmount_Font;
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _iconInfoOut_Font = _iconInfoAmount_Font;
    /**
     * 12-point font shared by the two hidden comment labels on level1.
     */
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _commentText_Font = new Font("SansSerif",0, 12);
    @MireMexInternalCodegenAPI
    protected static final java.awt.Font _commentText1_Font = _commentText_Font;

    /**
     * Initial fills are given as packed ARGB ints, and the true flag makes Color keep the alpha
     * byte. updateAgentBackground, updateFluidBackground and updateUtilizationBar replace these
     * fills when the shapes update.
     */
    protected static final java.awt.Color _iconBackgroundAgent_Fill_Color = new Color(-8740391,true);

    protected static final java.awt.Color _iconBackgroundFluid_Fill_Color = new Color(-11051052,true);

    protected static final java.awt.Color _iconBarUtilization_Fill_Color = new Color(-11051052,true);


    /**
     * Shape ids matched in onShapeClick. The anonymous click handlers pass the literals 2, 11 and
     * 7, so those must stay equal to _iconClickSensor, _iconInfoButton and _iconInfo.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 2;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoAmount = 3;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOutFluid = 4;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 5;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 6;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 7;
    @MireMexInternalCodegenAPI
    protected static final int _iconBackgroundAgent = 8;
    @MireMexInternalCodegenAPI
    protected static final int _iconBackgroundFluid = 9;
    @MireMexInternalCodegenAPI
    protected static final int _iconBarUtilization = 10;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 11;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 12;
    @MireMexInternalCodegenAPI
    protected static final int _mnemonicClockHand1 = 13;
    @MireMexInternalCodegenAPI
    protected static final int _mnemonicClockHand2 = 14;
    @MireMexInternalCodegenAPI
    protected static final int _iconDrop = 15;
    @MireMexInternalCodegenAPI
    protected static final int _ovalActivityOut = 16;
    @MireMexInternalCodegenAPI
    protected static final int _mnemonicCockFace = 17;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 18;
    @MireMexInternalCodegenAPI
    protected static final int _decoratorOutFluid = 19;
    @MireMexInternalCodegenAPI
    protected static final int _indicatorOutFluidError = 20;
    @MireMexInternalCodegenAPI
    protected static final int _iconIndicators = 21;
    @MireMexInternalCodegenAPI
    protected static final int _commentLine = 22;
    @MireMexInternalCodegenAPI
    protected static final int _commentText = 23;
    @MireMexInternalCodegenAPI
    protected static final int _commentLine1 = 24;
    @MireMexInternalCodegenAPI
    protected static final int _commentText1 = 25;

    /**
     * One past the highest shape id declared above, which is 25.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 26;

    /**
     * clickSensor
     */
    protected ShapePolyLine iconClickSensor;
    /**
     * infoAmount
     */
    protected ShapeText iconInfoAmount;
    /**
     * infoOutFluid
     */
    protected ShapeText iconInfoOutFluid;
    /**
     * infoIn
     */
    protected ShapeText iconInfoIn;
    /**
     * infoOut
     */
    protected ShapeText iconInfoOut;
    /**
     * info
     */
    protected ShapeGroup iconInfo;
    /**
     * backgroundAgent
     */
    protected ShapeRectangle iconBackgroundAgent;
    /**
     * backgroundFluid
     */
    protected ShapeRectangle iconBackgroundFluid;
    /**
     * barUtilization
     */
    protected ShapeRectangle iconBarUtilization;
    /**
     * infoButton
     */
    protected ShapePolyLine iconInfoButton;
    /**
     * infoButtonLine
     */
    protected ShapeLine iconInfoButtonLine;
    /**
     * clockHand1
     */
    protected ShapeLine mnemonicClockHand1;
    /**
     * clockHand2
     */
    protected ShapeLine mnemonicClockHand2;
    /**
     * drop
     */
    protected ShapeCurve iconDrop;
    /**
     * activityOut
     */
    protected ReplicatedShape<ShapeOval> ovalActivityOut;
    /**
     * cockFace
     */
    protected ShapeOval mnemonicCockFace;
    /**
     * mnemonic
     */
    protected ShapeGroup iconMnemonic;
    /**
     * outFluid
     */
    protected ShapeOval decoratorOutFluid;
    /**
     * outFluidError
     */
    protected ShapeOval indicatorOutFluidError;
    /**
     * indicators
     */
    protected ShapeGroup iconIndicators;
    /**
     * Hidden labels and rules that addLevelElements puts on level1; beforeInitialize makes each
     * one invisible.
     */
    protected ShapeLine commentLine;
    protected ShapeText commentText;
    protected ShapeLine commentLine1;
    protected ShapeText commentText1;
    /**
     * Level holding the comment shapes; created in initStructure and initialized in doCreate.
     */
    protected Level level1;
    /**
     * The superclass levels followed by level1, returned by getLevels.
     */
    private Level[] levels5;

    /**
     Port responsible for outgoing fluid.

     @see FluidSource#out
     */
    public Port<Object,Object> outFluid = new Port<Object,Object>(this);

    /**
     Entry port

     @see Delay#in
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    /**
     Exit port

     @see Delay#out
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);


/**
 * Amount each entering agent turns into, in cubic meters; the default ignores the agent and
 * returns 100. The two-argument form converts that figure into the requested units, so overriding
 * the one-argument form changes both.
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER) public double fluidToDropoff(T agent){return (100);} public final double fluidToDropoff(T agent, AmountUnits units){return CUBIC_METER.convertTo(fluidToDropoff(agent),units);}
/**
 * Both unit getters report cubic meters, the unit fluidToDropoff returns in. defaultAmountType,
 * getAmountUnits2 and onFluidSourceEmpty rely on them.
 */
@MireMexInternalCodegenAPI public AmountUnits getUnitsForCodeOf_fluidToDropoff(){return CUBIC_METER;}
@MireMexInternalCodegenAPI public AmountUnits getUnitsOf_fluidToDropoff(){return CUBIC_METER;}

/**
 * Default of 1 cubic meter per second, applied by setParametersToDefaultValues.
 */
@MireMexInternalCodegenAPI public double _rate_DefaultValue_xjal(){return 1;}

/**
 * rate is stored in cubic meters per second. The getter converts out of that unit, and the
 * unit-aware setter converts into it before taking the ordinary set_rate path, storing
 * units.convertTo(value, CUBIC_METER_PER_SECOND).
 */
public double rate(FlowRateUnits units){return CUBIC_METER_PER_SECOND.convertTo(rate,units);} public void set_rate(double value, FlowRateUnits units){set_rate(units.convertTo(value,CUBIC_METER_PER_SECOND));}

/**
 * Stores the desired outflow rate, forwards it to the embedded FluidSource, then fires onChange.
 */
public void set_rate(double _value) 
{
	// An equal value returns early, so neither the FluidSource nor onChange hears about it.
	if (_value==rate) //same value -> do nothing
		return;
	double _old = rate;
	rate=_value;
	// Propagation comes before onChange, so code reacting to onChange already sees the FluidSource
	// updated.
	onChange_rate_xjal(_old);
	onChange(); }

	/**
	 * Re-sends the current rate to the FluidSource without the equality check.
	 */
	protected void onChange_rate(){onChange_rate_xjal(rate);}

	/**
	 * Copies the new rate into fluidSource; the old value passed in is not read.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_rate_xjal(double _oldValue) 
	{
		FluidDropoff owner=this; 
		fluidSource.set_rate(owner. rate);
	}
/**
 * The rate parameter is read and written in cubic meters per second; getFlowRateUnits and
 * defaultAmountType take their units from here.
 */
@MireMexInternalCodegenAPI public FlowRateUnits getUnitsForCodeOf_rate(){return CUBIC_METER_PER_SECOND;}
@MireMexInternalCodegenAPI public FlowRateUnits getUnitsOf_rate(){return CUBIC_METER_PER_SECOND;}

/**
 * Custom priority is off by default.
 */
@MireMexInternalCodegenAPI public boolean _customPriority_DefaultValue_xjal(){return false;}

/**
 * Same pattern as set_rate: skip an equal value, otherwise store it, push the flag to fluidSource
 * and fire onChange.
 */
public void set_customPriority(boolean _value) 
{
	if (_value==customPriority) //same value -> do nothing
		return;
	boolean _old = customPriority;
	customPriority=_value;
	onChange_customPriority_xjal(_old);
	onChange(); }

	protected void onChange_customPriority(){onChange_customPriority_xjal(customPriority);}

	/**
	 * Forwards the flag to the embedded FluidSource.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_customPriority_xjal(boolean _oldValue) 
	{
		FluidDropoff owner=this; 
		fluidSource.set_customPriority(owner. customPriority);
	}

/**
 * Default priority class of 1 for the outFluid port.
 */
@MireMexInternalCodegenAPI public int _priorityOutCustom_DefaultValue_xjal(){return 1;}

/**
 * Same pattern: ignore an equal value, otherwise store it, forward it to fluidSource and fire
 * onChange.
 */
public void set_priorityOutCustom(int _value) 
{
	if (_value==priorityOutCustom) //same value -> do nothing
		return;
	int _old = priorityOutCustom;
	priorityOutCustom=_value;
	onChange_priorityOutCustom_xjal(_old);
	onChange(); }

	protected void onChange_priorityOutCustom(){onChange_priorityOutCustom_xjal(priorityOutCustom);}

	@MireMexInternalCodegenAPI
	protected void onChange_priorityOutCustom_xjal(int _oldValue) 
	{
		FluidDropoff owner=this; 
		fluidSource.set_priorityOutCustom(owner. priorityOutCustom);
	}

/**
 * With the default false, onDelayEnter injects a plain amount; returning true makes it tag the
 * injection with customBatch(agent). By default that batch object is the agent's toString text.
 */
public boolean modeBatchCustom(T agent){return (false);}
public  Object customBatch(T agent){return (agent.toString());}

/**
 * customBatchColor is not forwarded anywhere; onDelayEnter reads it on every entry, which is why
 * its change handler below is empty.
 */
@MireMexInternalCodegenAPI public boolean _customBatchColor_DefaultValue_xjal(){return false;}

/**
 * Skips an equal value; otherwise stores the flag and fires onChange, with nothing pushed to
 * embedded objects.
 */
public void set_customBatchColor(boolean _value) 
{
	if (_value==customBatchColor) //same value -> do nothing
		return;
	boolean _old = customBatchColor;
	customBatchColor=_value;
	onChange_customBatchColor_xjal(_old);
	onChange(); }

	protected void onChange_customBatchColor(){onChange_customBatchColor_xjal(customBatchColor);}

	@MireMexInternalCodegenAPI
	protected void onChange_customBatchColor_xjal(boolean _oldValue) 
	{
	}
/**
 * Color used for custom batches only when customBatchColor is true; otherwise
 * FluidColors.batchColor(batch) decides. The default returns deep sky blue for every agent and
 * batch.
 */
public  Color batchColor(T agent,Object batch){return (ColorConstants.deepSkyBlue);}

/**
 * No default location, so the Delay starts without an animation location unless one is supplied.
 */
@MireMexInternalCodegenAPI public AnimationStaticLocationProvider _agentLocation_DefaultValue_xjal(){return null;}

/**
 * Ignores an equal value; otherwise stores the location, hands it to the Delay that animates held
 * agents, and fires onChange.
 */
public void set_agentLocation(AnimationStaticLocationProvider _value) 
{
	if (_value==agentLocation) //same value -> do nothing
		return;
	AnimationStaticLocationProvider _old = agentLocation;
	agentLocation=_value;
	onChange_agentLocation_xjal(_old);
	onChange(); }

	protected void onChange_agentLocation(){onChange_agentLocation_xjal(agentLocation);}

	@MireMexInternalCodegenAPI
	protected void onChange_agentLocation_xjal(AnimationStaticLocationProvider _oldValue) 
	{
		FluidDropoff owner=this; 
		delay.set_entityLocation(owner. agentLocation);
	}

/**
 * No tank by default; both this setter's handler and onStartup register a data source only when a
 * tank is present.
 */
@MireMexInternalCodegenAPI public StorageTank _storageTank_DefaultValue_xjal(){return null;}

/**
 * A new non-null tank gets this dropoff as its data source; the previous tank is not touched, and
 * null just clears the field.
 */
public void set_storageTank(StorageTank _value) 
{
	if (_value==storageTank) //same value -> do nothing
		return;
	StorageTank _old = storageTank;
	storageTank=_value;
	onChange_storageTank_xjal(_old);
	onChange(); }

	protected void onChange_storageTank(){onChange_storageTank_xjal(storageTank);}

	@MireMexInternalCodegenAPI
	protected void onChange_storageTank_xjal(StorageTank _oldValue) 
	{
		FluidDropoff owner=this;
		if(owner. storageTank!=null)
			owner. storageTank.setDataSource((StorageTankDataSource)owner);
	}

/**
 * Batches are shown in the flowchart by default.
 */
@MireMexInternalCodegenAPI public boolean _showBatchesInFlowchart_DefaultValue_xjal(){return true;}

/**
 * Same pattern: skip an equal value, otherwise store it, forward it to fluidSource and fire
 * onChange.
 */
public void set_showBatchesInFlowchart(boolean _value) 
{
	if (_value==showBatchesInFlowchart) //same value -> do nothing
		return;
	boolean _old = showBatchesInFlowchart;
	showBatchesInFlowchart=_value;
	onChange_showBatchesInFlowchart_xjal(_old);
	onChange(); }

	protected void onChange_showBatchesInFlowchart(){onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);}

	@MireMexInternalCodegenAPI
	protected void onChange_showBatchesInFlowchart_xjal(boolean _oldValue) 
	{
		FluidDropoff owner=this; 
		fluidSource.set_showBatchesInFlowchart(owner. showBatchesInFlowchart);
	}

/**
     Define here the event that will be executed each time
     when an agent enters the dropoff
     */
    public void onEnter(T agent){}
    /**
     Define here the event that is executed each time
     when an agent exits  the dropoff
     */
    public void onExit(T agent,double amount){}

/**
     Called when the fluid out rate is changed.
     The new value is passed as parameter.
     */
    public void onRateChange(double newRate){}

    /**
     * Resets this block's seven parameters from their default-value methods after the superclass
     * resets its own. Fields are written directly, so no change handlers or onChange fire and
     * nothing is pushed to the embedded objects here.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        
        rate = _rate_DefaultValue_xjal();
        customPriority = _customPriority_DefaultValue_xjal();
        priorityOutCustom = _priorityOutCustom_DefaultValue_xjal();
        customBatchColor = _customBatchColor_DefaultValue_xjal();
        agentLocation = _agentLocation_DefaultValue_xjal();
        storageTank = _storageTank_DefaultValue_xjal();
        showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
    }

    /**
     * Sets one of this block's parameters by name and returns true, or defers unknown names to the
     * superclass. With useSetters the set_ methods run, so values reach the embedded objects and
     * onChange fires; without it only the field changes. Numeric values may be any Number: an
     * Integer 2 for rate becomes 2.0, and 2.7 for priorityOutCustom becomes 2 via intValue.
     */
    @Override
    public boolean setParameter(String parameterName, Object value, boolean useSetters) {
        switch (parameterName) {
            case "rate":
                if (useSetters)
                    set_rate(((Number)value).doubleValue());
                else
                    this.rate = ((Number)value).doubleValue();
                return true;
            // Boolean parameters need an actual Boolean; any other type makes the cast throw
            // ClassCastException.
            case "customPriority":
                if (useSetters)
                    set_customPriority(((Boolean)value).booleanValue());
                else
                    this.customPriority = ((Boolean)value).booleanValue();
                return true;
            case "priorityOutCustom":
                if (useSetters)
                    set_priorityOutCustom(((Number)value).intValue());
                else
                    this.priorityOutCustom = ((Number)value).intValue();
                return true;
            case "customBatchColor":
                if (useSetters)
                    set_customBatchColor(((Boolean)value).booleanValue());
                else
                    this.customBatchColor = ((Boolean)value).booleanValue();
                return true;
            // Reference parameters are cast as given, so null is accepted and clears the field.
            case "agentLocation":
                if (useSetters)
                    set_agentLocation((AnimationStaticLocationProvider)value);
                else
                    this.agentLocation = (AnimationStaticLocationProvider)value;
                return true;
            case "storageTank":
                if (useSetters)
                    set_storageTank((StorageTank)value);
                else
                    this.storageTank = (StorageTank)value;
                return true;
            case "showBatchesInFlowchart":
                if (useSetters)
                    set_showBatchesInFlowchart(((Boolean)value).booleanValue());
                else
                    this.showBatchesInFlowchart = ((Boolean)value).booleanValue();
                return true;
        }
        return super.setParameter(parameterName, value, useSetters);
    }
    
    /**
     * Primitive fields are boxed through an Object cast so they can be returned as the caller's
     * type parameter, which here shadows the class's T. A mismatched target type fails with
     * ClassCastException where the caller assigns the result.
     */
    @Override
    public <T> T getParameter(String parameterName) {
        switch (parameterName) {
            case "rate":
                return (T)(Object)rate;
            case "customPriority":
                return (T)(Object)customPriority;
            case "priorityOutCustom":
                return (T)(Object)priorityOutCustom;
            case "customBatchColor":
                return (T)(Object)customBatchColor;
            case "agentLocation":
                return (T)agentLocation;
            case "storageTank":
                return (T)storageTank;
            case "showBatchesInFlowchart":
                return (T)(Object)showBatchesInFlowchart;
        }
        return super.getParameter(parameterName);
    }
    
    /**
     * Builds the list once: superclass names first, then this block's seven in declaration order.
     * The local list shadows the static field, so the class-qualified assignment fills the cache,
     * and the return after the block reads the static array.
     */
    @Override
    public String[] getParameterNames() {
        if (parameterNames == null) {
            List<String> parameterNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            parameterNames.add("rate");
            parameterNames.add("customPriority");
            parameterNames.add("priorityOutCustom");
            parameterNames.add("customBatchColor");
            parameterNames.add("agentLocation");
            parameterNames.add("storageTank");
            parameterNames.add("showBatchesInFlowchart");
            FluidDropoff.parameterNames = parameterNames.toArray(new String[parameterNames.size()]);
        }
        return parameterNames;
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
            return elementDescriptors5;
    }
    
    /**
     * Names the two embedded objects by identity; any other agent is resolved by the superclass.
     */
    @Override
    public String getNameOf(com.miremex.engine.Agent agent) {
        if (agent == fluidSource) return "fluidSource";
        if (agent == delay) return "delay";
        return super.getNameOf(agent);
    }
    
    @Override
    public AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }
    
    @Override
    public String getNameOf(AgentList<?> al) {
        return super.getNameOf(al);
    }
    
    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> al) {
        return super.getAnimationSettingsOf(al);
    }

/**
 * Creates the embedded FluidSource as an anonymous subclass owned by this dropoff. It turns off
 * database logging, fixes its rate and initial-amount code units to cubic meters per second and
 * cubic meters, and routes onEmpty and onRateChange back to this class.
 */
protected FluidSource instantiate_fluidSource_xjal(){
    return new FluidSource(getEngine(),FluidDropoff.this,null){
@MireMexInternalCodegenAPI public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type){return false;}

@MireMexInternalCodegenAPI @Override public FlowRateUnits getUnitsForCodeOf_rate(){return CUBIC_METER_PER_SECOND;}
@MireMexInternalCodegenAPI @Override public AmountUnits getUnitsForCodeOf_initialAmount(){return CUBIC_METER;}

/**
         Defines behaviour on empty fluid source.
         @see FluidSource#onEmpty()
         */
        @Override
        public void onEmpty(){
            // An empty source means the current agent's fluid has all left, so this hands control
            // to the release logic.
            FluidDropoff.this.onFluidSourceEmpty(this);
        }

        /**
        Called when {@link FluidSource#rate} is changed.
        @see FluidSource#onRateChange(double) 
        @see FluidSource#set_rate
        @param newRate new value of rate
        */
        @Override
        public void onRateChange(double newRate){
            // Passes the source's new rate on to the dropoff's overridable onRateChange hook.
            FluidDropoff.this.onFluidRateChanged(this, newRate);
        }

        };}
/**
 * Copies settings into the FluidSource before createAsEmbedded in doCreate. The source starts with
 * finite capacity and zero initial amount, so it holds only what onDelayEnter injects. Its own
 * batch mode, batch color and storage tank stay at the source defaults, because the dropoff
 * chooses batches per injection and acts as the tank's data source itself. The table argument is
 * not read.
 */
private void configureFluidSource(FluidSource fluidSource,com.miremex.engine.database.TableInput __dbTable){
     fluidSource.maxRate = fluidSource._maxRate_DefaultValue_xjal();
     fluidSource.rate = this.rate;
     fluidSource.infiniteCapacity = false;
     fluidSource.initialAmount = 0.0;
     fluidSource.customPriority = this.customPriority;
     fluidSource.priorityOutCustom = this.priorityOutCustom;
     fluidSource.modeBatchCustom = fluidSource._modeBatchCustom_DefaultValue_xjal();
     fluidSource.customBatch = fluidSource._customBatch_DefaultValue_xjal();
     fluidSource.customBatchColor = fluidSource._customBatchColor_DefaultValue_xjal();
     fluidSource.storageTank = fluidSource._storageTank_DefaultValue_xjal();
     fluidSource.showBatchesInFlowchart = this.showBatchesInFlowchart;
}
/**
 * Empty extension step that doCreate calls right after configureFluidSource.
 */
@MireMexInternalCodegenAPI private void configureFluidSourceExtra(FluidSource fluidSource,com.miremex.engine.database.TableInput __dbTable){
}

/**
 * Creates the embedded Delay as an anonymous subclass with database logging off; its onEnter
 * passes each arriving agent to onDelayEnter.
 */
protected Delay<T> instantiate_delay_xjal(){
    return new Delay<T>(getEngine(),FluidDropoff.this,null){
@MireMexInternalCodegenAPI public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type){return false;}

public void onEnter(T agent,double agentCapacity){
            FluidDropoff.this.onDelayEnter(this, agent, agentCapacity);
        }

        };}
/**
 * With the MANUAL type set here, the only release of held agents in this class is stopDelayForAll
 * in onFluidSourceEmpty. The animation location comes from agentLocation, and the other settings
 * keep the Delay defaults.
 */
private void configureDelay(Delay<T> delay,com.miremex.engine.database.TableInput __dbTable){
     delay.type = Delay.MANUAL;
     delay.capacity = delay._capacity_DefaultValue_xjal();
     delay.maximumCapacity = delay._maximumCapacity_DefaultValue_xjal();
     delay.entityLocation = this.agentLocation;
     delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
    delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
    delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
}
/**
 * Sets the Delay's movement speed to 10 in MPS units before it is created as embedded.
 */
@MireMexInternalCodegenAPI private void setDelaySpeed(Delay<T> o,com.miremex.engine.database.TableInput __dbTable){
        o.setSpeed(10, MPS);
}

/**
     Defines behaviour on empty fluid source.
     @see FluidSource#onEmpty()
     */
    private void onFluidSourceEmpty(FluidSource source){
        // Takes the first held agent and reports its amount to onExit before any release, so
        // onExit runs while the agent is still inside. amountToDropoff is kept in cubic meters and
        // converted to fluidToDropoff's code units, which are also cubic meters, so 100 stays 100.
        T agent = delay.get(0);
        double agentCapacity = CUBIC_METER.convertTo(amountToDropoff, getUnitsForCodeOf_fluidToDropoff());
        onExit(agent, agentCapacity);
        // Releases every agent the Delay holds through its out port, which doCreate mapped to this
        // block's out.
        delay.stopDelayForAll();
    }

    /**
    Called when {@link FluidSource#rate} is changed.
    @see FluidSource#onRateChange(double) 
    @see FluidSource#set_rate
    @param newRate new value of rate
    */
    private void onFluidRateChanged(FluidSource source,double newRate){
        // Surfaces the embedded source's new rate through this block's hook.
        onRateChange(newRate);
    }

    /**
     Defines behaviour on agent entering in delay.
     */
    private void onDelayEnter(Delay<T> delay,T agent,double agentCapacity){
        // The user's onEnter runs before fluidToDropoff is evaluated, so state it changes is
        // visible when the amount is computed.
        onEnter(agent);
        // Kept in a field because onFluidSourceEmpty, totalAmountToDropoff, getCapacity and the
        // utilization bar read it after this call returns.
        amountToDropoff = fluidToDropoff(agent);
        // Passes the amount to fluidSource.checkNonNegativeValue, labelled fluidToDropoff(),
        // before anything is injected.
        fluidSource.checkNonNegativeValue("fluidToDropoff()", amountToDropoff);
        // Custom mode tags the fluid with customBatch(agent) and a color. The color is
        // batchColor(agent, batch) when customBatchColor is set, otherwise
        // FluidColors.batchColor(batch). The default path injects the bare amount.
        if (modeBatchCustom(agent)) {
            Object batch = customBatch(agent);
            Color batchColor;
            if (customBatchColor) {
                batchColor = batchColor(agent, batch);
            } else {
                batchColor = FluidColors.batchColor(batch);
            }
            fluidSource.inject(amountToDropoff, batch, batchColor);
        } else {
            fluidSource.inject(amountToDropoff);
        }
    }


    /** Returns the string representation of this agent's state for logging. */
    @Override
    public String toString(){

        // Status text built line by line. It holds the full name, the Delay in and out counts, and
        // the actual outflow rate and amount passed, formatted in the block's flow and amount
        // units. It also holds fluidSource.getCount for the out port, the desired rate and the
        // fluid held.
        String s = getFullName() + " - " + "FluidDropoff" + "\n";
            s += "in count = " + delay.in.count() + "\n";
            s += "out count = " + delay.out.count() + "\n";
            s += "outFluid: Rate = " + formatFlowRateUnits(fluidSource.out.rate(), getFlowRateUnits()) + "\n";
            s += "  Amount passed = " + formatAmountUnits(fluidSource.out.amountPassed(), getAmountUnits2()) + "\n";
            s += "  Priority = " + fluidSource.getCount(fluidSource.out) +"\n";
            s += "Desired output rate = "+ formatFlowRateUnits(rate, getFlowRateUnits()) + "\n";
            s += "Contains fluid: " +formatAmountUnits(amount(), getAmountUnits2()) + "\n";
            // Batch, target amount and agent lines appear only while an agent is held, because
            // amountToDropoff keeps its last value after the agent leaves.
            if(delay.size()>0){
                s += "Batch: " + fluidSource.out.batch()+"\n";
                s += "Total amount to dropoff: " + formatAmountUnits(amountToDropoff, getAmountUnits2()) + "\n";
                s += "Agent:\n";
                s += "  " + delay.get(0) + "\n";
            }
        return s;
    }


    /**
     * This is a shortcut method that equals to {@link FluidSource#amountPassed()}
     * @return passed into outFluid
     * @see FluidSource#amountPassed()
     */
    public double amountPassed(){
       return fluidSource.amountPassed();
    }


    /**
     * This is a shortcut method that equals to {@link FluidSource#amount()}
     * @return fluid amount in the fluid source
     * @see FluidSource#amount()
     */
    public double amount(){
        return fluidSource.amount();
    }

    /**
     * Gets the total amount of fluid that the current agent drops off
     * @return the total amount of fluid. 0 if no agent is in the dropoff.
     */
    public double totalAmountToDropoff(){
        // amountToDropoff is not cleared when the agent leaves, so the Delay size decides. For
        // example, after a 100 cubic meter agent exits this returns 0.0, not 100.
        if(delay.size()>0){
            return amountToDropoff;
        }else{
            return 0.0;
        }

    }

    /**
     * Gets the agent that currently this dropoff transitts
     * @return the agent object or null if the dropoff doesn't process any agent
     */

    @SuppressWarnings("unchecked")
    public T agent(){
        // First agent in the Delay, or null when it holds none.
        if(delay.size()==0){
            return null;
        }else{
            return delay.get(0);
        }
    }

    /**
     * This is a shortcut method that equals to {@link FluidSource#amount(AmountUnits)}
     * @param c amount unit
     * @return the current fluid amount in convenient units
     * @see FluidSource#amount(AmountUnits)
     */
    public double amount(AmountUnits c){

        return fluidSource.amount(c);
    }

    /**
     * This is a shortcut method that equals to {@link FluidSource#amountPassed(AmountUnits)}
     * @param c amount unit
     * @return Amount that outflow port outFluid has passed starting from or since the latest statistics reset
     */
    public double amountPassed(AmountUnits c){
        return fluidSource.amountPassed(c);
    }
    /**
     * Gets the total amount of fluid that the current agent drops off
     * @param c amount unit
     * @return the total amount of fluid. 0 if no agent is in the dropoff.
     */
    public double totalAmountToDropoff(AmountUnits c){
        // checkAmountType vets the requested units first; then the cubic-meter total is converted,
        // giving 0 in any units when no agent is inside.
        checkAmountType(c.getAmountType());
        return CUBIC_METER.convertTo(totalAmountToDropoff(), c);
    }
    @Override
    com.miremex.engine.AmountType defaultAmountType(){
        // The amount type is taken from fluidToDropoff's units and must be compatible with the
        // amount part of the rate units, as checked by checkCompatible. Both are cubic-meter based
        // here.
        AmountType fluidToDropoffAmountType = getUnitsForCodeOf_fluidToDropoff().getAmountType();
        AmountType rateAmountType = getUnitsForCodeOf_rate().getAmountUnits().getAmountType();
        checkCompatible(fluidToDropoffAmountType, rateAmountType);
        return fluidToDropoffAmountType;
    }

    /**
     * This is a shortcut method that equals to {@link FluidSource#currentRate()}
     * @return regular rate value
     * @see FluidSource#currentRate()
     */
    public double currentRate(){
        return fluidSource.currentRate();
    }

    /**
     * This is a shortcut method that equals to {@link FluidSource#currentRate(FlowRateUnits)}
     * @return regular rate value
     * @param r rate units
     * @see FluidSource#currentRate(FlowRateUnits)
     */
    public double currentRate(FlowRateUnits r){
        return fluidSource.currentRate(r);
    }

    @Override
    com.miremex.engine.FlowRateUnits getFlowRateUnits(){
        // Both unit getters return the code units of rate and fluidToDropoff, which toString uses
        // to format its values.
        return getUnitsForCodeOf_rate();
    }
    @Override
    com.miremex.engine.AmountUnits getAmountUnits2(){
        return getUnitsForCodeOf_fluidToDropoff();
    }

    /** @exclude */
    @MireMexInternalAPI
    public double getProcessingProgress() {
        // Storage-tank data: zero progress is reported in every state.
        return 0;
    }

    /** @exclude */
    @MireMexInternalAPI
    public int numberOfBatches() {
        // The tank sees one batch while the FluidSource holds fluid and none otherwise.
        return amount()>0?1:0;
    }

    /** @exclude */
    @MireMexInternalAPI
    public double getBatchSize(int i) {
        // Ignores the index and returns the whole amount held in the source.
        return amount();
    }

    /** @exclude */
    @MireMexInternalAPI
    public Color getBatchColor(int i) {
        // Color of the source's first batch while fluid is present, otherwise null.
        return amount()>0? fluidSource.getBatchColor(0):null;
    }

    /** @exclude */
    @MireMexInternalAPI
    public double getCapacity() {
        // The tank's capacity is the last injected amount. It is 0.0 from resetTotalAmount before
        // any agent arrives, and it keeps the last agent's amount after that agent leaves.
        return amountToDropoff;
    }

    /**
     * Resets all statistic collectors related to the dropoff model object. It includes statistics collected by *FluidSource* object outgoing port, flow rate counters, etc.
     * After calling this method, the collected statistics are as it was in the beginning of simulation.
     * <b>WARNING. </b>After calling this method, the collected statistics are the same as it was in the beginning of simulation
     * <b>but the simulation clock doesn't change.</b>
     * <b>This method must be used in the end of warm-up period to reset the statistics</b>
     */
    @Override
    public void resetStats()
    {
        // Resets only the embedded FluidSource and Delay; the superclass resetStats is not called
        // here.
        fluidSource.resetStats();
        delay.resetStats();
    }

//region UtilityFunctions
    private double currentTime() {
        return time();
    }
//endregion

/** Default constructor. */
public FluidDropoff(){};
/**
 * Sets all seven parameters directly after markParametersAreSet. No setters run, so nothing is
 * forwarded here; configureFluidSource and configureDelay copy the values during doCreate.
 */
public FluidDropoff(double rate, boolean customPriority, int priorityOutCustom, boolean customBatchColor, AnimationStaticLocationProvider agentLocation, StorageTank storageTank, boolean showBatchesInFlowchart){
    markParametersAreSet();
    this.rate = rate;
    this.customPriority = customPriority;
    this.priorityOutCustom = priorityOutCustom;
    this.customBatchColor = customBatchColor;
    this.agentLocation = agentLocation;
    this.storageTank = storageTank;
    this.showBatchesInFlowchart = showBatchesInFlowchart;
}

    /**
     * Empty; doCreate calls it twice.
     */
    @MireMexInternalCodegenAPI
    private void clearTransientState() {
    }


    /** @exclude */
    @MireMexInternalCodegenAPI
    @Override
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    /** @exclude */
    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }

    /**
     * Vertex offsets for the click-sensor outline relative to its position (60, 35). The points
     * (0,0), (0,30), (40,30), (40,10), (30,0) form a 40 by 30 shape with one corner cut off.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() { return new double[]{0.0, 0.0, 40.0, 40.0, 30.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() { return new double[]{0.0, 30.0, 30.0, 10.0, 0.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0, 0.0, 0.0}; }

    /**
     * Three vertices, (0,0), (10,10) and (10,0), forming the info button's triangle.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[]{0.0, 10.0, 10.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() { return new double[]{0.0, 10.0, 0.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0}; }

    /**
     * Nine point offsets for the drop curve, read by the ShapeCurve built in beforeInitialize.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconDrop_pointsDX_xjal() { return new double[]{0.0, 0.0, -7.0, 0.0, 7.0, 0.0, 0.0, 0.0, 2.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconDrop_pointsDY_xjal() { return new double[]{0.0, 0.0, 11.0, 11.0, 11.0, 0.0, 0.0, -3.333, -2.333}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconDrop_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0}; }


    /**
     * Puts the four comment shapes on level1; doCreate calls this after afterInitialize and before
     * level1.initialize.
     */
    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        level1.addAll( new LevelElement[]{
                commentLine, commentText, commentLine1, commentText1
        });
    }

    /**
     * Handles clicks on the icon shapes
     */
    @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int _shapeId, int _mouseButton, double _mouseLocalX, double _mouseLocalY) {
        // Dispatches clicks by shape id. The click sensor returns true. Clicking the counter group
        // hides the counters, and the info button toggles them; both return false. Any other id
        // goes to the superclass.
        switch (_shapeId) {
            case _iconClickSensor: {
                return true;
            }

            case _iconInfo: {
                setCountersVisible(false);
                return false;
            }

            case _iconInfoButton: {
                if(!isCountersVisible()) {
                    setCountersVisible(true);
                } else {
                    setCountersVisible(false);
                }
                return false;
            }

        }
        return super.onShapeClick(_shapeId,_mouseButton,_mouseLocalX,_mouseLocalY);
    }

    /**
     * Called from the amount text's updateDynamicProperties; it moves the text to (25, 15) within
     * the info group and shows the amount currently in the source.
     */
    @MireMexInternalCodegenAPI
    private void updateAmountText(com.miremex.engine.presentation.ShapeText _shape_) {
        _shape_.setX(25.0);
        _shape_.setY(15.0);
        _shape_.setText(amount());
    }

    /**
     * Shows the actual rate on the source's out port, not the desired rate parameter.
     */
    @MireMexInternalCodegenAPI
    private void updateRateText(com.miremex.engine.presentation.ShapeText _shape_) {
        _shape_.setX(31.0);
        _shape_.setY(15.0);
        _shape_.setText(fluidSource.out.rate());
    }

    /**
     * Shows how many agents have entered the Delay.
     */
    @MireMexInternalCodegenAPI
    private void updateInCountText(com.miremex.engine.presentation.ShapeText _shape_) {
        _shape_.setX(-1.0);
        _shape_.setY(0.0);
        _shape_.setText(delay.in.count());
    }

    /**
     * Shows how many agents have left the Delay.
     */
    @MireMexInternalCodegenAPI
    private void updateOutCountText(com.miremex.engine.presentation.ShapeText _shape_) {
        _shape_.setX(41.0);
        _shape_.setY(0.0);
        _shape_.setText(delay.out.count());
    }

    /**
     * The counter group follows isCountersVisible, which onShapeClick sets from the info button
     * and the group itself.
     */
    @MireMexInternalCodegenAPI
    private void updateIconVisibility(com.miremex.engine.presentation.ShapeGroup _shape_) {
        _shape_.setVisible(isCountersVisible());
    }


    /**
     * notUsed while the Delay's in count is 0, busy while it holds an agent, idle once agents have
     * entered but none is held.
     */
    @MireMexInternalCodegenAPI
    private void updateAgentBackground(com.miremex.engine.presentation.ShapeRectangle _shape_) {
        _shape_.setFillColor(this.delay.in.count() == 0 ? FluidColors.notUsed : this.delay.size() > 0 ? FluidColors.busy : FluidColors.idle);
    }

    /**
     * Passes true once the source holds fluid or has passed any; after the first agent drains,
     * amountPassed above 0 keeps it true.
     */
    @MireMexInternalCodegenAPI
    private void updateFluidBackground(com.miremex.engine.presentation.ShapeRectangle _shape_) {
        _shape_.setFillColor(FluidColors.backgroundColor(amount() > 0 || amountPassed() > 0));
    }

    /**
     * Width is zidz(15 * amount(), amountToDropoff), tying the bar to the remaining amount against
     * the current agent's total. The fill is taken from fluidSource.makeMaster().
     */
    @MireMexInternalCodegenAPI
    private void updateUtilizationBar(com.miremex.engine.presentation.ShapeRectangle _shape_) {
        _shape_.setWidth(zidz(15.0 * amount(), amountToDropoff));
        _shape_.setFillColor(this.fluidSource.makeMaster());
    }

    @MireMexInternalCodegenAPI
    private void updateInfoButton(com.miremex.engine.presentation.ShapePolyLine _shape_) {
        _shape_.setFillColor(FluidColors.infoButton);
    }

    @MireMexInternalCodegenAPI
    private void updateInfoButtonLine(com.miremex.engine.presentation.ShapeLine _shape_) {
        _shape_.setColor(ColorConstants.white);
    }

    /**
     * Moving dots shown only while fluid flows out. Each of the seven ovals is offset by index * 5
     * and wrapped modulo 35. With a phase of 12, index 3 sits at 2 + 27 = 29 and index 6 at 2 +
     * (42 % 35) = 9.
     */
    @MireMexInternalCodegenAPI
    private void updateActivityOval(com.miremex.engine.presentation.ShapeOval _shape_, int index) {
        boolean visible = this.fluidSource.out.rate() > 0;
        _shape_.setVisible(visible);
        if (visible) {
            _shape_.setX(2 + (FluidColors.animationPhase(this, 35) + index * 5) % 35);
            _shape_.setFillColor(FluidColors.activity);
        }
    }

    /**
     * Factory for each replica: a 2D oval at (2, 13) with null colors until updateActivityOval
     * fills it.
     */
    @MireMexInternalCodegenAPI protected ShapeOval _ovalActivityOut_createShapeWithStaticProperties_xjal(int _newObjectIndex_){
        com.miremex.engine.presentation.ShapeOval _shape_ = new com.miremex.engine.presentation.ShapeOval(
                SHAPE_DRAW_2D,
                true,
                2.0, 13.0, 0.0,
                0.0, (null),
                (null), 1.0, 1.0,
                10.0, 1.0, LINE_STYLE_SOLID);
        return _shape_;
    }

    /**
     * Seven replicas spaced 5 apart fill the 35-unit wrap range used in updateActivityOval.
     */
    @MireMexInternalCodegenAPI
    private int getActivityOvalCount() {
        return 7;
    }

    /**
     * Shown while fluid is held yet the actual outflow is below the desired rate, e.g. rate 1 with
     * the port passing 0.4.
     */
    @MireMexInternalCodegenAPI
    private void updateOutFluidDecorator(com.miremex.engine.presentation.ShapeOval _shape_) {
        boolean visible = amount() > 0 && rate > this.fluidSource.out.rate();
        _shape_.setVisible(visible);
        if (visible) {
            _shape_.setFillColor(FluidColors.rateLimited);
        }
    }
    /**
     * Shown while the source's out port reports an error.
     */
    @MireMexInternalCodegenAPI
    private void updateErrorIndicator(com.miremex.engine.presentation.ShapeOval _shape_) {
        boolean visible = this.fluidSource.out.isError();
        _shape_.setVisible(visible);
        if (visible) {
            _shape_.setFillColor(FluidColors.error);
        }
    }

    /** Returns the list of agent's levels */
    @Override public Level[] getLevels() { return levels5; }
    /**
     * Creates the standalone shapes; initStructure runs it ahead of afterInitialize, which groups
     * them. Shapes with dynamic content override updateDynamicProperties to call their update
     * method before the default update.
     */
    @MireMexInternalCodegenAPI private void beforeInitialize() {
        iconClickSensor = new ShapePolyLine(
                SHAPE_DRAW_2D,
                true,
                60.0, 35.0, 0.0,
                (null),
                (null),
                5,
                _iconClickSensor_pointsDX_xjal(),
                _iconClickSensor_pointsDY_xjal(),
                _iconClickSensor_pointsDZ_xjal(),
                true,
                10.0,
                1.0,
                LINE_STYLE_SOLID) {
            // Id 2 equals _iconClickSensor.
            @MireMexInternalCodegenAPI public boolean onClick(double _mouseLocalX_, double _mouseLocalY_) {
                return FluidDropoff.this.onShapeClick(2,0,_mouseLocalX_,_mouseLocalY_);
            }
        };

        iconInfoAmount = new ShapeText(
                SHAPE_DRAW_2D,
                true,
                20.0, -1.0, 0.0,
                0.0, ColorConstants.blue,
                "0", _iconInfoAmount_Font,
                ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateAmountText(this);
                super.updateDynamicProperties();
            }
        };

        iconInfoOutFluid = new ShapeText(
                SHAPE_DRAW_2D,
                true,
                22.0, 1.0, 0.0,
                0.0, ColorConstants.blue,
                "0", _iconInfoOutFluid_Font,
                ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateRateText(this);
                super.updateDynamicProperties();
            }
        };

        iconInfoIn = new ShapeText(
                SHAPE_DRAW_2D,
                true,
                8.0, 1.0, 0.0,
                0.0, ColorConstants.blue,
                "0", _iconInfoIn_Font,
                ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateInCountText(this);
                super.updateDynamicProperties();
            }
        };

        iconInfoOut = new ShapeText(
                SHAPE_DRAW_2D,
                true,
                30.0, 0.0, 0.0,
                0.0, ColorConstants.blue,
                "0", _iconInfoOut_Font,
                ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateOutCountText(this);
                super.updateDynamicProperties();
            }
        };

        iconBackgroundAgent = new ShapeRectangle(
                SHAPE_DRAW_2D,
                true,
                60.0, 35.0, 0.0,
                0.0, (null),
                _iconBackgroundAgent_Fill_Color,
                40.0, 15.0,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateAgentBackground(this);
                super.updateDynamicProperties();
            }
        };

        iconBackgroundFluid = new ShapeRectangle(
                SHAPE_DRAW_2D,
                true,
                60.0, 50.0, 0.0,
                0.0, (null),
                _iconBackgroundFluid_Fill_Color,
                40.0, 15.0,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateFluidBackground(this);
                super.updateDynamicProperties();
            }
        };

        iconBarUtilization = new ShapeRectangle(
                SHAPE_DRAW_2D,
                true,
                60.0, 65.0, 0.0,
                4.71238898038469, (null),
                _iconBarUtilization_Fill_Color,
                5.0, 40.0,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateUtilizationBar(this);
                super.updateDynamicProperties();
            }
        };

        iconInfoButton = new ShapePolyLine(
                SHAPE_DRAW_2D,
                true,
                90.0, 35.0, 0.0,
                (null),
                (null),
                3,
                _iconInfoButton_pointsDX_xjal(),
                _iconInfoButton_pointsDY_xjal(),
                _iconInfoButton_pointsDZ_xjal(),
                true,
                10.0,
                1.0,
                LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateInfoButton(this);
                super.updateDynamicProperties();
            }
            // Id 11 equals _iconInfoButton.
            @MireMexInternalCodegenAPI public boolean onClick(double _mouseLocalX_, double _mouseLocalY_) {
                return FluidDropoff.this.onShapeClick(11,0,_mouseLocalX_,_mouseLocalY_);
            }
        };

        iconInfoButtonLine = new ShapeLine(
                SHAPE_DRAW_2D,
                true,
                90.0, 35.0, 0.0,
                (null), 10.0, 10.0,
                0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateInfoButtonLine(this);
                super.updateDynamicProperties();
            }
        };

        mnemonicClockHand1 = new ShapeLine(
                SHAPE_DRAW_2D,
                true,
                20.0, -7.0, 0.0,
                ColorConstants.white, 0.0, -5.0,
                0.0, 1.5, 10.0, LINE_STYLE_SOLID);
        mnemonicClockHand2 = new ShapeLine(
                SHAPE_DRAW_2D,
                true,
                24.0, -7.0, 0.0,
                ColorConstants.white, -5.0, -1.0,
                0.0, 1.5, 10.0, LINE_STYLE_SOLID);
        iconDrop = new ShapeCurve(
                true,
                20.0, 2.0, (null),
                ColorConstants.white,
                9,
                true,
                _iconDrop_pointsDX_xjal(),
                _iconDrop_pointsDY_xjal(),
                false,
                1.0,
                LINE_STYLE_SOLID);

        // Replicated activity dots. The count comes from getActivityOvalCount, shapes from the
        // static-property factory, and per-replica updates from updateActivityOval.
        ovalActivityOut = new ReplicatedShape<ShapeOval>() {

            @Override
            public Class<com.miremex.engine.presentation.ShapeOval> getShapeClass() {
                return com.miremex.engine.presentation.ShapeOval.class;
            }

            @Override
            public int getReplication() {
                return FluidDropoff.this.getActivityOvalCount();
            }

            public com.miremex.engine.presentation.ShapeOval createOvalShape(int index) {
                return FluidDropoff.this._ovalActivityOut_createShapeWithStaticProperties_xjal(index);
            }

            public void updateActivityOval(com.miremex.engine.presentation.ShapeOval oval, int index) {
                FluidDropoff.this.updateActivityOval(oval, index);
            }
            @Override
            public com.miremex.engine.presentation.ShapeOval createShapeWithStaticProperties_xjal(int _newObjectIndex_) {
                return createOvalShape(_newObjectIndex_);
            }

            @Override
            public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.ShapeOval shape_, int _newObjectIndex_) {
                updateActivityOval(shape_, _newObjectIndex_);
            }
        };
        mnemonicCockFace = new ShapeOval(
                SHAPE_DRAW_2D,
                true,
                20.0, -8.0, 0.0,
                0.0, ColorConstants.white,
                (null), 5.25, 5.25,
                10.0, 2.0, LINE_STYLE_SOLID);
        decoratorOutFluid = new ShapeOval(
                SHAPE_DRAW_2D,
                true,
                30.0, 10.0, 0.0,
                0.0, (null),
                (null), 4.0, 4.0,
                10.0, 0.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateOutFluidDecorator(this);
                super.updateDynamicProperties();
            }
        };
        indicatorOutFluidError = new ShapeOval(
                SHAPE_DRAW_2D,
                true,
                30.0, 10.0, 0.0,
                0.0, (null),
                (null), 6.0, 6.0,
                0.0, 0.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateErrorIndicator(this);
                super.updateDynamicProperties();
            }
        };
        // Comment shapes are non-public and hidden; they sit on level1 rather than in the icon.
        commentLine = new ShapeLine(
                SHAPE_DRAW_2D,
                false,
                190.0, 450.0, 0.0,
                ColorConstants.black, 620.0, 0.0,
                0.0, 1.0,
                10.0,
                LINE_STYLE_SOLID);
        commentLine.setVisible(false);

        commentText = new ShapeText(
                SHAPE_DRAW_2D,
                false,
                190.0, 435.0, 0.0,
                0.0, ColorConstants.black,
                "Batches", _commentText_Font,
                ALIGNMENT_LEFT);
        commentText.setVisible(false);

        commentLine1 = new ShapeLine(
                SHAPE_DRAW_2D,
                false,
                190.0, 750.0, 0.0,
                ColorConstants.black, 620.0, 0.0,
                0.0, 1.0,
                10.0,
                LINE_STYLE_SOLID);
        commentLine1.setVisible(false);

        commentText1 = new ShapeText(
                SHAPE_DRAW_2D,
                false,
                190.0, 735.0, 0.0,
                0.0, ColorConstants.black,
                "Animation", _commentText1_Font,
                ALIGNMENT_LEFT);
        commentText1.setVisible(false);

    }
    
    @MireMexInternalCodegenAPI
    private void afterInitialize() {

        // Groups are built here rather than in beforeInitialize because their members must already
        // exist. All three groups share the origin (60, 50).
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D,
                true,
                60.0, 50.0,
                0.0, 0.0,
                new Object[]{iconInfoAmount, iconInfoOutFluid, iconInfoIn, iconInfoOut}) {
            @Override
            public void updateDynamicProperties() {
                FluidDropoff.this.updateIconVisibility(this);
                super.updateDynamicProperties();
            }

            // Id 7 equals _iconInfo, so clicking the counters hides them.
            @MireMexInternalCodegenAPI public boolean onClick(double _mouseLocalX_, double _mouseLocalY_) {
                return FluidDropoff.this.onShapeClick(7,0,_mouseLocalX_,_mouseLocalY_);
            }
        };

        iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D,
                true,
                60.0, 50.0,
                0.0, 0.0,
                new Object[]{mnemonicClockHand1, mnemonicClockHand2, iconDrop, ovalActivityOut, mnemonicCockFace});

        iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D,
                true,
                60.0, 50.0,
                0.0, 0.0,
                new Object[]{decoratorOutFluid, indicatorOutFluidError});
    }

    @MireMexInternalCodegenAPI
    private void createLevels() {

    }

    /**
     * Creates level1, appends it to the inherited levels, then builds the shapes.
     */
    private void initStructure(){

        level1 = new Level( this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);

        levels5 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
        beforeInitialize();

    }
    /** Returns the agent's shape in MireMex presentation layer wrapped in {@code ShapeTopLevelPresentationGroup}shape */
    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() { 
        return presentation;
    }

    @MireMexInternalCodegenAPI @Override
    public ShapeModelElementsGroup getModelElementsShape() { 
        return icon;
    }

    /**
     * Maps port identity to the names outFluid, in and out; other ports go to the superclass.
     */
    @MireMexInternalCodegenAPI @Override
    public String getNameOf(Port<?,?> port) {
        if(port == outFluid) return "outFluid";
        if(port == in) return "in";
        if(port == out) return "out";
        return super.getNameOf(port);
    }
    /** Constructor */
    public FluidDropoff(Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<?extends FluidDropoff> population) {super(engine, owner, population);
        // Builds the embedded objects, level and shapes at construction time.
        initOwnerState();
    };


      /** @exclude */
      @MireMexInternalCodegenAPI @Override 
      public void onOwnerChanged_xjal() {
          // Calls the resetAmountType hook after the superclass handles the owner change.
          super.onOwnerChanged_xjal();

          resetAmountType();
    }


    /** @exclude */
    @MireMexInternalCodegenAPI @Override public void instantiateBaseStructure_xjal(){super.instantiateBaseStructure_xjal();
      // Rebuilds the same owner state as the engine constructor.
      initOwnerState();
    }
    
    /**
     * Creates the FluidSource and Delay, then the level and shapes, then calls the resetAmountType
     * hook.
     */
    @MireMexInternalCodegenAPI private void initOwnerState() {fluidSource = instantiate_fluidSource_xjal();
      delay = instantiate_delay_xjal();

      initStructure();

      resetAmountType();
    }

    @MireMexInternalCodegenAPI private void resetAmountType(){}

    /**This method is called one time on agent's creation*/
    @MireMexInternalCodegenAPI @Override
    public void doCreate() {
        // Runs once on creation. The presentation is finished first: groups, level, presentation,
        // activity dots and icon. Then each embedded object is configured and created, and only
        // after both exist are the three ports mapped onto theirs.
        super.doCreate();
        clearTransientState();

        // amountToDropoff starts at 0.0, so getCapacity and the utilization bar see zero before
        // any agent arrives.
        resetTotalAmount();

            Map collections = (Map)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", ()->new LinkedHashMap<>());

        afterInitialize();
        
        
        addLevelElements();

        level1
         .initialize();

        
                // The presentation receives level1 as its level object and a silver 3D background.
                presentation.initialize_xjal(false, false, new Object[]{level1});
                presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
                // Replicas for the activity dots are created once the presentation is initialized.
                ovalActivityOut
                 .createShapes();
            clearTransientState();
                // The icon gets its element descriptors from the element property plus the nine
                // top-level icon shapes, with its origin offset by (60, 30).
                icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.fluid.FluidDropoff.icon","modelElementDescriptors"), true, true, new Object[]{iconClickSensor, iconInfo, iconBackgroundAgent, iconBackgroundFluid, iconBarUtilization, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators});
                icon.setIconOffsets(60, 30);
        
        // Configuration precedes createAsEmbedded so the source is created with this block's rate,
        // priority and batch-display settings.
        configureFluidSource(fluidSource,null);

        configureFluidSourceExtra(fluidSource,null);

        fluidSource.createAsEmbedded();
        
        // The Delay is configured and given its speed before createAsEmbedded, in the same order
        // as the source.
        configureDelay(delay,null);

        setDelaySpeed(delay,null);

        delay.createAsEmbedded();
        
        
        // Mapping makes outFluid, in and out act as the FluidSource and Delay ports, so
        // connections to the dropoff reach the embedded objects.
        outFluid.map(this.fluidSource.out);

        in.map(this.delay.in);

        out.map(this.delay.out);

        setupInitialConditions_xjal(FluidDropoff.class);

        createLevels();
            }

    /**This method is called automatically right after createEmbedded()*/
    @MireMexInternalCodegenAPI @Override
    public void doStart() {
        // Starts the FluidSource before the Delay, after the superclass start.
        super.doStart();
        fluidSource.startAsEmbedded();
        delay.startAsEmbedded();
    }

    /**This method is called on startup when the trigger is set to "One startup only"*/
    @MireMexInternalCodegenAPI @Override
    public void onStartup() {
        // Registers this block with its storage tank at startup when one is set, covering tanks
        // assigned through the constructor or a default rather than the setter.
        super.onStartup();
        if(this.storageTank != null) {
            this.storageTank.setDataSource((StorageTankDataSource)this);
        }
    }


    /** @exclude */
    @MireMexInternalCodegenAPI @Override 
    public void setupPlainVariables_xjal() {
        // Resets amountToDropoff to 0.0 along with the superclass plain variables.
        super.setupPlainVariables_xjal();

    resetTotalAmount();
    }

    @MireMexInternalCodegenAPI private void resetTotalAmount(){
    amountToDropoff = 0.0;
    }


    /** 
     * Returns embedded objects of this agent
     * @exclude
     * */
    @Override
    public List<Object> getEmbeddedObjects(){
        // Appends fluidSource and delay to the superclass list, creating a fresh list when the
        // superclass returns null.
        List embeddedObjects = super.getEmbeddedObjects();
        if (embeddedObjects == null) embeddedObjects = new LinkedList();
        embeddedObjects.add( fluidSource);
        embeddedObjects.add( delay);
        return embeddedObjects;
    }
    /** 
     * Returns the containing population of this agent
     */
    @Override
    public com.miremex.engine.AgentList<?extends FluidDropoff> getPopulation(){return (com.miremex.engine.AgentList<?extends FluidDropoff>) super.getPopulation();}
          /**
           * Returns the list of agents in specified distance range from this agent. Existing agents are taken from the same population.
           * @param distance the distance
           * @return the list containing agents located in distance from <b>this</b> agent.
           *         The list is generally unsorted, but the nearest agents can be retrieved from {@link AgentList#get get}(0).
           * @see AgentList#nearest
           */
          @Override
          public java.util.List<?extends FluidDropoff> agentsInRange(double distance)  {return (List<?extends FluidDropoff>)super.agentsInRange(distance);}
     /**
     * Destroys this agent
     */
    @MireMexInternalCodegenAPI @Override public void onDestroy() { 
        // Tears down the three ports and both embedded objects, then passes three fluid-statistics
        // entries to UtilitiesDatabase.logIfNeeded under LOGGING_FLUID_STATISTICS. The entries
        // cover amount and rate unit names, the min, max and average stored amount from the
        // source's integrator, and the outFluid total and rates. Lambdas defer building each
        // entry, and the superclass is destroyed last.
        outFluid.onDestroy();
        in.onDestroy();
        out.onDestroy();

        fluidSource.onDestroy();
        delay.onDestroy();

        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
                () -> LogEntryFactory.fluidUnitsLogEntry(this, getUnitsForCodeOf_fluidToDropoff().getName(),
                getUnitsForCodeOf_rate().getName()));
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
                () -> LogEntryFactory.fluidStoragesLogEntry(this, fluidSource.amountIntegrator.min(), fluidSource.amountIntegrator.max(),
                fluidSource.amountIntegrator.average()));
        UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
                () -> LogEntryFactory.fluidRatesLogEntry(this, "outFluid", fluidSource.out.amountPassed(),
                fluidSource.out.minRate(), fluidSource.out.maxRate(), fluidSource.out.averageRate()));

        super.onDestroy();
    }
    /**This method should be called on model end. Performs final measurements. Can be manually called in user code. */
    @MireMexInternalCodegenAPI @Override 
    public void doFinish()
    {
        // Finishes the superclass, then the FluidSource, then the Delay.
        super.doFinish();
        fluidSource.doFinish();
        delay.doFinish();
    }

}
