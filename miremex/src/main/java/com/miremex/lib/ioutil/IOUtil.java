/*
 * Static helpers for copying, writing and deleting files and directory trees, reading lines,
 * hashing, gzip compression with optional Base64, and turning bytes into a long. Several
 * operations come in pairs: one throws IOException, and its twin passes the failure to a
 * caller-supplied handler or ExceptionFactory instead. cleanDirectory reuses deleteDirectory for
 * each entry, the Base64 compression methods wrap compress/decompress, and base64sha256 wraps
 * sha256. No state is shared, and the private constructor prevents instances.
 */
package com.miremex.lib.ioutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * Commonly used operations with IO objects, compression, cryptographic hashes, etc.
 */
public final class IOUtil {

	/**
	 * Moves all source.size() bytes with one transferFrom starting at position 0. Opening the
	 * FileOutputStream truncates an existing destination, and try-with-resources closes both
	 * channels.
	 */
	public static void copyFile(File sourceFile, File destinationFile) throws IOException {
		try (FileChannel source = new FileInputStream(sourceFile).getChannel();
		     FileChannel destination = new FileOutputStream(destinationFile).getChannel()) {
			destination.transferFrom(source, 0, source.size());
		}
	}

	/**
	 * Copies untyped file to another place
	 * @param from file to copy
	 * @param to destination
	 */
	public static <E extends RuntimeException> void copyFile(String from, String to, ExceptionFactory<E> exFactory) {
		// A missing source and an uncreatable parent directory are both reported through
		// create(String) before anything is written. IOExceptions from the copy go through
		// create(Throwable), and since E is unchecked, callers need not declare it.
		File sourceFile = new File(from);
		if (!sourceFile.exists()) {
			throw exFactory.create("File not found: " + from);
		}
		File destinationFile = new File(to);
		File destinationDir = destinationFile.getParentFile();
		// getParentFile is null for a bare name such as "out.txt", which resolves against the
		// working directory, so there is nothing to create.
		if (destinationDir != null && !ensureDirectoryExists(destinationDir)) {
			throw exFactory.create("Can not create path for " + to);
		}
		try {
			destinationFile.createNewFile();
			copyFile(sourceFile, destinationFile);
		} catch (IOException e) {
			throw exFactory.create(e);
		}
	}

	public static boolean ensureDirectoryExists(File dir) {
		// Returns true for any existing path, even a regular file; otherwise it returns whether
		// mkdirs created the directory and its missing parents.
		return dir.exists() || dir.mkdirs();
	}

	public static boolean isDirectoryExists(File dir) {
		return dir.exists() && dir.isDirectory();
	}

