package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Point node of the network markup.
 * <p>
 * PointNode class represents a circle that can be connected with paths.
 * </p>
 */
public class PointNode extends Node implements AbstractPositionalMarkup, HasBoundingRectangle {
	private static final long serialVersionUID = 8488134122666777034L;
	private double posX;
	private double posY;
	private double posZ;
	private double radius = 1;
	
	/**
	 * Connectors keep their insertion order. The index, built in doInitialize, maps a start path
	 * to an end path to the connector; bidirectional connectors are also entered in reverse.
	 */
	private final ArrayList<PathConnector<Path, Node>> connectors = new ArrayList<>();
	private final Map<Path, Map<Path, PathConnector<Path, Node>>> connectorIndex = new HashMap<>();
	
	/**
	* Default constructor. Initializes an empty PointNode.
	*/
	public PointNode() {
	}

	/**
	* Initializes an empty PointNode owned by the specified agent.
	*
	* @param owner the agent that owns the PointNode
	*/	
	public PointNode(Agent owner) {
		super(owner);
	}
	/**
	* Initializes a PointNode owned by the specified agent with the specified coordinates.
	*
	* @param owner the agent that owns the PointNode
	* @param x the x coordinate
	* @param y the y coordinate
	* @param z the z coordinate
	*/	
	public PointNode(Agent owner, double x, double y, double z) {
		super(owner);
		setPos(x, y, z);
	}

	/**
	 * Initializes a PointNode with the specified parameters.
	 *
	 * @param owner owner agent
	 * @param mode draw mode
	 * @param visible flag specifying whether the markup is visible
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 */
	@Deprecated
	public PointNode(Agent owner, ShapeDrawMode mode, boolean visible, double x, double y, double z) {
		this(owner, mode, visible, x, y, z, 1, null);
	}

	/**
	 * Initializes a PointNode with the specified parameters.
	 *
	 * @param owner owner agent
	 * @param mode draw mode
	 * @param visible flag specifying whether the markup is visible
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 * @param radius node radius
	 * @param color color of markup
	 */
	@Deprecated
	public PointNode(Agent owner, ShapeDrawMode mode, boolean visible, double x, double y, double z, double radius, Paint color) {
		this(owner, mode, visible, x, y, z, radius, color, false, 10, NO_ENDS);
	}

	/**
	 * Initializes a PointNode with the specified parameters.
	 *
	 * @param owner owner agent
	 * @param mode draw mode
	 * @param visible flag specifying whether the markup is visible
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 * @param defaultPathFromNode path ends connected to the node
	 * @param pathConnectors connectors between paths
	 */
	@Deprecated
	@SafeVarargs
	public PointNode(Agent owner, ShapeDrawMode mode, boolean visible, double x, double y, double z, PathEnd<Path>[] defaultPathFromNode, PathConnector<Path, Node>... pathConnectors) {
		this(owner, mode, visible, x, y, z, 1, null, false, 10, defaultPathFromNode, pathConnectors);
	}

	/**
	 * Initializes a PointNode with the specified parameters.
	 *
	 * @param owner owner agent
	 * @param mode draw mode
	 * @param visible flag specifying whether the markup is visible
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 * @param radius node radius
	 * @param color color of markup
	 * @param defaultPathFromNode path ends connected to the node
	 * @param pathConnectors connectors between paths
	 */
	@Deprecated
	@SafeVarargs
	public PointNode(Agent owner, ShapeDrawMode mode, boolean visible, double x, double y, double z, double radius, Paint color, PathEnd<Path>[] defaultPathFromNode, PathConnector<Path, Node>... pathConnectors) {
		this(owner, mode, visible, x, y, z, radius, color, false, 10, defaultPathFromNode, pathConnectors);
	}

	/**
	 * Initializes a PointNode with the specified parameters.
	 *
	 * @param owner owner agent
	 * @param mode draw mode
	 * @param visible flag specifying whether the markup is visible
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 * @param radius node radius
	 * @param color color of markup
	 * @param looped looped flag
	 * @param dev deviation
	 * @param defaultPathFromNode path ends connected to the node
	 */
	@MireMexInternalCodegenAPI
	public PointNode(Agent owner, ShapeDrawMode mode, boolean visible, double x, double y, double z, double radius, Paint color, boolean looped, double dev, PathEnd<Path>[] defaultPathFromNode) {
		super(owner, mode, visible, color, looped, dev, defaultPathFromNode);
		setPos(x, y, z);
		this.radius = radius;

		// Connectors are generated from the node's connections rather than passed explicitly.
		SegmentFactory
				.createConnectors(connections, connectors, this)
				.forEach(c -> addConnector(c));
	}

