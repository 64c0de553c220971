package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.AreaUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.GeometryUtils;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeGISMap;

import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Represents region markup element - a polygon.
 * Each {@code GISRegion} instance contains array of coordinate pairs (latitude, longitude)
 * that represent polygon's vertices.
 * Region markup elements can be permanent or temporary (see descriptions of
 * both types in {@link GISMarkupElement}).
 */
public class GISRegion extends GISNode {

	/**
	 * Upper bound on the positions cached by getCachedPositions, also used when nVehicles is not
	 * positive.
	 */
	private static final int MAX_CACHED_POSITIONS = 1000;

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -6480633512264496299L;

	/**
	 * Points of the polygon, coordinates of points are specified in the following format:
	 * {@code [lat1, lon1, lat2, lon2,..., latN, lonN]}.
	 */
	private final double[] points;
	private transient GeometryUtils.PolygonHelper polygonHelper;
	private final double area;
	private Position[] cachedPositions;

	/**
	 * Starts inverted (min above max) so the first vertex replaces every bound; vertices at
	 * latitudes 10 and 20 end with min 10 and max 20.
	 */
	private double minLatitude = 90, minLongitude = 180,
			maxLatitude = -90, maxLongitude = -180;

	/**
	 * Creates new region markup element with the specified points.
	 *
	 * @param map          map where this region is located
	 * @param latLonArrays latitudes and longitudes i.e. {@code [lat0, lon0, ..., latN, lonN]}
	 */
	public GISRegion(ShapeGISMap map, double[] latLonArrays) {
		super(map, true);
		// The array is kept as given, not copied, so later changes to it reach this region. The
		// area is computed once, here.
		points = latLonArrays;
		area = SharedUtils.getGISRegionArea(latLonArrays);
		initialize();
	}

	/**
	 * Creates new region markup element with the specified parameters.
	 *
	 * @param map       map where this region is located
	 * @param permanent if this region is permanent or temporary
	 * @param lats      array of latitudes, should not be null or empty
	 * @param lons      array of longitudes, should have the same length as {@code lats}
	 * @param fillColor color to fill the region with
	 * @param lineColor color for region border
	 * @param lineWidth width of the line
	 * @param lineStyle the style for region border
	 * @param title     text to be shown as title
	 * @param area      area of the polygon in square meters
	 */
	public GISRegion(ShapeGISMap map, boolean permanent, double[] lats, double[] lons, Paint fillColor,
	                 Paint lineColor, double lineWidth, LineStyle lineStyle, String title,
	                 double area) {
		super(map, permanent, fillColor, lineColor, lineWidth, lineStyle, title);

		this.area = area;

		// Both arrays must be non-null, non-empty and of equal length.
		if (lons == null || lats == null || lons.length == 0 || lons.length != lats.length)
			throw ExceptionFactory.create(map.getPresentable(), ErrorMessages.INVALID_ARGUMENT,
					new Object[]{"lat/lon", ErrorMessages.NOT_EMPTY});
		// Interleaves into [lat, lon, ...]: lats {1, 2, 3} and lons {4, 5, 6} give {1, 4, 2, 5, 3,
		// 6}.
		this.points = new double[lats.length * 2];
		for (int i = 0, j = 0; i < lats.length; ++i) {
			points[j++] = lats[i];
			points[j++] = lons[i];
		}
		initialize();
	}

	/**
	 * Creates new region markup element with the specified parameters.
	 *
	 * @param map          map where this region is located
	 * @param permanent    if this region is permanent or temporary
	 * @param lonLatArrays latitudes and longitudes i.e. {@code [lat0, lon0, ..., latN, lonN]}
	 * @param fillColor    color to fill the region with
	 * @param lineColor    color for region border
	 * @param lineWidth    width of the line
	 * @param lineStyle    the style for region border
	 * @param title        text to be shown as title
	 * @param area         area of the polygon in square meters
	 */
	public GISRegion(ShapeGISMap map, boolean permanent, double[] lonLatArrays,
	                 Paint fillColor, Paint lineColor, double lineWidth, LineStyle lineStyle,
	                 String title, double area) {
		super(map, permanent, fillColor, lineColor, lineWidth, lineStyle, title);

		this.area = area;
		// Here the area is taken as passed and not recomputed from the points.
		this.points = lonLatArrays;
		initialize();
	}

