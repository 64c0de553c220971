/*
 * Keeps the owner's connections in a ConnectionList and sends messages to them. connectTo and
 * disconnectFrom change the list and then call notifyConnected or notifyDisconnected, while
 * doConnect_xjal and doDisconnect_xjal change the list without notifying. The send methods build a
 * DeliveryEvent on the owner with delay 0; its execute calls deliver, deliverToAllConnected or
 * deliverToRandomConnected, and each of these hands the message to notifyReceived. The connection
 * list is not serialized and is set again through restoreConnections_xjal.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ConnectionList;
import com.miremex.engine.internal.ErrorMessages;

import java.util.List;

/**
 * Analog of {@link java.util.Collection} interface
 */
public class LinkToAgentCollectionImpl<T extends Agent, A extends Agent>
        extends AbstractLinkToAgentImpl<T, A>
        implements LinkToAgentCollection<T, A> {

    private static final long serialVersionUID = -401270537286377128L;


    private final A            owner;
    /**
     * Transient, so it is not serialized; restoreConnections_xjal supplies the list after restore.
     */
    transient       ConnectionList<T> connections = new ConnectionList<>();



    public LinkToAgentCollectionImpl(A owner, LinkToAgentAnimationSettings commonSettings) {
        super(commonSettings);

        this.owner = owner;
    }



    @MireMexInternalAPI
    public void restoreConnections_xjal(List<?> restored) {
        // Unchecked cast: the argument must be a ConnectionList, otherwise a ClassCastException
        // surfaces when it is used as one.
        connections = (ConnectionList<T>) restored;
    }


    @Override
    public List<T> getConnections() {
        // Returns the live list, not a copy; changes made through it skip the connect and
        // disconnect notifications.
        return connections;
    }

    @Override
    public int getConnectionsNumber() {
        return connections.size();
    }

    @Override
    public int size() {
        return getConnectionsNumber();
    }

    @Override
    public T getConnectedAgent(int index) {
        T connectedAgent = connections.get(index);
        return connectedAgent;
    }

    @Override
    public T getRandomConnectedAgent() {
        if (connections.isEmpty()) {
            return null;
        }
        // The owner's uniform_discr picks an index between 0 and size - 1; the empty check above
        // keeps the upper bound from going negative.
        int randomIdx = owner.uniform_discr(0, connections.size() - 1);
        T connectedAgent = connections.get(randomIdx);
        return connectedAgent;
    }


    @Override
    public @MireMexInternalAPI void doConnect_xjal(T agent) {
        connections.add(agent);
    }

    @Override
    public @MireMexInternalAPI void doDisconnect_xjal(T agent) {
        connections.remove(agent);
    }

    @Override
    public @MireMexInternalCodegenAPI void onReceive(Object message, Agent sender) {}



    @Override
    public boolean connectTo(T agent) {
        // Connecting the owner to itself throws the exception built by owner.error.
        if (agent == owner) {
            throw owner.error(ErrorMessages.SELF_CONNECTION);
        }

        // notifyConnected runs only when the list accepts the agent; when add returns false,
        // nothing is notified and false is returned.
        boolean result = connections.add(agent);
        if (result) {
            notifyConnected(agent);
            return true;
        } else
            return false;
    }

    @Override
    public boolean isConnectedTo(Agent agent) {
        return connections.contains(agent);
    }

    @Override
    public boolean disconnectFrom(Agent agent) {
        boolean result = connections.remove(agent);
        if (!result) {
            return false;
        }

        // Notification comes after removal and only for an agent that was actually in the list.
        notifyDisconnected((T) agent);
        return true;
    }

    @Override
    public void disconnectFromAll() {
        // Every agent is notified while the list is still full, and the list is cleared
        // afterwards.
        for (Agent agent : connections) {
            notifyDisconnected((T) agent);
        }

        connections.clear();
    }



    @Override
    public void send(Object message, T recipient) {
        // A null recipient is reported through owner.error before the event is built.
        if (recipient == null) {
            owner.error(ErrorMessages.NULL_RECIPIENT);
        }

        // A null delivery type tells DeliveryEvent.execute to deliver to this single recipient.
        new DeliveryEvent(owner, null, message, recipient);
    }

    @Override
    public void sendToAllConnected(Object message) {
        new DeliveryEvent(owner, DeliveryTarget.ALL_CONNECTED, message, null);
    }

    @Override
    public void sendToRandomConnected(Object message) {
        new DeliveryEvent(owner, DeliveryTarget.RANDOM_CONNECTED, message, null);
    }


    @Override
    public void deliver(Object message, T recipient) {
        // Delivers at once through notifyReceived, with no event scheduled in between.
        notifyReceived(message, recipient);
    }

    @Override
    public void deliverToAllConnected(Object message) {
        for (Agent agent : connections) {
            deliver(message, (T) agent);
        }
    }

    @Override
    public void deliverToRandomConnected(Object message) {
        // With no connections the message is dropped silently.
        if (connections.isEmpty()) {
            return;
        }

        int randomIdx = owner.uniform_discr(0, connections.size() - 1);
        T connectedAgent = connections.get(randomIdx);
        deliver(message, connectedAgent);
    }

    @Override
    public @MireMexInternalCodegenAPI AbstractLinkToAgent<A, T> getBidirectionalPeer_xjal(T agent) {
        return null;
    }


    @Override
    public A getOwner() {
        return owner;
    }

    @Override
    void refreshAnimation() {
        // Refreshes the drawn connection for each agent currently in the list.
        for (Agent agent : connections) {
            refreshConnection((T) agent);
        }
    }

    @Override
    public @MireMexInternalCodegenAPI void onDestroy() {
        disconnectFromAll();
    }

    @Override
    @MireMexInternalAPI
    public void onDestroy(Agent connectedAgent) {
        // Removes the destroyed agent without notifyDisconnected, unlike disconnectFrom.
        connections.remove(connectedAgent);
    }


    /**
     * Built with the owner as source agent and a delay of 0; it carries the delivery mode, the
     * message and, for single delivery, the recipient.
     */
    private class DeliveryEvent extends DynamicEvent {

        private static final long serialVersionUID = 5689540646762116888L;

        private DeliveryTarget deliveryType;
        private Object         message;

        /**
         * Transient, so after serialization a single-recipient event holds a null recipient.
         */
        private transient T     recipient;

        DeliveryEvent(Agent sourceAgent, DeliveryTarget deliveryType, Object message, T recipient) {
            super(sourceAgent, 0);
            this.deliveryType = deliveryType;
            this.message = message;
            this.recipient = recipient;
        }

        @Override
        public @MireMexInternalAPI void execute() {
            // Base execute runs before the message is delivered.
            super.execute();

            // Null means a single-recipient send; the switch covers the two broadcast modes.
            if (deliveryType == null) {
                LinkToAgentCollectionImpl.this.deliver(message, recipient);
            } else switch (deliveryType) {
                case ALL_CONNECTED:
                    LinkToAgentCollectionImpl.this.deliverToAllConnected(message);
                    break;
                case RANDOM_CONNECTED:
                    LinkToAgentCollectionImpl.this.deliverToRandomConnected(message);
                    break;
            }
        }

        @Override
        public boolean isLoggingToDB()
        {
            // These delivery events are excluded from database logging.
            return false;
        }
    }

    private enum DeliveryTarget {ALL_CONNECTED, RANDOM_CONNECTED}
}
