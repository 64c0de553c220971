/*
 * Provides routes through a GISStraightRouteFinder that it builds itself. The finder is transient,
 * so both the constructor and readObject create it, and a provider has one whether newly built or
 * deserialized.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Simple route provider which behave based on straight line finder
 */
@MireMexInternalAPI
public class PlainGISRouteProvider extends AbstractGISRouteProvider {
    private static final long serialVersionUID = -3260887824788993791L;

    private transient IGISRouteFinder routeFinder;

    public PlainGISRouteProvider() {
        initRouteFinder();
    }

    @Override
    public IGISRouteFinder getRouteFinder() {
        return routeFinder;
    }

    private void initRouteFinder() {
        routeFinder = new GISStraightRouteFinder();
    }

    @Override
    public AbstractGISRouteProvider setRouteNotFoundBehavior(GISRouteNotFoundBehavior behavior) {
        // The route-not-found behavior cannot be changed here; any call throws.
        throw new UnsupportedOperationException();
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // transient state
        initRouteFinder();
    }
}
