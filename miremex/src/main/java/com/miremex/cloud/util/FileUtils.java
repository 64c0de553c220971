/*
 * Deletes a whole directory tree, or prunes from a tree the paths modified before a cutoff.
 * Whole-tree deletion walks with one shared stateless visitor and hands failures to the caller's
 * errorHandler through ExceptionUtils. Pruning lists every path, keeps the old ones and deletes
 * them deepest first. A null or missing directory is a no-op.
 */
package com.miremex.cloud.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

public final class FileUtils {
    private FileUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each file is removed when visited, and each directory only after all of its contents, so it
     * is empty when it is deleted.
     */
    private static final SimpleFileVisitor<Path> DELETE_IF_EXISTS_VISITOR = new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            Files.deleteIfExists(file);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
            Files.deleteIfExists(dir);
            return FileVisitResult.CONTINUE;
        }
    };

    public static void deleteDirSafely(Path dir, Consumer<Throwable> errorHandler) {
        if (dir == null || !Files.exists(dir)) {
            return;
        }
        ExceptionUtils.runSafely(() -> Files.walkFileTree(dir, DELETE_IF_EXISTS_VISITOR), errorHandler);
    }

    /**
     * The same logic as the method above, returned as a Consumer so it can be applied to many
     * paths.
     */
    public static Consumer<Path> deleteDirSafely(Consumer<Throwable> errorHandler) {
        return dir -> {
            if (dir == null || !Files.exists(dir)) {
                return;
            }
            ExceptionUtils.runSafely(() -> Files.walkFileTree(dir, DELETE_IF_EXISTS_VISITOR), errorHandler);
        };
    }

    public static void deleteOldFiles(Path dir, LocalDateTime lastModifiedTimeLimit, Consumer<Throwable> errorHandler) throws IOException {
        if (dir == null || !Files.exists(dir)) {
            return;
        }
        // The limit is read as UTC; with cut 1000, a path last modified at epoch second 999 is
        // deleted and one at second 1000 is kept.
        long cut = lastModifiedTimeLimit.toEpochSecond(ZoneOffset.UTC);
        try (Stream<Path> paths = Files.walk(dir)) {
            // The walk includes dir itself, and reverse path order puts a/b before a, so children
            // are deleted before their parent.
            paths.filter(ExceptionUtils.safePredicate(n -> Files.getLastModifiedTime(n).to(TimeUnit.SECONDS) < cut, false, errorHandler))
                    .sorted(Comparator.reverseOrder())
                    .forEach(ExceptionUtils.safeConsumer(Files::delete, errorHandler));
        }
    }
}
