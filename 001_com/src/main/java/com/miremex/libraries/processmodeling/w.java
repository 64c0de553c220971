package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.PalletRackAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extension classes the blocks look up on agents and resource units, and small lookups the blocks
 * share.
 */
final class w {

	/** The entity extension of an agent passing the blocks. */
	static final Class<ExtEntityImpl> b = ExtEntityImpl.class;
	/** The extension of a resource unit. */
	static final Class<ResourceUnitExtension> c = ResourceUnitExtension.class;

	static {
		ExtEntityImpl.register();
		ResourceUnitExtension.register();
	}

	private w() {
	}

	/** The agent the unit serves, or null. */
	@SuppressWarnings("unchecked")
	static <T extends Agent> T b(Agent unit) {
		return (T) unit.ext(c).getServicedEntity();
	}

	/** The seize block through which the unit serves its agent, or null. */
	static Object b(ResourceUnitExtension unit) {
		ResourceUnitTask task = unit.currentTask();
		return task instanceof ResourceUnitEntityServiceSubtask ? ((ResourceUnitEntityServiceSubtask) task).getSeizeBlock() : null;
	}

	/** Whether no set of pools is given. */
	@SuppressWarnings("rawtypes")
	static boolean a(ResourcePool[][] sets) {
		return sets == null || sets.length == 0;
	}

	/** The name of the rack for messages. */
	static String a(PalletRackAccess<?> rack) {
		return rack instanceof RackDescriptor_xjal ? ((RackDescriptor_xjal) rack).palletRack.getName() : String.valueOf(rack);
	}

	/** The units the agent holds: all, or (seizes not null) those taken by the given seize blocks. */
	@SuppressWarnings("rawtypes")
	static List<Agent> a(Agent agent, Seize[] seizes) {
		List<Agent> result = new ArrayList<>();
		for (Agent unit : agent.ext(b).d)
			if (seizes == null || Arrays.asList(seizes).contains(b(unit.ext(c))))
				result.add(unit);
		return result;
	}
}
