package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.Collection;

/**
 * An interface that defines the source of pedestrians for the layer
 */
public interface LevelDataSource extends Serializable
{
    /**
     * Returns the collection of peds.
     */
    Collection<Agent> getPeds();
    
    /**
     * Returns the number of pedestrians on the level.
     */
    int size(); 
}
