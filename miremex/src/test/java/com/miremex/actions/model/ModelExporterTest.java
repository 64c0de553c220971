package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.ErrorMessages2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An export run with no dialog, as the headless exporters and the cloud upload run it. */
class ModelExporterTest {

	@Test
	void anExportWithoutADialogThatFailsThrowsItsError(@TempDir Path dir) throws Exception {
		Model model = new Model("Machines");
		model.setModelFolder(dir.toString());
		// the export folder would lie inside a plain file, so it cannot be made
		Path file = Files.createFile(dir.resolve("machines.txt"));
		ModelExporter exporter = new ModelExporter(model, ExportType.APPLICATION, null, ExportConstants.Defaults.TARGET,
				file.resolve("export").toString(), Locale.ENGLISH, false);

		ExportException e = assertThrows(ExportException.class, () -> exporter.export(false));
		assertEquals(ErrorMessages2.cannotCreateExportFolder, e.getMessage());
	}
}
