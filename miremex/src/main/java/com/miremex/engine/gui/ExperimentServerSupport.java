package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Objects;
import java.util.function.Function;

/**
 * Holds the factory used to instantiate the experiment server.
 */
@MireMexInternalAPI
public class ExperimentServerSupport {
    /**
     * Read and written only through the two synchronized methods. A later registration replaces
     * the earlier one.
     */
    private static Function<IExperimentHost, IExperimentServer> factory;

    /**
     * Registers the factory for creating experiment servers.
     */
    public static synchronized void registerFactory(Function<IExperimentHost, IExperimentServer> factory_xjal) {
        factory = factory_xjal;
    }

    static synchronized Function<IExperimentHost, IExperimentServer> getFactory() {
        return factory;
    }

    /**
     * Creates a server for the given host using the registered factory
     */
    public static IExperimentServer newServer(IExperimentHost host_xjal) {
        Function<IExperimentHost, IExperimentServer> theFactory = getFactory();
        // Throws NullPointerException if newServer is called before any factory has been
        // registered.
        Objects.requireNonNull(theFactory);
        return theFactory.apply(host_xjal);
    }
}
