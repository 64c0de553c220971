/*
 * Timeout transition: start schedules it after the delay returned by evaluateTimeoutOf and adds it
 * to the statechart, and execute fires the action only if the guard holds.
 */
package com.miremex.engine;

/**
 * A transition with time-out trigger in a statechart
 *
 */
public class TransitionTimeout extends Transition {
    private static final long serialVersionUID = -2672373213490006699L;

    @Override
    public String getName() {
        return getAgent().getNameOf(this);
    }

    public TransitionTimeout(Agent agent) {
        super(agent);
    }

    @MireMexInternalCodegenAPI
    public void start() {
        // The timeout is evaluated once, when start runs, and nothing here schedules it again.
        scheduleIn(getAgent().evaluateTimeoutOf(this));
        getAgent().getStatechartOf(this).addTransition(this);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void cancel() {
        unschedule();
        getAgent().getStatechartOf(this).removeTransition(this);
    }

    @Override
    @MireMexInternalAPI
    void execute() {
        super.execute();
        // When the guard fails, nothingChanged is reported and the transition stays in the
        // statechart.
        if (!getAgent().testGuardOf(this)) {
            getAgent().nothingChanged();
            return;
        }
        getAgent().getStatechartOf(this).removeTransition(this);
        getAgent().executeActionOf(this);
    }
}
