/*
 * Keeps one shared monitor in a static field, starting as NONE; setMonitor replaces it and get
 * returns the latest one.
 */
package com.miremex.engine.internal.network;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class NetworkActivityMonitorProvider  {
    private static NetworkActivityMonitor monitor = NetworkActivityMonitor.NONE;

    @MireMexInternalAPI
    public static void setMonitor(final NetworkActivityMonitor monitor) {
        // Null falls back to NONE, so get never returns null.
        NetworkActivityMonitorProvider.monitor = monitor != null ? monitor : NetworkActivityMonitor.NONE;
    }

    public static NetworkActivityMonitor get() {
        return monitor;
    }
}
