package com.miremex.fluid_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.miremex.fluid_library";

    // The singleton default instance of this plugin
    private static Activator defaultInstance;

    /**
     * The constructor
     */
    public Activator() {
    }

    /**
     * This method is called upon plug-in activation
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Must be set before the try block, because the jar lookup below reaches the bundle
        // through getDefault(); assigned later, that call returns null and the jar is never
        // registered.
        defaultInstance = this;

        // Any failure to find, resolve or register the jar is only printed, so plug-in activation
        // still completes.
        try {
            URL jarUrl = FileLocator.resolve(FileLocator.find(Activator.getDefault().getBundle(), new Path("lib/FluidLibrary.jar"), null));
            MireMexWorkspace workspace = MireMexWorkspace.getWorkspace();
            workspace.addStandardLibraryJar(jarUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is called when the plug-in is stopped
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared first, so getDefault() returns null once stopping begins.
        defaultInstance = null;
        super.stop(context);
    }

    /**
     * Returns the singleton instance of this Activator plug-in
     *
     * @return the singleton instance of this Activator plug-in
     */
    public static Activator getDefault() {
        return defaultInstance;
    }

}
