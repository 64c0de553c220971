/*
 * Presents the owner agent's own connections as a LinkToAgentCollection: each query, connect,
 * disconnect, send and deliver call goes straight to the matching method on the owner, so this
 * object keeps no connection state. doConnect_xjal and doDisconnect_xjal therefore do nothing.
 * refreshAnimation copies this link's animationSettings into the standard link of each connected
 * agent.
 */
package com.miremex.engine;

import java.util.List;

public class LinkToAgentStandardImpl<T extends Agent, A extends Agent>
        extends AbstractLinkToAgentImpl<T, A>
        implements LinkToAgentCollection<T, A> {

    private static final long serialVersionUID = -8118407452016796909L;


    private final A owner;


    public LinkToAgentStandardImpl(A owner, LinkToAgentAnimationSettings commonSettings) {
        super(commonSettings);

        this.owner = owner;
    }



    @Override
    public List<T> getConnections() { return owner.getConnections(); }

    @Override
    public int getConnectionsNumber() { return owner.getConnectionsNumber(); }

    @Override
    public int size() { return getConnectionsNumber(); }

    /**
     * Unchecked cast of the owner's result to T.
     */
    @Override
    public T getConnectedAgent(int i) { return (T) owner.getConnectedAgent(i); }

    @Override
    public T getRandomConnectedAgent() { return (T) owner.getRandomConnectedAgent(); }



    @Override
    public boolean connectTo(T agent) { return owner.connectTo(agent); }

    @Override
    public boolean isConnectedTo(Agent agent) { return owner.isConnectedTo(agent); }

    @Override
    public boolean disconnectFrom(Agent agent) { return owner.disconnectFrom(agent); }

    @Override
    public void disconnectFromAll() { owner.disconnectFromAll(); }



    @Override
    public void send(Object message, T recipient) {
        owner.send(message, recipient);
    }

    @Override
    public void sendToAllConnected(Object message) {
        owner.sendToAllConnected(message);
    }

    @Override
    public void sendToRandomConnected(Object message) {
        owner.sendToRandomConnected(message);
    }



    @Override
    public void deliver(Object message, T recipient) {
        owner.deliver(message, recipient);
    }

    @Override
    public void deliverToAllConnected(Object message) {
        owner.deliverToAllConnected(message);
    }

    @Override
    public void deliverToRandomConnected(Object message) {
        owner.deliverToRandomConnected(message);
    }



    @Override
    @MireMexInternalAPI
    public void doConnect_xjal(T agent) {
        // Connections are kept by the owner agent; nothing to do here.
    }

    @Override
    @MireMexInternalAPI
    public void doDisconnect_xjal(T agent) {
        // Connections are kept by the owner agent; nothing to do here.
    }

    @Override
    public @MireMexInternalCodegenAPI void onReceive(Object message, Agent sender) {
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
        for (Agent agent : owner.getConnections()) {
            // Connected agents whose getLinkToAgentStandard_xjal returns null are skipped.
            LinkToAgentCollection link = agent.getLinkToAgentStandard_xjal();
            if (link != null) {
                // Copies the values into the other agent's own settings through copyFrom_xjal
                // rather than sharing this settings object.
                link.getLinkToAgentMyAnimationSettings().copyFrom_xjal(animationSettings);
            }
        }
    }

    @Override
    public @MireMexInternalCodegenAPI void onDestroy() {
        // Disconnecting goes through disconnectFromAll, which the owner carries out.
        disconnectFromAll();
    }

}
