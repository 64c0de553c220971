package com.miremex.engine.markup;

/**
 * <p>Possible operating states of the simple station</p>
 */
public enum ConveyorSimpleStationState {
    /**
     * Station has no agents to process
     */
    IDLE,
    /**
     * An agent has arrived to the station, resources are being requested
     */
    WAITING_FOR_RESOURCES,
    /**
     * An agent is being processed
     */
    PROCESSING,
    /**
     * The station is undergoing a maintenance downtime
     * configured in the {@link ConveyorSimpleStation#setDowntimeBlocks(IDowntime[]) downtime settings}
     */
    MAINTENANCE,
    /**
     * The station is in a failed state, e.g. because of a manual failure call {@link ConveyorSimpleStation#fail()}
     */
    FAILED,
    /**
     * The station is in a custom downtime state
     */
    CUSTOM_DOWNTIME
}
