/*
 * Represents an agent whose position field comes from one watcher registered at construction.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.PositionAndScale;

import java.util.Objects;
import java.util.function.Consumer;

public class AgentUsdRepresentation<A extends Agent> extends AbstractUsdRepresentation<A> {

	private final AgentPositionWatcher<A> positionWatcher;

	public AgentUsdRepresentation(UsdContext context, A obj, String pathToPrim) {
		super(context, obj, pathToPrim);
		positionWatcher = new AgentPositionWatcher<>(context);
		addAttrUpdater(positionWatcher);
	}

	public AgentUsdRepresentation<A> addPositionTransformator(Consumer<PositionAndScale> tr) {
		// Transformators added later still take effect, because the registered watcher applies its
		// list at every fillFrame; null is rejected.
		Objects.requireNonNull(tr);
		positionWatcher.addTransformator(tr);
		return this;
	}

}
