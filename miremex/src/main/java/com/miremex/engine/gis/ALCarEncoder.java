/*
 * Builds a GraphHopper car encoder with fixed constructor arguments, optionally removing the given
 * highway categories from its default speed map.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.graphhopper.routing.util.CarFlagEncoder;

@MireMexInternalAPI
public class ALCarEncoder extends CarFlagEncoder {

	public ALCarEncoder() {
		super(5, 5.0, 0);
	}

	@SuppressWarnings("nls")
	public ALCarEncoder(String... highwayCategoriesExcept) {
		super(5, 5.0, 0);
		for (String hwCategory : highwayCategoriesExcept) {
			defaultSpeedMap.remove(hwCategory);
		}
	}
}
