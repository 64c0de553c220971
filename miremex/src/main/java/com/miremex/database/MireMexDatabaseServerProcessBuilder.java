/*
 * Launches the database server as a separate JVM. The command is the Java executable, an optional
 * -Xmx option taken from a preference, a classpath built from bundle locations, the
 * MireMexDatabaseServerProcess class name, and the serialized configuration as the single program
 * argument. The child's output and error streams are discarded. exec returns the Process at once,
 * while a background thread waits up to one second and logs an error if the child has already
 * exited with a non-zero code.
 */
package com.miremex.database;

import com.miremex.internal.util.RuntimeEnvironment;
import com.miremex.objectmodel.support.libpack.LibPackRegistry;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/** 
 * Builder class for {@link MireMexDatabaseServerProcess} application process.
 */
public class MireMexDatabaseServerProcessBuilder {
	
	private MireMexDatabaseServerProcessBuilder() {
		//default constructor
	}
		
	/** 
	 * Sets up environment and runs {@link MireMexDatabaseServerProcess} application 
	 * @param config commandline configuration (properties separated by '|')
	 */	
	public static Process exec(String config) throws IOException { 
		String java = RuntimeEnvironment.getJavaExecutable();
		String javaMemory = getServerMemoryOption();
		List<String> command = new ArrayList<>();
		command.add(java);
		// An empty memory option is left out, so the JVM uses its own default heap size.
		if (!"".equals(javaMemory)) {
			command.add(javaMemory);
		}
		command.add("-cp");		
		List<String> classpathEntries = getClasspathEntries();
		// Joined with the platform path separator, keeping the order of getClasspathEntries.
		String classpath = classpathEntries.stream().collect(Collectors.joining(File.pathSeparator));
		command.add(classpath);		
		command.add(MireMexDatabaseServerProcess.class.getCanonicalName());
		// ProcessBuilder passes each list element as one argument without shell splitting, so the
		// whole '|'-joined config arrives as args[0].
		command.add(config);
		ErrorHandlingUtils.log("Run database server: " + command);
		// With both streams discarded, anything the child prints is lost, and a failed start shows
		// only through the exit code checked in monitorStart.
		Process process = new ProcessBuilder(command)
				.redirectError(Redirect.DISCARD)
				.redirectOutput(Redirect.DISCARD)
				.start();
		// exec does not wait for this thread.
		Thread monitorThread = new Thread(() -> monitorStart(process, 1000), "Database process start monitor");
		monitorThread.start();
		return process;
	}
	
	/** Logs an error if the process exits with a non-zero value within the timeout */
	private static void monitorStart(Process process, long timeout) { 
		try {
			// waitFor returns true only if the child exits within the timeout. A child still
			// running after 1000 ms is not checked again. An exit with code 0 is not logged, such
			// as when the child finds the application not running and simply returns.
			if (process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				int exitValue = process.exitValue();
				if (exitValue != 0) {
					Logger.error("INTERNAL ERROR: Couldn't start database server process, exit value: %s", exitValue);
				}
			}
		} catch (InterruptedException ex) {
			// Restores the interrupt flag that waitFor cleared.
			Thread.currentThread().interrupt();
		}
	}
	
	/** Gathers various parts of classpath listed as bundle-dependent sub-paths */
	private static List<String> getClasspathEntries() throws IOException {
		String[][] bundleSubpaths;
		// Each row is a bundle name and a sub-path inside it; a null sub-path means the bundle
		// location itself. The order of rows is the order of the classpath entries.
		bundleSubpaths = new String[][] {
				{ "com.miremex.database", "classes" },
				{ "com.miremex.database", null },
				{ "com.miremex.database8", "classes" },
				{ "com.miremex.database8", "database8_plugin.jar" },
				{ "com.miremex.third_party_libraries", LibPackRegistry.getHsqlJarSubpath() }
		};
		List<String> classpathEntries = new ArrayList<>();
		for (String[] bundleSubpath : bundleSubpaths) {
			String bundleName = bundleSubpath[0];
			String subpath = bundleSubpath[1];
			Bundle bundle = Platform.getBundle(bundleName);
			Optional<File> optBundleFile = FileLocator.getBundleFileLocation(bundle);			
			// Bundles with no resolvable location add nothing.
			if (!optBundleFile.isEmpty()) {
				File bundleFile = optBundleFile.get();
				File classpathEntryFile = bundleFile;
				if (subpath != null) {
					classpathEntryFile = new File(bundleFile, subpath);
				}
				else {
					// A bundle location is used directly only when it is a single file such as a
					// jar; a directory location with no sub-path is skipped.
					if (!classpathEntryFile.isFile()) {
						continue;
					}
				}
				// Entries that do not exist on disk are dropped without notice, and backslashes
				// are normalized to forward slashes.
				if (classpathEntryFile.exists()) {
					String classpathEntry = classpathEntryFile.getCanonicalPath().replace('\\', '/');
					classpathEntries.add(classpathEntry);
				}
			}			
		}
		return classpathEntries;		
	}	
	
	private static String getServerMemoryOption() {
		String memory = MireMexPreferences.getPreferenceStore().getString("MireMex.ServerMaximumThreadMemory");
		if (!"".equals(memory)) {
			try {
				double doubleMemory = Double.parseDouble(memory) ;
				if (doubleMemory > 0) {
					// The preference is in gigabytes and is passed in megabytes, e.g. "4" gives -Xmx4096M.
					// Zero, negative or unparsable values add no -Xmx option.
					return String.format("-Xmx%dM", Math.round(doubleMemory * 1024));
				}
			} catch (NumberFormatException ex) {
				// An unparsable value is logged and falls through to the empty option.
				ErrorHandlingUtils.log("Error parsing Maximum Thread Memory from preference", ex);
			}
		}
		return "";
	}
	
}
