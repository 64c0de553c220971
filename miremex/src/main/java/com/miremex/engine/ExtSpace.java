/*
 * Declares the internal operations a space uses to track agents and moving agents, to take a GIS
 * map, and to expose its agents as a sized, indexable sequence.
 */
package com.miremex.engine;

import com.miremex.engine.presentation.ShapeGISMap;

import java.io.Serializable;

public interface ExtSpace extends AgentExtension {
    @MireMexInternalAPI void addAgent( Agent agent );

    @MireMexInternalAPI void removeAgent( Agent agent );

    @MireMexInternalAPI void addMovingAgent( MovingAgent agent );

    @MireMexInternalAPI boolean removeMovingAgent( MovingAgent agent );

    @MireMexInternalAPI void setupSpace( ShapeGISMap gisMap );

    ShapeGISMap getGISMap();

    @MireMexInternalAPI SpaceAgentIterable agents();

    /**
     * Agents can be read by index or by iteration.
     */
    interface SpaceAgentIterable extends Serializable, Iterable<Agent> {
        int size();
        Agent get( int index );
        boolean isEmpty();
    }
}
