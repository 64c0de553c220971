package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Statechart history state type.
 */
public enum HistoryStateTypeEnum {
    /**
     * A deep history state remembers all the active state configuration that was present when the composite state(s)
     * were last exited.
     */
    deep,
    /**
     * A shallow history states remember only the current sub-state of the direct parent of the history state of last
     * active configurations
     */
    shallow
}
