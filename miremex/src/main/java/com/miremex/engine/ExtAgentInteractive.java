/*
 * Declares how an agent extension interacts with other agents. It exposes the agent's environment,
 * a list of connections that can be queried, made and dropped, and messaging through send, deliver
 * and receive, addressed either to one agent or by MessageDeliveryType. The methods marked
 * MireMexInternalAPI set the environment, add, remove or restore connections, and hand state over
 * to another ExtAgentInteractive.
 */
package com.miremex.engine;

import java.util.List;

public interface ExtAgentInteractive extends AgentExtension {

    Agent getEnvironment();
    
    <T extends Agent> List<T> getConnections();

    int getConnectionsNumber();
    
    Agent getConnectedAgent(int i);

    Agent getRandomConnectedAgent();

    boolean isConnectedTo(Agent other);

    boolean connectTo(Agent other);

    boolean disconnectFrom(Agent other);

    void disconnectFromAll();

    void send(Object message, Agent receiver);
    
    void send(Object message, MessageDeliveryType type);
    
    void deliver(Object message, Agent receiver);
    
    void deliver(Object message, MessageDeliveryType type);
    
    void receive(Object message);

    String agentInfo();
    
    SpaceType getSpaceType();
    
    @MireMexInternalAPI
    void setEnvironment_xjal(Agent env);
    
    @MireMexInternalAPI
    void addConnection_xjal(Agent other);
    
    @MireMexInternalAPI
    void removeConnection_xjal(Agent simpleAgent);

    @Deprecated
    @MireMexInternalAPI
    void restoreConnections_xjal(List<?> connections);
    
    @MireMexInternalAPI
    void copyToAndDestroyOnSpaceTypeChange_xjal(ExtAgentInteractive destination);
    
}
