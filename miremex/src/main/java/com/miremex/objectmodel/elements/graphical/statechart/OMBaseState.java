package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collection;

/**
 * Base class for statecharts states
 */
public interface OMBaseState extends NotEngineClass, IConnectable, OMAbstractStateChartElement {
    /**
     * Returns incoming connections, from source to this state
     */
    @Override
    public Collection<IConnection> getIncomingConnections();

    /**
     * Returns outgoing connections, from this state to target
     */
    @Override
    public Collection<IConnection> getOutgoingConnections();

    /**
     * Forgets a connection that no longer ends at this state.
     */
    public void removeIncomingConnection(IConnection connection);

    /**
     * Forgets a connection that no longer starts at this state.
     */
    public void removeOutgoingConnection(IConnection connection);
}
