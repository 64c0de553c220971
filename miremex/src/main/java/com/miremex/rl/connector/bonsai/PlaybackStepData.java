package com.miremex.rl.connector.bonsai;

/**
 * defines schema of the playback step message
 * @see Serializer#serializeClass(Class) <br>
 * 
 *
 */
public class PlaybackStepData {

}
