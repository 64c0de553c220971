package com.miremex.objectmodel.elements.graphical.event;

/**
 * <p>Enumeration describing how the event is triggered.</p>
 */
public enum EventTriggerTypeEnum {

    /**
     * <p>The event is triggered by reaching a certain model time value.</p>
     */
    timeout,
    /**
     * <p>The event is triggered at a certain rate.</p>
     */
    rate,
    /**
     * <p>The event is triggered when a certain condition becomes true.</p>
     */
    condition
}
