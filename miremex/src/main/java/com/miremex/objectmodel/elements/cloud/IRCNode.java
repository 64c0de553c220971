package com.miremex.objectmodel.elements.cloud;

/**
 * A node of the run configuration editor's tree: a group over other nodes, or a leaf (an input or
 * an output) that can be dropped into the run configuration.
 */
public interface IRCNode {

	/**
	 * @return the nodes under this one; a leaf (an input or an output) has none
	 */
	default IRCNode[] getRCNodes() {
		return new IRCNode[0];
	}

	default boolean hasRCNodes() {
		return getRCNodes().length > 0;
	}
}
