/*
 * Counts open network connections in a shared atomic counter. Creating a handler increments the
 * counter and closing that handler decrements it. The current count can be read at any time from
 * any thread.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.network.NetworkActivityMonitor;
import com.miremex.engine.internal.network.NetworkConnectionHandler;

import java.util.concurrent.atomic.AtomicInteger;

@MireMexInternalAPI
public class NetworkActivityMonitorImpl implements NetworkActivityMonitor {
    private final AtomicInteger activeConnections = new AtomicInteger(); 	// active connections count

    /**
     * Each returned handler has to be closed for the count to drop back. Closing it again
     * decrements the counter again.
     */
    @MireMexInternalAPI
    public NetworkConnectionHandler createNetworkConnectionStatusMonitor() {
        activeConnections.incrementAndGet(); // increase the count;
        return new NetworkConnectionHandler() {
            @Override
            public void close() { // decrease the count on disconnection
                activeConnections.decrementAndGet();
            }
        };
    }

    @Override
    @MireMexInternalAPI
    public int getActiveConnectionsCount() {
        return activeConnections.get();
    }
}
