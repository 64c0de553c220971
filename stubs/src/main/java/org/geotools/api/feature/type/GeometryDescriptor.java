/*
 * Stand-in for GeoTools' org.geotools.api.feature.type.GeometryDescriptor (GeoTools is not served
 * by a registry): describes the geometry of a feature type.
 */
package org.geotools.api.feature.type;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

public interface GeometryDescriptor {

	/** The reference system of the geometries, or null when the source names none. */
	CoordinateReferenceSystem getCoordinateReferenceSystem();
}
