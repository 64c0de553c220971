package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.markup.StorageTankDataSource;
import com.miremex.engine.presentation.AgentAnimationSettings;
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
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a tank that accumulates fluid, processes it for some time, and then lets it out.
 */
public class ProcessTank extends BlockWithAmountUnits implements StorageTankDataSource {
  public static final OutputBatchMode OUTPUT_BATCH_CUSTOM = OutputBatchMode.OUTPUT_BATCH_CUSTOM;
  public static final OutputBatchMode OUTPUT_BATCH_DEFAULT = OutputBatchMode.OUTPUT_BATCH_DEFAULT;
  /**
   * This is the comparison bound used by updateDecoratorOut() when the output rate is not limited.
   */
  public static final double MAXIMUM_RATE = 1E10;
  public static final OutputBatchMode OUTPUT_BATCH_IN1 = OutputBatchMode.OUTPUT_BATCH_IN1;
  /**
   * If true, the output rate of the tank is limited by <code>maxRateOut</code>.
   */
  public boolean limitRateOut;
  /**
   * Represents the value that is used to limit the output rate of the tank (defined in cubic meters per second).
   * It is applied when <code>limitRateOut</code> is set.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
  public double maxRateOut;
  /**
   * Defines which batch is delivered downstream.
   * With <code>OUTPUT_BATCH_CUSTOM</code> the output batch is computed by <code>outputBatch()</code>.
   */
  public OutputBatchMode modeOutputBatch;
  /**
   * If true, the color of a custom output batch is given by <code>outputBatchColor()</code>;
   * otherwise it is derived from the output batch.
   */
  public boolean customOutputBatchColor;
  /**
   * Storage tank shape that displays the contents of this block; may be <i>null</i>.
   */
  public StorageTank storageTank;
  /**
   * If checked, the batches will be displayed inside the tank icon.
   */
  public boolean showBatchesInFlowchart;
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;
  /**
   * Processing time of the current batch, in seconds; used to compute the processing progress.
   */
  private double processDelay;
  private Color currentBatchColor;
  /**
   * Represents the tank inside the block that holds the batches.
   */
  public Tank tank;
  /**
   * Represents the input valve of the block. It is open while the block is filling
   * and closes when the internal tank reaches the capacity.
   */
  public Valve valveIn;
  /**
   * Represents the output valve of the block.
   * <p>
   * The output valve opens when the processing time elapsed.
   * The output valve closes when the internal tank is empty.
   */
  public Valve valveOut;
  /**
   * Represents the timer-based event to finish the processing.
   */
  public EventTimeout finished = new EventTimeout(this);

  /**
   * Input port of the block.
   */
  public Port<Object, Object> in = new Port<Object, Object>(this);
  /**
   * Output port of the block.
   */
  public Port<Object, Object> out = new Port<Object, Object>(this);
  @MireMexInternalCodegenAPI
  protected static final Font _commentText_Font = new Font("SansSerif", Font.PLAIN, 12);
  @MireMexInternalCodegenAPI
  protected static final Font _commentText1_Font = _commentText_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoAmount_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = _iconInfoAmount_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font = _iconInfoAmount_Font;
  protected static final java.awt.Color _iconBackground_Fill_Color = new java.awt.Color(0xFF575FD4, true);
  protected static final java.awt.Color _iconBarUtilization_Fill_Color = new java.awt.Color(0xFF575FD4, true);
  protected static final java.awt.Color _iconBatch_Fill_Color = new java.awt.Color(0xFF575FD4, true);
  @MireMexInternalCodegenAPI
  protected static final int _commentLine = 2;
  @MireMexInternalCodegenAPI
  protected static final int _commentText = 3;
  @MireMexInternalCodegenAPI
  protected static final int _commentLine1 = 4;
  @MireMexInternalCodegenAPI
  protected static final int _commentText1 = 5;
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 6;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoAmount = 7;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 8;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 9;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 10;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 11;
  @MireMexInternalCodegenAPI
  protected static final int _iconBarUtilization = 12;
  @MireMexInternalCodegenAPI
  protected static final int _iconBatch = 13;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 14;
  @MireMexInternalCodegenAPI
  protected static final int _arcDelay = 15;
  @MireMexInternalCodegenAPI
  protected static final int _ovalDelay = 16;
  @MireMexInternalCodegenAPI
  protected static final int _ovalActivityOut = 17;
  @MireMexInternalCodegenAPI
  protected static final int _ovalActivityIn = 18;
  @MireMexInternalCodegenAPI
  protected static final int _iconPlus1 = 19;
  @MireMexInternalCodegenAPI
  protected static final int _iconPlus2 = 20;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 21;
  @MireMexInternalCodegenAPI
  protected static final int _indicatorInError = 22;
  @MireMexInternalCodegenAPI
  protected static final int _indicatorOutError = 23;
  @MireMexInternalCodegenAPI
  protected static final int _decoratorOut = 24;
  @MireMexInternalCodegenAPI
  protected static final int _iconIndicators = 25;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 26;
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors14 = createElementDescriptors(ProcessTank.class);
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  protected ShapeLine commentLine;
  protected ShapeText commentText;
  protected ShapeLine commentLine1;
  protected ShapeText commentText1;
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoAmount;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle iconBackground;
  protected ShapeRectangle iconBarUtilization;
  protected ReplicatedShape<ShapeRectangle> iconBatch;
  protected ShapePolyLine iconInfoButton;
  protected ShapeArc arcDelay;
  protected ShapeOval ovalDelay;
  protected ReplicatedShape<ShapeOval> ovalActivityOut;
  protected ReplicatedShape<ShapeOval> ovalActivityIn;
  protected ShapeLine iconPlus1;
  protected ShapeLine iconPlus2;
  protected ShapeGroup iconMnemonic;
  protected ShapeOval indicatorInError;
  protected ShapeOval indicatorOutError;
  protected ShapeOval decoratorOut;
  protected ShapeGroup iconIndicators;
  protected Level level1;
  private Level[] levelArray;
  private double currentCapacity;

  /**
   * Amount of fluid (in cubic meters) the block accumulates before the processing starts.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
  public double capacity() {
    return 1;
  }

  /**
   * Works the same as <code>capacity()</code> but converts the result to the given specific units.
   */
  public final double capacity(AmountUnits units) {
    return AmountUnits.CUBIC_METER.convertTo(capacity(), units);
  }

  /**
   * @return The amount units engine code uses.
   */
  @MireMexInternalCodegenAPI
  public AmountUnits getUnitsForCodeOf_capacity() {
    return AmountUnits.CUBIC_METER;
  }

  /**
   * Returns the current amount units.
   * To make sure that the engine code uses the correct values, use <code>getUnitsForCodeOf_capacity()</code>.
   */
  @MireMexInternalCodegenAPI
  public AmountUnits getUnitsOf_capacity() {
    return AmountUnits.CUBIC_METER;
  }

  /**
   * Specifies for how long (in seconds) the fluid will be processed.
   *
   * @param batch The batch, which is processed.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double delayTime(Object batch) {
    return 0;
  }

  /**
   * Specifies for how long the fluid will be processed in the given units.
   * <br/><br/>
   * Works the same as <code>delayTime()</code> but converts the result to the given specific units.
   *
   * @param batch The batch, which is processed.
   */
  public final double delayTime(Object batch, TimeUnits units) {
    return TimeUnits.SECOND.convertTo(delayTime(batch), units);
  }

  /**
   * @return The time units the engine code uses.
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_delayTime() {
    return TimeUnits.SECOND;
  }

  /**
   * Returns the current time units.
   * To make sure that the engine code uses the correct values, use <code>getUnitsForCodeOf_delayTime()</code>.
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_delayTime() {
    return TimeUnits.SECOND;
  }

  /**
   * Returns the initial value of the property 'limitRateOut'.
   */
  @MireMexInternalCodegenAPI
  public boolean _limitRateOut_DefaultValue_xjal() {
    return false;
  }

