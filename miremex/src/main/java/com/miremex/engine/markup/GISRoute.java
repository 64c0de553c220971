package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.elements.GISMarkupSegmentDescriptor;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeGISMap;

import java.awt.Paint;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

/**
 * 'Route' markup element: a path made of GIS markup segments that may connect
 * two {@link GISNode GIS nodes} (its source and target).
 */
public class GISRoute extends GISMarkupElement implements IPath<GISNode>, Iterable<GISMarkupSegment> {

	/**
	 * Source and target are transient and are not serialized with the route.
	 */
	private transient GISNode source;
	private transient GISNode target;
	private boolean bidirectional = true;
	private final RouteCurve path;

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -764981448255870039L;

	private RouteCurve buildPath(Stream<GISMarkupSegment> segments) {
		RouteCurve path = new RouteCurve();
		segments.forEach(path::addSegment);
		// Initialized only after all segments have been added.
		path.initialize();
		return path;
	}

	private GISRoute(ShapeGISMap map, Stream<GISMarkupSegment> segments, GISNode source, GISNode target, boolean bidirectional,
	         boolean permanent, Paint lineColor, double lineWidth, LineStyle lineStyle) {
		super(map, permanent, lineColor, lineWidth, lineStyle);
		this.path = buildPath(segments);
		// The setters call ensureNotInitialized, so they must run before initialize() below.
		setSource(source);
		setTarget(target);
		setBidirectional(bidirectional);
		initialize();
	}

	private GISRoute(ShapeGISMap map, Stream<GISMarkupSegment> segments, GISPoint source, GISPoint target, boolean bidirectional) {
		this(map, segments, source, target, bidirectional, true, defaultLineColor, 2, defaultLineStyle);
	}

	/**
	 * Creates a {@code GISRoute} based on given {@code path} with default line color, width and dash pattern,
	 * not attached to particular {@code GISNode}.
	 *
	 * @param map           which {@code GISRoute} belongs to.
	 * @param path          the path determining the shape of route.
	 * @param bidirectional whether markup should be available for traffic with both directions.
	 */
	public GISRoute(ShapeGISMap map, Curve<? extends GISMarkupSegment> path, boolean bidirectional) {
		this(map, path, null, null, bidirectional);
	}

	/**
	 * Creates a {@code GISRoute} based on given {@code path} with default line color, width and dash pattern,
	 * not attached to particular {@code GISNode}. The route is not bidirectional.
	 *
	 * @param map           which {@code GISRoute} belongs to.
	 * @param path          the path determining the shape of route.
	 */
	public GISRoute(ShapeGISMap map, Curve<? extends GISMarkupSegment> path) {
		// Unlike the constructor above, this one makes the route one-directional.
		this(map, path, null, null, false);
	}

	/**
	 * Creates a {@code GISRoute} on a map based on given {@code path}.
	 *
	 * @param map           which {@code GISRoute} belongs to.
	 * @param path          the path determining the shape of route.
	 * @param source        source point of the route
	 * @param target        target point of the route
	 * @param bidirectional whether the markup should be available for traffic both directions or
	 *                      one only.
	 */
	public GISRoute(ShapeGISMap map, Curve<? extends GISMarkupSegment> path, GISPoint source, GISPoint target, boolean bidirectional) {
		// Every segment is replaced by a straight line from its start to its end; only the length and
		// oriented carry over, so curved segments lose their shape.
		this(map, path.segmentsStream()
				.map(s -> {
							Point start = s.getStart((Point) null);
							Point end = s.getEnd((Point) null);
							return new GISMarkupSegmentLine(start.x, start.y, end.x, end.y, s.length(), s.oriented);
						}
				), source, target, bidirectional);
	}


	public GISRoute(ShapeGISMap map, boolean bidirectional, GISMarkupSegment... segments) {
		this(map, Stream.of(segments), null, null, bidirectional);
	}

	public GISRoute(ShapeGISMap map, GISMarkupSegment... segments) {
		// Varargs routes are one-directional by default.
		this(map, false, segments);
	}

	/**
	 * Creates new route markup element.
	 *
	 * @param map           map where this route is located
	 * @param permanent     sign if this route is permanent or temporary
	 * @param lineColor     Color to draw the route.
	 * @param lineWidth     width of the line
	 * @param lineStyle     the line style for route representation
	 * @param bidirectional Whether this connector is bidirectional
	 * @param source        GISNode source
	 * @param target        GISNode target
	 * @param segments      segment descriptors to build the route of.
	 */
	@MireMexInternalCodegenAPI
	public GISRoute(ShapeGISMap map, boolean permanent, Paint lineColor, double lineWidth, LineStyle lineStyle,
	         boolean bidirectional, GISNode source, GISNode target, GISMarkupSegmentDescriptor... segments) {
		this(map, permanent, lineColor, lineWidth, lineStyle, bidirectional, source, target, toSegments(segments));
	}

