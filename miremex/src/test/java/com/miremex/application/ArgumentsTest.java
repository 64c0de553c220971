package com.miremex.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IDE's command line: model files to open, whole (.alp) or split (.alpx), and a model to run.
 */
class ArgumentsTest {

	@Test
	void wholeAndSplitModelFilesAreModelsToOpenOrRun(@TempDir Path dir) throws Exception {
		String whole = Files.createFile(dir.resolve("Shop.alp")).toString();
		String split = Files.createFile(dir.resolve("Plant.alpx")).toString();
		String notes = Files.createFile(dir.resolve("notes.txt")).toString();

		// a file that is no model is dropped
		assertEquals(List.of(whole, split), List.copyOf(new Arguments(new String[] { whole, split, notes }).getFileNames()));
		Arguments run = new Arguments(new String[] { "-r", split, "Simulation" });
		assertEquals(split, run.getModelToRun());
		assertEquals("Simulation", run.getExperimentToRun());
	}
}
