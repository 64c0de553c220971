/*
 * Tracks which agents are inside an area and receives its lifecycle notifications. Implementers
 * must supply only the agent collection, its size and the membership test. Every callback defaults
 * to doing nothing, and the pedestrian and transporter views default to empty lists or zero.
 */
package com.miremex.engine.markup.descriptors;

import com.miremex.engine.Agent;

import java.util.Collection;
import java.util.Collections;

public interface IAreaDataSource {

    default void recalculateAccessibility() {
    }

    Collection<Agent> getAllAgents();

    int size();

    boolean contains(Agent agent);

    /**
     * The default result comes from Collections.emptyList, which is immutable, so callers must not
     * add to what this default returns.
     */
    default Collection<Agent> getPeds() {
        return Collections.emptyList();
    }

    default Collection<Agent> getTransporters() {
        return Collections.emptyList();
    }

    default int getNumberOfTransporters() {
        return 0;
    }

    default void onReadyToEnter(Agent agent) {
    }

    default void onCancelReadyToEnter(Agent agent) {
    }

    default void onEnter(Agent agent) {
    }

    default void onExit(Agent agent) {
    }

    default void onOpen() {
    }

    default void onClose() {
    }

    default void onUpdateQueue2(Agent agent) {
    }
}
