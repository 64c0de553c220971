/*
 * Eclipse plugin activator that keeps the running instance in a static field from start until
 * stop, so getDefault returns null outside that window.
 */
package com.miremex.ui.pro;

import com.miremex.ui.d;
import com.miremex.ui.mll;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexUIProPlugin extends Plugin {

    public static final String PLUGIN_ID = new mll(new long[] {-5397194782833547218L, 8628385121709553932L, -4374496009050269199L, -7219368500028491084L}).toString(); //$NON-NLS-1$

    private static MireMexUIProPlugin instance;

    public MireMexUIProPlugin() {}

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        d.j(74);
        // Set only after both earlier calls return, so if either throws, getDefault still returns
        // null.
        instance = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop runs.
        instance = null;
        super.stop(context);
    }

    public static MireMexUIProPlugin getDefault() {
        return instance;
    }
}
