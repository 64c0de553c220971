package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * Routing data of one node of a network: the type of the node and, for a leaf node, the hubs
 * it hangs on with the distances to and from them.
 */
class NodeCollection<N extends INode> implements Serializable {

	private static final long serialVersionUID = 2864307727219567345L;

	NodeType type;

	N hub;
	double toHubDistance;
	double fromHubDistance;

	N otherHub;
	double toOtherHubDistance;
	double fromOtherHubDistance;
}
