/*
 * Plans each line-guided vehicle's speed profile for the current engine time. advance asks
 * planMotion for a MotionSegment and installs it on the vehicle's MotionState if the current
 * segment does not match. planMotion gives the empty segment when the route is blocked or a resume
 * delay is pending; otherwise it follows the send-to command, capped by area, restricted-area,
 * path, node and curve limits, and in both cases by the vision scan. MotionState holds the current
 * segment, a snapshot for the current instant, accumulated distances, and the stop and resume
 * times that updateResumeDelay keeps. Times are read in seconds from the engine clock.
 */
package com.miremex.libraries.material_handling;

import static com.miremex.engine.AccelerationUnits.MPS_SQ;
import static com.miremex.engine.AgentConstants.METER;
import static com.miremex.engine.AgentConstants.MPS;
import static com.miremex.engine.AgentConstants.SECOND;
import static java.lang.Double.POSITIVE_INFINITY;
import static java.lang.Math.cos;
import static java.lang.Math.min;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Node;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Implements motion capabilities of the fleet vehicles.
 */
class LineGuidedMotionProcessor implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Owning controller, excluded from default serialization; its engine time is the clock for
   * advance, route planning, the vision limit and resume bookkeeping.
   */
  @MireMexCustomSerialization
  private final transient LineGuidedMovementController lineGuidedFleetEngine;

  LineGuidedMotionProcessor(LineGuidedMovementController fleetEngine) {
    lineGuidedFleetEngine = fleetEngine;
  }

  /**
   * Runs for one vehicle after its vision processing. A new segment is installed only when the
   * planned one differs at this instant, because setMotion folds the distance run so far into the
   * base and reschedules route events.
   */
  void advance(LineGuidedMotion motion) {
    motion.getRouteInfo();
    MotionSegment planned = planMotion(motion);

    double engineTime = lineGuidedFleetEngine.getElapsed(SECOND);
    MotionState movementState = motion.getMotionState();
    if (!movementState.getMotion().matches(planned, engineTime)) {
      movementState.setMotion(planned.getSpeedAt(engineTime), planned.getAccelerationAt(engineTime), planned.getLimit());
    }

    // Resume bookkeeping comes after the motion is set, so the stopped check sees the segment just
    // chosen.
    updateResumeDelay(motion);
  }

  /**
   * Restores the snapshot first: if one was taken in this very instant, planning starts from that
   * frozen state rather than from a segment already changed in this step.
   */
  MotionSegment planMotion(LineGuidedMotion motion) {
    LineGuidedRouteProcessor.RouteInfo routeInfo = motion.getRouteInfo();
    MotionState movementState = motion.getMotionState();
    MotionSegment newMotion;
    movementState.restoreSnapshot();
    MotionSegment plannedMotion = movementState.getMotion();
    // A blocked route or a pending resume delay plans a stop; the vision limit is applied in both
    // branches.
    if (routeInfo.isBlocked() || movementState.isResumePending()) {
      newMotion = MotionSegment.EMPTY;
    } else {
      newMotion = planRouteMotion(motion, plannedMotion);
    }
    return applyVisionLimit(motion, newMotion);
  }

  /**
   * Returns the empty segment with no incomplete send-to command or no active movement; otherwise
   * a segment starting now that accelerates, brakes or coasts toward the combined speed limit.
   */
  private MotionSegment planRouteMotion(LineGuidedMotion motion, MotionSegment motionInfo) {
    LineGuidedRouteProcessor.RouteInfo routeInfo = motion.getRouteInfo();
    MotionState movementState = motion.getMotionState();
    LineGuidedCommand command = routeInfo.getSendToCommand();
    if (command == null || command.isComplete()) {
      return MotionSegment.EMPTY;
    }
    if (routeInfo.getActiveMovement() == null) {
      // we don't have any reachable route
      return MotionSegment.EMPTY;
    }

    TransporterExtension ext = TransporterExtension.ext(motion.getAgent());
    double engineTime = lineGuidedFleetEngine.getElapsed(SECOND);
    // Despite its name, position holds the current speed from the segment; every stopping distance
    // below is computed from it.
    double position = motionInfo.getSpeedAt(engineTime);
    Collection<AreaNode> areas = AgentRemovalInfo.of(motion.getAgent()).getAreaNodes();
    // Lowest maximum among occupied areas that limit speed, or infinity when none does; for
    // example, areas capped at 2 and 1.5 m/s give 1.5.
    double maxSpeedByAreas = areas.stream().filter(AreaNode::isLimitSpeed).mapToDouble(a -> a.getMaxSpeed(MPS)).min().orElse(POSITIVE_INFINITY);
    double maxSpeed = Math.min(ext.getMaximumSpeed(MPS), maxSpeedByAreas);
    // Braking distance from the current speed to zero; only restricted areas within it are
    // fetched.
    double decelerationDistance = MotionSegment.distanceToStop(position, -ext.getDeceleration(MPS_SQ), 0);
    List<Pair<RestrictedAreaData, Double>> restrictedAreas = motion.getRestrictedAreasAhead(decelerationDistance);
    // Route progress in meters. In the limit chain below, restricted entry is checked first, then
    // limits along the route, then speed-restricted areas, and each step passes a zero limit
    // through unchanged.
    double currentTotalDistance = movementState.getTotalDistance();

    // Compute current segment limit. This is the result of applying all the limits along the path up to the stopping point.
    double newSegmentLimit =
        limitBySpeedRestriction(ext, restrictedAreas, decelerationDistance, currentTotalDistance, position,
            limitAlongRoute(ext, routeInfo, decelerationDistance, position,
                limitForRestrictedEntry(ext, restrictedAreas, currentTotalDistance, position, maxSpeed)));

    // When braking needs more room than remains to the destination, the limit becomes zero so
    // braking starts now.
    if (decelerationDistance > routeInfo.getDistanceTo(METER)) {
      newSegmentLimit = 0;
    }

    // decide on acceleration
    double newAcceleration = 0;
    // Brake when above the limit, accelerate when below and coast when equal; for example, speed
    // 1.2 with limit 0.8 gives minus the deceleration.
    if (position > newSegmentLimit) {
      newAcceleration = -ext.getDeceleration(MPS_SQ);
    } else if (position < newSegmentLimit) {
      newAcceleration = ext.getAcceleration(MPS_SQ);
    }
    return new MotionSegment(engineTime, position, newAcceleration, newSegmentLimit);
  }

  /**
   * Sets the limit to zero when an area the agent is not allowed to enter lies within the stopping
   * distance from the current speed; areas it may enter are skipped.
   */
  private static double limitForRestrictedEntry(TransporterExtension ext, Collection<Pair<RestrictedAreaData, Double>> restrictedAreas,
      double currentTotalDistance, double position, double newSegmentLimit) {

    if (newSegmentLimit == 0) {
      // it can only become lower, nothing to do here.
      return newSegmentLimit;
    }

    final double deceleration = ext.getDeceleration(MPS_SQ);

    for (Pair<RestrictedAreaData, Double> restrictedArea : restrictedAreas) {
      RestrictedAreaData areaSlot = restrictedArea.getFirst();
      AreaNode area = areaSlot.getAreaNode();
      if (area.isAllowedToEnter(ext.getAgent())) {
        continue;
      }
      // Distance from current progress to the area, padded by 1e-4 m, so a stopping distance
      // landing exactly on it does not trigger the stop: stop 2.0 against area 2.0 compares 2.0
      // with 2.0001.
      double nextAreaDistance = restrictedArea.getSecond() - currentTotalDistance + 1e-4;

      double distanceToStop = MotionSegment.distanceToStop(position, -deceleration, 0);
      if (distanceToStop >= nextAreaDistance) {
        newSegmentLimit = 0;
      }
    }

    return newSegmentLimit;
  }

  /**
   * Lowers the limit to a speed-restricted area's maximum once the stopping distance reaches the
   * area's start; only a lower area speed replaces the limit, so the smallest applicable one is
   * kept.
   */
  private static double limitBySpeedRestriction(TransporterExtension ext, Collection<Pair<RestrictedAreaData, Double>> restrictedAreas,
      double decelDistance, double currentTotalDistance, double speed, double newSegmentLimit) {

    if (newSegmentLimit == 0) {
      // it can only become lower, nothing to do here.
      return newSegmentLimit;
    }
    final double deceleration = ext.getDeceleration(MPS_SQ);

    for (Pair<RestrictedAreaData, Double> restrictedArea : restrictedAreas) {
      RestrictedAreaData areaSlot = restrictedArea.getFirst();
      AreaNode area = areaSlot.getAreaNode();
      if (!area.isSpeedRestricted()) {
        continue;
      }
      double nextAreaDistance = restrictedArea.getSecond() - currentTotalDistance;
      double areaSpeed = areaSlot.getAreaNode().getMaxSpeed(MPS);

      // For example, limit 2 m/s with an area of 1 m/s starting 3 m ahead and a stopping distance
      // of 3.2 m gives 1 m/s.
      if (newSegmentLimit > areaSpeed && MotionSegment.distanceToStop(speed, -deceleration, 0) >= nextAreaDistance) {
        newSegmentLimit = areaSpeed;
      }
    }

    return newSegmentLimit;
  }

  /**
   * Walks the route's movements in order, summing their lengths in coveredDistance, and checks
   * those lying between current progress and the stopping point for a lower speed limit.
   */
  private static double limitAlongRoute(TransporterExtension ext, LineGuidedRouteProcessor.RouteInfo routeInfo, double decelDistance, double position, double newSegmentLimit) {
    if (newSegmentLimit == 0) {
      // it can only become lower, nothing to do here.
      return newSegmentLimit;
    }
    RouteData routeData = routeInfo.getRouteData();
    MotionState state = routeInfo.getOwner().getMotionState();
    routeInfo.getActiveMovement();
    double currentTotalDistance = state.getTotalDistance();
    double stoppingDistance = currentTotalDistance + decelDistance;
    double radiusLimit = ext.getMaximumSpeedOnCurvedSegment(MPS);
    double coveredDistance = 0;
    for (IMovement movement : routeData.getMovements()) {
      double segmentEndDistance = coveredDistance + movement.distance(METER);
      // Movements that end at or before current progress have already been passed.
      if (segmentEndDistance <= currentTotalDistance) {
        coveredDistance = segmentEndDistance;
        continue;
      }
      // The walk ends at the first movement beginning at or beyond the stopping point.
      if (coveredDistance >= stoppingDistance) {
        coveredDistance = segmentEndDistance;
        break;
      }
      // How far ahead this movement begins, clamped to zero for the movement the vehicle is on.
      double distanceOnSegment = coveredDistance - currentTotalDistance;
      if (distanceOnSegment < 0) {
        distanceOnSegment = 0;
      }
      // Braking distance still left on reaching this movement; negative means the vehicle stops
      // before it.
      double decelDistanceLeft = decelDistance - distanceOnSegment;
      if (decelDistanceLeft < 0) {
        // segment end is stopping point. just break
        break;
      }
      // How far into this movement the vehicle already is; for example, covered 10 m and progress
      // 12.5 m give offset 2.5 and distanceOnSegment 0.
      double offset = currentTotalDistance - coveredDistance;
      if (offset < 0) {
        offset = 0;
      }
      Pair<Double, Double> segmentLimit = findSpeedLimit(movement, offset, decelDistanceLeft, newSegmentLimit, radiusLimit);
      if (segmentLimit != null) {
        double areaDistance = distanceOnSegment + segmentLimit.getFirst();
        double areaSpeed = segmentLimit.getSecond();
        // A movement's speed is taken only if lower than the current limit and braking down to it
        // needs at least the distance to where it applies.
        if (newSegmentLimit > areaSpeed && MotionSegment.distanceToStop(position, -ext.getDeceleration(MPS_SQ), areaSpeed) >= areaDistance) {
          newSegmentLimit = areaSpeed;
        }
      }
      coveredDistance = segmentEndDistance;
    }
    return newSegmentLimit;
  }

  /**
   * Returns the movement's limit as (distance into the checked range, speed), or null when nothing
   * is below maximumSpeed. A path uses its own limit, then the curved-segment maximum when
   * MarkupUtils finds an arc within range of the offset; a node uses only its limit; other
   * movement kinds give null.
   */
  private static Pair<Double, Double> findSpeedLimit(IMovement movement, double offsetFromStart, double range, double maximumSpeed,
      double maximumSpeedOnCurvedSegment) {
    double speed = maximumSpeed;
    double arcDistance = 0;
    boolean applies = false;
    if (movement instanceof PathMovement) {
      PathMovement pathMovement = (PathMovement) movement;
      if (pathMovement.getPath() instanceof com.miremex.engine.markup.Path) {
        com.miremex.engine.markup.Path path = (com.miremex.engine.markup.Path) pathMovement.getPath();
        if (path.isLimitSpeed() && maximumSpeed > path.getMaxSpeed(MPS)) {
          speed = path.getMaxSpeed(MPS);
          applies = true;
        }
        // The curve check runs only while the speed found so far exceeds the curved-segment
        // maximum, so it can only lower the speed.
        if (speed > maximumSpeedOnCurvedSegment) {
          double offset0 = pathMovement.getSourceOffset(METER);
          double pathOffset;
          // Travel direction decides whether the offset into the movement is added to or
          // subtracted from the source offset; for example, source 5 m, target 1 m and 2 m in give
          // path offset 3 m.
          if (pathMovement.getSourceOffset(METER) < pathMovement.getTargetOffset(METER)) {
            pathOffset = offset0 + offsetFromStart;
          } else {
            pathOffset = offset0 - offsetFromStart;
          }
          Pair<?, Double> info = MarkupUtils.getSegmentArcAtOffset(path, pathOffset, range);
          if (info != null) {
            speed = maximumSpeedOnCurvedSegment;
            arcDistance = info.getSecond();
            applies = true;
          }
        }
      }

    } else if (movement instanceof PlainMovement) {
      PlainMovement plainMovement = (PlainMovement) movement;
      if (plainMovement.getNetworkElement() instanceof Node) {
        Node node = (Node) plainMovement.getNetworkElement();
        if (node.isLimitSpeed() && maximumSpeed > node.getMaxSpeed(MPS)) {
          speed = node.getMaxSpeed(MPS);
          applies = true;
        }
      }
    }
    // arcDistance stays 0 for path and node limits, so those apply from the start of the checked
    // range.
    return applies ? new Pair<>(arcDistance, speed) : null;
  }

  /**
   * Turns the vision scan into a braking segment. Entries within the minimum distance to an
   * obstacle are marked reached, and the agent stops behind them.
   */
  private MotionSegment applyVisionLimit(LineGuidedMotion motion, MotionSegment newMotionInfo) {
    LineGuidedVisionProcessor.VisionInfo visionInfo = motion.getVisionInfo();
    if (visionInfo == null) {
      return newMotionInfo;
    }

    Iterator<LineGuidedVisionProcessor.VisionEntry> iterator = visionInfo.activeEntries();
    boolean slowDown = false;
    boolean stopBehind = false;
    double maxSpeed = POSITIVE_INFINITY;
    TransporterExtension ext = TransporterExtension.ext(motion.getAgent());
    double agentDeceleration = ext.getDeceleration(MPS_SQ);
    double engineTime = lineGuidedFleetEngine.getElapsed(SECOND);
    // Current speed of the segment being limited; for the empty segment this is the speed that
    // segment reports.
    double position = newMotionInfo.getSpeedAt(engineTime);
    ConveyUtils.getAgentSize(motion.getAgent());
    double decelerationDistance = MotionSegment.distanceToStop(position, -agentDeceleration, 0);
    // Configured minimum gap to an obstacle, not a braking distance.
    double stoppingDistance = ext.getMinDistanceToObstacle(METER);
    while (iterator.hasNext()) {
      LineGuidedVisionProcessor.VisionEntry entry = iterator.next();
      Agent otherAgent = entry.getAgent();

      double freeSpace = entry.getDistance() - stoppingDistance;
      // Reached when less than 1e-4 m remains beyond the minimum gap; for example, an entry at 1.0
      // m with a 1.0 m gap is reached. hasStoppedAhead reads this flag later.
      entry.setReached(freeSpace < 1e-4);
      if (entry.isReached()) {
        stopBehind = true;
        continue;
      }
      // For another transporter within twice the braking distance, its size scaled by the cosine
      // of the entry angle decides the cap: zero or less forces a stop, otherwise half of it caps
      // the speed, keeping the lowest over entries. For example, size 2 at angle 0 caps at 1.
      if (AgentBinding.of(otherAgent).getMovementData() instanceof LineGuidedMotion) {
        // only apply free space logic to transporters.
        double swaySpace = cos(entry.getAngle()) * ConveyUtils.getAgentSize(otherAgent);
        if (freeSpace <= 2 * decelerationDistance && swaySpace - position < 0) {
          slowDown = true;
          if (swaySpace <= 0) {
            // the way is totally blocked
            maxSpeed = 0;
          } else {
            maxSpeed = min(swaySpace / 2, maxSpeed);
          }
        }
      } else {
        // Any other agent forces speed zero, unless an earlier entry already flagged a stop or
        // slowdown.
        if (!stopBehind && !slowDown) {
          // something unexpected encountered
          slowDown = true;
          maxSpeed = 0;
        }
      }
    }
    // A reached entry outranks any slowdown: the empty segment stops the vehicle.
    if (stopBehind) {
      return MotionSegment.EMPTY;
    }
    if (slowDown) {
      // A slowdown brakes at full deceleration from the current speed toward the lowest cap.
      return new MotionSegment(engineTime, position, -agentDeceleration, maxSpeed);
    }
    return newMotionInfo;
  }

  /**
   * Keeps stoppedSince and resumeAt, which isResumePending reads in the next planMotion. While a
   * resume is pending, the deadline moves to now plus the fleet delay for as long as a stopped
   * vehicle is seen ahead. Once the segment stands still, the first call records the stop time,
   * and later calls set resumeAt to that time plus the delay; any motion clears both. For example,
   * a stop at 10 s with a 3 s delay keeps the plan empty until 13 s.
   */
  void updateResumeDelay(LineGuidedMotion motion) {
    MotionState state = motion.getMotionState();
    double now = lineGuidedFleetEngine.getElapsed(SECOND);
    if (state.isResumePending()) {
      // wait for the delay to finish
      double delay = TransporterExtension.ext(motion.getAgent()).getFleet().delayToResumeMovement(SECOND);
      if (Double.isFinite(delay) && delay > 0 && hasStoppedAhead(motion)) {
        state.resumeAt = now + delay;
      }
    } else if (state.getMotion().isStoppedAt(now)) {
      if (Double.isNaN(state.stoppedSince)) {
        // remember the moment when agent started waiting
        state.stoppedSince = now;
        state.resumeAt = Double.NaN;
      } else {
        // At least 1e-4 s must pass after the stop, and a stopped vehicle must be seen ahead,
        // before a resume time is set.
        if (now - state.stoppedSince > 1e-4 && hasStoppedAhead(motion)) {
          double delay = TransporterExtension.ext(motion.getAgent()).getFleet().delayToResumeMovement(SECOND);
          if (Double.isFinite(delay) && delay > 0) {
            state.resumeAt = state.stoppedSince + delay;
          } else {
            state.resumeAt = Double.NaN;
          }
        }
      }
    } else {
      // we are not waiting anymore or never started
      state.stoppedSince = Double.NaN;
      state.resumeAt = Double.NaN;
    }
  }

  /**
   * True when any active vision entry is stopped but not yet within the minimum gap; false when
   * there is no vision info.
   */
  private boolean hasStoppedAhead(LineGuidedMotion motion) {
    LineGuidedVisionProcessor.VisionInfo visionInfo = motion.getVisionInfo();
    if (visionInfo == null) {
      return false;
    }
    Iterator<LineGuidedVisionProcessor.VisionEntry> iterator = visionInfo.activeEntries();
    while (iterator.hasNext()) {
      LineGuidedVisionProcessor.VisionEntry visionEntry = iterator.next();
      if (visionEntry.isStopped() && !visionEntry.isReached()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Handles current motion state.
   */
  static class MotionState implements Serializable {

    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient LineGuidedMotion agent;

    /**
     * Current segment; it starts empty and is replaced only through setMotion.
     */
    private MotionSegment motion = MotionSegment.EMPTY;
    /**
     * Frozen copy of the motion at snapshotTime; it stays null until the first takeSnapshot, and
     * the negative-infinity time keeps restoreSnapshot from using it before then.
     */
    private MotionSegment motionSnapshot = null;
    private double snapshotTime = Double.NEGATIVE_INFINITY;
    /**
     * Distance from closed segments; the total distance is this plus the current segment's
     * distance so far.
     */
    private double baseDistance = 0;
    /**
     * Current distance just before the last setMotion; getCurrentDistance adds the current
     * segment's run to it.
     */
    private double previousDistance = 0;
    /**
     * NaN when not waiting; otherwise the engine time at which standing still was first seen.
     */
    private double stoppedSince = Double.NaN;
    private double resumeAt = Double.NaN;

    MotionState(LineGuidedMotion agent) {
      this.agent = agent;
    }

    /**
     * Sets the base to minus the current segment's distance, so the addition inside setMotion
     * brings it to zero and total distance restarts from zero with the vehicle halted.
     */
    void reset() {
      takeSnapshot();
      baseDistance = -motion.getDistanceAt(currentTime(SECOND));
      setMotion(0, 0, 0);
    }

    /**
     * At most one snapshot per instant; it freezes speed, acceleration and limit as of now.
     */
    void takeSnapshot() {
      double now = currentTime(SECOND);
      if (snapshotTime == now) {
        return;
      }
      motionSnapshot = new MotionSegment(now, motion.getSpeedAt(now), motion.getAccelerationAt(now), motion.getLimit());
      snapshotTime = currentTime(SECOND);
    }

    /**
     * Acts only in the instant of the last snapshot, rebuilding the motion from it and undoing any
     * setMotion made since in that instant.
     */
    void restoreSnapshot() {
      double now = currentTime(SECOND);
      if (snapshotTime == now) {
        setMotion(motionSnapshot.getSpeedAt(now), motionSnapshot.getAccelerationAt(now), motionSnapshot.getLimit());
      }
    }


    double getPosition() {
      return motion.getSpeedAt(currentTime(SECOND));
    }

    /**
     * Halts the agent where it is: the distance covered so far is kept.
     */
    void stop() {
      setMotion(0, 0, 0);
    }

    MotionSegment getMotion() {
      return motion;
    }

    /**
     * Closes the running segment at now, adding its distance to the base and recording the current
     * distance, then starts a new one from the given speed, acceleration and limit. Route events
     * are rescheduled against it.
     */
    void setMotion(double position, double acceleration, double targetPosition) {
      previousDistance = getCurrentDistance();
      double engineTime = currentTime(SECOND);
      baseDistance += motion.getDistanceAt(engineTime);
      motion = new MotionSegment(engineTime, position, acceleration, targetPosition);
      agent.getRouteInfo().rescheduleEvents();
    }

    double getTotalDistance() {
      return baseDistance + motion.getDistanceAt(currentTime(SECOND));
    }

    void setBaseDistance(double aBaseDistance) {
      baseDistance = aBaseDistance;
    }

    double getCurrentDistance() {
      return previousDistance + motion.getDistanceAt(currentTime(SECOND));
    }

    double getDistance(LengthUnits units) {
      return METER.convertTo(getCurrentDistance(), units);
    }

    /**
     * False while resumeAt is NaN; otherwise true until engine time reaches resumeAt.
     */
    private boolean isResumePending() {
      return Double.isNaN(resumeAt) ? false : currentTime(SECOND) < resumeAt;
    }

    private double currentTime(TimeUnits units) {
      return agent.getController().getElapsed(units);
    }

  }

}
