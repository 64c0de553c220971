/*
 * Checks how a group's lock and build-exclusion flags override the elements it holds, how an
 * embedded object takes the space of its agent type only once it is placed in that type's
 * environment, and how the rule registry answers by rule name.
 */
package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.metadata.util.AMEFunctionRegistry;
import com.miremex.objectmodel.metadata.util.RuleEnum;

import org.junit.jupiter.api.Test;

/**
 * The model rules that decide which properties of an element are shown or enabled.
 */
class ModelRulesTest {

	@Test
	void aGroupDecidesTheLockAndIgnoreFlagsOfWhatItHolds() {
		Group group = new Group("counter");
		Rectangle desk = new Rectangle("desk");
		group.addModelElement(desk);
		// Nothing overrides the desk while the group's own flags are off.
		assertFalse(ModelUtilities.isOverriddenLocked(desk));
		assertFalse(ModelUtilities.isOverriddenIgnored(desk));

		group.setLock(true);
		group.setExcludeFromBuild(true);
		// Once the group is locked and excluded, the desk reports both flags as overridden.
		assertTrue(ModelUtilities.isOverriddenLocked(desk));
		assertTrue(ModelUtilities.isOverriddenIgnored(desk));
		// The group's own flag does not count as an override of the group itself.
		assertFalse(ModelUtilities.isOverriddenLocked(group));
	}

	@Test
	void embeddedAgentsLiveInTheSpaceOfTheirEnvironmentOrOnItsGISMap() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		EmbeddedObject trucks = new EmbeddedObject("trucks");
		main.addModelElement(trucks);
		main.getEnvironmentProperties().setSpaceType(SpaceTypeEnum.DISCRETE);
		main.getEnvironmentProperties().setLayoutType(LayoutTypeEnum.USER_DEF);
		// Main's discrete space does not reach trucks until they are placed in its environment.
		assertFalse(ModelUtilities.isDiscreteSpace(trucks));

		trucks.setInEnvironment(true);
		assertTrue(ModelUtilities.isDiscreteSpace(trucks));
		assertTrue(ModelUtilities.isInUserDefinedLayout(trucks));

		// A map in Main turns Main's space type to GIS, ahead of the discrete setting made above.
		main.addModelElement(new GISMap("map"));
		assertEquals(SpaceTypeEnum.GIS, ModelUtilities.getSpaceType(main));
		assertTrue(ModelUtilities.isGisSpace(trucks));
		assertFalse(ModelUtilities.isDiscreteSpace(trucks));
	}

	@Test
	void eachRuleDescriptorFindsTheRuleOfItsName() {
		Group group = new Group("counter");
		Rectangle desk = new Rectangle("desk");
		group.addModelElement(desk);
		// LOCK_ENABLED answers the opposite of isOverriddenLocked: it is enabled while the group
		// is unlocked and disabled once the group is locked.
		assertTrue(AMEFunctionRegistry.<AbstractModelElement, Boolean>getFor(RuleEnum.LOCK_ENABLED).apply(desk));
		group.setLock(true);
		assertFalse(AMEFunctionRegistry.<AbstractModelElement, Boolean>getFor(RuleEnum.LOCK_ENABLED).apply(desk));
		// NEVER is false whatever the element.
		assertFalse(AMEFunctionRegistry.<AbstractModelElement, Boolean>getFor(RuleEnum.NEVER).apply(desk));
	}
}
