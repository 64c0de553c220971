/*
 * Stand-in for OpenMap's com.bbn.openmap.layer.shape.ESRIPoint (OpenMap is not served by a
 * registry): a point of a shapefile, x the longitude (or easting) and y the latitude (or northing).
 */
package com.bbn.openmap.layer.shape;

public class ESRIPoint {

	public double x;
	public double y;

	public ESRIPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
