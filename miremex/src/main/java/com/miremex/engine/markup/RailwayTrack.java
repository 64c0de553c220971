package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.rail.IRailLibraryDataSourceFactory;
import com.miremex.engine.markup.rail.TrackDataSource;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RailwayTrack extends AbstractRailwayMarkup implements HasBoundingRectangle, HasCenterPoint, Iterable<MarkupSegment> {

	private static final long serialVersionUID = -6723077960020974080L;

	/**
	 * Switch links are transient and set only from within the package.
	 */
	private transient RailwaySwitch startSwitch;
	private transient RailwaySwitch endSwitch;

	private PathDrawingType drawingType = PathDrawingType.PATH_RAILROAD;

	private Paint paint = UtilitiesColor.markupDefaultTrack;

	/**
	 * Rail width.
	 */
	private final LengthValue widthValue = new LengthValue(1.5, LengthUnits.METER);

	/**
	 * Transient, so it is not serialized with the track. Every use below copes with it being null.
	 */
	private transient TrackDataSource dataSource;

	private boolean blocked = false;

	private List<PositionOnTrack> positionsOnTrack = new ArrayList<>();

	void addPositionOnTrack(PositionOnTrack pos) {
		positionsOnTrack.add(pos);
	}

	public List<PositionOnTrack> getPositionsOnTrack() {
		// A read-only view. Entries are added only through addPositionOnTrack in this package.
		return Collections.unmodifiableList(positionsOnTrack);
	}

	/**
	 * Routes the curve's initialization checks and errors through the track, so geometry edits
	 * obey the track's lifecycle and errors are raised by the track.
	 */
	private final CircularCurve curve = new CircularCurve() {
		private static final long serialVersionUID = -4999615610273023212L;

		@Override
		void ensureInitialized() {
			RailwayTrack.this.ensureInitialized();
		}

		@Override
		void ensureNotInitialized() {
			RailwayTrack.this.ensureNotInitialized();
		}

		@Override
		RuntimeException error2(String message) {
			return RailwayTrack.this.error(message);
		}

		@Override
		RuntimeException formatError(String message, Object... params) {
			return RailwayTrack.this.formatError(message, params);
		}
	};

	public RailwayTrack() {
		dataSource = (TrackDataSource) IRailLibraryDataSourceFactory.create(this, true);
	}

	@Deprecated
	public RailwayTrack(final Agent owner, final ShapeDrawMode drawMode, final boolean notReturnToPool, PathDrawingType drawingType,
			Paint paint, double width, MarkupSegment ... segments)
	{
		super(owner, drawMode, notReturnToPool);
		this.drawingType = drawingType;
		this.paint = paint;
		// Plain and dashed lines take the width as given. Every other drawing type goes through
		// setForWidePath instead.
		switch (drawingType) {
			case PATH_DASHEDLINE:
			case PATH_LINE:
				widthValue.setValue(width);
				break;
			default:
				widthValue.setScaledValue(width);
		}
		for (MarkupSegment segment : segments) {
			curve.addSegment(segment);
		}
		dataSource = (TrackDataSource) IRailLibraryDataSourceFactory.create(this, true);
	}


	@MireMexInternalAPI
	public TrackDataSource getDataSource() {
		return dataSource;
	}

	@Override
	void setDefaultFill() {
		// Invalid tracks are shown in red through the same path as a user color change.
		setColor(UtilitiesColor.red);
	}

	/**
	 * Turns track into the blocked state.
	 */
	public void block() {
		setBlocked(true);
	}


	/**
	 * Turns track into the unblocked state.
	 */
	public void unblock() {
		setBlocked(false);
	}

	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * The data source is required only when the state actually changes. Setting the same state
	 * again is a no-op even without Rail Library.
	 */
	public void setBlocked(boolean blocked) {
		if (isBlocked() != blocked) {
			if (dataSource == null) {
				IRailLibraryDataSourceFactory.throwRailLibNotLoadedError();
			}
			// The field is updated before onToggleBlock so the data source already sees the new
			// state when notified.
			this.blocked = blocked;
			dataSource.onToggleBlock();
		}
	}

	public void reserveFor(Agent ... agents) {
		if (dataSource == null) {
			IRailLibraryDataSourceFactory.throwRailLibNotLoadedError();
		}
		dataSource.reserveFor(agents);
	}

	public void addToReservations(Agent ... agents) {
		if (dataSource == null) {
			IRailLibraryDataSourceFactory.throwRailLibNotLoadedError();
		}
		dataSource.addToReservations(agents);
	}

	public void removeFromReservations(Agent ... agents) {
		if (dataSource == null) {
			IRailLibraryDataSourceFactory.throwRailLibNotLoadedError();
		}
		dataSource.removeFromReservations(agents);
	}

	public List<Agent> reservations() {
		return dataSource == null ? Collections.emptyList() : dataSource.getReservations();
	}

	/**
	 * Returns false only if the Rail Library data source reports the track as unavailable for <code>agent</code>.
	 */
	public boolean isAvailableFor(Agent agent) {
		// Without a data source the track counts as available to any agent.
		if (dataSource != null && !dataSource.isAvailableFor(agent)) {
			return false;
		} else {
			return true;
		}
	}

	public void cancelReservation() {
		if (dataSource != null) {
			dataSource.cancelReservation();
		}
	}

	public RailwaySwitch getStartSwitch() {
		return startSwitch;
	}

	void setStartSwitch(RailwaySwitch startSwitch) {
		this.startSwitch = startSwitch;
	}

	public RailwaySwitch getEndSwitch() {
		return endSwitch;
	}

	void setEndSwitch(RailwaySwitch endSwitch) {
		this.endSwitch = endSwitch;
	}

	public List<Agent> getTrains() {
		return dataSource == null ? Collections.emptyList() : dataSource.getTrains();
	}

	/**
	 * Returns the end switch if the passed switch is the start switch, otherwise returns the start switch.
	 */
	public RailwaySwitch getOtherSwitch(RailwaySwitch railwaySwitch) {
		// If the passed switch is neither end, the start switch is returned. If both ends are the
		// same switch, that switch is returned.
		return startSwitch == railwaySwitch ? endSwitch : startSwitch;
	}

	/**
	 * Returns switch at the end of the track if sw=true, or at the start if sw=false
	 */
	public RailwaySwitch getSwitch(boolean sw) {
		return sw ? endSwitch : startSwitch;
	}

	@Override
	void doInitialize() {
		// Base initialization runs before the curve is initialized.
		super.doInitialize();
		curve.initialize();
	}

	public PathDrawingType getDrawingType() {
		return drawingType;
	}

	public void setDrawingType(PathDrawingType drawingType) {
		// Drawing type may change only before initialization.
		ensureNotInitialized();
		this.drawingType = drawingType;
	}

	/**
	 * Sets the color of the track.
	 * @param color
	 */
	public void setColor(Color color) {
		setColor((Paint) color);
	}

	/**
	 * Sets the paint (color or texture) of the track.
	 */
	public void setColor(Paint newPaint) {
		// Objects.equals lets null be set and compared. An unchanged paint leaves FLAG_COLOR
		// unset, so nothing is re-sent.
		if (Objects.equals(newPaint, paint)) {
			return;
		}
		this.paint = newPaint;
		setFlag(PresentationUtils.FLAG_COLOR);
	}

	public Color getColor() {
		// A Texture paint yields null here. getTexture yields null for a Color.
		return paint instanceof Color ? (Color) paint : null;
	}

	public Texture getTexture() {
		return paint instanceof Texture ? (Texture) paint : null;
	}

	@Deprecated
	public void setWidth(double width) {
		widthValue.setValue(width);
		setFlag(PresentationUtils.FLAG_WIDTH);
	}

	public void setWidth(double width, LengthUnits units) {
		widthValue.setValue(width, units);
		setFlag(PresentationUtils.FLAG_WIDTH);
	}

	/**
	 * Returns the width of the path in pixels. For railroad the stored width is doubled.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getWidth() {
		double width = widthValue.getPixels(this);
		// Only railroad is doubled. For example, 15 px stored is reported as 30 px, and this
		// doubled value is what goes into "stroke-width".
		if (drawingType == AgentConstants.PATH_RAILROAD) {
			width *= 2;
		}
		return width;
	}

	public double getWidth(LengthUnits units) {
		return widthValue.getValue(this, units);
	}

	@Override
	public boolean contains(double x, double y) {
		// Default tolerance is squared: 1e-08 equals an eps of 1e-4.
		return containsSq(x, y, 1e-08);
	}

	public boolean contains(double x, double y, double eps) {
		return containsSq(x, y, UtilitiesMath.sqr(eps));
	}

	/**
	 * @param epsSq tolerance in units^2
	 */
	public boolean containsSq(double x, double y, double epsSq) {
		return curve.containsSq(x, y, epsSq);
	}

	public void startDrawing(double x, double y, double z) {
		curve.startDrawing(x, y, z);
	}

	public void lineTo(double x, double y, double z) {
		curve.lineTo(x, y, z);
	}

	public void arcTo(double cx, double cy, double ax, double ay, double a1, double a2) {
		curve.arcTo(cx, cy, ax, ay, a1, a2);
	}

	Point startPoint() {
		// Curve coordinates exclude the level height. Every point handed out is shifted by
		// offsetByLevelZ.
		Point point = curve.getStartPoint(null);
		offsetByLevelZ(point);
		return point;
	}

	Point endPoint() {
		Point point = curve.getEndPoint(null);
		offsetByLevelZ(point);
		return point;
	}

	public void addSegment(MarkupSegment segment) {
		curve.addSegment(segment);
	}

	public int getSegmentCount() {
		return curve.getSegmentCount();
	}

	public MarkupSegment getSegment(int index) {
		return curve.getSegment(index);
	}

	/**
	 * Iterates over segments.
	 */
	@Override
	public Iterator<MarkupSegment> iterator() {
		return curve.iterator();
	}

	/**
	 * Full length of curve that corresponds the track. Measured in pixels.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public final double length() {
		return curve.length();
	}

	/**
	 * Full length of curve that corresponds the track. Measured in <code>units</code>.
	 */
	public final double length(LengthUnits units) {
		// Pixel length converted through the space's scale. For example, 100 px becomes 10 m at 10
		// px per meter.
		return getSpace().toLengthUnits(length(), units);
	}

	public Position getPositionAtOffset(double offset, Position position) {
		Position result = curve.getPositionAtOffset(offset, position);
		offsetByLevelZ(result);
		return result;
	}

	/**
	 * Measures nearest position on curve.
	 * @param foundPoint the object the found nearest point is written into.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getNearestPoint(double x, double y, Point foundPoint) {
		double result = curve.getNearestPoint(x, y, foundPoint);
		// Only foundPoint is shifted by the level height. The returned pixel value comes straight
		// from the curve.
		offsetByLevelZ(foundPoint);
		return result;
	}

	public double getNearestPoint(double x, double y, LengthUnits units, Point foundPoint) {
		// Converts the pixel result through the space's scale into units.
		return getSpace().toLengthUnits(getNearestPoint(x, y, foundPoint), units);
	}

	/**
	 * Measures nearest position on curve.
	 * @param foundPoint the object the found nearest point is written into.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getNearestPoint(double x, double y, double z, Point foundPoint) {
		double result = curve.getNearestPoint(x, y, z, foundPoint);
		offsetByLevelZ(foundPoint);
		return result;
	}

	public double getNearestPoint(double x, double y, double z, LengthUnits units, Point foundPoint) {
		return getSpace().toLengthUnits(getNearestPoint(x, y, z, foundPoint), units);
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getNearestPointOnRay(double rx, double ry, double dx, double dy, Point foundPoint) {
		double result = curve.getNearestPointOnRay(rx, ry, dx, dy, foundPoint);
		offsetByLevelZ(foundPoint);
		return result;
	}

	public double getNearestPointOnRay(double rx, double ry, double dx, double dy, LengthUnits units, Point foundPoint) {
		return getSpace().toLengthUnits(getNearestPointOnRay(rx, ry, dx, dy, foundPoint), units);
	}

	/**
	 * Converts the track into a Path3D object.
	 */
	public Path3D toPath3D() {
		return curve.toPath3D();
	}

	/**
	 * Returns true if there are no cars on the track. Always true if Rail Library is not used.
	 */
	public boolean isEmpty() {
		return dataSource == null ? true : dataSource.isEmpty();
	}

	/**
	 * Returns the number of cars on the track. Always 0 if Rail Library is not used.
	 */
	public int nCars() {
		return dataSource == null ? 0 : dataSource.getNCars();
	}

	@Deprecated
	public int getNCars() {
		return nCars();
	}

	/**
	 * Returns a train agent at the start of the track. Always null if Rail Library is not used.
	 */
	public Agent getFirstCar() {
		return dataSource == null ? null : dataSource.getFirstCar();
	}

	/**
	 * Returns a train at the end of the track. Always null if Rail Library is not used.
	 */
	public Agent getLastCar() {
		return dataSource == null ? null : dataSource.getLastCar();
	}

	/**
	 * Returns the agent located at the given 0-based position on the track (0 corresponds to the first car). Always
	 * null if Rail Library is not used.
	 *
	 * @param pos the given position on the track
	 */
	public Agent getCar(int pos) {
		return dataSource == null ? null : dataSource.getCar(pos);
	}

	/**
	 * Returns the track's cars. Always empty if Rail Library is not used.
	 */
	public List<Agent> getCars() {
		return dataSource == null ? Collections.emptyList() : dataSource.getCars();
	}

	/**
	 * Returns the free address space of the beginning or end of a track. Always +Infinity if Rail Library is not used.
	 */
	public double getFreeSpace(boolean begin) {
		// With no data source, both ends report unlimited free space.
		return dataSource == null ? Double.POSITIVE_INFINITY : dataSource.getFreeSpace(begin);
	}

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		// Bounds are the union of segment bounds, widened by the stored width on every side. For a
		// railroad this is half the drawn width, since getWidth doubles it: a stored 15 px grows
		// each side by 15 px while the drawn track is 30 px wide.
		BoundingRectangle r = new BoundingRectangle();
		curve.segments.forEach(segment -> r.add(segment.getBoundingRectangle()));
		double halfWidth = widthValue.getPixels(this);
		r.add(r.getMinX() - halfWidth, r.getMinY() - halfWidth);
		r.add(r.getMaxX() + halfWidth, r.getMaxY() + halfWidth);
		return r;
	}

	@Override
	protected String getSvgElementName() {
		switch (drawingType) {
			case PATH_DASHEDLINE:
				return "MarkupPathDashline";
			case PATH_ROAD:
				return "MarkupPathRoad";
			case PATH_RAILROAD:
				return "MarkupPathRailroad";
			case PATH_CONVEYOR:
				return "MarkupPathConveyor";
			case PATH_LINE:
			default:
				return "MarkupPathLine";
		}
	}

	@Override
	protected void collectAttributes(List<String> keys, List<String> values) {
		super.collectAttributes(keys, values);

		// Each attribute group is emitted only when its flag is set, so unchanged properties are
		// not repeated.
		if (hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
			PresentationUtils.addAttribute(keys, values, "d", curve.buildSvgPath());
			PresentationUtils.addAttribute(keys, values, "bidirectional", true);
			PresentationUtils.addAttribute(keys, values, "draw-source", false);
			PresentationUtils.addAttribute(keys, values, "draw-target", false);
			PresentationUtils.addAttribute(keys, values, "3d-d", curve.buildSegmentString());
			PresentationUtils.addAttribute(keys, values, "3d-z", getOutsideLevelZ());
		}
		if (hasFlag(PresentationUtils.FLAG_WIDTH)) {
			PresentationUtils.addAttribute(keys, values, "stroke-width", getWidth());
		}
		// Paint is sent as "stroke" only for plain and dashed lines. The other drawing types never
		// emit it.
		if ((drawingType == AgentConstants.PATH_LINE || drawingType == AgentConstants.PATH_DASHEDLINE) && hasFlag(PresentationUtils.FLAG_COLOR)) {
			PresentationUtils.addAttribute(keys, values, "stroke", paint);
		}
	}

	@Override
	@MireMexInternalAPI
	public Position getCenter(Position center) {
		// The center is the point at half the curve length, not the bounding-box middle.
		return getPositionAtOffset(length() / 2, center);
	}
}
