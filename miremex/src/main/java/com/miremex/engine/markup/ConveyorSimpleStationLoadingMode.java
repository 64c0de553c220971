package com.miremex.engine.markup;

/**
 * <p>Enumeration used to model options of loading agent(s) onto the simple station</p>
 */
public enum ConveyorSimpleStationLoadingMode {
    /**
     * At this mode, the node tries to load a next agent
     * at the moment the last agent leaves the node.
     */
    SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING,
    /**
     * At this mode, the node starts to load an agent simultaneously with unloading a processed agent.
     */
    SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING
}
