/*
 * Checks the show conditions read from a rack's property annotations: when a property is visible,
 * enabled and shown, and which properties the condition depends on.
 */
package com.miremex.objectmodel.metadata.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageBaysDefinitionTypeEnum;
import com.miremex.objectmodel.elements.references.ReferencesAnnotationAnalyser;
import com.miremex.util.AMESelection;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The show conditions that the Hide and Disable annotations of a rack's properties give, as the
 * reference check reads them before it reports an unresolved reference.
 */
class ShowConditionTest {

	/**
	 * Looks up the property's entry by name among the rack's annotated properties and returns its
	 * condition.
	 */
	private static IShowCondition<RackStorage> condition(RackStorage rack, String property) {
		return ReferencesAnnotationAnalyser.getPropertyEntryList(rack).getPropertyEntry(property).getShowCondition();
	}

	@Test
	void aPropertyIsHiddenOrDisabledWhileItsConditionHolds() {
		RackStorage rack = new RackStorage();
		IShowCondition<RackStorage> bays = condition(rack, "STORAGE_NUMBER_OF_BAYS");
		rack.setBayDefinitionType(StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS);
		// The bay count is shown only while bays are defined by number; when they are defined by
		// width, it is hidden.
		assertTrue(bays.isShowed(new AMESelection<>(rack)));
		rack.setBayDefinitionType(StorageBaysDefinitionTypeEnum.BAY_WIDTH);
		assertFalse(bays.isVisible(new AMESelection<>(rack)));
		// This condition depends on the definition type alone.
		assertEquals(Set.of("STORAGE_BAYS_DEFINITION_TYPE"), bays.getDependentPropertyNames());

		IShowCondition<RackStorage> between = condition(rack, "Storage Cells between Legs");
		rack.setDrawLegs(false);
		assertTrue(between.isVisible(new AMESelection<>(rack)));
		// isShowed asks for more than visibility: without legs the property stays visible but is
		// disabled, so it is not shown.
		assertFalse(between.isEnabled(new AMESelection<>(rack)));
		assertFalse(between.isShowed(new AMESelection<>(rack)));
		rack.setDrawLegs(true);
		assertTrue(between.isShowed(new AMESelection<>(rack)));
	}
}
