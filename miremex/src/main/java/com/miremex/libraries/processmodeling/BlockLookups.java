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
final class BlockLookups {

	/** The entity extension of an agent passing the blocks. */
	static final Class<ExtEntityImpl> entityExtension = ExtEntityImpl.class;
	/** The extension of a resource unit. */
	static final Class<ResourceUnitExtension> unitExtension = ResourceUnitExtension.class;

	static {
		ExtEntityImpl.register();
		ResourceUnitExtension.register();
	}

	private BlockLookups() {
	}

	/** The agent the unit serves, or null. */
	@SuppressWarnings("unchecked")
	static <T extends Agent> T servicedEntity(Agent unit) {
		return (T) unit.ext(unitExtension).getServicedEntity();
	}

	/** The seize block through which the unit serves its agent, or null. */
	static Object servingSeize(ResourceUnitExtension unit) {
		ResourceUnitTask task = unit.currentTask();
		return task instanceof ResourceUnitEntityServiceSubtask ? ((ResourceUnitEntityServiceSubtask) task).getSeizeBlock() : null;
	}

	/** Whether no set of pools is given. */
	@SuppressWarnings("rawtypes")
	static boolean noPoolSets(ResourcePool[][] sets) {
		return sets == null || sets.length == 0;
	}

	/** The name of the rack for messages. */
	static String rackName(PalletRackAccess<?> rack) {
		return rack instanceof RackDescriptor_xjal ? ((RackDescriptor_xjal) rack).palletRack.getName() : String.valueOf(rack);
	}

	/** The units the agent holds: all, or (seizes not null) those taken by the given seize blocks. */
	@SuppressWarnings("rawtypes")
	static List<Agent> heldUnits(Agent agent, Seize[] seizes) {
		List<Agent> result = new ArrayList<>();
		for (Agent unit : agent.ext(entityExtension).d)
			if (seizes == null || Arrays.asList(seizes).contains(servingSeize(unit.ext(unitExtension))))
				result.add(unit);
		return result;
	}
}
