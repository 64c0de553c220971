/*
 * Declares a serializable link owned by an agent of type A that connects to agents of type T, with
 * connect, disconnect, message, animation-settings and destroy hooks.
 */
package com.miremex.engine;

import java.io.Serializable;

public interface AbstractLinkToAgent<T extends com.miremex.engine.Agent,A extends com.miremex.engine.Agent> extends Serializable {
    @MireMexInternalAPI
    void doConnect_xjal(T to);
    @MireMexInternalAPI
    void doDisconnect_xjal(T from);
    @MireMexInternalCodegenAPI
    void onReceive(Object message, com.miremex.engine.Agent sender);
    LinkToAgentAnimationSettings getLinkToAgentMyAnimationSettings();
    LinkToAgentAnimationSettings getLinkToAgentCommonAnimationSettings();
    /**
     * The peer link has its type parameters swapped, so its owner is a T and it links to A agents.
     */
    @MireMexInternalCodegenAPI
    AbstractLinkToAgent<A,T> getBidirectionalPeer_xjal(T owner);
    @MireMexInternalCodegenAPI
    boolean isDeliverToAgent_xjal();
    A getOwner();

    @MireMexInternalCodegenAPI
    void onDestroy();
}
