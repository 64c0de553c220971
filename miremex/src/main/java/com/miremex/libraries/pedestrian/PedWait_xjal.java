package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Delays pedestrians for a given time or until they are freed or cancelled.
 */
public class PedWait_xjal<T extends Agent> extends PedBlock_xjal {
  /**
   * Type of delay.
   */
  public PedConstants.DelayType delayType;
  /**
   * Passed to the maximum capacity setting of the embedded delay block.
   */
  public boolean maximumCapacity;
  /**
   * Capacity of the embedded delay block.
   */
  public int capacity;
  /**
   * Push protocol of the cancel block.
   */
  public boolean forcePushOnCancel;
  /**
   * Passed to the wait commands of the pedestrians in this block.
   */
  public boolean abideSocialDistancing;
  /**
   * Cached names of the parameters, see #getParameterNames().
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  public static final PedConstants.DelayType DELAY_TIMEOUT = PedConstants.DelayType.TIMEOUT;
  public static final PedConstants.DelayType DELAY_MANUAL = PedConstants.DelayType.MANUAL;
  /**
   * One wait command per pedestrian currently in the delay, in order of entry. A key being present
   * is what contains() tests. An entry is added when the delay's onEnter fires and removed on
   * exit, cancel or remove().
   */
  private LinkedHashMap<T, WaitCommand> commands = new LinkedHashMap<>();
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors26 = createElementDescriptors(
      PedWait_xjal.class);
  /**
   * Number of statecharts defined for this agent type.
   */
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  /**
   * Delay block
   */
  public Delay<T> processBlock;
  /**
   * Cancel block
   */
  public Enter<T> cancelBlock;
  /**
   * Transfer the entity into successor block
   */
  public PlainTransfer<T> exitBlock;
  /**
   * Font of ParametersLabel shape.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
  /**
   * Font of FunctionsLabel shape.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
  /**
   * Font of VariablesLabel shape.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
  /**
   * Font of text16 shape.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _text16_Font = new Font("SansSerif", Font.BOLD, 14);
  /**
   * Fill color of roundRectangle shape.
   */
  protected static final Color _roundRectangle_Fill_Color = new Color(0x6D9ACD32, true);
  /**
   * polyline2 shape. This field is for internal use only. Use polyline2.
   */
  @MireMexInternalCodegenAPI
  protected static final int _polyline2 = 2;
  /**
   * line1 shape. This field is for internal use only. Use line1.
   */
  @MireMexInternalCodegenAPI
  protected static final int _line1 = 3;
  /**
   * line2 shape. This field is for internal use only. Use line2.
   */
  @MireMexInternalCodegenAPI
  protected static final int _line2 = 4;
  /**
   * oval shape. This field is for internal use only. Use oval.
   */
  @MireMexInternalCodegenAPI
  protected static final int _oval = 5;
  /**
   * line shape. This field is for internal use only. Use line.
   */
  @MireMexInternalCodegenAPI
  protected static final int _line = 6;
  /**
   * line3 shape. This field is for internal use only. Use line3.
   */
  @MireMexInternalCodegenAPI
  protected static final int _line3 = 7;
  /**
   * ParametersLabel shape. This field is for internal use only. Use ParametersLabel.
   */
  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 8;
  /**
   * FunctionsLabel shape. This field is for internal use only. Use FunctionsLabel.
   */
  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 9;
  /**
   * VariablesLabel shape. This field is for internal use only. Use VariablesLabel.
   */
  @MireMexInternalCodegenAPI
  protected static final int _VariablesLabel = 10;
  /**
   * roundRectangle1 shape. This field is for internal use only. Use roundRectangle1.
   */
  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle1 = 11;
  /**
   * roundRectangle shape. This field is for internal use only. Use roundRectangle.
   */
  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle = 12;
  /**
   * text16 shape. This field is for internal use only. Use text16.
   */
  @MireMexInternalCodegenAPI
  protected static final int _text16 = 13;
  /**
   * group10 shape. This field is for internal use only. Use group10.
   */
  @MireMexInternalCodegenAPI
  protected static final int _group10 = 14;
  /**
   * Id of the next created shape.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 15;
  /**
   * Polyline 2 shape on the agent's presentation.
   */
  protected ShapePolyLine polyline2;
  /**
   * Line 1 shape on the agent's presentation.
   */
  protected ShapeLine line1;
  /**
   * Line 2 shape on the agent's presentation.
   */
  protected ShapeLine line2;
  /**
   * Oval shape on the agent's presentation.
   */
  protected ShapeOval oval;
  /**
   * Line shape on the agent's presentation.
   */
  protected ShapeLine line;
  /**
   * Line 3 shape on the agent's presentation.
   */
  protected ShapeLine line3;
  /**
   * ParametersLabel shape on the agent's presentation.
   */
  protected ShapeText ParametersLabel;
  /**
   * FunctionsLabel shape on the agent's presentation.
   */
  protected ShapeText FunctionsLabel;
  /**
   * VariablesLabel shape on the agent's presentation.
   */
  protected ShapeText VariablesLabel;
  /**
   * RoundRectangle 1 shape on the agent's presentation.
   */
  protected ShapeRoundedRectangle roundRectangle1;
  /**
   * RoundRectangle shape on the agent's presentation.
   */
  protected ShapeRoundedRectangle roundRectangle;
  /**
   * Text16 shape on the agent's presentation.
   */
  protected ShapeText text16;
  /**
   * Group 10 shape on the agent's presentation.
   */
  protected ShapeGroup group10;
  /**
   * Level 1
   */
  protected Level level1;
  private Level[] levels27;
  /**
   * Incoming port
   */
  public Port<Object, Object> in = new Port(this);
  /**
   * Outgoing port
   */
  public Port<Object, Object> out = new Port(this);
  /**
   * Port for cancelled pedestrians
   */
  public Port<Object, Object> ccl = new Port(this);
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedLevel_xjal pedLevel_xjal;
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedSettings pedSettings;
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedElevator pedElevator;
  
