/*
 * Holds a transition's trigger and the parameters each trigger kind uses: timeout, rate, condition
 * text, and a message type with its filter and expressions. It also holds guard code, a
 * default-transition flag and an icon offset. Every setter stores its value and fires a
 * property-change event named after the field's @Property string. Condition and Guard pass through
 * formatInputCode on the way in and formatOutputCode on the way out, while the other strings are
 * stored as given. The @Hide annotations tie each trigger parameter to values of the Trigger
 * property, and each @TopAdjacent string names the property placed above.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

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
 * A transition between two nodes of a statechart, taken on its trigger: a timeout, a rate, a
 * condition, a message (filtered as its filter type says) or an arrival; its guard and action are
 * code.
 */
public class Transition extends AbstractStateConnection implements OMTransition {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TRIGGER)
	@Property("Trigger")
	private TriggerEnum trigger = TriggerEnum.timeout;

	/**
	 * Timeout and rate start null, and nothing in this class fills them in. The Hide condition
	 * lists the rate, condition and message trigger values; timeout is the only one of those four
	 * values left out.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Trigger")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Trigger", values = {HideDisableValue.TRANSITION_TRIGGER_RATE, HideDisableValue.TRANSITION_TRIGGER_CONDITION, HideDisableValue.TRANSITION_TRIGGER_MESSAGE}))
	@Label(LabelsRepo.TIMEOUT)
	@Property("Timeout")
	private ICodeUnitValue<?, TimeUnits> timeout;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Timeout")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Trigger", values = {HideDisableValue.TRANSITION_TRIGGER_TIMEOUT, HideDisableValue.TRANSITION_TRIGGER_CONDITION, HideDisableValue.TRANSITION_TRIGGER_MESSAGE}))
	@Label(LabelsRepo.RATE)
	@Property("Rate")
	private ICodeUnitValue<?, RateUnits> rate;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rate")
	@Widget(WidgetType.CODE_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Trigger", values = {HideDisableValue.TRANSITION_TRIGGER_TIMEOUT, HideDisableValue.TRANSITION_TRIGGER_RATE, HideDisableValue.TRANSITION_TRIGGER_MESSAGE}))
	@Label(LabelsRepo.CONDITION)
	@Property("Condition")
	private String condition = "";

	/**
	 * Guard has no Hide condition, so unlike the trigger parameters it is tied to no trigger
	 * value.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Satisfies Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.GUARD)
	@Property("Guard")
	private String guard = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Condition")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Trigger", values = {HideDisableValue.TRANSITION_TRIGGER_TIMEOUT, HideDisableValue.TRANSITION_TRIGGER_RATE, HideDisableValue.TRANSITION_TRIGGER_CONDITION}))
	@Label(LabelsRepo.MESSAGE_TYPE)
	@Property("Message Type")
	private String messageType = "Object";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Message Type")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Trigger", values = {HideDisableValue.TRANSITION_TRIGGER_TIMEOUT, HideDisableValue.TRANSITION_TRIGGER_RATE, HideDisableValue.TRANSITION_TRIGGER_CONDITION}))
	@Label(LabelsRepo.FILTER_TYPE)
	@Property("Filter Type")
	private MessageFilterTypeEnum filterType = MessageFilterTypeEnum.unconditionally;

	/**
	 * Has two conditions. Besides the three non-message triggers, it lists the unconditional and
	 * satisfies filter types, so among these values only a message trigger with the equals filter
	 * is left out. Satisfies Expression mirrors this with the equals filter in place of satisfies.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Filter Type")
	@Widget(WidgetType.CODE_EDITOR)
	@Hide(conditions = { @Condition(propertyName = "Trigger", values = {HideDisableValue.TRANSITION_TRIGGER_TIMEOUT, HideDisableValue.TRANSITION_TRIGGER_RATE, HideDisableValue.TRANSITION_TRIGGER_CONDITION}), @Condition(propertyName = "Filter Type", values = {HideDisableValue.MESSAGE_FILTER_UNCONDITIONALLY, HideDisableValue.MESSAGE_FILTER_SATISFIES}) })
	@Label(LabelsRepo.EQUALS_EXPRESSION)
	@Property("Equals Expression")
	private String equalsExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Equals Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Hide(conditions = { @Condition(propertyName = "Trigger", values = {HideDisableValue.TRANSITION_TRIGGER_TIMEOUT, HideDisableValue.TRANSITION_TRIGGER_RATE, HideDisableValue.TRANSITION_TRIGGER_CONDITION}), @Condition(propertyName = "Filter Type", values = {HideDisableValue.MESSAGE_FILTER_UNCONDITIONALLY, HideDisableValue.MESSAGE_FILTER_EQUALS_TO}) })
	@Label(LabelsRepo.SATISFIES_EXPRESSION)
	@Property("Satisfies Expression")
	private String satisfiesExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Guard")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DEFAULT_TRANSITION)
	@Property("Default Transition")
	private boolean defaultTransition;

	/**
	 * Carries no metadata annotations, so it is not among the annotated properties, yet
	 * setIconOffset still fires an "Icon Offset" event.
	 */
	private double iconOffset;

	public Transition() {
		super();
	}

	public Transition(String name) {
		super(name);
	}

	/**
	 * Its label is the only element a transition holds.
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// The null check is needed because List.of throws NullPointerException on a null element;
		// the returned list is immutable either way.
		return getLabel() == null ? List.of() : List.of(getLabel());
	}

	@Override
	public TriggerEnum getTrigger() {
		return trigger;
	}

	@Override
	public void setTrigger(TriggerEnum trigger) {
		TriggerEnum old = this.trigger;
		this.trigger = trigger;
		// Changing Trigger leaves the other triggers' parameters in place: a timeout set earlier
		// is still held after the trigger becomes rate.
		firePropertyChange("Trigger", old, trigger);
	}

	@Override
	public ICodeUnitValue<?, TimeUnits> getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(ICodeUnitValue<?, TimeUnits> value) {
		ICodeUnitValue<?, TimeUnits> old = timeout;
		timeout = value;
		firePropertyChange("Timeout", old, value);
	}

	@Override
	public ICodeUnitValue<?, RateUnits> getRate() {
		return rate;
	}

	@Override
	public void setRate(ICodeUnitValue<?, RateUnits> value) {
		ICodeUnitValue<?, RateUnits> old = rate;
		rate = value;
		firePropertyChange("Rate", old, value);
	}

	@Override
	public String getCondition() {
		return formatOutputCode(condition);
	}

	@Override
	public void setCondition(String value) {
		String old = condition;
		// The event reports the stored form from formatInputCode, and getCondition converts it
		// back through formatOutputCode, so a getter may return text that differs from what was
		// set.
		condition = formatInputCode(value);
		firePropertyChange("Condition", old, condition);
	}

	@Override
	public String getGuard() {
		return formatOutputCode(guard);
	}

	@Override
	public void setGuard(String value) {
		String old = guard;
		guard = formatInputCode(value);
		firePropertyChange("Guard", old, guard);
	}

	@Override
	public String getMessageType() {
		return messageType;
	}

	@Override
	public void setMessageType(String value) {
		String old = messageType;
		messageType = value;
		firePropertyChange("Message Type", old, value);
	}

	@Override
	public MessageFilterTypeEnum getFilterType() {
		return filterType;
	}

	@Override
	public void setFilterType(MessageFilterTypeEnum value) {
		MessageFilterTypeEnum old = filterType;
		filterType = value;
		firePropertyChange("Filter Type", old, value);
	}

	@Override
	public String getEqualsExpression() {
		// Returned exactly as stored, with no formatOutputCode step, although its widget is a code
		// editor like Condition's.
		return equalsExpression;
	}

	@Override
	public void setEqualsExpression(String value) {
		String old = equalsExpression;
		equalsExpression = value;
		firePropertyChange("Equals Expression", old, value);
	}

	@Override
	public String getSatisfiesExpression() {
		return satisfiesExpression;
	}

	@Override
	public void setSatisfiesExpression(String value) {
		String old = satisfiesExpression;
		satisfiesExpression = value;
		firePropertyChange("Satisfies Expression", old, value);
	}

	@Override
	public boolean isDefaultTransition() {
		return defaultTransition;
	}

	@Override
	public void setDefaultTransition(boolean defaultTransition) {
		boolean old = this.defaultTransition;
		this.defaultTransition = defaultTransition;
		firePropertyChange("Default Transition", old, defaultTransition);
	}

	@Override
	public double getIconOffset() {
		return iconOffset;
	}

	@Override
	public void setIconOffset(double value) {
		double old = iconOffset;
		iconOffset = value;
		firePropertyChange("Icon Offset", old, value);
	}
}