  /**
   * Modifies the property 'limitRateOut'.
   */
  public void set_limitRateOut(boolean newValue) {
    if (newValue == limitRateOut)
      return;
    boolean oldValue = limitRateOut;
    limitRateOut = newValue;
    onChange_limitRateOut_xjal(oldValue);
    onChange();
  }

  /**
   * This method is called when the property 'limitRateOut' changes.
   */
  protected void onChange_limitRateOut() {
    onChange_limitRateOut_xjal(limitRateOut);
  }

  /**
   * Implementation of onChange for the property 'limitRateOut'.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_limitRateOut_xjal(boolean prevValue) {
    // The inner tank holds its own copy of this setting, which initTankDefaults() sets at
    // creation. Each change must be forwarded here to keep the two in step.
    tank.set_limitRateOut(limitRateOut);
  }

  /**
   * Returns the initial value of the property 'maxRateOut'.
   */
  @MireMexInternalCodegenAPI
  public double _maxRateOut_DefaultValue_xjal() {
    return 1;
  }

  /**
   * Returns the value that is used to limit the output rate of the tank, in the given units.
   *
   * @param units the units to convert the value to
   * @return the maximum output rate in the given units
   */
  public double maxRateOut(FlowRateUnits units) {
    return FlowRateUnits.CUBIC_METER_PER_SECOND.convertTo(maxRateOut, units);
  }

  /**
   * Modifies the property 'maxRateOut'.
   */
  public void set_maxRateOut(double value, FlowRateUnits units) {
    set_maxRateOut(units.convertTo(value, FlowRateUnits.CUBIC_METER_PER_SECOND));
  }

  /**
   * Modifies the property 'maxRateOut'.
   */
  public void set_maxRateOut(double value) {
    // The equality check skips handlers when the value is unchanged. NaN never equals itself, so
    // setting NaN always counts as a change.
    if (value == maxRateOut)
      return;
    double oldValue = maxRateOut;
    maxRateOut = value;
    onChange_maxRateOut_xjal(oldValue);
    onChange();
  }

  /**
   * This method is called when the property 'maxRateOut' changes.
   */
  protected void onChange_maxRateOut() {
    onChange_maxRateOut_xjal(maxRateOut);
  }

  /**
   * Implementation of onChange for the property 'maxRateOut'.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_maxRateOut_xjal(double prevValue) {
    // This is forwarded in cubic meters per second, the unit both this block and the inner tank
    // use in code.
    tank.set_maxRateOut(maxRateOut);
  }

  /**
   * @return The flow rate units engine code uses.
   */
  @MireMexInternalCodegenAPI
  public FlowRateUnits getUnitsForCodeOf_maxRateOut() {
    return FlowRateUnits.CUBIC_METER_PER_SECOND;
  }

  /**
   * Returns the flow rate units of the property 'maxRateOut'.
   * To make sure that the engine code uses the correct values, use <code>maxRateOut(FlowRateUnits)</code>.
   */
  @MireMexInternalCodegenAPI
  public FlowRateUnits getUnitsOf_maxRateOut() {
    return FlowRateUnits.CUBIC_METER_PER_SECOND;
  }

  /**
   * Returns the initial value of the property 'modeOutputBatch'.
   */
  @MireMexInternalCodegenAPI
  public OutputBatchMode _modeOutputBatch_DefaultValue_xjal() {
    return OUTPUT_BATCH_IN1;
  }

  /**
   * Modifies the property 'modeOutputBatch'.
   */
  public void set_modeOutputBatch(OutputBatchMode newValue) {
    if (newValue == modeOutputBatch)
      return;
    OutputBatchMode oldValue = modeOutputBatch;
    modeOutputBatch = newValue;
    onChange_modeOutputBatch_xjal(oldValue);
    onChange();
  }

  /**
   * This method is called when the property 'modeOutputBatch' changes.
   */
  protected void onChange_modeOutputBatch() {
    onChange_modeOutputBatch_xjal(modeOutputBatch);
  }

  /**
   * Implementation of onChange for the property 'modeOutputBatch'.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_modeOutputBatch_xjal(OutputBatchMode prevValue) {
    // The inner tank receives the mode as well, so its output batches follow the same rule as this
    // block.
    tank.set_modeOutputBatch(modeOutputBatch);
  }

  /**
   * Describes how to transform an input batch into the output batch when it is transferred out.
   * @param s The input batch.
   * @return The output batch or <code>null</code>.
   */
  public Object outputBatch(Object s) {
    return null;
  }

  /**
   * Returns the initial value of the property 'customOutputBatchColor'.
   */
  @MireMexInternalCodegenAPI
  public boolean _customOutputBatchColor_DefaultValue_xjal() {
    return false;
  }

  /**
   * Modifies the property 'customOutputBatchColor'.
   */
  public void set_customOutputBatchColor(boolean newValue) {
    if (newValue == customOutputBatchColor)
      return;
    boolean oldValue = customOutputBatchColor;
    customOutputBatchColor = newValue;
    onChange_customOutputBatchColor_xjal(oldValue);
    onChange();
  }

  /**
   * This method is called when the property 'customOutputBatchColor' changes.
   */
  protected void onChange_customOutputBatchColor() {
    onChange_customOutputBatchColor_xjal(customOutputBatchColor);
  }

  /**
   * Implementation of onChange for the property 'customOutputBatchColor'.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_customOutputBatchColor_xjal(boolean prevValue) {
    tank.set_customOutputBatchColor(customOutputBatchColor);
  }

  /**
   * Returns the color for a given object (output batch).
   *
   * @param batch batch object, for which we compute the color
   */
  public Color outputBatchColor(Object batch) {
    return ColorConstants.deepSkyBlue;
  }

  /**
   * Returns the initial value of the property 'storageTank'.
   */
  @MireMexInternalCodegenAPI
  public StorageTank _storageTank_DefaultValue_xjal() {
    return null;
  }

  /**
   * Modifies the property 'storageTank'.
   */
  public void set_storageTank(StorageTank newValue) {
    if (newValue == storageTank)
      return;
    StorageTank oldValue = storageTank;
    storageTank = newValue;
    onChange_storageTank_xjal(oldValue);
    onChange();
  }

  /**
   * This method is called when the property 'storageTank' changes.
   */
  protected void onChange_storageTank() {
    onChange_storageTank_xjal(storageTank);
  }

