package com.miremex.engine.gis;

import com.miremex.engine.internal.gis.Cache;

import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * Keeps the results of a route finder by their waypoints, stored as arrays of numbers. Errors are
 * not kept: the next request asks the finder again.
 */
abstract class GISResultCache {

	/** What a result without data is stored as */
	static final double[] EMPTY_DATA = new double[0];

	private final Cache<double[], double[]> cache;
	/** Applied to the stored arrays that are read back */
	private final UnaryOperator<double[]> resultConverter;
	/** Whether a read back array is copied, so that its user can't change the stored one */
	private final boolean copyResults;

	GISResultCache(Cache<double[], double[]> cache, UnaryOperator<double[]> resultConverter, boolean copyResults) {
		this.cache = cache;
		this.resultConverter = resultConverter;
		this.copyResults = copyResults;
	}

	protected abstract double[] toArray(AbstractGISResult result);

	protected abstract AbstractGISResult toAbstractResult(double[] stored);

	/**
	 * The stored result for the waypoints, or the one computed for them (which is then stored)
	 */
	AbstractGISResult getOrCompute(double[] waypoints, Function<double[], ? extends AbstractGISResult> compute) {
		double[] stored = cache.get(waypoints);
		if (stored != null) {
			double[] converted = resultConverter.apply(stored);
			return toAbstractResult(copyResults ? converted.clone() : converted);
		}
		AbstractGISResult result = compute.apply(waypoints);
		put(waypoints, result);
		return result;
	}

	void put(double[] waypoints, AbstractGISResult result) {
		if (!result.isError()) {
			cache.put(waypoints, toArray(result));
		}
	}
}
