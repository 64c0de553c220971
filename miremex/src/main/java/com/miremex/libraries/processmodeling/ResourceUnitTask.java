package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

import java.io.Serializable;

/**
 * A piece of work a resource unit performs: serving an agent, a downtime or a custom task. The
 * unit's {@link ResourceUnitExtension} holds the current task and queues the others; it calls
 * {@link #setUnit(Agent)} and {@link #onStart()} when the task starts and {@link #onTerminate()}
 * when a task of higher priority ends it.
 */
public abstract class ResourceUnitTask implements ResourceTaskPrioritySettings, Serializable {

	private static final long serialVersionUID = 1L;

	private Agent unit;

	/** The unit performing the task, null while the task waits or after it ended. */
	public Agent unit() {
		return unit;
	}

	void setUnit(Agent unit) {
		this.unit = unit;
	}

	/** Kind of the task. */
	public abstract ResourceTaskType taskType();

	/** Called when the unit starts (or resumes) the task. */
	public abstract void onStart();

	/** Called when the task is ended before it finished, by preemption or from outside. */
	public abstract void onTerminate();

	/** Ends the task: the unit leaves it and takes the next one it has queued. */
	public void finish() {
		if (unit != null) {
			unit.ext(BlockLookups.unitExtension).removeTask(this);
		}
	}

	/** What happens to this task when a task of higher priority takes its unit. */
	public abstract TaskPreemptionPolicy preemptionPolicy();

	/** What happens to this task when the given task takes its unit. */
	public TaskPreemptionPolicy preemptionPolicy(ResourceTaskPrioritySettings other) {
		return preemptionPolicy();
	}

	/**
	 * Whether the given task may take the unit from this one: it must be allowed to preempt, have
	 * a strictly higher priority, and this task must allow preemption.
	 */
	public boolean mayBePreemptedBy(ResourceTaskPrioritySettings other) {
		return preemptionPolicy(other) != TaskPreemptionPolicy.PP_NO_PREEMPTION
				&& other.mayPreempt() && other.priority() > priority();
	}
}
