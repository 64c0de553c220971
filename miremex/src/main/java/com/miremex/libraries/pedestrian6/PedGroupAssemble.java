/*
 * Collects pedestrians arriving at in into groups. The isInGroup router sends pedestrians whose
 * isInGroup() is true straight to out, and all others into the embedded pedWait block, where they
 * stand in the waiting area. A timer chosen by groupingMode triggers formGroup, which creates and
 * registers a Group and frees the oldest waiting pedestrians; as each one exits, handlePedExiting
 * adds it to that group and fires the exit callbacks. Pedestrians that reach pedWait with their
 * group field already set are counted per group and released together by a GroupReassembler event
 * once all members have arrived. Cancellation runs through pedWait or entityCCL into releasePed,
 * which keeps waitingPeds and the per-group counts consistent.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.libraries.enterprise.Enter;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The PedGroupAssemble block collects pedestrians into groups.
 * <p/>
 * A group may be formed when a certain number of pedestrians arrive
 * at the block, when a timeout has elapsed since the last group
 * creation, or when no pedestrian has arrived for a certain time.
 */
public class PedGroupAssemble<T extends Ped> extends PedAgentBase {

  // ======================================= User-defined variables. =========================================

  /**
  * How to group pedestrians into groups
  */
  public int groupingMode;

  /**
  * Area where pedestrians are waiting to get grouped.
  */
  public PedArea waitingArea;

  /**
  * Specifies how pedestrians forming a group are to be positioned relative to one another.
  */
  public GroupFormation form;

  /**
  * Custom form defined as a polyline of relative pedestrian positions; used when the formation is a custom one.
  */
  public ShapePolyLine customForm;

  /**
  * Passed to each formed group: whether the group waits for its stalled pedestrians.
  */
  public boolean waitForStalledPed;

  /**
  * If this option is on (default) and a pedestrian of a formed group is cancelled,
  * then all other group members are also cancelled.
  */
  public boolean solidCancelling;

  /**
  * Specifies how forming groups should behave while they are in a service block
  */
  public PedServices.GroupBehaviorType groupBehaviorInServices;


  // ======================================== Collection of constants. =======================================

  /**
   Group of pedestrians of a given size is formed
   */
  public static final int GROUP_BY_SIZE = 0;

  /**
   Group of pedestrians is formed each time the group interarrival timeout has elapsed
   since the last group creation
   */
  public static final int GROUP_BY_TIMEOUT = 1;

  /**
   Group is formed after the minimum gap between groups has passed since the last pedestrian has arrived
   */
  public static final int GROUP_BY_TIME_GAP = 2;


  // ============================== Collection of standard-defined plain variables. ==========================

  /**
   * Total number of groups formed by the block
   */
  private int groupCount;

  /**
   * Map of group and number of pedestrians from this group that are currently in the WaitingArea
   */
  private Map<Group, Integer> groupMemberCounts;

  /**
   * Currently formed group
   */
  private Group currentGroup;

  /**
   * Number of peds to form the group with
   */
  private int targetGroupSize;

  /**
   * Pedestrians without a group that wait for the next group to be formed
   */
  private LinkedList<Ped> waitingPeds = new LinkedList<>();

  //reused list of entities collected on cancelling
  private transient ArrayList<Entity> cancelledEntities = new ArrayList<>();
  // ============================== Collection of standard-defined dynamic events. ===========================


  /**
  * Generates groups when time between groups exceeds some timeout
  */
  public EventTimeout timerGroupInterarrival = new EventTimeout(this);

  /**
   * Generates groups when certain time has elapsed since a pedestrian entered the block
   * and no other pedestrian has entered it
   */
  public EventTimeout timerArrivalGap = new EventTimeout(this);

  /**
   * Generates groups only if number of waiting pedestrians has reached a certain amount (the group size)
   */
  public EventTimeout timerGroupSize = new EventTimeout(this);

  // ======================================= Collection of internal agents. ==================================

  /**
   * Holds pedestrians in the waiting area until they are freed as members of a formed group.
   */
  public PedWait<T> pedWait;

  /**
   * Sends pedestrians that are already in a group straight to the exit, others to pedWait.
   */
  public SelectOutput<T> isInGroup;

  /**
  * Enterprise library block that forwards cancelled pedestrians to the ccl port
  */
  public Enter<T> entityCCL;

  /**
   * Receives every pedestrian; doCreate maps it onto isInGroup's input, so routing is decided
   * before anyone reaches the waiting area.
   */
  public Port<Object, Object> in = new Port<>(this);
  /**
   * doCreate maps both pedWait's exit and isInGroup's outT onto this port, so freed group members
   * and pedestrians that bypass the waiting area both leave here.
   */
  public Port<Object, Object> out = new Port<>(this);
  /**
   * Mapped in doCreate to both pedWait.ccl and entityCCL.out, the two routes by which cancelled
   * pedestrians leave the block.
   */
  public Port<Object, Object> ccl = new Port<>(this);

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -8637724046804944076L;

  // =======================================  Inner classes. ==================================================

  /**
  * Event that releases a group once all its members have reached the block
  */
  public static class GroupReassembler<T extends Ped> extends DynamicEvent {
    /**
     * Group whose members are freed when this event executes; every constructor sets it and
     * execute passes it to the owning block.
     */
    public Group group;

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -8637724046721142923L;

    /**
     * Relative-time form; delegates with absolute set to false, so timeoutFromNow counts from the
     * current model time. create_GroupReassembler uses it with 0 from handlePedEntering, so the
     * release happens at the current time.
     */
    public GroupReassembler(PedGroupAssemble owner,double timeoutFromNow, Group group) {
      this(owner, timeoutFromNow, false, group);
    }

    /**
     * Same as the relative form but passes explicit time units on to the DynamicEvent superclass
     * along with the delay.
     */
    public GroupReassembler(PedGroupAssemble owner,double timeoutFromNow, TimeUnits units, Group group) {
      this(owner, timeoutFromNow, units, false, group);
    }

    /**
     * With absolute set to true, time is a model-time instant rather than a delay;
     * create_GroupReassembler_absoluteTime_xjal builds events this way.
     */
    public GroupReassembler(PedGroupAssemble owner,double time, boolean absolute, Group group) {
      super(owner,time, absolute);
      this.group = group;
    }

    public GroupReassembler(PedGroupAssemble owner,double time, TimeUnits units, boolean absolute, Group group) {
      super(owner,time, units, absolute);
      this.group = group;
    }


    @Override
    @MireMexInternalCodegenAPI
    public void execute() {
      // super.execute() runs first, then the owner frees the group; the cast holds because every
      // constructor takes a PedGroupAssemble as owner.
      super.execute();
      ((PedGroupAssemble) getAgent()).on_GroupReassembler_xjal(group);
    }

  }

  // =========================================== User-defined actions. ==============================

  /**
   * Called when pedestrian enters the block. See also {@link #onExit(Ped)} and {@link #onCancel(Ped)}
   */
  public void onEnter(T ped) {

  }

  /**
   * Called when a group begins to exit. See also {@link #onGroupExitEnd(Group, Ped)}
   */
  public void onGroupExitBegin(Group group, T ped) {

  }

  /**
   * Called when pedestrian exits the block as a member of the newly formed group.
   * See also {@link #onEnter(Ped)} and {@link #onCancel(Ped)}
   */
  public void onExit(T ped) {

  }

  /**
   * Called when a group exits. See also {@link #onGroupExitBegin(Group, Ped)}
   */
  public void onGroupExitEnd(Group group, T ped) {

  }

  /**
   * Called when pedestrian got cancelled. See also {@link #onEnter(Ped)} and {@link #onExit(Ped)}
   */
  public void onCancel(T ped) {

  }


  // =====================================  Collection of getters and setters. ==================================

  private void refreshTimers() {
    // Re-arms the timers for the current mode, with the same effect on timers as a change through
    // set_groupingMode but without onChange.
    applyGroupingMode();
  }

  @MireMexInternalCodegenAPI
  private void applyGroupingMode() {
    // Exactly one timer is restarted per mode and the other two are reset, so only the mode's own
    // trigger stays scheduled; executeActionOf still checks the mode on each firing.
    switch (groupingMode) {
      case GROUP_BY_SIZE:
        timerGroupInterarrival.reset();
        timerArrivalGap.reset();
        timerGroupSize.restart();
        break;
      case GROUP_BY_TIMEOUT:
        timerGroupInterarrival.restart();
        timerArrivalGap.reset();
        timerGroupSize.reset();
        break;
      case GROUP_BY_TIME_GAP:
        timerGroupInterarrival.reset();
        timerArrivalGap.restart();
        timerGroupSize.reset();
        break;
      default:
        // Any value other than the three constants goes to error() instead of leaving the timers
        // in a mixed state.
        error("Invalid grouping mode. Supported values: GROUP_BY_SIZE, GROUP_BY_TIMEOUT, GROUP_BY_TIME_GAP");
    }
  }

  public int groupSize() {
    // Draws the target size of the next group in GROUP_BY_SIZE through uniform_discr with bounds 2
    // and 3; formGroup and handlePedEntering pass any result of zero or less to error().
    return uniform_discr(2, 3);
  }

  /**
   * Read by evaluateTimeoutOf each time timerGroupInterarrival is restarted, so every interval
   * between groups is drawn afresh.
   */
  public double groupInterarrivalTime() {
    // Exponential interval with rate 300 per hour(), so the mean is hour()/300. With hour() equal
    // to 60 that gives 0.2. The result is already in model time.
    return exponential(300.0/hour());
  }

  /**
   * Because each arrival in GROUP_BY_TIME_GAP restarts the gap timer, a group forms only after
   * this much time passes with no new arrival.
   */
  public double minimumGapBetweenGroups() {
    // Two seconds in model time; evaluateTimeoutOf schedules the gap timer with it.
    return 2*second();
  }

  private void checkWaitingArea() {
  }


  private void refreshFormation() {
    updateFormation();
  }

  @MireMexInternalCodegenAPI
  private void updateFormation() {
    // Both this and updateCustomForm call applyFormationShape, because a change to either form or
    // customForm can change the custom formation's shape.
    applyFormationShape();
  }

  private void refreshCustomForm() {
    updateCustomForm();
  }

  @MireMexInternalCodegenAPI
  private void updateCustomForm() {
    applyFormationShape();
  }

  private void checkWaitForStalledPed() {
  }

  private void checkSolidCancelling() {
  }

  private void checkGroupBehavior() {
  }

  // ============================================ Creating child objects ===============================

