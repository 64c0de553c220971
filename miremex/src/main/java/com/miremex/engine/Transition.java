/*
 * Abstract base for statechart transitions: each subclass must supply cancel, and scheduling comes
 * from EventOriginator through the owning Agent.
 */
package com.miremex.engine;

import com.miremex.engine.internal.StatechartElement;

/**
 * Base class representing a transition of any kind
 * in the statechart.
 *
 */
public abstract class Transition extends EventOriginator implements StatechartElement {
    @Override
    @MireMexInternalCodegenAPI
    public abstract void cancel();

    private static final long serialVersionUID = 7359322031370285332L;

    protected Transition(Agent agent) {
        super(agent);
    }

    @Deprecated
    @MireMexInternalCodegenAPI
    @Override
    public void restoreOwner(Object owner) {
        // Reattaches the transition only when the owner is an Agent; any other object is ignored.
        if (owner instanceof Agent) {
            setAgent((Agent) owner);
        }

    }

    @Override
    public boolean isLoggingToDB() {
        return false;
    }
}
