package com.miremex.rl.connector.bonsai;

/**
 * Episode finish reasons <br>
 * 
 */
public enum EpisodeFinishReason {
    /**
     * Ordinals follow this order, LessonChanged 0 to Invalid 4; reordering changes them.
     */
    LessonChanged, Terminal, Interrupted, Unspecified, Invalid
}
