package com.miremex.rl.connector.bonsai;

/**
 * A result of communicating observations to Bonsai brain.
 * <p/>
 * Response types:
 * {@link ResponseType#NEW_STEP NEW_STEP}: an action is received and the current episode continues.<br>
 * {@link ResponseType#NEW_EPISODE NEW_EPISODE}: the current episode ends and a new model is created for the next one<br>
 * {@link ResponseType#STOP_LEARNING STOP_LEARNING}: learning is stopped <br>
 * 
 */
interface Response {
    /**
     * Callers switch on this and treat anything but NEW_STEP as the end of the episode.
     */
    ResponseType type();
    enum ResponseType { NEW_STEP, NEW_EPISODE, STOP_LEARNING }
}
