package com.miremex.objectmodel.elements.experiment;

/**
 * Still used by the deprecated OMExperiment accessors.
 */
@Deprecated
public enum SelectionModeForSimultaneousEventsEnum {
    FIFO,
    LIFO,
    random;

    /**
     * @return the engine's constant of this mode as model code names it, e.g.
     *         {@code Engine.EVENT_SELECTION_FIFO}
     */
    public String getEngineConstant() {
        return "Engine.EVENT_SELECTION_" + name().toUpperCase(java.util.Locale.ROOT);
    }
}
