/*
 * Holds at most one connected agent for an owner. connectTo replaces the current agent through
 * doConnect_xjal and then calls notifyConnected, and disconnect calls notifyDisconnected before
 * clearing the field. send wraps the message in a SendEvent with delay 0 whose execute hands it to
 * notifyReceived, while deliver hands it over at once.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;

/**
 * Analog of {@link Object} type field
 */
public class LinkToAgentImpl<T extends Agent, A extends Agent>
        extends AbstractLinkToAgentImpl<T, A>
        implements LinkToAgent<T, A> {

    private static final long serialVersionUID = -3351202044413184336L;


    private final A owner;

    /**
     * Transient, so it is not serialized; null means not connected.
     */
    transient T connectedAgent;



    public LinkToAgentImpl(A owner, LinkToAgentAnimationSettings commonSettings) {
        super(commonSettings);

        this.owner = owner;
    }



    @Override
    public T getConnectedAgent() {
        return connectedAgent;
    }

    @Override
    public boolean isConnected() {
        return connectedAgent != null;
    }


    @Override
    public @MireMexInternalAPI void doConnect_xjal(T agent) {
        // Connecting the agent already held does nothing.
        if (connectedAgent == agent) {
            return;
        }
        // A self-connection is reported through owner.error and the current connection is kept.
        if (agent == owner) {
            owner.error(ErrorMessages.SELF_CONNECTION);
            return;
        }
        // The previous agent gets notifyDisconnected before it is replaced.
        if (connectedAgent != null) {
            notifyDisconnected(connectedAgent);
        }
        connectedAgent = agent;
    }

    @Override
    public @MireMexInternalAPI void doDisconnect_xjal(T agent) {
        if (connectedAgent == agent) {
            connectedAgent = null;
        }
    }

    @Override
    public @MireMexInternalCodegenAPI  void onReceive(Object message, Agent sender) {}



    @Override
    public void connectTo(T agent) {
        // This early return keeps a repeated connect to the same agent from calling
        // notifyConnected again.
        if (connectedAgent == agent) {
            return;
        }
        doConnect_xjal(agent);
        notifyConnected(agent);
    }

    @Override
    public boolean disconnect() {
        if (connectedAgent != null) {
            notifyDisconnected(connectedAgent);
            connectedAgent = null;
            return true;
        } else
            return false;
    }



    @Override
    public void send(Object message) {
        if (connectedAgent != null) {
            // The recipient is fixed when the event is built, so a reconnection before the event
            // runs does not redirect the message; with no connection nothing is sent.
            new SendEvent(owner, message, connectedAgent);
        }
    }

    @Override
    public void deliver(Object message) {
        if (connectedAgent != null)
            deliverMessage(message, connectedAgent);
    }

    /**
     * Shared by deliver and SendEvent.execute so immediate and scheduled delivery take the same
     * path.
     */
    private void deliverMessage(Object message, T recipient) {
        notifyReceived(message, recipient);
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
        if (connectedAgent != null) {
            refreshConnection(connectedAgent);
        }
    }

    @Override
    public @MireMexInternalCodegenAPI void onDestroy() {
        disconnect();
    }

    @Override
    @MireMexInternalAPI
    public void onDestroy(Agent connectedAgent) {
        // Clears the field only when the destroyed agent is the one connected, and does not call
        // notifyDisconnected.
        if (this.connectedAgent == connectedAgent) {
            this.connectedAgent = null;
        }
    }


    private class SendEvent extends DynamicEvent {

        private static final long serialVersionUID = 5689540646762116888L;

        private Object message;

        /**
         * Unlike DeliveryEvent, the recipient here is not transient and is serialized with the
         * event.
         */
        private T recipient;

        SendEvent(Agent sourceAgent, Object message, T recipient) {
            super(sourceAgent, 0);

            this.message = message;
            this.recipient = recipient;
        }

        @Override
        public @MireMexInternalAPI void execute() {
            super.execute();

            LinkToAgentImpl.this.deliverMessage(message, recipient);
        }

        @Override
        public boolean isLoggingToDB()
        {
            return false;
        }
    }
}