	/**
	 * Initializes a PointNode with the specified parameters.
	 *
	 * @param owner owner agent
	 * @param mode draw mode
	 * @param visible flag specifying whether the markup is visible
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 * @param radius node radius
	 * @param color color of markup
	 * @param looped looped flag
	 * @param dev deviation
	 * @param defaultPathFromNode path ends connected to the node
	 * @param pathConnectors connectors between paths
	 */
	@Deprecated
	@SafeVarargs
	public PointNode(Agent owner, ShapeDrawMode mode, boolean visible, double x, double y, double z, double radius, Paint color, boolean looped, double dev, PathEnd<Path>[] defaultPathFromNode, PathConnector<Path, Node>... pathConnectors) {
		super(owner, mode, visible, color, looped, dev, defaultPathFromNode);
		setPos(x, y, z);
		this.radius = radius;

		connectors.ensureCapacity(pathConnectors.length);
		for (PathConnector<Path, Node> connector : pathConnectors) {
			addConnector(connector);
		}
	}

	@MireMexInternalAPI
	public List<PathConnector<Path, Node>> getConnectors() {
		return Collections.unmodifiableList(connectors);
	}
	
	public void addConnector(PathConnector<Path, Node> pathConnector) {
		// The index is built only once in doInitialize, so connectors added later would never be
		// routed.
		ensureNotInitialized();
		connectors.add(pathConnector);
	}
	
	@Override
	void doInitialize() {
		super.doInitialize();
		// The list cannot grow after initialization, so spare capacity is released.
		connectors.trimToSize();
		for (PathConnector<Path, Node> pathConnector : connectors) {
			Path internalPath = pathConnector.getPathConnector();
			if (internalPath != null) {
				// The internal connector path takes the node's space, level and network, using the
				// current path count as its index, and is then initialized.
				internalPath.setOwner(getSpace());
				internalPath.setLevel(getLevel());
				internalPath.setNetwork(network, network.getPathCount());
				internalPath.initializeInternal();
			}
			
			// A later connector with the same start and end pair replaces an earlier one in the
			// index.
			connectorIndex
				.putIfAbsent(pathConnector.getStartPath(), new HashMap<>());
			connectorIndex
				.get(pathConnector.getStartPath())
				.put(pathConnector.getEndPath(), pathConnector);

			if (pathConnector.isBidirectional()) {
				connectorIndex
					.putIfAbsent(pathConnector.getEndPath(), new HashMap<>());
				connectorIndex
					.get(pathConnector.getEndPath())
					.put(pathConnector.getStartPath(), pathConnector);
			}
		}
	}
	
	/**
	 * Returns the radius of this PointNode.
	 *
	 * @return radius
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * Changes radius of this PointNode.
	 *
	 * @param radius new radius
	 */
	public void setRadius(double radius) {
		ensureNotInitialized();
		this.radius = radius;
	}
	
	@Override
	double distanceBetween(
			Path before,
			Path after,
			Point p00,
			Point p01) {
		// With zero radius or no connectors, paths meet at a single point, so the transfer has no
		// length.
		if (radius == 0 || connectors.isEmpty()) {
			return 0;
		}

		// A U-turn onto the same path is allowed only on a bidirectional path.
		if (before == after) {
			return before.isBidirectional() ? 0 : Double.POSITIVE_INFINITY;
		}
		
		PathConnector<Path, Node> connector = getConnector(before, after);
		if (connector == null) {
			// No connector between the two paths means the transfer is impossible.
			return Double.POSITIVE_INFINITY;
		}

		return connector.length();
	}
	
	public PathConnector<Path, Node> getConnector(Path before, Path after) {
		// Before initialization the index is empty, so this returns null.
		return connectorIndex
				.getOrDefault(before, Collections.emptyMap())
				.get(after);
	}

	@MireMexInternalAPI
	public Collection<IPath<?>> getConnectedExternalPaths(Path from) {
		Map<Path, PathConnector<Path, Node>> connections = connectorIndex.get(from);
		if (connections == null) {
			return Collections.emptyList();
		}
		
		// Keys are the paths reachable from the given path through this node.
		return Collections.unmodifiableCollection(connections.keySet());
	}

	@MireMexInternalAPI
	public Collection<IPath<?>> getConnectedInternalPaths(Path from) {
		Map<Path, PathConnector<Path, Node>> connections = connectorIndex.get(from);
		if (connections == null) {
			return Collections.emptyList();
		}
		
		// Entries are null for connectors that have no internal path.
		return connections
				.values()
				.stream()
				.<IPath<?>>map(PathConnector::getPathConnector)
				.collect(Collectors.toList());
	}

