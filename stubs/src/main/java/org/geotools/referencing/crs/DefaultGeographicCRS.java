/*
 * Stand-in for GeoTools' org.geotools.referencing.crs.DefaultGeographicCRS (GeoTools is not served
 * by a registry): the geographic reference system WGS84, longitude then latitude in degrees.
 */
package org.geotools.referencing.crs;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

public final class DefaultGeographicCRS implements CoordinateReferenceSystem {

	public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS(
			"GEOGCS[\"WGS84\",DATUM[\"WGS84\",SPHEROID[\"WGS84\",6378137.0,298.257223563]],"
					+ "PRIMEM[\"Greenwich\",0.0],UNIT[\"degree\",0.017453292519943295]]");

	private final String wkt;

	private DefaultGeographicCRS(String wkt) {
		this.wkt = wkt;
	}

	@Override
	public String toWKT() {
		return wkt;
	}
}
