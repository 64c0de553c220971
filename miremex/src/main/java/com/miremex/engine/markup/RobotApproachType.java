/*
 * Names the sides from which a robot's end effector may approach a target; Robot passes it to its
 * canReach and move calls.
 */
package com.miremex.engine.markup;

public enum RobotApproachType {
    ROBOT_APPROACH_TOP_SIDE,
    ROBOT_APPROACH_NEAREST_SIDE
}