  /**
   * Implementation of onChange for the property 'storageTank'.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_storageTank_xjal(StorageTank prevValue) {
    // The storage tank shape reads its data from this block. Setting it to null changes nothing on
    // the previously assigned shape.
    if ((storageTank != null))
      storageTank.setDataSource(this);
  }

  /**
   * Returns the initial value of the property 'showBatchesInFlowchart'.
   */
  @MireMexInternalCodegenAPI
  public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
    return true;
  }

  /**
   * Modifies the property 'showBatchesInFlowchart'.
   */
  public void set_showBatchesInFlowchart(boolean newValue) {
    if (newValue == showBatchesInFlowchart)
      return;
    boolean oldValue = showBatchesInFlowchart;
    showBatchesInFlowchart = newValue;
    onChange_showBatchesInFlowchart_xjal(oldValue);
    onChange();
  }

  /**
   * This method is called when the property 'showBatchesInFlowchart' changes.
   */
  protected void onChange_showBatchesInFlowchart() {
    onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
  }

  /**
   * Implementation of onChange for the property 'showBatchesInFlowchart'.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_showBatchesInFlowchart_xjal(boolean prevValue) {
  }

  /**
   * Is called when processing starts and the input valve closes.
   */
  public void onFull() {
  }

  /**
   * Is called when the processing is finished and the output valve opens.
   */
  public void onReady() {
  }

  /**
   * Is called when the tank has become empty, before the input valve opens.
   */
  public void onEmpty() {
  }

  /**
   * Is called when the rate of the internal tank changes.
   */
  public void onRateChange(double oldRate, double newRate) {
  }

  /**
   * {@inheritDoc}
   *
   * @see BlockWithAmountUnits#setParametersToDefaultValues() BlockWithAmountUnits.setParametersToDefaultValues()
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    limitRateOut = _limitRateOut_DefaultValue_xjal();
    maxRateOut = _maxRateOut_DefaultValue_xjal();
    modeOutputBatch = _modeOutputBatch_DefaultValue_xjal();
    customOutputBatchColor = _customOutputBatchColor_DefaultValue_xjal();
    storageTank = _storageTank_DefaultValue_xjal();
    showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
  }

  /**
   * {@inheritDoc}
   *
   * @see BlockWithAmountUnits#setParameter(String, Object, boolean) BlockWithAmountUnits.setParameter(String, Object, boolean)
   */
  @Override
  public boolean setParameter(String name, Object value, boolean skipNonexistent) {
    switch (name) {
      case "limitRateOut":
        // With skipNonexistent true, the value goes through the setter, so change handlers run and
        // the inner tank is updated. Otherwise only the field is assigned and nothing is
        // forwarded. The value must be a non-null Boolean here, or unboxing throws.
        if (skipNonexistent) {
          set_limitRateOut((Boolean)value);
        } else {
          limitRateOut = (Boolean)value;
        }
        return true;
      case "maxRateOut":
        if (skipNonexistent) {
          // Any Number is accepted and converted to double; null throws.
          set_maxRateOut(((Number)value).doubleValue());
        } else {
          maxRateOut = ((Number)value).doubleValue();
        }
        return true;
      case "modeOutputBatch":
        if (skipNonexistent) {
          set_modeOutputBatch((OutputBatchMode)value);
        } else {
          modeOutputBatch = (OutputBatchMode)value;
        }
        return true;
      case "customOutputBatchColor":
        if (skipNonexistent) {
          set_customOutputBatchColor((Boolean)value);
        } else {
          customOutputBatchColor = (Boolean)value;
        }
        return true;
      case "storageTank":
        if (skipNonexistent) {
          set_storageTank((StorageTank)value);
        } else {
          storageTank = (StorageTank)value;
        }
        return true;
      case "showBatchesInFlowchart":
        if (skipNonexistent) {
          set_showBatchesInFlowchart((Boolean)value);
        } else {
          showBatchesInFlowchart = (Boolean)value;
        }
        return true;
    }
    return super.setParameter(name, value, skipNonexistent);
  }

  /**
   * {@inheritDoc}
   *
   * @see BlockWithAmountUnits#getParameter(String) BlockWithAmountUnits.getParameter(String)
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String name) {
    switch (name) {
      case "limitRateOut":
        return (T)(Boolean)limitRateOut;
      case "maxRateOut":
        return (T)(Double)maxRateOut;
      case "modeOutputBatch":
        return (T)modeOutputBatch;
      case "customOutputBatchColor":
        return (T)(Boolean)customOutputBatchColor;
      case "storageTank":
        return (T)storageTank;
      case "showBatchesInFlowchart":
        return (T)(Boolean)showBatchesInFlowchart;
    }
    return super.getParameter(name);
  }

  /**
   * {@inheritDoc}
   *
   * @see BlockWithAmountUnits#getParameterNames() BlockWithAmountUnits.getParameterNames()
   */
  @Override
  public String[] getParameterNames() {
    // The cache is static, so it is built once from the first instance's call and then shared by
    // every ProcessTank.
    if (parameterNamesCache == null) {
      List<String> namesList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      namesList.add("limitRateOut");
      namesList.add("maxRateOut");
      namesList.add("modeOutputBatch");
      namesList.add("customOutputBatchColor");
      namesList.add("storageTank");
      namesList.add("showBatchesInFlowchart");
      parameterNamesCache = namesList.toArray(new String[namesList.size()]);
    }
    return parameterNamesCache;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors14;
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(EventTimeout e) {
    if (e == finished) 
      return "finished";
    return super.getNameOf(e);
  }

  @Override
  @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf(EventTimeout e) {
    if (e == finished) 
      return EVENT_TIMEOUT_MODE_USER;
    return super.getModeOf(e);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime(EventTimeout e) {
    if (e == finished) 
      return toModelTime(0.0, TimeUnits.SECOND);
    return super.getFirstOccurrenceTime(e);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(EventTimeout e) {
    // processDelay is in seconds and is converted to model time when the event is scheduled by
    // restart().
    if (e == finished) 
      return toModelTime(processDelay, TimeUnits.SECOND);
    return super.evaluateTimeoutOf(e);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventTimeout e) {
    if (e == finished) {
      {
        EventTimeout finished = e;
        // onReady() runs while the output is still closed. Opening it afterwards starts the
        // emptying phase, which ends with the inner tank's onEmpty.
        onReady();
        valveOut.open();
        return;
      }
    }
    super.executeActionOf(e);
  }

  @Override
  public String getNameOf(Agent agent) {
    if (agent == tank) 
      return "tank";
    if (agent == valveIn) 
      return "valveIn";
    if (agent == valveOut) 
      return "valveOut";
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> population) {
    return super.getNameOf(population);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
    return super.getAnimationSettingsOf(population);
  }

  protected Tank instantiate_tank_xjal() {
    return new Tank(getEngine(), ProcessTank.this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      @MireMexInternalCodegenAPI
      public AmountUnits getUnitsForCodeOf_capacity() {
        return AmountUnits.CUBIC_METER;
      }

      @Override
      @MireMexInternalCodegenAPI
      public AmountUnits getUnitsForCodeOf_initialAmount() {
        return AmountUnits.CUBIC_METER;
      }

      @Override
      @MireMexInternalCodegenAPI
      public FlowRateUnits getUnitsForCodeOf_maxRateOut() {
        return FlowRateUnits.CUBIC_METER_PER_SECOND;
      }

      @Override
      public Object outputBatch(Object s) {
        return computeOutputBatch(this, s);
      }

      @Override
      public Color outputBatchColor(Object batch) {
        return computeOutputBatchColor(this, batch);
      }

      @Override
      public void onEmpty() {
        handleTankEmpty(this);
      }

      @Override
      public double amountAbove() {
        return tankAmountAbove(this);
      }

      @Override
      @MireMexInternalCodegenAPI
      public AmountUnits getUnitsForCodeOf_amountAbove() {
        return AmountUnits.CUBIC_METER;
      }

      @Override
      public void onAbove(double a) {
        handleTankAbove(this, a);
      }

      @Override
      public void onNewBatchIn(Object s) {
        handleNewBatchIn(this, s);
      }

      @Override
      public void onRateChange(double oldRate, double newRate) {
        handleTankRateChange(this, oldRate, newRate);
      }

    };
  }

  private void initTankDefaults(Tank agent, TableInput parameters) {
    // Infinite capacity keeps the inner tank from blocking inflow by itself. The block's limit is
    // enforced instead through actionOnAbove, amountAbove() returning currentCapacity, and valveIn
    // closing in handleTankAbove().
    agent.capacity = Double.POSITIVE_INFINITY;
    agent.initialAmount = 0.0;
    agent.limitRateOut = limitRateOut;
    agent.maxRateOut = maxRateOut;
    agent.customPriority = agent._customPriority_DefaultValue_xjal();
    agent.priorityOutCustom = agent._priorityOutCustom_DefaultValue_xjal();
    agent.customInitialBatch = agent._customInitialBatch_DefaultValue_xjal();
    agent.initialBatch = agent._initialBatch_DefaultValue_xjal();
    agent.customInitialBatchColor = agent._customInitialBatchColor_DefaultValue_xjal();
    agent.modeOutputBatch = modeOutputBatch;
    agent.customOutputBatchColor = customOutputBatchColor;
    agent.storageTank = agent._storageTank_DefaultValue_xjal();
    agent.showBatchesInFlowchart = agent._showBatchesInFlowchart_DefaultValue_xjal();
    // This must stay true, or onAbove never fires and the block never leaves the filling phase.
    agent.actionOnAbove = true;
    agent.actionOnBelow = agent._actionOnBelow_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void initTankExtras(Tank agent, TableInput parameters) {
  }

  protected Valve instantiate_valveIn_xjal() {
    return new Valve(getEngine(), ProcessTank.this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

    };
  }

  private void initValveInDefaults(Valve agent, TableInput parameters) {
    // With maxOpenRate set, an open input valve passes flow without its own rate limit.
    agent.maxOpenRate = true;
    agent.openRate = agent._openRate_DefaultValue_xjal();
    agent.closed = agent._closed_DefaultValue_xjal();
    agent.showBatchesInFlowchart = agent._showBatchesInFlowchart_DefaultValue_xjal();
    agent.actionOnPortion = agent._actionOnPortion_DefaultValue_xjal();
    agent.portionSize = agent._portionSize_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void initValveInExtras(Valve agent, TableInput parameters) {
  }

  protected Valve instantiate_valveOut_xjal() {
    return new Valve(getEngine(), ProcessTank.this, null){
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

    };
  }

  private void initValveOutDefaults(Valve agent, TableInput parameters) {
    agent.maxOpenRate = true;
    agent.openRate = agent._openRate_DefaultValue_xjal();
    // The output valve starts closed, so fluid stays in the tank until the first processing delay
    // has elapsed.
    agent.closed = true;
    agent.showBatchesInFlowchart = agent._showBatchesInFlowchart_DefaultValue_xjal();
    agent.actionOnPortion = agent._actionOnPortion_DefaultValue_xjal();
    agent.portionSize = agent._portionSize_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void initValveOutExtras(Valve agent, TableInput parameters) {
  }

  /**
   * The returned batch is based on the batch passed in.
   */
  private Object computeOutputBatch(Tank tank, Object s) {
    return outputBatch(s);
  }

  private Color computeOutputBatchColor(Tank tank, Object batch) {
    return outputBatchColor(batch);
  }

  /**
   * The emptying phase ends in this order: the output closes first, so nothing flows while
   * onEmpty() runs. Then capacity() is re-evaluated, so any change onEmpty() makes to it applies
   * to the next cycle. Only after that does the input reopen and filling start again.
   */
  private void handleTankEmpty(Tank tank) {
    valveOut.close();
    onEmpty();
    currentCapacity = addLevelElements();
    valveIn.open();
  }

  private double tankAmountAbove(Tank tank) {
    return currentCapacity;
  }

  /**
   * Fired by the inner tank once its amount reaches amountAbove(), which is currentCapacity. The
   * inner tank itself has unlimited capacity, so this threshold is the only thing that ends the
   * filling phase. The input closes before onFull() runs, so the callback already sees isFilling()
   * false.
   */
  private void handleTankAbove(Tank tank, double amount) {
    valveIn.close();
    onFull();
    // The processing time is taken from the oldest batch, index 0, and must be stored before
    // finished.restart(), because evaluateTimeoutOf() reads processDelay to schedule the event.
    processDelay = delayTime(getBatch(0));
    this.tank.checkNonNegativeRate("delayTime()", processDelay);
    finished.restart();
  }

  private void handleNewBatchIn(Tank tank, Object batch) {
    // The output color is computed once per incoming batch, and only in CUSTOM mode. DEFAULT mode
    // uses a fixed color in getBatchColor() instead.
    if (modeOutputBatch == OUTPUT_BATCH_CUSTOM) {
      updateBatchColor(batch);
    }
  }

  private void handleTankRateChange(Tank tank, double oldRate, double newRate) {
    onRateChange(oldRate, newRate);
  }

  @Override
  AmountType defaultAmountType() {
    AmountType amountType = getUnitsForCodeOf_capacity().getAmountType();
    // Flow rate units are only checked against the amount type when the output rate is limited,
    // since maxRateOut is unused otherwise.
    if (limitRateOut) {
      checkCompatible(amountType, getUnitsForCodeOf_maxRateOut().getAmountUnits().getAmountType());
    }
    return amountType;
  }

  @Override
  FlowRateUnits getFlowRateUnits() {
    // When the output is not limited, the units come from the superclass, because maxRateOut's
    // units do not apply.
    return limitRateOut ? getUnitsForCodeOf_maxRateOut() : super.getFlowRateUnits();
  }

  @Override
  AmountUnits getAmountUnits2() {
    return getUnitsForCodeOf_capacity();
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    str.append(getFullName()).append(" - ").append("MixTank").append("\n");
    str.append("in: Rate = ").append(formatFlowRateUnits(valveIn.in.rate(), getFlowRateUnits())).append("\n");
    str.append("  Amount passed = ").append(formatAmountUnits(valveIn.in.amountPassed(), getAmountUnits2())).append("\n");
    str.append("  Priority = ").append(valveIn.getCount(valveIn.in)).append("\n");
    str.append("out: Rate = ").append(formatFlowRateUnits(valveOut.out.rate(), getFlowRateUnits())).append("\n");
    str.append("  Amount passed = ").append(formatAmountUnits(valveOut.out.amountPassed(), getAmountUnits2())).append("\n");
    str.append("  Priority = ").append(valveOut.getCount(valveOut.out)).append("\n");
    if ((limitRateOut)) {
      str.append("Maximum output rate = ").append(formatFlowRateUnits(maxRateOut, getUnitsForCodeOf_maxRateOut())).append("\n");
    }
    str.append("Capacity = ").append(formatAmountUnits(currentCapacity, getAmountUnits2())).append("\n");
    // The percentage is truncated to an int. For example, 0.75 of capacity 2 gives 37.
    str.append("Contains ").append(formatAmountUnits(amount(), getAmountUnits2())).append(" ( ").append( (int)( amount() / currentCapacity*100 ) ).append("% full )").append("\n");
    str.append("Current state: ");
    // The states are checked in cycle order: input open means filling, the event active means
    // processing, and anything else counts as emptying.
    if ( isFilling() ) {
      str.append("Filling") .append("\n");
    }
    else if ( isProcessing() ) {
      str.append("Processing, remaining time = ").append(formatTimeInterval(finished.getRest())).append("\n");
    }
    else {
      str.append("Emptying")  .append("\n");
    }
    str.append("Output batch is: ");
    switch (modeOutputBatch) {
      case OUTPUT_BATCH_CUSTOM:
       str.append("Custom, currently = ").append(tank.out.batch()); break;
      case OUTPUT_BATCH_DEFAULT:
       str.append("Default"); break;
      case OUTPUT_BATCH_IN1:
       break;
    }
    str.append("\n");
    str.append("Batches (oldest to newest):").append("\n");
    final int numberOfBatches = tank.numberOfBatches();
    // At most 100 batches are listed, and a count of the rest follows.
    for(int i = 0; i < Math.min(numberOfBatches, 100); i++)
    {
    str.append("  ").append(tank.getBatch(i)).append(" [").append(formatAmountUnits(tank.getBatchSize(i), getAmountUnits2())).append("]\n");
    }
    if(numberOfBatches > 100)
    {
      str.append("... and ").append(numberOfBatches - 100).append(" more...");
    }
    return str.toString();
  }

  /**

  Represents the current amount of fluid in the block.

   */
  public double amount() {
    return (tank.amount());
  }

  /**

  Returns the internal state: whether the batch is being processed now.

   */
  public boolean isProcessing() {
    // The block is processing exactly while the finished event is scheduled, that is between the
    // input closing and the output opening.
    return finished.isActive();
  }

  /**

  Returns the internal state: whether there is no fluid in the storage.

   */
  public boolean isEmpty() {
    return (tank.isEmpty());
  }

  /**

  Returns the total amount of fluid that came in up to now.

   */
  public double amountPassedIn() {
    return (valveIn.amountPassed());
  }

  /**

  Returns the total amount of fluid that came out of the block up to now.

   */
  public double amountPassedOut() {
    return (valveOut.amountPassed());
  }

  /**

  Represents the current amount of fluid in the block in the given units.

   */
  public double amount(AmountUnits units) {
    return (tank.amount(units));
  }

  /**

  Returns the total amount of fluid that came in up to now, in the given units.

   */
  public double amountPassedIn(AmountUnits units) {
    return (valveIn.amountPassed(units));
  }

  /**

  Returns the total amount of fluid that came out of the block up to now, in the given units.

   */
  public double amountPassedOut(AmountUnits units) {
    return (valveOut.amountPassed(units));
  }

  /**

  Returns the current rate of the input.

   */
  public double currentRateIn() {
    return (valveIn.currentRate());
  }

  /**

  Returns the current input rate in the given flow rate units.

   */
  public double currentRateIn(FlowRateUnits units) {
    return (valveIn.currentRate(units));
  }

  /**

  Represents the current rate of output.

   */
  public double currentRateOut() {
    return (valveOut.currentRate());
  }

  /**

  Returns the current output rate in the given flow rate units.

   */
  public double currentRateOut(FlowRateUnits units) {
    return (valveOut.currentRate(units));
  }

  /**

  Returns the remaining time until the end of the process. This function returns 0 if the process is not running.

   */
  public double remainingTime() {
    return (remainingTime(TimeUnits.SECOND));
  }

  // Total size of the batches that come before the batch with index k
  private double cumulativeBatchSize(int k) {
    // The sum covers indices 0 to k-1. For k = 0 it is 0, which places the oldest batch at the
    // bottom of the icon.
    double totalSize = 0.0;
    for (int i = 0; i < k; i++ ) {
    totalSize += tank.getBatchSize(i);
    }
    return (totalSize);
  }

  /**
   * Number of batches currently in the block.
   */
  public int numberOfBatches() {
    return (tank.numberOfBatches());
  }

  /**
   * Returns one of the batches.
   *
   * @param batchIndex the index of the batch to get (0-based). The first batch in the storage has batchIndex == 0.
   */
  public Object getBatch(int batchIndex) {
    return (tank.getBatch(batchIndex));
  }

  /**
   * Returns the size of one of the batches in this agent in the default units.
   *
   * @param batchIndex the index of the batch to get the size of (0-based). The first batch in the storage has batchIndex == 0.
   */
  public double getBatchSize(int batchIndex) {
    return (tank.getBatchSize(batchIndex));
  }

  /**
   * Returns the size of one of the batches in this agent in the specific units.
   *
   * @param batchIndex the index of the batch to get the size of (0-based). The first batch in the storage has batchIndex == 0.
   * @param units the desired conversion units.
   */
  public double getBatchSize(int batchIndex, AmountUnits units) {
    return (tank.getBatchSize(batchIndex, units));
  }

  /**
   * Returns the color of one of the batches in this agent.
   *
   * @param batchIndex the index of the batch to get the color of (0-based). The first batch in the storage has batchIndex == 0.
   */
  public Color getBatchColor(int batchIndex) {
    Color batchColor = tank.getBatchColor(batchIndex);
    // Blending applies only when the output batch differs from the input (DEFAULT or CUSTOM mode)
    // and the block is not filling. While filling, progress is 0 in any case.
    if (modeOutputBatch != OUTPUT_BATCH_IN1 && !isFilling()) {
      Color endColor;
      if (modeOutputBatch == OUTPUT_BATCH_DEFAULT) {
        endColor = FluidColors.defaultBatchColor;
      } else {
        // currentBatchColor is set only by updateBatchColor() when a batch enters in CUSTOM mode,
        // and stays null until the first such batch arrives.
        endColor = currentBatchColor;
      }
      // Progress is truncated to two decimals, so 0.6789 becomes 0.67. The batch color then blends
      // from its own color toward the output color as processing advances.
      double progress = (int)(getProcessingProgress() * 100) / 100.0;
      return UtilitiesColor.lerpColor(progress, batchColor, endColor);
    } else {
      return batchColor;
    }
  }

  /**
   * Returns the offset of one of the batches.
   *
   * @param batchIndex the index of the batch to get the offset of (0-based). The first batch in the storage has batchIndex == 0.
   */
  public double getBatchOffset(int batchIndex) {
    return (tank.getBatchOffset(batchIndex));
  }

  /**
   * Returns the current capacity of the block.
   */
  @MireMexInternalAPI
  public double getCapacity() {
    return currentCapacity;
  }

  /**

  Returns the internal state: whether the tank is emptying now.

   */
  public boolean isEmptying() {
    // Emptying is tied to the output valve. It is open from the end of processing until the tank
    // reports empty.
    return (!valveOut.isClosed());
  }

  /**

  Returns the internal state: whether the tank is filling now.

   */
  public boolean isFilling() {
    // Filling is tied to the input valve. It is open from onEmpty until the amount reaches
    // currentCapacity.
    return (!valveIn.isClosed());
  }

  /**

  A value between 0 and 1.

   */
  @MireMexInternalAPI
  public double getProcessingProgress() {
    if (finished.isActive()) {
      // This is the fraction of processDelay already elapsed. For example, with a 10 s delay and 4
      // s left, the result is 1 - 4/10 = 0.6. While filling it is 0; once processing is over
      // (emptying) it is 1.
      return 1 - finished.getRest(TimeUnits.SECOND)/processDelay;
    } else if (isFilling()) {
      return 0;
    } else {
      return 1;
    }
  }

  /**

  Returns the remaining time until the end of the process in the given units. This function returns 0 if the process is not running.

  @param units the units to return to.
  @return Remaining time in the given units
   */
  public double remainingTime(TimeUnits units) {
    if (finished.isActive()) {
      return finished.getRest(units);
    } else {
      return 0;
    }
  }

  /**

  Updates output batch for all waiting batches. Call this method in order to mirror the changes in the outputBatch description.

   */
  public void updateOutputBatch() {
    tank.updateOutputBatch();
  }

  /**
   * Resets all statistics data.
   *
   */
  @Override
  public void resetStats() {
    valveIn.resetStats();
    tank.resetStats();
    valveOut.resetStats();
  }

  /**

  If the block is filling and not empty, closes the input and starts processing
  without waiting for the tank to become full.

   */
  public void forceProcessing() {
    // This only acts while the input is open and the tank holds something. getBatch(0) below needs
    // at least one batch, and a closed input means processing or emptying is already under way.
    if ((!isFilling() || isEmpty())) return;
    valveIn.close();
    onFull();
    processDelay = delayTime(getBatch(0));
    tank.checkNonNegativeRate("delayTime()", processDelay);
    finished.restart();
  }

  /**

  Re-evaluates <code>capacity()</code> and applies it as the current capacity of the block.
  If the current amount in the tank is not below the new capacity, an error is generated and the capacity is not changed.

   */
  public void updateCapacity() {
    double newCapacity = addLevelElements();
    // A new capacity equal to the current amount is rejected too, because the above threshold
    // would already be reached. In that case the error is raised and currentCapacity keeps its old
    // value.
    if (amount()>=newCapacity) {
      error(Messages.formatString(Messages.CAPACITY_BELOW_AMOUNT, newCapacity, amount()));
      return;
    }
    currentCapacity = newCapacity;
    // Switching the above action off and back on makes the tank set it up again, now against the
    // new currentCapacity returned by tankAmountAbove(). Without this, the old threshold would
    // stay in effect.
    tank.set_actionOnAbove(false);
    tank.set_actionOnAbove(true);
  }

  // Evaluates capacity() and validates the value
  private double addLevelElements() {
    // capacity() is in cubic meters. It is validated against the inner tank's positive and
    // tiny-value checks before it may become currentCapacity.
    double newCapacity = capacity();
    tank.checkPositiveValue("capacity()", newCapacity);
    tank.checkTinyValue("capacity()", newCapacity);
    return newCapacity;
  }

  private void updateBatchColor(Object batchIn) {
    Object outputBatch = outputBatch(batchIn);
    // outputBatch() must not return null here. With customOutputBatchColor set, outputBatchColor()
    // must not return null either.
    tank.checkNotNull("outputBatch()", outputBatch);
    if (customOutputBatchColor) {
      currentBatchColor = outputBatchColor(outputBatch);
      tank.checkColorNotNull("outputBatchColor()", currentBatchColor);
    } else {
      currentBatchColor = FluidColors.colorOf(outputBatch);
    }
  }

  private double onLevelsCreated() {
    return time();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent obj) {
    return super.isEmbeddedAgentPresentationVisible(obj);
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() {
    return new double[]{ 0.0, 0.0, 30.0, 30.0, 20.0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() {
    return new double[]{ 0.0, 50.0, 50.0, 10.0, 0.0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() {
    return new double[]{ 0.0, 0.0, 0.0, 0.0, 0.0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return new double[]{ 0.0, 10.0, 10.0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[]{ 0.0, 10.0, 0.0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return new double[]{ 0.0, 0.0, 0.0 };
  }

  @MireMexInternalCodegenAPI
  private void beforeInitialize() {
    level1.addAll(new LevelElement[]{
     commentLine,
     commentText,
     commentLine1,
     commentText1
    });
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int id, int replica, double x, double y) {
    switch (id) {
      // A click on the sensor is consumed. The info button toggles the counters, and a click on
      // the counter group hides them.
      case _iconClickSensor:
        return true;
      case _iconInfoButton:
       {
        if (( ( (!( this.isCountersVisible() )) ) )) {
          setCountersVisible(true);
        }
        else {
          setCountersVisible(false);
        }
        }
        return false;
      case _iconInfo:
       {
        setCountersVisible(false);
        }
        return false;
      default:
        return super.onShapeClick(id, replica, x, y);
    }
  }

  @MireMexInternalCodegenAPI
  private void updateAmountLabel(ShapeText shape) {
    shape.setY(-12);
    shape.setText(amount());
  }

  @MireMexInternalCodegenAPI
  private void updateOutRateLabel(ShapeText shape) {
    shape.setX(31);
    shape.setY(50);
    shape.setText(tank.out.rate());
  }

  @MireMexInternalCodegenAPI
  private void updateInRateLabel(ShapeText shape) {
    shape.setX(-1);
    shape.setY(0);
    shape.setText(valveIn.in.rate());
  }

  @MireMexInternalCodegenAPI
  private void updateCountersVisibility(ShapeGroup shape) {
    shape.setVisible(this.isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  private void updateBackgroundFill(ShapeRectangle shape) {
    shape.setFillColor(FluidColors.backgroundColor(tank.amountPassedIn() > 0));
  }

  @MireMexInternalCodegenAPI
  private void updateBarUtilization(ShapeRectangle shape) {
    // The bar and the batch rectangles are mutually exclusive: the bar is shown only when batches
    // are not drawn.
    final boolean visible = !(showBatchesInFlowchart);
    shape.setVisible(visible);
    if ((visible)) {
      // The bar is rotated by 3*pi/2, so its width runs upward. With amount 0.5 and capacity 2,
      // the width is 50*0.5/2 = 12.5. zidz gives 0 instead of dividing by a zero capacity.
      shape.setWidth(zidz(50.0 * this.amount(), currentCapacity));
      shape.setFillColor(FluidColors.defaultBatchColor);
    }
  }

  @MireMexInternalCodegenAPI
  private void updateBatchShape(ShapeRectangle shape, int i) {
    final boolean visible = showBatchesInFlowchart;
    shape.setVisible(visible);
    if ((visible)) {
      // Batches stack from the bottom of the 50-unit-high icon, which sits at y 50 to 100. The
      // rectangle is rotated by pi, so it grows upward from y. For example, with capacity 2 and
      // batch sizes 0.5 and 1, batch 1 has y = 100 - 50*0.5/2 = 87.5 and height 50*1/2 = 25.
      shape.setY(100.0 - 50.0 * cumulativeBatchSize(i) / currentCapacity);
      shape.setHeight(50.0 * tank.getBatchSize(i) / currentCapacity);
      shape.setFillColor(getBatchColor(i));
    }
  }

  @MireMexInternalCodegenAPI
  protected ShapeRectangle _iconBatch_createShapeWithStaticProperties_xjal(int i) {
    return new ShapeRectangle(SHAPE_DRAW_2D, true, 100.0, 100.0, 0.0, 3.141592653589793, null, _iconBatch_Fill_Color, 30.0, 7.0, 10.0, 1.0, LINE_STYLE_SOLID);
  }

  // Number of batch rectangles in the icon
  @MireMexInternalCodegenAPI
  private int afterInitialize() {
    // The number of batch rectangles in the icon follows the current number of batches in the
    // inner tank.
    return tank.numberOfBatches();
  }

  @MireMexInternalCodegenAPI
  private void updateClickSensorFill(ShapePolyLine shape) {
    shape.setFillColor(FluidColors.infoButtonColor);
  }

  @MireMexInternalCodegenAPI
  private void updateDelayArc(ShapeArc shape) {
    final boolean visible = this.finished.isActive();
    shape.setVisible(visible);
    if ((visible)) {
      shape.setLineColor(FluidColors.activityColor);
      // The arc sweeps the elapsed share of the processing time. For example, 3 s left of 12 s
      // gives 2*pi*0.75, three quarters of a circle.
      shape.setAngle(Math.PI * 2 * (1.0 - this.finished.getRest(TimeUnits.SECOND)/processDelay));
    }
  }

  @MireMexInternalCodegenAPI
  private void updateDelayOval(ShapeOval shape) {
    shape.setLineColor(FluidColors.activityColor);
  }

  @MireMexInternalCodegenAPI
  private void updateActivityOutOval(ShapeOval shape, int i) {
    boolean visible = valveOut.currentRate() > 0.0;
    shape.setVisible(visible);
    if ((visible)) {
      // The four dots are spaced 5 apart and wrap within a 20-unit span, starting at x 5, so they
      // appear to move along the outlet while fluid flows out.
      shape.setX(5 + (FluidColors.animationOffset(ProcessTank.this, 20.0) + i * 5) % 20);
      shape.setFillColor(FluidColors.activityColor);
    }
  }

  @MireMexInternalCodegenAPI
  protected ShapeOval _ovalActivityOut_createShapeWithStaticProperties_xjal(int i) {
    return new ShapeOval(SHAPE_DRAW_2D, true, 5.0, 48.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID);
  }

  // Number of output activity dots
  @MireMexInternalCodegenAPI
  private int createLevels() {
    // This is the number of output activity dots.
    return 4;
  }

  @MireMexInternalCodegenAPI
  private void updateActivityInOval(ShapeOval shape, int i) {
    boolean visible = valveIn.currentRate() > 0.0;
    shape.setVisible(visible);
    if ((visible)) {
      // The eight dots are spaced 5 apart and wrap within a 40-unit span, starting at y 3, along
      // the inlet.
      shape.setY(3 + (FluidColors.animationOffset(ProcessTank.this, 40.0) + i * 5) % 40);
      shape.setFillColor(FluidColors.activityColor);
    }
  }

  @MireMexInternalCodegenAPI
  protected ShapeOval _ovalActivityIn_createShapeWithStaticProperties_xjal(int i) {
    return new ShapeOval(SHAPE_DRAW_2D, true, 2.0, 3.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID);
  }

  // Number of input activity dots
  @MireMexInternalCodegenAPI
  private int initStructure() {
    // This is the number of input activity dots.
    return 8;
  }

  @MireMexInternalCodegenAPI
  private void updateInErrorIndicator(ShapeOval shape) {
    boolean visible = valveIn.in.isError();
    shape.setVisible(visible);
    if ((visible)) {
      shape.setFillColor(FluidColors.errorColor);
    }
  }

  @MireMexInternalCodegenAPI
  private void updateOutErrorIndicator(ShapeOval shape) {
    boolean visible = valveOut.out.isError();
    shape.setVisible(visible);
    if ((visible)) {
      shape.setFillColor(FluidColors.errorColor);
    }
  }

  @MireMexInternalCodegenAPI
  private void updateDecoratorOut(ShapeOval shape) {
    // The decorator is shown while the tank has fluid, the output is open, and the actual output
    // rate is below its bound: maxRateOut when limited, otherwise MAXIMUM_RATE.
    boolean visible = tank.amount() > 0.0 && !valveOut.isClosed() && (limitRateOut ? maxRateOut : MAXIMUM_RATE) > tank.out.rate();
    shape.setVisible(visible);
    if ((visible)) {
      shape.setFillColor(FluidColors.decoratorColor);
    }
  }

  @Override
  public Level[] getLevels() {
    return levelArray;
  }

  // Creates the presentation shapes
  @MireMexInternalCodegenAPI
  private void initOwnerState() {
    commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 390.0, 550.0, 0.0, com.miremex.engine.presentation.ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
    commentText = new ShapeText(SHAPE_DRAW_2D, false, 390.0, 535.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.black, "Batches", _commentText_Font, ALIGNMENT_LEFT);
    commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 390.0, 950.0, 0.0, com.miremex.engine.presentation.ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
    commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 390.0, 935.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.black, "Animation", _commentText1_Font, ALIGNMENT_LEFT);
    iconClickSensor = new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {

      @MireMexInternalCodegenAPI
      public boolean onClick(double _x, double _y) {
        return onShapeClick(_iconClickSensor, 0, _x, _y);
      }

    };
    iconInfoAmount = new ShapeText(SHAPE_DRAW_2D, true, 15.0, -1.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.blue, "0", _iconInfoAmount_Font, ALIGNMENT_CENTER){

      @Override
      public void updateDynamicProperties() {
        updateAmountLabel(this);
        super.updateDynamicProperties();
      }

    };
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT){

      @Override
      public void updateDynamicProperties() {
        updateOutRateLabel(this);
        super.updateDynamicProperties();
      }

    };
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT){

      @Override
      public void updateDynamicProperties() {
        updateInRateLabel(this);
        super.updateDynamicProperties();
      }

    };
    iconBackground = new com.miremex.engine.presentation.ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 30.0, 50.0, 10.0, 1.0, LINE_STYLE_SOLID){

      @Override
      public void updateDynamicProperties() {
        updateBackgroundFill(this);
        super.updateDynamicProperties();
      }

    };
    iconBarUtilization = new com.miremex.engine.presentation.ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 100.0, 0.0, 4.71238898038469, null, _iconBarUtilization_Fill_Color, 12.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID){

      @Override
      public void updateDynamicProperties() {
        updateBarUtilization(this);
        super.updateDynamicProperties();
      }

    };
    iconBatch = new com.miremex.engine.presentation.ReplicatedShape<com.miremex.engine.presentation.ShapeRectangle>(){

      @Override
      public Class<ShapeRectangle> getShapeClass() {
        return com.miremex.engine.presentation.ShapeRectangle.class;
      } 

      public int getReplication() {
        return afterInitialize();
      } 

      public com.miremex.engine.presentation.ShapeRectangle createShape(int i) {
        return _iconBatch_createShapeWithStaticProperties_xjal(i);
      } 

      public void updateShape(com.miremex.engine.presentation.ShapeRectangle _shape, int i) {
        updateBatchShape(_shape, i);
      } 

      @MireMexInternalCodegenAPI
      public com.miremex.engine.presentation.ShapeRectangle createShapeWithStaticProperties_xjal(int i) {
        return createShape(i);
      }

      @MireMexInternalCodegenAPI
      public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.ShapeRectangle s, int i) {
        updateShape(s, i);
      }

    };
    iconInfoButton = new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, 90.0, 50.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID){

      @Override
      public void updateDynamicProperties() {
        updateClickSensorFill(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean onClick(double _x, double _y) {
        return onShapeClick(_iconInfoButton, 0, _x, _y);
      }

    };
    arcDelay = new com.miremex.engine.presentation.ShapeArc(SHAPE_DRAW_2D, true, 15.0, 25.0, 0.0, 0.0, null, null, 7.0, 7.0, 10.0, 0.0, -1.5707963267948966, 4.71238898038469, 3.0, LINE_STYLE_SOLID){

      @Override
      public void updateDynamicProperties() {
        updateDelayArc(this);
        super.updateDynamicProperties();
      }

    };
    ovalDelay = new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, 15.0, 25.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.white, null, 8.0, 8.0, 10.0, 1.0, LINE_STYLE_SOLID){

      @Override
      public void updateDynamicProperties() {
        updateDelayOval(this);
        super.updateDynamicProperties();
      }

    };
    ovalActivityOut = new com.miremex.engine.presentation.ReplicatedShape<com.miremex.engine.presentation.ShapeOval>(){

      @Override
      public Class<ShapeOval> getShapeClass() {
        return com.miremex.engine.presentation.ShapeOval.class;
      } 

      public int getReplication() {
        return createLevels();
      } 

      public com.miremex.engine.presentation.ShapeOval createShape(int i) {
        return _ovalActivityOut_createShapeWithStaticProperties_xjal(i);
      } 

      public void updateShape(com.miremex.engine.presentation.ShapeOval _shape, int i) {
        updateActivityOutOval(_shape, i);
      } 

      @MireMexInternalCodegenAPI
      public com.miremex.engine.presentation.ShapeOval createShapeWithStaticProperties_xjal(int i) {
        return createShape(i);
      }

      @MireMexInternalCodegenAPI
      public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.ShapeOval s, int i) {
        updateShape(s, i);
      }

    };
    ovalActivityIn = new com.miremex.engine.presentation.ReplicatedShape<com.miremex.engine.presentation.ShapeOval>(){

      @Override
      public Class<ShapeOval> getShapeClass() {
        return com.miremex.engine.presentation.ShapeOval.class;
      } 

      public int getReplication() {
        return initStructure();
      } 

      public com.miremex.engine.presentation.ShapeOval createShape(int i) {
        return _ovalActivityIn_createShapeWithStaticProperties_xjal(i);
      } 

      public void updateShape(com.miremex.engine.presentation.ShapeOval _shape, int i) {
        updateActivityInOval(_shape, i);
      } 

      @MireMexInternalCodegenAPI
      public com.miremex.engine.presentation.ShapeOval createShapeWithStaticProperties_xjal(int i) {
        return createShape(i);
      }

      @MireMexInternalCodegenAPI
      public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.ShapeOval s, int i) {
        updateShape(s, i);
      }

    };
    iconPlus1 = new com.miremex.engine.presentation.ShapeLine(SHAPE_DRAW_2D, true, 13.0, 25.0, 0.0, com.miremex.engine.presentation.ColorConstants.white, 7.0, 2.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
    iconPlus2 = new com.miremex.engine.presentation.ShapeLine(SHAPE_DRAW_2D, true, 15.0, 19.0, 0.0, com.miremex.engine.presentation.ColorConstants.white, 0.0, 8.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
    indicatorInError = new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0, LINE_STYLE_SOLID){

      @Override
      public void updateDynamicProperties() {
        updateInErrorIndicator(this);
        super.updateDynamicProperties();
      }

    };
    indicatorOutError = new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, 30.0, 50.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 0.0, LINE_STYLE_SOLID){

      @Override
      public void updateDynamicProperties() {
        updateOutErrorIndicator(this);
        super.updateDynamicProperties();
      }

    };
    decoratorOut = new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, 30.0, 50.0, 0.0, 0.0, null, null, 4.0, 4.0, 10.0, 0.0, LINE_STYLE_SOLID){

      @Override
      public void updateDynamicProperties() {
        updateDecoratorOut(this);
        super.updateDynamicProperties();
      }

    };
  }

  // Creates the shape groups of the icon
  @MireMexInternalCodegenAPI
  private void resetAmountType() {
    iconInfo = new com.miremex.engine.presentation.ShapeGroup(this, SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0, new Object[]{
     iconInfoAmount, 
     iconInfoOut, 
     iconInfoIn}){

      @Override
      public void updateDynamicProperties() {
        updateCountersVisibility(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean onClick(double _x, double _y) {
        return onShapeClick(_iconInfo, 0, _x, _y);
      }

    };
    iconMnemonic = new com.miremex.engine.presentation.ShapeGroup(this, SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0, new Object[]{
     arcDelay, 
     ovalDelay, 
     ovalActivityOut, 
     ovalActivityIn, 
     iconPlus1, 
     iconPlus2});
    iconIndicators = new com.miremex.engine.presentation.ShapeGroup(this, SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0, new Object[]{
     indicatorInError, 
     indicatorOutError, 
     decoratorOut});
  }

  @MireMexInternalCodegenAPI
  private void afterShapesCreated() {
  }

  private void createLevels9() {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
    // The block's own level is appended after the levels inherited from the superclass, so
    // getLevels() returns both.
    levelArray = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
    initOwnerState();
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
  public String getNameOf(Port<?, ?> element) {
    if (element == in) 
     return "in";
    if (element == out) 
     return "out";
    return super.getNameOf(element);
  }

  /**
   * Creates new instance of ProcessTank
   */
  public ProcessTank(Engine engine_xjal, Agent owner_xjal, AgentList<? extends ProcessTank> pop_xjal) {
    super(engine_xjal, owner_xjal, pop_xjal);
    createStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    setupOwner();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    createStructure();
  }

  @MireMexInternalCodegenAPI
  private void createStructure() {
    // The embedded agents are built here, before any presentation or doCreate step that reads tank
    // or the valves.
    tank = instantiate_tank_xjal();
    valveIn = instantiate_valveIn_xjal();
    valveOut = instantiate_valveOut_xjal();
    createLevels9();
    setupOwner();
  }

  @MireMexInternalCodegenAPI
  private void setupOwner() {
  }

  /**
   * Constructor for ProcessTank without parameters
   */
  public ProcessTank() {
  }

  /**
   * Constructor for ProcessTank that sets custom parameter values
   * <br/><br/>
   * 
   */
  public ProcessTank(boolean limitRateOut_xjal, double maxRateOut_xjal, OutputBatchMode modeOutputBatch_xjal, boolean customOutputBatchColor_xjal, StorageTank storageTank_xjal, boolean showBatchesInFlowchart_xjal) {
    // The parameters are marked as given before the fields are assigned from the arguments.
    markParametersAreSet();
    limitRateOut = limitRateOut_xjal;
    maxRateOut = maxRateOut_xjal;
    modeOutputBatch = modeOutputBatch_xjal;
    customOutputBatchColor = customOutputBatchColor_xjal;
    storageTank = storageTank_xjal;
    showBatchesInFlowchart = showBatchesInFlowchart_xjal;
  }

  @MireMexInternalCodegenAPI
  private void resetCreationState() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    resetCreationState();
    initPlainVariables();
    Map sharedGroupMap = (Map) (getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    resetAmountType();
    beforeInitialize();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[]{
     level1});
    presentation.getConfiguration3D().setBackgroundColor(com.miremex.engine.presentation.ColorConstants.silver);
    ovalActivityIn.createShapes();
    ovalActivityOut.createShapes();
    iconBatch.createShapes();
    
    resetCreationState();
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.ProcessTank.icon", "modelElementDescriptors"), true, true, new Object[]{
     iconClickSensor, 
     iconInfo, 
     iconBackground, 
     iconBarUtilization, 
     iconBatch, 
     iconInfoButton, 
     iconMnemonic, 
     iconIndicators});
    icon.setIconOffsets(70.0, 40.0);
    // The inner agents get their parameters before createAsEmbedded, so the tank starts with
    // infinite capacity, no initial amount and this block's rate and batch settings.
    initTankDefaults(tank, null);
    initTankExtras(tank, null);
    tank.createAsEmbedded();
    initValveInDefaults(valveIn, null);
    initValveInExtras(valveIn, null);
    valveIn.createAsEmbedded();
    initValveOutDefaults(valveOut, null);
    initValveOutExtras(valveOut, null);
    valveOut.createAsEmbedded();
    // These connections form the fixed chain: outer in, then valveIn, then tank, then valveOut,
    // then outer out. All three embedded agents must be created before they are connected.
    valveIn.out.connect(tank.in);
    valveOut.in.connect(tank.out);
    in.map(valveIn.in);
    out.map(valveOut.out);
    setupInitialConditions_xjal(ProcessTank.class);
    afterShapesCreated();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // The event is started before the embedded agents. It stays idle until the first restart()
    // because its mode is user.
    finished.start();
    tank.startAsEmbedded();
    valveIn.startAsEmbedded();
    valveOut.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();
    // At startup, the storage tank passed as a parameter is attached here. Later changes go
    // through onChange_storageTank_xjal().
    if ((storageTank != null))
      storageTank.setDataSource(this);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    // currentCapacity is evaluated at creation, before any filling starts. capacity() must return
    // a positive value that passes the tiny-value check, or the tank's check reports an error.
    currentCapacity = addLevelElements();
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> result = super.getEmbeddedObjects();
    // The superclass may return null, so a fresh list is created before the three embedded agents
    // are added.
    if (result == null)
      result = new LinkedList<Object>();
    result.add(tank);
    result.add(valveIn);
    result.add(valveOut);
    return result;
  }

  @Override
  public AgentList<? extends ProcessTank> getPopulation() {
    return (AgentList<? extends ProcessTank>)super.getPopulation();
  }

  @Override
  public List<? extends ProcessTank> agentsInRange(double distance) {
    return (List<? extends ProcessTank>)super.agentsInRange(distance);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    finished.onDestroy();
    in.onDestroy();
    out.onDestroy();
    tank.onDestroy();
    valveIn.onDestroy();
    valveOut.onDestroy();
    // The rate unit name is logged only when the output is limited; otherwise null is passed.
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidUnitsLogEntry(this, getUnitsForCodeOf_capacity().getName(), limitRateOut ? getUnitsForCodeOf_maxRateOut().getName() : null));
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidStoragesLogEntry(this, tank.amountMin(), tank.amountMax(), tank.amountAverage()));
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidRatesLogEntry(this, "in", tank.in.amountPassed(), tank.in.minRate(), tank.in.maxRate(), tank.in.averageRate()));
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory.fluidRatesLogEntry(this, "out", tank.out.amountPassed(), tank.out.minRate(), tank.out.maxRate(), tank.out.averageRate()));
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    // The embedded agents are finished after the block itself.
    tank.doFinish();
    valveIn.doFinish();
    valveOut.doFinish();
  }

}
