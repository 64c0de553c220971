package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the assembled product once with the model try as the application (see ModelTry) and reads
 * what each of the Model menu's jobs did to the model it made.
 */
class ModelTryTest {

	private static List<String> lines;
	private static String all;

	@BeforeAll
	static void runTry() throws Exception {
		Path dir = Files.createTempDirectory("modeltry");
		lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.model");
		all = String.join("\n", lines);
	}

	/** Build compiles the generated model against the engine's jars: none in a correct model, the one put in another. */
	@Test
	void buildReportsOnlyTheErrorPutInTheModel() {
		int first = lines.indexOf("build errors 0 hasErrors false");
		assertTrue(first > 0, all);
		assertTrue(lines.get(first + 1).equals("build errors 1 hasErrors true | missing cannot be resolved to a variable"), all);
		assertTrue(lines.get(first + 2).equals("build errors 0 hasErrors false"), all);
	}

	/**
	 * What Build generated (ModelWorkSupport's build source manager, as BuildJob.buildModel calls it) and compiled
	 * runs to the experiment's stop at 10: the cyclic event from 1 every second fires 10 times, and the stock
	 * dS/dt = 0.1 S from 1, in the engine's default Euler steps of 0.01, grows to 1.001^1000 = 2.7169; the path of
	 * the agent type's network is 100 pixels long, its segment read from the element descriptors the build stored.
	 */
	@Test
	void whatBuildMadeRunsToTheFiguresOfItsEventStockAndPath() {
		assertTrue(lines.contains("run FINISHED at 10.0 ticks 10 stock 2.7169 road 100.0"), all);
	}
}
