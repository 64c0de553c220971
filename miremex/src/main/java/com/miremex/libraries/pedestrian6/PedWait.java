/*
 * Holds pedestrians in two stages: arrivals on in go to an embedded PedGoTo that walks each one to
 * a waiting shape chosen by getWaitShape, then to an embedded PedCmdWait where they stand until
 * free pushes them out through out. free runs either when a DelayEvent fires (type 0) or when user
 * code calls it. pedEntries, groupEntries and pedCounters are shared by the entry callbacks,
 * releasePed and the periodic groupBlockingPrevention check, which moves stuck group members
 * straight into PedCmdWait through blockedGroupPedsIn. Cancellation collects pedestrians from the
 * children and pushes them through entityCCL, whose out feeds ccl. The children must exist before
 * doCreate builds the maps, configures and creates them and wires the ports; doStart then starts
 * them.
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
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapePixel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Enter;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Block that holds pedestrians at a waiting location until they are freed,
 * either after a delay ('Type' is 'Delay') or by a call of free(ped).
 * With the 'Manual' delay start criteria the delay is started by activate(ped).
 */
@SuppressWarnings({"unused", "deprecation"})
public class PedWait<T extends Ped> extends PedAgentBase {

  // One-shot event bound to a single pedestrian; the create_DelayEvent factories build it, and
  // when it fires the block frees that pedestrian.
  public static class DelayEvent<T extends Ped> extends DynamicEvent {
    /**
     * Pedestrian handed to on_DelayEvent_xjal when the event executes; set once by the
     * constructor.
     */
    public Ped ped;

    /**
     * The absolute flag is passed through unchanged to DynamicEvent; only
     * create_DelayEvent_absoluteTime_xjal passes true, the other factories end up with false.
     */
    public DelayEvent(PedWait parent, double time, TimeUnits units, boolean absolute, Ped _ped) {
      super(parent, time, units, absolute);
      ped = _ped;
    }

    /**
     * Relative-time form that delegates with absolute set to false; the two overloads below repeat
     * the pattern without time units.
     */
    public DelayEvent(PedWait parent, double time, TimeUnits units, Ped _ped) {
      this(parent, time, units, false, _ped);
    }

    public DelayEvent(PedWait parent, double time, boolean absolute, Ped _ped) {
      super(parent, time, absolute);
      ped = _ped;
    }

    public DelayEvent(PedWait parent, double time, Ped _ped) {
      this(parent, time, false, _ped);
    }

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 756614856380739202L;

    /**
     * @exclude
     */
    @Override
    @MireMexInternalCodegenAPI
    public void execute() {
      // Base processing runs first, then the owning block frees the pedestrian; if that pedestrian
      // was already freed or cancelled, releasePed finds no entry and free does nothing.
      super.execute();
      ((PedWait) getAgent()).on_DelayEvent_xjal(ped);
    }

  }

  // Side entrance to the waiting stage: doCreate connects its out to pedCmdWait.in, so pedestrians
  // taken here skip pedGoTo. The group blocking check and nothing else in this block feeds it.
  public Enter<T> blockedGroupPedsIn;

  // Exit path for cancelled pedestrians: doCreate maps its out onto this block's ccl port, and its
  // onEnter override runs the cancel handling (releasePed and onCancel) for each pedestrian pushed
  // in.
  public Enter<T> entityCCL;

  // Registered listeners are called by fireWaitingEnter each time a pedestrian enters pedCmdWait.
  protected final void addListener(PedWaitListener<T> theListener) {
    getListeners().add(theListener);
  }

  private void removeListener(PedWaitListener<T> theListener) {
    getListeners().remove(theListener);
  }

  // Callback for pedestrians that reach the waiting command, receiving the block and the
  // pedestrian.
  public interface PedWaitListener<T extends Ped> {
    void waiting_onEnter(PedWait<T> block, T ped);
  }

  /**
   *           Defines the ways of selecting position that pedestrian will wait at.
   */
  public int waitingLocationMode;

  /**
   * Defines whether the waiting position is taken from the pedestrian's attractor.
   * If no attractor position is found, the waiting location mode is used.
   */
  public boolean useAttractors;

  /**
   * Defines how pedestrians are released: after a delay (0) or manually (1).
   */
  public int type;

  /**
   * Defines the point of time from which the delay will be calculated.
   *
   * <ul>
   * <li>Since pedestrian enters the 'Wait' block.</li>
   * <li>Since pedestrian begins waiting at waiting location.</li>
   * <li>Since manual function call is executed.</li>
   * </ul>
   */
  public int delayStartsWhen;

  /**
   *          The distance to the target within which the pedestrian assumes that it has reached it.
   */
  public double waitPointReachTolerance;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  /**
   * pedEntries contains the shape entry for every pedestrian in the block.
   */
  private Map<Ped, PedShapeEntry> pedEntries;

  /**
   * groupEntries contains the shared shape entry for each pedestrian group.
   */
  private Map<Group, GroupShapeEntry> groupEntries;

  /**
   * When set, the state of a pedestrian is reset as soon as it enters the block.
   */
  boolean resetOnEnter;

  /**
   * pedCounters stores pedestrian counters (how many pedestrians from the same
   * group currently inside the block). This counter is used when group
   * blocking prevention is used.
   */
  private Map<Group, PedCounter> pedCounters;

  // Value of waitingLocationMode under which getWaitShape picks a random point of area(ped); any
  // other value leaves the choice to position(ped).
  public static final int G_AUTO = 0;

  public static final int G_MANUAL = 1;

  // Values of delayStartsWhen: 0 schedules the delay in handlePedEntered, 1 in handleWaitEnter, 2
  // only through activate.
  public static final int SINCE_ENTER_BLOCK = 0;

  public static final int SINCE_BEGIN_WAIT = 1;

  public static final int SINCE_MANUAL_CALL = 2;

  // Transient, so it is null after deserialization until getListeners recreates it on first use.
  transient private LinkedList<PedWaitListener<T>> listeners;

  /**
   * Buffer for group members that are released by the periodic group blocking check.
   */
  private ArrayList<T> pedsToRelease = new ArrayList<T>();

  /**
   * Reused buffer for entities that leave the block via the ccl port.
   */
  private transient ArrayList<Entity> exitingEntities = new ArrayList<Entity>();

