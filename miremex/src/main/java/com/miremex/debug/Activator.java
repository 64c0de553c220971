package com.miremex.debug;

import com.miremex.actions.model.DebugExperimentAction;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the debug bundle, which the program starts with its menus
 * (MireMexActionBarAdvisor): hands the model debugger's support to the Debug action.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.miremex.debug";

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		if (DebugExperimentAction.getDebugSupport() == null) {
			DebugExperimentAction.setDebugSupport(new DebugSupport());
		}
	}
}
