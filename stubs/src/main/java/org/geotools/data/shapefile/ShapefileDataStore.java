/*
 * Stand-in for GeoTools' org.geotools.data.shapefile.ShapefileDataStore (GeoTools is not served by
 * a registry): reads an ESRI shapefile (the .shp geometries, the .dbf attributes and the .prj
 * reference system) into features with JTS geometries. Points give a Point, multipoints a
 * MultiPoint, polylines a MultiLineString and polygons a MultiPolygon; Z and M values and
 * multipatches are not read.
 */
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.geotools.api.data.FileDataStore;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.type.FeatureType;
import org.geotools.api.filter.Filter;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.referencing.CRS;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

public class ShapefileDataStore implements FileDataStore, SimpleFeatureSource {

	private static final int FILE_CODE = 9994;
	private static final int HEADER_LENGTH = 100;

	private final File shpFile;
	private final GeometryFactory factory = new GeometryFactory();

	/**
	 * Takes the .shp as a File and fails at once when it is missing, unlike GeoTools'
	 * ShapefileDataStore, whose constructor takes a URL.
	 */
	public ShapefileDataStore(File shpFile) throws IOException {
		if (!shpFile.isFile()) {
			throw new IOException("No shapefile " + shpFile);
		}
		this.shpFile = shpFile;
	}

	@Override
	public SimpleFeatureSource getFeatureSource() {
		// The store is its own feature source here, while GeoTools hands out a separate feature
		// source object.
		return this;
	}

	@Override
	public void dispose() {
		// the files are read whole and closed in getFeatures
	}

	@Override
	public FeatureType getSchema() {
		CoordinateReferenceSystem crs = readCrs();
		return () -> () -> crs;
	}

