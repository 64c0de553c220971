package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Fixed-offset spur (Split or Merge) of a {@link ConveyorPath}.
 * The main {@code offset} defines the place of the split or merge along the path, while the
 * paired {@link ConveyorPortImpl} connects the other path.
 */
public class ConveyorSpur<T extends Agent> extends ConveyorPathPart<T> implements AbstractPositionalMarkup, NetworkPort {
	/**
	 * Spurs are serialized with their conveyor; `pairedPort` is transient, so default Java
	 * serialization leaves it null.
	 */
	private static final long serialVersionUID = -7932555762950855024L;

	/**
	 * These limits keep the angle used in `updateEnterOffset` between 45 and 135 degrees. |sin|
	 * then stays at least about 0.707, so the division there never blows up.
	 */
	private final double quarterPi = Math.PI / 4;
	private final double threeQuarterPi = 3 * Math.PI / 4;
	
	/**
	 * The side of the main belt the spur sits on. It sets the sign of the sideways shift in
	 * `getXYZ`, `buildSegments` and the angle clamping.
	 */
	private boolean onRightSide;

	private Paint lineColor = ColorConstants.markupDefaultConveyorSpurLineColor;
	private Paint fillColor = ColorConstants.markupDefaultConveyorSpurFillColor;

	/**
	 * Measured along the main belt in 3D path length and clamped to [0, `conveyor.length()`]. Only
	 * `doInitialize`, `setPairedPort` and `setOffset` recompute it.
	 */
	private double itemEnterOffset;

	private SpurTransition transition = null;
	private transient MarkupPort pairedPort;

	/**
	 * Empty here, used to hold area polyline.
	 */
	private List<MarkupSegment> segments;

	/*package*/ ConveyorSpur(ConveyorPath<? extends T> conveyor) {
		super(conveyor);
	}

	/*package*/ ConveyorSpur(ConveyorPath<? extends T> conveyor, double offset, boolean onRightSide) {
		this(conveyor, null, true, offset, onRightSide, ColorConstants.markupDefaultConveyorSpurLineColor, ColorConstants.markupDefaultConveyorSpurFillColor);
	}

	public ConveyorSpur(ConveyorPath<? extends T> conveyor, ShapeDrawMode drawMode, boolean visible, double offset, boolean onRightSide, Paint lineColor, Paint fillColor) {
		super(conveyor, drawMode, visible, offset);
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.onRightSide = onRightSide;
	}

	/**
	 * Builds the transition lazily. With no connected path it leaves `transition` null, so
	 * `getTransition` may return null.
	 */
	private void validateParameters() {
		ConveyorPath modeledConveyor = getConnectedPath();
		if (modeledConveyor == null) {
			return;
		}

		// The transition copies the main belt's current maximum speed as both its maximum and its
		// initial speed.
		double currSpeed = conveyor.getMaxSpeed(SpeedUnits.MPS);
		ensureInitialized();
		// `itemEnterOffset` must already be set, because the single straight segment ends at that
		// point on the main belt.
		MarkupSegmentLine area = createEntryLine(modeledConveyor);
		transition = new SpurTransition(modeledConveyor);

		transition.setOwner(getSpace());

		transition.setDrawMode(getDrawMode());
		transition.standalone = false;
		transition.setMaxSpeed(currSpeed, SpeedUnits.MPS);
		transition.setInitialSpeed(currSpeed, SpeedUnits.MPS);

		transition.addSegment(area);
		transition.setType(ConveyorType.CONVEYOR_TYPE_ROLLER);
		transition.setBidirectional(true);
		transition.setNetwork(getNetwork());
		transition.initializeInternal();
	}

	/**
	 * Creates a line from merge/split connected edge position to {@link #itemEnterOffset}.
	 * <p>
	 * 合成／分離の結合エッジの位置から {@link #itemEnterOffset} までのラインを生成します。
	 */
	private MarkupSegmentLine createEntryLine(ConveyorPath<?> connectedConveyor) {
		// The connected path touches the paired port either with its source (its start) or with
		// its end. That touching end becomes the start of the line.
		Position conveyorPos = connectedConveyor.getSource() == pairedPort ? connectedConveyor.getStartPosition() : connectedConveyor.getEndPosition();
		Position entryPoint = conveyor.getPositionAtOffset(itemEnterOffset, null);

		// Each z is taken relative to its own path's base Z.
		return new MarkupSegmentLine(conveyorPos.x, conveyorPos.y, conveyorPos.z - connectedConveyor.getBaseZ(),
				entryPoint.x, entryPoint.y, entryPoint.z - conveyor.getBaseZ());
	}

