package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;

import java.util.Collection;

/**
 * An element that connections start from and end at.
 */
public interface IConnectable {
	Collection<IConnection> getIncomingConnections();

	Collection<IConnection> getOutgoingConnections();

	/**
	 * Lists a connection that ends at this element, where the element keeps its connections.
	 */
	default void addIncomingConnection(IConnection connection) {
		IConnectionEnd.connect(this, connection, true, true);
	}

	/**
	 * Lists a connection that starts at this element, where the element keeps its connections.
	 */
	default void addOutgoingConnection(IConnection connection) {
		IConnectionEnd.connect(this, connection, false, true);
	}
}
