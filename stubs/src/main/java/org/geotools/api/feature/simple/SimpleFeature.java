/*
 * Stand-in for GeoTools' org.geotools.api.feature.simple.SimpleFeature (GeoTools is not served by a
 * registry): one feature, its geometry and its attributes.
 */
package org.geotools.api.feature.simple;

public interface SimpleFeature {

	/** The JTS geometry of the feature. */
	Object getDefaultGeometry();

	/** The value of the named attribute, or null when the feature has none of that name. */
	Object getAttribute(String name);
}
