package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 * An enum to determine which {@link ISignalable} elements are controlled by some {@link TrafficLight}.
 */
@MireMexInternalAPI
public enum TrafficLightType {
    STOP_LINE,
    LANE_CONNECTOR;
    
    @MireMexInternalAPI
    public static TrafficLightType valueOf(Class<?> signalableClass){
        // Uses exact class equality, so a subclass of StopLine or RoadLanesConnector throws
        // IllegalArgumentException.
        if (signalableClass.equals(StopLine.class)) {
            return STOP_LINE;
        } else if (signalableClass.equals(RoadLanesConnector.class)) { 
            return LANE_CONNECTOR;
        } else {
            throw new IllegalArgumentException("No enum constant for " + signalableClass);
        }
    }
}