	/**
	 * Creates new route markup element.
	 *
	 * @param map           map where this route is located
	 * @param permanent     sign if this route is permanent or temporary
	 * @param lineColor     Color to draw the route.
	 * @param lineWidth     width of the line
	 * @param lineStyle     the line style for route representation
	 * @param bidirectional Whether this connector is bidirectional
	 * @param source        GISNode source
	 * @param target        GISNode target
	 * @param segments      segments to build the connector of.
	 */
	public GISRoute(ShapeGISMap map, boolean permanent, Paint lineColor, double lineWidth, LineStyle lineStyle,
	         boolean bidirectional, GISNode source, GISNode target, GISMarkupSegment... segments) {
		this(map, Stream.of(segments), source, target, bidirectional, permanent, lineColor, lineWidth, lineStyle);
	}

	private static GISMarkupSegment[] toSegments(GISMarkupSegmentDescriptor[] segments) {
		return Stream.of(segments).map(GISMarkupSegment::create).toArray(GISMarkupSegment[]::new);
	}
	// PATH ELEMENT //

	public double getNearestPoint(double latitude, double longitude, Point destination) {
		Point point = new Point(latitude, longitude);
		return path.getNearestPoint(point, destination);
	}

	@Override
	public double getNearestPoint(Point source, Point destination) {
		return getNearestPoint(source.x, source.y, destination);
	}

	@Override
	public boolean contains(double latitude, double longitude) {
		final double EPSILON = 1e-8;
		// The constant goes to containsSq as a squared tolerance, which equals a distance of 1e-4.
		return containsSq(latitude, longitude, EPSILON);
	}

	public boolean containsSq(double latitude, double longitude, double epsSquare) {
		return path.containsSq(latitude, longitude, epsSquare);
	}

