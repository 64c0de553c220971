package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

/**
 * Receives the events of the groups of a {@link PedGroupManager_xjal}: a group assembled or
 * disassembled, a pedestrian added or removed, the leader or the formation changed.
 */
interface PedGroupListener {

	void groupAssembled(PedGroup group);

	void groupDisassembled(PedGroup group);

	void pedAdded(PedGroup group, Agent ped);

	void pedRemoved(PedGroup group, Agent ped);

	void leaderChanged(PedGroup group, Agent oldLeader, Agent newLeader);

	void formationChanged(PedGroup group, Formation oldFormation, Formation newFormation);
}
