/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriGraphic (OpenMap is not served by a
 * registry): a shape read from a shapefile.
 */
package com.bbn.openmap.dataAccess.shape;

public interface EsriGraphic {

	/** The shape's box in degrees: {min latitude, min longitude, max latitude, max longitude}. */
	double[] getExtents();
}
