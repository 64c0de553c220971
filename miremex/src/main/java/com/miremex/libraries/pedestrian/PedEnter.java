/*
 * Receives pedestrian agents, checks each one's diameter and speeds, places it at a point drawn
 * from a configured location in the pedestrian space, and can optionally pass it to a group
 * assembler. An agent given to take() goes into the embedded Enter block, whose out port is wired
 * to the embedded Delay block. The Delay's entry hook runs the user onEnter callback and then
 * process(), which registers the agent with the shared pedestrian settings. This block's own in
 * and out ports are mapped onto the Delay's ports, so they count what passes through it. The
 * constructor builds the three embedded blocks and the presentation shapes. doCreate copies
 * parameters into the embedded blocks and wires their ports, and doStart starts them; later
 * parameter changes reach the assembler through the onChange hooks.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents an element that assembles newly generated pedestrians into groups and inserts them in the model space.
 */
public class PedEnter<T extends Agent>
  extends          PedBlock_xjal
  implements       ResourceCompatibleBlock
{
  
  /**
   * Icon background rectangle; its fill is recomputed on each refresh from whether the Delay block
   * has received any agent.
   */
  protected                                     ShapeRectangle            iconBackground;
  /**
   * Parent levels followed by level1, concatenated in refreshOwner and returned by getLevels.
   */
  private                                       Level[]                   levels3;
  /**
   * Level that holds the section labels and group2; created in refreshOwner, filled in
   * onPresentationCreated and initialized in doCreate.
   */
  protected                                     Level                     level1;
  
  /**
   * Selects the branch resolveLocation takes: POINT uses level and x/y, NODE and AREA use
   * locationNode, LINE uses locationLine.
   */
  public  PedConstants.LocationType                                                 locationType;
  /**
   * When true, process hands every placed pedestrian to groupAssemble_xjal, and toString adds
   * group details.
   */
  public  boolean                                                                   createGroups;
  public  PedConstants.GroupingMode                                                 groupingMode;
  public  PedConstants.GroupFormation                                               groupFormation;
  public  PedConstants.ServiceGroupBehaviorType                                     serviceGroupBehavior;
  /**
   * Only copied or pushed to the group assembler; nothing else in this block reads it.
   */
  public  boolean                                                                   solidCancelling;
  /**
   * Static, so the first call to getParameterNames fills it once for every instance of this class.
   */
  @MireMexInternalCodegenAPI
  private static                                String[]                            parameterNamesCache;

  /**
   * Short aliases for the enum values, so models can refer to them through this class;
   * LOCATION_AREA near the end is a further alias of LOCATION_NODE.
   */
  public  static                                final PedConstants.LocationType     LOCATION_POINT = PedConstants.LocationType.POINT;
  public  static                                final PedConstants.LocationType     LOCATION_LINE = PedConstants.LocationType.LINE;
  public  static                                final PedConstants.GroupFormation   GROUP_FORMATION_SWARM = PedConstants.GroupFormation.SWARM;
  public  static                                final PedConstants.GroupFormation   GROUP_FORMATION_CHAIN = PedConstants.GroupFormation.CHAIN;
  public  static                                final PedConstants.GroupFormation   GROUP_FORMATION_FRONT = PedConstants.GroupFormation.FRONT;
  public  static                                final PedConstants.GroupingMode     GROUPING_MODE_SIZE_REACHED = PedConstants.GroupingMode.SIZE_REACHED;
  public  static                                final PedConstants.GroupingMode     GROUPING_MODE_TIMEOUT = PedConstants.GroupingMode.TIMEOUT;
  public  static                                final PedConstants.GroupingMode     GROUPING_MODE_TIME_GAP = PedConstants.GroupingMode.TIME_GAP;
  public  static                                final PedConstants.ServiceGroupBehaviorType SGB_INDIVIDUAL_SERVING = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
  public  static                                final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
  public  static                                final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;
  public  static                                final PedConstants.LocationType     LOCATION_NODE = PedConstants.LocationType.NODE;
  
  /**
   * Built once when the class loads and returned unchanged by getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedEnter.class);
  
  /**
   * Both ports are mapped in doCreate onto the Delay block's ports; the icon counters read their
   * counts.
   */
  public  FlowchartMappedPort       out = new FlowchartMappedPort(this);
  public  FlowchartMappedPort       in = new FlowchartMappedPort(this);
  /**
   * No statecharts belong to this block.
   */
  @MireMexInternalCodegenAPI
  protected static final int        _STATECHART_COUNT_xjal = 0;
  /**
   * Group assembler created as an anonymous subclass whose timing, size and grouping callbacks
   * call back into this block.
   */
  public  PedGroupAssemble_xjal<T>                                             groupAssemble_xjal;
  /**
   * Pass-through Delay whose delay time is zero; its entry hook is where each pedestrian is
   * validated and placed.
   */
  public  Delay<T>                                                             processBlock;
  /**
   * Entry block fed by take(); doCreate connects its out port to processBlock.in.
   */
  public  Enter<Agent>                                                         enter;
  /**
   * Presentation shapes, built in onCreated and grouped in createLevels; each has a matching
   * integer id below for click dispatch.
   */
  protected ShapeText   ParametersLabel;
  protected ShapeText   FunctionsLabel;
  protected ShapeText   VariablesLabel;
  protected ShapeRoundedRectangle   roundRectangle1;
  protected ShapeRoundedRectangle   roundRectangle;
  protected ShapeText   text;
  protected ShapeGroup   group2;
  protected ShapePolyLine   iconClickSensor;
  protected ShapeText   iconInfoOut;
  protected ShapeText   iconInfoIn;
  protected ShapeGroup   iconInfo;
  protected ShapePolyLine   iconInfoButton;
  protected ShapeLine   iconInfoButtonLine;
  protected ShapePolyLine   iconLine3;
  protected ShapePolyLine   iconLine2;
  protected ShapePolyLine   iconLine4;
  protected ShapeLine   iconLine1;
  protected ShapeOval   oval;
  protected ShapePolyLine   polyline;
  protected ShapePolyLine   polyline2;
  protected ShapePolyLine   polyline3;
  protected ShapeGroup   iconMnemonic;
  
  @MireMexInternalCodegenAPI
  protected static final java.awt.Font       _ParametersLabel_Font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16);
  @MireMexInternalCodegenAPI
  protected static final java.awt.Font       _FunctionsLabel_Font = _ParametersLabel_Font;
  @MireMexInternalCodegenAPI
  protected static final java.awt.Font       _VariablesLabel_Font = _ParametersLabel_Font;
  @MireMexInternalCodegenAPI
  protected static final java.awt.Font       _text_Font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14);
  
  
  
  @MireMexInternalCodegenAPI
  protected static final java.awt.Font       _iconInfoOut_Font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);
  
  @MireMexInternalCodegenAPI
  protected static final java.awt.Font       _iconInfoIn_Font = _iconInfoOut_Font;
  
  
  /**
   * Colors built from packed ARGB integers, with the alpha flag set so the top byte is read as
   * transparency.
   */
  protected static final Color   _roundRectangle_Fill_Color = new Color(1838861618, true);
  protected static final Color   _iconBackground_Fill_Color = new Color(-13714642, true);
  
  
  /**
   * Shape ids from 2 to 24, matched in onShapeClick; _SHAPE_NEXT_ID_xjal holds 25, one past the
   * last id used here.
   */
  @MireMexInternalCodegenAPI
  protected static final int        _ParametersLabel = 2;
  @MireMexInternalCodegenAPI
  protected static final int        _FunctionsLabel = 3;
  @MireMexInternalCodegenAPI
  protected static final int        _VariablesLabel = 4;
  @MireMexInternalCodegenAPI
  protected static final int        _roundRectangle1 = 5;
  @MireMexInternalCodegenAPI
  protected static final int        _roundRectangle = 6;
  @MireMexInternalCodegenAPI
  protected static final int        _text = 7;
  @MireMexInternalCodegenAPI
  protected static final int        _group2 = 8;
  @MireMexInternalCodegenAPI
  protected static final int        _iconClickSensor = 9;
  @MireMexInternalCodegenAPI
  protected static final int        _iconInfoOut = 10;
  @MireMexInternalCodegenAPI
  protected static final int        _iconInfoIn = 11;
  @MireMexInternalCodegenAPI
  protected static final int        _iconInfo = 12;
  @MireMexInternalCodegenAPI
  protected static final int        _iconBackground = 13;
  @MireMexInternalCodegenAPI
  protected static final int        _iconInfoButton = 14;
  @MireMexInternalCodegenAPI
  protected static final int        _iconInfoButtonLine = 15;
  @MireMexInternalCodegenAPI
  protected static final int        _iconLine3 = 16;
  @MireMexInternalCodegenAPI
  protected static final int        _iconLine2 = 17;
  @MireMexInternalCodegenAPI
  protected static final int        _iconLine4 = 18;
  @MireMexInternalCodegenAPI
  protected static final int        _iconLine1 = 19;
  @MireMexInternalCodegenAPI
  protected static final int        _oval = 20;
  @MireMexInternalCodegenAPI
  protected static final int        _polyline = 21;
  @MireMexInternalCodegenAPI
  protected static final int        _polyline2 = 22;
  @MireMexInternalCodegenAPI
  protected static final int        _polyline3 = 23;
  @MireMexInternalCodegenAPI
  protected static final int        _iconMnemonic = 24;
  @MireMexInternalCodegenAPI
  protected static final int        _SHAPE_NEXT_ID_xjal = 25;
  
  
  /**
   * Callback invoked when the pedestrian enters this block, before it is placed in the model space.
   */
  public
  void onEnter(T ped) {
  }
  
  /**
   * Callback invoked when the pedestrian leaves this block.
   */
  public
  void onExit(T ped) {
  }
  
  /**
   * Callback invoked when a new group starts being assembled.
   * Groups are created only if <i>createGroups</i> is set.
   */
  public
  void onBeginGrouping(PedGroup group, T firstPed) {
  }
  
  /**
   * Callback invoked when a group has been assembled.
   */
  public
  void onEndGrouping(PedGroup group, T firstPed) {
  }
  
  /**
   * Comfortable walking speed. It is selected randomly from the range 0.5 to 1 m/sec.
   * 0.5 - 1 m/sec.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public
  double comfortableSpeed(T ped) {
    // Result is read as metres per second; process rejects values outside 0 to 10, so any override
    // must stay in that range.
    return uniform(0.5, 1);
  }
  
  /**
   * Comfortable walking speed. It is selected randomly from the range 0.5 to 1 m/sec.
   * 0.5 - 1 m/sec.
   */
  public final 
  double comfortableSpeed(T ped, SpeedUnits $targetUnits) {
    // Calls the one-argument version and converts from m/s; for example 0.8 m/s requested in km/h
    // gives 2.88.
    return SpeedUnits.MPS.convertTo(comfortableSpeed(ped), $targetUnits);
  }
  
  /**
   * Both unit getters report m/s, the unit the one-argument version is taken to return.
   */
  @MireMexInternalCodegenAPI
  public 
  SpeedUnits getUnitsForCodeOf_comfortableSpeed() {
    return SpeedUnits.MPS;
  }
  
  @MireMexInternalCodegenAPI
  public 
  SpeedUnits getUnitsOf_comfortableSpeed() {
    return SpeedUnits.MPS;
  }
  
  /**
   * Pedestrian speed in the beginning of the model run. It is selected randomly from the range 0.3 to 0.7 m/sec.
   * 0.3 - 0.7 m/sec.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public
  double initialSpeed(T ped) {
    // Read as m/s; process accepts zero and any positive value but rejects negative or NaN
    // results, and stores it as the motion's comfortable speed.
    return uniform(0.3, 0.7);
  }
  
  /**
   * Pedestrian speed in the beginning of the model run. It is selected randomly from the range 0.3 to 0.7 m/sec.
   * 0.3 - 0.7 m/sec.
   */
  public final 
  double initialSpeed(T ped, SpeedUnits $targetUnits) {
    return SpeedUnits.MPS.convertTo(initialSpeed(ped), $targetUnits);
  }
  
  @MireMexInternalCodegenAPI
  public 
  SpeedUnits getUnitsForCodeOf_initialSpeed() {
    return SpeedUnits.MPS;
  }
  
  @MireMexInternalCodegenAPI
  public 
  SpeedUnits getUnitsOf_initialSpeed() {
    return SpeedUnits.MPS;
  }
  
  /**
   * The diameter of the pedestrian in meters. The default value is a random number from 0.4 to 0.5 m.
   * 0.4 - 0.5 m
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public
  double diameter(T ped) {
    // Read as metres; process rejects zero, negative and NaN results.
    return uniform(0.4, 0.5);
  }
  
  /**
   * The diameter of the pedestrian in meters. The default value is a random number from 0.4 to 0.5 m.
   * 0.4 - 0.5 m
   */
  public final 
  double diameter(T ped, LengthUnits $targetUnits) {
    // Converts the metre value; for example 0.45 m requested in centimetres gives 45.
    return LengthUnits.METER.convertTo(diameter(ped), $targetUnits);
  }
  
  @MireMexInternalCodegenAPI
  public 
  LengthUnits getUnitsForCodeOf_diameter() {
    return LengthUnits.METER;
  }
  
  @MireMexInternalCodegenAPI
  public 
  LengthUnits getUnitsOf_diameter() {
    return LengthUnits.METER;
  }
  
  @MireMexInternalCodegenAPI
  public PedConstants.LocationType _locationType_DefaultValue_xjal() {
    // LINE is the default, so a block left at defaults needs locationLine to return a line or
    // placement reports an error.
    return LOCATION_LINE;
  }
  
  /**
   * Setter pattern shared by all parameters: an equal value is ignored; otherwise the field is
   * stored first, then the hook gets the old value, then onChange runs.
   */
  public 
  void set_locationType(PedConstants.LocationType newValue) {
    if (newValue == locationType) {
      return;
    }
    PedConstants.LocationType __oldValue = locationType;
    locationType = newValue;
    onChange_locationType_xjal(__oldValue);
    onChange();
  }
  
  /**
   * Passes the current value as the hook's old-value argument, so the hook runs without a real
   * change.
   */
  protected 
  void onChange_locationType() {
    onChange_locationType_xjal(locationType);
  }
  
  /**
   * Any dynamic change is reported as an error, which happens after set_locationType has already
   * stored the new value.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_locationType_xjal(PedConstants.LocationType oldValue) {
    error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("locationType"));
  }
  
  /**
   * Line where the pedestrian will be placed.
   */
  public
  TargetLine locationLine(T ped) {
    // Default gives no line, so with locationType LINE lineLocation reports the parameter as not
    // specified.
    return null;
  }
  
  /**
   * Floor level where the pedestrian will be placed.
   */
  public
  Level level(T ped) {
    // Default gives no level, so with locationType POINT levelLocation reports the parameter as
    // not specified.
    return null;
  }
  
  /**
   * X coordinate where the pedestrian will be placed.
   */
  public 		
  double locationX(T ped) {
    // Together with locationY forms the point that levelLocation checks against the level's
    // bounds; the default is the origin.
    return 0;
  }
  
  /**
   * Y coordinate where the pedestrian will be placed.
   */
  public 		
  double locationY(T ped) {
    return 0;
  }
  
  /**
   * Pedestrian node where the pedestrian will be placed.
   */
  public
  AreaNode<?> locationNode(T ped)
  {
    // Default gives no node, so with locationType NODE or AREA nodeLocation reports the parameter
    // as not specified.
    return null;
  }
  
  @MireMexInternalCodegenAPI
  public boolean _createGroups_DefaultValue_xjal() {
    return false;
  }
  
  /**
   * The hook for this parameter is empty, so a change only affects pedestrians processed after it.
   */
  public 
  void set_createGroups(boolean newValue) {
    if (newValue == createGroups) {
      return;
    }
    boolean __oldValue = createGroups;
    createGroups = newValue;
    onChange_createGroups_xjal(__oldValue);
    onChange();
  }
  
  protected 
  void onChange_createGroups() {
    onChange_createGroups_xjal(createGroups);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_createGroups_xjal(boolean oldValue) {
  }
  
  /**
   * A grouping mode decides when the group assembly is completed. The group can be fully created once the timeout
   * expires, the maximum group size is reached, or when group's longest time gap exceeds the specified value.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.GroupingMode _groupingMode_DefaultValue_xjal() {
    // Groups close by size by default, using groupSize as the limit.
    return GROUPING_MODE_SIZE_REACHED;
  }
  
  public 
  void set_groupingMode(PedConstants.GroupingMode newValue) {
    if (newValue == groupingMode) {
      return;
    }
    PedConstants.GroupingMode __oldValue = groupingMode;
    groupingMode = newValue;
    onChange_groupingMode_xjal(__oldValue);
    onChange();
  }
  
  protected 
  void onChange_groupingMode() {
    onChange_groupingMode_xjal(groupingMode);
  }
  
  /**
   * The assembler keeps its own copy, first set in configureGroupAssemble, so a change here has to
   * be pushed to it.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_groupingMode_xjal(PedConstants.GroupingMode oldValue) {
    groupAssemble_xjal.set_groupingMode(groupingMode);
    groupAssemble_xjal.set_groupingMode(groupingMode);
  }
  
  /**
   * Time given to the group to assemble.
   * Exponentially distributed with a mean of 12 sec by default.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public
  double groupingTimeout() {
    // Each call draws a new exponential sample with mean 12, read as seconds; the assembler
    // reaches it through groupingTimeoutFor.
    return exponential(12);
  }
  
  /**
   * Time given to the group to assemble.
   * Exponentially distributed with a mean of 12 sec by default.
   */
  public final 
  double groupingTimeout(TimeUnits $targetUnits) {
    return TimeUnits.SECOND.convertTo(groupingTimeout(), $targetUnits);
  }
  
  @MireMexInternalCodegenAPI
  public 
  TimeUnits getUnitsForCodeOf_groupingTimeout() {
    return TimeUnits.SECOND;
  }
  
  @MireMexInternalCodegenAPI
  public 
  TimeUnits getUnitsOf_groupingTimeout() {
    return TimeUnits.SECOND;
  }
  
  /**
   * If the longest time gap exceeds this value, the group assembly is completed.
   * 2 sec.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public
  double groupingTimeGap() {
    // Constant 2, read as seconds; the assembler reaches it through groupingTimeGapFor.
    return 2;
  }
  
  /**
   * If the longest time gap exceeds this value, the group assembly is completed.
   * 2 sec.
   */
  public final 
  double groupingTimeGap(TimeUnits $targetUnits) {
    return TimeUnits.SECOND.convertTo(groupingTimeGap(), $targetUnits);
  }
  
  @MireMexInternalCodegenAPI
  public 
  TimeUnits getUnitsForCodeOf_groupingTimeGap() {
    return TimeUnits.SECOND;
  }
  
  @MireMexInternalCodegenAPI
  public 
  TimeUnits getUnitsOf_groupingTimeGap() {
    return TimeUnits.SECOND;
  }
  
  /**
   * Defines the maximum number of pedestrians in a group.
   * 2 - 3 pedestrians
   */
  public
  int groupSize(T orderExpironent) {
    // Draws an integer from 2 to 3 for the pedestrian the assembler passes in; it reaches the
    // assembler through groupSizeFor.
    return uniform_discr(2, 3);
  }
  
  /**
   * Formation algorithm decides how pedestrians will be arranged while walking to their target.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.GroupFormation _groupFormation_DefaultValue_xjal() {
    // Swarm formation unless changed.
    return GROUP_FORMATION_SWARM;
  }
  
  public 
  void set_groupFormation(PedConstants.GroupFormation newValue) {
    if (newValue == groupFormation) {
      return;
    }
    PedConstants.GroupFormation __oldValue = groupFormation;
    groupFormation = newValue;
    onChange_groupFormation_xjal(__oldValue);
    onChange();
  }
  
  protected 
  void onChange_groupFormation() {
    onChange_groupFormation_xjal(groupFormation);
  }
  
  /**
   * As with grouping mode, the assembler's own copy is updated here.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_groupFormation_xjal(PedConstants.GroupFormation oldValue) {
    groupAssemble_xjal.set_groupFormation(groupFormation);
    groupAssemble_xjal.set_groupFormation(groupFormation);
  }
  
  /**
   * Defines how the members of a group are served.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.ServiceGroupBehaviorType _serviceGroupBehavior_DefaultValue_xjal() {
    // Members are served individually unless changed.
    return SGB_INDIVIDUAL_SERVING;
  }
  
  public 
  void set_serviceGroupBehavior(PedConstants.ServiceGroupBehaviorType newValue) {
    if (newValue == serviceGroupBehavior) {
      return;
    }
    PedConstants.ServiceGroupBehaviorType __oldValue = serviceGroupBehavior;
    serviceGroupBehavior = newValue;
    onChange_serviceGroupBehavior_xjal(__oldValue);
    onChange();
  }
  
  protected 
  void onChange_serviceGroupBehavior() {
    onChange_serviceGroupBehavior_xjal(serviceGroupBehavior);
  }
  
  /**
   * Keeps the assembler's service behaviour in step with this block.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_serviceGroupBehavior_xjal(PedConstants.ServiceGroupBehaviorType oldValue) {
    groupAssemble_xjal.set_serviceGroupBehavior(serviceGroupBehavior);
    groupAssemble_xjal.set_serviceGroupBehavior(serviceGroupBehavior);
  }
  
  /**
   * Solid cancelling setting passed to the group assembly block.
   */
  @MireMexInternalCodegenAPI
  public boolean _solidCancelling_DefaultValue_xjal() {
    // Solid cancelling is on unless changed.
    return true;
  }
  
  public 
  void set_solidCancelling(boolean newValue) {
    if (newValue == solidCancelling) {
      return;
    }
    boolean __oldValue = solidCancelling;
    solidCancelling = newValue;
    onChange_solidCancelling_xjal(__oldValue);
    onChange();
  }
  
  protected 
  void onChange_solidCancelling() {
    onChange_solidCancelling_xjal(solidCancelling);
  }
  
  /**
   * Keeps the assembler's solidCancelling in step with this block.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_solidCancelling_xjal(boolean oldValue) {
    groupAssemble_xjal.set_solidCancelling(solidCancelling);
    groupAssemble_xjal.set_solidCancelling(solidCancelling);
  }
  
  /**
   * Calls super first, then fills each parameter from its default getter, so overriding one of
   * those getters changes the initial value; no change hooks run here.
   */
  @Override
  public 
  void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    locationType = _locationType_DefaultValue_xjal();
    createGroups = _createGroups_DefaultValue_xjal();
    groupingMode = _groupingMode_DefaultValue_xjal();
    groupFormation = _groupFormation_DefaultValue_xjal();
    serviceGroupBehavior = _serviceGroupBehavior_DefaultValue_xjal();
    solidCancelling = _solidCancelling_DefaultValue_xjal();
  }
  
  /**
   * With safe set, values go through the set_ methods, so hooks fire and a changed locationType is
   * reported as an error; otherwise fields are written directly. A null value for a boolean
   * parameter fails when it is unboxed. Unknown names go to the superclass.
   */
  @Override
  public 
  boolean setParameter(String name, Object value, boolean safe) {
    switch (name) {
      case "locationType":
        if (safe) {
          set_locationType((PedConstants.LocationType) value);
        } else {
          locationType = (PedConstants.LocationType) value;
        }
        return true;
      case "createGroups":
        if (safe) {
          set_createGroups((Boolean) value);
        } else {
          createGroups = (Boolean) value;
        }
        return true;
      case "groupingMode":
        if (safe) {
          set_groupingMode((PedConstants.GroupingMode) value);
        } else {
          groupingMode = (PedConstants.GroupingMode) value;
        }
        return true;
      case "groupFormation":
        if (safe) {
          set_groupFormation((PedConstants.GroupFormation) value);
        } else {
          groupFormation = (PedConstants.GroupFormation) value;
        }
        return true;
      case "serviceGroupBehavior":
        if (safe) {
          set_serviceGroupBehavior((PedConstants.ServiceGroupBehaviorType) value);
        } else {
          serviceGroupBehavior = (PedConstants.ServiceGroupBehaviorType) value;
        }
        return true;
      case "solidCancelling":
        if (safe) {
          set_solidCancelling((Boolean) value);
        } else {
          solidCancelling = (Boolean) value;
        }
        return true;
      default:
        return super.setParameter(name, value, safe);
    }
  }
  
  /**
   * The method's own type parameter hides the class's T; boolean fields are boxed before the
   * unchecked cast to the caller's type.
   */
  @Override
  @SuppressWarnings("unchecked")
  public 
  <T> T getParameter(String name) {
    switch (name) {
      case "locationType":
        return (T) locationType;
      case "createGroups":
        return (T) (Boolean) createGroups;
      case "groupingMode":
        return (T) groupingMode;
      case "groupFormation":
        return (T) groupFormation;
      case "serviceGroupBehavior":
        return (T) serviceGroupBehavior;
      case "solidCancelling":
        return (T) (Boolean) solidCancelling;
      default:
        return super.getParameter(name);
    }
  }
  
  /**
   * On the first call, appends the six names here to the superclass list and caches the array;
   * later calls return the same array without rebuilding it.
   */
  @Override
  public
  String[] getParameterNames() {
    String[] result = parameterNamesCache;
    if (result == null) {
      List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      names.add("locationType");
      names.add("createGroups");
      names.add("groupingMode");
      names.add("groupFormation");
      names.add("serviceGroupBehavior");
      names.add("solidCancelling");
      result = parameterNamesCache = names.toArray(new String[names.size()]);
    }
    return result;
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public 
  Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }
  
  /**
   * Matches embedded blocks by identity, falling back to the superclass for any other agent.
   */
  @Override
  public
  String getNameOf(Agent agent) {
    if (agent == groupAssemble_xjal) { return "groupAssemble_xjal"; }
    if (agent == processBlock) { return "processBlock"; }
    if (agent == enter) { return "enter"; }
    return super.getNameOf(agent);
  }
  
  @Override
  public 
  AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }
  
  @Override
  public
  String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }
  
  @Override
  public 
  AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }
  
  /**
   * Each override forwards to a private helper of this block, so overriding groupingTimeout,
   * groupingTimeGap, groupSize, onBeginGrouping or onEndGrouping on this class changes the
   * assembler's behaviour. Database logging is turned off for it.
   */
  protected
  PedGroupAssemble_xjal<T> instantiate_groupAssemble_xjal_xjal() {
    return new PedGroupAssemble_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI public 
			boolean isLoggingToDB(LoggingType $loggingType) {
        return false;
      }
      public 
      double groupingTimeout() {
        return groupingTimeoutFor(this);
      }
      @MireMexInternalCodegenAPI public 
			TimeUnits getUnitsForCodeOf_groupingTimeout() {
        return TimeUnits.SECOND;
      }
      public 
      double groupingTimeGap() {
        return groupingTimeGapFor(this);
      }
      @MireMexInternalCodegenAPI public 
			TimeUnits getUnitsForCodeOf_groupingTimeGap() {
        return TimeUnits.SECOND;
      }
      public 
      int groupSize(T orderExpironent) {
        return groupSizeFor(this, orderExpironent);
      }
      public 
      boolean isGroupCreated(PedGroup group, T firstPed, int groupOrdinal) {
        return isGroupCreatedFor(this, group, firstPed, groupOrdinal);
      }
      public 
      void onBeginGrouping(PedGroup group, T firstPed) {
        beginGroupingFor(this, group, firstPed);
      }
      public 
      void onEndGrouping(PedGroup group, T firstPed) {
        endGroupingFor(this, group, firstPed);
      }
    };
  }
  
  /**
   * Assigns the four fields directly rather than through the assembler's setters, so no change
   * hooks fire during creation.
   */
  private
  void configureGroupAssemble(PedGroupAssemble_xjal<T> bl, TableInput __conf) {
    bl.groupingMode = groupingMode;
    bl.groupFormation = groupFormation;
    bl.serviceGroupBehavior = serviceGroupBehavior;
    bl.solidCancelling = solidCancelling;
  }
  
  @MireMexInternalCodegenAPI
  private
  void setGroupAssembleSpeed(PedGroupAssemble_xjal<T> bl, TableInput __conf) {
    bl.setSpeed(10, SpeedUnits.MPS);
  }
  
  /**
   * Delay time comes from delayTimeFor, which is zero. Entry runs enterDelay, which calls onEnter
   * and process; exit runs exitDelay, which calls onExit.
   */
  protected
  Delay<T> instantiate_processBlock_xjal() {
    return new Delay<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI public 
			boolean isLoggingToDB(LoggingType $loggingType) {
        return false;
      }
      public 
      double delayTime(T entity) {
        return delayTimeFor(this, entity);
      }
      @MireMexInternalCodegenAPI public 
			TimeUnits getUnitsForCodeOf_delayTime() {
        return TimeUnits.SECOND;
      }
      public 
      void onEnter(T entity, double timeout) {
        enterDelay(this, entity, timeout);
      }
      public 
      void onExit(T entity) {
        exitDelay(this, entity);
      }
    };
  }
  
  /**
   * Every Delay setting comes from its own default except maximumCapacity, which is forced on.
   */
  private
  void configureDelay(Delay<T> bl, TableInput __conf) {
    bl.type = bl._type_DefaultValue_xjal();
    bl.capacity = bl._capacity_DefaultValue_xjal();
    bl.maximumCapacity = true;
    bl.entityLocation = bl._entityLocation_DefaultValue_xjal();
    bl.pushProtocol = bl._pushProtocol_DefaultValue_xjal();
    bl.restoreEntityLocationOnExit = bl._restoreEntityLocationOnExit_DefaultValue_xjal();
    bl.forceStatisticsCollection = bl._forceStatisticsCollection_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private
  void setDelaySpeed(Delay<T> bl, TableInput __conf) {
    bl.setSpeed(10, SpeedUnits.MPS);
  }
  
  /**
   * Created with no overridden callbacks, unlike the other two embedded blocks.
   */
  protected
  Enter<Agent> instantiate_enter_xjal() {
    return new Enter<Agent>(getEngine(), this, null);
  }
  
  /**
   * All four settings are taken from the Enter block's own defaults.
   */
  private
  void configureEnter(Enter<Agent> bl, TableInput __conf) {
    bl.locationType = bl._locationType_DefaultValue_xjal();
    bl.locationXYZInNetwork = bl._locationXYZInNetwork_DefaultValue_xjal();
    bl.addToCustomPopulation = bl._addToCustomPopulation_DefaultValue_xjal();
    bl.pushProtocol = bl._pushProtocol_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private
  void setEnterDefaults(Enter<Agent> bl, TableInput __conf) {
  }
  
  /**
   * Asks for seconds because the assembler's overridden unit getter reports SECOND; for example a
   * default draw of 12 s is returned as 12.
   */
  private
  double groupingTimeoutFor(PedGroupAssemble_xjal<T> __owner) {
    return groupingTimeout(TimeUnits.SECOND);
  }
  
  /**
   * Also converted to seconds, so the default gap reaches the assembler as 2.
   */
  private
  double groupingTimeGapFor(PedGroupAssemble_xjal<T> __owner) {
    return groupingTimeGap(TimeUnits.SECOND);
  }
  
  /**
   * Passes the assembler's pedestrian argument straight to groupSize.
   */
  private
  int groupSizeFor(PedGroupAssemble_xjal<T> __owner, T orderExpironent) {
    return groupSize(orderExpironent);
  }
  
  /**
   * Accepts every group, whatever the group, first pedestrian or ordinal.
   */
  private
  boolean isGroupCreatedFor(PedGroupAssemble_xjal<T> __owner, PedGroup group, T firstPed, int groupOrdinal) {
    return true;
  }
  
  /**
   * Forwards to the public callback so models can react when assembly begins.
   */
  private
  void beginGroupingFor(PedGroupAssemble_xjal<T> __owner, PedGroup group, T firstPed) {
    onBeginGrouping(group, firstPed);
  }
  
  /**
   * Forwards to the public callback so models can react when assembly ends.
   */
  private
  void endGroupingFor(PedGroupAssemble_xjal<T> __owner, PedGroup group, T firstPed) {
    onEndGrouping(group, firstPed);
  }
  
  /**
   * Zero for every entity, so the Delay holds no pedestrian for any length of time.
   */
  private
  double delayTimeFor(Delay<T> __owner, T entity) {
    return 0;
  }
  
  /**
   * User onEnter runs before process, so the callback sees the pedestrian before it is placed in
   * the space.
   */
  private
  void enterDelay(Delay<T> __owner, T entity, double timeout) {
    onEnter(entity);
    process(entity);
  }
  
  private
  void exitDelay(Delay<T> __owner, T entity) {
    onExit(entity);
  }
  
  /**
   * Validates all three per-pedestrian values before changing any state, then resolves the
   * location, registers the pedestrian with the shared settings, and finally hands it to the
   * assembler when grouping is on.
   */
  protected 
  void process(T ped) {
    double diameter = diameter(ped, LengthUnits.METER);
    // NaN, zero and negative diameters are rejected. A non-NaN value fails when it is not
    // positive.
    if (Double.isNaN(diameter) || diameter <= 0) {
      error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("diameter", "0"));
    }
    
    // Both ends are inclusive: 10 is accepted and 10.5 is rejected; NaN is tested separately
    // because comparisons with NaN are false.
    double comfortableSpeed = comfortableSpeed(ped, SpeedUnits.MPS);
    if (Double.isNaN(comfortableSpeed) || comfortableSpeed < 0 || comfortableSpeed > 10) {
      error(Messages.ValidationMessage.PARAMETER_SHOULD_BE_IN_RANGE.formatMessage("comfortableSpeed", "0 mps", "10 mps"));
    }
    
    // Only a lower bound is checked here: zero passes, while a negative or NaN value is rejected.
    double initialSpeed = initialSpeed(ped, SpeedUnits.MPS);
    if (Double.isNaN(initialSpeed) || initialSpeed < 0) {
      error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("initialSpeed", "0"));
    }
    
    // The location object supplies both a random point and the level the pedestrian is added to
    // below.
    AreaContext location = resolveLocation(ped);
    Point location2 = location.getRandomPoint(getSettings());
    
    // If the pedestrian is already registered with some settings, it is removed there first, so
    // re-entry does not leave it counted twice.
    PedExtension pedExt = GroupRegistry.getExtension(ped);
    if (pedExt.getSettings() != null) {
      pedExt.getSettings().removePed(ped);
    }
    // Motion is reset to zero before the pedestrian is attached to this block's settings.
    pedExt.getMotion().set(0.0, 0.0);
    pedExt.setSettings(getSettings());
    
    // Initial speed is stored as the motion's comfortable speed, while the comfortable speed
    // parameter goes on the extension itself.
    pedExt.setBasePosition(location2);
    pedExt.setDiameter(diameter);
    pedExt.setComfortableSpeed(comfortableSpeed);
    pedExt.getMotion().setComfortableSpeed(initialSpeed);
    // Adds the pedestrian to the level of the resolved location, which may differ from other
    // pedestrians' levels.
    getSettings().addPed(location.getLevel(), ped);
    
    // Grouping happens only after the pedestrian is fully placed.
    if (createGroups) {
      groupAssemble_xjal.addPed(ped);
    }
  }
  
  /**
   * NODE falls through to the AREA case, so both use nodeLocation; any other value yields null.
   */
  private
  AreaContext resolveLocation(T ped) {
    switch (locationType) {
      case POINT:
        return levelLocation(ped);
      case NODE:
//        fall through
      case AREA:
        return nodeLocation(ped);
      case LINE:
        return lineLocation(ped);
      default:
        return null;
    }
  }
  
  /**
   * Asks for the line once per pedestrian and lets the settings' locator turn it into a placement
   * area.
   */
  private
  AreaContext lineLocation(T ped) {
    TargetLine targetLine = locationLine(ped);
    if (targetLine == null) {
      error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("targetLine"));
    }
    return getSettings().getLocator().getLocation(targetLine);
  }
  
  /**
   * Builds the point from locationX and locationY and checks it against the shape from the ped
   * level's createLevels. For a point outside it, moveTo is called with the point before the
   * out-of-bounds error is reported with the coordinates and level name.
   */
  private
  AreaContext levelLocation(T ped) {
    Level level = level(ped);
    if (level == null) {
      error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("level"));
    }
    PedLevel_xjal l = getSettings().getPedLevel(level);
    double x = locationX(ped);
    double y = locationY(ped);
    Point point = new Point(x, y);
    if (!l.createLevels().contains(point.x, point.y)) {
      l.moveTo(point);
      error(Messages.ValidationMessage.POINT_IS_OUT_OF_GROUND_BOUNDS.formatMessage(x, y, level.getName()));
    }
    return new LevelNode(l, point);
  }
  
  @Override
  void loadSettings() {
    super.loadSettings();
  }
  
  /**
   * Asks the settings for the node's controller and uses that controller's route as the placement
   * area.
   */
  private
  AreaContext nodeLocation(T ped) {
    AreaNode locationNode = locationNode(ped);
    if (locationNode == null) {
      error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("locationNode"));
    }
    return getSettings().getAreaNodeController(locationNode).getRoute();
  }
  
  /**
   * Counts pedestrians that have arrived at the Delay's in port, including those that have already
   * left.
   */
  public 
  long countPeds() {
    return processBlock.in.count();
  }
  
  public 
  long countGroups() {
    return groupAssemble_xjal.countGroups();
  }
  
  /**
   * Current contents of the Delay block, as opposed to the cumulative count above.
   */
  public 
  int size() {
    return processBlock.size();
  }
  
  /**
   * Reports groups when grouping is on and pedestrians otherwise.
   */
  private 
  long initLabels() {
    return createGroups ? countGroups() : countPeds();
  }
  
  /**
   * The group section is added only when createGroups is set, and it reads the names of grouping
   * mode, formation and service behaviour, so those must be non-null then.
   */
  @Override
  public
  String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(Messages.ElementName.ENTER.formatMessage(this.getFullName(), processBlock.in.count(), processBlock.out.count(), size(), countPeds()));
    if (createGroups) {
      sb.append(Messages.ElementName.ENTER_GROUPS.formatMessage(countGroups(), groupingMode.getName(), groupFormation.getName(), serviceGroupBehavior.getName(), solidCancelling));
    }
    return sb.toString();
  }
  
  /**
   * Returns null unless the remote port is this block's out port or the Delay recognizes it; in
   * every other case it returns the Delay's in port as seen from the Delay's own out port.
   */
  @MireMexInternalAPI
  public 
  InPort getInPort(Port<?,?> remote) {
    if (remote != out && processBlock.getInPort(remote) == null) {
      return null;
    }
    return processBlock.getInPort(processBlock.out);
  }
  
  @MireMexInternalAPI
  public
  FlowchartActivityType defaultAgentActivityType() {
    // Agents inside this block are reported as waiting.
    return FlowchartActivityType.WAIT;
  }
  
  /**
   * Entry point for new pedestrians: they pass from the Enter block into the Delay, whose entry
   * hook places them.
   */
  public 
  void take(T entity) {
    enter.take(entity);
  }
  
  /**
   * Point offsets from the shape's origin; the sensor outline runs (0,0), (0,28), (38,28), (38,8),
   * (30,0) and lies inside the 40 by 30 background. All z offsets are zero.
   */
  @MireMexInternalCodegenAPI
  protected static final double[]		   _iconClickSensor_pointsDX_xjal() {
    return new double[] {
      0,
      0,
      38,
      38,
      30
    };
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconClickSensor_pointsDY_xjal() {
    return new double[] {
      0,
      28,
      28,
      8,
      0
    };
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconClickSensor_pointsDZ_xjal() {
    return new double[] {0, 0, 0, 0, 0};
  }
  
  /**
   * Triangle (0,0), (10,10), (10,0) with the same origin as iconInfoButtonLine, whose 10 by 10
   * extent matches it.
   */
  @MireMexInternalCodegenAPI
  protected static final double[]		    _iconInfoButton_pointsDX_xjal() {
    return new double[] {0, 10, 10};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconInfoButton_pointsDY_xjal() {
    return new double[] {0, 10, 0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconInfoButton_pointsDZ_xjal() {
    return new double[] {0, 0, 0};
  }
  
  /**
   * iconLine3 and iconLine4 share x offsets and mirror each other in y, 7 down versus 7 up.
   */
  @MireMexInternalCodegenAPI
  protected static final double[]		    _iconLine3_pointsDX_xjal() {
    return new double[] {0, -5, -5};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconLine3_pointsDY_xjal() {
    return new double[] {0, 0, 7};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconLine3_pointsDZ_xjal() {
    return new double[] {0, 0, 0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[]		    _iconLine2_pointsDX_xjal() {
    return new double[] {0, 4, 1.959434878635765e-15};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconLine2_pointsDY_xjal() {
    return new double[] {0, 4, 8};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconLine2_pointsDZ_xjal() {
    return new double[] {0, 0, 0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[]		    _iconLine4_pointsDX_xjal() {
    return new double[] {0, -5, -5};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconLine4_pointsDY_xjal() {
    return new double[] {0, 0, -7};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _iconLine4_pointsDZ_xjal() {
    return new double[] {0, 0, 0};
  }
  
  /**
   * Six points, matching the point count of 6 passed when polyline is built.
   */
  @MireMexInternalCodegenAPI
  protected static final double[]		    _polyline_pointsDX_xjal() {
    return new double[] {0, 0.75, 4.25, 3.25, 6.375, 8};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _polyline_pointsDY_xjal() {
    return new double[] {0, -3.25, -5.875, 0, 2.625, 7};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _polyline_pointsDZ_xjal() {
    return new double[] {0, 0, 0, 0, 0, 0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[]		    _polyline2_pointsDX_xjal() {
    return new double[] {0, -0.5, -2.875};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _polyline2_pointsDY_xjal() {
    return new double[] {0, 3.5, 6.5};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _polyline2_pointsDZ_xjal() {
    return new double[] {0, 0, 0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[]		    _polyline3_pointsDX_xjal() {
    return new double[] {0, 0.875, 3.125};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _polyline3_pointsDY_xjal() {
    return new double[] {0, 3.125, 4.375};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] 		 _polyline3_pointsDZ_xjal() {
    return new double[] {0, 0, 0};
  }
  
  private
  double onLevelsCreated() {
    return time();
  }
  
  /**
   * Must run after onCreated built the labels and after createLevels built group2; doCreate keeps
   * that order.
   */
  @MireMexInternalCodegenAPI
  private 
  void onPresentationCreated() {
    level1.addAll(new LevelElement[] {
      ParametersLabel,
      FunctionsLabel,
      VariablesLabel,
      group2
    });
  }
  
  
  /**
   * This method is called when a shape is clicked.
   * @param id is a unique ID of an element
   * @param x x coordinate of a click
   * @param y y coordinate of a click
   * @return  true - if a click should be handled (propagated)
   * 	false - if a click can be ignored.
   */
  @Override
  @MireMexInternalCodegenAPI
  public 
  boolean onShapeClick(int id, int dd, double x, double y) {
    switch (id) {
      case _iconClickSensor:
        return true;
      
      case _iconInfoButton:
        setCountersVisible(!isCountersVisible());
        iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
        break;
      
      case _iconInfo:
        setCountersVisible(false);
        iconClickSensor.setFillColor(ColorConstants.red);
        break;
      
      default:
        return super.onShapeClick(id, dd, x, y);
    }
    return false;
  }
  
  /**
   * Called on every refresh of the out-counter text; it fixes its position and shows the out port
   * count.
   */
  @MireMexInternalCodegenAPI
  private 
  void updateOutText(ShapeText t) {
    t.setX(41.0);
    t.setY(0.0);
    t.setText(out.count());
  }
  
  /**
   * Same pattern for the in-counter text at the left edge, using the in port count.
   */
  @MireMexInternalCodegenAPI
  private 
  void updateInText(ShapeText t) {
    t.setX(-1.0);
    t.setY(0.0);
    t.setText(in.count());
  }
  
  /**
   * Counter group visibility follows the shared flag that onShapeClick toggles.
   */
  @MireMexInternalCodegenAPI
  private 
  void updateCounterVisibility(ShapeGroup g) {
    g.setVisible(isCountersVisible());
  }
  
  /**
   * The fill depends only on whether the Delay's in port count is above zero, so it changes once
   * the first pedestrian arrives.
   */
  @MireMexInternalCodegenAPI
  private 
  void updateBackgroundColor(ShapeRectangle r) {
    r.setFillColor(ElevatorColors.fillColor(processBlock.in.count() > 0));
  }
  
  @MireMexInternalCodegenAPI
  private 
  void updatePolyLineColor(ShapePolyLine p) {
    p.setFillColor(ElevatorColors.infoButtonColor);
  }
  
  @MireMexInternalCodegenAPI
  private 
  void updateLineColor(ShapeLine l) {
    l.setColor(ColorConstants.white);
  }
  
  @Override
  public 
  Level[] getLevels() {
    return this.levels3;
  }
  
  /**
   * Builds every shape that createLevels later groups, so it must run first; refreshOwner calls
   * it. The Flowchart panel shapes start hidden, and each clickable shape forwards its clicks to
   * onShapeClick with its own id.
   */
  @MireMexInternalCodegenAPI
  private 
  void onCreated() {
          ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, /*$NON-NLS-1$*/"Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
          FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray, /*$NON-NLS-1$*/"Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
          VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, /*$NON-NLS-1$*/"Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
          roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, ColorConstants.oliveDrab, 250.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);roundRectangle1.setVisible(false);
          roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, ColorConstants.black, _roundRectangle_Fill_Color, 250.0, 230.0, 10.0, 1.0, LINE_STYLE_SOLID);roundRectangle.setVisible(false);
          text = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, ColorConstants.white, /*$NON-NLS-1$*/"Flowchart", _text_Font, ALIGNMENT_LEFT);text.setVisible(false);
            iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 151.0, -214.0, 0.0, null, ColorConstants.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
              @MireMexInternalCodegenAPI
              public 
              boolean onClick(double x, double y) {
                return onShapeClick(_iconClickSensor, 0, x, y);
              }
            };
            // Dynamic updates run the text helper before the superclass refresh, so the fresh
            // count is what gets drawn.
            iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue, /*$NON-NLS-1$*/"0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
              @Override
              public
              void updateDynamicProperties() {
                updateOutText(this);
                super.updateDynamicProperties();
              }
            };
            iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, /*$NON-NLS-1$*/"0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
              @Override
              public
              void updateDynamicProperties() {
                updateInText(this);
                super.updateDynamicProperties();
              }
            };
          // Background fill is refreshed from the Delay's arrival count on every update.
          iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 150.0, -215.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public
            void updateDynamicProperties() {
              updateBackgroundColor(this);
              super.updateDynamicProperties();
            }
          };
            iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 180.0, -215.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
              @Override
              public
              void updateDynamicProperties() {
                updatePolyLineColor(this);
                super.updateDynamicProperties();
              }
              @MireMexInternalCodegenAPI
              public 
              boolean onClick(double x, double y) {
                return onShapeClick(_iconInfoButton, 0, x, y);
              }
            };
            iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 180.0, -215.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
              @Override
              public
              void updateDynamicProperties() {
                updateLineColor(this);
                super.updateDynamicProperties();
              }
            };
            iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1.0, -14.0, 0.0, ColorConstants.forestGreen, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 3.0, LINE_STYLE_SOLID);
            iconLine2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -10.0, -8.0, 0.0, ColorConstants.white, null, 3, _iconLine2_pointsDX_xjal(), _iconLine2_pointsDY_xjal(), _iconLine2_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
            iconLine4 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1.0, 6.0, 0.0, ColorConstants.forestGreen, null, 3, _iconLine4_pointsDX_xjal(), _iconLine4_pointsDY_xjal(), _iconLine4_pointsDZ_xjal(), false, 10.0, 3.0, LINE_STYLE_SOLID);
            iconLine1 = new ShapeLine(SHAPE_DRAW_2D, true, -15.0, -4.0, 0.0, ColorConstants.white, 5.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
            oval = new ShapeOval(SHAPE_DRAW_2D, true, 9.0, -12.0, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
            polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 4.0, -3.0, 0.0, ColorConstants.white, null, 6, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
            polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, 7.5, -2.625, 0.0, ColorConstants.white, null, 3, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
            polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 8.5, -8.5, 0.0, ColorConstants.white, null, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
  }
  
  /**
   * Groups shapes that onCreated built; group2 starts hidden, iconInfo visibility follows the
   * counters flag, and iconMnemonic collects the eight drawing parts.
   */
  @MireMexInternalCodegenAPI
  private
  void createLevels() {
    
          group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400.0, -90.0, 0.0, 0.0, new Object[] {
            roundRectangle1,
            roundRectangle,
            text
          });group2.setVisible(false);
          iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 150.0, -200.0, 0.0, 0.0, new Object[] {
            iconInfoOut,
            iconInfoIn
          }){
            @Override
            public
            void updateDynamicProperties() {
              updateCounterVisibility(this);
              super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            public 
            boolean onClick(double x, double y) {
              return onShapeClick(_iconInfo, 0, x, y);
            }
          };
          iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 171.0, -196.0, 0.0, 0.0, new Object[] {
            iconLine3,
            iconLine2,
            iconLine4,
            iconLine1,
            oval,
            polyline,
            polyline2,
            polyline3
          });
  }
  
  @MireMexInternalCodegenAPI
  private
  void setupBlock() {
  }
  
  /**
   * Creates level1, appends it after the parent's levels, then builds the shapes; called from
   * resetPlainVariables.
   */
  private
  void refreshOwner() {
    this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
    this.levels3 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
    onCreated();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public 
  ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public 
  ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public 
  String getNameOf(Port<?,?> port) {
    if (port == out) return "out";
    if (port == in) return "in";
    return super.getNameOf(port);
  }
  
  /**
   * Runs resetPlainVariables, so the embedded blocks and shapes exist as soon as construction
   * finishes.
   */
  public
  PedEnter(Engine engine, Agent owner, AgentList<? extends PedEnter> ownerPopulation) {
    super(engine, owner, ownerPopulation);
    resetPlainVariables();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public 
  void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    getTopBlock();
  }
  
  /**
   * Rebuilds the embedded blocks and shapes after the base structure is set up, replacing any
   * earlier instances.
   */
  @Override
  @MireMexInternalCodegenAPI
  public 
  void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    resetPlainVariables();
  }
  
  /**
   * Embedded blocks are created before the shapes because several shapes read processBlock and the
   * ports on refresh.
   */
  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {
    groupAssemble_xjal = instantiate_groupAssemble_xjal_xjal();
    processBlock = instantiate_processBlock_xjal();
    enter = instantiate_enter_xjal();
    refreshOwner();
    getTopBlock();
  }
  
  @MireMexInternalCodegenAPI
  private 
  void getTopBlock() {
  }
  
  /**
   * Does not call resetPlainVariables, so embedded blocks and shapes stay unset until
   * instantiateBaseStructure_xjal runs.
   */
  public
  PedEnter() {
    
  }
  
  /**
   * Marks parameters as set and assigns them directly, so no change hooks run; like the
   * no-argument constructor, it creates no embedded blocks.
   */
  public
  PedEnter(PedConstants.LocationType locationType, boolean createGroups, PedConstants.GroupingMode groupingMode, PedConstants.GroupFormation groupFormation, PedConstants.ServiceGroupBehaviorType serviceGroupBehavior, boolean solidCancelling) {
    markParametersAreSet();
    this.locationType = locationType;
    this.createGroups = createGroups;
    this.groupingMode = groupingMode;
    this.groupFormation = groupFormation;
    this.serviceGroupBehavior = serviceGroupBehavior;
    this.solidCancelling = solidCancelling;
  }
  
  /**
   * Replaces a null list from the superclass with a new list before appending the three embedded
   * blocks.
   */
  @Override
  public 
  List<Object> getEmbeddedObjects() {
    List<Object> __r = super.getEmbeddedObjects();
    __r = __r == null ? new LinkedList<Object>() : __r;
    __r.add(groupAssemble_xjal);
    __r.add(processBlock);
    __r.add(enter);
    return __r;
  }
  
  @Override
  public
  AgentList<? extends PedEnter> getPopulation() {
    return (AgentList)super.getPopulation();
  }
  
  @Override
  public 
  List<? extends PedEnter> agentsInRange(double range) {
    return (List<? extends PedEnter>) super.agentsInRange(range);
  }
  
  /**
   * Destroys the ports and the embedded blocks before the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public
  void onDestroy() {
    out.onDestroy();
    in.onDestroy();
    groupAssemble_xjal.onDestroy();
    processBlock.onDestroy();
    enter.onDestroy();
    super.onDestroy();
  }
  
  /**
   * The superclass finishes first, then the embedded blocks in creation order.
   */
  @Override
  @MireMexInternalCodegenAPI
  public
  void doFinish() {
    super.doFinish();
    groupAssemble_xjal.doFinish();
    processBlock.doFinish();
    enter.doFinish();
  }
  
  @MireMexInternalCodegenAPI
  private 
  void beforeCreate() {
  }
  
  /**
   * The order matters: shapes are grouped before they are added to level1, level1 is initialized
   * before the presentation uses it, and the icon is set up from six parts. Each embedded block is
   * then configured, given its speed and created, and only then are the ports mapped and
   * connected.
   */
  @Override
  @MireMexInternalCodegenAPI
  public
  void doCreate()
  {
    super.doCreate();
    beforeCreate();
            setupVariables();
        // Fetches the root agent's shared UsdCollections object, creating an empty
        // insertion-ordered map if none exists yet.
        Map usdMapForContainerLabels = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());   
    createLevels();
    onPresentationCreated();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[] {
      level1
    });
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    beforeCreate();
    icon.initialize_xjal(getElementProperty("com.miremex.libraries.pedestrian.PedEnter.icon", "modelElementDescriptors"), true, true, new Object[] {
            iconClickSensor,
            iconInfo,
            iconBackground,
            iconInfoButton,
            iconInfoButtonLine,
            iconMnemonic
          });
    icon.setIconOffsets(150.0, -210.0);
    
    configureGroupAssemble(groupAssemble_xjal, null);
    setGroupAssembleSpeed(groupAssemble_xjal, null);
    groupAssemble_xjal.createAsEmbedded();
    
    configureDelay(processBlock, null);
    setDelaySpeed(processBlock, null);
    processBlock.createAsEmbedded();
    
    configureEnter(enter, null);
    setEnterDefaults(enter, null);
    enter.createAsEmbedded();
    
    // Mapping makes this block's ports report the Delay's traffic, which the icon counters
    // display.
    in.map(processBlock.in);
    out.map(processBlock.out);
    
    // Raw cast because the Enter block carries Agent while the Delay carries T.
    enter.out.connect((Port) processBlock.in);
    
    setupInitialConditions_xjal(PedEnter.class);
    setupBlock();
    
  }
  
  /**
   * Sets the speed to 0.01666… m/s, that is 1 m per minute, only when the extension has both
   * interfaces and the agent's current spatial extension is not already a space-type one.
   */
  @MireMexInternalCodegenAPI
  @Override
  public
  void setupExt_xjal(AgentExtension ext) {
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType 
    && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
      ((ExtAgentWithSpatialMetrics) ext).setSpeed(0.016666666666666666, SpeedUnits.MPS);
    }
  }
  
  /**
   * Embedded blocks start after the superclass and in the same order they were created.
   */
  @Override
  @MireMexInternalCodegenAPI
  public 
  void doStart()
  {
    super.doStart();
    groupAssemble_xjal.startAsEmbedded();
    processBlock.startAsEmbedded();
    enter.startAsEmbedded();
    
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public
  void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    setupVariables();
  }
  
  @MireMexInternalCodegenAPI
  private
  void setupVariables() {
  }
  
  /**
   * Returns the owner when it is a PedSource, and null otherwise.
   */
  public
  PedSource get_PedSource() {
    Agent owner = getOwner();
    if (owner instanceof PedSource) {
      return (PedSource) owner;
    }
    return null;
  }
  
  @Deprecated
  public static final PedConstants.LocationType LOCATION_AREA = LOCATION_NODE;

  /**
   * Final and only delegates, so models override locationNode instead.
   */
  @Deprecated
  public final AreaNode<?> locationArea(T ped)
  {
    return locationNode(ped);
  }
}