	public boolean contains(double latitude, double longitude, double eps) {
		// Squares the tolerance first: eps 0.001 becomes 1e-6.
		return containsSq(latitude, longitude, UtilitiesMath.sqr(eps));
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public void setSource(GISNode source) {
		// Source, target and direction can be changed only before initialization.
		ensureNotInitialized();

		if (this.source == source)
			return;

		// The old node is detached before the new one is attached, so a node never keeps a
		// connection to a route that no longer ends there.
		if (this.source != null)
			this.source.removeConnection(this);

		this.source = source;

		if (this.source != null) {
			if (this.source == target)
				error("Error: source is the same as target for %s");
			// Registers the route at this node as its BEGIN end.
			this.source.addConnection(this, PathEndType.BEGIN);
		}
	}

	@Override
	public GISNode getSource() {
		return source;
	}

	@Override
	public void setTarget(GISNode target) {
		ensureNotInitialized();

		if (this.target == target)
			return;

		if (this.target != null)
			this.target.removeConnection(this);

		this.target = target;

		if (this.target != null) {
			if (this.target == source)
				error("Error: source is the same as target for %s");
			// Registers the route at this node as its END end.
			this.target.addConnection(this, PathEndType.END);
		}
	}

	@Override
	public GISNode getTarget() {
		return target;
	}

	@Override
	public void setBidirectional(boolean bidirectional) {
		ensureNotInitialized();
		this.bidirectional = bidirectional;
	}

	@Override
	public Point getStartPoint() {
		return getStartPoint(null);
	}

	@Override
	public Point getStartPoint(Point result) {
		return path.getStartPoint(result);
	}

	@Override
	public Point getEndPoint() {
		return getEndPoint(null);
	}

	@Override
	public Point getEndPoint(Point result) {
		return path.getEndPoint(result);
	}

	/**
	 * @return number of segments in this {@link GISRoute}
	 */
	@Override
	public int getSegmentCount() {
		return path.getSegmentCount();
	}

	@Override
	public GISNode getOtherNode(GISNode node) {
		// Any node other than source, including one not on this route, gets the source back.
		return source == node ? target : source;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	@Override
	public final double length() {
		return path.length();
	}

	@Override
	public final double length(LengthUnits dst) {
		ensureInitialized();

		return owner.toLengthUnits(length(), dst);
	}

	@Override
	public GISMarkupSegment getSegment(int number) {
		return path.getSegment(number);
	}

	@Override
	public Iterator<GISMarkupSegment> iterator() {
		return path.iterator();
	}

	@Override
	public Position getPositionAtOffset(double offset, Position dst) {
		return path.getPositionAtOffset(offset, dst);
	}

	@Override
	public Position getPositionAtOffset(double offset, LengthUnits units, Position dest) {
		ensureInitialized();

		// Converts to map length units before locating.
		offset = owner.fromLengthUnits(offset, units);
		return getPositionAtOffset(offset, dest);
	}

	@Override
	public Position getStartPosition(Position dst) {
		return path.getStartPosition2(dst);
	}

	@Override
	public Position getEndPosition(Position dst) {
		return path.getEndPosition2(dst);
	}

	@Override
	public Position getPosition(double value, double maximum, Position dst) {
		double px = 0;
		if (maximum > 0) {
			// The negated comparison also maps NaN to 0. Example: value 5, maximum 10, length 300
			// gives offset 150. A maximum of 0 or less gives offset 0.
			if (!(value >= 0)) value = 0;
			if (value > maximum) value = maximum;
			px = value * length() / maximum;
		}
		return getPositionAtOffset(px, dst);
	}

	@Override
	public Position getPosition(int agentIndex, int nVehicles, Position pos) {
		// Spreads vehicles from the end toward the start. With 5 vehicles and length 100, index 0
		// is at offset 100 and index 4 at 0. An out-of-range index or a single vehicle gets the
		// end.
		double px = agentIndex >= 0 && nVehicles > 1 && agentIndex < nVehicles ?
				agentIndex * length() / (nVehicles - 1) : 0;
		return getPositionAtOffset(length() - px, pos);
	}

	@Override
	public final Point randomPointInside(Random rng, Point result) {
		// Uniform along the length, so longer segments get proportionally more points.
		double offset = UtilitiesRandom.uniform(0, length(), rng);

		if (result == null)
			result = new Point();

		path.locateAtOffset(offset, result);

		return result;
	}

	@Override
	void doInitialize() {
		super.doInitialize();
		path.initialize();
	}

	/**
	 * Adds a segment to the end of this route.
	 *
	 * @param segment Segment to add to the route.
	 */
	public void addSegment(GISMarkupSegment segment) {
		path.addSegment(segment);
		// Marks coordinates as changed so they are written again in the SVG output.
		setFlag(PresentationUtils.COORDINATES_FLAG);
	}

	/**
	 * Returns the presentable this route is a part of.
	 *
	 * @return presentable instance
	 */
	@Override
	public Presentable getPresentable() {
		return owner.getPresentable();
	}

	// SVG Generation

	@Override
	protected String getSvgElementName() {
		return "MarkupGISRoute";
	}

	@Override
	protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
		super.collectAttributes(attrNames, attrValues);

		if (hasFlag(PresentationUtils.COORDINATES_FLAG)) {
			final StringBuilder value = new StringBuilder("");
			final Point p = new Point();
			// Writes each segment's start plus the end of the last segment as "lon,lat " pairs: 2
			// segments give 3 pairs.
			for (int i = 0; i < path.getSegmentCount(); i++) {
				GISMarkupSegment segment = path.getSegment(i);
				segment.getStart(p);
				value.append(SVGUtils.svgNumberFormatPrecise(p.y)).append(",")
						.append(SVGUtils.svgNumberFormatPrecise(p.x)).append(" ");
				if (i == path.getSegmentCount() - 1) {
					segment.getEnd(p);
					value.append(SVGUtils.svgNumberFormatPrecise(p.y)).append(",")
					.append(SVGUtils.svgNumberFormatPrecise(p.x)).append(" ");
				}
			}
			PresentationUtils.addAttribute(attrNames, attrValues, "lonlatpoints", value.toString());
		}
	}

	/**
	 * Routes the curve's lifecycle checks and errors to the owning route, so messages name the
	 * route.
	 */
	private final class RouteCurve extends GISCurve {

		private static final long serialVersionUID = 5783980319575335873L;

		@Override
		void ensureInitialized() {
			GISRoute.this.ensureInitialized();
		}

		@Override
		void ensureNotInitialized() {
			GISRoute.this.ensureNotInitialized();
		}

		@Override
		RuntimeException error2(String message) {
			return GISRoute.this.error(message);
		}

		@Override
		RuntimeException formatError(String message, Object... parameters) {
			return GISRoute.this.error(SharedUtils.formatSafe(message, parameters));
		}
	}
}
