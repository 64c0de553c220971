/*
 * A flowchart block that holds each arriving agent in an embedded manual delay while fluid flows
 * in through inFluid, and ends the pickup when enough fluid has arrived or the batch changes.
 * Agents enter through in and leave through out, and both ports are mapped onto the delay.
 * onDelayEnter fixes the target amount and lifts the zero-rate constraint that otherwise blocks
 * inflow, and a linear integrator accumulates the held amount at the solved inflow rate. In amount
 * mode, makeMaster schedules amountReady for the moment the integrator reaches the target; in
 * batch mode, a change of batch ends the pickup. Ending a pickup reports the amount and batch to
 * onExit, empties the integrator, stops the delay for all agents and sets batchEnded so inflow
 * stays blocked. The same state feeds a storage tank view and the animated icon.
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

public class FluidPickup<T extends Agent> extends FluidBlock implements StorageTankDataSource
{
  /**
   * True selects pickup by amount: each agent waits until fluidToPickup(agent) has accumulated.
   * False selects pickup by batch: the agent waits until a different batch arrives. Its change
   * hook calls checkNotInitialized.
   */
  public boolean pickupByAmount;
  public AnimationStaticLocationProvider agentLocation;
  public StorageTank storageTank;
  public boolean showBatchesInFlowchart;
  /**
   * User hook called from onDelayEnter before the target amount is read for the entering agent.
   */
  public void onEnter(T agent) {}
  /**
   * User hook called when a pickup ends, with the first waiting agent, the amount held just before
   * it is zeroed, and the current batch.
   */
  public void onExit(T agent, double amount,Object batch) {}
  /**
   * User hook run by eventOnRateChange with the inflow rate at the moment that event fires.
   */
  public void onRateChange(double rate) {}
  /**
   * Fires when the held amount reaches the target, and its action ends the pickup. makeMaster
   * restarts it with a computed delay.
   */
  public EventTimeout amountReady=new EventTimeout(this);
  /**
   * Restarted by addLevelElements after each change of inflow rate, so onRateChange runs as a
   * separate event.
   */
  public EventTimeout eventOnRateChange=new EventTimeout(this);
  /**
   * Embedded delay that holds the agents during a pickup. It is built by instantiate_delay_xjal,
   * and its enter and exit callbacks drive the pickup state.
   */
  public Delay<T> delay;
  /**
   * Target amount for one agent, in cubic meters; the default is 100 for every agent. In amount
   * mode onDelayEnter calls it once per entering agent and rejects a non-positive result through
   * checkPositiveValue.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER) 
  public double fluidToPickup(T agent) {return 100.;} 
  /**
   * Lazily built, static cache of parameter names, shared by every instance; see
   * getParameterNames.
   */
  @MireMexInternalCodegenAPI private static String[] parameterNames;
  /**
   * Constraint from addUnconnectedZeroRate, added in currentTime. beforeInitialize clears it.
   */
  private RateConstraint inRateConstraint;
  /**
   * Zero-rate constraint on inFluid. It exists only while no agent is in the delay or the current
   * pickup has ended, and updatePickupConstraint replaces it.
   */
  private RateConstraint pickupConstraint;
  /**
   * Colour of the current batch. Once fluid is held, the storage tank and the utilisation bar draw
   * with it.
   */
  private Color batchColor;
  /**
   * Target of the current pickup in amount mode, set in onDelayEnter and used by makeMaster,
   * getCapacity and the utilisation bar.
   */
  private double amountToPickup;
  /**
   * Last batch accepted by onBatchArrived. It stays set after the amount returns to zero, so
   * toString reports it as the "(Last) batch".
   */
  private Object batch;
  /**
   * Set when a pickup ends and cleared when an agent leaves the delay. While true,
   * updatePickupConstraint keeps the zero-rate constraint, so a finished agent takes no more
   * fluid.
   */
  private boolean batchEnded;
  /**
   * Holds the amount currently picked up, in cubic meters. addLevelElements sets its change rate
   * to the inflow rate, onDelayEnter sets its upper limit, and addLevelElements2 resets its value
   * to 0.
   */
  private LinearIntegrator amountIntegrator;
  @MireMexInternalCodegenAPI private static Map<String,IElementDescriptor> elementDescriptors7 = createElementDescriptors(FluidPickup.class);
  @MireMexInternalCodegenAPI protected static final Font _iconInfoAmount_Font=new Font("SansSerif",0,10); 
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOut_Font=_iconInfoAmount_Font; 
  @MireMexInternalCodegenAPI protected static final Font _iconInfoInFluid_Font=_iconInfoAmount_Font; 
  @MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font=_iconInfoAmount_Font; 
  @MireMexInternalCodegenAPI protected static final Font _commentText_Font=new Font("SansSerif",0,12); 
  @MireMexInternalCodegenAPI protected static final Font _commentText1_Font=_commentText_Font; 
  protected static final Color _iconBackgroundAgent_Fill_Color=new Color(-8740391,true); 
  protected static final Color _iconBackgroundFluid_Fill_Color=new Color(-11051052,true); 
  protected static final Color _iconBarUtilization_Fill_Color=new Color(-11051052,true); 
  /**
   * Shape ids passed to onShapeClick by the click handlers of the icon shapes. _SHAPE_NEXT_ID_xjal
   * is one past the last id used here.
   */
  @MireMexInternalCodegenAPI protected static final int _iconClickSensor=3; 
  @MireMexInternalCodegenAPI protected static final int _iconInfoAmount=4; 
  @MireMexInternalCodegenAPI protected static final int _iconInfoOut=5; 
  @MireMexInternalCodegenAPI protected static final int _iconInfoInFluid=6; 
  @MireMexInternalCodegenAPI protected static final int _iconInfoIn=7; 
  @MireMexInternalCodegenAPI protected static final int _iconInfo=8; 
  @MireMexInternalCodegenAPI protected static final int _iconBackgroundAgent=9; 
  @MireMexInternalCodegenAPI protected static final int _iconBackgroundFluid=10; 
  @MireMexInternalCodegenAPI protected static final int _iconBarUtilization=11; 
  @MireMexInternalCodegenAPI protected static final int _iconInfoButton=12; 
  @MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine=13; 
  @MireMexInternalCodegenAPI protected static final int _iconDrop=14; 
  @MireMexInternalCodegenAPI protected static final int _ovalActivityIn=15; 
  @MireMexInternalCodegenAPI protected static final int _mnemonicClockHand1=16; 
  @MireMexInternalCodegenAPI protected static final int _mnemonicClockHand2=17; 
  @MireMexInternalCodegenAPI protected static final int _mnemonicCockFace=18; 
  @MireMexInternalCodegenAPI protected static final int _iconMnemonic=19; 
  @MireMexInternalCodegenAPI protected static final int _indicatorInFluidError=20; 
  @MireMexInternalCodegenAPI protected static final int _iconIndicators=21; 
  @MireMexInternalCodegenAPI protected static final int _commentLine=22; 
  @MireMexInternalCodegenAPI protected static final int _commentText=23; 
  @MireMexInternalCodegenAPI protected static final int _commentLine1=24; 
  @MireMexInternalCodegenAPI protected static final int _commentText1=25; 
  @MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal=0;
  @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal=26;
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoAmount;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoInFluid;
  protected ShapeText iconInfoIn;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle iconBackgroundAgent;
  protected ShapeRectangle iconBackgroundFluid;
  protected ShapeRectangle iconBarUtilization;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapeCurve iconDrop;
  protected ReplicatedShape<ShapeOval> ovalActivityIn;
  protected ShapeLine mnemonicClockHand1;
  protected ShapeLine mnemonicClockHand2;
  protected ShapeOval mnemonicCockFace;
  protected ShapeGroup iconMnemonic;
  protected ShapeOval indicatorInFluidError;
  protected ShapeGroup iconIndicators;
  protected ShapeLine commentLine;
  protected ShapeText commentText;
  protected ShapeLine commentLine1;
  protected ShapeText commentText1;
  protected Level level2;
  private Level[] levels7;
  /**
   * Inflow port. Its override sends each batch notification to onBatchArrived, so a batch change
   * can end a pickup.
   */
  public FluidInPort inFluid = new FluidInPort(this) {
    @Override 
    void onBatchReceived(Object newBatch,Color newColor) {FluidPickup.this.onBatchArrived(newBatch,newColor);} };
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  @MireMexInternalCodegenAPI 
  public boolean _pickupByAmount_DefaultValue_xjal() {return true;}  
  /**
   * Each setter returns at once when the value is unchanged. Otherwise it stores the new value,
   * calls the parameter's change hook with the old value, and then calls onChange.
   */
  public void set_pickupByAmount(boolean pickupByAmount) {
     if (pickupByAmount == this.pickupByAmount) return;
     boolean oldValue = this.pickupByAmount;
    this.pickupByAmount = pickupByAmount;
    onChange_pickupByAmount_xjal(oldValue);
    onChange();}  
  /**
   * The no-argument change hooks pass the current value in the old-value slot, so the hook runs as
   * if the parameter had just been set.
   */
  protected void onChange_pickupByAmount() {onChange_pickupByAmount_xjal(pickupByAmount);} 
  @MireMexInternalCodegenAPI 
  protected void onChange_pickupByAmount_xjal(boolean oldValue) {
    checkNotInitialized("pickupByAmount");} 
  /**
   * Converts the cubic-meter result of fluidToPickup(agent) into the requested units; for example,
   * the default 100 cubic meters is 100000 in litres.
   */
  public final double fluidToPickup(T agent,AmountUnits units) {
     return CUBIC_METER.convertTo(fluidToPickup(agent),units);} 
  @MireMexInternalCodegenAPI 
  public AmountUnits getUnitsForCodeOf_fluidToPickup() {return CUBIC_METER;
  } 
  @MireMexInternalCodegenAPI 
  public AmountUnits getUnitsOf_fluidToPickup() {return CUBIC_METER;
  } 
  @MireMexInternalCodegenAPI 
  public AnimationStaticLocationProvider _agentLocation_DefaultValue_xjal() {return null;}  
  public void set_agentLocation(AnimationStaticLocationProvider agentLocation) {
     if (agentLocation == this.agentLocation) return;
     AnimationStaticLocationProvider oldValue = this.agentLocation;
    this.agentLocation = agentLocation;
    onChange_agentLocation_xjal(oldValue);
    onChange();}  
  /**
   * A new agent location is passed straight to the delay, so agents that are already waiting are
   * affected as well.
   */
  protected void onChange_agentLocation() {onChange_agentLocation_xjal(agentLocation);} 
  @MireMexInternalCodegenAPI 
  protected void onChange_agentLocation_xjal(AnimationStaticLocationProvider oldValue) {
    delay.set_entityLocation(agentLocation);} 
  @MireMexInternalCodegenAPI 
  public StorageTank _storageTank_DefaultValue_xjal() {return null;}  
  public void set_storageTank(StorageTank storageTank) {
     if (storageTank == this.storageTank) return;
     StorageTank oldValue = this.storageTank;
    this.storageTank = storageTank;
    onChange_storageTank_xjal(oldValue);
    onChange();}  
  protected void onChange_storageTank() {onChange_storageTank_xjal(storageTank);} 
  @MireMexInternalCodegenAPI 
  protected void onChange_storageTank_xjal(StorageTank oldValue) {
    if(storageTank != null) {
      storageTank.setDataSource(this);
    }} 
  @MireMexInternalCodegenAPI 
  public boolean _showBatchesInFlowchart_DefaultValue_xjal() {return true;}  
  public void set_showBatchesInFlowchart(boolean showBatchesInFlowchart) {
     if (showBatchesInFlowchart == this.showBatchesInFlowchart) return;
     boolean oldValue = this.showBatchesInFlowchart;
    this.showBatchesInFlowchart = showBatchesInFlowchart;
    onChange_showBatchesInFlowchart_xjal(oldValue);
    onChange();}  
  protected void onChange_showBatchesInFlowchart() {onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);} 
  @MireMexInternalCodegenAPI 
  protected void onChange_showBatchesInFlowchart_xjal(boolean oldValue) {
  } 
  /**
   * Both timeouts are user-mode events that do not log to the database; executeActionOf gives
   * their actions.
   */
  @MireMexInternalCodegenAPI @Override 
  public EventTimeout.Mode getModeOf(EventTimeout timeout) {
    if (timeout == amountReady) return EVENT_TIMEOUT_MODE_USER;
    if (timeout == eventOnRateChange) return EVENT_TIMEOUT_MODE_USER;
    return super.getModeOf(timeout);
  } 
  @MireMexInternalCodegenAPI @Override 
  public String getNameOf(EventTimeout timeout) {
    if (timeout == amountReady) return "amountReady";
    if (timeout == eventOnRateChange) return "eventOnRateChange";
    return super.getNameOf(timeout);
  } 
  @MireMexInternalCodegenAPI @Override 
  public double getFirstOccurrenceTime(EventTimeout timeout) {
    if (timeout == amountReady) return toModelTime(0,MINUTE);
    if (timeout == eventOnRateChange) return toModelTime(0,SECOND);
    return super.getFirstOccurrenceTime(timeout);
  } 
  /**
   * eventOnRateChange is restarted with no argument in addLevelElements, so its zero-second
   * timeout makes onRateChange run at the current model time, after the rate update.
   */
  @MireMexInternalCodegenAPI @Override 
  public double evaluateTimeoutOf(EventTimeout timeout) {
    if (timeout == amountReady) return toModelTime(1,MINUTE);
    if (timeout == eventOnRateChange) return toModelTime(0,SECOND);
    return super.evaluateTimeoutOf(timeout);
  } 
  /**
   * Dispatches the two timeouts: amountReady ends the pickup, and eventOnRateChange reports the
   * current inflow rate. Any other timeout goes to the superclass.
   */
  @MireMexInternalCodegenAPI @Override 
  public void executeActionOf(EventTimeout timeout) {
    if (timeout == amountReady) {
      addLevelElements2();
      return;
    }
    if (timeout == eventOnRateChange) {
      onRateChange(inFluid.rate());
      return;
    }
    super.executeActionOf(timeout);
  } 
  /**
   * Recomputes when amountReady should fire after a rate change. It records whether the event was
   * pending, then cancels it. In amount mode, if the event was pending and the amount is already
   * within 1e-6 of the target, it fires at once. Otherwise, with a positive rate, it fires after
   * the remaining amount divided by the rate, in seconds. For example, a target of 100, an amount
   * of 40 and a rate of 2 give 30 seconds. With a zero rate, or in batch mode, nothing is
   * scheduled.
   */
  private void makeMaster() {
    final boolean restartEventTimeout = amountReady.isActive();
    amountReady.reset();
    if (pickupByAmount) {
      if (restartEventTimeout && amount() >= amountToPickup - 1e-6) {
        amountReady.restart(0.0);
      }
      else if (inFluid.rate() > 0.) {
        amountReady.restart((amountToPickup - amount()) / inFluid.rate(),SECOND);
      }
    }} 
   
  /**
   * Storage tank data source. In amount mode the capacity is the target, so the tank fills as the
   * pickup proceeds. In batch mode it is three times the current amount: 20 cubic meters held
   * gives a capacity of 60, so the tank always looks one third full.
   */
  @MireMexInternalAPI @Override 
  public double getCapacity() {return pickupByAmount ? amountToPickup : amount() * 3;} 
  /**
   * The tank shows at most one batch, the whole held amount, and only while the amount is
   * positive.
   */
  @MireMexInternalAPI @Override 
  public int numberOfBatches() {return amount() > 0 ? 1 : 0;} 
  @MireMexInternalAPI @Override 
  public double getBatchSize(int index) {return amount();} 
  @MireMexInternalAPI @Override 
  public Color getBatchColor(int index) {return amount() > 0 ? batchColor : null;} 
   
  @MireMexInternalAPI @Override 
  public double getProcessingProgress() {return 0;} 
   
  private double onLevelsCreated2() {return time();} 
  @Override 
  public String toString() {
    String ttext=getFullName()+" - FluidPickup"+"\n";
    ttext+="in count = "+delay.in.count()+"\n";
    ttext+="out count = "+delay.out.count()+"\n";
    ttext+="inFluid:  Rate = "+formatFlowRateUnits(inFluid.rate(),getFlowRateUnits())+"\n";
    ttext+="   Amount passed = "+formatAmountUnits(inFluid.amountPassed(),getAmountUnits2())+"\n";
    ttext+="   Priority = "+getCount(inFluid)+"\n";    
    ttext+="Contains "+formatAmountUnits(amount(),getAmountUnits2())+"\n";
    ttext+="   (Last) batch: "+batch+"\n";
    ttext+="Mode: "+(pickupByAmount ? "Pickup amount" : "Pickup by batch")+"\n";
    if (pickupByAmount && amount() > 0) {
      ttext+="   Amount to pickup: "+formatAmountUnits(amountToPickup,getAmountUnits2())+"\n";
    }
    if (delay.size() > 0) {
      ttext+="Agent:\n";
      ttext+="   "+delay.get(0)+"\n";
    }
    return ttext;} 
   
  public double amountPassed() {return inFluid.amountPassed();
    } 
  public double amount() {return amountIntegrator.value();} 
  /**
   * When nothing is held, or there is no batch yet, the new batch and colour are adopted without
   * further effect. An equal batch is ignored. A different batch arriving while fluid is held ends
   * the current pickup first in batch mode, and only relabels the held fluid in amount mode.
   */
  private void onBatchArrived(Object newBatch,Color newColor) {
    if (batch == null || amount() <= 0) {
      batch = newBatch;
      batchColor = newColor;
    }
    else {
      if (newBatch.equals(batch)) return;
      if (!pickupByAmount) addLevelElements2();
      batch = newBatch;
      batchColor = newColor;
    }} 
  public Object getBatch() {return batch;} 
  /**
   * Called after the levels are created; it resets the rate index of inFluid before new indices
   * are assigned through reserveRates.
   */
  @Override 
  void onLevelsCreated() {inFluid.resetIndex();} 
  @Override 
  void beforeInitialize() {
    inRateConstraint = null;
    pickupConstraint = null;} 
  /**
   * Checks the unit's amount type, then converts from the internal cubic meters; for example, 0.5
   * held gives 500 in litres.
   */
  public double amount(AmountUnits units) {
    checkAmountType(units.getAmountType());
    return CUBIC_METER.convertTo(amount(),units);
    } 
  public double amountPassed(AmountUnits units) {
    checkAmountType(units.getAmountType());
    return CUBIC_METER.convertTo(amountPassed(),units);
    } 
  @Override 
  AmountType defaultAmountType() {return pickupByAmount ? getUnitsForCodeOf_fluidToPickup().getAmountType() 
      : AmountType.ANY;
    } 
   
  public double currentRate() {return inFluid.rate();} 
  /**
   * The internal rate is in cubic meters per second; after the amount type check, it is converted
   * to the requested units.
   */
  public double currentRate(FlowRateUnits units) {
    checkAmountType(units.getAmountUnits().getAmountType());
    return CUBIC_METER_PER_SECOND.convertTo(currentRate(),units);
    } 
  @Override 
  AmountUnits getAmountUnits2() {return getUnitsForCodeOf_fluidToPickup();
    } 
  @Override 
  void afterInitialize() {
    super.afterInitialize();
    inFluid.propagate(this);} 
  @Override 
  public String constraintsToString() {
    String tstr="";
    if (inRateConstraint != null) tstr+=inRateConstraint+"\n";
    if (pickupConstraint != null) tstr+=pickupConstraint+"\n";
    return tstr;} 
  /**
   * Resets the statistics of the integrator, the inflow port and the embedded delay together, so
   * the min/max/average storage values logged in onDestroy cover the same period as the rate
   * statistics.
   */
  @Override 
  public void resetStats() {
    amountIntegrator.reset();
    inFluid.resetStats();
    delay.resetStats();} 
  @Override 
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    pickupByAmount = _pickupByAmount_DefaultValue_xjal();
    agentLocation = _agentLocation_DefaultValue_xjal();
    storageTank = _storageTank_DefaultValue_xjal();
    showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();} 
  @Override 
  public boolean setParameter(String parameterName,Object value,boolean callOnChange) {
    switch (parameterName) {
      case "pickupByAmount":
        if (callOnChange) set_pickupByAmount((Boolean)value); else pickupByAmount = (Boolean)value;
        return true;
      case "agentLocation":
        if (callOnChange) set_agentLocation((AnimationStaticLocationProvider)value); else agentLocation = (AnimationStaticLocationProvider)value;
        return true;
      case "storageTank":
        if (callOnChange) set_storageTank((StorageTank)value); else storageTank = (StorageTank)value;
        return true;
      case "showBatchesInFlowchart":
        if (callOnChange) set_showBatchesInFlowchart((Boolean)value); else showBatchesInFlowchart = (Boolean)value;
        return true;
    }
    return super.setParameter(parameterName,value,callOnChange);
  } 
  @Override 
  public <T> T getParameter(String name) {
    switch (name) {
      case "pickupByAmount":
        return (T)(Boolean)pickupByAmount;
      case "agentLocation":
        return (T)agentLocation;
      case "storageTank":
        return (T)storageTank;
      case "showBatchesInFlowchart":
        return (T)(Boolean)showBatchesInFlowchart;
    }
    return super.getParameter(name);
  } 
  @Override 
  public String[] getParameterNames() {
    String[]namesLoc=FluidPickup.parameterNames;
    if (namesLoc == null) {
      final List<String>list=new ArrayList(Arrays.asList(super.getParameterNames()));
      list.add("pickupByAmount");
      list.add("agentLocation");
      list.add("storageTank");
      list.add("showBatchesInFlowchart");
      namesLoc=list.toArray(new String[list.size()]);
      FluidPickup.parameterNames=namesLoc;
    }
    return namesLoc;} 
  @MireMexInternalCodegenAPI @Override 
  public Map<String, IElementDescriptor> getElementDesciptors() {return elementDescriptors7;} 
  @MireMexInternalCodegenAPI @Override 
  public boolean isPublicPresentationDefined() {return super.isPublicPresentationDefined();} 
  @MireMexInternalCodegenAPI @Override 
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {return super.isEmbeddedAgentPresentationVisible(agent);} 
   
  /**
   * Relative x, y and z point offsets of the icon polylines and the drop curve. For example, the
   * click sensor's five points (0,0), (0,30), (40,30), (40,10), (30,0) outline a 40 by 30 shape
   * with one corner cut off.
   */
  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDX_xjal() {return new double[] {0,0,40,40,30};}  
  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDY_xjal() {return new double[] {0,30,30,10,0};}  
  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDZ_xjal() {return new double[] {0,0,0,0,0};}  
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDX_xjal() {return new double[] {0,10,10};}  
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDY_xjal() {return new double[] {0,10,0};}  
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDZ_xjal() {return new double[] {0,0,0};}  
  @MireMexInternalCodegenAPI protected static final double[] _iconDrop_pointsDX_xjal() {return new double[] {0,0,-7,0,7,0,0,0,2};}  
  @MireMexInternalCodegenAPI protected static final double[] _iconDrop_pointsDY_xjal() {return new double[] {0,0,11,11,11,0,0,-3.333,-2.333};}  
  @MireMexInternalCodegenAPI protected static final double[] _iconDrop_pointsDZ_xjal() {return new double[] {0,0,0,0,0,0,0,0,0};}  
  /**
   * Adds the four hidden comment shapes to level2. It requires createLevel to have run, which
   * resetVariables does during structure setup, before doCreate calls this method.
   */
  @MireMexInternalCodegenAPI private void onCreateBeforeLevels() {
    level2.addAll(new LevelElement[] {commentLine,commentText,commentLine1,commentText1});
  } 
  @MireMexInternalCodegenAPI @Override 
  public boolean onShapeClick(int shapeId,int shapeIndex,double rayX,double rayY) {
    switch (shapeId) {
      case _iconClickSensor:
        return true;
      case _iconInfoButton:
        if (!isCountersVisible()){
          setCountersVisible(true);    
        }else{
          setCountersVisible(false);    
        }
        break;
      case _iconInfo:
        setCountersVisible(false);    
        break;
      default:
        return super.onShapeClick(shapeId,shapeIndex,rayX,rayY);
    }
    return false;
  } 
  /**
   * The label updaters reposition their text on every refresh, then show the held amount, delay
   * out count, inflow rate and delay in count.
   */
  @MireMexInternalCodegenAPI private void updateAmountLabel(ShapeText shape) {
    shape.setY(-27d);
    shape.setText(amount());} 
  @MireMexInternalCodegenAPI private void updateOutLabel(ShapeText shape) {
    shape.setX(41d);
    shape.setY(0d);
    shape.setText(delay.out.count());} 
  @MireMexInternalCodegenAPI private void updateRateLabel(ShapeText shape) {
    shape.setX(9d);
    shape.setY(-27d);
    shape.setText(inFluid.rate());} 
  @MireMexInternalCodegenAPI private void updateInLabel(ShapeText shape) {
    shape.setX(-1d);
    shape.setY(0d);
    shape.setText(delay.in.count());} 
  @MireMexInternalCodegenAPI private void updateCountersVisibility(ShapeGroup shape) {
    shape.setVisible(isCountersVisible());} 
  /**
   * Three states: no agent has entered yet, an agent is inside the delay, or the block is idle
   * between agents.
   */
  @MireMexInternalCodegenAPI private void updateAgentBackground(ShapeRectangle shape) {
    shape.setFillColor((delay.in.count() == 0 ? FluidColors.noAgentsColor : delay.size() > 0 ? FluidColors.agentInsideColor : FluidColors.idleColor));} 
  @MireMexInternalCodegenAPI private void updateFluidBackground(ShapeRectangle shape) {
    // The fluid background switches to its active colour once any fluid is held or has passed
    // through.
    shape.setFillColor(FluidColors.blockColor(amount() > 0 || amountPassed() > 0));} 
  /**
   * The bar is created 5 wide and 40 long, rotated by 3π/2. In amount mode its width comes from
   * zidz(15 * amount(), amountToPickup). In batch mode the width is a fixed 5 while fluid is held
   * and 0 otherwise. The batch colour is used only when batches are shown and a batch is known.
   */
  @MireMexInternalCodegenAPI private void updateBarUtilization(ShapeRectangle shape) {
    shape.setWidth(pickupByAmount ? zidz(15 * amount(),amountToPickup) : amount() > 0 ? 5 : 0);
    shape.setFillColor(showBatchesInFlowchart && batch != null ? batchColor : FluidColors.defaultFluidColor);} 
  @MireMexInternalCodegenAPI private void updateSensorColor(ShapePolyLine shape) {
    shape.setFillColor(FluidColors.buttonColor);} 
  @MireMexInternalCodegenAPI private void updateLineColor(ShapeLine shape) {
    shape.setColor(ColorConstants.white);} 
  /**
   * Shown only while fluid flows in. The two replicas are half a cycle apart. For example, a phase
   * of 3 puts index 0 at y = -10 and index 1 at y = -5, and a phase of 7 gives -6 and -11.
   */
  @MireMexInternalCodegenAPI private void updateActivityOval(ShapeOval shape,int index) {
    boolean tvisible;
    tvisible = inFluid.rate() > 0;
    shape.setVisible(tvisible);
    if (tvisible) {
      shape.setY(-13 + (FluidColors.animationPhase(this,10) + index * 5) % 10);;
      shape.setFillColor(FluidColors.activityColor);;
    }} 
  @MireMexInternalCodegenAPI protected ShapeOval _ovalActivityIn_createShapeWithStaticProperties_xjal(int index) { 
    return new ShapeOval(SHAPE_DRAW_2D,true,2,-3,0,0,null,null,1,1,10,1,LINE_STYLE_SOLID);}  
  /**
   * Replication count of ovalActivityIn: two activity ovals.
   */
  @MireMexInternalCodegenAPI private int onCreateEnd() {return 2;} 
  /**
   * Shows the error marker only while inFluid reports an error.
   */
  @MireMexInternalCodegenAPI private void updateErrorOval(ShapeOval shape) {
    boolean tvisible;
    tvisible = inFluid.isError();
    shape.setVisible(tvisible);
    if (tvisible) {
      shape.setFillColor(FluidColors.errorColor);;
    }} 
  @Override 
  public Level[] getLevels() {return levels7;
    } 
  /**
   * Creates every shape of the icon and the hidden comments. Click handlers route to onShapeClick
   * with their shape id, and the updateDynamicProperties overrides call the update methods above
   * on each refresh.
   */
  @MireMexInternalCodegenAPI private void createLevel() {
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D,true,60,35,0,null,null,5,_iconClickSensor_pointsDX_xjal(),_iconClickSensor_pointsDY_xjal(),_iconClickSensor_pointsDZ_xjal(),true,10,1,LINE_STYLE_SOLID) {  
       
      @MireMexInternalCodegenAPI public boolean onClick(double rayX,double rayY) {return FluidPickup.this.onShapeClick(_iconClickSensor,0,rayX,rayY);} };
    iconInfoAmount = new ShapeText(SHAPE_DRAW_2D,true,13,-1,0,0,ColorConstants.blue,"0",_iconInfoAmount_Font,ALIGNMENT_LEFT) {  
       
      @Override 
      public void updateDynamicProperties() {updateAmountLabel(this);
        super.updateDynamicProperties();} };
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D,true,22,1,0,0,ColorConstants.blue,"0",_iconInfoOut_Font,ALIGNMENT_LEFT) {  
       
      @Override 
      public void updateDynamicProperties() {updateOutLabel(this);
        super.updateDynamicProperties();} };
    iconInfoInFluid = new ShapeText(SHAPE_DRAW_2D,true,8,1,0,0,ColorConstants.blue,"0",_iconInfoInFluid_Font,ALIGNMENT_RIGHT) {  
       
      @Override 
      public void updateDynamicProperties() {updateRateLabel(this);
        super.updateDynamicProperties();} };
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D,true,8,1,0,0,ColorConstants.blue,"0",_iconInfoIn_Font,ALIGNMENT_RIGHT) {  
       
      @Override 
      public void updateDynamicProperties() {updateInLabel(this);
        super.updateDynamicProperties();} };
    iconBackgroundAgent = new ShapeRectangle(SHAPE_DRAW_2D,true,60,50,0,0,null,_iconBackgroundAgent_Fill_Color,40,15,10,1,LINE_STYLE_SOLID) {  
       
      @Override 
      public void updateDynamicProperties() {updateAgentBackground(this);
        super.updateDynamicProperties();} };
    iconBackgroundFluid = new ShapeRectangle(SHAPE_DRAW_2D,true,60,35,0,0,null,_iconBackgroundFluid_Fill_Color,40,15,10,1,LINE_STYLE_SOLID) {  
       
      @Override 
      public void updateDynamicProperties() {updateFluidBackground(this);
        super.updateDynamicProperties();} };
    iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D,true,60,50,0,4.71238898038469,null,_iconBarUtilization_Fill_Color,5,40,10,1,LINE_STYLE_SOLID) {  
       
      @Override 
      public void updateDynamicProperties() {updateBarUtilization(this);
        super.updateDynamicProperties();} };
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D,true,90,35,0,null,null,3,_iconInfoButton_pointsDX_xjal(),_iconInfoButton_pointsDY_xjal(),_iconInfoButton_pointsDZ_xjal(),true,10,1,LINE_STYLE_SOLID) {  
       
      @Override 
      public void updateDynamicProperties() {updateSensorColor(this);
        super.updateDynamicProperties();}  
       
      @MireMexInternalCodegenAPI public boolean onClick(double rayX,double rayY) {return FluidPickup.this.onShapeClick(_iconInfoButton,0,rayX,rayY);} };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D,true,90,35,0,null,10,10,0,1,10,LINE_STYLE_SOLID) {  
       
      @Override 
      public void updateDynamicProperties() {updateLineColor(this);
        super.updateDynamicProperties();} };
    iconDrop = new ShapeCurve(true,20,-13,null,ColorConstants.white,9,true,_iconDrop_pointsDX_xjal(),_iconDrop_pointsDY_xjal(),false,1,LINE_STYLE_SOLID);
    ovalActivityIn = new ReplicatedShape<ShapeOval>() { 
         
      public Class<ShapeOval> getShapeClass() { return ShapeOval.class; } 
       
      public int getReplication() { return onCreateEnd(); } 
       
      public ShapeOval createShapeWithStaticProperties_xjal(int index) {  
         
        return _ovalActivityIn_createShapeWithStaticProperties_xjal(index);} 
       
      public void setShapeDynamicProperties_xjal(ShapeOval shape,int index) {updateActivityOval(shape,index);
        } };
    mnemonicClockHand1 = new ShapeLine(SHAPE_DRAW_2D,true,20,8,0,ColorConstants.white,0,-5,0,1.5,10,LINE_STYLE_SOLID);
    mnemonicClockHand2 = new ShapeLine(SHAPE_DRAW_2D,true,24,8,0,ColorConstants.white,-5,-1,0,1.5,10,LINE_STYLE_SOLID);
    mnemonicCockFace = new ShapeOval(SHAPE_DRAW_2D,true,20,7,0,0,ColorConstants.white,null,5.25d,5.25d,10,2,LINE_STYLE_SOLID);
    indicatorInFluidError = new ShapeOval(SHAPE_DRAW_2D,true,10,-10,0,0,null,null,6,6,10,0,LINE_STYLE_SOLID) {  
       
      @Override 
      public void updateDynamicProperties() {updateErrorOval(this);
        super.updateDynamicProperties();} };
    commentLine = new ShapeLine(SHAPE_DRAW_2D,false,190,400,0,ColorConstants.black,620,0,0,1,10,LINE_STYLE_SOLID);
    commentLine.setVisible(false);
    commentText = new ShapeText(SHAPE_DRAW_2D,false,190,385,0,0,ColorConstants.black,"Batches",_commentText_Font,ALIGNMENT_LEFT);
    commentText.setVisible(false);
    commentLine1 = new ShapeLine(SHAPE_DRAW_2D,false,190,600,0,ColorConstants.black,620,0,0,1,10,LINE_STYLE_SOLID);
    commentLine1.setVisible(false);
    commentText1 = new ShapeText(SHAPE_DRAW_2D,false,190,585,0,0,ColorConstants.black,"Animation",_commentText1_Font,ALIGNMENT_LEFT);
    commentText1.setVisible(false);
  } 
  /**
   * Groups the shapes built by createLevel: the counters group, which can hide itself on click,
   * the mnemonic group and the indicators. It must run after createLevel, because the groups take
   * those shape references.
   */
  @MireMexInternalCodegenAPI private void initializeStructure() {
    iconInfo = new ShapeGroup(this,SHAPE_DRAW_2D,true,60,50,0,0,new Object[] {iconInfoAmount,iconInfoOut,iconInfoInFluid,iconInfoIn}) {  
       
      @Override 
      public void updateDynamicProperties() {updateCountersVisibility(this);
        super.updateDynamicProperties();}  
       
      @MireMexInternalCodegenAPI public boolean onClick(double rayX,double rayY) {return FluidPickup.this.onShapeClick(_iconInfo,0,rayX,rayY);} };
    iconMnemonic = new ShapeGroup(this,SHAPE_DRAW_2D,true,60,50,0,0,new Object[] {iconDrop,ovalActivityIn,mnemonicClockHand1,mnemonicClockHand2,mnemonicCockFace});
    iconIndicators = new ShapeGroup(this,SHAPE_DRAW_2D,true,60,50,0,0,new Object[] {indicatorInFluidError});} 
  @MireMexInternalCodegenAPI private void updateStructure() {} 
  /**
   * Creates level2 and appends it to the superclass levels, so getLevels returns both, and then
   * builds the shapes.
   */
  private void resetVariables() {
    {level2 = new Level(this,"level2",SHAPE_DRAW_2D3D,0,true,true);    {levels7 = UtilitiesArray.concatenateArrays(super.getLevels(),new Level[] {level2});;
    }}createLevel();} 
  @MireMexInternalCodegenAPI @Override 
  public ShapeTopLevelPresentationGroup getPresentationShape() {return presentation;} 
  @MireMexInternalCodegenAPI @Override 
  public ShapeModelElementsGroup getModelElementsShape() {return icon;} 
  @MireMexInternalCodegenAPI @Override 
  public String getNameOf(Port<?,?> port) {
    if (port == inFluid) return "inFluid";
    if (port == out) return "out";
    if (port == in) return "in";
    return super.getNameOf(port);
  } 
  /**
   * The engine constructor builds the structure at once through initStructure4. The other two
   * constructors do not, and instantiateBaseStructure_xjal also calls initStructure4.
   */
  public FluidPickup(Engine engine,Agent owner,AgentList<? extends FluidPickup> selfPopulation) { super(engine,owner,selfPopulation);
    initStructure4();
    }  
    
  @MireMexInternalCodegenAPI @Override 
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    onOwnerInit();}  
  @MireMexInternalCodegenAPI @Override 
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initStructure4();}  
  /**
   * The delay is created before resetVariables and the shapes, and doCreate later configures it
   * and maps the ports onto it.
   */
  @MireMexInternalCodegenAPI private void initStructure4() {
    delay = instantiate_delay_xjal();
    resetVariables();
    onOwnerInit();}  
  @MireMexInternalCodegenAPI private void onOwnerInit() {} 
  public FluidPickup() {}  
  /**
   * Marks the parameters as set and stores them without running the change hooks or onChange.
   */
  public FluidPickup(boolean pickupByAmount,AnimationStaticLocationProvider agentLocation,StorageTank storageTank,boolean showBatchesInFlowchart) { markParametersAreSet();
    this.pickupByAmount = pickupByAmount;
    this.agentLocation = agentLocation;
    this.storageTank = storageTank;
    this.showBatchesInFlowchart = showBatchesInFlowchart;}  
  @MireMexInternalCodegenAPI private void initFirst() {} 
  @MireMexInternalCodegenAPI @Override 
  public void doCreate() {
    super.doCreate();
    initFirst();
    initPlainVariables();
    final Map customObject=(Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections",() -> { return new LinkedHashMap<>(); });
     
    initializeStructure();
    onCreateBeforeLevels();
    level2.initialize();    presentation.initialize_xjal(false,false,new Object[] {level2});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    ovalActivityIn.createShapes();
    initFirst();
    icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.fluid.FluidPickup.icon","modelElementDescriptors"),true,true,new Object[] {iconClickSensor,iconInfo,iconBackgroundAgent,iconBackgroundFluid,iconBarUtilization,iconInfoButton,iconInfoButtonLine,iconMnemonic,iconIndicators});
    icon.setIconOffsets(60d,30d);
    setupDelay(delay,(TableInput)null);
    setDelaySpeed(delay,(TableInput)null);
    delay.createAsEmbedded();
    in.map(delay.in);
    out.map(delay.out);
    setupInitialConditions_xjal(FluidPickup.class);
    updateStructure();}  
  @MireMexInternalCodegenAPI @Override 
  public void doStart() {
    super.doStart();
    amountReady.start();
    eventOnRateChange.start();
    delay.startAsEmbedded();}  
  @MireMexInternalCodegenAPI @Override 
  public void onStartup() {
    super.onStartup();
    if (!startUpExecutedWorkaround) {
      startUpExecutedWorkaround = true;
      inFluid.activate();
      attachToPort(inFluid);      if(storageTank != null) {
        storageTank.setDataSource(this);
      }
    }} 
  @MireMexInternalCodegenAPI @Override 
  public  void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    initPlainVariables();}  
  /**
   * Clears the pickup state and creates a fresh integrator starting from 0.0. Its upper limit is
   * infinite until onDelayEnter sets one.
   */
  @MireMexInternalCodegenAPI private void initPlainVariables() {
    amountToPickup = 0;
    batch = null;
    batchEnded = false;
    amountIntegrator = new LinearIntegrator(this,0.0,0,Double.POSITIVE_INFINITY,1e-6d);} 
  /**
   * The delay is kept out of database logging, and its enter and exit callbacks forward to
   * onDelayEnter and onDelayExit.
   */
  protected Delay<T> instantiate_delay_xjal() {
    return new Delay<T>(getEngine(),this,null) {  
       
      @MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type) {return false;} 
      public void onEnter(T agent,double constaintSize) {onDelayEnter(this,agent,constaintSize);
        } 
      public void onExit(T agent) {onDelayExit(this,agent);
        } };}  
  /**
   * A manual delay holds agents until stopDelayForAll is called when a pickup ends. Agents are
   * placed at agentLocation, and the other settings take the delay's defaults.
   */
  private void setupDelay(Delay<T> delay,TableInput input) {
    delay.type = Delay.MANUAL;
    delay.capacity = delay._capacity_DefaultValue_xjal();
    delay.maximumCapacity = delay._maximumCapacity_DefaultValue_xjal();
    delay.entityLocation = agentLocation;
    delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
    delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
    delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();} 
  @MireMexInternalCodegenAPI private void setDelaySpeed(Delay<T> delay,TableInput input) {
    delay.setSpeed(10,MPS);} 
  /**
   * In amount mode the new target limits the integrator, so the held amount cannot pass it. In
   * batch mode the limit is infinite. The agent now in the delay lets updatePickupConstraint drop
   * the zero-rate constraint, and solve recomputes the flow.
   */
  private void onDelayEnter(Delay<T> delay,T agent,double constaintSize) {
    onEnter(agent);
    if (pickupByAmount) {
      amountToPickup = fluidToPickup(agent);
      checkPositiveValue("fluidToPickup()",amountToPickup);
      amountIntegrator.setUpperLimit(amountToPickup);
    }
    else {
      amountIntegrator.setUpperLimit(Double.POSITIVE_INFINITY);
    }
    updatePickupConstraint();
    solve(true,false);} 
  /**
   * Clearing the flag lets the next pickup take fluid. The zero-rate constraint stays until the
   * next updatePickupConstraint call, for example from onDelayEnter.
   */
  private void onDelayExit(Delay<T> delay,T agent) {
    batchEnded = false;} 
  @Override 
  public List<Object> getEmbeddedObjects() {
    List embeddedObjects;
    embeddedObjects = super.getEmbeddedObjects();
    if (embeddedObjects == null) {
      embeddedObjects = new LinkedList<>();
    }
     
    embeddedObjects.add(delay);
    return embeddedObjects;} 
  @Override 
  public AgentList<? extends FluidPickup> getPopulation() {return (AgentList<? extends FluidPickup>)super.getPopulation();
    } 
  @Override 
  public List<? extends FluidPickup> agentsInRange(double range) {return (List<? extends FluidPickup>)super.agentsInRange(range);
    } 
  @Override 
  boolean connectTo(FluidPort fluidPort,FluidBlock toBlock) {
    return super.connectTo(fluidPort,toBlock);} 
  /**
   * Gives inFluid a rate index starting from freeRate and returns the value produced by
   * assignIndex.
   */
  @Override 
  int reserveRates(int freeRate) {return inFluid.assignIndex(freeRate);} 
  @Override 
  void addLevelElements() {
    boolean needEvaluate;
    needEvaluate = inFluid.rate() != getRate(inFluid);
    if (needEvaluate) {
      inFluid.updateRate();;
      amountIntegrator.setChangeRate(inFluid.rate());
      makeMaster();
      eventOnRateChange.restart();
    }} 
  @Override 
  void currentTime() {
    inRateConstraint = addUnconnectedZeroRate(inFluid);
    updatePickupConstraint();} 
  /**
   * The previous constraint is removed before a new one may be added, so at most one pickup
   * constraint exists. Inflow is blocked exactly while the delay is empty or batchEnded is true.
   */
  private void updatePickupConstraint() {
    if (pickupConstraint != null) {
      removeConstraint(pickupConstraint);
      pickupConstraint = null;
    }
    if ((delay.size() == 0) || batchEnded){
      pickupConstraint = addZeroRate(inFluid);;
    }} 
  /**
   * Ends the current pickup. It reads the first agent in delay, so at least one agent must be
   * waiting. onExit runs before the amount is zeroed, so the callback receives the amount actually
   * picked up. batchEnded is set before updatePickupConstraint, which makes it add the zero-rate constraint.
   * That keeps fluid from flowing until the released agent leaves and onDelayExit clears the flag.
   */
  private void addLevelElements2() {
    onExit(delay.get(0),amount(),batch);
    amountIntegrator.setValue(0);
    delay.stopDelayForAll();;
    batchEnded = true;
    updatePickupConstraint();
    solve(true,false);} 
  @MireMexInternalCodegenAPI @Override 
  public boolean isLoggingToDB(EventOriginator originator) {
    if (originator == amountReady) return false;
    if (originator == eventOnRateChange) return false;
    return super.isLoggingToDB(originator);
  } 
  @Override 
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);} 
  @Override 
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);} 
  @Override 
  public String getNameOf(Agent agent) {
    // The embedded delay is named "delay"; other agents use the superclass name.
    if (agent == delay) return "delay";
    return super.getNameOf(agent);} 
  @Override 
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);} 
  @MireMexInternalCodegenAPI @Override 
  public void onDestroy() {
    amountReady.onDestroy();
    eventOnRateChange.onDestroy();
    inFluid.onDestroy();
    out.onDestroy();
    in.onDestroy();
    delay.onDestroy();
    UtilitiesDatabase.logIfNeeded(this,LoggingType.LOGGING_FLUID_STATISTICS,() -> LogEntryFactory.fluidUnitsLogEntry(this,pickupByAmount ? getUnitsForCodeOf_fluidToPickup().getName() : 
          null,null));
    UtilitiesDatabase.logIfNeeded(this,LoggingType.LOGGING_FLUID_STATISTICS,() -> LogEntryFactory.fluidStoragesLogEntry(this,amountIntegrator.min(),amountIntegrator.max(),amountIntegrator.average()));
    UtilitiesDatabase.logIfNeeded(this,LoggingType.LOGGING_FLUID_STATISTICS,() -> LogEntryFactory.fluidRatesLogEntry(this,"inFluid",inFluid.amountPassed(),inFluid.minRate(),inFluid.maxRate(),inFluid.averageRate()));
    super.onDestroy();} 
  @MireMexInternalCodegenAPI @Override 
  public void doFinish() {
    // The embedded delay is finished after the superclass.
    super.doFinish();
    delay.doFinish();;} 
}
