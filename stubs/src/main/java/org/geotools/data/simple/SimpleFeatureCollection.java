/*
 * Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureCollection (GeoTools is not served
 * by a registry): the features a source returns.
 */
package org.geotools.data.simple;

public interface SimpleFeatureCollection {

	SimpleFeatureIterator features();
}
