package com.miremex.engine.internal;

import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;

/**
 * A position that a network fills in with where it lies in the network: the node, or the path,
 * at which a position along a route was found.
 */
public class NetworkLocationPosition extends Position {

	private static final long serialVersionUID = -2310775123409265671L;

	private INetwork<?, ?> network;
	private INode<?, ?> node;
	private IPath<?> path;

	/**
	 * @param node the node the position is at, or null
	 * @param path the path the position is on, or null
	 */
	public void setNetworkLocation(INetwork<?, ?> network, INode<?, ?> node, IPath<?> path) {
		this.network = network;
		this.node = node;
		this.path = path;
	}
}
