/*
 * Checks the spherical helpers against known values: great-circle distance and azimuth, region
 * area, and a Mercator projection's round trip. It also checks shapefile reading against files the
 * test writes byte by byte into a temporary folder. writePolygons controls ring order, the NAME
 * attribute and the optional .prj. readShapeFile hands each geometry with its feature to a
 * callback, optionally through a filter.
 */
package com.miremex.engine.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.geotools.api.feature.simple.SimpleFeature;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

class BasicGISUtilsTest {

	/**
	 * The sphere radius in metres, the WGS 84 equatorial radius; the octant area and the Web
	 * Mercator coordinates below depend on it.
	 */
	private static final double R = 6378137.0;

	@TempDir
	Path dir;

	@Test
	void distanceBetweenLondonAndParis() {
		double d = BasicGISUtils.getDistanceGIS(51.5074, -0.1278, 48.8566, 2.3522);
		assertEquals(343_900, d, 3_500);
	}

	@Test
	void sphericalDistanceAndAzimuth() {
		assertEquals(Math.PI / 2, BasicGISUtils.getSphericalDistance(0, 0, 0, 90), 1e-12);
		assertEquals(Math.PI / 2, BasicGISUtils.getSphericalAzimuth(0, 0, 0, 90), 1e-12);
		assertEquals(0, BasicGISUtils.getSphericalAzimuth(0, 0, 10, 0), 1e-12);
		// Due south can come out as either +π or -π, so only the magnitude is checked.
		assertEquals(Math.PI, Math.abs(BasicGISUtils.getSphericalAzimuth(10, 30, 0, 30)), 1e-12);
	}

	@Test
	void octantAreaIsTheSameInBothOrdersAndWithAClosingVertex() {
		// One eighth of the surface 4πR², the triangle bounded by the equator and two meridians
		// 90° apart.
		double octant = Math.PI / 2 * R * R;
		assertEquals(octant, BasicGISUtils.getGISRegionArea(new double[] { 0, 0, 0, 90, 90, 0 }), 1e3);
		assertEquals(octant, BasicGISUtils.getGISRegionArea(new double[] { 90, 0, 0, 90, 0, 0 }), 1e3);
		assertEquals(octant, BasicGISUtils.getGISRegionArea(new double[] { 0, 0, 0, 90, 90, 0, 0, 0 }), 1e3);
	}

	@Test
	void mercatorProjectionRoundTrip() {
		Projection p = BasicGISUtils.makeProjection(52.0, 13.0, 100_000, 800, 600);
		Point2D center = p.forward(52.0, 13.0);
		// The centre of the projection maps to the middle of the 800 x 600 view.
		assertEquals(400, center.getX(), 1e-9);
		assertEquals(300, center.getY(), 1e-9);
		Point2D xy = p.forward(53.5, 15.25);
		Point2D ll = p.inverse(xy.getX(), xy.getY());
		assertEquals(15.25, ll.getX(), 1e-9);
		assertEquals(53.5, ll.getY(), 1e-9);
	}

	@Test
	void readShapeFileKeepsHolesAttributesAndFilter() throws IOException {
		// a clockwise 10x10 square with a counter-clockwise 2x2 hole, and a second square
		Path shp = writePolygons("areas", null,
				new double[][][] { { { 0, 0, 0, 10, 10, 10, 10, 0, 0, 0 }, { 4, 4, 6, 4, 6, 6, 4, 6, 4, 4 } },
						{ { 20, 20, 20, 21, 21, 21, 21, 20, 20, 20 } } },
				"A", "B");
		List<Geometry> all = new ArrayList<>();
		List<Object> names = new ArrayList<>();
		BasicGISUtils.readShapeFile(shp.toString(), null, (g, f) -> {
			all.add(g);
			names.add(f.getAttribute("NAME"));
		});
		assertEquals(List.of("A", "B"), names);
		Polygon first = (Polygon) all.get(0);
		assertEquals(1, first.getNumInteriorRing());
		// The 10 x 10 square minus the 2 x 2 hole: 100 - 4 = 96.
		assertEquals(96, first.getArea(), 1e-9);
		assertEquals(1, all.get(1).getArea(), 1e-9);

		List<Object> filtered = new ArrayList<>();
		// The second argument returns, for whatever it is given, a filter that passes only the
		// feature named B.
		BasicGISUtils.readShapeFile(shp.toString(), (ff, type) -> f -> "B".equals(((SimpleFeature) f).getAttribute("NAME")),
				(g, f) -> filtered.add(f.getAttribute("NAME")));
		assertEquals(List.of("B"), filtered);
	}

