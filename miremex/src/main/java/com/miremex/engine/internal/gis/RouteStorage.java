package com.miremex.engine.internal.gis;


import java.util.Optional;
import java.util.function.Function;

public class RouteStorage {

	/**
	 * Offline-response markers store the time they were written, in millis, as raw long bits
	 * inside a one-element double array. A marker counts as fresh if stamped no more than
	 * 86,400,000 ms (24 h) before it is read.
	 */
	private Cache<double[], double[]> cache;

	public RouteStorage(Cache<double[], double[]> cache) {
		if(cache == null)
			throw new IllegalArgumentException();
		this.cache = cache;
	}

	public Optional<double[]> getOrLoad(double[] key, Function<double[], Optional<double[]>> loader) {
		return getOrLoadWithFallback(key, loader, p -> Optional.empty());
	}

	public Optional<double[]> getOrLoadWithFallback(double[] key, Function<double[], Optional<double[]>> loader, Function<double[], Optional<double[]>> fallback) {
		// A one-element value is always a marker: real results shorter than 4 elements are never
		// cached as they are.
		double[] cacheValue = cache.get(key);

		if (cacheValue != null) {
			if (cacheValue.length == 1) {
				// Decodes the stamp back to millis; a fresh marker answers empty without calling
				// the loader.
				if (Double.doubleToRawLongBits(cacheValue[0]) >= System.currentTimeMillis() - 86_400_000L) {
					return Optional.empty();
				} //cache copy of offline response has expired
			} else
				return Optional.of(cacheValue);
		}
		// A null from the loader means no answer: the fallback is used and nothing is cached.
		Optional<double[]> newValue = loader.apply(key);
		if (newValue == null)
			return fallback.apply(key);
		else if (!newValue.isPresent() || newValue.get().length < 4) {
			//storing copy of the offline response
			cache.put(key, new double[]{Double.longBitsToDouble(System.currentTimeMillis())});
			return Optional.empty();
		} else {
			cache.put(key, newValue.get());
			return newValue;
		}
	}
}
