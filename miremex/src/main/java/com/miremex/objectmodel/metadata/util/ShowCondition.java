/*
 * Decides, from the Hide and Disable annotations of one property field, whether that property's
 * editor is visible and enabled for a selection of elements. The constructor reads the annotations
 * once into three arrays. isVisible and isEnabled then test every selected element, so one
 * matching element hides or disables the property for the whole selection. A condition is checked
 * by finding the named property in the element's property list, reading its current value and
 * comparing it with the constant that toPropertyValue gives for each listed value. Rules named in
 * showWhere are found by name in RuleEnumImpl.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageBaysDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageUnitsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.MessageFilterTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.references.ReferencesAnnotationAnalyser;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Disable;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.util.IAMESelection;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The show condition of one property field: hidden while one of its {@link Hide} conditions holds,
 * disabled while one of its {@link Disable} conditions holds. It is also hidden where one of the
 * rules its {@link Hide#showWhere()} names does not hold. A condition holds when the named
 * property (a {@link com.miremex.objectmodel.metadata.annotation.Property} field of the element)
 * has one of the condition's values.
 *
 * @param <T> the kind of element
 */
public class ShowCondition<T extends AbstractModelElement> implements IShowCondition<T> {

	/**
	 * Never null: it is an empty array when the field has no Hide, and an empty array holds no
	 * condition, so nothing is hidden by conditions.
	 */
	private final Condition[] hideConditions;

	private final Condition[] disableConditions;

	/**
	 * Empty when there is no Hide; allMatch over no rules is true, so no rule hides the property.
	 */
	private final RuleEnum[] showRules;

	/**
	 * A null field (PropertyEntry may hold one) leaves all three arrays empty, so the property is
	 * always visible and enabled.
	 */
	public ShowCondition(Field field) {
		Hide hide = field == null ? null : field.getAnnotation(Hide.class);
		Disable disable = field == null ? null : field.getAnnotation(Disable.class);
		this.hideConditions = hide == null ? new Condition[0] : hide.conditions();
		this.disableConditions = disable == null ? new Condition[0] : disable.conditions();
		this.showRules = hide == null ? new RuleEnum[0] : hide.showWhere();
	}

	@Override
	public boolean isVisible(IAMESelection<T> selection) {
		// An element hides the property if any hide condition holds or any showWhere rule fails
		// for it; an empty selection has no such element, so it counts as visible.
		return selection.stream().noneMatch(element -> holds(element, hideConditions) || !applies(element, showRules));
	}

	@Override
	public boolean isEnabled(IAMESelection<T> selection) {
		// Like isVisible but without rules: an empty selection counts as enabled.
		return selection.stream().noneMatch(element -> holds(element, disableConditions));
	}

	@Override
	public boolean isShowed(IAMESelection<T> selection) {
		return isVisible(selection) && isEnabled(selection);
	}

	@Override
	public Set<String> getDependentPropertyNames() {
		// The result of Collectors.toSet is not guaranteed to be mutable, so it is copied into a
		// HashSet before the disable names are added.
		Set<String> names = new HashSet<>(getHideConditionPropertyNames());
		names.addAll(getDisableConditionPropertyNames());
		return names;
	}

	@Override
	public Set<String> getHideConditionPropertyNames() {
		return Arrays.stream(hideConditions).map(Condition::propertyName).collect(Collectors.toSet());
	}

	@Override
	public Set<String> getDisableConditionPropertyNames() {
		return Arrays.stream(disableConditions).map(Condition::propertyName).collect(Collectors.toSet());
	}

