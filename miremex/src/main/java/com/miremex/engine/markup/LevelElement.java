package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Represents animation element placed on some level
 */
public interface LevelElement extends AggregatableAnimationElement, HasLevel
{
    /**
     * FOR INTERNAL USE ONLY! Sets level to the given object 
     */
    @MireMexInternalAPI
    void setLevel(Level level);
}
