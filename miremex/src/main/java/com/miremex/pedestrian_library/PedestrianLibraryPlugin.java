/*
 * Registers a resource packaged in this plug-in's bundle as a standard library jar of the
 * workspace when the plug-in starts. start keeps the running instance in a static field, resolves
 * the bundle-relative path to a URL and hands it to the workspace; stop clears that field.
 */
package com.miremex.pedestrian_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.mll;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class PedestrianLibraryPlugin extends Plugin {
	//The shared instance.
	private static PedestrianLibraryPlugin plugin;
	
	// The plug-in ID
	public static final String PLUGIN_ID = new mll(new long[]{795592241989175883L, 718523160756533944L, 4810678694891152951L, 2167242717228909541L, -6635543040438188684L}).toString();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// register library as a standard library jar
		plugin = this;
		// The shared instance is set just above because the lookup below reaches the bundle
		// through getDefault().
		try {
			URL url = FileLocator.resolve(FileLocator.find(getDefault().getBundle(), new Path(new mll(new long[]{2198004727296941951L, -5228734663003742623L, -3197088142890995376L, -6298091100875485445L, -7403766780778585759L}).toString()), null));
			MireMexWorkspace.getWorkspace().addStandardLibraryJar(url);
		} catch (Throwable e) {
			// Any failure, including a missing resource, is only printed, so the plug-in still
			// starts without the jar.
			e.printStackTrace();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// From here on getDefault() returns null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns null before start and after stop.
	 */
	public static PedestrianLibraryPlugin getDefault() {
		return plugin;
	}
}
