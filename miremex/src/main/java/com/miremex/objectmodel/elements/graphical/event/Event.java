/*
 * Describes one event of an agent type: the trigger type picks which of timeout, rate or condition
 * governs when it occurs, and the inherited action says what it does. Through @Hide conditions
 * keyed on "Trigger Type", the editor shows only the fields for the current trigger, so each
 * setter must keep reporting under its @Property name. The event owns a single
 * RecurringEventProperties object, which is made with the event, parented to it in the constructor
 * and returned as its only child.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Collection;
import java.util.List;

/**
 * An event of an agent type: when it occurs (a timeout, a rate, a condition) and the action it runs.
 */
public class Event extends AbstractEvent implements OMEvent {


	/**
	 * Hidden for the timeout and rate triggers, so it is shown only for the condition trigger. It
	 * starts as an empty string, not null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rate")
	@Widget(WidgetType.CODE_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Trigger Type", values = {HideDisableValue.EVENT_TRIGGER_TIMEOUT, HideDisableValue.EVENT_TRIGGER_RATE}))
	@Label(LabelsRepo.CONDITION)
	@Property("Condition")
	private String condition = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Trigger Type")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Trigger Type", values = {HideDisableValue.EVENT_TRIGGER_RATE, HideDisableValue.EVENT_TRIGGER_CONDITION}))
	@Label(LabelsRepo.MODE)
	@Property("Mode")
	private EventTimeoutModeEnum mode = EventTimeoutModeEnum.occuresOnce;

	/**
	 * Shown only for the rate trigger; null until set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Timeout")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Trigger Type", values = {HideDisableValue.EVENT_TRIGGER_TIMEOUT, HideDisableValue.EVENT_TRIGGER_CONDITION}))
	@Label(LabelsRepo.RATE)
	@Property("Rate")
	private ICodeUnitValue<?, RateUnits> rate;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Mode")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Trigger Type", values = {HideDisableValue.EVENT_TRIGGER_RATE, HideDisableValue.EVENT_TRIGGER_CONDITION}))
	@Label(LabelsRepo.TIMEOUT)
	@Property("Timeout")
	private ICodeUnitValue<?, TimeUnits> timeout;

	/**
	 * Final and created with the event, so getTimeoutEventProperties never returns null, and there
	 * is no setter to replace it.
	 */
	private final RecurringEventProperties timeoutEventProperties = new RecurringEventProperties();

	/**
	 * Defaults to timeout, so a new event shows Mode and Timeout and hides Rate and Condition.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TRIGGER_TYPE)
	@Property("Trigger Type")
	private EventTriggerTypeEnum triggerType = EventTriggerTypeEnum.timeout;

	/**
	 * The field initializer has already built timeoutEventProperties when the body runs, so
	 * setParent can link it back to this event.
	 */
	public Event() {
		super();
		timeoutEventProperties.setParent(this);
	}

	/**
	 * @return the timing of a recurring occurrence
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// List.of gives an unmodifiable one-element list; adding to it throws
		// UnsupportedOperationException.
		return List.of(timeoutEventProperties);
	}

	@Override
	public String getCondition() {
		return condition;
	}

	@Override
	public void setCondition(String condition) {
		String old = this.condition;
		this.condition = condition;
		firePropertyChange("Condition", old, condition);
	}

	@Override
	public EventTimeoutModeEnum getMode() {
		return mode;
	}

	@Override
	public void setMode(EventTimeoutModeEnum mode) {
		EventTimeoutModeEnum old = this.mode;
		this.mode = mode;
		firePropertyChange("Mode", old, mode);
	}

	@Override
	public ICodeUnitValue<?, RateUnits> getRate() {
		return rate;
	}

	@Override
	public void setRate(ICodeUnitValue<?, RateUnits> rate) {
		ICodeUnitValue<?, RateUnits> old = this.rate;
		this.rate = rate;
		firePropertyChange("Rate", old, rate);
	}

	@Override
	public ICodeUnitValue<?, TimeUnits> getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(ICodeUnitValue<?, TimeUnits> timeout) {
		ICodeUnitValue<?, TimeUnits> old = this.timeout;
		this.timeout = timeout;
		firePropertyChange("Timeout", old, timeout);
	}

	@Override
	public RecurringEventProperties getTimeoutEventProperties() {
		return timeoutEventProperties;
	}

	@Override
	public EventTriggerTypeEnum getTriggerType() {
		return triggerType;
	}

	@Override
	public void setTriggerType(EventTriggerTypeEnum triggerType) {
		EventTriggerTypeEnum old = this.triggerType;
		this.triggerType = triggerType;
		firePropertyChange("Trigger Type", old, triggerType);
	}
}
