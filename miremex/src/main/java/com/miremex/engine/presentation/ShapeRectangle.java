package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Area3D;
import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.SVGContext;
import com.miremex.engine.internal.presentation.SVGContextUtils;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;

import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Draws a rectangle.
 * <br><br>Example of usage in MireMex:
 * <pre><code>
 * draw(new ShapeRectangle(true, 5, 5, 45, red, green, 10, 10, 1, SOLID));
 * //create a rectangle with position (5, 5), rotation 45, red color of the rectangle border, green fill, width = 10, height = 10, width of border = 1, solid.
 * </code></pre>
 */
public class ShapeRectangle extends ShapeLineFill implements Area3D
{
	private static final long serialVersionUID = 273402989619174572L;

	/**
	 * Width of the rectangle. Default value is 50
	 */
	protected double width = 50;

	/**
	 * Height of the shape. Default value is 50
	 */
	protected double height = 50;

	public ShapeRectangle()
	{
		super();
	}

	/**
	 * Constructs a rectangle with the given parameters.
	 *
	 * @param interactive  <code>true</code> if user can interact with the shape
	 * @param posX         the relative x coordinate
	 * @param posY         the relative y coordinate
	 * @param rotation     the ClockWise rotation in radians
	 * @param lineColor    the color of the border
	 * @param fillColor    the color on the rectangle internal region
	 * @param width        the width of the rectangle
	 * @param height       the height of the rectangle
	 * @param lineWidth    the width of the border
	 * @param lineStyle    the style of the border
	 */
	@MireMexLegacyAPI
	public ShapeRectangle(
			boolean interactive,
			double posX,
			double posY,
			double rotation,
			Paint lineColor,
			Paint fillColor,
			double width,
			double height,
			double lineWidth,
			LineStyle lineStyle
	)
	{
		// The legacy form uses the 2D draw mode with posZ and zHeight of 0.
		this(defaultDrawMode2D,
				interactive,
				posX,
				posY,
				0,
				rotation,
				lineColor,
				fillColor,
				width,
				height,
				0,
				lineWidth,
				lineStyle
		);
	}

	/**
	 * Constructs a rectangle with the given parameters.
	 *
	 * @param mode         draw mode
	 * @param interactive  <code>true</code> if user can interact with the shape, false otherwise
	 * @param posX         x-offset relative to X of the parent object
	 * @param posY         y-offset relative to Y of the parent object
	 * @param posZ         z-offset relative to Z of the parent object
	 * @param rotation     rotation in radians
	 * @param lineColor    color of the edges
	 * @param fillColor    fill color
	 * @param width        width of the rectangle, negative values are set to 0
	 * @param height       height of the rectangle, negative values are set to 0
	 * @param zHeight      height along the Z axis
	 * @param lineWidth    width of border
	 * @param lineStyle    style of border line
	 */
	public ShapeRectangle(
			ShapeDrawMode mode,
			boolean interactive,
			double posX,
			double posY,
			double posZ,
			double rotation,
			Paint lineColor, Paint fillColor,
			double width,
			double height,
			double zHeight,
			double lineWidth,
			LineStyle lineStyle
	)
	{
		super();
		setDrawMode(mode);
		this.interactive = interactive;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.rotation = rotation;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		// Negative sizes are clamped to 0, as in the setters.
		this.width = Math.max(0, width);
		this.height = Math.max(0, height);
		this.zHeight = zHeight;
		this.lineWidth = (float) lineWidth;
		this.lineStyle = lineStyle;
	}

	/**
	 * Sets the width of the shape, measured in its own coordinate system.
	 *
	 * @param width the new width of the shape;
	 * values less than 0 are cut and set to 0.
	 */
	public void setWidth(double width)
	{
		// Clamping comes before the comparison, so setting -5 when the width is already 0 does not
		// mark the shape dirty.
		width = Math.max(0, width);

		if (width == this.width)
			return;

		this.width = width;
		markDirty(PresentationUtils.FLAG_SIZE);
	}

	/**
	 * Returns the width of the shape, measured in its own coordinate system.
	 *
	 * @return the width of the shape
	 */
	@Override
	public double getWidth()
	{
		return width;
	}

	/**
	 * Sets the height of the shape, measured in its own coordinate system.
	 *
	 * @param height  the new height of the shape;
	 * values less than 0 are cut and set to 0.
	 */
	public void setHeight(double height)
	{
		height = Math.max(0, height);

		if (height == this.height)
			return;

		this.height = height;
		markDirty(PresentationUtils.FLAG_SIZE);
	}

