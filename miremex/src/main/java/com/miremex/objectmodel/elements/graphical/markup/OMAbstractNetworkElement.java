/*
 * Fixes the network type of a markup network element to OMNetwork.
 */
package com.miremex.objectmodel.elements.graphical.markup;

public interface OMAbstractNetworkElement extends INetworkElement<OMNetwork>, OMAbstractMarkup {

    @Override
    OMNetwork getNetwork();
}
