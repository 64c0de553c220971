/*
 * Static helpers that read resource bytes for session classes and map file extensions to media
 * types. A resource is read either as an entry of a jar file or as a file under the model
 * directory, where paths that leave that directory are rejected. The "Safely" variants pass the
 * call to ExceptionUtils.callSafely together with a default value and an error handler.
 * getMediaType and isMediaTypeCompressable chain: an extension yields a media type, and that type
 * decides compressibility.
 */
package com.miremex.executor.basic.sessions;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.lib.ioutil.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

/**
 * Static methods that are used by various session classes
 * can be placed in this utility class
 */
public class Utilities {
	
	/**
	 * Keys are upper-case extensions without the dot, matching the upper-casing done in
	 * getMediaType, so "photo.jpg" finds image/jpeg.
	 */
	private static final Map<String, String> MEDIA_TYPE_BY_EXT = Stream.of(
			new String[][] {
				{"JPG", "image/jpeg"},
				{"JPEG", "image/jpeg"}, 
				{"PNG",  "image/png"},
				{"GIF",  "image/gif"},
				{"DAE",  "model/vnd.collada+xml"}
			}
	).collect(Collectors.toMap(data -> data[0], data -> data[1]));
	
	/**
	 * Holds only the COLLADA type, so every image type listed above reports as not compressable.
	 */
	private static final Set<String> COMPRESSABLE_MEDIA_TYPES = Stream.of(
			"model/vnd.collada+xml")
			.collect(Collectors.toSet());
	
	public static byte[] getModelResourceSafely(Path modelDirPath, Path jarPathOverride, String path, 
			byte[] defaultValue, Consumer<Throwable> errorHandler) {
		return ExceptionUtils.callSafely(() -> getModelResource(modelDirPath, jarPathOverride, path), defaultValue, errorHandler);
	}
	
	public static byte[] getModelResource(Path modelDirPath, Path jarPathOverride, String path) 
			throws IOException {
		return getJarResource(jarPathOverride, path);
	}

	public static byte[] getJarResource(Path jarPath, String resourcesPath) throws IOException {
		try (JarFile jarFile = new JarFile(jarPath.toFile())) {
			// A missing entry returns null instead of throwing, so callers must check for null.
			ZipEntry entry = jarFile.getEntry(resourcesPath);
			if (entry == null) {
				return null;
			}
			try (InputStream input = jarFile.getInputStream(entry)) {
				return IOUtil.getBytes(input);
			}
		}
	}

	public static byte[] getModelResourceSafely(Path modelDirPath, String path, byte[] defaultValue, Consumer<Throwable> errorHandler) {
		return ExceptionUtils.callSafely(() -> getModelResource(modelDirPath, path), defaultValue, errorHandler);
	}
	
	/**
	 * Returns contents of a resource file using a real path. 
	 */
	public static byte[] getModelResource(Path modelDirPath, String path) 
			throws IOException {
		return getResource(modelDirPath, path);
	}
	
	public static byte[] getResource(Path modelDirPath, String resourcePath) throws IOException {
		Path baseDir = modelDirPath.toAbsolutePath().normalize();
		// normalize collapses "..", so "../other/x" resolves outside baseDir and fails the check
		// below. Path.startsWith compares whole name components, so "/models2" does not count as
		// inside "/models".
		Path path = baseDir.resolve(resourcePath).normalize();
		if (!path.startsWith(baseDir)) {
			throw new IOException("Resource path is outside of the model directory: " + resourcePath);
		}
		try (InputStream input = Files.newInputStream(path)) {
            return IOUtil.getBytes(input);
        }
	}
	
	public static String getMediaType(String path) {
		// The last dot is used, so "a.tar.gz" gives "GZ", which has no mapping and yields null.
		int dotIndex = path.lastIndexOf('.');
		if (dotIndex < 0) {
			return null;
		}
		String imageType = path.substring(dotIndex + 1).toUpperCase();
		return MEDIA_TYPE_BY_EXT.get(imageType);
	}
	
	public static boolean isMediaTypeCompressable(String mediaType) {
		return COMPRESSABLE_MEDIA_TYPES.contains(mediaType);
	}
	
	/**
	 * Throwing here also blocks creating an instance through reflection.
	 */
	private Utilities() {
		throw new UnsupportedOperationException("can not construct instance of utility class");
	}
}
