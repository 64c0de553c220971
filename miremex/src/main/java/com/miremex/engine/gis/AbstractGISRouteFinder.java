/*
 * Base route finder that lets exactly one distance cache be registered and forwards distances to
 * it; subclasses supply getRoute and call storeDistance, which does nothing until a cache is set.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Objects;
import java.util.function.BiConsumer;

@MireMexInternalAPI
public abstract class AbstractGISRouteFinder implements IGISRouteFinder {
	private BiConsumer<double[], GISResultDouble> distanceCache;

	@Override
	public abstract GISResult<double[]> getRoute(double[] coordinates);

	@Override
	public void registerDistanceCache(BiConsumer<double[], GISResultDouble> distanceCache) {
		// A second registration fails even when it passes the same consumer again.
		if (this.distanceCache != null)
			throw new IllegalStateException(String.format("Double caching of distance is not supported: %s and %s",  //$NON-NLS-1$
					this.distanceCache, distanceCache));
		this.distanceCache = Objects.requireNonNull(distanceCache);
	}

	protected void storeDistance(double[] coordinates, GISResultDouble result) {
		if (distanceCache != null) {
			distanceCache.accept(coordinates, result);
		}
	}
}
