/*
 * Eclipse plugin activator that, on start, records itself as the shared instance and registers a
 * jar packaged inside its own bundle as a standard library of the MireMex workspace; stop clears
 * the shared instance.
 */
package com.miremex.road_traffic_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.mll;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class RoadTrafficLibraryPlugin extends Plugin {
    public static final String PLUGIN_ID = new mll(new long[]{7311643447574156116L, 1879608860166429763L, -5129460587718832033L, 3027812683394190689L, -988498209054976654L, -4220604750780467691L}).toString();

    /**
     * Set in start and cleared in stop, so getDefault returns null outside that window.
     */
    private static RoadTrafficLibraryPlugin plugin;


    /**
     * @see Plugin#start(BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // Must be assigned before the lookup below, which reaches the bundle through getDefault.
        plugin=this;
        //register the jar file with the library resources as a standard library of the workspace
        try {
            // The bundle-relative path is decoded from an mll value; find locates it inside this
            // bundle and resolve turns it into a URL the workspace can load.
            URL url = FileLocator.resolve(FileLocator.find(RoadTrafficLibraryPlugin.getDefault().getBundle(), new Path(new mll(new long[]{-7678820609811923558L, -134699173777793467L, -77300617087303882L, 7141335138202552412L, -5647710573488487101L}).toString()), null));
            MireMexWorkspace.getWorkspace().addStandardLibraryJar(url);
        } catch (Throwable ee) {
            // Any failure, including errors, is only printed, so the plugin still starts without
            // the library.
            ee.printStackTrace();
        }

    }



    /**
     * @see Plugin#stop(BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin=null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static RoadTrafficLibraryPlugin getDefault() {
        return plugin;
    }
}