	/**
	 * Returns the ConveyorPath connected to the spur if exists
	 * @return ConveyorPath connected, null if no connections
	 */
	@MireMexInternalAPI
	public ConveyorPath<?> getConnectedPath() {
		// Only a `ConveyorPortImpl` pairing yields a path. Any other port type counts as
		// unconnected.
		if (this.pairedPort == null || !(this.pairedPort instanceof ConveyorPortImpl)) {
			return null;
		}

		List connections = ((ConveyorPortImpl) pairedPort).getConnections();

		if (connections.isEmpty()) {
			return null;
		}

		// Only the first connection is considered.
		return (ConveyorPath) connections.get(0);
	}

	/**
	 * @return true if this spur is on the right side of the conveyor
	 */
	public boolean isOnRightSide() {
		return onRightSide;
	}

	public void setOnRightSide(boolean onRightSide) {
		this.onRightSide = onRightSide;
	}

	/**
	 * Returns position on the main conveyor belt where separate item enters this spur's transition in case of a merge,
	 * or where item moved from the transition goes to the paired connector in case of a split.
	 * Position is measured from the start of the conveyor.
	 */
	@MireMexInternalLibraryAPI
	public double getItemEnterOffset() {
		return itemEnterOffset;
	}

	/**
	 * Returns position on the main conveyor belt where separate item enters this spur's transition in case of a merge,
	 * or where item moved from the transition goes to the paired connector in case of a split.
	 * Position is measured from the start of the conveyor.
	 */
	@MireMexInternalLibraryAPI
	public double getItemEnterOffset(LengthUnits unit) {
		return owner.toLengthUnits(getItemEnterOffset(), unit);
	}

	/**
	 * Returns length of this spur's transition between itemEnterOffset and paired connector of this spur.
	 */
	@MireMexInternalLibraryAPI
	public double getMergeLength() {
		return getTransition().length();
	}

	/**
	 * Returns length of this spur's transition between itemEnterOffset and paired connector of this spur.
	 */
	@MireMexInternalLibraryAPI
	public double getMergeLength(LengthUnits unit) {
		return owner.toLengthUnits(getMergeLength(), unit);
	}

	/**
	 * Returns the angle between the direction of this spur's transition and
	 * the direction of the main conveyor path at offset, radians, normalized to [-PI, PI)
	 */
	@MireMexInternalLibraryAPI
	public double getConnectionAngle() {
		// Returns 0 when no path is connected.
		if (getTransition() == null) {
			return 0.0;
		}
		// For a split the transition direction is reversed by PI before being compared with the
		// belt direction at the spur offset.
		double phi0 = isMerge() ? transition.getStartPosition().rotation :  transition.getStartPosition().rotation + Math.PI;
		double angle = phi0 - conveyor.getPositionAtOffset(getOffset(), null).rotation;
		angle = normalizeAngle(angle);

		return angle;
	}

	@Override
	public void setPairedPort(MarkupPort pairedPort) {
		// This early return also stops the recursion when the other port calls back into this
		// method.
		if (this.pairedPort == pairedPort) {
			return;
		}

		if (this.pairedPort != null && pairedPort != null) {
			throw formatError(ErrorMessages.PORT_ALREADY_PAIRED, getFullName(), this.pairedPort.getFullName());
		}

		// A spur whose network has related networks cannot be re-paired.
		if (this.network != null && this.network.hasRelatedNetworks()) {
			throw formatError(ErrorMessages.SPUR_NETWORK_CONFLICT, getFullName());
		}

		// The field is cleared before notifying the old port. A call back with null then finds the
		// ports equal and returns at once.
		if (this.pairedPort != null) {
			MarkupPort oldPort = this.pairedPort;
			this.pairedPort = null;
			oldPort.setPairedPort(null);
		}

		// The field is assigned before notifying the new port. Its call back with this spur then
		// hits the early return.
		this.pairedPort = pairedPort;
		transition = null;
		segments = null;

		if (this.pairedPort != null) {
			this.pairedPort.setPairedPort(this);
		}

		// Runs after every pairing change once the conveyors are initialized (a pairing made
		// before, as a model's creation makes it, is measured in doInitialize), including
		// unpairing, when the enter offset falls back to the plain spur offset.
		if (initialized) {
			updateEnterOffset();
		}
	}

	/** The network initializes its spurs after its conveyors, whose geometry the enter offset reads. */
	@Override
	void doInitialize() {
		super.doInitialize();
		updateEnterOffset();
	}

	@MireMexInternalLibraryAPI
	public ConveyorPath<T> getTransition() {
		// Built on first use. It stays null while no path is connected.
		if (transition == null) {
			validateParameters();
		}
		return transition;
	}

