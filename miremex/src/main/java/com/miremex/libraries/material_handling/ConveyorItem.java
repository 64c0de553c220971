package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Engine;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.libraries.modules.core.CoreMarkupUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

class ConveyorItem implements Serializable
{

  private static final long serialVersionUID = 1L;

  private final @MireMexCustomSerialization transient Agent agent;

  private AgentOrientation orientation;

  private PathMovementDirection direction;

  private @MireMexCustomSerialization transient ConveyorItem prev;

  private @MireMexCustomSerialization transient ConveyorItem next;

  /**
   * Leading or trailing edge offset, depending on motion direction, units are
   * nanometers.
   */
  private long offset;

  private ConveyorMotion motion;

  private boolean held;

  private final List<ItemEvent> pendingCallbacks = new LinkedList<>();

  protected EventExecutor.ScheduledEvent motionEvent;

  /*
   * List of actual waypoints, rebuilt by buildWaypoints().
   */
  protected LinkedList<Waypoint> waypoints;

  private final ConveyorPathController_xjal<?> pathController;

  private final List<ConveyorPositionController_xjal> positionControllers = new LinkedList<>();

  /*
   * Links between the items of a chain (e.g. a phantom item and the real one).
   */
  private ConveyorItem ahead, behind;

  /**
   * Nanometres. It is set in linkAhead, mirrored in setDirection and zeroed in unlinkAhead.
   */
  private long gapOffset;

  /**
   * Flag defines interpolation mode - skippable items are ignored when searching
   * to the previous fixed position.
   */
  private boolean skippable;

  private boolean passive;

  private boolean active = true;

  EventExecutor.ScheduledEvent callbackEvent;

  /**
   * The cached length in nanometres must follow any orientation change.
   */
  private long length;

  ConveyorItem(final ConveyorPathController_xjal controller,
               final Agent agent,
               final AgentOrientation orientation,
               final PathMovementDirection direction,
               final long offset)
  {
    this.agent = agent;
    this.orientation = orientation;
    this.direction = direction;
    this.offset = offset;

    this.held = true;
    this.motion = ConveyorMotion.STOPPED;

    pathController = controller;
    length = MHLUtils.toNanometers(AgentGeometry.getLength(agent, orientation));

    // For backward motion the given offset is the leading edge.
    if(direction == PathMovementDirection.BACKWARD)
    {
      // For backward motion the stored offset is the leading edge plus the length. For example, a
      // 0.5 m item with its leading edge at 2 m is stored at 2.5 m. This relies on pathController
      // and length already being set, because setOffset reads the engine time.
      setLeadingEdge(offset);
    }

    // The item ends construction released, not held.
    release();
  }

  Agent getAgent()
  {
    return agent;
  }

  AgentOrientation getOrientation()
  {
    return orientation;
  }

  /**
   * Only the length is recomputed. The stored high end stays put, so the other edge moves.
   */
  void setOrientation(final AgentOrientation arg0)
  {
    orientation = arg0;
    length = MHLUtils.toNanometers(AgentGeometry.getLength(agent, orientation));
  }

  PathMovementDirection getDirection()
  {
    return direction;
  }

  ConveyorItem previousItem()
  {
    return prev;
  }

  void setPrev(final ConveyorItem arg0)
  {
    prev = arg0;
  }

  ConveyorItem nextItem()
  {
    return next;
  }

  void setNext(final ConveyorItem arg0)
  {
    next = arg0;
  }

  long getCurrentOffset()
  {
    // This adds the distance covered by the current motion since it started to the stored base
    // offset.
    return offset + motion.distanceAt(getTimeSeconds());
  }

  void setOffset(final long arg0)
  {
    offset = arg0;
    // Restarting the motion at the current time with the same speed and acceleration makes the
    // offset just set the new base.
    motion = new ConveyorMotion(getTimeSeconds(), getMotionSpeed(), motion.acceleration);
  }

  long getCenterOffset()
  {
    // This is valid for both directions because the stored offset is always the high end. Integer
    // division drops half a nanometre for odd lengths.
    return getCurrentOffset() - (getLengthNm() / 2);
  }

