package com.miremex.engine.markup;

/**
 * Describes how to calculate position of an agent within a conveyor custom station.
 */
public enum ConveyorCustomStationAgentLocation
{
    /**
     * The agent is kept at the nearest point on the conveyor while it stays in the station.
     */
    CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR,

    /** The position of an agent within a custom station is the center point of the station. */
    CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER,

    /** The agent is placed at a random point inside the station. */
    CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM
}
