package com.miremex.rl.connector.bonsai;

/***
 * platform-specific class.
 * @see com.miremex.rl.connector.bonsai.EpisodeStartData<br>
 * <p>
 * Holds an unregister event, which ends the simulator's session
 *
 */
public class UnregisterData {
}
