/*
 * Stand-in for GeoTools' org.geotools.api.data.SimpleFeatureSource (GeoTools is not served by a
 * registry): the features of a store and their type.
 */
package org.geotools.api.data;

import java.io.IOException;

import org.geotools.api.feature.type.FeatureType;
import org.geotools.api.filter.Filter;
import org.geotools.data.simple.SimpleFeatureCollection;

public interface SimpleFeatureSource {

	FeatureType getSchema();

	/** The features that the filter accepts. */
	SimpleFeatureCollection getFeatures(Filter filter) throws IOException;
}
