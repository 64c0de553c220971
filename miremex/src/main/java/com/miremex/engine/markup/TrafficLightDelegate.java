package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Turns a {@link TrafficLight} on and off and switches its phases.
 * Used by {@link TrafficLight}. Should not be called by the model code.
 */
@MireMexInternalAPI
public interface TrafficLightDelegate {
    /**
     * resumingLeftPhaseTime is in model time units, as passed by TrafficLight.turnOn(double).
     */
    void turnOn(double resumingLeftPhaseTime);
    void turnOff();
    boolean isOn();
    /** returns current phase number or 
     *          negative value if the traffic light is turned off */
    int getCurrentPhaseIndex();
    /** returns the time spent in the current phase in model time units or 
     *          negative value if the traffic light is turned off */
    double getCurrentPhaseElapsedTime();
    void switchToNextPhase();
}
