package com.miremex.graphicaleditor.editable;

import java.util.Set;

/**
 * Indicate that connectable can remember its hanging connections.
 */
public interface ConnectionConnectable extends Connectable {

	/**
	 * @param pairs
	 *            hanging connections to remember
	 */
	void setHangingConnections(Set<IHangingConnection> pairs);

}
