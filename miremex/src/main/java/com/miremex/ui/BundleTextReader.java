package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Allows reading text from files within a plugin bundle.
 */
public interface BundleTextReader {
	/**
	 * Implementations supply load; the defaults below do the reading.
	 */
	void load();


	/**
	 * Returns the collection of lines from the file specified by plugin-relative path
	 * @param path where <strong>"/" must be used as separator, no "\" or File.separator</strong>!
	 * @return list of lines
	 */
	default List<String> readLines(String path) {
		// getEntry gives null for a missing path, so requireNonNull throws. That and any read
		// failure are caught and logged, returning the lines read so far, possibly none.
		URL url = MireMexUIPlugin.getDefault().getBundle().getEntry(path);
		List<String> lines = new ArrayList<>();
		try (LineNumberReader reader = new LineNumberReader(
				new InputStreamReader(Objects.requireNonNull(url, "File not found in the bundle: " + path).openStream(),
						Charset.forName("UTF-8")))) {
			String s;
			while ((s = reader.readLine()) != null) {
				lines.add(s);
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}
		return lines;
	}

	/**
	 * Trims each line and joins with no separator: " a " and " b" give "ab".
	 */
	default String readText(String path) {
		return readLines(path).stream()
				.map(String::trim)
				.collect(Collectors.joining());
	}

}
