package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.TaskPreemptionPolicy;

/**
 * The task a resource unit performs during one occurrence of a {@link Downtime}: it may first
 * take the unit to the downtime location, then holds the unit as the downtime's task type says.
 */
public class ResourceUnitCustomTask extends ResourceUnitTask {

	private static final long serialVersionUID = 1L;

	private final Downtime<Agent> descriptor;
	private final Agent guest;
	/** Model time at which the downtime occurred. */
	private final double occurrenceTime;
	private DynamicEvent end;

	@SuppressWarnings("unchecked")
	ResourceUnitCustomTask(DowntimeDescriptor<?> descriptor, Agent guest) {
		this.descriptor = (Downtime<Agent>) descriptor;
		this.guest = guest;
		this.occurrenceTime = guest.time();
	}

	/** The downtime this task is an occurrence of. */
	public Downtime taskDescriptor() {
		return descriptor;
	}

	/** Model time at which the downtime occurred. */
	double occurrenceTime() {
		return occurrenceTime;
	}

	@Override
	public ResourceTaskType taskType() {
		return descriptor.taskType_xjal();
	}

	@Override
	public double priority() {
		return descriptor.priority(guest);
	}

	@Override
	public boolean mayPreempt() {
		return descriptor.mayPreempt(guest);
	}

	@Override
	public TaskPreemptionPolicy preemptionPolicy() {
		return descriptor.preemptionPolicy(guest) == ResourcePreemptionPolicy.PP_TERMINATE
				? TaskPreemptionPolicy.PP_TERMINATE_SERVING : TaskPreemptionPolicy.PP_NO_PREEMPTION;
	}

	/**
	 * The unit took the task: it first goes to the downtime location or home when the downtime
	 * asks so (the downtime's flowchart calls {@link #onStart()} on arrival), else starts at once.
	 */
	void begin() {
		if (descriptor.moveBeforeDowntime != Downtime.MoveBeforeDowntime.STAY_WHERE_IT_IS) {
			descriptor.moveToDowntimeDestEnter.take(guest);
		} else {
			onStart();
		}
	}

	/** The downtime begins: the unit is held as the downtime's task type says. */
	@Override
	public void onStart() {
		descriptor.onStart(guest, this);
		switch (descriptor.taskType()) {
		case TASK_DELAY:
			end = new DynamicEvent(guest, descriptor.taskDuration(guest)) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					finish();
				}
			};
			break;
		case TASK_DELAY_WITH_RESOURCES:
			descriptor.taskStart.take(guest);
			break;
		case TASK_FLOWCHART:
			descriptor.taskStartBlock(guest).take(guest);
			break;
		default:
			// TASK_WAIT_CALLBACK: ends when the downtime's stopTask is called.
			break;
		}
	}

	/** The downtime is over: the unit leaves the task and its triggers count from now. */
	@Override
	public void finish() {
		if (end != null) {
			end.reset();
			end = null;
		}
		descriptor.onFinish(guest, this);
		super.finish();
	}

	@Override
	public void onTerminate() {
		if (end != null) {
			end.reset();
			end = null;
		}
		descriptor.onTerminate(guest, this);
	}
}
