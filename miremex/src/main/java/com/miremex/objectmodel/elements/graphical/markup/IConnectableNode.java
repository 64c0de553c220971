/*
 * Joins connectability with membership in a network of type N.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

public interface IConnectableNode<N extends OMAbstractNetwork> extends IConnectable, INetworkElement<N> {
}
