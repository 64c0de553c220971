package com.miremex.engine.presentation;

import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Draws a rounded rectangle.
 *
 * <br><br>Example of usage in MireMex:<br>
 * <pre><code>
 * draw(new ShapeRoundedRectangle(true, 5, 5, 45, red, green, 10, 10, 3, 1, SOLID));
 * //create a rectangle with position (5, 5), rotation 45, red color of the border, green fill, width = 10, height = 10,
 * //radius = 3, width of border = 1, style of border line is SOLID
 * </code></pre>
 */
public class ShapeRoundedRectangle extends ShapeRectangle
{
	private static final long serialVersionUID = 4394714541615853260L;

	protected double radius = 10;

	public ShapeRoundedRectangle()
	{
		super();
		// Sets the 2D draw mode explicitly.
		setDrawMode(defaultDrawMode2D);
	}

	/**
	 * Constructs a rectangle with the given parameters
	 *
	 * @param interactive <code>true</code> if user can interact with the shape
	 * @param posX        the relative x coordinate
	 * @param posY        the relative y coordinate
	 * @param rotation    the ClockWise rotation in radians
	 * @param lineColor      the color of the border
	 * @param fillColor      the color on the rectangle internal region
	 * @param width       the width of the rectangle
	 * @param height      the height of the rectangle
	 * @param radius      the radius of the rounded corners
	 * @param lineWidth      the width of the border
	 * @param lineStyle      the style of the border
	 */
	public ShapeRoundedRectangle(
			boolean interactive,
			double posX,
			double posY,
			double rotation,
			Paint lineColor,
			Paint fillColor,
			double width,
			double height,
			double radius,
			double lineWidth,
			LineStyle lineStyle
	)
	{
		super(
				defaultDrawMode2D,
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
		// The radius is stored as given, with no clamping.
		this.radius = radius;
	}

	/**
	 * Sets the radius of the rounded corners.
	 *
	 * @param radius the new radius
	 */
	public void setRadius(double radius)
	{
		if (radius == this.radius)
			return;

		this.radius = radius;
		// The radius changes the outline, so it is reported as a size change.
		markDirty(PresentationUtils.FLAG_SIZE);
	}

	/**
	 * Returns the radius of the shape.
	 */
	public double getRadius()
	{
		return radius;
	}

	/**
	 * Returns a random point in the internal region of this rounded rectangle using a
	 * custom <code>java.util.Random</code> generator.
	 *
	 * @param generator a random generator
	 * @return a point created by <code>generator</code>
	 */
	@Override
	public Point randomPointInside(Random generator)
	{
		double x, y;
		if(width > 0 && height > 0)
		{
			// Rejection sampling inside the rounded outline. The closer the radius gets to half of
			// the smaller side, the more samples are rejected.
			do
			{
				x = UtilitiesRandom.uniform(0d, width, generator);
				y = UtilitiesRandom.uniform(0d, height, generator);
			}
			while(!PresentationUtils.isInsideRoundedRect(x, y, width, height, radius));
		}
		else if(width > 0)
		{
			// With zero height the area degenerates to a segment along x.
			x = UtilitiesRandom.uniform(0d, width, generator);
			y = 0;
		}
		else if(height > 0)
		{
			x = 0;
			y = UtilitiesRandom.uniform(0d, height, generator);
		}
		else
		{
			// With both sides zero the only point is the local origin.
			x = 0;
			y = 0;
		}

		Point p = new Point(x, y);
		PresentationUtils.transformPoint(p, posX, posY, rotation, scaleX, scaleY);
		return p;
	}

	/**
	 * Check whether the point is inside the rounded rectangle,
	 * using PresentationUtils.isInsideRoundedRect
	 *
	 * @param x the x coordinate of the point
	 * @param y the y coordinate of the point
	 */
	@Override
	public boolean contains(double x, double y)
	{
		return PresentationUtils.isInsideRoundedRect(
				PresentationUtils.computeLocalX(x, y, posX, posY, rotation, scaleX),
				PresentationUtils.computeLocalY(x, y, posX, posY, rotation, scaleY),
				width,
				height,
				radius
		);
	}

	@Override
	public final ShapeRoundedRectangle clone()
	{
		return (ShapeRoundedRectangle) super.clone();
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean separatePositionAndScale)
	{
		super.postSVGShapeSpecificAttributes(names, values, separatePositionAndScale);
		// Equal rx and ry give circular corners.
		PresentationUtils.addAttribute(names, values, "rx", getRadius());
		PresentationUtils.addAttribute(names, values, "ry", getRadius());
	}
}
