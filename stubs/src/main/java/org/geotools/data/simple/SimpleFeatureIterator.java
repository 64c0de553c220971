/*
 * Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureIterator (GeoTools is not served by
 * a registry): walks the features of a collection; close it when done.
 */
package org.geotools.data.simple;

import org.geotools.api.feature.simple.SimpleFeature;

public interface SimpleFeatureIterator extends AutoCloseable {

	boolean hasNext();

	SimpleFeature next();

	@Override
	void close();
}
