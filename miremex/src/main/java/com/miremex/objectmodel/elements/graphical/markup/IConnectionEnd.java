package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.List;

/**
 * An element that paths, conveyors, roads or routes end at: it keeps the connections that come in
 * and go out. A connection registers itself here when one of its ends is set to this element.
 */
public interface IConnectionEnd extends IConnectable {

	/**
	 * Adds a connection to (or removes it from) the incoming or the outgoing ones.
	 */
	void connect(IConnection connection, boolean incoming, boolean add);

	/**
	 * Registers a connection at (or forgets it from) an end, if that end keeps its connections.
	 */
	static void connect(IConnectable end, IConnection connection, boolean incoming, boolean add) {
		if (end instanceof IConnectionEnd connectionEnd) {
			connectionEnd.connect(connection, incoming, add);
		}
	}

	/**
	 * Adds a connection to (or removes it from) one of an end's lists, keeping it there once.
	 */
	static void update(List<IConnection> list, IConnection connection, boolean add) {
		list.remove(connection);
		if (add) {
			list.add(connection);
		}
	}
}
