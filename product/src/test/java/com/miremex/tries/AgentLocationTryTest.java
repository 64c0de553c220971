package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with AgentLocationTry as the application: agents dropped on Main and
 * on a discrete Grid are placed on their Properties pages alone (X and Y of a population of 20, the
 * column and row of an agent, an empty column refused and marked); the model builds with no error.
 */
class AgentLocationTryTest {

	@Test
	void agentsStartWhereTheirPagesPlaceThem(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.agentlocation");
		String report = String.join("\n", lines);
		for (String line : List.of("location people 20 XYZ X uniform(100, 200) Y 50, abc taken abc marked false",
				"location cell person column 3 row 2, empty column refused 3 marked true", "build errors 0 hasErrors false"))
			assertTrue(lines.stream().anyMatch(l -> l.startsWith(line)), () -> line + " not in:\n" + report);
		// the page shows the values of the type in the space the agent lives in, and its speed
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("location people") && l.contains("Initial location, X, Y, Z, Initial speed,")), report);
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("location cell") && l.contains("Initial location, Column, Row, Initial speed,")), report);
		assertTrue(Files.size(dir.resolve("agent-location.png")) > 0, report);
	}
}
