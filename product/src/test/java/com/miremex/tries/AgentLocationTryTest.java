package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with AgentLocationTry as the application: agents dropped on Main and
 * on a discrete Grid are placed on their Properties pages alone (X and Y of a population of 20, a
 * text that is no expression refused as X and marked; the column and row of an agent, an empty
 * column refused and marked), and two agents made at GIS points by the canvas's context menu; what
 * Build made runs with each agent where it was placed.
 */
class AgentLocationTryTest {

	@Test
	void agentsStartWhereTheirPagesPlaceThem(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.agentlocation");
		String report = String.join("\n", lines);
		for (String line : List.of("location people 20 XYZ X uniform(100, 200) Y 50, one hundred refused null marked ",
				"location cell person column 3 row 2, empty column refused 3 marked true", "build errors 0 hasErrors false",
				"location gis points [depot 52.52 13.4, shop 48.85 2.35] selected [depot, shop], menu ",
				"location gis run [person1 at 52.52, 13.4, person2 at 48.85, 2.35]"))
			assertTrue(lines.stream().anyMatch(l -> l.startsWith(line)), () -> line + " not in:\n" + report);
		// the page shows the values of the type in the space the agent lives in, and its speed
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("location people") && l.contains("Initial location, X, Y, Z, Initial speed,")), report);
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("location cell") && l.contains("Initial location, Column, Row, Initial speed,")), report);
		// the population's 20 agents each drew their own x in [100, 200], all at y 50; the agent of
		// the discrete space sits in column 3, row 2, the cell holding it
		Matcher run = Pattern.compile("location run FINISHED .* person 20 x from (\\S+) to (\\S+) \\((\\d+) values\\) y \\[50.0\\], person in column 3 row 2 holding it true")
				.matcher(report);
		assertTrue(run.find(), report);
		assertTrue(Double.parseDouble(run.group(1)) >= 100 && Double.parseDouble(run.group(2)) <= 200 && Integer.parseInt(run.group(3)) > 1, run.group());
		// made by the menu's Create agents > Person, each at its point's node
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("location gis points") && l.contains("> Create agents [Grid, Person] > Person, made [person1 NODE depot, person2 NODE shop]")), report);
		assertTrue(Files.size(dir.resolve("agent-location.png")) > 0 && Files.size(dir.resolve("agent-location-menu.png")) > 0, report);
	}
}
