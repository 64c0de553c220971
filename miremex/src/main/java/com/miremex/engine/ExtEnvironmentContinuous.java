package com.miremex.engine;

/**
 * Extended API interface for continuous space environment.
 *
 * To avoid confusions, please use this properties introducing new methods
 * and try preserving the structure of this interface.
 */
public interface ExtEnvironmentContinuous extends ExtEnvironmentInteractive, ExtEnvironmentWithLayout, ExtEnvironmentWithMetrics, ExtWithSpaceType {

    /**
     * Two-dimensional form; the three-argument overload also takes a depth.
     */
    void setupSpace( double width, double height );

    void setupSpace( double width, double height, double depth );

    double      spaceWidth();
    double      spaceHeight();
    double      spaceZHeight();
    Point       randomPointOfSpace();
}