  long getLeadingEdge()
  {
    return direction == PathMovementDirection.FORWARD ? getCurrentOffset()
                                                  : getCurrentOffset() - getLengthNm();
  }

  void setLeadingEdge(final long arg0)
  {
    if(direction == PathMovementDirection.FORWARD)
    {
      setOffset(arg0);
    }
    else
    {
      setOffset(arg0 + getLengthNm());
    }
  }

  long getTrailingEdge()
  {
    return direction == PathMovementDirection.FORWARD ? getCurrentOffset() - getLengthNm()
                                                  : getCurrentOffset();
  }

  void setTrailingEdge(final long arg0)
  {
    if(direction == PathMovementDirection.FORWARD)
    {
      setOffset(arg0 + getLengthNm());
    }
    else
    {
      setOffset(arg0);
    }
  }

  double getLengthMeters()
  {
    return AgentGeometry.getLength(agent, orientation);
  }

  long getLengthNm()
  {
    return length;
  }

  ConveyorMotion motion()
  {
    return motion;
  }

  long getMotionSpeed()
  {
    return motion.speedAt(getTimeSeconds());
  }

  long getMotionBase()
  {
    return motion.acceleration;
  }

  void setMotion(final ConveyorMotion motion) // package-private
  {
    // Forward motion needs a speed of at least zero and backward motion at most zero. A zero speed
    // is accepted in either direction.
    if(direction == PathMovementDirection.FORWARD && motion.speedAt(getTimeSeconds()) < 0)
    {
      throw new RuntimeException();
    }
    else if(direction == PathMovementDirection.BACKWARD &&
            motion.speedAt(getTimeSeconds()) > 0)
    {
      throw new RuntimeException();
    }
    // The distance covered under the old motion is folded into the base before the motion is
    // replaced, so the item does not jump back.
    offset = getCurrentOffset();
    this.motion = motion;
  }

  Position getPosition()
  {
    final long offset = getCenterOffset();
    final Position pos = CoreMarkupUtils.getPositionAtOffset(getConveyor(),
                                                         MHLUtils.fromNanometers(offset),
                                                         AgentConstants.METER);
    if(direction == PathMovementDirection.BACKWARD)
    {
      // Backward items face the opposite way. The heading is turned by PI and the pitch is
      // negated.
      pos.verticalRotation = -pos.verticalRotation;
      pos.rotation += Math.PI;
    }
    return pos;
  }

  void hold()
  {
    held = true;
  }

  void release()
  {
    held = false;
  }

  void addPendingCallback(final ItemEvent event)
  {
    pendingCallbacks.add(event);
  }

  void setMotionEvent(final EventExecutor.ScheduledEvent e)
  {
    // Only one motion event is kept. Any earlier one is cancelled before it is replaced.
    cancelMotionEvent();
    motionEvent = e;
  }

  void cancelMotionEvent()
  {
    if(motionEvent != null)
    {
      motionEvent.cancel();
      motionEvent = null;
    }
  }

  double getTimeSeconds()
  {
    return getEngine().time(AgentConstants.SECOND);
  }

  Engine getEngine()
  {
    return getController().getEngine();
  }

  Agent getSpace()
  {
    return getConveyor().getSpace();
  }

  <C extends ICommand> C getCommand(final ICommand.CommandType type)
  {
    return (C) AgentCommands.of(getAgent()).getCommand(type);
  }

  /**
   * Get the first waypoint.
   *
   * @return the first waypoint, or null if there is none
   */
  Waypoint getFirstWaypoint()
  {
    // waypoints stays null until buildWaypoints has run, so this and the other waypoint methods
    // require it to have been called first.
    return waypoints.isEmpty() ? null : waypoints.getFirst();
  }

  void removeFirstWaypoint()
  {
    // An empty list is left alone, and in that case the motion event is not cancelled.
    if(waypoints.isEmpty())
    {
      return;
    }
    cancelMotionEvent();
    waypoints.removeFirst();
  }

