package com.miremex.engine.markup;

/**
 * <p>
 *     Modes of processing of the marker {@link ConveyorSimpleStation}.
 *     The marker can be set either in 'Immediate Processing' or 'Batch Processing' mode.
 * </p>
 */
public enum ConveyorSimpleStationProcessingMode {
    /**
     * Processing of the agent starts when it enters the station.
     */
    SIMPLE_STATION_PROCESSING_WHEN_AGENT_ENTERS,

    /**
     * The marker waits until the station is full.
     *
     * <p>The number of agents is defined by {@link ConveyorSimpleStation#getCapacity()}.
     *
     * <p>When the station is full, the marker processes its agents simultaneously.
     */
    SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL
}
