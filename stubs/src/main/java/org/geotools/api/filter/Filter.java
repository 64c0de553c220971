/*
 * Stand-in for GeoTools' org.geotools.api.filter.Filter (GeoTools is not served by a registry): a
 * test that selects features.
 */
package org.geotools.api.filter;

public interface Filter {

	/** The filter that accepts every feature. */
	Filter INCLUDE = object -> true;

	boolean evaluate(Object object);
}
