/*
 * Lists the four signal states a traffic light phase can assign to an element, each bound to a
 * fixed display color.
 */
package com.miremex.engine.markup;

import com.miremex.engine.presentation.ColorConstants;

import java.awt.Color;

/**
 * This enum represents the basic {@code Traffic Light} signals.
 */
public enum TrafficLightSignal {
    SIGNAL_RED(ColorConstants.red),
    SIGNAL_YELLOW(ColorConstants.yellow),
    SIGNAL_GREEN(ColorConstants.green),
    SIGNAL_NONE(ColorConstants.lightGrey);
    
    /**
     * Set once per constant by the constructor and never changed.
     */
    private final Color color;
    
    private TrafficLightSignal(Color color) {
        this.color = color;
    }
    
    public Color getColor(){
        return color;
    }
    
}
