/*
 * Checks that RenameAbility chooses a simple rename, and gives its reason text, for an initial
 * state pointer and for a state that no statechart holds.
 */
package com.miremex.objectmodel.support.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;

class RenameAbilityTest {

	@Test
	void statechartElementsThatNothingReferencesOrThatStandOutsideAStatechartAreOnlySimplyRenamed() {
		InitialStatePointer pointer = new InitialStatePointer("pointer");
		assertEquals(RenameAbility.SIMPLE_RENAME, RenameAbility.get(pointer));
		// Only the ending of the reason is checked, so its opening words may vary.
		assertTrue(RenameAbility.getSimpleRenameReason(pointer).endsWith("cannot be referenced, so it will be simply renamed"));

		State state = new State("idle");
		assertEquals(RenameAbility.SIMPLE_RENAME, RenameAbility.get(state));
		// A state added to no statechart counts as unresolved.
		assertEquals("Statechart element is unresolved, so it will be simply renamed", RenameAbility.getSimpleRenameReason(state));
	}
}
