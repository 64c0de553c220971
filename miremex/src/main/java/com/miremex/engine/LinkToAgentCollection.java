/*
 * Declares a link from an owner agent to many agents: reading the connections, connecting and
 * disconnecting, and sending or delivering messages to one agent, all connected agents or a random
 * one. Only disconnectByCondition has a body, built on getConnections and disconnectFrom.
 */
package com.miremex.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public interface LinkToAgentCollection<T extends Agent, A extends Agent> extends AbstractLinkToAgent<T, A> {

    <E extends T> List<E> getConnections();

    int getConnectionsNumber();

    /**
     * Return the number of the currently established connections from this link.
     */
    int size();

    T getConnectedAgent(int i);

    T getRandomConnectedAgent();


    boolean connectTo(T agent);

    boolean isConnectedTo(Agent agent);

    boolean disconnectFrom(Agent agent);

    /**
     * Matches are collected first and disconnected in a second pass, so disconnectFrom never
     * changes the list while it is being iterated. The count returned is the number of matched
     * agents, not the number of disconnectFrom calls that returned true; for connections A, B, C
     * with the condition true for B and C it returns 2.
     */
    default int disconnectByCondition(Predicate<T> condition) {
        List<T> connectedAgents = getConnections();
        if (connectedAgents.isEmpty()) {
            return 0;
        }

        List<T> agentsToDisconnect = new ArrayList<>(connectedAgents.size());
        for (T connectedAgent : connectedAgents) {
            if (condition.test(connectedAgent)) {
                agentsToDisconnect.add(connectedAgent);
            }
        }

        for (Agent agent : agentsToDisconnect) {
            disconnectFrom(agent);
        }

        return agentsToDisconnect.size();
    }

    void disconnectFromAll();


    void send(Object message, T recipient);

    void sendToAllConnected(Object message);

    void sendToRandomConnected(Object message);


    @Deprecated void deliver(Object message, T recipient);

    @Deprecated void deliverToAllConnected(Object message);

    @Deprecated void deliverToRandomConnected(Object message);
}
