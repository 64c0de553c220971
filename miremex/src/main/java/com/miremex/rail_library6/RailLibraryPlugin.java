/*
 * Plugin activator that, on bundle start, stores itself as the shared instance, finds a jar entry
 * inside its own bundle, turns its location into an absolute portable path and registers that path
 * with the workspace as a standard library jar; stopping clears the shared instance.
 */
package com.miremex.rail_library6;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.mbk;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class RailLibraryPlugin extends Plugin{
	
	/** The singleton instance can not be obtained before bundle is properly started */
	private static RailLibraryPlugin plugin;
	
	public static final String PLUGIN_ID = new mbk(new long[]{-8921682283765088291l,-1724497057324201770l,-6683871581771478849l,-2378223006686947706l,-2338802677514171431l}).toString();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must be set before the try block, because the lookup below reaches the bundle through
		// getDefault().
		plugin = this;
		try {
			URL standardJarURL = FileLocator.resolve( FileLocator.find(getDefault().getBundle(), new Path(new mbk(new long[]{7322031821862471371l,9186602365219994088l,4145197514393402497l,-625086408008928716l}).toString()), null));
			String standardJarPath = new Path(standardJarURL.getFile()).makeAbsolute().toPortableString();
			MireMexWorkspace.getWorkspace().addStandardLibraryJar(standardJarPath);
		} catch (Throwable t) {
			// Any failure, such as the entry not being found, is only printed, so the plugin still
			// starts without the library registered.
			t.printStackTrace();
		}
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static RailLibraryPlugin getDefault() {
		// Returns null before start and after stop.
		return plugin;
	}
}
