package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.TaskPreemptionPolicy;

/**
 * The task a unit performs after a {@link Release} block gave it back: it goes through the block's
 * wrap-up flowchart, which ends at a {@link ResourceTaskEnd}.
 */
public class ResourceUnitWrapUpTask extends ResourceUnitTask {

	private static final long serialVersionUID = 1L;

	private final Release<Agent> release;
	/** The agent the unit served. */
	private final Agent agent;
	private final Agent releasedUnit;

	@SuppressWarnings("unchecked")
	ResourceUnitWrapUpTask(Release<?> release, Agent agent, Agent unit) {
		this.release = (Release<Agent>) release;
		this.agent = agent;
		this.releasedUnit = unit;
	}

	/** The Release block whose wrap-up flowchart the unit goes through. */
	public Release getReleaseBlock() {
		return release;
	}

	@Override
	public ResourceTaskType taskType() {
		return ResourceTaskType.TASK_WRAP_UP;
	}

	@Override
	public double priority() {
		return release.wrapUpTaskPriority(agent, releasedUnit);
	}

	@Override
	public boolean mayPreempt() {
		return false;
	}

	@Override
	public TaskPreemptionPolicy preemptionPolicy() {
		return release.wrapUpTaskPreemptionPolicy(agent, releasedUnit) == ResourcePreemptionPolicy.PP_TERMINATE
				? TaskPreemptionPolicy.PP_TERMINATE_SERVING : TaskPreemptionPolicy.PP_NO_PREEMPTION;
	}

	/**
	 * The unit enters the wrap-up flowchart once the current event is over, so that the code run
	 * on its release may still take the task away.
	 */
	@Override
	public void onStart() {
		new DynamicEvent(releasedUnit, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void execute() {
				super.execute();
				if (releasedUnit.ext(BlockLookups.unitExtension).currentTask() == ResourceUnitWrapUpTask.this)
					release.wrapUp.send(releasedUnit);
			}
		};
	}

	@Override
	public void onTerminate() {
		release.onWrapUpTerminated(releasedUnit, agent);
	}
}
