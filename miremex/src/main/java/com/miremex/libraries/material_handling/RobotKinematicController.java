package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.markup.RobotApproachType;

/**
 * The robot's kinematic chain in motion: a movement turns every joint linearly from its angles at
 * the start to the target angles over the movement's duration (seconds of the owner's model time),
 * and the carried item follows the tool point.
 */
class RobotKinematicController extends RobotKinematic {
  private static final long serialVersionUID = 1L;

  private final Agent owner;
  /** Set while the arm must watch for collisions; cleared for descents onto the target. */
  boolean checkCollisions = true;
  boolean stopped = true;
  private double[] startAngles;
  private double[] targetAngles;
  private double startTime;
  private double duration;
  private Agent item;
  private double[] itemPosition;
  private double[] itemRotation;

  RobotKinematicController(double[] links, Agent owner) {
    super(links);
    this.owner = owner;
  }

  /**
   * Takes the configured pose as the resting pose.
   */
  void initialize() {
    stopped = true;
    targetAngles = super.getCurrentAngles();
  }

  /**
   * The approach type is already in the target angles.
   */
  void startMovement(double[] angles, double duration, RobotApproachType approach) {
    this.startAngles = getCurrentAngles();
    this.targetAngles = angles;
    this.startTime = owner.time(AgentConstants.SECOND);
    this.duration = duration;
    this.stopped = false;
  }

  /**
   * The angles at the owner's current time: interpolated while moving.
   */
  @Override
  double[] getCurrentAngles() {
    if (!stopped) {
      double fraction = duration <= 0 ? 1 : Math.min(1, (owner.time(AgentConstants.SECOND) - startTime) / duration);
      double[] angles = new double[startAngles.length];
      for (int i = 0; i < angles.length; i++) {
        angles[i] = startAngles[i] + (targetAngles[i] - startAngles[i]) * fraction;
      }
      setAngles(angles);
    }
    return super.getCurrentAngles();
  }

  /**
   * Holds the arm in the pose it has reached now.
   */
  void stop() {
    getCurrentAngles();
    startAngles = targetAngles = super.getCurrentAngles();
  }

  void stopMovement() {
    stop();
    stopped = true;
  }

  /**
   * The approach type is already in the angles the controller computed for it.
   */
  void attachItem(Agent item, RobotApproachType approach) {
    this.item = item;
  }

  /**
   * Places the carried item at the tool point with the tool's rotation. The flag is not used by
   * this controller: the pose is always taken at the current angles.
   */
  void updateItemPose(boolean ignored) {
    if (item == null) {
      return;
    }
    getCurrentAngles();
    itemPosition = getXYZ(FRAME_COUNT);
    itemRotation = getRotations(LINK_COUNT - 1);
  }

  double[] getItemPosition() {
    return itemPosition;
  }

  double[] getItemRotation() {
    return itemRotation;
  }
}
