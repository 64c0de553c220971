package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * Base interface for data source of a flow statistics.
 */
public interface PedFlowStatisticsDataSource extends Serializable {
    /**
     * Calculates traffic.
     *
     * @see #intensity()
     * @return traffic value
     */
    double traffic();

    /**
     * Calculates intensity.
     *
     * @see #traffic()
     * @return intensity value
     */
    double intensity();

    /**
     * Resets accumulated statistics.
     */
    void reset();

    /**
     * Returns the number of counted pedestrians.
     * @return counted pedestrians amount
     */
    long countPeds();
}