	/**
	 * Writes content to file, creating it and its parent directories if needed
	 */
	public static void writeFile(String path, byte[] content) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (parent != null) {
				// The mkdirs result is ignored; a failure shows up as an IOException from
				// createNewFile or the stream.
				parent.mkdirs();
			}
			file.createNewFile();
		}
		// The stream starts at offset 0, so existing content is replaced rather than appended to.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
			out.flush();
		}
	}

	public static void writeFile(String path, byte[] content, Consumer<? super Throwable> handler) {
		try {
			writeFile(path, content);
		} catch (IOException e) {
			handler.accept(e);
		}
	}

	/**
	 * Returns non-empty trimmed lines from the reader, up to the given count, as a single string
	 */
	public static Optional<String> getLinesString(LineNumberReader reader, long maxLineCount) {
		// Blank lines are dropped before limit, so maxLineCount counts only non-empty lines. For
		// example, "a", "  ", " b ", "c" with a limit of 2 gives "a", a line separator, then "b".
		// The reader is not closed.
		String lines = reader
				.lines()
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.limit(maxLineCount)
				.collect(Collectors.joining(System.lineSeparator()));

		// Happens when no non-blank line was read or maxLineCount is 0.
		if (lines.isEmpty()) return Optional.empty();

		return Optional.of(lines);
	}

	public static void deleteDirectory(String path) throws IOException {
		Path rootPath = Paths.get(path);
		// Children are deleted before their directory in postVisitDirectory, so each directory is
		// empty when it is removed. If path is a regular file, only that file is visited and
		// deleted.
		Files.walkFileTree(rootPath, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				// A non-null exc means listing this directory failed; rethrowing it stops the walk
				// and leaves the directory in place.
				if (exc == null) {
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				} else {
					throw exc;
				}
			}
		});
	}

	public static void deleteDirectory(String path, Consumer<? super IOException> handler) {
		try {
			deleteDirectory(path);
		} catch (IOException e) {
			handler.accept(e);
		}
	}

	public static void cleanDirectory(String path) throws IOException {
		File dir = new File(path);
		// listFiles returns null when path is not a directory or cannot be read. The root itself
		// is kept, and the first failing entry stops the loop.
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("Can not list directory: " + path);
		}
		for (File file : files) {
			deleteDirectory(file.getAbsolutePath());
		}
	}

	public static void cleanDirectory(String path, Consumer<? super IOException> handler) {
		try {
			cleanDirectory(path);
		} catch (IOException e) {
			handler.accept(e);
		}
	}

	public static String getMD5(String filename) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// Each read through the DigestInputStream updates md, so the loop only has to drain the
		// file. The result is 32 lowercase hex characters.
		try (DigestInputStream in = new DigestInputStream(new FileInputStream(new File(filename)), md)) {
			byte[] buffer = new byte[8192];
			while (in.read(buffer) != -1) { }
			return new String(Hex.encodeHex(md.digest()));
		}
	}

    public static String separatorsToSystem(String path) {
        if (path == null) {
            return null;
        }
        // The other separator is replaced with the platform one: on Windows "a/b" becomes "a\b",
        // elsewhere "a\b" becomes "a/b".
        if (File.separatorChar == '\\') {
            return path.replace('/', File.separatorChar);
        } else {
            return path.replace('\\', File.separatorChar);
        }
    }

	public static void close(AutoCloseable... streams) {
		if (streams == null) {
			return;
		}
		// A failure, including the NullPointerException from a null element, is swallowed, so the
		// remaining streams are still closed.
		for (AutoCloseable s : streams) {
			try {
				s.close();
			} catch (Exception e) {
				// ignore failures on close
			}
		}
	}

	private IOUtil() {
	}

	public static byte[] compress(String str) throws IOException {
		// Both null and "" give an empty array rather than a gzip stream, and decompress turns an
		// empty array back into "".
		if (str == null || str.isEmpty()) return new byte[0];
		ByteArrayOutputStream obj = new ByteArrayOutputStream();
		// The gzip trailer is written only when the stream closes, so obj must be read after the
		// try block.
		try (GZIPOutputStream gzip = new GZIPOutputStream(obj)) {
			gzip.write(str.getBytes("UTF-8"));
		}
		return obj.toByteArray();
	}

	public static String decompress(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0) {
			return "";
		}
		byte[] buffer = new byte[4096];
		int n;
		ByteArrayOutputStream obj = new ByteArrayOutputStream();
		try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
			while ((n = gis.read(buffer)) != -1) {
				obj.write(buffer, 0, n);
			}
		}
		// Decoding happens once, after the whole input is inflated, so multi-byte characters split
		// across buffer reads stay intact.
		return obj.toString("UTF-8");
	}

	public static byte[] compressBase64(String str) throws IOException {
		return Base64.encodeBase64(compress(str));
	}

	public static String decompressBase64(byte[] src) throws IOException {
		return decompress(Base64.decodeBase64(src));
	}

	public static String base64sha256(String value) {
		return base64sha256(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String base64sha256(byte[] value) {
		// Uses the URL-safe alphabet without padding, so a 32-byte digest becomes 43 characters.
		return Base64.encodeBase64URLSafeString(sha256(value));
	}

	public static byte[] sha256(String value) {
		return sha256(value.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] sha256(byte[] value) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(value);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this checked exception is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	public static byte[] decodeBase64Bytes(String base64) {
		return Base64.decodeBase64(base64);
	}

	/**
	 * Reads until end of stream; the stream is left open.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[16384];
		while ((nRead = is.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}
		buffer.flush();
		return buffer.toByteArray();
	}

	public static long bytesToLong(byte[] b) {
		long result = 0;
		// Big-endian: only the first 8 bytes are used, and the first is most significant. For
		// example, {0x01, 0x02} gives 258, and an empty array gives 0.
		for (int i = 0, n = Math.min(Long.BYTES, b.length); i < n; ++i) {
			result <<= Byte.SIZE;
			// Masking with 0xFF stops negative bytes from sign-extending over the higher bits.
			result |= (b[i] & 0xFF);
		}
		return result;
	}
}
