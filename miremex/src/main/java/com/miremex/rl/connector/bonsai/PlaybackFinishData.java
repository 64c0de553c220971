package com.miremex.rl.connector.bonsai;

/**
 * defines schema of the playback finish message
 * @see Serializer#serializeClass(Class) <br>
 * 
 *
 */
public class PlaybackFinishData {
}
