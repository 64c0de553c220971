/*
 * Models a point node of a conveyor network: it holds a position, fill and outline paints and the
 * list of attached paths, and answers geometric queries for agents and rendering. Constructors and
 * addConnection register paths and make each path point back at this node as source or target;
 * postInitialize then trims the list and, outside the app runtime, makes it unmodifiable, so
 * connections and setXYZ belong before initialization. Incoming and outgoing paths are derived by
 * filtering that one list on each path's target or source. Paint setters raise presentation flags
 * that collectAttributes reads to emit attributes, and buildOutlineSegments orders the attached
 * path ends by angle to draw the outline around the node.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

public abstract class ConveyorNode<T extends Agent> extends ConveyorMarkupElement<T> implements AbstractPositionalMarkup, INode<ConveyorNode<?>, ConveyorPath<?>> {
	private static final long serialVersionUID = -5413080275530911173L;
	
	protected double posX;
	protected double posY;
	protected double posZ;
	
	protected Paint fillPaint = null;
	protected Paint linePaint = ColorConstants.markupDefaultNetwork;
	
	// paths register themselves here before initialization, so the list has to stay mutable until then
	protected transient List<ConveyorPath<?>> paths = new ArrayList<>();
	
	protected List<MarkupSegment> segments;
	
	protected ConveyorNode() {
	}
	
	protected ConveyorNode(Agent owner, ShapeDrawMode shapeDrawMode, boolean transform3d) {
		super(owner, shapeDrawMode, transform3d);
	}
	
	/**
	 * Places the node, then attaches each given path end; addConnection makes this node the path's
	 * source for a BEGIN end and its target for any other end.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected ConveyorNode(Agent owner, ShapeDrawMode shapeDrawMode, boolean transform3d, double x, double y, double z, final PathEnd<ConveyorPath<?>>... attachments) {
		super(owner, shapeDrawMode, transform3d);
		setXYZ(x, y, z);
		for (PathEnd<?> pe : attachments) {
			addConnection((ConveyorPath) pe.getPath(), pe.getType());
		}
	}
	
	/**
	 * Same as the attaching constructor, but also sets both paints before the paths are connected.
	 */
	protected ConveyorNode(Agent owner, ShapeDrawMode shapeDrawMode, boolean transform3d, double x, double y, double z, final Paint fillPaint, final Paint outlinePaint, final PathEnd<ConveyorPath<?>>... attachments) {
		super(owner, shapeDrawMode, transform3d);
		setXYZ(x, y, z);
		this.fillPaint = fillPaint;
		this.linePaint = outlinePaint;
		for (PathEnd<?> a : attachments) {
			addConnection((ConveyorPath) a.getPath(), a.getType());
		}
	}
	
	@Override
	public ConveyorNetwork getNetwork() {
		return super.getNetwork();
	}
	
	@Override
	public double getX() {
		return posX;
	}
	
	@Override
	public double getY() {
		return posY;
	}

	@Override
	public final double getZ() {
		return posZ;
	}
	
	/**
	 * Writes the node's coordinates into target, allocating a Point when it is null, then passes
	 * the point through addBaseZ, so the returned z can differ from the raw value getZ returns.
	 */
	public Point getXYZ(Point target) {
		if (target == null)
			target = new Point();
		
		target.setLocation(posX, posY, posZ);
		
		addBaseZ(target);
		
		return target;
	}
	
	public void setXYZ(double x, double y, double z) {
		// Position is fixed once the node is initialized; ensureNotInitialized guards any later
		// move.
		ensureNotInitialized();
		posX = x;
		posY = y;
		posZ = z;
	}
	
	@Override
	void doInitialize() {
		super.doInitialize();
	}
	
	/**
	 * Builds a new list on each call, so a path whose source and target are both this node appears
	 * in both the incoming and the outgoing list.
	 */
	public List<ConveyorPath<?>> getIncomingPaths() {
		return paths.stream().filter(path -> path.getTarget() == this).collect(Collectors.toList());
	}
	
	public List<ConveyorPath<?>> getOutgoingPaths() {
		return paths.stream().filter(path -> path.getSource() == this).collect(Collectors.toList());
	}
	
	@Override
	public int getConnectionsCount() {
		return paths.size();
	}
	
	@Override
	public ConveyorPath<?> getConnection(int index) {
		return paths.get(index);
	}
	
	/**
	 * Returns the field itself: before postInitialize it is the mutable list, afterwards it may be
	 * the unmodifiable wrapper.
	 */
	public List<ConveyorPath<?>> getConnections() {
		return paths;
	}
	
	@Override
	public void addConnection(ConveyorPath<?> conveyorPath, PathEndType end) {
		// A path already listed is ignored entirely, so its end is not reassigned even when a
		// different end type is passed.
		if (paths.contains(conveyorPath))
			return;
		
		paths.add(conveyorPath);
		
		if (end == PathEndType.BEGIN) {
			if (conveyorPath.getSource() != this) {
				conveyorPath.setSource(this);
			}
		} else {
			if (conveyorPath.getTarget() != this) {
				conveyorPath.setTarget(this);
			}
		}
	}
	
	boolean removeConnection(ConveyorPath<?> path) {
		return paths.remove(path);
	}
	
	@Override
	public Color getLineColor() {
		// linePaint can hold a Color or a Texture; each getter returns null when the paint is of
		// the other kind or null.
		return linePaint instanceof Color ? (Color) linePaint : null;
	}
	
	@Override
	public Texture getLineTexture() {
		return linePaint instanceof Texture ? (Texture) linePaint : null;
	}
	
	public void setLineColor(Color outlineColor) {
		setLineColor((Paint) outlineColor);
	}
	
	@Override
	public void setLineColor(Paint outlineColor) {
		// Equal paints leave the stroke flag untouched, so collectAttributes emits no redundant
		// stroke attribute.
		if (Objects.equals(outlineColor, linePaint))
			return;
		
		linePaint = outlineColor;
		setFlag(PresentationUtils.FLAG_STROKE);
	}
	
	@Override
	public Color getFillColor() {
		return fillPaint instanceof Color ? (Color) fillPaint : null;
	}
	
	@Override
	public Texture getFillTexture() {
		return fillPaint instanceof Texture ? (Texture) fillPaint : null;
	}
	
	public void setFillColor(Color fillColor) {
		setFillColor((Paint) fillColor);
	}
	
	@Override
	public void setFillColor(Paint fillColor) {
		if (Objects.equals(fillColor, this.fillPaint))
			return;
		
		this.fillPaint = fillColor;
		setFlag(PresentationUtils.FLAG_FILL);
	}
	
	@Override
	public Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
		return ExtAgentContinuous.class;
	}
	
	/**
	 * Interpolates across the node between the end of from and the end of to that touch this node,
	 * reusing pos as scratch for both endpoints before the final values overwrite it.
	 */
	@Override
	@MireMexInternalAPI
	public Position getTransferPositionByPercent(ConveyorPath<?> from, ConveyorPath<?> to, double ratio, final Position p) {
		Position pos = p;
		if (pos == null)
			pos = new Position();
		
		// For each path the end used is its start point when this node is its source, otherwise
		// its end point.
		if (from.getSource() == this) {
			from.getStartPoint(pos);
		} else {
			from.getEndPoint(pos);
		}
		double fpx = pos.x;
		double fpy = pos.y;
		
		if (to.getSource() == this) {
			to.getStartPoint(pos);
		} else {
			to.getEndPoint(pos);
		}
		double tpx = pos.x - fpx;
		double tpy = pos.y - fpy;
		
		// For example, from-end (0,0), to-end (4,2) and ratio 0.5 give (2,1), with rotation
		// atan2(2,4), about 0.46 rad.
		pos.x = fpx + ratio * tpx;
		pos.y = fpy + ratio * tpy;
		// Height comes from the node rather than the path ends, and addBaseZ is applied afterwards
		// as in getXYZ.
		pos.z = getZ();
		
		pos.rotation = Math.atan2(tpy, tpx);
		pos.verticalRotation = 0d;
		
		addBaseZ(pos);
		
		return pos;
	}
	
	//--------------------------
	// Callbacks for the leading and trailing edges of an agent passing this node
	//--------------------------
	
	abstract void onLeadingEdgeEnter(T agent);
	
	abstract void onTrailingEdgeEnter(T agent);
	
	abstract void onLeadingEdgeExit(T agent);
	
	abstract void onTrailingEdgeExit(T agent);
	
	/**
	 * Upper bound on cached positions; buildPositionCache clamps larger or non-positive agent
	 * counts to it.
	 */
	private static final int MAX_POSITION_CACHE_SIZE = 1000;
	/**
	 * Built lazily, replaced only when a longer cache is requested, and shared by every call to
	 * getCachedPosition.
	 */
	private Position[] positionCache = null;

	@Override
	@MireMexInternalAPI
	public void postInitialize() {
		super.postInitialize();
		
		// Once paths is wrapped as unmodifiable, addConnection and removeConnection would throw
		// UnsupportedOperationException; this happens only when the engine does not run in the
		// app.
		if (paths instanceof ArrayList)
			((ArrayList<?>) paths).trimToSize();
		if (!MireMexRuntimePreferences.isMireMexEngineRunsInApp())
			paths = Collections.unmodifiableList(paths);
	}
	
	/**
	 * Render height is one eighth of the widest attached path: widths 4 and 8 give 1.0, and a node
	 * with no paths gives 0.
	 */
	protected double getRenderHeight() {
		return getConnections()
				.stream()
				.mapToDouble(ConveyorPath::getLineWidth)
				.max()
				.orElse(0d) * 0.125;
	}
	
	@Override
	protected void collectAttributes(List<String> names, List<String> values) {
		super.collectAttributes(names, values);
		// Each attribute is written only when its flag is set, for example after setFillColor or
		// setLineColor changed a paint.
		if (hasFlag(PresentationUtils.FLAG_POSITION))
			PresentationUtils.addAttribute(names, values, getX(), getY());
		if (hasFlag(PresentationUtils.FLAG_FILL))
			PresentationUtils.addAttribute(names, values, "fill", fillPaint);
		if (hasFlag(PresentationUtils.FLAG_STROKE))
			PresentationUtils.addAttribute(names, values, "stroke", linePaint);
		if (hasFlag(PresentationUtils.FLAG_3D)) {
			// The reported z is the base z plus the node's own z.
			PresentationUtils.addAttribute(names, values, "3d-z", getBaseZ() + getZ());
			PresentationUtils.addAttribute(names, values, "3d-z-height", getRenderHeight());
		}
	}
	
	/**
	 * Places each attached path end relative to the node, orders the ends counter-clockwise by
	 * angle, then for each neighbouring pair, wrapping from last to first, adds a side line and a
	 * quad joining one path's edge to the next path's. Ends at the same angle compare equal in the
	 * TreeMap, so only one of them is kept.
	 */
	protected List<MarkupSegment> buildOutlineSegments(List<MarkupSegment> outlines) {
		Point center = new Point(0, 0);
		Comparator c = new Comparator() {
			public int compareAngles(Position lastEdge, Position nextEdge) {
				return (int) Math.signum(angleFrom(nextEdge, center) - angleFrom(lastEdge, center));
			}
			
			private double angleFrom(Position lastEdge, Point center) {
				double angle = Math.atan2(lastEdge.y - center.y, lastEdge.x - center.x);
				// Angles are normalised into [0, 2π) with near-zero values snapped to 0, so -π/2
				// becomes 3π/2 and ordering starts from the positive x axis.
				if (MarkupGeometry.isNearZero(angle))
					angle = 0.0;
				else if (angle < 0.0)
					angle += 2 * Math.PI;
				return angle;
			}
			
			@Override
			public int compare(Object o1, Object o2) {
				return compareAngles((Position) o1, (Position) o2);
			}
		};
		TreeMap<Position, ConveyorPath<?>> pairs = new TreeMap<>(c);
		
		getIncomingPaths().forEach(path -> pairs.put(toRelativePosition(path.getEndPosition()), path));
		getOutgoingPaths().forEach(path -> {
			// outgoing paths point away from the node, so their direction is reversed
			Position p = toRelativePosition(path.getStartPosition());
			// With this, the left and right offsets in computeCornerPoints mean the same side for
			// incoming and outgoing paths.
			p.rotation -= Math.PI;
			pairs.put(p, path);
		});
		pairs.keySet().forEach(p -> {});
		Point points = new Point();
		Point incoming = new Point();
		Point outgoing = new Point();
		Point outgoingOutline = new Point();
		Point incomingOutline = new Point();
		Point nestPoint = new Point();
		Point outlineDirection = new Point();
		
		int size = pairs.size();
		Position[] keys = pairs.keySet().toArray(new Position[0]);
		for (int i = 0; i < size; i++) {
			Position first = keys[i];
			// The modulo pairs the last end with the first, closing the outline; with a single
			// path the end pairs with itself.
			Position second = keys[(i + 1) % size];
			final ConveyorPath<?> key = pairs.get(first);
			// Half the line width is the distance from the path's centreline to its edge.
			double weight = key.getLineWidth() / 2;
			
			computeCornerPoints(first, outgoing, nestPoint, weight, false);
			computeCornerPoints(first, outgoingOutline, outlineDirection, weight, true);

			final ConveyorPath<?> key1 = pairs.get(second);
			double weight1 = key1.getLineWidth() / 2;
			computeCornerPoints(second, incoming, incomingOutline, weight1, false);
			computeCornerPoints(second, points, nestPoint, weight1, true);
			MarkupGeometry.addSegment(outlines, MarkupGeometry.lineSegment(outgoing, outgoingOutline));
			MarkupGeometry.addQuad(outlines, outgoingOutline, outlineDirection, incoming, incomingOutline);
		}
		return outlines;
	}
	
	private Position toRelativePosition(Position startPosition) {
		// Changes the given Position in place to coordinates relative to the node and drops z.
		startPosition.x = startPosition.x - posX;
		startPosition.y = startPosition.y - posY;
		startPosition.z = 0;
		
		return startPosition;
	}
	
	private void computeCornerPoints(Position p, Point outgoing, Point direction, double weight, boolean toLeft) {
		computeOffsetPoint(outgoing, p, weight, toLeft);
		projectAlongRotation(direction, p, outgoing);
	}
	
	private static Point computeOffsetPoint(Point target, Position p, double distance, boolean left) {
		// Adding or subtracting π/2 picks the left or right side; rotation 0, distance 2 and left
		// give (x, y+2).
		double angle = p.rotation + (left?1:-1) * Math.PI / 2;
		double cosV = Math.cos(angle);
		double sinV = Math.sin(angle);
		
		target.x = p.x + distance * cosV;
		target.y = p.y + distance * sinV;
		target.z = p.z;
		return target;
	}
	
	private static Point projectAlongRotation(Point unit, Position p, Point position) {
		double forwardAngle = p.rotation;
		double forwardX = Math.cos(forwardAngle);
		double forwardY = Math.sin(forwardAngle);
		
		// The guide point lies a fixed 10 units ahead of the offset point along the path
		// direction.
		double nv = 10;
		unit.x = position.x + nv * forwardX;
		unit.y = position.y + nv * forwardY;
		unit.z = position.z;
		return unit;
	}
	
	@Override
	public double getNearestPoint(Point target, Point outResult) {
		// The node counts as a single point: outResult receives its position and the squared
		// distance to target is returned.
		Point xyz = getXYZ(outResult);
		return xyz.distanceSq(target);
	}
	
	@Override
	public Point randomPointInside(Random random, Point target) {
		// The only point inside is the node position, so random is not used.
		return getXYZ(target);
	}
	
	@Override
	public Position getPosition(int agentIdx, int agentCount, Position target) {
		return getCachedPosition(agentIdx, agentCount, target);
	}
	
	Position getCachedPosition(int agentIdx, int agentCount, Position target) {
		// Indices at or past agentCount wrap, then wrap again on the cache length: with 1500
		// agents the cache holds 1000 entries and index 1200 maps to 200.
		if (agentIdx >= agentCount)
			agentIdx = agentIdx % agentCount;
		
		Position[] positions = buildPositionCache(agentCount);
		
		return positions[agentIdx % positions.length].clone(target);
	}
	
	private Position[] buildPositionCache(int agentCount) {
		if (agentCount <= 0 || agentCount > MAX_POSITION_CACHE_SIZE)
			agentCount = MAX_POSITION_CACHE_SIZE;
		
		Position[] positions = positionCache;
		// A cache at least as long as requested is reused; otherwise a new one of exactly that
		// length replaces it, each entry with a point from randomPointInside, a heading drawn via
		// owner.uniform(2π) and a NaN vertical rotation.
		if (positions == null || positions.length < agentCount) {
			positions = new Position[agentCount];
			for (int i = 0; i < positions.length; i++) {
				Position p = new Position();
				randomPointInside(p);
				p.rotation = owner.uniform(2 * Math.PI);
				p.verticalRotation = Double.NaN;
				positions[i] = p;
			}
			positionCache = positions;
			return positions;
		} else {
			return positions;
		}
	}
	
	@Override
	public boolean contains(double x, double y) {
		// No point is reported as contained, whatever the coordinates.
		return false;
	}
}
