package com.miremex.rl.connector.bonsai;

/***
 * platform-specific class.
 * @see com.miremex.rl.connector.bonsai.EpisodeStartData<br>
 * <p>
 * Holds the callback time of an idle event
 * 
 *
 */
public class IdleData {
    /**
     * Primitive int, so Serializer writes it in the Number category.
     */
    public int callbackTime;
}
