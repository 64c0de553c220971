/*
 * Models a fluid block that takes flow from one of two inputs and passes it to a single output.
 * Flow rates come from constraints that currentTime() registers: constraints from
 * addUnconnectedZeroRate for each port, a balance constraint over in1, in2 and out, a constraint
 * pinning the unselected input to zero, and a cap on the output rate. Changing the selection or
 * the output limit swaps out the matching constraint and calls solve again. A batch received on an
 * input is stored and a zero-delay event is restarted; when it fires, the user hook runs and, if
 * that input is selected at that moment, the batch is copied to out. The rest builds the icon:
 * rate labels, per-port error dots, and one of two lines showing which input feeds the output.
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

/**
 * The four public parameters (selectInput1, limitRateOut, maxRateOut, showBatchesInFlowchart) are
 * also reachable by name through setParameter and getParameter, and are listed by
 * getParameterNames.
 */
public class FluidSelectInput extends FluidBlock {
  /** 
   * The selected input at the moment
   */
  public boolean selectInput1;
  /**
   * Cap on out's rate, rebuilt by makeMaster whenever limitRateOut or maxRateOut changes;
   * beforeInitialize resets it to null.
   */
  private RateConstraint outputMaxRateConstraint;
  /**
   * Pins the unselected input's rate to zero; updateSelectedInputConstraint replaces it each time
   * the selection changes.
   */
  private RateConstraint selectedInputConstraint;
  /** 
   * Constraints that control balance between in1, in2 and out streams
   */
  private RateConstraint in2Constraint;
  /**
   * The port, balance and selection constraints are kept in fields so constraintsToString can
   * print them.
   */
  private RateConstraint outConstraint;
  private RateConstraint in1Constraint;
  private RateConstraint balanceConstraint;
  /** 
   * Whether to impose limit on output rate
   */
  public boolean limitRateOut;
  /** 
   * Defines maximum output rate if 'limitRateOut' is checked
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
  public double maxRateOut;
  /** 
   * If 'true' batches and streams are shown in animation
   */
  public boolean showBatchesInFlowchart;
  /**
   * Output cap used when limitRateOut is false, so an unlimited block is still bounded at 1e10 in
   * cubic meters per second.
   */
  public static final double MAXIMUM_RATE = 1e+10;
  /**
   * Last batch and color accepted on each input. They are compared with equals to drop repeats and
   * cleared by resetBatches.
   */
  private Object in1Batch;
  private Object in2Batch;
  private Color in1Color;
  private Color in2Color;
  /**
   * Built once on the first getParameterNames call. Being static, the same array is shared by
   * every instance.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  @MireMexInternalCodegenAPI
  public boolean _selectInput1_DefaultValue_xjal() {
    return true;
  }

  /**
   * Setting the current value again returns early, so neither the change handler nor onChange
   * runs. Otherwise the handler gets the previous value.
   */
  public void set_selectInput1(boolean value) {
    if (value == selectInput1) {
    	return;
    }
   
    boolean old = selectInput1;    
    
  	selectInput1 = value;    
    
    onChange_selectInput1_xjal(old);
  	
  	onChange();
  }

