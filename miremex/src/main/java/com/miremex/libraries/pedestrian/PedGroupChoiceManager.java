package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Lets the members of a group make one choice together (a way, an exit, a place): the first
 * member that asks makes it for the whole group with its own choice function, and the others
 * share it until it is cleared or the group breaks up. A pedestrian without a group chooses for
 * itself.
 */
final class PedGroupChoiceManager<T extends Agent, C> implements PedGroupListener, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<T, Function<T, C>> choosers = new HashMap<>();
	private final Map<Object, C> choices = new HashMap<>();

	/** The pedestrian takes part, choosing with the function when it is first to choose. */
	void addAgent(T agent, Function<T, C> chooser) {
		choosers.put(agent, chooser);
	}

	/** The pedestrian takes part no more; a choice nobody shares is forgotten. */
	void removeAgent(T agent) {
		choosers.remove(agent);
		Object key = keyOf(agent);
		for (T other : choosers.keySet())
			if (keyOf(other) == key)
				return;
		choices.remove(key);
	}

	/** Makes the choice of the pedestrian's group unless it is made. */
	void updateChoice(T agent) {
		Object key = keyOf(agent);
		if (!choices.containsKey(key)) {
			Function<T, C> chooser = choosers.get(agent);
			if (chooser != null)
				choices.put(key, chooser.apply(agent));
		}
	}

	/** The choice of the pedestrian's group, made now if it is not made yet. */
	C getChoice(T agent) {
		updateChoice(agent);
		return choices.get(keyOf(agent));
	}

	/** The pedestrian's group chooses again at the next request. */
	void clearChoice(T agent) {
		choices.remove(keyOf(agent));
	}

	private static Object keyOf(Agent agent) {
		PedGroup group = GroupRegistry.getGroup(agent);
		return group != null ? group : agent;
	}

	@Override
	public void groupAssembled(PedGroup group) {
	}

	@Override
	public void groupDisassembled(PedGroup group) {
		choices.remove(group);
	}

	@Override
	public void pedAdded(PedGroup group, Agent ped) {
	}

	@Override
	public void pedRemoved(PedGroup group, Agent ped) {
	}

	@Override
	public void leaderChanged(PedGroup group, Agent oldLeader, Agent newLeader) {
	}

	@Override
	public void formationChanged(PedGroup group, Formation oldFormation, Formation newFormation) {
	}
}
