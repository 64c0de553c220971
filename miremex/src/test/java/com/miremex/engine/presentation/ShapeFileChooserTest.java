/*
 * Tests a download-type file chooser. Its first value must be a bare file name, and after an SVG
 * reset and a new render it reports itself enabled once its file appears in the working folder.
 * download() fixes every constructor argument except the value.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A download chooser takes the bare name of a file in the model's folder, from its first value on.
 */
class ShapeFileChooserTest {

	private static ShapeFileChooser download(String value) {
		return new ShapeFileChooser(null, true, 0, 0, 100, 30, Color.black, Color.white, true, null, "Report",
				ShapeFileChooser.TYPE_DOWNLOAD, "*.csv", value);
	}

	@Test
	void aDownloadChooserRefusesAFirstNameInASubfolderOrBlank() {
		// A plain name is kept. A name with a folder part, or an empty name, makes the constructor
		// throw.
		assertEquals("report.csv", download("report.csv").getValue());
		assertThrows(RuntimeException.class, () -> download("out/report.csv"));
		assertThrows(RuntimeException.class, () -> download(""));
	}

	@Test
	void aDownloadChooserRenderedAgainAfterAResetSeesItsFileAppear() throws Exception {
		File file = new File("chooser-watch-test.csv");
		// Deletes any leftover file, so the chooser first sees its file missing.
		file.delete();
		ShapeFileChooser chooser = download(file.getName());
		chooser.svgId = 1;
		chooser.setValue(file.getName());
		chooser.resetSVGState(null, false, command -> {});
		// The reset's watch thread ends before the control is rendered again.
		Thread.sleep(200);
		// The id and value are set again, as when the control is rendered after the reset.
		chooser.svgId = 1;
		chooser.setValue(file.getName());
		List<String> names = new ArrayList<>();
		List<String> values = new ArrayList<>();
		try {
			assertTrue(file.createNewFile());
			// Polls for up to 100 rounds of 100 ms. A round whose first value is not "true" is
			// cleared, so the loop ends holding a single "true".
			for (int i = 0; i < 100 && values.isEmpty(); i++) {
				Thread.sleep(100);
				chooser.appendEnabled(names, values);
				if (!values.get(0).equals("true")) {
					names.clear();
					values.clear();
				}
			}
		} finally {
			// Runs even when an assertion fails, so the test file does not stay in the working
			// folder.
			chooser.destroy();
			file.delete();
		}
		assertEquals(List.of("true"), values);
	}
}
