package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.Collection;
import java.util.List;

/**
 * An event of an agent type: when it occurs (a timeout, a rate, a condition) and the action it runs.
 */
public class Event extends AbstractEvent implements OMEvent {


	@Property("Condition")
	private String condition = "";

	private EventTimeoutModeEnum mode = EventTimeoutModeEnum.occuresOnce;

	private ICodeUnitValue<?, RateUnits> rate;

	private ICodeUnitValue<?, TimeUnits> timeout;

	private final RecurringEventProperties timeoutEventProperties = new RecurringEventProperties();

	private EventTriggerTypeEnum triggerType = EventTriggerTypeEnum.timeout;

	public Event() {
		super();
		timeoutEventProperties.setParent(this);
	}

	/**
	 * @return the timing of a recurring occurrence
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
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
