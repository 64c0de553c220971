package com.miremex.libraries.material_handling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * One thread's share of an update over many agents: each run takes the agents the supplier gives
 * at that moment and applies the action to its part of them. Parts are consecutive runs of the
 * collection's order, at least the given minimum long, so a small collection is left to fewer
 * parts.
 */
class AgentTaskPartitioner<T> implements Runnable {

	private final Supplier<? extends Collection<T>> agents;
	private final Consumer<T> action;
	private final int part;
	private final int parts;
	private final int minAgentsPerPart;
	private volatile boolean done;

	private AgentTaskPartitioner(Supplier<? extends Collection<T>> agents, Consumer<T> action, int part, int parts,
			int minAgentsPerPart) {
		this.agents = agents;
		this.action = action;
		this.part = part;
		this.parts = parts;
		this.minAgentsPerPart = Math.max(1, minAgentsPerPart);
	}

	/**
	 * One task a thread, each for its own part of the agents.
	 */
	static <T> List<AgentTaskPartitioner<T>> partition(int threadCount, int minAgentsPerThread,
			Supplier<? extends Collection<T>> agents, Consumer<T> action) {
		int parts = Math.max(1, threadCount);
		List<AgentTaskPartitioner<T>> tasks = new ArrayList<>(parts);
		for (int i = 0; i < parts; i++) {
			tasks.add(new AgentTaskPartitioner<>(agents, action, i, parts, minAgentsPerThread));
		}
		return tasks;
	}

	@Override
	public void run() {
		done = false;
		Collection<T> all = agents.get();
		int size = all.size();
		int parts = Math.max(1, Math.min(this.parts, size / minAgentsPerPart));
		if (part < parts) {
			int from = (int) ((long) size * part / parts);
			int to = (int) ((long) size * (part + 1) / parts);
			Iterator<T> it = all.iterator();
			for (int i = 0; i < to && it.hasNext(); i++) {
				T agent = it.next();
				if (i >= from) {
					action.accept(agent);
				}
			}
		}
		done = true;
	}

	/**
	 * True once the task has gone through its part in the last run.
	 */
	boolean isDone() {
		return done;
	}
}
