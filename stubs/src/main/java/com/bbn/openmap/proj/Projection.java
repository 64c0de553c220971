/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.Projection (OpenMap is not served by a registry):
 * the members this program calls. A projection maps latitude and longitude in degrees to the pixels
 * of a view of getWidth() by getHeight() pixels at map scale 1:getScale(), and back.
 */
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

public interface Projection {

	/** The view point (x, y) of the geographic point. */
	Point2D forward(double lat, double lon);

	/** Writes the view point of the geographic point into ret and returns it. */
	<T extends Point2D> T forward(double lat, double lon, T ret);

	/** The geographic point at the view point: x is the longitude, y the latitude. */
	Point2D inverse(double x, double y);

	/** Writes the geographic point at (x, y) into ret (x longitude, y latitude) and returns it. */
	<T extends Point2D> T inverse(double x, double y, T ret);

	<T extends Point2D> T inverse(Point2D point, T ret);

	float getScale();

	/** The smallest scale (closest view) the projection allows. */
	float getMinScale();

	/** The largest scale: the one at which the whole world fits the view. */
	float getMaxScale();

	int getWidth();

	int getHeight();

	/** A copy that the caller may change without changing this one. */
	Projection makeClone();
}
