package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.variables.Variable;

/**
 * Keeps the connections that end at a variable or at an item of an embedded object known there:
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
		}
		if (newEnd instanceof Variable v) {
			if (asTarget) {
				v.addIncomingConnection(connection);
			} else {
				v.addOutgoingConnection(connection);
			}
		} else if (newEnd instanceof EmbeddedConnectableReference<?> reference) {
			reference.addConnection(connection, asTarget);
		}
	}
}
