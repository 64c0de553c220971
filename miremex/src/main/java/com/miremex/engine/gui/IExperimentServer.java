package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Interface abstracts from exact implementation of experiment server.
 */
@MireMexInternalAPI
public interface IExperimentServer {
    /**
     * Starts the server
     *
     * @return port on which server is running
     */
    int start();

    /**
     * Stops the server
     */
    void stop();
}
