package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

import java.util.Collection;

/**
 * Keeps the connections that end at a variable, a port or an item of an embedded object known there:
 * moving an end forgets the connection at the old end and registers it at the new one.
 */
final class ConnectionEnds {

	private ConnectionEnds() {
	}

	static void move(IConnection connection, IConnectable oldEnd, IConnectable newEnd, boolean asTarget) {
		if (oldEnd instanceof Variable v) {
			if (asTarget) {
				v.removeIncomingConnection(connection);
			} else {
				v.removeOutgoingConnection(connection);
			}
		} else if (oldEnd instanceof EmbeddedConnectableReference<?> reference) {
			reference.removeConnection(connection, asTarget);
		} else if (oldEnd instanceof Port port) {
			(asTarget ? port.getIncomingConnections() : port.getOutgoingConnections()).remove(connection);
		}
		if (newEnd instanceof Variable v) {
			if (asTarget) {
				v.addIncomingConnection(connection);
			} else {
				v.addOutgoingConnection(connection);
			}
		} else if (newEnd instanceof EmbeddedConnectableReference<?> reference) {
			reference.addConnection(connection, asTarget);
		} else if (newEnd instanceof Port port) {
			Collection<IConnection> connections = asTarget ? port.getIncomingConnections() : port.getOutgoingConnections();
			if (!connections.contains(connection)) {
				connections.add(connection);
			}
		}
	}
}