  // Built once on first request and then shared by every PedWait instance, since the field is
  // static.
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    if (elementDescriptors == null) {
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedWait.class);
    }
    return elementDescriptors;
  }

  /**
   *    Periodic event that releases group members which got stuck close to
   *    the waiting point of their group.
   */
  public EventTimeout groupBlockingPrevention = new EventTimeout(this);

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(EventTimeout timeout) {
    // Timeouts are matched by identity, so only this exact EventTimeout instance gets the
    // overrides below; anything else goes to the superclass.
    if (timeout == groupBlockingPrevention) {
      return "groupBlockingPrevention";
    }
    return super.getNameOf(timeout);
  }

  @Override
  @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf(EventTimeout timeout) {
    if (timeout == groupBlockingPrevention) {
      return EVENT_TIMEOUT_MODE_USER;
    }
    return super.getModeOf(timeout);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime(EventTimeout timeout) {
    if (timeout == groupBlockingPrevention) {
      return toModelTime(0.0, MINUTE);
    }
    return super.getFirstOccurrenceTime(timeout);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(EventTimeout timeout) {
    if (timeout == groupBlockingPrevention) {
      return toModelTime(3.0, SECOND);
    }
    return super.evaluateTimeoutOf(timeout);
  }

  // Scans pedestrians still walking in pedGoTo and releases group members that already stand near
  // their group's shared waiting point, so crowding members do not keep one another from reaching
  // it.
  @SuppressWarnings("unchecked")
  @Override
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventTimeout timeout) {
    if (timeout == groupBlockingPrevention) {
      // Members are only gathered here and released in the second loop, so pedGoTo.forget never
      // runs while pedsInTransit's key set is being iterated.
      for (Ped member : (Collection<Ped>) pedGoTo.pedsInTransit.keySet()) {
        // Only members in motion state 3 that belong to a group are considered; everyone else
        // keeps walking normally.
        if (member.motionState == 3 && member.isInGroup()) {
          // The group has no shared shape yet if none of its members has asked pedGoTo for a
          // target, so there is no point to measure against.
          GroupShapeEntry entry = groupEntries.get(member.group);
          if (entry == null) {
            continue;
          }
          // A counter exists only after group members entered pedCmdWait with type 0 and
          // delayStartsWhen 1, so groups without waiting members are skipped.
          PedCounter counter = pedCounters.get(member.group);
          if (counter == null) {
            continue;
          }
          // Squared distance in meters between the pedestrian and the absolute position of the
          // group's shape, converted from pixels.
          double dist = Geometry.distanceSquared(member.posX, member.posY,
                  toMeters(shapeAbsoluteX(entry.shape.getX(), entry.shape)),
                  toMeters(shapeAbsoluteY(entry.shape.getY(), entry.shape)));
          // The release radius grows with the number of members already waiting: with radius 0.25
          // m and count 3 the limit is 0.0625 × 2 × 4 = 0.5 m², so a member within about 0.71 m is
          // released.
          if (dist < member.radius * member.radius * 2.0 * (counter.count + 1)) {
            pedsToRelease.add((T) member);
          }
        }
      }
      if (!pedsToRelease.isEmpty()) {
        for (T ped : pedsToRelease) {
          // Removed from pedGoTo first so it is no longer in transit, then injected into
          // pedCmdWait through blockedGroupPedsIn.
          pedGoTo.forget(ped);
          blockedGroupPedsIn.take(ped);
        }
        // Cleared so the buffer starts empty at the next check.
        pedsToRelease.clear();
      }
      // Restarting here makes the check periodic; without it the event would fire only once.
      groupBlockingPrevention.restart();
      return;
    }
    super.executeActionOf(timeout);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static short unusedFlag = 0;

  // Both children are built by createChildAgents and must exist before doCreate configures and
  // creates them.
  public PedCmdWait<T> pedCmdWait;

  public PedGoTo<T> pedGoTo;

  public PedWait() {
  }

  // Sets the five parameter fields directly, so none of the setters' apply steps or onChange calls
  // run.
  public PedWait(final int waitingLocationMode, final boolean useAttractors, final int type, final int delayStartsWhen, final double waitPointReachTolerance) {
    markParametersAreSet();
    this.waitingLocationMode = waitingLocationMode;
    this.useAttractors = useAttractors;
    this.type = type;
    this.delayStartsWhen = delayStartsWhen;
    this.waitPointReachTolerance = waitPointReachTolerance;
  }

  @MireMexInternalCodegenAPI
  public int _waitingLocationMode_DefaultValue_xjal() {
    return 0;
  }

  // An equal value returns early without onChange; the new mode only affects pedestrians whose
  // waiting shape getWaitShape resolves afterwards.
  public void set_waitingLocationMode(int waitingLocationMode) {
    if (waitingLocationMode == this.waitingLocationMode) {
      return;
    }
    this.waitingLocationMode = waitingLocationMode;
    onChange();
  }

  private void onWaitingLocationModeChanged() {
  }

  @MireMexInternalCodegenAPI
  private static void onWaitingLocationModeChangedStatic() {
  }

  // Waiting area used under G_AUTO; the default returns null, which makes getWaitShape report
  // "Area is not specified!" in that mode.
  public PedArea area(final T ped) {
    return null;
  }

  // Fallback waiting shape used when no point was resolved; the default returns null.
  public Shape position(final T ped) {
    return null;
  }

  @MireMexInternalCodegenAPI
  public boolean _useAttractors_DefaultValue_xjal() {
    return false;
  }

  public void set_useAttractors(boolean useAttractors) {
    if (useAttractors == this.useAttractors) {
      return;
    }
    this.useAttractors = useAttractors;
    onChange();
  }

  private void onUseAttractorsChanged() {
  }

  @MireMexInternalCodegenAPI
  private static void onUseAttractorsChangedStatic() {
  }

  // Consulted only when useAttractors is true; the default null makes getWaitShape fall through to
  // area and position.
  public PedAttractor attractor(final T ped) {
    return null;
  }

  @MireMexInternalCodegenAPI
  public int _type_DefaultValue_xjal() {
    return 0;
  }

  // Unlike set_waitingLocationMode, a changed type immediately starts or stops the group blocking
  // check through applyTypeChange before onChange.
  public void set_type(int type) {
    if (type == this.type) {
      return;
    }
    this.type = type;
    applyTypeChange();
    onChange();
  }

  private void onTypeChanged() {
    applyTypeChange();
  }

  // Type 1 stops the blocking check and drops all group counters, because they are only kept up in
  // delay mode; otherwise the check is restarted only if delayStartsWhen is 1 and it is not
  // already active, so an active schedule is not reset.
  @MireMexInternalCodegenAPI
  private void applyTypeChange() {
    if (type == 1) {
      groupBlockingPrevention.reset();
      pedCounters.clear();
      return;
    }
    if (delayStartsWhen == 1 && !groupBlockingPrevention.isActive()) {
      groupBlockingPrevention.restart();
    }
  }

  /**
   * Delay after which a waiting pedestrian is freed.
   */
  public double delay(final T ped) {
    // Default delay is drawn uniformly between half a second and one second of model time; it is
    // evaluated once for each DelayEvent created.
    return uniform(0.5 * second(), 1 * second());
  }

  @MireMexInternalCodegenAPI
  public int _delayStartsWhen_DefaultValue_xjal() {
    return 1;
  }

  // A changed criterion runs applyDelayStartsWhenChange before onChange, keeping the blocking
  // check consistent with the new value.
  public void set_delayStartsWhen(int delayStartsWhen) {
    if (delayStartsWhen == this.delayStartsWhen) {
      return;
    }
    this.delayStartsWhen = delayStartsWhen;
    applyDelayStartsWhenChange();
    onChange();
  }

  private void onDelayStartsWhenChanged() {
    applyDelayStartsWhenChange();
  }

  // Any criterion other than 1 stops the check and clears the counters; 1 restarts the check when
  // type is 0 and it is idle.
  @MireMexInternalCodegenAPI
  private void applyDelayStartsWhenChange() {
    if (delayStartsWhen != 1) {
      groupBlockingPrevention.reset();
      pedCounters.clear();
      return;
    }
    if (type == 0 && !groupBlockingPrevention.isActive()) {
      groupBlockingPrevention.restart();
    }
  }

  /**
   * Body of this function is called once when pedestrian enters the block.
   *
   * @param ped pedestrian entering 'Wait' block
   */
  public void onEnter(final T ped) {
    // by default do nothing
  }

  /**
   * Body of this function is called once when pedestrian leaves the block
   * via the out port.
   *
   * @param ped pedestrian leaving 'Wait' block
   */
  public void onExit(final T ped) {
    // by default do nothing
  }

  /**
   * Body of this function is called once when pedestrian is cancelled.
   *
   * @param ped pedestrian leaving 'Wait' block
   */
  public void onCancel(final T ped) {
    // by default do nothing
  }

  @MireMexInternalCodegenAPI
  public double _waitPointReachTolerance_DefaultValue_xjal() {
    return 0.1;
  }

  // The new tolerance is pushed into pedGoTo, so pedestrians still walking are judged against it
  // from then on.
  public void set_waitPointReachTolerance(double waitPointReachTolerance) {
    if (waitPointReachTolerance == this.waitPointReachTolerance) {
      return;
    }
    this.waitPointReachTolerance = waitPointReachTolerance;
    applyWaitPointReachToleranceChange();
    onChange();
  }

  private void onWaitPointReachToleranceChanged() {
    applyWaitPointReachToleranceChange();
  }

  @MireMexInternalCodegenAPI
  private void applyWaitPointReachToleranceChange() {
    double waitPointReachTolerance = this.waitPointReachTolerance;
    pedGoTo.set_targetReachTolerance(waitPointReachTolerance);
  }

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    waitingLocationMode = _waitingLocationMode_DefaultValue_xjal();
    useAttractors = _useAttractors_DefaultValue_xjal();
    type = _type_DefaultValue_xjal();
    delayStartsWhen = _delayStartsWhen_DefaultValue_xjal();
    waitPointReachTolerance = _waitPointReachTolerance_DefaultValue_xjal();
  }

  // With callOnChange the matching setter runs, including its apply step and onChange; otherwise
  // only the field is written. Numeric values go through Number, so any boxed numeric type is
  // accepted, and unknown names are handed to the superclass.
  @Override
  public boolean setParameter(String name, Object value, boolean callOnChange) {
    switch (name) {
      case "waitPointReachTolerance":
        if (callOnChange) {
          set_waitPointReachTolerance(((Number) value).doubleValue());
        } else {
          waitPointReachTolerance = ((Number) value).doubleValue();
        }
        return true;
      case "useAttractors":
        if (callOnChange) {
          set_useAttractors((Boolean) value);
        } else {
          useAttractors = (Boolean) value;
        }
        return true;
      case "type":
        if (callOnChange) {
          set_type(((Number) value).intValue());
        } else {
          type = ((Number) value).intValue();
        }
        return true;
      case "delayStartsWhen":
        if (callOnChange) {
          set_delayStartsWhen(((Number) value).intValue());
        } else {
          delayStartsWhen = ((Number) value).intValue();
        }
        return true;
      case "waitingLocationMode":
        if (callOnChange) {
          set_waitingLocationMode(((Number) value).intValue());
        } else {
          waitingLocationMode = ((Number) value).intValue();
        }
        return true;
      default:
        break;
    }
    return super.setParameter(name, value, callOnChange);
  }

  // Returns the current field values boxed; names not handled here come from the superclass.
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String name) {
    switch (name) {
      case "waitPointReachTolerance":
        return (T) Double.valueOf(waitPointReachTolerance);
      case "useAttractors":
        return (T) Boolean.valueOf(useAttractors);
      case "type":
        return (T) Integer.valueOf(type);
      case "delayStartsWhen":
        return (T) Integer.valueOf(delayStartsWhen);
      case "waitingLocationMode":
        return (T) Integer.valueOf(waitingLocationMode);
      default:
        break;
    }
    return (T) super.getParameter(name);
  }

  // The list is built once and cached in a static field: the superclass names followed by the five
  // parameters of this block in a fixed order.
  @Override
  public String[] getParameterNames() {
    String[] names = parameterNamesCache;
    if (names == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("waitingLocationMode");
      list.add("useAttractors");
      list.add("type");
      list.add("delayStartsWhen");
      list.add("waitPointReachTolerance");
      parameterNamesCache = names = list.toArray(new String[list.size()]);
    }
    return names;
  }

  /**
   * @param ped
   */
  public void free(final Ped ped) {
    // A null argument frees every pedestrian that currently has a waiting shape, one at a time
    // through the non-null branch.
    if (ped == null) {
      // free all the tracked pedestrians
      Ped[] peds = pedEntries.keySet().toArray(new Ped[pedEntries.size()]);
      for (Ped member : peds) {
        free(member);
      }
    } else if (releasePed(ped)) {
      // remove the pedestrian from all move agents
      pedGoTo.forget(ped);
      pedCmdWait.forget(ped);

      // then free
      removeFromPort(blockedGroupPedsIn.out, ped);
      // The out port's take override calls onExit after passing the pedestrian on.
      out.take(ped);
    }
  }

  /**
   * @param ped
   */
  @SuppressWarnings("unchecked")
  public void cancel(Ped ped) {
    // Falls to the per-pedestrian path for a null argument, for a pedestrian without a group, and
    // for a group whose cancelAsGroup flag is off.
    if (ped == null || !ped.isInGroup() || !ped.group.cancelAsGroup) {
      // normal work - regular pedestrian or all pedestrians at once
      pedGoTo.cancel(ped);
      pedCmdWait.cancel(ped);
      // Pedestrians held in blockedGroupPedsIn's out port or in pedGoTo's completion port are
      // gathered into the shared buffer so they can leave through ccl.
      collectFromPort(blockedGroupPedsIn.out, ped, this.exitingEntities);
      /*
       * incomplete PedGoTo completions are relinked via the CCL port here
       */
      collectFromPort(pedGoTo.isCompleted.outT, ped, this.exitingEntities);

      // Each collected entity goes through entityCCL, whose out is mapped to ccl and whose onEnter
      // runs the cancel handling; the buffer is then cleared because handleGroupWait reuses it.
      if (!exitingEntities.isEmpty()) {
        for (Entity entity : exitingEntities) {
          entityCCL.take((T) entity);
        }
        exitingEntities.clear();
      }
    } else {
      // group cancel - have to do one-by-one
      handleGroupWait(ped.group);
    }
  }

  // Picks a pedestrian's waiting shape in this order: the group's existing shared shape, an
  // attractor point when useAttractors is set, a random point of area(ped) under G_AUTO, and
  // otherwise position(ped). The result is stored in pedEntries, and for a group member it also
  // counts as one more user of the group's entry.
  private Shape getWaitShape(final T ped) {
    PedShapeEntry entry = null;
    if (ped.isInGroup()) {
      GroupShapeEntry gEntry = groupEntries.get(ped.group);
      if (gEntry != null) {
        // A later group member reuses the first member's shape, so the whole group targets the
        // same point.
        entry = new PedShapeEntry(gEntry);
        gEntry.users++;
      }
    }

    if (entry == null) {
      PedArea area = null;
      Shape shape = null;
      Point point = null;

      PedAttractor att = this.useAttractors ? this.attractor(ped) : null;
      if (att != null) {
        point = att.computeAttraction(space(), ped);
      }
      if (point == null) {
        area = this.area(ped);
        // Under G_MANUAL the point stays null here, so position(ped) decides the shape.
        if (waitingLocationMode == G_AUTO) {
          if (area != null) {
            point = area.randomPoint(this.space());
          } else {
            error("Area is not specified!");
          }
        }
      }
      if (point != null) {
        // A resolved point becomes a pixel shape placed at the point's coordinates, converted from
        // meters to pixels.
        shape = new ShapePixel();
        ((ShapePixel) shape).setPos(this.toPixels(point.x), this.toPixels(point.y));
        // Called only after the coordinates have been copied into the shape.
        releasePoint(point);
      } else {
        shape = this.position(ped);
      }
      // The first member of a group to get here creates and registers the shared entry that the
      // branch above hands to later members.
      if (ped.isInGroup()) {
        GroupShapeEntry grEntry = new GroupShapeEntry(shape, ped.group);
        groupEntries.put(ped.group, grEntry);
        entry = new PedShapeEntry(grEntry);
        grEntry.users++;
      } else {
        entry = new PedShapeEntry(shape);
      }
    }
    // This entry is what free, cancel and the cancel callbacks later remove through releasePed.
    pedEntries.put(ped, entry);
    return entry.shape;
  }

  /**
   * Activates the pedestrian.
   *
   * @param ped
   */
  @SuppressWarnings("unchecked")
  public void activate(final Ped ped) {
    // Valid only for type 0 with delayStartsWhen SINCE_MANUAL_CALL; under any other combination no
    // DelayEvent is scheduled.
    if (this.type != 0 || this.delayStartsWhen != SINCE_MANUAL_CALL) {
      error("activate(ped) is only available where type is set to 'Delay' and criteria is 'Manual'");
    }
    if (this.type == 0 && this.delayStartsWhen == SINCE_MANUAL_CALL) {
      create_DelayEvent(delay((T) ped), ped);
    }
  }

  // Returns true only if the pedestrian had a waiting shape. For a group member it lowers the
  // shared entry's user count and the group's waiting counter; a group of three removes the shared
  // shape and its tie only when the third member leaves.
  private boolean releasePed(final Ped ped) {
    PedShapeEntry entry = pedEntries.remove(ped);

    if (entry != null) {
      GroupShapeEntry gEntry = entry.groupEntry;
      if (gEntry != null) {
        gEntry.users--;
        if (gEntry.users == 0) {
          /* no more members */
          groupEntries.remove(gEntry.group);
          TieSupport.getTieHandler().removeTie(TieSupport.getTieHandler().getTie(gEntry.shape));
        }
        PedCounter counter = pedCounters.get(ped.group);
        if (counter != null) {
          counter.count--;
          // A counter at zero or below is removed, so the blocking check skips that group until
          // members wait again.
          if (counter.count <= 0) {
            pedCounters.remove(ped.group);
          }
        }
      } else {
        // A pedestrian with its own shape has its tie removed at once, since no other pedestrian
        // shares that shape.
        TieSupport.getTieHandler().removeTie(TieSupport.getTieHandler().getTie(entry.shape));
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   *
   */
  public void freeAll() {
    // Same as free(null): every tracked pedestrian is freed in turn.
    free(null);
  }

  /**
   *
   */
  public void cancelAll() {
    // Same as cancel(null), which takes the per-pedestrian path of cancel for all pedestrians at
    // once.
    cancel(null);
  }

  @Override
  void onFactStartup() {
    // pedGoTo works as an embedded child of this block with its own reporting turned off.
    pedGoTo.standalone = false;
    pedGoTo.reportingEnabled = false;
    // Registers the out port; onDestroy unregisters it.
    out.register();
    // The blocking check is only needed when the delay starts on arrival at the waiting point,
    // since only then are group counters kept.
    if (type == 0 && delayStartsWhen == 1) {
      groupBlockingPrevention.restart();
    }
  }

  @SuppressWarnings("unchecked")
  public DelayEvent<T> create_DelayEvent(double time, Ped ped) {
    return new DelayEvent(this, time, ped);
  }

  @SuppressWarnings("unchecked")
  public DelayEvent<T> create_DelayEvent(double time, TimeUnits units, Ped ped) {
    return new DelayEvent(this, time, units, ped);
  }

  @SuppressWarnings("unchecked")
  @MireMexInternalAPI
  public DelayEvent<T> create_DelayEvent_absoluteTime_xjal(double time, Ped ped) {
    return new DelayEvent(this, time, true, ped);
  }

  @MireMexInternalCodegenAPI
  public void on_DelayEvent_xjal(Ped ped) {
    // Freeing is the only action of a DelayEvent.
    free(ped);
  }

  // Child agents are matched by identity to their field names; anything else goes to the
  // superclass.
  @Override
  public String getNameOf(Agent a_) {
    if (a_ == pedCmdWait) {
      return "pedCmdWait";
    }
    if (a_ == pedGoTo) {
      return "pedGoTo";
    }
    if (a_ == blockedGroupPedsIn) {
      return "blockedGroupPedsIn";
    }
    if (a_ == entityCCL) {
      return "entityCCL";
    }
    return super.getNameOf(a_);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent a_) {
    return super.getAnimationSettingsOf(a_);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

  // Anonymous PedCmdWait with database logging switched off, whose entry and cancel callbacks are
  // routed to handleWaitEnter and handleWaitCancel of this block.
  private PedCmdWait<T> createPedCmdWait() {
    return new PedCmdWait<T>(PedWait.this.getEngine(), PedWait.this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 756614856376728451L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(final LoggingType loggingType) {
        return false;
      }

      @Override
      public final void onEnter(T ped) {
        PedWait.this.handleWaitEnter(ped);
      }

      @Override
      public final void onCancel(T ped) {
        PedWait.this.handleWaitCancel(ped);
      }
    };
  }

  private void configurePedCmdWait(PedCmdWait<T> pedCmdWait) {
    // pedCmdWait.type is set to 1 directly on the field before the child is created.
    setCmdWaitType(pedCmdWait);
  }

  @MireMexInternalCodegenAPI
  private void createCmdWaitAgent(PedCmdWait<T> pedCmdWait) {
    createWaitCommand(pedCmdWait);
  }

  private static void setCmdWaitType(PedCmdWait pedCmdWait) {
    pedCmdWait.type = 1;
  }

  @MireMexInternalCodegenAPI
  private static void createWaitCommand(PedCmdWait pedCmdWait) {
    pedCmdWait.create();
  }

  // Anonymous PedGoTo with logging switched off; its target is resolved per pedestrian through
  // getWaitShape when pedGoTo asks for it, and its entry and cancel callbacks come back to this
  // block.
  private PedGoTo<T> createPedGoTo() {
    return new PedGoTo<T>(PedWait.this.getEngine(), PedWait.this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 756614840610352071L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(final LoggingType loggingType) {
        return false;
      }

      @Override
      public final Shape target(T ped) {
        return PedWait.this.resolveWaitShape(ped);
      }

      @Override
      public final void onEnter(T ped) {
        PedWait.this.handlePedEntered(ped);
      }

      @Override
      public final void onCancel(T ped) {
        PedWait.this.onGoToCancel(ped);
      }
    };
  }

  private void configurePedGoTo(PedGoTo<T> pedGoTo) {
    applyGoToSettings(pedGoTo);
  }

  @MireMexInternalCodegenAPI
  private void createGoToAgent(PedGoTo<T> pedGoTo) {
    createGoTo(pedGoTo);
  }

  // Copies this block's reach tolerance and the child's own defaults for path choice and blocking
  // detection before pedGoTo is created.
  private void applyGoToSettings(PedGoTo<T> pedGoTo) {
    pedGoTo.pathChoice = pedGoTo._pathChoice_DefaultValue_xjal();
    pedGoTo.targetReachTolerance = this.waitPointReachTolerance;
    pedGoTo.blockingDetectionTimeout = pedGoTo._blockingDetectionTimeout_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void createGoTo(PedGoTo pedGoTo) {
    pedGoTo.create();
  }

  // Plain Enter with logging switched off; it only carries pedestrians from the blocking check
  // into pedCmdWait.
  private Enter<T> createBlockedEnter() {
    return new Enter<T>(PedWait.this.getEngine(), PedWait.this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 756614857801821831L;

      private PedWait wait;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(final LoggingType loggingType) {
        return false;
      }
    };
  }

  private void configureBlockedEnter(Enter<T> enter) {
  }

  @MireMexInternalCodegenAPI
  private void createBlockedEnterAgent(Enter<T> enter) {
    createEnterAgent(enter);
  }

  private static void staticBlockedHook() {
  }

  @MireMexInternalCodegenAPI
  private static void createEnterAgent(Enter Enter) {
    Enter.create();
  }

  // Raw Enter whose onEnter treats every arriving entity as a cancelled pedestrian of this block.
  @SuppressWarnings("unchecked")
  private Enter<T> createEntityEnter() {
    return new Enter(PedWait.this.getEngine(), PedWait.this, null) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 756614861828276163L;

      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(final LoggingType loggingType) {
        return false;
      }

      private void cancelCmdWait(Ped source) {
        PedWait.this.onCmdWaitCancel((T) source);
      }

      public final void onEnter(Entity source) {
        cancelCmdWait((Ped) source);
      }
    };
  }

  private void onEntityEnterHook(Enter<T> entityEnter) {
  }

  @MireMexInternalCodegenAPI
  private void createEntityEnterAgent(Enter<T> entityEnter) {
    createEntityEnterAgentStatic(entityEnter);
  }

  private static void staticEntityEnterHook() {
  }

  @MireMexInternalCodegenAPI
  private static void createEntityEnterAgentStatic(Enter entityEnter) {
    entityEnter.create();
  }

  /**
   * Called when ped actually enters the wait command.
   *
   * @param ped
   */
  private void handleWaitEnter(T ped) {
    // With a delay that starts on arrival at the waiting point, the DelayEvent is scheduled here,
    // and the group's counter goes up by one for the blocking-check threshold.
    if (type == 0 && delayStartsWhen == SINCE_BEGIN_WAIT) {
      create_DelayEvent(delay(ped), ped);
      if (ped.isInGroup()) {
        // new enter - increase counter
        PedCounter counter = pedCounters.get(ped.group);
        if (counter == null) {
          counter = new PedCounter();
          pedCounters.put(ped.group, counter);
        }
        counter.count++;
      }
    }
    // Listeners are notified for every pedestrian entering the waiting command, whatever the type.
    fireWaitingEnter(ped);
  }

  /**
   * @param ped
   */
  private void handleWaitCancel(T ped) {
    // The shape and counters are released before the user callback runs.
    releasePed(ped);
    onCancel(ped);
  }

  /**
   * @param ped
   */
  private Shape resolveWaitShape(T ped) {
    // Called by pedGoTo's target override, so a pedestrian's waiting shape is resolved when
    // pedGoTo asks for it.
    Shape shape = this.getWaitShape(ped);
    return shape;
  }

  /**
   * @param ped
   */
  private void handlePedEntered(T ped) {
    // resetOnEnter is set to true by initPlainVariables, so by default every entering pedestrian's
    // state is reset.
    if (resetOnEnter) {
      ped.resetState();
    }
    // The user hook runs before any delay is scheduled for this pedestrian.
    onEnter(ped);
    // With the delay counted from block entry, the timer starts before the pedestrian has walked
    // to its waiting point.
    if (type == 0 && delayStartsWhen == SINCE_ENTER_BLOCK) {
      create_DelayEvent(delay(ped), ped);
    }
  }

  /**
   * @param ped
   */
  private void onGoToCancel(T ped) {
    releasePed(ped);
    onCancel(ped);
  }

  /**
   * @param ped
   */
  private void onCmdWaitCancel(T ped) {
    releasePed(ped);
    onCancel(ped);
  }

  @Override
  public int size() {
    // Counts pedestrians held by the two children: those walking in pedGoTo plus those in
    // pedCmdWait.
    return pedGoTo.size() + pedCmdWait.size();
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // Uses the superclass list when it provides one, otherwise a new list, and appends the four
    // children.
    List<Object> list = super.getEmbeddedObjects();
    if (list == null) {
      list = new LinkedList<Object>();
    }
    list.add(pedCmdWait);
    list.add(pedGoTo);
    list.add(blockedGroupPedsIn);
    list.add(entityCCL);
    return list;
  }

  @Override
  public AgentList<? extends PedWait> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends PedWait> agentsInRange(double range) {
    return super.agentsInRange(range);
  }

  public PedWait(Engine engine, Agent parent, AgentList<? extends PedWait> agentList) {
    super(engine, parent, agentList);
    // Children are created at construction so their fields are set before doCreate configures and
    // wires them.
    createChildAgents();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Rebuilds the children after the base structure is instantiated, replacing any previous child
    // instances.
    createChildAgents();
  }

  @MireMexInternalCodegenAPI
  private static void staticSetupHook() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    // The maps must exist before the children start calling back into this block.
    initPlainVariables();
    configurePedCmdWait(pedCmdWait);
    createCmdWaitAgent(pedCmdWait);
    configurePedGoTo(pedGoTo);
    createGoToAgent(pedGoTo);
    createBlockedEnterAgent(blockedGroupPedsIn);
    createEntityEnterAgent(entityCCL);
    // All cancel outputs (pedCmdWait, pedGoTo and entityCCL) are mapped onto the one ccl port of
    // this block.
    this.ccl.map((Port) pedCmdWait.ccl);
    this.pedGoTo.out.connect((Port) pedCmdWait.in);
    this.ccl.map((Port) pedGoTo.ccl);
    // Arrivals enter pedGoTo; pedGoTo's out and blockedGroupPedsIn's out both feed pedCmdWait, so
    // pedCmdWait has two entrances.
    this.in.map(pedGoTo.in);
    this.blockedGroupPedsIn.out.connect((Port) pedCmdWait.in);
    this.ccl.map((Port) entityCCL.out);
    setupInitialConditions_xjal(PedWait.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension setter) {
    if (setter instanceof ExtAgentWithSpatialMetrics && setter instanceof ExtWithSpaceType) {
      // 10 divided by pixels per meter, divided by 60: with 10 pixels per meter the speed is 10 /
      // 10 / 60 ≈ 0.0167 m/s.
      double speed = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
      ((ExtAgentWithSpatialMetrics) setter).setSpeed(speed, MPS);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // The blocking check is started together with the children.
    groupBlockingPrevention.start();
    pedCmdWait.start();
    pedGoTo.start();
    blockedGroupPedsIn.start();
    entityCCL.start();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    // Every call replaces the maps with empty ones, so running it again drops all tracked shapes
    // and counters.
    pedEntries = new HashMap<Ped, PedShapeEntry>();
    groupEntries = new HashMap<Group, GroupShapeEntry>();
    resetOnEnter = true;
    pedCounters = new HashMap<Group, PedCounter>();
    listeners = new LinkedList<PedWaitListener<T>>();
  }

  public PedServices get_PedServices() {
    // Returns the owner only when it is a PedServices, otherwise null.
    final Agent ownerAgent = this.getOwner();
    if (ownerAgent instanceof PedServices) {
      return (PedServices)ownerAgent;
    }
    return null;
  }

  public PedGroupAssemble get_PedGroupAssemble() {
    // Returns the owner only when it is a PedGroupAssemble, otherwise null.
    final Agent ownerAgent = this.getOwner();
    if (ownerAgent instanceof PedGroupAssemble) {
      return (PedGroupAssemble)ownerAgent;
    }
    return null;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator originator) {
    // Neither the periodic blocking check nor any DelayEvent is written to the database log.
    if (originator == groupBlockingPrevention) {
      return false;
    }
    if (originator instanceof DelayEvent) {
      return false;
    }
    return super.isLoggingToDB(originator);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    groupBlockingPrevention.onDestroy();
    in.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    pedCmdWait.onDestroy();
    pedGoTo.onDestroy();
    blockedGroupPedsIn.onDestroy();
    entityCCL.onDestroy();
    // Pairs with the register call in onFactStartup; the superclass is torn down last, after the
    // ports and children.
    out.unregister();
    super.onDestroy();
  }

  @Override
  public String toString() {
    // A delayStartsWhen value other than 0 or 1 is shown as the manual criterion.
    return Messages.formatMessage(
            "WAIT_TOSTRING",
            getFullName(),
            Messages.formatMessage(type == 0 ? "WAIT_TOSTRING_TYPE_DELAY" : "WAIT_TOSTRING_TYPE_MANUAL"),
            Messages.formatMessage(
              delayStartsWhen == SINCE_ENTER_BLOCK ? "WAIT_TOSTRING_DELAY_SINCE_ENTER_BLOCK" :
              delayStartsWhen == SINCE_BEGIN_WAIT ? "WAIT_TOSTRING_DELAY_SINCE_BEGIN_WAIT" :
              "WAIT_TOSTRING_DELAY_SINCE_MANUAL"
            ),
            Double.valueOf(waitPointReachTolerance),
            Integer.valueOf(size())
    );
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int id, int groupIndex, double x, double y) {
    switch (id) {
      case 2:
        // Clicks on shape 2, the status oval, are consumed here.
        return true;
      default:
        return super.onShapeClick(id, groupIndex, x, y);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int id) {
    switch (id) {
      case -1:
        // Group -1 holds shapes 1 to 9 from shapeGroupContent; group 0 is empty.
        return shapeGroupContent;
      case 0:
        return emptyShapeGroupContent;
      default:
        return super.getShapeGroupContent(id);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int id) {
    switch (id) {
      case 1:
        return "line2";
      case 2:
        return "oval";
      case 3:
        return "line";
      case 4:
        return "line1";
      case 5:
        return "text";
      case 6:
        return "text1";
      case 7:
        return "text2";
      case 8:
        return "text3";
      case 9:
        return "line3";
      default:
        return super.getNameOfShape(id);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int id) {
    switch (id) {
      case -1:
        return SHAPE_GROUP;
      case 0:
        return SHAPE_GROUP;
      case 1:
        return SHAPE_LINE;
      case 2:
        return SHAPE_OVAL;
      case 3:
        return SHAPE_LINE;
      case 4:
        return SHAPE_LINE;
      case 5:
        return SHAPE_TEXT;
      case 6:
        return SHAPE_TEXT;
      case 7:
        return SHAPE_TEXT;
      case 8:
        return SHAPE_TEXT;
      case 9:
        return SHAPE_LINE;
      default:
        return super.getShapeType(id);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(int id, int groupIndex) {
    switch (id) {
      case 1:
        return 100.0;
      case 2:
        return 125.0;
      case 3:
        return 125.0;
      case 4:
        return 124.0;
      case 5:
        return 100.0;
      case 6:
        return 150.0;
      case 7:
        return 135.0;
      case 8:
        return 110.0;
      case 9:
        return 137.0;
      default:
        return super.getShapeX(id, groupIndex);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(int id, int groupIndex) {
    switch (id) {
      case 1:
        return 100.0;
      case 2:
        return 100.0;
      case 3:
        return 101.0;
      case 4:
        return 100.0;
      case 5:
        return 105.0;
      case 6:
        return 105.0;
      case 7:
        return 110.0;
      case 8:
        return 110.0;
      case 9:
        return 100.0;
      default:
        return super.getShapeY(id, groupIndex);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int id, int groupIndex) {
    switch (id) {
      case 1:
        return UtilitiesColor.black;
      case 2:
        // The oval's outline follows the block's status color.
        return getStatusColor();
      case 3:
        return UtilitiesColor.black;
      case 4:
        return UtilitiesColor.black;
      case 9:
        return UtilitiesColor.black;
      default:
        return super.getShapeLineColor(id, groupIndex);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int id, int groupIndex) {
    switch (id) {
      case 2:
        // An empty block shows an unfilled oval; any pedestrian inside fills it yellow-green.
        if (size() == 0) {
          return null;
        }
        return UtilitiesColor.YELLOW_GREEN;
      case 5:
        return UtilitiesColor.royalBlue;
      case 6:
        return UtilitiesColor.royalBlue;
      case 7:
        return UtilitiesColor.royalBlue;
      case 8:
        return UtilitiesColor.black;
      default:
        return super.getShapeFillColor(id, groupIndex);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int id, int index) {
    switch (id) {
      case 1:
        return LINE_STYLE_SOLID;
      case 2:
        return LINE_STYLE_SOLID;
      case 3:
        return LINE_STYLE_SOLID;
      case 4:
        return LINE_STYLE_SOLID;
      case 9:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int id, int index) {
    switch (id) {
      case 2:
        return getStatusLineWidth();
      default:
        return super.getShapeLineWidth(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int id, int index) {
    switch (id) {
      case 1:
        return 13.0;
      case 3:
        return 1.0;
      case 4:
        return 5.0;
      case 9:
        return 13.0;
      default:
        return super.getShapeLineDx(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int id, int index) {
    switch (id) {
      case 1:
        return 0.0;
      case 3:
        return -8.0;
      case 4:
        return 1.0;
      case 9:
        return 0.0;
      default:
        return super.getShapeLineDy(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int id, int index) {
    switch (id) {
      case 2:
        return 20.0;
      default:
        return super.getShapeWidth(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int id, int index) {
    switch (id) {
      case 2:
        return 20.0;
      default:
        return super.getShapeHeight(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int id, int index) {
    switch (id) {
      case 2:
        return 10.0;
      default:
        return super.getShapeRadiusX(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int id, int index) {
    switch (id) {
      case 2:
        // Matches the X radius, making the 20 by 20 oval a circle of radius 10.
        return getShapeRadiusX(id, index);
      default:
        return super.getShapeRadiusY(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(int id, int index) {
    switch (id) {
      case 5:
        // Text 5 shows pedestrians still walking, 6 pedestrians that left through out, 7 the
        // combined cancel count and 8 the current size.
        return format(getGoToCount());
      case 6:
        return format(out.count());
      case 7:
        return format(getCclCount());
      case 8:
        return format(size());
      default:
        return super.getShapeText(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int id, int groupIndex) {
    switch (id) {
      case 5:
        return timeFont;
      case 6:
        return exitCountFont;
      case 7:
        return cclCountFont;
      case 8:
        return sizeFont;
      default:
        return super.getShapeFont(id, groupIndex);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int id, int index) {
    switch (id) {
      case 5:
        return ALIGNMENT_CENTER;
      case 6:
        return ALIGNMENT_CENTER;
      case 7:
        return ALIGNMENT_RIGHT;
      case 8:
        return ALIGNMENT_LEFT;
      default:
        return super.getShapeTextAlignment(id, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int id) {
    switch (id) {
      case 0:
        return null;
      default:
        return super.getPersistentShape(id);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawPorts(Panel panel, Graphics2D g, boolean precompileStage, boolean bSkipAlreadyDrawn) {
    // do not inspect ports twice
    if (bSkipAlreadyDrawn && precompileStage) return;

    // Port positions match the hit areas used by inspectPorts.
    drawPort(panel, g, 100, 100, 10, 0, null, in);
    drawPort(panel, g, 150, 100, 10, 0, null, (Port) out);
    drawPort(panel, g, 140, 110, 10, 0, null, ccl);
  }

  @MireMexInternalCodegenAPI
  private void drawParameters(Panel panel, Graphics2D g, boolean precompileStage) {
    // Function parameters are drawn with a null value and flag 0x1000, value parameters with their
    // current value and 0; nothing is drawn during the precompile stage.
    if (!precompileStage) {
      drawParameter(panel, g, 150, 370, 10, 0, "waitingLocationMode", waitingLocationMode, 0);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 170, 410, 10, 0, "area", null, 0x1000);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 170, 450, 10, 0, "position", null, 0x1000);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 150, 470, 10, 0, "useAttractors", useAttractors, 0);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 160, 490, 10, 0, "attractor", null, 0x1000);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 150, 250, 10, 0, "type", type, 0);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 160, 270, 10, 0, "delay", null, 0x1000);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 160, 290, 10, 0, "delayStartsWhen", delayStartsWhen, 0);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 150, 540, 10, 0, "onEnter", null, 0x1000);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 150, 560, 10, 0, "onExit", null, 0x1000);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 150, 580, 10, 0, "onCancel", null, 0x1000);
    }
    if (!precompileStage) {
      drawParameter(panel, g, 150, 510, 10, 0, "waitPointReachTolerance", waitPointReachTolerance, 0);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawPlainVariables(Panel panel, Graphics2D g, boolean precompileStage) {
    if (!precompileStage) {
      drawPlainVariable(panel, g, 160, 390, 10, 0, "G_AUTO", G_AUTO, true);
    }
    if (!precompileStage) {
      drawPlainVariable(panel, g, 160, 430, 10, 0, "G_MANUAL", G_MANUAL, true);
    }
    if (!precompileStage) {
      drawPlainVariable(panel, g, 170, 310, 10, 0, "SINCE_ENTER_BLOCK", SINCE_ENTER_BLOCK, true);
    }
    if (!precompileStage) {
      drawPlainVariable(panel, g, 170, 330, 10, 0, "SINCE_BEGIN_WAIT", SINCE_BEGIN_WAIT, true);
    }
    if (!precompileStage) {
      drawPlainVariable(panel, g, 170, 350, 10, 0, "SINCE_MANUAL_CALL", SINCE_MANUAL_CALL, true);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel panel, Graphics2D g, boolean precompileStage) {
    if (!precompileStage) {
      drawFunction(panel, g, 50, 380, 10, 0, "size");
    }
    if (!precompileStage) {
      drawFunction(panel, g, 50, 330, 10, 0, "free");
    }
    if (!precompileStage) {
      drawFunction(panel, g, 50, 280, 10, 0, "cancel");
    }
    if (!precompileStage) {
      drawFunction(panel, g, 50, 250, 10, 0, "activate");
    }
    if (!precompileStage) {
      drawFunction(panel, g, 50, 350, 10, 0, "freeAll");
    }
    if (!precompileStage) {
      drawFunction(panel, g, 50, 300, 10, 0, "cancelAll");
    }
    if (!precompileStage) {
      drawFunction(panel, g, 600, 570, 10, 0, "readCustomData");
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g, boolean precompileStage, boolean bSkipAlreadyDrawn) {
    // The superclass always gets true for bSkipAlreadyDrawn, while this block's own ports use the
    // caller's flag.
    super.drawModelElements(panel, g, precompileStage, true);
    drawPorts(panel, g, precompileStage, bSkipAlreadyDrawn);
    drawParameters(panel, g, precompileStage);
    drawPlainVariables(panel, g, precompileStage);
    drawFunctions(panel, g, precompileStage);
  }

  @MireMexInternalCodegenAPI
  private boolean inspectParameters(Panel panel, double x, double y, boolean precompileStage) {
    // The hit areas match the positions used in drawParameters; only the value parameters can be
    // inspected.
    if (!precompileStage && modelElementContains(x, y, 150, 370)) {
      panel.addInspect(150, 370, this, "waitingLocationMode");
      return true;
    }
    if (!precompileStage && modelElementContains(x, y, 150, 470)) {
      panel.addInspect(150, 470, this, "useAttractors");
      return true;
    }
    if (!precompileStage && modelElementContains(x, y, 150, 250)) {
      panel.addInspect(150, 250, this, "type");
      return true;
    }
    if (!precompileStage && modelElementContains(x, y, 160, 290)) {
      panel.addInspect(160, 290, this, "delayStartsWhen");
      return true;
    }
    if (!precompileStage && modelElementContains(x, y, 150, 510)) {
      panel.addInspect(150, 510, this, "waitPointReachTolerance");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPlainVariables(Panel panel, double x, double y, boolean precompileStage) {
    if (!precompileStage && modelElementContains(x, y, 160, 390)) {
      panel.addInspect(160, 390, this, "G_AUTO");
      return true;
    }
    if (!precompileStage && modelElementContains(x, y, 160, 430)) {
      panel.addInspect(160, 430, this, "G_MANUAL");
      return true;
    }
    if (!precompileStage && modelElementContains(x, y, 170, 310)) {
      panel.addInspect(170, 310, this, "SINCE_ENTER_BLOCK");
      return true;
    }
    if (!precompileStage && modelElementContains(x, y, 170, 330)) {
      panel.addInspect(170, 330, this, "SINCE_BEGIN_WAIT");
      return true;
    }
    if (!precompileStage && modelElementContains(x, y, 170, 350)) {
      panel.addInspect(170, 350, this, "SINCE_MANUAL_CALL");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPorts(Panel panel, double x, double y, boolean precompileStage, boolean bSkipAlreadyDrawn) {
    if (bSkipAlreadyDrawn && precompileStage) return false;
    if (modelElementContains(x, y, 100, 100)) {
      panel.addInspect(100, 100, this, "in");
      return true;
    }
    if (modelElementContains(x, y, 150, 100)) {
      panel.addInspect(150, 100, this, "out");
      return true;
    }
    if (modelElementContains(x, y, 140, 110)) {
      panel.addInspect(140, 110, this, "ccl");
      return true;
    }
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int mouseButton, boolean precompileStage, boolean bSkipAlreadyDrawn) {
    // The first matching hit area wins, in the order parameters, plain variables, ports and then
    // the superclass.
    if (inspectParameters(panel, x, y, precompileStage)) return true;
    if (inspectPlainVariables(panel, x, y, precompileStage)) return true;
    if (inspectPorts(panel, x, y, precompileStage, bSkipAlreadyDrawn)) return true;
    return super.onClickModelAt(panel, x, y, mouseButton, precompileStage, true);
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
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

  @MireMexInternalCodegenAPI
  private void createChildAgents() {
    // Called from both the engine constructor and instantiateBaseStructure_xjal; each call
    // replaces all four children.
    pedCmdWait = createPedCmdWait();
    pedGoTo = createPedGoTo();
    blockedGroupPedsIn = createBlockedEnter();
    entityCCL = createEntityEnter();
  }

  // Mapped to pedGoTo.in by doCreate, so it only forwards arrivals.
  public Port<Object, Object> in = new Port(this);

  public OutPortPush out = new OutPortPush(this) {

    @SuppressWarnings("unchecked")
    @Override
    public final void take(Entity entity) {
      // The pedestrian is passed on first, then onExit runs, so onExit sees a pedestrian that has
      // already left.
      super.take(entity);
      PedWait.this.onExit((T) entity);
    }

  };

  // Receives cancelled pedestrians from pedCmdWait, pedGoTo and entityCCL through the mappings
  // made in doCreate.
  public Port<Object, Object> ccl = new Port(this);

  /**
   * Waiting shape assigned to a pedestrian, possibly shared with its group.
   */
  static final class PedShapeEntry implements Serializable {
    /**
     * Entry for a pedestrian without a group, so groupEntry stays null and releasePed removes the
     * shape's tie directly.
     */
    PedShapeEntry(Shape _shape) {
      shape = _shape;
      groupEntry = null;
    }

    /**
     * Entry for a group member, sharing the group's shape so releasePed can update the shared user
     * count.
     */
    PedShapeEntry(GroupShapeEntry entry) {
      shape = entry.shape;
      groupEntry = entry;
    }

    private static final long serialVersionUID = 1L;

    /**
     * represents shape of a pedestrian or a group which was frozen for this pedestrian
     */
    final Shape shape;

    /**
     * represent the entry that stores common part of a group or null if the ped does not belong to a group
     */
    final GroupShapeEntry groupEntry;
  }

  /**
   * Waiting shape shared by the members of a group of peds.
   */
  static final class GroupShapeEntry implements Serializable {
    /**
     * users starts at zero; getWaitShape raises it once for each member that gets this shape.
     */
    GroupShapeEntry(Shape _shape, Group _group) {
      shape = _shape;
      group = _group;
    }

    private static final long serialVersionUID = 1L;

    /**
     * represents the shape shared by the group
     */
    final Shape shape;

    /**
     * represent the group that owns the shape
     */
    final Group group;

    /**
     * This property represents a number of users of this shape - namely a number of peds of
     * the group whose entry is stored in {@link PedWait#groupEntries}. If there are no users then
     * this shape should be removed.
     */
    int users;
  }

  @MireMexInternalCodegenAPI
  private static Font timeFont = new Font("SansSerif", 0, 8);

  @MireMexInternalCodegenAPI
  private static Font exitCountFont = timeFont;

  @MireMexInternalCodegenAPI
  private static Font cclCountFont = timeFont;

  @MireMexInternalCodegenAPI
  private static Font sizeFont = timeFont;

  // Shape ids match the cases of the shape switches above.
  private static int line2ShapeId = 1;

  private static int ovalShapeId = 2;

  private static int lineShapeId = 3;

  private static int line1ShapeId = 4;

  private static int textShapeId = 5;

  private static int text1ShapeId = 6;

  private static int text2ShapeId = 7;

  private static int text3ShapeId = 8;

  private static int line3ShapeId = 9;

  @MireMexInternalCodegenAPI
  private static int extraShapeId = 10;

  @MireMexInternalCodegenAPI
  private static int[] emptyShapeGroupContent = new int[] {};

  private static int defaultShapeId = 0;

  // Members of the group shape -1 returned by getShapeGroupContent.
  @MireMexInternalCodegenAPI
  private static int[] shapeGroupContent = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

  private static int groupShapeId = -1;

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 756614860743060182L;

  private void readObject(final ObjectInputStream ois_) throws IOException, ClassNotFoundException {
    // exitingEntities is transient and therefore null after deserialization, so a fresh buffer is
    // created here; listeners are rebuilt later by getListeners.
    ois_.defaultReadObject();
    exitingEntities = new ArrayList<Entity>();
  }

  /**
   * @param ois_
   */
  public void readCustomData(final ObjectInputStream ois_) {
  }

  final int getCclCount() {
    // Cancelled pedestrians counted by both children's ccl ports.
    return pedCmdWait.ccl.count() + pedGoTo.ccl.count();
  }

  private int getGoToCount() {
    return pedGoTo.countInTransit();
  }

  private Collection<Ped> copyWaitingPeds(Collection<Ped> source) {
    // With null, a new list of the waiting pedestrians is returned; otherwise they are added to
    // the given collection, which is changed and returned.
    if (source == null) {
      source = new ArrayList<Ped>(pedEntries.keySet());
    } else {
      source.addAll(pedEntries.keySet());
    }
    return source;
  }

  private Collection<Ped> getWaitingPeds() {
    // Returns the live key set, not a copy, so later changes to pedEntries show through it.
    return pedEntries.keySet();
  }

  final void handleGroupWait(final Group group) {
    // Both children cancel the whole group before members still waiting in the two ports are
    // collected.
    pedGoTo.cancelGroup(group);
    pedCmdWait.cancelGroup(group);
    for (Ped ped: group) {
      collectFromPort(blockedGroupPedsIn.out, ped, exitingEntities);
      /*
       * incomplete PedGoTo completions are relinked via the CCL port here
       */
      collectFromPort(pedGoTo.isCompleted.outT, ped, exitingEntities);
    }
    if (!exitingEntities.isEmpty()) {
      for (Entity ent: exitingEntities) {
        Ped ped = (Ped) ent;
        // Each collected member is prepared for cancellation before entityCCL sends it to ccl.
        ped.prepareForCancel();
        entityCCL.take((T) ped);
      }
      // Cleared because the buffer is shared with cancel.
      exitingEntities.clear();
    }
  }

  /**
   * Notifies the listeners that a pedestrian began waiting.
   */
  private void fireWaitingEnter(final T onlyPed) {
    // Listeners are called in the order they were registered.
    for (PedWaitListener<T> l: getListeners()) {
      l.waiting_onEnter(this, onlyPed);
    }
  }

  /**
   * @return the listener list, created on demand
   */
  private LinkedList<PedWaitListener<T>> getListeners() {
    // Created on demand so a block restored from serialization, where the transient field is null,
    // still has a list.
    if (listeners == null) {
      listeners = new LinkedList<PedWaitListener<T>>();
    }
    return listeners;
  }

  @MireMexInternalCodegenAPI
  private static void staticSetupHookPostInit() {
  }

  /**
   * Guards against too deep or repeated nesting of this block during creation.
   */
  @Override
  final void guardReentrantAgent(final CreationContext ctx) {
    // Blocks owned by PedGroupAssemble or PedServices skip both limits.
    if (this.getOwner() instanceof PedGroupAssemble || this.getOwner() instanceof PedServices) {
      return;
    }
    // Nesting deeper than 60 levels in one creation context throws.
    if (++ctx.depth > 60) {
      throw prepareException(new RuntimeException(Messages.formatMessage(Messages.quaternaryMessage)));
    }
    Integer limit = ctx.counts.get(PedWait.class);
    if (limit == null) {
      limit = 0;
    }
    Integer newLimit;
    // The count per creation context starts at 0: the first two PedWait blocks raise it to 1 and
    // 2, and a third would make 3, which sets creationLimitReached and throws before the count is
    // stored.
    if ((newLimit = limit + 1) > 2) {
      creationLimitReached = true;
      throw prepareException(new RuntimeException(Messages.formatMessage(Messages.primaryMessage, 2, PedWait.class.getSimpleName())));
    }
    ctx.counts.put(PedWait.class, newLimit);
  }
}
