package com.miremex.engine.markup;

/**
 * Type of robot end effector
 */
public enum RobotEndEffector {
    /**
     * The installed tool. NONE is what uninstallEndEffector installs.
     */
    ROBOT_END_EFFECTOR_GRIPPER,
    ROBOT_END_EFFECTOR_NONE,
    ROBOT_END_EFFECTOR_VACUUM_GRIPPER,
    ROBOT_END_EFFECTOR_WELDING_GUN;
}