	/**
	 * Returns the height of the shape, measured in its own coordinate system.
	 *
	 * @return the height of the shape
	 */
	@Override
	public double getHeight()
	{
		return height;
	}

	/**
	 * Returns the center point of the rectangle 
	 */
	public Point getCenter()
	{
		// The center in parent coordinates, with z equal to posZ. Width 10 and height 4 at (5,5),
		// with no rotation and unit scale, give (10,7).
		Point p = new Point(width / 2, height / 2, posZ);
		PresentationUtils.transformPoint(p, posX, posY, rotation, scaleX, scaleY);
		return p;
	}

	public Point getCenter3D()
	{
		// Also lifts the center by half of zHeight and applies posZ and scaleZ.
		Point p = new Point(width / 2, height / 2, zHeight / 2);
		PresentationUtils.transformPoint3D(p, posX, posY, posZ, rotation, scaleX, scaleY, scaleZ);

		return p;
	}

	/**
	 * Sets the size of the shape.
	 * size less than 0 are cut and set to 0.
	 *
	 * @param width   the new width
	 * @param height  the new height
	 */
	public void setSize(double width, double height)
	{
		width = Math.max(0, width);
		height = Math.max(0, height);

		if (width == this.width && height == this.height)
			return;

		this.width = width;
		this.height = height;
		markDirty(PresentationUtils.FLAG_SIZE);
	}

	public void setSize(double width, double height, double zHeight)
	{
		// Negative width and height are clamped to 0; zHeight is stored as given.
		width = Math.max(0, width);
		height = Math.max(0, height);

		if (width == this.width && height == this.height && zHeight == this.zHeight)
			return;

		this.width = width;
		this.height = height;
		this.zHeight = zHeight;
		markDirty(PresentationUtils.FLAG_SIZE);
	}

	/**
	 * Returns a random point in the internal region of this rectangle using a
	 * custom <code>java.util.Random</code> generator.
	 *
	 * @param generator a random generator
	 * @return a point created by <code>generator</code>
	 */
	@Override
	public Point randomPointInside(Random generator)
	{
		// Uniform in the local box, then converted to parent coordinates, with z equal to posZ.
		Point p = new Point(
				UtilitiesRandom.uniform(0, width, generator),
				UtilitiesRandom.uniform(0, height, generator),
				posZ
		);
		PresentationUtils.transformPoint(p, posX, posY, rotation, scaleX, scaleY);
		return p;
	}

	@Override
	public boolean contains(double x, double y)
	{
		return PresentationUtils.isInsideRect(
				PresentationUtils.computeLocalX(x, y, posX, posY, rotation, scaleX),
				PresentationUtils.computeLocalY(x, y, posX, posY, rotation, scaleY),
				width,
				height
		);
	}

	@Override
	public ShapeRectangle clone()
	{
		return (ShapeRectangle) super.clone();
	}

	@Override
	protected String getSvgTagName()
	{
		return "rect";
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean separatePositionAndScale)
	{
		super.postSVGShapeSpecificAttributes(names, values, separatePositionAndScale);
		// Width and height are written unscaled, in the shape's own coordinates.
		PresentationUtils.addAttribute(names, values, "width", getWidth());
		PresentationUtils.addAttribute(names, values, "height", getHeight());
	}

	private transient RectangleSVGComponent svgComponent;

	@Override
	@MireMexInternalAPI
	public SVGComponent getSVGComponent()
	{
		// Created lazily. The field is transient, so the component is created again after
		// deserialization or reset.
		if(svgComponent == null)
			svgComponent = new RectangleSVGComponent(this);

		return svgComponent;
	}

	@Override
	public void resetSVGComponent()
	{
		svgComponent = null;
	}

	private static class RectangleSVGComponent extends ShapeSVGComponent<ShapeRectangle>
	{
		public RectangleSVGComponent(ShapeRectangle s)
		{
			super(s);
		}

		@Override
		protected boolean updateContext(SVGContext container)
		{
			// The SVG is treated as current only while position, size, rotation and both scales
			// match.
			return SVGContextUtils.addRectangle(container,
					 shape.posX,
					shape.posY,
					shape.width,
					shape.height,
					shape.rotation,
					shape.getScaleX(),
					shape.getScaleY()
			);
		}
	}
}
