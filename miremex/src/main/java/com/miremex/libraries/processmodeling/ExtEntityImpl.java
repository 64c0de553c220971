package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.FlowchartActivityType;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's view of an agent passing its blocks: the engine's entity (flowchart timing,
 * contents, size) plus the resource units the agent holds ({@link #d}), which the pools keep as
 * units are seized and released.
 */
public class ExtEntityImpl extends ExtEntityDelegate<ExtEntity> {

	private static final long serialVersionUID = 1L;

	static void register() {
		AgentExtensionFactory.register(ExtEntityImpl.class, new AgentExtensionFactory<ExtEntityImpl>() {
			@Override
			public ExtEntityImpl create(Agent agent) {
				return new ExtEntityImpl(agent);
			}
		});
	}

	/** The units the agent holds, in the order it seized them. */
	final List<Agent> d = new ArrayList<>();

	public ExtEntityImpl(Agent agent) {
		super(agent);
	}

	@Override
	public Class<ExtEntity> extClass() {
		return ExtEntity.class;
	}

	@Override
	public List<Agent> resourceUnits() {
		return new ArrayList<>(d);
	}

	/** The first unit of the pool the agent holds (taken by the seize, if one is given), or null. */
	@SuppressWarnings("rawtypes")
	Agent firstHeldUnit(ResourcePool pool, Seize seize) {
		for (Agent unit : d)
			if (pool.getUnits().contains(unit) && (seize == null || BlockLookups.servingSeize(unit.ext(BlockLookups.unitExtension)) == seize))
				return unit;
		return null;
	}

	/** The agent is taken out of the block it was in: it does nothing there any more. */
	void clearFlowchartActivity() {
		setFlowchartActivityType(FlowchartActivityType.NONE, null);
	}
}