	private CoordinateReferenceSystem readCrs() {
		File prj = sibling("prj");
		if (prj == null) {
			return null;
		}
		try {
			return CRS.parseWKT(new String(Files.readAllBytes(prj.toPath()), StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + prj, e);
		}
	}

	/** The file beside the .shp with the extension (in lower or upper case), or null. */
	File sibling(String extension) {
		String name = shpFile.getName();
		String base = name.substring(0, name.length() - 4);
		for (String ext : new String[] { extension, extension.toUpperCase() }) {
			File f = new File(shpFile.getParentFile(), base + "." + ext);
			if (f.isFile()) {
				return f;
			}
		}
		return null;
	}

	@Override
	public SimpleFeatureCollection getFeatures(Filter filter) throws IOException {
		List<Geometry> geometries = readGeometries();
		File dbf = sibling("dbf");
		List<Map<String, Object>> records = dbf == null ? null : DbaseFileReader.read(dbf, sibling("cpg"));
		List<SimpleFeature> features = new ArrayList<>();
		for (int i = 0; i < geometries.size(); i++) {
			Geometry geometry = geometries.get(i);
			Map<String, Object> attributes = records == null || i >= records.size() ? Map.of() : records.get(i);
			if (attributes == null) {
				continue; // deleted record
			}
			SimpleFeature feature = new SimpleFeature() {
				@Override
				public Object getDefaultGeometry() {
					return geometry;
				}

				@Override
				public Object getAttribute(String name) {
					return attributes.get(name);
				}
			};
			if (filter.evaluate(feature)) {
				features.add(feature);
			}
		}
		return () -> {
			Iterator<SimpleFeature> it = features.iterator();
			return new SimpleFeatureIterator() {
				@Override
				public boolean hasNext() {
					return it.hasNext();
				}

				@Override
				public SimpleFeature next() {
					return it.next();
				}

				@Override
				public void close() {
				}
			};
		};
	}

	/** The geometry of each record of the .shp in order, null for a null shape. */
	public List<Geometry> readGeometries() throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath()));
		if (buf.limit() < HEADER_LENGTH || buf.order(ByteOrder.BIG_ENDIAN).getInt(0) != FILE_CODE) {
			throw new IOException("Not a shapefile: " + shpFile);
		}
		int end = Math.min(buf.limit(), buf.getInt(24) * 2);
		List<Geometry> result = new ArrayList<>();
		int pos = HEADER_LENGTH;
		while (pos + 8 <= end) {
			int contentLength = buf.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
			buf.order(ByteOrder.LITTLE_ENDIAN);
			result.add(readShape(buf, pos + 8));
			pos += 8 + contentLength;
		}
		return result;
	}

	private Geometry readShape(ByteBuffer buf, int pos) throws IOException {
		int type = buf.getInt(pos);
		// Z and M shape types share the last digit of their plain type, so they are read as that
		// type with x and y only, while GeoTools keeps the z values of Z shapes.
		switch (type % 10) {
		case 0:
			return null;
		case 1:
			return factory.createPoint(new Coordinate(buf.getDouble(pos + 4), buf.getDouble(pos + 12)));
		case 8:
			return factory.createMultiPointFromCoords(readPoints(buf, pos + 40, buf.getInt(pos + 36)));
		case 3:
		case 5:
			int numParts = buf.getInt(pos + 36);
			int numPoints = buf.getInt(pos + 40);
			Coordinate[] points = readPoints(buf, pos + 44 + 4 * numParts, numPoints);
			List<Coordinate[]> parts = new ArrayList<>();
			for (int p = 0; p < numParts; p++) {
				int from = buf.getInt(pos + 44 + 4 * p);
				int to = p + 1 < numParts ? buf.getInt(pos + 48 + 4 * p) : numPoints;
				Coordinate[] part = new Coordinate[to - from];
				System.arraycopy(points, from, part, 0, part.length);
				parts.add(part);
			}
			return type % 10 == 3 ? lines(parts) : polygons(parts);
		default:
			throw new IOException("Shape type " + type + " is not read, in " + shpFile);
		}
	}

	private static Coordinate[] readPoints(ByteBuffer buf, int pos, int count) {
		Coordinate[] points = new Coordinate[count];
		for (int i = 0; i < count; i++) {
			points[i] = new Coordinate(buf.getDouble(pos + 16 * i), buf.getDouble(pos + 16 * i + 8));
		}
		return points;
	}

	private Geometry lines(List<Coordinate[]> parts) {
		LineString[] lines = new LineString[parts.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = factory.createLineString(parts.get(i));
		}
		return factory.createMultiLineString(lines);
	}

	/**
	 * Clockwise rings are shells and counter-clockwise rings holes; each hole goes to the first shell
	 * that holds it, and a hole that no shell holds becomes a shell itself.
	 */
	private Geometry polygons(List<Coordinate[]> parts) {
		List<LinearRing> shells = new ArrayList<>();
		List<LinearRing> holes = new ArrayList<>();
		for (Coordinate[] part : parts) {
			if (part.length < 4) {
				continue;
			}
			if (!part[0].equals2D(part[part.length - 1])) {
				Coordinate[] closed = new Coordinate[part.length + 1];
				System.arraycopy(part, 0, closed, 0, part.length);
				closed[part.length] = part[0];
				part = closed;
			}
			LinearRing ring = factory.createLinearRing(part);
			(Orientation.isCCW(part) ? holes : shells).add(ring);
		}
		List<List<LinearRing>> holesOfShell = new ArrayList<>();
		List<Polygon> shellPolygons = new ArrayList<>();
		for (LinearRing shell : shells) {
			holesOfShell.add(new ArrayList<>());
			shellPolygons.add(factory.createPolygon(shell));
		}
		for (LinearRing hole : holes) {
			int owner = -1;
			for (int s = 0; s < shellPolygons.size() && owner < 0; s++) {
				if (shellPolygons.get(s).contains(factory.createPoint(hole.getCoordinateN(0)))) {
					owner = s;
				}
			}
			if (owner < 0) {
				shells.add(factory.createLinearRing(reversed(hole.getCoordinates())));
				holesOfShell.add(new ArrayList<>());
			} else {
				holesOfShell.get(owner).add(hole);
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int s = 0; s < polygons.length; s++) {
			polygons[s] = factory.createPolygon(shells.get(s), holesOfShell.get(s).toArray(new LinearRing[0]));
		}
		return factory.createMultiPolygon(polygons);
	}

	private static Coordinate[] reversed(Coordinate[] coordinates) {
		Coordinate[] result = new Coordinate[coordinates.length];
		for (int i = 0; i < coordinates.length; i++) {
			result[i] = coordinates[coordinates.length - 1 - i];
		}
		return result;
	}
}