  /**
   * Returns the default value of parameter delayType.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.DelayType _delayType_DefaultValue_xjal() {
    PedWait_xjal self = this;
    return DELAY_TIMEOUT;
  }
  
  /**
   * Setting the same value does nothing. Otherwise the field is written first, because
   * onChange_delayType_xjal reads the field rather than its argument, and then the general
   * onChange runs.
   */
  public void set_delayType(final PedConstants.DelayType p) {
    if (!(p == delayType)) {
      final PedConstants.DelayType oldVal = this.delayType;
      this.delayType = p;
      onChange_delayType_xjal(oldVal);
      onChange();
    }
  }
  
  /**
   * The current value is passed where the old one is expected. This is harmless because the
   * handler ignores its argument.
   */
  protected void onChange_delayType() {
    onChange_delayType_xjal(delayType);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_delayType_xjal(final PedConstants.DelayType oldDelayType) {
    // This pushes the new type into the running delay block, so processBlock must already exist.
    // setupBlock creates it in both constructor paths that call it.
    processBlock.set_type(this.delayType.toDelayType());
  }
  
  /**
   * Returns the target of the pedestrian while it waits in this block.
   */
  public NodeTarget target(T thePed) {
    PedWait_xjal self = this;
    // null is the default target, and it is stored unchanged in the wait command.
    return null;
  }
  
  /**
   * Returns the delay time of the pedestrian in seconds.
   */
  public double delayTimeout(T thePed) {
    PedWait_xjal self = this;
    return 0.0;
  }
  
  /**
   * Returns the default value of parameter maximumCapacity.
   */
  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity_DefaultValue_xjal() {
    PedWait_xjal self = this;
    return true;
  }
  
  public void set_maximumCapacity(final boolean p) {
    if (!(p == maximumCapacity)) {
      final boolean oldVal = this.maximumCapacity;
      this.maximumCapacity = p;
      onChange_maximumCapacity_xjal(oldVal);
      onChange();
    }
  }
  
  protected void onChange_maximumCapacity() {
    onChange_maximumCapacity_xjal(maximumCapacity);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity_xjal(final boolean oldMaximumCapacity) {
    processBlock.set_maximumCapacity(this.maximumCapacity);
  }
  
  /**
   * Returns the default value of parameter capacity.
   */
  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() {
    PedWait_xjal self = this;
    return 1;
  }
  
  public void set_capacity(final int p) {
    if (!(p == capacity)) {
      final int oldVal = this.capacity;
      this.capacity = p;
      onChange_capacity_xjal(oldVal);
      onChange();
    }
  }
  
  protected void onChange_capacity() {
    onChange_capacity_xjal(capacity);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_capacity_xjal(final int oldCapacity) {
    processBlock.set_capacity(this.capacity);
  }
  
  /**
   * Rotation of the pedestrian in the animation while it waits
   */
  public double animationRotation(T thePed) {
    // NaN is the default and is also the value used to clear the rotation when a pedestrian
    // leaves.
    PedWait_xjal self = this;
    return Double.NaN;
  }
  
  /**
   * Callback function that is called when a pedestrian enters the Wait block
   */
  public void onEnter(T thePed) {
    PedWait_xjal self = this;
  }
  
  /**
   * Callback function that is called when a pedestrian leaves the Wait block to continue the flow
   */
  public void onExit(T thePed) {
    PedWait_xjal self = this;
  }
  
  /**
   * Callback function that is called when a pedestrian gets canceled
   */
  public void onCancel(T thePed) {
    PedWait_xjal self = this;
  }
  
  /**
   * Callback function that is called when a pedestrian exits the delay.
   */
  public void onAtExit(T thePed) {
    PedWait_xjal self = this;
  }
  
  /**
   * Returns the default value of parameter forcePushOnCancel.
   */
  @MireMexInternalCodegenAPI
  public boolean _forcePushOnCancel_DefaultValue_xjal() {
    PedWait_xjal self = this;
    return true;
  }
  
  public void set_forcePushOnCancel(final boolean p) {
    if (!(p == forcePushOnCancel)) {
      final boolean oldVal = this.forcePushOnCancel;
      this.forcePushOnCancel = p;
      onChange_forcePushOnCancel_xjal(oldVal);
      onChange();
    }
  }
  
  protected void onChange_forcePushOnCancel() {
    onChange_forcePushOnCancel_xjal(forcePushOnCancel);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_forcePushOnCancel_xjal(final boolean oldForcePushOnCancel) {
    cancelBlock.set_pushProtocol(this.forcePushOnCancel);
  }
  
  /**
   * Returns the default value of parameter abideSocialDistancing.
   */
  @MireMexInternalCodegenAPI
  public boolean _abideSocialDistancing_DefaultValue_xjal() {
    PedWait_xjal self = this;
    return true;
  }
  
  public void set_abideSocialDistancing(final boolean p) {
    if (!(p == abideSocialDistancing)) {
      final boolean oldVal = this.abideSocialDistancing;
      this.abideSocialDistancing = p;
      onChange_abideSocialDistancing_xjal(oldVal);
      onChange();
    }
  }
  
  protected void onChange_abideSocialDistancing() {
    onChange_abideSocialDistancing_xjal(abideSocialDistancing);
  }
  
  /**
   * This does nothing on purpose as far as this block goes. The value is only read when new
   * commands are built in addCommand.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_abideSocialDistancing_xjal(final boolean oldAbideSocialDistancing) {
  }
  
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    delayType = _delayType_DefaultValue_xjal();
    maximumCapacity = _maximumCapacity_DefaultValue_xjal();
    capacity = _capacity_DefaultValue_xjal();
    forcePushOnCancel = _forcePushOnCancel_DefaultValue_xjal();
    abideSocialDistancing = _abideSocialDistancing_DefaultValue_xjal();
  }
  
  /**
   * The switch compares the name's hash first and then confirms with equals, so a different name
   * with the same hash falls through to the superclass. With runOnChange the setter is used, which
   * updates the embedded blocks only if the value differs. Without it only the field is written
   * and the embedded blocks keep the old value. A value of the wrong type throws
   * ClassCastException, and a null Boolean fails on unboxing.
   */
  @Override
  public boolean setParameter(final String name, final Object value, boolean runOnChange) {
    switch (name.hashCode()) {
      case -469089443: {
        if (!name.equals("delayType")) {
          break;
        }
        if (runOnChange) {
          set_delayType(((PedConstants.DelayType) value));
        } else {
          this.delayType = ((PedConstants.DelayType) value);
        }
        return true;
      }
      case -123662598: {
        if (!name.equals("maximumCapacity")) {
          break;
        }
        if (runOnChange) {
          set_maximumCapacity(((Boolean) value));
        } else {
          this.maximumCapacity = ((Boolean) value);
        }
        return true;
      }
      case -67824454: {
        if (!name.equals("capacity")) {
          break;
        }
        if (runOnChange) {
          // Any Number is accepted and truncated, for example 2.7 becomes capacity 2.
          set_capacity(((Number) value).intValue());
        } else {
          this.capacity = ((Number) value).intValue();
        }
        return true;
      }
      case 372716798: {
        if (!name.equals("forcePushOnCancel")) {
          break;
        }
        if (runOnChange) {
          set_forcePushOnCancel(((Boolean) value));
        } else {
          this.forcePushOnCancel = ((Boolean) value);
        }
        return true;
      }
      case 1784163272: {
        if (!name.equals("abideSocialDistancing")) {
          break;
        }
        if (runOnChange) {
          set_abideSocialDistancing(((Boolean) value));
        } else {
          this.abideSocialDistancing = ((Boolean) value);
        }
        return true;
      }
      default:
        break;
    }
    return super.setParameter(name, value, runOnChange);
  }
  
  /**
   * Primitive parameters are returned boxed. The caller's type argument is not checked, so a
   * mismatched type fails only where the result is used.
   */
  @Override
  public <T> T getParameter(final String name) {
    switch (name.hashCode()) {
      case -469089443: {
        if (!name.equals("delayType")) {
          break;
        }
        return ((T) this.delayType);
      }
      case -123662598: {
        if (!name.equals("maximumCapacity")) {
          break;
        }
        return ((T) Boolean.valueOf(this.maximumCapacity));
      }
      case -67824454: {
        if (!name.equals("capacity")) {
          break;
        }
        return ((T) Integer.valueOf(this.capacity));
      }
      case 372716798: {
        if (!name.equals("forcePushOnCancel")) {
          break;
        }
        return ((T) Boolean.valueOf(this.forcePushOnCancel));
      }
      case 1784163272: {
        if (!name.equals("abideSocialDistancing")) {
          break;
        }
        return ((T) Boolean.valueOf(this.abideSocialDistancing));
      }
      default:
        break;
    }
    return super.getParameter(name);
  }
  
  /**
   * The list is built on the first call and cached in a static field shared by all instances. It
   * holds the superclass names followed by these five, in this order.
   */
  @Override
  public String[] getParameterNames() {
    String[] ret = PedWait_xjal.parameterNames;
    if (ret == null) {
      List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      names.add("delayType");
      names.add("maximumCapacity");
      names.add("capacity");
      names.add("forcePushOnCancel");
      names.add("abideSocialDistancing");
      ret = names.toArray(new String[names.size()]);
      PedWait_xjal.parameterNames = ret;
    }
    return ret;
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors26;
  }
  
  @Override
  public String getNameOf(final Agent element) {
    if (element == processBlock) { return "processBlock"; }
    if (element == cancelBlock) { return "cancelBlock"; }
    if (element == exitBlock) { return "exitBlock"; }
    return super.getNameOf(element);
  }
  
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(final Agent element) {
    return super.getAnimationSettingsOf(element);
  }
  
  @Override
  public String getNameOf(final AgentList<?> list) {
    return super.getNameOf(list);
  }
  
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }
  
  protected Delay<T> instantiate_processBlock_xjal() {
    // Database logging is turned off for this embedded delay. Its callbacks are routed to this
    // block's private handlers.
    Delay<T> cachedVar_xjal = new Delay<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(final LoggingType theType) {
        return false;
      }
      
      // The delay reads its time from delayTimeout, and the units below declare that value in
      // seconds. For example, a return of 30 means 30 seconds whatever the model time unit is.
      @Override
      public double delayTime(final T thePed) {
        return PedWait_xjal.this.computeDelayTime(this, thePed);
      }
      
      @MireMexInternalCodegenAPI
      @Override
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return TimeUnits.SECOND;
      }
      
      @Override
      public void onEnter(final T thePed, final double delayTime) {
        PedWait_xjal.this.onEnterDelay(this, thePed, delayTime);
      }
      
      @Override
      public void onAtExit(final T thePed) {
        PedWait_xjal.this.onAtExitDelay(this, thePed);
      }
    };
    return cachedVar_xjal;
  }
  
  /**
   * This copies this block's parameters into the delay once, at creation. Later changes reach the
   * delay only through the set_ methods. The table input is not read.
   */
  private void configureDelay(final Delay<T> delay, final TableInput tableInput) {
    delay.type = delayType.toDelayType();
    delay.capacity = capacity;
    delay.maximumCapacity = maximumCapacity;
    delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
    delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
    delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
    delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setDelaySpeed(final Delay<T> delay, final TableInput table) {
    delay.setSpeed(10.0, MPS);
  }
  
  protected Enter<T> instantiate_cancelBlock_xjal() {
    Enter<T> cachedVar_xjal = new Enter<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(final LoggingType theType) {
        return false;
      }
      
      @Override
      public void onEnter(final T thePed) {
        PedWait_xjal.this.onCancelEnter(this, thePed);
      }
    };
    return cachedVar_xjal;
  }
  
  private void configureEnter(final Enter<T> enter, final TableInput tableInput) {
    enter.locationType = enter._locationType_DefaultValue_xjal();
    enter.locationXYZInNetwork = enter._locationXYZInNetwork_DefaultValue_xjal();
    enter.addToCustomPopulation = enter._addToCustomPopulation_DefaultValue_xjal();
    // The cancel block's push protocol follows forcePushOnCancel at creation.
    // set_forcePushOnCancel keeps it in sync afterwards.
    enter.pushProtocol = this.forcePushOnCancel;
  }
  
  @MireMexInternalCodegenAPI
  private void setEnterSpeed(final Enter<T> enter, final TableInput table) {
    enter.setSpeed(10.0, MPS);
  }
  
  protected PlainTransfer<T> instantiate_exitBlock_xjal() {
    PlainTransfer<T> cachedVar_xjal = new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(final LoggingType theType) {
        return false;
      }
      
      @Override
      public void onEnter(final T thePed) {
        PedWait_xjal.this.onExitTransfer(this, thePed);
      }
    };
    return cachedVar_xjal;
  }
  
