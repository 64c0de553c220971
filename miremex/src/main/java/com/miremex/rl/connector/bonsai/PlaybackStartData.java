package com.miremex.rl.connector.bonsai;

/**
 * defines schema of the playback start message
 * @see Serializer#serializeClass(Class) <br>
 * 
 *
 */
public class PlaybackStartData {

}
