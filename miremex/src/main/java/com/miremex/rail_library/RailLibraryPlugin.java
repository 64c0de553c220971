/*
 * Eclipse plugin activator: on start it stores itself as the shared instance, then locates a jar
 * inside its own bundle and adds that jar's URL to the workspace as a standard library; stop
 * clears the shared instance.
 */
package com.miremex.rail_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.mll;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class RailLibraryPlugin extends Plugin {
	public static final String PLUGIN_ID = new mll(new long[] {-1945048641191830433L, -6175375568018089717L, 5847000267681710615L, -702629927375773466L, 208361820630175309L}).toString();

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that window.
	 */
	private static RailLibraryPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must come before the try block, which reaches the bundle through getDefault().
		plugin = this;

		// register the bundled library jar with the workspace
		try {
			// Any failure here, including an entry that find cannot locate, is caught as Throwable
			// and only printed, so the plugin still starts, just without the library jar.
			URL fileURL = FileLocator.resolve(FileLocator.find(
				RailLibraryPlugin.getDefault().getBundle(),
				new Path(new mll(new long[] {5066062630223597728L, -5889917300001488069L, -5208183522733384499L, 7132957245178447035L}).toString()),
				null
			));
			MireMexWorkspace.getWorkspace().addStandardLibraryJar(fileURL);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RailLibraryPlugin getDefault() {
		return plugin;
	}
}