  /**
   * Creates the embedded waiting block
   */
  private PedWait<T> createPedWait() {
    // Anonymous subclass that ties the wait block back to this block: its area always comes from
    // the waitingArea parameter, and its enter, exit and cancel callbacks go to handleEnter,
    // handleExit and handleCancel.
    return new PedWait<T>(getEngine(), this, null) {

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType __type) {
        // Events of this embedded block are kept out of database logging, as are those of the
        // router and the Enter block below.
        return false;
      }

      @Override
      public final PedArea area(Ped object) {
        // Reads the parameter on each call, so a waiting area replaced through set_waitingArea is
        // what the wait block sees on its next request.
        return PedGroupAssemble.this.getWaitingArea();
      }

      @Override
      public final void onEnter(Ped ped) {
        // Arrival in the waiting area starts the grouping logic: the pedestrian is queued or
        // counted toward its group.
        handleEnter((T) ped);
      }

      @Override
      public final void onExit(Ped ped) {
        // Runs as a freed pedestrian leaves the wait block; handlePedExiting attaches it to the
        // group being formed or lets it rejoin its own.
        handleExit((T) ped);
      }

      @Override
      public final void onCancel(Ped ped) {
        // A cancellation inside pedWait updates waitingPeds or the per-group counts through
        // releasePed and then fires onCancel.
        handleCancel((T) ped);
      }
    };
  }

  private void setupPedWait(PedWait<T> pedWait) {
    configurePedWait(pedWait);
  }

  @MireMexInternalCodegenAPI
  private void finalizePedWait(PedWait<T> pedWait) {
    // In doCreate, configurePedWait runs just before this create(), so the block is created with
    // those settings already in place.
    instantiatePedWait(pedWait);

  }

  /**
   * Configures the block after instantiation
   */
  private static void configurePedWait(PedWait pedWait) {
    // Every wait parameter except type takes the block's own default; type is fixed at 1.
    pedWait.waitingLocationMode = pedWait._waitingLocationMode_DefaultValue_xjal();
    pedWait.useAttractors = pedWait._useAttractors_DefaultValue_xjal();
    pedWait.type = 1;
    pedWait.delayStartsWhen = pedWait._delayStartsWhen_DefaultValue_xjal();
    pedWait.waitPointReachTolerance = pedWait._waitPointReachTolerance_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void instantiatePedWait(PedWait pedWait) {
    pedWait.create();

  }

  /**
   * Creates the embedded routing block
   */
  private SelectOutput<T> createSelectOutput() {
    // Router whose condition is true for pedestrians reporting isInGroup(); true sends them out
    // through outT, which doCreate maps to out, and false through outF, which doCreate connects to
    // pedWait.in.
    return new SelectOutput<T>(getEngine(), this, null) {

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType __type) {
        return false;
      }

      private boolean matchesPed(Ped ped) {
        return isPedGrouped(ped);
      }

      public final boolean condition(Entity entity) {
        // The entity is cast to Ped, so anything reaching the router that is not a pedestrian
        // raises a ClassCastException.
        return matchesPed((Ped) entity);
      }
    };
  }

  private void setupSelectOutput(SelectOutput<T> isInGroup) {
    configureSelectOutput(isInGroup);
  }

  @MireMexInternalCodegenAPI
  private void finalizeSelectOutput(SelectOutput<T> isInGroup) {
    instantiateSelectOutput(isInGroup);

  }

  /**
   * Configures the block after instantiation
   */
  private static void configureSelectOutput(SelectOutput isInGroup) {
    // With a non-probabilistic condition the branch depends only on condition(), never on a random
    // draw.
    isInGroup.conditionIsProbabilistic = false;
  }

  @MireMexInternalCodegenAPI
  private static void instantiateSelectOutput(SelectOutput isInGroup) {
    isInGroup.create();

  }

  /**
   * Creates the embedded block that takes cancelled pedestrians
   */
  private Enter<T> createEnter() {
    // Entry point for pedestrians cancelled outside pedWait; cancel and cancelGroup push them in
    // with take, and doCreate maps its out port to ccl.
    return new Enter<T>(getEngine(), this, null) {

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType __type) {
        return false;
      }

      private void admitPed(Ped ped) {
        // Taking a cancelled pedestrian updates the bookkeeping and fires onCancel through
        // releasePed, the same path as a cancellation inside pedWait.
        removePed((T) ped);
      }

      public final void onEnter(Entity entity) {
        admitPed((Ped) entity);
      }
    };
  }

  private void setupEnter(Enter<T> entityCCL) {
  }

  @MireMexInternalCodegenAPI
  private void finalizeEnter(Enter<T> entityCCL) {
    instantiateEnter(entityCCL);

  }

  private static void initEnter() {

  }

  @MireMexInternalCodegenAPI
  private static void instantiateEnter(Enter entityCCL) {
    entityCCL.create();

  }


  // ============================= Collection of standard-generated code. =====================================
  /**
   * Getter for graphical parameter 'waitingArea'.
   * @see #waitingArea
   */
  final PedArea getWaitingArea() {
    // Package-private accessor used by the wait block's area(); returns null until a waiting area
    // is set, which onFactStartup reports as an error.
    PedArea r = waitingArea;
    return r;
  }

  private void handleEnter(T ped) {
    handlePedEntering(ped);
  }

  private void handleExit(T ped) {
    handlePedExiting(ped);
  }

  private void handleCancel(T ped) {
    // Cancellation inside pedWait and cancellation through entityCCL share releasePed, so the
    // counts are updated the same way on both paths.
    releasePed(ped);
  }

  /**
  * Checks if {@code Ped} is in a pedestrian group.
  */
  private static boolean isPedGrouped(Ped ped) {
    // Routing decision for isInGroup: the pedestrian's own isInGroup() result picks the branch.
    return ped.isInGroup();
  }

  final void removePed(T ped) {
    releasePed(ped);
  }

  /**
   * @see PedGroupAssemble#groupCount
   */
  public int getGroupCount() {
    // Counts groups whose first member has exited, since handlePedExiting increments it at that
    // moment; a group created but with no member out yet is not counted.
    return groupCount;
  }



  /**
   * Builds a group from the oldest waiting pedestrians and frees them from pedWait; they join
   * currentGroup only later, one by one, as they exit. Does nothing when nobody waits, or in
   * GROUP_BY_SIZE when fewer than targetGroupSize are waiting.
   */
  private void formGroup() {
    if (waitingPeds.isEmpty()) {
      return;
    }
    if (groupingMode == GROUP_BY_SIZE) {
      if (waitingPeds.size() < targetGroupSize) {
        return;
      }
    } else {
      // In the two timer-driven modes the group takes everyone waiting; for example five waiting
      // pedestrians make a group of five, and the equal-size branch below frees all of them.
      targetGroupSize = waitingPeds.size();
    }
    // The group takes its id from groupManager and the current waitForStalledPed, solidCancelling
    // and target size as constructor arguments.
    currentGroup = new Group(groupManager.nextGroupId(), waitForStalledPed, solidCancelling, targetGroupSize);
    currentGroup.serviceBehavior = new Group.ServiceBehavior();
    // Each group gets its own ServiceBehavior carrying the block's groupBehaviorInServices value
    // at creation time.
    currentGroup.serviceBehavior.behaviorType = groupBehaviorInServices;
    currentGroup.setFormation(form);
    // Registration happens before any member is freed, so the group is already known to
    // groupManager when its first member leaves pedWait.
    groupManager.registerGroup(currentGroup);
    // When the group takes every waiting pedestrian, all are freed in arrival order and the list
    // is cleared in one step instead of being emptied one by one.
    if (targetGroupSize == waitingPeds.size()) {
      for (Ped ped : waitingPeds) {
        pedWait.free(ped);
      }
      waitingPeds.clear();
    } else {
      // Otherwise only the first targetGroupSize pedestrians are removed and freed; for example
      // with a target of 3 and four waiting, the first three leave and the fourth becomes the head
      // of the queue for the next group.
      for (int releasedPeds = 0; releasedPeds < targetGroupSize; ++releasedPeds) {
        pedWait.free(waitingPeds.removeFirst());
      }
      // Only GROUP_BY_SIZE can have pedestrians left over, since the other modes set the target to
      // the queue length; it draws the next target at once and restarts timerGroupSize so the
      // leftover queue is checked against it with zero delay.
      if (groupingMode == GROUP_BY_SIZE) {
        targetGroupSize = groupSize();
        // A drawn size of zero or less is passed to error(); groupSize as written only yields
        // values in its bounds of 2 and 3.
        if (targetGroupSize <= 0) {
          error(String.format("Invalid group size value: %d", targetGroupSize));
        }
        timerGroupSize.restart();
      }
    }
  }

  /**
   * Runs the user onEnter first, then either queues a pedestrian with no group or counts a member
   * of an existing group toward its release.
   */
  private void handlePedEntering(T ped) {
    onEnter(ped);
    if (ped.group == null) {
      // A new target is drawn only when the queue is empty, so it stays fixed while a group is
      // filling; a draw of 3, for example, holds until three pedestrians are waiting.
      if (groupingMode == GROUP_BY_SIZE && waitingPeds.isEmpty()) {
        targetGroupSize = groupSize();
        if (targetGroupSize <= 0) {
          error(String.format("Invalid group size value: %d", targetGroupSize));
        }
      }
      // Arrival order is kept, because formGroup frees from the head of this list.
      waitingPeds.add(ped);
      switch (groupingMode) {
        // Each arrival in time-gap mode pushes the gap timer back, so a group forms only after a
        // quiet period of minimumGapBetweenGroups with no arrivals.
        case GROUP_BY_TIME_GAP:
          timerArrivalGap.restart();
          break;
        // In size mode each arrival schedules a check that forms a group once pedWait holds at
        // least targetGroupSize pedestrians; timeout mode needs no action here because its timer
        // runs on its own.
        case GROUP_BY_SIZE:
          timerGroupSize.restart();
          break;
      }
    } else {
      // Counts arrived members per group: for a group of three, the first two arrivals store 1 and
      // 2, and the third reaches 3, which schedules a GroupReassembler instead of storing the
      // count.
      Integer count = groupMemberCounts.get(ped.group);
      Integer newCount = count == null ? 1 : count + 1;
      if (newCount >= ped.group.size()) {
        // The zero-delay event removes the group's entry and frees every member, so the final
        // count is never written to the map.
        create_GroupReassembler(0, ped.group);
      } else {
        groupMemberCounts.put(ped.group, newCount);
      }
    }
  }

  @Override
  void onFactStartup() {
    pedWait.resetOnEnter = false;
    // Ensures a formation exists before grouping starts: a null form becomes a custom formation
    // built from customForm.
    applyFormationShape();

    // Only the two time-based modes start a timer here; size mode waits for arrivals, which
    // restart timerGroupSize in handlePedEntering.
    switch (groupingMode) {
      case GROUP_BY_TIMEOUT:
        timerGroupInterarrival.restart();
        break;
      case GROUP_BY_TIME_GAP:
        timerArrivalGap.restart();
        break;
      case GROUP_BY_SIZE:
        break;
      default:
        error("Invalid grouping mode. Supported values: GROUP_BY_SIZE, GROUP_BY_TIMEOUT, GROUP_BY_TIME_GAP");
    }

    // A block without a waiting area is reported through error() with its full name, because the
    // wait block takes its area from this parameter.
    if(waitingArea == null) {
      error(String.format("Waiting area is not specified for PedGroupAssemble block %s", getFullName()));
    }

  }

  /**
  * Returns the number of peds in the waiting area.
  *
  * @return the number of agents in the waiting area.
  * @see PedGroupAssemble#pedWait
  * @see PedWait#size()
  */
  @Override
  public int size() {
        // Counts only pedestrians held in pedWait; pedestrians routed straight to out by isInGroup
        // are never included.
        return pedWait.size();
  }

  private void applyFormationShape() {
    // The default form is SWARM, so this branch runs only when form was set to null; the new
    // custom formation is stored in form, so later calls take the second branch and only reshape
    // it.
    if (form == null) {
      GroupFormation.CustomFormation formation = new GroupFormation.CustomFormation();
      formation.setShape(groupManager, customForm);
      form = formation;
    } else if (form instanceof GroupFormation.CustomFormation) {
      ((GroupFormation.CustomFormation) form).setShape(groupManager, customForm);
    }
  }

  @Override
  public String toString() {
    String mode;
    switch (groupingMode) {
      case GROUP_BY_SIZE:
        mode = Messages.lookupMessage("GROUP_ASSEMBLE_TOSTRING_MODE_SIZE");
        break;
      case GROUP_BY_TIMEOUT:
        mode = Messages.lookupMessage("GROUP_ASSEMBLE_TOSTRING_MODE_TIMEOUT");
        break;
      case GROUP_BY_TIME_GAP:
        mode = Messages.lookupMessage("GROUP_ASSEMBLE_TOSTRING_MODE_TIME_GAP");
        break;
      default:
        // An invalid mode throws a RuntimeException here rather than going through error(), so
        // printing a misconfigured block fails at once.
        throw new RuntimeException(
                Messages.formatMessage("GROUP_ASSEMBLE_ERROR_INVALID_MODE",
                        "GROUP_BY_SIZE, GROUP_BY_TIMEOUT, GROUP_BY_TIME_GAP")
        );
    }
    // The average group size is exits from pedWait divided by groupCount, or zero before the first
    // group; for example 10 exits over 4 groups gives 2.5, shown rounded as 3 and also in full.
    double avgGroupSize = groupCount != 0 ? ((double) pedWait.out.count()) / groupCount : 0;
    return Messages.formatMessage("GROUP_ASSEMBLE_TOSTRING", getFullName(), mode, form, groupCount,
            pedWait.out.count(), (int) Math.round(avgGroupSize), avgGroupSize, pedWait.size());
  }

  /**
   * Pedestrians without a group that leave pedWait become members of currentGroup, and pedestrians
   * already in a group rejoin it instead; this relies on formGroup setting currentGroup before it
   * frees anyone.
   */
  private void handlePedExiting(T ped) {
    if (ped.group == null) {
      currentGroup.add(ped);
      // The first member to join marks the start of the group's exit, so each group is counted
      // once; the first of three exits increments groupCount and the other two do not.
      if (currentGroup.size() == 1) {
        ++groupCount;
        onGroupExitBegin(currentGroup, ped);
      }
      onExit(ped);
      // onGroupExitEnd fires when membership reaches targetGroupSize, with the last exiting
      // pedestrian as its argument.
      if (currentGroup.size() == targetGroupSize) {
        onGroupExitEnd(currentGroup, ped);
      }
    } else {
      ped.rejoinGroup();
    }
  }

  /**
   * Cancels the given pedestrian (all pedestrians if {@code null}) and sends it to the ccl port.
   * With solid cancelling, the whole group of a grouped pedestrian is cancelled.
   */
  public void cancel(Ped ped) {
    // With solid cancelling, cancelling one grouped pedestrian takes its whole group with it; a
    // null argument, an ungrouped pedestrian or a group without solid cancelling goes down the
    // path below.
    if (ped != null && ped.isInGroup() && ped.group.solidCancelling) {
      cancelGroup(ped.group);
      return;
    }
    // pedWait cancels the pedestrians in the waiting area through its own cancel path, which ends
    // in handleCancel.
    pedWait.cancel(ped);
    // Pedestrians on isInGroup's false exit are then gathered for ped by collectEntities into the
    // reused cancelledEntities list.
    collectEntities(isInGroup.outF, ped, cancelledEntities);
    if (!cancelledEntities.isEmpty()) {
      for (Entity entity : cancelledEntities) {
        Ped cancelledPed = (Ped) entity;
        // Each one is prepared for cancellation and pushed into entityCCL, whose onEnter runs
        // releasePed and onCancel; the list is cleared afterwards so the next call starts empty.
        cancelledPed.prepareForCancel();
        entityCCL.take((T) cancelledPed);
      }
      cancelledEntities.clear();
    }
  }

  public void cancelAll() {
    // Passing null is how every pedestrian in pedWait and on isInGroup's false exit gets cancelled
    // at once.
    cancel(null);
  }

  /**
   * Undoes a pedestrian's bookkeeping before onCancel. For a grouped pedestrian the group's
   * arrived count drops by one and the entry is removed at zero: a count of 2 becomes 1, and a
   * count of 1 removes the group. A group with no entry is left as it is, and an ungrouped
   * pedestrian is removed from waitingPeds.
   */
  private void releasePed(T ped) {
    if (ped.group != null) {
      Integer count = groupMemberCounts.get(ped.group);
      if (count != null) {
        Integer newCount = count - 1;
        if (newCount > 0) {
          groupMemberCounts.put(ped.group, newCount);
        } else {
          groupMemberCounts.remove(ped.group);
        }
      }
    } else {
      waitingPeds.remove(ped);
    }
    onCancel(ped);
  }

  private void cancelGroup(Group group) {
    // pedWait cancels the group's members in the waiting area, then each member is looked up on
    // isInGroup's false exit; everything found is collected before any pedestrian is handed to
    // entityCCL.
    pedWait.cancelGroup(group);
    for (Ped ped : group) {
      collectEntities(isInGroup.outF, ped, cancelledEntities);
    }
    if (!cancelledEntities.isEmpty()) {
      for (Entity entity : cancelledEntities) {
        Ped cancelledPed = (Ped) entity;
        cancelledPed.prepareForCancel();
        entityCCL.take((T) cancelledPed);
      }
      cancelledEntities.clear();
    }
  }

  // ============================ Getters and setters for parameters. =======================================

  @MireMexInternalCodegenAPI
  public int _groupingMode_DefaultValue_xjal() {
    return GROUP_BY_SIZE;
  }


  public void set_groupingMode(int groupingMode) {
    // Each setter returns early on an unchanged value (reference comparison for objects), so
    // onChange and any side effects run only on a real change.
    if (groupingMode == this.groupingMode) {
      return;
    }
    this.groupingMode = groupingMode;
    // A mode change re-arms the timers at once: the new mode's timer is restarted and the other
    // two are reset.
    applyGroupingMode();
    this.onChange();
  }


  @MireMexInternalCodegenAPI
  public PedArea _waitingArea_DefaultValue_xjal() {
    return null;
  }


  public void set_waitingArea(PedArea waitingArea) {
    // A new waiting area takes effect at the wait block's next area() call; no timer or formation
    // is touched.
    if (waitingArea == this.waitingArea) {
      return;
    }
    this.waitingArea = waitingArea;
    this.onChange();
  }


  @MireMexInternalCodegenAPI
  public GroupFormation _form_DefaultValue_xjal() {
    return GroupFormation.SWARM;
  }


  public void set_form(GroupFormation form) {
    if (form == this.form) {
      return;
    }
    this.form = form;
    // A new formation goes through applyFormationShape, so a custom formation picks up the current
    // customForm and a null value becomes a new custom formation.
    updateFormation();
    this.onChange();
  }


  @MireMexInternalCodegenAPI
  public ShapePolyLine _customForm_DefaultValue_xjal() {
    return null;
  }


  public void set_customForm(ShapePolyLine customForm) {
    if (customForm == this.customForm) {
      return;
    }
    this.customForm = customForm;
    // A new polyline reshapes the formation only when form is a custom formation or null.
    updateCustomForm();
    this.onChange();
  }


  @MireMexInternalCodegenAPI
  public boolean _waitForStalledPed_DefaultValue_xjal() {
    return false;
  }


  public void set_waitForStalledPed(boolean waitForStalledPed) {
    if (waitForStalledPed == this.waitForStalledPed) {
      return;
    }
    this.waitForStalledPed = waitForStalledPed;
    // formGroup reads this flag when it constructs each Group, so a change applies to groups
    // formed afterwards; solidCancelling and groupBehaviorInServices are read the same way.
    this.onChange();
  }


  @MireMexInternalCodegenAPI
  public boolean _solidCancelling_DefaultValue_xjal() {
    return true;
  }


  public void set_solidCancelling(boolean solidCancelling) {
    if (solidCancelling == this.solidCancelling) {
      return;
    }
    this.solidCancelling = solidCancelling;
    this.onChange();
  }


  @MireMexInternalCodegenAPI
  public PedServices.GroupBehaviorType _groupBehaviorInServices_DefaultValue_xjal() {
    return PedServices.GROUP_BEHAVIOR_INDIVIDUAL;
  }


  public void set_groupBehaviorInServices(PedServices.GroupBehaviorType groupBehaviorInServices) {
    if (groupBehaviorInServices == this.groupBehaviorInServices) {
      return;
    }
    this.groupBehaviorInServices = groupBehaviorInServices;
    this.onChange();
  }



  // ====================================    Properties.     =============================================

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    // Defaults are size-based grouping, no waiting area, the SWARM formation, no custom polyline,
    // no waiting for stalled members, solid cancelling on and individual behavior in services;
    // fields are written directly, so no setter side effects or onChange run.
    groupingMode = _groupingMode_DefaultValue_xjal();
    waitingArea = _waitingArea_DefaultValue_xjal();
    form = _form_DefaultValue_xjal();
    customForm = _customForm_DefaultValue_xjal();
    waitForStalledPed = _waitForStalledPed_DefaultValue_xjal();
    solidCancelling = _solidCancelling_DefaultValue_xjal();
    groupBehaviorInServices = _groupBehaviorInServices_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String id, Object value, boolean callSetter) {
    // Known ids are handled here and unknown ids fall through to the superclass. With callSetter
    // true the matching set_ method runs with its change check and side effects; otherwise the
    // field is written directly and timers and formation are left as they are.
    switch(id) {
      case "groupingMode":
        if(callSetter){
          // Any Number is accepted and narrowed with intValue(), so a Long 2 selects
          // GROUP_BY_TIME_GAP; a null value throws a NullPointerException.
          set_groupingMode(((Number)value).intValue());
        } else {
          groupingMode = ((Number)value).intValue();
        }
        return true;
      case "waitingArea":
        if(callSetter){
          set_waitingArea((PedArea)value);
        } else {
          waitingArea = ((PedArea)value);
        }
        return true;
      case "form":
        if(callSetter){
          set_form((GroupFormation)value);
        } else {
          form = ((GroupFormation)value);
        }
        return true;
      case "customForm":
        if(callSetter){
          set_customForm((ShapePolyLine)value);
        } else {
          customForm = ((ShapePolyLine)value);
        }
        return true;
      case "waitForStalledPed":
        if(callSetter){
          // The value must be a Boolean; a null value throws a NullPointerException on unboxing.
          set_waitForStalledPed((Boolean)value);
        } else {
          waitForStalledPed = ((Boolean)value);
        }
        return true;
      case "solidCancelling":
        if(callSetter){
          set_solidCancelling((Boolean)value);
        } else {
          solidCancelling = ((Boolean)value);
        }
        return true;
      case "groupBehaviorInServices":
        if(callSetter){
          set_groupBehaviorInServices((PedServices.GroupBehaviorType)value);
        } else {
          groupBehaviorInServices = ((PedServices.GroupBehaviorType)value);
        }
        return true;
    }
    return super.setParameter(id, value, callSetter);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String id) {
    // Primitive fields are boxed before the unchecked cast to the caller's type; ids not handled
    // here go to the superclass.
    switch(id) {
      case "groupingMode":
        return (T)(Integer)groupingMode;
      case "waitingArea":
        return (T)waitingArea;
      case "form":
        return (T)form;
      case "customForm":
        return (T)customForm;
      case "waitForStalledPed":
        return (T)(Boolean)waitForStalledPed;
      case "solidCancelling":
        return (T)(Boolean)solidCancelling;
      case "groupBehaviorInServices":
        return (T)groupBehaviorInServices;
    }
    return super.getParameter(id);
  }

  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /** Returns array of parameter names of this block */
  @Override
  public String[] getParameterNames() {
    // Names are built on the first call and cached in a static field shared by all instances, with
    // the parent's names first and this block's seven after them.
    if(parameterNames != null) return parameterNames;
    List<String> nn = new ArrayList<>(Arrays.asList(super.getParameterNames()));
    nn.add("groupingMode");
    nn.add("waitingArea");
    nn.add("form");
    nn.add("customForm");
    nn.add("waitForStalledPed");
    nn.add("solidCancelling");
    nn.add("groupBehaviorInServices");
    parameterNames = nn.toArray(new String[nn.size()]);
    return parameterNames;
  }

  // ================================ Method for element discovery. =========================================
  @MireMexInternalCodegenAPI
  private static Map<String,IElementDescriptor> elementDescriptors=null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String,IElementDescriptor> getElementDesciptors() {
    // Descriptors are likewise created on the first request and cached statically for every
    // instance.
    if(elementDescriptors!=null) return elementDescriptors;
    elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGroupAssemble.class);
    return elementDescriptors;

  }


  /** Internal method for getting id of timeout event */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(EventTimeout timeout) {
    // Maps each timer to its field name by identity; any other timer is resolved by the
    // superclass.
    if(timeout == timerGroupInterarrival) {
      return "timerGroupInterarrival";
    }
    if(timeout == timerArrivalGap) {
      return "timerArrivalGap";
    }
    if(timeout == timerGroupSize) {
      return "timerGroupSize";
    }
    return super.getNameOf(timeout);
  }

  // ============================== Methods for simulation engine. ============================================

  /** Returns mode of given timeout */
  @Override
  @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf(EventTimeout timeout) {
    // All three timers report the user mode constant; which of them is scheduled depends on the
    // restarts in applyGroupingMode, onFactStartup, handlePedEntering, formGroup and
    // executeActionOf.
    if(timeout == timerGroupInterarrival) {
      return EVENT_TIMEOUT_MODE_USER;
    }
    if(timeout == timerArrivalGap) {
      return EVENT_TIMEOUT_MODE_USER;
    }
    if(timeout == timerGroupSize) {
      return EVENT_TIMEOUT_MODE_USER;
    }
    return super.getModeOf(timeout);
  }

  /** Returns specified first occurrence time of given timeout */
  @Override
  @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime(EventTimeout timeout) {
    // Each of the three timers reports a first occurrence of zero minutes, converted to model
    // time.
    if(timeout == timerGroupInterarrival) {      
      return toModelTime(0,MINUTE);
    }
    if(timeout == timerArrivalGap) {      
      return toModelTime(0,MINUTE);
    }
    if(timeout == timerGroupSize) {      
      return toModelTime(0,MINUTE);
    }
    return super.getFirstOccurrenceTime(timeout);
  }

  /** Evaluates timeout of given timeout event */
  @Override
  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(EventTimeout timeout) {
    // Delay used when a timer is restarted: a fresh random interarrival time, the fixed minimum
    // gap, or zero for the size check, so that check runs at the current model time.
    if(timeout == timerGroupInterarrival) {
      return groupInterarrivalTime();
    }
    if(timeout == timerArrivalGap) {
      return minimumGapBetweenGroups();
    }
    if(timeout == timerGroupSize) {      
      return toModelTime(0,MINUTE);
    }
    return super.evaluateTimeoutOf(timeout);
  }

  /** Executes an action of given timeout event */
  @Override
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventTimeout timeout) {
    if(timeout == timerGroupInterarrival) {
      // Each handler checks the mode again, so a timer that fires while another mode is active
      // forms no group.
      if(groupingMode==GROUP_BY_TIMEOUT) {
        formGroup();
        // The interarrival timer re-arms itself after every firing, even when formGroup found
        // nobody waiting, which makes group creation periodic.
        timerGroupInterarrival.restart();
      }
      return;
    }
    if(timeout == timerArrivalGap) {
      if(groupingMode==GROUP_BY_TIME_GAP) {
        // The gap timer is not re-armed here; only the next arrival restarts it, so an empty queue
        // produces no further firings.
        formGroup();
      }
      return;
    }
    if(timeout == timerGroupSize) {
      // The check uses pedWait.size(), and formGroup then compares waitingPeds with the target
      // itself before building a group.
      if((groupingMode==GROUP_BY_SIZE  &&  pedWait.size()>=targetGroupSize )) {
        formGroup();
      }
      return;
    }
    super.executeActionOf(timeout);
  }


  /** Creates a new event */
  public GroupReassembler create_GroupReassembler(double timoutFromNow_param,  Group group_param) {
    // Relative delay in model time; handlePedEntering passes 0 so the group is released at the
    // current time.
    return new GroupReassembler(this,timoutFromNow_param, group_param);
  }

  /** Creates a new event */
  public GroupReassembler create_GroupReassembler(double timeout_param, TimeUnits units_param,  Group group_param) {
    return new GroupReassembler(this,timeout_param, units_param, group_param);
  }

  /** Creates a new event */
  @MireMexInternalAPI
  public GroupReassembler create_GroupReassembler_absoluteTime_xjal(double time_param,  Group group_param) {
    // Takes an absolute model time rather than a delay.
    return new GroupReassembler(this,time_param, true, group_param);
  }

  /** Of event GroupReassembler */
  @MireMexInternalCodegenAPI
  public void on_GroupReassembler_xjal(Group group) {
    // The group's count entry is removed first, so a member cancelled afterwards finds no entry
    // and releasePed leaves the map unchanged; then every member is freed from pedWait.
    groupMemberCounts.remove(group);
    for (Ped ped : group) {
      pedWait.free(ped);
    }
  }

  // ================================== Methods for agent population. =========================================

  /** Returns name of embedded agent */
  @Override
  public String getNameOf(Agent agent_p) {
    // Names the three embedded blocks by identity; the returned strings match the field names.
    if(agent_p == pedWait) {
      return "pedWait";
    }
    if(agent_p == isInGroup) {
      return "isInGroup";
    }
    if(agent_p == entityCCL) {
      return "entityCCL";
    }
    return super.getNameOf(agent_p);
  }

  /** Returns animation settings of embedded agent */
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }


  /** Returns name of agent list */
  @Override
  public String getNameOf(AgentList<?> list_p) {
    return super.getNameOf(list_p);
  }

  /** Returns animation settings of agent list */
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

  // ============================== Miscellaneous methods. ====================================================

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
   // No public presentation is defined for this block.
   return false;
 }

 @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent root) {
    return super.isEmbeddedAgentPresentationVisible(root);
  }


  /**
   * Line and fill colors for the icon shapes, built once as shared static constants with the alpha
   * channel enabled.
   */
  private static Color shape9Color = new Color(0xFF58602B, true);
  private static Color shape10Color = new Color(0xFF58602B, true);
  private static Color shape11Color = new Color(0xFF58602B, true);
  private static Color shape12Color = new Color(0xFF58602B, true);
  private static Color shape13Color = new Color(0xFF58602B, true);
  private static Color shape14FillColor = new Color(0xFF58602B, true);
  private static Color shape14LineColor = new Color(0xFF58602B, true);
  private static Color shape15Color = new Color(0xFF58602B, true);
  private static Color shape16Color = new Color(0xFF58602B, true);
  private static Color shape17Color = new Color(0xFF58602B, true);
  private static Color shape18Color = new Color(0xFF58602B, true);
  private static Color shape19Color = new Color(0xFF58602B, true);
  private static Color shape20Color = new Color(0xFF58602B, true);
  private static Color shape21Color = new Color(0xFF58602B, true);
  private static Color shape22Color = new Color(0xFF58602B, true);
  private static Color shape23Color = new Color(0xFF58602B, true);
  private static Color shape24Color = new Color(0xFF58602B, true);
  private static Color shape30FillColor = new Color(0xFF58602B, true);
  private static Color shape30LineColor = new Color(0xFF58602B, true);
  private static Color shape31FillColor = new Color(0xFF58602B, true);
  private static Color shape31LineColor = new Color(0xFF58602B, true);
  /**
   * Fill color of the closed three-point shape 2.
   */
  private static Color groupFillColor  = new Color(0xFF333333, true);

  /**
   * Ids of the icon shapes, used as switch labels in the presentation getters below; each getter
   * handles its own subset of ids and passes every other id to the superclass.
   */
  private static final int shapeId1 = 1;
  private static final int shapeId2 = 2;
  private static final int shapeId3 = 3;
  private static final int shapeId4 = 4;
  private static final int shapeId5 = 5;
  private static final int shapeId6 = 6;
  private static final int shapeId7 = 7;
  private static final int shapeId8 = 8;
  private static final int shapeId9 = 9;
  private static final int shapeId10 = 10;
  private static final int shapeId11 = 11;
  private static final int shapeId12 = 12;
  private static final int shapeId13 = 13;
  private static final int shapeId14 = 14;
  private static final int shapeId15 = 15;
  private static final int shapeId16 = 16;
  private static final int shapeId17 = 17;
  private static final int shapeId18 = 18;
  private static final int shapeId19 = 19;
  private static final int shapeId20 = 20;
  private static final int shapeId21 = 21;
  private static final int shapeId22 = 22;
  private static final int shapeId23 = 23;
  private static final int shapeId24 = 24;
  private static final int shapeId25 = 25;
  private static final int shapeId26 = 26;
  private static final int shapeId27 = 27;
  private static final int shapeId28 = 28;
  private static final int shapeId29 = 29;
  private static final int shapeId30 = 30;
  private static final int shapeId31 = 31;
  
  @MireMexInternalCodegenAPI
  private static final int shapeId32 = 32;

  @MireMexInternalCodegenAPI
  private static int[] emptyShapeGroup = new int[0];
  
  /**
   * Id 0 stands for the empty shape group, for which getShapeGroupContent returns emptyShapeGroup.
   */
  private static final int shapeIdNone=0;
  /**
   * Content of the all-shapes group, returned for shapeIdAll; it lists the ids 1 to 31.
   */
  @MireMexInternalCodegenAPI
  private static int[] allShapeIndices = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31 };

  private static final int shapeIdAll=-1;

