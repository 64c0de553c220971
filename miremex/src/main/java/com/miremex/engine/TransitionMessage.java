/*
 * Transition triggered by a message. offerMessage schedules a zero-delay event and stores the
 * message when the agent accepts it, and execute checks the guard, leaves the statechart and hands
 * the stored message to the action. cancel also drops the stored message.
 */
package com.miremex.engine;

/**
 * A transition which is triggered
 * when a message of a particular type
 * is received.
 */
public class TransitionMessage extends Transition {
    private Object pendingMessage;

    @Override
    public String getName() {
        return getAgent().getNameOf(this);
    }

    private static final long serialVersionUID = -3268846626063793546L;

    public TransitionMessage(Agent agent) {
        super(agent);
    }

    @MireMexInternalCodegenAPI
    public void start() {
        getAgent().getStatechartOf(this).addTransition(this);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void cancel() {
        unschedule();
        getAgent().getStatechartOf(this).removeTransition(this);
        pendingMessage = null;
    }

    // Package members =============================================================================================

    private int argument;

    boolean offerMessage(Object message) {
        // While an event is already scheduled, further messages are refused with false and the
        // first stored message is kept.
        if (!isActive() && getAgent().testMessageOf(this, message)) {
            scheduleIn(0d);
            this.pendingMessage = message;
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalAPI
    void execute() {
        super.execute();
        if (!getAgent().testGuardOf(this)) {
            getAgent().nothingChanged();
            return;
        }
        getAgent().getStatechartOf(this).removeTransition(this);
        // pendingMessage is cleared before the action runs, so a stored message is delivered only
        // once; with none stored, the action receives argument instead.
        if (pendingMessage != null) {
            Object message = pendingMessage;
            pendingMessage = null;
            getAgent().executeActionOf(this, message);
        } else {
            getAgent().executeActionOf(this, argument);
        }
    }
}