	@Override
	public void doInitialize() {
		super.doInitialize();

		if (points == null || points.length == 0)
			throw ExceptionFactory.create(owner.getPresentable(), ErrorMessages.INVALID_ARGUMENT,
					new Object[]{"lat/lon", ErrorMessages.NOT_EMPTY});
		// Each vertex uses two values, so at least 6 values (3 vertices) are required.
		if ((points.length / 2) < 3)
			throw error("Error: node polygon should have at least 3 vertices");

		// The bounding box found here limits the sampling area in randomPointInside.
		for (int i = 0; i < points.length; i += 2) {
			double lat = points[i];
			double lon = points[i + 1];

			minLatitude = Math.min(minLatitude, lat);
			maxLatitude = Math.max(maxLatitude, lat);

			minLongitude = Math.min(minLongitude, lon);
			maxLongitude = Math.max(maxLongitude, lon);
		}
	}

	private GeometryUtils.PolygonHelper getPolygon() {
		// Created lazily; the field is transient, so it is rebuilt on first use after
		// deserialization.
		if (polygonHelper == null)
			polygonHelper = new GeometryUtils.PolygonHelper(points);

		return polygonHelper;
	}

	@Override
	public boolean contains(double latitude, double longitude) {
		return getPolygon().contains(latitude, longitude);
	}

	/**
	 * Finds the point of this region nearest to the given location.
	 * If the location is inside the region, the location itself is the nearest point.
	 * Otherwise the nearest point on the region border is chosen by the spherical distance.
	 *
	 * @param latitude latitude
	 * @param longitude longitude
	 * @param p point to hold the nearest point
	 *
	 * @return the distance to the nearest point, or 0 if the location is inside the region
	 */
	public double getNearestPoint(double latitude, double longitude, Point p) {
		ensureInitialized();

		if (p == null)
			p = new Point();

		// A location inside the region is its own nearest point, at distance 0.
		if (contains(latitude, longitude)) {
			p.setLocation(latitude, longitude);

			return 0;
		}

		double minDistance = Double.POSITIVE_INFINITY;
		double nearestLatitude = 0, nearestLongitude = 0;

		for (int i = 0; i < points.length; i+=2) {
			// Wraps to index 0 so the last vertex connects back to the first and closes the
			// polygon.
			int i1 = (i+2 == points.length) ? 0 : (i+2);
			double px = points[i], py = points[i+1];
			double x1 = points[i1], y1 = points[i1+1];

			Point nearestPoint = GeometryUtils.nearestOnSegment(p, px, py, x1, y1, latitude, longitude);

			// Edges are compared by spherical distance, not by planar coordinate difference.
			double distance = BasicGISUtils.getSphericalDistance(latitude, longitude, nearestPoint.getLatitude(), nearestPoint.getLongitude());

			if (distance < minDistance) {
				minDistance = distance;
				nearestLatitude = nearestPoint.getLatitude();
				nearestLongitude = nearestPoint.getLongitude();
			}
		}

		p.setLocation(nearestLatitude, nearestLongitude);

		return GeometryUtils.toDistanceUnits(minDistance);
	}

	@Override
	public double getNearestPoint(Point src, Point p) {
		double dist = getNearestPoint(src.x, src.y, p);
		return dist * dist;
	}

	private Position[] getCachedPositions(int nVehicles) {
		// Non-positive or too-large counts fall back to the 1000 maximum.
		if (nVehicles <= 0 || nVehicles > MAX_CACHED_POSITIONS)
			nVehicles = MAX_CACHED_POSITIONS;

		Position[] positions = cachedPositions;
		// The cache only grows. When a larger count is requested, all positions are drawn again,
		// so agents may move to new random spots.
		if (positions == null || positions.length < nVehicles) {
			positions = new Position[nVehicles];
			for (int i = 0; i < positions.length; ++i) {
				Position pos = new Position();
				randomPointInside(pos);
				// Random heading in [0, 2π).
				pos.rotation = getSpace().uniform(2 * Math.PI);
				pos.verticalRotation = Double.NaN;
				positions[i] = pos;
			}
			cachedPositions = positions;
		}

		return positions;
	}