	/**
	 * Recalculates {@link #itemEnterOffset} according to the parameters of the main conveyor belt and this spur's.
	 */
	private void updateEnterOffset() {
		// An unconnected spur enters items exactly at its own offset.
		if (!isMerge() && !isSplit()) {
			this.itemEnterOffset = conveyor.getOffset3D(getOffset());
			return;
		}

		double currentOffset = 0;

		ConveyorPath spurConveyor = getConnectedPath();
		// In both cases `phi0` points along the connected path toward the main belt.
		double phi0 = isMerge() ? spurConveyor.getEndPosition().rotation : spurConveyor.getStartPosition().rotation + Math.PI;

		double angle = phi0 - conveyor.getPositionAt2DOffset(getOffset(), null).rotation;

		angle = normalizeAngle(angle);

		// The clamped angle takes its sign from the side. The result ignores that sign, since only
		// |sin| and cos enter the formula.
		double direction = onRightSide ? -1 : 1;
		if (Math.abs(angle) < quarterPi){
			angle = direction * quarterPi;
		}

		if (Math.abs(angle) > threeQuarterPi){
			angle = direction * threeQuarterPi;
		}
		double R1 = conveyor.getWidth(LengthUnits.METER);
		double R2 = spurConveyor.getWidth(LengthUnits.METER);

		// This is the along-belt shift of the entry point, in meters. With both widths 1 m: at
		// PI/2 it is 0, at PI/4 it is +1 m, at 3PI/4 it is -1 m.
		currentOffset = Math.abs(0.5 * (R1 + R2) / Math.sin(angle)) * Math.cos(angle);
		// The shift is converted to pixels before it is added to the 3D offset.
		double newOffset = conveyor.getOffset3D(offset) + owner.toPixels(currentOffset, LengthUnits.METER);

		itemEnterOffset = Math.min(conveyor.length(), Math.max(0, newOffset));
	}

	/**
	 * Adds or subtracts 2*PI only once, so only inputs within [-3PI, 3PI) land in [-PI, PI). For
	 * example 3PI/2 becomes -PI/2 and PI becomes -PI.
	 */
	private double normalizeAngle(double angle) {
		angle = angle >= 1 * Math.PI ? angle - 2 * Math.PI : angle;
		angle = angle < -1 * Math.PI ? angle + 2 * Math.PI : angle;
		return angle;
	}

