package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product (target/miremex) with the Equinox launcher, as README does, with the
 * try's bundle (target/test-classes) added to its bundles and the try as the application.
 */
class WorkbenchTryTest {

	static final Path PRODUCT = Path.of("target/miremex").toAbsolutePath();

	private static final String LICENCE_QUESTION = "dialog MireMex: No valid license was found. asked by ";

	/** The program's window advisor hands on its action-bar advisor, whose makeActions reads the licence. */
	@Test
	void theProgramsActionBarAdvisorStopsTheWindowAtTheLicenceQuestion(@TempDir Path dir) throws Exception {
		List<String> lines = runTry(dir, "com.miremex.ui.tries.workbench");
		assertTrue(lines.get(0).startsWith(LICENCE_QUESTION), String.join("\n", lines));
		assertTrue(lines.get(0).endsWith("com.miremex.application.MireMexActionBarAdvisor.loadLicenseContent"
				+ " < com.miremex.application.MireMexActionBarAdvisor.hasModelFeatureFlag"
				+ " < com.miremex.application.MireMexActionBarAdvisor.makeActions"), lines.get(0));
		assertTrue(lines.stream().noneMatch(line -> line.startsWith("perspective com.miremex.")), String.join("\n", lines));
	}

	/** Behind the action bar: the window, the model perspective, the views, the child processes and the new-model path. */
	@Test
	void behindTheActionBarTheWindowOpensAndEachJobStopsWhereTheLicenceIsRead(@TempDir Path dir) throws Exception {
		List<String> lines = runTry(dir, "com.miremex.ui.tries.workbench", "-behindActionBar");
		String all = String.join("\n", lines);
		assertTrue(lines.contains("window MireMex"), all);
		assertTrue(lines.contains("perspective com.miremex.perspectives.ModelPerspective"), all);
		assertTrue(lines.get(0).startsWith(LICENCE_QUESTION)
				&& lines.get(0).endsWith("com.miremex.views.modeltree.ModelTreeView.createActions"
						+ " < com.miremex.views.modeltree.ModelTreeView.init"), all);
		assertTrue(lines.contains("view com.miremex.views.modeltree.ModelTreeView org.eclipse.ui.internal.ErrorViewPart"), all);
		assertTrue(lines.contains("view com.miremex.views.palette.GEPaletteView com.miremex.views.palette.GEPaletteView"), all);
		// the workspace's database manager started the database server process, which serves the program's URL
		assertTrue(lines.contains("database process com.miremex.database.MireMexDatabaseServerProcess true"), all);
		assertTrue(lines.stream().anyMatch(line -> line.matches("database jdbc:hsqldb:hsql://localhost:\\d+/trymodel sum 12")), all);
		// the renderer registry renders a 3D file through the CEF render process, which it started
		assertTrue(lines.contains("3d process com.miremex.graphics3d.browser.MireMexCefRenderProcess true"), all);
		assertTrue(lines.contains("3d box.obj valid true sizes [3.0, 2.0, 1.0]"), all);
		int wizard = lines.indexOf("wizard New Model");
		assertTrue(wizard > 0, all);
		assertTrue(lines.get(wizard + 1).startsWith("dialog MireMex: Add model error. Cannot invoke \"com.miremex.codegen."
				+ "IAL8SourceManagerFactory.newSourceManager"), all);
		assertTrue(lines.contains("models in the workspace 0"), all);
		assertTrue(lines.stream().noneMatch(line -> line.startsWith("editor ")), all);
	}

	static List<String> runTry(Path dir, String application, String... args) throws Exception {
		Files.createDirectories(dir.resolve("configuration"));
		Files.writeString(dir.resolve("configuration/config.ini"), Files.readString(PRODUCT.resolve("configuration/config.ini")).strip()
				+ ",reference\\:file\\:" + Path.of("target/test-classes").toAbsolutePath() + "\n");
		Path report = dir.resolve("report.txt");
		List<String> arguments = new ArrayList<>(List.of(args));
		arguments.add(report.toString());
		Process process = launch(dir, application, arguments);
		boolean closed = process.waitFor(4, TimeUnit.MINUTES);
		if (!closed)
			process.destroyForcibly();
		assertTrue(closed, "the application did not end");
		assertEquals(0, process.exitValue(), () -> readLog(dir));
		assertTrue(Files.exists(report), () -> readLog(dir));
		return Files.readAllLines(report);
	}

	/**
	 * Starts the product as README does, with the configuration in dir/configuration (copied from the
	 * product's when absent), the given application and its arguments; the output goes to dir/log.txt.
	 */
	static Process launch(Path dir, String application, List<String> args) throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
		Path configuration = dir.resolve("configuration");
		if (!Files.exists(configuration))
			Files.copy(PRODUCT.resolve("configuration/config.ini"), Files.createDirectories(configuration).resolve("config.ini"));
		// the licence wizard preselects the country of the user's locale, which a bare C locale lacks
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.country=US", "-jar", PRODUCT.resolve("plugins/org.eclipse.equinox.launcher.jar").toString(),
				"-configuration", configuration.toString(), "-data", dir.resolve("workspace").toString(), "-application",
				application, "-consoleLog"));
		command.addAll(args);
		return new ProcessBuilder(command).directory(PRODUCT.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("log.txt").toFile()).start();
	}

	static String readLog(Path dir) {
		try {
			return Files.readString(dir.resolve("log.txt"));
		} catch (java.io.IOException e) {
			return e.toString();
		}
	}
}
