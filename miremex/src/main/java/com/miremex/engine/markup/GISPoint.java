package com.miremex.engine.markup;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Paint;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Point markup element located at the given latitude and longitude.
 * It is drawn with the given radius, fill color and line.
 * Point markup elements can be permanent or temporary (see descriptions of
 * both types in GISMarkupElement).
 */
public class GISPoint extends GISNode {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -4791814701058580652L;

	/**
	 * Location latitude and longitude
	 */
	private double latitude, longitude;

	/**
	 * Radius of the point
	 */
	private double radius = 3;

	/**
	 * Cached text for {@link #toString()}
	 */
	private String cachedText;

	/**
	 * Title that {@link #cachedText} was built with
	 */
	private transient String cachedTitle;

	/**
	 * Creates point markup element.
	 *
	 * @param map  map where this point is located
	 * @param lat  latitude coordinate of point
	 * @param lon  longitude coordinate of point
	 */
	public GISPoint(ShapeGISMap map, double lat, double lon) {
		// Defaults to a permanent element; the full constructor supplies radius 3 and the default
		// GIS colors.
		this(map, true, lat, lon);
	}

	/**
	 * Creates point markup element with the given parameters.
	 *
	 * @param map       map where this point is located
	 * @param permanent flag if this element is permanent or temporary
	 * @param lat       latitude coordinate of point
	 * @param lon       longitude coordinate of point
	 */
	public GISPoint(ShapeGISMap map, boolean permanent, double lat, double lon) {
		this(map, permanent, lat, lon, 3, UtilitiesColor.defaultGisFillColor, UtilitiesColor.defaultGisLineColor, 1,
				Presentable.LINE_STYLE_SOLID, "");
	}

	/**
	 * Creates point markup element with the given parameters.
	 *
	 * @param map       map where this point is located
	 * @param permanent flag if this element is permanent or temporary
	 * @param lat       latitude coordinate of point
	 * @param lon       longitude coordinate of point
	 * @param radius    radius of the point
	 * @param fillColor color to fill the point with
	 * @param lineColor color for point border
	 * @param lineWidth width of the line
	 * @param lineStyle the style for this point border
	 * @param title     text to be shown as title
	 */
	public GISPoint(ShapeGISMap map, boolean permanent, double lat, double lon, double radius, Paint fillColor,
	                Paint lineColor, double lineWidth, LineStyle lineStyle, String title) {
		super(map, permanent, fillColor, lineColor, lineWidth, lineStyle, title);
		this.latitude = lat;
		this.longitude = lon;
		this.radius = radius;
		// Runs only after latitude, longitude and radius are assigned, so initialization already
		// sees the final location.
		initialize();
	}

	/**
	 * Gets point's latitude
	 *
	 * @return latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Gets point's longitude
	 *
	 * @return longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	@Override
	double computeTransferDistance(GISRoute entryConnector, GISRoute exitConnector, Point entryPoint, Point exitPoint) {
		// A point has no extent, so passing through it adds no distance, whatever the routes and
		// points.
		return 0.0;
	}

	/**
	 * Sets point's radius to given value
	 *
	 * @param radius new radius
	 * @example gisMarkupPoint.setRadius(5);
	 */
	public void setRadius(double radius) {
		// Returns early on an equal value, so RADIUS_FLAG is set only on a real change and "r"
		// goes into the SVG output only then.
		if (this.radius == radius) return;
		this.radius = radius;
		setFlag(PresentationUtils.RADIUS_FLAG);
	}

	/**
	 * Returns point's radius.
	 *
	 * @return the radius
	 */
	public double getRadius() {
		return radius;
	}

	@Override
	public Point randomPointInside(Random rng, Point result) {
		// Every random point of a point is the point itself; rng is not used.
		return getLocation(result);
	}

	public double distance(double otherLat, double otherLon) {
		return Utilities.getDistanceGIS(latitude, longitude, otherLat, otherLon);
	}

	public double distance(double otherLat, double otherLon, LengthUnits units) {
		return Utilities.getDistanceGIS(latitude, longitude, otherLat, otherLon, units);
	}

	public double distance(GISPoint point) {
		return distance(point.getLatitude(), point.getLongitude());
	}

	public double distance(GISPoint point, LengthUnits units) {
		return distance(point.getLatitude(), point.getLongitude(), units);
	}

	/**
	 * Returns string of the form "&lt;class name&gt; latitude: %lat longitude: %lon",
	 * followed by the title if it is set
	 *
	 * @return "&lt;class name&gt; latitude: %lat longitude: %lon Title"
	 */
	@Override
	public String toString() {
		// Built on the first call and rebuilt when the title changes. Latitude and longitude have no setter
		// here, so that part cannot go stale.
		if (cachedText == null || !Objects.equals(cachedTitle, getTitle())) {
			cachedTitle = getTitle();
			cachedText = getClass().getSimpleName() + " " +
					"latitude: " + latitude + " longitude: " + longitude +
					(getTitle() != null ? " " + getTitle() : "");
		}
		return cachedText;
	}

	// SVG Generation

	@Override
	protected String getSvgElementName() {
		return "MarkupGISPoint";
	}

	@Override
	protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
		super.collectAttributes(attrNames, attrValues);

		// Attributes are written only when their flag is set.
		if (hasFlag(PresentationUtils.RADIUS_FLAG)) {
			PresentationUtils.addAttribute(attrNames, attrValues, "r", radius);
		}
		if (hasFlag(PresentationUtils.COORDINATES_FLAG)) {
			PresentationUtils.addAttribute(attrNames, attrValues, "lat", SVGUtils.svgNumberFormatPrecise(latitude));
			PresentationUtils.addAttribute(attrNames, attrValues, "lon", SVGUtils.svgNumberFormatPrecise(longitude));
		}
	}
	/**
	 * Returns the presentable this point is a part of.
	 *
	 * @return presentable instance
	 */
	@Override
	public Presentable getPresentable() {
		return getGroupOrOwner().getPresentable();
	}

	public Point getLocation() {
		return getLocation(null);
	}

	public Point getLocation(Point p) {
		if (p == null)
			p = new Point();
		// Reuses p when given, so callers can avoid an allocation per call.
		return p.setLocation(latitude, longitude);
	}

	/**
	 * The result goes into p as x = latitude, y = longitude. This overload returns the plain
	 * distance; the Point overload below returns its square.
	 */
	public double getNearestPoint(double lat, double lon, Point p) {
		p.x = latitude;
		p.y = longitude;
		//return the distance from supplied coords to this node
		return Utilities.getDistanceGIS(latitude, longitude, lat, lon);
	}

	@Override
	public double getNearestPoint(Point src, Point p) {
		double dist = getNearestPoint(src.x, src.y, p);
		return dist * dist;
	}

	@Override
	public boolean contains(double x, double y) {
		// Exact comparison with no tolerance: only the point's own coordinates match.
		if (latitude == x && longitude == y)
			return true;
		return false;
	}

	@Override
	public Position getPosition(int index, int nVehicles, Position pos) {
		if (pos == null)
			pos = new Position();
		pos.setLocation(latitude, longitude);
		// A point has no direction, so rotation is NaN. Every index and vehicle count gets the
		// same location.
		pos.verticalRotation = pos.rotation = Double.NaN;
		return pos;
	}
}
