/*
 * Abstract base that holds the queue-choice settings of a service unit: a manual choice and a
 * priority choice as code-editor text, a choice policy enum, and an override switch. Each setter
 * captures the old value, assigns the new one and fires the change under the key its field's
 * @Property declares. The @TopAdjacent keys chain the four fields in order after "Obstacle", so
 * renaming any key also means updating the next field's reference.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A service unit of a service group: where a pedestrian is served.
 */
public abstract class AbstractServiceUnit extends AbstractServicesElement implements OMAbstractServiceUnit {

	/**
	 * Code text kept unparsed in this class; null until set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.MANUAL_QUEUE_CHOICE)
	@Property("Manual Queue Choice")
	private String manualQueueChoice;

	/**
	 * Starts at LONGEST_QUEUE, so a new unit has a policy, but setQueueChoicePolicy stores null if
	 * given it, as it makes no check.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Manual Queue Choice")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.QUEUE_CHOICE_POLICY)
	@Property("Queue Choice Policy")
	private ServiceQueueChoicePolicyEnum queueChoicePolicy = ServiceQueueChoicePolicyEnum.LONGEST_QUEUE;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Queue Choice Policy")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.QUEUE_PRIORITY_CHOICE)
	@Property("Queue Priority Choice")
	private String queuePriorityChoice;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Queue Priority Choice")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.OVERRIDE_QUEUE_CHOICE_POLICY)
	@Property("Override Queue Choice Policy")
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
		// The old value is read first so listeners receive both the previous and the new policy;
		// the other setters keep the same order.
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
