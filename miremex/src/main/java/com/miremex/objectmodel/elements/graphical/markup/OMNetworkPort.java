/*
 * Describes a network port, a markup element that is at once a connectable node and a conveyor,
 * rail and road element. Its network is narrowed to OMNetwork, and a string code names its paired
 * port.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.IConnectableConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.railroad.IRailElement;
import com.miremex.objectmodel.elements.graphical.markup.road.IRoadElement;

import java.util.Collection;

public interface OMNetworkPort extends IConnectableNode, OMAbstractMarkup,
        IConnectableConveyorNode, IRailElement, IRoadElement {

    /**
     * Unlike the incoming and outgoing collections, this collection of connections carries the
     * CALCULATED_ALIEN peer reference marker.
     */
    @PeerReference(PeerReference.Type.CALCULATED_ALIEN)
    Collection<IConnection> getConnections();

    @Override
    Collection<IConnection> getIncomingConnections();

    @Override
    OMNetwork getNetwork();

    @Override
    Collection<IConnection> getOutgoingConnections();

    /**
     * Returns the paired network object code.
     *
     * @return paired network object code
     */
    String getPairedPortCode();

    /**
     * <p>Sets paired network node.</p>
     *
     * @param pairedPortCode network node code
     */
    void setPairedPortCode(String pairedPortCode);
}
