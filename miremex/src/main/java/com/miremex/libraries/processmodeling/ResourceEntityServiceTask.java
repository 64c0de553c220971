package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The service of one agent by the units it seized: one {@link ResourceUnitEntityServiceSubtask}
 * per unit. Priority and preemption come from the agent's {@link Seize}.
 */
public abstract class ResourceEntityServiceTask implements ResourceTaskPrioritySettings, Serializable {

	private static final long serialVersionUID = 1L;

	final ResourceRequest request;
	/** The agent served. */
	final Agent b;
	final List<ResourceUnitEntityServiceSubtask> subtasks = new ArrayList<>();

	ResourceEntityServiceTask(ResourceRequest request) {
		this.request = request;
		this.b = request.b;
	}

	/** Makes the subtask a unit performs for the agent. */
	public ResourceUnitEntityServiceSubtask createSubtaskInstance(Agent servicedAgent) {
		return new ResourceUnitEntityServiceSubtask(this, servicedAgent);
	}

	/** A unit's subtask was ended by a task of higher priority. */
	public abstract void onTerminateSubtask(ResourceUnitEntityServiceSubtask subtask);

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public double priority() {
		return ((Seize) request.a).priority(b);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean mayPreempt() {
		return ((Seize) request.a).taskMayPreemptOtherTasks(b);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	TaskPreemptionPolicy preemptionPolicy() {
		return ((Seize) request.a).taskPreemptionPolicy(b);
	}
}
