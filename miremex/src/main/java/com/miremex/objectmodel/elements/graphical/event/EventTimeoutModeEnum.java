package com.miremex.objectmodel.elements.graphical.event;

/**
 * <p>Enumeration describing how timeout event is restarted.</p>
 */
public enum EventTimeoutModeEnum {

    /**
     * <p>The timeout event is restarted by user code.</p>
     */
    userControls,
    /**
     * <p>The event occurs only once.</p>
     */
    occuresOnce,
    /**
     * <p>The timeout event is restarted upon occurrence according to its schedule.</p>
     */
    cyclic
}