	@Override
	public Point randomPointInside(Random deviationRNG, Point temp) {
		// A point node has no interior, so the random generator is not used.
		return getXYZ(temp);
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
	public double getZ() {
		return posZ;
	}

	/**
	 * Sets markup location.
	 * 
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public void setPos(double x, double y) {
		ensureNotInitialized();
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Sets markup location.
	 * 
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 */
	public void setPos(double x, double y, double z) {
		ensureNotInitialized();
		setPos(x, y);
		this.posZ = z;
	}

	public Point getXYZ() {
		return getXYZ(null);
	}

	public Point getXYZ(Point p) {
		if (p == null) {
			p = new Point();
		}

		p.setLocation(posX, posY, posZ);
		// Returned coordinates include the level offset, while posX, posY and posZ do not.
		addZOffset(p);

		return p;
	}

	@Override
	public void setLineColor(Color color) {
		// A point node has a single color, so line color maps to fill color.
		setFillColor(color);
	}

	@Override
	public void setLineColor(Paint lineColor) {
		setFillColor(lineColor);
	}

	@Override
	public Color getLineColor() {
		return getFillColor();
	}

	@Override
	public Texture getLineTexture() {
		return getFillTexture();
	}

	@Override
	public double getNearestPoint(double x, double y, Point out) {
		out.x = posX;
		out.y = posY;

		// Returns the squared distance, measured in the plane without the level offset.
		return Utilities.getDistanceSq(x, y, posX, posY);
	}

	@Override
	public double getNearestPoint(double x, double y, double z, Point out) {
		out.x = posX;
		out.y = posY;
		out.z = posZ;
		addZOffset(out);

		return Utilities.getDistanceSq(x, y, z, out.x, out.y, out.z);
	}

	@Override
	public boolean contains(double x, double y) {
		// The boundary counts as inside; squaring both sides avoids a square root.
		if (Utilities.getDistanceSq(x, y, posX, posY) <= radius * radius) {
			return true;
		}

		return false;
	}

	@Override
	public Position getPosition(int side, int type, Position out) {
		if (out == null) {
			out = new Position();
		}

		out.setLocation(posX, posY, posZ);
		// A point has no direction, so both rotations are NaN.
		out.verticalRotation = Double.NaN;
		out.rotation = Double.NaN;
		addZOffset(out);
		
		return out;
	}

	@Override
	public Position getTransferPositionByPercent(Path before, Path after, double percent, Position out) {
		@SuppressWarnings("rawtypes")
		PathConnector connector = getConnector(before, after);
		if (connector == null) {
			return super.getTransferPositionByPercent(before, after, percent, out);
		}
		
		// Traversing the connector from its end path back to its start path mirrors the percent,
		// so 0.25 becomes 0.75, and turns the heading by π.
		boolean flip = connector.getStartPath() == after;
		if (flip) {
			percent = 1 - percent;
		}

		@SuppressWarnings("unchecked")
		Position res = connector.getPathConnector() != null
						? connector.getPathConnector().getPositionAtOffset(
								percent * connector.getPathConnector().length(),
								out)
						: ((Path) connector.getStartPath()).getTarget() == this
							? ((Path) connector.getStartPath()).getEndPosition()
							: ((Path) connector.getStartPath()).getStartPosition();

		if (flip) {
			res.rotation += Math.PI;
		}

		return res;
	}

	@MireMexInternalAPI
	@Override
	public BoundingRectangle getBoundingRectangle() {
		return new BoundingRectangle(posX, posY, radius);
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupPointNode";
	}

	@Override
	protected void collectAttributes(List<String> names, List<String> values) {
		super.collectAttributes(names, values);

		if (hasFlag(PresentationUtils.POSITION)) {
			PresentationUtils.addPosition(names, values, getX(), getY());
		}

		if (hasFlag(PresentationUtils.Z_COORDINATE)) {
			PresentationUtils.addAttribute(names, values, "3d-z", getZOffset() + getZ());
		}

		if (hasFlag(PresentationUtils.GEOMETRY)) {
			if (connectors.isEmpty()) {
				// With no connectors, a circle is drawn only above radius 4, and the drawn radius
				// is at least 2; radius 1 gives radius 2 without the circle.
				if (radius > 4) {
					PresentationUtils.addAttribute(names, values, "draw-circle");
				}

				PresentationUtils.addAttribute(names, values, "radius", Math.max(2, radius));
			} else {
				if (radius <= 4) {
					// Small nodes that have connectors draw a radius below 2 as 0.
					PresentationUtils.addAttribute(names, values, "radius", radius < 2 ? 0 : radius);
				} else {
					// draw the internal connector paths instead of the circle
					PresentationUtils.addAttribute(names, values, "radius", 0);
					// Connector path data is offset by the negated node position; a node at (50,
					// 20) gives translate(-50,-20).
					PresentationUtils.addAttribute(names, values, "connectors-transform", "translate(" + SVGUtils.svgNumberFormat(-getX()) + "," + SVGUtils.svgNumberFormat(-getY()) + ")");

					for (PathConnector<Path, Node> pathConnector : connectors) {
						// Connectors without an internal path have nothing to draw.
						if (pathConnector.getPathConnector() == null) {
							continue;
						}
						
						PresentationUtils.addAttribute(names, values, "connector", pathConnector.getPathConnector().getPathData());
						PresentationUtils.addAttribute(names, values, "3d-connector", pathConnector.getPathConnector().get3DPathData());
					}

					PresentationUtils.addAttribute(names, values, "3d-shape-z", SVGUtils.svgNumberFormat(getZ()));
				}
			}
		}
	}
}
