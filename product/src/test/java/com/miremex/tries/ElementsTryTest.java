package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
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

	/** Of the palette's 117 element kinds all but a shadow show more than their name and position. */
	@Test
	void eachKindOfThePaletteShowsItsOwnPropertiesInThePropertiesView() {
		assertEquals("117 own 116 none [Shadow]", step("properties.kinds"));
	}

	/**
	 * A value typed into each kind's Properties view is set and undone; a wrong one (an empty
	 * timeout or time window, a number that does not parse, a negative size or step, a font without its size, a
	 * schedule's repeat time of 0) is refused and marked; a parameter typed int from double (which rounds its
	 * editor's bounds) is undone; a route provider's transport is chosen and undone.
	 */
	@Test
	void thePropertiesViewEditsEachKindUndoesTheEditAndRefusesAWrongValue() {
		List<String> edits = new ArrayList<>();
		for (String line : report.split("\n"))
			if (line.startsWith("properties.edit "))
				edits.add(line.substring("properties.edit ".length()));
		assertEquals(List.of("Event 5 undone null refused '' holds 5 marked true",
				"Flow 0.1 * tank undone  refused '1O' holds 0.0 marked true",
				"State n++; undone  refused '-10' holds 100.0 marked true",
				"Transition 2 undone null refused '' holds 2 marked true",
				"TimePlot 50 undone  refused '' holds 50 marked true",
				"Slider 10 undone null refused '-1' holds  marked true",
				"Conveyor 2.5 undone 1.0 refused '-1' holds 2.5 marked true",
				"Road 2 undone 1 refused '-0.5' holds 0.5 marked true",
				"Button traceln(1); undone  refused '1O' holds 500.0 marked true",
				"Rectangle rate > 1 ? red : green undone  refused '1O' holds 280.0 marked true",
				"Text Dialog 12 undone SansSerif 10 refused 'Dialog big' holds Dialog 12 marked true",
				"Schedule 2 undone 5 refused '0' holds 2 marked true",
				"Parameter int undone double refused '1O' holds 40.0 marked true"), edits);
		assertEquals("rate timeout shown false rate shown true", step("properties.event-trigger"));
		assertEquals("BIKE undone CAR shown 'CAR'", step("properties.route-provider"));
	}

	/**
	 * A list typed into its table in the Properties view: a row added with the table's button, a
	 * cell typed, a wrong value (a point or an interval's value that is no number, a colour that is
	 * none) refused, the typed value undone with Undo; the row stays. An image's file typed is made a
	 * resource of the model, undone and redone with it; an agent link lists its agent type's
	 * statechart, checked and undone.
	 */
	@Test
	void thePropertiesViewEditsEachListInItsTable() {
		List<String> lists = new ArrayList<>();
		for (String line : report.split("\n"))
			if (line.startsWith("properties.list "))
				lists.add(line.substring("properties.list ".length()));
		assertEquals(List.of("Function [n double] refused true undone [arg1 double] holds 1",
				"TableFunction [0.0 5.0] refused true undone [0.0 0.0] holds 1",
				"Schedule [1.0 1.0 10.0, 3.0 3.0 30.0, 4.0 4.0 5.0, 4.0 5.0 7.0] refused true undone [1.0 1.0 10.0, 3.0 3.0 30.0, 4.0 4.0 5.0, 4.0 5.0 0.0] holds 4",
				"TimePlot [   0.0 NONE,  rate  0.0 NONE] refused true undone [   0.0 NONE,    0.0 NONE] holds 2", "Image [pics/truck.png] refused true undone [] holds 0"), lists);
		assertEquals("undone 0 redone [pics/truck.png] [pics/truck.png true]", step("properties.image-resources"));
		assertEquals("[entryPoint] checked [entryPoint true] undone [] false", step("properties.link-statecharts"));
	}

	/**
	 * A property ticked or typed in the Properties view redraws the figures that show it (each
	 * figure's count of updates): a 3D object's auto scale, a service's colour (the figures of its
	 * services), a time chart's window, a GIS map's tiles, a time plot's data item's title and colour, its line width and point style (Undo gives the old back), a data item
	 * added and removed, and the plot's background colour (the plot drawn again shows them), a histogram's CDF
	 * shown and its data item's CDF colour; a shape with an embedded icon made public
	 * shows in the agent type's icon area.
	 */
	@Test
	void aPropertySetInThePropertiesViewRedrawsTheFiguresThatShowIt() {
		assertEquals("Object3D 1 ServiceWithLine 1 TimeStackChart 1 GISMap 1", step("refresh.figures"));
		assertEquals("rate java.awt.Color[r=255,g=0,b=0]", step("refresh.chart-item"));
		assertEquals("2 3 2 java.awt.Color[r=0,g=255,b=0]", step("refresh.chart-items"));
		assertEquals("3.0 POINT_CIRCLE undone 0.0 POINT_NONE", step("refresh.chart-item-style"));
		assertEquals("1 1 true ff0000ff", step("refresh.histogram"));
		assertEquals("false true", step("refresh.icon-area"));
	}

	/** A decision inverted from its context menu turns its layout to the mirrored one, laid out again from the menu it turns back; each redraws it. */
	@Test
	void aDecisionInvertedAndLaidOutFromItsContextMenuIsDrawnAgain() {
		assertEquals("4 drawn 1; laid out 0 drawn 1", step("decision.inverted"));
	}

	@Test
	void anAgentLinksTypeAndBidirectionalSetInThePropertiesViewRedrawIt() {
		assertEquals("SINGLE_LINK 1 bidirectional true 1", step("refresh.agent-link"));
	}

	@Test
	void everyStepRanWithoutFailureOrMissingMenuItem() {
		assertTrue(!steps.containsKey("failed") && !steps.containsKey("menu"), report);
	}
}