  void clearWaypoints()
  {
    waypoints.clear();
    cancelMotionEvent();
  }

  ConveyorPathController_xjal getController()
  {
    return pathController;
  }

  ConveyorPath getConveyor()
  {
    return pathController.markup;
  }

  double getMaxSpeed()
  {
    return getConveyor().getMaxSpeed(AgentConstants.MPS);
  }

  /**
   * Find the nearest previous fixed position.
   *
   * @return the nearest previous fixed position
   */
  ConveyorItem findPrevBlocking()
  {
    // Skippable items are passed over. The result is null when no fixed item lies behind.
    ConveyorItem blocker = previousItem();
    while(blocker != null && blocker.isSkippable())
    {
      blocker = blocker.previousItem();
    }
    return blocker;
  }

  /**
   * Find the nearest next fixed position.
   *
   * @return the nearest next fixed position
   */
  ConveyorItem findNextBlocking()
  {
    ConveyorItem blocker = nextItem();
    while(blocker != null && blocker.isSkippable())
    {
      blocker = blocker.nextItem();
    }
    return blocker;
  }

  /**
   * Add position controller to the internal list.
   * @param positionController position controller
   */
  void addPositionController(final ConveyorPositionController_xjal positionController)
  {
    positionControllers.add(positionController);
  }

  /**
   * Remove position controller from the internal list.
   * @param positionController position controller
   */
  void removePositionController(final ConveyorPositionController_xjal positionController)
  {
    positionControllers.remove(positionController);
  }

  ConveyorItem aheadItem()
  {
    return ahead;
  }

  boolean hasAhead()
  {
    if(ahead == null)
    {
      return false;
    }
    return true;
  }

  ConveyorItem behindItem()
  {
    return behind;
  }

  ConveyorItem getRearmost()
  {
    ConveyorItem it;
    // This follows behind links to the end of the chain. It returns this item when nothing is
    // behind it.
    for(it = this; it.behind != null; it = it.behind) ;
    return it;
  }

  /**
   * Change current direction.
   *
   * @param direction direction
   */
  void setDirection(final PathMovementDirection direction)
  {
    // Setting the same direction is a no-op and keeps all callbacks.
    if(getDirection() == direction)
    {
      return;
    }

    // Change directions.
    this.direction = direction;

    // Reverse the gap.
    if(hasAhead())
    {
      // This mirrors the gap along the path. On a 10 m path, a 3 m gap becomes 7 m.
      this.gapOffset = MHLUtils.toNanometers(getConveyor().length(AgentConstants.METER)) -
                       getGapOffset();
    }

    // Reverse the motion.
    this.setMotion(new ConveyorMotion(getTimeSeconds(), -getMotionSpeed(), -getMotionBase()));

    // Cancel pending events.
    clearPendingCallbacks();

    // Rebuild callbacks for the new direction.
    clearWaypoints();

    buildWaypoints();
  }

  /**
   * Removes reference to the item ahead.
   */
  void unlinkAhead()
  {
    // The two items must point at each other, otherwise the call throws. Unlinking resets the gap
    // to zero.
    if(this.ahead == null || this.ahead.behind != this)
    {
      throw new IllegalStateException();
    }
    this.ahead.behind = null;
    this.ahead = null;
    this.gapOffset = 0;
  }

  /**
   * Link two instances of the ConveyorItem in the logical chain.
   *
   * @param ahead instance of the ConveyorItem
   */
  void linkAhead(final ConveyorItem ahead)
  {
    // An item cannot link to itself, or to an item that already has something behind it. The gap
    // records this item's leading edge at link time.
    if(ahead == this || ahead.behind != null)
    {
      throw new IllegalStateException();
    }
    this.ahead = ahead;
    this.ahead.behind = this;

    this.gapOffset = this.getLeadingEdge();
  }

  /**
   * Returns gap offset in nanometers.
   *
   * @return gap offset
   */
  long getGapOffset()
  {
    return gapOffset;
  }

  void setPassive(final boolean passive)
  {
    this.passive = passive;
  }

