package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

/**
 * The part a unit performs of the service of an agent that seized it.
 */
public class ResourceUnitEntityServiceSubtask extends ResourceUnitTask {

	private static final long serialVersionUID = 1L;

	/** The service this subtask is part of. */
	final ResourceEntityServiceTask b;
	private final Agent entity;
	/** The agent the unit moves with, or null. */
	private Agent attachedTo;

	public ResourceUnitEntityServiceSubtask(ResourceEntityServiceTask serviceTask, Agent servicedEntity) {
		this.b = serviceTask;
		this.entity = servicedEntity;
	}

	/** The agent served. */
	public Agent getEntity() {
		return entity;
	}

	/** The block the agent seized the unit in. */
	public Object getSeizeBlock() {
		return b.request.a;
	}

	public Agent getAttachedTo() {
		return attachedTo;
	}

	/** Attaches the unit to the agent (null: detaches it). */
	void attachTo(Agent agent) {
		attachedTo = agent;
	}

	/** Index of the unit among the units of the service attached to the same agent, -1 if not attached. */
	int indexAmongAttached() {
		if (attachedTo == null) {
			return -1;
		}
		int i = 0;
		for (ResourceUnitEntityServiceSubtask s : b.subtasks) {
			if (s == this) {
				return i;
			}
			if (s.attachedTo == attachedTo) {
				i++;
			}
		}
		return -1;
	}

	@Override
	public ResourceTaskType taskType() {
		return ResourceTaskType.TASK_ENTITY_SERVICE;
	}

	@Override
	public double priority() {
		return b.priority();
	}

	@Override
	public boolean mayPreempt() {
		return b.mayPreempt();
	}

	@Override
	public TaskPreemptionPolicy preemptionPolicy() {
		return b.preemptionPolicy();
	}

	@Override
	public void onStart() {
	}

	/** The unit was taken away by a task of higher priority and serves the agent no more. */
	@Override
	public void onTerminate() {
		b.onTerminateSubtask(this);
	}

	/** The unit was taken away for a while and resumes the service later. */
	public void onSuspend() {
	}
}