  private void configureExit(final PlainTransfer<T> exit, final TableInput tableInput) {
  }
  
  @MireMexInternalCodegenAPI
  private void setExitSpeed(final PlainTransfer<T> exit, final TableInput table) {
    exit.setSpeed(10.0, MPS);
  }
  
  private double computeDelayTime(final Delay<T> delay, final T thePed) {
    return this.delayTimeout(thePed);
  }
  
  /**
   * The user's onEnter callback runs before the command is registered, so inside it the pedestrian
   * is not yet in commands. The target and rotation are read once here; later changes to target()
   * or animationRotation() do not affect a pedestrian already waiting.
   */
  private void onEnterDelay(final Delay<T> delay, final T thePed, final double delayTime) {
    onEnter(thePed);
    addCommand(thePed, this.target(thePed), (time() / second()), (delayTime), this.animationRotation(thePed));
  }
  
  private void onAtExitDelay(final Delay<T> delay, final T thePed) {
    onAtExit(thePed);
  }
  
  /**
   * The command is removed before the user's onCancel runs, so inside that callback the pedestrian
   * is no longer listed in this block.
   */
  private void onCancelEnter(final Enter<T> enter, final T thePed) {
    removeCommand(thePed);
    onCancel(thePed);
  }
  
  /**
   * The command is removed before onExit, so inside that callback the pedestrian is no longer
   * waiting here.
   */
  private void onExitTransfer(final PlainTransfer<T> exit, final T thePed) {
    removeCommand(thePed);
    onExit(thePed);
  }
  
