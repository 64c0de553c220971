/*
 * Plugin activator that, when constructed, publishes itself for static access, registers the UI
 * workspace manager factory and routes SLF4J logging to the plugin's Eclipse log.
 */
package com.miremex.application;

import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;
import com.miremex.slf4j.impl.Slf4jEclipseLogger;
import com.miremex.ui.UIManager;
import com.miremex.util.BundleVersion;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator for "com.miremex.ui"; a single instance is kept in a static field and served
 * through getDefault().
 */
public class MireMexUIPlugin extends AbstractUIPlugin {

	public static final String ID = "com.miremex.ui";
	private static MireMexUIPlugin instance;

	public MireMexUIPlugin() {
		super();
		instance = this;
		WorkspaceManagers.registerManager(WorkspaceManagerType.UI, UIManager::new);

		Slf4jEclipseLogger.setLogLevel(2);
		Slf4jEclipseLogger.register(this.getLog());
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Clearing the instance makes getDefault return null once the plugin has stopped.
		instance = null;
	}

	public static MireMexUIPlugin getDefault() {
		return instance;
	}

	/**
	 * Reads the Bundle-Version header; any failure, including a stopped plugin with no instance,
	 * is logged and the version comes from MireMexApplication.getBundleVersion instead.
	 */
	public static final String getMireMexVersion() {
		try {
			return MireMexUIPlugin.getDefault().getBundle().getHeaders().get("Bundle-Version").toString();
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Can't get Bundle-Version of plugin", e);
		}
		return MireMexApplication.getBundleVersion();
	}

	public static final BundleVersion getVersion() {
		return new BundleVersion(getMireMexVersion());
	}

}
