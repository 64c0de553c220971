package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.IPathDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Defines path or way.
 */
public class Path extends NetworkMarkupElement implements HasBoundingRectangle, HasCenterPoint, IPath<Node>,
                                                          PortFactory, IPathDescriptor<Agent>, Iterable<MarkupSegment> {

	/**
	 * source and target are transient, so they are not written with the path's serialized form.
	 */
	private static final long serialVersionUID = -5644504854285254364L;

	private transient Node source, target;

	/**
	 * The curve routes its lifecycle checks and errors through the path, so geometry edits follow
	 * the path's own initialization state and errors are reported against the path.
	 */
	private final CircularCurve curve = new CircularCurve() {

		private static final long serialVersionUID = 5783980319575335873L;

		@Override
		void ensureInitialized() {
			Path.this.ensureInitialized();
		}

		@Override
		void ensureNotInitialized() {
			Path.this.ensureNotInitialized();
		}

		@Override
		RuntimeException error2(String message) {
			return Path.this.error(message);
		}

		@Override
		RuntimeException formatError(String msgFormat, Object... messageArgs) {
			return Path.this.formatError(msgFormat, messageArgs);
		}
	};

	private PathDrawingType drawingType = AgentConstants.PATH_DASHEDLINE;

	private Paint lineColor = ColorConstants.markupDefaultNetwork;

	private final LengthValue lineWidth = new LengthValue(2.0);

	private boolean bidirectional;

	private boolean limitSpeed = false;
	private double maxSpeed = 10;

	private boolean limitNumberOfTransporters = false;
	private int  maxNumberOfTransporters = 10;

	private IPathDescriptor<Agent> materialLibraryDescriptor;

	public Path() {
		// The no-argument constructors build their own material descriptor. The full constructor
		// stores whatever library it is given, which may be null.
		materialLibraryDescriptor = IMaterialLibraryDescriptorFactory.create(IPathDescriptor.class, true);
	}

	public Path(Agent owner) {
		super(owner);
		materialLibraryDescriptor = IMaterialLibraryDescriptorFactory.create(IPathDescriptor.class, true);
	}

	@Deprecated
	public Path(Agent owner, ShapeDrawMode drawMode,
			boolean showOverAnimation, boolean bidirectional, PathDrawingType drawingType, Paint lineColor, double lineWidth, MarkupSegment ... segments) {
		// These defaults (speed limit off at 10, transporter limit off at 10) match the field
		// initializers.
		this(owner, drawMode, showOverAnimation, bidirectional,
				false, 10, false, 10,
				drawingType, lineColor, lineWidth, segments);
	}

	@Deprecated
	public Path(Agent owner, ShapeDrawMode drawMode, boolean showOverAnimation, boolean bidirectional,
			boolean limitSpeed, double maxSpeed,
			boolean limitNumberOfTransporters, int maxNumberOfTransporters,
			PathDrawingType drawingType, Paint lineColor, double lineWidth, MarkupSegment ... segments) {
		this(owner, drawMode, showOverAnimation, bidirectional, limitSpeed, maxSpeed, limitNumberOfTransporters, maxNumberOfTransporters,
				drawingType, lineColor, lineWidth, null, null, segments);
	}

	@Deprecated
	public Path(Agent owner, ShapeDrawMode drawMode, boolean showOverAnimation, boolean bidirectional,
			boolean limitSpeed, double maxSpeed,
			boolean limitNumberOfTransporters, int maxNumberOfTransporters,
			PathDrawingType drawingType, Paint lineColor, double lineWidth,
			Node source, Node target, MarkupSegment ... segments) {
		this(owner, drawMode, showOverAnimation, bidirectional, limitSpeed, maxSpeed, limitNumberOfTransporters, maxNumberOfTransporters,
				drawingType, lineColor, lineWidth, source, target, IMaterialLibraryDescriptorFactory.create(IPathDescriptor.class, true), segments);
	}

	@MireMexInternalAPI
	public Path(Agent owner, ShapeDrawMode drawMode, boolean showOverAnimation, boolean bidirectional,
			boolean limitSpeed, double maxSpeed,
			boolean limitNumberOfTransporters, int maxNumberOfTransporters,
			PathDrawingType drawingType, Paint lineColor, double lineWidth,
			Node source, Node target, IPathDescriptor library, MarkupSegment ... segments) {
		super(owner, drawMode, showOverAnimation);
		this.materialLibraryDescriptor = library;

		this.limitSpeed = limitSpeed;
		this.maxSpeed = maxSpeed;

		this.limitNumberOfTransporters = limitNumberOfTransporters;
		this.maxNumberOfTransporters = maxNumberOfTransporters;

		this.bidirectional = bidirectional;
		this.drawingType = drawingType;
		this.lineColor = lineColor;

		// For dashed and solid lines the width is stored as given. Every other drawing type stores
		// it through setScaledValue.
		switch (drawingType){
			case PATH_DASHEDLINE:
			case PATH_LINE:
				this.lineWidth.setValue(lineWidth);
				break;
			default:
				this.lineWidth.setScaledValue(lineWidth);
		}

		for (MarkupSegment s : segments) {
			curve.addSegment(s);
		}

		// Nodes are attached last, after segments and settings are in place. Both fields start
		// null, so passing null returns early and registers nothing.
		setSource(source);
		setTarget(target);
	}

	@MireMexInternalAPI
	public IPathDescriptor<Agent> getMaterialLibraryDescriptor() {
		return materialLibraryDescriptor;
	}

	public boolean isLimitSpeed() {
		return limitSpeed;
	}

	/**
	 * This setter and the others that call ensureNotInitialized are only allowed before the path
	 * is initialized.
	 */
	public void setLimitSpeed(boolean limitSpeed) {
		ensureNotInitialized();
		this.limitSpeed = limitSpeed;
	}

	public double getMaxSpeed(SpeedUnits units) {
		// maxSpeed is always held in meters per second and converted on each read. For example,
		// setting 36 km/h stores 10.
		return AgentConstants.MPS.convertTo(this.maxSpeed, units);
	}

	public void setMaxSpeed(double maxSpeed, SpeedUnits units) {
		ensureNotInitialized();
		this.maxSpeed = units.convertTo(maxSpeed, AgentConstants.MPS);
	}

	public boolean isLimitNumberOfTransporters() {
		return limitNumberOfTransporters;
	}

	public void setLimitNumberOfTransporters(boolean limitNumberOfTransporters) {
		ensureNotInitialized();
		this.limitNumberOfTransporters = limitNumberOfTransporters;
	}

	public int getMaxNumberOfTransporters() {
		return maxNumberOfTransporters;
	}

	public void setMaxNumberOfTransporters(int maxNumberOfTransporters) {
		ensureNotInitialized();
		this.maxNumberOfTransporters = maxNumberOfTransporters;
	}

	@Override
	public int getNumberOfTransporters() {
		// Returns 0 when no material descriptor was supplied.
		return materialLibraryDescriptor == null ? 0 : materialLibraryDescriptor.getNumberOfTransporters();
	}

	@Override
	public Agent getTransporter(int index) {
		return materialLibraryDescriptor.getTransporter(index);
	}

	@Override
	public List<Agent> getTransporters() {
		return materialLibraryDescriptor.getTransporters();
	}

	@Override
	void setDefaultFill() {
		setLineColor(UtilitiesColor.red);
	}

	@Override
	void doInitialize(){
		super.doInitialize();
		// The curve is initialized after the base element, so the element's own initialization
		// runs first.
		curve.initialize();
	}

	@Override
	public void setBidirectional(boolean bidirectional) {
		ensureNotInitialized();
		this.bidirectional = bidirectional;
		// The GEOMETRY flag makes collectAttributes re-export the path data and the bidirectional
		// attribute.
		this.setFlag(PresentationUtils.GEOMETRY);
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	public NetworkPort createPort(PathEndType endType) {
		return PortFactory.super.createPort(this, endType);
	}

	public NetworkPort createPort(PathEndType endType, NetworkPort traffic) {
		return PortFactory.super.createPort(this, endType, traffic);
	}

	@MireMexInternalAPI
	@Override
	public NetworkPort createPortInternal(PathEndType endType) {
		return new NetworkPortImpl(owner, ShapeDrawMode.SHAPE_DRAW_2D3D, true, new PathEnd<>(this, endType));
	}

	/**
	 * Setting the same node again does nothing. Otherwise the path is detached from the old node
	 * before it is registered at the new one as its BEGIN end.
	 */
	@Override
	public void setSource(Node source) {
		if (this.source == source)
			return;
		if (this.source != null)
			this.source.removeConnection(this);
		this.source = source;
		if (this.source != null) {
			if (this.source == target) {
				throw formatError("Error: source is the same as target for %s", getFullName());
			}
			this.source.addConnection(this, PathEndType.BEGIN);
		}
	}

	@Override
	public Node getSource() {
		return source;
	}

	/**
	 * Mirrors setSource, but registers the path at the node as its END end.
	 */
	@Override
	public void setTarget(Node target) {
		if (this.target == target)
			return;
		if (this.target != null)
			this.target.removeConnection(this);
		this.target = target;
		if (this.target != null) {
			if (this.target == source) {
				throw formatError("Error: source is the same as target for %s", getFullName());
			}
			this.target.addConnection(this, PathEndType.END);
		}
	}

	@Override
	public Node getTarget() {
		return target;
	}

	@Override
	public Node getOtherNode(Node node) {
		// Any node other than source, including null or an unrelated node, yields source.
		return source == node ? target : source;
	}

	public PathDrawingType getDrawingType() {
		return drawingType;
	}

	public void setDrawingType(PathDrawingType drawingType) {
		ensureNotInitialized();
		this.drawingType = drawingType;
	}

	/**
	 * An equal color, including null to null, returns early so LINE_COLOR is not flagged again.
	 */
	public void setLineColor(Color lineColor) {
		if (Objects.equals(lineColor, this.lineColor))
			return;
		this.lineColor = lineColor;
		this.setFlag(PresentationUtils.LINE_COLOR);
	}

	@Override
	public void setLineColor(Paint lineColor) {
		if (Objects.equals(lineColor, this.lineColor))
			return;
		this.lineColor = lineColor;
		this.setFlag(PresentationUtils.LINE_COLOR);
	}

	@Override
	public Color getLineColor() {
		// Returns null when the paint is a Texture; getLineTexture returns null in the converse
		// case.
		return lineColor instanceof Color ? (Color)lineColor : null;
	}



	@Override
	public Texture getLineTexture() {
		return lineColor instanceof Texture ? (Texture)lineColor : null;
	}

	@Override
	public void setLineWidth(double lineWidth) {
		// Flags LINE_WIDTH so the new width is exported.
		this.lineWidth.setValue(lineWidth);
		this.setFlag(PresentationUtils.LINE_WIDTH);
	}

	public void setLineWidth(double lineWidth, LengthUnits units) {
		this.lineWidth.setValue(lineWidth, units);
		this.setFlag(PresentationUtils.LINE_WIDTH);
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	@Override
	public double getLineWidth() {
		// A railroad reports twice its stored width, so a stored 5 gives 10. Bounding rectangle
		// and SVG stroke-width both use this doubled value.
		double r = lineWidth.getValue(this);
		if (drawingType ==  AgentConstants.PATH_RAILROAD) {
			r *= 2;
		}
		return r;
	}

	public double getLineWidth(LengthUnits units) {
		return lineWidth.getValue(this, units);
	}

	@Override
	public boolean contains(double x, double y) {
		// The curve compares squared distances, so 1e-8 means a distance tolerance of 1e-4.
		return containsSq(x, y, 1e-8);
	}

	public boolean contains(double x, double y, double treshold) {
		// The threshold is squared before delegating, so 0.5 becomes 0.25.
		return containsSq(x, y, UtilitiesMath.sqr(treshold));
	}

	public boolean containsSq(double x, double y, double treshold) {
		return curve.containsSq(x, y, treshold);
	}

	public void startDrawing(double x, double y, double z) {
		curve.startDrawing(x, y, z);
	}

	public void lineTo(double x, double y, double z) {
		curve.lineTo(x, y, z);
	}

	public void arcTo(double x, double y, double z, double angle, double start, double end){
		curve.arcTo(x, y, z, angle, start, end);
	}

	public void addSegment(MarkupSegment segment) {
		curve.addSegment(segment);
	}

	@Override
	public int getSegmentCount() {
		return curve.getSegmentCount();
	}

	@Override
	public MarkupSegment getSegment(int index) {
		return curve.getSegment(index);
	}

	@Override
	public Iterator<MarkupSegment> iterator() {
		return curve.iterator();
	}

	@Override
	public Point getStartPoint(Point p) {
		// Curve results pass through addZOffset before they are returned.
		p = curve.getStartPoint(p);
		addZOffset(p);
		return p;
	}

	@Override
	public Point getStartPoint() {
		return getStartPoint(null);
	}

	@Override
	public com.miremex.engine.Point getEndPoint(Point p) {
		p = curve.getEndPoint(p);
		addZOffset(p);
		return p;
	}

	@Override
	public com.miremex.engine.Point getEndPoint() {
		return getEndPoint(null);
	}
	//----- position -----

	@Override
	public Position getStartPosition(Position p) {
		p = curve.getStartPosition2(p);
		addZOffset(p);
		return p;
	}

	public Position getStartPosition() {
		return getStartPosition(null);
	}

	@Override
	public Position getEndPosition(Position p) {
		p = curve.getEndPosition2(p);
		addZOffset(p);
		return p;
	}

	public Position getEndPosition() {
		return getEndPosition(null);
	}

	//----- length and position -----

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	@Override
	public final double length() {
		return curve.length();
	}

	@Override
    public final double length(LengthUnits units) {
	    // Requires initialization, then converts the pixel length into the requested units through
	    // the space.
	    ensureInitialized();
	    return getSpace().toLengthUnits(length(), units);
    }

	/**
	 * Finds position at the path at the given offset starting from the start point
	 */
	public final Point getPointAtOffset(double offset, Point dest) {
		dest = curve.getPointAtOffset(offset, dest);
		addZOffset(dest);
		return dest;
	}

	public final Point getPointAtOffset(double offset, LengthUnits units, Point dest) {
		// The offset is converted into pixels through the owner before the curve is walked.
		return this.getPointAtOffset(owner.toPixels(offset, units), dest);
	}

	@Override
	public final Position getPositionAtOffset(double offset, Position dest) {
		dest = curve.getPositionAtOffset(offset, dest);
		addZOffset(dest);
		return dest;
	}

	@Override
	public final Position getPositionAtOffset(double offset, LengthUnits units, Position dest) {
		return getPositionAtOffset(owner.toPixels(offset, units), dest);
    }

	/**
	 * Returns the projection of the specified point onto the line. If specified point
	 * lies outside the range of line segment, the corresponding end point of line segment
	 * is returned.
	 * @param  x X coordinate of the specified point to be projected.
	 * @param  y Y coordinate of the specified point to be projected.
	 * @param  dest specified Point instance will be populated with coordinates and returned. Null value is
	 * also accepted.
	 * @return distance between (x, y) and returned point
	 */
	@Override
	public double getNearestPoint(double x, double y, Point dest) {
		return curve.getNearestPoint(x, y, dest);
	}

	/**
	 * Returns the projection of the specified point onto the line. If specified point
	 * lies outside the range of line segment, the corresponding end point of line segment
	 * is returned. Z-dimension is also considered during calculations.
	 * @param  x X coordinate of the specified point to be projected.
	 * @param  y Y coordinate of the specified point to be projected.
	 * @param  z Z coordinate of the specified point to be projected.
	 * @param  dest specified Point instance will be populated with coordinates and returned. Null value is
	 * also accepted.
	 * @return distance between (x, y, z) and returned point
	 */
	@Override
	public double getNearestPoint(double x, double y, double z, Point dest) {
		// z is adjusted before the search. The variable is then reused to hold the returned
		// distance.
		z = subtractZOffset(z);
		z = curve.getNearestPoint(x, y, z, dest);
		addZOffset(dest);
		return z;
	}

	/**
	 * Returns the projection of the specified ray onto the line. As a ray extends from a point infinitely to a specified
	 * direction, in contrary to a {@link #getNearestPoint(double, double, Point) getNearestPoint} this method never
	 * considers end points of the line as points that are closer to the ray.
 	 * @param  x X coordinate of the specified point to be projected.
	 * @param  y Y coordinate of the specified point to be projected.
	 * @param  dx X component of ray direction.
	 * @param  dy Y component of ray direction.
	 * @param  dest specified Point instance will be populated with coordinates and returned. Null value is
	 * also accepted.
	 * @return  minimal distance between specified ray and this line or negative value if the ray does not intersect
	 * the line. Returned param {@code dest} is populated only if intersection occurs successfully.
	 */
	public double getNearestPointOnRay(double x, double y, double dx, double dy, Point dest) {
		double d = curve.getNearestPointOnRay(x, y, dx, dy, dest);
		// A negative result means no intersection and an unpopulated dest, so dest is adjusted
		// only when d >= 0.
		if (d >= 0)
			addZOffset(dest);
		return d;
	}

	/**
	 * Returns the projection of the specified ray onto the line. As a ray extends from a point infinitely to a specified
	 * direction, in contrary to a {@link #getNearestPoint(double, double, Point) getNearestPoint} this method never
	 * considers end points of the line as points that are closer to the ray.
 	 * @param  x X coordinate of the specified point to be projected.
	 * @param  y Y coordinate of the specified point to be projected.
	 * @param  dx X component of ray direction.
	 * @param  dy Y component of ray direction.
	 * @param  units LengthUnits the units in which the returned value is expressed
	 * @param  dest specified Point instance will be populated with coordinates and returned. Null value is
	 * also accepted.
	 * @return  minimal distance between specified ray and this line or negative value if the ray does not intersect
	 * the line. Returned param {@code dest} is populated only if intersection occurs successfully.
	 */
	public double getNearestPointOnRay(double x, double y, double dx, double dy, LengthUnits units, Point dest) {
		return getSpace().toLengthUnits(getNearestPointOnRay(x, y, dx, dy, dest), units);
	}

	/**
	 * Populates Point instance with a uniformly distributed random point at the path, optionally creating new Point object.
	 *
	 * @param random optional random number generator or null to take it from the simulation engine
	 * @param dest Point instance to populate, optionally created if passed value is null
	 * @return same value as {@code dest} with position value set.
	 * @see #getNearestPoint
	 */
	@Override
	public final Point randomPointInside(Random random, Point dest) {
		// The offset is drawn uniformly between 0 and the pixel length. A new Point is created
		// when dest is null.
		double offset = UtilitiesRandom.uniform(0, this.length(), random);
		if (dest == null)
			dest = new com.miremex.engine.Point();
		curve.locateAtOffset(offset, dest);
		return dest;
	}

	/**
	 * Populates Position instance with a uniformly distributed random position at the path, optionally creating new Position object.
	 * Height of the position is correctly interpolated between start and end shape.
	 *
	 * @param random optional random number generator or null to take it from the simulation engine
	 * @param dest Point instance to populate, optionally created if passed value is null
	 * @return same value as {@code dest} with position value set.
	 * @see #getNearestPoint
	 */
    public final Position randomPositionInside(Random random, Position dest) {
    	// Unlike randomPointInside, the result here is passed through addZOffset.
    	double s = UtilitiesRandom.uniform(0, this.length(), random);
    	if (dest == null)
    		dest = new Position();
    	curve.locateAtOffset(s, dest);
    	addZOffset(dest);
    	return dest;
    }

	public Path3D toPath3D() {
		return curve.toPath3D();
	}

	@Override
	public Position getPosition(int num, int totalNumber, Position dest) {
		// Positions are counted from the end of the path. With length 100 and totalNumber 5, num 1
		// gives offset 25, placed at 75. An out-of-range num or totalNumber <= 1 gives the end
		// point.
		double offset = 0;
		if (num >= 0 && totalNumber > 1 && num < totalNumber) {
			offset = num * length() / (totalNumber - 1);
		}
	    return getPositionAtOffset(length() - offset, dest);
    }

	@Override
	public Position getPosition(double num, double totalNumber, Position dest) {
		// Positions are counted from the start, and num is clamped into [0, totalNumber]. NaN
		// fails num >= 0 and becomes 0. With length 100, num 1.5 of 3 gives offset 50. totalNumber
		// <= 0 gives the start point.
		double offset = 0;
		if (totalNumber > 0) {
			if (! (num >= 0))
				num = 0;
			else if (num > totalNumber)
				num = totalNumber;
			offset = num * length() / totalNumber;
		}
		return getPositionAtOffset(offset, dest);
    }

	@MireMexInternalAPI
	@Override
	public BoundingRectangle getBoundingRectangle() {
		// Null segments are skipped. The box is then grown by the line width on every side, so
		// width 2 turns 0..10 into -2..12.
		BoundingRectangle result = new BoundingRectangle();
		curve.segments.stream()
			.filter(Objects::nonNull)
			.forEach(segment -> result.add(segment.getBoundingRectangle()));
		double r = getLineWidth();
		result.add(result.getMinX() - r, result.getMinY() - r);
		result.add(result.getMaxX() + r, result.getMaxY() + r);
		return result;
	}

	// SVG export support
	String getPathData() {
		return curve.buildSvgPath();
	}

	String get3DPathData() {
		return curve.buildSegmentString();
	}

	@Override
	protected String getSvgElementName() {
		// PATH_LINE, and any type not listed, is exported as MarkupPathLine.
		switch (drawingType) {
		case PATH_DASHEDLINE:
			return "MarkupPathDashline";
		case PATH_ROAD:
			return "MarkupPathRoad";
		case PATH_RAILROAD:
			return "MarkupPathRailroad";
		case PATH_CONVEYOR:
			return "MarkupPathConveyor";
		}
		return "MarkupPathLine";
	}

	@Override
	protected void collectAttributes(List<String> attributes, List<String> values) {
		super.collectAttributes(attributes, values);
		// Only attributes whose change flags are set are exported.
		if (hasFlag(PresentationUtils.GEOMETRY)) {
			PresentationUtils.addAttribute(attributes, values, "d", curve.buildSvgPath());
			PresentationUtils.addAttribute(attributes, values, "bidirectional", bidirectional);
			PresentationUtils.addAttribute(attributes, values, "3d-d", curve.buildSegmentString());
		}
		if (hasFlag(PresentationUtils.LINE_WIDTH)) {
			PresentationUtils.addAttribute(attributes, values, "stroke-width", getLineWidth());
		}
		// Stroke color is exported only for solid and dashed lines.
		if (drawingType == AgentConstants.PATH_LINE || drawingType == AgentConstants.PATH_DASHEDLINE) {
			if (hasFlag(PresentationUtils.LINE_COLOR)) {
				PresentationUtils.addAttribute(attributes, values, "stroke", lineColor);
			}
		}
		if (hasFlag(PresentationUtils.POSITION_Z)) {
			PresentationUtils.addAttribute(attributes, values, "3d-z", getZOffset());
		}
	}

	@MireMexInternalAPI
	@Override
	public Position getCenter(Position dest) {
		// The center is taken at half the length along the path.
		return getPositionAtOffset(length() / 2, dest);
	}


}