  /**
   * The social distancing flag is copied into the command when it is created. Changing
   * abideSocialDistancing later only affects pedestrians that enter afterwards.
   */
  private void addCommand(final T thePed, final NodeTarget theTarget, final double time,
      final double delayTime, final double maxAcceptableRotation) {
    WaitCommand t = new WaitCommand(theTarget, time, delayTime, maxAcceptableRotation,
        (this.abideSocialDistancing));
    this.commands.put(thePed, t);
    PedExtension e = GroupRegistry.getExtension(thePed);
    e.getWaitCommands().add(t);
    e.setHeading(maxAcceptableRotation);
  }
  
  /**
   * If the pedestrian has no entry, t is null. The rotation is reset to NaN, which is the value
   * animationRotation() returns by default.
   */
  private void removeCommand(final T thePed) {
    WaitCommand t = this.commands.remove(thePed);
    PedExtension e = GroupRegistry.getExtension(thePed);
    e.getWaitCommands().remove(t);
    e.setHeading(Double.NaN);
  }
  
  /**
   * This ends the delay early for one pedestrian. It then leaves through processBlock.out into
   * exitBlock like any finished pedestrian, so onAtExit and onExit still run.
   */
  protected void free(final T thePed) {
    processBlock.stopDelay(thePed);
  }
  
