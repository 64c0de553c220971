package com.miremex.rl.connector.bonsai;

/**
 * defines schema of the episode finish message
 * @see Serializer#serializeClass(Class)<br>
 * 
 */
public class EpisodeFinishData {
    /**
     * Public, so Serializer lists it through getFields.
     */
    public EpisodeFinishReason reason;
}
