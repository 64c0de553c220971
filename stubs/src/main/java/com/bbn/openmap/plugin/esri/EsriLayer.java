/*
 * Stand-in for OpenMap's com.bbn.openmap.plugin.esri.EsriLayer (OpenMap is not served by a
 * registry): a shapefile read into graphics, one a record in the file's order, with its attribute
 * table. Points become EsriPoints, lines EsriPolylines and each polygon ring an EsriPolygon, all in
 * radians; a record of several parts becomes an OMGraphicList of them, and a null shape an empty
 * list. The index file (.shx) is not needed.
 */
package com.bbn.openmap.plugin.esri;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriPoint;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolyline;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class EsriLayer {

	private final OMGraphicList list = new OMGraphicList();
	private DbfTableModel model;

	/**
	 * Reads the shapefile and, when the file exists, its table.
	 *
	 * @throws UncheckedIOException when a file cannot be read
	 */
	public EsriLayer(String name, URL dbf, URL shp, URL shx) {
		try {
			for (Geometry geometry : new ShapefileDataStore(toFile(shp)).readGeometries()) {
				list.add(toGraphic(geometry));
			}
			File dbfFile = toFile(dbf);
			if (dbfFile.isFile()) {
				model = new DbfTableModel(dbfFile);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static File toFile(URL url) throws IOException {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			throw new IOException("Not a file: " + url, e);
		}
	}

	private static OMGraphic toGraphic(Geometry geometry) {
		OMGraphicList parts = new OMGraphicList();
		for (int i = 0; geometry != null && i < geometry.getNumGeometries(); i++) {
			Geometry part = geometry.getGeometryN(i);
			if (part instanceof Point) {
				parts.add(new EsriPoint(part.getCoordinate().y, part.getCoordinate().x));
			} else if (part instanceof LineString) {
				parts.add(new EsriPolyline(radians(part.getCoordinates()), EsriPolyline.UNITS_RADIANS, 0));
			} else if (part instanceof Polygon) {
				Polygon polygon = (Polygon) part;
				parts.add(new EsriPolygon(radians(polygon.getExteriorRing().getCoordinates()), EsriPolyline.UNITS_RADIANS, 0));
				for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
					parts.add(new EsriPolygon(radians(polygon.getInteriorRingN(h).getCoordinates()), EsriPolyline.UNITS_RADIANS, 0));
				}
			}
		}
		return parts.size() == 1 ? parts.get(0) : parts;
	}

	/** The coordinates (x longitude, y latitude in degrees) as latitude/longitude pairs in radians. */
	private static double[] radians(Coordinate[] coordinates) {
		double[] result = new double[coordinates.length * 2];
		for (int i = 0; i < coordinates.length; i++) {
			result[2 * i] = Math.toRadians(coordinates[i].y);
			result[2 * i + 1] = Math.toRadians(coordinates[i].x);
		}
		return result;
	}

	public OMGraphicList getList() {
		return list;
	}

	/** The attribute table, or null when the shapefile has none. */
	public DbfTableModel getModel() {
		return model;
	}
}
