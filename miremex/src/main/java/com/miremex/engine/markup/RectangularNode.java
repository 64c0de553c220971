package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Area3D;
import com.miremex.engine.AreaUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.descriptors.IAreaNodeDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Base class for area markup shapes that are (rotated) rectangles.
 * 
 */
public class RectangularNode<T extends Agent> extends AreaNode<T> implements HasBoundingRectangle {
	private static final long serialVersionUID = -2294940773211731233L;

	/** The plan size. */
	protected double width = 80, height = 60;
	/** The cached cosine and sine of the rotation angle. */
	private double cosRotation, sinRotation;
	/** Rotation angle in radians. */
	protected double rotation;

	/** Creates an uninitialized rectangular area. */
	public RectangularNode() {}

	/**
	 * Creates a rectangular node with default appearance.
	 * 
	 * @param agent which contains the area.
	 */
	public RectangularNode(Agent agent) {
		super(agent);
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param slope the ground slope for this area. May be {@code null}. If not {@code null}, the
	 * {@code z} value will be interpreted relative to the slope; otherwise, relative to the ground.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 * @param ends specifies the positions of the ends of {@link Path}s
	 * @param attractors the attractors for area entry
	 * @deprecated use
	 * {@link #RectangularNode(Agent, ShapeDrawMode, boolean, IAreaNodeDescriptor, double, double, double, double, double, double, Slope, Paint, Paint, double, LineStyle, PositionChoiceMode, PathEnd[], Attractor[])}
	 */
	@Deprecated
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, double x, double y,
		double z, double width, double height, double rotation, Slope slope, Paint fillColor, Paint borderColor,
		double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode, PathEnd<Path>[] ends,
		Attractor... attractors) {
		this(agent, drawMode, visible, x, y, z, width, height, rotation, slope, fillColor, borderColor, lineWidth,
			lineStyle, positionChoiceMode, false, 10.0, ends, attractors);
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param descriptor IAreaNodeDescriptor.
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param slope the ground slope for this area. May be {@code null}. If not {@code null}, the
	 * {@code z} value will be interpreted relative to the slope; otherwise, relative to the ground.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 * @param ends specifies the positions of the ends of {@link Path}s
	 * @param attractors the attractors for area entry
	 */
	@MireMexInternalCodegenAPI
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, IAreaNodeDescriptor<T> descriptor,
		double x, double y, double z, double width, double height, double rotation, Slope slope, Paint fillColor,
		Paint borderColor, double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
		PathEnd<Path>[] ends, Attractor... attractors) {
		super(agent, drawMode, visible, descriptor, x, y, z, slope, fillColor, borderColor, lineWidth, lineStyle,
			positionChoiceMode, ends, attractors);
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param descriptor IAreaNodeDescriptor.
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 * @param ends specifies the positions of the ends of {@link Path}s
	 * @param attractors the attractors for area entry
	 */
	@MireMexInternalCodegenAPI
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, IAreaNodeDescriptor<T> descriptor,
		double x, double y, double z, double width, double height, double rotation, Paint fillColor,
		Paint borderColor, double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
		PathEnd<Path>[] ends, Attractor... attractors) {
		super(agent, drawMode, visible, descriptor, x, y, z, null, fillColor, borderColor, lineWidth, lineStyle,
			positionChoiceMode, ends, attractors);
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param descriptor IAreaNodeDescriptor.
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param slope the ground slope for this area. May be {@code null}. If not {@code null}, the
	 * {@code z} value will be interpreted relative to the slope; otherwise, relative to the ground.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 */
	@MireMexInternalAPI
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, IAreaNodeDescriptor descriptor,
		double x, double y, double z, double width, double height, double rotation, Slope slope, Paint fillColor,
		Paint borderColor, double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode) {
		super(agent, drawMode, visible, descriptor, x, y, z, slope, fillColor, borderColor, lineWidth, lineStyle,
			positionChoiceMode, new PathEnd[0]);
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param slope the ground slope for this area. May be {@code null}. If not {@code null}, the
	 * {@code z} value will be interpreted relative to the slope; otherwise, relative to the ground.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 * @param generateReferencePoint true if the reference point needs to be auto-added to each
	 * {@link Path} going out from this area
	 * @param referencePointMinStraightLength if {@code generateReferencePoint}
	 * is {@code true}, the minimum distance from the agent point to the reference point at which
	 * the straight path is first generated, in normalized units.
	 * @param ends specifies the positions of the ends of {@link Path}s
	 * @param attractors the attractors for area entry
	 */
	@Deprecated
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, double x, double y,
		double z, double width, double height, double rotation, Slope slope, Paint fillColor, Paint borderColor,
		double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
		boolean generateReferencePoint, double referencePointMinStraightLength,
		PathEnd<Path>[] ends, Attractor... attractors) {
		super(agent, drawMode, visible, x, y, z, slope, fillColor, borderColor, lineWidth, lineStyle,
			positionChoiceMode, generateReferencePoint, referencePointMinStraightLength, ends, attractors);
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 * @param ends specifies the positions of the ends of {@link Path}s
	 * @param attractors the attractors for area entry
	 * 
	 * @deprecated use
	 * {@link #RectangularNode(Agent, ShapeDrawMode, boolean, IAreaNodeDescriptor, double, double, double, double, double, double, Paint, Paint, double, LineStyle, PositionChoiceMode, PathEnd[], Attractor[])}
	 */
	@Deprecated
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, double x, double y,
		double z, double width, double height, double rotation, Paint fillColor, Paint borderColor, double lineWidth,
		LineStyle lineStyle, PositionChoiceMode positionChoiceMode, PathEnd<Path>[] ends, Attractor... attractors) {
		this(agent, drawMode, visible, x, y, z, width, height, rotation, null, fillColor, borderColor,
			lineWidth, lineStyle, positionChoiceMode, ends, attractors);
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 * @param generateReferencePoint true if the reference point needs to be auto-added to each
	 * {@link Path} going out from this area
	 * @param referencePointMinStraightLength if {@code generateReferencePoint}
	 * is {@code true}, the minimum distance from the agent point to the reference point at which
	 * the straight path is first generated, in normalized units.
	 * @param ends specifies the positions of the ends of {@link Path}s
	 * @param attractors the attractors for area entry
	 * 
	 * @deprecated use
	 * {@link #RectangularNode(Agent, ShapeDrawMode, boolean, IAreaNodeDescriptor, double, double, double, double, double, double, Paint, Paint, double, LineStyle, PositionChoiceMode, PathEnd[], Attractor[])}
	 */
	@Deprecated
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, double x, double y,
		double z, double width, double height, double rotation, Paint fillColor, Paint borderColor,
		double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
		boolean generateReferencePoint, double referencePointMinStraightLength, PathEnd<Path>[] ends,
		Attractor... attractors) {
		this(agent, drawMode, visible, x, y, z, width, height, rotation, null, fillColor, borderColor,
			lineWidth, lineStyle, positionChoiceMode, generateReferencePoint, referencePointMinStraightLength,
			ends, attractors);
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param slope the ground slope for this area. May be {@code null}. If not {@code null}, the
	 * {@code z} value will be interpreted relative to the slope; otherwise, relative to the ground.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 * @param attractors the attractors for area entry
	 */
	@Deprecated
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, double x, double y,
		double z, double width, double height, double rotation, Slope slope, Paint fillColor, Paint borderColor,
		double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
		Attractor... attractors) {
		this(agent, drawMode, visible, x, y, z, width, height, rotation, slope, fillColor, borderColor, lineWidth,
			lineStyle, positionChoiceMode, NO_ENDS, attractors);
	}

	/**
	 * Creates a rectangular node.
	 * 
	 * @param agent which contains the area.
	 * @param drawMode the shape to use for the durable representation.
	 * @param visible whether the durable representation is rendered in the animation
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param fillColor the shape fill color, or {@code null} to not draw the fill.
	 * @param borderColor the shape border color, or {@code null} to not draw the border.
	 * @param lineWidth the thickness of the border line, in normalized units
	 * @param lineStyle the type of the line
	 * @param positionChoiceMode the {@link PositionChoiceMode} used to choose positions inside the area
	 * @param attractors the attractors for area entry
	 */
	@Deprecated
	public RectangularNode(Agent agent, ShapeDrawMode drawMode, boolean visible, double x, double y,
		double z, double width, double height, double rotation, Paint fillColor, Paint borderColor,
		double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
		Attractor... attractors) {
		this(agent, drawMode, visible, x, y, z, width, height, rotation, null, fillColor, borderColor,
			lineWidth, lineStyle, positionChoiceMode, attractors);
	}

	/**
	 * Returns the plan width of the rectangle.
	 * 
	 * @return the width
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * Returns the plan height of the rectangle.
	 * 
	 * @return the height
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * Changes the size of the rectangle (both width and height).
	 * 
	 * @param width the new width
	 * @param height the new height
	 * @see #getWidth()
	 * @see #getHeight()
	 */
	public void setSize(double width, double height) {
		// Equal values return before the ensureNotInitialized check and without setting FLAG_SIZE,
		// so reapplying the current size is always accepted and is not reported as a change.
		if (width == this.width && height == this.height) return;
		ensureNotInitialized();
		this.width = width;
		this.height = height;
		// collectAttributes writes width and height only while this flag is set.
		setFlag(PresentationUtils.FLAG_SIZE);
	}

	/**
	 * Sets the rotation in radians. Only the field changes here; the cached cosine and sine are
	 * recomputed in doInitialize, so the geometry methods follow the new angle only after the next
	 * initialization.
	 */
	public void setRotation(double rotation) {
		// Same rule as setSize: an unchanged angle skips the check and the flag.
		if (rotation == this.rotation) return;
		ensureNotInitialized();
		this.rotation = rotation;
		// Rotation is written together with the position attributes, so it shares FLAG_POSITION.
		setFlag(PresentationUtils.FLAG_POSITION);
	}

	/**
	 * Caches the cosine and sine of the rotation. An exact zero angle gets exactly 1 and 0 rather
	 * than Math.cos and Math.sin results, because the geometry methods test cosRotation != 1 to
	 * skip the rotation step.
	 */
	@Override
	void doInitialize() {
		if (rotation != 0) {
			cosRotation = Math.cos(rotation);
			sinRotation = Math.sin(rotation);
		} else {
			cosRotation = 1;
			sinRotation = 0;
		}
		// The cache is filled before super.doInitialize, so overridden methods reached from it,
		// such as updateSlopeCoefficients, read this rotation rather than the zero defaults.
		super.doInitialize();
	}

	/**
	 * Re-expresses the slope coefficients from super in the rotated local frame of the rectangle.
	 */
	@Override
	void updateSlopeCoefficients() {
		// Without a slope nothing is computed, and super is not called either.
		if (slope == null) return;
		super.updateSlopeCoefficients();
		// At zero rotation the coefficients from super already match the local frame.
		if (rotation == 0) return;
		// Rotates the gradient by the node angle; tmp keeps the new x so the old x is still
		// available for y. Example: rotation pi/2 (cos 0, sin 1) turns gradient (1, 0) into (0,
		// 1).
		double tmp = slopeGradientX * cosRotation - slopeGradientY * sinRotation;
		slopeGradientY = slopeGradientX * sinRotation + slopeGradientY * cosRotation;
		slopeGradientX = tmp;
		// The slope reference point is rotated the same way, and the offset is the dot product of
		// the rotated gradient and point. Example: gradient (0, 1) after rotation and point (2, 3)
		// rotated by pi/2 to (-3, 2) give an offset of 2.
		double slopeX = slope.getX() * cosRotation - slope.getY() * sinRotation;
		double slopeY = slope.getX() * sinRotation + slope.getY() * cosRotation;
		slopeOffset = slopeGradientX * slopeX + slopeGradientY * slopeY;
	}

	@Override
	public double getRotation() {
		return rotation;
	}

	@Override
	public Point randomPointInside(Random rnd, Point loc) {
		ensureInitialized();
		if (loc == null) {
			loc = new Point();
		}
		loc.setLocation(Utilities.uniform(0, width, rnd), Utilities.uniform(0, height, rnd));
		toWorldCoordinates(loc);
		return loc;
	}

	/** @param p point in local coordinates. It will be overwritten with p in world coordinates. */
	private void toWorldCoordinates(Point p) {
		// Rotates the local offset by +rotation around the node origin. This is skipped only when
		// the cosine is exactly 1.
		if (cosRotation != 1) {
			double newX = p.x * cosRotation - p.y * sinRotation;
			p.y = p.x * sinRotation + p.y * cosRotation;
			p.x = newX;
		}
		// slopeHeight receives the offset from the node origin, so it must run before x and y are
		// added. Example: rotation pi/2 turns local (10, 0) into (0, 10), which is then shifted by
		// (x, y).
		p.z = slopeHeight(p.x, p.y);
		p.x += x;
		p.y += y;
	}

	@Override
	public double getNearestPoint(double agentX, double agentY, Point p) {
		ensureInitialized();
		double xx = agentX - x;
		double yy = agentY - y;
		// Rotates by -rotation, the inverse of toWorldCoordinates, into the local frame where the
		// rectangle spans [0, width] by [0, height].
		if (cosRotation != 1) {
			double tmp = xx * cosRotation + yy * sinRotation;
			yy = yy * cosRotation - xx * sinRotation;
			xx = tmp;
		}
		// Clamping each local coordinate gives the nearest point of an axis-aligned rectangle.
		// Example: width 80 and local (100, -5) give (80, 0), so the squared distance is 400 + 25
		// = 425.
		p.x = Utilities.limit(0, xx, width);
		p.y = Utilities.limit(0, yy, height);
		// Measured in the local frame before p is converted. Rotation keeps lengths, so this
		// equals the world plan distance.
		double res = Utilities.getDistanceSq(xx, yy, p.x, p.y);
		toWorldCoordinates(p);
		return res;
	}

	@Override
	public double getNearestPoint(double agentX, double agentY, double agentZ, Point p) {
		// Adds the squared vertical gap to baseHeight, not to the slope height of the nearest
		// point, so the result is still a squared distance.
		return getNearestPoint(agentX, agentY, p) + Utilities.sqr(agentZ - baseHeight());
	}

	/**
	 * This method is not a part of the public API and may be changed at any time drastically.
	 * 
	 */
	@MireMexInternalAPI
	@Override
	public double area(AreaUnits units) {
		// Area grows with the square of length, so the one-unit length factor for METER is applied
		// twice before the value is read as square meters and converted. Example: a factor of 0.1
		// turns 80 * 60 = 4800 into 48.
		double res = height * width;
		double lenCoef = getSpace().toLengthUnits(1, AgentConstants.METER);
		res = res * lenCoef * lenCoef;
		return AreaUnits.SQ_METER.convertTo(res, units);
	}

	@Override
	public boolean contains(double agentX, double agentY) {
		ensureInitialized();
		double xx = agentX - x;
		double yy = agentY - y;
		// Same inverse rotation as getNearestPoint. Whether edge points count is decided by
		// isInsideRectangle.
		if (cosRotation != 1) {
			double tmp = xx * cosRotation + yy * sinRotation;
			yy = yy * cosRotation - xx * sinRotation;
			xx = tmp;
		}
		return PresentationUtils.isInsideRectangle(xx, yy, width, height);
	}

	public Point getCenter() {
		return getCenter(null);
	}

	public Point getCenter(Point p) {
		ensureInitialized();
		if (p == null) {
			p = new Point();
		}
		// The local centre (width / 2, height / 2) is mapped like any other point, so the result
		// follows rotation and slope. A given p is overwritten; null gets a new Point.
		p.setLocation(width / 2, height / 2);
		toWorldCoordinates(p);
		return p;
	}

	private static final long hashModulusA = 3037000493L, hashMultiplierA = 3037000453L;
	private static final long hashModulusB = 3037000429L, hashMultiplierB = 3037000427L;

	/**
	 * Scales n by the modulus and divides by digest, then multiplies modulo the modulus and
	 * divides by it, so a non-negative intermediate gives a fraction in [0, 1). n is widened to
	 * long before the first product, so it does not wrap for any int n. A zero digest makes the
	 * long division throw ArithmeticException.
	 */
	static double modularFractionA(int n, int digest) {
		long x = n * hashModulusA / digest;
		x = x * hashMultiplierA % hashModulusA;
		return x / (double)hashModulusA;
	}

	/**
	 * Same computation as modularFractionA with the B pair of constants.
	 */
	static double modularFractionB(int n, int digest) {
		long x = n * hashModulusB / digest;
		x = x * hashMultiplierB % hashModulusB;
		return x / (double)hashModulusB;
	}

	@Override
	public Position getPosition(int digest, int n, Position p) {
		// Negative digests are treated as 0.
		if (digest < 0) digest = 0;
		switch (positionChoiceMode) {
			case POSITION_CHOICE_ARRANGED: {
				// n is clamped to at least 1 so the grid always has at least one cell.
				if (n < 1) n = 1;
				if (p == null) p = new Position();
				// Both rotations are set to NaN, so a reused Position keeps no earlier angle.
				p.verticalRotation = p.rotation = Double.NaN;

				// arrange positions on a square grid of dim x dim cells
				long dim = (long)Math.ceil(Math.sqrt(n));
				// The grid is dim by dim even when the rectangle is not square, so each cell is
				// width / dim by height / dim. Example: n = 5 gives dim 3 and 9 cells. Digest 7
				// then falls in column 7 % 3 = 1 and row 7 / 3 = 2, at local (1.5 * width / 3, 2.5
				// * height / 3).
				long cellIdx = dim * dim;
				long index = digest;
				// A digest at or beyond the last cell shares that cell, so positions stay inside
				// the rectangle.
				if (index >= cellIdx) index = cellIdx - 1;
				p.x = ((index % dim) + 0.5) * (width / dim);
				p.y = ((index / dim) + 0.5) * (height / dim);
				toWorldCoordinates(p);
				return p;
			}
			default: {
				// Other choice modes use the AreaNode behaviour.
				return super.getPosition(digest, n, p);
			}
		}
	}

	@MireMexInternalAPI
	@Override
	/**
	 * {@inheritDoc}
	 *
	 * <p>This method is not a part of the public API and may be changed at any time drastically.
	 */
	public BoundingRectangle getBoundingRectangle() {
		// The box encloses the four rotated corners.
		return new BoundingRectangle(getPoints());
	}

	@MireMexInternalAPI
	public Point[] getPoints() {
		// The corners are the anchor (x, y), the corner along width, the opposite corner and the
		// corner along height. They are rotated around the anchor, and rotatePoints runs even at
		// zero rotation. This uses the rotation field rather than the cache, so it does not depend
		// on doInitialize.
		Point[] points = new Point[4];
		points[0] = new Point(x, y);
		points[1] = new Point(x + width, y);
		points[2] = new Point(x + width, y + height);
		points[3] = new Point(x, y + height);
		ExceptionFactory.rotatePoints(x, y, points, rotation);
		return points;
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupRectangularNode";
	}

	@Override
	protected void collectAttributes(List<String> names, List<String> values) {
		super.collectAttributes(names, values);
		// Attributes are written only for flagged changes; the position group also carries the
		// rotation.
		if (hasFlag(PresentationUtils.FLAG_POSITION)) {
			PresentationUtils.addPositionAttributes(names, values, getX(), getY(), getRotation());
		}

		if (hasFlag(PresentationUtils.FLAG_SIZE)) {
			PresentationUtils.addAttribute(names, values, "width", getWidth());
			PresentationUtils.addAttribute(names, values, "height", getHeight());
		}
	}

	/**
	 * This field is not serialized, so after deserialization the view is rebuilt on the next
	 * toArea3D call.
	 */
	private transient Area3D area3DView = null;

	/**
	 * Returns one cached view per node; ensureInitialized runs only when that view is first
	 * created.
	 */
	public Area3D toArea3D() {
		if (area3DView == null) {
			ensureInitialized();
			area3DView = new Area3D() {

				// The getters read the node fields on every call, so later changes to x, y, width
				// or height show through the same view.
				@Override
				public double getX() {
					return RectangularNode.this.x;
				}

				@Override
				public double getY() {
					return RectangularNode.this.y;
				}

				@Override
				public double getZ() {
					// Z is baseHeight, the same for the whole area, not the slope height at any
					// point.
					return RectangularNode.this.baseHeight();
				}

				@Override
				public double getWidth() {
					return RectangularNode.this.width;
				}

				@Override
				public double getHeight() {
					return RectangularNode.this.height;
				}

				@Override
				public double getZHeight() {
					// The view is flat: zero z-height and zero z-offset.
					return 0;
				}

				@Override
				public double getZOffset() {
					return 0;
				}

			};
		}
		return area3DView;
	}


}
