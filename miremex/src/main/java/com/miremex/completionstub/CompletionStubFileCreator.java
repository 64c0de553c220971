package com.miremex.completionstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Writes completion stubs to disk.
 */
public class CompletionStubFileCreator {

	private CompletionStubFileCreator() {
	}

	/**
	 * Writes each stub under the folder, in its package folders, as UTF-8.
	 */
	public static void createFiles(Path rootDir, List<CompletionStubFile> files) throws IOException {
		for (CompletionStubFile file : files) {
			Path path = rootDir.resolve(file.getJavaFilePath());
			Files.createDirectories(path.getParent());
			Files.write(path, file.getCode().getBytes(StandardCharsets.UTF_8));
		}
	}
}