  boolean isPassive()
  {
    return this.passive;
  }

  void setSkippable(final boolean skippable)
  {
    this.skippable = skippable;
  }

  boolean isSkippable()
  {
    return skippable;
  }

  void setActive(final boolean active)
  {
    this.active = active;
  }

  boolean isActive()
  {
    return active;
  }

  @Override
  public String toString()
  {
    StringBuilder output = new StringBuilder("ConveyorItem");
    output.append(" {")
        .append("agentId")
        .append("=")
        .append(getAgent().getId())
        .append(", ")
        .append("conveyor")
        .append("=")
        .append(pathController.markup.getName())
        .append(", ")
        .append("LE")
        .append("=")
        .append(MHLUtils.fromNanometers(getLeadingEdge()))
        .append(", ")
        .append("TE")
        .append("=")
        .append(MHLUtils.fromNanometers(getTrailingEdge()))
        .append(", ")
        .append("length")
        .append("=")
        .append(this.getLengthMeters())
        .append(", ")
        .append("motion")
        .append("=")
        .append(motion())
        .append(", ")
        .append("phantom")
        .append("=")
        .append(hasAhead())
        .append(", ")
        .append("direction")
        .append("=")
        .append(getDirection())
        .append("}");
    return output.toString();
  }

  void setCallbackEvent(final EventExecutor.ScheduledEvent callbackEvent)
  {
    // Passing null cancels the current event and stores nothing new.
    if(this.callbackEvent != null)
    {
      this.callbackEvent.cancel();
    }
    this.callbackEvent = callbackEvent;
  }

  void clearPendingCallbacks()
  {
    cancelMotionEvent();

    // Scheduled events are cancelled, except persistent ones whose remaining time is zero, which
    // are left to fire. Every event is removed from the list either way.
    pendingCallbacks.stream()
        .filter(e -> e.isScheduled())
        .filter(e -> e.remainingTime() != 0 || ! e.persistent)
        .forEach(e -> e.cancel());
    pendingCallbacks.clear();
  }

  boolean isOccupied()
  {
    // An item counts as occupied while it is held or while any position controller is registered
    // on it.
    if(held || hasPositionControllers())
    {
      return true;
    }
    return false;
  }

  boolean hasPositionControllers()
  {
    return !positionControllers.isEmpty();
  }

  Position getMidPosition()
  {
    // Leading edge in meters.
    final double offset = MHLUtils.fromNanometers(getLeadingEdge());
    // The front is this item's leading edge. The back is the trailing edge of the rearmost item in
    // the chain, which may lie on another path.
    final Position front = CoreMarkupUtils.getPositionAtOffset(getConveyor(),
                                                          offset,
                                                          AgentConstants.METER);

    // Trailing edge of the rearmost item.
    final ConveyorItem buddy = getRearmost();
    final double buddyOffset = MHLUtils.fromNanometers(buddy.getTrailingEdge());
    final Position back = CoreMarkupUtils.getPositionAtOffset(buddy.getConveyor(),
                                                          buddyOffset,
                                                          AgentConstants.METER);

    // Direction vector.
    final double dx = back.x - front.x;
    final double dy = back.y - front.y;
    final double dz = back.z - front.z;

    final double theta = Utilities.atan2fast(dy, dx);

    // This is the item length converted to pixels, not the distance between front and back. Both
    // the placement at half this distance from the front and the pitch angle are based on it.
    final double dxy = getSpace().toPixels(this.getLengthMeters(), AgentConstants.METER);

    // theta points from the front toward the back, so theta + PI faces the direction of travel.
    final Position pos = new Position(front.x + 0.5 * dxy * Math.cos(theta),
                                      front.y + 0.5 * dxy * Math.sin(theta),
                                      theta + Math.PI);

    final double psi = Utilities.atan2fast(dz, dxy);
    pos.z = front.z + 0.5 * dxy * Math.sin(psi);
    pos.verticalRotation = psi + Math.PI;
    if(this.getDirection() == PathMovementDirection.BACKWARD)
    {
      pos.rotation += Math.PI;
    }

    return pos;
  }

