/*
 * Wraps another route finder behind a ServerLoadGate built from the given limit. When the gate
 * reports it is unavailable, requests return an error result without reaching the base finder.
 * Otherwise the base result is passed through guard before being returned.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class ServerCaringGISRouteFinder extends ChainedGISRouteFinder {
    private final ServerLoadGate loadGate;
    public ServerCaringGISRouteFinder(IGISRouteFinder base, long serverLoadLimit){
        super(base);
        loadGate = new ServerLoadGate(serverLoadLimit);
    }

    @Override
    public GISResult<double[]> getRoute(double[] coordinates) {
        if (!loadGate.isAvailable()){
            return GISResult.error();
        }
        return loadGate.guard(base.getRoute(coordinates));
    }

    @Override
    public GISResultDouble getDistance(double[] coordinates) {
        if (!loadGate.isAvailable()){
            return GISResultDouble.error();
        }
        return loadGate.guard(base.getDistance(coordinates));
    }
}
