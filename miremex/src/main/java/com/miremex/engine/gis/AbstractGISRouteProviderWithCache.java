/*
 * Builds the layered route finder that the base provider's route and distance lookups go through,
 * and rebuilds it after deserialization because the finders are transient. A subclass supplies
 * only the raw finder from its config. The raw finder is wrapped in turn by a
 * ServerCaringGISRouteFinder using the config's recovery timeout, a StrangeRouteGuard, and a
 * CachedGISRouteFinder keyed by the route cache id and a distance cache id. When the precision is
 * nonzero, a GeneralizingGISRouteFinder and a second cache sit on top, and toCurve then reads
 * results that carry one length per point.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * An extension of {@code AbstractGISRouteProvider} that integrates persistent cache.
 */
@MireMexInternalAPI
public abstract class AbstractGISRouteProviderWithCache extends AbstractGISRouteProvider {
    
    private static final long serialVersionUID = -623747323098097832L;
    
    protected static final String CACHE_ID_PART_DELIMITER = ":";

    /**
     * Only the config is serialized; the finders built from it are transient, so the config must
     * hold everything needed to rebuild them.
     */
    private final GISRouteFinderConfig config;

    private transient IGISRouteFinder rawFinder;
    private transient IGISRouteFinder routeFinder;

    public AbstractGISRouteProviderWithCache(GISRouteFinderConfig config) {
        this.config = config;

        // This calls the abstract initializeBaseRawFinder from the constructor, before any
        // subclass field is assigned, so implementations must read only the config passed to them.
        initializeFinders();
    }

    protected abstract IGISRouteFinder initializeBaseRawFinder(GISRouteFinderConfig config);

    private void initializeFinders() {
        rawFinder = initializeBaseRawFinder(config);
        IGISRouteFinder serverCaringFinder = new ServerCaringGISRouteFinder(
                rawFinder, config.networkRecoveryTimeoutInMillis);
        IGISRouteFinder strangeRouteGuard = new StrangeRouteGuard(serverCaringFinder);
        // The distance cache id comes from getDistanceCacheId, which subclasses may override; by
        // default it is the route id followed by ":distance".
        IGISRouteFinder cachedFinder = new CachedGISRouteFinder(
                strangeRouteGuard,
                MireMexMapDB::instance,
                config.routeCacheId,
                getDistanceCacheId(config.routeCacheId),
                ds -> ds,
                usesGeneralization());

        if (usesGeneralization()) {
            IGISRouteFinder simplifiedFinder = new GeneralizingGISRouteFinder(
                    cachedFinder, config.precisionInMeters);
            // The simplified cache has its own id (route id + ":simplified"), has no distance
            // cache, and uses appendPrecision instead of the identity transform used by the inner
            // cache.
            routeFinder = new CachedGISRouteFinder(
                    simplifiedFinder,
                    MireMexMapDB::instance,
                    config.routeCacheId + CACHE_ID_PART_DELIMITER + "simplified",
                    null,
                    this::appendPrecision,
                    false);
        }
        else {
            routeFinder = cachedFinder;
        }
    }

    protected String getDistanceCacheId(String cacheId) {
        return cacheId + CACHE_ID_PART_DELIMITER + "distance";
    }

    private boolean usesGeneralization() {
        // Any nonzero precision turns generalization on; the config constructor reports negative
        // values.
        if (config.precisionInMeters != 0) {
            return true;
        }
        else {
            return false;
        }
    }
    
    protected IGISRouteFinder getRawFinder() {
        return rawFinder;
    }

    @Override
    protected IGISRouteFinder getRouteFinder() {
        return routeFinder;
    }

    @Override
    protected Curve<GISMarkupSegment> toCurve(double[] latLonsLen) {
        // With generalization, the finder's result holds point pairs followed by one length per
        // point; without it, it holds point pairs followed by a single total length, which the
        // base toCurve scales to.
        if (usesGeneralization()) {
            return createLineCurveWithLengths(latLonsLen);
        }
        else {
            return super.toCurve(latLonsLen);
        }
    }

    /** Builds a curve from [(lat, lon) ..., segment lengths ...] data. */
    private static Curve<GISMarkupSegment> createLineCurveWithLengths(double[] latLonsLen) {
        Curve<GISMarkupSegment> curve = new Curve<>();
        // Example: 9 values describe 3 points, so segmentsLength = 9/3 - 1 = 2 and lenStart = 18/3
        // = 6; the two segments read lengths at indices 6 and 7, and the last length slot is not
        // read.
        int segmentsLength = latLonsLen.length / 3 - 1;
        int lenStart = 2 * latLonsLen.length / 3;
        for (int i = 0; i < segmentsLength; i++) {
            int p1 = i * 2;
            curve.addSegment(
                    new GISMarkupSegmentLine(
                            latLonsLen[p1], latLonsLen[p1 + 1],
                            latLonsLen[p1 + 2], latLonsLen[p1 + 3],
                            latLonsLen[lenStart + i]));
        }
        curve.initialize();
        return curve;
    }

    /**
     * For example, [lat1, lon1, lat2, lon2] with a precision of 50 becomes [lat1, lon1, lat2,
     * lon2, 50.0].
     */
    private double[] appendPrecision(double[] coords) {
        double[] out = Arrays.copyOf(coords, coords.length + 1);
        out[out.length - 1] = config.precisionInMeters;
        return out;
    }
    
    /**
     * Default deserialization restores only the config, so the transient finders must be rebuilt
     * here before the provider is used.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        initializeFinders();
    }

    protected static class GISRouteFinderConfig implements Serializable {

        private static final long serialVersionUID = 398904811444030900L;

        protected final String routeCacheId;
        protected final int precisionInMeters;
        protected final long networkRecoveryTimeoutInMillis;

        protected GISRouteFinderConfig(
                String routeCacheId,
                int precisionInMeters,
                long networkRecoveryTimeoutInMillis) {

            // Zero is allowed and means results are not generalized.
            if (precisionInMeters < 0) {
                UtilitiesError.error(ErrorMessages.invalidParameterValue,
                        new Object[] { "precisionInMeters", precisionInMeters });
            }

            this.routeCacheId = routeCacheId;
            this.precisionInMeters = precisionInMeters;
            this.networkRecoveryTimeoutInMillis = networkRecoveryTimeoutInMillis;
        }
    }
}
