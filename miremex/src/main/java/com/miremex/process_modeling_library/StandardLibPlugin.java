/*
 * Registers the bundled process modeling library jar with the shared workspace at plug-in start,
 * and exposes the running instance through a static handle.
 */
package com.miremex.process_modeling_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class StandardLibPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.miremex.process_modeling_library"; //$NON-NLS-1$

	// The shared instance
	private static StandardLibPlugin plugin;

	/**
	 * The constructor
	 */
	public StandardLibPlugin() {
		// Set here so getDefault already returns this instance when start runs.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
        try {
        	Path path2jar=new Path("lib/ProcessModelingLibrary.jar"); //$NON-NLS-1$
            // The path is relative to the bundle root; resolve then turns the bundle URL into a
            // local one the workspace can read.
            URL url = FileLocator.find(StandardLibPlugin.getDefault().getBundle(), path2jar, null); 
            URL localUrl = FileLocator.resolve(url); 
            MireMexWorkspace.getWorkspace().addStandardLibraryJar(localUrl);
        } catch (Throwable e) {
           // Any failure, such as an absent jar, is only printed, so plug-in startup still
           // succeeds.
           e.printStackTrace();
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once stopping begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static StandardLibPlugin getDefault() {
		return plugin;
	}
	
}
