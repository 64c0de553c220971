package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;

/**
 * The projects tree's heading over the databases, text files and Excel files of an agent type.
 */
public class ConnectivityGroup extends AbstractGroup {

	public ConnectivityGroup(ITreeNode parent) {
		super(parent, "Connectivity");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMDatabase.class, OMTextFile.class, OMExcelFile.class);
	}
}
