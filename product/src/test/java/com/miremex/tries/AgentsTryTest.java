package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with AgentsTry as the application: the model, an agent type made by
 * the New Agent wizard and a population of it dropped on Main show their own properties in the
 * Properties view and are given their values there alone; the model builds with no error and runs
 * from the build's output as typed.
 */
class AgentsTryTest {

	@Test
	void theModelAnAgentTypeAndAPopulationAreSetInThePropertiesViewAndRunAsTyped(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.agents");
		String report = String.join("\n", lines);
		for (String line : List.of("agents wizard name 2nd goes on false, Person goes on true", "agents wizard second of 3 rows removed, parameter selected, parameter shown",
				"agents wizard parameters income of 2 rows, a keyword finishes false, income finishes true", "agents wizard true Person [income double 100]", "agents set Minute DISCRETE 10 x 5 RANDOM updates every 1 MINUTE placed by the environment true",
				"agents population true first 100 empty kept 5 marked true negative taken -5 marked false undone 5 shows 5",
				"agents parameter income = 100 typed 250 shows 250",
				"agents statistic rich count item.income > 200, median refused count, undone null, shows rich count item.income > 200", "build errors 0 hasErrors false"))
			assertTrue(lines.contains(line), () -> line + " not in:\n" + report);
		for (String[] page : new String[][] { { "agents model [", "Package", "Model time units", "Fixed time step" },
				{ "agents type [", "Space type", "Layout type", "Network type", "Environment defines initial location" },
				{ "agents dropped person of Person [", "Agent type", "Population of agents", "Initial number of agents", "Parameters", "Statistics" } }) {
			String shown = lines.stream().filter(line -> line.startsWith(page[0])).findFirst().orElse("");
			for (int i = 1; i < page.length; i++)
				assertTrue(shown.contains(", " + page[i] + ","), page[0] + page[i] + " in:\n" + report);
		}
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("agents run FINISHED at 10.0 MINUTE = 600.0 s, person 5 incomes [250.0, 250.0, 250.0, 250.0, 250.0]"
				+ " space SPACE_DISCRETE 10 x 5, agents in cells of their own 5 ")), report);
		// the count of the agents whose income is over 200, all 5 of them
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("agents run FINISHED") && line.endsWith(", rich 5")), report);
		assertTrue(Files.size(dir.resolve("population.png")) > 0 && Files.size(dir.resolve("agent-type.png")) > 0, report);
	}
}
