/*
 * Provides planar geometry helpers and setup routines for a robot arm model. The setup path builds
 * a RobotKinematic from a Robot's markup: links are checked, the end effector length is set, the
 * arm is posed at the initial end-effector point, and then the blocked zone limit is applied, each
 * step reporting problems through the robot's space. Approach directions and per-agent gripper
 * sizing adjust the same kinematic object later, and resolveNodePoint picks a pick or drop point,
 * falling back to a cached RobotNodeAccessor when an area node point cannot be reached.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Robot;
import com.miremex.engine.markup.RobotApproachType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RobotUtils implements Serializable {

	/**
	 * Unit in which agent sizes are read before they are converted to space pixels.
	 */
	final static LengthUnits units = LengthUnits.METER;
	final static double DEFAULT_LIMIT = 10;
	final static double HALF = 0.5;

	@SuppressWarnings("unused")
	static boolean circleIntersectsRect(Point cRect, double height, double width, double a, Point cCircle, double r) {
		double t, x, y, nrX, nrY;
		Point cnt;

		cnt = new Point(cCircle).sub(cRect);
		// Rotate the vector into the rectangle's frame
		PointCalculator.rotate(cnt, -a);

		// Rectangle half sizes
		x = width / 2;
		y = height / 2;

		// Vector from the nearest rectangle point to the circle center
		t = Math.max(-x, Math.min(cnt.x, x));
		nrX = cnt.x - t;
		t = Math.max(-y, Math.min(cnt.y, y));
		nrY = cnt.y - t;

		return (Math.pow(nrX, 2) + Math.pow(nrY,2)) <= Math.pow(r, 2.0);
	}

	@SuppressWarnings("unused")
	static Point nearestEdgePoint(Point cRect, double height, double width, double a, Point patient) {
		Point cp, p;

		p = new Point(patient).sub(cRect);
		// Rotate the vector into the rectangle's frame
		PointCalculator.rotate(p, -a);

		double cornerX = width / 2;
		double cornerY = height / 2;

		if (p.x > 0) {
			if (p.y > 0) {
				cp = Math.pow(p.x - cornerX, 2) + Math.pow(p.y, 2) < Math.pow(p.x, 2) + Math.pow(p.y - cornerY, 2) ? new Point(cornerX, 0) : new Point(0, cornerY);
			} else {
				cp = Math.pow(p.x - width / 2, 2) + Math.pow(p.y, 2) < Math.pow(p.x, 2) + Math.pow(p.y + height / 2, 2) ? new Point(cornerX, 0) : new Point(0, -cornerY);
			}
		} else {
			if (p.y > 0) {
				cp = Math.pow(p.x + cornerX, 2) + Math.pow(p.y, 2) < Math.pow(p.x, 2) + Math.pow(p.y - cornerY, 2) ? new Point(-cornerX, 0) : new Point(0, cornerY);
			} else {
				cp = Math.pow(p.x + width / 2, 2) + Math.pow(p.y, 2) < Math.pow(p.x, 2) + Math.pow(p.y + height / 2, 2) ? new Point(-cornerX, 0) : new Point(0, -cornerY);
			}
		}

		PointCalculator.rotate(cp, a);
		cp.add(cRect);

		return cp;
	}


	/**
	 * Both segment ends and the center are rotated by -a, so the axis-aligned quad built below is
	 * in the same frame; the result is rotated back by a.
	 */
	static Point findSegmentRectIntersection(Point cRect, double height, double width, double a, Point start, Point end) {
		Point p0, p1, cr, q0, q1;
		double dx, dy;
		Point cp = null;
		int i;

		// Rotate all points into the rectangle's frame
		p0 = new Point(start);
		p1 = new Point(end);
		cr = new Point(cRect);
		PointCalculator.rotate(p0, -a);
		PointCalculator.rotate(p1, -a);
		PointCalculator.rotate(cr, -a);

		dx = width / 2;
		dy = height / 2;
		Point[] quad = new Point[] {
				new Point(cr.x + dx, cr.y + dy),// right top
				new Point(cr.x + dx, cr.y - dy), // right bottom
				new Point(cr.x - dx, cr.y - dy), // left bottom
				new Point(cr.x - dx, cr.y + dy), // left top
		};

		GeometryUtils.Point p;
		for (i = 0; i < 4; i++) {
			q0 = quad[i];
			q1 = quad[(i + 1) % 4];

			p = GeometryUtils.intersectionSegments(q0.x, q0.y, q1.x, q1.y, p0.x, p0.y, p1.x, p1.y, true);

			if (p != null) {
				if (cp == null) {
					cp = new Point(p.getX(), p.getY(), cr.z);
				} else {
					cp.x = (cp.x + p.getX()) / 2;
					cp.y = (cp.y + p.getY()) / 2;
				}
			}
		}

		if (cp != null) {
			PointCalculator.rotate(cp, a);
		}
		return cp;
	}

	/**
	 * Like findSegmentRectIntersection, but keeps every edge hit, in edge order starting from the
	 * right edge, instead of averaging them; the list is empty when nothing is hit.
	 */
	static List<Point> findSegmentRectIntersections(Point cRect, double height, double width, double a, Point start, Point end) {
		Point p0, p1, q0, q1;
		double dx, dy;
		int i;

		// Rotate all points into the rectangle's frame
		p0 = new Point(start);
		p1 = new Point(end);
		Point cr = new Point(cRect);
		PointCalculator.rotate(p0, -a);
		PointCalculator.rotate(p1, -a);
		PointCalculator.rotate(cr, -a);

		dx = width / 2;
		dy = height / 2;
		Point[] quad = new Point[] {
				new Point(cr.x + dx, cr.y + dy),// right top
				new Point(cr.x + dx, cr.y - dy), // right bottom
				new Point(cr.x - dx, cr.y - dy), // left bottom
				new Point(cr.x - dx, cr.y + dy), // left top
		};

		List<Point> cp = new ArrayList<>();

		GeometryUtils.Point p;
		for (i = 0; i < 4; i++) {
			q0 = quad[i];
			q1 = quad[(i + 1) % 4];

			p = GeometryUtils.intersectionSegments(q0.x, q0.y, q1.x, q1.y, p0.x, p0.y, p1.x, p1.y, true);

			if (p != null) {
				cp.add(new Point(p.getX(), p.getY(), cr.getZ()));
			}
		}

		cp.forEach(pt -> PointCalculator.rotate(pt, a));

		return cp;
	}

	static RobotKinematic createKinematic(Robot rb) {
		// A link of zero or negative length is reported but does not stop the kinematic from being
		// built.
		if(Arrays.stream(rb.getLinksLength()).anyMatch(x -> x <= 0)) {
			rb.getSpace().error(Messages.ErrorMessage.ROBOT_NON_POSITIVE_LINK_LENGTH.format(rb.getName()));
		}

		RobotKinematic k = new RobotKinematic(rb.getLinksLength());
		// End effector length must be set before posing, because setInitialPosition solves for the
		// tip position that includes it.
		configureEndEffector(rb, k);
		setInitialPosition(rb, k);
		applyBlockedZone(rb, k);
		return k;
	}

	static RobotKinematicController createKinematicController(Robot robot, RobotController_xjal robotController) {
		RobotKinematicController kinematic = new RobotKinematicController(robot.getLinksLength(), robotController);
		// set initial kinematic state
		configureEndEffector(robot, kinematic);
		setInitialPosition(robot, kinematic);
		applyBlockedZone(robot, kinematic);
		kinematic.initialize();
		return kinematic;
	}

	/**
	 * Only half the gripper length is used, since the object sits between the fingers; end
	 * effector values not listed leave the length unchanged.
	 */
	@SuppressWarnings("incomplete-switch")
    static void configureEndEffector(Robot robot, RobotKinematic kinematic) {

		switch (robot.getEndEffector()) {
			case ROBOT_END_EFFECTOR_GRIPPER:
				kinematic.setEndEffectorLength(0.5 * robot.getGripperLength());
				break;
			case ROBOT_END_EFFECTOR_WELDING_GUN:
				kinematic.setEndEffectorLength(robot.getWeldingGunLength());
				break;
			case ROBOT_END_EFFECTOR_VACUUM_GRIPPER:
				kinematic.setEndEffectorLength(robot.getVacuumGripperHeightInPixels());
				break;
			case ROBOT_END_EFFECTOR_NONE:
				kinematic.setEndEffectorLength(0);
				break;
		}
	}

	private static void setInitialPosition(Robot robot, RobotKinematic kinematic) {
		Point initPosition;

		initPosition = new Point(robot.getInitialEndEffectorX(), robot.getInitialEndEffectorY(), robot.getInitialEndEffectorZ());
		// The target becomes relative to the robot base; the reach check below measures only its
		// XY distance. The body direction (0, 0, -1) points the tool straight down.
		Point relativePosition = new Point(initPosition.x - robot.getX(), initPosition.y - robot.getY(), initPosition.z - robot.getZ());
		Point defaultBodyDirection = new Point(0, 0, -1);

		if (relativePosition.distance2D(new Point(0, 0)) > robot.getMaxArmReach()) {
		    robot.getSpace().error(Messages.ErrorMessage.ROBOT_INITIAL_POSITION_OUTSIDE_MAX_REACH.format(robot.getName(), initPosition.toString()));
		}

		kinematic.setToPoint(relativePosition, defaultBodyDirection);

		if (kinematic.isInvalid()) {
			robot.getSpace().error(Messages.ErrorMessage.ROBOT_INITIAL_POSITION_UNREACHABLE.format(robot.getName(), initPosition.toString()));
		}
	}

	private static void applyBlockedZone(Robot robot, RobotKinematic kinematic) {
		// blocked zone processing
		if (robot.isBlockedZoneEnabled()) {
			// Joint 0 is limited to the sector from the end of the blocked zone round to its start
			// plus a full turn, e.g. start 0 and angle pi/2 allow [pi/2, 2pi].
			kinematic.setAngleLimit(0, robot.getBlockedZoneStartAngle() + robot.getBlockedZoneAngle(), robot.getBlockedZoneStartAngle() + 6.283185307179586);
			// A NaN result means no angle within the limits is available for the current base
			// angle, which is reported as the initial position lying in the blocked zone.
			double ang = kinematic.findAngleWithinLimits(kinematic.getQ1(), 0);
			if (Double.isNaN(ang)) {
				Point initPosition = new Point(robot.getInitialEndEffectorX(), robot.getInitialEndEffectorY(), robot.getInitialEndEffectorZ());
				robot.getSpace().error(Messages.ErrorMessage.ROBOT_INITIAL_POSITION_IN_BLOCKED_ZONE.format(robot.getName(), initPosition.toString()));
			} else {
				kinematic.setQ1(ang);
			}
		}
	}

	@SuppressWarnings("incomplete-switch")
    static Point computeApproachDirection(Point pick, Point drop, RobotApproachType approachType, RobotKinematic kinematic) {
		Point result = null;
		switch (approachType) {
			case ROBOT_APPROACH_TOP_SIDE:
				result = new Point(0, 0, -1);
				break;
			case ROBOT_APPROACH_NEAREST_SIDE:
				// Squared distances under about 1e-14 count as being at the base, where the pick
				// point gives no direction.
				if (pick.distanceSq2D(new Point()) < 9.999999999999998e-15) {
					// at robot center - use drop direction or current robot orientation
					if (drop != null && drop != pick && drop.distanceSq2D(new Point()) > 9.999999999999998e-15) {
						// return vector to drop
						result = new Point(drop.x, drop.y, 0);
					} else {
						double ang = kinematic.getCurrentAngles()[0];
						// Falls back to the reverse of the current base joint angle.
						result = new Point(-Math.cos(ang), -Math.sin(ang));
					}
				} else {
					// reverse the pick direction if the drop point is at the center or on the opposite side
					if (drop != null && drop != pick && (drop.distanceSq2D(new Point()) < 9.999999999999998e-15 || (drop.x * pick.x + drop.y * pick.y) < 0)) {
						result = new Point(-pick.x, -pick.y, 0);
					} else {
						result = new Point(pick.x, pick.y, 0);
					}
				}
				break;
		}
		return result;
	}

	static Point computeApproachDirectionFromPoint(Point point, RobotApproachType approachType, RobotKinematic kinematic) {
		return computeApproachDirection(point, null, approachType, kinematic);
	}

	/**
	 * Update kinematics settings by agent properties
	 *
	 * @param robot
	 * @param kinematic
	 * @param agent
	 * @param approachType
	 */
	@SuppressWarnings("incomplete-switch")
  static void configureGripperForAgent(Robot robot, RobotKinematic kinematic, Agent agent, RobotApproachType approachType) {
		// For a gripper, the length is the gripper length minus the smaller of half the gripper
		// and half the object. Example: gripper 40 px and object 20 px give 30, while object 60 px
		// gives 20. Other end effectors are reset to their fixed lengths.
		switch (robot.getEndEffector()) {
			case ROBOT_END_EFFECTOR_GRIPPER:
				double size;
				switch (approachType) {
					case ROBOT_APPROACH_TOP_SIDE:
						size = agent.getHeight(units);
						break;
					case ROBOT_APPROACH_NEAREST_SIDE:
						size = agent.getLength(units);
						break;
					default:
						throw robot.getSpace().error("Internal error: unexpected enum value  " + approachType);
				}
				double objectHeight = toPixelLength(robot, size);
				double g = robot.getGripperLength();
				double h = g * RobotUtils.HALF;
				if (h > objectHeight / 2) {
					kinematic.setEndEffectorLength(g - objectHeight / 2);
				} else {
					kinematic.setEndEffectorLength(g - h);
				}
				// Gripper width is taken in meters, not pixels.
				robot.setGripperWidth(agent.getWidth(units));
				break;
			case ROBOT_END_EFFECTOR_NONE:
			case ROBOT_END_EFFECTOR_WELDING_GUN:
			case ROBOT_END_EFFECTOR_VACUUM_GRIPPER:
				configureEndEffector(robot, kinematic);
				break;
		}
	}

	private static double toPixelLength(Robot robot, double length) {
		return robot.getSpace().getScale().toPixels(length, units);
	}

	/*
	 * Resolves a point on the node; for an area node, a point out of reach or in the blocked zone
	 * is replaced by one supplied by the node accessor, if any
	 */
	static Point resolveNodePoint(Node node, RobotController_xjal robotController, Agent agent) {
		// An agent's own position on the node is used when one is given; otherwise a random
		// interior point is chosen.
		Point nodePoint = agent != null ? node.getPosition(agent.getId(), 100, null)
				: node.randomPointInside();
		Point localPoint = robotController.toLocalCoords(nodePoint);

		if (node instanceof AreaNode) {
			AreaNode areaNode = (AreaNode) node;
			boolean outZone = robotController.isWithinBlockedZone(localPoint)
					||  localPoint.distance(0, 0, localPoint.getZ()) > robotController.markup.getMaxArmReach();
			if (outZone) {
				// One accessor is created lazily per area node and kept in the controller's map
				// for reuse.
				RobotNodeAccessor accessor = robotController.nodeAccessors.computeIfAbsent(areaNode, f -> new RobotNodeAccessor(robotController, f));
				Point accessorPoint = agent != null ? accessor.getPoint(agent.ext(AgentConstants.EXT_ENTITY).getId()) : accessor.getPoint();

				if (accessorPoint != null) {
					// If the accessor finds no point, the original, possibly unreachable point is
					// returned.
					nodePoint = robotController.toAbsoluteCoords(accessorPoint);
				}
			}
		}
		return nodePoint;
	}

	/**
	 * Shortcut to the robot extension attached to an agent.
	 */
	public static RobotItemExtension ext (Agent a) {return a.ext(RobotItemExtension.class);}
}
