package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * An element replicated as many times as its replication code gives.
 */
public interface IReplicatable {
	ICodeValue getReplicationCode();

	void setReplicationCode(ICodeValue replicationCode);
}
