package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with AgentStepsTry as the application: an agent type's speed (a text
 * refused first), on-arrival and on-step actions and its environment's steps are given on their
 * pages in the Properties view; what Build makes moves each agent 100 m in 20 s, arriving once, and
 * steps every 2 s.
 */
class AgentStepsTryTest {

	@Test
	void anAgentTypesSpeedActionsAndStepsTypedOnItsPageRunAsTyped(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.agentsteps");
		String report = String.join("\n", lines);
		for (String line : List.of("steps speed 5 m/s refused, kept 10 marked true, typed 5 MPS marked false, on arrival arrivals++; arrivedAt = time();, on step steps++;",
				"steps main enabled true every 2 SECOND, before step count++;, population of 3", "build errors 0 hasErrors false",
				// steps at 2, 4, 6, 8 and 10: the engine's step schedule (the first a step's duration after the start)
				"steps run FINISHED at 10.0, count 5, [steps 5 arrivals 0 at 0.0, steps 5 arrivals 0 at 0.0, steps 5 arrivals 0 at 0.0]",
				"steps run FINISHED at 30.0, count 15, [steps 15 arrivals 1 at 20.0, steps 15 arrivals 1 at 20.0, steps 15 arrivals 1 at 20.0]"))
			assertTrue(lines.contains(line), () -> line + " not in:\n" + report);
		String shown = lines.stream().filter(line -> line.startsWith("steps type [")).findFirst().orElse("");
		for (String label : List.of("Speed", "Rotate animation towards movement", "On arrival", "On enter flowchart block", "On seize resource", "On before step", "On step"))
			assertTrue(shown.contains(", " + label + ","), label + " in:\n" + report);
		assertTrue(Files.size(dir.resolve("agent-speed.png")) > 0, report);
	}
}
