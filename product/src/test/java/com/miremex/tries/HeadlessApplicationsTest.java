package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each headless application of plugin.xml started by its id in the product, as README says, to the
 * point where its own code stops it.
 */
class HeadlessApplicationsTest {

	private static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MireMexWorkspace WorkspaceVersion=\"1.9\"><Model>"
			+ "<Id>1</Id><Name><![CDATA[Shop]]></Name><JavaPackageName><![CDATA[shop]]></JavaPackageName><ActiveObjectClasses>"
			+ "<ActiveObjectClass><Id>2</Id><Name><![CDATA[Main]]></Name></ActiveObjectClass></ActiveObjectClasses></Model></MireMexWorkspace>\n";

	private static final String DIALOG_STOP = "java.lang.RuntimeException: Stopped by popped up UI dialog";

	/** The professional-edition exporters open the licence wizard, which their dialog filter reports; they wait there. */
	@Test
	void theProfessionalExportersStopAtTheLicenceWizard(@TempDir Path dir) throws Exception {
		Path model = Files.writeString(Files.createDirectories(dir.resolve("model")).resolve("Shop.alp"), MODEL);
		String cloud = waitForStop(dir.resolve("cloud"), "com.miremex.ui.cloudExporter", "http://localhost:9/", "me@example.com",
				"secret", "-test", "first", "second", model.toString(), "1");
		String export = waitForStop(dir.resolve("export"), "com.miremex.ui.testExperimentExporter", model.toString(),
				dir.resolve("out").toString(), "Simulation", "1", "10", "seconds", "false");
		for (String log : List.of(cloud, export)) {
			String stop = log.substring(log.indexOf(DIALOG_STOP));
			assertTrue(stop.contains("at com.miremex.application.MireMexWorkbenchAdvisor.showLicenseErrorDialog")
					&& stop.contains("at com.miremex.application.MireMexWorkbenchAdvisor.detectLicense")
					&& stop.contains("at com.miremex.application.ExporterApplication.prepareApp"), stop);
		}
	}

	/** The personal-edition library exporter opens the model and stops where opening it reads the licence. */
	@Test
	void theLibraryExporterExitsAtTheLicenceReadOfOpeningTheModel(@TempDir Path dir) throws Exception {
		Path model = Files.writeString(Files.createDirectories(dir.resolve("model")).resolve("Shop.alp"), MODEL);
		Process process = WorkbenchTryTest.launch(dir, "com.miremex.ui.libraryExporter", List.of(model.toString(), "shop.jar"));
		assertTrue(process.waitFor(3, TimeUnit.MINUTES));
		String log = WorkbenchTryTest.readLog(dir);
		assertEquals(1, process.exitValue(), log);
		int licence = log.indexOf("java.lang.Exception: Unsupported license key mode.");
		assertTrue(licence > 0 && log.indexOf("at com.miremex.actions.file.OpenModelAction.openProjects", licence) > 0, log);
		assertTrue(log.indexOf(DIALOG_STOP, licence) > 0, log);
	}

	/** The Python API generator writes the API of the object model that the graphical editor's bundle supplies. */
	@Test
	void thePythonApiGeneratorWritesTheApi(@TempDir Path dir) throws Exception {
		Path output = dir.resolve("api.py");
		Process process = WorkbenchTryTest.launch(dir, "com.miremex.ui.pythonAPIGenerator", List.of(output.toString()));
		assertTrue(process.waitFor(3, TimeUnit.MINUTES));
		assertEquals(0, process.exitValue(), () -> WorkbenchTryTest.readLog(dir));
		String api = Files.readString(output);
		assertTrue(api.startsWith("class Element:") && api.contains("def set(self, name, value):"), api);
	}

	/** The chart template generator's class stays out of the build (its generator is missing), so its start fails to load it. */
	@Test
	void theChartTemplateGeneratorIsRegisteredButItsClassIsOut(@TempDir Path dir) throws Exception {
		Process process = WorkbenchTryTest.launch(dir, "com.miremex.ui.chartTemplateGenerator", List.of());
		assertTrue(process.waitFor(3, TimeUnit.MINUTES));
		String log = WorkbenchTryTest.readLog(dir);
		assertEquals(13, process.exitValue(), log);
		assertTrue(log.contains("Plug-in com.miremex.ui was unable to load class com.miremex.application.ChartTemplateGeneratorApplication."), log);
	}

	/** Starts the application and waits until its log reports the dialog stop and the stack under it; then ends it. */
	private static String waitForStop(Path dir, String application, String... args) throws Exception {
		Process process = WorkbenchTryTest.launch(Files.createDirectories(dir), application, List.of(args));
		try {
			for (long end = System.currentTimeMillis() + 180_000; System.currentTimeMillis() < end && process.isAlive();) {
				String log = WorkbenchTryTest.readLog(dir);
				if (log.contains(DIALOG_STOP) && log.indexOf("at org.eclipse.equinox.launcher.Main.main", log.indexOf(DIALOG_STOP)) > 0)
					return log;
				Thread.sleep(500);
			}
			throw new AssertionError(application + " did not stop at a dialog:\n" + WorkbenchTryTest.readLog(dir));
		} finally {
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly().waitFor();
		}
	}
}
