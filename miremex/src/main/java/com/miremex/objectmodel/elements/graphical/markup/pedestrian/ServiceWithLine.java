/*
 * Configures a service group whose units are fed by queue paths: group behaviour, queue choice
 * policy and code, queue and service types, colours and flags. Each of these has a setter that
 * stores the value and fires a property change under its @Property name. Queues are not stored
 * here; each call to getQueues and getReversedQueues scans the children and splits the queue paths
 * by their reversed flag, and the two counts come from those scans.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * A service group with queues: its service units are served from queue lines or serpentines; the
 * reversed queues lead pedestrians back out.
 */
public class ServiceWithLine extends Services implements OMServiceWithLine {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.GROUP_BEHAVIOR_MODE)
	@Property("Group Behavior Mode")
	private ServiceGroupBehaviorModeEnum groupBehaviorMode = ServiceGroupBehaviorModeEnum.SAME_FOR_ALL_GROUPS;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Group Behavior Mode")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.GROUP_BEHAVIOR)
	@Property("Group Behavior")
	private ServiceGroupBehaviorEnum groupBehavior = ServiceGroupBehaviorEnum.ALL_MEMBERS_INDIVIDUALLY;

	/**
	 * Code text edited in a code editor; it is null by default.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Group Behavior")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.MANUAL_QUEUE_CHOICE)
	@Property("Manual Queue Choice")
	private String manualQueueChoice;

	/**
	 * Defaults to LONGEST_QUEUE.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Manual Queue Choice")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.QUEUE_CHOICE_POLICY)
	@Property("Queue Choice Policy")
	private ServiceQueueChoicePolicyEnum queueChoicePolicy = ServiceQueueChoicePolicyEnum.LONGEST_QUEUE;

	/**
	 * Null until set; in the colour section it comes after "Service color" and before "Reverse
	 * Queue Color".
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Service color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.QUEUE_COLOR)
	@Property("Queue Color")
	private Integer queueColor;

	/**
	 * Code text like the manual queue choice, null by default.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Queue Choice Policy")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.QUEUE_PRIORITY_CHOICE)
	@Property("Queue Priority Choice")
	private String queuePriorityChoice;

	/**
	 * Defaults to LINE; its property name is "Services Queue Type", and the setter fires under
	 * that name.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Queue Priority Choice")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.SERVICES_QUEUE_TYPE)
	@Property("Services Queue Type")
	private ServiceWithLineQueueTypeEnum queueType = ServiceWithLineQueueTypeEnum.LINE;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Queue Color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.REVERSE_QUEUE_COLOR)
	@Property("Reverse Queue Color")
	private Integer reverseQueueColor;

	/**
	 * Defaults to POINT.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Services Queue Type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.SERVICES_TYPE)
	@Property("Services Type")
	private ServiceWithLineTypeEnum serviceType = ServiceWithLineTypeEnum.POINT;

	/**
	 * This and the two flags below start false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Services Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.BIDIRECTIONAL)
	@Property("Bidirectional")
	private boolean bidirectional;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Bidirectional")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.WAIT_FOR_EXIT)
	@Property("Wait For Exit")
	private boolean waitForExit;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Wait For Exit")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.WAITING_AREA_ENABLED)
	@Property("Waiting Area Enabled")
	private boolean waitingAreaEnabled;

	public ServiceWithLine() {
		super();
	}

	public ServiceWithLine(String name) {
		super(name);
	}

	@Override
	public ServiceGroupBehaviorModeEnum getGroupBehaviorMode() {
		return groupBehaviorMode;
	}

	@Override
	public void setGroupBehaviorMode(ServiceGroupBehaviorModeEnum groupBehaviorMode) {
		ServiceGroupBehaviorModeEnum old = this.groupBehaviorMode;
		this.groupBehaviorMode = groupBehaviorMode;
		firePropertyChange("Group Behavior Mode", old, groupBehaviorMode);
	}

	@Override
	public ServiceGroupBehaviorEnum getGroupBehavior() {
		return groupBehavior;
	}

	@Override
	public void setGroupBehavior(ServiceGroupBehaviorEnum groupBehavior) {
		ServiceGroupBehaviorEnum old = this.groupBehavior;
		this.groupBehavior = groupBehavior;
		firePropertyChange("Group Behavior", old, groupBehavior);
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
	public Integer getQueueColor() {
		return queueColor;
	}

	@Override
	public void setQueueColor(Integer queueColor) {
		Integer old = this.queueColor;
		this.queueColor = queueColor;
		firePropertyChange("Queue Color", old, queueColor);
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
	public ServiceWithLineQueueTypeEnum getQueueType() {
		return queueType;
	}

	@Override
	public void setQueueType(ServiceWithLineQueueTypeEnum queueType) {
		ServiceWithLineQueueTypeEnum old = this.queueType;
		this.queueType = queueType;
		// Uses "Services Queue Type" so the event matches the @Property string.
		firePropertyChange("Services Queue Type", old, queueType);
	}

	@Override
	public Integer getReverseQueueColor() {
		return reverseQueueColor;
	}

	@Override
	public void setReverseQueueColor(Integer reverseQueueColor) {
		Integer old = this.reverseQueueColor;
		this.reverseQueueColor = reverseQueueColor;
		firePropertyChange("Reverse Queue Color", old, reverseQueueColor);
	}

	@Override
	public ServiceWithLineTypeEnum getServiceType() {
		return serviceType;
	}

	@Override
	public void setServiceType(ServiceWithLineTypeEnum serviceType) {
		ServiceWithLineTypeEnum old = this.serviceType;
		this.serviceType = serviceType;
		firePropertyChange("Services Type", old, serviceType);
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		firePropertyChange("Bidirectional", old, bidirectional);
	}

	@Override
	public boolean isWaitForExit() {
		return waitForExit;
	}

	@Override
	public void setWaitForExit(boolean waitForExit) {
		boolean old = this.waitForExit;
		this.waitForExit = waitForExit;
		firePropertyChange("Wait For Exit", old, waitForExit);
	}

	@Override
	public boolean isWaitingAreaEnabled() {
		return waitingAreaEnabled;
	}

	@Override
	public void setWaitingAreaEnabled(boolean waitingAreaEnabled) {
		boolean old = this.waitingAreaEnabled;
		this.waitingAreaEnabled = waitingAreaEnabled;
		firePropertyChange("Waiting Area Enabled", old, waitingAreaEnabled);
	}

	@Override
	public int getNumberOfQueues() {
		// Builds the whole filtered list just to take its size, so each call walks all children;
		// it is 0 when no child is a queue path.
		return getQueues().size();
	}

	@Override
	public int getNumberOfReversedQueues() {
		// Same scan as getNumberOfQueues, counting only reversed queue paths.
		return getReversedQueues().size();
	}

	@Override
	public List<OMAbstractQueuePath> getQueues() {
		// Returns a new list on each call, so changing it does not change the children.
		return queues(false);
	}

	@Override
	public List<OMAbstractQueuePath> getReversedQueues() {
		return queues(true);
	}

	@SuppressWarnings("rawtypes")
	private List<OMAbstractQueuePath> queues(boolean reversed) {
		List<OMAbstractQueuePath> queues = new ArrayList<>();
		for (OMAbstractMarkup child : getChildren()) {
			// The pattern variable is bound only when the instanceof test passes, so isReversed is
			// called only on queue paths.
			if (child instanceof OMAbstractQueuePath queue && queue.isReversed() == reversed) {
				queues.add(queue);
			}
		}
		return queues;
	}
}
