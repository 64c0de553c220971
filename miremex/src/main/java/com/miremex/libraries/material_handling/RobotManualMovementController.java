package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotState;

import java.io.Serializable;

/**
 * A helper class for managing manual robot movements and agent attachment operations.
 */
public class RobotManualMovementController implements Serializable {

  @MireMexCustomSerialization private transient RobotController_xjal controller;
  private RobotState savedState;
  @MireMexCustomSerialization protected transient Agent seizedAgent;
  @MireMexCustomSerialization private transient Agent attachedAgent;

  private static final long serialVersionUID = 1L;

  public RobotManualMovementController(RobotController_xjal controller) {
    this.controller = controller;
  }

  /**
   * Returns whether a manual move is currently in progress
   */
  boolean isManualMoveActive() {
    // Only a running move event whose task is in MANUAL mode counts, so automatic moves are
    // excluded.
    if (controller.moveEvent.isActive() && controller.currentTask.getCurrentMode() == MoveTask.MoveMode.MANUAL) {
      return true;
    }

    return false;
  }

  /**
   * Returns whether an agent is attached but not seized by an operation
   */
  boolean isAttachedWithoutSeize() {
    if (attachedAgent != null && seizedAgent == null) {
      return true;
    }

    return false;
  }

  /**
   * Returns whether the robot is busy performing some movement or operation.
   */
  boolean isBusy() {
    if (isAttachedWithoutSeize() || isManualMoveActive()) {
      return true;
    }

    return false;
  }

  /**
   * Schedules a manual movement to the specified destination.
   *
   * @param destination the destination point
   * @param approachType the approach type for reaching the destination
   * @param movementDuration duration of the movement
   * @param timeUnits time units for the movement duration
   * @param state the robot state during the movement, pass {@code null} to keep the current one
   * @param safeHeight safe height to travel at during movement
   */
  public void createManualMoveEvent(Point destination, RobotApproachType approachType,
      double movementDuration, TimeUnits timeUnits, RobotState state, double safeHeight) {
    // Manual moves are refused while an operation holds an agent.
    if (controller.currentInfo != null) {
      controller.markup.getSpace().warning(Messages.WarningMessage.ROBOT_MOVE_IGNORED_ALREADY_OPERATING.getText(),
          controller.markup.getName(), controller.currentInfo.getAgent().getId());
      return;
    }

    controller.validateTargetPoint(destination);

    if (state == null) {
      state = controller.getRobotState();
    }

    if (state == RobotState.IDLE) {  // Nothing is going on, just indicate the movement
      state = RobotState.MOVING_IDLE;
    }

    // The state is saved only at the start of a chain of manual moves, so an interrupting move
    // keeps the state from before the first one. MOVING_HOME becomes IDLE because
    // startManualMovement stops the home movement, and it must not be restored afterwards.
    if (!isManualMoveActive()) {
      savedState = controller.getRobotState();

      if (savedState == RobotState.MOVING_HOME) {
        savedState = RobotState.IDLE;
      }
    }

    // Starts with zero delay, and the duration is converted to seconds.
    controller.create_ManualMoveEvent(0.0, destination, approachType,
        timeUnits.convertTo(movementDuration, AgentConstants.SECOND), safeHeight, state);
  }

