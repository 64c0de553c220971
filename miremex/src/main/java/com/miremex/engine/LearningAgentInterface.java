package com.miremex.engine;

import java.io.Serializable;

/**
 * Interface to implement custom RL agents.
 */

public  interface LearningAgentInterface<O,A,C> extends  Serializable {

    /**
     * Returns actions based on specified observations and expected rewards
     * @param observations the observations
     * @param rewards the expected rewards
     * @return the actions to take
     */
    A takeAction(O observations, A rewards);
}
