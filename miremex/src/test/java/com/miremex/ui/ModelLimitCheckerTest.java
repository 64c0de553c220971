package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.options.OMOptionsList;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * The personal edition's model limits, as the parameter editor asks them for one more options list.
 * The edition is set as the start's edition bundle sets it, and taken back afterwards, since it is
 * set once a process.
 */
class ModelLimitCheckerTest {

	@Test
	void thePersonalEditionAnswersForAClassWithoutALimitAndStopsAMappedOneAtItsLimit() throws Exception {
		Field edition = LicenseManager.class.getDeclaredField("edition");
		Field instance = ModelLimitChecker.class.getDeclaredField("instance");
		edition.setAccessible(true);
		instance.setAccessible(true);
		instance.set(null, null);
		LicenseManager.setEdition(56);
		try {
			ModelLimitChecker checker = ModelLimitChecker.getInstance();
			// options lists have no limit of their own, nor has any of their supertypes
			assertTrue(checker.isWithinLimit(OMOptionsList.class, 5));
			// an embedded object's class takes the limit of its interface, 200 in one agent type
			assertTrue(checker.isWithinLimit(EmbeddedObject.class, 200));
			assertFalse(checker.isWithinLimit(EmbeddedObject.class, 201));
		} finally {
			edition.set(null, 0);
			dfn.setEdition(0);
			instance.set(null, null);
		}
	}
}