  Position getFrontPosition()
  {
    return getPosition();
  }

  /**
   * Create new waypoint instance.
   *
   * @param callback user callback
   * @return waypoint
   */
  private Waypoint createWaypoint(final long offset,
                                  final ICallback callback,
                                  final Waypoint.EdgeType edgeType)
  {
    final Waypoint created = new Waypoint(offset, edgeType);
    created.addCallback(callback);
    return created;
  }

  /**
   * Add user callback to the ordered list of waypoints.
   *
   * @param offset leading or trailing edge position, depending on the edge type
   * @param callback user callback
   * @param edgeType edge type
   * @return false if the same callback is already the first reached one at this offset
   */
  protected boolean addCallback(final long offset,
                                final ICallback callback,
                                final Waypoint.EdgeType edgeType)
  {
    // Drop the first reached user callback.
    for(int i = 0; i < waypoints.size(); i++)
    {
      final Waypoint waypoint = waypoints.get(i);
      if(! waypoint.isReached())
      {
        continue;
      }
      // A reached waypoint has at least one callback, so get(0) cannot fail here.
      if(ConveyUtils.isEqual(waypoint.offset, offset) && waypoint.callbacks.get(0)
          .equals(callback))
      {
        return false;
      }
      if(waypoint.callbacks.size() == 1)
      {
        waypoints.remove(i);
      }
      else
      {
        waypoint.removeReachedCallback();
      }
      break;
    }

    // If empty, create new user callback and stop.
    if(waypoints.isEmpty())
    {
      waypoints.add(createWaypoint(offset, callback, edgeType));
      return true;
    }

    // Find the insertion point, keeping the list ordered along the motion direction.
    if(direction == PathMovementDirection.FORWARD)
    {
      for(int i = 0; i < waypoints.size(); i++)
      {
        // The existing waypoint keeps its own edge type, and the edgeType argument is ignored. The
        // new callback becomes the head, so it is the one isReached checks.
        if(ConveyUtils.isEqual(waypoints.get(i).offset, offset))
        {
          // Put the callback first at the existing waypoint.
          waypoints.get(i).addCallbackFirst(callback);
          return true;
        }
        else if(waypoints.get(i).offset > offset)
        {
          // Insert callback.
          waypoints.add(i, createWaypoint(offset, callback, edgeType));
          return true;
        }
      }

      waypoints.add(createWaypoint(offset, callback, edgeType));
    }
    else
    {
      for(int i = 0; i < waypoints.size(); i++)
      {
        if(ConveyUtils.isEqual(waypoints.get(i).offset, offset))
        {
          // Put the callback first at the existing waypoint.
          waypoints.get(i).addCallbackFirst(callback);
          return true;
        }
        else if(waypoints.get(i).offset < offset)
        {
          // Insert callback.
          waypoints.add(i, createWaypoint(offset, callback, edgeType));
          return true;
        }
      }

      waypoints.add(createWaypoint(offset, callback, edgeType));
    }

    return true;
  }

  /**
   * Record the user callback.
   *
   * @param orderedWaypoints waypoints
   * @param offset waypoint absolute offset
   * @param callback user callback
   * @param edgeType leading/trailing edge type
   */
  private void putCallback(final TreeMap<Long, Waypoint> orderedWaypoints,
                             final long offset,
                             final ICallback callback,
                             final Waypoint.EdgeType edgeType)
  {
    // Keys are exact nanometre offsets. When offsets are shared, the first call decides the
    // waypoint's edge type, and callbacks fire in call order. The order of the putCallback calls
    // in buildWaypoints therefore sets the firing order at a shared offset. For example, for a
    // station, trailing-edge callbacks come before leading-edge ones, and leading-edge exit comes
    // before leading-edge enter.
    orderedWaypoints.computeIfAbsent(offset, l -> new Waypoint(offset, edgeType))
        .addCallback(callback);
  }

