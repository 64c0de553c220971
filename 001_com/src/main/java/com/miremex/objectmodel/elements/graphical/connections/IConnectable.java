package com.miremex.objectmodel.elements.graphical.connections;

import java.util.Collection;

/**
 * An element that connections start from and end at.
 */
public interface IConnectable {
	Collection<IConnection> getIncomingConnections();

	Collection<IConnection> getOutgoingConnections();
}
