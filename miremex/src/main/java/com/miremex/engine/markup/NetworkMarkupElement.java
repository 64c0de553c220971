/*
 * Base for elements placed in a Network, such as nodes and paths. An element either belongs to one
 * network, assigned once before initialization, or sits directly on a level. Draw mode, level and
 * aggregator resolve through the network when one is set, and the network's draw mode limits the
 * element's own. Nearest-point queries come in a raw form and a unit-converted form. The Z offset
 * adds the level and network heights so element-local Z can be shifted to world Z and back.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Superclass for classes representing markup for the network, such as {@link Node}
 * and {@link Path} classes.
 *
 */
@MireMexInternalAPI
public abstract class NetworkMarkupElement extends MarkupShape implements INetworkMarkupElement {
	private static final long serialVersionUID = 5005435759762400565L;

	/**
	 * Assigned once by setNetwork; networkIndex is stored alongside it.
	 */
	transient Network network;

	protected transient Level level;
	/* package-local */ int networkIndex;


	public NetworkMarkupElement() {
		super();
	}

	public NetworkMarkupElement(Agent owner) {
		super(owner);
	}

	public NetworkMarkupElement(Agent presentable, ShapeDrawMode drawMode, boolean publicFlag) {
		super(presentable, drawMode, publicFlag);
	}

	@Override public ShapeDrawMode getDrawMode() {
		ShapeDrawMode dm = super.getDrawMode();
		// Starts from the element's own mode, with the default fixed by the superclass, then lets
		// the network's mode limit it.
		return (network != null) ? network.getDrawMode().limitBy(dm) : dm;
	}

	public abstract double getNearestPoint(double xPosition, double yPosition,
			Point outPoint);

	public double getNearestPoint(double xPosition, double yPosition, LengthUnits units,
								  Point outPoint) {
		ensureInitialized();
		// The raw result is converted through the space into the requested units.
		return getSpace().toLengthUnits(getNearestPoint(xPosition, yPosition, outPoint), units);
	}

	public abstract double getNearestPoint(double xPosition, double yPosition, double zPosition,
			Point outPoint);

	public double getNearestPoint(double xPosition, double yPosition, double zPosition, LengthUnits units,
								  Point outPoint) {
		ensureInitialized();
		return getSpace().toLengthUnits(getNearestPoint(xPosition, yPosition, zPosition, outPoint), units);
	}

	@Override public double getNearestPoint(Point p, Point outPoint) {
		// The Point overload always uses the 3D query.
		return getNearestPoint(p.x, p.y, p.z, outPoint);
	}

	/**
	 * Returns the network this element belongs to
	 * @return network
	 */
	@Override
	public Network getNetwork() {
		return network;
	}

	@Override protected AbstractMarkupAggregator<?> getAggregator() {
		// The network takes precedence over the level as aggregator.
		return (network != null) ? network : level;
	}

	@Override
	public Level getLevel() {
		// Inside a network the element's own level field is ignored and the network's level is
		// used.
		return network != null ? network.getLevel() : level;
	}

	public void setLevel(Level level) {
		if (level == null) {   formatError(ErrorMessages.NULL_ARGUMENT, "level"); }
		if (this.level != null) {
			formatError("This space markup element is already contained in some level: %s", this.level.getName());
		}
		this.level = level;
		// The owner is taken from the level.
		setOwner(level.getOwner());
	}

	@MireMexInternalAPI
	public void setNetwork(Network network, int idx) {
		ensureNotInitialized();
		// Rejects null and a second network; the index is what Network returns for index lookups.
		if (network == null) {   throw formatError(ErrorMessages.NULL_ARGUMENT, "network"); }
		if (this.network != null) {
			throw formatError("This space markup element is already contained in some network: %s", this.network.getName());
		}
		this.network = network;
		this.networkIndex = idx;
	}

	final void addZOffset(Point point) {
		if (point != null) {
			// With level Z 100 and network Z 20, a point at z 5 becomes 125, and
			// subtractZOffset(125) returns 5.
			point.z += getZOffset();
		}
	}
	final double subtractZOffset(double z) {
		return z - getZOffset();
	}
	/** Sum of the Z-coordinates of the level and the network this element belongs to */
	double getZOffset() {
		double offset = 0;
		if (getLevel() != null) {
			offset += getLevel().getZ();
		}
		if (getNetwork() != null) {
			offset += this.getNetwork().getZ();
		}
		return offset;
	}
}
