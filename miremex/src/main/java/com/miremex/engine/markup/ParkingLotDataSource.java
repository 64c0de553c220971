package com.miremex.engine.markup;

import com.miremex.engine.Agent;

/**
 * Adapter for {@link ParkingLot} parking spaces management.
 */
public interface ParkingLotDataSource extends RoadBasicDataSource {

    /**
     * Retrieves current number of free spaces in the parking lot
     *
     * @return number of free spaces
     */
    int nFree();

    /**
     * Retrieves random index of free parking lot space index
     *
     * @return random index of free parking lot space
     */
    int randomFreeSpaceIndex();

    /**
     * Retrieves index of parking lot space that is assigned to the specified agent
     *
     * @param elem agent to search with
     *
     * @return index of parking lot space to the specified agent
     */
    int getParkingSpaceIndex(Agent elem);

    /**
     * Retrieves an agent that occupies the parking lot space
     *
     * @param spaceIndex index of parking lot space
     *
     * @return the agent that occupies the parking lot space
     */
    Agent getCarOnSpace(int spaceIndex);

    /**
     * Returns the array with free parking spaces indexes
     *
     * @return the array with free parking spaces indexes
     */
    int[] getFreeSpaceIndexes();
}
