package com.miremex.objectmodel.elements.experiment;

/**
 * Still used by the deprecated OMExperiment accessors.
 */
@Deprecated
public enum SelectionModeForSimultaneousEventsEnum {
    FIFO,
    LIFO,
    random
}
