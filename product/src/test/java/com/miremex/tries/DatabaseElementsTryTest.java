package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with DatabaseElementsTry as the application: a table function dropped
 * from the palette is set to load from the model's database in the Properties view, its table and
 * columns chosen there (a column of another table cleared when the table is chosen, a choice undone),
 * and what Build made gives the value interpolated from the table's rows; a custom distribution is
 * set there to a discrete frequency table of a table's rows, and Build's output draws its mean; a
 * population is set there to choose its 1000 agents by a table's weight column, an empty number of
 * agents refused and a weight undone, and builds with no error.
 */
class DatabaseElementsTryTest {

	@Test
	void aTableFunctionSetToLoadFromATableInThePropertiesViewRunsWithItsRows(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.databaseelements");
		String report = String.join("\n", lines);
		for (String line : List.of("mistake argument z of other, table demand: argument none shown '' columns offered [kind, x, y]",
				"chosen x y undone none shown ''", "build errors 0 hasErrors false",
				"distribution mistake value z of other, table sizes: value v weight w ranges' table none",
				"distribution shown load true table 'sizes' value 'v' weight 'w'",
				"population weight kind undone none shown ''",
				"population refused '' kept 100 marked true; 1000 agents by share of groups mapping 1 parameter"))
			assertTrue(lines.contains(line), () -> line + " not in:\n" + report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("ticked ") && line.contains("Load from database, Table, Argument column, Value column")
				&& line.endsWith(" tables [demand, groups, other, sizes] columns offered []")), report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("distribution ticked ") && line.contains("Load from database, Table, Value column, Weight column,")), report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("population ") && line.contains("Agents from the rows, Visible on upper level, Show name, Parameters, Statistics, Table, Quantity column")
				&& line.endsWith("columns offered [kind, share]")), report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("run ") && line.endsWith("(2.5) = 55.0")), report);
		// values 1, 2, 5 weighing 1, 1, 2: a mean of 13 / 4, the mean of 40000 draws within 0.05 of it (its standard error is 0.009)
		String mean = lines.stream().filter(line -> line.startsWith("run customDistribution mean drawn ")).findFirst().orElseThrow(() -> new AssertionError(report));
		assertEquals(3.25, Double.parseDouble(mean.substring(mean.lastIndexOf(' ') + 1)), 0.05, report);
		assertTrue(Files.size(dir.resolve("database-query.png")) > 0, report);
	}
}
