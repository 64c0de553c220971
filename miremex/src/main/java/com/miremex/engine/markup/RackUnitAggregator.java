package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Interface for named aggregators of rack units.
 */
@MireMexInternalAPI
public interface RackUnitAggregator {
	/**
	 * The name is the only thing required of a rack unit aggregator.
	 */
	public String getName();
}
