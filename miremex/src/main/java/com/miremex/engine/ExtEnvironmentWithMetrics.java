package com.miremex.engine;

/**
 * Extended API interface for agent environment which arranges agent based on metrics
 *
 * To avoid confusions, please use this properties introducing new methods and try preserving the structure of this interface.
 */
public interface ExtEnvironmentWithMetrics extends ExtEnvironmentInteractive {
    /**
     * maxDistance is the range read back by getNetworkConnectionRange().
     */
    void setNetworkAllInRange( double maxDistance );

    double getNetworkConnectionRange();

    /**
     * Internal API, paired with the range given to setNetworkAllInRange.
     */
    @MireMexInternalAPI
    void connectAllInRange_xjal();
}
