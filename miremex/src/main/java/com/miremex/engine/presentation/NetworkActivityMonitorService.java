/*
 * Counts open network connections in one process-wide atomic counter: creating a status monitor
 * adds one and closing the returned handler subtracts one, so each handler must be closed exactly
 * once for getActiveConnectionsCount to stay accurate.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.util.concurrent.atomic.AtomicInteger;

@MireMexInternalAPI
public class NetworkActivityMonitorService {

    private static final AtomicInteger activeConnections = new AtomicInteger();

    @MireMexInternalAPI
    public static NetworkConnectionHandler createNetworkConnectionStatusMonitor() {
        activeConnections.incrementAndGet();
        return new NetworkConnectionHandler() {
            @Override
            public void close() {
                activeConnections.decrementAndGet();
            }
        };
    }
    
    @MireMexInternalAPI
    public static int getActiveConnectionsCount() {
        return activeConnections.get();
    }
}
