package com.miremex.engine.internal.network;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Interface for monitoring network activity.
 */
@MireMexInternalAPI
public interface NetworkActivityMonitor {
    /**
     * Default when no monitor is set; always reports zero connections.
     */
    NetworkActivityMonitor NONE = new NetworkActivityMonitor() {
        @Override
        public int getActiveConnectionsCount() {
            return 0;
        }

        // Returns null; try-with-resources accepts a null resource and skips close().
        @Override
        public NetworkConnectionHandler createNetworkConnectionStatusMonitor() {
            return null;
        }
    };

    /**
     * Returns the number of active connections.
     */
    int getActiveConnectionsCount();

    /**
     * Indicates that new connection was established. The result of this call must be used in try-with-resources style.
     */
    NetworkConnectionHandler createNetworkConnectionStatusMonitor();
}
