package com.miremex.libraries.processmodeling;

import com.miremex.engine.markup.IDowntime;

/**
 * What a resource unit's downtime is: when it occurs, what the unit does during it, and the
 * callbacks of its task. {@link Downtime} is the block that describes one.
 *
 * @param <T> the resource unit (or other maintainable object)
 */
public interface DowntimeDescriptor<T> extends IDowntime<T> {

	/** When the downtime occurs. */
	enum TriggerType {
		/** After a time, a working time or a number of usage cycles, again and again. */
		TRIGGER_CYCLIC,
		/** While an on/off schedule is on. */
		TRIGGER_SCHEDULE
	}

	/** What the unit does during the downtime. */
	enum TaskType {
		/** Waits for {@link IDowntime#taskDuration} in place. */
		TASK_DELAY,
		/** Goes through the flowchart from {@link DowntimeDescriptor#taskStartBlock}. */
		TASK_FLOWCHART,
		/** Waits until the task is stopped by hand. */
		TASK_WAIT_CALLBACK,
		/** Waits for the task duration with other resources seized. */
		TASK_DELAY_WITH_RESOURCES
	}

	TriggerType triggerType();

	TaskType taskType();

	/** The kind of resource task the downtime gives the unit. */
	ResourceTaskType taskType_xjal();

	/** Where the unit enters the flowchart of a {@link TaskType#TASK_FLOWCHART} downtime. */
	ResourceTaskStart taskStartBlock(T guest);

	/** How the time of the downtime counts in the unit's utilization. */
	ResourceUsageState usageState(T guest);

	/** What happens to the downtime task when a task of higher priority comes. */
	ResourcePreemptionPolicy preemptionPolicy(T guest);

	void onStart(T guest, ResourceUnitTask task);

	void onFinish(T guest, ResourceUnitTask task);

	void onTerminate(T guest, ResourceUnitTask task);

	/** Whether a repair resets the triggers of every failure downtime of the unit. */
	boolean resetAllFailures_xjal();

	/** The failure downtimes whose triggers a repair resets, when not all. */
	DowntimeDescriptor<T>[] resetSpecificFailures_xjal();
}
