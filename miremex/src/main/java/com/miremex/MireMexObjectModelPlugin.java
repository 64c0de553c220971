/*
 * Eclipse plug-in activator that stores itself in a static field when constructed and clears that
 * field in stop, so getDefault returns null before construction or after the bundle has stopped.
 */
package com.miremex;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexObjectModelPlugin extends Plugin {
	public final static String PLUGIN_ID = "com.miremex.objectmodel";
	private static MireMexObjectModelPlugin instance;

	public MireMexObjectModelPlugin() {
		instance = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);

	}

	public static MireMexObjectModelPlugin getDefault() {
		return instance;
	}

}