/**
 * Point offsets of each polyline, built once by the builder methods below and returned as shared
 * arrays by getShapePointsDx and getShapePointsDy; the ovals 8, 14, 30 and 31 have none.
 */
@MireMexInternalCodegenAPI
private static double[] shape1PointsDx = buildShape1PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape1PointsDy = buildShape1PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape2PointsDx = buildShape2PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape2PointsDy = buildShape2PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape3PointsDx = buildShape3PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape3PointsDy = buildShape3PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape4PointsDx = buildShape4PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape4PointsDy = buildShape4PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape5PointsDx = buildShape5PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape5PointsDy = buildShape5PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape6PointsDx = buildShape6PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape6PointsDy = buildShape6PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape7PointsDx = buildShape7PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape7PointsDy = buildShape7PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape9PointsDx = buildShape9PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape9PointsDy = buildShape9PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape10PointsDx = buildShape10PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape10PointsDy = buildShape10PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape11PointsDx = buildShape11PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape11PointsDy = buildShape11PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape12PointsDx = buildShape12PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape12PointsDy = buildShape12PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape13PointsDx = buildShape13PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape13PointsDy = buildShape13PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape15PointsDx = buildShape15PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape15PointsDy = buildShape15PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape16PointsDx = buildShape16PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape16PointsDy = buildShape16PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape17PointsDx = buildShape17PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape17PointsDy = buildShape17PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape18PointsDx = buildShape18PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape18PointsDy = buildShape18PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape19PointsDx = buildShape19PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape19PointsDy = buildShape19PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape20PointsDx = buildShape20PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape20PointsDy = buildShape20PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape21PointsDx = buildShape21PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape21PointsDy = buildShape21PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape22PointsDx = buildShape22PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape22PointsDy = buildShape22PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape23PointsDx = buildShape23PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape23PointsDy = buildShape23PointsDy();
@MireMexInternalCodegenAPI
private static double[] shape24PointsDx = buildShape24PointsDx();
@MireMexInternalCodegenAPI
private static double[] shape24PointsDy = buildShape24PointsDy();

  @MireMexInternalCodegenAPI
  private static double[] buildShape1PointsDx() {
    // Offsets are relative to the shape's anchor from getShapeX and getShapeY, here (62, 40);
    // every builder starts at (0, 0), so each polyline begins at its anchor, and the six entries
    // match getShapeNPoints.
    return new double[]{0, -8, 0, 27, 34, 27};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape1PointsDy() {
    return new double[]{0, 10, 20, 20, 10, 0};    
  }
  /**
   * Three points forming the closed shape 2, anchored at (75, 48).
   */
  @MireMexInternalCodegenAPI
  private static double[] buildShape2PointsDx() {
    return new double[]{0, 0, 4};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape2PointsDy() {
    return new double[]{0, 4, 2};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape3PointsDx() {
    return new double[]{0, 2, 2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape3PointsDy() {
    return new double[]{0, 3, 6};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape4PointsDx() {
    return new double[]{0, -1, -2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape4PointsDy() {
    return new double[]{0, 3, 6};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape5PointsDx() {
    return new double[]{0, -1};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape5PointsDy() {
    return new double[]{0, 4};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape6PointsDx() {
    return new double[]{0, -2, -3};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape6PointsDy() {
    return new double[]{0, 2, 4};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape7PointsDx() {
    return new double[]{0, 1, 2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape7PointsDy() {
    return new double[]{0, 2, 4};    
  }
  /**
   * Shape 9 repeats shape 3's offsets: shapes 9 to 13 with oval 14 redraw the red figure of shapes
   * 3 to 8 five units to the left, in the static shape colors.
   */
  @MireMexInternalCodegenAPI
  private static double[] buildShape9PointsDx() {
    return new double[]{0, 2, 2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape9PointsDy() {
    return new double[]{0, 3, 6};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape10PointsDx() {
    return new double[]{0, -1, -2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape10PointsDy() {
    return new double[]{0, 3, 6};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape11PointsDx() {
    return new double[]{0, -1};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape11PointsDy() {
    return new double[]{0, 4};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape12PointsDx() {
    return new double[]{0, -2, -3};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape12PointsDy() {
    return new double[]{0, 2, 4};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape13PointsDx() {
    return new double[]{0, 1, 2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape13PointsDy() {
    return new double[]{0, 2, 4};    
  }
  /**
   * Shapes 15 to 19 with oval 31 repeat the same figure again at x 70 to 71.
   */
  @MireMexInternalCodegenAPI
  private static double[] buildShape15PointsDx() {
    return new double[]{0, 2, 2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape15PointsDy() {
    return new double[]{0, 3, 6};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape16PointsDx() {
    return new double[]{0, -1, -2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape16PointsDy() {
    return new double[]{0, 3, 6};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape17PointsDx() {
    return new double[]{0, -1};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape17PointsDy() {
    return new double[]{0, 4};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape18PointsDx() {
    return new double[]{0, -2, -3};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape18PointsDy() {
    return new double[]{0, 2, 4};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape19PointsDx() {
    return new double[]{0, 1, 2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape19PointsDy() {
    return new double[]{0, 2, 4};    
  }
  /**
   * Shapes 20 to 24 with oval 30 repeat the figure a fourth time at x 61 to 62.
   */
  @MireMexInternalCodegenAPI
  private static double[] buildShape20PointsDx() {
    return new double[]{0, 2, 2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape20PointsDy() {
    return new double[]{0, 3, 6};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape21PointsDx() {
    return new double[]{0, -1, -2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape21PointsDy() {
    return new double[]{0, 3, 6};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape22PointsDx() {
    return new double[]{0, -1};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape22PointsDy() {
    return new double[]{0, 4};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape23PointsDx() {
    return new double[]{0, -2, -3};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape23PointsDy() {
    return new double[]{0, 2, 4};    
  }
  @MireMexInternalCodegenAPI
  private static double[] buildShape24PointsDx() {
    return new double[]{0, 1, 2};    
  }
  
  @MireMexInternalCodegenAPI
  private static double[] buildShape24PointsDy() {
    return new double[]{0, 2, 4};    
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int group, double clickedX, double clickedY) {
    switch(shapeId) {
        // Clicks on shape 1 are consumed by returning true; every other id goes to the superclass.
        case shapeId1:
          //shape1
          return true;
      default:
        break;
    }
    return super.onShapeClick(shapeId, group, clickedX, clickedY);
  }
  @Override
@MireMexInternalCodegenAPI
public int[] getShapeGroupContent(int id) {
    switch(id) {
      // Id -1 returns the list of all shapes and id 0 the empty list; other group ids go to the
      // superclass.
      case shapeIdAll: return allShapeIndices;
      case shapeIdNone: return emptyShapeGroup;
    }
    return super.getShapeGroupContent(id);
  }
  @Override
@MireMexInternalCodegenAPI
public String getNameOfShape(int id) {
    switch(id) {
      // Names do not follow id order; for example id 2 is polyLine32 and id 4 is polyLine2.
      case shapeId1: return "polyline2";
      case shapeId2: return "polyLine32";
      case shapeId3: return "polyLine6";
      case shapeId4: return "polyLine2";
      case shapeId5: return "polyLine3";
      case shapeId6: return "polyLine4";
      case shapeId7: return "polyLine5";
      case shapeId8: return "oval";
      case shapeId9: return "polyLine11";
      case shapeId10: return "polyLine10";
      case shapeId11: return "polyLine9";
      case shapeId12: return "polyLine8";
      case shapeId13: return "polyLine7";
      case shapeId14: return "oval9";
      case shapeId15: return "polyLine26";
      case shapeId16: return "polyLine25";
      case shapeId17: return "polyLine24";
      case shapeId18: return "polyLine23";
      case shapeId19: return "polyLine22";
      case shapeId20: return "polyLine31";
      case shapeId21: return "polyLine30";
      case shapeId22: return "polyLine29";
      case shapeId23: return "polyLine28";
      case shapeId24: return "polyLine27";
      case shapeId25: return "text1";
      case shapeId26: return "text3";
      case shapeId27: return "text";
      case shapeId28: return "text2";
      case shapeId29: return "text4";
      case shapeId30: return "oval10";
      case shapeId31: return "oval11";
    }
    return super.getNameOfShape(id);
  }
  
  @Override
@MireMexInternalCodegenAPI
public ShapeType getShapeType(int id) {
    switch(id) {
      // Ids -1 and 0 are groups; 8, 14, 30 and 31 are ovals; 25 to 29 are texts; the rest are
      // polylines.
      case shapeIdAll: return ShapeType.SHAPE_GROUP;
      case shapeIdNone: return ShapeType.SHAPE_GROUP;
      case shapeId1: return ShapeType.SHAPE_POLYLINE;
      case shapeId2: return ShapeType.SHAPE_POLYLINE;
      case shapeId3: return ShapeType.SHAPE_POLYLINE;
      case shapeId4: return ShapeType.SHAPE_POLYLINE;
      case shapeId5: return ShapeType.SHAPE_POLYLINE;
      case shapeId6: return ShapeType.SHAPE_POLYLINE;
      case shapeId7: return ShapeType.SHAPE_POLYLINE;
      case shapeId8: return ShapeType.SHAPE_OVAL;
      case shapeId9: return ShapeType.SHAPE_POLYLINE;
      case shapeId10: return ShapeType.SHAPE_POLYLINE;
      case shapeId11: return ShapeType.SHAPE_POLYLINE;
      case shapeId12: return ShapeType.SHAPE_POLYLINE;
      case shapeId13: return ShapeType.SHAPE_POLYLINE;
      case shapeId14: return ShapeType.SHAPE_OVAL;
      case shapeId15: return ShapeType.SHAPE_POLYLINE;
      case shapeId16: return ShapeType.SHAPE_POLYLINE;
      case shapeId17: return ShapeType.SHAPE_POLYLINE;
      case shapeId18: return ShapeType.SHAPE_POLYLINE;
      case shapeId19: return ShapeType.SHAPE_POLYLINE;
      case shapeId20: return ShapeType.SHAPE_POLYLINE;
      case shapeId21: return ShapeType.SHAPE_POLYLINE;
      case shapeId22: return ShapeType.SHAPE_POLYLINE;
      case shapeId23: return ShapeType.SHAPE_POLYLINE;
      case shapeId24: return ShapeType.SHAPE_POLYLINE;
      case shapeId25: return ShapeType.SHAPE_TEXT;
      case shapeId26: return ShapeType.SHAPE_TEXT;
      case shapeId27: return ShapeType.SHAPE_TEXT;
      case shapeId28: return ShapeType.SHAPE_TEXT;
      case shapeId29: return ShapeType.SHAPE_TEXT;
      case shapeId30: return ShapeType.SHAPE_OVAL;
      case shapeId31: return ShapeType.SHAPE_OVAL;
    }
    return super.getShapeType(id);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double getShapeX(int shapeId, int group) {
    switch(shapeId) {
      // Anchor x of each shape in the block icon; polyline offsets are added to it.
      case shapeId1: return 62;
      case shapeId2: return 75;
      case shapeId3: return 88;
      case shapeId4: return 88;
      case shapeId5: return 89;
      case shapeId6: return 89;
      case shapeId7: return 89;
      case shapeId8: return 89;
      case shapeId9: return 83;
      case shapeId10: return 83;
      case shapeId11: return 84;
      case shapeId12: return 84;
      case shapeId13: return 84;
      case shapeId14: return 84;
      case shapeId15: return 70;
      case shapeId16: return 70;
      case shapeId17: return 71;
      case shapeId18: return 71;
      case shapeId19: return 71;
      case shapeId20: return 61;
      case shapeId21: return 61;
      case shapeId22: return 62;
      case shapeId23: return 62;
      case shapeId24: return 62;
      case shapeId25: return 100;
      case shapeId26: return 57;
      case shapeId27: return 50;
      case shapeId28: return 84;
      case shapeId29: return 100;
      case shapeId30: return 62;
      case shapeId31: return 71;
    }
    return super.getShapeX(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double getShapeY(int shapeId, int group) {
    switch(shapeId) {
      // Anchor y of each shape; the texts 25 to 29 sit below the figures, at y 55 to 62.
      case shapeId1: return 40;
      case shapeId2: return 48;
      case shapeId3: return 50;
      case shapeId4: return 50;
      case shapeId5: return 46;
      case shapeId6: return 47;
      case shapeId7: return 47;
      case shapeId8: return 45;
      case shapeId9: return 50;
      case shapeId10: return 50;
      case shapeId11: return 46;
      case shapeId12: return 47;
      case shapeId13: return 47;
      case shapeId14: return 45;
      case shapeId15: return 50;
      case shapeId16: return 50;
      case shapeId17: return 46;
      case shapeId18: return 47;
      case shapeId19: return 47;
      case shapeId20: return 50;
      case shapeId21: return 50;
      case shapeId22: return 46;
      case shapeId23: return 47;
      case shapeId24: return 47;
      case shapeId25: return 55;
      case shapeId26: return 60;
      case shapeId27: return 55;
      case shapeId28: return 60;
      case shapeId29: return 62;
      case shapeId30: return 45;
      case shapeId31: return 45;
    }
    return super.getShapeY(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public java.awt.Color getShapeLineColor(int shapeId, int group) {
    switch(shapeId) {
      // Shape 1's outline follows blockLineColor(), shape 2 is black, the first figure (3 to 8) is
      // red, and the other figures use the static colors.
      case shapeId1: return blockLineColor();
      case shapeId2: return com.miremex.engine.presentation.UtilitiesColor.black;
      case shapeId3: return com.miremex.engine.presentation.UtilitiesColor.red;
      case shapeId4: return com.miremex.engine.presentation.UtilitiesColor.red;
      case shapeId5: return com.miremex.engine.presentation.UtilitiesColor.red;
      case shapeId6: return com.miremex.engine.presentation.UtilitiesColor.red;
      case shapeId7: return com.miremex.engine.presentation.UtilitiesColor.red;
      case shapeId8: return com.miremex.engine.presentation.UtilitiesColor.red;
      case shapeId9: return shape9Color;
      case shapeId10: return shape10Color;
      case shapeId11: return shape11Color;
      case shapeId12: return shape12Color;
      case shapeId13: return shape13Color;
      case shapeId14: return shape14LineColor;
      case shapeId15: return shape15Color;
      case shapeId16: return shape16Color;
      case shapeId17: return shape17Color;
      case shapeId18: return shape18Color;
      case shapeId19: return shape19Color;
      case shapeId20: return shape20Color;
      case shapeId21: return shape21Color;
      case shapeId22: return shape22Color;
      case shapeId23: return shape23Color;
      case shapeId24: return shape24Color;
      case shapeId30: return shape30LineColor;
      case shapeId31: return shape31LineColor;
    }
    return super.getShapeLineColor(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public java.awt.Color getShapeFillColor(int shapeId, int group) {
    switch(shapeId) {
      // Shape 1 is unfilled while size() is zero and yellow-green once any pedestrian is in
      // pedWait, so the icon shows whether anyone is waiting.
      case shapeId1: if(size() == 0 ) {
            return null;
        }
        return com.miremex.engine.presentation.UtilitiesColor.YELLOW_GREEN;
      case shapeId2: return groupFillColor;
      case shapeId8: return com.miremex.engine.presentation.UtilitiesColor.red;
      case shapeId14: return shape14FillColor;
      case shapeId25: return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
      case shapeId26: return com.miremex.engine.presentation.UtilitiesColor.black;
      case shapeId27: return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
      case shapeId28: return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
      case shapeId29: return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
      case shapeId30: return shape30FillColor;
      case shapeId31: return shape31FillColor;
    }
    return super.getShapeFillColor(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public LineStyle getShapeLineStyle(int shapeId, int group) {
    switch(shapeId) {
      case shapeId1: return LINE_STYLE_SOLID;
      case shapeId2: return LINE_STYLE_SOLID;
      case shapeId3: return LINE_STYLE_SOLID;
      case shapeId4: return LINE_STYLE_SOLID;
      case shapeId5: return LINE_STYLE_SOLID;
      case shapeId6: return LINE_STYLE_SOLID;
      case shapeId7: return LINE_STYLE_SOLID;
      case shapeId8: return LINE_STYLE_SOLID;
      case shapeId9: return LINE_STYLE_SOLID;
      case shapeId10: return LINE_STYLE_SOLID;
      case shapeId11: return LINE_STYLE_SOLID;
      case shapeId12: return LINE_STYLE_SOLID;
      case shapeId13: return LINE_STYLE_SOLID;
      case shapeId14: return LINE_STYLE_SOLID;
      case shapeId15: return LINE_STYLE_SOLID;
      case shapeId16: return LINE_STYLE_SOLID;
      case shapeId17: return LINE_STYLE_SOLID;
      case shapeId18: return LINE_STYLE_SOLID;
      case shapeId19: return LINE_STYLE_SOLID;
      case shapeId20: return LINE_STYLE_SOLID;
      case shapeId21: return LINE_STYLE_SOLID;
      case shapeId22: return LINE_STYLE_SOLID;
      case shapeId23: return LINE_STYLE_SOLID;
      case shapeId24: return LINE_STYLE_SOLID;
      case shapeId30: return LINE_STYLE_SOLID;
      case shapeId31: return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double getShapeLineWidth(int shapeId, int group) {
    switch(shapeId) {
      // Only shape 1's line width follows blockLineWidth(); all other shapes use the superclass
      // value.
      case shapeId1: return blockLineWidth();
    }
    return super.getShapeLineWidth(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double getShapeWidth(int shapeId, int group) {
    switch(shapeId) {
      // The ovals 8, 14, 30 and 31 are 2 by 2 with an x radius of 1.
      case shapeId8: return 2;
      case shapeId14: return 2;
      case shapeId30: return 2;
      case shapeId31: return 2;
    }
    return super.getShapeWidth(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double getShapeHeight(int shapeId, int group) {
    switch(shapeId) {
      case shapeId8: return 2;
      case shapeId14: return 2;
      case shapeId30: return 2;
      case shapeId31: return 2;
    }
    return super.getShapeHeight(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double getShapeRadiusX(int shapeId, int group) {
    switch(shapeId) {
      case shapeId8: return 1;
      case shapeId14: return 1;
      case shapeId30: return 1;
      case shapeId31: return 1;
    }
    return super.getShapeRadiusX(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double getShapeRadiusY(int shapeId, int group) {
    switch(shapeId) {
      // The y radius is read from getShapeRadiusX, so each oval stays circular if its x radius
      // changes.
      case shapeId8: return getShapeRadiusX(shapeId,group);
      case shapeId14: return getShapeRadiusX(shapeId,group);
      case shapeId30: return getShapeRadiusX(shapeId,group);
      case shapeId31: return getShapeRadiusX(shapeId,group);
    }
    return super.getShapeRadiusY(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public int getShapeNPoints(int shapeId, int group) {
    switch(shapeId) {
      // Point counts must match the lengths of the offset arrays; for example shape 1 has six
      // entries in both shape1PointsDx and shape1PointsDy.
      case shapeId1: return 6;
      case shapeId2: return 3;
      case shapeId3: return 3;
      case shapeId4: return 3;
      case shapeId5: return 2;
      case shapeId6: return 3;
      case shapeId7: return 3;
      case shapeId9: return 3;
      case shapeId10: return 3;
      case shapeId11: return 2;
      case shapeId12: return 3;
      case shapeId13: return 3;
      case shapeId15: return 3;
      case shapeId16: return 3;
      case shapeId17: return 2;
      case shapeId18: return 3;
      case shapeId19: return 3;
      case shapeId20: return 3;
      case shapeId21: return 3;
      case shapeId22: return 2;
      case shapeId23: return 3;
      case shapeId24: return 3;
    }
    return super.getShapeNPoints(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public boolean isShapeClosed(int shapeId, int group) {
    switch(shapeId) {
      // Only shapes 1 and 2 are closed; the others are drawn as open lines.
      case shapeId1: return true;
      case shapeId2: return true;
    }
    return super.isShapeClosed(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double[] getShapePointsDx(int shapeId, int group) {
    switch(shapeId) {
      // The static arrays are returned themselves, so a caller writing into one changes the icon
      // of every instance.
      case shapeId1: return shape1PointsDx;
      case shapeId2: return shape2PointsDx;
      case shapeId3: return shape3PointsDx;
      case shapeId4: return shape4PointsDx;
      case shapeId5: return shape5PointsDx;
      case shapeId6: return shape6PointsDx;
      case shapeId7: return shape7PointsDx;
      case shapeId9: return shape9PointsDx;
      case shapeId10: return shape10PointsDx;
      case shapeId11: return shape11PointsDx;
      case shapeId12: return shape12PointsDx;
      case shapeId13: return shape13PointsDx;
      case shapeId15: return shape15PointsDx;
      case shapeId16: return shape16PointsDx;
      case shapeId17: return shape17PointsDx;
      case shapeId18: return shape18PointsDx;
      case shapeId19: return shape19PointsDx;
      case shapeId20: return shape20PointsDx;
      case shapeId21: return shape21PointsDx;
      case shapeId22: return shape22PointsDx;
      case shapeId23: return shape23PointsDx;
      case shapeId24: return shape24PointsDx;
    }
    return super.getShapePointsDx(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public double[] getShapePointsDy(int shapeId, int group) {
    switch(shapeId) {
      case shapeId1: return shape1PointsDy;
      case shapeId2: return shape2PointsDy;
      case shapeId3: return shape3PointsDy;
      case shapeId4: return shape4PointsDy;
      case shapeId5: return shape5PointsDy;
      case shapeId6: return shape6PointsDy;
      case shapeId7: return shape7PointsDy;
      case shapeId9: return shape9PointsDy;
      case shapeId10: return shape10PointsDy;
      case shapeId11: return shape11PointsDy;
      case shapeId12: return shape12PointsDy;
      case shapeId13: return shape13PointsDy;
      case shapeId15: return shape15PointsDy;
      case shapeId16: return shape16PointsDy;
      case shapeId17: return shape17PointsDy;
      case shapeId18: return shape18PointsDy;
      case shapeId19: return shape19PointsDy;
      case shapeId20: return shape20PointsDy;
      case shapeId21: return shape21PointsDy;
      case shapeId22: return shape22PointsDy;
      case shapeId23: return shape23PointsDy;
      case shapeId24: return shape24PointsDy;
    }
    return super.getShapePointsDy(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public Object getShapeText(int shapeId, int group) {
    switch(shapeId) {
      // Live counters: shape 25 shows all exits (pedWait's out plus isInGroup's direct route), 26
      // the number waiting, 27 arrivals at isInGroup, 28 cancellations from both pedWait and
      // entityCCL, and 29 the group count in angle brackets, for example <4>.
      case shapeId25: return format(pedWait.out.count() + isInGroup.outT.count());
      case shapeId26: return format(size());
      case shapeId27: return format(isInGroup.in.count());
      case shapeId28: return format(pedWait.getCclCount()+ entityCCL.out.count());
      case shapeId29: return "<" + format(groupCount) + ">";
    }
    return super.getShapeText(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public java.awt.Font getShapeFont(int shapeId, int group) {
    switch(shapeId) {
      // All five fonts are the same captionFont instance, 8-point plain SansSerif.
      case shapeId25: return captionFont;
      case shapeId26: return countFont;
      case shapeId27: return inFont;
      case shapeId28: return outFont;
      case shapeId29: return groupCountFont;
    }
    return super.getShapeFont(shapeId, group);
  }
  
  @Override
@MireMexInternalCodegenAPI
public TextAlignment getShapeTextAlignment(int shapeId, int group) {
    switch(shapeId) {
      // Texts 25, 27 and 29 are centered on their anchors, 26 is left-aligned and 28
      // right-aligned.
      case shapeId25: return TextAlignment.ALIGNMENT_CENTER;
      case shapeId26: return TextAlignment.ALIGNMENT_LEFT;
      case shapeId27: return TextAlignment.ALIGNMENT_CENTER;
      case shapeId28: return TextAlignment.ALIGNMENT_RIGHT;
      case shapeId29: return TextAlignment.ALIGNMENT_CENTER;
    }
    return super.getShapeTextAlignment(shapeId, group);
  }
  
  /** {@inheritDoc} */
  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch(shapeId) {
      case shapeIdNone: return null;
    }
    return super.getPersistentShape(shapeId);
  }

  @MireMexInternalCodegenAPI
  private static Font captionFont = new Font("SansSerif", Font.PLAIN, 8) ;
@MireMexInternalCodegenAPI
private static Font countFont = captionFont;
@MireMexInternalCodegenAPI
private static Font inFont = captionFont;
@MireMexInternalCodegenAPI
private static Font outFont = captionFont;
@MireMexInternalCodegenAPI
private static Font groupCountFont = captionFont;

  // ======================================== End of standard-generated section. =============================

  // _____________________________________ Internals of PedGroupAssemble. _________________________________
  /*
  Draws the ports of the block.
  */
  @MireMexInternalCodegenAPI
  private void drawPorts(Panel _panel, Graphics2D _gc, boolean _highlight, boolean simplified) {
      // In simplified highlighted drawing the ports are skipped, matching inspectPorts, which
      // reports no hit in the same case.
      if (simplified && _highlight) {
          return;
      }
      // Port positions must match those tested in inspectPorts: in at (50, 50), out at (100, 50)
      // and ccl at (90, 60).
      drawPort(_panel, _gc, 50, 50, -20, 0, null, in);
      drawPort(_panel, _gc, 100, 50, 10, 0, null, out);
      drawPort(_panel, _gc, 90, 60, 10, 0, null, ccl);
  }
  
  /*
  Draws the parameters of the block.
  */
  @MireMexInternalCodegenAPI
  private void drawParameters(Panel _panel, Graphics2D _gc, boolean _highlight) {
  if(!_highlight) {
    // Each parameter is drawn at the coordinates inspectParameters tests, so moving one means
    // moving the other; nothing is drawn while highlighting.
    drawParameter(_panel, _gc, 510, 90, 10, 0, "groupingMode", groupingMode, 0);
  }
  if(!_highlight) {
    // groupSize, groupInterarrivalTime, minimumGapBetweenGroups and the five callbacks are drawn
    // with no value and flag 4096, while the field-backed parameters pass their current value and
    // 0.
    drawParameter(_panel, _gc, 530, 130, 10, 0, "groupSize", null, 4096);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 530, 170, 10, 0, "groupInterarrivalTime", null, 4096);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 530, 210, 10, 0, "minimumGapBetweenGroups", null, 4096);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 300, 10, 0, "waitingArea", waitingArea, 0);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 50, 10, 0, "form", form, 0);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 510, 70, 10, 0, "customForm", customForm, 0);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 230, 10, 0, "waitForStalledPed", waitForStalledPed, 0);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 250, 10, 0, "solidCancelling", solidCancelling, 0);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 270, 10, 0, "groupBehaviorInServices", groupBehaviorInServices, 0);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 330, 10, 0, "onEnter", null, 4096);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 390, 10, 0, "onGroupExitBegin", null, 4096);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 350, 10, 0, "onExit", null, 4096);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 410, 10, 0, "onGroupExitEnd", null, 4096);
  }
  if(!_highlight) {
    drawParameter(_panel, _gc, 500, 370, 10, 0, "onCancel", null, 4096);
  }
  }
  
  /*
  Draws the constants of the block.
  */
  @MireMexInternalCodegenAPI
  private void drawConstants(Panel _panel, Graphics2D _gc, boolean _highlight) {
  if(!_highlight) {
    // Constants are drawn with their literal values 0, 1 and 2 at the coordinates inspectConstants
    // tests.
    drawPlainVariable(_panel, _gc, 520, 110, 10, 0, "GROUP_BY_SIZE", 0, true);
  }
  if(!_highlight) {
    drawPlainVariable(_panel, _gc, 520, 150, 10, 0, "GROUP_BY_TIMEOUT", 1, true);
  }
  if(!_highlight) {
    drawPlainVariable(_panel, _gc, 520, 190, 10, 0, "GROUP_BY_TIME_GAP", 2, true);
  }
  }
  
  /*
  Draws the functions of the block.
  */
  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel _panel, Graphics2D _gc, boolean _highlight) {
  if(!_highlight) {
    // Public methods are drawn by name only; they have no inspection handler.
    drawFunction(_panel, _gc, 350, 110, 10, 0, "getGroupCount");
  }
  if(!_highlight) {
    drawFunction(_panel, _gc, 350, 50, 10, 0, "size");
  }
  if(!_highlight) {
    drawFunction(_panel, _gc, 350, 70, 10, 0, "cancel");
  }
  if(!_highlight) {
    drawFunction(_panel, _gc, 350, 90, 10, 0, "cancelAll");
  }
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D gc, boolean highlight, boolean simplified) {
    // The superclass always draws in simplified form, while the ports follow the caller's flag;
    // parameters, constants and functions are drawn after them.
    super.drawModelElements(panel, gc, highlight, true);
    drawPorts(panel, gc, highlight, simplified);
    drawParameters(panel, gc, highlight);
    drawConstants(panel, gc, highlight);
    drawFunctions(panel, gc, highlight);
  }

  /*
  Opens the inspection of a clicked parameter.
  */
  @MireMexInternalCodegenAPI
  private boolean inspectParameters(Panel panel, double x, double y, boolean highlight) {
  // Only field-backed parameters can be inspected, and the first match in this order wins.
  if(!highlight && modelElementContains(x, y, 510, 90)) {
    panel.addInspect(510, 90, this, "groupingMode");
    return true;
  }
  if(!highlight && modelElementContains(x, y, 500, 300)) {
    panel.addInspect(500, 300, this, "waitingArea");
    return true;
  }
  if(!highlight && modelElementContains(x, y, 500, 50)) {
    panel.addInspect(500, 50, this, "form");
    return true;
  }
  if(!highlight && modelElementContains(x, y, 510, 70)) {
    panel.addInspect(510, 70, this, "customForm");
    return true;
  }
  if(!highlight && modelElementContains(x, y, 500, 230)) {
    panel.addInspect(500, 230, this, "waitForStalledPed");
    return true;
  }
  if(!highlight && modelElementContains(x, y, 500, 250)) {
    panel.addInspect(500, 250, this, "solidCancelling");
    return true;
  }
  if(!highlight && modelElementContains(x, y, 500, 270)) {
    panel.addInspect(500, 270, this, "groupBehaviorInServices");
    return true;
  }
  return false;
  }
  
  /*
  Opens the inspection of a clicked constant.
  */
  @MireMexInternalCodegenAPI
  private boolean inspectConstants(Panel panel, double x, double y, boolean highlight) {
  if(!highlight && modelElementContains(x, y, 520, 110)) {
    panel.addInspect(520, 110, this, "GROUP_BY_SIZE");
    return true;
  }
  if(!highlight && modelElementContains(x, y, 520, 150)) {
    panel.addInspect(520, 150, this, "GROUP_BY_TIMEOUT");
    return true;
  }
  if(!highlight && modelElementContains(x, y, 520, 190)) {
    panel.addInspect(520, 190, this, "GROUP_BY_TIME_GAP");
    return true;
  }
  return false;
  }
  
  /*
  Opens the inspection of a clicked port.
  */
  @MireMexInternalCodegenAPI
  private boolean inspectPorts(Panel panel, double x, double y, boolean highlight, boolean simplified) {
      if (simplified && highlight) {
          return false;
      }
      // Outside the simplified highlighted case, each port is tested at its drawing position and
      // the first hit opens its inspection.
      if(modelElementContains(x, y, 50, 50)) {
    panel.addInspect(50, 50, this, "in");
    return true;
  }
  if(modelElementContains(x, y, 100, 50)) {
    panel.addInspect(100, 50, this, "out");
    return true;
  }
  if(modelElementContains(x, y, 90, 60)) {
    panel.addInspect(90, 60, this, "ccl");
    return true;
  }
  return false;
  }
  
  
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean highlight, boolean simplified) {
  // Tries parameters, then constants, then ports; when none is hit, the superclass handles the
  // click with simplified set to true.
  if(inspectParameters(panel, x, y, highlight)) {
    return true;
  }
  if(inspectConstants(panel, x, y, highlight)) {
    return true;
  }
  if(inspectPorts(panel, x, y, highlight, simplified)) {
    return true;
  }
    return super.onClickModelAt(panel, x, y, button, highlight, true);
  }
  
  

  /**
   * Convenience method, returns name of the given port
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    // Names the three ports by identity; any other port is resolved by the superclass.
    if (port == in) {
      return "in";
    }
    if (port == out) {
      return "out";
    }
    if (port == ccl) {
      return "ccl";
    }
    return super.getNameOf(port);
  }

  // ------------------------------- Implementation of standard-generated methods. -------------------------------
  
  public PedGroupAssemble(Engine engine, Agent parent, AgentList<? extends PedGroupAssemble> populationOfThisAgent) {
    // Creates the embedded blocks right after the superclass constructor, so pedWait, isInGroup
    // and entityCCL exist before doCreate configures and wires them.
    super(engine, parent, populationOfThisAgent);
    createChildren();
  }

  /** Invoked when agent is reassigned to a new different owner */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Rebuilding the base structure also creates fresh child blocks.
    createChildren();
  }
  
  /**
   * Each call assigns new instances to all three child fields.
   */
  @MireMexInternalCodegenAPI
  private void createChildren() {
    
    // Call creation methods of child objects
    pedWait = createPedWait();
    isInGroup = createSelectOutput();
    entityCCL = createEnter();
    
  }
  
  @MireMexInternalCodegenAPI
  private static void initStaticSetup() {
  }
  
  /**
   * Unlike the engine constructor, this one does not call createChildren.
   */
  public PedGroupAssemble() {
    super();
  }
  
  // Explicit constructor
  public PedGroupAssemble(int groupingMode, PedArea waitingArea, GroupFormation form, ShapePolyLine customForm, boolean waitForStalledPed, boolean solidCancelling, PedServices.GroupBehaviorType groupBehaviorInServices) {
    super();
    // Parameters are marked as set first, then each argument is stored directly, with no setter
    // side effects or onChange.
    markParametersAreSet();
    this.groupingMode = groupingMode;
    this.waitingArea = waitingArea;
    this.form = form;
    this.customForm = customForm;
    this.waitForStalledPed = waitForStalledPed;
    this.solidCancelling = solidCancelling;
    this.groupBehaviorInServices = groupBehaviorInServices;
  }
  
  @MireMexInternalCodegenAPI
  private static void initStaticFields() {
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
  
    // State is reset and the children are configured and created before any port is mapped or
    // connected.
    super.doCreate();
    resetState();
    
    setupPedWait(pedWait);
    finalizePedWait(pedWait);
    setupSelectOutput(isInGroup);
    finalizeSelectOutput(isInGroup);
    finalizeEnter(entityCCL);
    
    // Connecting ports
    in.map((Port) isInGroup.in);
    // out and ccl are each mapped twice, here to pedWait and below to isInGroup.outT and
    // entityCCL.out, so both routes reach the block's exits.
    out.map((Port) pedWait.out);
    ccl.map(pedWait.ccl);
  
    // Initialize connections of entry/exit pins
    isInGroup.outF.connect(pedWait.in);
    // ------------ Initialization of exit ports. ------
    out.map((Port) isInGroup.outT);
    ccl.map((Port) entityCCL.out);
  
    // Initial conditions are applied last, after all wiring is in place.
    setupInitialConditions_xjal(PedGroupAssemble.class);
  
  }
  
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension extension) {
    if (extension instanceof ExtAgentWithSpatialMetrics
            && extension instanceof ExtWithSpaceType) {
      // Only extensions that are both spatial-metrics and space-type get a speed: 10 divided by
      // pixels per meter, divided by 60; at 10 pixels per meter that gives 1/60, about 0.0167 m/s.
      double speed = 10 / getScale().pixelsPerUnit(METER) / 60;
      ((ExtAgentWithSpatialMetrics) extension).setSpeed(speed, MPS);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // The three timers are started together here; onFactStartup separately restarts the one for
    // the current mode, and the children are started after the timers.
    timerGroupInterarrival.start();
    timerArrivalGap.start();
    timerGroupSize.start();
    pedWait.start();
    isInGroup.start();
    entityCCL.start();
  }
  
  
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // Plain-variable setup performs the same reset as doCreate.
    resetState();
  }
  
  @MireMexInternalCodegenAPI
  private void resetState() {
    // Clears currentGroup and groupCount and replaces the member-count map; waitingPeds and
    // targetGroupSize keep their values.
    currentGroup = null;
    groupCount = 0;
    groupMemberCounts = new HashMap<>();
  }
  
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> retVal = super.getEmbeddedObjects();
    // A null list from the superclass is replaced by a new LinkedList, so the three child blocks
    // are always added to the result.
    if (retVal == null) {
      retVal = new LinkedList<>();
    }
    retVal.add(pedWait);
    retVal.add(isInGroup);
    retVal.add(entityCCL);
    return retVal;
  }
  
  /** Returns the population to which this agent belongs to. */
  @Override
  public AgentList<? extends PedGroupAssemble> getPopulation() {
    return (AgentList<? extends PedGroupAssemble>)super.getPopulation();
  }
  
  @Override
  public List<? extends PedGroupAssemble> agentsInRange(double range) {
    return (List<? extends PedGroupAssemble>)super.agentsInRange(range);
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator eo) {
    // System events
    if (eo == timerGroupInterarrival) {
      // The three timers and every GroupReassembler event are kept out of database logging; other
      // originators follow the superclass.
      return false;
    }
    if (eo == timerArrivalGap) {
      return false;
    }
    if (eo == timerGroupSize) {
      return false;
    }
    // User defined events
    if (eo instanceof GroupReassembler) {
      return false;
    }
    return super.isLoggingToDB(eo);
  }
  
  /* Calls onDestroy() methods of timers, ports and child objects. */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Timers are destroyed first, then ports, then child blocks, and the superclass last.
    timerGroupInterarrival.onDestroy();
    timerArrivalGap.onDestroy();
    timerGroupSize.onDestroy();
    in.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    pedWait.onDestroy();
    isInGroup.onDestroy();
    entityCCL.onDestroy();
    super.onDestroy();
  }
  
  @Override
  final void registerBlockType(PedAgentBase.CreationContext creationContext) {
      // Limits traversal per creation context: the 61st visit throws a wrapped RuntimeException.
      if (++creationContext.traversedCount > 60) {
          throw wrapError(new RuntimeException(Messages.lookupMessage(Messages.traversalLimitExceeded)));
      }
  
      // At most one PedGroupAssemble is allowed per creation context: the first registers a count
      // of 1, while a second sees 2, which is greater than 1, so it sets duplicateFound and throws
      // before the count is stored.
      Integer blocksOfThisTypeCount = creationContext.blockCounts.get(PedGroupAssemble.class);
  
      blocksOfThisTypeCount = blocksOfThisTypeCount == null ? 1 : blocksOfThisTypeCount + 1;
  
      if (blocksOfThisTypeCount > 1) {
          duplicateFound = true;
          throw wrapError(new RuntimeException(
                  Messages.formatMessage(
                          Messages.tooManyBlockInstances,
                          1,
                          PedGroupAssemble.class.getSimpleName()
                  )
          ));
      }
  
      creationContext.blockCounts.put(PedGroupAssemble.class, blocksOfThisTypeCount);
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // cancelledEntities is transient, so default deserialization leaves it null; it is recreated
    // here so cancel and cancelGroup have a list to fill.
    in.defaultReadObject();
    cancelledEntities = new ArrayList<>();
  }
  
}