	@Test
	void readShapeFileReprojectsWebMercator() throws IOException {
		double x = Math.toRadians(10) * R;
		// Spherical Mercator metres of longitude 10° and latitude 50° on radius R, so reading the
		// file back in degrees must give that corner.
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(50) / 2)) * R;
		String prj = "PROJCS[\"WGS_1984_Web_Mercator_Auxiliary_Sphere\",GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\","
				+ "SPHEROID[\"WGS_1984\",6378137.0,298.257223563]]],PROJECTION[\"Mercator_Auxiliary_Sphere\"],"
				+ "PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",0.0]]";
		Path shp = writePolygons("merc", prj, new double[][][] { { { 0, 0, 0, y, x, y, x, 0, 0, 0 } } }, "M");
		List<Geometry> all = new ArrayList<>();
		BasicGISUtils.readShapeFile(shp.toString(), null, (g, f) -> all.add(g));
		assertEquals(10, all.get(0).getEnvelopeInternal().getMaxX(), 1e-9);
		assertEquals(50, all.get(0).getEnvelopeInternal().getMaxY(), 1e-9);
	}

	@Test
	void readShapeFileRefusesAnUnknownProjection() throws IOException {
		Path shp = writePolygons("utm", "PROJCS[\"UTM_33N\",PROJECTION[\"Transverse_Mercator\"]]",
				new double[][][] { { { 0, 0, 0, 1, 1, 1, 1, 0, 0, 0 } } }, "U");
		// A .prj naming this transverse Mercator projection makes reading throw.
		assertThrows(RuntimeException.class, () -> BasicGISUtils.readShapeFile(shp.toString(), null, (g, f) -> { }));
	}

	/** Writes a polygon shapefile (with a .dbf of one text field NAME and, if given, a .prj). */
	private Path writePolygons(String name, String prj, double[][][] shapes, String... names) throws IOException {
		List<ByteBuffer> records = new ArrayList<>();
		int total = 100;
		for (int s = 0; s < shapes.length; s++) {
			double[][] rings = shapes[s];
			int points = 0;
			for (double[] ring : rings) {
				points += ring.length / 2;
			}
			// Record content is 44 bytes for the shape type, the bounding box and the two counts,
			// plus 4 per ring start and 16 per point (two doubles). The holed square has 2 rings
			// and 10 points, so 44 + 8 + 160 = 212.
			int content = 44 + 4 * rings.length + 16 * points;
			ByteBuffer r = ByteBuffer.allocate(8 + content);
			// Record number and length (in 16-bit words) are big-endian, and the rest of the
			// record is little-endian.
			r.putInt(s + 1).putInt(content / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(5);
			r.position(44);
			r.putInt(rings.length).putInt(points);
			int start = 0;
			for (double[] ring : rings) {
				r.putInt(start);
				start += ring.length / 2;
			}
			for (double[] ring : rings) {
				for (double v : ring) {
					r.putDouble(v);
				}
			}
			records.add(r);
			// The file header is 100 bytes; with the two shapes of the holes test this gives 100 +
			// 220 + 136 = 456.
			total += r.capacity();
		}
		ByteBuffer shp = ByteBuffer.allocate(total);
		shp.putInt(9994).position(24);
		shp.putInt(total / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
		shp.position(100);
		records.forEach(r -> shp.put(r.array()));
		Path path = dir.resolve(name + ".shp");
		Files.write(path, shp.array());

		// One blank flag byte plus the 10-character NAME field.
		int recordLength = 11;
		// The header is 65 bytes: 32 fixed bytes, one 32-byte field descriptor and the 0x0D
		// terminator at offset 64. One record per name and a closing byte follow it.
		ByteBuffer dbf = ByteBuffer.allocate(65 + recordLength * names.length + 1).order(ByteOrder.LITTLE_ENDIAN);
		dbf.put((byte) 3).position(4);
		dbf.putInt(names.length).putShort((short) 65).putShort((short) recordLength);
		dbf.position(32);
		dbf.put("NAME".getBytes(StandardCharsets.US_ASCII)).position(43);
		dbf.put((byte) 'C').position(48);
		dbf.put((byte) 10).position(64);
		dbf.put((byte) 0x0D);
		for (String n : names) {
			// Names are padded with spaces to the field's 10 characters.
			dbf.put((byte) ' ').put(String.format("%-10s", n).getBytes(StandardCharsets.US_ASCII));
		}
		dbf.put((byte) 0x1A);
		Files.write(dir.resolve(name + ".dbf"), dbf.array());
		if (prj != null) {
			Files.writeString(dir.resolve(name + ".prj"), prj);
		}
		return path;
	}
}
