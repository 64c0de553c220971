/*
 * Base of the variable elements. It keeps the links entering and leaving an element in two lists,
 * and stores custom modifier code under the key "Custom Modifier" through the inherited getCode
 * and setCode. The add methods skip duplicates, and the getters hand out read-only views.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The base of the variables and parameters of an agent type. Links lead to and from a variable;
 * a link registers itself when its ends are set.
 */
public abstract class Variable extends AbstractGraphicalElement implements OMVariable {

	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	public Variable() {
		super();
	}

	public Variable(String name) {
		super(name);
	}

	@Override
	public String getCustomModifierCode() {
		return getCode("Custom Modifier");
	}

	@Override
	public void setCustomModifierCode(String customModifierCode) {
		setCode("Custom Modifier", customModifierCode);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		// The view is read-only but live, so later adds and removes show through it.
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	public void addIncomingConnection(IConnection connection) {
		// contains uses equals, so a link equal to one already listed is ignored.
		if (!incoming.contains(connection)) {
			incoming.add(connection);
		}
	}

	public void removeIncomingConnection(IConnection connection) {
		// Removing a link that is not listed changes nothing.
		incoming.remove(connection);
	}

	public void addOutgoingConnection(IConnection connection) {
		if (!outgoing.contains(connection)) {
			outgoing.add(connection);
		}
	}

	public void removeOutgoingConnection(IConnection connection) {
		outgoing.remove(connection);
	}
}