  /**
   * This ends the delay for every pedestrian in the embedded delay at once.
   */
  protected void freeAll() {
    processBlock.stopDelayForAll();
  }
  
  /**
   * If the pedestrian belongs to a group with solid cancelling, the whole group is cancelled, even
   * when this pedestrian is not waiting here. The group check therefore runs before the membership
   * check. Otherwise only a pedestrian listed in commands is handled: it leaves its group first,
   * and it is handed to cancelBlock only if processBlock actually held it.
   */
  protected void cancel(final T thePed) {
    final PedGroup group = GroupRegistry.getGroup(thePed);
    if (group != null && group.isSolidCancelling()) {
      cancelGroup(group);
      return;
    }
    if (!this.contains(thePed)) {
      return;
    }
    if (group != null && !group.isSolidCancelling()) {
      group.remove(thePed);
    }
    if (processBlock.remove(thePed) != null) {
      cancelBlock.take(thePed);
    }
  }
  
  protected void cancelAll() {
    // The keys are copied first because each cancellation can remove entries from commands
    // (through the cancel block's onEnter and removeCommand). Iterating the live key set would
    // then be modified while the loop runs.
    List<T> peds = new ArrayList<>(this.commands.keySet());
    for (final T p : peds) {
      cancel(p);
    }
  }
  
  /**
   * This is the live key view of commands, not a copy. It changes as pedestrians enter and leave,
   * so callers that cancel while iterating must copy it first.
   */
  protected Set<T> getPeds() {
    return this.commands.keySet();
  }
  
  /**
   * Returns null when the agent is not waiting in this block.
   */
  protected WaitCommand getCommand(final Agent agent) {
    WaitCommand result = this.commands.get(agent);
    return result;
  }
  
  /**
   * Cancels every group member that is waiting in this block and skips the rest. The member list
   * is copied because cancelling can change the group while the loop runs. Unlike cancel, members
   * are not removed from the group here.
   */
  private void cancelGroup(final PedGroup group) {
    List<Agent> peds = new ArrayList<>(group.getPeds());
    for (final Agent agent : peds) {
      if (!this.contains(agent)) {
        continue;
      }
      if (processBlock.remove(agent) != null) {
        cancelBlock.take((T) agent);
      }
    }
  }
  
  protected boolean contains(final Agent agent) {
    return this.commands.containsKey(agent);
  }
  
  /**
   * Removes the pedestrian from the embedded delay in the given direction. If the delay did not
   * hold it, this returns null and leaves commands untouched. On success the wait command is
   * dropped and the settings are told the pedestrian is gone.
   */
  public Agent remove(final Agent theEntity, final FlowchartBlock theDirection) {
    Agent obj = processBlock.remove(theEntity, theDirection);
    if (obj != null) {
      removeCommand((T) obj);
      this.getSettings().removePed(theEntity);
      return obj;
    }
    return null;
  }
  
  /**
   * Same as cancel, but ignores groups. Only this pedestrian is moved to cancelBlock, and group
   * membership is left as it is.
   */
  void cancelAgent(final T thePed) {
    if (!this.contains(thePed)) {
      return;
    }
    if (processBlock.remove(thePed) != null) {
      cancelBlock.take(thePed);
    }
  }
  
