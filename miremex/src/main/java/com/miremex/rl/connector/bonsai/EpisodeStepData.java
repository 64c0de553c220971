package com.miremex.rl.connector.bonsai;

import com.miremex.rl.data.Action;

/**
 * platform-specific class.
 * @see com.miremex.rl.connector.bonsai.EpisodeStartData<br>
 * <p>
 * Holds the action of an episode step
 * 
 *
 */
public class EpisodeStepData<T extends Action> {
    /**
     * Public, with the type of the caller's Action subclass.
     */
    public T action;
}
