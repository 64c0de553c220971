/*
 * Stand-in for GeoTools' org.geotools.api.referencing.crs.CoordinateReferenceSystem (GeoTools is
 * not served by a registry): a reference system, known by its well-known text (WKT).
 */
package org.geotools.api.referencing.crs;

public interface CoordinateReferenceSystem {

	String toWKT();
}
