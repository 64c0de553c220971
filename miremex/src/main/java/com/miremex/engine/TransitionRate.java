/*
 * Rate transition: start reads the rate and, if it is positive, schedules the transition after a
 * delay drawn from exponential(rate). updateRate redraws that delay whenever the evaluated rate
 * changes, and execute checks the guard before leaving the statechart and running the action.
 */
package com.miremex.engine;

/**
 * Rate transition in a statechart
 *
 */
public class TransitionRate extends Transition {
    private static final long serialVersionUID = 5829160005564839859L;

    private double rate = 0d;

    @Override
    public String getName() {
        return getAgent().getNameOf(this);
    }

    public TransitionRate(Agent agent) {
        super(agent);
    }

    @MireMexInternalCodegenAPI
    public void start() {
        getAgent().getStatechartOf(this).addTransition(this);
        // A rate of zero or below leaves the transition in the statechart but unscheduled.
        rate = getAgent().evaluateRateOf(this);
        if (rate > 0d) {
            scheduleIn(getAgent().exponential(rate));
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void cancel() {
        unschedule();
        getAgent().getStatechartOf(this).removeTransition(this);
    }

    // Package methods =============================================================================================

    @Override
    @MireMexInternalAPI
    void execute() {
        super.execute();
        if (!getAgent().testGuardOf(this)) {
            getAgent().nothingChanged();
            return;
        }
        getAgent().getStatechartOf(this).removeTransition(this);
        getAgent().executeActionOf(this);
    }

    void updateRate() {
        double newRate = getAgent().evaluateRateOf(this);
        // An unchanged rate keeps the pending event and its sampled delay; the comparison uses
        // exact equality.
        if (newRate == rate) {
            return;
        }
        // For example, going from 2 to 0 unschedules the event and stores 0, so a later change
        // from 0 to 3 schedules a new delay drawn with rate 3.
        if (newRate <= 0d) {
            unschedule();
            rate = newRate;
        } else {
            unschedule();
            rate = newRate;
            scheduleIn(getAgent().exponential(rate));
        }
    }
}
