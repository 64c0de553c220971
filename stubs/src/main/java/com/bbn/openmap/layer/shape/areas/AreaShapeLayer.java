/*
 * Stand-in for OpenMap's com.bbn.openmap.layer.shape.areas.AreaShapeLayer (OpenMap is not served by
 * a registry): a map layer drawing the shapes of the shapefile named by the property "shapeFile"
 * with the layer's DrawingAttributes: polygons filled and outlined, lines stroked and points as
 * small dots. The shapes are read once, through the GeoTools stand-in's shapefile reader.
 */
package com.bbn.openmap.layer.shape.areas;

import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.geotools.api.data.FileDataStore;
import org.geotools.api.data.FileDataStoreFinder;
import org.geotools.api.filter.Filter;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Reads every shape of the file named by the property "shapeFile" once, through GeoTools, then on
 * each prepare wraps the shapes in graphics projected for the current view; unlike OpenMap's
 * layer, a Swing component that draws through its spatial index, this stub extends no class and
 * never reads the index it holds.
 */
public class AreaShapeLayer {

	private SpatialIndex spatialIndex;
	private final DrawingAttributes drawingAttributes = new DrawingAttributes();
	private String shapeFile;
	private Projection projection;
	private OMGraphicList list;
	private List<Geometry> geometries;

	public void setSpatialIndex(SpatialIndex spatialIndex) {
		this.spatialIndex = spatialIndex;
	}

	public SpatialIndex getSpatialIndex() {
		return spatialIndex;
	}

	/** Takes the shapefile ("shapeFile") and the colours ("lineColor", "fillColor"). */
	public void setProperties(Properties props) {
		String file = props.getProperty("shapeFile");
		if (file != null && !file.equals(shapeFile)) {
			shapeFile = file;
			geometries = null;
		}
		drawingAttributes.setProperties(props);
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/** The layer's shapes generated for the current projection; empty without a file or projection. */
	public OMGraphicList prepare() {
		OMGraphicList result = new OMGraphicList();
		if (shapeFile == null || projection == null) {
			return result;
		}
		for (Geometry geometry : geometries()) {
			if (geometry != null) {
				result.add(new ShapeGraphic(geometry, drawingAttributes));
			}
		}
		result.generate(projection);
		return result;
	}

	private List<Geometry> geometries() {
		if (geometries == null) {
			List<Geometry> read = new ArrayList<>();
			try {
				FileDataStore store = FileDataStoreFinder.getDataStore(new File(shapeFile));
				try (SimpleFeatureIterator it = store.getFeatureSource().getFeatures(Filter.INCLUDE).features()) {
					while (it.hasNext()) {
						read.add((Geometry) it.next().getDefaultGeometry());
					}
				} finally {
					store.dispose();
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			geometries = read;
		}
		return geometries;
	}

	/**
	 * Only stores the list: prepare builds and returns a new list on each call and never reads
	 * this one.
	 */
	public void setList(OMGraphicList list) {
		this.list = list;
	}

	/** One shape of the file, its coordinates (x longitude, y latitude) projected onto the view. */
	private static final class ShapeGraphic extends OMGraphic {
		private static final double POINT_SIZE = 4;

		private final Geometry geometry;
		private final DrawingAttributes attributes;
		private final Path2D.Double areas = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		private final Path2D.Double lines = new Path2D.Double();
		private final Path2D.Double points = new Path2D.Double();

		ShapeGraphic(Geometry geometry, DrawingAttributes attributes) {
			this.geometry = geometry;
			this.attributes = attributes;
		}

		@Override
		public void generate(Projection proj) {
			areas.reset();
			lines.reset();
			points.reset();
			for (int i = 0; i < geometry.getNumGeometries(); i++) {
				Geometry part = geometry.getGeometryN(i);
				if (part instanceof Polygon) {
					Polygon polygon = (Polygon) part;
					append(areas, polygon.getExteriorRing().getCoordinates(), proj);
					for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
						append(areas, polygon.getInteriorRingN(h).getCoordinates(), proj);
					}
				} else if (part instanceof LineString) {
					append(lines, part.getCoordinates(), proj);
				} else if (part instanceof Point) {
					Point2D p = proj.forward(part.getCoordinate().y, part.getCoordinate().x);
					points.append(new Ellipse2D.Double(p.getX() - POINT_SIZE / 2, p.getY() - POINT_SIZE / 2, POINT_SIZE, POINT_SIZE), false);
				}
			}
		}

		private static void append(Path2D.Double path, Coordinate[] coordinates, Projection proj) {
			for (int i = 0; i < coordinates.length; i++) {
				Point2D p = proj.forward(coordinates[i].y, coordinates[i].x);
				if (i == 0) {
					path.moveTo(p.getX(), p.getY());
				} else {
					path.lineTo(p.getX(), p.getY());
				}
			}
		}

		@Override
		public void render(Graphics2D g) {
			g.setColor(attributes.getFillColor());
			g.fill(areas);
			g.fill(points);
			g.setColor(attributes.getLineColor());
			g.draw(areas);
			g.draw(lines);
			g.draw(points);
		}
	}
}
