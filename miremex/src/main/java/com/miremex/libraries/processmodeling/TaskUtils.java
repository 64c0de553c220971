package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * Ordering of resource unit tasks and the agent a task serves.
 */
final class TaskUtils {

	private TaskUtils() {
	}

	/** Negative when task a comes before task b: the task of higher priority comes first. */
	static int compare(ResourceUnitTask a, ResourceUnitTask b) {
		return Double.compare(b.priority(), a.priority());
	}

	/** The agent served by the task, or null for a task that serves none. */
	static Agent agentOf(ResourceUnitTask task) {
		return task instanceof ResourceUnitEntityServiceSubtask
				? ((ResourceUnitEntityServiceSubtask) task).getEntity() : null;
	}
}
