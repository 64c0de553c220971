package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A service unit of a service group: where a pedestrian is served.
 */
public abstract class AbstractServiceUnit extends AbstractServicesElement implements OMAbstractServiceUnit {

	private String manualQueueChoice;

	private ServiceQueueChoicePolicyEnum queueChoicePolicy = ServiceQueueChoicePolicyEnum.LONGEST_QUEUE;

	private String queuePriorityChoice;

	private boolean overrideQueueChoicePolicy;

	public AbstractServiceUnit() {
		super();
	}

	public AbstractServiceUnit(String name) {
		super(name);
	}

	@Override
	public String getManualQueueChoice() {
		return manualQueueChoice;
	}

	@Override
	public void setManualQueueChoice(String manualQueueChoice) {
		String old = this.manualQueueChoice;
		this.manualQueueChoice = manualQueueChoice;
		firePropertyChange("Manual Queue Choice", old, manualQueueChoice);
	}

	@Override
	public ServiceQueueChoicePolicyEnum getQueueChoicePolicy() {
		return queueChoicePolicy;
	}

	@Override
	public void setQueueChoicePolicy(ServiceQueueChoicePolicyEnum queueChoicePolicy) {
		ServiceQueueChoicePolicyEnum old = this.queueChoicePolicy;
		this.queueChoicePolicy = queueChoicePolicy;
		firePropertyChange("Queue Choice Policy", old, queueChoicePolicy);
	}

	@Override
	public String getQueuePriorityChoice() {
		return queuePriorityChoice;
	}

	@Override
	public void setQueuePriorityChoice(String queuePriorityChoice) {
		String old = this.queuePriorityChoice;
		this.queuePriorityChoice = queuePriorityChoice;
		firePropertyChange("Queue Priority Choice", old, queuePriorityChoice);
	}

	@Override
	public boolean isOverrideQueueChoicePolicy() {
		return overrideQueueChoicePolicy;
	}

	@Override
	public void setOverrideQueueChoicePolicy(boolean overrideQueueChoicePolicy) {
		boolean old = this.overrideQueueChoicePolicy;
		this.overrideQueueChoicePolicy = overrideQueueChoicePolicy;
		firePropertyChange("Override Queue Choice Policy", old, overrideQueueChoicePolicy);
	}
}
