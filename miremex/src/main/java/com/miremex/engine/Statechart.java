/*
 * Tracks one active state of an enum type T, the transitions currently active for it, and a queue
 * of events fired at the current model time. fireEvent queues an event and offers it to the
 * message transitions. Each addTransition call retries the queue, so an event fired before a
 * matching transition is active can still be taken in the same time instant. onChange lets rate
 * and condition transitions react to changes.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.OwnerRestorable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Statechart of an agent.
 * @param <T> States, enum type
 */
public class Statechart<T extends Enum<T> & IStatechartState<?, T>> implements OwnerRestorable, Serializable {
    private static final long serialVersionUID = -1292165324460661780L;

    /**
     * Transient, so it is null after deserialization until restoreOwner supplies an Agent;
     * getName, getFullName and event handling all need it.
     */
    private transient Agent agent;
    private T activeState = null;

    /**
     * Only the first transitionCount slots are live. The array never grows, so its capacity is set
     * once by the constructor.
     */
    protected Transition[] transitions;
    protected int transitionCount = 0;

    private LinkedList<Object> pendingEvents;
    /**
     * Model time of the latest fireEvent. A later time means every queued event is stale.
     */
    private double lastEventTime = Double.NEGATIVE_INFINITY;

    public String getName() { return agent.getNameOf(this); }

    public String getFullName()
    {
        return agent.getFullName()+'.'+getName();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(getFullName());
        s.append(ExceptionFactory.LINE_SEPARATOR);
        if (activeState != null) {
            s.append(ErrorMessages.statechartActiveStateLabel).append(activeState).append(ExceptionFactory.LINE_SEPARATOR);
        }
        s.append(ErrorMessages.statechartTransitionsLabel).
          append(" [").append(transitionCount).append("]:");
        for(int i=0;i<transitionCount;i++) {
            s.append(transitions[i]).append(' ');
        }
        if(pendingEvents!=null){
            s.append(ExceptionFactory.LINE_SEPARATOR);
            s.append(ErrorMessages.statechartEventsLabel).append(" [").append(pendingEvents.size()).append("]:").append(ExceptionFactory.LINE_SEPARATOR);
            int i = 0;
            // At most ten events are printed; after the tenth an ellipsis is appended and the loop
            // stops, even when exactly ten are queued.
            for(Object message : pendingEvents) {
                s.append(i).append(": ").append(message).append(ExceptionFactory.LINE_SEPARATOR);
                if(i==9){
                    s.append("...").append(ExceptionFactory.LINE_SEPARATOR);
                    break;
                }
                i++;
            }
        }
        return s.toString();
    }

    public Agent getAgent() { return agent; }

    /** @deprecated use {@link #getAgent()} instead */
    @Deprecated
    public Agent getActiveObject() { return agent; }

    /**
     * Offers the message to all active message transitions.
     * @return true if the message was actually transferred to a TransitionMessage
     */
   public boolean receiveMessage(Object message) {
        boolean received = false;
        // Every message transition is offered the message; acceptance by one does not stop the
        // loop, so several can take the same message.
        for(int i=0;i<transitionCount;i++) {
            Transition t = transitions[i];
            if(t instanceof TransitionMessage)
            {
                if(((TransitionMessage)t).offerMessage(message))
                    received = true;
            }
        }
        return received;
    }

    /**
     * Integer-overload of {@link #receiveMessage(Object)}.
     */
    public boolean receiveMessage(int message) {
        return receiveMessage(Integer.valueOf(message));
    }

    public boolean isStateActive(IStatechartState state) {
        if(state == activeState)
            return true;
        else
            return state.containsState(activeState);
    }

    public T getState() { return activeState; }

    public T getActiveSimpleState() {
        return activeState;
    }

    /**
     *
     * @return The full state reported by the active simple state, or an empty set if there is no active state
     */
    public Set<T> getFullState() {
        return activeState != null? ((IStatechartState) activeState).getFullState() : Collections.emptySet();
    }

    /**
     * Queues the event even if the statechart cannot process it immediately for some reason.
     * The event will eventually be processed by implicit {@link #receiveMessage} calls
     * from {@link #addTransition}.
     * Events queued at an earlier time are discarded.
     *
     * @param event event to fire
     */
    public void fireEvent(Object event) {
        // The queue is created lazily on the first event.
        if (pendingEvents == null)
            pendingEvents = new LinkedList<>();
        double now = getAgent().time();
        // Events left from an earlier time are discarded. For example, if an event is still queued
        // from time 5 and a new one fires at time 6, only the new one remains.
        if (lastEventTime < now) {
            pendingEvents.clear();
        }
        pendingEvents.addLast(event);
        lastEventTime = now;
        processPendingEvents();
    }

    public Statechart(Agent a, short capacity)
    {
        agent = a;
        transitions = new Transition[capacity];
    }

    @MireMexInternalCodegenAPI
    public void start()
    {
        if(activeState != null)
            agent.error(getFullName()+ErrorMessages.statechartAlreadyStarted);
        agent.executeActionOf(this);
    }

    @MireMexInternalCodegenAPI
    public void setActiveState_xjal(T as) { activeState = as; }

    void addTransition(Transition t) {
        transitions[transitionCount++] = t;
        // A new transition may accept an event queued earlier in the same time instant, so the
        // queue is retried here.
        processPendingEvents();
    }

    void removeTransition(Transition t) {
        int i = 0;
        do {
            if (transitions[i]==t) {
                // Later entries shift left to close the gap, keeping active transitions in order.
                // A transition that is not found raises an internal error.
                for (; i<transitionCount-1; i++) {
                    transitions[i] = transitions[i+1];
                }
                transitionCount-- ;
                return;
            }
            i++;
        } while (i < transitionCount);
        throw new RuntimeException("INTERNAL ERROR: a statechart transition being deactivated is not active");
    }

    public void onChange() {
        int i=0;
        while(i<transitionCount) {
            Transition t = transitions[i];
            if(t instanceof TransitionRate)
                ((TransitionRate)t).updateRate();
            else if(t instanceof TransitionCondition) {
                ((TransitionCondition)t).reevaluate();
            }
            i++;
        }
    }

    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Each transition is told to clean up before the count is reset; the array slots are left
        // as they are.
        for (int i = 0; i < transitionCount; i++) {
            transitions[i].onDestroy();
        }
        this.transitionCount = 0;
    }

    // Delivers queued events in order; the first accepted event and all before it are dropped
    private void processPendingEvents() {
        if (pendingEvents == null)
            return;
        double now = getAgent().time();
        if (now > lastEventTime) {
            pendingEvents.clear();
            return;
        }
        int reached = 0;
        Iterator<Object> iterator = pendingEvents.iterator();
        // reached counts the rejected events before the first accepted one. For example, with
        // queue [A,B,C] and B accepted, reached is 1, two events are removed and [C] remains
        // without being offered in this pass. If nothing is accepted, reached equals the size and
        // the queue is kept.
        while (iterator.hasNext() && !receiveMessage(iterator.next())) {
            ++reached;
        }
        if (reached < pendingEvents.size()) {
            for (int i = 0; i <= reached; i++) {
                pendingEvents.removeFirst();
            }
        }
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object newOwner) {
        // Owners that are not an Agent are ignored, leaving the current agent in place.
        if (newOwner instanceof Agent) {
            this.agent = (Agent)newOwner;
        }
    }
}
