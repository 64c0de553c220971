package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.List;

/**
 * Source of queue and service state for {@link ServiceBase}.
 */
public interface ServiceDataSource<Q extends QueueUnit> extends Serializable {

    /**
     * Returns the current size of the given queue
     */
    int queueSize(Q queue);

    /**
     * Returns the peds in the given queue.
     *
     * @param queue A queue.
     * @return List of peds in the given queue.
     */
    List<Agent> getPeds(Q queue);

    /**
     * Gets the queue closest to the given service unit
     */
    Q getClosestQueue(ServiceUnit<Q> unit);

    /**
     * Gets the closest queue which is not empty
     */
    Q getClosestQueueNotEmpty(ServiceUnit<Q> unit);

    /**
     * Gets the queue which is currently the shortest
     */
    Q getShortestQueue(Agent pedestrian, boolean correctThroughput);

    /**
     * Gets the queue which is currently the longest
     */
    Q getLongestQueue(ServiceUnit<Q> unit);

    /**
     * Suspension state is kept per unit by the source, not by the unit.
     */
    boolean isServiceSuspended(ServiceUnit<Q> unit);

    void setServiceSuspended(ServiceUnit<Q> unit, boolean suspend);

    void onQueueCapacityChanged(Q queue);

    /**
     * May return NaN. ServiceBase.getUtilization counts such a unit as 0.
     */
    double getServiceUtilization(ServiceUnit<Q> unit);

    /**
     * Called once per unit by ServiceBase.resetStats.
     */
    void resetServiceStats(ServiceUnit<Q> unit);
}
