/*
 * Stand-in for GeoTools' org.geotools.factory.CommonFactoryFinder (GeoTools is not served by a
 * registry): hands out the filter factory.
 */
package org.geotools.factory;

import org.geotools.api.filter.FilterFactory;

public final class CommonFactoryFinder {

	private static final FilterFactory FILTER_FACTORY = new FilterFactory() {
	};

	private CommonFactoryFinder() {
	}

	public static FilterFactory getFilterFactory() {
		return FILTER_FACTORY;
	}
}
