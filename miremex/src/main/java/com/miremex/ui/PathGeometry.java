package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.Path;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Plane geometry of paths.
 */
public class PathGeometry {

	private static final GeometryFactory geometryFactory = new GeometryFactory();

	private PathGeometry() {
	}

	/**
	 * @param polygon the corners of a polygon as x, y pairs, in the coordinates of the path's
	 *            container
	 * @return whether the path's line touches or crosses the polygon or lies in it
	 */
	public static boolean intersects(Path path, double[] polygon) {
		OMPointList<OMPoint3D> points = path.getPointList();
		if (points.size() < 2 || polygon.length < 6) {
			return false;
		}
		Coordinate[] line = new Coordinate[points.size()];
		for (int i = 0; i < line.length; i++) {
			line[i] = new Coordinate(path.getX() + points.get(i).preciseX(), path.getY() + points.get(i).preciseY());
		}
		Coordinate[] ring = new Coordinate[polygon.length / 2 + 1];
		for (int i = 0; i < polygon.length / 2; i++) {
			ring[i] = new Coordinate(polygon[2 * i], polygon[2 * i + 1]);
		}
		ring[ring.length - 1] = ring[0];
		return geometryFactory.createLineString(line).intersects(geometryFactory.createPolygon(ring));
	}
}
