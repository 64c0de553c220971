package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;

/**
 * The projects tree's heading over the schedules of an agent type.
 */
public class SchedulesGroup extends AbstractGroup {

	public SchedulesGroup(ITreeNode parent) {
		super(parent, "Schedules");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMSchedule.class);
	}
}
