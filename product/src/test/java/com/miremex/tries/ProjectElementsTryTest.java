package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with ProjectElementsTry as the application: the Projects tree's
 * options list, Java class, run configuration, library and database table, made as their wizards
 * make them, show their own properties in the Properties view, take a value typed there, refuse a
 * wrong one and are restored by Undo, and the model builds with no error.
 */
class ProjectElementsTryTest {

	@Test
	void eachElementOfTheProjectsTreeIsEditedInThePropertiesViewAndTheModelBuilds(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.projectelements");
		String report = String.join("\n", lines);
		for (String line : List.of("options [Name, Options] added [SMALL, LARGE, option] undone [SMALL, LARGE]",
				"options.table [SMALL, LARGE, option]",
				"options.cells renamed [SMALL, LARGE, MEDIUM] refused class [SMALL, LARGE, MEDIUM] undone [SMALL, LARGE, option]", "java [Name, Text] text true refused name Order marked true undone true",
				"library [Name, Java package, Provider, Major version, Minor version, Build, Icon, Developer mode] typed 2.0 undone 0",
				"table.named orders", "agent.database tables [orders] icon released true", "dimension kept red rows [red, , ]", "dimension removed red, value 1 refused false", "dimension named 2nd, a value typed: finish false refused true kept 9, its kind clicked: finish false refused true", "build errors 0 hasErrors false", "database class DBDescriptor.java true"))
			assertTrue(lines.contains(line), () -> line + " not in:\n" + report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("run [Name, Top-level agent, Stop, Start time, Stop time, Load top-level agent from snapshot, Maximum available memory (MB),")
				&& line.endsWith(" agent Main > Truck memory refused -1 true typed 1024 undone 512")), report);
		assertTrue(lines.contains("table [Name, Export to Excel at the end of the run, Logging, Import from the model database on start, Cached in memory]"
				+ " export true refused name true undone false"), report);
		assertTrue(Files.size(dir.resolve("project-properties.png")) > 0, report);
	}
}