  private double currentTime() {
    return time();
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(final Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }
  
  /**
   * pointsDX array of polyline2 shape. This method is for internal use only. Use polyline2.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX_xjal() {
    // The DX, DY and DZ arrays must have the same length, five points each here.
    return new double[]{0, 0, 19, 24, 19};
  }
  
  /**
   * pointsDY array of polyline2 shape. This method is for internal use only. Use polyline2.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY_xjal() {
    return new double[]{0, 16, 16, 8, 0};
  }
  
  /**
   * pointsDZ array of polyline2 shape. This method is for internal use only. Use polyline2.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDZ_xjal() {
    return new double[]{0, 0, 0, 0, 0};
  }
  
  /**
   * This method is for internal use only.
   */
  @MireMexInternalCodegenAPI
  private void initLabels() {
    // add shapes to Level 1
    level1.addAll(new LevelElement[]{ParametersLabel, FunctionsLabel, VariablesLabel, group10});
  }
  
  @Override
  public Level[] getLevels() {
    return levels27;
  }
  
  /**
   * This method is for internal use only.
   */
  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {
    polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, 163, -258, 0, ColorConstants.darkOliveGreen, ColorConstants.yellowGreen, 5, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), true, 0, 1, LINE_STYLE_SOLID);
    line1 = new ShapeLine(SHAPE_DRAW_2D, true, 150, -250, 0, ColorConstants.black, 11, 0, 0, 1, 0, LINE_STYLE_SOLID);
    line2 = new ShapeLine(SHAPE_DRAW_2D, true, 189, -250, 0, ColorConstants.black, 11, 0, 0, 1, 0, LINE_STYLE_SOLID);
    oval = new ShapeOval(SHAPE_DRAW_2D, true, 174, -250, 0, 0, ColorConstants.black, null, 6, 6, 0, 1, LINE_STYLE_SOLID);
    line = new ShapeLine(SHAPE_DRAW_2D, true, 174, -249, 0, ColorConstants.black, 1, -6, 0, 1, 0, LINE_STYLE_SOLID);
    line3 = new ShapeLine(SHAPE_DRAW_2D, true, 170, -251, 0, ColorConstants.black, 4, 1, 0, 1, 0, LINE_STYLE_SOLID);
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    ParametersLabel.setVisible(false);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0, 0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
    FunctionsLabel.setVisible(false);
    VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
    VariablesLabel.setVisible(false);
    roundRectangle1 = new ShapeRoundedRectangle(true, -350, -190, 0, null, ColorConstants.oliveDrab, 300, 30, 10, 1, LINE_STYLE_SOLID);
    roundRectangle1.setVisible(false);
    roundRectangle = new ShapeRoundedRectangle(true, -350, -190, 0, ColorConstants.black, _roundRectangle_Fill_Color, 300, 280, 10, 1, LINE_STYLE_SOLID);
    roundRectangle.setVisible(false);
    text16 = new ShapeText(SHAPE_DRAW_2D, true, -340, -184, 0, 0, ColorConstants.white, "Flowchart", _text16_Font, ALIGNMENT_LEFT);
    text16.setVisible(false);
  }
  
  /**
   * This method is for internal use only.
   */
  @MireMexInternalCodegenAPI
  private void onPresentationCreated() {
    // roundRectangle1, roundRectangle and text16 come from onLevelsCreated, so createLevels must
    // already have run.
    group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400, -140, 0, 0, new Object[]{roundRectangle1, roundRectangle, text16});
    group10.setVisible(false);
  }
  
  /**
   * This method is for internal use only.
   */
  @MireMexInternalCodegenAPI
  private void onCreated() {
  }
  
  /**
   * This method is for internal use only.
   */
  private void createLevels() {
    // level1 is appended after the superclass levels, and the presentation shapes are built only
    // once it exists.
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
    levels27 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
    onLevelsCreated();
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
  public String getNameOf(final Port<?, ?> portTarget) {
    if (portTarget == in) { return "in"; }
    if (portTarget == out) { return "out"; }
    if (portTarget == ccl) { return "ccl"; }
    return super.getNameOf(portTarget);
  }
  
  public PedWait_xjal(final Engine engine, final Agent owner, final AgentList<? extends PedWait_xjal> parentGroup) {
    super(engine, owner, parentGroup);
    setupBlock();
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    refreshOwner();
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    setupBlock();
  }
  
  /**
   * Called from the engine constructor and from instantiateBaseStructure_xjal. Both paths need the
   * embedded blocks and levels before doCreate runs, and the owner references are cached last.
   */
  @MireMexInternalCodegenAPI
  private void setupBlock() {
    this.processBlock = instantiate_processBlock_xjal();
    this.cancelBlock = instantiate_cancelBlock_xjal();
    this.exitBlock = instantiate_exitBlock_xjal();
    createLevels();
    refreshOwner();
  }
  
  /**
   * These cached references are transient and serialized only by reference. They are refreshed
   * here and whenever the owner changes.
   */
  @MireMexInternalCodegenAPI
  private void refreshOwner() {
    pedLevel_xjal = get_PedLevel_xjal();
    pedSettings = get_PedSettings();
    pedElevator = get_PedElevator();
  }
  
  public PedWait_xjal() {
  }
  
  public PedWait_xjal(final PedConstants.DelayType delayType, final boolean maximumCapacity,
      final int capacity, final boolean forcePushOnCancel, final boolean abideSocialDistancing) {
    markParametersAreSet();
    this.delayType = delayType;
    this.maximumCapacity = maximumCapacity;
    this.capacity = capacity;
    this.forcePushOnCancel = forcePushOnCancel;
    this.abideSocialDistancing = abideSocialDistancing;
  }
  
  /**
   * This method is for internal use only.
   */
  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    resetPlainVariables();
    getTopBlock();
    Map<?, ?> usdCollections = (Map<?, ?>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    // create presentation objects
    onPresentationCreated();
    // This must follow onPresentationCreated, because group10 is added to level1 here and is only
    // built there.
    initLabels();
    // associate shapes with layers
    level1.initialize();
    // associate shapes with presentation
    presentation.initialize_xjal(false, false, new Object[]{level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    resetPlainVariables();
    // associate shapes with presentation
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty(
        "com.miremex.libraries.pedestrian.PedWait_xjal.icon", "modelElementDescriptors"), true, true, new Object[]{polyline2, line1, line2, oval, line, line3});
    // These offsets equal line1's position, the top-left of the icon shapes.
    icon.setIconOffsets(150, -250);
    // Each embedded block is configured and given its speed before createAsEmbedded. The parameter
    // values copied here are the ones the blocks start with.
    configureDelay(processBlock, (TableInput) null);
    setDelaySpeed(processBlock, (TableInput) null);
    processBlock.createAsEmbedded();
    configureEnter(cancelBlock, (TableInput) null);
    setEnterSpeed(cancelBlock, null);
    cancelBlock.createAsEmbedded();
    configureExit(exitBlock, (TableInput) null);
    setExitSpeed(exitBlock, null);
    exitBlock.createAsEmbedded();
    // The outer ports only forward to the embedded blocks: in feeds the delay, out comes from the
    // transfer, and ccl comes from the cancel block.
    in.map((Port) processBlock.in);
    out.map((Port) exitBlock.out);
    ccl.map((Port) cancelBlock.out);
    // A pedestrian whose delay ends goes straight into exitBlock. Its onEnter removes the command
    // and calls onExit, so this connection is the only normal path out of the block.
    processBlock.out.connect(exitBlock.in);
    setupInitialConditions_xjal(PedWait_xjal.class);
    onCreated();
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public void setupExt_xjal(final AgentExtension ext) {
    // The speed is set only for a spatial-metrics extension that also has a space type, and only
    // when the agent does not already have such an extension.
    if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType && !((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
      ExtAgentWithSpatialMetrics extension = (ExtAgentWithSpatialMetrics) ext;
      extension.setSpeed(0.016666666666666666, MPS);
    }
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    // The embedded blocks start only after this agent has started, in the same order they were
    // created.
    super.doStart();
    processBlock.startAsEmbedded();
    cancelBlock.startAsEmbedded();
    exitBlock.startAsEmbedded();
  }
  
  /**
   * This method is for internal use only.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    getTopBlock();
  }
  
  /**
   * This method is for internal use only.
   */
  @MireMexInternalCodegenAPI
  private void getTopBlock() {
  }
  
  /**
   * Returns the owner of this agent if it is a PedWait, or {@code null} otherwise.
   */
  public PedWait get_PedWait() {
    Agent owner = this.getOwner();
    if (owner instanceof PedWait) { return (PedWait) owner; }
    return null;
  }
  
  /**
   * Returns the owner of this agent if it is a PedChangeLevel, or {@code null} otherwise.
   */
  public PedChangeLevel get_PedChangeLevel() {
    Agent owner = this.getOwner();
    if (owner instanceof PedChangeLevel) { return (PedChangeLevel) owner; }
    return null;
  }
  
  /**
   * Returns the owner of this agent if it is a PedEscalator_xjal, or {@code null} otherwise.
   */
  public PedEscalator_xjal get_PedEscalator_xjal() {
    Agent owner = this.getOwner();
    if (owner instanceof PedEscalator_xjal) { return (PedEscalator_xjal) owner; }
    return null;
  }
  
  /**
   * Returns the PedServices_xjal found up the owner hierarchy, or {@code null} if there is none.
   */
  public PedServices_xjal get_PedServices_xjal() {
    // Search order: the direct owner first, then through an owning PedWait, service point and
    // queue path. The first non-null result wins.
    Agent owner = this.getOwner();
    if (owner instanceof PedServices_xjal) { return (PedServices_xjal) owner; }
    PedWait wait = this.get_PedWait();
    if (wait != null) {
      PedServices_xjal ret = wait.get_PedServices_xjal();
      if (ret != null) return ret;
    }
    PedServicePoint_xjal servicePoint = this.get_PedServicePoint_xjal();
    if (servicePoint != null) {
      PedServices_xjal ret = servicePoint.get_PedServices_xjal();
      if (ret != null) return ret;
    }
    PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
    if (queuePath != null) {
      PedServices_xjal ret = queuePath.get_PedServices_xjal();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns the owner of this agent if it is a PedServicePoint_xjal, or {@code null} otherwise.
   */
  public PedServicePoint_xjal get_PedServicePoint_xjal() {
    Agent owner = this.getOwner();
    if (owner instanceof PedServicePoint_xjal) { return (PedServicePoint_xjal) owner; }
    return null;
  }
  
  /**
   * Returns the owner of this agent if it is a PedQueuePathPM_xjal, or {@code null} otherwise.
   */
  public PedQueuePathPM_xjal get_PedQueuePathPM_xjal() {
    Agent owner = this.getOwner();
    if (owner instanceof PedQueuePathPM_xjal) { return (PedQueuePathPM_xjal) owner; }
    return null;
  }
  
  /**
   * Returns the PedGroupAssemble found up the owner hierarchy, or {@code null} if there is none.
   */
  public PedGroupAssemble get_PedGroupAssemble() {
    PedWait wait = this.get_PedWait();
    if (wait != null) {
      PedGroupAssemble ret = wait.get_PedGroupAssemble();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns the PedLevel_xjal found up the owner hierarchy, or {@code null} if there is none.
   */
  public PedLevel_xjal get_PedLevel_xjal() {
    // Each possible owner type is asked in turn, and the first non-null level wins. The result is
    // null when none of the owners is of these types.
    PedWait wait = this.get_PedWait();
    if (wait != null) {
      PedLevel_xjal ret = wait.get_PedLevel_xjal();
      if (ret != null) return ret;
    }
    PedEscalator_xjal escalator = this.get_PedEscalator_xjal();
    if (escalator != null) {
      PedLevel_xjal ret = escalator.get_PedLevel_xjal();
      if (ret != null) return ret;
    }
    PedServices_xjal services = this.get_PedServices_xjal();
    if (services != null) {
      PedLevel_xjal ret = services.get_PedLevel_xjal();
      if (ret != null) return ret;
    }
    PedServicePoint_xjal servicePoint = this.get_PedServicePoint_xjal();
    if (servicePoint != null) {
      PedLevel_xjal ret = servicePoint.get_PedLevel_xjal();
      if (ret != null) return ret;
    }
    PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
    if (queuePath != null) {
      PedLevel_xjal ret = queuePath.get_PedLevel_xjal();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns the PedSettings found up the owner hierarchy, or {@code null} if there is none.
   */
  public PedSettings get_PedSettings() {
    PedWait wait = this.get_PedWait();
    if (wait != null) {
      PedSettings ret = wait.get_PedSettings();
      if (ret != null) return ret;
    }
    PedEscalator_xjal escalator = this.get_PedEscalator_xjal();
    if (escalator != null) {
      PedSettings ret = escalator.get_PedSettings();
      if (ret != null) return ret;
    }
    PedServices_xjal services = this.get_PedServices_xjal();
    if (services != null) {
      PedSettings ret = services.get_PedSettings();
      if (ret != null) return ret;
    }
    PedServicePoint_xjal servicePoint = this.get_PedServicePoint_xjal();
    if (servicePoint != null) {
      PedSettings ret = servicePoint.get_PedSettings();
      if (ret != null) return ret;
    }
    PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
    if (queuePath != null) {
      PedSettings ret = queuePath.get_PedSettings();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns the PedQueue_xjal found up the owner hierarchy, or {@code null} if there is none.
   */
  public PedQueue_xjal get_PedQueue_xjal() {
    PedWait wait = this.get_PedWait();
    if (wait != null) {
      PedQueue_xjal ret = wait.get_PedQueue_xjal();
      if (ret != null) return ret;
    }
    PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
    if (queuePath != null) {
      PedQueue_xjal ret = queuePath.get_PedQueue_xjal();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns the PedService_queue_xjal found up the owner hierarchy, or {@code null} if there is
   * none.
   */
  public PedService_queue_xjal get_PedService_queue_xjal() {
    PedWait wait = this.get_PedWait();
    if (wait != null) {
      PedService_queue_xjal ret = wait.get_PedService_queue_xjal();
      if (ret != null) return ret;
    }
    PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
    if (queuePath != null) {
      PedService_queue_xjal ret = queuePath.get_PedService_queue_xjal();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns the PedElevator found up the owner hierarchy, or {@code null} if there is none.
   */
  public PedElevator get_PedElevator() {
    PedWait wait = this.get_PedWait();
    if (wait != null) {
      PedElevator ret = wait.get_PedElevator();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns the PedEscalators_xjal found up the owner hierarchy, or {@code null} if there is none.
   */
  public PedEscalators_xjal get_PedEscalators_xjal() {
    PedEscalator_xjal escalator = this.get_PedEscalator_xjal();
    if (escalator != null) {
      PedEscalators_xjal ret = escalator.get_PedEscalators_xjal();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns the PedService_service_xjal found up the owner hierarchy, or {@code null} if there is
   * none.
   */
  public PedService_service_xjal get_PedService_service_xjal() {
    PedServicePoint_xjal servicePoint = this.get_PedServicePoint_xjal();
    if (servicePoint != null) {
      PedService_service_xjal ret = servicePoint.get_PedService_service_xjal();
      if (ret != null) return ret;
    }
    return null;
  }
  
  /**
   * Returns list of nested embedded objects.
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    // The superclass may return null, in which case a fresh list is used. The three embedded
    // blocks are appended in creation order.
    List<Object> ret = super.getEmbeddedObjects();
    if (ret == null) ret = new LinkedList<Object>();
    ret.add(processBlock);
    ret.add(cancelBlock);
    ret.add(exitBlock);
    return ret;
  }
  
  @Override
  public AgentList<? extends PedWait_xjal> getPopulation() {
    return (AgentList<? extends PedWait_xjal>) super.getPopulation();
  }
  
  @Override
  public List<? extends PedWait_xjal> agentsInRange(final double radius) {
    return (List<? extends PedWait_xjal>) super.agentsInRange(radius);
  }
  
  /**
   * Logging to the database is disabled for this block.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(final LoggingType type) {
    return false;
  }
  
  /**
   * Ports are released before the embedded blocks, and the superclass is torn down last.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    in.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    processBlock.onDestroy();
    cancelBlock.onDestroy();
    exitBlock.onDestroy();
    super.onDestroy();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    processBlock.doFinish();
    cancelBlock.doFinish();
    exitBlock.doFinish();
  }
}
