/*
 * Runs pedestrians through an elevator transfer, built as a flowchart of embedded blocks. Each ped
 * is registered with an elevator, a target level and a door entry point. It then waits near the
 * door while the elevator controller is called, walks to the door, is handed to the controller,
 * and is later placed on the arrival level and sent out. Per-ped data lives in pedStates and
 * per-group data in groupsInfo; registerPed fills both, and unregisterPed or cleanupPed clears
 * them. The controller drives the middle of the route by calling sendToDoor and take, and optional
 * per-ped timeouts divert waiting peds to the outT port.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.ElevatorTransferMode;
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
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.Wait;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Peds arrive at the in port and leave through one of three ports: out after the transfer; ccl
 * when cancelled while walking to the door, or cancelled from the wait without a timeout; outT
 * when they timed out while waiting. Subclasses supply elevator, targetLevel, transferMode and
 * timeout per ped and may override the on* callbacks. Iteration and contains run over the
 * registered peds.
 */
public class PedElevator<T extends Agent>
  extends PedBlock_xjal
  implements PedGroupListener, EntityLocationUpdater, Iterable<T>
{
  /**
   * Created for each waiting ped when timeouts are enabled, and with zero delay for a timed-out
   * leader whose group has just become complete. When it fires, it hands the carried agent to
   * on_TimeoutExitEvent_xjal of the block that owns it.
   */
  public static class TimeoutExitEvent<T
    extends Agent>
    extends DynamicEvent {
    public T agent;
    
    public TimeoutExitEvent(PedElevator that, double p_delay, T p_agent) { this(that, p_delay, false, p_agent); }
    
    public TimeoutExitEvent(PedElevator that, double p_delay, TimeUnits p_timeUnits, T p_agent) { this(that, p_delay, p_timeUnits, false, p_agent); }
    
    /**
     * p_absoluteTime is passed through to DynamicEvent; create_TimeoutExitEvent_absoluteTime_xjal
     * sets it to true and passes a time in place of a delay.
     */
    public TimeoutExitEvent(PedElevator that, double p_delay, boolean p_absoluteTime, T p_agent) {
      super(that, p_delay, p_absoluteTime);
      agent = p_agent;
    }
    
    public TimeoutExitEvent(PedElevator that, double p_delay, TimeUnits p_timeUnits, boolean p_absoluteTime, T p_agent) {
      super(that, p_delay, p_timeUnits, p_absoluteTime);
      agent = p_agent;
    }
    
    /**
     * Runs the base event logic first, then dispatches to the owning block. getAgent() is cast to
     * PedElevator, so the event is only meaningful when a PedElevator created it.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void execute() { super.execute();
      ((PedElevator)getAgent()).on_TimeoutExitEvent_xjal(agent);
    }
  }
  

  /**
   * Holds peds at their entry point until sendToDoor, onPedBeginWait or pedRemoved frees them
   * toward the door, or until they are cancelled or time out.
   */
  public PedWait<T> pedWaitForElevator;
  
  /**
   * Hands peds that reached the door to the elevator controller through handlePedExit. They leave
   * the flowchart here and come back through take and enter after the ride.
   */
  public Exit<T> exit;
  public Enter<T> enter;
  /**
   * Walks freed peds from the wait position to their door target (PedState.target); its cancel
   * output leads to cancelBlock.
   */
  public PedGoTo_xjal<T> pedGoTo_xjal;
  public PlainTransfer<T> exitBlock;
  public SelectOutput<T> singlePed;
  public Wait<T> waitForGroup;
  public PlainTransfer<T> cancelBlock;
  public SelectOutput<T> timeoutExit;
  /**
   * Receives peds from the in port. Its onExit registers each ped and routes it to enterNormal or
   * enterSameFloor.
   */
  public Exit<T> exit1;
  public Enter<T> enterNormal;
  public Enter<T> enterSameFloor;
  /**
   * doCreate maps the four outer ports onto inner blocks: in to exit1, out to exitBlock, ccl to
   * cancelBlock, and outT to the true output of timeoutExit.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  public FlowchartMappedPort ccl = new FlowchartMappedPort(this);
  public FlowchartMappedPort outT = new FlowchartMappedPort(this);
  
  /**
   * Holds one entry per ped from registerPed until unregisterPed. getController, the wait
   * location, the go-to target and the flowchart conditions all read it, so they expect a
   * registered ped.
   */
  private LinkedHashMap<T, PedState> pedStates = new LinkedHashMap();
  /**
   * Holds one entry per group that has a registered member, created when the first member
   * registers. It is removed when any member unregisters, when waitForGroup releases the group, or
   * when the group disassembles.
   */
  public LinkedHashMap<PedGroup, GroupInfo> groupsInfo = new LinkedHashMap();
  
  /**
   * Keeps each waiting ped's pending timeout event so cancelTimeout can reset it when the ped
   * leaves the wait or is removed.
   */
  public LinkedHashMap<Agent, TimeoutExitEvent> timeoutExitMap = new LinkedHashMap();
  

  /**
   * Fixed for the run: any real change through set_enableTimeout raises an error. cancelTimeout
   * only looks events up while this is true.
   */
  public boolean enableTimeout;
  
  /**
   * Static, so the name array built on the first call is shared by every instance.
   */
  @MireMexInternalCodegenAPI
  private static String[] cachedParameterNames;
  
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  
  /**
   * Shared settings and progress of one group. Elevator, mode and target level come from the
   * leader at registration. waitingPeds tracks members in the wait block, enteredCount counts
   * members handed to the controller, and arrivedCount counts members held in waitForGroup.
   */
  static class GroupInfo
    implements Serializable
  {
    private static final long serialVersionUID = 1L;
    @MireMexCustomSerialization
    final PedGroup group;
    @MireMexCustomSerialization
    transient Elevator elevator;
    boolean manual = false;
    @MireMexCustomSerialization
    transient Level targetLevel;
    /**
     * Set by sendToDoor when the controller is ready for a member before the whole group is
     * waiting. It is freed once the last member starts waiting, or when that ped leaves the group.
     */
    @MireMexCustomSerialization
    transient Agent pendingPed;
    @MireMexCustomSerialization
    private transient Set<Agent> waitingPeds = new HashSet();
    int enteredCount = 0;
    int arrivedCount = 0;
    /**
     * Set when any member leaves the wait through its normal output; from then on cancelGroup2
     * does nothing for this group.
     */
    boolean cancelled = false;
    
    GroupInfo(PedGroup p_group) {
      group = p_group;
    }
    
    void addWaitingPed(Agent p_ped) {
      waitingPeds.add(p_ped);
    }
    
    void removeWaitingPed(Agent p_ped) {
      waitingPeds.remove(p_ped);
    }
    
    /**
     * Compares counts against the group's current size. Example: a group of 3 with 2 members
     * waiting gives false; if the group shrinks to 2 while those 2 wait, it gives true.
     */
    boolean allWaiting() {
      if (waitingPeds.size() == group.size()) {
        return true;
      }
      return false;
    }
  }
  
  /**
   * Per-ped data captured at registration. speed is restored on arrival, location is the wait
   * position and target is the door node (both built from the same entry point). timedOut decides
   * the branch at timeoutExit, and group is cleared if the ped leaves its group.
   */
  static class PedState implements Serializable {
    private static final long serialVersionUID = 1L;
    double speed;
    Point location;
    @MireMexCustomSerialization
    transient Level currentLevel;
    @MireMexCustomSerialization
    transient Level targetLevel;
    boolean manual;
    NodeTarget target;
    @MireMexCustomSerialization
    transient Elevator elevator;
    @MireMexCustomSerialization
    transient PedGroup group;
    boolean timedOut = false;
    
    PedState() {}
  }
  

  /**
   * The default returns null, which validatePedState rejects, so a working block overrides this.
   * For group members only the leader's value is used.
   */
  public Elevator elevator(T ped)
  {
    return null;
  }
  

  public static final ElevatorTransferMode TRANSFER_MODE_AUTOMATIC = ElevatorTransferMode.TRANSFER_MODE_AUTOMATIC;
  

  /**
   * Manual mode makes onPedBeginWait add a pickup task instead of calling the elevator to a level,
   * and lets targetLevel stay null.
   */
  public ElevatorTransferMode transferMode(T ped)
  {
    return TRANSFER_MODE_AUTOMATIC;
  }
  

  public static final ElevatorTransferMode TRANSFER_MODE_MANUAL = ElevatorTransferMode.TRANSFER_MODE_MANUAL;
  

  /**
   * Read only in automatic mode, and a null result fails validation. A value equal to the ped's
   * current level sends it through enterSameFloor, so the elevator is not used.
   */
  public Level targetLevel(T ped)
  {
    return null;
  }
  

  @MireMexInternalCodegenAPI
  public boolean _enableTimeout_DefaultValue_xjal()
  {
    return false;
  }
  

  /**
   * An unchanged value returns early. Any real change reaches onChange_enableTimeout_xjal, which
   * raises an error.
   */
  public void set_enableTimeout(boolean val)
  {
    if (val == enableTimeout) return;
    boolean oldValue = enableTimeout;
    enableTimeout = val;
    onChange_enableTimeout_xjal(oldValue);
    onChange();
  }
  
  protected void onChange_enableTimeout() { onChange_enableTimeout_xjal(enableTimeout); }
  
  @MireMexInternalCodegenAPI
  protected void onChange_enableTimeout_xjal(boolean oldValue) {
    error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage(new Object[] { "enableTimeout" }));
  }
  
  /**
   * The default is 100 seconds. A negative or NaN result raises an error when the wait starts, and
   * an infinite one schedules no timeout.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double timeout(T ped)
  {
    return 100.0D;
  }
  
  /**
   * Converts the value in seconds to the given unit; for example, 100 s in minutes gives about
   * 1.667.
   */
  public final double timeout(T ped, TimeUnits unit) {
    return TimeUnits.SECOND.convertTo(timeout(ped), unit);
  }
  
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_timeout() {
    return TimeUnits.SECOND;
  }
  
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_timeout() {
    return TimeUnits.SECOND;
  }
  

  public void onEnter(T ped) {}
  

  public void onStartWaiting(T ped) {}
  

  public void onEnterElevator(Level destination, T ped) {}
  

  public void onExitElevator(Level destination, T ped) {}
  

  public void onExit(T ped) {}
  

  public void onExitTimeout(T ped) {}
  

  public void onCancel(T ped) {}
  

  public void onRemove(T ped) {}
  

  @Override
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    enableTimeout = _enableTimeout_DefaultValue_xjal();
  }
  

  /**
   * Internal sets go through set_enableTimeout and so fail on a real change. External sets assign
   * the field directly, without change handling.
   */
  @Override
  public boolean setParameter(String parameter, Object object, boolean internal)
  {
    switch (parameter) {
    case "enableTimeout": 
      if (internal) {
        set_enableTimeout(((Boolean)object).booleanValue());
      } else
        enableTimeout = ((Boolean)object).booleanValue();
      return true;
    }
    return super.setParameter(parameter, object, internal);
  }
  

  @Override
  public <T> T getParameter(String name)
  {
    switch (name) {
    case "enableTimeout": 
      return (T)Boolean.valueOf(enableTimeout);
    }
    return (T)super.getParameter(name);
  }
  
  /**
   * Appends enableTimeout to the parent's names on the first call and returns the cached array
   * after that.
   */
  @Override
  public String[] getParameterNames()
  {
    String[] res = cachedParameterNames;
    if (res == null) {
      List<String> names = new java.util.ArrayList(java.util.Arrays.asList(super.getParameterNames()));
      names.add("enableTimeout");
      res = names.toArray(new String[names.size()]);
      cachedParameterNames = res;
    }
    return res;
  }
  

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors2 = createElementDescriptors(PedElevator.class);
  
  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors2;
  }
  

  /**
   * These factories build events owned by this block; onPedBeginWait uses the variant with time
   * units and always passes seconds.
   */
  public TimeoutExitEvent create_TimeoutExitEvent(double pDelay, T agent) { return new TimeoutExitEvent(this, pDelay, agent); }
  
  public TimeoutExitEvent create_TimeoutExitEvent(double pDelay, TimeUnits pTimeUnits, T agent) {
    return new TimeoutExitEvent(this, pDelay, pTimeUnits, agent);
  }
  
  @MireMexInternalAPI
  public TimeoutExitEvent create_TimeoutExitEvent_absoluteTime_xjal(double pTime, T agent) {
    return new TimeoutExitEvent(this, pTime, true, agent);
  }
  
  /**
   * A single ped is cancelled from the wait at once and, being marked timed out, leaves through
   * outT. In a group only the leader's timeout acts, through cancelGroup2. Other members are only
   * marked, and their flag takes effect when they become leader or leave the group.
   */
  @MireMexInternalCodegenAPI
  public void on_TimeoutExitEvent_xjal(T agent) {
    if (!pedWaitForElevator.contains(agent)) {
      error("Internal error: timeout triggered for ped which is not in wait block");
    }
    (pedStates.get(agent)).timedOut = true;
    PedGroup group = GroupRegistry.getGroup(agent);
    if (group != null) {
      if (group.getLeader() == agent) {
        cancelGroup2(group);
      }
    } else {
      pedWaitForElevator.cancel(agent);
    }
  }
  

  @Override
  public String getNameOf(Agent agent)
  {
    if (agent == pedWaitForElevator) return "pedWaitForElevator";
    if (agent == exit) return "exit";
    if (agent == enter) return "enter";
    if (agent == pedGoTo_xjal) return "pedGoTo_xjal";
    if (agent == exitBlock) return "exitBlock";
    if (agent == singlePed) return "singlePed";
    if (agent == waitForGroup) return "waitForGroup";
    if (agent == cancelBlock) return "cancelBlock";
    if (agent == timeoutExit) return "timeoutExit";
    if (agent == exit1) return "exit1";
    if (agent == enterNormal) return "enterNormal";
    if (agent == enterSameFloor) return "enterSameFloor";
    return super.getNameOf(agent);
  }
  
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
  {
    return super.getAnimationSettingsOf(agent);
  }
  
  @Override
  public String getNameOf(AgentList<?> agentList)
  {
    return super.getNameOf(agentList);
  }
  
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList)
  {
    return super.getAnimationSettingsOf(agentList);
  }
  

  /**
   * Each wait callback goes to a private handler. The wait position comes from the entry point
   * stored in PedState, so the ped must be registered before it enters the wait.
   */
  protected PedWait<T> instantiate_pedWaitForElevator_xjal()
  {
    return new PedWait<T>(getEngine(), this, null) {
      @Override public double locationX(T agent) { return getPedLocationX(this, agent); }
      @Override public double locationY(T agent) { return getPedLocationY(this, agent); }
      @Override @MireMexInternalCodegenAPI public LengthUnits getUnitsForCodeOf_targetReachTolerance() { return METER; }
      @Override public void onBeginWait(T agent) { onPedBeginWait(this, agent); }
      @Override public void onExit(T agent) { onPedExitWait(this, agent); }
      @Override public void onCancel(T agent) { onPedCancelWait(this, agent); }
      @Override public void onRemove(T agent) { onPedRemoveWait(this, agent); }
    };
  }
  
  /**
   * With manual delay, peds leave the wait only through free or cancel. The 2.0 tolerance is in
   * meters, as getUnitsForCodeOf_targetReachTolerance declares, so a ped may stop within 2 m of
   * its entry point before walking to it exactly.
   */
  private void applyPedWaitDefaults(PedWait<T> block, TableInput input)
  {
    block.locationType = PedWait.LOCATION_POINT;
    block.attractorChoice = block._attractorChoice_DefaultValue_xjal();
    block.delayType = PedWait.DELAY_MANUAL;
    block.waitForGroup = block._waitForGroup_DefaultValue_xjal();
    block.delayStartsWhen = block._delayStartsWhen_DefaultValue_xjal();
    block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
    block.capacity = block._capacity_DefaultValue_xjal();
    block.targetReachTolerance = 2.0D;
  }
  
  @MireMexInternalCodegenAPI
  private void setupPedWaitExtras(PedWait<T> block, TableInput input) {}
  

  protected Exit<T> instantiate_exit_xjal()
  {
    return new Exit<T>(getEngine(), this, null) {
      public void onExit(T agent) { handlePedExit(this, agent); }
    };
  }
  
  private void applyExitDefaults(Exit<T> block, TableInput input) {}
  
  @MireMexInternalCodegenAPI
  private void setupExitExtras(Exit<T> block, TableInput input) {}
  
  protected Enter<T> instantiate_enter_xjal()
  {
    return new Enter<T>(getEngine(), this, null) {
      public void onEnter(T agent) { handlePedEnter(this, agent); }
    };
  }
  
  private void applyEnterDefaults(Enter<T> block, TableInput input)
  {
    block.locationType = block._locationType_DefaultValue_xjal();
    block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
    block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setupEnterExtras(Enter<T> block, TableInput input) {}
  
  /**
   * The ped's passage stays blocked while it walks to the door. Both exit and cancel unblock it,
   * and a cancel also withdraws the elevator request with true.
   */
  protected PedGoTo_xjal<T> instantiate_pedGoTo_xjal_xjal() {
    return new PedGoTo_xjal<T>(getEngine(), this, null) {
      @Override public NodeTarget target(T agent) { return getPedGoToTarget(this, agent); }
      @Override public void onEnter(T agent) { warnRestrictedEntry(this, agent); }
      @Override public void onExit(T agent) { onPedGoToExit(this, agent); }
      @Override public void onCancel(T agent) { onPedGoToCancel(this, agent); }
    };
  }
  
  private void applyPedGoToDefaults(PedGoTo_xjal<T> block, TableInput input)
  {
    block.pathChoice = block._pathChoice_DefaultValue_xjal();
    block.ignoreObstacles = block._ignoreObstacles_DefaultValue_xjal();
    block.disableGroupPaths = block._disableGroupPaths_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setupPedGoToExtras(PedGoTo_xjal<T> block, TableInput input) {}
  
  /**
   * Unregisters peds before onExit fires, so the callback no longer finds the ped through getPeds
   * or contains.
   */
  protected PlainTransfer<T> instantiate_exitBlock_xjal()
  {
    return new PlainTransfer<T>(getEngine(), this, null) {
      public void onEnter(T agent) { handleExitBlockPed(this, agent); }
    };
  }
  
  private void applyPlainTransferDefaults(PlainTransfer<T> block, TableInput input) {}
  
  @MireMexInternalCodegenAPI
  private void setupPlainTransferExtras(PlainTransfer<T> block, TableInput input) {}
  
  /**
   * The true output (an ungrouped ped) goes straight to exitBlock; the false output goes to
   * waitForGroup.
   */
  protected SelectOutput<T> instantiate_singlePed_xjal()
  {
    return new SelectOutput<T>(getEngine(), this, null) {
      public boolean condition(T agent) { return isNotGroupMember(this, agent); }
    };
  }
  
  private void applySelectOutputDefaults(SelectOutput<T> block, TableInput input)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }
  
  @MireMexInternalCodegenAPI
  private void setupSelectOutputExtras(SelectOutput<T> block, TableInput input) {}
  
  /**
   * Each member entering counts toward arrivedCount, and the last arrival frees the whole group.
   */
  protected Wait<T> instantiate_waitForGroup_xjal()
  {
    return new Wait<T>(getEngine(), this, null) {
      public void onEnter(T agent) { releaseGroupPeds(this, agent); }
    };
  }
  
  private void applyWaitDefaults(Wait<T> block, TableInput input)
  {
    block.capacity = block._capacity_DefaultValue_xjal();
    block.maximumCapacity = true;
    block.entityLocation = block._entityLocation_DefaultValue_xjal();
    block.enableTimeout = block._enableTimeout_DefaultValue_xjal();
    block.enablePreemption = block._enablePreemption_DefaultValue_xjal();
    block.queuing = block._queuing_DefaultValue_xjal();
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
    block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
    block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setupWaitExtras(Wait<T> block, TableInput input) {}
  
  protected PlainTransfer<T> instantiate_cancelBlock_xjal()
  {
    return new PlainTransfer<T>(getEngine(), this, null) {
      public void onEnter(T agent) { onPedCancelBlock(this, agent); }
    };
  }
  
  private void applyCancelBlockDefaults(PlainTransfer<T> block, TableInput input) {}
  
  @MireMexInternalCodegenAPI
  private void setupCancelBlockExtras(PlainTransfer<T> block, TableInput input) {}
  
  /**
   * Sorts peds cancelled from the wait. Timed-out peds unregister and leave through outT; the rest
   * go to cancelBlock and then ccl.
   */
  protected SelectOutput<T> instantiate_timeoutExit_xjal()
  {
    return new SelectOutput<T>(getEngine(), this, null) {
      public boolean condition(T agent) { return isTimedOut(this, agent); }
      public void onExitTrue(T agent) { onPedTimeoutExit(this, agent); }
    };
  }
  
  private void applyTimeoutExitDefaults(SelectOutput<T> block, TableInput input)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = block._choiceIsVolatile_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setupTimeoutExitExtras(SelectOutput<T> block, TableInput input) {}
  
  /**
   * Entry point of the flowchart, wired to the in port.
   */
  protected Exit<T> instantiate_exit1_xjal()
  {
    return new Exit<T>(getEngine(), this, null) {
      public void onExit(T agent) { routePedAfterExit(this, agent); }
    };
  }
  
  private void applyExit1Defaults(Exit<T> block, TableInput input) {}
  
  @MireMexInternalCodegenAPI
  private void setupExit1Extras(Exit<T> block, TableInput input) {}
  
  protected Enter<T> instantiate_enterNormal_xjal()
  {
    return new Enter<T>(getEngine(), this, null) {
      public void onEnter(T agent) { handleEnterEvent(this, agent); }
    };
  }
  
  private void applyEnterNormalDefaults(Enter<T> block, TableInput input)
  {
    block.locationType = block._locationType_DefaultValue_xjal();
    block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
    block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setupEnterNormalExtras(Enter<T> block, TableInput input) {}
  
  protected Enter<T> instantiate_enterSameFloor_xjal()
  {
    return new Enter<T>(getEngine(), this, null) {
      public void onEnter(T agent) { handleEnterSameFloor(this, agent); }
    };
  }
  
  private void applyEnterSameFloorDefaults(Enter<T> block, TableInput input)
  {
    block.locationType = block._locationType_DefaultValue_xjal();
    block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
    block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setupEnterSameFloorExtras(Enter<T> block, TableInput input) {}
  
  private double getPedLocationX(PedWait<T> block, T agent) {
    return (pedStates.get(agent)).location.x;
  }
  

  private double getPedLocationY(PedWait<T> block, T agent) {
    return (pedStates.get(agent)).location.y;
  }
  

  /**
   * Schedules the optional timeout, updates group bookkeeping, then requests the elevator and
   * fires onStartWaiting.
   */
  private void onPedBeginWait(PedWait<T> block, T agent) {
    // Timeouts are in seconds. With the default of 100, an event is scheduled 100 s ahead; an
    // infinite value schedules nothing, so the ped can wait without limit.
    if (enableTimeout) {
      double timeoutValue = timeout(agent, TimeUnits.SECOND);
      if (!(timeoutValue >= 0.0D))
        error(Messages.ValidationMessage.INVALID_TIMEOUT_FOR_PED.formatMessage(new Object[] { Double.valueOf(timeoutValue), Integer.valueOf(agent.getId()) }));
      if (Double.isFinite(timeoutValue)) {
        TimeoutExitEvent timeoutExitEvent = create_TimeoutExitEvent(timeoutValue, TimeUnits.SECOND, agent);
        timeoutExitMap.put(agent, timeoutExitEvent);
      }
    }
    
    // When the last member starts waiting, any door request held in pendingPed is released.
    // Failing that, a leader that already timed out gets a zero-delay event, so cancelGroup2 now
    // runs; it skipped earlier while the group was incomplete.
    PedGroup group = GroupRegistry.getGroup(agent);
    if (group != null) {
      GroupInfo info = groupsInfo.get(group);
      info.addWaitingPed(agent);
      if (info.allWaiting()) {
        if (info.pendingPed != null) {
          ((PedWait)block).free(info.pendingPed);
        } else if ((pedStates.get(group.getLeader())).timedOut) {
          TimeoutExitEvent timeoutExitEvent = create_TimeoutExitEvent(0.0D, (T)group.getLeader());
          timeoutExitMap.put(group.getLeader(), timeoutExitEvent);
        }
      }
    }
    
    // The request comes after the group bookkeeping, so if the controller answers at once through
    // sendToDoor, it already sees this member in waitingPeds.
    if ((pedStates.get(agent)).manual) {
      getController(agent).addPickupTask(agent, this, group);
    } else {
      getController(agent).call(agent, (pedStates.get(agent)).targetLevel, this, GroupRegistry.getGroup(agent));
    }
    onStartWaiting(agent);
  }
  

  /**
   * A normal exit means the ped was freed toward the door. Its timeout is dropped, and the group
   * is marked so that a later timeout no longer cancels it.
   */
  private void onPedExitWait(PedWait<T> block, T agent) {
    cancelTimeout(agent);
    PedGroup group = GroupRegistry.getGroup(agent);
    if (group != null) {
      groupsInfo.get(group).cancelled = true;
    }
  }
  

  /**
   * Both wait cancel and wait removal drop the timeout and withdraw the request with false,
   * whereas the go-to stage passes true.
   */
  private void onPedCancelWait(PedWait<T> block, T agent) {
    cancelTimeout(agent);
    getController(agent).cancel(agent, false);
  }
  
  private void onPedRemoveWait(PedWait<T> block, T agent) {
    cancelTimeout(agent);
    getController(agent).cancel(agent, false);
  }
  

  /**
   * Freezes the ped and counts it as entered before the controller takes it. Once enteredCount is
   * above zero, cancelPedGroupEntry refuses a solid group cancel.
   */
  private void handlePedExit(Exit<T> block, T agent) {
    double diameter = agent.ext(PedExtension.class).getDiameter();
    
    markInElevator(agent);
    PedGroup group = GroupRegistry.getGroup(agent);
    if (group != null) {
      groupsInfo.get(group).enteredCount += 1;
    }
    
    getController(agent).take(agent, diameter);
    
    // The loop runs over a copy, so it stays valid even if removeAgent changes the list that
    // getNodes returns.
    RestrictedAreasExt ref = agent.tryExt(RestrictedAreasExt.class);
    if ((ref != null) && (!ref.getNodes().isEmpty())) {
      new ArrayList<>(ref.getNodes()).forEach(node -> node.removeAgent(agent));
    }
  }
  

  /**
   * Called when take re-inserts the ped after the ride, so agent.getLevel() here is the arrival
   * level set there.
   */
  private void handlePedEnter(Enter<T> enter, T agent)
  {
    onExitElevator(agent.getLevel(), agent);
  }
  
  private NodeTarget getPedGoToTarget(PedGoTo_xjal<T> block, T agent) {
    return (pedStates.get(agent)).target;
  }
  

  /**
   * Blocks the ped's passage for the walk to the door. For each restricted node the ped may not
   * enter, it warns with the ped id, elevator, level and node names.
   */
  private void warnRestrictedEntry(PedGoTo_xjal<T> block, T agent)
  {
    GroupRegistry.getExtension(agent).setPassageBlocked(true);
    RestrictedAreasExt restrictedAreasExt = agent.tryExt(RestrictedAreasExt.class);
    if (restrictedAreasExt != null) {
      restrictedAreasExt.getAllNodes().stream().filter(n -> !n.isAllowedToEnter(agent)).forEach(n -> {
        warning(Messages.ElevatorMessage.ELEVATOR_PED_CANNOT_ENTER_RESTRICTED_AREA.getMessage(), new Object[] { Integer.valueOf(agent.getId()), getController(agent).markup.getName(), agent.getLevel().getName(), n.getName() });
      });
    }
  }
  

  private void onPedGoToExit(PedGoTo_xjal<T> block, T agent)
  {
    GroupRegistry.getExtension(agent).setPassageBlocked(false);
  }
  

  private void onPedGoToCancel(PedGoTo_xjal<T> block, T agent)
  {
    GroupRegistry.getExtension(agent).setPassageBlocked(false);
    getController(agent).cancel(agent, true);
  }
  

  /**
   * Unregistering first means onExit no longer finds the ped among the registered peds.
   */
  private void handleExitBlockPed(PlainTransfer<T> block, T agent) {
    unregisterPed(agent);
    onExit(agent);
  }
  

  private boolean isNotGroupMember(SelectOutput<T> block, T agent) {
    return (pedStates.get(agent)).group == null;
  }
  

  /**
   * Example: in a group of 3, arrivals raise arrivedCount to 1, 2 and then 3. At 3 the info is
   * removed and all three members are freed to exitBlock.
   */
  private void releaseGroupPeds(Wait<T> block, T agent) {
    PedGroup group = (pedStates.get(agent)).group;
    GroupInfo info = groupsInfo.get(group);
    info.arrivedCount += 1;
    if (info.arrivedCount == group.size()) {
      groupsInfo.remove(group);
      for (Agent agent1 : group.getPeds()) {
        block.free((T) agent1);
      }
    }
  }
  

  private void onPedCancelBlock(PlainTransfer<T> block, T agent) {
    unregisterPed(agent);
    onCancel(agent);
  }
  

  private boolean isTimedOut(SelectOutput<T> block, T agent) {
    return (pedStates.get(agent)).timedOut;
  }
  

  private void onPedTimeoutExit(SelectOutput<T> block, T agent) {
    unregisterPed(agent);
    onExitTimeout(agent);
  }
  

  /**
   * Registers the ped before routing, so its target level is known. Manual peds keep a null
   * targetLevel and therefore always take enterNormal.
   */
  private void routePedAfterExit(Exit<T> block, T agent) {
    registerPed(agent);
    if ((pedStates.get(agent)).targetLevel == agent.getLevel()) {
      enterSameFloor.take(agent);
    } else {
      enterNormal.take(agent);
    }
  }
  

  private void handleEnterEvent(Enter<T> block, T agent) {
    onEnter(agent);
  }
  

  /**
   * Warns that the elevator is skipped, then fires onEnter as a normal entry would. The ped then
   * goes straight to singlePed, with no wait, walk or ride.
   */
  private void handleEnterSameFloor(Enter<T> block, T agent) {
    agent.getSpace().warning(Messages.ElevatorMessage.ELEVATOR_WON_T_BE_USED_PEDESTRIAN_IS_ALREADY_LOCATED_ON_THE_TARGET_LEVEL.getMessage(), new Object[] { pedStates.get(agent).elevator.getName(), Integer.valueOf(agent.getId()) });
    onEnter(agent);
  }
  

  private double currentTime() {
    return time();
  }
  

  /**
   * Only peds still waiting or walking can be cancelled. A registered ped past those stages,
   * riding or held in waitForGroup, raises an error. The group's request is cancelled at the
   * controller first, and cancelling in both blocks covers whichever stage holds the ped.
   */
  public void cancel(T ped)
  {
    if (!contains(ped)) {
      return;
    }
    cancelPedGroupEntry(ped);
    if ((pedWaitForElevator.contains(ped)) || (pedGoTo_xjal.hasRoute(ped))) {
      pedWaitForElevator.cancel(ped);
      pedGoTo_xjal.cancel(ped);
      return;
    }
    error(Messages.ValidationMessage.PED_INSIDE_ELEVATOR.formatMessage(new Object[] { Integer.valueOf(ped.getId()), getController(ped).markup.getName() }));
  }
  

  /**
   * Example: with 5 registered peds of which 3 are waiting or walking, this warns and cancels
   * those 3. The other 2 are already past the stages where cancelling applies.
   */
  public void cancelAll()
  {
    Set<Agent> pedsLeft = new HashSet();
    pedsLeft.addAll(pedWaitForElevator.getPeds());
    pedsLeft.addAll(pedGoTo_xjal.getPeds());
    if (pedsLeft.size() < pedStates.size()) {
      warning(Messages.ElevatorMessage.ELEVATOR_CANNOT_CANCEL_ALL.getMessage(), new Object[0]);
    }
    for (Agent p : pedsLeft) {
      cancelPedGroupEntry(p);
    }
    pedWaitForElevator.cancelAll();
    pedGoTo_xjal.cancelAll();
  }
  

  /**
   * Counts the peds registered right now, from their arrival at exit1 until they unregister.
   */
  public int size()
  {
    return getPeds().size();
  }
  

  /**
   * Sums the counts of the three blocks that feed the out, ccl and outT ports.
   */
  public long countPeds()
  {
    return exitBlock.count() + cancelBlock.count() + timeoutExit.countT();
  }
  

  /**
   * Insertion-ordered and exposed read-only through peds. getTopBlock creates that view, so
   * getPeds returns null until doCreate or setupPlainVariables_xjal has run.
   */
  @MireMexCustomSerialization
  private transient LinkedHashSet<T> registeredPeds = new LinkedHashSet();
  private Set<T> peds;
  
  public Set<T> getPeds() { return peds; }
  

  public boolean contains(Agent agent)
  {
    return getPeds().contains(agent);
  }
  

  @Override
  public Iterator<T> iterator() { return getPeds().iterator(); }
  

  /**
   * Group members take their elevator, mode and target level from the leader. The first member to
   * register sets these, so all members ride to the same level. Example: a group of 5 with an
   * elevator of capacity 4 raises an error.
   */
  private void registerPed(T ped)
  {
    registeredPeds.add(ped);
    PedState state = new PedState();
    pedStates.put(ped, state);
    
    PedGroup group = GroupRegistry.getGroup(ped);
    if (group != null) {
      state.group = group;
      GroupInfo info = groupsInfo.get(group);
      if (info == null) {
        info = new GroupInfo(group);
        groupsInfo.put(group, info);
        Agent leader = group.getLeader();
        info.elevator = elevator((T)leader);
        info.manual = (transferMode((T)leader) == TRANSFER_MODE_MANUAL);
        if (!info.manual) {
          info.targetLevel = targetLevel((T)leader);
        }
      }
      state.elevator = info.elevator;
      state.manual = info.manual;
      state.targetLevel = info.targetLevel;
      
      validatePedState(state);
      if (group.size() > state.elevator.getCapacity()) {
        ped.getSpace().error(Messages.ValidationMessage.ELEVATOR_CANNOT_TRANSFER_A_GROUP_OF_THIS_SIZE.getMessage(), new Object[] { state.elevator.getName() });
      }
    } else {
      state.elevator = elevator(ped);
      state.manual = (transferMode(ped) == TRANSFER_MODE_MANUAL);
      if (!state.manual) {
        state.targetLevel = targetLevel(ped);
      }
      validatePedState(state);
    }
    
    // The state is already in pedStates, so getController inside findEntryPoint can resolve the
    // elevator. The one entry point serves as both the wait position and the walk target.
    Point p = findEntryPoint(ped);
    state.target = createTarget(p, ped.getLevel());
    state.location = p;
    // The speed saved here is restored in take after the ride.
    state.speed = ped.getSpeed();
  }
  

  /**
   * When any member leaves, the whole group entry is removed, together with the counters kept for
   * the rest of the group.
   */
  private void unregisterPed(T ped)
  {
    registeredPeds.remove(ped);
    pedStates.remove(ped);
    PedGroup group = GroupRegistry.getGroup(ped);
    if (group != null) {
      groupsInfo.remove(group);
    }
  }
  

  @Override
  public String toString()
  {
    return 
      Messages.ElementName.ELEVATOR.formatMessage(new Object[] { getFullName(), 
      Long.valueOf(exit1.in.count()), Long.valueOf(exitBlock.out.count()), 
      Long.valueOf(cancelBlock.out.count()), Integer.valueOf(timeoutExit.countT()), Integer.valueOf(size()) });
  }
  

  /**
   * Called when the elevator is ready for a ped. A group member is freed at once only if every
   * member is waiting. Otherwise the ped is kept in pendingPed, a single slot that a later call
   * overwrites, until onPedBeginWait or pedRemoved frees it.
   */
  protected void sendToDoor(Agent agent)
  {
    if (getPeds().contains(agent)) {
      PedGroup group = GroupRegistry.getGroup(agent);
      if (group != null) {
        GroupInfo info = groupsInfo.get(group);
        if (info.allWaiting()) {
          ((PedWait)pedWaitForElevator).free(agent);
        } else {
          info.pendingPed = agent;
        }
      } else {
        ((PedWait)pedWaitForElevator).free(agent);
      }
      return;
    }
    error("Internal error: Ped is not inside the block");
  }
  
  /**
   * Called with the arrival level once the ride ends. It moves the ped into that level's space,
   * then re-inserts it into the flowchart through enter.
   */
  protected void take(Agent agent, Level level) {
    if (!getPeds().contains(agent)) {
      error("Internal error: Ped is not inside the block");
    }
    PedState state = pedStates.get(agent);
    state.currentLevel = level;
    Agent space = level.getSpace();
    // The rotation is saved before the space changes and set again after placement, so the ped
    // keeps facing the same way.
    double oldRot = agent.getRotation();
    // The position is converted from the old space into the arrival level's space, before setSpace
    // changes the agent.
    Point location = PedGeometry.convert(agent.getXYZ(), agent.getSpace(), space);
    agent.setSpeed(state.speed);
    
    PedExtension ext = GroupRegistry.getExtension(agent);
    ext.setBasePosition(location);
    ext.setFrozen(false);
    agent.setSpace(space);
    agent.setLevel(level);
    // Only warns about restricted areas at the exit point; the ped is placed on the level either
    // way.
    warnRestrictedExit(agent, location, level);
    
    getSettings().placeOnLevel(agent, getSettings().getPedLevel(level));
    agent.setRotation(oldRot);
    applyRotationToExtension(ext, oldRot);
    enter.take((T) agent);
  }
  
  /**
   * Wraps the point in a LevelNode on the pedestrian level, using PedConstants.POSITION_TOLERANCE
   * as the reach tolerance.
   */
  private NodeTarget createTarget(Point location, Level level) {
    LevelNode markupNode = new LevelNode(getSettings().getPedLevel(level), location);
    NodeTarget nodeTarget = new NodeTarget<>(markupNode, location, PedConstants.POSITION_TOLERANCE);
    return nodeTarget;
  }
  
  private void markInElevator(T ped)
  {
    GroupRegistry.getExtension(ped).setFrozen(true);
  }
  
  /**
   * Rotating the unit vector (1, 0) by the angle gives the heading; rotation 0, for example, keeps
   * (1, 0). The offset is then set to the motion components multiplied by bodyScale, converted to
   * pixels.
   */
  private void applyRotationToExtension(PedExtension ext, double rotation)
  {
    PedMotion motion = ext.getMotion();
    double bodyScale = getSettings().getStepDuration();
    Point direction = new Point(1.0D, 0.0D);
    PedGeometry.rotatePoint(direction, rotation);
    motion.setDirection(direction.x, direction.y);
    motion.setComfortableSpeed(ext.getComfortableSpeed());
    ext.getOffset().setLocation(
      ext.metersToPixels(motion.getX() * bodyScale), 
      ext.metersToPixels(motion.getY() * bodyScale));
  }
  
  /**
   * Returns null for unregistered peds; updateCoordinates and remove test for that before use.
   */
  ElevatorController_xjal getController(Agent agent)
  {
    PedState state = pedStates.get(agent);
    if (state == null) {
      return null;
    }
    return getSettings().getController(state.elevator);
  }
  
  /**
   * Door points depend on the ped's diameter. Each becomes a target on the ped's level and is
   * checked with findRoute, where a null result means no route. If no door is reachable, the
   * targets are released and reported as errors.
   */
  private Point findEntryPoint(Agent ped) {
    double d = GroupRegistry.getExtension(ped).getDiameter();
    ElevatorController_xjal controller = getController(ped);
    List<Point> doorPoints = controller.getDoorsPoints(ped, d);
    List<NodeTarget> nodeTargets = (List)doorPoints.stream().map(p -> createTarget(p, ped.getLevel())).collect(Collectors.toList());
    List<EntryCandidate> candidates = (List)nodeTargets.stream().map(target -> evaluateTarget(ped, target)).collect(Collectors.toList());
    
    if (candidates.stream().allMatch(candidate -> candidate == null)) {
      nodeTargets.forEach(target -> reportUnreachableTarget(ped, target));
      return null;
    }
    
    // Prefer doors whose exit area may be entered, then the nearest one
    Comparator<EntryCandidate> comparator = Comparator.comparingInt((EntryCandidate candidate) -> computeEntryPermission(candidate.getTarget().getPoint(), ped).priority).thenComparingDouble(candidate -> candidate.getDistance());
    // Example: among reachable doors with equal permission, distances 3 and 8 pick the door at 3.
    EntryCandidate candidate = candidates.stream().filter(c -> c != null).min(comparator).orElse(null);
    return candidate.getTarget().getPoint();
  }
  

  private EntryCandidate evaluateTarget(Agent ped, NodeTarget n)
  {
    return getSettings().findRoute(ped, n, true);
  }
  
  private void reportUnreachableTarget(Agent ped, NodeTarget nodeTarget) {
    getSettings().releaseTarget(ped, nodeTarget);
    error(Messages.ValidationMessage.UNREACHABLE_TARGET.formatMessage(new Object[] { Double.valueOf(nodeTarget.getPoint().x), Double.valueOf(nodeTarget.getPoint().y), nodeTarget.getElement().getLevel().markup
      .getName(), Integer.valueOf(ped.getId()), Double.valueOf(ped.getX()), Double.valueOf(ped.getY()), ped.getLevel().getName() }));
  }
  

  /**
   * Checks the stages in flowchart order and undoes what each one set: the passage block and
   * request while walking, the timeout and request while waiting, the controller's hold while
   * riding, and the group count in waitForGroup. Returns null if the ped is not registered or is
   * in none of these stages.
   */
  @Override
  public Agent remove(Agent agent)
  {
    if (!contains(agent)) {
      return null;
    }
    if (pedGoTo_xjal.remove(agent) != null) {
      GroupRegistry.getExtension(agent).setPassageBlocked(false);
      getController(agent).cancel(agent, true);
      cleanupPed(agent);
      return agent;
    }
    if (pedWaitForElevator.remove(agent) != null) {
      getController(agent).cancel(agent, false);
      cancelTimeout(agent);
      cleanupPed(agent);
      return agent;
    }
    if ((getController(agent) != null) && (getController(agent).remove(agent) != null)) {
      cleanupPed(agent);
      return agent;
    }
    if (waitForGroup.remove(agent) != null) {
      // Group and info are read before cleanupPed, because unregisterPed inside it deletes both
      // the PedState and the group's info.
      PedGroup group = (pedStates.get(agent)).group;
      GroupInfo info = groupsInfo.get(group);
      cleanupPed(agent);
      if (info != null) {
        info.arrivedCount -= 1;
        // The removed member no longer counts toward arrivedCount. If the remaining arrivals equal
        // group.size(), read after cleanupPed, the group is released; the arrivedCount > 0 test
        // keeps an empty group from matching.
        if ((info.arrivedCount > 0) && (info.arrivedCount == group.size())) {
          groupsInfo.remove(group);
          for (Agent agent1 : group.getPeds()) {
            waitForGroup.free((T) agent1);
          }
        }
      }
      return agent;
    }
    return null;
  }
  
  public int elevatorQueueSize()
  {
    return pedWaitForElevator.size();
  }
  

  /**
   * Overrides the 2 m default that applyPedWaitDefaults sets.
   */
  public void setElevatorReachTolerance(double target, LengthUnits unit)
  {
    pedWaitForElevator.set_targetReachTolerance(target, unit);
  }
  
  public long countPedsTimeout() {
    return timeoutExit.countT();
  }
  
  /**
   * Warns once for each area at the exit point that the ped may not enter.
   */
  private void warnRestrictedExit(Agent agent, Point location, Level level) {
    for (AreaCrossing areaCrossing : getSettings().getPedLevel(level).findAreasAt(location)) {
      if (!areaCrossing.getArea().isAllowedToEnter(agent)) {
        agent.getSpace().warning(Messages.ElevatorMessage.PEDESTRIAN_ID_ENTERED_UNAVAILABLE_RESITRICTED_AREA_AT_ELEVATOR_EXIT.getMessage(), new Object[] { areaCrossing
          .getArea().getName(), getController(agent).markup.getName() });
      }
    }
  }
  
  /**
   * Resets the ped's pending event and forgets it. With timeouts disabled, nothing is looked up.
   */
  private void cancelTimeout(Agent agent) {
    if ((enableTimeout) && (timeoutExitMap.containsKey(agent)))
      timeoutExitMap.remove(agent).reset();
  }
  
  /**
   * The elevator must always be set; the target level is required only in automatic mode.
   */
  private void validatePedState(PedState state) {
    if (state.elevator == null) {
      error(Messages.ValidationMessage.PARAMETER_SHOULD_NOT_BE.formatMessage(new Object[] { "elevator", "null" }));
    }
    if ((!state.manual) && (state.targetLevel == null)) {
      error(Messages.ValidationMessage.PARAMETER_SHOULD_NOT_BE.formatMessage(new Object[] { "targetLevel", "null" }));
    }
  }
  
  /**
   * Detaches the ped from the elevator only if it is still linked. It then lets the group registry
   * handle the exit, unregisters the ped and calls onRemove.
   */
  private void cleanupPed(Agent ped) {
    if (ped.ext(PedExtension.class).getElevatorLink() != null) {
      getSettings().detachFromElevator(ped);
    }
    GroupRegistry.onPedExit(ped);
    unregisterPed((T)ped);
    onRemove((T)ped);
  }
  
  /**
   * Areas the ped already stands in are ignored. With no other area at the point, allMatch is
   * true, so the door counts as allowed.
   */
  private ElevatorController_xjal.EntryPermission computeEntryPermission(Point pt, Agent ped) {
    if (getSettings().getPedLevel(ped.getLevel()).findAreasAt(pt).stream()
      .filter(crossing -> !crossing.contains(ped))
      .allMatch(crossing -> crossing.getArea().isAllowedToEnter(ped))) {
      return ElevatorController_xjal.EntryPermission.ALLOWED_TO_ENTER;
    }
    return ElevatorController_xjal.EntryPermission.NOT_ALLOWED_TO_ENTER;
  }
  
  private boolean hasEnteredMembers(PedGroup group) {
    GroupInfo groupInfo = groupsInfo.get(group);
    if (groupInfo.enteredCount > 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Does nothing for ungrouped peds. A solid-cancelling group with a member already handed to the
   * elevator raises an error; in all other cases the controller drops the group's request.
   */
  private void cancelPedGroupEntry(Agent ped) {
    PedGroup group = GroupRegistry.getGroup(ped);
    if (group == null)
      return;
    GroupInfo groupInfo = groupsInfo.get(group);
    if ((group.isSolidCancelling()) && (hasEnteredMembers(group))) {
      error(Messages.ValidationMessage.PED_INSIDE_ELEVATOR.formatMessage(new Object[] { Integer.valueOf(ped.getId()), getController(ped).markup.getName() }));
    }
    getController(ped).cancelGroup(group);
  }
  
  /**
   * Registering with the group manager here pairs with the removal in dispose. Group events reach
   * pedRemoved, leaderChanged and groupDisassembled only between the two.
   */
  @Override
  void loadSettings()
  {
    super.loadSettings();
    getSettings().getGroupManager().addListener(this);
  }
  
  @Override
  void dispose()
  {
    getSettings().getGroupManager().removeListener(this);
    super.dispose();
  }
  
  /**
   * Returns false for peds with no controller (unregistered ones); otherwise the controller
   * decides.
   */
  @MireMexInternalAPI
  public boolean updateCoordinates(Agent ped, boolean computed) {
    if (getController(ped) == null) {
      return false;
    }
    
    return getController(ped).updateCoordinates(ped, computed);
  }
  

  @Override
  public void pedAdded(PedGroup group, Agent ped) {}
  

  /**
   * A ped leaving its group becomes a single traveller: the controller is told, state.group is
   * cleared so singlePed treats it as ungrouped, and it stops counting as waiting. If it held the
   * pending door slot it is freed at once. If it timed out as a non-leader, its cancel is carried
   * out now.
   */
  @Override
  public void pedRemoved(PedGroup group, Agent ped)
  {
    GroupInfo info = groupsInfo.get(group);
    PedState state = pedStates.get(ped);
    if ((state != null) && (state.group == group)) {
      getController(ped).removedFromGroup(ped, group);
      state.group = null;
    }
    if (info != null) {
      info.removeWaitingPed(ped);
      if (info.pendingPed == ped) {
        info.pendingPed = null;
        ((PedWait)pedWaitForElevator).free(ped);
      } else if ((state != null) && (state.timedOut)) {
        ((PedWait)pedWaitForElevator).cancel(ped);
      }
    }
  }
  
  // Cancels the whole group through its leader once every member is waiting
  void cancelGroup2(PedGroup group)
  {
    GroupInfo info = groupsInfo.get(group);
    if (info == null) {
      return;
    }
    // Returning while the group is incomplete is not final: once the last member waits,
    // onPedBeginWait schedules a zero-delay event for a timed-out leader.
    if ((info.cancelled) || (!info.allWaiting())) {
      return;
    }
    getController(group.getLeader()).cancelGroup(group);
    // Marking every member timed out sends each one through timeoutExit to outT.
    for (Agent ped : group.getPeds()) {
      pedStates.get(ped).timedOut = true;
    }
    // Solid cancelling is switched on only for the leader's cancel, then set back to the group's
    // own setting.
    boolean oldGroupCancelling = group.isSolidCancelling();
    group.setSolidCancelling(true);
    ((PedWait)pedWaitForElevator).cancel(group.getLeader());
    group.setSolidCancelling(oldGroupCancelling);
  }
  
  /**
   * A member whose timeout passed while it was not leader only had its flag set. Becoming leader
   * now triggers the group cancel.
   */
  @Override
  public void leaderChanged(PedGroup group, Agent oldLeader, Agent newLeader)
  {
    if (!groupsInfo.containsKey(group)) {
      return;
    }
    PedState state = pedStates.get(newLeader);
    
    if ((state != null) && (state.timedOut)) {
      cancelGroup2(group);
    }
  }
  

  @Override
  public void formationChanged(PedGroup group, Formation oldFormation, Formation newFormation) {}
  

  @Override
  public void groupAssembled(PedGroup group) {}
  
  /**
   * Drops the group's progress so that no later event acts on a dissolved group.
   */
  @Override
  public void groupDisassembled(PedGroup group)
  {
    groupsInfo.remove(group);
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
   * Builds the icon and label shapes. onPresentationCreated groups them later, so this must run
   * first; setupBlock ensures that through createLevels. Clicks on the sensor and on the info
   * button go to onShapeClick with ids 2 and 11.
   */
  @MireMexInternalCodegenAPI
  private void onLevelsCreated()
  {
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 351.0D, -264.0D, 0.0D, null, ColorConstants.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0D, 1.0D, LINE_STYLE_SOLID)
    {
      @MireMexInternalCodegenAPI public boolean onClick(double globalX, double globalY) {
        return PedElevator.this.onShapeClick(2, 0, globalX, globalY);
      }
    };
    // Each counter text refreshes its value from its update method every time dynamic properties
    // update.
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0D, 1.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT)
    {
      @Override
      public void updateDynamicProperties() {
        updateOutCounter(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0D, 1.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT)
    {
      @Override
      public void updateDynamicProperties() {
        updateInCounter(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOutCancel = new ShapeText(SHAPE_DRAW_2D, true, 24.0D, 2.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOutCancel_Font, ALIGNMENT_RIGHT)
    {
      @Override
      public void updateDynamicProperties() {
        updateCclCounter(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0D, -10.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER)
    {
      @Override
      public void updateDynamicProperties() {
        updatePedCounter(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoTimeout = new ShapeText(SHAPE_DRAW_2D, true, 34.0D, -17.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoTimeout_Font, ALIGNMENT_LEFT)
    {
      @Override
      public void updateDynamicProperties() {
        updateOutTCounter(this);
        super.updateDynamicProperties();
      }
    };
    iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 350.0D, -265.0D, 0.0D, 0.0D, null, _iconBackground_Fill_Color, 40.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID)
    {
      @Override
      public void updateDynamicProperties() {
        updateWaitIndicatorColor(this);
        super.updateDynamicProperties();
      }
    };
    iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 350.0D, -265.0D, 0.0D, 0.0D, null, _iconBarActive_Fill_Color, 10.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID)
    {
      @Override
      public void updateDynamicProperties() {
        updateBarWidth(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 380.0D, -265.0D, 0.0D, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0D, 1.0D, LINE_STYLE_SOLID)
    {
      @Override
      public void updateDynamicProperties() {
        updateArrowColor(this);
        super.updateDynamicProperties();
      }
      
      @MireMexInternalCodegenAPI public boolean onClick(double globalX, double globalY) {
        return PedElevator.this.onShapeClick(11, 0, globalX, globalY);
      }
    };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 380.0D, -265.0D, 0.0D, null, 10.0D, 10.0D, 0.0D, 1.0D, 10.0D, LINE_STYLE_SOLID)
    {
      @Override
      public void updateDynamicProperties() {
        updateLineColor(this);
        super.updateDynamicProperties();
      }
    };
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0D, 60.0D, 0.0D, 0.0D, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 240.0D, 60.0D, 0.0D, 0.0D, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
    line6 = new ShapeLine(SHAPE_DRAW_2D, true, -8.0D, 9.0D, 0.0D, ColorConstants.white, 0.0D, -10.0D, 0.0D, 1.5D, 10.0D, LINE_STYLE_SOLID);
    oval1 = new ShapeOval(SHAPE_DRAW_2D, true, -9.0D, -7.0D, 0.0D, 0.0D, null, ColorConstants.white, 2.0D, 2.0D, 10.0D, 0.5D, LINE_STYLE_SOLID);
    polyline8 = new ShapePolyLine(SHAPE_DRAW_2D, true, -2.0D, -2.0D, 0.0D, ColorConstants.white, null, 3, _polyline8_pointsDX_xjal(), _polyline8_pointsDY_xjal(), _polyline8_pointsDZ_xjal(), false, 10.0D, 1.5D, LINE_STYLE_SOLID);
    roundRectangle1 = new ShapeRoundedRectangle(true, -15.0D, -12.0D, 0.0D, ColorConstants.white, null, 22.0D, 24.0D, 5.0D, 1.0D, LINE_STYLE_SOLID);
    polyline11 = new ShapePolyLine(SHAPE_DRAW_2D, true, -12.0D, 2.0D, 0.0D, ColorConstants.white, null, 4, _polyline11_pointsDX_xjal(), _polyline11_pointsDY_xjal(), _polyline11_pointsDZ_xjal(), false, 10.0D, 1.5D, LINE_STYLE_SOLID);
    line7 = new ShapeLine(SHAPE_DRAW_2D, true, -10.0D, 9.0D, 0.0D, ColorConstants.white, 0.0D, -9.0D, 0.0D, 1.5D, 10.0D, LINE_STYLE_SOLID);
    polyline7 = new ShapePolyLine(SHAPE_DRAW_2D, true, -2.0D, 2.0D, 0.0D, ColorConstants.white, null, 3, _polyline7_pointsDX_xjal(), _polyline7_pointsDY_xjal(), _polyline7_pointsDZ_xjal(), false, 10.0D, 1.5D, LINE_STYLE_SOLID);
    rectangle4 = new ShapeRectangle(SHAPE_DRAW_2D, true, -10.5D, -4.0D, 0.0D, 0.0D, ColorConstants.white, ColorConstants.white, 3.0D, 6.0D, 10.0D, 0.5D, LINE_STYLE_SOLID);
    polyline10 = new ShapePolyLine(SHAPE_DRAW_2D, true, 3.0D, 7.0D, 0.0D, null, ColorConstants.gold, 3, _polyline10_pointsDX_xjal(), _polyline10_pointsDY_xjal(), _polyline10_pointsDZ_xjal(), false, 10.0D, 1.0D, LINE_STYLE_SOLID);
    iconLine6 = new ShapeLine(SHAPE_DRAW_2D, true, -1.0D, 10.0D, 0.0D, ColorConstants.gold, 7.0D, 0.0D, 0.0D, 1.5D, 10.0D, LINE_STYLE_SOLID);
  }
  
  /**
   * Point offsets relative to each shape's origin; every z offset is zero.
   */
  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDX_xjal() { return new double[] { 0.0D, 0.0D, 38.0D, 38.0D, 30.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDY_xjal() { return new double[] { 0.0D, 28.0D, 28.0D, 8.0D, 0.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _iconClickSensor_pointsDZ_xjal() { return new double[] { 0.0D, 0.0D, 0.0D, 0.0D, 0.0D }; }
  
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOut_Font = new Font("SansSerif", 0, 10);
  @MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOutCancel_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoTimeout_Font = _iconInfoOut_Font;
  protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
  protected static final Color _iconBarActive_Fill_Color = new Color(-13714642, true);
  
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[] { 0.0D, 10.0D, 10.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[] { 0.0D, 10.0D, 0.0D };
  }
  
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[] { 0.0D, 0.0D, 0.0D }; }
  
  @MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
  @MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline8_pointsDX_xjal() { return new double[] { 0.0D, 3.0D, 6.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline8_pointsDY_xjal() { return new double[] { 0.0D, -3.0D, 0.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline8_pointsDZ_xjal() {
    return new double[] { 0.0D, 0.0D, 0.0D };
  }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline11_pointsDX_xjal() { return new double[] { 0.0D, 0.0D, 6.0D, 6.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline11_pointsDY_xjal() { return new double[] { 0.0D, -6.0D, -6.0D, 0.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline11_pointsDZ_xjal() {
    return new double[] { 0.0D, 0.0D, 0.0D, 0.0D };
  }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline7_pointsDX_xjal() { return new double[] { 0.0D, 3.0D, 6.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline7_pointsDY_xjal() { return new double[] { 0.0D, 3.0D, 0.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline7_pointsDZ_xjal() {
    return new double[] { 0.0D, 0.0D, 0.0D };
  }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline10_pointsDX_xjal() { return new double[] { 0.0D, 5.0D, 0.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline10_pointsDY_xjal() { return new double[] { 0.0D, 3.0D, 6.0D }; }
  
  @MireMexInternalCodegenAPI protected static final double[] _polyline10_pointsDZ_xjal() {
    return new double[] { 0.0D, 0.0D, 0.0D };
  }
  

  /**
   * Adds the two label texts to level1.
   */
  @MireMexInternalCodegenAPI
  private void initLabels()
  {
    level1.addAll(new LevelElement[] { ParametersLabel, FunctionsLabel });
  }
  

  /**
   * Shape ids passed to onShapeClick. Of these, 2, 8 and 11 have handling there.
   */
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 2;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 3;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 4;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOutCancel = 5;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoSize = 6;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoTimeout = 7;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 8;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 9;
  @MireMexInternalCodegenAPI
  protected static final int _iconBarActive = 10;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 11;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 12;
  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 13;
  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 14;
  @MireMexInternalCodegenAPI
  protected static final int _line6 = 15;
  @MireMexInternalCodegenAPI
  protected static final int _oval1 = 16;
  @MireMexInternalCodegenAPI
  protected static final int _polyline8 = 17;
  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle1 = 18;
  @MireMexInternalCodegenAPI
  protected static final int _polyline11 = 19;
  @MireMexInternalCodegenAPI
  protected static final int _line7 = 20;
  @MireMexInternalCodegenAPI
  protected static final int _polyline7 = 21;
  @MireMexInternalCodegenAPI
  protected static final int _rectangle4 = 22;
  @MireMexInternalCodegenAPI
  protected static final int _polyline10 = 23;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine6 = 24;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 25;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 26;
  

  /**
   * The click sensor only absorbs the click and returns true. The info group hides the counters
   * and turns the sensor red. The info button toggles the counters, gold when shown and red when
   * hidden. Both of these return false.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int componentId, double globalX, double globalY)
  {
    switch (shapeId) {
    case 2: 
      return true;
    
    case 8: 
      setCountersVisible(false);
      iconClickSensor.setFillColor(ColorConstants.red);
      return false;
    
    case 11: 
      setCountersVisible(!isCountersVisible());
      iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
      return false;
    }
    
    return super.onShapeClick(shapeId, componentId, globalX, globalY);
  }
  

  /**
   * The counters show port counts, and the registered-ped count, at fixed offsets within the icon.
   */
  @MireMexInternalCodegenAPI
  private void updateOutCounter(ShapeText shape)
  {
    shape.setX(41.0D);
    shape.setY(0.0D);
    shape.setText(out.count());
  }
  
  @MireMexInternalCodegenAPI
  private void updateInCounter(ShapeText shape) {
    shape.setX(-1.0D);
    shape.setY(0.0D);
    shape.setText(in.count());
  }
  
  @MireMexInternalCodegenAPI
  private void updateCclCounter(ShapeText shape) {
    shape.setX(29.0D);
    shape.setY(14.0D);
    shape.setText(ccl.count());
  }
  
  @MireMexInternalCodegenAPI
  private void updatePedCounter(ShapeText shape) {
    shape.setX(20.0D);
    shape.setY(-27.0D);
    shape.setText(size());
  }
  
  @MireMexInternalCodegenAPI
  private void updateOutTCounter(ShapeText shape) {
    shape.setX(34.0D);
    shape.setY(-26.0D);
    shape.setText(outT.count());
  }
  
  @MireMexInternalCodegenAPI
  private void updateCountersVisibility(ShapeGroup shape) {
    shape.setVisible(isCountersVisible());
  }
  
  /**
   * The background fill depends on whether the wait block's in count is above zero.
   */
  @MireMexInternalCodegenAPI
  private void updateWaitIndicatorColor(ShapeRectangle shape) {
    shape.setFillColor(ElevatorColors.fillColor(pedWaitForElevator.in.count() > 0L));
  }
  
  /**
   * The bar width comes from ElevatorColors, given whether any ped is registered and a full width
   * of 40.
   */
  @MireMexInternalCodegenAPI
  private void updateBarWidth(ShapeRectangle shape) {
    shape.setWidth(ElevatorColors.barWidth(this, size() > 0, 40.0D));
    shape.setFillColor(ElevatorColors.activeBarColor);
  }
  
  @MireMexInternalCodegenAPI
  private void updateArrowColor(ShapePolyLine shape) {
    shape.setFillColor(ElevatorColors.infoButtonColor);
  }
  
  @MireMexInternalCodegenAPI
  private void updateLineColor(ShapeLine shape) {
    shape.setColor(ColorConstants.white);
  }
  
  private Level[] levels2;
  @Override
  public Level[] getLevels() {
    return levels2;
  }
  
  protected Level level1;
  
  /**
   * Appends level1 to the parent's levels, then builds the shapes that live on it.
   */
  private void createLevels()
  {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0D, true, true);
    levels2 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level1 });
    onLevelsCreated();
  }
  
  protected ShapeGroup iconInfo;
  protected ShapeGroup iconMnemonic;
  protected ShapeRectangle iconBarActive;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapeText ParametersLabel;
  protected ShapeText FunctionsLabel;
  protected ShapeLine line6;
  protected ShapeOval oval1;
  protected ShapePolyLine polyline8;
  protected ShapeRoundedRectangle roundRectangle1;
  protected ShapePolyLine polyline11;
  protected ShapeLine line7;
  protected ShapePolyLine polyline7;
  protected ShapeRectangle rectangle4;
  protected ShapePolyLine polyline10;
  protected ShapeLine iconLine6;
  protected ShapeRectangle iconBackground;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn;
  protected ShapeText iconInfoOutCancel;
  protected ShapeText iconInfoSize;
  protected ShapeText iconInfoTimeout;
  protected ShapePolyLine iconClickSensor;
  
  @MireMexInternalCodegenAPI private void onCreated() {}
  
  /**
   * Groups the five counter texts into iconInfo, whose click hides them, and the mnemonic drawing
   * into iconMnemonic.
   */
  @MireMexInternalCodegenAPI private void onPresentationCreated() {
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 350.0D, -250.0D, 0.0D, 0.0D, new Object[] { iconInfoOut, iconInfoIn, iconInfoOutCancel, iconInfoSize, iconInfoTimeout })
    {
      @Override
      public void updateDynamicProperties() {
        updateCountersVisibility(this);
        super.updateDynamicProperties();
      }
      
      @MireMexInternalCodegenAPI public boolean onClick(double globalX, double globalY) {
        return PedElevator.this.onShapeClick(8, 0, globalX, globalY);
      }
    };
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 369.0D, -250.0D, 0.0D, 0.0D, new Object[] { line6, oval1, polyline8, roundRectangle1, polyline11, line7, polyline7, rectangle4, polyline10, iconLine6 });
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
  public String getNameOf(Port<?, ?> port)
  {
    if (port == in) return "in";
    if (port == out) return "out";
    if (port == ccl) return "ccl";
    if (port == outT) return "outT";
    return super.getNameOf(port);
  }
  
  /**
   * This constructor builds the embedded blocks at once. The other constructors do not call
   * setupBlock; instantiateBaseStructure_xjal calls it.
   */
  public PedElevator(Engine engine, Agent owner, AgentList<? extends PedElevator> ownerPopulation)
  {
    super(engine, owner, ownerPopulation);
    setupBlock();
  }
  
  public PedElevator() {}
  
  public PedElevator(boolean enableTimeout) {
    markParametersAreSet();
    this.enableTimeout = enableTimeout;
  }
  

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
    refreshOwner();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    setupBlock();
  }
  
  /**
   * Creates every embedded block, then the levels and shapes; doCreate connects the ports later.
   */
  @MireMexInternalCodegenAPI
  private void setupBlock() {
    pedWaitForElevator = instantiate_pedWaitForElevator_xjal();
    
    exit = instantiate_exit_xjal();
    
    enter = instantiate_enter_xjal();
    
    pedGoTo_xjal = instantiate_pedGoTo_xjal_xjal();
    
    exitBlock = instantiate_exitBlock_xjal();
    
    singlePed = instantiate_singlePed_xjal();
    
    waitForGroup = instantiate_waitForGroup_xjal();
    
    cancelBlock = instantiate_cancelBlock_xjal();
    
    timeoutExit = instantiate_timeoutExit_xjal();
    
    exit1 = instantiate_exit1_xjal();
    
    enterNormal = instantiate_enterNormal_xjal();
    
    enterSameFloor = instantiate_enterSameFloor_xjal();
    
    createLevels();
    refreshOwner();
  }
  
  @MireMexInternalCodegenAPI private void refreshOwner() {}
  
  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {}
  
  /**
   * Order matters here: the peds view is set first, shapes are grouped before the icon is
   * initialized, each block gets its defaults before createAsEmbedded, and ports are wired only
   * after all blocks exist.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate()
  {
    super.doCreate();
    resetPlainVariables();
    getTopBlock();
    Map usd = (Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap());
    onPresentationCreated();
    initLabels();
    
    level1.initialize();
    
    presentation.initialize_xjal(false, false, new Object[] { level1 });
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    
    resetPlainVariables();
    String descriptorsPath = "com.miremex.libraries.pedestrian.PedElevator.icon";
    icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty(descriptorsPath, "modelElementDescriptors"), true, true, new Object[] { iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconMnemonic });
    icon.setIconOffsets(350.0D, -260.0D);
    
    applyPedWaitDefaults(pedWaitForElevator, null);
    setupPedWaitExtras(pedWaitForElevator, null);
    pedWaitForElevator.createAsEmbedded();
    applyExitDefaults(exit, null);
    setupExitExtras(exit, null);
    exit.createAsEmbedded();
    applyEnterDefaults(enter, null);
    setupEnterExtras(enter, null);
    enter.createAsEmbedded();
    applyPedGoToDefaults(pedGoTo_xjal, null);
    setupPedGoToExtras(pedGoTo_xjal, null);
    pedGoTo_xjal.createAsEmbedded();
    applyPlainTransferDefaults(exitBlock, null);
    setupPlainTransferExtras(exitBlock, null);
    exitBlock.createAsEmbedded();
    applySelectOutputDefaults(singlePed, null);
    setupSelectOutputExtras(singlePed, null);
    singlePed.createAsEmbedded();
    applyWaitDefaults(waitForGroup, null);
    setupWaitExtras(waitForGroup, null);
    waitForGroup.createAsEmbedded();
    applyCancelBlockDefaults(cancelBlock, null);
    setupCancelBlockExtras(cancelBlock, null);
    cancelBlock.createAsEmbedded();
    applyTimeoutExitDefaults(timeoutExit, null);
    setupTimeoutExitExtras(timeoutExit, null);
    timeoutExit.createAsEmbedded();
    applyExit1Defaults(exit1, null);
    setupExit1Extras(exit1, null);
    exit1.createAsEmbedded();
    applyEnterNormalDefaults(enterNormal, null);
    setupEnterNormalExtras(enterNormal, null);
    enterNormal.createAsEmbedded();
    applyEnterSameFloorDefaults(enterSameFloor, null);
    setupEnterSameFloorExtras(enterSameFloor, null);
    enterSameFloor.createAsEmbedded();
    
    // The main path runs from exit1 through enterNormal, the wait, the walk and exit to the
    // controller. It returns through take and enter to singlePed, then goes to exitBlock, directly
    // or through waitForGroup. Wait cancels pass timeoutExit to outT or cancelBlock, walk cancels
    // go to cancelBlock and ccl, and same-floor peds go from enterSameFloor straight to singlePed.
    pedGoTo_xjal.in.connect(pedWaitForElevator.out);
    exit.in.connect((Port) pedGoTo_xjal.out);
    out.map(exitBlock.out);
    exitBlock.in.connect(singlePed.outT);
    singlePed.in.connect(enter.out);
    singlePed.outF.connect(waitForGroup.in);
    waitForGroup.out.connect(exitBlock.in);
    pedGoTo_xjal.ccl.connect((Port) cancelBlock.in);
    ccl.map(cancelBlock.out);
    pedWaitForElevator.ccl.connect(timeoutExit.in);
    timeoutExit.outF.connect(cancelBlock.in);
    outT.map(timeoutExit.outT);
    enterSameFloor.out.connect(singlePed.in);
    in.map(exit1.in);
    enterNormal.out.connect(pedWaitForElevator.in);
    
    setupInitialConditions_xjal(PedElevator.class);
    onCreated();
  }
  
  /**
   * Starts every embedded block after the parent has started.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    pedWaitForElevator.startAsEmbedded();
    exit.startAsEmbedded();
    enter.startAsEmbedded();
    pedGoTo_xjal.startAsEmbedded();
    exitBlock.startAsEmbedded();
    singlePed.startAsEmbedded();
    waitForGroup.startAsEmbedded();
    cancelBlock.startAsEmbedded();
    timeoutExit.startAsEmbedded();
    exit1.startAsEmbedded();
    enterNormal.startAsEmbedded();
    enterSameFloor.startAsEmbedded();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    getTopBlock();
  }
  
  /**
   * Creates the read-only view of registeredPeds that getPeds returns.
   */
  @MireMexInternalCodegenAPI private void getTopBlock() {
    peds = Collections.unmodifiableSet(registeredPeds);
  }
  
  /**
   * Appends the twelve embedded blocks to the parent's list, creating an empty list if the parent
   * returns null.
   */
  @Override
  public List<Object> getEmbeddedObjects()
  {
    List<Object> objs = super.getEmbeddedObjects();
    if (objs == null) {
      objs = new LinkedList();
    }
    objs.add(pedWaitForElevator);
    objs.add(exit);
    objs.add(enter);
    objs.add(pedGoTo_xjal);
    objs.add(exitBlock);
    objs.add(singlePed);
    objs.add(waitForGroup);
    objs.add(cancelBlock);
    objs.add(timeoutExit);
    objs.add(exit1);
    objs.add(enterNormal);
    objs.add(enterSameFloor);
    return objs;
  }
  
  @Override
  public AgentList<? extends PedElevator> getPopulation()
  {
    return (AgentList)super.getPopulation();
  }
  
  @Override
  public List<? extends PedElevator> agentsInRange(double distance)
  {
    return (List)super.agentsInRange(distance);
  }
  
  /**
   * Destroys the outer ports and every embedded block before the parent.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy()
  {
    in.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    outT.onDestroy();
    pedWaitForElevator.onDestroy();
    exit.onDestroy();
    enter.onDestroy();
    pedGoTo_xjal.onDestroy();
    exitBlock.onDestroy();
    singlePed.onDestroy();
    waitForGroup.onDestroy();
    cancelBlock.onDestroy();
    timeoutExit.onDestroy();
    exit1.onDestroy();
    enterNormal.onDestroy();
    enterSameFloor.onDestroy();
    super.onDestroy();
  }
  
  /**
   * Finishes the parent first, then every embedded block.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    pedWaitForElevator.doFinish();
    exit.doFinish();
    enter.doFinish();
    pedGoTo_xjal.doFinish();
    exitBlock.doFinish();
    singlePed.doFinish();
    waitForGroup.doFinish();
    cancelBlock.doFinish();
    timeoutExit.doFinish();
    exit1.doFinish();
    enterNormal.doFinish();
    enterSameFloor.doFinish();
  }
}
