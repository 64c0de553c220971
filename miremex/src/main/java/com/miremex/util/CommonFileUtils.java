package com.miremex.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class CommonFileUtils {
	private CommonFileUtils() {
	}

	/**
	 * Deletes the directory with everything in it. A directory that does not exist is left as it is.
	 *
	 * @return whether the directory is gone
	 */
	public static boolean deleteDirectory(File directory) {
		if (!directory.exists())
			return true;
		try {
			deleteDirectoryIfExists(directory.toPath());
		} catch (UncheckedIOException e) {
			Logger.log(e, "Cannot delete %s", directory);
		}
		return !directory.exists();
	}

	public static boolean deleteDirectory(Path directory) {
		return deleteDirectory(directory.toFile());
	}

	/**
	 * Deletes the directory with everything in it, deepest entries first.
	 *
	 * @throws UncheckedIOException when an entry cannot be deleted
	 */
	public static void deleteDirectoryIfExists(Path directory) {
		if (!Files.exists(directory))
			return;
		try (Stream<Path> paths = Files.walk(directory)) {
			paths.sorted(Comparator.reverseOrder()).forEach(path -> {
				try {
					Files.delete(path);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Deletes the empty directories under <code>directory</code>, and those that become empty so;
	 * <code>directory</code> itself stays.
	 */
	public static void deleteEmptyDirectories(Path directory) {
		if (!Files.isDirectory(directory))
			return;
		try (DirectoryStream<Path> children = Files.newDirectoryStream(directory, Files::isDirectory)) {
			for (Path child : children) {
				deleteEmptyDirectories(child);
				try (Stream<Path> entries = Files.list(child)) {
					if (entries.findAny().isEmpty())
						Files.delete(child);
				}
			}
		} catch (IOException e) {
			Logger.log(e, "Cannot delete the empty folders of %s", directory);
		}
	}
}