  /**
   * Rebuild the list of waypoints from the conveyor edges, its position
   * controllers and simple stations.
   */
  void buildWaypoints()
  {
    // Every waypoint key is the leading-edge position at which the event happens. Trailing-edge
    // events are shifted by the item length: plus the length for forward motion, minus it for
    // backward. For example, moving forward with a 0.5 m item on a 10 m path, the trailing edge
    // exits when the leading edge reaches 10.5 m. An event is added only if the relevant edge has
    // not yet passed that point, so the comparisons are strict.
    final TreeMap<Long, Waypoint> map = new TreeMap<>();

    // Always use edge offsets.
    final long leadingEdge = getLeadingEdge();
    final long trailingEdge = getTrailingEdge();
    final long itemLength = getLengthNm();
    final long pathLength = pathController.lengthNm;

    switch(getDirection())
    {
      case FORWARD:
      {
        // Leading edge enter time.
        if(leadingEdge < 0)
        {
          putCallback(map,
                      0,
                      new ICallback.OnConveyorLeadingEdgeEnter(pathController, this),
                      Waypoint.EdgeType.LEADING);
        }

        // Trailing edge enter time.
        if(trailingEdge < 0)
        {
          putCallback(map,
                      itemLength,
                      new ICallback.OnConveyorTrailingEdgeEnter(pathController, this),
                      Waypoint.EdgeType.TRAILING);
        }

        // Leading edge exit time.
        if(leadingEdge < pathLength)
        {
          putCallback(map,
                      pathLength,
                      new ICallback.OnConveyorLeadingEdgeExit(pathController, this),
                      Waypoint.EdgeType.LEADING);
        }

        // Trailing edge exit time.
        if(trailingEdge < pathLength)
        {
          putCallback(map,
                      pathLength + itemLength,
                      new ICallback.OnConveyorTrailingEdgeExit(pathController, this),
                      Waypoint.EdgeType.TRAILING);
        }

        // Trailing edge exits the position controllers.
        for(final ConveyorPositionController_xjal controller : this.pathController.positionControllers())
        {
          final long offsetNm = controller.offsetNm;
          if(trailingEdge < offsetNm)
          {
            putCallback(map,
                        offsetNm + itemLength,
                        new ICallback.OnConveyorPositionTrailingEdgeExit(controller, this),
                        Waypoint.EdgeType.TRAILING);
          }
        }

        // Station trailing edge enter and exit times.
        for(final ConveyorSimpleStation_xjal station : this.pathController.getSimpleStations())
        {
          final ConveyorSimpleStation markup = station.markup;
          final long exit = station.offsetNm;
          // The station's offsetNm is its exit end for forward motion. With offsetNm 6 m and
          // length 2 m, the station is entered at 4 m.
          final long enter = exit - station.lengthNm;
          // Trailing edge enter.
          if(trailingEdge < enter)
          {
            putCallback(map,
                        enter + itemLength,
                        new ICallback.OnConveyorSimpleStationTrailingEdgeEnter(station, this),
                        Waypoint.EdgeType.TRAILING);
          }
          // Trailing edge exit.
          if(trailingEdge < exit)
          {
            putCallback(map,
                        exit + itemLength,
                        new ICallback.OnConveyorSimpleStationTrailingEdgeExit(station, this),
                        Waypoint.EdgeType.TRAILING);
          }

          // Station leading edge enter and exit times.
          // Leading edge exit.
          if(leadingEdge < exit)
          {
            putCallback(map,
                        exit,
                        new ICallback.OnConveyorSimpleStationLeadingEdgeExit(station, this),
                        Waypoint.EdgeType.LEADING);
          }
          // Leading edge enter.
          if(leadingEdge < enter)
          {
            putCallback(map,
                        enter,
                        new ICallback.OnConveyorSimpleStationLeadingEdgeEnter(station, this),
                        Waypoint.EdgeType.LEADING);
          }
        }

        // Leading edge enters the positions controllers.
        for(final ConveyorPositionController_xjal controller : this.pathController.positionControllers())
        {
          final long offsetNm = controller.offsetNm;
          if(leadingEdge < offsetNm)
          {
            putCallback(map,
                        offsetNm,
                        new ICallback.OnConveyorPositionLeadingEdgeEnter(controller, this),
                        Waypoint.EdgeType.LEADING);
          }
        }
        break;
      }
      // Backward motion adds only path and position-controller callbacks. Simple stations are
      // handled only in the forward case.
      case BACKWARD:
      {
        // Leading edge enter time.
        if(leadingEdge > pathLength)
        {
          putCallback(map,
                      pathLength,
                      new ICallback.OnConveyorLeadingEdgeEnter(pathController, this),
                      Waypoint.EdgeType.LEADING);
        }

        // Trailing edge enter time.
        if(trailingEdge > pathLength)
        {
          putCallback(map,
                      pathLength - itemLength,
                      new ICallback.OnConveyorTrailingEdgeEnter(pathController, this),
                      Waypoint.EdgeType.TRAILING);
        }

        // Leading edge exit time.
        if(leadingEdge > 0)
        {
          putCallback(map,
                      0,
                      new ICallback.OnConveyorLeadingEdgeExit(pathController, this),
                      Waypoint.EdgeType.LEADING);
        }

        // Trailing edge exit time.
        if(trailingEdge > 0)
        {
          putCallback(map,
                      - itemLength,
                      new ICallback.OnConveyorTrailingEdgeExit(pathController, this),
                      Waypoint.EdgeType.TRAILING);
        }

        // Trailing edge exit positions controllers.
        for(final ConveyorPositionController_xjal controller : this.pathController.positionControllers())
        {
          final long offsetNm = controller.offsetNm;
          if(trailingEdge > offsetNm)
          {
            putCallback(map,
                        offsetNm - itemLength,
                        new ICallback.OnConveyorPositionTrailingEdgeExit(controller, this),
                        Waypoint.EdgeType.TRAILING);
          }
        }

        // Leading edge enter the positions controllers.
        for(final ConveyorPositionController_xjal controller : this.pathController.positionControllers())
        {
          final long offsetNm = controller.offsetNm;
          if(leadingEdge > offsetNm)
          {
            putCallback(map,
                        offsetNm,
                        new ICallback.OnConveyorPositionLeadingEdgeEnter(controller, this),
                        Waypoint.EdgeType.LEADING);
          }
        }
        break;
      }
      default:
      {
        break;
      }
    }

    // Initialize the array from the tree.
    waypoints = new LinkedList<>();
    // The TreeMap is ascending, and backward motion needs it reversed.
    map.values().forEach(w -> waypoints.add(w));

    // Backward motion passes the offsets in decreasing order.
    if(getDirection() == PathMovementDirection.BACKWARD)
    {
      Collections.reverse(waypoints);
    }
  }

