/*
 * Applies the same load gating to search. An unavailable ServerLoadGate yields an error result and
 * skips the base search; otherwise the base result is passed through guard.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public class ServerCaringGISSearch extends ChainedGISSearch {

    private final ServerLoadGate loadGate;
    public ServerCaringGISSearch(IGISSearch base, long serverLoadLimit){
        super(base);
        loadGate = new ServerLoadGate(serverLoadLimit);
    }

    @Override
    public GISResult<List<GISMarkupDescriptor>> get(String query, boolean exactTag, boolean caseInsensitiveMode, double north, double west, double south, double east, boolean useRegionBoundsWhenSearch) {
        // The gate is checked before the query is forwarded, so a refused request costs no call to
        // base.
        if (!loadGate.isAvailable()){
            return GISResult.error();
        }
        return loadGate.guard(base.get(query, exactTag, caseInsensitiveMode, north, west, south, east, useRegionBoundsWhenSearch));
    }
}