	Position getCachedPosition(int agentIndex, int nVehicles, Position pos) {
		if (nVehicles > 0 && agentIndex >= nVehicles)
			agentIndex = agentIndex % nVehicles;
		final Position[] positions = getCachedPositions(nVehicles);
		final Position source = positions[agentIndex % positions.length];

		// Fills pos from the cached entry, so an index keeps the same spot until the cache is
		// rebuilt.
		return source.clone(pos);
	}

	@Override
	public Position getPosition(int index, int nVehicles, Position pos) {
		return getCachedPosition(index, nVehicles, pos);
	}

	/**
	 * Returns the area of this {@code GISRegion} in square meters.
	 *
	 * @example area();
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SQ_METER)
	public double area() {
		return area;
	}

	/**
	 * Returns the area of this {@code GISRegion} converted to required units.
	 */
	public double area(AreaUnits units) {
		return AreaUnits.SQ_METER.convertTo(area, units);
	}

	@Override
	public Point randomPointInside(Random rng, Point result) {
		// Rejection sampling in the bounding box, limited to 100 attempts.
		final int TRIES = 100;
		// try find random point within given region
		double latitude;
		double longitude;

		ensureInitialized();

		int i = 0;
		do {
			latitude = UtilitiesRandom.uniform(minLatitude, maxLatitude, rng);
			longitude = UtilitiesRandom.uniform(minLongitude, maxLongitude, rng);
			++i;
		} while (!contains(latitude, longitude) && i < TRIES);

		// if not found, try find point inside with given latitude or longitude
		if (i >= TRIES && !contains(latitude, longitude)) {
			// A box flatter than 1e-6 degrees in one direction is treated as a line, and the point
			// is drawn along it.
			if (Math.abs(maxLatitude - minLatitude) < 1E-6) {
				latitude = maxLatitude;
				longitude = UtilitiesRandom.uniform(minLongitude, maxLongitude, rng);
			} else if (Math.abs(maxLongitude - minLongitude) < 1E-6) {
				latitude = UtilitiesRandom.uniform(minLatitude, maxLatitude, rng);
				longitude = maxLongitude;
			} else {
				// use first polygon point
				latitude = points[0];
				longitude = points[1];
			}
		}

		if (result == null)
			result = new Point();

		return result.setLocation(latitude, longitude);
	}


	/**
	 * Returns the points of the polygon in the format
	 * {@code [lat1, lon1, lat2, lon2,..., latN, lonN]}.
	 *
	 * @return polygon points
	 */
	public double[] getPoints() {
		return points;
	}

	// SVG Generation

	@Override
	protected String getSvgElementName() {
		return "MarkupGISRegion";
	}

	@Override
	protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
		super.collectAttributes(attrNames, attrValues);

		if (hasFlag(PresentationUtils.COORDINATES_FLAG)) {
			final double[] points = getPoints();
			final StringBuilder value = new StringBuilder("");
			// Written as "lon,lat " pairs: points {10, 20, 11, 21} give "20,10 21,11 ".
			for (int i = 0; i < points.length - 1; i += 2) {
				double lon = points[i + 1];
				double lat = points[i];
				value.append(SVGUtils.svgNumberFormatPrecise(lon)).append(",")
						.append(SVGUtils.svgNumberFormatPrecise(lat)).append(" ");
			}
			PresentationUtils.addAttribute(attrNames, attrValues, "lonlatpoints", value.toString());
		}
	}
	/**
	 * Returns the presentable this region is a part of.
	 *
	 * @return presentable instance
	 */
	@Override
	public Presentable getPresentable() {
		// Resolved through the presentable owner, unlike GISPoint, which goes through its group or
		// owner.
		return owner.getPresentable();
	}
}