  /**
   * A point on the item's path: the waypoint offset together with the list of
   * callbacks to fire there.
   */
  public static class Waypoint implements Serializable
  {

    private static final long serialVersionUID = 1L;

    enum EdgeType {LEADING, TRAILING, UNDEFINED};

    /**
     * Waypoint offset, this could be either trailing or leading edge depending
     * on the build logic, uses nanometers.
     */
    final long offset;

    final EdgeType edgeType;

    /**
     * Callbacks to fire.
     */
    LinkedList<ICallback> callbacks;

    Waypoint(final long offset, final EdgeType edgeType)
    {
      callbacks = new LinkedList<>();
      this.offset = offset;
      this.edgeType = edgeType;
    }

    Waypoint(final long offset)
    {
      this(offset, EdgeType.UNDEFINED);
    }

    void addCallback(final ICallback callback)
    {
      callbacks.add(callback);
    }

    void addCallbackFirst(final ICallback callback)
    {
      callbacks.add(0, callback);
    }

    void removeReachedCallback()
    {
      if(this.isReached())
      {
        // Only a reached head callback is removed, so this is a no-op otherwise.
        callbacks.remove(0);
      }
    }

    boolean isReached()
    {
      // An empty waypoint is never reached.
      if(!callbacks.isEmpty() && callbacks.get(0).isTargetReach())
      {
        return true;
      }
      return false;
    }

