/*
 * Tests recursive folder deletion and the removal of empty folders, each test working in a fresh
 * JUnit temporary folder.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonFileUtilsTest {

	@TempDir
	Path temp;

	@Test
	void deletesAFolderWithEverythingInIt() throws Exception {
		Path export = temp.resolve("export");
		Files.createDirectories(export.resolve("lib/sub"));
		Files.writeString(export.resolve("lib/sub/model.jar"), "jar");
		Files.writeString(export.resolve("run.sh"), "run");

		assertTrue(CommonFileUtils.deleteDirectory(export.toFile()));
		assertFalse(Files.exists(export));
		// deleteDirectory takes a File or a Path. On a path already gone it still returns true,
		// and deleteDirectoryIfExists returns there without throwing.
		assertTrue(CommonFileUtils.deleteDirectory(export), "a folder that is gone counts as deleted");
		CommonFileUtils.deleteDirectoryIfExists(export);
	}

	@Test
	void deletesOnlyTheFoldersLeftEmpty() throws Exception {
		Path model = temp.resolve("model");
		Files.createDirectories(model.resolve("3d/empty/emptier"));
		Files.createDirectories(model.resolve("images"));
		Files.writeString(model.resolve("images/logo.png"), "png");

		// 3d holds only empty folders two levels deep, so the whole chain goes. images holds a
		// file and stays, as does the root folder itself.
		CommonFileUtils.deleteEmptyDirectories(model);

		assertFalse(Files.exists(model.resolve("3d")));
		assertTrue(Files.exists(model.resolve("images/logo.png")));
		assertTrue(Files.isDirectory(model));
	}
}