	/**
	 * The conditions are or-ed, and so are the values within one condition. For example, values
	 * {SPACE_GIS, SPACE_CONTINUOUS} on a field holding SpaceTypeEnum.GIS match on the first value
	 * and return true.
	 */
	private static boolean holds(AbstractModelElement element, Condition[] conditions) {
		for (Condition condition : conditions) {
			// The property list is looked up for each element, so a selection that mixes element
			// kinds uses each kind's own fields.
			PropertyEntry<?> entry = ReferencesAnnotationAnalyser.getPropertyEntryList(element).getPropertyEntry(condition.propertyName());
			if (entry == null) {
				// the element holds no such property field
				continue;
			}
			// a field of an object the element holds (ComplexProperty) is read through it
			Object value = entry.getField().getDeclaringClass().isInstance(element) ? read(entry.getField(), element)
					: ModelUtilities.getPropertyValue(element, condition.propertyName());
			// Every value returned by toPropertyValue is non-null, so a property whose value is
			// null never matches.
			for (HideDisableValue hideDisableValue : condition.values()) {
				if (Objects.equals(value, toPropertyValue(hideDisableValue))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return whether each rule holds for the element, by its implementation of the same name
	 */
	private static boolean applies(AbstractModelElement element, RuleEnum[] rules) {
		// Enum.valueOf throws IllegalArgumentException when RuleEnumImpl has no constant of the
		// rule's name.
		return Arrays.stream(rules).allMatch(rule -> RuleEnumImpl.valueOf(rule.name()).<AbstractModelElement>getRule().apply(element));
	}

	private static Object read(Field field, AbstractModelElement element) {
		try {
			// setAccessible lets private fields be read. The checked IllegalAccessException is
			// wrapped so that the stream lambdas calling this need not handle it.
			field.setAccessible(true);
			return field.get(element);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the value of the named property that the condition value stands for
	 */
	static Object toPropertyValue(HideDisableValue value) {
		// Each HideDisableValue maps to the constant that the named property holds. A value with
		// no case here throws when a condition using it is checked.
		switch (value) {
		case BOOLEAN_FALSE:
			// Field.get boxes a primitive boolean, so a false field equals Boolean.FALSE.
			return Boolean.FALSE;
		case CUSTOM_DISTRIBUTION_FREQUENCY_TABLE:
			return CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE;
		case CUSTOM_DISTRIBUTION_OBSERVED_SAMPLES:
			return CustomDistributionDefinitionTypeEnum.OBSERVED_SAMPLES;
		case CUSTOM_DISTRIBUTION_OPTIONS:
			return CustomDistributionDefinitionTypeEnum.OPTIONS;
		case CUSTOM_DISTRIBUTION_RANGES:
			return CustomDistributionDefinitionTypeEnum.RANGES;
		case DB_TYPE_EXCEL_ACCESS:
			return DatabaseTypeEnum.EXCEL_ACCESS;
		case DB_TYPE_MARIADB:
			return DatabaseTypeEnum.MARIADB;
		case DB_TYPE_MS_SQL_SERVER:
			return DatabaseTypeEnum.MS_SQL_SERVER;
		case DB_TYPE_ORACLE:
			return DatabaseTypeEnum.ORACLE;
		case DB_TYPE_OTHER:
			return DatabaseTypeEnum.OTHER;
		case DB_TYPE_POSTGRESQL:
			return DatabaseTypeEnum.POSTGRESQL;
		case EVENT_TRIGGER_CONDITION:
			return EventTriggerTypeEnum.condition;
		case EVENT_TRIGGER_RATE:
			return EventTriggerTypeEnum.rate;
		case EVENT_TRIGGER_TIMEOUT:
			return EventTriggerTypeEnum.timeout;
		case LOCATION_AT_ANIMATION_POSITION:
			return AgentInitialLocationEnum.AT_ANIMATION_POSITION;
		case LOCATION_NAME:
			return AgentInitialLocationEnum.LOCATION_NAME;
		case LOCATION_NODE:
			return AgentInitialLocationEnum.NODE;
		case LOCATION_XYZ:
			return AgentInitialLocationEnum.XYZ;
		case MESSAGE_FILTER_EQUALS_TO:
			return MessageFilterTypeEnum.equalsTo;
		case MESSAGE_FILTER_SATISFIES:
			return MessageFilterTypeEnum.satisfies;
		case MESSAGE_FILTER_UNCONDITIONALLY:
			return MessageFilterTypeEnum.unconditionally;
		case NETWORK_DISTANCE_BASED:
			return NetworkTypeEnum.DISTANCE_BASED;
		case NETWORK_RANDOM:
			return NetworkTypeEnum.RANDOM;
		case NETWORK_RING_LATTICE:
			return NetworkTypeEnum.RING_LATTICE;
		case NETWORK_SCALE_FREE:
			return NetworkTypeEnum.SCALE_FREE;
		case NETWORK_SMALL_WORLD:
			return NetworkTypeEnum.SMALL_WORLD;
		case NETWORK_USER_DEF:
			return NetworkTypeEnum.USER_DEF;
		case RACK_BAYS_BY_DIMENSIONS:
			// Bays given by dimensions are matched against BAY_WIDTH, and bays given explicitly
			// against NUMBER_OF_BAYS.
			return StorageBaysDefinitionTypeEnum.BAY_WIDTH;
		case RACK_BAYS_EXPLICITLY:
			return StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS;
		case RACK_TYPE_DRIVE_IN:
			// the rack type with lanes driven into, without shelves
			return RackTypeEnum.DRIVE_THROUGH;
		case RACK_UNITS_BY_DIMENSIONS:
			return StorageUnitsDefinitionTypeEnum.RACK_DEPTH;
		case RACK_UNITS_EXPLICITLY:
			return StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS;
		case POPULATION_EMPTY:
			return EmbeddedObjectInitializationType.EMPTY;
		case POPULATION_ONE_AGENT_PER_RECORD:
			// This maps to InitializationDatabaseType, unlike the other population values, so it
			// only matches a property holding that type.
			return InitializationDatabaseType.ONE_AGENT_PER_DATABASE_RECORD;
		case POPULATION_SPECIFIED_NUMBER:
			return EmbeddedObjectInitializationType.SPECIFIED_NUMBER;
		case SCHEDULE_MODE_EXACT_TIMES:
			return RepresentationModeEnum.exactTimes;
		case SHAPE_DRAW_MODE_DRAW_2D:
			return ShapeDrawModeEnum.SHAPE_DRAW_2D;
		case SPACE_CONTINUOUS:
			return SpaceTypeEnum.CONTINUOUS;
		case SPACE_CONTINUOUS_3D:
			return SpaceTypeEnum.CONTINUOUS_3D;
		case SPACE_GIS:
			return SpaceTypeEnum.GIS;
		case TRANSITION_TRIGGER_CONDITION:
			return TriggerEnum.condition;
		case TRANSITION_TRIGGER_MESSAGE:
			return TriggerEnum.message;
		case TRANSITION_TRIGGER_RATE:
			return TriggerEnum.rate;
		case TRANSITION_TRIGGER_TIMEOUT:
			return TriggerEnum.timeout;
		default:
			// The message carries the name of the value that has no mapping.
			throw new IllegalArgumentException(String.valueOf(value));
		}
	}
}
