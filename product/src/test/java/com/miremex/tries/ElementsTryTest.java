package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with ElementsTry as the application, once, and checks what the try
 * read back after each step a user takes on the editor's canvas.
 */
class ElementsTryTest {

	@TempDir
	static Path dir;

	private static final Map<String, String> steps = new HashMap<>();
	private static String report;

	@BeforeAll
	static void editInTheProduct() throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.elements");
		report = String.join("\n", lines);
		for (String line : lines) {
			int space = line.indexOf(' ');
			if (space > 0)
				steps.putIfAbsent(line.substring(0, space), line.substring(space + 1));
		}
	}

	private static String step(String name) {
		assertTrue(steps.containsKey(name), () -> name + " not reached:\n" + report);
		return steps.get(name);
	}

	@Test
	void aDrawnPathHasTheNetworksColourAndAClickSelectsIt() {
		assertEquals("ff1e90ff selected path", step("path.drawn"));
	}

	@Test
	void statesAreDrawnWithTheirNames() {
		assertEquals("state shown true drawn inside true; state1 shown true drawn inside true", step("states.labels"));
	}

	@Test
	void aTableFunctionConvertsToAScheduleOfItsPoints() {
		assertEquals("tableFunction 1000-1000=10.0 3000-3000=30.0 4000-4000=5.0 label true function left false", step("convert.schedule"));
	}

	@Test
	void aTemplateSavedFromOneRectangleGivesItsLookToAnother() {
		assertTrue(steps.containsKey("template.dialog"), report);
		assertEquals("ffff0000 3.0", step("template.applied"));
		assertEquals("null 1.0", step("template.undone"));
	}

	@Test
	void theSearchViewListsTheUsesOfAParametersNameAndChoosingOneSelectsTheElement() {
		assertEquals("0", step("search.typo"));
		assertEquals("arrivalRate - Name (1); plainVariable - Initial Value (1)", step("search.found"));
		assertEquals("plainVariable", step("search.chosen"));
	}

	@Test
	void thePropertiesViewShowsAndChangesARectanglesFillColourUndoesItAndRefusesAWrongLineWidth() {
		assertEquals("General,Position and size,Appearance fill '' width '1.0'", step("properties.rectangle"));
		assertEquals("ff00a000", step("properties.fill"));
		assertEquals("null ''", step("properties.fill-undone"));
		assertEquals("1.0 marked true", step("properties.refused"));
	}

	@Test
	void thePropertiesViewSetsAParametersDefaultValue() {
		assertEquals("General,Position and size arrivalRate = 12.5", step("properties.parameter"));
	}

	/** The rack storage's creation tool draws one on the agent's level. */
	@Test
	void theRackStorageToolDrawsARackStorage() {
		assertEquals("rackStorage on level drawn true", step("properties.rack"));
	}

	@Test
	void theEditorsOfARackStorageShowAndHideAsTheirConditionsSay() {
		assertEquals("units true aisle false; by depth: units false aisle true RACK_DEPTH", step("properties.conditions"));
	}

	@Test
	void everyStepRanWithoutFailureOrMissingMenuItem() {
		assertTrue(!steps.containsKey("failed") && !steps.containsKey("menu"), report);
	}
}
