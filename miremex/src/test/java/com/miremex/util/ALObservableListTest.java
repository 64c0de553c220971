/*
 * Checks that an ALObservableList bound to a RunConfiguration and a property name fires that
 * property on the configuration only when an operation actually changes the list.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.cloud.RunConfiguration;

class ALObservableListTest {

	@Test
	void eachChangeOfTheListFiresItsPropertyOnTheElementAndNoChangeFiresNothing() {
		RunConfiguration configuration = new RunConfiguration();
		List<String> fired = new ArrayList<>();
		configuration.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
		ALObservableList<String> inputs = new ALObservableList<>(configuration, "INPUTS_REFERENCES");

		// Of these four calls only add and the first clear fire: removing an absent element and
		// clearing an already empty list change nothing.
		inputs.add("a");
		inputs.remove("missing");
		inputs.clear();
		inputs.clear();

		assertEquals(List.of("INPUTS_REFERENCES", "INPUTS_REFERENCES"), fired);
	}

	@Test
	void bulkRemovalsFireOnlyWhenTheyChangeTheList() {
		RunConfiguration configuration = new RunConfiguration();
		List<String> fired = new ArrayList<>();
		configuration.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
		ALObservableList<String> inputs = new ALObservableList<>(configuration, "INPUTS_REFERENCES", List.of("a", "b"));

		// Starting from a and b, removeAll of an absent element leaves the list as it was, and
		// removeIf drops a, so one event.
		inputs.removeAll(List.of("missing"));
		inputs.removeIf("a"::equals);

		assertEquals(List.of("INPUTS_REFERENCES"), fired);
	}
}
