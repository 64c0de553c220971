package com.miremex.libraries.processmodeling;

/**
 * Service of an agent that seized a whole set of units.
 */
public class ResourceEntityServiceTaskWholeSetPolicy extends ResourceEntityServiceTask {

	private static final long serialVersionUID = 1L;

	public ResourceEntityServiceTaskWholeSetPolicy(ResourceRequestWholeSet request) {
		super(request);
	}

	@Override
	public void onTerminateSubtask(ResourceUnitEntityServiceSubtask subtask) {
		onTerminateSubtaskTerminateTask(subtask);
	}

	/** The units of a set serve together: when one unit's subtask is ended the agent's service ends. */
	protected void onTerminateSubtaskTerminateTask(ResourceUnitEntityServiceSubtask subtask) {
		request.a.terminateService(this);
	}
}
