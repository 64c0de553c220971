/*
 * Tests three property-sheet rules through sources made by the factory and through ModelUtilities.
 * A schedule's repeat time is shown and typed in the unit its representation type picks, but
 * stored in milliseconds. An empty generic substitute shows the bound from its generic parameter's
 * value and stores nothing while the typed text equals that bound. A parameter's hide conditions,
 * combined by the tree's operator, are tested against the values an embedded object gives its
 * parameters, or against their defaults where it gives none.
 */
package com.miremex.objectmodel.support.propertysource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.OMPropertySourceFactory;

import org.junit.jupiter.api.Test;

/**
 * The property sheet shows a schedule's period in the units the schedule is drawn in, a generic
 * parameter's type with its default, and leaves out the parameters that their hide conditions hide.
 */
class ScheduleAndGenericPropertySourcesTest {

	private final OMPropertySourceFactory factory = new PropertySourceFactoryImpl();

	@Test
	void repeatTimeIsEditedInTheUnitsOfTheScheduleAndStoredInMilliseconds() {
		Schedule schedule = new Schedule();
		schedule.setRepresentationType(RepresentationTypeEnum.calendar);
		schedule.setRepeatTimeInterval(RepeatTimeIntervalEnum.weeks);
		AbstractModelElementPropertySource<?> source = (AbstractModelElementPropertySource<?>) factory.createPropertySource(schedule);
		source.setPropertyValue("Repeat time", 2L);
		// 2 weeks = 2 × 7 × 24 × 3600 × 1000 = 1,209,600,000 ms, the value the schedule keeps
		// after 2 is typed in calendar weeks.
		long twoWeeks = 2 * 7 * 24 * 3600 * 1000L;
		assertEquals(twoWeeks, schedule.getRepeatTime());
		// The Object cast makes the compare use equals, so the value read back must be a Long 2,
		// not just any number 2.
		assertEquals((Object) 2L, source.getPropertyValue("Repeat time"));

		schedule.setRepeatTimeInterval(RepeatTimeIntervalEnum.days);
		// Same stored period, now shown in days: 1,209,600,000 ms / 86,400,000 ms per day = 14.
		assertEquals((Object) 14L, source.getPropertyValue("Repeat time"));
		schedule.setRepresentationType(RepresentationTypeEnum.timeUnits);
		schedule.setTimeUnitsInterval(TimeUnitsIntervalEnum.hours);
		// Under timeUnits the unit comes from the time-units interval instead, so hours give 14 ×
		// 24 = 336.
		assertEquals((Object) 336L, source.getPropertyValue("Repeat time"));
		// a weekly schedule counts its period in weeks, whatever intervals it keeps
		schedule.setRepresentationType(RepresentationTypeEnum.week);
		assertEquals((Object) 2L, source.getPropertyValue("Repeat time"));
	}

	@Test
	void emptyGenericSubstituteShowsTheBoundAndKeepsFollowingIt() {
		GenericParameter type = new GenericParameter();
		type.setName("T");
		type.setValue(new CodeValue("T extends Agent"));
		GenericParameterSubstitute substitute = new GenericParameterSubstitute();
		substitute.setGenericParameterReference(new ItemReference<>(type));
		substitute.setValue(new CodeValue(""));
		AbstractModelElementPropertySource<?> source = (AbstractModelElementPropertySource<?>) factory.createPropertySource(substitute);

		// The substitute's code is empty, so the source shows the bound taken from the parameter's
		// value "T extends Agent".
		assertEquals(new CodeValue("Agent"), source.getPropertyValue("Generic Parameters Substitute"));
		// Writing the bound itself back keeps the stored code empty, so the substitute keeps
		// showing whatever the bound is.
		source.setPropertyValue("Generic Parameters Substitute", new CodeValue("Agent"));
		assertEquals("", substitute.getValue().getCode());
		// A different type is stored exactly as typed and is then shown in place of the bound.
		source.setPropertyValue("Generic Parameters Substitute", new CodeValue("Customer"));
		assertEquals("Customer", substitute.getValue().getCode());
		assertEquals(new CodeValue("Customer"), source.getPropertyValue("Generic Parameters Substitute"));
	}

	@Test
	void parameterIsHiddenWhereItsConditionsHoldForTheObjectsValues() {
		Parameter mode = new Parameter("mode");
		mode.setDefaultValue(new CodeValue("MODE_A"));
		Parameter limited = new Parameter("limited");
		limited.setDefaultValue(new CodeValue("false"));
		Parameter capacity = new Parameter("capacity");
		EmbeddedObject queue = new EmbeddedObject("queue");
		ParamValue modeValue = new ParamValue();
		modeValue.setParameter(mode);
		queue.addModelElement(modeValue);

		// hidden where mode is MODE_A and limited is not true
		LogicalTreeNode<OMHideCondition> tree = new LogicalTreeNode<>(LogicalOperator.AND);
		// The padded text still matches the default MODE_A, so this compare ignores surrounding
		// spaces.
		tree.add(new HideCondition(mode, OperationEnum.EQUALS, new CodeValue(" MODE_A ")));
		// limited has no ParamValue in queue, so its default false is compared, and false is not
		// true.
		tree.add(new HideCondition(limited, OperationEnum.NOT_EQUALS, new CodeValue("true")));
		capacity.getParamEditor().setHideConditionsTree(tree);
		// Both conditions hold under AND: mode reads as its default MODE_A because modeValue has
		// no value yet.
		assertTrue(ModelUtilities.isParameterHidden(queue, null, capacity));
		modeValue.setValue(new CodeValue("MODE_B"));
		// MODE_B fails the first condition, so the AND no longer hides capacity.
		assertFalse(ModelUtilities.isParameterHidden(queue, null, capacity));

		// Under OR the limited condition alone is enough to hide capacity again.
		tree.setOperator(LogicalOperator.OR);
		assertTrue(ModelUtilities.isParameterHidden(queue, null, capacity));
		// With an empty tree there is no condition left to hide capacity.
		capacity.getParamEditor().setHideConditionsTree(new LogicalTreeNode<>());
		assertFalse(ModelUtilities.isParameterHidden(queue, null, capacity));
	}
}
