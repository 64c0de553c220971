/*
 * Builds a pedestrian flowchart block that holds arriving pedestrians in an embedded PedWait until
 * an embedded PedGroupAssemble_xjal has formed them into groups, then releases each finished group
 * through the out port. The outer in, out and ccl ports are mapped onto the PedWait, so
 * pedestrians physically move only through pedWait, while the PedWait callbacks feed each new
 * arrival to the assembler. The assembler's callbacks are routed back to this class's overridable
 * hooks and parameters. Release happens through zero-delay FreeGroupEvent or FreePedEvent
 * instances, because the PedWait is set to manual delay and frees nobody on its own. The
 * constructor and instantiateBaseStructure_xjal build both embedded blocks and the static shapes,
 * and doCreate then configures, creates and wires them before doStart starts them.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PedGroupAssemble<T extends Agent>
  extends PedBlock_xjal
  implements ResourceCompatibleBlock, Iterable<T>
{

  /**
   * Public aliases of the PedConstants enum values, so model code can name modes through this
   * block's class. GROUPING_MODE_CUSTOM is private because CUSTOM may not be chosen directly:
   * loadSettings rejects it, and it is only reached through effectiveGroupingMode when
   * assemblingMode is BY_MATCHING.
   */
  public static final PedConstants.GroupFormation GROUP_FORMATION_SWARM = PedConstants.GroupFormation.SWARM;
  public static final PedConstants.GroupFormation GROUP_FORMATION_CHAIN = PedConstants.GroupFormation.CHAIN;
  public static final PedConstants.GroupFormation GROUP_FORMATION_FRONT = PedConstants.GroupFormation.FRONT;
  public static final PedConstants.GroupingMode GROUPING_MODE_SIZE_REACHED = PedConstants.GroupingMode.SIZE_REACHED;
  public static final PedConstants.GroupingMode GROUPING_MODE_TIMEOUT = PedConstants.GroupingMode.TIMEOUT;
  public static final PedConstants.GroupingMode GROUPING_MODE_TIME_GAP = PedConstants.GroupingMode.TIME_GAP;
  private static final PedConstants.GroupingMode GROUPING_MODE_CUSTOM = PedConstants.GroupingMode.CUSTOM;
  public static final PedConstants.ServiceGroupBehaviorType SGB_INDIVIDUAL_SERVING = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
  public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
  public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;
  public static final PedConstants.AssemblingMode ASSEMBLING_MODE_BY_CONDITIONS = PedConstants.AssemblingMode.BY_CONDITIONS;
  public static final PedConstants.AssemblingMode ASSEMBLING_MODE_BY_MATCHING = PedConstants.AssemblingMode.BY_MATCHING;

  /**
   * Chooses the area where a pedestrian waits while its group is assembled; the embedded PedWait
   * reaches it through locationNodeForWait and locationArea. The default gives null for every
   * pedestrian, so a subclass must override it to place pedestrians in a real area.
   */
  public AreaNode<?> locationNode(T who)
  {
    return null;
  }

  @MireMexInternalCodegenAPI
  public PedConstants.AssemblingMode _assemblingMode_DefaultValue_xjal()
  {
    // Used by setParametersToDefaultValues, which assigns the field directly, so applying the
    // default never triggers the change handler below.
    return ASSEMBLING_MODE_BY_CONDITIONS;
  }

  @MireMexInternalCodegenAPI
  protected void onChange_assemblingMode_xjal(PedConstants.AssemblingMode previousValue)
  {
    // Raises a validation error on any runtime change, because assemblingMode is read only once,
    // in configureGroupAssemble during doCreate, to derive the embedded block's grouping mode.
    error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("assemblingMode"));
  }

  /**
   * Stores the new value first and then runs the change handler, which reports the error; passing
   * the same value returns early, so re-setting the current mode is harmless.
   */
  public void set_assemblingMode(PedConstants.AssemblingMode assemblingMode)
  {
    if(assemblingMode == this.assemblingMode) return;
    PedConstants.AssemblingMode __prevValue = this.assemblingMode;
    this.assemblingMode = assemblingMode;
      onChange_assemblingMode_xjal(__prevValue);
    onChange();
  }

  /**
   * Chooses between grouping by the built-in conditions of groupingMode and grouping by
   * matchingCondition; see effectiveGroupingMode.
   */
  public PedConstants.AssemblingMode assemblingMode;

  protected void onChange_assemblingMode()
  {
    // Passes the current value where the handler expects the previous one; the handler ignores its
    // argument and only reports the error.
    onChange_assemblingMode_xjal(assemblingMode);
  }

  @MireMexInternalCodegenAPI
  public PedConstants.GroupingMode _groupingMode_DefaultValue_xjal()
  {
    return GROUPING_MODE_SIZE_REACHED;
  }

  @MireMexInternalCodegenAPI
  protected void onChange_groupingMode_xjal(PedConstants.GroupingMode previousValue)
  {
    // Reports an error for the same reason as assemblingMode: the value is copied into
    // groupAssemble_xjal only once, in configureGroupAssemble.
    error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("groupingMode"));
  }

  /**
   * Same pattern as set_assemblingMode: a different value is stored, then the handler reports the
   * error and onChange runs.
   */
  public void set_groupingMode(PedConstants.GroupingMode groupingMode)
  {
    if(groupingMode == this.groupingMode) return;
    PedConstants.GroupingMode __prevValue = this.groupingMode;
    this.groupingMode = groupingMode;
      onChange_groupingMode_xjal(__prevValue);
    onChange();
  }

  /**
   * Only read when assemblingMode is BY_CONDITIONS; in matching mode the embedded block gets
   * CUSTOM instead.
   */
  public PedConstants.GroupingMode groupingMode;

  protected void onChange_groupingMode()
  {
    onChange_groupingMode_xjal(groupingMode);
  }

  /**
   * Seconds the assembler waits for a group, drawn anew from an exponential distribution on each
   * call, so every group can get a different timeout. The embedded block reads it through
   * groupingTimeoutFor.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double groupingTimeout()
  {
    return exponential(12.0D);
  }

  public final double groupingTimeout(TimeUnits units)
  {
    // Converts the seconds returned by groupingTimeout into the requested unit; for example, a
    // draw of 30 seconds requested in minutes gives 0.5.
    return SECOND.convertTo(groupingTimeout(), units);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_groupingTimeout()
  {
    // Both unit getters report SECOND, which must stay in step with the value groupingTimeout
    // returns and with the unit the embedded block declares for the same value.
    return TimeUnits.SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_groupingTimeout()
  {
    return TimeUnits.SECOND;
  }

  /**
   * Gap in seconds used by the TIME_GAP grouping mode; the embedded block reads it through
   * groupingTimeGapFor.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double groupingTimeGap()
  {
    return 2.0D;
  }

  public final double groupingTimeGap(TimeUnits units)
  {
    // For example, the default 2 seconds requested in minutes gives 2/60, about 0.033.
    return SECOND.convertTo(groupingTimeGap(), units);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_groupingTimeGap()
  {
    return TimeUnits.SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_groupingTimeGap()
  {
    return TimeUnits.SECOND;
  }

  /**
   * Target size for a group started by ped, drawn anew on each call as a random discrete value
   * between 2 and 3; the embedded block calls it through groupSizeFor.
   */
  public int groupSize(T ped)
  {
    return uniform_discr(2, 3);
  }

  /**
   * Used in matching mode as the embedded block's isInSameGroup answer for group, an existing
   * member ped and the newcomer newPed. The default false treats no pair as matching until a
   * subclass overrides it.
   */
  public boolean matchingCondition(PedGroup group, T ped, T newPed)
  {
    return false;
  }

  /**
   * Returned to the embedded block as its isGroupCreated answer after newPed joins, with the
   * group's target size; the default false never declares a group finished on its own.
   */
  public boolean isAssemblyFinished(PedGroup group, T newPed, int groupSize)
  {
    return false;
  }

  @MireMexInternalCodegenAPI
  public PedConstants.GroupFormation _groupFormation_DefaultValue_xjal()
  {
    // SWARM is the default formation, copied into groupAssemble_xjal by configureGroupAssemble.
    return GROUP_FORMATION_SWARM;
  }

  @MireMexInternalCodegenAPI
  protected void onChange_groupFormation_xjal(PedConstants.GroupFormation previousValue)
  {
    // Unlike the two mode parameters, formation may change at runtime: the new value is forwarded
    // straight to the embedded assembler.
    groupAssemble_xjal.set_groupFormation(groupFormation);
  }

  /**
   * A runtime change is stored here and then pushed to groupAssemble_xjal through the handler; the
   * same value returns early without forwarding.
   */
  public void set_groupFormation(PedConstants.GroupFormation groupFormation)
  {
    if(groupFormation == this.groupFormation) return;
    PedConstants.GroupFormation __prevValue = this.groupFormation;
    this.groupFormation = groupFormation;
      onChange_groupFormation_xjal(__prevValue);
    onChange();
  }

  /**
   * Also passed through configureGroupAssemble when the block is created, so the field and the
   * inner block start in step.
   */
  public PedConstants.GroupFormation groupFormation;

  protected void onChange_groupFormation()
  {
    onChange_groupFormation_xjal(groupFormation);
  }

  @MireMexInternalCodegenAPI
  public PedConstants.ServiceGroupBehaviorType _serviceGroupBehavior_DefaultValue_xjal()
  {
    return SGB_INDIVIDUAL_SERVING;
  }

  @MireMexInternalCodegenAPI
  protected void onChange_serviceGroupBehavior_xjal(PedConstants.ServiceGroupBehaviorType previousValue)
  {
    // Forwards the new behaviour to the embedded assembler so it applies to groups formed after
    // the change.
    groupAssemble_xjal.set_serviceGroupBehavior(serviceGroupBehavior);
  }

  public void set_serviceGroupBehavior(PedConstants.ServiceGroupBehaviorType serviceGroupBehavior)
  {
    if(serviceGroupBehavior == this.serviceGroupBehavior) return;
    PedConstants.ServiceGroupBehaviorType __prevValue = this.serviceGroupBehavior;
    this.serviceGroupBehavior = serviceGroupBehavior;
      onChange_serviceGroupBehavior_xjal(__prevValue);
    onChange();
  }

  /**
   * Copied into groupAssemble_xjal in configureGroupAssemble and kept in step by
   * set_serviceGroupBehavior afterwards.
   */
  public PedConstants.ServiceGroupBehaviorType serviceGroupBehavior;

  protected void onChange_serviceGroupBehavior()
  {
    onChange_serviceGroupBehavior_xjal(serviceGroupBehavior);
  }

  public void onEnter(T ped)
  {
  }

  /**
   * Called through onBeginGroupingFor when the embedded assembler starts a new group with newPed.
   */
  public void onBeginGrouping(PedGroup group, T newPed)
  {
  }

  /**
   * Called from freeGroupMembers with the group leader just before the members are released, so
   * they are still inside pedWait while it runs.
   */
  public void onEndGrouping(PedGroup group, T newPed)
  {
  }

  /**
   * Called through onPedExitWait as each pedestrian leaves pedWait, with the group looked up in
   * GroupRegistry at that moment.
   */
  public void onExit(PedGroup group, T ped)
  {
  }

  /**
   * Called after the pedestrian has already been taken out of the assembler by onPedCancelWait.
   */
  public void onCancel(T ped)
  {
  }

  /**
   * Called by remove only when pedWait actually gave back an agent.
   */
  public void onRemove(T ped)
  {
  }

  @Override
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    // Assigns the fields directly instead of through the setters, so applying defaults never
    // raises the no-dynamic-change errors or forwards values to a groupAssemble_xjal.
    assemblingMode = _assemblingMode_DefaultValue_xjal();
    groupingMode = _groupingMode_DefaultValue_xjal();
    groupFormation = _groupFormation_DefaultValue_xjal();
    serviceGroupBehavior = _serviceGroupBehavior_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String name, Object value, boolean isAPI)
  {
    // With isAPI true the value goes through the setter, so changing groupingMode or
    // assemblingMode at runtime raises an error while formation and service behaviour are
    // forwarded to the inner block. With isAPI false the field is written silently. Unknown names
    // fall through to the superclass; a value of the wrong enum type fails the cast.
    switch(name)
    {
      case "groupingMode":
      
      {
        if (isAPI) { set_groupingMode((PedConstants.GroupingMode)value); } else { groupingMode = (PedConstants.GroupingMode)value; }
        return true;
      }
      case "groupFormation":
      
      {
        if (isAPI) { set_groupFormation((PedConstants.GroupFormation)value); } else { groupFormation = (PedConstants.GroupFormation)value; }
        return true;
      }
      case "serviceGroupBehavior":
      
      {
        if (isAPI) { set_serviceGroupBehavior((PedConstants.ServiceGroupBehaviorType)value); } else { serviceGroupBehavior = (PedConstants.ServiceGroupBehaviorType)value; }
        return true;
      }
      case "assemblingMode":
      
      {
        if (isAPI) { set_assemblingMode((PedConstants.AssemblingMode)value); } else { assemblingMode = (PedConstants.AssemblingMode)value; }
        return true;
      }
    }
    return super.setParameter(name, value, isAPI);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String name)
  {
    // Casts to the caller's type parameter without checking; asking for an enum as the wrong type
    // fails only where the caller uses the result.
    switch(name)
    {
      case "groupingMode":
      
      {
        return (T)groupingMode;
      }
      case "groupFormation":
      
      {
        return (T)groupFormation;
      }
      case "serviceGroupBehavior":
      
      {
        return (T)serviceGroupBehavior;
      }
      case "assemblingMode":
      
      {
        return (T)assemblingMode;
      }
    }
    return super.getParameter(name);
  }

  @MireMexInternalCodegenAPI
  static private String[] parameterNamesCache;

  @Override
  public String[] getParameterNames()
  {
    // Builds the list on first call: the superclass names followed by the four parameters of this
    // block. Later calls return the cached array, so every caller shares one array instance.
    String[] names = parameterNamesCache;
    if(names == null)
    {
      List<String> modifyableNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      modifyableNames.add("assemblingMode");
      modifyableNames.add("groupingMode");
      modifyableNames.add("groupFormation");
      modifyableNames.add("serviceGroupBehavior");
      names = parameterNamesCache = modifyableNames.toArray(new String[modifyableNames.size()]);
    }
    return names;
  }

  @MireMexInternalCodegenAPI
  static private Map<String,IElementDescriptor> elementDescriptors4 = createElementDescriptors(PedGroupAssemble.class);

  @Override
  @MireMexInternalCodegenAPI
  public Map<String,IElementDescriptor> getElementDesciptors()
  {
    return elementDescriptors4;
  }

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * Scheduled by onEndGroupingFor when the assembler finishes a group; when it fires it releases
   * every member of the stored group from pedWait through freeGroupMembers. isLoggingToDB keeps
   * these events out of database logging.
   */
  public static class FreeGroupEvent<T extends Agent> extends DynamicEvent
  {
    public FreeGroupEvent(PedGroupAssemble _model, double delay, PedGroup group)
    {
      this(_model, delay, false, group);
    }

    public FreeGroupEvent(PedGroupAssemble _model, double delay, TimeUnits timeUnits, PedGroup group)
    {
      this(_model, delay, timeUnits, false, group);
    }

    /**
     * With absoluteTime true, delay is read as a model time point instead of an interval;
     * create_FreeGroupEvent_absoluteTime_xjal relies on that.
     */
    public FreeGroupEvent(PedGroupAssemble _model, double delay, boolean absoluteTime, PedGroup group)
    {
      super(_model, delay, absoluteTime);
      this.group = group;
    }

    public FreeGroupEvent(PedGroupAssemble _model, double delay, TimeUnits timeUnits, boolean absoluteTime, PedGroup group)
    {
      super(_model, delay, timeUnits, absoluteTime);
      this.group = group;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void execute()
    {
      super.execute();
      ((PedGroupAssemble)getAgent()).on_FreeGroupEvent_xjal(this.group);
    }

    /**
     * The group to release when the event runs; set by every constructor.
     */
    public PedGroup group;
  }

  public FreeGroupEvent create_FreeGroupEvent(double delay, PedGroup group)
  {
    // onEndGroupingFor passes delay 0, so the release stays at the current model time but runs as
    // its own event and not inside the assembler's callback.
    return new FreeGroupEvent(this, delay, group);
  }

  public FreeGroupEvent create_FreeGroupEvent(double delay, TimeUnits timeUnits, PedGroup group)
  {
    return new FreeGroupEvent(this, delay, timeUnits, group);
  }

  @MireMexInternalAPI
  public FreeGroupEvent create_FreeGroupEvent_absoluteTime_xjal(double absoluteTime, PedGroup group)
  {
    return new FreeGroupEvent(this, absoluteTime, true, group);
  }

  @MireMexInternalCodegenAPI
  public void on_FreeGroupEvent_xjal(PedGroup group)
  {
    // Runs when a FreeGroupEvent fires; the actual release is in freeGroupMembers.
    freeGroupMembers(group);
  }

  /**
   * Scheduled by assignPedToGroup for a pedestrian that already belongs to a group when it starts
   * waiting; when it fires it frees that single pedestrian from pedWait. Also excluded from
   * database logging by isLoggingToDB.
   */
  public static class FreePedEvent<T extends Agent> extends DynamicEvent
  {
    public FreePedEvent(PedGroupAssemble _model, double delay, T ped)
    {
      this(_model, delay, false, ped);
    }

    public FreePedEvent(PedGroupAssemble _model, double delay, TimeUnits timeUnits, T ped)
    {
      this(_model, delay, timeUnits, false, ped);
    }

    public FreePedEvent(PedGroupAssemble _model, double delay, boolean absoluteTime, T ped)
    {
      super(_model, delay, absoluteTime);
      this.ped = ped;
    }

    public FreePedEvent(PedGroupAssemble _model, double delay, TimeUnits timeUnits, boolean absoluteTime, T ped)
    {
      super(_model, delay, timeUnits, absoluteTime);
      this.ped = ped;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void execute()
    {
      super.execute();
      ((PedGroupAssemble)getAgent()).on_FreePedEvent_xjal(this.ped);
    }

    /**
     * The pedestrian to free; the handler passes it to pedWait.free unchanged.
     */
    public T ped;
  }

  public FreePedEvent create_FreePedEvent(double delay, T ped)
  {
    return new FreePedEvent(this, delay, ped);
  }

  public FreePedEvent create_FreePedEvent(double delay, TimeUnits timeUnits, T ped)
  {
    return new FreePedEvent(this, delay, timeUnits, ped);
  }

  @MireMexInternalAPI
  public FreePedEvent create_FreePedEvent_absoluteTime_xjal(double absoluteTime, T ped)
  {
    return new FreePedEvent(this, absoluteTime, true, ped);
  }

  @MireMexInternalCodegenAPI
  public void on_FreePedEvent_xjal(T ped)
  {
    // Needed because pedWait runs with manual delay: nobody leaves it unless free is called.
    pedWait.free(ped);
  }

  @Override
  public String getNameOf(Agent part)
  {
    // Names the two embedded blocks by identity so the engine can refer to them; other agents go
    // to the superclass.
    if(part == pedWait) return "pedWait";
    if(part == groupAssemble_xjal) return "groupAssemble_xjal";
    return super.getNameOf(part);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent part)
  {
    return super.getAnimationSettingsOf(part);
  }

  @Override
  public String getNameOf(AgentList<?> list)
  {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)
  {
    return super.getAnimationSettingsOf(list);
  }


  /**
   * Shapes of the block's editor view and its icon. All are built in onPresentationCreated, except
   * group2, iconInfo and iconMnemonic, which are assembled from them in onCreated.
   */
  protected ShapeText ParametersLabel1;
  protected ShapeText FunctionsLabel1;
  protected ShapeText VariablesLabel1;
  protected ShapeRoundedRectangle roundRectangle1;
  protected ShapeRoundedRectangle roundRectangle;
  protected ShapeText text;
  protected ShapeGroup group2;
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn;
  protected ShapeText iconInfoOutCancel;
  protected ShapeText iconInfoSize;
  protected ShapeText iconInfoGroups;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle iconBackground;
  protected ShapeRectangle iconBarActive;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapePolyLine polyline3;
  protected ShapeLine iconLine3;
  protected ShapeOval oval;
  protected ShapeOval oval1;
  protected ShapeOval oval2;
  protected ShapeOval oval3;
  protected ShapeOval oval4;
  protected ShapeOval oval7;
  protected ShapeOval oval5;
  protected ShapeOval oval9;
  protected ShapeOval oval8;
  protected ShapeOval oval10;
  protected ShapeCurve curve;
  protected ShapePolyLine polyline4;
  protected ShapeCurve curve1;
  protected ShapePolyLine polyline5;
  protected ShapeGroup iconMnemonic;


  /**
   * The three section labels share one bold 16 pt font object, and the icon counters below share
   * one plain 10 pt object.
   */
  @MireMexInternalCodegenAPI static protected final Font _ParametersLabel1_Font = new Font("SansSerif", Font.BOLD, 16);
  @MireMexInternalCodegenAPI static protected final Font _FunctionsLabel1_Font = _ParametersLabel1_Font;
  @MireMexInternalCodegenAPI static protected final Font _VariablesLabel1_Font = _ParametersLabel1_Font;
  @MireMexInternalCodegenAPI static protected final Font _text_Font = new Font("SansSerif", Font.BOLD, 14);
  /**
   * Point offsets relative to each shape's position; every call returns a new array, so no two
   * shapes share one. The point count passed to each shape constructor, 5 here and 3 elsewhere,
   * matches the array length.
   */
  @MireMexInternalCodegenAPI static protected final double[] _iconClickSensor_pointsDX_xjal(){ return new double[]{0.0, 0.0, 38.0, 38.0, 30.0};}
  @MireMexInternalCodegenAPI static protected final double[] _iconClickSensor_pointsDY_xjal(){ return new double[]{0.0, 28.0, 28.0, 8.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final double[] _iconClickSensor_pointsDZ_xjal(){ return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI static protected final Font _iconInfoIn_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI static protected final Font _iconInfoOutCancel_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI static protected final Font _iconInfoSize_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI static protected final Font _iconInfoGroups_Font = _iconInfoOut_Font;
  /**
   * java.awt.Color with hasalpha true takes the alpha byte from the packed int instead of forcing
   * full opacity.
   */
  static protected final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
  static protected final Color _iconBackground_Fill_Color = new Color(-13714642, true);
  static protected final Color _iconBarActive_Fill_Color = new Color(-13714642, true);
  @MireMexInternalCodegenAPI static protected final double[] _iconInfoButton_pointsDX_xjal(){ return new double[]{0.0, 10.0, 10.0};}
  @MireMexInternalCodegenAPI static protected final double[] _iconInfoButton_pointsDY_xjal(){ return new double[]{0.0, 10.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final double[] _iconInfoButton_pointsDZ_xjal(){ return new double[]{0.0, 0.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline3_pointsDX_xjal(){ return new double[]{0.0, 5.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline3_pointsDY_xjal(){ return new double[]{0.0, 3.0, 6.0};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline3_pointsDZ_xjal(){ return new double[]{0.0, 0.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final double[] _curve_pointsDX_xjal(){ return new double[]{0.0, 5.625, 11.125};}
  @MireMexInternalCodegenAPI static protected final double[] _curve_pointsDY_xjal(){ return new double[]{0.0, 1.5, 0.875};}
  @MireMexInternalCodegenAPI static protected final double[] _curve_pointsDZ_xjal(){ return new double[]{0.0, 0.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline4_pointsDX_xjal(){ return new double[]{0.0, 3.818352024847031, -0.25};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline4_pointsDY_xjal(){ return new double[]{0.0, -2.054189970404596, -3.0};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline4_pointsDZ_xjal(){ return new double[]{0.0, 0.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final double[] _curve1_pointsDX_xjal(){ return new double[]{0.0, 4.0, 9.606874167178086};}
  @MireMexInternalCodegenAPI static protected final double[] _curve1_pointsDY_xjal(){ return new double[]{0.0, -3.0, -4.594612977589426};}
  @MireMexInternalCodegenAPI static protected final double[] _curve1_pointsDZ_xjal(){ return new double[]{0.0, 0.0, 0.0};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline5_pointsDX_xjal(){ return new double[]{0.0, 3.360725981995638, -1.0};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline5_pointsDY_xjal(){ return new double[]{0.0, -2.4878240102000326, -2.5};}
  @MireMexInternalCodegenAPI static protected final double[] _polyline5_pointsDZ_xjal(){ return new double[]{0.0, 0.0, 0.0};}
  
  /**
   * The one level of this block, created in setupBlock and filled in onLevelsCreated.
   */
  protected Level level1;
  /**
   * The superclass levels followed by level1; getLevels returns this array.
   */
  private Level[] levels5;

  @MireMexInternalCodegenAPI
  private void onLevelsCreated()
  {
    // Requires onCreated to have run first, because group2 is assembled there; doCreate calls the
    // two in that order.
    level1.addAll(new LevelElement[]{ParametersLabel1, FunctionsLabel1, VariablesLabel1, group2});
  }

  @Override
  public Level[] getLevels()
  {
    // Null until setupBlock has run from refreshOwner.
    return levels5;
  }

  @MireMexInternalCodegenAPI
  private void onPresentationCreated()
  {
    // Creates the leaf shapes only; they are grouped later in onCreated. The editor panel, its
    // title and its frame are created hidden.
    ParametersLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters", _ParametersLabel1_Font, ALIGNMENT_LEFT);
    FunctionsLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions", _FunctionsLabel1_Font, ALIGNMENT_LEFT);
    VariablesLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Variables", _VariablesLabel1_Font, ALIGNMENT_LEFT);
    roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, ColorConstants.oliveDrab, 250.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
    roundRectangle1.setVisible(false);
    roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, ColorConstants.black, _roundRectangle_Fill_Color, 250.0, 280.0, 10.0, 1.0, LINE_STYLE_SOLID);
    roundRectangle.setVisible(false);
    text = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, ColorConstants.white, "Flowchart", _text_Font, ALIGNMENT_LEFT);
    text.setVisible(false);
    // Clicks are routed to onShapeClick with id 9, the value of _iconClickSensor, which consumes
    // the click without other effect. Its fill colour is switched between gold and red by the info
    // button and the info group.
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 151.0, -264.0, 0.0, null, ColorConstants.red, 5, _iconClickSensor_pointsDX_xjal(), 
          _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID){
      @MireMexInternalCodegenAPI
      public boolean onClick(double localX, double localY)
      {
        return PedGroupAssemble.this.onShapeClick(9, 0, localX, localY);
      }
    };
    // Each counter label overrides updateDynamicProperties to refresh its text and position
    // through an update method of the block before the shape's own update runs. The coordinates
    // given here are overwritten on the first refresh.
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateOutCounterText(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateInCounterText(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOutCancel = new ShapeText(SHAPE_DRAW_2D, true, 24.0, 2.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOutCancel_Font, ALIGNMENT_RIGHT){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateCclCounterText(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0, -10.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateSizeCounterText(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoGroups = new ShapeText(SHAPE_DRAW_2D, true, 29.0, -12.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoGroups_Font, ALIGNMENT_LEFT){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateGroupsCounterText(this);
        super.updateDynamicProperties();
      }
    };
    // Recoloured on each refresh by updateIconBackgroundColor, depending on whether any pedestrian
    // has entered.
    iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 150.0, -265.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateIconBackgroundColor(this);
        super.updateDynamicProperties();
      }
    };
    // The active bar's width is recomputed on each refresh from whether any pedestrian is waiting.
    iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 150.0, -265.0, 0.0, 0.0, null, _iconBarActive_Fill_Color, 10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateIconBarActive(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 180.0, -265.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), 
          _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateIconInfoButtonColor(this);
        super.updateDynamicProperties();
      }
      // Id 18 is _iconInfoButton; onShapeClick toggles the counters from it.
      @MireMexInternalCodegenAPI
      public boolean onClick(double localX, double localY)
      {
        return PedGroupAssemble.this.onShapeClick(18, 0, localX, localY);
      }
    };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 180.0, -265.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateIconInfoButtonLine(this);
        super.updateDynamicProperties();
      }
    };
    polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1.0, 4.0, 0.0, null, ColorConstants.gold, 3, _polyline3_pointsDX_xjal(), 
          _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID);
    iconLine3 = new ShapeLine(SHAPE_DRAW_2D, true, -3.0, 7.0, 0.0, ColorConstants.gold, 7.0, 0.0, 0.0, 1.5, 10.0, LINE_STYLE_SOLID);
    // The icon figure itself; each oval is 2.5 by 2.5, and the rotation value of the first five
    // equals pi/2 radians.
    oval = new ShapeOval(SHAPE_DRAW_2D, true, 12.25, -9.375, 0.0, 1.5707963267948966, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval1 = new ShapeOval(SHAPE_DRAW_2D, true, 2.25, -11.375, 0.0, 1.5707963267948966, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval2 = new ShapeOval(SHAPE_DRAW_2D, true, 8.25, -13.375, 0.0, 1.5707963267948966, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval3 = new ShapeOval(SHAPE_DRAW_2D, true, 11.25, -3.375, 0.0, 1.5707963267948966, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval4 = new ShapeOval(SHAPE_DRAW_2D, true, 6.25, -7.375, 0.0, 1.5707963267948966, null, ColorConstants.red, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval7 = new ShapeOval(SHAPE_DRAW_2D, true, -10.125, -11.75, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval5 = new ShapeOval(SHAPE_DRAW_2D, true, -16.0, -9.125, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval9 = new ShapeOval(SHAPE_DRAW_2D, true, -9.875, 6.625, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval8 = new ShapeOval(SHAPE_DRAW_2D, true, -13.5, -2.875, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval10 = new ShapeOval(SHAPE_DRAW_2D, true, -16.125, 3.75, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    curve = new ShapeCurve(true, -10.5, -6.75, ColorConstants.white, null, 3, false, _curve_pointsDX_xjal(), _curve_pointsDY_xjal(), false, 1.0, LINE_STYLE_SOLID);
    polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, -1.625, -4.0, 0.0, null, ColorConstants.white, 3, _polyline4_pointsDX_xjal(), 
          _polyline4_pointsDY_xjal(), _polyline4_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    curve1 = new ShapeCurve(true, -8.0, 2.0, ColorConstants.white, null, 3, false, _curve1_pointsDX_xjal(), _curve1_pointsDY_xjal(), false, 1.0, LINE_STYLE_SOLID);
    polyline5 = new ShapePolyLine(SHAPE_DRAW_2D, true, -0.375, -0.875, 0.0, null, ColorConstants.white, 3, _polyline5_pointsDX_xjal(), 
          _polyline5_pointsDY_xjal(), _polyline5_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int part, double x, double y)
  {
    // Dispatches clicks by shape id. Id 9, the click sensor, returns true, which ends handling. Id
    // 18, the info button, flips the counters' visibility and paints the sensor gold when they
    // become visible, red when hidden. Id 15, a click on the counter group itself, always hides
    // them and paints the sensor red. Both of these return false. Other ids go to the superclass.
    switch (shapeId)
    {
      case 9:
      
      {
        ShapePolyLine target = this.iconClickSensor;
        return true;
      }
      case 18:
      
      {
        ShapePolyLine target = this.iconInfoButton;
        setCountersVisible(!isCountersVisible());
        this.iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
        break;
      }
      case 15:
      
      {
        ShapeGroup target = this.iconInfo;
        setCountersVisible(false);
        this.iconClickSensor.setFillColor(ColorConstants.red);
        break;
      }
      default:
      
      {
        return super.onShapeClick(shapeId, part, x, y);
      }
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private void updateOutCounterText(ShapeText shape)
  {
    // Sets position and text on every refresh; the text is the number of pedestrians that have
    // passed the out port.
    shape.setX(41.0D);
    shape.setY(0.0D);
    shape.setText(out.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInCounterText(ShapeText shape)
  {
    shape.setX(-1.0D);
    shape.setY(0.0D);
    // Shows how many have passed the in port.
    shape.setText(in.count());
  }

  @MireMexInternalCodegenAPI
  private void updateCclCounterText(ShapeText shape)
  {
    shape.setX(29.0D);
    shape.setY(14.0D);
    // Shows how many have passed the ccl port.
    shape.setText(ccl.count());
  }

  @MireMexInternalCodegenAPI
  private void updateSizeCounterText(ShapeText shape)
  {
    shape.setX(20.0D);
    shape.setY(-27.0D);
    // Shows the number of pedestrians currently held in pedWait.
    shape.setText(size());
  }

  @MireMexInternalCodegenAPI
  private void updateGroupsCounterText(ShapeText shape)
  {
    shape.setX(41.0D);
    shape.setY(-13.0D);
    // Shows the number of groups the embedded assembler reports.
    shape.setText(countGroups());
  }

  @MireMexInternalCodegenAPI
  private void updateIconInfoVisibility(ShapeGroup shape)
  {
    // Binds the counter group to the visibility flag toggled in onShapeClick.
    shape.setVisible(isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  private void updateIconBackgroundColor(ShapeRectangle shape)
  {
    // The colour depends only on whether the count at pedWait's entry is above zero, for example 0
    // gives one colour and 5 another.
    shape.setFillColor(ElevatorColors.fillColor(this.pedWait.enterBlock.in.count() > 0L));
  }

  @MireMexInternalCodegenAPI
  private void updateIconBarActive(ShapeRectangle shape)
  {
    // The bar width depends on whether pedWait holds anyone, with 40 as the full icon width.
    shape.setWidth(ElevatorColors.barWidth(this, size() > 0, 40.0D));
    shape.setFillColor(ElevatorColors.activeBarColor);
  }

  @MireMexInternalCodegenAPI
  private void updateIconInfoButtonColor(ShapePolyLine shape)
  {
    shape.setFillColor(ElevatorColors.infoButtonColor);
  }

  @MireMexInternalCodegenAPI
  private void updateIconInfoButtonLine(ShapeLine shape)
  {
    shape.setColor(ColorConstants.white);
  }

  @MireMexInternalCodegenAPI
  private void onCreated()
  {
    // Groups the hidden editor panel shapes; this must run after onPresentationCreated has created
    // them.
    group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400.0, -140.0, 0.0, 0.0, new Object[]{roundRectangle1, 
          roundRectangle, text
    });
    group2.setVisible(false);
    // The counter labels are grouped here so their visibility is driven by one flag, and a click
    // on the group reports id 15.
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 150.0, -250.0, 0.0, 0.0, new Object[]{iconInfoOut, 
          iconInfoIn, iconInfoOutCancel, iconInfoSize, iconInfoGroups
    }){
      @Override
      public void updateDynamicProperties()
      {
        PedGroupAssemble.this.updateIconInfoVisibility(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double localX, double localY)
      {
        return PedGroupAssemble.this.onShapeClick(15, 0, localX, localY);
      }
    };
    // Collects the icon's figure parts into one group placed at the icon.
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 171.0, -247.0, 0.0, 0.0, new Object[]{polyline3, 
          iconLine3, oval, oval1, oval2, oval3, oval4, oval7, oval5, oval9, oval8, oval10, curve, polyline4, curve1, polyline5
    });
  }

  @MireMexInternalCodegenAPI
  private void createLevels()
  {
  }

  private void setupBlock()
  {
    // Must run before onPresentationCreated so getLevels has its array, and before doCreate adds
    // shapes to level1.
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0D, true, true);
    levels5 = (Level[])UtilitiesArray.concatenateArrays(super.getLevels(), (Object[])new Level[]{level1});
    onPresentationCreated();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return super.isPublicPresentationDefined();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent)
  {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape()
  {
    return presentation;
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape()
  {
    return icon;
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?,?> port)
  {
    // Names the three mapped ports by identity; other ports go to the superclass.
    if(port == out) return "out";
    if(port == in) return "in";
    if(port == ccl) return "ccl";
    return super.getNameOf(port);
  }

  public PedGroupAssemble(Engine engine, Agent owner, AgentList<? extends PedGroupAssemble> population)
  {
    // The superclass is set up before refreshOwner builds the embedded blocks and shapes that
    // depend on this agent.
    super(engine, owner, population);
    refreshOwner();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
    resetPlainVariables();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    // Rebuilds the embedded blocks and static shapes whenever the base structure is instantiated
    // again, replacing the ones made earlier.
    refreshOwner();
  }

  @MireMexInternalCodegenAPI
  private void refreshOwner()
  {
    // The order matters: both embedded blocks exist before setupBlock and the shapes, and they are
    // only created and wired later, in doCreate.
    pedWait = instantiate_pedWait_xjal();
    groupAssemble_xjal = instantiate_groupAssemble_xjal_xjal();
    setupBlock();
    resetPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void resetPlainVariables()
  {
  }

  /**
   * Leaves all parameters unset; the values come from setParametersToDefaultValues or
   * setParameter.
   */
  public PedGroupAssemble()
  {
  }

  public PedGroupAssemble(PedConstants.AssemblingMode assemblingMode, PedConstants.GroupingMode groupingMode, PedConstants.GroupFormation groupFormation, PedConstants.ServiceGroupBehaviorType serviceGroupBehavior)
  {
    // Marks the parameters as supplied, then writes the fields directly so no change handler runs
    // before the embedded blocks exist.
    markParametersAreSet();
    this.assemblingMode = assemblingMode;
    this.groupingMode = groupingMode;
    this.groupFormation = groupFormation;
    this.serviceGroupBehavior = serviceGroupBehavior;
    
  }

  @MireMexInternalCodegenAPI
  private void getTopBlock()
  {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate()
  {
    // The steps depend on order: shapes are grouped and put on level1 before the presentation and
    // icon are initialised; each embedded block is configured, given its speed and only then
    // created; the outer ports are mapped to pedWait after it exists; initial conditions and
    // createLevels come last.
    super.doCreate();
    getTopBlock();
    setupPlainVariablesHook();
    Map usdSharedPool = (Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    onCreated();
    onLevelsCreated();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[]{level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    getTopBlock();
    // The icon receives the top-level shapes only; the counter labels and figure parts reach it
    // through their groups.
    icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedGroupAssemble.icon", "modelElementDescriptors"), true, true, new Object[]{iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconMnemonic});
    icon.setIconOffsets(150.0D, -260.0D);
    // The table argument is null, so configuration comes from this block's own fields and
    // defaults.
    configurePedWait(this.pedWait, (TableInput)null);
    setPedWaitSpeed(this.pedWait, (TableInput)null);
    this.pedWait.createAsEmbedded();
    configureGroupAssemble(this.groupAssemble_xjal, (TableInput)null);
    setGroupAssembleSpeed(this.groupAssemble_xjal, (TableInput)null);
    this.groupAssemble_xjal.createAsEmbedded();

    // Pedestrians reaching the outer in, out and ccl ports actually travel through pedWait's
    // ports.
    this.in.map((Port)this.pedWait.in);
    this.out.map((Port)this.pedWait.out);
    this.ccl.map((Port)this.pedWait.ccl);
    setupInitialConditions_xjal(PedGroupAssemble.class);
    createLevels();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext)
  {
    // Sets a speed of 1/60 metres per second, about 0.0167, only when the new extension carries
    // both spatial metrics and a space type and the extension already on this agent has no space
    // type.
    if ((ext instanceof ExtAgentWithSpatialMetrics)) {
      if ((ext instanceof ExtWithSpaceType)) {
        if (!(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
          ((ExtAgentWithSpatialMetrics)ext).setSpeed(1.0D / 60.0D, MPS);
        }
      }
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart()
  {
    // Starts the wait before the assembler, after the superclass start.
    super.doStart();
    this.pedWait.startAsEmbedded();
    this.groupAssemble_xjal.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    super.setupPlainVariables_xjal();
    setupPlainVariablesHook();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariablesHook()
  {
  }
  @MireMexInternalAPI
  public InPort getInPort(Port<?,?> port)
  {
    // Answers for the out and ccl ports and for any port pedWait knows, always with pedWait's
    // InPort for its out port; any other port gives null.
    return port == out || port == ccl || this.pedWait.getInPort(port) != null ? this.pedWait.getInPort((Port)this.pedWait.out) : null;
  }
  public Agent remove(Agent agentToRemove, FlowchartBlock requester)
  {
    // Only pedWait holds pedestrians, so removal goes there; a null result means the agent was not
    // held and onRemove is skipped.
    Agent removed = pedWait.remove(agentToRemove, requester);
    if (removed != null) {
      onRemove((T)removed);
    }
    return removed;
  }
  @Override
  public List<Object> getEmbeddedObjects()
  {
    // The superclass list may be null, in which case a new list is started; both embedded blocks
    // are then appended in creation order.
    List<Object> pObjects = super.getEmbeddedObjects();
    pObjects = pObjects == null ? new LinkedList<>() : pObjects;
    pObjects.add(this.pedWait);
    pObjects.add(this.groupAssemble_xjal);
    return pObjects;
  }
  @Override
  public AgentList<? extends PedGroupAssemble> getPopulation()
  {
    return (AgentList<? extends PedGroupAssemble>)super.getPopulation();
  }
  @Override
  public List<? extends PedGroupAssemble> agentsInRange(double arg)
  {
    return (List<? extends PedGroupAssemble>)super.agentsInRange(arg);
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator originator)
  {
    // The two release events are internal bookkeeping and are not written to the log database.
    if((originator instanceof FreeGroupEvent)) return false; 
    if((originator instanceof FreePedEvent)) return false; 
    return super.isLoggingToDB(originator);
  }
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy()
  {
    // Ports are destroyed first, then the embedded blocks, and the superclass last.
    this.out.onDestroy();
    this.in.onDestroy();
    this.ccl.onDestroy();

    this.pedWait.onDestroy();
    this.groupAssemble_xjal.onDestroy();
    super.onDestroy();
  }
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish()
  {
    // Unlike onDestroy, the superclass finishes first, then pedWait, then the assembler.
    super.doFinish();
    this.pedWait.doFinish();
    this.groupAssemble_xjal.doFinish();
  }
  /**
   * Outer ports of the block, mapped onto pedWait's ports in doCreate: out carries released
   * pedestrians and ccl cancelled ones.
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  public FlowchartMappedPort ccl = new FlowchartMappedPort(this);

  protected PedWait<T> instantiate_pedWait_xjal()
  {
    // Builds the wait block with its callbacks routed back here: the waiting location comes from
    // locationNode, every new waiter is handed to the assembler, and exit and cancel reach the
    // user hooks. Its database logging is switched off.
    return new PedWait<T>(getEngine(), this, null){
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType plan)
      {
        return false;
      }
      @Override
      public AreaNode<?> locationNode(T a)
      {
        return PedGroupAssemble.this.locationNodeForWait(this, a);
      }
      @Override
      public void onBeginWait(T who)
      {
        PedGroupAssemble.this.assignPedToGroup(this, who);
      }
      @Override
      public void onExit(T who)
      {
        PedGroupAssemble.this.onPedExitWait(this, who);
      }
      @Override
      public void onCancel(T who)
      {
        PedGroupAssemble.this.onPedCancelWait(this, who);
      }
    };
  }

  private void configurePedWait(PedWait<T> block, TableInput table)
  {
    block.locationType = block._locationType_DefaultValue_xjal();
    block.attractorChoice = block._attractorChoice_DefaultValue_xjal();
    // Manual delay is what keeps pedestrians waiting until freeGroupMembers or a FreePedEvent
    // calls free; every other setting takes the wait block's own default.
    block.delayType = PedWait.DELAY_MANUAL;
    block.waitForGroup = block._waitForGroup_DefaultValue_xjal();
    block.delayStartsWhen = block._delayStartsWhen_DefaultValue_xjal();
    block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
    block.capacity = block._capacity_DefaultValue_xjal();
    block.targetReachTolerance = block._targetReachTolerance_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private void setPedWaitSpeed(PedWait<T> block, TableInput table)
  {
    // Both embedded blocks are given a speed of 10 metres per second.
    block.setSpeed(10.0D, MPS);
  }
  protected PedGroupAssemble_xjal<T> instantiate_groupAssemble_xjal_xjal()
  {
    // Builds the assembler with its parameters and decisions delegated to this block's overridable
    // methods, so subclasses customise the outer block only. Both timing values are reported in
    // seconds to match groupingTimeout and groupingTimeGap.
    return new PedGroupAssemble_xjal<T>(this.getEngine(), this, null){
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType plan)
      {
        return false;
      }
      @Override
      public double groupingTimeout()
      {
        return PedGroupAssemble.this.groupingTimeoutFor(this);
      }
      @Override
      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_groupingTimeout()
      {
        return TimeUnits.SECOND;
      }
      @Override
      public double groupingTimeGap()
      {
        return PedGroupAssemble.this.groupingTimeGapFor(this);
      }
      @Override
      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_groupingTimeGap()
      {
        return TimeUnits.SECOND;
      }
      @Override
      public int groupSize(T newPed)
      {
        return PedGroupAssemble.this.groupSizeFor(this, newPed);
      }
      @Override
      public boolean isInSameGroup(PedGroup group, T arg0, T arg1)
      {
        return PedGroupAssemble.this.matchesGroup(this, group, arg0, arg1);
      }
      @Override
      public boolean isGroupCreated(PedGroup group, T newPed, int groupSize)
      {
        return PedGroupAssemble.this.isGroupFinished(this, group, newPed, groupSize);
      }
      @Override
      public void onBeginGrouping(PedGroup group, T who)
      {
        PedGroupAssemble.this.onBeginGroupingFor(this, group, who);
      }
      @Override
      public void onEndGrouping(PedGroup group, T who)
      {
        PedGroupAssemble.this.onEndGroupingFor(this, group, who);
      }
    };
  }

  private void configureGroupAssemble(PedGroupAssemble_xjal<T> block, TableInput table)
  {
    // The grouping mode is derived from assemblingMode and groupingMode together; the other two
    // parameters are copied as they are.
    block.groupingMode = effectiveGroupingMode();
    block.groupFormation = groupFormation;
    block.serviceGroupBehavior = serviceGroupBehavior;
    block.solidCancelling = block._solidCancelling_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private void setGroupAssembleSpeed(PedGroupAssemble_xjal<T> block, TableInput table)
  {
    block.setSpeed(10.0D, MPS);
  }

  private AreaNode<?> locationNodeForWait(PedWait<T> source, T who)
  {
    // Goes through the deprecated locationArea, which ends up in locationNode.
    return locationArea(who);
  }

  private void assignPedToGroup(PedWait<T> source, T who)
  {
    // A pedestrian that already belongs to a group is not regrouped: it is released at the current
    // time by a FreePedEvent.
    if(GroupRegistry.getGroup(who) != null) {
      create_FreePedEvent(0D, who);
      return;
    }
    // Every other newcomer goes to the assembler, which adds it to a group or starts a new one.
    this.groupAssemble_xjal.addPed(who);
  }

  private void onPedExitWait(PedWait<T> source, T who)
  {
    // GroupRegistry gives the group the pedestrian belongs to as it leaves.
    onExit(GroupRegistry.getGroup(who), who);
  }

  private void onPedCancelWait(PedWait<T> source, T who)
  {
    // Takes the pedestrian out of the assembler before the user hook runs, so a group does not
    // wait for someone who has left.
    this.groupAssemble_xjal.removeAgent(who);
    onCancel(who);
  }

  private double groupingTimeoutFor(PedGroupAssemble_xjal<T> source)
  {
    // Converting to SECOND keeps the value in the unit the assembler declares, whatever unit
    // SECOND.convertTo works from.
    return groupingTimeout(TimeUnits.SECOND);
  }

  private double groupingTimeGapFor(PedGroupAssemble_xjal<T> source)
  {
    return groupingTimeGap(TimeUnits.SECOND);
  }

  private int groupSizeFor(PedGroupAssemble_xjal<T> source, T who)
  {
    return groupSize(who);
  }

  private boolean matchesGroup(PedGroupAssemble_xjal<T> source, PedGroup group, T arg0, T who)
  {
    // arg0 is a member already in group and who is the newcomer.
    return matchingCondition(group, arg0, who);
  }

  private boolean isGroupFinished(PedGroupAssemble_xjal<T> source, PedGroup group, T who, int groupSize)
  {
    return isAssemblyFinished(group, who, groupSize);
  }

  private void onBeginGroupingFor(PedGroupAssemble_xjal<T> source, PedGroup group, T who)
  {
    // Passes the call straight to the user hook, unlike the end of grouping, which goes through an
    // event.
    onBeginGrouping(group, who);
  }

  private void onEndGroupingFor(PedGroupAssemble_xjal<T> source, PedGroup group, T who)
  {
    // The user's onEndGrouping is not called here; it runs later inside freeGroupMembers, when the
    // zero-delay event fires.
    create_FreeGroupEvent(0D, group);
  }

  public PedWait<T> pedWait;
  public PedGroupAssemble_xjal<T> groupAssemble_xjal;
  @Override
  void loadSettings()
  {
    super.loadSettings();
    // Checked when settings load, so CUSTOM is refused unless it comes from matching mode through
    // effectiveGroupingMode.
    if(groupingMode == GROUPING_MODE_CUSTOM)
    {
      error(Messages.ValidationMessage.PARAMETER_SHOULD_NOT_BE.formatMessage("groupingMode", "CUSTOM"));
    }
  }

  private void freeGroupMembers(PedGroup group)
  {
    // The hook runs once, with the leader, before anyone is released; for a group of three it is
    // followed by three free calls, in the group's iteration order.
    onEndGrouping(group, (T)group.getLeader());
    for(Agent agent : group)
      this.pedWait.free((T)agent);
  }

  public void cancel(T who)
  {
    // Cancelling in pedWait leads to onPedCancelWait, which also removes the pedestrian from the
    // assembler.
    this.pedWait.cancel(who);
  }

  public void cancelAll()
  {
    this.pedWait.cancelAll();
  }

  public long countGroups()
  {
    // Counts only what the assembler reports, not how many pedestrians are waiting.
    return this.groupAssemble_xjal.countGroups();
  }

  public int size()
  {
    // The number held in pedWait, which includes pedestrians that belong to a group already
    // finished but not yet released.
    return this.pedWait.size();
  }

  public long countPeds()
  {
    return this.pedWait.countPeds();
  }

  @Override
  public String toString()
  {
    // Summarises the block with its entry, exit and cancel counts from pedWait's inner blocks, its
    // current size, group count and the names of the three enum settings.
    return Messages.ElementName.GROUP_ASSEMBLE.formatMessage(getFullName(), this.pedWait.enterBlock.in.count(), this.pedWait.exitBlock.out.count(), this.pedWait.cancelBlock.out.count(), Integer.valueOf(size()), Long.valueOf(countGroups()), groupingMode.getName(), groupFormation.getName(), serviceGroupBehavior.getName());
  }

  // Matching mode always hands grouping over to the custom condition
  private PedConstants.GroupingMode effectiveGroupingMode()
  {
    // For example, BY_CONDITIONS with TIME_GAP gives TIME_GAP, while BY_MATCHING gives CUSTOM
    // whatever groupingMode holds.
    if(assemblingMode == ASSEMBLING_MODE_BY_CONDITIONS)
      return groupingMode;
    return PedConstants.GroupingMode.CUSTOM;
  }

  @Override
  public Iterator<T> iterator()
  {
    // Iterating over the block yields the pedestrians currently in pedWait, in pedWait's order.
    return this.pedWait.iterator();
  }

  private double currentTime()
  {
    return time();
  }

  @Deprecated
  public final AreaNode<?> locationArea(T who)
  {
    // Kept final so all location lookups pass through the overridable locationNode.
    return locationNode(who);
  }

  /**
   * Shape ids used by onShapeClick: 9, 15 and 18 are the click sensor, the counter group and the
   * info button. _SHAPE_NEXT_ID_xjal is one past the highest id, 36.
   */
  @MireMexInternalCodegenAPI
  protected static final int _polyline4 = 33,

    _iconLine3 = 21,

    _oval3 = 25,

    _text = 7,

    _oval2 = 24,

    _oval8 = 30,

    _oval7 = 27,

    _curve1 = 34,

    _VariablesLabel1 = 4,

    _polyline3 = 20,

    _group2 = 8,

    _iconInfoButtonLine = 19,

    _oval = 22,

    _iconInfoIn = 11,

    _polyline5 = 35,

    _oval1 = 23,

    _oval9 = 29,

    _roundRectangle = 6,

    _iconMnemonic = 36,

    _iconInfoOutCancel = 12,

    _roundRectangle1 = 5,

    _curve = 32,

    _iconInfo = 15,

    _iconBackground = 16,

    _ParametersLabel1 = 2,

    _iconInfoOut = 10,

    _oval5 = 28,

    _iconInfoSize = 13,

    _iconClickSensor = 9,

    _oval4 = 26,

    _iconInfoButton = 18,

    _oval10 = 31,

    _FunctionsLabel1 = 3,

    _iconBarActive = 17,

    _iconInfoGroups = 14,
  _SHAPE_NEXT_ID_xjal = 37;
}
