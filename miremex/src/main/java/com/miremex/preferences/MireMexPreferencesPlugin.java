package com.miremex.preferences;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the preferences bundle. Its preference store holds the IDE's settings
 * ("MireMex.*" and the others); {@link MireMexPreferences} hands it to the code.
 */
public class MireMexPreferencesPlugin extends AbstractUIPlugin {
	private static MireMexPreferencesPlugin plugin;

	public MireMexPreferencesPlugin() {
		plugin = this;
	}

	/**
	 * @return the running plug-in, or <code>null</code> when the bundle is not started
	 */
	public static MireMexPreferencesPlugin getDefault() {
		return plugin;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		savePluginPreferences();
		plugin = null;
		super.stop(context);
	}
}
