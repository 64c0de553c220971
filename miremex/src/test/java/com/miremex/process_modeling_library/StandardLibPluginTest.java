/*
 * Starts the library bundle with proxy OSGi objects backed by a temp directory and checks that the
 * jar found under lib/ is added to the workspace's standard library jars.
 */
package com.miremex.process_modeling_library;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.util.FileUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The process modeling library's bundle start registers the library jar it ships as a standard
 * library of the workspace.
 */
class StandardLibPluginTest {

	@Test
	void startRegistersTheBundledLibraryJarWithTheWorkspace(@TempDir Path dir) throws Exception {
		File jar = Files.createDirectories(dir.resolve("lib")).resolve("ProcessModelingLibrary.jar").toFile();
		// An empty file is enough, since only its path is checked.
		jar.createNewFile();
		// The proxy resolves getEntry paths against the temp directory and answers null to any
		// other method.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> "getEntry".equals(method.getName())
						? dir.resolve((String) args[0]).toUri().toURL() : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> "getBundle".equals(method.getName()) ? bundle : null);

		new StandardLibPlugin().start(context);

		// The workspace is global, so the test checks membership rather than the whole list,
		// comparing paths in portable form.
		assertTrue(MireMexWorkspace.getWorkspace().getStandardLibrariesJars()
				.contains(FileUtils.toPortablePath(jar.toURI().toURL().getFile())));
	}
}
