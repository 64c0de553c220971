/*
 * Transition fired by a condition. start registers it with the engine, schedules a zero-delay
 * event if the condition already holds, and adds it to the statechart. reevaluate keeps that event
 * in line with the condition's current value. execute rechecks both condition and guard before
 * deregistering and running the action.
 */
package com.miremex.engine;

/**
 * A transition that is fired when a supplied
 * condition holds.
 *
 */
public class TransitionCondition extends Transition {
    private static final long serialVersionUID = -92831711682917406L;

    @Override
    public String getName() {
        return getAgent().getNameOf(this);
    }

    // Constructors ================================================================================================

    public TransitionCondition(Agent agent) {
        super(agent);
    }

    // Public members ==============================================================================================

    @MireMexInternalCodegenAPI
    public void start() {
        getAgent().getEngine().addOriginator(this);
        // The condition is checked when start runs; if it is false now, only a later reevaluate
        // can schedule the transition.
        if (getAgent().testConditionOf(this)) {
            scheduleIn(0d);
        }
        getAgent().getStatechartOf(this).addTransition(this);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void cancel() {
        unschedule();
        getAgent().getStatechartOf(this).removeTransition(this);
        getAgent().getEngine().removeOriginator(this);
    }

    // Package members =============================================================================================

    @Override
    @MireMexInternalAPI
    void execute() {
        super.execute();
        Agent owner = getAgent();
        // The condition is tested again at firing time because it may have turned false since
        // scheduling. If it is false, or the guard below fails, the transition stays in the
        // statechart and stays registered.
        if (!owner.testConditionOf(this)) {
            owner.nothingChanged();
            return;
        }
        if (!owner.testGuardOf(this)) {
            owner.nothingChanged();
            return;
        }
        // The transition is detached from the statechart and the engine before the action runs.
        owner.getStatechartOf(this).removeTransition(this);
        owner.getEngine().removeOriginator(this);
        owner.executeActionOf(this);
    }

    void reevaluate() {
        Agent owner = getAgent();
        if (owner.testConditionOf(this)) {
            // Schedules only when not already active, so a condition that stays true does not
            // queue a second event; a false condition removes any pending one.
            if (!isActive()) {
                scheduleIn(0d);
            }
        } else {
            unschedule();
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        super.onDestroy();
        this.getAgent().getEngine().removeOriginator(this);
    }
}
