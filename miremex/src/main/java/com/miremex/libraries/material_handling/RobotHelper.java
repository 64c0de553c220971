/*
 * Tests a robot arm's reach circle and blocked-zone boundary rays against one agent's footprint
 * rectangle, in coordinates where the robot sits at ORIGIN. The constructor reads the reach and
 * blocked-zone angles from the robot markup once, while updateAgent loads the agent's size in
 * pixels, its position relative to the robot and its rotation. updateAgent must run before any
 * query, because the query methods pass that agent state, with ORIGIN as the centre, to
 * RobotUtils.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Robot;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Stream;

class RobotHelper implements Serializable {

  /**
   * The robot's own position, since agentPosition is shifted by robotXYZ.
   */
  static final Point ORIGIN = new Point(0.0, 0.0, 0.0);

  @MireMexCustomSerialization private transient Agent agent;
  private double length;
  private double width;
  private double height;
  private Point agentPosition;
  private double agentRotation;
  @MireMexCustomSerialization private transient Robot markup;
  private Point robotXYZ;
  private double maxArmReach;
  private double blockedZoneStartAngle;
  private double blockedZoneEndAngle;
  Point blockedZoneStartPoint;
  Point blockedZoneEndPoint;

  private static final long serialVersionUID = 1L;

  RobotHelper(Robot markup) {
    this.markup = markup;
    this.robotXYZ = markup.getXYZ();
    this.maxArmReach = markup.getMaxArmReach();
    this.blockedZoneStartAngle = markup.getBlockedZoneStartAngle();
    // The end angle is the start plus the zone's span, so a start of 0 and a span of π/2 give an
    // end of π/2.
    this.blockedZoneEndAngle = markup.getBlockedZoneStartAngle() + markup.getBlockedZoneAngle();

    // Each boundary point lies on the reach circle at its angle, so a reach of 100 and an angle of
    // 0 give (100, 0).
    blockedZoneStartPoint = new Point(
        maxArmReach * Math.cos(blockedZoneStartAngle),
        maxArmReach * Math.sin(blockedZoneStartAngle)
    );
    blockedZoneEndPoint = new Point(
        maxArmReach * Math.cos(blockedZoneEndAngle),
        maxArmReach * Math.sin(blockedZoneEndAngle)
    );
  }

  /**
   * Returns this so a query can be chained, as in updateAgent(a).isArmCollidingWithAgent().
   */
  RobotHelper updateAgent(Agent p_agent) {
    agent = p_agent;

    // Sizes are converted from meters to pixels through the space scale so they match the pixel
    // positions.
    length = markup.getSpace().getScale().toPixels(p_agent.getLength(), AgentConstants.METER);
    width = markup.getSpace().getScale().toPixels(p_agent.getWidth(), AgentConstants.METER);
    height = markup.getSpace().getScale().toPixels(p_agent.getHeight(), AgentConstants.METER);
    agentPosition = new Point(p_agent.getXYZ());
    // Subtracting the robot position makes the agent position relative to ORIGIN.
    agentPosition.sub(robotXYZ);
    agentRotation = p_agent.getRotation();

    return this;
  }

  boolean isArmCollidingWithAgent() {
    return RobotUtils.circleIntersectsRect(agentPosition, width, length, agentRotation, ORIGIN, maxArmReach);
  }

  Point findBlockingPoint() {
    return RobotUtils.nearestEdgePoint(agentPosition, width, length, agentRotation, ORIGIN);
  }

  /**
   * Gathers every crossing of both boundary segments with the rectangle and returns the one
   * nearest the robot, or null if there is none; the comparator casts the signum of the
   * squared-distance difference to -1, 0 or 1.
   */
  Point findNearestBlockedZonePoint() {
    List<Point> start_points = RobotUtils.findSegmentRectIntersections(agentPosition, width, length,
        agentRotation, ORIGIN, blockedZoneStartPoint);
    List<Point> end_points = RobotUtils.findSegmentRectIntersections(agentPosition, width, length,
        agentRotation, ORIGIN, blockedZoneEndPoint);

    return Stream.concat(start_points.stream(), end_points.stream())
        .min((a, b) -> (int) Math.signum(a.distanceSq(ORIGIN) - b.distanceSq(ORIGIN))).orElse(null);
  }

  /**
   * Takes at most one crossing per boundary segment and returns null only if neither hits; on
   * equal distances the strict comparison picks the end point.
   */
  Point findNearestBoundaryPoint() {
    Point start_boundry_point = RobotUtils.findSegmentRectIntersection(agentPosition, width, length,
        agentRotation, ORIGIN, blockedZoneStartPoint);
    Point end_boundary_point = RobotUtils.findSegmentRectIntersection(agentPosition, width, length,
        agentRotation, ORIGIN, blockedZoneEndPoint);

    if (start_boundry_point == null)
      return end_boundary_point;
    else if (end_boundary_point == null)
      return start_boundry_point;
    else
      return start_boundry_point.distanceSq(ORIGIN) < end_boundary_point.distanceSq(ORIGIN)
          ? start_boundry_point : end_boundary_point;
  }

  double getHeight() {
    return height;
  }

  double getWidth() {
    return width;
  }

  double getLength() {
    return length;
  }

}