  /**
   * Starts manual movement to the specified destination.
   *
   * @param destination the destination point
   * @param approachType the approach type for reaching the destination
   * @param movementDuration duration of the movement
   * @param state the robot state during the movement
   * @param safeHeight safe height to travel at during movement
   */
  protected void startManualMovement(Point destination, RobotApproachType approachType,
      double movementDuration, RobotState state, double safeHeight) {
    if (controller.getRobotState() == RobotState.MOVING_HOME)
      controller.stopHomeMovement();

    if (isManualMoveActive()) {
      controller.markup.getSpace().warning(Messages.WarningMessage.ROBOT_MOVE_INTERRUPTED_BY_MOVE.getText(),
          controller.markup.getName());

      // When a move is interrupted, a seized agent that was only attached for the previous move is
      // dropped, unless the new move transports it.
      if (attachedAgent != null && attachedAgent == seizedAgent && state != RobotState.TRANSPORTING) {
        clearAttachedAgent();
      }
    }

    double[] end = controller.getLinkEnd(6);
    Point current = new Point(end[0], end[1], end[2]);
    final RobotApproachType prevApproachType = controller.lastApproachType;

    // Comparing against the squared precision avoids a square root. The same point with the same
    // approach is a no-op that only warns.
    if (current.distanceSq(destination) < Math.pow(controller.precisionInPixels, 2)
        && prevApproachType == approachType) {
      controller.markup.getSpace().warning(Messages.WarningMessage.ROBOT_SAME_SOURCE_AND_DESTINATION.getText(),
          controller.markup.getName());
      return;
    }

    // The seized agent is not attached yet, attach it before transporting it.
    if (attachedAgent == null && seizedAgent != null
        && savedState == RobotState.WAITING && state == RobotState.TRANSPORTING) {
      attachAgentAnimation(seizedAgent);
    }

    if (attachedAgent != null && prevApproachType != approachType) {
      controller.markup.getSpace().warning(Messages.WarningMessage.ROBOT_CONFLICT_APPROACH_TYPE.getText(),
          attachedAgent.getId());
    }

    final MoveTask task = new MoveTask(movementDuration, controller.kinematic);
    final Point direction = RobotUtils.computeApproachDirectionFromPoint(destination, approachType, controller.kinematic);
    final Point prevDirection = RobotUtils.computeApproachDirectionFromPoint(current, prevApproachType, controller.kinematic);

    // Safe-height legs are added only for a real horizontal move or a change of approach.
    // safeHeight is in meters and becomes pixels above the robot base. For example, 2 m at 10 px/m
    // gives 20 px, and with the robot at z 5 on level 0 that leaves 15.
    if (current.distance2D(destination) > controller.precisionInPixels || prevApproachType != approachType) {
      double safeHeightZ = controller.markup.getSpace().toPixels(safeHeight, AgentConstants.METER)
          - (controller.markup.getZ() + controller.markup.getLevel().getZ());
      boolean fSuccess = true;
      // The &= operator does not short-circuit, so the destination leg is still added when the
      // first leg fails.
      fSuccess &= controller.addSafeHeightMovementIfNeeded(task, current, prevDirection, safeHeightZ, MoveTask.MoveMode.MANUAL);
      fSuccess &= controller.addSafeHeightMovementIfNeeded(task, destination, direction, safeHeightZ, MoveTask.MoveMode.MANUAL);

      if (!fSuccess)
        controller.markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_REACH_SAFE_HEIGHT.format(controller.markup.getName()));
    }

    task.addSegment(MoveTask.MoveMode.MANUAL, controller.computeTargetAngles(destination, direction));
    // This is stored before the task runs, so the next move compares its approach type against
    // this one.
    controller.lastApproachType = approachType;

    task.prepare();
    controller.currentTask = task;
    controller.executeCurrentTask();

