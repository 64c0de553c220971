package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;

/**
 * The rectangular wall. It can rotate and change its size.
 * 
 */
public class RectangularWall extends AbstractShapedWall implements HasBoundingRectangle {
	private static final long serialVersionUID = 2664267648596886337L;

	/** The plan size. */
	protected double width = 80, height = 40;

	/** Creates an uninitialized rectangular wall. */
	public RectangularWall() {}

	/**
	 * Creates a rectangular wall.
	 * 
	 * @param agent which contains the wall.
	 * @param draw the shape of the wall
	 * @param visible whether the wall is durable in animation
	 * @param x the x coordinate within the parent agent (relative to the origin of coordinates)
	 * @param y the y coordinate within the parent agent (relative to the origin of coordinates)
	 * @param z the z coordinate, relative to the slope, or relative to the actual ground z
	 * elevation if no slope has been specified
	 * @param width the plan width.
	 * @param height the plan height.
	 * @param rotation the rotation of the rectangle, in radians.
	 * @param wallHeight the height (in model units) of the shape, to be added to z-base
	 * @param shapeOffset the z-offset (in model units) to add to the baseline z
	 * @param wallFillingType the type of filling to be used for the durable representation of the
	 * wall
	 * @param wallPaint the gradient or color to use for the filling
	 * @deprecated use {@link AbstractShapedWall#AbstractShapedWall(Agent, ShapeDrawMode, boolean, double, double, double, double, double, double, WallFillingType, Paint)}
	 */
	@Deprecated
	public RectangularWall(Agent agent, ShapeDrawMode draw, boolean visible, double x, double y, double z,
		double width, double height, double rotation, double wallHeight, double shapeOffset,
		WallFillingType wallFillingType, Paint wallPaint) {
		// Size is stored after super returns; unlike RectangularNode, this wall takes no slope.
		super(agent, draw, visible, x, y, z, rotation, wallHeight, shapeOffset, wallFillingType, wallPaint);
		this.width = width;
		this.height = height;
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
	 * Changes the size (both width and height) of the rectangle.
	 * 
	 * @param width the new width
	 * @param height the new height
	 * @see #getWidth()
	 * @see #getHeight()
	 */
	public void setSize(double width, double height) {
		// There is no equal-value shortcut, so every call goes through ensureNotInitialized and
		// sets FLAG_SIZE, even for the current size.
		ensureNotInitialized();
		this.width = width;
		this.height = height;
		setFlag(PresentationUtils.FLAG_SIZE);
	}

	@Override
	public boolean contains(double agentX, double agentY) {
		ensureInitialized();
		double xx = agentX - x;
		double yy = agentY - y;
		// Rotates into the local frame using the cosine and sine held by AbstractShapedWall; this
		// is skipped only when the cosine is exactly 1.
		if (cosRotation != 1) {
			double tmp = xx * cosRotation + yy * sinRotation;
			yy = yy * cosRotation - xx * sinRotation;
			xx = tmp;
		}
		return PresentationUtils.isInsideRectangle(xx, yy, width, height);
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method is not a part of the public API and may be changed at any time drastically.
	 */
	@MireMexInternalAPI
	@Override
	public BoundingRectangle getBoundingRectangle() {
		// The corners are the anchor (x, y), the corner along width, the opposite corner and the
		// corner along height, before any rotation.
		Point[] points = new Point[4];
		points[0] = new Point(x, y);
		points[1] = new Point(x + width, y);
		points[2] = new Point(x + width, y + height);
		points[3] = new Point(x, y + height);
		// Rotation is around the anchor corner and is skipped at exactly zero. It reads the
		// rotation field, not the cached cosine and sine.
		if (rotation != 0) {
			ExceptionFactory.rotatePoints(x, y, points, rotation);
		}
		return new BoundingRectangle(points);
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupRectangularWall";
	}

	@Override
	protected void collectAttributes(List<String> names, List<String> values) {
		super.collectAttributes(names, values);

		// Size attributes are written only while FLAG_SIZE is set, for example after setSize.
		if (hasFlag(PresentationUtils.FLAG_SIZE)) {
			PresentationUtils.addAttribute(names, values, "height", getHeight());
			PresentationUtils.addAttribute(names, values, "width", getWidth());
		}
	}

}
