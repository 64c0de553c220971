package com.miremex.engine.markup;

/**
 * The states of robot
 */
public enum RobotState {
    /**
     * A non-IDLE state keeps joint poses streaming to the client.
     */
    IDLE,
    MOVING_TO_AGENT,
    TRANSPORTING,
    PROCESSING,
    MOVING_HOME,
    WAITING,
    MOVING_IDLE;
}