    controller.changeState(state);
  }

  /**
   * Attaches an agent visually to the robot end effector. An agent can be attached only if it is
   * within reach of the end effector.
   *
   * @param item the item to attach
   */
  public void attachAgentAnimation(Agent item) {
    controller.checkAgentSpace(item);

    if (controller.isMoveEventActive()) {
      controller.markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_ATTACH_WHILE_MOVING.getText(),
          item.getId(), controller.markup.getName());
      return;
    }

    if (controller.currentInfo != null || (seizedAgent != null && seizedAgent != item))
      controller.markup.getSpace().error(Messages.ErrorMessage.ROBOT_SEIZED_CANNOT_ATTACH.getText(),
          item.getId(), controller.markup.getName(),
          controller.currentInfo != null ? controller.currentInfo.getAgent() : seizedAgent);
    if (attachedAgent != null) {
      controller.markup.getSpace().error(Messages.ErrorMessage.ROBOT_CANNOT_ATTACH_HAVE_ATTACHED.getText(),
          controller.markup.getName(), item.getId(), attachedAgent.getId());
      return;
    }

    RobotApproachType approachType = controller.lastApproachType;

    double[] end = controller.getLinkEnd(6);
    Point current = new Point(end[0], end[1], end[2]);
    Point req = controller.toLocalCoords(item.getXYZ());

    double length = controller.markup.getSpace().getScale().toPixels(item.getLength(), AgentConstants.METER);
    double width = controller.markup.getSpace().getScale().toPixels(item.getWidth(), AgentConstants.METER);
    double height = controller.markup.getSpace().getScale().toPixels(item.getHeight(), AgentConstants.METER);

    // The end effector must be within the item's diagonal horizontally and between its base and
    // top vertically, each with the precision as slack. For width 3 px and length 4 px, the
    // horizontal limit is 5 px.
    double maxHorizontalDist = Math.sqrt(width * width + length * length);
    if (current.distance2D(req) > maxHorizontalDist + controller.precisionInPixels ||
        current.z < req.z - controller.precisionInPixels || current.z > req.z + height + controller.precisionInPixels)
      controller.markup.getSpace().error(Messages.ErrorMessage.ROBOT_CANNOT_ATTACH_UNREACHABLE.getText(),
          controller.markup.getName(), item.getId());

    attachedAgent = item;
    RobotUtils.configureGripperForAgent(controller.markup, controller.kinematic, item, approachType);
    controller.pickup(item, approachType);

    // Marking the extension attached makes the agent's updatePosition follow the robot.
    RobotItemExtension ext = item.ext(RobotItemExtension.class);
    ext.setController(controller);
    ext.setAttached(true);
  }

  /**
   * Detaches the attached agent if there is one. Use only if the attached agent has not been
   * seized by an ongoing operation of this robot.
   */
  public void detachAgentAnimation() {
    if (attachedAgent == null) {
      controller.markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_DETACH_NO_ATTACHED_AGENT.getText(),
          controller.markup.getName());
      return;
    }

    if (controller.currentInfo != null)
      controller.markup.getSpace().error(Messages.ErrorMessage.ROBOT_CANNOT_DETACH_HAVE_SEIZED.getText(),
          controller.markup.getName());

    if (controller.isMoveEventActive()) {
      controller.markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_DETACH_WHILE_MOVING.getText(),
          attachedAgent.getId(), controller.markup.getName());
      return;
    }

    clearAttachedAgent();
  }

  private void clearAttachedAgent() {
    controller.updateCoordinates(attachedAgent);
    RobotItemExtension ext = attachedAgent.ext(RobotItemExtension.class);
    ext.setAttached(false);
    // A seized agent keeps its controller link so it can still be released if it is destroyed.
    // Only an agent that is not seized is unlinked.
    if (seizedAgent != attachedAgent) {
      ext.setController(null);
    }

    attachedAgent = null;
    controller.currentItem = null;
    RobotUtils.configureEndEffector(controller.markup, controller.kinematic);
  }

  protected void onManualMovementFinished() {
    // A seized agent that was attached only for this manual move is let go when the move ends.
    if (attachedAgent != null && attachedAgent == seizedAgent)
      clearAttachedAgent();

    if (controller.getRobotState() == RobotState.WAITING || controller.getRobotState() == savedState)
      controller.markup.onRobotMovementEnd();

    // Restores the state captured when the chain of manual moves began.
    controller.changeState(savedState);
  }

  protected Agent getAgent() {
    // Prefers the seized agent over one that is only attached.
    return seizedAgent != null ? seizedAgent : attachedAgent;
  }

  protected void release() {
    if (isManualMoveActive()) {
      controller.moveEvent.reset();
      controller.kinematic.stop();
      controller.kinematic.stopped = true;

      // After release no agent remains, so there is nothing to wait for.
      if (savedState == RobotState.WAITING)
        savedState = RobotState.IDLE;

      onManualMovementFinished();
    }

    // These fields are cleared only after onManualMovementFinished, which still reads them.
    seizedAgent = null;
    attachedAgent = null;
  }

}