	@Override
	public void setOffset(double offset, LengthUnits unit) {
		super.setOffset(offset, unit);
		updateEnterOffset();
		segments = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MarkupPort getPairedPort() {
		return pairedPort;
	}

	@Override
	public Point getXYZ() {
		// The spur point lies half the belt line width to one side, at +PI/2 from the belt
		// direction on the right and -PI/2 on the left. For rotation 0, line width 10 and the
		// right side, it is (x, y + 5).
		int direction = onRightSide ? 1 : -1;	// 1 if right positive, -1 opposite
		Position p = getConveyor().getPositionAtOffset(getOffset(), null);
		double rotation = p.getRotation() + (direction * (Math.PI / 2));
		double gap = 0.5 * conveyor.getLineWidth();
		double deltaX = gap * Math.cos(rotation);
		double deltaY = gap * Math.sin(rotation);
		return new Point(p.x + deltaX, p.y + deltaY);
	}

	@Override
	public double getX() {
		return getXYZ().getX();
	}

	@Override
	public double getY() {
		return getXYZ().getY();
	}

	@Override
	public double getZ() {
		return getXYZ().getZ();
	}

	@Override
	public double getNearestPoint(Point p, Point nearest) {
		if (nearest != null) {
			nearest.setLocation(getXYZ());
		} else {
			nearest = getXYZ();
		}

		return nearest.distance2D(p);
	}

	@Override
	public Point randomPointInside(Random rnd, Point point) {
		if (point != null) {
			point.setLocation(getXYZ());
		} else {
			point = getXYZ();
		}
		return point;
	}

	@Override
	public boolean contains(double x, double y) {
		Point point = getXYZ();
		// Only an exact match with the spur point counts; no tolerance is applied.
		if (point.x == x && point.y == y) {
			return true;
		} else {
			return false;
		}
	}

	public void setLineColor(Paint lineColor) {
		// The stroke flag is raised only when the paint actually changes.
		if (Objects.equals(lineColor, this.lineColor)) {
			return;
		}
		this.lineColor = lineColor;
		setFlag(PresentationUtils.FLAG_STROKE);
	}


	public void setFillColor(Paint fillColor) {
		if (Objects.equals(fillColor, this.fillColor)) {
			return;
		}
		this.fillColor = fillColor;
		setFlag(PresentationUtils.FLAG_FILL);
	}

	public Color getLineColor() {
		// Returns null when the paint is a `Texture`. `getLineTexture` returns the opposite, and
		// any other `Paint` kind gives null from both.
		return lineColor instanceof Color ? (Color) lineColor : null;
	}

	public Texture getLineTexture() {
		return lineColor instanceof Texture ? (Texture) lineColor : null;
	}

	public Color getFillColor() {
		return fillColor instanceof Color ? (Color) fillColor : null;
	}

	public Texture getFillTexture() {
		return fillColor instanceof Texture ? (Texture) fillColor : null;
	}

	@MireMexInternalAPI
	public boolean isSplit() {
		// An unconnected spur is neither a split nor a merge. Any connected spur that is not a
		// merge is a split.
		if (getConnectedPath() == null) {
			return false;
		}
		return !isMerge();
	}

 @MireMexInternalAPI
	public boolean isMerge() {
		ConveyorPath path = getConnectedPath();

		if (path == null) {
			return false;
		}

		if (path.isBidirectional() && path.getDirection() == ConveyorDirection.CONVEYOR_BACKWARD) {
			//bidirectional path moving backward: merge if the spur is connected to the path's source
			if (path.getSource() == pairedPort) {
				return true;
			}
		} else {
			//if spur connected to the target of the path, that's merge, 
			//otherwise that's split
			if (path.getTarget() == pairedPort) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupConveyorSplitMerge";
	}

	@Override
	protected void collectAttributes(List<String> names, List<String> values) {
		super.collectAttributes(names, values);
		// The outline is built on the first 3D export and reused afterwards.
		if (hasFlag(PresentationUtils.FLAG_3D)) {
			if (segments == null) {
				buildSegments();
			}
			PresentationUtils.addAttribute(names, values, "d", MarkupGeometry.buildPathString(segments));
			PresentationUtils.addAttribute(names, values, "3d-d", MarkupGeometry.buildPathString3D(segments));
			PresentationUtils.addAttribute(names, values, "3d-area", MarkupGeometry.buildPathString3D(segments));
			PresentationUtils.addAttribute(names, values, "3d-line-width", 1);
			// The 3D height is one eighth of the belt line width.
			PresentationUtils.addAttribute(names, values, "3d-z-height", conveyor.getLineWidth() * 0.125);
			PresentationUtils.addAttribute(names, values, "3d-z", getBaseZ());
		}
		if (hasFlag(PresentationUtils.FLAG_FILL)) {
			PresentationUtils.addAttribute(names, values, "fill", fillColor);
		}
		if (hasFlag(PresentationUtils.FLAG_STROKE)) {
			PresentationUtils.addAttribute(names, values, "stroke", lineColor);
		}
	}

	/**
	 * Builds a closed outline from the belt-side boundary and the far boundary. The far boundary
	 * is either the line across the paired path's end or, when unpaired, a parallel at 1.5 widths.
	 * The order is: back, exit line, far boundary reversed, entry line.
	 */
	private void buildSegments() {
		MarkupSegmentLine directionLine = null;
		List<MarkupSegment> paired = null;
		// The "direction" determines the sign of the transformation.
		// It equals 1 if the spur is on the right side of the conveyor, -1 otherwise
		double direction = onRightSide ? 1 : -1;
		double am = 0;
		double at = 0;

		if (pairedPort != null) {
			// Assumes a `ConveyorPortImpl` with at least one outgoing or incoming path.
			ConveyorPortImpl p = (ConveyorPortImpl)pairedPort;
			boolean isOutgoingConnection = p.getOutgoingPaths().size() > 0 ;
			ConveyorPath pairedPath = isOutgoingConnection ?
					(ConveyorPath) p.getOutgoingPaths().get(0) :
					(ConveyorPath) p.getIncomingPaths().get(0);
			Position pathPosition = isOutgoingConnection ?
					pairedPath.getStartPosition() :
					pairedPath.getEndPosition();
			// z is made relative to the spur's base Z, because the base is exported separately as
			// `3d-z`.
			pathPosition.z -= getBaseZ();
			double phi0 = pathPosition.rotation; // freeze value
			double dir = isOutgoingConnection ? -1 : 1;
			// The two end points lie half the paired path's line width to each side of its end.
			// `dir` and `direction` fix which point comes first.
			double phi1 = phi0 - dir * direction * Math.PI / 2;
			double phi2 = phi0 + dir * direction * Math.PI / 2;
			double halfConveyorWidth = pairedPath.getLineWidth() / 2;
			double x3 = halfConveyorWidth * Math.cos(phi1) + pathPosition.x;
			double y3 = halfConveyorWidth * Math.sin(phi1) + pathPosition.y;
			double x4 = halfConveyorWidth * Math.cos(phi2) + pathPosition.x;
			double y4 = halfConveyorWidth * Math.sin(phi2) + pathPosition.y;

			paired = new ArrayList<>();

			directionLine = new MarkupSegmentLine(x3, y3, pathPosition.z, x4, y4, pathPosition.z);
			paired.add(directionLine);

			// With W = 10: at a connection angle of PI/2, `am` = `at` = 10. At PI, `am` = 0 and
			// `at` = 10. At 0, `am` = 10 and `at` = 0.
			double cosine = -Math.cos(getConnectionAngle());
			// ∆Am (Delta Am) - extent of the outline after the spur offset.
			double angle = cosine;
			if (angle <= 0) {
				angle = 0;
			}
			am = pairedPath.getLineWidth() -  pairedPath.getLineWidth() * angle;
			// ∆At (Delta At) - extent of the outline before the spur offset.
			angle = cosine;
			if (angle >= 0) {
				angle = 0;
			} else {
				angle = -angle;
			}
			at = pairedPath.getLineWidth() -  pairedPath.getLineWidth() * angle;
		} else {
			am = at = conveyor.getLineWidth();
		}

		double W = conveyor.getLineWidth();
		double fromOffset = getOffset() - at;
		double toOffset = getOffset() + am;

		// Create a temporary list for the baseline calculation so we don't modify the object's geometry
		List<MarkupSegment> tempSegments = new ArrayList<>();
		for (int i = 0; i < conveyor.getSegmentCount(); i++) {
			tempSegments.add(conveyor.getSegment(i));
		}

		// Create the inner boundary (The outline of the conveyor)
		List<MarkupSegment> back = MarkupGeometry.offsetSegments(tempSegments, direction * 0.5 * W);
		CircularCurveImpl segs = new CircularCurveImpl(tempSegments);

		// Belt offsets differ from offsets along the shifted curve on bends, so both ends are
		// mapped first.
		back = MarkupGeometry.trimSegments(back, MarkupGeometry.mapOffset(fromOffset, segs, back), MarkupGeometry.mapOffset(toOffset, segs, back));

		if (pairedPort == null) {
			// Create the outer boundary (Only if the spur is unpaired)
			List<MarkupSegment> outer = MarkupGeometry.offsetSegments(tempSegments, direction * 1.5 * W);
			paired = MarkupGeometry.trimSegments(outer, MarkupGeometry.mapOffset(fromOffset, segs, outer), MarkupGeometry.mapOffset(toOffset, segs, outer));
		}

		// Close the outline between the two boundaries
		MarkupSegmentLine entry =  MarkupGeometry.connectLine(paired.get(0).getStart(null), back.get(0).getStart(null));
		MarkupSegmentLine exit = MarkupGeometry.connectLine(back.get(back.size() - 1).getEnd(null), paired.get(paired.size() - 1).getEnd(null));
		List<MarkupSegment> reversedPaired = MarkupGeometry.reverseSegments(paired);

		segments = new ArrayList<>();
		segments.addAll(back);
		MarkupGeometry.appendLine(segments, exit);
		segments.addAll(reversedPaired);
		MarkupGeometry.appendLine(segments, entry);
	}

	private class SpurTransition extends ConveyorPath<T> {

		private static final long serialVersionUID = 462199665696474355L;
		private final ConveyorPath<?> basePath;

		@MireMexInternalAPI
		SpurTransition(ConveyorPath<?> basePath) {
			super();
			this.basePath = basePath;
		}

		@Override
		public double getGap(LengthUnits unit) {
			return basePath.getGap(unit);
		}

		@Override
		public void setGap(double gap, LengthUnits unit) {
			throw new UnsupportedOperationException();
		}

		@Override
		public double getWidth(LengthUnits unit) {
			return basePath.getWidth(unit);
		}

		@Override
		public void setWidth(double width, LengthUnits unit) {
			throw new UnsupportedOperationException();
		}

		@Override
		public double getLineWidth() {
			return basePath.getLineWidth();
		}

		@Override
		public void setLineWidth(double lineWidth) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getName() {
			return ConveyorSpur.this.getName() + "{" + ConveyorSpur.this.getConveyor().getName() + "}";
		}

		@Override
		public String getFullName() {
			return ConveyorSpur.this.getFullName() + "{" + ConveyorSpur.this.getConveyor().getName() + "}";
		}
	}
}
