package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product (target/miremex) with the Equinox launcher, as README does, with the
 * try's bundle (target/test-classes) added to its bundles and the try as the application.
 */
class WorkbenchTryTest {

	@Test
	void theWorkbenchRunsInTheProductWithTheProgramsPartsRegistered(@TempDir Path dir) throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
		Path product = Path.of("target/miremex").toAbsolutePath();
		Path configuration = Files.createDirectories(dir.resolve("configuration"));
		String config = Files.readString(product.resolve("configuration/config.ini")).strip();
		Files.writeString(configuration.resolve("config.ini"),
				config + ",reference\\:file\\:" + Path.of("target/test-classes").toAbsolutePath() + "\n");
		Path report = dir.resolve("report.txt");
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
				product.resolve("plugins/org.eclipse.equinox.launcher.jar").toString(), "-configuration",
				configuration.toString(), "-data", dir.resolve("workspace").toString(), "-application",
				"com.miremex.ui.tries.workbench", "-consoleLog", report.toString())
				.directory(product.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile()).start();
		boolean closed = process.waitFor(4, TimeUnit.MINUTES);
		if (!closed)
			process.destroyForcibly();
		assertTrue(closed, "the workbench did not close");
		assertEquals(0, process.exitValue(), () -> readLog(dir));
		assertTrue(Files.exists(report), () -> readLog(dir));
		List<String> lines = Files.readAllLines(report);
		assertEquals(1 + WorkbenchTry.PERSPECTIVES.length + WorkbenchTry.VIEWS.length + WorkbenchTry.EDITORS.length
				+ WorkbenchTry.COMMANDS.length, lines.size(), String.join("\n", lines));
		for (String line : lines)
			assertTrue(line.endsWith(" true"), line);
	}

	private static String readLog(Path dir) {
		try {
			return Files.readString(dir.resolve("log.txt"));
		} catch (java.io.IOException e) {
			return e.toString();
		}
	}
}
