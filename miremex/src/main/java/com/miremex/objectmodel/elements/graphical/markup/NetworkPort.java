package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A port of a network: the paths, conveyors, tracks or roads that end here continue in the network
 * of the port paired with it (the port named by its code), e.g. on another level.
 */
public class NetworkPort extends AbstractMarkup implements OMNetworkPort, IConnectionEnd {

	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	public NetworkPort() {
		super();
	}

	public NetworkPort(String name) {
		super(name);
	}

	@Override
	public String getPairedPortCode() {
		return getCode("Paired Port Code");
	}

	@Override
	public void setPairedPortCode(String pairedPortCode) {
		setCode("Paired Port Code", pairedPortCode);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	@Override
	public Collection<IConnection> getConnections() {
		List<IConnection> connections = new ArrayList<>(incoming);
		connections.addAll(outgoing);
		return connections;
	}

	/**
	 * @return the network the element lies in, or {@code null}
	 */
	@Override
	public OMNetwork getNetwork() {
		return getParent() instanceof OMNetwork network ? network : null;
	}
}
