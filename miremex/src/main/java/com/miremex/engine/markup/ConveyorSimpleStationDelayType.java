package com.miremex.engine.markup;

/**
 * <p>
 *     Types of delay (for {@link ConveyorSimpleStation#setDelayType(ConveyorSimpleStationDelayType)}) manages
 *     the way {@link ConveyorSimpleStation} processes agents.</p>
 */
public enum ConveyorSimpleStationDelayType {
    /**
     * Delay lasts for a fixed time period
     */
    CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT,
    /**
     * Delay lasts until a user explicitly stops it using {@link ConveyorSimpleStation#stopProcess()}
     */
    CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL
}
