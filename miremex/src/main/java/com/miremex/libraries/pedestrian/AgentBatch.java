package com.miremex.libraries.pedestrian;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * One share of a set of agents that is processed on one thread. The set is read live through a
 * supplier: it is cut into runs of batchSize agents in iteration order, and run k belongs to batch
 * k modulo the number of batches, so batches made once stay valid while agents come and go.
 */
final class AgentBatch<A> implements Runnable {

	private final int index;
	private final int count;
	private final int batchSize;
	private final Supplier<? extends Collection<A>> agents;
	private final Consumer<A> action;

	private AgentBatch(int index, int count, int batchSize, Supplier<? extends Collection<A>> agents, Consumer<A> action) {
		this.index = index;
		this.count = count;
		this.batchSize = batchSize;
		this.agents = agents;
		this.action = action;
	}

	/**
	 * Makes one batch per parallel thread (at least one) over the live agent set, each applying
	 * the action to its agents.
	 */
	static <A> List<AgentBatch<A>> createBatches(int parallelism, int batchSize, Supplier<? extends Collection<A>> agents, Consumer<A> action) {
		int count = Math.max(1, parallelism);
		List<AgentBatch<A>> batches = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
			batches.add(new AgentBatch<>(i, count, batchSize, agents, action));
		return batches;
	}

	private boolean owns(int position) {
		return (position / batchSize) % count == index;
	}

	/** Whether the agent set holds no agent of this batch now. */
	boolean isEmpty() {
		return agents.get().size() <= index * batchSize;
	}

	/** Applies the action to each agent of this batch. */
	@Override
	public void run() {
		int position = 0;
		for (Iterator<A> it = agents.get().iterator(); it.hasNext(); position++) {
			A agent = it.next();
			if (owns(position))
				action.accept(agent);
		}
	}
}
