package com.miremex.tries;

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
 * and what Build made gives the value interpolated from the table's rows.
 */
class DatabaseElementsTryTest {

	@Test
	void aTableFunctionSetToLoadFromATableInThePropertiesViewRunsWithItsRows(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.databaseelements");
		String report = String.join("\n", lines);
		for (String line : List.of("mistake argument z of other, table demand: argument none shown '' columns offered [kind, x, y]",
				"chosen x y undone none shown ''", "build errors 0 hasErrors false"))
			assertTrue(lines.contains(line), () -> line + " not in:\n" + report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("ticked ") && line.contains("Load from database, Table, Argument column, Value column")
				&& line.endsWith(" tables [demand, other] columns offered []")), report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("run ") && line.endsWith("(2.5) = 55.0")), report);
		assertTrue(Files.size(dir.resolve("database-query.png")) > 0, report);
	}
}
