package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;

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
		assertEquals("report.csv", download("report.csv").getValue());
		assertThrows(RuntimeException.class, () -> download("out/report.csv"));
		assertThrows(RuntimeException.class, () -> download(""));
	}
}
