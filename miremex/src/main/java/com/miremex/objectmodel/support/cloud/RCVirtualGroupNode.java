package com.miremex.objectmodel.support.cloud;

import com.miremex.objectmodel.elements.cloud.IRCNode;

/**
 * A heading in the run configuration editor's tree that no model element stands for: it gathers
 * nodes shown together and is labelled as its first node.
 */
public class RCVirtualGroupNode implements IRCNode {

	private final IRCNode[] nodes;

	public RCVirtualGroupNode(IRCNode... nodes) {
		this.nodes = nodes;
	}

	@Override
	public IRCNode[] getRCNodes() {
		return nodes;
	}
}
