package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.Port;

/**
 * Connectable miremex port for use within enterprise libraries only.
 * This kind of port can be connected to another EL port, and the connection is saved into both ends.
 * 
 */
public class EnterpriseLibraryPort extends Port<Object, Object> {
	private static final long serialVersionUID = 980632993291407990L;

	/** 
	 * Ports this port is connected to; null when there are none.
	 */
	protected EnterpriseLibraryPort[] connectedports;

	public void refreshConnections() {
		// All links are dropped before the port announces itself again, so only ports still
		// reachable get linked.
		unregister(); 
		register();
	}

	protected EnterpriseLibraryPort(Agent ao) {
		super(ao);
	}

	/**
	 * Used for registering the port 
	 */
	public void register() {
		// The port sends itself as the message, and each receiving port records the link on both
		// sides.
		send(this);
	}

	/** 
	 * Removes this port from all connected ports and clears its own connections.
	 */
	public void unregister() {  
		if (connectedports==null) return;
		// Each peer forgets this port before this port's own array is cleared, so no peer keeps a
		// one-sided link.
		for (EnterpriseLibraryPort cp : connectedports) {
			cp.removeConnectedPort(this);
		}
		connectedports = null;
	}

	EnterpriseLibraryPort[] getConnectedPorts() {
		// Returns the live internal array, which is null when there are no connections.
		return connectedports;
	}

	protected void error(String text) {
		getAgent().error(getName() + ": " + text);
	}

	protected void errorInModel(String text) {
		getAgent().errorInModel(getName() + ": " + text);
	}

	public void receive(Object msg)  {
		if (!(msg instanceof EnterpriseLibraryPort)) error(Messages.get(Messages.ERROR_EL_PORT_CAN_BE_CONNECTED_WITH_EL_PORT_ONLY));
		// The sender is recorded here, and this port is recorded on the sender, so the connection
		// exists at both ends.
		EnterpriseLibraryPort connectedport = (EnterpriseLibraryPort)msg;
		addConnectedPort(connectedport);
		connectedport.addConnectedPort(this);
	}

	protected void addConnectedPort(EnterpriseLibraryPort connectedport) {
		if (connectedports == null) {
			connectedports = new EnterpriseLibraryPort[1];
			connectedports[0] = connectedport;
		}
		else {
			// A repeated connection is ignored, so each peer appears at most once. Every new peer
			// grows the array by one slot, for example from 2 to 3, with the new peer placed last.
			for (EnterpriseLibraryPort cp: connectedports) if (cp == connectedport) return;
			EnterpriseLibraryPort[] tmp = connectedports;
			connectedports = new EnterpriseLibraryPort[tmp.length+1];
			System.arraycopy(tmp, 0, connectedports, 0, tmp.length);
			connectedports[connectedports.length-1] = connectedport;
		}
	}

	private void removeConnectedPort(EnterpriseLibraryPort connectedport) {
		// Callers reach this only from a peer listed here, so the array is non-null. If the single
		// entry does not match, the array is left unchanged.
		if (connectedports.length == 1) {
			if (connectedports[0] == connectedport) {
				connectedports = null;
			}
			return;
		}

		int index = 0;
		while( index < connectedports.length  &&  connectedports[index] != connectedport ) {
			index++;
		}
		// An unknown port leaves the array unchanged. Otherwise the array shrinks by one, keeping
		// order: removing b from [a,b,c] copies a, then c, giving [a,c].
		if (index == connectedports.length) return; 
		EnterpriseLibraryPort tmp[] = connectedports;
		connectedports = new EnterpriseLibraryPort[tmp.length-1];
		System.arraycopy(tmp, 0, connectedports, 0, index);
		System.arraycopy(tmp, index+1, connectedports, index, tmp.length-index-1);
	}
}
