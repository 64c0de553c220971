/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.mapTile.OSMMapTileCoordinateTransform (OpenMap
 * is not served by a registry): the tile numbering of OpenStreetMap's spherical Mercator tiles.
 * Tile (0, 0) is at the north-west corner; x grows eastward and y southward.
 */
package com.bbn.openmap.dataAccess.mapTile;

import java.awt.geom.Point2D;

public class OSMMapTileCoordinateTransform {

	/** The tile coordinates (x, y, fractional) of the point (x longitude, y latitude) at the zoom level. */
	public Point2D latLonToTileUV(Point2D lonLat, int zoomLevel) {
		double n = Math.pow(2, zoomLevel);
		double lat = Math.toRadians(lonLat.getY());
		double x = (lonLat.getX() + 180) / 360 * n;
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n;
		return new Point2D.Double(x, y);
	}

	/** The longitude (x) and latitude (y) of the north-west corner of the tile at (x, y). */
	public Point2D tileUVToLatLon(double x, double y, int zoomLevel) {
		double n = Math.pow(2, zoomLevel);
		double lon = x / n * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
		return new Point2D.Double(lon, lat);
	}

	/**
	 * The tiles covering the box from northWest to southEast (x longitude, y latitude) as
	 * {first x, x after the last, first y, y after the last}.
	 */
	public int[] getTileBoundsForProjection(Point2D northWest, Point2D southEast, int zoomLevel) {
		Point2D nw = latLonToTileUV(northWest, zoomLevel);
		Point2D se = latLonToTileUV(southEast, zoomLevel);
		// in doubles, so a pole's infinite y saturates instead of overflowing
		return new int[] { (int) Math.floor(nw.getX()), (int) (Math.floor(se.getX()) + 1),
				(int) Math.floor(nw.getY()), (int) (Math.floor(se.getY()) + 1) };
	}
}
