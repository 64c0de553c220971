/*
 * Tests that ZipUtils.addFolderToZip archives the listed files that exist and leaves out one that
 * does not.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

	@Test
	void aListedFileThatIsGoneIsLeftOutAndTheOthersAreArchived(@TempDir Path model) throws Exception {
		File kept = Files.writeString(model.resolve("model.alp"), "<model/>").toFile();
		File gone = model.resolve("gone.png").toFile();
		// Only the existing file goes into the archive, listed by its name relative to the folder.
		File zip = ZipUtils.addFolderToZip(model.toString(), "model.zip", new File[] { kept, gone }, false, false);
		assertEquals(List.of("model.alp"), ZipUtils.getEntry(zip));
	}
}
