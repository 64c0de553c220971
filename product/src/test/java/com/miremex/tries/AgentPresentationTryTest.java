package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with AgentPresentationTry as the application: Person drawn as an
 * oval (ticked visible on upper level), dropped on Main as a population of 3 and as one more,
 * visitor, dropped at (200, 150), where its presentation stands; what Build made draws them in
 * Main's animation, each drawing Person's oval.
 */
class AgentPresentationTryTest {

	@Test
	void embeddedAgentsAreDrawnInMainsAnimation(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.agentpresentation");
		String report = String.join("\n", lines);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("presentation person [Oval oval] visible on upper level true [")), report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("presentation dropped person true 3 at 80.0, 280.0; class refused, person1 marked true;"
				+ " visitor at 200.0, 150.0 icon 200.0, 150.0 ")), report);
		assertTrue(lines.contains("build errors 0 hasErrors false"), report);
		assertTrue(lines.contains("presentation run FINISHED at 10.0 animation [population 3 [true [oval], true [oval], true [oval]],"
				+ " agent visitor at 200.0, 150.0 true [oval]]"), report);
		assertTrue(Files.size(dir.resolve("agent-presentation.png")) > 0, report);
	}
}
