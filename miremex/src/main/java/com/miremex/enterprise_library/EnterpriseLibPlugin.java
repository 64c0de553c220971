package com.miremex.enterprise_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class EnterpriseLibPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.miremex.enterprise_library"; //$NON-NLS-1$

	// The shared instance
	private static EnterpriseLibPlugin plugin;
	
	/**
	 * The constructor
	 */
	public EnterpriseLibPlugin() {
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Registers the bundled library jar with the MireMex workspace as a standard library.
		try {
			// Relies on the constructor having set the shared instance before start runs.
			URL url = 
				FileLocator.resolve(
					FileLocator.find(EnterpriseLibPlugin.getDefault().getBundle(), new Path("lib/EnterpriseLibrary.jar"), null));
			// Turns the resolved URL's file part into an absolute portable path string.
			String jarLocation = new Path(url.getFile()).makeAbsolute().toPortableString();

			MireMexWorkspace.getWorkspace().addStandardLibraryJar(jarLocation);
		} catch (Throwable e) {
			// Any failure, including a missing jar, is only printed, so the plug-in still starts
			// without the library registered.
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// After stop, getDefault returns null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static EnterpriseLibPlugin getDefault() {
		return plugin;
	}

}