  /**
   * Re-runs the handler for the current value. The value passed as "old" is the current one.
   */
  protected void onChange_selectInput1() {
  	onChange_selectInput1_xjal(selectInput1);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_selectInput1_xjal(boolean oldValue) {
    if (initOwnerState()) {
      updateSelectedInputConstraint();
      solve(true,false);
    }
    if (selectInput1) {
      if (in1.batch() != null) {
        out.setBatch(in1.batch(), in1.color());
      }
    } else {
      if (in2.batch() != null) {
        out.setBatch(in2.batch(), in2.color());
      }
    }
  }

  @MireMexInternalCodegenAPI
  public boolean _limitRateOut_DefaultValue_xjal() {
    return false;
  }

  /**
   * Same pattern as set_selectInput1: equal values are ignored, and a real change rebuilds the
   * output cap.
   */
  public void set_limitRateOut(boolean value) {
    if (value == limitRateOut) {
    	return;
    }
   
    boolean old = limitRateOut;    
    
  	limitRateOut = value;    
    
    onChange_limitRateOut_xjal(old);
  	
  	onChange();
  }

  protected void onChange_limitRateOut() {
  	onChange_limitRateOut_xjal(limitRateOut);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_limitRateOut_xjal(boolean oldValue) {
    if (initOwnerState()) {
      makeMaster();
      solve(true,false);
    }
  }

  @MireMexInternalCodegenAPI
  public double _maxRateOut_DefaultValue_xjal() {
    return 10;
  }

  /**
   * maxRateOut is always stored in cubic meters per second, so the conversion always starts from
   * that unit.
   */
  public double maxRateOut(FlowRateUnits units) {
    return CUBIC_METER_PER_SECOND.convertTo(maxRateOut, units);
  }

  /**
   * Converts the caller's value into cubic meters per second first, so the field never holds
   * another unit.
   */
  public void set_maxRateOut(double value, FlowRateUnits units) {
    double valueToParam = units.convertTo(value, CUBIC_METER_PER_SECOND);
    set_maxRateOut(valueToParam);
  }

  /**
   * Uses exact double equality, so a value that differs by any amount counts as a change and
   * triggers a re-solve.
   */
  public void set_maxRateOut(double value) {
    if (value == maxRateOut) {
    	return;
    }
   
    double old = maxRateOut;    
    
  	maxRateOut = value;    
    
    onChange_maxRateOut_xjal(old);
  	
  	onChange();
  }

  protected void onChange_maxRateOut() {
  	onChange_maxRateOut_xjal(maxRateOut);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_maxRateOut_xjal(double oldValue) {
    checkNonNegative("maxRateOut", maxRateOut);
    checkTinyDelta("maxRateOut", maxRateOut);
    
    if (initOwnerState()) {
      makeMaster();
      solve(true,false);
    }
  }

  @MireMexInternalCodegenAPI
  public FlowRateUnits getUnitsForCodeOf_maxRateOut() {
    return CUBIC_METER_PER_SECOND;
  }

  @MireMexInternalCodegenAPI
  public FlowRateUnits getUnitsOf_maxRateOut() {
    return CUBIC_METER_PER_SECOND;
  }

  @MireMexInternalCodegenAPI
  public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
    return true;
  }

  public void set_showBatchesInFlowchart(boolean value) {
    if (value == showBatchesInFlowchart) {
    	return;
    }
   
    boolean old = showBatchesInFlowchart;    
    
  	showBatchesInFlowchart = value;    
    
    onChange_showBatchesInFlowchart_xjal(old);
  	
  	onChange();
  }

  protected void onChange_showBatchesInFlowchart() {
  	onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_showBatchesInFlowchart_xjal(boolean oldValue) {}

  /**
   * User hooks, empty here. executeActionOf calls them when the zero-delay events fire.
   */
  public void onNewBatchIn1(Object batch) {}

  public void onNewBatchIn2(Object batch) {}

  public void onRateChange(double rateIn1, double rateIn2, double rateOut) {}

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    selectInput1 = _selectInput1_DefaultValue_xjal();
    limitRateOut = _limitRateOut_DefaultValue_xjal();
    maxRateOut = _maxRateOut_DefaultValue_xjal();
    showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String parameterName, Object value, boolean notify) {
    switch (parameterName) {
      case "maxRateOut":
        if (notify) {
          this.set_maxRateOut(((Number)value).doubleValue());
        } else {
          maxRateOut = ((Number) value).doubleValue();
        }
        return true;
      case "showBatchesInFlowchart":
        if (notify) {
          this.set_showBatchesInFlowchart(((Boolean)value).booleanValue());
        } else {
          showBatchesInFlowchart = ((Boolean) value).booleanValue();
        }
        return true;
      case "limitRateOut":
        if (notify) {
          this.set_limitRateOut(((Boolean)value).booleanValue());
        } else {
          limitRateOut = ((Boolean) value).booleanValue();
        }
        return true;
      case "selectInput1":
        if (notify) {
          this.set_selectInput1(((Boolean)value).booleanValue());
        } else {
          selectInput1 = ((Boolean) value).booleanValue();
        }
        return true;
    }
    return super.setParameter(parameterName, value, notify);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String parameterName) {
    switch (parameterName) {
      case "maxRateOut":
        return (T) ((Double)maxRateOut);
      case "showBatchesInFlowchart":
        return (T) ((Boolean)showBatchesInFlowchart);
      case "limitRateOut":
        return (T) ((Boolean)limitRateOut);
      case "selectInput1":
        return (T) ((Boolean)selectInput1);
    }
    return super.getParameter(parameterName);
  }

  @Override
  public String[] getParameterNames() {
    if (parameterNames == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("selectInput1");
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
    return elementDescriptors8;
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(EventTimeout event) {
    if (event == eventOnNewBatchIn1) return "eventOnNewBatchIn1";
    if (event == eventOnNewBatchIn2) return "eventOnNewBatchIn2";
    if (event == eventOnRateChange) return "eventOnRateChange";
    return super.getNameOf(event);
  }

  @Override
  @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf(EventTimeout event) {
    if (event == eventOnNewBatchIn1) return EVENT_TIMEOUT_MODE_USER;
    if (event == eventOnNewBatchIn2) return EVENT_TIMEOUT_MODE_USER;
    if (event == eventOnRateChange) return EVENT_TIMEOUT_MODE_USER;
    return super.getModeOf(event);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime(EventTimeout event) {
    if (event == eventOnNewBatchIn1) return toModelTime(0, SECOND);
    if (event == eventOnNewBatchIn2) return toModelTime(0, SECOND);
    if (event == eventOnRateChange) return toModelTime(0, SECOND);
    return super.getFirstOccurrenceTime(event);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(EventTimeout event) {
    if (event == eventOnNewBatchIn1) return toModelTime(0, SECOND);
    if (event == eventOnNewBatchIn2) return toModelTime(0, SECOND);
    if (event == eventOnRateChange) return toModelTime(0, SECOND);
    return super.evaluateTimeoutOf(event);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventTimeout event) {
    if (event == eventOnNewBatchIn1) {
      EventTimeout eventOnNewBatchIn1 = event;
      this.onNewBatchIn1(in1Batch);
      if (selectInput1) {
        out.setBatch(in1Batch, in1Color);
      }

      return;
    }
    if (event == eventOnNewBatchIn2) {
      EventTimeout eventOnNewBatchIn2 = event;
      this.onNewBatchIn2(in2Batch);
      if (!selectInput1) {
        out.setBatch(in2Batch, in2Color);
      }

      return;
    }
    if (event == eventOnRateChange) {
      EventTimeout eventOnRateChange = event;
      // Passes the rates of all three ports as they stand after addLevelElements has refreshed
      // them.
      this.onRateChange(in1.rate(), in2.rate(), out.rate());
      return;
    }
    super.executeActionOf(event);
  }

  /**
   * Each input port forwards received batches to its own receive method. The output port has no
   * such override because batches leave through it.
   */
  public FluidInPort in1 = new FluidInPort(this) {
    @Override
    void onBatchReceived(Object batch, Color color) {
      receiveBatchIn1(batch, color);
    }
  };
  public FluidOutPort out = new FluidOutPort(this) {};
  public FluidInPort in2 = new FluidInPort(this) {
    @Override
    void onBatchReceived(Object batch, Color color) {
      receiveBatchIn2(batch, color);
    }
  };
  public EventTimeout eventOnNewBatchIn1 = new EventTimeout(this);
  public EventTimeout eventOnNewBatchIn2 = new EventTimeout(this);
  public EventTimeout eventOnRateChange = new EventTimeout(this);

  @Override
  boolean connectTo(FluidPort p, FluidBlock block) {
    if (!super.connectTo(p, block)) {
      return false;
    }

    if (p != in1) {
      in1.propagate(block);
    }
    if (p != in2) {
      in2.propagate(block);
    }
    if (p != out) {
      out.propagate(block);
    }
    return true;
  }

  @Override
  int reserveRates(int index) {
    index = in1.assignIndex(index);
    index = in2.assignIndex(index);
    return out.assignIndex(index);
  }

  @Override
  void currentTime() {
    in1Constraint = addUnconnectedZeroRate(in1);
    in2Constraint = addUnconnectedZeroRate(in2);
    outConstraint = addUnconnectedZeroRate(out);
    balanceConstraint = addSumRate(in1, in2, out);
    updateSelectedInputConstraint();
    makeMaster();  
  }

  /** 
   * Updates the port rates and restarts the rate change event when any of the rates has changed.
   */
  @Override
  void addLevelElements() {
    // Compares each port's stored rate with the solved value from getRate. If any one differs, all
    // three ports are refreshed together and a single rate-change event is scheduled.
    if (in1.rate() != getRate(in1) || in2.rate() != getRate(in2) || out.rate() != getRate(out)) {
      in1.updateRate();
      in2.updateRate();
      out.updateRate();
      eventOnRateChange.restart();
    }
  }

  /**
   * Removes the old cap before adding a new one, so only one cap on out is ever registered. On the
   * first call the field is still null.
   */
  private void makeMaster() {
    removeConstraint(outputMaxRateConstraint);
    outputMaxRateConstraint = addMaxRate(out, addLevelElements2());
  }

  /**
   * Flips the selection through the setter and reports the new input number. Example: with in1
   * selected, the call selects in2 and returns 2.
   */
  public int toggle() {
    set_selectInput1(!selectInput1);
    return (selectInput1 ? 1 : 2);
  }

  /**
   * Selecting in1 pins in2 to zero rate, and the reverse.
   */
  private void updateSelectedInputConstraint() {
    removeConstraint(selectedInputConstraint);
    selectedInputConstraint = (selectInput1 ? addZeroRate(in2) : addZeroRate(in1));
  }

  /**
   * Only 1 or 2 passes checkInRange. 1 selects in1 and 2 selects in2.
   */
  public void select(int input) {
    checkInRange("input in select()", input, 1, 2);
    set_selectInput1(input == 1);
  }

  @Override
  public String toString() {
    String s = getFullName() + " - " + "FluidSelectInput" + "\n";
    s = s + "in1: " + "Rate = " + formatFlowRateUnits(in1.rate(), getFlowRateUnits()) + "\n";    
    s = s + "  " + "Amount passed = " + formatAmountUnits(in1.amountPassed(), getAmountUnits2()) + "\n";  
    s = s + "  " + "Priority = " + getCount(in1) + "\n";  
    s = s + "in2: " + "Rate = " + formatFlowRateUnits(in2.rate(), getFlowRateUnits()) + "\n";    
    s = s + "  " + "Amount passed = " + formatAmountUnits(in2.amountPassed(), getAmountUnits2()) + "\n";  
    s = s + "  " + "Priority = " + getCount(in2) + "\n";  
    s = s + "out: " + "Rate = " + formatFlowRateUnits(out.rate(), getFlowRateUnits()) + "\n";    
    s = s + "  " + "Amount passed = " + formatAmountUnits(out.amountPassed(), getAmountUnits2()) + "\n";  
    s = s + "  " + "Priority = " + getCount(out) + "\n";  
    // Shows the effective cap, so an unlimited block prints MAXIMUM_RATE.
    s = s + "Maximum output rate = " + formatFlowRateUnits(addLevelElements2(), getFlowRateUnits()) + "\n";
    s = s + "Selected input: " + (selectInput1 ? "1" : "2") + "\n";    
    s = s + "Batch at output: " + (out.batch()) + "\n";    
    return s;
  }

  /**
   * The block's throughput is measured at the output port only.
   */
  public double amountPassed() {
    return out.amountPassed();
  }

  /**
   * Ignores null and a batch equal to the stored one, so the event restarts only on a real change.
   * The first batch always passes because equals(null) is false for it.
   */
  private void receiveBatchIn1(Object batch, Color col) {
    if (batch != null && !(batch.equals(in1Batch))) {
      in1Batch = batch;
      in1Color = col;
      eventOnNewBatchIn1.restart();
    }
  }

  private void receiveBatchIn2(Object batch, Color col) {
    if (batch != null && !(batch.equals(in2Batch))) {
      in2Batch = batch;
      in2Color = col;
      eventOnNewBatchIn2.restart();
    }
  }

  /**
   * Example: with limitRateOut false the result is 1e10; with it true and maxRateOut 10, the
   * result is 10.
   */
  private double addLevelElements2() {
    return limitRateOut ? maxRateOut : MAXIMUM_RATE;
  }

  @Override
  void onLevelsCreated() {
    in1.resetIndex();
    in2.resetIndex();
    out.resetIndex();
  }

  @Override
  void beforeInitialize() {
    in1Constraint = null;
    in2Constraint = null;
    outConstraint = null;
    balanceConstraint = null;
    selectedInputConstraint = null;
    outputMaxRateConstraint = null;
  }

  public double amountPassed(AmountUnits units) {
    // Rejects units of the wrong amount type, then converts from cubic meters, the unit
    // amountPassed() reports in.
    checkAmountType(units.getAmountType());
    return CUBIC_METER.convertTo(amountPassed(), units);
  }

  @Override
  AmountType defaultAmountType() {
    AmountType amountType = AmountType.ANY;
    if (limitRateOut) {
      amountType = getUnitsForCodeOf_maxRateOut().getAmountUnits().getAmountType();
    }
    return amountType;
  }

  /**
   * Reports the output port's rate.
   */
  public double currentRate() {
    return out.rate();
  }

  public double currentRate(FlowRateUnits units) {
    // Same unit checking as amountPassed(units), converting from cubic meters per second.
    checkAmountType(units.getAmountUnits().getAmountType());
    return CUBIC_METER_PER_SECOND.convertTo(currentRate(), units);
  }

  @Override
  FlowRateUnits getFlowRateUnits() {
    return getUnitsForCodeOf_maxRateOut();
  }

  @Override
  void afterInitialize() {
    super.afterInitialize();
    
    in1.propagate(this);
    in2.propagate(this);
    out.propagate(this);
  }

  @Override
  public String constraintsToString() {
    String str = "";
    if (in1Constraint != null) {
      str = str + in1Constraint + "\n";
    }
    if (in2Constraint != null) {
      str = str + in2Constraint + "\n";
    }
    if (outConstraint != null) {
      str = str + outConstraint + "\n";
    }
    if (balanceConstraint != null) {
      str = str + balanceConstraint + "\n";
    }
    if (selectedInputConstraint != null) {
      str = str + selectedInputConstraint + "\n";
    }
    if (outputMaxRateConstraint != null) {
      str = str + outputMaxRateConstraint;
    }
    return str;
  }

  @Override
  public void resetStats() {
    in1.resetStats();
    in2.resetStats();
    out.resetStats();
  }

  private double onLevelsCreated2() {
    return time();
  }

  /**
   * levels8 is the parent's levels plus level2, both set in updateStructure.
   */
  protected Level level2;
  private Level[] levels8;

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

  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground2_pointsDX_xjal() {
    return new double[]{0,-10,-20};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground2_pointsDY_xjal() {
    return new double[]{0,0, 20};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground2_pointsDZ_xjal() {
    return new double[]{0,0,0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return new double[]{0,0,-7,-7};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[]{0,-7,-7,0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return new double[]{0,0,0,0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDX_xjal() {
    return new double[]{0,-7,-7};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDY_xjal() {
    return new double[]{0,0,+7};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDZ_xjal() {
    return new double[]{0,0,0};
  }

  @MireMexInternalCodegenAPI
  protected static final Font _commentText_Font = new Font("SansSerif", Font.PLAIN, 12);
  @MireMexInternalCodegenAPI
  protected static final Font _commentText1_Font = _commentText_Font;
  @MireMexInternalCodegenAPI
  private void onCreateBeforeLevels() {
    level2.addAll(new LevelElement[]{commentLine, commentText, commentLine1, commentText1});
  }

  /**
   * The two background lines share the same color, with alpha enabled.
   */
  protected static final Color _iconBackground2_Line_Color = new Color(-11051052 , true);
  protected static final Color _iconBackground1_Line_Color = new Color(-11051052 , true);
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn1_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = _iconInfoIn1_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn2_Font = _iconInfoIn1_Font;
  /**
   * Shape indices passed to onShapeClick to tell which shape was clicked. _SHAPE_NEXT_ID_xjal is
   * the first unused index.
   */
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn1 = 3;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 4;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn2 = 5;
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
  protected static final int _indicatorIn1Error = 11;
  @MireMexInternalCodegenAPI
  protected static final int _indicatorOutError = 12;
  @MireMexInternalCodegenAPI
  protected static final int _indicatorIn2Error = 13;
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
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 19;
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick( int shapeIndex, int sequentialNumber, double x, double y ) {
    switch ( shapeIndex ) {
      case _iconInfo: {
        ShapeGroup shape = iconInfo;
        setCountersVisible( false );
        return false;
      }
      case _iconBackground2: {
        ShapePolyLine shape = iconBackground2;
        return true;
      }
      case _iconBackground1: {
        ShapeLine shape = iconBackground1;
        return true;
      }
      case _iconInfoButton: {
        ShapePolyLine shape = iconInfoButton;
        if ( !isCountersVisible() ) {
        setCountersVisible( true );
        
        }else {
        setCountersVisible( false );
        
        }
        return false;
      }
      default: {
        return super.onShapeClick( shapeIndex, sequentialNumber, x, y );
      }
    }
  }

  /**
   * Built once per class from FluidSelectInput.class and returned for every instance.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors8 = createElementDescriptors(FluidSelectInput.class);
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  @MireMexInternalCodegenAPI
  private void updateIn1Label(ShapeText textBox) {
    textBox.setX ( 0 );
    textBox.setY ( 0 );
    textBox.setText( in1.rate() );
  }

  @MireMexInternalCodegenAPI
  private void updateOutLabel(ShapeText textBox) {
    textBox.setX ( 24 );
    textBox.setY ( 0 );
    textBox.setText( out.rate() );
  }

  @MireMexInternalCodegenAPI
  private void updateIn2Label(ShapeText textBox) {
    textBox.setX ( 0 );
    textBox.setY ( 20 );
    textBox.setText( in2.rate() );
  }

  @MireMexInternalCodegenAPI
  private void updateIconInfoVisibility(ShapeGroup group) {
    group.setVisible( isCountersVisible() );
  }

  @MireMexInternalCodegenAPI
  private void updateIconBackground2(ShapePolyLine polyline) {
    boolean isVisible = !selectInput1;
    polyline.setVisible( isVisible );
    if ( isVisible ) {
      polyline.setLineColor( FluidColors.lineColor( amountPassed() > 0,
       showBatchesInFlowchart,
       out.rate(),
       out.color() ) );
    }
  }

  @MireMexInternalCodegenAPI
  private void updateIconBackground1(ShapeLine line) {
    boolean isVisible = selectInput1;
    line.setVisible( isVisible );
    if ( isVisible ) {
      line.setColor( FluidColors.lineColor( amountPassed() > 0,
       showBatchesInFlowchart,
       out.rate(),
       out.color() ) );
    }
  }

  @MireMexInternalCodegenAPI
  private void setIconInfoButtonFill(ShapePolyLine polyline) {
    polyline.setFillColor( FluidColors.infoButtonFill );
  }

  @MireMexInternalCodegenAPI
  private void setIconInfoButtonLineColor(ShapePolyLine polyline) {
    polyline.setLineColor( ColorConstants.white);
  }

  @MireMexInternalCodegenAPI
  private void updateIn1ErrorIndicator(ShapeOval oval) {
    boolean isVisible = in1.isError();
    oval.setVisible( isVisible );
    if ( isVisible ) {
      oval.setX ( 0 );
      oval.setY ( 0 );
      oval.setFillColor( FluidColors.errorColor );
    }
  }

  @MireMexInternalCodegenAPI
  private void updateOutErrorIndicator(ShapeOval oval) {
    boolean isVisible = out.isError();
    oval.setVisible( isVisible );
    if ( isVisible ) {
      oval.setX ( 20 );
      oval.setY ( 0 );
      oval.setFillColor( FluidColors.errorColor );
    }
  }

  @MireMexInternalCodegenAPI
  private void updateIn2ErrorIndicator(ShapeOval oval) {
    boolean isVisible = in2.isError();
    oval.setVisible( isVisible );
    if ( isVisible ) {
      oval.setX ( 0 );
      oval.setY ( 20 );
      oval.setFillColor( FluidColors.errorColor );
    }
  }

  @Override
  public Level[] getLevels() {
    return levels8;
  }

  protected ShapeText iconInfoIn1;
  protected ShapeText iconInfoOut;
  protected ShapeGroup iconInfo;
  protected ShapeLine iconBackground1;
  protected ShapeText iconInfoIn2;
  protected ShapePolyLine iconBackground2;
  protected ShapeGroup iconIndicators;
  protected ShapeOval indicatorOutError;
  protected ShapeOval indicatorIn1Error;
  protected ShapePolyLine iconInfoButton;
  protected ShapePolyLine iconInfoButtonLine;
  protected ShapeOval indicatorIn2Error;
  protected ShapeLine commentLine;
  protected ShapeText commentText;
  protected ShapeLine commentLine1;
  protected ShapeText commentText1;
  @MireMexInternalCodegenAPI
  private void onCreateEnd() {
    iconInfoIn1 = new ShapeText( SHAPE_DRAW_2D, true,  6,  1,  0,  0, ColorConstants.blue ,  ".", _iconInfoIn1_Font, ALIGNMENT_RIGHT) {
      public void updateDynamicProperties() { updateIn1Label(this); super.updateDynamicProperties(); }
    };

    iconInfoOut = new ShapeText( SHAPE_DRAW_2D, true,  5, -2,  0,  0, ColorConstants.blue ,  ".", _iconInfoOut_Font, ALIGNMENT_LEFT) {
      public void updateDynamicProperties() { updateOutLabel(this); super.updateDynamicProperties(); }
    };

    iconInfoIn2 = new ShapeText( SHAPE_DRAW_2D, true,  6,  2,  0,  0, ColorConstants.blue ,  ".", _iconInfoIn2_Font, ALIGNMENT_RIGHT) {
      public void updateDynamicProperties() { updateIn2Label(this); super.updateDynamicProperties(); }
    };

    iconBackground2 = new ShapePolyLine( SHAPE_DRAW_2D, true, 70, 50, 0, _iconBackground2_Line_Color, null, 3, _iconBackground2_pointsDX_xjal(), _iconBackground2_pointsDY_xjal(), _iconBackground2_pointsDZ_xjal(), false, 10, 3,
LINE_STYLE_SOLID
) {
      public void updateDynamicProperties() { updateIconBackground2(this); super.updateDynamicProperties(); }
      @MireMexInternalCodegenAPI
      public boolean onClick( double x, double y ) {
        return onShapeClick( _iconBackground2, 0, x, y );
      }
    };

    iconBackground1 = new ShapeLine( SHAPE_DRAW_2D, true, 50, 50, 0, _iconBackground1_Line_Color, 20,  0,  0, 3, 10,
LINE_STYLE_SOLID
) {
      public void updateDynamicProperties() { updateIconBackground1(this); super.updateDynamicProperties(); }
      @MireMexInternalCodegenAPI
      public boolean onClick( double x, double y ) {
        return onShapeClick( _iconBackground1, 0, x, y );
      }
    };

    iconInfoButton = new ShapePolyLine( SHAPE_DRAW_2D, true, 68, 59, 0, null, null, 4, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1,
LINE_STYLE_SOLID
) {
      public void updateDynamicProperties() { setIconInfoButtonFill(this); super.updateDynamicProperties(); }
      @MireMexInternalCodegenAPI
      public boolean onClick( double x, double y ) {
        return onShapeClick( _iconInfoButton, 0, x, y );
      }
    };

    iconInfoButtonLine = new ShapePolyLine( SHAPE_DRAW_2D, true, 68, 52, 0, null, null, 3, _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(), _iconInfoButtonLine_pointsDZ_xjal(), false, 10, 1,
LINE_STYLE_SOLID
) {
      public void updateDynamicProperties() { setIconInfoButtonLineColor(this); super.updateDynamicProperties(); }
    };

    indicatorIn1Error = new ShapeOval( SHAPE_DRAW_2D, true, 16,  9,  0,  0, null, null, 6, 6, 10, 0,
LINE_STYLE_SOLID
) {
      public void updateDynamicProperties() { updateIn1ErrorIndicator(this); super.updateDynamicProperties(); }
    };

    indicatorOutError = new ShapeOval( SHAPE_DRAW_2D, true, 15,  7,  0,  0, null, null, 6, 6, 0, 3,
LINE_STYLE_SOLID
) {
      public void updateDynamicProperties() { updateOutErrorIndicator(this); super.updateDynamicProperties(); }
    };

    indicatorIn2Error = new ShapeOval( SHAPE_DRAW_2D, true, 15,  7,  0,  0, null, null, 6, 6, 0, 3,
LINE_STYLE_SOLID
) {
      public void updateDynamicProperties() { updateIn2ErrorIndicator(this); super.updateDynamicProperties(); }
    };

    commentLine = new ShapeLine( SHAPE_DRAW_2D, false,140,300,0, ColorConstants.black, 620,  0,  0, 1, 10,
LINE_STYLE_SOLID
);
    commentLine.setVisible(false);
    commentText = new ShapeText( SHAPE_DRAW_2D, false,140,285,0,  0, ColorConstants.black ,  "Batches", _commentText_Font, ALIGNMENT_LEFT);
    commentText.setVisible(false);
    commentLine1 = new ShapeLine( SHAPE_DRAW_2D, false,140,500,0, ColorConstants.black, 620,  0,  0, 1, 10,
LINE_STYLE_SOLID
);
    commentLine1.setVisible(false);
    commentText1 = new ShapeText( SHAPE_DRAW_2D, false,140,485,0,  0, ColorConstants.black ,  "Animation", _commentText1_Font, ALIGNMENT_LEFT);
    commentText1.setVisible(false);
  }

  @MireMexInternalCodegenAPI
  private void createLevel() {
    iconInfo = new ShapeGroup( this, SHAPE_DRAW_2D, true, 50, 50, 0, 0, new Object[] 
    {iconInfoIn1, iconInfoOut, iconInfoIn2}
    ) {
      public void updateDynamicProperties() { updateIconInfoVisibility(this); super.updateDynamicProperties(); }
      @MireMexInternalCodegenAPI
      public boolean onClick( double x, double y ) {
        return onShapeClick( _iconInfo, 0, x, y );
      }
    };

    iconIndicators = new ShapeGroup( this, SHAPE_DRAW_2D, true, 50, 50, 0, 0, new Object[] 
    {indicatorIn1Error, indicatorOutError, indicatorIn2Error}
    );
  }

  @MireMexInternalCodegenAPI
  private void initializeStructure() {
  }

  private void updateStructure() {
    // Creates level2, combines it with the parent's levels into levels8, and then builds the
    // shapes.
    level2 = new Level( this, "level2", SHAPE_DRAW_2D3D, 0, true, true);
    levels8 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level2});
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
  public String getNameOf(Port<?, ?> port) {
    if (port == in1) return "in1";
    if (port == out) return "out";
    if (port == in2) return "in2";
    return super.getNameOf(port);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    this.onOwnerInit();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    this.resetVariables();
  }

  @MireMexInternalCodegenAPI
  private void resetVariables() {
    this.updateStructure();
    this.onOwnerInit();
  }

  @MireMexInternalCodegenAPI
  private void onOwnerInit() {
  }

  /**
   * resetVariables builds the level and shapes immediately, so doCreate can use them.
   */
  public FluidSelectInput(Engine engine, Agent owner, AgentList<? extends FluidSelectInput> population) {
    super(engine, owner, population);
    resetVariables();
  }

  public FluidSelectInput() {}

  /**
   * Marks the parameters as set and writes the fields directly, so no validation or change handler
   * runs until onStartup checks maxRateOut.
   */
  public FluidSelectInput(boolean selectInput1, boolean limitRateOut, double maxRateOut, boolean showBatchesInFlowchart) {
    this.markParametersAreSet();
    this.selectInput1 = selectInput1;
    this.limitRateOut = limitRateOut;
    this.maxRateOut = maxRateOut;
    this.showBatchesInFlowchart = showBatchesInFlowchart;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Order matters: batches are cleared, the groups are built, comment shapes are added to
    // level2, level2 is initialized, and only then are the presentation and icon set up with those
    // shapes.
    super.doCreate();
    resetBatches();
    
    Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    
    createLevel();
    
    onCreateBeforeLevels();
    level2.initialize();
    
    presentation.initialize_xjal(false, false, 
    new Object[] {level2});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.FluidSelectInput.icon", "modelElementDescriptors"), true, true, new Object[]{iconInfo, iconBackground2, iconBackground1, iconInfoButton, iconInfoButtonLine, iconIndicators});
    icon.setIconOffsets(50,40);
    setupInitialConditions_xjal(FluidSelectInput.class);
    initializeStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Starts the three events after the parent starts. Each later fire comes from a restart.
    super.doStart();
    eventOnNewBatchIn1.start();
    eventOnNewBatchIn2.start();
    eventOnRateChange.start();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();
    // The flag makes this body run once even if onStartup is called again. It validates
    // maxRateOut, activates the ports, then joins all three.
    if (!startUpExecutedWorkaround) {
    	
      startUpExecutedWorkaround = true;
      checkNonNegative("maxRateOut", maxRateOut);
    	checkTinyDelta("maxRateOut", maxRateOut);
      in1.activate();
      in2.activate();
      out.activate();
      joinThreePorts(in1, in2, out);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    // Clears the stored batches so the first batch after setup is always accepted.
    resetBatches();
  }

  @MireMexInternalCodegenAPI
  private void resetBatches() {
    in1Batch = null;
    in2Batch = null;
    in1Color = null;
    in2Color = null;
  }

  @SuppressWarnings("unchecked")
  public AgentList<? extends FluidSelectInput> getPopulation() {
    return (AgentList<? extends FluidSelectInput>) super.getPopulation();
  }

  @SuppressWarnings("unchecked")
  public List<? extends FluidSelectInput> agentsInRange(double range) {
    return (List<? extends FluidSelectInput>) super.agentsInRange(range);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator origin) {
    // None of the three internal events is logged to the database.
    if (origin == eventOnNewBatchIn1) {
      return false;
    }
    if (origin == eventOnNewBatchIn2) {
      return false;
    }
    if (origin == eventOnRateChange) {
      return false;
    }
    return super.isLoggingToDB(origin);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    eventOnNewBatchIn1.onDestroy();
    eventOnNewBatchIn2.onDestroy();
    eventOnRateChange.onDestroy();
    
    in1.onDestroy();
    out.onDestroy();
    in2.onDestroy();
    super.onDestroy();
  }

}
