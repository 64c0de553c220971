/*
 * Stand-in for GeoTools' org.geotools.api.feature.type.FeatureType (GeoTools is not served by a
 * registry): the type of the features of a source.
 */
package org.geotools.api.feature.type;

public interface FeatureType {

	GeometryDescriptor getGeometryDescriptor();
}