    EdgeType getEdgeType() {
      return edgeType;
    }

    /**
     * Fires the waypoint's callbacks in their order.
     */
    void trigger()
    {
      new LinkedList<>(callbacks).forEach(ICallback::call);
    }

    @Override
    public String toString()
    {
      StringBuilder output = new StringBuilder(getClass().getSimpleName());
      output.append(" {")
          .append("offset")
          .append("=")
          .append(MHLUtils.fromNanometers(offset))
          .append(", ")
          .append("callback")
          .append("=")
          .append(callbacks.size())
          .append("}");
      return output.toString();
    }

  }

  /*
   * Set by detachLinks: the item no longer passes length changes on to its linked items.
   */
  private boolean detached;

  /*
   * Cleared once the trailing edge has left the conveyor.
   */
  private boolean onConveyor = true;

  /*
   * Set on a phantom whose conveyor reversed under it.
   */
  private boolean reversed;

  /**
   * A phantom is the part of an agent that still lies on a conveyor behind the one its real item
   * is on; it is linked behind the item ahead of it in the chain and follows its motion.
   */
  boolean isPhantom()
  {
    return hasAhead();
  }

  /**
   * The item this one passes its motion to: the one behind it in the chain, else the one ahead.
   */
  ConveyorItem linkedItem()
  {
    return behind != null ? behind : ahead;
  }

  /**
   * Takes the phantom out of its chain.
   */
  void releasePhantom()
  {
    unlinkAhead();
  }

  void detachLinks()
  {
    detached = true;
  }

  boolean isDetached()
  {
    return detached;
  }

  /**
   * Held by its block event, the item may go once no position controller blocks it.
   */
  boolean canRelease()
  {
    return !hasPositionControllers();
  }

  /**
   * A block event holds the item until it runs; null only cancels the pending one.
   */
  void setBlockEvent(final EventExecutor.ScheduledEvent event)
  {
    setCallbackEvent(event);
    if(event != null)
    {
      hold();
    }
  }

  /**
   * Drops the item's pending events and waypoints; they are built again for its next motion.
   */
  void resetMotion()
  {
    clearPendingCallbacks();
    if(waypoints != null)
    {
      clearWaypoints();
    }
  }

  /**
   * Takes the length from the agent's size and orientation, keeping the leading edge, and rebuilds
   * the waypoints.
   */
  void updateGeometry()
  {
    final long leadingEdge = getLeadingEdge();
    length = MHLUtils.toNanometers(AgentGeometry.getLength(agent, orientation));
    setLeadingEdge(leadingEdge);
    resetMotion();
    buildWaypoints();
  }

  void setOnConveyor(final boolean onConveyor)
  {
    this.onConveyor = onConveyor;
  }

  /**
   * A real item whose trailing edge has not left the conveyor.
   */
  boolean isPlaced()
  {
    return onConveyor && !isPhantom();
  }

  void setReversed(final boolean reversed)
  {
    this.reversed = reversed;
  }

  /**
   * True while the agent lies on two conveyors: the item has a phantom behind it or is one.
   */
  boolean isTransferring()
  {
    return ahead != null || behind != null;
  }

  boolean isTransferComplete()
  {
    return !isTransferring();
  }

  /**
   * Repeatable or single-use event.
   *
   */
  abstract static class ItemEvent extends EventExecutor.ScheduledEvent
  {

    /**
     * Persistent events with zero remaining time are kept when pending
     * callbacks are cleared.
     *
     */
    protected final boolean persistent;

    protected ItemEvent(final MHLBlock_xjal block,
                        final double delay,
                        final boolean persisten)
    {
      super();
      persistent = persisten;
      // The event schedules itself inside the constructor. It is already scheduled before any
      // subclass constructor body runs, and persistent is assigned before this call.
      block.getSettings()
          .getEventExecutor()
          .scheduleIn(delay, this);
    }

  }

}
